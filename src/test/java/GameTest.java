/*
 * Runs the game once in MicroEmulator's headless mode and checks its behaviour from a test thread,
 * while the game runs on its own thread. After launch, each test calls keyPressed on the shared
 * GameScreen instance with the device's key codes. It reads or pokes private fields through the
 * reflection helpers at the end of the file. All tests share the game's static state, including
 * GameScreen.state, Board.levelmarkers and the ScoreStore table, so most tests first reset it with
 * toMenu or newGame. Effects that happen on the game thread are waited for with await, which polls
 * the condition.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

/**
 * Starts the MIDlet once in MicroEmulator's Headless mode, on the device the README's start command
 * uses, and drives it with the key codes the game reads. The tests run in name order; the exit test
 * ends the MIDlet, so it comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    /**
     * Every state value seen while launch polls, sampled every 5 ms, so t01 can check that the
     * intro passed its steps.
     */
    private static final Set<Integer> introStates = new HashSet<Integer>();
    /**
     * Device key codes for the game actions, resolved once at launch; press sends these rather
     * than the Canvas action constants.
     */
    private static int up, down, left, right, fire;

    @BeforeClass
    public static void launch() throws Exception {
        // The system application class loader makes the MIDlet's classes the same ones this test
        // links against, so GameScreen's statics read here are the game's own.
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--classpath", new File("emulator").toURI().toString(), "--device", "device/device.xml", "Entry"});
        // Blocks until the game reaches state 12, the menu that toMenu also forces, recording each
        // state it passes on the way.
        await(() -> {
            introStates.add(GameScreen.state);
            return GameScreen.state == 12;
        });
        // getKeyCode is only called once the menu is up, when GameScreen.instance is certain to be
        // set.
        GameScreen game = GameScreen.instance;
        up = game.getKeyCode(Canvas.UP);
        down = game.getKeyCode(Canvas.DOWN);
        left = game.getKeyCode(Canvas.LEFT);
        right = game.getKeyCode(Canvas.RIGHT);
        fire = game.getKeyCode(Canvas.FIRE);
    }

    @Test
    public void t01_launchRunsTheLogoScreensToTheMenu() {
        // The set's contents go into the failure message, so a missing intro step shows which
        // states were actually seen.
        assertTrue(introStates.toString(),
                introStates.contains(1) && introStates.contains(3) && introStates.contains(5));
        assertEquals(23, GameScreen.images.length);
        for (int i = 0; i < 23; ++i) {
            assertNotNull("image " + i, GameScreen.images[i]);
        }
        assertEquals(126, GameScreen.images[0].getWidth());
        assertEquals(208, GameScreen.screenHeight);

        // The intro waits on its last step while initGame runs, and a hide meanwhile leaves it.
        GameScreen game = GameScreen.instance;
        set(game, "ready", false);
        set(game, "animFrame", 5);
        // The intro is forced back to step 6 with ready cleared, so it cannot finish.
        GameScreen.state = 6;
        game.hideNotify();
        assertEquals(6, GameScreen.state);
        // animFrame coming back to 0 while the state stays 6 shows the game thread kept running
        // that step instead of moving on.
        await(() -> (int) get(game, "animFrame") == 0);
        assertEquals(6, GameScreen.state);
        set(game, "ready", true);
        await(() -> GameScreen.state == 12);
        assertFalse(GameScreen.paused);
    }

    @Test
    public void t02_menuSkipsTheItemThatDoesNotApplyAndWraps() {
        // Outside a game, item 1 is skipped: down from 0 lands on 2, and up from 0 wraps to 6.
        toMenu();
        press(down);
        assertEquals(2, menu().selectedItem);
        press(up);
        assertEquals(0, menu().selectedItem);
        press(up);
        assertEquals(6, menu().selectedItem);
        press(down);
        assertEquals(0, menu().selectedItem);

        // While paused, item 0 is skipped instead: up from 1 wraps to 6, and down from 6 wraps
        // back to 1.
        GameScreen.paused = true;
        menu().selectedItem = 1;
        press(up);
        assertEquals(6, menu().selectedItem);
        press(down);
        assertEquals(1, menu().selectedItem);
        GameScreen.paused = false;
    }

    @Test
    public void t03_newGameShowsTheFirstStageWithOneCrate() {
        toMenu();
        press(fire);
        await(() -> GameScreen.state == 111);
        assertEquals(0, GameScreen.level);
        // Two critters (marker 9) start on row 10, at columns 3 and 8.
        assertEquals(9, Board.levelmarkers[10][3]);
        assertEquals(9, Board.levelmarkers[10][8]);
        int crates = 0;
        for (int i = 0; i < 12; ++i) {
            for (int j = 0; j < 12; ++j) {
                if (Board.levelmarkers[i][j] == 11 || Board.levelmarkers[i][j] == 12) {
                    ++crates;
                    // The single crate's marker must equal the board's crateKind, either 11 or 12,
                    // and it must sit on a floor tile below 2.
                    assertEquals(board().crateKind, Board.levelmarkers[i][j]);
                    assertTrue(board().levelarray[i][j] < 2);
                }
            }
        }
        assertEquals(1, crates);
    }

    @Test
    public void t04_movingDropsWinsAndEndsTheGame() {
        newGame();
        // With an obstacle at (10,1), the second left press below shows critters moving together
        // yet blocked one by one.
        Board.levelmarkers[10][1] = 3;
        press(left);
        // One left press moves both critters one column: 3 to 2 and 8 to 7.
        assertEquals(9, Board.levelmarkers[10][2]);
        assertEquals(9, Board.levelmarkers[10][7]);
        assertEquals(0, Board.levelmarkers[10][8]);
        press(left);
        // The critter at (10,2) is stopped by the obstacle, while the other still moves from 7 to
        // 6.
        assertEquals(9, Board.levelmarkers[10][2]);
        assertEquals(9, Board.levelmarkers[10][6]);

        Board played = board();
        // Marker 5 above the blocked critter makes the up press reach state 133; key 21 then
        // rebuilds level 0 as a new Board.
        Board.levelmarkers[9][2] = 5;
        press(up);
        await(() -> GameScreen.state == 133);
        press(21);
        await(() -> GameScreen.state == 111 && board() != played);
        assertEquals(0, GameScreen.level);
        assertEquals(9, Board.levelmarkers[10][3]);

        // A fresh stage may already hold marker 2, so it is cleared before one is planted where
        // the next left press lands.
        clear(2);
        Board.levelmarkers[10][2] = 2;
        press(left);
        await(() -> GameScreen.state == 122);
        press(21);
        await(() -> GameScreen.state == 111 && GameScreen.level == 1);
        assertEquals(9, Board.levelmarkers[11][4]);

        // Level 11 is treated as the last one: reaching marker 2 there gives state 162, and key 21
        // returns to the menu with level reset to 0.
        GameScreen.level = 11;
        clear(2);
        Board.levelmarkers[10][4] = 2;
        press(up);
        await(() -> GameScreen.state == 162);
        press(21);
        assertEquals(12, GameScreen.state);
        assertEquals(0, GameScreen.level);
    }

    @Test
    public void t05_carrierPicksUpTheChosenObstacleOfItsKind() {
        newGame();
        // crateKind 12 pairs with tile 4, so the tile-4 obstacles are candidates and the tile-3
        // one at (10,3) is not.
        board().crateKind = 12;
        Board.levelmarkers[10][2] = 12;
        obstacle(9, 2, 4);
        obstacle(10, 1, 4);
        press(left);
        // Stepping onto the crate turns the critter into the carrier (marker 10).
        assertEquals(10, Board.levelmarkers[10][2]);
        obstacle(10, 3, 3);

        press(fire);
        assertTrue(board().selecting);
        press(up);
        press(right);
        // The indicator keys move only the selection; the other critter stays at (10,7).
        assertEquals(9, Board.levelmarkers[10][7]);
        press(fire);
        await(() -> GameScreen.state == 111 && !board().selecting);
        assertEquals(0, Board.levelmarkers[9][2]);
        // The picked cell goes back to floor tile (9+2)%2 = 1, by the checkerboard rule t16
        // checks.
        assertEquals(1, board().levelarray[9][2]);
        assertEquals(4, board().levelarray[10][1]);
        assertEquals(3, board().levelarray[10][3]);
        assertEquals(9, Board.levelmarkers[10][2]);
        assertFalse(board().cratePlaced);

        // On the grid's edges the indicator keys keep the obstacle already chosen.
        int[][] edges = {{11, 11, 11, 10}, {0, 0, 0, 1}};
        // Each row gives the carrier's cell, then its only obstacle: a corner at (11,11) with the
        // obstacle at (11,10), and (0,0) with it at (0,1).
        for (int[] at : edges) {
            newGame();
            board().crateKind = 11;
            Board.levelmarkers[at[0]][at[1]] = 10;
            obstacle(at[2], at[3], 3);
            press(fire);
            for (int key : new int[] {up, down, left, right}) {
                press(key);
            }
            press(fire);
            await(() -> GameScreen.state == 111 && !board().selecting);
            assertEquals(0, Board.levelmarkers[at[2]][at[3]]);
        }
    }

    @Test
    public void t06_timerStripRestartsTheStageAndTheMarkStartsTheStrike() {
        newGame();
        Board played = board();
        set(played.effects, "offsetX", 122);
        await(() -> GameScreen.state == 133);
        press(21);
        await(() -> GameScreen.state == 111 && board() != played);
        assertEquals(0, GameScreen.level);

        MiningScene strip = board().effects;
        // Any marker 13 the fresh stage holds is cleared, so only the planted one at (10,2) is
        // under the critter.
        clear(13);
        Board.levelmarkers[10][2] = 13;
        press(left);
        assertEquals(9, Board.levelmarkers[10][2]);
        // The strip is captured before the step, since the board may be replaced, and must start
        // animating and later come to rest.
        assertTrue(strip.animating);
        await(() -> strip.resting);
    }

    @Test
    public void t07_pauseMenuResumesTogglesAndReturnsToTheMainMenu() {
        newGame();
        Board played = board();
        // Key 21 during play opens the pause menu on item 1, and confirming it resumes the same
        // Board object.
        press(21);
        assertEquals(12, GameScreen.state);
        assertTrue(GameScreen.paused);
        assertEquals(1, menu().selectedItem);
        press(fire);
        await(() -> GameScreen.state == 111);
        assertSame(played, board());
        assertFalse(GameScreen.paused);

        // Key 22 toggles the pause directly; while paused, a left press leaves the critter at
        // (10,3).
        press(22);
        assertTrue(GameScreen.paused);
        press(left);
        assertEquals(9, Board.levelmarkers[10][3]);
        press(22);
        assertFalse(GameScreen.paused);

        press(21);
        // From item 1 while paused, up skips 0 and wraps to 6, then reaches 5, which returns to
        // the main menu with all menu state reset.
        press(up);
        press(up);
        assertEquals(5, menu().selectedItem);
        press(fire);
        assertFalse(GameScreen.paused);
        assertEquals(0, menu().selectedItem);
        assertEquals(12, GameScreen.state);
        assertFalse(menu().inDetail);
    }

    @Test
    public void t08_helpTurnsItsSixPagesAndGoesBack() {
        toMenu();
        menu().selectedItem = 2;
        press(fire);
        assertTrue(menu().inDetail);
        // pageCount and currentPage are byte fields, hence the casts before comparing.
        assertEquals(6, (byte) get(menu(), "pageCount"));
        for (int page = 2; page <= 6; ++page) {
            press(fire);
            assertEquals(page, (byte) get(menu(), "currentPage"));
        }
        // Firing on the last page wraps to page 1, and key 22 also advances.
        press(fire);
        assertEquals(1, (byte) get(menu(), "currentPage"));
        press(22);
        assertEquals(2, (byte) get(menu(), "currentPage"));
        press(21);
        assertFalse(menu().inDetail);
    }

    @Test
    public void t09_highScoresAreKeptSortedInTheRecordStore() {
        toMenu();
        // The first add may come before any getter has loaded the table.
        forgetScores();
        // The store is closed, so addScore has to reopen it itself.
        ScoreStore.closeStore();
        ScoreStore.addScore(500, "AAA");
        // Clearing the cache makes the high-score screen reload from the record store, proving 500
        // was written and not only cached.
        forgetScores();
        menu().selectedItem = 3;
        press(fire);
        await(() -> (boolean) get(ScoreStore.class, "loaded"));
        assertEquals(500, ScoreStore.getScore(0));
        // Unfilled slots read back as the name "XXX".
        assertEquals("XXX", ScoreStore.getName(9));
        press(21);

        ScoreStore.addScore(900, "BBB");
        assertEquals(900, ScoreStore.getScore(0));
        assertEquals("AAA", ScoreStore.getName(1));
        // Adds 80 down to 10 as C8..C1, filling the table: 900, 500, 80, 70, 60, 50, 40, 30, 20,
        // 10.
        for (int k = 8; k >= 1; --k) {
            ScoreStore.addScore(k * 10, "C" + k);
        }
        // 600 goes in second and pushes 10 out; 5 then ranks below 20 and is dropped.
        ScoreStore.addScore(600, "NEW");
        // A full table keeps its lowest score against a lower one.
        ScoreStore.addScore(5, "LOW");
        long[] expected = {900, 600, 500, 80, 70, 60, 50, 40, 30, 20};
        // The cache is cleared again, so the ten checks below read what the store holds.
        forgetScores();
        for (int i = 0; i < 10; ++i) {
            assertEquals(expected[i], ScoreStore.getScore(i));
        }
        assertEquals("NEW", ScoreStore.getName(1));
        assertEquals("C2", ScoreStore.getName(9));

        // A store that cannot be opened skips the writes and keeps the table in memory.
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager stores = emulator.getRecordStoreManager();
        // The proxy makes every openRecordStore call throw and passes the rest through to the real
        // manager.
        emulator.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(stores.getClass().getClassLoader(),
                new Class<?>[] {RecordStoreManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("openRecordStore")) {
                        throw new RecordStoreException("unavailable");
                    }
                    return method.invoke(stores, args);
                }));
        try {
            ScoreStore.addScore(1000, "OUT");
        } finally {
            // The real manager is restored even if addScore fails, so later tests see a working
            // store.
            emulator.setRecordStoreManager(stores);
        }
        assertEquals(1000, ScoreStore.getScore(0));
    }

    @Test
    public void t10_soundSettingIsConfirmedOrDiscarded() {
        toMenu();
        // soundOn is left out of step with soundEnabled, to show that reaching item 4 copies the
        // real setting into it.
        GameScreen.soundEnabled = false;
        set(menu(), "soundOn", true);
        // Three down presses go 0 → 2 → 3 → 4, since item 1 is skipped outside a game.
        press(down);
        press(down);
        press(down);
        assertEquals(4, menu().selectedItem);
        assertFalse((boolean) get(menu(), "soundOn"));
        press(fire);
        press(right);
        assertTrue((boolean) get(menu(), "soundOn"));
        // Key 22 commits soundOn to GameScreen.soundEnabled and leaves the item.
        press(22);
        assertTrue(GameScreen.soundEnabled);
        assertFalse(menu().inDetail);

        press(fire);
        press(left);
        assertFalse((boolean) get(menu(), "soundOn"));
        // Key 21 discards the edit: soundEnabled stays true and soundOn is reset to it.
        press(21);
        assertTrue(GameScreen.soundEnabled);
        assertTrue((boolean) get(menu(), "soundOn"));
        assertFalse(menu().inDetail);
    }

    @Test
    public void t11_aboutTurnsFromTheContactPageAndGoesBack() {
        toMenu();
        menu().selectedItem = 5;
        press(fire);
        assertTrue(menu().inDetail);
        assertTrue((boolean) get(menu(), "firstPage"));
        press(fire);
        assertFalse((boolean) get(menu(), "firstPage"));
        // The page count after the first page is set on another thread, so it is awaited rather
        // than read at once.
        await(() -> (byte) get(menu(), "pageCount") == 1);
        press(21);
        assertFalse(menu().inDetail);
        assertTrue((boolean) get(menu(), "firstPage"));
    }

    @Test
    public void t12_musicLoadsTheNineSongsAndPlaysThroughTheManager() {
        MidiPlayer music = get(GameScreen.instance, "music");
        byte[][] songs = get(music, "songs");
        assertEquals(9, songs.length);
        for (byte[] song : songs) {
            // Each song must start with the four-byte Standard MIDI File header.
            assertEquals("MThd", new String(song, 0, 4));
        }
        // Stopping first ensures the player field filled below comes from this playSong call.
        music.stop();
        GameScreen.soundEnabled = true;
        GameScreen.instance.playSong(4, 1);
        await(() -> get(music, "player") != null);
        assertEquals(Player.STARTED, ((Player) get(music, "player")).getState());
        // Stopped again so no music keeps playing into later tests.
        music.stop();
    }

    @Test
    public void t13_moveCritterAdvancesALineOfCrittersTogetherInEveryDirection() {
        // toMenu takes the game out of play before the test writes into Board's static grid.
        toMenu();
        // Each row is a direction code, using Canvas's DOWN, UP, RIGHT and LEFT values, followed
        // by the row and column step.
        int[][] steps = {{6, 1, 0}, {1, -1, 0}, {5, 0, 1}, {2, 0, -1}};
        for (int[] step : steps) {
            Board board = new Board();
            Board.levelmarkers[5][5] = 9;
            // The carrier is placed one step behind the critter. For {6, 1, 0}: 9 at (5,5) and 10
            // at (4,5) become 9 at (6,5) and 10 at (5,5), with (4,5) emptied.
            Board.levelmarkers[5 - step[1]][5 - step[2]] = 10;
            assertEquals(1, board.moveCritter(step[0]));
            assertEquals(9, Board.levelmarkers[5 + step[1]][5 + step[2]]);
            assertEquals(10, Board.levelmarkers[5][5]);
            assertEquals(0, Board.levelmarkers[5 - step[1]][5 - step[2]]);
        }
    }

    @Test
    public void t14_moveCritterResultStaysTwoOnceAnyCritterReachesTheRiver() {
        toMenu();
        Board board = new Board();
        Board.levelmarkers[5][2] = 9;
        Board.levelmarkers[5][6] = 9;
        // Marker 5 is ahead of the first critter; result 2 is returned, yet the second critter
        // still moves, from (5,6) to (4,6).
        Board.levelmarkers[4][2] = 5;
        assertEquals(2, board.moveCritter(1));
        assertEquals(9, Board.levelmarkers[4][6]);

        board = new Board();
        Board.levelmarkers[5][2] = 9;
        Board.levelmarkers[5][6] = 9;
        // Marker 5 ahead of the second critter gives 2 as well, so the result does not depend on
        // which critter is scanned first.
        Board.levelmarkers[4][6] = 5;
        assertEquals(2, board.moveCritter(1));
    }

    @Test
    public void t15_moveCritterIsBlockedAndGivesVacatedTargetsBack() {
        toMenu();
        Board board = new Board();
        Board.levelmarkers[2][10] = 9;
        Board.levelmarkers[2][11] = 9;
        Board.levelmarkers[4][10] = 9;
        Board.levelmarkers[4][11] = 10;
        Board.levelmarkers[6][3] = 9;
        Board.levelmarkers[6][4] = 3;
        // Moving right, each critter is blocked: one by the grid edge or a blocked neighbour, one
        // behind a carrier at the edge, and one by the obstacle at (6,4). Result 0, and nothing
        // moves.
        assertEquals(0, board.moveCritter(5));
        assertEquals(9, Board.levelmarkers[2][10]);
        assertEquals(9, Board.levelmarkers[4][10]);
        assertEquals(9, Board.levelmarkers[6][3]);

        // A target tile 2 under (2,10) is restored as marker 2 once the critter leaves that cell
        // on the down move, which returns 1.
        board.levelarray[2][10] = 2;
        assertEquals(1, board.moveCritter(6));
        assertEquals(2, Board.levelmarkers[2][10]);
        assertEquals(9, Board.levelmarkers[3][10]);
        assertEquals(10, Board.levelmarkers[5][11]);
    }

    @Test
    public void t16_pickupLeavesTheCheckerboardFloorTile() {
        toMenu();
        // The four carrier cells cover both parities of row + column for the obstacle at column +
        // 1.
        int[][] carriers = {{4, 4}, {4, 5}, {5, 4}, {5, 5}};
        for (int[] at : carriers) {
            Board board = new Board();
            board.crateKind = 11;
            Board.levelmarkers[at[0]][at[1]] = 10;
            board.levelarray[at[0]][at[1] + 1] = 3;
            assertTrue(board.findPickup());
            board.pickupActor();
            // The obstacle's cell becomes (row + col + 1) % 2, for example (4,4) → (4,5) → 1 and
            // (4,5) → (4,6) → 0.
            assertEquals((at[0] + at[1] + 1) % 2, board.levelarray[at[0]][at[1] + 1]);
            assertEquals(9, Board.levelmarkers[at[0]][at[1]]);
        }
    }

    @Test
    public void t17_menuPageCountsAddAPageOnlyForARemainder() {
        toMenu();
        // With 9 lines a page the help text takes 6 pages; with 11 it takes 5.
        assertEquals(6, helpPages(9));
        assertEquals(5, helpPages(11));
        menu().selectedItem = 3;
        press(fire);
        // High scores, item 3, fill 2 pages at the real height.
        assertEquals(2, (byte) get(menu(), "pageCount"));
        press(21);
    }

    @Test
    public void t18_imagePackLoadsFromAStreamThatReadsAByteAtATime() throws Exception {
        // A resource stream may hand over fewer bytes a read than asked for.
        ClassLoader trickle = new ClassLoader(GameTest.class.getClassLoader()) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("GameScreen")) {
                    return super.loadClass(name, resolve);
                }
                try {
                    byte[] code = Files.readAllBytes(Paths.get("target", "classes", "GameScreen.class"));
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(getParent().getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Each read hands back at most one byte, whatever length was asked for.
                        return super.read(b, off, Math.min(len, 1));
                    }
                };
            }
        };
        Class<?> screen = trickle.loadClass("GameScreen");
        Method loadImages = screen.getDeclaredMethod("loadImages");
        loadImages.setAccessible(true);
        // loadImages fills the static images array of this separate class copy, which is read
        // below through reflection.
        loadImages.invoke(screen.getConstructor(boolean.class).newInstance(false));
        Image[] images = (Image[]) screen.getField("images").get(null);
        assertEquals(23, images.length);
        assertEquals(126, images[0].getWidth());
        // The last image's width must match the running game's copy, so the whole pack was read
        // and not just its start.
        assertEquals(GameScreen.images[22].getWidth(), images[22].getWidth());
    }

    @Test
    public void t99_exitEndsTheRenderLoopAndDestroysTheMidlet() {
        toMenu();
        // Up from item 0 wraps to 6. The first fire shows a confirmation page, and the second ends
        // the game.
        press(up);
        assertEquals(6, menu().selectedItem);
        press(fire);
        assertTrue((boolean) get(menu(), "firstPage"));
        press(fire);
        await(() -> !GameScreen.instance.running);
        await(() -> {
            // Done only when no thread has a GameScreen.run frame left, so the render loop has
            // really returned.
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().equals("GameScreen") && frame.getMethodName().equals("run")) {
                        return false;
                    }
                }
            }
            return true;
        });
    }

    /** Opens the help page of a menu built for a screen that fits the given number of lines a page. */
    private static int helpPages(int linesPerPage) {
        int saved = GameScreen.screenHeight;
        int fontHeight = (byte) get(menu(), "fontHeight");
        // The height holds two 8-pixel margins, two font lines, 20 pixels and linesPerPage rows of
        // fontHeight + 2, so the menu lays out exactly that many lines a page.
        GameScreen.screenHeight = 2 * 8 + 2 * fontHeight + 20 + linesPerPage * (fontHeight + 2);
        MenuScreen pages = new MenuScreen(GameScreen.instance, 7, 255, 220, 82, 0, true);
        // Restored at once so the running game keeps its real height. The page count relies on the
        // height the constructor read.
        GameScreen.screenHeight = saved;
        pages.selectedItem = 2;
        // Firing on item 2 opens help in the new menu, which computes its pageCount.
        pages.handleFire(22);
        return (byte) get(pages, "pageCount");
    }

    private static void toMenu() {
        // Resets the state only, with no waiting, so a test that needs the game thread to catch up
        // has to await.
        GameScreen.paused = false;
        menu().inDetail = false;
        menu().selectedItem = 0;
        GameScreen.state = 12;
    }

    private static void newGame() {
        toMenu();
        press(fire);
        await(() -> GameScreen.state == 111);
        // Removes both crate kinds and marker 13, so tests start with only the critters and plant
        // what they need.
        clear(11);
        clear(12);
        clear(13);
    }

    private static void clear(int marker) {
        for (int i = 0; i < 12; ++i) {
            for (int j = 0; j < 12; ++j) {
                if (Board.levelmarkers[i][j] == marker) {
                    // Every cell holding the marker is zeroed; levelarray tiles are left as they
                    // are.
                    Board.levelmarkers[i][j] = 0;
                }
            }
        }
    }

    private static void obstacle(int row, int col, int tile) {
        // Writes the tile kind that crateKind is matched against, and marks the cell 3 so moves
        // treat it as an obstacle.
        board().levelarray[row][col] = (byte) tile;
        Board.levelmarkers[row][col] = 3;
    }

    private static void forgetScores() {
        set(ScoreStore.class, "loaded", false);
        long[] scores = get(ScoreStore.class, "scores");
        String[] names = get(ScoreStore.class, "names");
        for (int i = 0; i < 10; ++i) {
            scores[i] = 0;
            names[i] = null;
        }
    }

    private static void press(int keyCode) {
        // Called on the test thread, not through the emulator's event queue, so whatever
        // keyPressed does itself is visible as soon as this returns.
        GameScreen.instance.keyPressed(keyCode);
    }

    private static Board board() {
        return get(GameScreen.instance, "board");
    }

    private static MenuScreen menu() {
        return get(GameScreen.instance, "panel");
    }

    private static void await(BooleanSupplier condition) {
        // Polls every 5 ms for up to 60 seconds, then fails with "timed out"; an interrupt also
        // fails the test.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Reads a private field of an object, or a static one of a class. */
    @SuppressWarnings("unchecked")
    private static <T> T get(Object owner, String name) {
        try {
            // The unchecked cast takes its type from the caller, so a wrong target type throws
            // ClassCastException where the result is used.
            return (T) field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Object owner, String name, Object value) {
        try {
            // A boxed value for a primitive field is unboxed by reflection, for example false into
            // a boolean or 5 into an int.
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object owner, String name) {
        // A Class owner means a static field, read with a null-ignoring get on owner. Only fields
        // declared on that exact class are found, not inherited ones, and a missing name fails the
        // test.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }
}
