package game;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class StopMIDlet extends MIDlet {
    private Display display;
    private static GameCanvas gameCanvas;
    private static BirdCanvas birdCanvas;

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
        this.destroyApp(false);
        this.notifyDestroyed();
    }

    public Display getDisplay() {
        return this.display;
    }

    protected void pauseApp() {
    }

    /**
     * Clears the display and drops the game canvas before building this screen, so the old canvas
     * can be collected and only one canvas is held at a time.
     */
    public void showBirdCanvas(boolean vibrateEnabled, boolean soundEnabled, int goalScore) {
        this.display.setCurrent(null);
        StopMIDlet.gameCanvas = null;
        System.gc();
        try {
            StopMIDlet.birdCanvas = new BirdCanvas(this, vibrateEnabled, soundEnabled, goalScore);
            this.display.setCurrent(StopMIDlet.birdCanvas);
            System.gc();
        } catch (OutOfMemoryError e) {
            this.quit();
        }
    }

    public void showGameCanvas(boolean preloading, boolean showIntro, boolean newRecord, int points, int bonus, int items, int supplies, boolean won) {
        // Same order as showBirdCanvas: release the other canvas first, then allocate.
        this.display.setCurrent(null);
        StopMIDlet.birdCanvas = null;
        System.gc();
        try {
            StopMIDlet.gameCanvas = new GameCanvas(this, showIntro, preloading, newRecord, points, bonus, items, supplies, won);
            this.display.setCurrent(StopMIDlet.gameCanvas);
        } catch (OutOfMemoryError e) {
            this.quit();
        }
        System.gc();
    }

    protected void startApp() {
        // startApp runs again when the phone resumes the MIDlet after pauseApp; the screen in use
        // then stays.
        boolean resumed = this.display != null;
        this.display = Display.getDisplay(this);
        // Sets the backlight to full level, 100 on the 0 to 100 scale.
        DeviceControl.setLights(0, 100);
        if (resumed) {
            return;
        }
        // Starts on the game canvas, preloading its menu behind the intro, with no new record and
        // all counts zero.
        this.showGameCanvas(true, true, false, 0, 0, 0, 0, false);
    }
}
