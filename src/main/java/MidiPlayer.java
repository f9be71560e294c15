/*
 * Nine MIDI resources, /0.mid through /8.mid, are read into memory once at construction, and songs
 * are then played one at a time from those bytes. playSong always stops and closes the current
 * player before it builds a new one, so at most one Player is held. Failures while loading or
 * playing are swallowed, which leaves a song slot null or no player running.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MidiPlayer {
    /**
     * Indexed by song number; a slot stays null if its resource could not be read.
     */
    private byte[][] songs;

    private PlayerListener listener = new PlayerListener(){

        public void playerUpdate(Player player, String message, Object objData) {
        }
    };
    private Player player;
    private int loadedCount = 0;

    public MidiPlayer() {
        if (songs == null) {
            int maxSongs = 9;
            this.songs = new byte[maxSongs][];
            // Scratch buffer that each resource is read into byte by byte, then copied into an
            // array of exactly the bytes read.
            byte[] buffer = new byte[10000];
            for (int k = 0; k < maxSongs; ++k) {
                InputStream inputStream = null;
                try {
                    int idx;
                    int b;
                    inputStream = this.getClass().getResourceAsStream("/" + k + ".mid");
                    ++this.loadedCount;
                    for (idx = 0; (b = inputStream.read()) != -1; ++idx) {
                        buffer[idx] = (byte)b;
                    }
                    this.songs[k] = new byte[idx];
                    for (int l = 0; l < idx; ++l) {
                        this.songs[k][l] = buffer[l];
                    }
                } catch (Exception x) {
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (Exception x) {}
                }
            }
            buffer = null;
            System.gc();
        }
    }

    public void playSong(int which, int loopCount) {
        this.stop();
        try {
            // Each play decodes from a fresh stream over the stored bytes, so a song can be
            // replayed without reading the resource again.
            this.player = Manager.createPlayer(new ByteArrayInputStream(this.songs[which]), "audio/midi");
            this.player.prefetch();
            this.player.addPlayerListener(this.listener);
            this.player.start();
        } catch (Exception exception) {
        }
    }

    public void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
                this.player.close();
                // Clearing the field makes a second stop call do nothing.
                this.player = null;
            } catch (Exception exception) {}
        }
    }

}
