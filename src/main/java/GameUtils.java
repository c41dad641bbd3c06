/*
 * Static helpers shared across the game: outlined text drawing, reading size-prefixed resources
 * into Game.resourceBytes, saving and loading one record in the "GameTest" record store,
 * reference-counted image loading, clipped drawing of image regions, and MIDI and vibration
 * control. Image ids below 22 index Game.images directly, while higher ids go through
 * Game.spriteSpecs, so every image helper first maps a sprite id to its base image. The resource
 * helpers share one static stream, so openResource, readChunk and closeResource run in that order
 * for one resource at a time. Music needs its bytes loaded by loadResourceBytes before playMusic
 * is called.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public final class GameUtils {
    /**
     * Shadow or outline color for drawText; it stays in effect until setTextColor changes it.
     */
    public static int colorR;
    
    public static int colorG;
    
    public static int colorB;
    
    /**
     * The one open resource stream, together with its read position and declared payload size,
     * shared by the private resource helpers.
     */
    public static InputStream resourceStream;
    
    public static int streamPos;
    
    public static int resourceSize;
    
    public static RecordStore recordStore;
    
    public static void setTextColor(final int r, final int g, final int b) {
        GameUtils.colorR = r;
        GameUtils.colorG = g;
        GameUtils.colorB = b;
    }
    
    /**
     * Keeps reading until len bytes have arrived or a read returns zero or less; an IOException
     * ends the loop silently and leaves the rest of the buffer untouched.
     */
    private static void readFully(final InputStream stream, final byte[] buffer, final int off, final int len) {
        try {
            int total = 0;
            int n;
            do {
                n = stream.read(buffer, total + off, len - total);
                total += n;
            } while (n > 0 && total < len);
        }
        catch (IOException ex) {}
    }
    
    // Opens a resource whose first four bytes hold the payload size
    private static int openResource(final int id) {
        // The resource is looked up as a slash followed by the decimal id, so id 7 opens /7.
        GameUtils.resourceStream = new DataInputStream(GameState.instance.getClass().getResourceAsStream("/" + id));
        final byte[] header = new byte[4];
        readFully(GameUtils.resourceStream, header, 0, 4);
        // Game.readInt turns the four header bytes into the payload length that callers then read.
        GameUtils.resourceSize = Game.readInt(header, 0);
        GameUtils.streamPos = 0;
        return GameUtils.resourceSize;
    }
    
    private static void closeResource() {
        if (GameUtils.resourceStream != null) {
            try {
                GameUtils.resourceStream.close();
            }
            catch (Exception ex) {}
            // Clearing the field makes a second close call a no-op.
            GameUtils.resourceStream = null;
        }
    }
    
    private static void readChunk(final byte[] buffer, final int off, final int len) {
        readFully(GameUtils.resourceStream, buffer, off, len);
        // The position moves by the requested length even if fewer bytes were read.
        GameUtils.streamPos += len;
    }
    
    public static boolean loadRecord() {
        boolean failed = false;
        try {
            if (GameUtils.recordStore == null) {
                // Opening with create set to false fails when no store exists; that lands in the
                // catch and resets the game state.
                GameUtils.recordStore = RecordStore.openRecordStore("GameTest", false);
            }
            final byte[] record = GameUtils.recordStore.getRecord(1);
            // A record shorter than Game.getRecordSize is treated like a missing save: the state
            // is reset and false is returned.
            if (record.length >= Game.getRecordSize()) {
                Game.loadState(record);
            }
            else {
                failed = true;
            }
        }
        catch (RecordStoreException e) {
            failed = true;
        }
        if (failed) {
            Game.resetState();
        }
        return !failed;
    }
    
    public static boolean saveRecord() {
        // The whole store is deleted before writing, and the result of the delete is ignored.
        deleteRecord();
        final byte[] record = new byte[Game.getRecordSize()];
        Game.saveState(record);
        try {
            if (GameUtils.recordStore == null) {
                GameUtils.recordStore = RecordStore.openRecordStore("GameTest", true);
            }
            // An empty store gets the record through addRecord, which gives it id 1 as loadRecord
            // expects; otherwise record 1 is overwritten.
            if (GameUtils.recordStore.getNumRecords() == 0) {
                GameUtils.recordStore.addRecord(record, 0, record.length);
            }
            else {
                GameUtils.recordStore.setRecord(1, record, 0, record.length);
            }
            return true;
        }
        catch (RecordStoreFullException ex) {
            // Only a full store raises the game-wide error with the localized save-failed text;
            // other store errors just return false.
            GameState.errored = true;
            GameState.errorMessage = pickString(Game.saveFailedText);
            return false;
        }
        catch (RecordStoreException e) {
            return false;
        }
    }
    
    private static boolean deleteRecord() {
        try {
            RecordStore.deleteRecordStore("GameTest");
            return true;
        }
        catch (RecordStoreException e) {
            return false;
        }
    }
    
    public static String pickString(final String[] options) {
        // Game.localeIndex must be a valid index into every string array passed here.
        return options[Game.localeIndex];
    }
    
    public static int textWidth(final Font font, final String text) {
        return font.stringWidth(text);
    }
    
    public static int textHeight(final Font font) {
        return font.getHeight();
    }
    
    // style bit 1 draws a shadow, bit 2 turns it into a full outline
    public static void drawText(final Graphics g, final String text, final int x, final int y, final int r, final int gr, final int b, final int style) {
        // Bit 2 only matters when bit 1 is set: style 3 draws four outline copies and then the
        // text, while style 1 draws one copy up and to the left.
        final boolean outline = (style & 0x1) != 0x0;
        final boolean heavy = (style & 0x2) != 0x0;
        if (outline) {
            setColorRgb(g, GameUtils.colorR, GameUtils.colorG, GameUtils.colorB);
            if (heavy) {
                g.drawString(text, x - 1, y, 0);
                g.drawString(text, x, y - 1, 0);
                g.drawString(text, x + 1, y, 0);
                g.drawString(text, x, y + 1, 0);
            }
            else {
                g.drawString(text, x - 1, y - 1, 0);
            }
        }
        // The main text goes last so it sits over the outline; MIDP treats anchor 0 as top-left.
        setColorRgb(g, r, gr, b);
        g.drawString(text, x, y, 0);
    }
    
    public static void drawTextCenteredOnScreen(final Graphics g, final String text, final int y, final int r, final int gr, final int b, final int style) {
        // Centers on GameState.centerX using the current font, so a 41-pixel string is shifted
        // left by 20.
        final int x = GameState.centerX - (textWidth(g.getFont(), text) >> 1);
        drawText(g, text, x, y, r, gr, b, style);
    }
    
    public static void drawTextCentered(final Graphics g, final String text, final int centerX, final int y, final int r, final int gr, final int b, final int style) {
        final int x = centerX - (textWidth(g.getFont(), text) >> 1);
        drawText(g, text, x, y, r, gr, b, style);
    }
    
    public static void setColor(final Graphics g, final int rgb) {
        g.setColor(rgb);
    }
    
    public static void setColorRgb(final Graphics g, final int r, final int gr, final int b) {
        g.setColor(r, gr, b);
    }
    
    public static void fillRect(final Graphics g, final int x, final int y, final int width, final int height) {
        g.fillRect(x, y, width, height);
    }
    
    // Ids from 22 upward refer to sprite specs cut out of a base image
    public static void loadImage(int id) {
        if (id < 0) {
            return;
        }
        if (id >= 22) {
            // Spec entry 0 names the base image, so loading or releasing a sprite counts against
            // that image.
            id = Game.spriteSpecs[id - 22][0];
        }
        if (id < 21) {
            // Only base ids below 21 are counted. The file is read on the first reference, and a
            // failed read is ignored, which leaves the slot null while the count stays raised.
            Game.imageRefCounts[id]++;
            if (Game.imageRefCounts[id] == 1) {
                try {
                    Game.images[id] = Image.createImage("/" + id);
                }
                catch (IOException ex) {}
            }
        }
        // Progress advances on every call, including calls that only raise a count.
        if (GameState.progressVisible) {
            GameState.updateProgress();
        }
    }
    
    public static void releaseImage(int id) {
        if (id < 0) {
            return;
        }
        if (id >= 22) {
            id = Game.spriteSpecs[id - 22][0];
        }
        // The count never drops below zero, and the image is dropped once it reaches zero, so each
        // release should match one loadImage.
        if (Game.imageRefCounts[id] > 0) {
            Game.imageRefCounts[id]--;
        }
        if (Game.imageRefCounts[id] == 0) {
            Game.images[id] = null;
        }
    }
    
    public static void drawSprite(final Graphics g, int id, int x, int y) {
        if (id < 0) {
            return;
        }
        // A spec row holds base image, source x, source y, width, height and flags, plus optional
        // x and y anchor offsets at entries 6 and 7 that are subtracted from the position. A width
        // or height of -1 means the full size of the base image.
        if (id >= 22) {
            final int spriteIndex = id - 22;
            final int imageId = Game.spriteSpecs[spriteIndex][0];
            final int sx = Game.spriteSpecs[spriteIndex][1];
            final int sy = Game.spriteSpecs[spriteIndex][2];
            int w = Game.spriteSpecs[spriteIndex][3];
            int h = Game.spriteSpecs[spriteIndex][4];
            final int flags = Game.spriteSpecs[spriteIndex][5];
            if (Game.spriteSpecs[spriteIndex].length >= 7) {
                x -= Game.spriteSpecs[spriteIndex][6];
            }
            if (Game.spriteSpecs[spriteIndex].length >= 8) {
                y -= Game.spriteSpecs[spriteIndex][7];
            }
            if (w == -1) {
                w = getImageWidth(imageId);
            }
            if (h == -1) {
                h = getImageHeight(imageId);
            }
            drawImageRegion(g, imageId, x, y, sx, sy, w, h, flags);
            return;
        }
        // Base images are drawn whole, anchored top-left.
        g.drawImage(Game.images[id], x, y, 0);
    }
    
    public static void drawSpriteFlags(final Graphics g, int id, int x, int y, final int flags) {
        if (id < 0) {
            return;
        }
        if (id >= 22) {
            final int spriteIndex = id - 22;
            final int imageId = Game.spriteSpecs[spriteIndex][0];
            final int sx = Game.spriteSpecs[spriteIndex][1];
            final int sy = Game.spriteSpecs[spriteIndex][2];
            int w = Game.spriteSpecs[spriteIndex][3];
            int h = Game.spriteSpecs[spriteIndex][4];
            // Same lookup as drawSprite, except that the caller's flags replace the flags stored
            // in the spec.
            if (Game.spriteSpecs[spriteIndex].length >= 7) {
                x -= Game.spriteSpecs[spriteIndex][6];
            }
            if (Game.spriteSpecs[spriteIndex].length >= 8) {
                y -= Game.spriteSpecs[spriteIndex][7];
            }
            if (w == -1) {
                w = getImageWidth(imageId);
            }
            if (h == -1) {
                h = getImageHeight(imageId);
            }
            drawImageRegion(g, imageId, x, y, sx, sy, w, h, flags);
            return;
        }
        // Base images go through drawImageRegion with the full image as the source, so mirroring
        // and clipping still apply.
        drawImageRegion(g, id, x, y, 0, 0, getImageWidth(id), getImageHeight(id), flags);
    }
    
    public static int getImageWidth(int id) {
        if (id < 0) {
            return 0;
        }
        // A fixed spec width wins; -1 falls back to the base image, which must already be loaded.
        if (id >= 22) {
            final int spriteIndex = id - 22;
            id = Game.spriteSpecs[spriteIndex][0];
            final int w = Game.spriteSpecs[spriteIndex][3];
            if (w != -1) {
                return w;
            }
        }
        return Game.images[id].getWidth();
    }
    
    public static int getImageHeight(int id) {
        if (id < 0) {
            return 0;
        }
        if (id >= 22) {
            final int spriteIndex = id - 22;
            id = Game.spriteSpecs[spriteIndex][0];
            final int h = Game.spriteSpecs[spriteIndex][4];
            if (h != -1) {
                return h;
            }
        }
        return Game.images[id].getHeight();
    }
    
    public static void drawImageRegion(final Graphics g, int id, final int x, final int y, int sx, int sy, int w, int h, final int flags) {
        if (id >= 22) {
            id = Game.spriteSpecs[id - 22][0];
        }
        // The destination box, at its unclamped size, is skipped when it lies wholly outside the
        // clip: with clip x at 0, a 16-wide region at x -16 is dropped but one at x -15 is drawn.
        if (x <= g.getClipX() - w || y <= g.getClipY() - h || x >= g.getClipX() + g.getClipWidth() || y >= g.getClipY() + g.getClipHeight()) {
            return;
        }
        final int imgW = getImageWidth(id);
        final int imgH = getImageHeight(id);
        // A source box entirely outside the image draws nothing.
        if (sx >= imgW || sy >= imgH || sx + w <= 0 || sy + h <= 0) {
            return;
        }
        // Clamp the source region to the image bounds
        if (sx < 0) {
            // For example, sx -3 with w 10 becomes sx 0 with w 7.
            w += sx;
            sx = 0;
        }
        if (sy < 0) {
            h += sy;
            sy = 0;
        }
        if (sx + w > imgW) {
            w = imgW - sx;
        }
        if (sy + h > imgH) {
            h = imgH - sy;
        }
        // flag 1 mirrors horizontally, flag 2 mirrors vertically
        if ((flags & 0x1) != 0x0) {
            g.drawRegion(Game.images[id], sx, sy, w, h, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x, y, 0);
        }
        else if ((flags & 0x2) != 0x0) {
            g.drawRegion(Game.images[id], sx, sy, w, h, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180, x, y, 0);
        }
        else {
            g.drawRegion(Game.images[id], sx, sy, w, h, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, 0);
        }
    }
    
    public static void loadResourceBytes(final int id) {
        // Bytes are cached per id, so repeat calls do not reread the resource until
        // unloadResourceBytes clears the slot.
        if (Game.resourceBytes[id] == null) {
            final int length = openResource(id);
            final byte[] buffer = new byte[length];
            readChunk(buffer, 0, length);
            closeResource();
            Game.resourceBytes[id] = buffer;
        }
    }
    
    public static void unloadResourceBytes(final int id) {
        Game.resourceBytes[id] = null;
    }
    
    public static void stopMusic() {
        // Sound and loop state are cleared first. Release errors are ignored, and the player
        // reference is dropped either way.
        GameState.currentSound = -1;
        GameState.loopPlayback = false;
        if (GameState.player != null) {
            try {
                GameState.player.stop();
                GameState.player.deallocate();
                GameState.player.close();
            }
            catch (Exception ex) {}
        }
        GameState.player = null;
    }
    
    public static void playMusic(final int id, final boolean loop) {
        // Does nothing while sound is disabled; otherwise any current player is stopped before the
        // new one starts.
        if (!Game.soundEnabled) {
            return;
        }
        if (GameState.player != null) {
            stopMusic();
        }
        startPlayer(id, loop);
    }
    
    private static void startPlayer(final int id, final boolean loop) {
        // The bytes must already be in Game.resourceBytes, loaded through loadResourceBytes.
        final byte[] bytes = Game.resourceBytes[id];
        try {
            GameState.player = Manager.createPlayer(new ByteArrayInputStream(bytes), "audio/midi");
            // A prefetched player is released again before the listener is attached.
            if (GameState.player.getState() == Player.PREFETCHED) {
                GameState.player.deallocate();
            }
            GameState.player.addPlayerListener(GameState.instance);
        }
        catch (Exception ex) {}
        // The current sound and loop flags are recorded even when creating the player failed.
        GameState.currentSound = id;
        GameState.soundLoop = loop;
        GameState.loopPlayback = loop;
        try {
            // UNREALIZED falls through into the prefetch case, so a fresh player is realized,
            // prefetched and started. An already prefetched player starts directly, and any other
            // state returns without starting.
            switch (GameState.player.getState()) {
                case Player.PREFETCHED: {
                    break;
                }
                case Player.UNREALIZED: {
                    GameState.player.realize();
                }
                case Player.REALIZED: {
                    GameState.player.prefetch();
                    break;
                }
                default: {
                    return;
                }
            }
            GameState.player.start();
        }
        catch (Exception ex2) {}
    }
    
    public static void vibrate(final int duration) {
        // Any running vibration is cancelled first; a zero duration stops vibration, and errors
        // from the display are ignored.
        stopVibrate();
        try {
            Display.getDisplay(GameState.callback).vibrate(duration);
        }
        catch (Exception ex) {}
    }
    
    public static void stopVibrate() {
        try {
            Display.getDisplay(GameState.callback).vibrate(0);
        }
        catch (Exception ex) {}
    }
}
