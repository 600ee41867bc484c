/*
 * Checks, through the running MIDlet and the same Phone helpers, the finer rules behind the jobs.
 * The covered rules are name entry and the score table, kicks and crashes, figures and their
 * darts, checkpoints, ducking, supplies and bonus items. Each test sets the game's fields directly
 * to reach a case quickly and then runs frames one paint at a time.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules that the jobs rest on, each through the running MIDlet. */
public class RulesTest {

    @Test
    public void blankNameIsStoredAsSomeoneOnTopOfTheList() throws Exception {
        BirdCanvas game = game();
        game.score = 42;
        GameCanvas canvas = landed(game);
        // No letters are typed, so confirming stores the blank name.
        keys(-7);
        waitFor("the scores", () -> flag(canvas, "showScores"));
        // A blank name is stored as someone padded with dots to the same seventeen characters as
        // bad plus its fourteen dots, and it goes on top.
        String[] rows = scoresTopped("someone.......... 42");
        assertEquals("someone......... 150", rows[9]);
        // The canvas's own table holds the new row too, at index 0.
        assertEquals("someone..........", canvas.scoreNames[0]);
    }

    @Test
    public void multiTapCyclesLettersAndMovesBetweenSlots() throws Exception {
        // landed with the score left at 0 is enough to open the name entry.
        GameCanvas canvas = landed(game());
        // 2 cycles three letters and back; 7 and 9 carry four.
        keys(50, 50, 50, 50, -4, 55, 55, 55, 55, 57, 57, 57, 57);
        waitFor("the name asz", () -> "asz    ".equals(get(canvas, "enteredName")));
        // Only the first slot needed -4: a different key in the next slot moves the cursor on by
        // itself, so z ends at index 2.
        assertEquals(2, get(canvas, "cursorPos"));
        // -3 deletes the character under the cursor, the z.
        keys(-3);
        waitFor("the z deleted", () -> "as     ".equals(get(canvas, "enteredName")));
        // 48 writes a space into the freed slot, then 51 gives d in the slot after it.
        keys(48, 51);
        waitFor("a space, then d", () -> "as d   ".equals(get(canvas, "enteredName")));
        // The soft key clears the whole name and resets the cursor to -1 and the letter position
        // to 14.
        keys(-6);
        waitFor("the name cleared", () -> "       ".equals(get(canvas, "enteredName")));
        assertEquals(-1, get(canvas, "cursorPos"));
        assertEquals(14, get(canvas, "letterX"));
    }

    @Test
    public void kicksScoreOnlyFourTimesAndContactWithoutAJumpCrashes() throws Exception {
        BirdCanvas game = game();
        // With distanceStep at 4, the kick that scores 5 in JobsTest scores nothing, though
        // extraScore still counts it.
        game.distanceStep = 4;
        Player near = kick(game);
        assertTrue(near.dead);
        assertEquals(0, game.score);
        assertEquals(1, game.extraScore);

        frames(game, 1);
        // A far figure standing beside the bird with no jump is a crash: the bird loses a life and
        // the figure lives.
        Player far = sendIn(game, "leftFar", 46);
        frames(game, 1);
        assertTrue(game.crashed);
        assertFalse(far.dead);
        assertEquals(2, game.lives);
    }

    @Test
    public void aFigureTurnedRoundByACrashAtTheStartWalksOn() throws Exception {
        BirdCanvas game = game();
        holdUntil(game, 52, () -> game.crashed);
        // Sent in at x 110 just after a crash, the figure must still take a step within four
        // frames and move left.
        Player near = sendIn(game, "leftNear", 110);
        boolean stepped = false;
        for (int i = 0; i < 4; i++) {
            framesWith(game, 1, "leftNear");
            stepped |= near.state == 0;
        }
        assertTrue(near.x < 110);
        assertTrue("the turned figure never stepped", stepped);
    }

    @Test
    public void anArmedFigureHoldsItsDartWhileAnotherFlies() throws Exception {
        BirdCanvas game = game();
        // A right dart already in flight at x 122 must keep the armed figure holding its own.
        game.dartRightActive = true;
        game.dartX = 122;
        Player near = sendIn(game, "leftNear", 20);
        near.armed = true;
        framesWith(game, 1, "leftNear");
        assertTrue(near.armed);
        // Once that dart is gone the figure fires, which clears armed, and the loop allows 20
        // frames for it.
        for (int i = 0; near.armed; i++) {
            assertTrue("no firing after the dart", i < 20);
            framesWith(game, 1, "leftNear");
        }
        assertFalse(game.dartRightActive);
    }

