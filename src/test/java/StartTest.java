/*
 * Exercises the startup intro, pausing by the system or by hiding the canvas, the cheat key
 * sequence and the exit page, in name order on one emulated session. Setup starts with the locale
 * en-US, which the game matches, so the language question is skipped. t2 checks music through
 * GameState.player and currentSound. t4 ends the game thread, so it must run last.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The start, the system pause, the cheat and the exit
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("en-US");
    }

    @Test
    public void t1IntroShowsTwoPagesThenTitle() throws Exception {
        // The first intro page, subPage 0, stays up for over two seconds before the second page
        // appears on its own.
        Phone.waitFor("intro", () -> Phone.game.screenState == 1 && !Phone.game.showSplash);
        assertEquals(0, Phone.game.subPage);
        final long shown = System.currentTimeMillis();
        Phone.waitFor("page 17", () -> Phone.game.subPage == 1);
        assertTrue(System.currentTimeMillis() - shown > 2000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("title", () -> Phone.game.screenState == 2 && Menu.itemTexts != null);
        // The locale matched, so the sound question comes first, and fire turns sound on
        assertEquals(7, GameState.menuMode);
        Phone.press(Phone.FIRE);
        assertTrue(Game.soundEnabled);
        // currentSound 21 is checked again after the resume in t2, so the same track restarts.
        assertEquals(21, GameState.currentSound);
        assertNotNull(GameState.player);
        assertEquals(0, GameState.menuMode);
    }

    @Test
    public void t2SystemPauseStopsMusicUntilFire() throws Exception {
        // pauseApp pauses and stops the music, and startApp alone does not resume; a key press on
        // the paused screen is needed.
        final Kry midlet = GameState.callback;
        midlet.pauseApp();
        assertTrue(((GameState) Phone.game).paused);
        assertNull(GameState.player);
        midlet.startApp();
        Phone.frames(3);
        assertTrue(((GameState) Phone.game).paused);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("resume", () -> !((GameState) Phone.game).paused && GameState.player != null);
        assertEquals(21, GameState.currentSound);
        // A hidden canvas pauses the same way, and fire resumes
        Phone.game.hideNotify();
        assertTrue(((GameState) Phone.game).paused);
        assertNull(GameState.player);
        Phone.press(Phone.FIRE);
        Phone.waitFor("resume", () -> !((GameState) Phone.game).paused && GameState.player != null);
    }

    @Test
    public void t3CheatKeepsTheShipInvulnerable() throws Exception {
        // Entering *123 on the menu toggles cheatActive, and the ship then stays invulnerable well
        // past the start, with countDown(500) returning false.
        for (final int key : new int[] {'*', '1', '2', '3'}) {
            Phone.press(key);
        }
        assertTrue(GameState.cheatActive);
        Phone.play(false);
        Phone.frames(40);
        assertTrue(Phone.game.player.invulnerable);
        assertFalse(Phone.game.player.countDown(500));
        Phone.leavePlay();
        // A wrong sequence comes first, and the code entered afterwards still toggles the cheat
        // back off.
        for (final int key : new int[] {'*', '1', '5', '*', '1', '2', '3'}) {
            Phone.press(key);
        }
        assertFalse(GameState.cheatActive);
    }

    @Test
    public void t4ExitPageSavesAndEnds() throws Exception {
        // The right soft key jumps to entry 4, the exit page; backing out leaves the game thread
        // running.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, Menu.selectedIndex);
        Phone.press(Phone.FIRE);
        Phone.waitFor("exit page", () -> Phone.game.subState == 1);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("back", () -> Phone.game.subState == 0);
        assertNotNull(Phone.game.gameThread);
        // Holding fire on the exit page ends the game thread, and byte 4 of record 1 then reads 1,
        // matching the autoFire value set here.
        Game.autoFire = true;
        Phone.press(Phone.FIRE);
        Phone.waitFor("exit page", () -> Phone.game.subState == 1);
        Phone.hold(Phone.FIRE);
        Phone.waitFor("end", () -> Phone.game.gameThread == null);
        assertEquals(1, GameUtils.recordStore.getRecord(1)[4]);
    }
}
