package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One short test for each job in JOBS.md, through StopMIDlet as the phone starts it. */
public class JobsTest {

    /** The colour of the pixel at x, y once the canvas has painted. */
    static int pixel(GameCanvas canvas, int x, int y) {
        // Paints into a 128 by 128 off-screen image, the same size that Phone.frames uses, so a
        // pixel sits where it would on the phone's screen.
        Image image = Image.createImage(128, 128);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB yields ARGB, so the mask drops the alpha byte and the result compares with
        // six-digit constants such as 0xffffff.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void start() throws Exception {
        int mark = printed().length();
        Phone.start("memory");
        assertTrue(printed().substring(mark).contains("lights 0 at level 100"));
        waitFor("the intro", () -> screen() instanceof GameCanvas);
        GameCanvas canvas = (GameCanvas) screen();
        // Every logo piece must already be loaded by the time the intro canvas is current.
        for (Object logo : (Object[]) get(canvas, "logoImages")) {
            assertNotNull(logo);
        }
        waitFor("the logo's seventh piece", () -> (Integer) get(canvas, "introStep") == 7);
        assertFalse(flag(canvas, "showMenu"));
        waitFor("the menu background", () -> !flag(canvas, "showIntro") && flag(canvas, "preloading"));
        long background = System.currentTimeMillis();
        waitFor("the menu", () -> flag(canvas, "showMenu"));
        // The menu background must stay up for at least 900 ms before the menu itself appears.
        assertTrue(System.currentTimeMillis() - background >= 900);
        waitFor("the menu tune", () -> printed().substring(mark).contains("sound plays"));
        assertTrue(printed().substring(mark).contains("sound created from 1000 bytes"));
    }

    @Test
    public void menu() throws Exception {
        GameCanvas canvas = Phone.menu("memory");
        // From the top entry, -2, 56 and -2 each move the cursor down one, ending on index 3.
        keys(-2, 56, -2);
        waitFor("the cursor on scores", () -> (Integer) get(canvas, "menuCursor") == 3);
        // -1 and 50 each move it up one, from 3 to 1.
        keys(-1, 50);
        waitFor("the cursor on help", () -> (Integer) get(canvas, "menuCursor") == 1);
        keys(53);
        waitFor("help", () -> flag(canvas, "showHelp") && !flag(canvas, "showMenu"));
        keys(-7);
        waitFor("the menu again", () -> flag(canvas, "showMenu") && !flag(canvas, "showHelp"));
        // Back on the menu with the cursor unchanged, the soft key selects help just as 53 did.
        keys(-6);
        waitFor("help by the soft key", () -> flag(canvas, "showHelp"));
        // Leaving help, three presses of -1 from index 1 must leave the cursor on the top entry,
        // so the cursor stops there rather than wrapping.
        keys(-7, -1, -1, -1, -5);
        waitFor("play, the top entry", () -> screen() instanceof BirdCanvas);
    }

    @Test
    public void helpAndAbout() throws Exception {
        GameCanvas canvas = Phone.menu("memory");
        // One step down puts the cursor on help, index 1.
        keys(-2, -5);
        waitFor("help", () -> flag(canvas, "showHelp"));
        // The first glyph cell is cut from the font strip; the rows above it show the grid.
        assertEquals(0xffffff, pixel(canvas, 15, 28));
        assertEquals(0x466eaa, pixel(canvas, 15, 20));
        // From help back to the menu, three more steps down move the cursor from 1 to 4, the about
        // entry.
        keys(-7, -2, -2, -2, -5);
        waitFor("about", () -> flag(canvas, "showAbout") && !flag(canvas, "showMenu"));
        assertEquals(0xffffff, pixel(canvas, 15, 28));
        keys(-6);
        waitFor("a game from about", () -> screen() instanceof BirdCanvas);
    }

    @Test
    public void options() throws Exception {
        // File-backed stores under the temporary user.home let the second start below read what
        // this one saved.
        GameCanvas canvas = Phone.menu("file");
        // Two steps down reach options, index 2.
        keys(-2, -2, -5);
        waitFor("options", () -> flag(canvas, "showOptions") && flag(canvas, "optionsReady"));
        assertTrue(flag(canvas, "vibraOn"));
        int mark = printed().length();
        // -5 toggles vibra, -2 moves to the sound line and 53 toggles sound.
        keys(-5, -2, 53);
        waitFor("vibra and sound off", () -> !flag(canvas, "vibraOn") && !flag(canvas, "soundOn"));
        waitFor("the tune to stop", () -> printed().substring(mark).contains("sound stops"));
        // saveOptions deletes and rewrites the store, so it is read once both values stand in it.
        waitForStore("both saved off", () -> Arrays.deepEquals(new byte[][] {{0}, {0}}, records("rec_bool")));

        int restart = printed().length();
        // A second start in the same home reads rec_bool back, so the new canvas begins with both
        // options off.
        GameCanvas next = Phone.menu("file");
        assertNotSame(canvas, next);
        assertFalse(flag(next, "vibraOn"));
        assertFalse(flag(next, "soundOn"));
        // With sound saved off, the menu tune must not start.
        assertFalse(printed().substring(restart).contains("sound plays"));
    }