    @Test
    public void resetFreesTheFiguresOwnLane() throws Exception {
        BirdCanvas game = game();
        String[] names = {"rightNear", "leftNear", "rightFar", "leftFar"};
        // For each figure in turn all four lanes are set active, then that figure's reset must
        // clear only its own flag.
        for (String name : names) {
            for (String other : names) {
                set(game, other + "Active", true);
            }
            figure(game, name).reset();
            for (String other : names) {
                assertEquals(name + " frees " + other, !other.equals(name), flag(game, other + "Active"));
            }
        }
    }

    @Test
    public void crashAtOrBelowTenRestartsAtTheCheckpoint() throws Exception {
        BirdCanvas game = game();
        // At 7 left, 10 or below, a crash restarts the round at the checkpoint of 10 rather than
        // the full 20.
        game.distanceLeft = 7;
        holdUntil(game, 52, () -> game.crashed);
        for (int i = 0; game.crashed; i++) {
            assertTrue("the round never restarted", i < 400);
            framesAlone(game, 1);
        }
        assertEquals(10, game.distanceLeft);
        assertEquals(2, game.lives);
    }

    @Test
    public void gameOverAboveTheGoalOpensNameEntry() throws Exception {
        BirdCanvas game = game();
        game.lives = 0;
        // No lives left and 200 points, above the goal of 150, so the game ends with the result
        // handed to the name entry.
        game.score = 200;
        holdUntil(game, 52, () -> game.crashed);
        assertTrue(game.gameOver);
        // The game clears its midlet field once it has handed over, and the loop allows 200 frames
        // for that.
        for (int i = 0; get(game, "midlet") != null; i++) {
            assertTrue("the game never finished", i < 200);
            framesAlone(game, 1);
        }
        waitFor("the name entry", () -> screen() instanceof GameCanvas && flag(screen(), "showNameEntry"));
        assertFalse(flag(screen(), "won"));
        assertEquals(200, get(screen(), "points"));
    }

    @Test
    public void duckingPassesUnderDartsAndTheAttack() throws Exception {
        BirdCanvas game = game();
        // Holding 56 ducks: three frames take the bird from 39 down to 55.
        game.keyPressed(56);
        framesAlone(game, 3);
        assertEquals(55, game.birdY);
        Player armed = sendIn(game, "rightNear", 95);
        armed.armed = true;
        // An armed figure at x 95 fires a dart leftward, and frames run until the dart has passed
        // the bird's x or is gone.
        for (int i = 0; !game.dartLeftActive; i++) {
            assertTrue("no dart fired", i < 40);
            framesWith(game, 1, "rightNear");
        }
        while (game.dartLeftActive && game.dartX > game.birdX) {
            framesWith(game, 1, "rightNear");
        }
        game.rightNearActive = false;
        // An attack starting at x 0 is run past 70 while the bird still ducks, with no crash.
        game.attackActive = true;
        game.attackX = 0;
        while (game.attackX < 70) {
            framesAlone(game, 1);
        }
        assertFalse(game.crashed);

        // Standing again at 39, a dart placed at x 80 must hit within ten frames.
        game.keyReleased(56);
        framesAlone(game, 3);
        assertEquals(39, game.birdY);
        game.dartLeftActive = true;
        game.dartX = 80;
        framesAlone(game, 10);
        assertTrue(game.crashed);
    }

    @Test
    public void caughtSupplyGivesTheShotBack() throws Exception {
        BirdCanvas game = game();
        // Firing uses up the one shot.
        game.keyPressed(53);
        game.keyReleased(53);
        assertFalse(flag(game, "hasShot"));
        // At 3 left a supply comes in; once it is past x 50, supplyY is set to 20 so that the next
        // frames catch it.
        game.distanceLeft = 3;
        for (int i = 0; !flag(game, "supplyActive") || (Integer) get(game, "supplyX") < 50; i++) {
            assertTrue("no supply came", i < 200);
            framesAlone(game, 1);
        }
        set(game, "supplyY", 20);
        for (int i = 0; !flag(game, "hasShot"); i++) {
            assertTrue("the supply was missed", i < 10);
            framesAlone(game, 1);
        }
        assertEquals(1, get(game, "suppliesCaught"));
    }

    @Test
    public void bonusItemsScoreTenAndTheRoundEndsWithItsTune() throws Exception {
        BirdCanvas game = game();
        // At 16 left the next frame starts the bonus round.
        game.distanceLeft = 16;
        framesAlone(game, 1);
        assertTrue(flag(game, "bonusActive"));
        set(game, "item1X", 62);
        set(game, "item1Y", 40);
        framesAlone(game, 1);
        assertEquals(10, game.score);
        assertEquals(1, get(game, "itemsCollected"));
        int mark = printed().length();
        for (int i = 0; flag(game, "bonusActive"); i++) {
            assertTrue("the bonus round never ended", i < 200);
            framesAlone(game, 1);
        }
        // When the bonus round ends, the 100-byte tune plays, the same one as the finish.
        assertTrue(printed().substring(mark).contains("sound created from 100 bytes"));
    }
}
