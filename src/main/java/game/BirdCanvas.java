package game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BirdCanvas
extends FullCanvas
implements Runnable {
    /**
     * Milliseconds the loop in run sleeps between repaints; because paint advances the game, this
     * sets the pace of every per-frame step.
     */
    private int frameDelay;
    private int anchor;
    /**
     * Set to 1 by crash and back to 0 once the crash scroll in paint is over and resetRound may
     * follow.
     */
    public int crashState;
    /**
     * True while the supply drop is moving across the screen; it spawns only at the supply
     * distances and only while hasShot is false.
     */
    private boolean supplyActive;
    /**
     * True until the bird touches the supply; while true a second sprite hangs below it and it
     * drifts up and down, afterwards it only rises.
     */
    private boolean supplyAttached;
    private int supplyX;
    private int supplyY;
    /**
     * Counts supplies caught while no shot was in hand; reported to the MIDlet in finishGame.
     */
    private int suppliesCaught;
    private Image[] bgImages;
    public boolean flyActive;
    private int flyFrame;
    private int flyX;
    private int flyY;
    private Sound bonusSound;
    /**
     * Number of startBonus calls since the last full restart. Distances 16, 10 and 2 start a bonus
     * only when it equals 0, 1 and 2 in turn, so each of the three bonuses runs at most once per
     * game.
     */
    private int bonusRounds;
    private boolean bonusActive;
    private boolean bonusHintVisible;
    /**
     * Animation ticks since the current bonus began; at 70 the bonus ends even if items remain.
     */
    private int bonusTimer;
    /**
     * Set by the sweep test in paint and turned into a crash later in the same frame; sweepHitX
     * and sweepHitY place the explosion.
     */
    private boolean sweepHit;
    private int sweepHitX;
    private int sweepHitY;
    public boolean attackActive;
    /**
     * Animation ticks until the next sweep starts; 200 at the start of a round, then reloaded to
     * 80 or 50 by attackLevel.
     */
    private int attackTimer;
    /**
     * Left edge of the sweep sprites; -100 while idle, which puts them left of the visible area.
     */
    public int attackX;
    /**
     * Bob direction for bonus item 1: true moves it down (y grows) toward 50, false up toward 10;
     * items 2 to 6 use the same scheme with their own fields.
     */
    private boolean item1Falling;
    /**
     * Cleared when the item is picked up, which stops both its drawing and its scoring.
     */
    private boolean item1Alive;
    private int item1X;
    private int item1Y;
    private boolean item2Falling;
    private boolean item2Alive;
    private int item2X;
    private int item2Y;
    private boolean item3Falling;
    private boolean item3Alive;
    private int item3X;
    private int item3Y;
    private boolean item4Falling;
    private boolean item4Alive;
    private int item4X;
    private int item4Y;
    private boolean item5Falling;
    private boolean item5Alive;
    private int item5X;
    private int item5Y;
    private boolean item6Falling;
    private boolean item6Alive;
    private int item6X;
    private int item6Y;
    private boolean ground1Moving;
    /**
     * groundX1 and groundX2 are the x positions of two copies of groundImages[2]; while both move,
     * one trails the other by 168 px, so the gap between them passes under the bird.
     */
    public int groundX1;
    private boolean ground2Moving;
    public int groundX2;
    /**
     * Counts down by one for each gap crossed walking left and up by one walking right; the spawn
     * switch in paint keys on it, and 0 is the landing stretch.
     */
    public int distanceLeft;
    /**
     * Assigned only in resetRound, as startX + 9 = 67; the gap, dart and item tests all use it.
     */
    private int birdCenter;
    private Image[] itemImages;
    /**
     * Items picked up during bonuses; each also adds 10 to score.
     */
    private int itemsCollected;
    /**
     * Reset to 0 whenever minDistance records a new lowest distanceLeft and at each round start.
     */
    public int distanceStep;
    public int extraScore;
    private int messageTimer;
    public boolean crashed;
    public boolean facingLeft;
    private boolean supplySpawned;
    /**
     * Shared by the supply hint and the bonus hint; each hint hides once it has been drawn 11
     * times, then zeroes this counter for the other.
     */
    private int hintTicks;
    /**
     * Frames left in the duck transition pose (set to 2); during a landing it instead counts hop
     * ticks up to 25.
     */
    private int poseTimer;
    /**
     * Zero means no hit pending; 1 to 4 select which Player gets hit() in paint, matching the last
     * constructor argument of each, and paint sets it back to 0 after handling it.
     */
    public int hitEnemyId;
    private Player rightNear;
    public boolean rightNearActive;
    /**
     * Allows the single armed enemy sent at distance 0; cleared when that enemy is sent.
     */
    private boolean lastEnemyPending;
    private Player leftNear;
    public boolean leftNearActive;
    private Player rightFar;
    public boolean rightFarActive;
    private Player leftFar;
    public boolean leftFarActive;
    /**
     * Set to 2 after each animation step and decremented on every paint, so the animation block
     * runs on every second call.
     */
    private int tickPhase;
    private boolean landing;
    private Sound finalSound;
    public boolean running;
    /**
     * Flips on every animation tick, so blinking images are drawn for two frames and hidden for
     * two.
     */
    public boolean blinkPhase;
    private boolean awaitingRestart;
    private Image[] hudImages;
    public boolean gameOver;
    /**
     * Counts paint calls down from 10; at zero paint runs the garbage collector and yields.
     */
    private int gcCounter;
    private Image[] supplyImages;
    /**
     * Direction captured when firing, so turning afterwards does not steer the shot.
     */
    private boolean projectileLeft;
    public boolean projectileActive;
    private int projectileFrame;
    public int projectileX;
    /**
     * Whether a shot is in hand: firing clears it, catching a supply sets it, and the HUD shows an
     * icon while it is true.
     */
    private boolean hasShot;
    private boolean supplyHintVisible;
    public int hitX;
    public int hitY;
    /**
     * Index into birdImages: 0 to 2 are the left-facing walk poses, 3 to 5 the right-facing ones,
     * 6 and 7 the low duck poses, 8 the crash pose, 9 and 10 the duck transition poses.
     */
    public int birdFrame;
    private Image[] flyImages;
    private Image[] attackImages;
    private Image[] enemyImages;
    private Image[] birdImages;
    private boolean restartRequested;
    /**
     * Set when a jump lifts the bird; it blocks another lift, firing and the gap test, and is
     * cleared at the end of paint once jumpRequested is false.
     */
    private boolean jumpApplied;
    private boolean ready;
    /**
     * Animation ticks spent in the current jump; the seventh ends it.
     */
    private int jumpTicks;
    public boolean holdLeft;
    public boolean holdRight;
    public boolean jumpRequested;
    /**
     * Game action of the key last pressed or released, from getGameAction.
     */
    private int keyAction;
    /**
     * Blocks further key presses until keyReleased or resetRound clears it, so one key acts at a
     * time.
     */
    private boolean keyHandled;
    /**
     * Off during the intro, a crash and the landing; jump, duck and fire need it, and keyReleased
     * does nothing without it.
     */
    public boolean controlsEnabled;
    public boolean dartLeftActive;
    public boolean dartRightActive;
    public int dartFrame;
    public int dartX;
    private Image[] groundImages;
    /**
     * Counts ground tiles reaching -168 during a crash scroll; one count ends the crash.
     */
    public int crashScrolls;
    public boolean duckLeft;
    public boolean duckRight;
    /**
     * Held-left walking flag; paint animates the walk cycle and sets moving while it is true.
     */
    public boolean walkLeft = false;
    /**
     * Hearts shown in the HUD; crash lowers it to 0, and a crash with lives already 0 ends the
     * game. Each gap crossed walking left adds lives to score.
     */
    public int lives;
    private boolean groundCountPaused;
    /**
     * Digit characters in the order of the 6-px cells in hudImages[11]: '1' is cell 0 and '0' is
     * cell 9.
     */
    private char[] digitChars;
    private StopMIDlet midlet;
    /**
     * Score to beat; passed in by the MIDlet and compared with score when the game finishes.
     */
    private int goalScore;
    /**
     * True while the ground should scroll this frame; set by walking, jumping and crashing,
     * cleared by key release and resetPose.
     */
    public boolean moving;
    private Random rng;
    private boolean paused;
    private boolean standing;
    public boolean walkRight = false;
    /**
     * Y of the title image; climbs from -80 to 0 in steps of 4 during the intro, then returns to
     * -80.
     */
    private int introOffset;
    private int itemFrame;
    public int score;
    /**
     * Pixels per frame for the background layers and the sweep.
     */
    private int bgSpeed;
    /**
     * bgScrollA and bgScrollB are the x positions of two copies of the scrolling background,
     * started 128 px apart.
     */
    private int bgScrollA;
    private int bgScrollB;
    /**
     * Pause asked for by hideNotify during the intro or a crash; the intro's end turns it into a
     * real pause.
     */
    private boolean pendingPause;
    private boolean landingMarkerVisible;
    private boolean soundEnabled;
    /**
     * Pixels per frame the ground tiles move; the spawn points 0, -40, 128 and -168 and the count
     * point 70 are all even, so a step of 2 lands on each of them.
     */
    private int scrollSpeed;
    /**
     * 1 at the start, 2 from distance 14, 3 from distance 10; level 3 shortens the pause between
     * sweeps from 80 to 50 ticks.
     */
    private int attackLevel;
    /**
     * Standing y of the bird, taken from birdY when the intro ends; with startY -41 and the 80-px
     * drop this is 39.
     */
    public int baseY;
    public boolean introRunning;
    /**
     * startPose, startX and startY place the bird at the top of each round, above the screen,
     * before the intro drops it in.
     */
    private int startPose;
    private int startX;
    private int startY;
    /**
     * Set by a crash or a landing; freezes the background scroll and the sweep.
     */
    public boolean scrollStopped;
    /**
     * Set by the end of the landing hop or by the game-over timer; the next paint draws the end
     * message and stops the loop.
     */
    private boolean finishing;
    /**
     * True once the bird has reached the landing spot at distance 0; passed to the MIDlet and
     * forces finishGame.
     */
    private boolean landed;
    private String distanceText;
    private String scoreText;
    /**
     * Passed to the MIDlet; set by a landing or by a score above goalScore.
     */
    private boolean newRecord;
    /**
     * Set once the start message has finished and never cleared, so the message appears only after
     * the first intro.
     */
    private boolean startMessageShown;
    private boolean startMessagePending;
    /**
     * The current loop thread; run exits as soon as this no longer points to it.
     */
    private Thread gameThread;
    private boolean vibrateEnabled;
    /**
     * Animation ticks counted while countingSupply is on; a supply or the final enemy starts when
     * it equals 10, and above 10 it wraps to 0.
     */
    private int supplyTicks;
    private boolean countingSupply;
    /**
     * Position 0 to 3 in the four-step walk cycle; with birdFrame it selects the next pose.
     */
    private int walkStep;
    /**
     * Lowest distanceLeft reached; reset to 20 whenever a round restarts above the checkpoint.
     */
    private int minDistance;
    private Image[] effectImages;
    /**
     * Drawing position of the bird; 58 except while falling after a crash.
     */
    public int birdX;
    public int birdY;

    /**
     * Sets every field to its starting value, loads the three sprite sheets, creates rng and the
     * four Player objects, then starts a round and the repaint thread. The order matters:
     * resetRound uses rng and each Player, and startThread begins calling paint, which draws from
     * the image arrays.
     */
    public BirdCanvas(StopMIDlet midlet, boolean vibrateEnabled, boolean soundEnabled, int goalScore) {
        holdLeft = false;
        holdRight = false;
        jumpRequested = false;
        duckLeft = false;
        duckRight = false;
        this.standing = true;
        jumpApplied = false;
        newRecord = false;
        ground1Moving = true;
        ground2Moving = false;
        item1Falling = true;
        item1Alive = true;
        item2Falling = false;
        item2Alive = true;
        item3Falling = true;
        item3Alive = true;
        item4Falling = false;
        item4Alive = true;
        item5Falling = true;
        item5Alive = true;
        item6Falling = false;
        item6Alive = true;
        bonusHintVisible = true;
        bonusActive = false;
        landed = false;
        countingSupply = false;
        supplyHintVisible = true;
        landing = false;
        landingMarkerVisible = true;
        ready = true;
        running = true;
        crashed = false;
        scrollStopped = false;
        flyActive = false;
        attackActive = false;
        groundCountPaused = false;
        keyHandled = false;
        sweepHit = false;
        this.soundEnabled = false;
        restartRequested = false;
        rightNearActive = false;
        leftNearActive = false;
        rightFarActive = false;
        leftFarActive = false;
        dartLeftActive = false;
        dartRightActive = false;
        blinkPhase = false;
        gameOver = false;
        startMessagePending = false;
        startMessageShown = false;
        pendingPause = false;
        facingLeft = true;
        finishing = false;
        controlsEnabled = false;
        projectileActive = false;
        supplyActive = false;
        hasShot = true;
        supplyAttached = true;
        supplySpawned = false;
        awaitingRestart = false;
        distanceStep = 0;
        minDistance = 20;
        attackTimer = 200;
        bonusTimer = 0;
        attackLevel = 1;
        lastEnemyPending = true;
        bgSpeed = 4;
        bgScrollA = 0;
        bgScrollB = -128;
        attackX = -100;
        itemFrame = 0;
        bonusRounds = 0;
        hintTicks = 0;
        supplyTicks = 0;
        startY = -41;
        startX = 58;
        startPose = 2;
        walkStep = 0;
        poseTimer = 0;
        jumpTicks = 0;
        frameDelay = 50;
        crashState = 0;
        gcCounter = 10;
        tickPhase = 0;
        scrollSpeed = 2;
        // Every drawImage in this class passes this anchor, so each x, y given is the image's
        // top-left corner.
        anchor = Graphics.TOP | Graphics.LEFT;
        itemsCollected = 0;
        suppliesCaught = 0;
        hitEnemyId = 0;
        distanceLeft = 20;
        extraScore = 0;
        crashScrolls = 0;
        score = 0;
        lives = 3;
        messageTimer = 20;
        introOffset = -80;
        bgImages = new Image[5];
        attackImages = new Image[3];
        itemImages = new Image[3];
        birdImages = new Image[11];
        enemyImages = new Image[14];
        flyImages = new Image[2];
        supplyImages = new Image[6];
        effectImages = new Image[5];
        groundImages = new Image[3];
        hudImages = new Image[12];
        digitChars = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
        this.midlet = midlet;
        this.vibrateEnabled = vibrateEnabled;
        this.soundEnabled = soundEnabled;
        this.goalScore = goalScore;
        try {
            // Each sheet is copied byte by byte into memory and then cut into images with
            // Image.createImage(data, offset, length). Each offset is the previous offset plus its
            // length, for example 0 + 1564 = 1564 and 1564 + 448 = 2012, so the slices lie back to
            // back.
            InputStream resourceAsStream = getClass().getResourceAsStream("/st/g_1.aga");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int read;
            while ((read = resourceAsStream.read()) != -1) {
                stream.write(read);
            }
            resourceAsStream.close();
            byte[] bs = stream.toByteArray();
            bgImages[0] = Image.createImage(bs, 0, 1564);
            bgImages[1] = Image.createImage(bs, 1564, 448);
            bgImages[2] = Image.createImage(bs, 2012, 136);
            bgImages[3] = Image.createImage(bs, 2148, 212);
            bgImages[4] = Image.createImage(bs, 2360, 104);
            attackImages[0] = Image.createImage(bs, 2464, 220);
            attackImages[1] = Image.createImage(bs, 2684, 256);
            attackImages[2] = Image.createImage(bs, 2940, 251);
            itemImages[0] = Image.createImage(bs, 3191, 140);
            itemImages[1] = Image.createImage(bs, 3331, 136);
            itemImages[2] = Image.createImage(bs, 3467, 132);
            groundImages[0] = Image.createImage(bs, 3599, 557);
            groundImages[1] = Image.createImage(bs, 4156, 559);
            groundImages[2] = Image.createImage(bs, 4715, 1218);
            System.gc();
            InputStream resourceAsStream1 = getClass().getResourceAsStream("/st/g_2.aga");
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            int read1;
            while ((read1 = resourceAsStream1.read()) != -1) {
                stream1.write(read1);
            }
            resourceAsStream1.close();
            byte[] bs1 = stream1.toByteArray();
            // The second sheet holds all eleven bird poses and the first three enemy images;
            // enemyImages continue from index 3 in the third sheet.
            birdImages[0] = Image.createImage(bs1, 0, 299);
            birdImages[1] = Image.createImage(bs1, 299, 306);
            birdImages[2] = Image.createImage(bs1, 605, 280);
            birdImages[3] = Image.createImage(bs1, 885, 301);
            birdImages[4] = Image.createImage(bs1, 1186, 302);
            birdImages[5] = Image.createImage(bs1, 1488, 282);
            birdImages[6] = Image.createImage(bs1, 1770, 274);
            birdImages[7] = Image.createImage(bs1, 2044, 273);
            birdImages[8] = Image.createImage(bs1, 2317, 304);
            birdImages[9] = Image.createImage(bs1, 2621, 280);
            birdImages[10] = Image.createImage(bs1, 2901, 281);
            enemyImages[0] = Image.createImage(bs1, 3182, 288);
            enemyImages[1] = Image.createImage(bs1, 3470, 290);
            enemyImages[2] = Image.createImage(bs1, 3760, 265);
            System.gc();
            InputStream resourceAsStream2 = getClass().getResourceAsStream("/st/g_3.aga");
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            int read2;
            while ((read2 = resourceAsStream2.read()) != -1) {
                stream2.write(read2);
            }
            resourceAsStream2.close();
            byte[] bs2 = stream2.toByteArray();
            // The third sheet holds the remaining enemy images, then the supply, effect, fly and
            // HUD images in that order.
            enemyImages[3] = Image.createImage(bs2, 0, 264);
            enemyImages[4] = Image.createImage(bs2, 264, 283);
            enemyImages[5] = Image.createImage(bs2, 547, 291);
            enemyImages[6] = Image.createImage(bs2, 838, 264);
            enemyImages[7] = Image.createImage(bs2, 1102, 262);
            enemyImages[8] = Image.createImage(bs2, 1364, 261);
            enemyImages[9] = Image.createImage(bs2, 1625, 285);
            enemyImages[10] = Image.createImage(bs2, 1910, 261);
            enemyImages[11] = Image.createImage(bs2, 2171, 264);
            enemyImages[12] = Image.createImage(bs2, 2435, 277);
            enemyImages[13] = Image.createImage(bs2, 2712, 278);
            supplyImages[0] = Image.createImage(bs2, 2990, 168);
            supplyImages[1] = Image.createImage(bs2, 3158, 148);
            supplyImages[2] = Image.createImage(bs2, 3306, 153);
            supplyImages[3] = Image.createImage(bs2, 3459, 153);
            supplyImages[4] = Image.createImage(bs2, 3612, 154);
            supplyImages[5] = Image.createImage(bs2, 3766, 152);
            effectImages[0] = Image.createImage(bs2, 3918, 137);
            effectImages[1] = Image.createImage(bs2, 4055, 144);
            effectImages[2] = Image.createImage(bs2, 4199, 143);
            effectImages[3] = Image.createImage(bs2, 4342, 144);
            effectImages[4] = Image.createImage(bs2, 4486, 196);
            flyImages[0] = Image.createImage(bs2, 4682, 158);
            flyImages[1] = Image.createImage(bs2, 4840, 156);
            hudImages[0] = Image.createImage(bs2, 4996, 152);
            hudImages[1] = Image.createImage(bs2, 5148, 190);
            hudImages[2] = Image.createImage(bs2, 5338, 150);
            hudImages[3] = Image.createImage(bs2, 5488, 140);
            hudImages[4] = Image.createImage(bs2, 5628, 158);
            hudImages[5] = Image.createImage(bs2, 5786, 195);
            hudImages[6] = Image.createImage(bs2, 5981, 176);
            hudImages[7] = Image.createImage(bs2, 6157, 181);
            hudImages[8] = Image.createImage(bs2, 6338, 152);
            hudImages[9] = Image.createImage(bs2, 6490, 154);
            hudImages[10] = Image.createImage(bs2, 6644, 159);
            hudImages[11] = Image.createImage(bs2, 6803, 181);
        } catch (Exception e) {}
        System.gc();
        rng = new Random();
        introRunning = false;
        // Each Player is given this canvas. The last argument, 1 to 4, matches the hitEnemyId
        // cases in paint that call hit() on the same object; the x values put two of them right of
        // the 128-px area and two left of it.
        rightNear = new Player(this, true, 164, 37, 2, 1);
        leftNear = new Player(this, false, -36, 37, 6, 2);
        rightFar = new Player(this, true, 194, 37, 2, 3);
        leftFar = new Player(this, false, -76, 37, 6, 4);
        System.gc();
        // distanceLeft is 20 here, so resetRound takes its full-reset branch and sets the sweep
        // timer and level.
        resetRound();
        // Started last, since the loop calls repaint and paint needs everything above.
        startThread();
        System.gc();
    }

    // Releases all resources and hands the result back to the MIDlet.
    private void finishGame() {
        // After these references are dropped paint cannot draw again; paint calls this only after
        // setting running to false and joining the loop thread.
        scoreText = null;
        distanceText = null;
        digitChars = null;
        hudImages[11] = null;
        hudImages[10] = null;
        hudImages[9] = null;
        hudImages[8] = null;
        hudImages[7] = null;
        hudImages[6] = null;
        hudImages[5] = null;
        hudImages[4] = null;
        hudImages[3] = null;
        hudImages[2] = null;
        hudImages[1] = null;
        hudImages[0] = null;
        flyImages[1] = null;
        flyImages[0] = null;
        effectImages[4] = null;
        effectImages[3] = null;
        effectImages[2] = null;
        effectImages[1] = null;
        effectImages[0] = null;
        supplyImages[5] = null;
        supplyImages[4] = null;
        supplyImages[3] = null;
        supplyImages[2] = null;
        supplyImages[1] = null;
        supplyImages[0] = null;
        enemyImages[13] = null;
        enemyImages[12] = null;
        enemyImages[11] = null;
        enemyImages[10] = null;
        enemyImages[9] = null;
        enemyImages[8] = null;
        enemyImages[7] = null;
        enemyImages[6] = null;
        enemyImages[5] = null;
        enemyImages[4] = null;
        enemyImages[3] = null;
        enemyImages[2] = null;
        enemyImages[1] = null;
        enemyImages[0] = null;
        birdImages[10] = null;
        birdImages[9] = null;
        birdImages[8] = null;
        birdImages[7] = null;
        birdImages[6] = null;
        birdImages[5] = null;
        birdImages[4] = null;
        birdImages[3] = null;
        birdImages[2] = null;
        birdImages[1] = null;
        birdImages[0] = null;
        groundImages[2] = null;
        groundImages[1] = null;
        groundImages[0] = null;
        itemImages[2] = null;
        itemImages[1] = null;
        itemImages[0] = null;
        attackImages[2] = null;
        attackImages[1] = null;
        attackImages[0] = null;
        bgImages[4] = null;
        bgImages[3] = null;
        bgImages[2] = null;
        bgImages[1] = null;
        bgImages[0] = null;
        bgImages = null;
        attackImages = null;
        itemImages = null;
        birdImages = null;
        enemyImages = null;
        flyImages = null;
        supplyImages = null;
        effectImages = null;
        groundImages = null;
        hudImages = null;
        rng = null;
        rightNear = null;
        leftNear = null;
        rightFar = null;
        leftFar = null;
        System.gc();
        // A landing has already set newRecord; here it is also set when the score beats goalScore.
        if (score > goalScore) {
            newRecord = true;
        }
        // Passes the score, extra score, items collected, supplies caught and whether the bird
        // landed.
        midlet.showGameCanvas(false, false, newRecord, score, extraScore, itemsCollected, suppliesCaught, landed);
        gameThread = null;
        midlet = null;
        System.gc();
    }

    /**
     * Ordinary play is paused at once. During the intro or a crash only pendingPause is marked,
     * and the intro's end applies it. & binds tighter than |, so the else test reads introRunning
     * | (crashed & !awaitingRestart). showNotify resumes nothing; play resumes with the left soft
     * key.
     */
    public void hideNotify() {
        if (!gameOver & !introRunning & !crashed & !landing & !awaitingRestart) {
            paused = true;
            running = false;
        } else if (introRunning | crashed & !awaitingRestart) {
            pendingPause = true;
        }
        // Stops the landing tune if the canvas is hidden mid-landing; finalSound is created only
        // by playTune, which runs only with sound enabled.
        if (landing && soundEnabled) {
            finalSound.stop();
        }
    }

    /**
     * Presses act only when keyHandled is clear, and each accepted press sets it, so a second key
     * held with the first is ignored; the left soft key (-6) is tested outside that guard so pause
     * and restart always respond. Jump, duck and fire set flags or a pose, and paint does the
     * moving.
     */
    public void keyPressed(int keyCode) {
        if (!keyHandled) {
            keyHandled = true;
            keyAction = getGameAction(keyCode);
            // Jump, duck and fire need controls on, no game over, and neither the intro nor a
            // crash.
            if (controlsEnabled & !gameOver && (!introRunning & !crashed)) {
                // UP or 2 asks for a jump; paint lifts the bird 8 px on its next animation tick if
                // it is standing.
                if (keyAction == UP | keyCode == KEY_NUM2) {
                    jumpRequested = true;
                }
                // Duck: shows transition frame 9 (facing left) or 10 at y 47 for two frames, after
                // which paint switches to low frame 6 or 7 at y 55. standing false stops the walk
                // and jump logic in paint, and moving false stops the scroll.
                if (keyAction == DOWN | keyCode == KEY_NUM8) {
                    if (facingLeft) {
                        birdFrame = 9;
                        birdY = 47;
                        duckLeft = true;
                        poseTimer = 2;
                    } else {
                        birdFrame = 10;
                        birdY = 47;
                        duckRight = true;
                        poseTimer = 2;
                    }
                    standing = false;
                    moving = false;
                }
                // 7 and 9 duck like DOWN but also turn the bird left or right first.
                if (keyCode == KEY_NUM7) {
                    facingLeft = true;
                    birdFrame = 9;
                    birdY = 47;
                    duckLeft = true;
                    poseTimer = 2;
                    standing = false;
                    moving = false;
                }
                if (keyCode == KEY_NUM9) {
                    facingLeft = false;
                    birdFrame = 10;
                    birdY = 47;
                    duckRight = true;
                    poseTimer = 2;
                    standing = false;
                    moving = false;
                }
                // Firing needs the bird standing and not lifted. With a shot in hand it launches
                // one from x 51 facing left or 79 facing right, with the matching throw pose;
                // without a shot the key asks for a jump unless one is already requested.
                if ((keyAction == FIRE | keyCode == KEY_NUM5) && standing & !jumpApplied) {
                    if (hasShot) {
                        projectileLeft = facingLeft;
                        if (facingLeft) {
                            projectileX = 51;
                            birdFrame = 0;
                        } else {
                            projectileX = 79;
                            birdFrame = 3;
                        }
                        hasShot = false;
                        projectileActive = true;
                    } else if (!jumpRequested) {
                        jumpRequested = true;
                    }
                }
            }
            // Walking and the diagonal jumps are also checked during the intro, but not after game
            // over, during a crash or during a landing.
            if (!gameOver && !crashed && !landing) {
                // 1 and 3 turn the bird and ask for a jump; they need the intro over and no lift
                // in progress, so a jump already lifted is not restarted.
                if (keyCode == KEY_NUM1 && (!introRunning && !jumpApplied)) {
                    facingLeft = true;
                    holdLeft = true;
                    holdRight = false;
                    jumpRequested = true;
                }
                // LEFT or 4 is accepted even during the intro: walkLeft is set now and paint
                // animates it once the intro is over, but the pose is left alone because the intro
                // is still moving birdY. Player.state is the enemyImages index used to draw
                // leftNear and leftFar, so both switch to image 3.
                if (keyAction == LEFT | keyCode == KEY_NUM4) {
                    if (!introRunning) {
                        birdFrame = 2;
                        birdY = baseY;
                        standing = true;
                    }
                    walkStep = 0;
                    keyHandled = true;
                    facingLeft = true;
                    walkLeft = true;
                    leftNear.state = 3;
                    leftFar.state = 3;
                    holdLeft = true;
                    holdRight = false;
                }
                if (keyCode == KEY_NUM3 && (!introRunning && !jumpApplied)) {
                    facingLeft = false;
                    holdLeft = false;
                    holdRight = true;
                    jumpRequested = true;
                }
                // RIGHT or 6, unlike LEFT, is ignored during the intro. It switches rightNear and
                // rightFar to enemy image 2.
                if ((keyAction == RIGHT | keyCode == KEY_NUM6) && !introRunning) {
                    birdFrame = 5;
                    walkStep = 0;
                    birdY = baseY;
                    standing = true;
                    keyHandled = true;
                    facingLeft = false;
                    walkRight = true;
                    rightNear.state = 2;
                    rightFar.state = 2;
                    holdLeft = false;
                    holdRight = true;
                }
            }
        }
        // left soft key: pause/resume, or restart after the game ended
        if (keyCode == -6) {
            if (!finishing && !gameOver) {
                // Resuming starts a fresh loop with startThread, since the old one left its loop
                // once running went false. Pausing calls repaint once so the paused labels are
                // drawn while the loop is stopped.
                if (paused) {
                    paused = false;
                    pendingPause = false;
                    running = true;
                    startThread();
                } else {
                    running = false;
                    paused = true;
                    repaint();
                }
            }
            // awaitingRestart is set only when the game ended without finishGame; restartRequested
            // makes resetRound restore score, lives, distance and the sweep settings.
            if (awaitingRestart) {
                restartRequested = true;
                resetRound();
                running = true;
                startThread();
            }
        }
    }

    /**
     * Any release while controls are on stops walking and scrolling, and cancels a requested jump
     * through resetPose, so a jump lasts only while its key is held, at most 7 animation ticks.
     * keyHandled is cleared at the end of this block, otherwise only by resetRound.
     */
    public void keyReleased(int keyCode) {
        if (controlsEnabled & !gameOver) {
            keyAction = getGameAction(keyCode);
            walkLeft = false;
            walkRight = false;
            moving = false;
            if (!crashed & jumpRequested) {
                resetPose();
            }
            // Releasing during a duck clears the duck flags but keeps transition frame 9 or 10 for
            // two frames; paint's stand-up block then returns the bird to its standing frame at y
            // 39.
            if (duckLeft | duckRight) {
                standing = false;
                if (facingLeft) {
                    birdFrame = 9;
                    birdY = 47;
                    duckLeft = false;
                    poseTimer = 2;
                } else {
                    birdFrame = 10;
                    birdY = 47;
                    duckRight = false;
                    poseTimer = 2;
                }
            }
            // Releasing a direction key or fire restores the standing frame for the current
            // facing, 2 or 5, at baseY.
            if (keyAction == RIGHT | keyCode == KEY_NUM6 | (keyAction == LEFT | keyCode == KEY_NUM4)
                    | (keyAction == FIRE | keyCode == KEY_NUM5)) {
                if (facingLeft) {
                    birdFrame = 2;
                    walkStep = 0;
                    birdY = baseY;
                } else {
                    birdFrame = 5;
                    walkStep = 0;
                    birdY = baseY;
                }
            }
            keyHandled = false;
        }
    }

    /**
     * Called for gap falls, darts and sweep hits. It puts the bird in crash pose at y 70, takes
     * controls away and sets moving with facingLeft false, so the ground keeps scrolling through
     * the right-walk branch of paint, which does not raise distanceLeft while crashed. Lives go 3,
     * 2, 1, 0, and a crash with lives already 0 sets gameOver instead, so the fourth crash ends
     * the game.
     */
    public void crash() {
        resetPose();
        birdFrame = 8;
        birdY = 70;
        duckLeft = false;
        duckRight = false;
        crashed = true;
        controlsEnabled = false;
        facingLeft = false;
        walkLeft = false;
        walkRight = false;
        moving = true;
        // Vibrates for 250 ms if enabled; failures from DeviceControl are ignored.
        if (vibrateEnabled & crashed) {
            try {
                DeviceControl.startVibra(20, 250L);
            } catch (Exception e) {}
        }
        crashState = 1;
        if (lives > 0) {
            lives--;
        } else {
            gameOver = true;
        }
    }

    /**
     * Ends any jump and returns to the standing frame for the current facing at baseY. Called when
     * a jump expires, on key release and from crash, which then overrides the frame and y.
     */
    void resetPose() {
        jumpTicks = 0;
        if (facingLeft) {
            birdFrame = 2;
        } else {
            birdFrame = 5;
        }
        walkStep = 0;
        birdY = baseY;
        jumpRequested = false;
        moving = false;
    }

    /**
     * Each call advances the whole game by one frame and then draws it. Slow steps (walk and jump
     * poses, timers, blinking, sprite animation) run on every second call through tickPhase;
     * movement, collisions and scrolling run on every call. In the finishing state it only draws
     * the end message, stops and joins the loop thread, and then hands over to finishGame or
     * offers a restart.
     */
    public void paint(Graphics graphics) {
        boolean finished = false;
        // Every tenth call runs the garbage collector and yields the thread.
        gcCounter--;
        if (gcCounter == 0) {
            gcCounter = 10;
            System.gc();
            Thread.yield();
        }
        // running false ends the loop in run, and join waits for it, so no further frame starts
        // while finishGame releases the images.
        if (finishing) {
            graphics.drawImage(hudImages[6], 56, 56, anchor);
            finished = true;
            running = false;
            try {
                gameThread.join();
            } catch (Exception e) {}
        } else {
            if (introRunning) {
                // the bird drops in from above together with the title
                birdY += 4;
                // From -80 in steps of 4 the title arrives after 20 frames; the bird, moving with
                // it from startY -41, ends at 39, which becomes baseY.
                introOffset += 4;
                if (introOffset == 0) {
                    introOffset = -80;
                    introRunning = false;
                    birdFrame = 2;
                    walkStep = 0;
                    baseY = birdY;
                    controlsEnabled = true;
                    startMessagePending = true;
                    // Applies a pause that hideNotify asked for during the intro.
                    if (pendingPause) {
                        paused = true;
                        running = false;
                    }
                }
            } else {
                // animation steps run on every second frame
                if (tickPhase == 0) {
                    // Walk cycles: left 2, 0, 2, 1 and back to 2; right 5, 3, 5, 4 and back to 5.
                    // Matching both birdFrame and walkStep lets only one branch fire per tick, and
                    // an unexpected pair leaves the pose unchanged. moving stays true until a key
                    // release.
                    if (standing & !introRunning) {
                        if (walkLeft) {
                            if (birdFrame == 2 & walkStep == 0) {
                                birdFrame = 0;
                                walkStep++;
                            } else if (birdFrame == 0 & walkStep == 1) {
                                birdFrame = 2;
                                walkStep++;
                            } else if (birdFrame == 2 & walkStep == 2) {
                                birdFrame = 1;
                                walkStep++;
                            } else if (birdFrame == 1 & walkStep == 3) {
                                birdFrame = 2;
                                walkStep = 0;
                            }
                            moving = true;
                        }
                        if (walkRight) {
                            if (birdFrame == 5 & walkStep == 0) {
                                birdFrame = 3;
                                walkStep++;
                            } else if (birdFrame == 3 & walkStep == 1) {
                                birdFrame = 5;
                                walkStep++;
                            } else if (birdFrame == 5 & walkStep == 2) {
                                birdFrame = 4;
                                walkStep++;
                            } else if (birdFrame == 4 & walkStep == 3) {
                                birdFrame = 5;
                                walkStep = 0;
                            }
                            moving = true;
                        }
                        // The first tick lifts the bird 8 px and sets jumpApplied so later ticks
                        // do not lift again. jumpTicks counts every tick, including the lift, so
                        // resetPose comes on the seventh, twelve frames after the lift. moving is
                        // forced on, so the ground scrolls during a jump even without a direction
                        // key.
                        if (jumpRequested) {
                            if (facingLeft) {
                                if (!jumpApplied) {
                                    birdFrame = 0;
                                    birdY -= 8;
                                    jumpApplied = true;
                                    moving = true;
                                }
                            } else if (!jumpApplied) {
                                birdFrame = 3;
                                birdY -= 8;
                                jumpApplied = true;
                                moving = true;
                            }
                            moving = true;
                            jumpTicks++;
                            if (jumpTicks == 7) {
                                resetPose();
                            }
                        }
                        // Landing hop: 2 to 0 up 8 px, 0 to 5 down, 5 to 3 up, 3 to 2 down, a
                        // four-tick cycle that hops while turning. poseTimer counts the ticks; on
                        // the 25th the bird stands still and finishing begins.
                        if (landing) {
                            switch (birdFrame) {
                                case 0:
                                    birdFrame = 5;
                                    birdY = baseY;
                                    break;
                                case 2:
                                    birdFrame = 0;
                                    birdY -= 8;
                                    break;
                                case 3:
                                    birdFrame = 2;
                                    birdY = baseY;
                                    break;
                                case 5:
                                    birdFrame = 3;
                                    birdY -= 8;
                                    break;
                                default:
                                    break;
                            }
                            poseTimer++;
                            if (poseTimer == 25) {
                                birdFrame = 2;
                                birdY = baseY;
                                finishing = true;
                            }
                        }
                    }
                    // The two fly images alternate on each animation tick.
                    if (flyActive) {
                        if (flyFrame == 0) {
                            flyFrame = 1;
                        } else {
                            flyFrame = 0;
                        }
                    }
                    // The projectile cycles through supplyImages 2 to 5; resetRound starts it at
                    // 2.
                    if (projectileActive) {
                        switch (projectileFrame) {
                            case 2:
                                projectileFrame = 3;
                                break;
                            case 3:
                                projectileFrame = 4;
                                break;
                            case 4:
                                projectileFrame = 5;
                                break;
                            case 5:
                                projectileFrame = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    // Bonus items cycle through itemImages 0 to 2; 70 ticks, that is 140 frames,
                    // end the bonus with the bonus tune.
                    if (bonusActive) {
                        switch (itemFrame) {
                            case 0:
                                itemFrame = 1;
                                break;
                            case 1:
                                itemFrame = 2;
                                break;
                            case 2:
                                itemFrame = 0;
                                break;
                            default:
                                break;
                        }
                        bonusTimer++;
                        if (bonusTimer == 70) {
                            bonusActive = false;
                            bonusTimer = 0;
                            if (soundEnabled) {
                                playTune(false);
                            }
                        }
                    }
                    // The first sweep comes after 200 ticks, 400 frames; later ones after 80
                    // ticks, or 50 at level 3. If a bonus is running when the timer reaches zero
                    // that sweep is skipped, but the timer still reloads.
                    attackTimer--;
                    if (attackTimer == 0) {
                        if (!bonusActive) {
                            attackActive = true;
                        }
                        switch (attackLevel) {
                            case 1:
                                attackTimer = 80;
                                break;
                            case 2:
                                attackTimer = 80;
                                break;
                            case 3:
                                attackTimer = 50;
                                break;
                            default:
                                break;
                        }
                    }
                    // After game over messageTimer falls by one per tick from 20, so finishing is
                    // set on the 21st tick unless a restart is already pending.
                    if (gameOver) {
                        messageTimer--;
                        if (messageTimer < 0 & !finishing & !restartRequested) {
                            finishing = true;
                        }
                    } else if (startMessagePending) {
                        // The start message uses steps of 2: 20, 18, …, 0, -2, so it shows for 11
                        // ticks; the timer is then set back to 20 for a later game-over count.
                        messageTimer -= 2;
                        if (messageTimer < 0) {
                            startMessagePending = false;
                            startMessageShown = true;
                            messageTimer = 20;
                        }
                    }
                    if (!blinkPhase) {
                        blinkPhase = true;
                    } else {
                        blinkPhase = false;
                    }
                    if (countingSupply) {
                        supplyTicks++;
                    }
                    // Setting 2 here and decrementing below leaves 1, so the next call skips this
                    // block and the one after sees 0 again.
                    tickPhase = 2;
                }
                tickPhase--;
                // scroll the two ground tiles while the bird moves
                if (moving) {
                    // Walking left the tiles move right. Starting from groundX1 0 and groundX2
                    // -168, tile 1 reaches 128 after 64 steps and is parked at -168; tile 2 is
                    // then at -40 and reaches 0 twenty steps later, which relaunches tile 1 at
                    // -168.
                    if (facingLeft) {
                        // A new tile follows only while distance remains, so at distance 0 no tile
                        // comes after the last one.
                        if (groundX1 == 0 && distanceLeft > 0) {
                            groundX2 = -168;
                            ground2Moving = true;
                        }
                        if (groundX2 == 0) {
                            groundX1 = -168;
                            ground1Moving = true;
                        }
                        if (groundX1 == 128) {
                            groundX1 = -168;
                            ground1Moving = false;
                        }
                        if (groundX2 == 128) {
                            groundX2 = -168;
                            ground2Moving = false;
                        }
                        if (ground1Moving) {
                            groundX1 += scrollSpeed;
                        }
                        if (ground2Moving) {
                            groundX2 += scrollSpeed;
                        }
                        // A gap is counted when a tile's left edge reaches 70, the middle of the
                        // positions 66 to 74 in which the bird stands over the gap. Each count
                        // adds lives to score, so 3 points with full lives, and minDistance
                        // records the new low.
                        if ((groundX1 == 70 | groundX2 == 70) & distanceLeft > 0) {
                            if (minDistance >= distanceLeft) {
                                minDistance = distanceLeft;
                                distanceStep = 0;
                            }
                            distanceLeft--;
                            score += lives;
                        }
                    } else {
                        // Walking right mirrors the left case: a tile enters at 128 when the other
                        // reaches -40, but only while distanceLeft is below 20, so none follows at
                        // the start piece. Each count adds 1 to score and distance, up to 21, and
                        // nothing is counted while crashed.
                        if (groundX1 == -40 & distanceLeft < 20) {
                            groundX2 = 128;
                            ground2Moving = true;
                        }
                        if (groundX2 == -40) {
                            groundX1 = 128;
                            ground1Moving = true;
                        }
                        if (groundX1 == -168) {
                            groundX1 = 128;
                            ground1Moving = false;
                        }
                        if (groundX2 == -168) {
                            groundX2 = 128;
                            ground2Moving = false;
                        }
                        if (ground1Moving) {
                            groundX1 -= scrollSpeed;
                        }
                        if (ground2Moving) {
                            groundX2 -= scrollSpeed;
                        }
                        if ((groundX1 == 70 | groundX2 == 70) & distanceLeft < 21 & !crashed) {
                            score++;
                            distanceLeft++;
                        }
                    }
                    // The crash scroll counts the frame in which a tile reaches -168, just before
                    // the next frame parks it at 128; one count ends the crash scroll below.
                    if (crashed) {
                        if (groundCountPaused & groundX1 < 0) {
                            groundCountPaused = false;
                        }
                        if ((groundX1 == -168 | groundX2 == -168) & !groundCountPaused) {
                            crashScrolls++;
                        }
                    }
                }
                // Shots move 3 px per frame; one fired left from 51 passes -20 after 24 frames (51
                // − 72 = −21).
                if (projectileActive) {
                    if (projectileLeft) {
                        projectileX -= 3;
                        if (projectileX < -20) {
                            projectileActive = false;
                        }
                    } else {
                        projectileX += 3;
                        if (projectileX > 130) {
                            projectileActive = false;
                        }
                    }
                }
                // Darts move 4 px per frame. The hit window, dartX strictly between birdX 58 and
                // birdCenter 67, holds eight values, more than the step, so a dart crossing it
                // hits unless the bird is ducking.
                if (dartLeftActive) {
                    dartX -= 4;
                    if (dartX < -14) {
                        dartLeftActive = false;
                    }
                    if (dartX > birdX & dartX < birdCenter & (!duckRight & !duckLeft)) {
                        dartLeftActive = false;
                        crash();
                    }
                }
                if (dartRightActive) {
                    dartX += 4;
                    if (dartX > 140) {
                        dartRightActive = false;
                    }
                    if (dartX > birdX & dartX < birdCenter & (!duckRight & !duckLeft)) {
                        dartRightActive = false;
                        crash();
                    }
                }
                // what appears depends on the remaining distance
                if (!crashed) {
                    // Runs every frame while not crashed, so the random picks below are drawn per
                    // frame for as long as distanceLeft keeps a value. Most cases do nothing while
                    // a sweep is active and spawn a Player only while the related ...Active flags
                    // are clear. A break inside an if leaves the switch, and the supplyTicks wrap
                    // after it still runs.
                    switch (distanceLeft) {
                        // Distance 0: counts supply ticks and, when they reach 10, sends rightNear
                        // armed; lastEnemyPending lets this happen once. This case does not check
                        // for a sweep.
                        case 0:
                            countingSupply = true;
                            if (lastEnemyPending & supplyTicks == 10) {
                                lastEnemyPending = false;
                                rightNearActive = true;
                                rightNear.moving = true;
                                rightNear.armed = true;
                                countingSupply = false;
                            }
                            break;
                        // Distance 1: the fly starts; with no Player active, pick 1 sends
                        // rightFar, arming it on a further 1-in-2 chance if it is not armed yet,
                        // and pick 0 sends leftNear unless rightFar is armed.
                        case 1:
                            if (!attackActive) {
                                flyActive = true;
                                // Math.abs of nextInt() % 2 gives 0 or 1 with about even odds; % 3
                                // and % 10 below give 0 to 2 and 0 to 9 the same way.
                                int pick = Math.abs(rng.nextInt() % 2);
                                if (!rightNearActive && !leftNearActive && !rightFarActive && !leftFarActive) {
                                    if (pick == 1) {
                                        if (!rightFarActive) {
                                            rightFarActive = true;
                                            rightFar.moving = true;
                                            if (!rightFar.armed && Math.abs(rng.nextInt() % 2) == 1) {
                                                rightFar.armed = true;
                                            }
                                        }
                                        break;
                                    }
                                    if (!rightFarActive && !rightFar.armed) {
                                        leftNearActive = true;
                                        leftNear.moving = true;
                                    }
                                }
                            }
                            break;
                        // Distance 2: starts the third bonus when bonusRounds is 2. After that,
                        // with no bonus and no Player active, rightNear or leftNear is sent;
                        // rightNear is armed unless both darts are in flight.
                        case 2:
                            if (!attackActive) {
                                supplySpawned = false;
                                if (bonusRounds == 2) {
                                    startBonus();
                                }
                                if ((bonusRounds > 2 & !bonusActive) && (!rightNearActive && !leftNearActive && !rightFarActive && !leftFarActive && !bonusActive)) {
                                    if (Math.abs(rng.nextInt() % 2) == 1) {
                                        rightNearActive = true;
                                        rightNear.moving = true;
                                        if (!dartRightActive | !dartLeftActive) {
                                            rightNear.armed = true;
                                        }
                                        break;
                                    }
                                    if (!rightNear.armed) {
                                        leftNearActive = true;
                                        leftNear.moving = true;
                                    }
                                }
                            }
                            break;
                        // Supply distances 3, 6, 9, 12, 15 and 18 share this pattern:
                        // countingSupply adds one per tick, and at exactly 10 a supply appears if
                        // none has appeared since supplySpawned was last cleared and no shot is in
                        // hand; otherwise the count wraps after 10 and tries again 11 ticks later.
                        // The far enemies spawn only while no supply is out.
                        case 3:
                            if (!attackActive) {
                                countingSupply = true;
                                if (!supplySpawned & !hasShot & supplyTicks == 10) {
                                    supplyActive = true;
                                    countingSupply = false;
                                    supplySpawned = true;
                                    supplyTicks = 0;
                                }
                                if (!rightNearActive && !leftNearActive && !rightFarActive && !leftFarActive && !supplyActive) {
                                    if (Math.abs(rng.nextInt() % 2) == 1) {
                                        rightFarActive = true;
                                        rightFar.moving = true;
                                        if (Math.abs(rng.nextInt() % 2) == 1) {
                                            rightFar.armed = true;
                                        }
                                        break;
                                    }
                                    if (!rightFar.armed) {
                                        leftFarActive = true;
                                        leftFar.moving = true;
                                    }
                                }
                            }
                            break;
                        // Distance 4: every frame without a sweep starts the fly, ends any bonus
                        // and sends rightFar without checking rightFarActive, arming it with a
                        // 1-in-2 chance each frame.
                        case 4:
                            if (!attackActive) {
                                flyActive = true;
                                bonusActive = false;
                                rightFarActive = true;
                                rightFar.moving = true;
                                if (Math.abs(rng.nextInt() % 2) == 1) {
                                    rightFar.armed = true;
                                }
                            }
                            break;
                        // Distance 5: with nothing active, rightNear (armed on a further 1-in-2
                        // chance) or else leftNear, unless rightNear is armed.
                        case 5:
                            if (!attackActive && (!rightNearActive && !leftNearActive && !rightFarActive && !leftFarActive)) {
                                if (Math.abs(rng.nextInt() % 2) == 1 & !leftFarActive) {
                                    rightNearActive = true;
                                    rightNear.moving = true;
                                    if (Math.abs(rng.nextInt() % 2) == 1) {
                                        rightNear.armed = true;
                                    }
                                    break;
                                }
                                if (!rightNear.armed) {
                                    leftNearActive = true;
                                    leftNear.moving = true;
                                }
                            }
                            break;
                        case 6:
                            if (!attackActive) {
                                countingSupply = true;
                                if (!supplySpawned & !hasShot & supplyTicks == 10) {
                                    supplyActive = true;
                                    countingSupply = false;
                                    supplySpawned = true;
                                    supplyTicks = 0;
                                }
                                if (!rightNearActive && !leftNearActive && !rightFarActive && !leftFarActive && !supplyActive) {
                                    if (Math.abs(rng.nextInt() % 2) == 1) {
                                        rightFarActive = true;
                                        rightFar.moving = true;
                                        if (Math.abs(rng.nextInt() % 2) == 1) {
                                            rightFar.armed = true;
                                        }
                                        break;
                                    }
                                    if (!rightFar.armed) {
                                        leftFarActive = true;
                                        leftFar.moving = true;
                                    }
                                }
                            }
                            break;
                        // Distance 7: on a 1-in-2 chance per frame, sends rightNear if nothing is
                        // active, otherwise rightFar when rightNear is idle and rightFar unarmed.
                        case 7:
                            if (!attackActive && Math.abs(rng.nextInt() % 2) == 1) {
                                if (!rightNearActive && !leftNearActive && !rightFarActive && !leftFarActive) {
                                    rightNearActive = true;
                                    rightNear.moving = true;
                                    if (Math.abs(rng.nextInt() % 2) == 1) {
                                        rightNear.armed = true;
                                    }
                                    break;
                                }
                                if (!rightNearActive && !rightFar.armed) {
                                    rightFarActive = true;
                                    rightFar.moving = true;
                                }
                            }
                            break;
                        // Distance 8: starts the fly, then on a 1-in-2 chance sends rightNear if
                        // nothing is active, otherwise leftFar when rightNear is unarmed.
                        case 8:
                            if (!attackActive) {
                                flyActive = true;
                                if (Math.abs(rng.nextInt() % 2) == 1) {
                                    if (!rightNearActive && !leftNearActive && !rightFarActive && !leftFarActive) {
                                        rightNearActive = true;
                                        rightNear.moving = true;
                                        if (Math.abs(rng.nextInt() % 2) == 1) {
                                            rightNear.armed = true;
                                        }
                                        break;
                                    }
                                    if (!rightNear.armed) {
                                        leftFarActive = true;
                                        leftFar.moving = true;
                                    }
                                }
                            }
                            break;
                        case 9:
                            if (!attackActive) {
                                countingSupply = true;
                                if (!supplySpawned & !hasShot & supplyTicks == 10) {
                                    supplyActive = true;
                                    countingSupply = false;
                                    supplySpawned = true;
                                    supplyTicks = 0;
                                }
                                if (!rightNearActive & !leftNearActive & !rightFarActive & !leftFarActive & !supplyActive) {
                                    if (Math.abs(rng.nextInt() % 2) == 1) {
                                        rightFarActive = true;
                                        rightFar.moving = true;
                                        if (Math.abs(rng.nextInt() % 2) == 1) {
                                            rightFar.armed = true;
                                        }
                                        break;
                                    }
                                    if (!rightFar.armed) {
                                        leftFarActive = true;
                                        leftFar.moving = true;
                                    }
                                }
                            }
                            break;
                        // Distance 11: without a sweep it starts the fly, sends leftNear, ends any
                        // bonus and clears supplySpawned, then breaks. With a sweep active the
                        // break is skipped and control falls into case 10, whose own sweep test
                        // also fails, so that frame does nothing.
                        case 11:
                            if (!attackActive) {
                                flyActive = true;
                                supplySpawned = false;
                                leftNearActive = true;
                                leftNear.moving = true;
                                bonusActive = false;
                                break;
                            }
                        // Distance 10 is the checkpoint: attackLevel 3 gives 50-tick gaps between
                        // sweeps from here on, the second bonus starts when bonusRounds is 1, and
                        // afterwards a near enemy is sent, rightNear always armed.
                        case 10:
                            if (!attackActive) {
                                attackLevel = 3;
                                supplySpawned = false;
                                if (bonusRounds == 1) {
                                    startBonus();
                                }
                                if ((bonusRounds > 1 & !bonusActive)
                                        && (!rightNearActive & !leftNearActive & !bonusActive)) {
                                    if (Math.abs(rng.nextInt() % 2) == 1) {
                                        rightNearActive = true;
                                        rightNear.moving = true;
                                        rightNear.armed = true;
                                    } else if (!rightNear.armed) {
                                        leftNearActive = true;
                                        leftNear.moving = true;
                                    }
                                }
                            }
                            break;
                        // Distance 12: only far enemies, checked against the far flags only; the
                        // 1-in-2 pick always sends one of them.
                        case 12:
                            if (!attackActive) {
                                countingSupply = true;
                                if (!supplySpawned & !hasShot & supplyTicks == 10) {
                                    supplyActive = true;
                                    countingSupply = false;
                                    supplySpawned = true;
                                    supplyTicks = 0;
                                }
                                if (!rightFarActive & !leftFarActive & !supplyActive) {
                                    if (Math.abs(rng.nextInt() % 2) == 1) {
                                        rightFarActive = true;
                                        rightFar.moving = true;
                                        break;
                                    }
                                    leftFarActive = true;
                                    leftFar.moving = true;
                                }
                            }
                            break;
                        case 13:
                            if (!attackActive && (!rightFarActive && !leftFarActive)) {
                                if (Math.abs(rng.nextInt() % 2) == 1) {
                                    rightFarActive = true;
                                    rightFar.moving = true;
                                    break;
                                }
                                leftFarActive = true;
                                leftFar.moving = true;
                            }
                            break;
                        // Distance 14 sets attackLevel 2, which keeps the 80-tick gap. Pick 1
                        // sends rightFar, pick 2 leftFar, and pick 0 sends nothing that frame.
                        case 14:
                            if (!attackActive) {
                                flyActive = true;
                                bonusActive = false;
                                attackLevel = 2;
                                if (!rightFarActive && !leftFarActive) {
                                    int pick = Math.abs(rng.nextInt() % 3);
                                    if (pick == 1) {
                                        rightFarActive = true;
                                        rightFar.moving = true;
                                        break;
                                    }
                                    if (pick == 2) {
                                        leftFarActive = true;
                                        leftFar.moving = true;
                                    }
                                }
                            }
                            break;
                        case 15:
                            if (!attackActive) {
                                countingSupply = true;
                                // Here the supply spawn breaks out of the switch, so no far enemy
                                // is sent in the same frame.
                                if (!supplySpawned & !hasShot & supplyTicks == 10) {
                                    supplyActive = true;
                                    countingSupply = false;
                                    supplySpawned = true;
                                    supplyTicks = 0;
                                    break;
                                }
                                if (!rightFarActive && !leftFarActive && !supplyActive) {
                                    int pick = Math.abs(rng.nextInt() % 3);
                                    if (pick == 1) {
                                        rightFarActive = true;
                                        rightFar.moving = true;
                                        break;
                                    }
                                    if (pick == 2) {
                                        leftFarActive = true;
                                        leftFar.moving = true;
                                    }
                                }
                            }
                            break;
                        // Distance 16: starts the first bonus when bonusRounds is 0; afterwards,
                        // with no bonus and no near enemy, rightNear or leftNear is sent.
                        case 16:
                            if (!attackActive) {
                                supplySpawned = false;
                                if (bonusRounds == 0) {
                                    startBonus();
                                }
                                if ((bonusRounds > 0 & !bonusActive)
                                        && (!rightNearActive & !leftNearActive & !bonusActive)) {
                                    if (Math.abs(rng.nextInt() % 2) == 1) {
                                        rightNearActive = true;
                                        rightNear.moving = true;
                                        break;
                                    }
                                    leftNearActive = true;
                                    leftNear.moving = true;
                                }
                            }
                            break;
                        // Distance 17: a far enemy on picks 1 or 2, and any bonus is ended every
                        // frame, sweep or not.
                        case 17:
                            if (!attackActive && (!rightFarActive & !leftFarActive)) {
                                int pick = Math.abs(rng.nextInt() % 3);
                                if (pick == 1) {
                                    rightFarActive = true;
                                    rightFar.moving = true;
                                } else if (pick == 2) {
                                    leftFarActive = true;
                                    leftFar.moving = true;
                                }
                            }
                            bonusActive = false;
                            break;
                        case 18:
                            if (!attackActive) {
                                countingSupply = true;
                                if (!supplySpawned & !hasShot & supplyTicks == 10) {
                                    supplyActive = true;
                                    countingSupply = false;
                                    supplySpawned = true;
                                    supplyTicks = 0;
                                }
                                if (!rightFarActive & !leftFarActive & !supplyActive) {
                                    int pick = Math.abs(rng.nextInt() % 3);
                                    if (pick == 1) {
                                        rightFarActive = true;
                                        rightFar.moving = true;
                                        break;
                                    }
                                    if (pick == 2) {
                                        leftFarActive = true;
                                        leftFar.moving = true;
                                    }
                                }
                            }
                            break;
                        // Distance 19: rightFar on a 1-in-2 chance per frame while it is idle.
                        case 19:
                            if (!attackActive && (!rightFarActive && Math.abs(rng.nextInt() % 2) == 1)) {
                                rightFarActive = true;
                                rightFar.moving = true;
                            }
                            break;
                        // Distance 20: starts the fly; leftFar comes on a 1-in-10 chance per frame
                        // (pick 1 out of 0 to 9).
                        case 20:
                            if (!attackActive) {
                                flyActive = true;
                                if (!leftFarActive && Math.abs(rng.nextInt() % 10) == 1) {
                                    leftFarActive = true;
                                    leftFar.moving = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    // Any count past 10 without a spawn restarts the supply count from 0.
                    if (supplyTicks > 10) {
                        supplyTicks = 0;
                    }
                }
            }
            // Background scroll and sweep also run during the intro, and stop while a crash or
            // landing has set scrollStopped.
            if (!scrollStopped) {
                // Each layer wraps from 128 to -124, a jump of 252 in place of the 4-px step, so
                // the net change is -256 and the two 128-px copies stay 128 apart: when A wraps to
                // -124, B moves from 0 to 4.
                if (bgScrollA < 128) {
                    bgScrollA += bgSpeed;
                } else {
                    bgScrollA = -124;
                }
                if (bgScrollB < 128) {
                    bgScrollB += bgSpeed;
                } else {
                    bgScrollB = -124;
                }
                // The attack sweeps from attackX -100 to 180 at 4 px a frame. Its hit point,
                // attackX+35, has to lie strictly between birdX and birdX+10. That window holds
                // nine x values, more than the 4 px step, so a sweep cannot jump over it; only
                // ducking avoids the hit. The hit is stored in sweepHit and becomes a crash when
                // the explosion is drawn later in this frame.
                if (attackActive & !crashed) {
                    // At 180 the sweep ends and the else below puts attackX back to -100 in the
                    // same frame; -100 + 4 × 70 = 180, so a sweep lasts 70 frames.
                    if (attackX >= 180) {
                        attackActive = false;
                    }
                    if (!duckLeft & !duckRight) {
                        int attackHitX = attackX + 35;
                        if (attackHitX > birdX & attackHitX < birdX + 10) {
                            sweepHit = true;
                            sweepHitX = birdX;
                            sweepHitY = birdY - 5;
                        }
                    }
                    if (attackX < 180) {
                        attackX += bgSpeed;
                    } else {
                        attackX = -100;
                    }
                }
            }
            // The fly's y step is -1, 0 or 1 and is applied only if it keeps flyY within 0 to 55;
            // past x 128 resetFly puts it back off the left edge for the next time.
            if (flyActive) {
                int step = Math.abs(rng.nextInt() % 2);
                if (Math.abs(rng.nextInt() % 2) == 1) {
                    step *= -1;
                }
                if (flyY > 0 && step < 0 || flyY < 55 && step > 0) {
                    flyY += step;
                }
                flyX += 2;
                if (flyX > 128) {
                    flyActive = false;
                    resetFly();
                }
            }
            // While attached the supply drifts by -1, 0 or 1 within -30 to 30; after the catch its
            // step is 0 to -3, so it only rises. It always moves 2 px right.
            if (supplyActive) {
                int step;
                if (supplyAttached) {
                    step = Math.abs(rng.nextInt() % 2);
                    if (Math.abs(rng.nextInt() % 2) == 1) {
                        step *= -1;
                    }
                } else {
                    step = Math.abs(rng.nextInt() % 4) * -1;
                }
                if (supplyY > -30 && step < 0 || supplyY < 30 && step > 0) {
                    supplyY += step;
                }
                supplyX += 2;
                // With birdX 58 the catch needs supplyX from 57 to 63 and supplyY + 26 above
                // birdY. The overlap lasts several frames, so the hasShot test lets only the first
                // frame count a catch.
                if (birdX < supplyX + 2 & birdX + 16 > supplyX + 10 & supplyY + 26 > birdY) {
                    supplyAttached = false;
                    if (!hasShot) {
                        suppliesCaught++;
                    }
                    hasShot = true;
                }
                // resetSupply also picks the next starting position off the left edge.
                if (supplyX > 128 | supplyY < -40) {
                    supplyActive = false;
                    resetSupply();
                }
            }
            // The gap test is skipped while a jump has lifted the bird, which is how a jump
            // carries it across.
            if (!jumpApplied) {
                // The solid part of a tile for this test is x + 2 to x + 160.
                int ground1Start = groundX1 + 2;
                int ground1End = groundX1 + 160;
                int ground2Start = groundX2 + 2;
                int ground2End = groundX2 + 160;
                // the bird stands over the gap between the two ground tiles
                if (birdCenter < ground1Start & birdCenter > ground2End | birdCenter < ground2Start & birdCenter > ground1End) {
                    if (!crashed) {
                        crash();
                    }
                    facingLeft = false;
                }
                // After a crash the bird falls 2 px and drifts 3 px right per frame until y 128,
                // which takes 29 frames from the crash y of 70. The ground scrolls until one tile
                // count, then resetRound starts the next round; after game over the round is not
                // reset and the game-over timer leads to finishing.
                if (crashed) {
                    scrollStopped = true;
                    if (birdY < 128) {
                        birdY += 2;
                        birdX += 3;
                    }
                    if (crashScrolls < 1) {
                        moving = true;
                    } else {
                        crashState = 0;
                        if (!gameOver) {
                            resetRound();
                        }
                    }
                }
            }
            if (bonusActive) {
                // Each item pair of tests bobs it between 10 and 50: at 50 the first test flips to
                // rising and the second moves it to 49 in the same frame; at 10 the second flips
                // to falling and the next frame moves it to 11.
                if (item1Y < 50 & item1Falling) {
                    item1Y++;
                } else {
                    item1Falling = false;
                }
                if (item1Y > 10 & !item1Falling) {
                    item1Y--;
                } else {
                    item1Falling = true;
                }
                if (item2Y < 50 & item2Falling) {
                    item2Y++;
                } else {
                    item2Falling = false;
                }
                if (item2Y > 10 & !item2Falling) {
                    item2Y--;
                } else {
                    item2Falling = true;
                }
                if (item3Y < 50 & item3Falling) {
                    item3Y++;
                } else {
                    item3Falling = false;
                }
                if (item3Y > 10 & !item3Falling) {
                    item3Y--;
                } else {
                    item3Falling = true;
                }
                if (item4Y < 50 & item4Falling) {
                    item4Y++;
                } else {
                    item4Falling = false;
                }
                if (item4Y > 10 & !item4Falling) {
                    item4Y--;
                } else {
                    item4Falling = true;
                }
                if (item5Y < 50 & item5Falling) {
                    item5Y++;
                } else {
                    item5Falling = false;
                }
                if (item5Y > 10 & !item5Falling) {
                    item5Y--;
                } else {
                    item5Falling = true;
                }
                if (item6Y < 50 & item6Falling) {
                    item6Y++;
                } else {
                    item6Falling = false;
                }
                if (item6Y > 10 & !item6Falling) {
                    item6Y--;
                } else {
                    item6Falling = true;
                }
                // Items move 2 px with the ground, the same as scrollSpeed, so they keep their
                // place over it.
                if (moving) {
                    if (facingLeft) {
                        item1X += 2;
                        item2X += 2;
                        item3X += 2;
                        item4X += 2;
                        item5X += 2;
                        item6X += 2;
                    } else {
                        item1X -= 2;
                        item2X -= 2;
                        item3X -= 2;
                        item4X -= 2;
                        item5X -= 2;
                        item6X -= 2;
                    }
                }
                // Pickup needs birdCenter strictly inside the item's 8-px span and the item below
                // y 30: with item1X 60, 67 lies inside 60 to 68.
                if (birdCenter > item1X & birdCenter < item1X + 8 & item1Y > 30 & item1Alive) {
                    item1Alive = false;
                    score += 10;
                    itemsCollected++;
                }
                if (birdCenter > item2X & birdCenter < item2X + 8 & item2Y > 30 & item2Alive) {
                    item2Alive = false;
                    score += 10;
                    itemsCollected++;
                }
                if (birdCenter > item3X & birdCenter < item3X + 8 & item3Y > 30 & item3Alive) {
                    item3Alive = false;
                    score += 10;
                    itemsCollected++;
                }
                if (birdCenter > item4X & birdCenter < item4X + 8 & item4Y > 30 & item4Alive) {
                    item4Alive = false;
                    score += 10;
                    itemsCollected++;
                }
                if (birdCenter > item5X & birdCenter < item5X + 8 & item5Y > 30 & item5Alive) {
                    item5Alive = false;
                    score += 10;
                    itemsCollected++;
                }
                if (birdCenter > item6X & birdCenter < item6X + 8 & item6Y > 30 & item6Alive) {
                    item6Alive = false;
                    score += 10;
                    itemsCollected++;
                }
                // Taking all six ends the bonus early with the bonus tune.
                if (!item1Alive & !item2Alive & !item3Alive & !item4Alive & !item5Alive & !item6Alive) {
                    if (soundEnabled) {
                        playTune(false);
                    }
                    bonusActive = false;
                }
            }
            // Drawing starts here, back to front: sky, background layers, the back part of the
            // sweep, ground, end pieces and title.
            graphics.setColor(108, 166, 209);
            graphics.fillRect(0, 90, 128, 117);
            graphics.drawImage(bgImages[0], 0, 0, anchor);
            graphics.drawImage(bgImages[1], bgScrollA, 15, anchor);
            graphics.drawImage(bgImages[2], bgScrollA + 61, 57, anchor);
            graphics.drawImage(bgImages[1], bgScrollB, 15, anchor);
            graphics.drawImage(bgImages[2], bgScrollB + 61, 57, anchor);
            // The sweep parts are drawn every frame; when idle, attackX -100 keeps them left of
            // the area.
            graphics.drawImage(attackImages[2], attackX + 53, 34, anchor);
            graphics.drawImage(bgImages[3], bgScrollA, 117, anchor);
            graphics.drawImage(bgImages[3], bgScrollB, 117, anchor);
            graphics.drawImage(groundImages[2], groundX1, 70, anchor);
            graphics.drawImage(groundImages[2], groundX2, 70, anchor);
            // The start piece shows at distance 20 and the end piece at distance 0, both placed
            // from groundX1.
            if (distanceLeft == 20) {
                graphics.drawImage(groundImages[1], groundX1 + 148, 69, anchor);
            }
            if (distanceLeft == 0) {
                graphics.drawImage(groundImages[0], groundX1 - 20, 69, anchor);
            }
            // The title follows introOffset, so it slides in during the intro and sits at -80
            // otherwise.
            graphics.drawImage(bgImages[4], 61, introOffset, anchor);
            if (bonusActive & !crashed) {
                if (item1Alive) {
                    graphics.drawImage(itemImages[itemFrame], item1X, item1Y, anchor);
                }
                if (item2Alive) {
                    graphics.drawImage(itemImages[itemFrame], item2X, item2Y, anchor);
                }
                if (item3Alive) {
                    graphics.drawImage(itemImages[itemFrame], item3X, item3Y, anchor);
                }
                if (item4Alive) {
                    graphics.drawImage(itemImages[itemFrame], item4X, item4Y, anchor);
                }
                if (item5Alive) {
                    graphics.drawImage(itemImages[itemFrame], item5X, item5Y, anchor);
                }
                if (item6Alive) {
                    graphics.drawImage(itemImages[itemFrame], item6X, item6Y, anchor);
                }
            }
            if (projectileActive) {
                // Shots are drawn at a fixed y of 46.
                graphics.drawImage(supplyImages[projectileFrame], projectileX, 46, anchor);
            }
            if (dartLeftActive | dartRightActive) {
                graphics.drawImage(effectImages[dartFrame], dartX, 48, anchor);
            }
            if (supplyActive) {
                graphics.drawImage(supplyImages[0], supplyX, supplyY, anchor);
                if (supplyAttached) {
                    graphics.drawImage(supplyImages[1], supplyX + 2, supplyY + 19, anchor);
                }
            }
            // The bird is drawn before the duck timers below, so a pose change made there shows on
            // the next frame.
            graphics.drawImage(birdImages[birdFrame], birdX, birdY, anchor);
            // After two frames in transition pose the bird drops to low frame 6 or 7 at y 55.
            if (duckLeft | duckRight) {
                if (poseTimer > 0) {
                    poseTimer--;
                }
                if (birdFrame == 9 & poseTimer == 0) {
                    birdFrame = 6;
                    birdY = 55;
                    birdX = 58;
                }
                if (birdFrame == 10 & poseTimer == 0) {
                    birdFrame = 7;
                    birdY = 55;
                    birdX = 58;
                }
            }
            // After a duck key is released, two frames pass in the transition pose, then the bird
            // stands at y 39 with birdX back at 58.
            if (!duckLeft & !duckRight & (birdFrame == 10 | birdFrame == 9)) {
                if (poseTimer > 0) {
                    poseTimer--;
                }
                if (birdFrame == 9 & poseTimer == 0) {
                    birdFrame = 2;
                    walkStep = 0;
                    birdY = 39;
                }
                if (birdFrame == 10 & poseTimer == 0) {
                    birdFrame = 5;
                    walkStep = 0;
                    birdY = 39;
                }
                birdX = 58;
                standing = true;
            }
            // Near enemies update before they are drawn, far ones after.
            if (rightNearActive) {
                rightNear.update();
                graphics.drawImage(enemyImages[rightNear.state], rightNear.x, rightNear.y, anchor);
            }
            if (leftNearActive) {
                leftNear.update();
                graphics.drawImage(enemyImages[leftNear.state], leftNear.x, leftNear.y, anchor);
            }
            if (rightFarActive) {
                graphics.drawImage(enemyImages[rightFar.state], rightFar.x, rightFar.y, anchor);
                rightFar.update();
            }
            if (leftFarActive) {
                graphics.drawImage(enemyImages[leftFar.state], leftFar.x, leftFar.y, anchor);
                leftFar.update();
            }
            // Bullets of rightNear and rightFar are drawn every frame at the positions those
            // objects hold.
            graphics.drawImage(effectImages[0], rightNear.bulletX, rightNear.bulletY, anchor);
            graphics.drawImage(effectImages[0], rightFar.bulletX, rightFar.bulletY, anchor);
            // A pending Player hit draws the explosion, turns a pending sweep hit into a crash
            // here, calls hit() on the matching Player and clears the id.
            if (hitEnemyId > 0) {
                graphics.drawImage(effectImages[4], hitX, hitY, anchor);
                if (sweepHit) {
                    sweepHit = false;
                    crash();
                }
                switch (hitEnemyId) {
                    case 1:
                        rightNear.hit();
                        break;
                    case 2:
                        leftNear.hit();
                        break;
                    case 3:
                        rightFar.hit();
                        break;
                    case 4:
                        leftFar.hit();
                        break;
                    default:
                        break;
                }
                hitEnemyId = 0;
            }
            graphics.drawImage(attackImages[1], attackX, 27, anchor);
            graphics.drawImage(attackImages[0], attackX, 48, anchor);
            // A sweep hit stored during the scroll step becomes a crash here, after its explosion
            // is drawn.
            if (sweepHit) {
                graphics.drawImage(effectImages[4], sweepHitX, sweepHitY, anchor);
                sweepHit = false;
                crash();
            }
            // One heart per life at x 2, 17 and 32; none at 0.
            if (lives == 3) {
                graphics.drawImage(hudImages[5], 2, 2, anchor);
                graphics.drawImage(hudImages[5], 17, 2, anchor);
                graphics.drawImage(hudImages[5], 32, 2, anchor);
            }
            if (lives == 2) {
                graphics.drawImage(hudImages[5], 2, 2, anchor);
                graphics.drawImage(hudImages[5], 17, 2, anchor);
            }
            if (lives == 1) {
                graphics.drawImage(hudImages[5], 2, 2, anchor);
            }
            // The distance and score HUD, shot icon and landing check run only outside the intro
            // and crashes.
            if (!crashed & !introRunning) {
                if (distanceLeft >= 10) {
                    distanceText = "" + distanceLeft;
                } else {
                    distanceText = "0" + distanceLeft;
                }
                int hudLeft = 32;
                int digitX = 112;
                int digitY = 4;
                // digits are clipped out of a single strip image
                for (int pos = 0; pos < distanceText.length(); pos++) {
                    char c = distanceText.charAt(pos);
                    for (int digit = 0; digit < digitChars.length; digit++) {
                        if (c == digitChars[digit]) {
                            graphics.setClip(digitX, digitY, 6, 7);
                            graphics.drawImage(hudImages[11], digitX - digit * 6, digitY, anchor);
                            digitX += 5;
                        }
                    }
                }
                // The clip is reset before the next image, or it would stay limited to the last
                // digit cell.
                graphics.setClip(0, 0, 128, 128);
                graphics.drawImage(hudImages[3], 93, 4, anchor);
                // The score is padded to four digits, for example 42 becomes "0042"; from 1000 up
                // it is shown as is.
                if (score < 10) {
                    scoreText = "000" + score;
                } else if (score < 100 & score > 9) {
                    scoreText = "00" + score;
                } else if (score >= 100 & score < 1000) {
                    scoreText = "0" + score;
                } else if (score >= 1000) {
                    scoreText = "" + score;
                }
                int scoreX = 53;
                int scoreY = 4;
                for (int pos = 0; pos < scoreText.length(); pos++) {
                    char c = scoreText.charAt(pos);
                    for (int digit = 0; digit < digitChars.length; digit++) {
                        if (c == digitChars[digit]) {
                            graphics.setClip(scoreX, scoreY, 6, 7);
                            graphics.drawImage(hudImages[11], scoreX - digit * 6, scoreY, anchor);
                            scoreX += 5;
                        }
                    }
                }
                graphics.setClip(0, 0, 128, 128);
                if (hasShot) {
                    graphics.drawImage(supplyImages[2], 82, 4, anchor);
                }
                // The landing test runs only on blink frames at distance 0 until the bird lands.
                if (blinkPhase && distanceLeft == 0 && !landed) {
                    if (landingMarkerVisible) {
                        graphics.drawImage(effectImages[3], groundX1 + 15, 50, anchor);
                    }
                    // With birdX 58 the bird lands once groundX1 passes 33; the marker is drawn at
                    // groundX1 + 15.
                    if (birdX < groundX1 + 25) {
                        if (!landed) {
                            scrollStopped = true;
                            moving = false;
                            controlsEnabled = false;
                            walkLeft = false;
                            walkRight = false;
                            landingMarkerVisible = false;
                            landing = true;
                            birdFrame = 2;
                            if (soundEnabled) {
                                playTune(true);
                            }
                        }
                        landed = true;
                        newRecord = true;
                    }
                }
            }
            // The fly is drawn every frame; when inactive, resetFly has put it left of the area.
            graphics.drawImage(flyImages[flyFrame], flyX, flyY, anchor);
            // The start message blinks only after the first intro and only with all three lives.
            if (!startMessageShown && startMessagePending && blinkPhase && lives == 3 && !gameOver) {
                graphics.drawImage(hudImages[7], 39, 30, anchor);
            }
            if (gameOver & blinkPhase) {
                graphics.drawImage(hudImages[6], 56, 56, anchor);
            }
            // Warning and hint images blink only while not crashed; the sweep warning shows while
            // the sweep is still left of x 0.
            if (!crashed) {
                if (attackActive && attackX < 0 && blinkPhase && !landing) {
                    graphics.drawImage(hudImages[8], 53, 30, anchor);
                }
                if (supplyActive && supplyHintVisible && blinkPhase && !gameOver) {
                    graphics.drawImage(hudImages[10], 53, 30, anchor);
                    hintTicks++;
                    if (hintTicks > 10) {
                        supplyHintVisible = false;
                        hintTicks = 0;
                    }
                }
                if (bonusActive & blinkPhase & bonusHintVisible & !gameOver) {
                    graphics.drawImage(hudImages[9], 53, 30, anchor);
                    hintTicks++;
                    if (hintTicks > 10) {
                        bonusHintVisible = false;
                        hintTicks = 0;
                    }
                }
            }
            // Paused shows the bottom-left and centre labels; otherwise play shows a different
            // bottom-left label.
            if (paused & !gameOver) {
                graphics.drawImage(hudImages[0], 4, 121, anchor);
                graphics.drawImage(hudImages[1], 56, 56, anchor);
            } else if (!finishing && !gameOver) {
                graphics.drawImage(hudImages[2], 4, 121, anchor);
            }
        }
        // finishing comes either from the landing hop (25 ticks) or from the game-over message
        // timer. Beating goalScore or landing hands the result to the MIDlet. Otherwise the
        // restart label is shown and the left soft key restarts.
        if (finishing & finished) {
            // A landing or a score above goalScore ends the game through finishGame; otherwise the
            // restart label is drawn and the left soft key waits to restart.
            if (score > goalScore | landed) {
                finishGame();
            } else {
                graphics.drawImage(hudImages[4], 4, 121, anchor);
                awaitingRestart = true;
            }
        }
        // The lift flag is kept while a jump is requested and cleared once it is not, so the next
        // jump can lift again.
        if (!jumpRequested) {
            jumpApplied = false;
        }
    }

    /**
     * Plays the landing tune (true) or the bonus tune (false). A single read takes at most the
     * first 100 bytes of the resource as tone data; any exception, from a missing resource or
     * unsupported data, is swallowed and nothing plays. finalSound is kept so hideNotify can stop
     * it.
     */
    void playTune(boolean finalTune) {
        if (finalTune) {
            try {
                InputStream resourceAsStream = getClass().getResourceAsStream("/st/final.ott");
                byte[] bs = new byte[100];
                resourceAsStream.read(bs, 0, bs.length);
                resourceAsStream.close();
                finalSound = new Sound(bs, Sound.FORMAT_TONE);
                finalSound.init(bs, Sound.FORMAT_TONE);
                finalSound.play(1);
            } catch (Exception e) {}
        } else {
            try {
                InputStream resourceAsStream = getClass().getResourceAsStream("/st/bonus.ott");
                byte[] bs = new byte[100];
                resourceAsStream.read(bs, 0, bs.length);
                resourceAsStream.close();
                bonusSound = new Sound(bs, Sound.FORMAT_TONE);
                bonusSound.init(bs, Sound.FORMAT_TONE);
                bonusSound.play(1);
            } catch (Exception e) {}
        }
    }

    /**
     * Puts the supply back attached at x -29 to 0 and y 10 to 24, ready for the next spawn.
     */
    void resetSupply() {
        supplyAttached = true;
        supplyActive = false;
        supplyX = Math.abs(rng.nextInt() % 30) * -1;
        supplyY = Math.abs(rng.nextInt() % 15) + 10;
    }

    /**
     * Places the fly at x -44 to -15 and y 3 to 29, left of the area, so it enters from the left.
     */
    void resetFly() {
        flyFrame = 0;
        flyX = (Math.abs(rng.nextInt() % 30) + 15) * -1;
        flyY = Math.abs(rng.nextInt() % 27) + 3;
    }

    /**
     * Repaints until running is false or a newer startThread call has replaced this loop, and an
     * exception ends it without a message.
     */
    public void run() {
        try {
            while (running & gameThread == Thread.currentThread()) {
                repaint();
                Thread.sleep(frameDelay);
            }
        } catch (Exception e) {}
    }

    /**
     * Nothing resumes here; play resumes only with the left soft key.
     */
    public void showNotify() {}

    /**
     * Runs at construction, after each crash scroll and on restart: puts the bird above the area
     * for the intro, clears every action flag and places the tiles at 0 and -168. A restart after
     * a crash keeps score and lives unless restartRequested is set.
     */
    void resetRound() {
        birdFrame = 2;
        walkStep = 0;
        walkLeft = false;
        walkRight = false;
        jumpApplied = false;
        standing = true;
        // startY -41 and startX 58 with startPose 2; the intro drops the bird 80 px to y 39.
        birdY = startY;
        birdX = startX;
        birdFrame = startPose;
        // 58 + 9 = 67; this is the only place birdCenter changes.
        birdCenter = birdX + 9;
        walkLeft = false;
        walkRight = false;
        crashed = false;
        duckLeft = false;
        duckRight = false;
        holdLeft = false;
        holdRight = false;
        bonusActive = false;
        landed = false;
        dartLeftActive = false;
        dartRightActive = false;
        finishing = false;
        awaitingRestart = false;
        supplySpawned = false;
        facingLeft = true;
        scrollStopped = false;
        introRunning = true;
        moving = false;
        ground1Moving = true;
        ground2Moving = false;
        groundCountPaused = false;
        attackActive = false;
        sweepHit = false;
        running = true;
        flyActive = false;
        landing = false;
        keyHandled = false;
        gameOver = false;
        projectileActive = false;
        projectileX = -20;
        projectileFrame = 2;
        tickPhase = 0;
        messageTimer = 20;
        gcCounter = 10;
        groundX1 = 0;
        groundX2 = -168;
        distanceStep = 0;
        supplyTicks = 0;
        hintTicks = 0;
        // Checkpoint: a round lost at distance 10 or less resumes at 10 with the sweep timer and
        // level kept; above 10 it resumes at 20 with the sweep reset to a 200-tick wait at level
        // 1.
        if (distanceLeft <= 10) {
            distanceLeft = 10;
        } else {
            distanceLeft = 20;
            minDistance = 20;
            attackTimer = 200;
            attackLevel = 1;
        }
        crashScrolls = 0;
        // A full restart also resets score, lives, bonuses and the shot, overriding the
        // checkpoint.
        if (restartRequested) {
            restartRequested = false;
            score = 0;
            lives = 3;
            distanceLeft = 20;
            minDistance = 20;
            attackTimer = 200;
            attackLevel = 1;
            bonusRounds = 0;
            hasShot = true;
        }
        attackX = -100;
        jumpTicks = 0;
        // The four Player objects are reset with everything else, as is the sweep, now idle at
        // -100.
        rightNear.reset();
        leftNear.reset();
        rightFar.reset();
        leftFar.reset();
        resetFly();
        resetSupply();
    }

    /**
     * Starts a bonus: six items at groundX1 plus 0, 20, 50, 80, 110 and 140, each at a random y
     * from 20 to 49, with the timer zeroed. With groundX1 40 they sit at 40, 60, 90, 120, 150 and
     * 180. All four Player objects are reset too, and the spawn cases send no new Player while the
     * bonus runs.
     */
    void startBonus() {
        item1Alive = true;
        item2Alive = true;
        item3Alive = true;
        item4Alive = true;
        item5Alive = true;
        item6Alive = true;
        // Raised on each start, so the next bonus distance sees a new value and this one does not
        // repeat.
        bonusRounds++;
        item1Y = Math.abs(rng.nextInt() % 30) + 20;
        item1X = groundX1;
        item2Y = Math.abs(rng.nextInt() % 30) + 20;
        item2X = item1X + 20;
        item3Y = Math.abs(rng.nextInt() % 30) + 20;
        item3X = item1X + 50;
        item4Y = Math.abs(rng.nextInt() % 30) + 20;
        item4X = item1X + 80;
        item5Y = Math.abs(rng.nextInt() % 30) + 20;
        item5X = item1X + 110;
        item6Y = Math.abs(rng.nextInt() % 30) + 20;
        item6X = item1X + 140;
        bonusTimer = 0;
        bonusActive = true;
        rightNear.reset();
        leftNear.reset();
        rightFar.reset();
        leftFar.reset();
    }

    /**
     * Each call starts a new loop thread; the loop it replaces ends after its current sleep.
     */
    public void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }
}
