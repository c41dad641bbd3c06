import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.microemu.app.Headless;

// Starts the game in MicroEmulator with no window and presses keys on its canvas
public final class Phone {
    /**
     * The arrow, fire and soft keys have negative codes; digits, '*' and '#' are pressed by their
     * character codes.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static GameCanvas game;

    /**
     * Starts the MIDlet as the phone does; a locale of null leaves the phone's locale unset.
     */
    public static void start(final String locale) throws Exception {
        if (locale != null) {
            System.setProperty("microedition.locale", locale);
        }
        // The system class loader lets the tests read the game's static fields; "memory" keeps
        // record stores out of files.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--quiet", "Kry"});
        // The canvas is read only once its game thread exists.
        waitFor("game thread", () -> GameState.instance != null && GameState.instance.gameThread != null);
        game = (GameCanvas) GameState.instance;
    }

    // Skips the intro pages and waits for the title screen
    public static void toTitle() throws Exception {
        waitFor("intro", () -> game.screenState == 1 && game.busy == 0 && !game.showSplash);
        press(FIRE);
        waitFor("second page", () -> game.subPage == 1);
        press(FIRE);
        waitFor("title", () -> game.screenState == 2 && game.busy == 0 && Menu.itemTexts != null);
    }

    /**
     * Presses a key while the game thread is not between reading the keys and clearing them, so
     * that the next tick sees it.
     */
    public static void hold(final int key) throws Exception {
        synchronized (game) {
            // A thread blocked on this lock is not RUNNABLE either, so the loop also ends then.
            while (game.gameThread.getState() == Thread.State.RUNNABLE) {
                Thread.yield();
            }
            game.keyPressed(key);
        }
    }

    public static void release(final int key) {
        game.keyReleased(key);
    }

    // Presses and releases a key, and waits for the end of the tick that took it
    public static void press(final int key) throws Exception {
        hold(key);
        release(key);
        // keysPressed drops to 0 once a tick has taken the key.
        waitFor("tick", () -> GameState.keysPressed == 0);
        synchronized (game) {
            frames(1);
        }
    }

    // From the title's main menu into play: new game, or continue
    public static void play(final boolean resume) throws Exception {
        Menu.setSelection(0);
        press(FIRE);
        waitFor("new game or continue", () -> GameState.menuMode == 5);
        // Continue is selected first, so fire continues; up then fire starts a new game.
        press(resume ? FIRE : UP);
        if (!resume) {
            press(FIRE);
        }
        waitFor("play", () -> game.screenState == 3 && game.busy == 0 && (Integer) get("gameState") == 1);
    }

    // Pauses play and leaves for the menu
    public static void leavePlay() throws Exception {
        press(SOFT_RIGHT);
        waitFor("pause", () -> GameCanvas.playPaused);
        press(SOFT_LEFT);
        waitFor("menu", () -> game.screenState == 2 && game.busy == 0 && GameState.menuMode == 0);
    }

    // A private field of the play field
    public static Object get(final String name) {
        try {
            final Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(game);
        }
        catch (ReflectiveOperationException e) {
            // Unchecked, so the wait conditions can call it inside lambdas.
            throw new IllegalStateException(e);
        }
    }

    public static Vector sprites() {
        return (Vector) get("sprites");
    }

    // Stops a sprite at a world point, in step with the update loop
    public static void place(final Sprite sprite, final int x, final int y) {
        synchronized (game) {
            // Positions are fixed point with 16 fraction bits: 10 pixels is 655360.
            sprite.fixedX = x << 16;
            sprite.fixedY = y << 16;
            sprite.velocityX = 0;
            sprite.velocityY = 0;
        }
    }

    public static void frames(final int count) throws InterruptedException {
        // Assumes about 60 ms per frame.
        Thread.sleep(60L * count);
    }

    public static void waitFor(final String what, final BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds, polling every 20 ms.
        final long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
