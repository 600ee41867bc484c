package game;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class StopMIDlet extends MIDlet {
    private Display display;
    private static GameCanvas gameCanvas;
    private static BirdCanvas loadingScreen;

    protected void destroyApp(boolean type) {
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
    public void showFirstScreen(boolean gameStarted, boolean option, int value) {
        this.display.setCurrent(null);
        StopMIDlet.gameCanvas = null;
        System.gc();
        try {
            StopMIDlet.loadingScreen = new BirdCanvas(this, gameStarted, option, value);
            this.display.setCurrent(StopMIDlet.loadingScreen);
            System.gc();
            return;
        } catch (OutOfMemoryError e) {
            this.quit();
            return;
        }
    }

    public void showSecondScreen(boolean music, boolean sound, boolean isDemo, int ghostScore, int saladScore, int timeScore, int livesScore, boolean isnarrow) {
        // Same order as showFirstScreen: release the other canvas first, then allocate.
        this.display.setCurrent(null);
        StopMIDlet.loadingScreen = null;
        System.gc();
        try {
            StopMIDlet.gameCanvas = new GameCanvas(this, sound, music, isDemo, ghostScore, saladScore, timeScore, livesScore, isnarrow);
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
        // Starts on the game canvas with music and sound on, not demo, all scores zero, not
        // narrow.
        this.showSecondScreen(true, true, false, 0, 0, 0, 0, false);
    }
}
