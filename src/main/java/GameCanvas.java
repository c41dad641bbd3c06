/*
 * Drives both the title-screen backdrop and the playing screen of an arcade game. It preloads
 * frame ids into static Game arrays and animates a few monsters behind the menu. During play it
 * advances the player, shots, monsters, dropped items and effects on each update, then paints the
 * wrapping tiled world, the HUD and a minimap. updatePlaying and paintPlaying alternate through
 * awaitingPaint, so a new update waits until the previous frame has been painted. After initLevel,
 * play moves through gameState values 2 (level banner), 1 (active play), 4 (level cleared, time
 * bonus) and 3 (game over) by way of changeState.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends GameState {
   /**
    * Wall-clock time in ms of the previous play update. frameTime holds the gap between two
    * updates, clamped to at most 150 ms in updatePlaying.
    */
   public static long lastFrameTime = 0L;
   public static long frameTime = 0L;
   /**
    * Simulated clock in ms, advanced by timeStep on each update rather than by wall time. Every
    * spawn, death, banner and explosion timer compares against this value.
    */
   private int gameTime;
   /**
    * Index 0 is the number of load steps done and index 1 is the total. preloadData raises index 0
    * and finally sets it equal to index 1.
    */
   private int[] loadProgress = new int[2];
   // Set once an update has run, cleared again when the frame has been painted.
   private boolean awaitingPaint = false;
   /**
    * Menu world size is twice the screen, set in setupMenuScene. Play world size is three tile
    * images on each axis, set in enterTimedState.
    */
   public int worldWidth;
   public int worldHeight;
   private Vector sprites;
   private Random random;
   /**
    * Per-frame delays of 100 ms shared by every menu monster.
    */
   private int[] menuDelays;
   /**
    * Milliseconds added to gameTime per update; set to 20 for both menu and play.
    */
   private int timeStep;
   /**
    * -1 while initLevel builds the level, then 1, 2, 3 or 4 as set by changeState.
    */
   private int gameState;
   private int stateElapsed;
   /**
    * Recomputed by handleInput at the start of every play update; at most one of the four flags is
    * true at a time.
    */
   public boolean thrustHeld;
   public boolean brakeHeld;
   public boolean leftHeld;
   public boolean rightHeld;
   private boolean playerDying;
   public PlayerSprite player;
   public int screenWidth;
   public int screenHeight;
   /**
    * Screen position of the top-left background tile. updatePlaying keeps it in the range from
    * minus one tile size to 0 on each axis.
    */
   private int tileOffsetX;
   private int tileOffsetY;
   /**
    * World coordinate shown at the left screen edge: the player x minus half the screen, raised
    * once by worldWidth when negative.
    */
   public int cameraX;
   public int cameraY;
   /**
    * Non-null from spawnBoss until the boss-death sequence ends; timed monster spawning only runs
    * while it is set.
    */
   private Monster boss;
   /**
    * Live count of non-boss monsters; the timed spawner stops adding monsters once it reaches 20.
    */
   private int enemyCount;
   private Vector shots;
   private Vector effects;
   /**
    * gameTime at which the level banner state began. Zero means not yet set, which hides the
    * banner and blocks the switch to play.
    */
   private int levelStartTime;
   private int stateStartTime;
   /**
    * Milliseconds of bonus left. It starts at 120000 in restartLevel, drains by timeStep in state
    * 1 and stops at 0.
    */
   private int timeBonus;
   private int deathTime;
   /**
    * Reset on each timed spawn and on each kill, so kills also delay the next timed spawn.
    */
   private int lastSpawnTime;
   private int spawnInterval;
   /**
    * While true, updatePlaying spawns explosions on the boss every 125 ms and removes it after
    * 3000 ms.
    */
   private boolean bossDying;
   private int bossDeathTime;
   private int lastBossExplosion;
   /**
    * Static pause flag. While set, updatePlaying runs no simulation and paintPlaying shows only
    * the pause text.
    */
   public static boolean playPaused;
   private int[] itemFrames;
   /**
    * Replaced by spawnBoss with three 100 ms delays and by every dropItem with two; each sprite
    * receives the array current at its creation.
    */
   private int[] bonusDelays;
   private int[] effectDelays;
   private int[] fastDelays;
   private int[] normalDelays;
   private int[] slowDelays;
   /**
    * Cumulative chance table used by dropItem; its seven entries sum to 100.
    */
   private int[] itemWeights;
   /**
    * -1 means no shake. A positive value counts down the frames left to shake in paintPlaying; 0
    * marks the last frame, after which it returns to -1.
    */
   private int shakeTimer = -1;
   public boolean barBlink = false;
   public boolean showMap = true;
   /**
    * Minimap size in pixels. It is computed on the first drawMap call as ten cells wide and
    * square, and stays shared by all instances.
    */
   public static int mapWidth = 0;
   public static int mapHeight = mapWidth;

   public GameCanvas(Kry kry) {
      super(kry);
   }

   /**
    * Clears load progress before the base intro setup shows anything.
    */
   public final void setupIntro() {
      super.setupIntro();
      this.resetProgress();
      GameState.hideProgress();
   }

   private void resetProgress() {
      this.loadProgress[0] = 0;
      this.loadProgress[1] = 14;
      this.gameTime = 0;
   }

   /**
    * Loads every frame id the game needs into static Game fields in a fixed order, advancing
    * loadProgress[0] after each group. An exception is only printed, so a failure leaves the
    * remaining fields as they were and progress short of the total.
    */
   private void preloadData() {
      this.loadProgress[0]++;

      try {
         Game.digitIds = new int[10];

         // Digit frames come from ten consecutive ids, so digitIds[d] is the image for digit d, as
         // drawDigits requires.
         for(int index = 0; index < 10; ++index) {
            Game.digitIds[index] = Game.loadFrame(168 + index);
         }

         this.loadProgress[0]++;
         this.loadProgress[0]++;
         Game.enemyFramesA = new int[8];
         Game.enemyFramesB = new int[8];
         Game.enemyFramesC = new int[8];
         Game.enemyFramesD = new int[8];
         Game.enemyFramesE = new int[8];
         Game.enemyFramesF = new int[8];
         Game.enemyFramesG = new int[8];
         Game.enemyFramesH = new int[8];
         Game.enemyFramesI = new int[8];
         this.loadProgress[0]++;

         // Nine enemy frame sets, each eight frames from consecutive blocks of eight ids. For
         // example, index 3 loads 25 into set A and 33 into set B.
         for(int index = 0; index < 8; ++index) {
            Game.enemyFramesA[index] = Game.loadFrame(22 + index);
            Game.enemyFramesB[index] = Game.loadFrame(30 + index);
            Game.enemyFramesC[index] = Game.loadFrame(38 + index);
            Game.enemyFramesD[index] = Game.loadFrame(46 + index);
            Game.enemyFramesE[index] = Game.loadFrame(54 + index);
            Game.enemyFramesF[index] = Game.loadFrame(62 + index);
            Game.enemyFramesG[index] = Game.loadFrame(70 + index);
            Game.enemyFramesH[index] = Game.loadFrame(78 + index);
            Game.enemyFramesI[index] = Game.loadFrame(86 + index);
         }

         this.loadProgress[0]++;
         // Each item kind is a two-frame animation taken from consecutive ids.
         Game.droppedBombFrames = new int[2];
         Game.droppedBombFrames[0] = Game.loadFrame(94);
         Game.droppedBombFrames[1] = Game.loadFrame(95);
         Game.bombItemFrames = new int[2];
         Game.bombItemFrames[0] = Game.loadFrame(96);
         Game.bombItemFrames[1] = Game.loadFrame(97);
         Game.pointsItemFrames = new int[2];
         Game.pointsItemFrames[0] = Game.loadFrame(98);
         Game.pointsItemFrames[1] = Game.loadFrame(99);
         Game.energyItemFrames = new int[2];
         Game.energyItemFrames[0] = Game.loadFrame(100);
         Game.energyItemFrames[1] = Game.loadFrame(101);
         this.loadProgress[0]++;
         Game.teleportItemFrames = new int[2];
         Game.teleportItemFrames[0] = Game.loadFrame(102);
         Game.teleportItemFrames[1] = Game.loadFrame(103);
         Game.lifeItemFrames = new int[2];
         Game.lifeItemFrames[0] = Game.loadFrame(104);
         Game.lifeItemFrames[1] = Game.loadFrame(105);
         Game.weaponItemFrames = new int[2];
         Game.weaponItemFrames[0] = Game.loadFrame(106);
         Game.weaponItemFrames[1] = Game.loadFrame(107);
         this.loadProgress[0]++;
         Game.scoreIcon = Game.loadFrame(196);
         this.loadProgress[0]++;
         Game.bossFrames = new int[3];
         Game.bossFrames[0] = Game.loadFrame(108);
         Game.bossFrames[1] = Game.loadFrame(109);
         Game.bossFrames[2] = Game.loadFrame(110);
         this.loadProgress[0]++;
         // tileImage and tileIds[0] load the same id. tileImage supplies the tile size used for
         // camera and offset maths, and tileGrid holds the nine cells of the 3 by 3 world.
         Game.tileImage = Game.loadFrame(3);
         Game.tileIds = new int[3];
         Game.tileIds[0] = Game.loadFrame(3);
         Game.tileIds[1] = Game.loadFrame(4);
         Game.tileIds[2] = Game.loadFrame(5);
         Game.tileGrid = new int[9];
         Game.mapCellImage = Game.loadFrame(6);
         Game.shieldFrames = new int[2];
         Game.shieldFrames[0] = Game.loadFrame(14);
         Game.shieldFrames[1] = Game.loadFrame(15);
         this.loadProgress[0]++;
         Game.bombIcon = Game.loadFrame(190);
         Game.teleportIcon = Game.loadFrame(191);
         Game.bonusBarImage = Game.loadFrame(193);
         Game.gameOverImage = Game.loadFrame(189);
         Game.countdownDigits = new int[10];

         for(int index = 0; index < 10; ++index) {
            Game.countdownDigits[index] = Game.loadFrame(178 + index);
         }

         Game.readyImage = Game.loadFrame(188);
         Game.loadFrame(192);
         Game.energyIcon = Game.loadFrame(194);
         this.loadProgress[0]++;
         // Eight rows of three frames each, taken from consecutive blocks of three ids starting at
         // 129.
         Game.thrustFrames = new int[8][3];

         for(int index = 0; index < 3; ++index) {
            Game.thrustFrames[0][index] = Game.loadFrame(129 + index);
            Game.thrustFrames[1][index] = Game.loadFrame(132 + index);
            Game.thrustFrames[2][index] = Game.loadFrame(135 + index);
            Game.thrustFrames[3][index] = Game.loadFrame(138 + index);
            Game.thrustFrames[4][index] = Game.loadFrame(141 + index);
            Game.thrustFrames[5][index] = Game.loadFrame(144 + index);
            Game.thrustFrames[6][index] = Game.loadFrame(147 + index);
            Game.thrustFrames[7][index] = Game.loadFrame(150 + index);
         }

         this.loadProgress[0]++;
         // Rows 0 and 1 fill only two of their three slots, so their third entry keeps Java's
         // default int value of 0.
         Game.shotFrames = new int[3][3];

         for(int index = 0; index < 2; ++index) {
            Game.shotFrames[0][index] = Game.loadFrame(153 + index);
         }

         for(int index = 0; index < 2; ++index) {
            Game.shotFrames[1][index] = Game.loadFrame(155 + index);
         }

         for(int index = 0; index < 3; ++index) {
            Game.shotFrames[2][index] = Game.loadFrame(157 + index);
         }

         this.loadProgress[0]++;
         Game.playerFrames = new int[8];

         for(int index = 0; index < 8; ++index) {
            Game.playerFrames[index] = Game.loadFrame(160 + index);
         }

         this.loadProgress[0]++;
         Game.livesIcon = Game.loadFrame(195);
         // Forces progress to the total, whatever the number of steps counted above.
         this.loadProgress[0] = this.loadProgress[1];
      } catch (Exception exception) {
         System.out.println("Exception lancee dans SplashScreen (prechargeDonnees) ! " + exception.getMessage());
      }

   }

   // Picks a random tile for each grid cell; tile 0 is used at most once.
   private void randomizeTiles() {
      boolean firstTileUsed = false;

      // Each cell draws from 0 to 2 until a 0 appears, then from 1 to 2 only. For example, draws
      // 2, 0, 0 become tiles 2, 0, then a redraw from 1 to 2 for the third cell.
      for(int index = 0; index < Game.tileGrid.length; ++index) {
         int tile;
         if(firstTileUsed) {
            tile = this.randomInRange(1, 2);
         } else {
            tile = this.randomInRange(0, 2);
         }

         Game.tileGrid[index] = Game.tileIds[tile];
         if(tile == 0) {
            firstTileUsed = true;
         }
      }

   }

   public final void onPause() {
      super.onPause();
   }

   /**
    * Frames must be loaded before setupMenuScene, because the menu monsters are built from them.
    * Music id 21 is loaded and then played on a loop after the base resume.
    */
   public final void onResume() {
      this.preloadData();
      this.setupMenuScene();
      super.onResume();
      GameUtils.loadResourceBytes(21);
      GameUtils.playMusic(21, true);
   }

   /**
    * Builds the menu backdrop: a world twice the screen size, one boss sprite placed at (screen
    * width, screen height), which is the centre of that world, and six small monsters at random
    * positions. All of them share menuDelays.
    */
   private void setupMenuScene() {
      this.worldWidth = this.getWidth() << 1;
      this.worldHeight = this.getHeight() << 1;
      this.random = new Random();
      this.sprites = new Vector();
      this.menuDelays = new int[8];

      for(int index = 0; index < 8; ++index) {
         this.menuDelays[index] = 100;
      }

      Monster monster = new Monster((byte)3, this.getWidth(), this.getHeight(), 3, Game.bossFrames, this.menuDelays, true, true, 0, this);
      this.sprites.addElement(monster);
      this.addMenuMonster((byte)2);
      this.addMenuMonster((byte)0);
      this.addMenuMonster((byte)1);
      this.addMenuMonster((byte)1);
      this.addMenuMonster((byte)2);
      this.addMenuMonster((byte)2);
      // Restarts the menu clock so the new sprites animate from time 0 in updateMenu.
      this.gameTime = 0;
      this.timeStep = 20;
      this.randomizeTiles();
   }

   /**
    * Returns a value from min to max inclusive. The remainder of nextInt lies between -(n-1) and
    * n-1 with n = max + 1 - min, and abs folds it into 0 to n-1; for example, (0, 2) gives 0, 1 or
    * 2. max must be at least min, because n = 0 makes the modulo throw.
    */
   public final int randomInRange(int min, int max) {
      return min + Math.abs(this.random.nextInt() % (max + 1 - min));
   }

   private void addMenuMonster(byte kind) {
      // Picks one of three frame sets for the kind. Kinds other than 1 and 2 use the kind 0 sets.
      int variant = this.randomInRange(0, 2);
      int x = this.randomInRange(0, this.worldWidth);
      int y = this.randomInRange(0, this.worldHeight);
      Monster monster;
      switch(kind) {
      case 0:
         monster = new Monster(kind, x, y, 8, variant == 0?Game.enemyFramesA:(variant == 1?Game.enemyFramesD:Game.enemyFramesG), this.menuDelays, true, false, 0, this);
         break;
      case 1:
         monster = new Monster(kind, x, y, 8, variant == 0?Game.enemyFramesB:(variant == 1?Game.enemyFramesE:Game.enemyFramesH), this.menuDelays, true, false, 0, this);
         break;
      case 2:
         monster = new Monster(kind, x, y, 8, variant == 0?Game.enemyFramesC:(variant == 1?Game.enemyFramesF:Game.enemyFramesI), this.menuDelays, true, false, 0, this);
         break;
      default:
         monster = new Monster(kind, x, y, 8, variant == 0?Game.enemyFramesA:(variant == 1?Game.enemyFramesD:Game.enemyFramesG), this.menuDelays, true, false, 0, this);
      }

      this.sprites.addElement(monster);
   }

   /**
    * Advances the menu clock by timeStep and lets each backdrop sprite move inside the world
    * bounds before the base menu logic runs.
    */
   public final byte updateMenu() {
      this.gameTime += this.timeStep;

      for(int index = 0; index < this.sprites.size(); ++index) {
         ((Sprite)this.sprites.elementAt(index)).stepInBounds(this.gameTime, this);
      }

      return super.updateMenu();
   }

   /**
    * Paints the menu backdrop as up to four tiles from tileGrid[0..3] in a 2 by 2 block, drawing
    * the extra ones only when the canvas is larger than one tile on that axis. Sprites follow,
    * then the menu list for sub-states 1 to 4 or the options screen for any other.
    */
   public final void paintSubState(Graphics graphics) {
      Game.fillCanvas(graphics, 0, 0, 0);
      int tileWidth = GameUtils.getImageWidth(Game.tileImage);
      int tileHeight = GameUtils.getImageHeight(Game.tileImage);
      GameUtils.drawSpriteFlags(graphics, Game.tileGrid[0], 0, 0, 0);
      if(GameState.canvasWidth > tileWidth) {
         GameUtils.drawSpriteFlags(graphics, Game.tileGrid[1], tileWidth, 0, 0);
      }

      if(GameState.canvasHeight > tileHeight) {
         GameUtils.drawSpriteFlags(graphics, Game.tileGrid[2], 0, tileHeight, 0);
      }

      if(GameState.canvasWidth > tileWidth && GameState.canvasHeight > tileHeight) {
         GameUtils.drawSpriteFlags(graphics, Game.tileGrid[3], tileWidth, tileHeight, 0);
      }

      for(int index = 0; index < this.sprites.size(); ++index) {
         ((Sprite)this.sprites.elementAt(index)).draw(graphics);
      }

      switch(super.subState) {
      case 1:
      case 2:
      case 3:
         this.paintMenuList(graphics);
         return;
      case 4:
         this.paintMenuList(graphics);
         return;
      default:
         Menu.drawOptions(graphics);
      }

   }

   public final void exitTitle() {
      super.exitTitle();
   }

   /**
    * Builds the level before the base state switch, so the first play update finds player, vectors
    * and gameState ready.
    */
   public final void enterPlaying() {
      this.initLevel();
      super.enterPlaying();
   }

   /**
    * Inserts the score into the three-entry high-score table at the first rank it strictly beats,
    * shifting lower entries down and dropping the last. For example, {500, 300, 100} with score
    * 400 becomes {500, 400, 300}; a tie does not enter.
    */
   public final void exitPlaying() {
      for(int rank = 0; rank < 3; ++rank) {
         if(this.player.score > Game.highScores[rank]) {
            System.arraycopy(Game.highScores, rank, Game.highScores, rank + 1, 3 - rank - 1);
            Game.highScores[rank] = this.player.score;
            break;
         }
      }

      // Level and next life score are stored before saveRecord so the record includes them.
      Game.savedLevel = this.player.level;
      Game.savedNextLifeScore = this.player.nextLifeScore;
      GameUtils.saveRecord();
      this.shakeTimer = 0;
      super.exitPlaying();
   }

   /**
    * Paints one play frame. When paused it shows only the wrapped pause text. Otherwise it draws
    * the shake offset, the background tiles, state-dependent sprites and banners, and the HUD.
    * Exceptions are swallowed, and awaitingPaint is cleared on every path so updates can continue.
    */
   public final void paintPlaying(Graphics graphics) {
      super.paintPlaying(graphics);

      try {
         if(playPaused && this.gameState == 1) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            // The wrapped lines are centred as a block: the first line starts half the block
            // height above mid-screen, and each following line sits one font height lower.
            String[] lines = Menu.wrapText(GameUtils.pickString(Game.pauseMenuText), GameState.areaWidth, GameState.font);

            for(int line = 0; line < lines.length; ++line) {
               GameUtils.drawTextCenteredOnScreen(graphics, lines[line], (GameState.canvasHeight >> 1) - lines.length * GameUtils.textHeight(GameState.font) / 2 + line * GameUtils.textHeight(GameState.font), 255, 255, 255, 0);
            }

            // Cleared on this early return as well; otherwise updatePlaying would keep returning
            // at its first check.
            this.awaitingPaint = false;
            return;
         }

         int shakeX = 0;
         int shakeY = 0;
         // Cycles four diagonal offsets of 3 pixels by shakeTimer modulo 4, one step per painted
         // frame.
         if(this.shakeTimer > 0) {
            --this.shakeTimer;
            if(this.shakeTimer % 4 == 0) {
               shakeX = 3;
               shakeY = 3;
            } else if(this.shakeTimer % 4 == 1) {
               shakeX = -3;
               shakeY = 3;
            } else if(this.shakeTimer % 4 == 2) {
               shakeX = 3;
               shakeY = -3;
            } else {
               shakeX = -3;
               shakeY = -3;
            }

            // Shifts everything drawn until the matching translate after the world, so the HUD is
            // not shaken.
            graphics.translate(shakeX, shakeY);
         }

         int tileWidth = GameUtils.getImageWidth(Game.tileImage);
         int tileHeight = GameUtils.getImageHeight(Game.tileImage);
         // Finds which of the 3 by 3 tiles holds the camera's top-left corner; tileGrid index =
         // column + row * 3. For example, with tiles 100 wide and cameraX 250, column is 2, the
         // next column is (2 + 1) % 3 = 0, and the first tile starts at tileOffsetX = -50.
         int column = this.cameraX / GameUtils.getImageWidth(Game.tileGrid[0]);
         int row = this.cameraY / GameUtils.getImageHeight(Game.tileGrid[0]);
         GameUtils.drawSpriteFlags(graphics, Game.tileGrid[column + row * 3], this.tileOffsetX, this.tileOffsetY, 0);
         int secondX;
         // A second column is drawn only when it starts on screen. The modulo 3 wraps past the
         // right world edge back to column 0.
         if((secondX = this.tileOffsetX + tileWidth) < GameState.canvasWidth) {
            GameUtils.drawSpriteFlags(graphics, Game.tileGrid[(column + 1) % 3 + row * 3], secondX, this.tileOffsetY, 0);
         }

         int secondY;
         if((secondY = this.tileOffsetY + tileHeight) < GameState.canvasHeight) {
            GameUtils.drawSpriteFlags(graphics, Game.tileGrid[column + (row + 1) % 3 * 3], this.tileOffsetX, secondY, 0);
         }

         if(secondX < GameState.canvasWidth && secondY < GameState.canvasHeight) {
            GameUtils.drawSpriteFlags(graphics, Game.tileGrid[(column + 1) % 3 + (row + 1) % 3 * 3], secondX, secondY, 0);
         }

         int thirdX;
         // A third column and row cover canvases wider or taller than two tiles minus the offset.
         if((thirdX = this.tileOffsetX + 2 * tileWidth) < GameState.canvasWidth) {
            GameUtils.drawSpriteFlags(graphics, Game.tileGrid[(column + 2) % 3 + row * 3], thirdX, this.tileOffsetY, 0);
            GameUtils.drawSpriteFlags(graphics, Game.tileGrid[(column + 2) % 3 + (row + 1) % 3 * 3], thirdX, this.tileOffsetY + tileHeight, 0);
         }

         int thirdY;
         if((thirdY = this.tileOffsetY + 2 * tileHeight) < GameState.canvasHeight) {
            GameUtils.drawSpriteFlags(graphics, Game.tileGrid[column + (row + 2) % 3 * 3], this.tileOffsetX, thirdY, 0);
            GameUtils.drawSpriteFlags(graphics, Game.tileGrid[(column + 1) % 3 + (row + 2) % 3 * 3], this.tileOffsetX + tileWidth, thirdY, 0);
         }

         if(thirdX < GameState.canvasWidth && thirdY < GameState.canvasHeight) {
            GameUtils.drawSpriteFlags(graphics, Game.tileGrid[(column + 2) % 3 + (row + 2) % 3 * 3], thirdX, thirdY, 0);
         }

         // States 1 and 4 draw monsters and items, the player, shots, effects and the minimap.
         // State 3 draws only effects and the centred game-over image. State 2 shows just the
         // tiles and the level banner below.
         switch(this.gameState) {
         case 1:
         case 4:
            for(int index = 0; index < this.sprites.size(); ++index) {
               ((Sprite)this.sprites.elementAt(index)).draw(graphics);
            }

            this.player.draw(graphics);

            for(int index = 0; index < this.shots.size(); ++index) {
               ((AnimatedSprite)this.shots.elementAt(index)).draw(graphics);
            }

            for(int index = 0; index < this.effects.size(); ++index) {
               ((Sprite)this.effects.elementAt(index)).draw(graphics);
            }

            this.drawMap(graphics);
            break;
         case 3:
            for(int index = 0; index < this.effects.size(); ++index) {
               ((Sprite)this.effects.elementAt(index)).draw(graphics);
            }

            GameUtils.drawSpriteFlags(graphics, Game.gameOverImage, this.getWidth() - GameUtils.getImageWidth(Game.gameOverImage) >> 1, this.getHeight() - GameUtils.getImageHeight(Game.gameOverImage) >> 1, 0);
            break;
         default:
            break;
         }

         // Undoes the shake translation. When the counter has just reached 0, the shake is marked
         // idle.
         if(this.shakeTimer >= 0) {
            graphics.translate(-shakeX, -shakeY);
            if(this.shakeTimer == 0) {
               this.shakeTimer = -1;
            }
         }

         // The level-cleared screen shows the time bonus in whole seconds; for example, 45678 ms
         // is shown as "45s X 1000Pts".
         if(this.gameState == 4) {
            GameUtils.drawSpriteFlags(graphics, Game.bonusBarImage, (GameState.canvasWidth - GameUtils.getImageWidth(Game.bonusBarImage)) / 2, (GameState.canvasHeight - GameUtils.getImageHeight(Game.bonusBarImage)) / 4 - GameUtils.getImageHeight(Game.bonusBarImage), 0);
            GameUtils.drawSpriteFlags(graphics, Game.readyImage, (GameState.canvasWidth - GameUtils.getImageWidth(Game.readyImage)) / 2, (GameState.canvasHeight - GameUtils.getImageHeight(Game.bonusBarImage)) / 4 + 4, 0);
            graphics.setColor(16777215);
            GameUtils.drawTextCenteredOnScreen(graphics, GameUtils.pickString(Game.timeBonusText), GameState.canvasHeight * 3 / 4, 255, 255, 255, 0);
            GameUtils.drawTextCenteredOnScreen(graphics, Integer.toString(this.timeBonus / 1000) + "s X 1000Pts", GameState.canvasHeight * 3 / 4 + GameState.font.getHeight(), 255, 255, 255, 0);
         }

         // The level number banner appears only after changeState(2) has set levelStartTime.
         if(this.gameState == 2 && this.levelStartTime > 0) {
            String levelText = Integer.toString(this.player.level);
            int bannerY = (GameState.canvasHeight - GameUtils.getImageHeight(Game.bonusBarImage) - GameUtils.getImageHeight(Game.countdownDigits[0])) / 2;
            GameUtils.drawSpriteFlags(graphics, Game.bonusBarImage, (this.getWidth() - GameUtils.getImageWidth(Game.bonusBarImage)) / 2, bannerY, 0);
            drawDigits(graphics, Game.countdownDigits, (this.getWidth() - levelText.length() * GameUtils.getImageWidth(Game.countdownDigits[0])) / 2, bannerY + GameUtils.getImageHeight(Game.countdownDigits[0]) + 4, levelText, 0);
         }

         // The score row sits below the energy row and is padded with leading zeros to nine
         // digits; for example, score 1234 gets five zeros. Scores longer than nine digits get
         // none.
         int hudY = GameUtils.getImageHeight(Game.energyIcon) + 4;
         GameUtils.drawSpriteFlags(graphics, Game.scoreIcon, 1, 1 + hudY, 0);
         String scoreText = Integer.toString(this.player.score);
         drawDigits(graphics, Game.digitIds, 1 + GameUtils.getImageWidth(Game.scoreIcon), 1 + hudY, scoreText, 9 - scoreText.length());
         // Leaves room at the right edge for the lives icon and one digit image.
         int livesX = GameState.canvasWidth - GameUtils.getImageWidth(Game.livesIcon) - GameUtils.getImageWidth(Game.digitIds[0]) - 1;
         GameUtils.drawSpriteFlags(graphics, Game.livesIcon, livesX, 1, 0);
         // PlayerSprite.lives is drawn as a single digit image, so it must stay between 0 and 9.
         GameUtils.drawSpriteFlags(graphics, Game.digitIds[PlayerSprite.lives], this.getWidth() - GameUtils.getImageWidth(Game.digitIds[0]), 1, 0);
         GameUtils.drawSpriteFlags(graphics, Game.energyIcon, 1, 1, 0);
         // The bar spans from the energy icon to the lives icon.
         int barWidth = livesX - GameUtils.getImageWidth(Game.energyIcon) - 4;
         graphics.setColor(36694);
         graphics.fillRect(GameUtils.getImageWidth(Game.energyIcon) + 2, 3, barWidth, 4);
         // For player.ticks from 1 to 32 the bar takes a different colour, and a toggled outline
         // blinks on alternate frames.
         if(this.player.ticks < 33 && this.player.ticks > 0) {
            this.barBlink = !this.barBlink;
            if(this.barBlink) {
               graphics.setColor(16777215);
               graphics.drawRect(GameUtils.getImageWidth(Game.energyIcon) + 2, 3, barWidth, 3);
            }

            graphics.setColor(16711680);
         } else {
            graphics.setColor(65138);
         }

         // The fill treats 100 ticks as full; for example, ticks 50 with barWidth 84 fills 40
         // pixels.
         graphics.fillRect(GameUtils.getImageWidth(Game.energyIcon) + 4, 4, this.player.ticks * (barWidth - 4) / 100, 2);
         int iconY = GameUtils.getImageHeight(195) + 3;
         if(this.player.hasTeleport) {
            GameUtils.drawSpriteFlags(graphics, Game.teleportIcon, this.getWidth() - GameUtils.getImageWidth(Game.bombIcon) - GameUtils.getImageWidth(Game.teleportIcon) - 3, 1 + iconY, 0);
         }

         if(this.player.hasBomb) {
            GameUtils.drawSpriteFlags(graphics, Game.bombIcon, this.getWidth() - GameUtils.getImageWidth(Game.bombIcon) - 1, 1 + iconY, 0);
         }
      } catch (Exception exception) {
      }

      this.awaitingPaint = false;
   }

   /**
    * Draws the minimap at offset (20, 20): the grid first, then monster dots, then the player
    * marker on top.
    */
   private void drawMap(Graphics graphics) {
      if(this.showMap) {
         if(mapWidth == 0) {
            mapWidth = 10 * GameUtils.getImageWidth(Game.mapCellImage);
            mapHeight = mapWidth;
         }

         drawMapGrid(graphics);

         for(int index = 0; index < this.sprites.size(); ++index) {
            Sprite sprite;
            // Only sprites that are not items are drawn, and they must be Monsters for the cast in
            // drawMonsterOnMap.
            if(!(sprite = (Sprite)this.sprites.elementAt(index)).isItem()) {
               this.drawMonsterOnMap((Monster)sprite, graphics);
            }
         }

         this.drawPlayerOnMap(this.player, graphics);
      }

   }

   /**
    * Lays out a 10 by 10 block of cell images starting at (20, 20), row by row.
    */
   private static void drawMapGrid(Graphics graphics) {
      int x = 20;
      int y = 20;

      for(int row = 0; row < 10; ++row) {
         for(int column = 0; column < 10; ++column) {
            GameUtils.drawSpriteFlags(graphics, Game.mapCellImage, x, y, 0);
            x += GameUtils.getImageWidth(Game.mapCellImage);
         }

         x = 20;
         y += GameUtils.getImageHeight(Game.mapCellImage);
      }

   }

   /**
    * Scales world coordinates to map pixels and keeps the 3 by 3 marker inside the map with a
    * 1-pixel margin. For example, with world 300 and map 100, x = 150 maps to 70; a result at or
    * past 117 is clamped to 116.
    */
   private void drawPlayerOnMap(PlayerSprite playerSprite, Graphics graphics) {
      int x = playerSprite.x * mapWidth / this.worldWidth + 20;
      int y = playerSprite.y * mapHeight / this.worldHeight + 20;
      if(x + 3 >= mapWidth + 20) {
         x = mapWidth + 20 - 3 - 1;
      } else if(x <= 20) {
         x = 21;
      }

      if(y + 3 >= mapHeight + 20) {
         y = mapHeight + 20 - 3 - 1;
      } else if(y <= 20) {
         y = 21;
      }

      graphics.setColor(16777215);
      graphics.fillRect(x, y, 3, 3);
      // A single pixel beside the marker shows the facing direction.
      switch(playerSprite.facing) {
      case 0:
         graphics.drawLine(x + 1, y - 1, x + 1, y - 1);
         return;
      case 1:
         graphics.drawLine(x + 3, y - 1, x + 3, y - 1);
         return;
      case 2:
         graphics.drawLine(x + 3, y + 1, x + 3, y + 1);
         return;
      case 3:
         graphics.drawLine(x + 3, y + 3, x + 3, y + 3);
         return;
      case 4:
         graphics.drawLine(x + 1, y + 3, x + 1, y + 3);
         return;
      case 5:
         graphics.drawLine(x - 1, y + 3, x - 1, y + 3);
         return;
      case 6:
         graphics.drawLine(x - 1, y + 1, x - 1, y + 1);
         return;
      case 7:
         graphics.drawLine(x - 1, y - 1, x - 1, y - 1);
         break;
      default:
         break;
      }

   }

   /**
    * Computes map coordinates relative to the map and adds the 20-pixel offset only when drawing.
    * Kinds 0 to 2 get a 2 by 2 dot and kind 3 a 4 by 4 block; any other kind is not drawn.
    */
   private void drawMonsterOnMap(Monster monster, Graphics graphics) {
      int x = monster.x * mapWidth / this.worldWidth;
      int y = monster.y * mapHeight / this.worldHeight;
      switch(monster.kind) {
      case 0:
      case 1:
      case 2:
         if(x + 2 >= mapWidth) {
            x = mapWidth - 2 - 1;
         } else if(x <= 0) {
            x = 1;
         }

         if(y + 2 >= mapHeight) {
            y = mapHeight - 2 - 1;
         } else if(y <= 0) {
            y = 1;
         }

         graphics.setColor(16711680);
         graphics.fillRect(x + 20, y + 20, 2, 2);
         break;
      case 3:
         if(x + 4 >= mapWidth) {
            x = mapWidth - 4 - 1;
         } else if(x <= 0) {
            x = 1;
         }

         if(y + 4 >= mapHeight) {
            y = mapHeight - 4 - 1;
         } else if(y <= 0) {
            y = 1;
         }

         graphics.setColor(46589);
         graphics.fillRect(x + 20, y + 20, 4, 4);
         return;
      default:
         break;
      }

   }

   /**
    * Runs one play tick. It returns 0 until the last frame is painted, handles pause input, reads
    * keys, then advances the current gameState. It returns 2 when key 32 is pressed while paused
    * or during game over, and otherwise returns what the base updatePlaying gives.
    */
   public final byte updatePlaying() {
      if(this.awaitingPaint) {
         return 0;
      }

      // Set before any work, so this tick counts as pending until paintPlaying clears it.
      this.awaitingPaint = true;

      try {
         if(this.gameState == 1 && playPaused) {
            // Unpausing pops the pause input and pushes input 4, clears keys, and restarts the
            // sound that was stored when pausing.
            if(isPressed(64)) {
               GameState.popInput();
               Menu.resetMenu();
               GameState.pushInput((byte)4);
               playPaused = !playPaused;
               GameState.clearKeys();
               if(GameState.currentSound != -1) {
                  GameUtils.playMusic(GameState.currentSound, GameState.soundLoop);
               }

               return 0;
            }

            if(isPressed(32)) {
               return 2;
            }

            return 0;
         }

         // Refreshes the direction flags before the player moves in this tick.
         this.handleInput();
         this.gameTime += this.timeStep;
         frameTime = System.currentTimeMillis() - lastFrameTime;
         if(frameTime > 150L) {
            frameTime = 150L;
         }

         lastFrameTime = System.currentTimeMillis();
         switch(this.gameState) {
         case 1:
            if(isPressed(262144)) {
               this.showMap = !this.showMap;
            }

            // Fire or autofire sets a shot delay of 250 and asks the player for an attack at once
            // with the flag true.
            if((isPressed(16912) || Game.autoFire) && !this.playerDying) {
               this.player.shotDelay = 250;
               this.player.spawnAttack(this.shots, this.gameTime, true);
            }

            if(isPressed(128) && !this.playerDying) {
               this.player.applyTeleport(this.gameTime);
            }

            // A bomb can only be dropped while one is held; clearing the flag allows one drop per
            // pickup.
            if(isPressed(256) && !this.playerDying && this.player.hasBomb) {
               this.dropBomb(this.player.x, this.player.y);
               this.player.hasBomb = false;
            }

            if(isPressed(32)) {
               if(this.gameState == -1) {
                  break;
               }

               GameState.clearKeys();
            }

            // Pausing pushes input 2 and stops the music. currentSound is saved around stopMusic
            // so the unpause branch above can restart it.
            if(isPressed(64)) {
               playPaused = !playPaused;
               GameState.pushInput((byte)2);
               if(Game.soundEnabled) {
                  int sound = GameState.currentSound;
                  GameUtils.stopMusic();
                  GameState.currentSound = sound;
               }
            }
            break;
         default:
            break;
         }

         // Keys are cleared while paused so presses are not replayed on resume.
         if(playPaused) {
            GameState.clearKeys();
            return 0;
         }

         switch(this.gameState) {
         case 1:
            // shotsQueued is zeroed as soon as fire is released without autofire. Below it drops
            // by one only when spawnAttack reports a shot.
            if(!isHeld(16912) && !Game.autoFire) {
               this.player.shotsQueued = 0;
            }
            break;
         default:
            break;
         }

         switch(this.gameState) {
         case 1:
         case 4: {
            // One second after the level is cleared, the level rises, the player resets,
            // changeState(2) rebuilds the level and the tiles are reshuffled. The break skips the
            // rest of this case.
            if(this.gameState == 4) {
               if(this.gameTime - this.stateStartTime > 1000) {
                  this.player.level++;
                  this.player.reset(false, 0, false);
                  this.changeState(2);
                  this.randomizeTiles();
                  break;
               }
            } else {
               this.stateElapsed += this.timeStep;
               // The bonus drains by one step per tick but never goes below 0.
               if(this.timeBonus > this.timeStep) {
                  this.timeBonus -= this.timeStep;
               } else {
                  this.timeBonus = 0;
               }

               if(!this.playerDying) {
                  this.player.updateMovement();
               }

               if(this.player.shotsQueued > 0 && !this.playerDying && this.player.spawnAttack(this.shots, this.gameTime, false)) {
                  this.player.shotsQueued--;
               }

               // Items live in the same vector, so the level only clears once every monster, the
               // boss and every item are gone.
               if(this.sprites.size() < 1) {
                  this.changeState(4);
               }
            }

            // Centres the camera on the player, adding the world size once when the result is
            // negative.
            this.player.step(this.gameTime);
            this.cameraX = this.player.x - this.getWidth() / 2;
            if(this.cameraX < 0) {
               this.cameraX += this.worldWidth;
            }

            this.cameraY = this.player.y - this.getHeight() / 2;
            if(this.cameraY < 0) {
               this.cameraY += this.worldHeight;
            }

            // Java's remainder keeps the sign of -cameraX, so the offset lies between minus one
            // tile and 0; for example, cameraX 250 with tiles 100 wide gives -50.
            this.tileOffsetX = -this.cameraX % GameUtils.getImageWidth(Game.tileImage);
            this.tileOffsetY = -this.cameraY % GameUtils.getImageHeight(Game.tileImage);
            // Timed spawns need a living boss, fewer than 20 enemies and a full interval since the
            // last spawn. spawnMonster places kind 0 on the boss and ignores the coordinates
            // passed here.
            if(this.boss != null && this.enemyCount < 20 && this.gameTime - this.lastSpawnTime > this.spawnInterval) {
               this.spawnMonster((byte)0, 0, 0, this.gameTime);
               ++this.enemyCount;
               this.lastSpawnTime = this.gameTime;
            }

            // Each shot advances, and off-screen shots are removed. The index is decremented after
            // each removal so the next shot is not skipped.
            for(int shotIndex = 0; shotIndex < this.shots.size(); ++shotIndex) {
               AnimatedSprite shot;
               (shot = (AnimatedSprite)this.shots.elementAt(shotIndex)).update(this.gameTime);
               if(shot.isOffscreen(this)) {
                  this.shots.removeElementAt(shotIndex--);
               } else {
                  for(int spriteIndex = 0; spriteIndex < this.sprites.size(); ++spriteIndex) {
                     Sprite target;
                     if(!(target = (Sprite)this.sprites.elementAt(spriteIndex)).isItem() && shot.overlaps(target.drawX, target.drawY, target.boundWidth, target.boundHeight)) {
                        // Shots in mode 4 stay in the vector and go on to test the following
                        // targets; any other shot is removed at its first hit.
                        if(shot.mode != 4) {
                           this.shots.removeElementAt(shotIndex--);
                        }

                        if(target.countDown(shot.damage)) {
                           // The cast assumes every sprite that is not an item is a Monster.
                           // Dropped items must report isItem.
                           Monster monster = (Monster)target;
                           switch(monster.kind) {
                           case 0: {
                              // The split count cycles 2, 3, 4 with the level: 1 gives 2, 3 gives
                              // 4, 4 gives 2 again.
                              int spawned = (this.player.level - 1) % 3 + 2;

                              for(int count = 0; count < spawned; ++count) {
                                 this.spawnMonster((byte)1, monster.x, monster.y, this.gameTime);
                              }

                              // The split adds its children and subtracts the parent; for example,
                              // level 1 gives 2 children for a net enemyCount gain of 1.
                              this.enemyCount += spawned - 1;
                              this.spawnEffect(monster.x - (GameUtils.getImageWidth(Game.hitEffect[0]) - target.width) / 2, monster.y - (GameUtils.getImageHeight(Game.hitEffect[0]) - target.height) / 2, Game.hitEffect);
                              this.sprites.removeElementAt(spriteIndex--);
                              this.dropItem(target);
                              this.player.addScore(target.points);
                              break;
                           }
                           case 1: {
                              int spawned = (this.player.level - 1) % 3 + 2;

                              for(int count = 0; count < spawned; ++count) {
                                 this.spawnMonster((byte)2, monster.x, monster.y, this.gameTime);
                              }

                              // Together with the decrement in the common handling below, the net
                              // gain is spawned minus 1, the same as for kind 0.
                              this.enemyCount += spawned;
                           }
                           // Kind 1 continues with the common kill handling below.
                           default:
                              --this.enemyCount;
                              this.spawnEffect(monster.x - (GameUtils.getImageWidth(Game.killEffect[0]) - target.width) / 2, monster.y - (GameUtils.getImageHeight(Game.killEffect[0]) - target.height) / 2, Game.killEffect);
                              this.sprites.removeElementAt(spriteIndex--);
                              this.dropItem(target);
                              this.player.addScore(target.points);
                              break;
                           case 3:
                              // A boss kill only starts the dying sequence; the boss stays in the
                              // vector until the 3000 ms removal below. A 120-frame shake starts
                              // unless one is already running.
                              if(!this.bossDying) {
                                 this.bossDying = true;
                                 this.bossDeathTime = this.gameTime;
                                 this.lastBossExplosion = this.gameTime;
                                 this.player.addScore(target.points);
                                 if(this.shakeTimer < 0) {
                                    this.shakeTimer = 120;
                                 }
                              }
                              break;
                           }

                           // Every kill restarts the timed spawn interval.
                           this.lastSpawnTime = this.gameTime;
                        } else if(((Monster)target).kind == 3) {
                           int frameWidth = GameUtils.getImageWidth(Game.shotFrames[0][0]);
                           int frameHeight = GameUtils.getImageHeight(Game.shotFrames[0][0]);
                           this.spawnEffect(shot.x + (shot.dx << 2) + this.cameraX + this.randomInRange(0, 2 * frameWidth) - GameUtils.getImageWidth(Game.bossHitEffect[0]) / 2, shot.y + (shot.dy << 2) + this.cameraY + this.randomInRange(0, 2 * frameHeight) - GameUtils.getImageHeight(Game.bossHitEffect[0]) / 2, Game.bossHitEffect);
                        }

                        if(shot.mode != 4) {
                           break;
                        }
                     }
                  }
               }
            }

            // Set when the player touches a monster without dying; used only for vibration.
            boolean hurt = false;

            for(int spriteIndex = 0; spriteIndex < this.sprites.size(); ++spriteIndex) {
               Sprite sprite = (Sprite)this.sprites.elementAt(spriteIndex);
               if(this.player.overlaps(sprite.drawX, sprite.drawY, sprite.boundWidth, sprite.boundHeight)) {
                  // Items touching the player go to player.collectItem as Wanderers. Any other
                  // contact either starts the death sequence, when countDown(3) is true,
                  // or only counts as hurt for vibration.
                  if(sprite.isItem()) {
                     this.player.collectItem((Wanderer)sprite);
                  } else if(this.player.countDown(3)) {
                     this.spawnEffect(this.cameraX + (GameState.canvasWidth - GameUtils.getImageWidth(Game.bossHitEffect[0])) / 2, this.cameraY + (GameState.canvasHeight - GameUtils.getImageHeight(Game.bossHitEffect[0])) / 2, Game.bossHitEffect);
                     this.playerDying = true;
                     this.player.animToggle = false;
                     this.player.active = false;
                     this.deathTime = this.gameTime;
                     if(this.shakeTimer < 0) {
                        this.shakeTimer = 40;
                     }
                  } else {
                     hurt = true;
                  }
               }

               // Sprites marked finished are removed here; all others advance one step.
               if(sprite.finished) {
                  this.sprites.removeElementAt(spriteIndex--);
               } else {
                  sprite.step(this.gameTime);
               }
            }

            if(Game.vibrationEnabled && hurt) {
               GameUtils.vibrate(200);
            }

            // After 1.5 s of dying the player respawns while lives is above 0, spending one.
            // Otherwise the game-over state begins.
            if(this.playerDying) {
               if(this.gameTime - this.deathTime > 1500) {
                  this.playerDying = false;
                  if(PlayerSprite.lives > 0) {
                     --PlayerSprite.lives;
                     this.player.reset(true, this.gameTime, true);
                  } else {
                     this.changeState(3);
                  }
               }

               if(Game.vibrationEnabled && hurt) {
                  GameUtils.stopVibrate();
               }
            }

            // Reads the boss from index 0. restartLevel adds the boss first and every later sprite
            // is appended, so it stays at index 0 until this removal. Clearing boss stops timed
            // spawning.
            if(this.bossDying) {
               if(this.gameTime - this.lastBossExplosion > 125) {
                  this.lastBossExplosion = this.gameTime;
                  Sprite bossSprite = (Monster)this.sprites.elementAt(0);
                  int effectWidth = GameUtils.getImageWidth(Game.bossHitEffect[0]);
                  int effectHeight = GameUtils.getImageHeight(Game.bossHitEffect[0]);
                  this.spawnEffect(bossSprite.x + this.randomInRange(0, bossSprite.width) - effectWidth / 2, bossSprite.y + this.randomInRange(0, bossSprite.height) - effectHeight / 2, Game.bossHitEffect);
               }

               if(this.gameTime - this.bossDeathTime > 3000) {
                  this.bossDying = false;
                  this.sprites.removeElementAt(0);
                  this.boss = null;
               }
            }

            // step returns true when an effect has finished, and that effect is removed.
            for(int index = 0; index < this.effects.size(); ++index) {
               if(((Sprite)this.effects.elementAt(index)).step(this.gameTime)) {
                  this.effects.removeElementAt(index--);
               }
            }
            break;
         }
         case 2:
            // During the banner the camera adds the world size, so it stays non-negative. Play
            // starts 500 ms after levelStartTime, with the clock restarted at 0 and the score
            // stored in Game.savedScore.
            this.cameraX = this.player.x - this.getWidth() / 2 + this.worldWidth;
            this.cameraY = this.player.y - this.getHeight() / 2 + this.worldHeight;
            if(this.levelStartTime != 0 && this.gameTime - this.levelStartTime > 500) {
               this.gameTime = 0;
               Game.savedScore = this.player.score;
               this.changeState(1);
            }
            break;
         case 3:
            // In game over, effects keep animating, and after one second the effect frame arrays
            // are released. Key 32 returns 2.
            if(this.stateStartTime != 0) {
               for(int index = 0; index < this.effects.size(); ++index) {
                  if(((Sprite)this.effects.elementAt(index)).step(this.gameTime)) {
                     this.effects.removeElementAt(index--);
                  }
               }

               if(this.gameTime - this.stateStartTime > 1000) {
                  Game.hitEffect = null;
                  Game.bossHitEffect = null;
                  Game.killEffect = null;
                  System.gc();
               }

               if(isPressed(32)) {
                  return 2;
               }
            }
            break;
         default:
            break;
         }
      } catch (Exception exception) {
         System.out.println("Exception lancee dans TimerExpired (GameScreen) ! " + exception.getMessage() + ", debug: " + 0);
      }

      return super.updatePlaying();
   }

   /**
    * Builds a new game. step records how far setup got for the error message. Effect frames,
    * vectors, delay tables and the player are created before enterTimedState, because the level
    * rebuild it triggers clears and fills those vectors.
    */
   private void initLevel() {
      int step = 0;
      this.gameState = -1;

      try {
         playPaused = false;
         step = 1;
         // Effect frame arrays are loaded per game because the game-over state releases them.
         Game.hitEffect = new int[6];
         Game.bossHitEffect = new int[6];
         Game.killEffect = new int[6];

         for(int index = 0; index < 6; ++index) {
            Game.hitEffect[index] = Game.loadFrame(111 + index);
            Game.bossHitEffect[index] = Game.loadFrame(123 + index);
            Game.killEffect[index] = Game.loadFrame(117 + index);
         }

         step = 2;
         this.screenWidth = this.getWidth();
         this.screenHeight = this.getHeight();
         this.random = new Random();
         this.sprites = new Vector();
         this.effects = new Vector();
         // Drop chances in percent per item kind; the last entry means no drop.
         this.itemWeights = new int[7];
         this.itemWeights[0] = 9;
         this.itemWeights[1] = 14;
         this.itemWeights[2] = 8;
         this.itemWeights[3] = 11;
         this.itemWeights[4] = 7;
         this.itemWeights[5] = 1;
         this.itemWeights[6] = 50;
         this.effectDelays = new int[6];

         for(int index = 0; index < 6; ++index) {
            this.effectDelays[index] = 20;
         }

         // Frame delays of 50, 100 and 200 ms used for monster kinds 2, 1 and 0 in spawnMonster.
         this.fastDelays = new int[8];

         for(int index = 0; index < 8; ++index) {
            this.fastDelays[index] = 50;
         }

         this.normalDelays = new int[8];

         for(int index = 0; index < 8; ++index) {
            this.normalDelays[index] = 100;
         }

         this.slowDelays = new int[8];

         for(int index = 0; index < 8; ++index) {
            this.slowDelays[index] = 200;
         }

         this.player = new PlayerSprite(0, 0, 3, Game.playerFrames, Game.shotFrames, Game.thrustFrames, 500, 100, this);
         this.cameraX = this.player.x - GameState.canvasWidth / 2;
         this.cameraY = this.player.y - GameState.canvasHeight / 2;
         this.tileOffsetX = this.player.x - this.getWidth() / 2;
         if(this.tileOffsetX < 0) {
            this.tileOffsetX += GameUtils.getImageWidth(Game.tileImage);
         }

         this.tileOffsetY = this.player.y - this.getHeight() / 2;
         if(this.tileOffsetY < 0) {
            this.tileOffsetY += GameUtils.getImageHeight(Game.tileImage);
         }

         // These offsets are provisional; the first active tick recomputes both from the camera.
         this.tileOffsetX = -this.tileOffsetX % GameUtils.getImageWidth(Game.tileImage);
         this.tileOffsetY = -this.tileOffsetY % GameUtils.getImageHeight(Game.tileImage);
         this.shots = new Vector();
         step = 3;
         // Sets the play world size and enters the banner state, which builds the boss and
         // monsters.
         this.enterTimedState();
         // The clock restarts at 0 after the level is built. levelStartTime, already set to 1,
         // then gates the first 500 ms banner.
         this.timeStep = 20;
         lastFrameTime = System.currentTimeMillis();
         this.gameTime = 0;
         this.randomizeTiles();
         if(Game.soundEnabled) {
            GameUtils.loadResourceBytes(21);
            GameUtils.playMusic(21, true);
         }
      } catch (Exception exception) {
         System.out.println("Exception lancee dans GameScreen (construct) ! " + exception.getMessage() + " debug: " + step);
      }

   }

   /**
    * Adds a monster of the given kind with a random one of three frame sets. Kind 1 uses normal
    * delays and kind 2 fast delays, with level-scaled values of 100 and 200 per level. Any other
    * kind uses slow delays and 50 per level, and is placed centred on the boss whatever x and y
    * are passed, so boss must be non-null.
    */
   private void spawnMonster(byte kind, int x, int y, int time) {
      int variant = this.randomInRange(0, 2);
      Monster monster;
      switch(kind) {
      case 1:
         monster = new Monster(kind, x, y, time, 8, variant == 0?Game.enemyFramesB:(variant == 1?Game.enemyFramesE:Game.enemyFramesH), null, this.normalDelays, true, false, 0, 1, 100 * this.player.level, this);
         break;
      case 2:
         monster = new Monster(kind, x, y, time, 8, variant == 0?Game.enemyFramesC:(variant == 1?Game.enemyFramesF:Game.enemyFramesI), null, this.fastDelays, true, false, 0, 1, 200 * this.player.level, this);
         break;
      default:
         // Other kinds appear centred on the boss.
         int spawnX = this.boss.x + (GameUtils.getImageWidth(Game.bossFrames[0]) - GameUtils.getImageWidth(Game.enemyFramesA[0])) / 2;
         int spawnY = this.boss.y + (GameUtils.getImageHeight(Game.bossFrames[0]) - GameUtils.getImageHeight(Game.enemyFramesA[0])) / 2;
         monster = new Monster(kind, spawnX, spawnY, time, 8, variant == 0?Game.enemyFramesA:(variant == 1?Game.enemyFramesD:Game.enemyFramesG), null, this.slowDelays, true, false, 0, 1, 50 * this.player.level, this);
      }

      this.sprites.addElement(monster);
   }

   /**
    * Needs worldWidth and worldHeight already set for play, since the boss is placed at their
    * centre.
    */
   private void spawnBoss() {
      this.bonusDelays = new int[3];

      for(int index = 0; index < 3; ++index) {
         this.bonusDelays[index] = 100;
      }

      // The boss is centred in the world and its values grow with the level: level 2 gives 120
      // and 5000.
      this.boss = new Monster((byte)3, this.worldWidth / 2, this.worldHeight / 2, 0, 3, Game.bossFrames, null, this.bonusDelays, true, true, 0, 100 + 10 * this.player.level, 2500 * this.player.level, this);
      this.sprites.addElement(this.boss);
   }

   /**
    * Adds a six-frame effect with 20 ms frame delays, starting at the current gameTime and
    * positioned in world coordinates.
    */
   public final void spawnEffect(int x, int y, int[] frames) {
      Sprite effect = new Sprite(x, y, 6, frames, this.effectDelays, false, false, this.gameTime, false, 0, this);
      this.effects.addElement(effect);
   }

   private void dropItem(Sprite source) {
      int weightSum = 0;
      this.bonusDelays = new int[2];
      this.bonusDelays[0] = 100;
      this.bonusDelays[1] = 100;
      // Rolls 0 to 100 and walks the cumulative weights until the sum exceeds the roll. For
      // example, a roll of 25 gives sums 9, 23 and 31, so kind 2. A roll of 100 never breaks and
      // is turned into kind 6 below.
      int kind = this.randomInRange(0, 100);

      for(int index = 0; index < 7; ++index) {
         if((weightSum += this.itemWeights[index]) > kind) {
            kind = index;
            break;
         }
      }

      // Most items are worth 10 plus the level minus one. Kind 1 is worth 1000 plus 100 per level
      // step: level 3 gives 1200.
      int value = 10 + (this.player.level - 1);
      switch(kind) {
      case 0:
         this.itemFrames = Game.weaponItemFrames;
         break;
      case 1:
         value = 1000 + (this.player.level - 1) * 100;
         this.itemFrames = Game.pointsItemFrames;
         break;
      case 2:
         this.itemFrames = Game.bombItemFrames;
         break;
      case 3:
         this.itemFrames = Game.teleportItemFrames;
         break;
      case 4:
         this.itemFrames = Game.energyItemFrames;
         break;
      case 5:
         this.itemFrames = Game.lifeItemFrames;
         break;
      default:
         kind = 6;
         this.itemFrames = null;
      }

      // Kind 6 creates nothing; other kinds create a Wanderer at the killed sprite's position.
      if(kind < 6) {
         Wanderer item = new Wanderer(kind, value, source.x, source.y, 2, this.itemFrames, this.bonusDelays, true, false, this.gameTime, this);
         this.sprites.addElement(item);
      }

   }

   /**
    * Places a kind 7 Wanderer with value 0 at the given position in the sprite vector, animated
    * with the effect delays.
    */
   private void dropBomb(int x, int y) {
      Wanderer item = new Wanderer(7, 0, x, y, 2, Game.droppedBombFrames, this.effectDelays, true, false, this.gameTime, this);
      this.sprites.addElement(item);
   }

   /**
    * Public entry point for a blast at a world point. It starts a shake, may kill the player, and
    * kills or damages every non-item sprite within a quarter screen on both axes. Score is added
    * before removal, and each kill resets the spawn timer.
    */
   public final void blastAt(int x, int y) {
      // Every blast starts a 40-frame shake unless one is already running.
      if(this.shakeTimer < 0) {
         this.shakeTimer = 40;
      }

      // A blast near the player or near a monster, within a quarter of the screen on each axis,
      // applies countDown(12) to it.
      if(Math.abs(this.player.x - x) < this.screenWidth / 4 && Math.abs(this.player.y - y) < this.screenHeight / 4 && this.player.countDown(12)) {
         this.spawnEffect(this.player.x - (GameUtils.getImageWidth(Game.bossHitEffect[0]) - this.player.width) / 2, this.player.y - (GameUtils.getImageHeight(Game.bossHitEffect[0]) - this.player.height) / 2, Game.bossHitEffect);
         this.playerDying = true;
         this.player.animToggle = false;
         this.player.active = false;
         this.deathTime = this.gameTime;
      }

      for(int index = 0; index < this.sprites.size(); ++index) {
         Sprite sprite;
         if(!(sprite = (Sprite)this.sprites.elementAt(index)).isItem() && Math.abs(sprite.x - x) < this.screenWidth / 4 && Math.abs(sprite.y - y) < this.screenHeight / 4 && sprite.countDown(12)) {
            this.player.addScore(sprite.points);
            Monster monster = (Monster)sprite;
            // Like a shot kill, a boss killed by a blast is left in place for the timed dying
            // sequence; other monsters are removed with a kill effect and may drop an item.
            if(monster.kind == 3) {
               this.bossDying = true;
               this.bossDeathTime = this.gameTime;
               this.lastBossExplosion = this.gameTime;
            } else {
               --this.enemyCount;
               this.spawnEffect(monster.x - (GameUtils.getImageWidth(Game.killEffect[0]) - sprite.width) / 2, monster.y - (GameUtils.getImageHeight(Game.killEffect[0]) - sprite.height) / 2, Game.killEffect);
               this.sprites.removeElementAt(index--);
               this.dropItem(sprite);
            }

            this.lastSpawnTime = this.gameTime;
         }
      }

   }

   // Draws leading zero digits first, then the digits of the text.
   private static void drawDigits(Graphics graphics, int[] digits, int x, int y, String text, int leadingZeros) {
      int digitWidth = GameUtils.getImageWidth(digits[0]);

      for(int count = 0; count < leadingZeros; ++count) {
         GameUtils.drawSpriteFlags(graphics, digits[0], x, y, 0);
         x += digitWidth;
      }

      for(int index = 0; index < text.length(); ++index) {
         GameUtils.drawSpriteFlags(graphics, digits[text.charAt(index) - '0'], x, y, 0);
         x += digitWidth;
      }

   }

   /**
    * Switches gameState and does the entry work for the new state. State 2 blocks the thread for
    * 500 ms and then rebuilds the level. State 3 swaps the input context to 7. State 4 awards the
    * bonus in whole seconds, 1000 points each: for example, 45678 ms gives 45000.
    */
   private void changeState(int state) {
      switch(state) {
      case 2:
         this.gameState = state;
         // Zeroed during the rebuild so the banner stays hidden until the new start time is set.
         this.levelStartTime = 0;
         System.gc();

         try {
            Thread.sleep(500L);
         } catch (Exception exception) {
         }

         this.restartLevel();
         this.stateElapsed = 0;
         this.levelStartTime = this.gameTime;
         break;
      case 3:
         this.gameState = state;
         this.stateStartTime = 0;
         this.stateElapsed = 0;
         this.stateStartTime = this.gameTime;
         GameState.popInput();
         GameState.pushInput((byte)7);
         System.gc();
         break;
      case 4:
         this.stateStartTime = this.gameTime;
         this.player.addScore(this.timeBonus / 1000 * 1000);
         break;
      default:
         break;
      }

      this.gameState = state;
   }

   /**
    * Empties every vector, resets the shot and death state, starts the clock at 1 and gives a
    * 120000 ms time bonus. The nonzero clock matters because levelStartTime is copied from it
    * afterwards, and 0 there means not started.
    */
   private void restartLevel() {
      this.sprites.removeAllElements();
      this.effects.removeAllElements();
      this.shots.removeAllElements();
      this.player.shotsQueued = 0;
      this.playerDying = false;
      this.player.shotDelay = 125;
      this.gameTime = 1;
      this.timeBonus = 120000;
      this.lastSpawnTime = 0;
      if(this.player.level < 100) {
         // The interval drops linearly from 5000 ms at level 1 to about 2000 ms. Level 50
         // gives -3000*49/99 = -1484, so 3516 ms; 99 gives 2031 ms; 100 and above use 2000 ms.
         this.spawnInterval = -3000 * (this.player.level - 1) / 99 + 5000;
         Game.savedLevel = this.player.level;
      } else {
         this.spawnInterval = 2000;
      }

      this.enemyCount = 0;
      this.bossDying = false;
      // The boss must be created before the starting monsters, because kind 0 spawns read its
      // position, and being added first keeps it at index 0.
      this.spawnBoss();

      // Starting enemies are 5 plus the level, capped at 20: level 1 gives 6, 15 or more gives
      // 20. The boss is not counted in enemyCount.
      for(int count = 0; count < Math.min(5 + this.player.level, 20); ++count) {
         this.spawnMonster((byte)0, this.randomInRange(0, this.worldWidth), this.randomInRange(0, this.worldHeight), this.gameTime);
         ++this.enemyCount;
      }

   }

   /**
    * The world must be sized before changeState(2), since spawnBoss centres the boss in it.
    */
   private void enterTimedState() {
      this.gameTime = 1;
      this.stateElapsed = 0;
      this.worldWidth = 3 * GameUtils.getImageWidth(Game.tileImage);
      this.worldHeight = 3 * GameUtils.getImageHeight(Game.tileImage);
      this.player.reset(false, 0, false);
      this.changeState(2);
   }

   /**
    * True when any bit of the mask is set in the held keys; isPressed applies the same test to the
    * pressed keys.
    */
   private static boolean isHeld(int keys) {
      return (GameState.keysHeld & keys) != 0;
   }

   private static boolean isPressed(int keys) {
      return (GameState.keysPressed & keys) != 0;
   }

   /**
    * Resolves direction input by priority: thrust over brake over left over right. Turning reacts
    * only to a fresh press, and both bits of the matching mask are cleared from keysPressed, so
    * each press yields one turn.
    */
   private void handleInput() {
      this.thrustHeld = false;
      this.brakeHeld = false;
      this.leftHeld = false;
      this.rightHeld = false;
      if(isHeld(2049)) {
         this.thrustHeld = true;
      } else if(isHeld(131074)) {
         this.brakeHeld = true;
      } else if(isPressed(8196)) {
         GameState.keysPressed &= -8193;
         GameState.keysPressed &= -5;
         this.leftHeld = true;
      } else if(isPressed(32776)) {
         GameState.keysPressed &= -32769;
         GameState.keysPressed &= -9;
         this.rightHeld = true;
      }

   }
}
