/*
 * A ten-slot high score table is kept in static arrays and mirrored in the record store
 * "ProspectorHighScores". Each slot i is stored as record ID i+1, holding a long score followed by
 * a UTF name. loadScores reads the records only on the first successful load; getScore, getName
 * and addScore load lazily and close the store afterwards. addScore inserts and sorts in memory,
 * then rewrites all ten records, reopening and closing the store for each one. A score of 0 with
 * the name "XXX" serves as the empty-slot placeholder.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ScoreStore {
    /**
     * Slot index i maps to record ID i+1.
     */
    private static long[] scores;
    private static String[] names;
    private static RecordStore store;
    /**
     * Once set, later loadScores calls only reopen the store without rereading it.
     */
    private static boolean loaded;

    private ScoreStore() {
    }

    /**
     * On a new store the records get IDs 1-10, matching the ID scheme that loadScores and addScore
     * rely on.
     */
    private static void seedRecords() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            try {
                dos.writeLong(0L);
                dos.writeUTF("XXX");
                byte[] record = bos.toByteArray();
                dos.close();
                for (int i = 0; i < 10; ++i) {
                    store.addRecord(record, 0, record.length);
                }
            } catch (IOException ioe) {
                // IOException is turned into RecordStoreException so that one handler closes the
                // store.
                throw new RecordStoreException();
            }
        } catch (RecordStoreException rse) {
            ScoreStore.closeStore();
        }
    }

    public static void loadScores() {
        try {
            // The store is opened before the loaded check, so addScore can call this just to get
            // an open store for writing.
            store = RecordStore.openRecordStore("ProspectorHighScores", true);
            if (loaded) {
                return;
            }
            // Only an empty store is seeded; in that case the arrays keep their zero and null
            // defaults.
            if (store.getNumRecords() == 0) {
                ScoreStore.seedRecords();
            } else {
                for (int i = 0; i < 10; ++i) {
                    byte[] data = store.getRecord(i + 1);
                    if (data == null) continue;
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(data);
                        DataInputStream dis = new DataInputStream(bais);
                        scores[i] = dis.readLong();
                        names[i] = dis.readUTF();
                        dis.close();
                    } catch (IOException ioe) {}
                }
            }
            loaded = true;
        } catch (RecordStoreException rse) {
        }
    }

    public static void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException rse) {
            }
            store = null;
        }
    }

    /**
     * A score of 0 counts as an empty slot. With no empty slot, the new entry replaces slot 9 if
     * it is higher. Slots 0 to newSlot are then sorted highest first.
     */
    public static void addScore(long score, String name) {
        if (!loaded) {
            ScoreStore.loadScores();
            ScoreStore.closeStore();
        }
        int newSlot = -1;
        for (int i = 0; i < 10; ++i) {
            // The first zero score marks the first free slot.
            if (scores[i] != 0L) continue;
            newSlot = i;
            break;
        }
        if (newSlot == -1) {
            if (score > scores[9]) {
                scores[9] = score;
                names[9] = name;
            }
            newSlot = 9;
        } else {
            scores[newSlot] = score;
            names[newSlot] = name;
        }
        if (newSlot != 0) {
            // Swap sort over slots 0 to newSlot, highest first. For example, [50,30,40] with
            // newSlot 2 gives no swaps at i=0, then 30<40 swaps at i=1, giving [50,40,30].
            for (int i = 0; i <= newSlot - 1; ++i) {
                String swapName = "";
                long swapScore = 0L;
                for (int j = i + 1; j <= newSlot; ++j) {
                    if (!(scores[i] < scores[j])) continue;
                    swapName = names[i];
                    swapScore = scores[i];
                    scores[i] = scores[j];
                    names[i] = names[j];
                    scores[j] = swapScore;
                    names[j] = swapName;
                }
            }
        }
        for (int i = 0; i < 10; ++i) {
            try {
                if (store == null) {
                    ScoreStore.loadScores();
                }
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    dos.writeLong(scores[i]);
                    // A slot that was never filled is written as the same placeholder that
                    // seedRecords uses.
                    if (scores[i] == 0L && names[i] == null) {
                        dos.writeUTF("XXX");
                    } else {
                        dos.writeUTF(names[i]);
                    }
                    byte[] record = bos.toByteArray();
                    dos.close();
                    if (store == null) {
                        ScoreStore.loadScores();
                        // loadScores leaves the store null when it cannot be opened.
                        if (store == null) {
                            throw new RecordStoreException();
                        }
                        // setRecord overwrites the existing record for the slot, and the store is
                        // closed after each write.
                        store.setRecord(i + 1, record, 0, record.length);
                        ScoreStore.closeStore();
                        continue;
                    }
                    store.setRecord(i + 1, record, 0, record.length);
                    ScoreStore.closeStore();
                } catch (IOException ioe) {
                    System.out.println("pkc 1---" + ioe);
                    throw new RecordStoreException();
                }
            } catch (RecordStoreException rse) {
                // A failed slot is logged and skipped, so the remaining slots are still written.
                System.out.println("pkc 2---" + rse);
            }
        }
        ScoreStore.closeStore();
    }

    public static long getScore(int which) {
        if (!loaded) {
            ScoreStore.loadScores();
            ScoreStore.closeStore();
        }
        return scores[which];
    }

    public static String getName(int which) {
        if (!loaded) {
            ScoreStore.loadScores();
            ScoreStore.closeStore();
        }
        // A null name is replaced with the placeholder in the array itself, so later calls return
        // the same value.
        if (names[which] == null) {
            names[which] = "XXX";
        }
        return names[which];
    }

    static {
        scores = new long[11];
        names = new String[11];
    }
}
