package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts StopMIDlet in MicroEmulator's headless mode, the way the phone does, and plays it: keys
 * go through the emulator's display, and what the game hands to the phone's devices is read from
 * what the Nokia UI stand-ins print.
 */
public class Phone {
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        try {
            // A home of its own keeps file record stores from one run out of the next.
            System.setProperty("user.home", Files.createTempDirectory("phone").toString());
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Polls until the check holds; a slow machine gets thirty seconds. */
    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    /** Starts the MIDlet with its record stores in memory, or in files under user.home. */
    static StopMIDlet start(String rms) {
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "game.StopMIDlet"});
        return (StopMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    static Displayable screen() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    /** Starts the MIDlet and waits for the menu after the intro. */
    static GameCanvas menu(String rms) throws Exception {
        start(rms);
        waitFor("the menu", () -> screen() instanceof GameCanvas && flag(screen(), "showMenu"));
        GameCanvas canvas = (GameCanvas) screen();
        // Each paint of the background starts a thread that shows the menu a second later and
        // then ends; the last one to end clears the field.
        waitFor("the menu threads to end", () -> get(canvas, "thread") == null);
        return canvas;
    }

    /** Presses and releases each key on the phone's keypad. */
    static void keys(int... codes) {
        for (int code : codes) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        }
    }

    /**
     * Plays from the menu's first entry and, once the bird has dropped in, pauses the game's own
     * loop, so that a test runs its frames one paint at a time.
     */
    static BirdCanvas game() throws Exception {
        menu("memory");
        keys(-5);
        waitFor("the game", () -> screen() instanceof BirdCanvas);
        BirdCanvas game = (BirdCanvas) screen();
        waitFor("the bird to drop in", () -> game.controlsEnabled);
        game.keyPressed(-6);
        game.keyReleased(-6);
        waitFor("the paused loop", () -> !((Thread) get(game, "gameThread")).isAlive());
        MIDletBridge.getMIDletAccess().getDisplayAccess().serviceRepaints();
        return game;
    }

    /** Lands at the goal and waits for the name entry that the game hands the result to. */
    static GameCanvas landed(BirdCanvas game) throws Exception {
        game.distanceLeft = 0;
        game.groundX1 = 40;
        for (int i = 0; get(game, "midlet") != null; i++) {
            Assert.assertTrue("no landing", i < 200);
            framesAlone(game, 1);
        }
        waitFor("the name entry", () -> screen() instanceof GameCanvas && flag(screen(), "showNameEntry"));
        return (GameCanvas) screen();
    }

    /** Runs n frames of the game. */
    static void frames(BirdCanvas game, int n) {
        Image screen = Image.createImage(128, 128);
        for (int i = 0; i < n; i++) {
            game.paint(screen.getGraphics());
        }
    }

    /** Runs n frames with no figure on the field. */
    static void framesAlone(BirdCanvas game, int n) throws Exception {
        framesWith(game, n, null);
    }

    /** Runs n frames with no figure on the field but the one kept. */
    static void framesWith(BirdCanvas game, int n, String kept) throws Exception {
        for (int i = 0; i < n; i++) {
            for (String figure : new String[] {"rightNear", "leftNear", "rightFar", "leftFar"}) {
                if (!figure.equals(kept)) {
                    set(game, figure + "Active", false);
                }
            }
            frames(game, 1);
        }
    }

    /** Holds a key while frames run until the check holds. */
    static void holdUntil(BirdCanvas game, int code, Check check) throws Exception {
        game.keyPressed(code);
        for (int i = 0; !check.ok(); i++) {
            Assert.assertTrue("key " + code + " never got there", i < 500);
            framesAlone(game, 1);
        }
        game.keyReleased(code);
    }

    static Player figure(BirdCanvas game, String name) throws Exception {
        return (Player) get(game, name);
    }

    /** Jumps into a figure sent in beside the bird, for one frame. */
    static Player kick(BirdCanvas game) throws Exception {
        Player near = sendIn(game, "leftNear", 46);
        game.keyPressed(50);
        frames(game, 1);
        game.keyReleased(50);
        return near;
    }

    /** Sends the named figure in, standing at x on its lane. */
    static Player sendIn(BirdCanvas game, String name, int x) throws Exception {
        Player figure = figure(game, name);
        set(game, name + "Active", true);
        figure.moving = true;
        figure.x = x;
        return figure;
    }

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static boolean flag(Object o, String name) throws Exception {
        return (Boolean) get(o, name);
    }

    static byte[][] records(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[][] rows = new byte[rs.getNumRecords()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = rs.getRecord(i + 1);
        }
        rs.closeRecordStore();
        return rows;
    }

    /** Polls a check on a record store that the game may be deleting and rewriting meanwhile. */
    static void waitForStore(String what, Check check) throws Exception {
        waitFor(what, () -> {
            try {
                return check.ok();
            } catch (RecordStoreException | RuntimeException e) {
                return false;
            }
        });
    }

    /**
     * The rows of rec_score once the game has rewritten all ten with this top row: the scores
     * show before the key's handler has saved them.
     */
    static String[] scoresTopped(String top) throws Exception {
        waitForStore("the scores saved", () -> {
            String[] rows = scoreRows();
            return rows.length == 10 && rows[0].equals(top);
        });
        return scoreRows();
    }

    /** The rows of rec_score, each as its name and score. */
    static String[] scoreRows() throws Exception {
        byte[][] rows = records("rec_score");
        String[] list = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rows[i]));
            list[i] = in.readUTF() + " " + in.readInt();
        }
        return list;
    }
}
