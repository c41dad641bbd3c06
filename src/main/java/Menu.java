/*
 * Runs two screens that share these static fields: an option list, and a scrolling text page that
 * opens over it. showItems sets up the list, pollSelection moves its selection by key bits (0x1
 * up, 0x2 down, 0x30 fire), and drawOptions draws it each frame. It draws either one entry between
 * side arrows or a column that scrolls toward the selection. showItemsAligned opens the page and
 * saves the list's box, updateInput scrolls the page, and resetMenu restores the box, so those two
 * calls go in pairs. wrapText splits '='-separated text into lines for the page.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The option list and the text page; a page opens over the list, which keeps its own state
public final class Menu {
    // Option list
    public static String[] itemTexts;
    /**
     * Index into itemTexts. showItems starts it at the first non-null entry, and pollSelection
     * moves it only onto non-null entries.
     */
    public static int selectedIndex;
    /**
     * Set by showItems to centre the entries; drawOptions adds rowHeight back to find the first
     * row.
     */
    public static int menuTop;
    /**
     * An extra vertical offset that showItems subtracts from menuTop and drawOptions adds back.
     * Unless menuTop is pinned to y, it shifts only the single-entry arrows, the list's bottom
     * band and the up arrow, not where the rows start.
     */
    public static int rowHeight;
    /**
     * Pixel shift applied to every row in list mode. drawOptions changes it by half a row per call
     * until the selected row is inside the box; showItems and clearItems reset it to 0.
     */
    public static int scrollOffset;
    /**
     * Bit 1 centres the entries, and bit 2 shows only the selected entry between side arrows.
     */
    public static int menuFlags;
    public static Font menuFont;
    public static int textAnchor;
    /**
     * In single-entry mode this turns on the side arrows; in list mode it gates the up arrow.
     */
    public static boolean scrollable;
    /**
     * One sprite per entry, at the same index as itemTexts: itemIcons for the selected row and
     * altIcons for the others. In list mode a negative id draws no icon.
     */
    public static short[] itemIcons;
    public static short[] altIcons;
    /**
     * An unselected entry at this index is drawn in the alt colour; -1 matches no entry.
     */
    public static int altIndex = -1;
    /**
     * Built by setCheck with one true entry. A checked row takes the mark colour, and markIcon is
     * drawn over it when markIcon is not -1.
     */
    public static boolean[] marked;
    public static int markIcon = -1;
    /**
     * padding is the arrow size and part of the text inset. setPadding also copies padding and
     * margin into arrowSize and arrowOffset.
     */
    public static int padding;
    public static int margin;
    /**
     * Row colours: normal for unselected entries, focus for the selected entry in a left-aligned
     * list, alt for altIndex, and mark for checked entries. bar and barAlt colour the outer and
     * inner arrow triangles.
     */
    public static int normalR, normalG, normalB;
    public static int focusR, focusG, focusB;
    public static int altR, altG, altB;
    public static int markR, markG, markB;
    public static int barR, barG, barB;
    public static int barAltR, barAltG, barAltB;

    // Text page
    public static String[] items;
    public static int menuY;
    /**
     * Pixel offset of the page's text, kept between scrollMax and 0; it gets more negative as the
     * reader moves down.
     */
    public static int scrollPos;
    /**
     * Zero when the page fits its box; otherwise the negative number of pixels by which its lines
     * overflow.
     */
    public static int scrollMax;
    public static int flags;
    public static Font listFont;
    /**
     * Holds the textStyle given to showItemsAligned.
     */
    public static int alpha;
    public static boolean rightSide;
    /**
     * Set by updateInput once the page rests at its last line.
     */
    public static boolean topArrowEnabled;
    public static int arrowSize;
    public static int arrowOffset;
    public static int colorR, colorG, colorB;
    public static int arrowR, arrowG, arrowB;
    public static int shadowR, shadowG, shadowB;

    // Both screens
    public static int menuX;
    public static int menuWidth;
    public static int menuHeight;
    /**
     * When true, wrapText breaks lines at any character instead of at spaces.
     */
    public static boolean chineseLocale;

    // The option list's box while a page covers it
    private static int listX;
    private static int listWidth;
    private static int listHeight;

    /**
     * Row pitch for both screens, always taken from menuFont. showItems must have set a font
     * before showItemsAligned or updateInput call this. Example: a 12-pixel font gives 14-pixel
     * rows.
     */
    public static int itemHeight() {
        return menuFont.getHeight() + 2;
    }

    public static void setLayout(final int offset) {
        Menu.rowHeight = offset;
    }

    public static void setPadding(final int inner, final int outer) {
        Menu.padding = inner;
        Menu.margin = outer;
        Menu.arrowSize = inner;
        Menu.arrowOffset = outer;
    }

    // The arrows' outer triangles
    public static void setNormalColor(final int r, final int g, final int b) {
        // The list's bar colour and the page's arrow colour both get this value.
        Menu.barR = Menu.arrowR = r;
        Menu.barG = Menu.arrowG = g;
        Menu.barB = Menu.arrowB = b;
    }

    // The arrows' inner triangles
    public static void setDimColor(final int r, final int g, final int b) {
        // The inner triangle is drawn just inside each outer one, so a different shade here gives
        // each arrow a border.
        Menu.barAltR = Menu.shadowR = r;
        Menu.barAltG = Menu.shadowG = g;
        Menu.barAltB = Menu.shadowB = b;
    }

    public static void setSelectedColor(final int r, final int g, final int b) {
        // In drawOptions, this colours the selected row of a left-aligned list; a centred list
        // draws its selected row in white on a blue box instead.
        Menu.focusR = r;
        Menu.focusG = g;
        Menu.focusB = b;
    }

    // The checked choice
    public static void setAccentColor(final int r, final int g, final int b) {
        // Colours both checked entries and the altIndex entry.
        Menu.altR = Menu.markR = r;
        Menu.altG = Menu.markG = g;
        Menu.altB = Menu.markB = b;
    }

    /**
     * Shows an option list in the given box; null entries are gaps that are neither drawn nor
     * selected. The list is centred vertically and the first entry is selected.
     */
    public static void showItems(final String[] texts, final int x, final int y, final int w, final int h, final int itemFlags, final Font font, final int r, final int g, final int b, final int textStyle, final boolean scroll) {
        // Stores all layout and colour values first, then clears any check mark and scroll left
        // from a previous list.
        Menu.itemTexts = texts;
        Menu.menuX = x;
        Menu.menuWidth = w;
        Menu.menuHeight = h;
        Menu.menuFlags = itemFlags;
        Menu.menuFont = font;
        Menu.normalR = r;
        Menu.normalG = g;
        Menu.normalB = b;
        Menu.textAnchor = textStyle;
        Menu.scrollable = scroll;
        Menu.marked = null;
        Menu.scrollOffset = 0;
        Menu.selectedIndex = 0;
        int count = 0;
        // Walks from the end, so selectedIndex ends on the lowest non-null index while count
        // tallies the non-null entries. For {null, "A", "B"} that gives index 1 and count 2. If
        // every entry is null, the index stays 0.
        for (int i = texts.length - 1; i >= 0; i--) {
            if (texts[i] != null) {
                Menu.selectedIndex = i;
                count++;
            }
        }
        // Centres the non-null rows in the box. Example: h = 100 and five rows of 14 pixels give y
        // + 15 - rowHeight. A list taller than the box is pinned to y.
        Menu.menuTop = y + (h - count * itemHeight()) / 2 - Menu.rowHeight;
        if (Menu.menuTop < y) {
            Menu.menuTop = y;
        }
    }

    public static void setSelection(final int index) {
        // There is no range or null check, so the caller must pass the index of a non-null entry.
        Menu.selectedIndex = index;
    }

    public static void setCheck(final int index) {
        // A new array is built on each call, so only one entry is checked at a time; itemTexts
        // must already be set.
        Menu.marked = new boolean[Menu.itemTexts.length];
        Menu.marked[index] = true;
    }

    public static void clearItems() {
        Menu.itemTexts = null;
        Menu.marked = null;
        Menu.selectedIndex = 0;
        Menu.scrollOffset = 0;
    }

    /**
     * Up and down move to the next entry that is not null; fire or -6 returns the selected index,
     * and anything else returns -1.
     */
    public static int pollSelection(final int keys, final int frameDelta) {
        // Fire is tested first, so fire held together with up or down returns the selection
        // without moving it.
        if ((keys & 0x30) != 0) {
            return Menu.selectedIndex;
        }
        int index = Menu.selectedIndex;
        // Up wins when both up and down are set.
        if ((keys & 0x1) != 0) {
            // Skips null gaps. Example: in {"A", null, "B"} at index 0, down passes index 1 and
            // lands on 2.
            do {
                index--;
            } while (index >= 0 && Menu.itemTexts[index] == null);
        }
        else if ((keys & 0x2) != 0) {
            do {
                index++;
            } while (index < Menu.itemTexts.length && Menu.itemTexts[index] == null);
        }
        // Walking past either end leaves the selection where it was, so the list does not wrap
        // around.
        if (index >= 0 && index < Menu.itemTexts.length) {
            Menu.selectedIndex = index;
        }
        return -1;
    }

    /**
     * Opens a text page over the option list, which gets its box back from resetMenu.
     */
    public static void showItemsAligned(final String[] lines, final int x, final int y, final int w, final int h, final int pageFlags, final Font font, final int r, final int g, final int b, final int textStyle, final boolean scroll) {
        // Saved before the shared fields are overwritten. Opening a second page without resetMenu
        // in between saves the first page's box in place of the list's.
        Menu.listX = Menu.menuX;
        Menu.listWidth = Menu.menuWidth;
        Menu.listHeight = Menu.menuHeight;
        Menu.items = lines;
        Menu.menuX = x;
        Menu.menuY = y;
        Menu.menuWidth = w;
        Menu.menuHeight = h;
        Menu.flags = pageFlags;
        Menu.listFont = font;
        Menu.colorR = r;
        Menu.colorG = g;
        Menu.colorB = b;
        Menu.alpha = textStyle;
        Menu.scrollPos = 0;
        // Negative overflow of the text: 10 lines of 14 pixels in a 100-pixel box give 100 - 140 =
        // -40.
        Menu.scrollMax = h - lines.length * itemHeight();
        // A page that fits cannot scroll, so the lower bound becomes 0.
        if (Menu.scrollMax > 0) {
            Menu.scrollMax = 0;
        }
        Menu.topArrowEnabled = false;
    }

    /**
     * Up and down scroll the page by one line between scrollMax and 0. The arrow points up once the
     * last line is reached, and down before that.
     */
    public static void updateInput(final int keys, final int frameDelta) {
        if ((keys & 0x1) != 0) {
            // Up moves scrollPos toward 0, which moves the text down to show earlier lines.
            Menu.scrollPos += itemHeight();
        }
        if ((keys & 0x2) != 0) {
            Menu.scrollPos -= itemHeight();
        }
        // Clamped to the range scrollMax..0 after both keys are handled. With scrollMax -40 and
        // 14-pixel rows, three presses of down give -14, -28, then -42, which is clamped to -40.
        if (Menu.scrollPos < Menu.scrollMax) {
            Menu.scrollPos = Menu.scrollMax;
        }
        if (Menu.scrollPos > 0) {
            Menu.scrollPos = 0;
        }
        // Also true from the first call on a page that fits, since scrollPos and scrollMax are
        // then both 0.
        Menu.topArrowEnabled = Menu.scrollPos == Menu.scrollMax;
    }

    public static void resetMenu() {
        // Restores the list's box only while a page is open, so a second call, or a call with no
        // page open, leaves the list unchanged.
        if (Menu.items != null) {
            Menu.menuX = Menu.listX;
            Menu.menuWidth = Menu.listWidth;
            Menu.menuHeight = Menu.listHeight;
        }
        Menu.items = null;
        Menu.scrollPos = 0;
    }

    /**
     * Splits a text into lines no wider than width: '=' ends a line, and words wrap as a whole,
     * except in Chinese, which breaks at any character.
     */
    public static String[] wrapText(final String text, final int width, final Font font) {
        final Vector lines = new Vector();
        int start = 0;
        // Using <= keeps a final empty piece: text ending in '=' adds an empty last line, and an
        // empty text gives one empty line.
        while (start <= text.length()) {
            int end = text.indexOf('=', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            // Each pass cuts a fitting line off the front and loops on the rest.
            while (font.stringWidth(line) > width) {
                int cut = line.length() - 1;
                // Shortens the line from the end until the prefix fits, stopping at one character.
                while (cut > 1 && font.stringWidth(line.substring(0, cut)) > width) {
                    cut--;
                }
                // Outside Chinese, the cut moves back to the last space at or before it. Example:
                // "Destroy the mother ship" cut at 14 becomes "Destroy the" at 11. A space at
                // index 0 is ignored.
                final int space = line.lastIndexOf(' ', cut);
                if (!Menu.chineseLocale && space > 0) {
                    cut = space;
                }
                lines.addElement(line.substring(0, cut));
                // trim drops the space that starts the remainder after a word break.
                line = line.substring(cut).trim();
            }
            lines.addElement(line);
            // Steps past the '=' itself.
            start = end + 1;
        }
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // A filled triangle with its point at (x, y): direction 0 up, 1 down, 2 left, 3 right
    public static void drawArrow(final Graphics g, final int x, final int y, final int size, final int direction) {
        // size is both the half-width of the base and the distance from point to base. Example: up
        // with size 4 at (10, 0) spans (6, 4) to (14, 4).
        switch (direction) {
            case 0: {
                g.fillTriangle(x, y, x - size, y + size, x + size, y + size);
                break;
            }
            case 1: {
                g.fillTriangle(x, y, x - size, y - size, x + size, y - size);
                break;
            }
            case 2: {
                g.fillTriangle(x, y, x + size, y - size, x + size, y + size);
                break;
            }
            default: {
                g.fillTriangle(x, y, x - size, y - size, x - size, y + size);
                break;
            }
        }
    }

    public static void drawOptions(Graphics graphics) {
        boolean singleItem = (Menu.menuFlags & 2) != 0;
        // The clip is saved and widened to the whole canvas so arrows and boxes outside the
        // caller's clip still show.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(0, 0, GameState.canvasWidth, GameState.canvasHeight);
        // Adds back the rowHeight subtracted in showItems, giving the first row's y.
        int top = Menu.menuTop + Menu.rowHeight;
        boolean centered = (Menu.menuFlags & 1) != 0;
        // Single-entry mode draws only the selected text, with arrows toward the neighbours
        // pollSelection could move to.
        if(singleItem) {
            String text = Menu.itemTexts[Menu.selectedIndex];
            int textWidth = GameUtils.textWidth(Menu.menuFont, text);
            // The arrows' centre height, padding above itemHeight below menuTop.
            int arrowY = Menu.menuTop + (Menu.itemHeight() - Menu.padding);
            int rightX;
            int leftX;
            if(centered) {
                int centerX = Menu.menuX + Menu.menuWidth / 2;
                if(Menu.itemIcons != null) {
                    GameUtils.drawSprite(graphics, Menu.itemIcons[Menu.selectedIndex], centerX, top + (GameUtils.textHeight(graphics.getFont()) >> 1));
                }

                GameUtils.drawTextCentered(graphics, text, centerX, top, Menu.normalR, Menu.normalG, Menu.normalB, Menu.textAnchor);
                // Each arrow's base sits margin pixels from the text, and its point sits padding
                // pixels further out.
                int textX = Menu.menuX + (Menu.menuWidth - textWidth >> 1);
                rightX = textX + textWidth + Menu.margin;
                leftX = textX - (Menu.padding + Menu.margin);
            } else {
                // The text is inset by padding + margin so that the left arrow, whose point is at
                // menuX, fits before it.
                int textX = Menu.menuX + Menu.padding + Menu.margin;
                if(Menu.itemIcons != null) {
                    GameUtils.drawSprite(graphics, Menu.itemIcons[Menu.selectedIndex], textX, top + (GameUtils.textHeight(graphics.getFont()) >> 1));
                }

                GameUtils.drawText(graphics, text, textX, top, Menu.normalR, Menu.normalG, Menu.normalB, Menu.textAnchor);
                leftX = Menu.menuX;
                rightX = Menu.menuX + textWidth + (Menu.margin << 1) + Menu.padding;
            }

            if(Menu.scrollable) {
                boolean hasPrevious = false;
                boolean hasNext = false;
                int index = Menu.selectedIndex;

                // Looks for a non-null entry before and after the selection; gaps alone do not
                // count as neighbours.
                while(index > 0) {
                    if(--index >= 0 && Menu.itemTexts[index] != null) {
                        hasPrevious = true;
                        break;
                    }
                }

                index = Menu.selectedIndex;

                while(index < Menu.itemTexts.length - 1) {
                    ++index;
                    if(index <= Menu.itemTexts.length - 1 && Menu.itemTexts[index] != null) {
                        hasNext = true;
                        break;
                    }
                }

                if(hasPrevious) {
                    GameUtils.setColorRgb(graphics, Menu.barR, Menu.barG, Menu.barB);
                    // Each arrow is drawn twice: an outer triangle in the bar colour, then one two
                    // sizes smaller in barAlt with its point moved one pixel toward the base,
                    // leaving an edge.
                    Menu.drawArrow(graphics, leftX, arrowY, Menu.padding, 2);
                    GameUtils.setColorRgb(graphics, Menu.barAltR, Menu.barAltG, Menu.barAltB);
                    Menu.drawArrow(graphics, leftX + 1, arrowY, Menu.padding - 2, 2);
                }

                if(hasNext) {
                    GameUtils.setColorRgb(graphics, Menu.barR, Menu.barG, Menu.barB);
                    Menu.drawArrow(graphics, rightX + Menu.padding, arrowY, Menu.padding, 3);
                    GameUtils.setColorRgb(graphics, Menu.barAltR, Menu.barAltG, Menu.barAltB);
                    Menu.drawArrow(graphics, rightX + Menu.padding - 1, arrowY, Menu.padding - 2, 3);
                }
            }
        } else {
            // List mode: rows start at top shifted by scrollOffset. Null entries take no space
            // because y advances only after a drawn row.
            int y = top + Menu.scrollOffset;
            int index = 0;
            int count = Menu.itemTexts.length;
            int rowHeight = Menu.itemHeight();
            graphics.setFont(Menu.menuFont);
            int scrollDirection = 0;
            boolean moreBelow = false;

            for(; index < count; ++index) {
                // -1 means no icon for this row.
                short icon = -1;
                if(index == Menu.selectedIndex) {
                    if(Menu.itemIcons != null) {
                        icon = Menu.itemIcons[index];
                    }
                } else if(Menu.altIcons != null) {
                    icon = Menu.altIcons[index];
                }

                String text = Menu.itemTexts[index];
                if(text != null) {
                    int red;
                    int green;
                    int blue;
                    if(index == Menu.selectedIndex) {
                        red = Menu.focusR;
                        green = Menu.focusG;
                        blue = Menu.focusB;
                        // The selected row sets the scroll direction: a row above the first row's
                        // slot moves rows down, and a row in or below the last row's band moves
                        // them up.
                        if(y < top) {
                            scrollDirection = 1;
                        } else if(y >= Menu.menuTop + Menu.menuHeight - rowHeight) {
                            scrollDirection = 2;
                        }
                    } else {
                        // Any unselected row that starts in the last row's band sets moreBelow,
                        // which feeds the down arrow.
                        if(y >= Menu.menuTop + Menu.menuHeight - rowHeight) {
                            moreBelow = true;
                        }

                        if(index == Menu.altIndex) {
                            red = Menu.altR;
                            green = Menu.altG;
                            blue = Menu.altB;
                        } else {
                            red = Menu.normalR;
                            green = Menu.normalG;
                            blue = Menu.normalB;
                        }
                    }

                    // A checked entry's colour wins over focus, alt and normal, but in a centred
                    // list the selected row is then redrawn in white.
                    if(Menu.marked != null && Menu.marked[index]) {
                        red = Menu.markR;
                        green = Menu.markG;
                        blue = Menu.markB;
                    }

                    if(centered) {
                        int centerX = Menu.menuX + Menu.menuWidth / 2;
                        if(icon >= 0) {
                            GameUtils.drawSprite(graphics, icon, centerX, y + (GameUtils.textHeight(graphics.getFont()) >> 1));
                        }

                        if(index == Menu.selectedIndex) {
                            int radius = GameUtils.textHeight(graphics.getFont());
                            // The box reaches up to 20 pixels past each side of the text, less
                            // when the text nearly fills the canvas. Canvas 176 and text 100 give
                            // freeSpace 38 and inset 20; text 170 gives freeSpace 3 and inset 1.
                            int freeSpace = GameState.canvasWidth - GameUtils.textWidth(graphics.getFont(), text) >> 1;
                            int inset = freeSpace > 20 ? 20 : freeSpace > 2 ? freeSpace - 2 : freeSpace;
                            // A white rounded box, one pixel larger on every side, frames a blue
                            // one. The extra squares make the top-left and bottom-right corners
                            // square, and the text is then drawn in white.
                            graphics.setColor(16777215);
                            graphics.fillRoundRect(centerX - (GameUtils.textWidth(graphics.getFont(), text) >> 1) - inset, y - 1 - 0, GameUtils.textWidth(graphics.getFont(), text) + (inset << 1), GameUtils.textHeight(graphics.getFont()) + 2, radius, radius);
                            graphics.fillRect(centerX - (GameUtils.textWidth(graphics.getFont(), text) >> 1) - inset, y - 1 - 0, radius >> 1, radius >> 1);
                            graphics.fillRect(centerX - (GameUtils.textWidth(graphics.getFont(), text) >> 1) - inset + GameUtils.textWidth(graphics.getFont(), text) + (inset << 1) - (radius >> 1), y - 1 + GameUtils.textHeight(graphics.getFont()) + 2 - (radius >> 1) - 0, radius >> 1, radius >> 1);
                            graphics.setColor(8, 91, 213);
                            graphics.fillRoundRect(centerX - (GameUtils.textWidth(graphics.getFont(), text) >> 1) - (inset - 1), y - 0 - 0, GameUtils.textWidth(graphics.getFont(), text) + (inset - 1 << 1), GameUtils.textHeight(graphics.getFont()) + 0, radius, radius);
                            graphics.fillRect(centerX - (GameUtils.textWidth(graphics.getFont(), text) >> 1) - (inset - 1), y - 0 - 0, radius >> 1, radius >> 1);
                            graphics.fillRect(centerX - (GameUtils.textWidth(graphics.getFont(), text) >> 1) - (inset - 1) + GameUtils.textWidth(graphics.getFont(), text) + (inset - 1 << 1) - (radius >> 1), y - 0 + GameUtils.textHeight(graphics.getFont()) + 0 - (radius >> 1) - 0, radius >> 1, radius >> 1);
                            red = 255;
                            green = 255;
                            blue = 255;
                        }

                        GameUtils.drawTextCentered(graphics, text, centerX, y + 0, red, green, blue, Menu.textAnchor);
                        if(Menu.marked != null && Menu.marked[index] && Menu.markIcon >= 0) {
                            GameUtils.drawSprite(graphics, Menu.markIcon, centerX, y + (GameUtils.textHeight(graphics.getFont()) >> 1));
                        }
                    } else {
                        int textX = Menu.menuX;
                        if(icon >= 0) {
                            GameUtils.drawSprite(graphics, icon, textX, y + (GameUtils.textHeight(graphics.getFont()) >> 1));
                        }

                        GameUtils.drawText(graphics, text, Menu.menuX, y, red, green, blue, Menu.textAnchor);
                        if(Menu.marked != null && Menu.marked[index] && Menu.markIcon >= 0) {
                            GameUtils.drawSprite(graphics, Menu.markIcon, textX, y + (GameUtils.textHeight(graphics.getFont()) >> 1));
                        }
                    }

                    y += rowHeight;
                }
            }

            // The list scrolls half a row per call, never less than one pixel, so a distant
            // selection scrolls into view over several frames. 14-pixel rows move 7 pixels each
            // time.
            int scrollStep = rowHeight >> 1;
            if(scrollStep <= 0) {
                scrollStep = 1;
            }

            switch(scrollDirection) {
            case 1:
                Menu.scrollOffset += scrollStep;
                break;
            case 2:
                Menu.scrollOffset -= scrollStep;
                break;
            default:
                break;
            }

            // Both scroll arrows share this x, just inside the right edge of the box.
            int arrowX = Menu.menuX + Menu.menuWidth - Menu.padding - 1;
            // An offset below 0 means rows have moved up past the top.
            if(Menu.scrollOffset < 0 && Menu.scrollable) {
                int arrowY = Menu.menuTop + 1;
                GameUtils.setColorRgb(graphics, Menu.barR, Menu.barG, Menu.barB);
                Menu.drawArrow(graphics, arrowX, arrowY, Menu.padding, 0);
                GameUtils.setColorRgb(graphics, Menu.barAltR, Menu.barAltG, Menu.barAltB);
                Menu.drawArrow(graphics, arrowX, arrowY + 1, Menu.padding - 2, 0);
            }

            if(moreBelow && !Menu.scrollable) {
                int arrowY = Menu.menuTop + Menu.menuHeight - 2;
                GameUtils.setColorRgb(graphics, Menu.barR, Menu.barG, Menu.barB);
                Menu.drawArrow(graphics, arrowX, arrowY, Menu.padding, 1);
                GameUtils.setColorRgb(graphics, Menu.barAltR, Menu.barAltG, Menu.barAltB);
                Menu.drawArrow(graphics, arrowX, arrowY - 1, Menu.padding - 2, 1);
            }
        }

        // Restores the caller's clip saved at the start.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
