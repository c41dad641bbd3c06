/*
 * Holds the game's shared static data: a default font, the base images with a counter for each, a
 * table that maps sprite ids to rectangles of base images, frame ids assigned elsewhere, each
 * on-screen text in two languages, the settings and the saved progress. Every text array is
 * indexed by localeIndex, so entry 0 is English and entry 1 Chinese, in the same order as
 * localeNames. saveState and loadState copy the settings, the three high scores and the saved run
 * to and from a fixed 29-byte record, with ints written big-endian through writeInt and readInt.
 * resetState puts back the language and the progress defaults and leaves the other settings alone.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's data: frames, texts in each language, the settings and the saved state
public final class Game {
    /**
     * A small, plain, proportional font, created once when the class is first used.
     */
    public static final Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // Base images 0 to 20, and the bytes of resources up to 21 (the music)
    public static Image[] images = new Image[21];
    /**
     * One counter for each of the 21 base images, at the same index as images.
     */
    public static int[] imageRefCounts = new int[21];
    /**
     * Sized 22 while images is sized 21, so the music slot at index 21 has no matching image or
     * counter.
     */
    public static byte[][] resourceBytes = new byte[22][];

    // Sprite ids from 22: {base image, x, y, width, height, flags}
    public static final int[][] spriteSpecs = {
        {0, 0, 0, 24, 24, 0}, {0, 24, 0, 24, 24, 0}, {0, 48, 0, 24, 24, 0}, {0, 72, 0, 24, 24, 0},
        {0, 96, 0, 24, 24, 0}, {0, 120, 0, 24, 24, 0}, {0, 144, 0, 24, 24, 0}, {0, 168, 0, 24, 24, 0},
        {1, 0, 0, 16, 16, 0}, {1, 16, 0, 16, 16, 0}, {1, 32, 0, 16, 16, 0}, {1, 48, 0, 16, 16, 0},
        {1, 64, 0, 16, 16, 0}, {1, 80, 0, 16, 16, 0}, {1, 96, 0, 16, 16, 0}, {1, 112, 0, 16, 16, 0},
        {2, 0, 0, 10, 10, 0}, {2, 10, 0, 10, 10, 0}, {2, 20, 0, 10, 10, 0}, {2, 30, 0, 10, 10, 0},
        {2, 40, 0, 10, 10, 0}, {2, 50, 0, 10, 10, 0}, {2, 60, 0, 10, 10, 0}, {2, 70, 0, 10, 10, 0},
        {0, 0, 24, 24, 24, 0}, {0, 24, 24, 24, 24, 0}, {0, 48, 24, 24, 24, 0}, {0, 72, 24, 24, 24, 0},
        {0, 96, 24, 24, 24, 0}, {0, 120, 24, 24, 24, 0}, {0, 144, 24, 24, 24, 0}, {0, 168, 24, 24, 24, 0},
        {1, 0, 16, 16, 16, 0}, {1, 16, 16, 16, 16, 0}, {1, 32, 16, 16, 16, 0}, {1, 48, 16, 16, 16, 0},
        {1, 64, 16, 16, 16, 0}, {1, 80, 16, 16, 16, 0}, {1, 96, 16, 16, 16, 0}, {1, 112, 16, 16, 16, 0},
        {2, 0, 10, 10, 10, 0}, {2, 10, 10, 10, 10, 0}, {2, 20, 10, 10, 10, 0}, {2, 30, 10, 10, 10, 0},
        {2, 40, 10, 10, 10, 0}, {2, 50, 10, 10, 10, 0}, {2, 60, 10, 10, 10, 0}, {2, 70, 10, 10, 10, 0},
        {0, 0, 48, 24, 24, 0}, {0, 24, 48, 24, 24, 0}, {0, 48, 48, 24, 24, 0}, {0, 72, 48, 24, 24, 0},
        {0, 96, 48, 24, 24, 0}, {0, 120, 48, 24, 24, 0}, {0, 144, 48, 24, 24, 0}, {0, 168, 48, 24, 24, 0},
        {1, 0, 32, 16, 16, 0}, {1, 16, 32, 16, 16, 0}, {1, 32, 32, 16, 16, 0}, {1, 48, 32, 16, 16, 0},
        {1, 64, 32, 16, 16, 0}, {1, 80, 32, 16, 16, 0}, {1, 96, 32, 16, 16, 0}, {1, 112, 32, 16, 16, 0},
        {2, 0, 20, 10, 10, 0}, {2, 10, 20, 10, 10, 0}, {2, 20, 20, 10, 10, 0}, {2, 30, 20, 10, 10, 0},
        {2, 40, 20, 10, 10, 0}, {2, 50, 20, 10, 10, 0}, {2, 60, 20, 10, 10, 0}, {2, 70, 20, 10, 10, 0},
        {7, 0, 0, 12, 12, 0}, {7, 12, 0, 12, 12, 0}, {7, 24, 0, 12, 12, 0}, {7, 36, 0, 12, 12, 0},
        {7, 48, 0, 12, 12, 0}, {7, 60, 0, 12, 12, 0}, {7, 72, 0, 12, 12, 0}, {7, 84, 0, 12, 12, 0},
        {7, 96, 0, 12, 12, 0}, {7, 108, 0, 12, 12, 0}, {7, 120, 0, 12, 12, 0}, {7, 132, 0, 12, 12, 0},
        {7, 144, 0, 12, 12, 0}, {7, 156, 0, 12, 12, 0}, {8, 0, 0, 48, 48, 0}, {8, 48, 0, 48, 48, 0},
        {8, 96, 0, 48, 48, 0}, {9, 0, 0, 24, 24, 0}, {9, 24, 0, 24, 24, 0}, {9, 48, 0, 24, 24, 0},
        {9, 72, 0, 24, 24, 0}, {9, 96, 0, 24, 24, 0}, {9, 120, 0, 24, 24, 0}, {9, 0, 24, 24, 24, 0},
        {9, 24, 24, 24, 24, 0}, {9, 48, 24, 24, 24, 0}, {9, 72, 24, 24, 24, 0}, {9, 96, 24, 24, 24, 0},
        {9, 120, 24, 24, 24, 0}, {9, 0, 48, 24, 24, 0}, {9, 24, 48, 24, 24, 0}, {9, 48, 48, 24, 24, 0},
        {9, 72, 48, 24, 24, 0}, {9, 96, 48, 24, 24, 0}, {9, 120, 48, 24, 24, 0}, {10, 0, 0, 8, 8, 0},
        {10, 8, 0, 8, 8, 0}, {10, 16, 0, 8, 8, 0}, {10, 0, 8, 8, 8, 0}, {10, 8, 8, 8, 8, 0},
        {10, 16, 8, 8, 8, 0}, {10, 0, 16, 8, 8, 0}, {10, 8, 16, 8, 8, 0}, {10, 16, 16, 8, 8, 0},
        {10, 0, 24, 8, 8, 0}, {10, 8, 24, 8, 8, 0}, {10, 16, 24, 8, 8, 0}, {10, 0, 32, 8, 8, 0},
        {10, 8, 32, 8, 8, 0}, {10, 16, 32, 8, 8, 0}, {10, 0, 40, 8, 8, 0}, {10, 8, 40, 8, 8, 0},
        {10, 16, 40, 8, 8, 0}, {10, 0, 48, 8, 8, 0}, {10, 8, 48, 8, 8, 0}, {10, 16, 48, 8, 8, 0},
        {10, 0, 56, 8, 8, 0}, {10, 8, 56, 8, 8, 0}, {10, 16, 56, 8, 8, 0}, {11, 0, 0, 4, 4, 0},
        {11, 4, 0, 4, 4, 0}, {11, 0, 4, 6, 6, 0}, {11, 6, 4, 6, 6, 0}, {11, 0, 10, 8, 8, 0},
        {11, 8, 10, 8, 8, 0}, {11, 16, 10, 8, 8, 0}, {12, 0, 0, 20, 20, 0}, {12, 20, 0, 20, 20, 0},
        {12, 40, 0, 20, 20, 0}, {12, 60, 0, 20, 20, 0}, {12, 80, 0, 20, 20, 0}, {12, 100, 0, 20, 20, 0},
        {12, 120, 0, 20, 20, 0}, {12, 140, 0, 20, 20, 0}, {13, 0, 0, 7, 9, 0}, {13, 7, 0, 7, 9, 0},
        {13, 14, 0, 7, 9, 0}, {13, 21, 0, 7, 9, 0}, {13, 28, 0, 7, 9, 0}, {13, 35, 0, 7, 9, 0},
        {13, 42, 0, 7, 9, 0}, {13, 49, 0, 7, 9, 0}, {13, 56, 0, 7, 9, 0}, {13, 63, 0, 7, 9, 0},
        {19, 0, 0, 14, 18, 0}, {19, 14, 0, 14, 18, 0}, {19, 28, 0, 14, 18, 0}, {19, 42, 0, 14, 18, 0},
        {19, 56, 0, 14, 18, 0}, {19, 70, 0, 14, 18, 0}, {19, 84, 0, 14, 18, 0}, {19, 98, 0, 14, 18, 0},
        {19, 112, 0, 14, 18, 0}, {19, 126, 0, 14, 18, 0}, {18, 0, 0, 60, 14, 0}, {18, 0, 14, 80, 20, 0},
        {18, 0, 34, 10, 10, 0}, {18, 0, 44, 10, 10, 0}, {18, 0, 54, 10, 10, 0}, {18, 0, 64, 80, 14, 0},
        {18, 0, 78, 10, 8, 0}, {18, 0, 86, 10, 10, 0}, {18, 0, 96, 10, 9, 0},
    };

    // Frame ids, set by GameCanvas when it loads them
    public static int[] digitIds;
    public static int[] countdownDigits;
    public static int[] enemyFramesA, enemyFramesB, enemyFramesC;
    public static int[] enemyFramesD, enemyFramesE, enemyFramesF;
    public static int[] enemyFramesG, enemyFramesH, enemyFramesI;
    public static int[] droppedBombFrames, bombItemFrames, pointsItemFrames, energyItemFrames;
    public static int[] teleportItemFrames, lifeItemFrames, weaponItemFrames;
    public static int[] bossFrames;
    public static int[] playerFrames;
    /**
     * Two-dimensional, so each inner array is a separate frame sequence chosen by its first index.
     */
    public static int[][] thrustFrames;
    public static int[][] shotFrames;
    public static int[] hitEffect, killEffect, bossHitEffect;
    public static int[] tileIds;
    public static int[] tileGrid;
    public static int[] shieldFrames;
    public static int tileImage, mapCellImage;
    public static int scoreIcon, livesIcon, energyIcon, bombIcon, teleportIcon;
    public static int bonusBarImage, gameOverImage, readyImage;

    // Languages
    public static final String[] localeNames = {"en", "zh"};
    /**
     * Display names for choosing a language, at the same index as localeNames.
     */
    public static final String[] localeTitles = {"English", "中文"};
    /**
     * Index into localeNames and into every two-entry text array. loadState takes it straight from
     * record byte 0, and resetState sets it back to 0, which is English.
     */
    public static byte localeIndex;
    public static boolean showLocalePrompt;

    // Texts, one entry per language; '=' ends a line
    public static final String[] idMenu0 = {"Play", "开始游戏"};
    public static final String[] idMenu1 = {"High scores", "最高分"};
    public static final String[] idMenu2 = {"Options", "设置"};
    public static final String[] idMenu3 = {"How to play", "游戏说明"};
    public static final String[] idMenu4 = {"Exit", "退出"};
    public static final String[] idOpt0 = {"Sound", "声音"};
    public static final String[] idOpt1 = {"Vibration", "振动"};
    public static final String[] idOpt2 = {"Language", "语言"};
    public static final String[] idOpt3 = {"Auto-fire", "自动射击"};
    public static final String[] idOpt4 = {"Help", "帮助"};
    public static final String[] idOff = {"Off", "关"};
    public static final String[] idOn = {"On", "开"};
    public static final String[] idNewGame = {"New game", "新游戏"};
    public static final String[] idContinue = {"Continue", "继续游戏"};
    // One '^' line for each of GameState.symbolIds, in that order
    public static final String[] idHowToPlay = {
        "How to play==Destroy the mother ship and every enemy to clear a level. Large enemies split into smaller ones. Collect what they drop:==^bomb, drop it with #=^teleport, use it with *=^energy refill=^extra life=^bonus points=^better weapon==The fewer seconds a level takes, the bigger the time bonus.",
        "游戏说明==击毁母舰和所有敌人即可过关。大的敌人会分裂成小的。收集它们掉落的物品：==^炸弹，按#投放=^传送，按*使用=^补充能量=^额外生命=^奖励分数=^武器升级==过关越快，时间奖励越多。"
    };
    /**
     * Menu.wrapText splits these texts at each '='. Two '=' in a row leave an empty line, so the
     * title stands apart from the key list.
     */
    public static final String[] idHelp = {
        "Help==Left or 4: turn left=Right or 6: turn right=Up or 2: thrust=Down or 8: brake=Fire, 5 or 0: shoot=*: teleport=#: bomb=9: map=Right soft key: pause",
        "帮助==左或4：左转=右或6：右转=上或2：加速=下或8：减速=确认、5或0：射击=*：传送=#：炸弹=9：地图=右软键：暂停"
    };
    public static final String[] idExitConfirm = {"Exit the game?==Fire: yes=Right soft key: no", "退出游戏？==确认键：是=右软键：否"};
    public static final String[] pausedText = {"Paused, press fire", "暂停，按确认键继续"};
    public static final String[] loadingText = {"Loading...", "载入中..."};
    public static final String[] saveFailedText = {"Not enough memory to save", "存储空间不足，无法保存"};
    public static final String[] pauseMenuText = {"Paused==Right soft key: resume=Left soft key: menu", "暂停==右软键：继续=左软键：菜单"};
    public static final String[] timeBonusText = {"Time bonus", "时间奖励"};

    // Settings
    public static boolean soundEnabled;
    /**
     * Saved unchanged in record byte 2, next to the on/off flag in byte 1.
     */
    public static byte soundChoice;
    public static boolean vibrationEnabled;
    public static boolean autoFire;
    public static boolean continueGame;   // continue from the saved level
    /**
     * difficulty and launchMode are not part of the saved record, so they hold the int default 0
     * on each launch unless other code sets them.
     */
    public static int difficulty;
    public static int launchMode;

    // Saved progress
    public static int[] highScores = new int[3];
    /**
     * resetState sets this to 1, so a reset run begins at level 1.
     */
    public static int savedLevel;
    /**
     * resetState starts this at 25000, and the record stores it last, in bytes 25 to 28.
     */
    public static int savedNextLifeScore;
    public static int savedScore;

    // Loads the base image behind a frame id and hands the id back
    public static int loadFrame(final int id) {
        // Returning the id lets a caller load the image and keep the frame id in one expression.
        GameUtils.loadImage(id);
        return id;
    }

    // Fills the whole canvas with a colour
    public static void fillCanvas(final Graphics g, final int r, final int gr, final int b) {
        // The colour is set first and then covers the rectangle from 0,0 to GameState.canvasWidth
        // by canvasHeight.
        GameUtils.setColorRgb(g, r, gr, b);
        GameUtils.fillRect(g, 0, 0, GameState.canvasWidth, GameState.canvasHeight);
    }

    public static void clearLocalePrompt() {
        Game.showLocalePrompt = false;
    }

    public static int getRecordSize() {
        // Five single-byte fields plus six four-byte ints make 5 + 24 = 29 bytes, which is the
        // last offset used by saveState (25) plus 4.
        return 29;
    }

    // Record: language, sound, sound choice, vibration, auto-fire, three scores, level, score, next life score
    public static void saveState(final byte[] record) {
        // record must be at least getRecordSize() bytes long, or the writes past its end throw
        // ArrayIndexOutOfBoundsException.
        record[0] = Game.localeIndex;
        // Booleans are stored as 1 or 0, and loadState reads any non-zero byte as true.
        record[1] = (byte) (Game.soundEnabled ? 1 : 0);
        record[2] = Game.soundChoice;
        record[3] = (byte) (Game.vibrationEnabled ? 1 : 0);
        record[4] = (byte) (Game.autoFire ? 1 : 0);
        // The three scores fill bytes 5 to 16: i = 0, 1 and 2 give offsets 5, 9 and 13.
        for (int i = 0; i < 3; i++) {
            writeInt(record, 5 + 4 * i, Game.highScores[i]);
        }
        // These offsets continue right after the scores. loadState must use the same order, or
        // values land in the wrong fields.
        writeInt(record, 17, Game.savedLevel);
        writeInt(record, 21, Game.savedScore);
        writeInt(record, 25, Game.savedNextLifeScore);
    }

    public static void loadState(final byte[] record) {
        // Mirrors saveState field by field, so the record needs the same layout and at least 29
        // bytes.
        Game.localeIndex = record[0];
        Game.soundEnabled = record[1] != 0;
        Game.soundChoice = record[2];
        Game.vibrationEnabled = record[3] != 0;
        Game.autoFire = record[4] != 0;
        for (int i = 0; i < 3; i++) {
            Game.highScores[i] = readInt(record, 5 + 4 * i);
        }
        Game.savedLevel = readInt(record, 17);
        Game.savedScore = readInt(record, 21);
        Game.savedNextLifeScore = readInt(record, 25);
    }

    /**
     * Resets only the language and the saved run; sound, vibration, auto-fire and the high scores
     * keep their current values.
     */
    public static void resetState() {
        Game.localeIndex = 0;
        Game.savedLevel = 1;
        Game.savedScore = 0;
        Game.savedNextLifeScore = 25000;
    }

    // Big-endian
    public static int readInt(final byte[] data, final int off) {
        // Each byte is masked with 0xFF because Java bytes are signed. Without the mask, a byte
        // such as 0xA8 would widen to 0xFFFFFFA8 and overwrite the higher bytes in the OR.
        // Example: bytes 00 00 61 A8 give 0x61A8 = 25000.
        return (data[off] & 0xFF) << 24 | (data[off + 1] & 0xFF) << 16 | (data[off + 2] & 0xFF) << 8 | (data[off + 3] & 0xFF);
    }

    private static void writeInt(final byte[] data, final int off, final int value) {
        // Each cast keeps the low eight bits of its shift, so 25000 is stored as 00 00 61 A8.
        // Negative values come back intact because readInt rebuilds all 32 bits.
        data[off] = (byte) (value >> 24);
        data[off + 1] = (byte) (value >> 16);
        data[off + 2] = (byte) (value >> 8);
        data[off + 3] = (byte) value;
    }
}
