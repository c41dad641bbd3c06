/*
 * Checks the title menu, the options lists, the text pages and the choice between a new game and
 * Continue, in one emulated session with the tests run in name order. Setup starts in English,
 * skips the intro and declines the sound question with the right soft key. Each test expects the
 * cursor and mode where the previous one stopped: t1 leaves the cursor on entry 4, t2 returns to
 * the main menu on entry 2, and t3 ends on entry 4. t5 calls the static text wrapper directly,
 * without pressing keys.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The main menu, the options, the text pages and the way into play
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start("en");
        Phone.toTitle();
        // The right soft key answers the sound question with no, which leaves sound off for t2 to
        // switch on.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("main menu", () -> GameState.menuMode == 0);
    }

    @Test
    public void t1TitleMenuMovesOverTheBackdrop() throws Exception {
        assertEquals(5, Menu.itemTexts.length);
        // The position of element 1 of the sprite list is compared after the key presses to show
        // that the backdrop keeps moving behind the menu.
        final Sprite monster = (Sprite) Phone.sprites().elementAt(1);
        final int x = monster.x;
        final int y = monster.y;
        // UP on the top entry stays on 0 instead of wrapping.
        Phone.press(Phone.UP);
        assertEquals(0, Menu.selectedIndex);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, Menu.selectedIndex);
        Phone.press(Phone.UP);
        assertEquals(1, Menu.selectedIndex);
        // The right soft key jumps straight to the last of the five entries, index 4.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, Menu.selectedIndex);
        assertTrue(monster.x != x || monster.y != y);
    }

    @Test
    public void t2OptionsSetSoundLanguageAutoFireAndHelp() throws Exception {
        // From entry 4, two UPs reach entry 2, and fire opens the options list, mode 1.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.menuMode);
        // The sound sub-list marks the current choice: index 0 while sound is off and index 1 once
        // it is on; choosing on starts the player and choosing off drops it.
        Phone.press(Phone.FIRE);
        assertTrue(Menu.marked[0]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Game.soundEnabled);
        assertNotNull(GameState.player);
        assertEquals(1, GameState.menuMode);
        Phone.press(Phone.FIRE);
        assertTrue(Menu.marked[1]);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertFalse(Game.soundEnabled);
        assertNull(GameState.player);

        // The vibration sub-list is mode 3, and its first entry turns vibration off.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameState.menuMode);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertFalse(Game.vibrationEnabled);

        // Language is mode 4: the second language switches both the option texts and the main-menu
        // items to their index-1 strings, and the first language switches them back.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(4, GameState.menuMode);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Game.idOpt2[1], Menu.itemTexts[2]);
        assertEquals(Game.idMenu0[1], Phone.game.mainMenuItems[0]);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(Game.idOpt2[0], Menu.itemTexts[2]);

        // Auto-fire is entry 4, with its own sub-list in mode 6; its second entry turns it on and
        // returns to options.
        Phone.press(Phone.DOWN);
        assertEquals(4, Menu.selectedIndex);
        Phone.press(Phone.FIRE);
        assertEquals(6, GameState.menuMode);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Game.autoFire);
        assertEquals(1, GameState.menuMode);

        // Entry 5 opens a help page, subState 3, headed by idOpt4[0]. The right soft key closes it
        // back onto entry 5, and a second press leaves options with the cursor on entry 2 again.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(5, Menu.selectedIndex);
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.game.subState);
        assertEquals(Game.idOpt4[0], Menu.items[0]);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, Phone.game.subState);
        assertEquals(5, Menu.selectedIndex);
        assertEquals(Game.idOpt4[0], Menu.itemTexts[5]);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.menuMode);
        assertEquals(2, Menu.selectedIndex);
    }

    @Test
    public void t3PagesOpenAndReturnToTheirList() throws Exception {
        // UP and fire open entry 1's page, subState 2, headed by idMenu1[0] in English; fire
        // returns with the cursor still on entry 1.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.game.subState);
        assertEquals(Game.idMenu1[0], Menu.items[0]);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.game.subState);
        assertEquals(1, Menu.selectedIndex);

        // Entry 3 opens a scrolling text page, subState 4, that draws symbol images among its
        // lines.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.game.subState);
        // The page is painted into an offscreen image under a clip covering only the left half, to
        // check that paintMenuList puts the caller's clip back.
        final int width = GameState.canvasWidth;
        final Image page = Image.createImage(width, GameState.canvasHeight);
        final Graphics pen = page.getGraphics();
        pen.setClip(0, 0, width / 2, GameState.canvasHeight);
        synchronized (Phone.game) {
            Phone.game.paintMenuList(pen);
        }
        // The clip the page was drawn under comes back as it was
        assertEquals(width / 2, pen.getClipWidth());
        // One pixel column just right of width/12 is read; each place where a run of the tested
        // colour begins counts as one drawn symbol, and at least one must appear.
        final int[] column = new int[GameState.canvasHeight];
        page.getRGB(column, 0, 1, width / 12 + 10, 0, 1, column.length);
        int symbols = 0;
        for (int i = 1; i < column.length; i++) {
            if ((column[i] & 0xFFFFFF) == 0x50C8DC && (column[i - 1] & 0xFFFFFF) != 0x50C8DC) {
                symbols++;
            }
        }
        assertTrue(symbols > 0);
        // Thirty DOWNs scroll to the end: scrollPos goes negative, but the last line, plus each
        // symbol's extra height, still ends inside menuHeight.
        for (int i = 0; i < 30; i++) {
            Phone.press(Phone.DOWN);
        }
        final int line = Menu.itemHeight();
        // Each symbol adds its image height minus a text line plus 5; for example, three 20-pixel
        // symbols with a 16-pixel line give 3 × (20 − 16 + 5) = 27.
        final int symbolExtra = GameState.symbolIds.length * (GameUtils.getImageHeight(GameState.symbolIds[0]) - line + 5);
        assertTrue(Menu.scrollPos < 0);
        assertTrue(Menu.scrollPos + Menu.items.length * line + symbolExtra <= Menu.menuHeight);
        // Fire closes the page onto entry 3, and menuWidth is back to the full canvas width.
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.game.subState);
        assertEquals(3, Menu.selectedIndex);
        assertEquals(width, Menu.menuWidth);

        // Entry 4 opens the exit page, subState 1; the right soft key backs out of it onto entry
        // 4.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.game.subState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, Phone.game.subState);
        assertEquals(4, Menu.selectedIndex);
    }

    @Test
    public void t4PlayOffersNewGameOrContinue() throws Exception {
        // Fire on entry 0 offers the choice, mode 5, with the cursor starting on the Continue
        // text; the right soft key cancels back to the main menu.
        Menu.setSelection(0);
        Phone.press(Phone.FIRE);
        assertEquals(5, GameState.menuMode);
        assertEquals(Game.idContinue[0], Menu.itemTexts[Menu.selectedIndex]);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, GameState.menuMode);
        // play(true) presses fire on Continue, which sets continueGame; play(false) moves up to
        // the new-game entry first, which clears it.
        Phone.play(true);
        assertTrue(Game.continueGame);
        Phone.leavePlay();
        Phone.play(false);
        assertFalse(Game.continueGame);
        Phone.leavePlay();
    }

    @Test
    public void t5WrapTextBreaksLinesAndWords() {
        // An equals sign forces a line break even when the width is ample.
        assertArrayEquals(new String[] {"ab", "cd"}, Menu.wrapText("ab=cd", 1000, Game.defaultFont));
        final int width = Game.defaultFont.stringWidth("one tw");
        // At the width of "one tw", lines break only at spaces, so "two" moves whole to the next
        // line.
        assertArrayEquals(new String[] {"one", "two", "three"}, Menu.wrapText("one two three", width, Game.defaultFont));
        // With chineseLocale set, lines break between characters, so the first line fills to
        // exactly "one tw"; the flag is static and shared with later tests, so it is reset
        // afterwards.
        Menu.chineseLocale = true;
        assertEquals("one tw", Menu.wrapText("one two three", width, Game.defaultFont)[0]);
        Menu.chineseLocale = false;
    }
}