    @Test
    public void highScores() throws Exception {
        GameCanvas canvas = Phone.menu("memory");
        // Three steps down reach scores, index 3, as in menu().
        keys(-2, -2, -2, -5);
        waitFor("scores", () -> flag(canvas, "showScores"));
        String[] rows = scoreRows();
        // A fresh in-memory store holds ten default rows, each a dot-padded name and 150.
        assertEquals(10, rows.length);
        for (int i = 0; i < 10; i++) {
            assertEquals("someone......... 150", rows[i]);
            assertEquals("someone.........", canvas.scoreNames[i]);
            assertEquals(150, canvas.scores[i]);
        }
        // The scores screen paints its first glyph cell at the same pixel as help.
        assertEquals(0xffffff, pixel(canvas, 15, 28));
    }

    @Test
    public void quit() throws Exception {
        StopMIDlet midlet = Phone.start("memory");
        waitFor("the menu", () -> screen() instanceof GameCanvas && flag(screen(), "showMenu"));
        // Five steps down reach index 5, the last entry; selecting it ends the MIDlet, so the
        // bridge stops returning it.
        keys(-2, -2, -2, -2, -2, -5);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void play() throws Exception {
        Phone.menu("memory");
        int mark = printed().length();
        keys(-5);
        waitFor("the game", () -> screen() instanceof BirdCanvas);
        // Leaving the menu stops its tune.
        assertTrue(printed().substring(mark).contains("sound stops"));
        BirdCanvas game = (BirdCanvas) screen();
        // Both options are on by default here and carry into the game canvas.
        assertTrue(flag(game, "vibrateEnabled"));
        assertTrue(flag(game, "soundEnabled"));
        assertEquals(150, get(game, "goalScore"));
    }

    @Test
    public void walkAndJump() throws Exception {
        BirdCanvas game = game();
        // The bird starts standing at y 39 with 20 steps of distance left.
        assertEquals(39, game.birdY);
        assertEquals(20, game.distanceLeft);
        // Holding 52 scrolls the ground until groundX1 reaches 60, and the bird turns to face
        // left.
        holdUntil(game, 52, () -> game.groundX1 == 60);
        assertTrue(game.facingLeft);
        game.keyPressed(50);
        int top = game.birdY;
        // The loop keeps moving until the ground reaches 80, recording the highest point the jump
        // reaches and failing after 40 frames.
        for (int i = 0; game.groundX1 < 80; i++) {
            assertTrue("the jump stalled", i < 40);
            framesAlone(game, 1);
            top = Math.min(top, game.birdY);
        }
        // The jump peaks at y 31, 8 pixels above the standing height of 39.
        assertEquals(31, top);
        game.keyReleased(50);
        assertFalse(game.crashed);
        assertEquals(19, game.distanceLeft);
        assertEquals(3, game.score);

        int groundX = game.groundX1;
        // Holding 54 walks back the other way until a crash, which leaves the ground between 66
        // and 74.
        holdUntil(game, 54, () -> game.crashed);
        assertFalse(game.facingLeft);
        assertTrue(game.groundX1 < groundX && game.groundX1 >= 66 && game.groundX1 <= 74);
    }

    @Test
    public void figuresAndWeapons() throws Exception {
        BirdCanvas game = game();
        // kick stands leftNear at x 46 and jumps for one frame, and landing on it kills it for 5
        // points and one extra.
        Player near = kick(game);
        assertTrue(near.dead);
        assertFalse(game.crashed);
        assertEquals(5, game.score);
        assertEquals(1, game.extraScore);

        frames(game, 1);
        // frames, not framesAlone, from here on, so the far figure stays on the field for the shot
        // to reach.
        Player far = sendIn(game, "leftFar", 10);
        // 53 fires the shot, and the loop allows it 20 frames to kill the far figure.
        game.keyPressed(53);
        game.keyReleased(53);
        assertTrue(game.projectileActive);
        for (int i = 0; !far.dead; i++) {
            assertTrue("the shot missed", i < 20);
            frames(game, 1);
        }
        assertFalse(game.crashed);
    }

    @Test
    public void pause() throws Exception {
        Phone.menu("memory");
        StopMIDlet midlet = (StopMIDlet) MIDletBridge.getCurrentMIDlet();
        keys(-5);
        waitFor("the game", () -> screen() instanceof BirdCanvas);
        BirdCanvas game = (BirdCanvas) screen();
        waitFor("the bird to drop in", () -> !game.introRunning);

        // Showing another Form hides the canvas, which must pause the game and let its thread end.
        Display.getDisplay(midlet).setCurrent(new Form("call"));
        waitFor("the game to pause when hidden", () -> !game.running && flag(game, "paused"));
        waitFor("its loop to stop", () -> !((Thread) get(game, "gameThread")).isAlive());
        Display.getDisplay(midlet).setCurrent(game);
        waitFor("the game back on screen", () -> screen() == game);
        // The soft key resumes play on a paused game.
        keys(-6);
        waitFor("play to resume", () -> game.running && ((Thread) get(game, "gameThread")).isAlive());
        // The phone pausing and resuming the MIDlet, for a call, keeps the game in play.
        game.score = 12;
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        // Gives any work that pauseApp or startApp set off time to finish before the screen and
        // score are checked.
        Thread.sleep(300);
        assertSame(game, screen());
        assertEquals(12, game.score);
        // The same soft key pauses play again and ends the loop thread.
        keys(-6);
        waitFor("play to pause", () -> !((Thread) get(game, "gameThread")).isAlive() && flag(game, "paused"));
    }

    @Test
    public void livesAndGameOver() throws Exception {
        BirdCanvas game = game();
        int mark = printed().length();
        // Walking left from the start crashes, costing one of three lives and vibrating for 250
        // ms.
        holdUntil(game, 52, () -> game.crashed);
        assertEquals(2, game.lives);
        assertTrue(printed().substring(mark).contains("vibra 250 ms"));
        // A crash plays out over frames and then restarts the round with the intro and the full 20
        // steps, failing after 400 frames.
        for (int i = 0; game.crashed; i++) {
            assertTrue("the round never restarted", i < 400);
            framesAlone(game, 1);
        }
        assertTrue(game.introRunning);
        assertEquals(20, game.distanceLeft);

        framesAlone(game, 20);
        // With no lives left the next crash ends the game; at 40 points the game stays on its own
        // canvas and offers a restart, unlike the 200 points of RulesTest's
        // gameOverAboveTheGoalOpensNameEntry.
        game.lives = 0;
        game.score = 40;
        holdUntil(game, 52, () -> game.crashed);
        assertTrue(game.gameOver);
        for (int i = 0; !flag(game, "awaitingRestart"); i++) {
            assertTrue("no restart offered", i < 200);
            framesAlone(game, 1);
        }
        // The soft key restarts with three lives, no score and the loop running.
        game.keyPressed(-6);
        assertEquals(3, game.lives);
        assertEquals(0, game.score);
        assertFalse(game.gameOver);
        assertTrue(game.running);
    }

    @Test
    public void finish() throws Exception {
        BirdCanvas game = game();
        game.score = 37;
        game.extraScore = 2;
        int mark = printed().length();
        // landed sets distanceLeft to 0 and runs frames until the game hands the result to the
        // name entry.
        GameCanvas canvas = landed(game);
        // The finish plays the 100-byte tune, not the 1000-byte menu tune.
        assertTrue(printed().substring(mark).contains("sound created from 100 bytes"));
        assertTrue(flag(canvas, "won"));
        assertEquals(37, get(canvas, "points"));
        assertEquals(2, get(canvas, "bonus"));
        // No bonus items or supplies were collected in this round, so both counts are 0.
        assertEquals(0, get(canvas, "items"));
        assertEquals(0, get(canvas, "supplies"));
    }

    @Test
    public void nameEntry() throws Exception {
        BirdCanvas game = game();
        game.score = 42;
        GameCanvas canvas = landed(game);
        // 50 twice gives b, -4 moves to the next slot, 50 gives a and 51 gives d, leaving bad
        // padded with spaces to seven characters.
        keys(50, 50, -4, 50, 51);
        waitFor("the name bad", () -> "bad    ".equals(get(canvas, "enteredName")));
        keys(-7);
        waitFor("the scores", () -> flag(canvas, "showScores"));
        // The confirmed name is stored padded with dots and goes on top; the old rows move down
        // one, so the tenth is still a default row.
        String[] rows = scoresTopped("bad" + ".............." + " 42");
        assertEquals("someone......... 150", rows[9]);
        // The soft key on the scores starts another game.
        keys(-6);
        waitFor("another game", () -> screen() instanceof BirdCanvas);
    }
}
