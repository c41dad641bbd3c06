import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The MIDlet that starts the game: it creates the canvas once and hands it the phone's events
public class Kry extends MIDlet {
    /**
     * Set by the first startApp and never cleared, so later starts reuse the same canvas.
     */
    private GameCanvas canvas;

    protected void startApp() {
        // Only the first start builds the canvas; a start after pauseApp shows it again.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.onResume();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
        canvas.onPause();
    }

    protected void destroyApp(final boolean unconditional) {
        canvas.stopThread();
        GameUtils.stopMusic();
    }

    /**
     * Ends the MIDlet. The run loop calls this again once it has stopped, which does nothing.
     */
    public void exit() {
        if (canvas.gameThread != null) {
            // notifyDestroyed does not call destroyApp, so the cleanup runs here first.
            destroyApp(true);
            notifyDestroyed();
        }
    }
}
