/*
 * Drives one emulated game session through the first run, Continue, the high-score list and a
 * reload of saved settings. JUnit runs the tests in name order, so each test starts from the
 * screen the previous one left. Setup starts the MIDlet with no locale, so the language question
 * appears, and then skips to the title. Tests press keys through Phone and read the game's static
 * fields directly. t2 and t3 leave play back at the main menu, and t4 rebuilds the canvas to check
 * that what was stored comes back.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The first run, the saved settings, Continue and the high scores
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameDataTest {
    @BeforeClass
    public static void start() throws Exception {
        // A null locale leaves microedition.locale unset, which is why t1 waits for the language
        // list rather than the sound question.
        Phone.start(null);
        Phone.toTitle();
    }

    @Test
    public void t1FirstRunAsksForTheLanguageThenSound() throws Exception {
        Phone.waitFor("language menu", () -> GameState.menuMode == 4);
        assertEquals("English", Menu.itemTexts[0]);
        // The right soft key leaves menu mode 4 unchanged here, so the first-run language question
        // cannot be skipped.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, GameState.menuMode);
        // One step down and fire picks language index 1, which sets chineseLocale and moves on to
        // the sound question, mode 7.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, Game.localeIndex);
        assertTrue(Menu.chineseLocale);
        assertEquals(7, GameState.menuMode);
        assertEquals(Game.idOpt0[1], Menu.itemTexts[0]);
        // Declining sound creates no player and lands on the main menu, whose first item now comes
        // from the index-1 entry of idMenu0, matching localeIndex 1.
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(Game.soundEnabled);
        assertNull(GameState.player);
        assertEquals(0, GameState.menuMode);
        assertEquals(Game.idMenu0[1], Menu.itemTexts[0]);
    }

    @Test
    public void t2ContinueStartsFromTheLastLevelStart() throws Exception {
        // The score is set by hand and the level is emptied, so the next level begins without any
        // fighting.
        Phone.play(false);
        assertEquals(1, Phone.game.player.level);
        assertEquals(0, Phone.game.player.score);
        Phone.game.player.score = 1234;
        // Locking the canvas keeps the update loop off the sprite list while it is emptied.
        synchronized (Phone.game) {
            Phone.sprites().removeAllElements();
        }
        // Clearing the level adds a bonus, so the score at the start of level 2 is above 1234, and
        // that score is the one saved as savedScore.
        Phone.waitFor("next level", () -> Phone.game.player.level == 2 && (Integer) Phone.get("gameState") == 1);
        final int levelStart = Phone.game.player.score;
        assertEquals(levelStart, Game.savedScore);
        assertTrue(levelStart > 1234);
        // Points scored after the level start are lost on Continue: with 500 added, resuming still
        // gives back levelStart, not levelStart + 500.
        Phone.game.player.score += 500;
        Phone.leavePlay();
        Phone.play(true);
        assertEquals(2, Phone.game.player.level);
        assertEquals(levelStart, Phone.game.player.score);
        Phone.leavePlay();
        // A new game after that resets the level to 1 and the score to 0.
        Phone.play(false);
        assertEquals(1, Phone.game.player.level);
        assertEquals(0, Phone.game.player.score);
        Phone.leavePlay();
    }

    @Test
    public void t3HighScoresListTheBestThreeBestFirst() throws Exception {
        // The table is zeroed so only the four scores below compete; three are kept, so 100 drops
        // out and the rest appear as 500, 400, 300.
        Arrays.fill(Game.highScores, 0);
        for (final int score : new int[] {300, 500, 100, 400}) {
            Phone.play(false);
            Phone.game.player.score = score;
            Phone.leavePlay();
        }
        // The second main-menu entry opens the high-score page, subState 2, with the index-1
        // heading because the locale is still 1.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor("high scores", () -> Phone.game.subState == 2);
        assertEquals(Game.idMenu1[1], Menu.items[0]);
        assertTrue(Menu.items[2].endsWith(" 500"));
        assertTrue(Menu.items[3].endsWith(" 400"));
        assertTrue(Menu.items[4].endsWith(" 300"));
        // Fire closes the page back to the main menu.
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.game.subState);
    }

    @Test
    public void t4SettingsComeBackOnTheNextStart() throws Exception {
        // Opens options (mode 1); each group below enters one setting's sub-list, moves the cursor
        // and confirms.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.menuMode);
        // Sound on
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Vibration off
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // English
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // Auto-fire on
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.menuMode);
        assertEquals(Game.idOpt0[0], Menu.itemTexts[0]);

        // The fields are overwritten with opposite values, so only a reload can bring back the
        // asserted ones.
        Game.soundEnabled = false;
        Game.vibrationEnabled = true;
        Game.localeIndex = 1;
        Game.autoFire = false;
        Arrays.fill(Game.highScores, 0);
        synchronized (Phone.game) {
            // Constructing a GameCanvas reloads the stored settings and high scores into the
            // static fields; instance is then pointed back at the running canvas so that Phone
            // keeps driving it.
            new GameCanvas(GameState.callback);
            GameState.instance = Phone.game;
        }
        assertTrue(Game.soundEnabled);
        assertFalse(Game.vibrationEnabled);
        assertEquals(0, Game.localeIndex);
        assertTrue(Game.autoFire);
        assertArrayEquals(new int[] {500, 400, 300}, Game.highScores);
    }
}
