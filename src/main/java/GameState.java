/*
 * Runs the application's full-screen canvas: a thread started by startThread loops about every 50
 * ms, measures the frame time, advances a numbered screen state machine through tickState and then
 * repaints. Key events become bitmasks in keysHeld and keysPressed, which the update methods read
 * for one tick before the loop clears keysPressed. Menus are laid out, drawn and driven through
 * the static Menu helper, and settings are saved through GameUtils. A stack of action codes
 * (pushInput/popInput) decides which corner arrows paint draws. Errors, the pause screen and the
 * loading bar are handled in run and paint ahead of the state code, and almost every field is
 * static and reached through instance, so a second GameState would overwrite the first one's
 * shared values.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class GameState extends javax.microedition.lcdui.game.GameCanvas implements Runnable, PlayerListener {
  // Sound playback state
  public static int currentSound = -1;
  /**
   * Read by playerUpdate: when set, a track that reaches its end is started again instead of being
   * stopped and released.
   */
  public static boolean loopPlayback;
  /**
   * Passed to GameUtils.playMusic when restoreSound restarts the saved track after a pause.
   */
  public static boolean soundLoop;
  /**
   * playerUpdate reacts to end of media only while this is non-null.
   */
  public static Player player;
  /**
   * Its exit() is called when the loop ends, from the error screen and from the exit confirmation
   * in the menu.
   */
  public static Kry callback;
  // Singleton instance
  public static GameState instance;
  // Main game thread
  public Thread gameThread;
  // Current screen mode
  public byte screenState = 1;  // 1=intro, 2=menu, 3=playing, 4=back to menu, 5=credits
  // Set on a state change; the next tick sets up the new state
  public byte busy;
  /**
   * True until the first tick runs enterState; while set, paint shows image 20 on white, or the
   * loading text if that image is not loaded yet, instead of the state's own drawing.
   */
  public boolean showSplash = true;
  // Canvas dimensions
  public static int canvasWidth;
  /**
   * Both are read once in the constructor and updated by sizeChanged unless sizeLocked is set.
   */
  public static int canvasHeight;
  // Play area bounds
  public static int areaX;
  /**
   * Top-left corner of the play area, centred on the canvas; layoutArea sets this group together,
   * so they must not be changed one at a time.
   */
  public static int areaY;
  public static int areaWidth;
  public static int areaHeight;
  public static int centerX;
  public static int centerY;
  public static int halfWidth;
  public static int halfHeight;
  // Pause/resume
  public boolean paused;
  // Frame timing
  public static long lastTime;
  /**
   * At 50 ms per frame this is 50 * 1024 / 1000 = 51; a one-second stall still yields 127, so one
   * frame's step stays bounded.
   */
  public static int frameDelta;  // frame time in 1/1024 s, clamped to 1..127
  // Intro screen timer
  public static int timer;
  // Error flag
  public static boolean errored;
  /**
   * Text of the exception that stopped the state code, drawn at the top-left by paint while
   * errored is set.
   */
  public static String errorMessage;
  // Layout guard
  public static boolean sizeLocked;
  // Loading bar
  public static boolean progressVisible;
  /**
   * Counts up to progressMax through updateProgress; paint divides by progressMax, so it must be
   * non-zero while progressVisible is set.
   */
  public static int progress;
  public static int progressMax;
  /**
   * Set by layoutBars; the loading bar and the corner arrows share the same strip at the bottom of
   * the canvas.
   */
  public static int barX;
  public static int barY;
  public static int barWidth;
  // Arrow visibility
  public static boolean showLeftArrow;
  /**
   * Set from the current action code by updateAction; paint draws each arrow in its bottom corner
   * when the loading bar is hidden.
   */
  public static boolean showRightArrow;
  // Key state (bitmask)
  public static int keysHeld;
  /**
   * Bits of keys pressed since the last tick; run clears it after every tick so each press is seen
   * by exactly one update.
   */
  public static int keysPressed;
  /**
   * Collects every mapped press; clearKeys leaves it untouched.
   */
  public static int keysEverPressed;
  /**
   * Page index drawn by paintSubPage and advanced by updateIntro.
   */
  public int subPage;
  /**
   * Selects a sub-screen within the menu and playing states; 0 is the normal menu, other values
   * are scrolling text pages.
   */
  public byte subState;
  // Input history stack
  private static final byte MAX_HISTORY = 10;
  /**
   * Holds the action codes that lay under currentAction; once MAX_HISTORY entries are stored, a
   * further push replaces currentAction without saving the old one.
   */
  public static byte[] inputHistory = new byte[MAX_HISTORY];
  /**
   * Number of valid entries in inputHistory, from 0 to MAX_HISTORY.
   */
  public static int historyCount;
  // Input actions
  public static byte currentAction;
  /**
   * Action code for which the arrows were last set; run compares it with currentAction so the
   * arrows are recomputed only on a change.
   */
  public static byte lastAction;
  public static final Font font = Game.defaultFont;
  // Menu item arrays
  public String[] mainMenuItems;
  public String[] optionItems;
  public String[] soundItems;
  public String[] confirmItems;
  public String[] vibrationItems;
  public String[] localeItems;
  public String[] autoFireItems;
  public String[] playItems;
  // Current menu mode
  public static int menuMode = 0;
  // First-run flag
  static boolean firstRun = true;
  // Credits lines
  public String[] creditsLines;

  /**
   * canvasWidth and canvasHeight are read before layoutArea because it centres the play area on
   * them.
   */
  public GameState(Kry callback) {
    super(false);
    this.setFullScreenMode(true);
    instance = this;
    GameState.callback = callback;
    canvasWidth = this.getWidth();
    canvasHeight = this.getHeight();
    setSizeLocked(false);
    errorMessage = null;
    errored = false;
    layoutArea(canvasWidth, canvasHeight);

    // A record that fails to load is treated as a first start: the language comes from the system
    // locale or from a prompt, and sound choice and vibration get their defaults.
    if (!GameUtils.loadRecord()) {
      // No saved record — try to detect language from system
      if (!matchSystemLocale()) {
        Game.showLocalePrompt = true;
      }
      // Set default sound and vibration
      Game.soundChoice = 0;
      Game.vibrationEnabled = true;
    }

    // Runs after the record or the system locale has set localeIndex, so the flag matches the
    // language actually in use.
    checkChineseLocale();
    historyCount = 0;
    currentAction = 0;
    lastAction = 0;
    showLeftArrow = false;
    showRightArrow = false;
    // The record is written on every start, so the detected language and defaults of a first start
    // are stored at once.
    GameUtils.saveRecord();
  }

  // Check if the current locale is Chinese (zh)
  public static void checkChineseLocale() {
    // Compares the first two characters of the selected locale name, so a name such as "zh-TW"
    // also counts; every name must have at least two characters.
    Menu.chineseLocale = Game.localeNames[Game.localeIndex].toCharArray()[0] == 'z'
        && Game.localeNames[Game.localeIndex].toCharArray()[1] == 'h';
  }

  // Try to match the system locale to a supported language
  public static boolean matchSystemLocale() {
    // This is a prefix match: a system locale "en-US" matches the name "en", and the first
    // matching name wins. It returns true when a name matched, and false when the property is
    // absent or nothing matched.
    boolean noMatch = true;
    String sysLocale = System.getProperty("microedition.locale");
    if (sysLocale != null) {
      char[] sysChars = sysLocale.toCharArray();
      for (int i = 0; i < Game.localeNames.length; i++) {
        char[] localeChars = Game.localeNames[i].toCharArray();
        // The length test keeps sysChars[j] in range; the comparison is case-sensitive, so "EN-US"
        // would not match "en".
        if (sysChars.length >= localeChars.length) {
          int j = 0;
          while (j < localeChars.length && sysChars[j] == localeChars[j]) {
            j++;
          }
          if (j >= localeChars.length) {
            noMatch = false;
            Game.localeIndex = (byte) i;
            // The flag is refreshed at once because callers may skip checkChineseLocale after a
            // match.
            checkChineseLocale();
            break;
          }
        }
      }
    }
    if (noMatch) {
      return false;
    }
    return true;
  }

  /**
   * Called by the Player on its own events; it either restarts a finished track or releases it.
   */
  public void playerUpdate(Player p, String event, Object eventData) {
    try {
      // Only end of media is handled; other events are ignored, and any exception from the player
      // is swallowed so it never reaches the game loop.
      if (player != null && event.equals(PlayerListener.END_OF_MEDIA)) {
        if (loopPlayback) {
          p.start();
          return;
        }
        // -1 marks that no track is playing, so restoreSound will not restart one after a pause.
        currentSound = -1;
        p.stop();
        p.deallocate();
      }
    } catch (Exception e) {
    }
  }

  /**
   * Stores the play area size and centres it on the canvas; for a 176x208 canvas and a 146x198
   * area, areaX = 15, areaY = 5, centerX = 88 and centerY = 104.
   */
  public final void layoutArea(int width, int height) {
    areaWidth = width;
    areaHeight = height;
    halfWidth = areaWidth >> 1;
    halfHeight = areaHeight >> 1;
    // Subtraction binds tighter than the shift, so this is (canvasWidth - areaWidth) / 2.
    areaX = canvasWidth - areaWidth >> 1;
    areaY = canvasHeight - areaHeight >> 1;
    centerX = areaX + halfWidth;
    centerY = areaY + halfHeight;
    layoutBars();
  }

  /**
   * Places the bar 8 px in from each side, centred on centerX, in the bottom strip; on a 176x208
   * canvas with the full area, barWidth = 160, barX = 8 and barY = 190.
   */
  public static void layoutBars() {
    barWidth = canvasWidth - 16;
    barX = centerX - (barWidth >> 1);
    barY = canvasHeight - getBottomBarHeight();
  }

  public static int getBottomBarHeight() {
    // The strip is 18 px tall, enough for the 12 px arrows that paint draws 5 px below barY.
    return 12 + 6;
  }

  /**
   * Ignored while sizeLocked is set; otherwise the area is reset to the full new canvas, which
   * also drops any reduced layout set for a text page.
   */
  protected void sizeChanged(int width, int height) {
    if (!sizeLocked) {
      canvasWidth = width;
      canvasHeight = height;
      layoutArea(width, height);
    }
  }

  /**
   * Pushes the previous action only if it was non-zero, so an empty currentAction never enters the
   * history.
   */
  public static void pushInput(byte action) {
    if (currentAction != 0 && historyCount < MAX_HISTORY) {
      inputHistory[historyCount++] = currentAction;
    }
    currentAction = action;
  }

  /**
   * Returns true when something was removed: first the top history entry becomes current, then,
   * with an empty history, the current action is cleared; false means nothing was left.
   */
  public static boolean popInput() {
    if (historyCount > 0) {
      currentAction = inputHistory[--historyCount];
      return true;
    }
    if (currentAction != 0) {
      currentAction = 0;
      return true;
    }
    return false;
  }

  /**
   * Hides both arrows and forgets lastAction, so updateAction starts from a clean state.
   */
  public static void resetInputFlags() {
    showRightArrow = false;
    showLeftArrow = false;
    lastAction = 0;
  }

  /**
   * Codes 2, 3, 6 and 8 show both arrows, 7 shows only the left one, and 4, 5 and 11 show only the
   * right one; any other code leaves both hidden after resetInputFlags.
   */
  public static void updateAction(byte action) {
    switch (action) {
      case 2:
        showRightArrow = true;
        showLeftArrow = true;
        break;
      case 3:
        showRightArrow = true;
        showLeftArrow = true;
        break;
      case 6:
        showRightArrow = true;
        showLeftArrow = true;
        break;
      case 7:
        showLeftArrow = true;
        showRightArrow = false;
        break;
      case 8:
        showRightArrow = true;
        showLeftArrow = true;
        break;
      case 4:
        showLeftArrow = false;
        showRightArrow = true;
        break;
      case 5:
        showLeftArrow = false;
        showRightArrow = true;
        break;
      case 11:
        showRightArrow = true;
        showLeftArrow = false;
        break;
    }
    GameState.lastAction = action;
  }

  public static void setSizeLocked(boolean locked) {
    sizeLocked = locked;
  }

  /**
   * Synchronized with the loop, so it waits while run sleeps holding the monitor; it does nothing
   * when already paused or while the size is locked.
   */
  public final synchronized void pauseGame() {
    if (!sizeLocked && !paused) {
      // Action 7 shows only the left arrow on the pause screen; restoreSound pops it again.
      pushInput((byte) 7);
      clearKeys();
      paused = true;
      // currentSound is saved before GameUtils.stopMusic and put back afterwards, so whatever that
      // call does to it, restoreSound sees the track that was playing.
      int savedSound = currentSound;
      GameUtils.stopMusic();
      currentSound = savedSound;
      GameUtils.stopVibrate();
    }
  }

  /**
   * Only clears the keys; paused stays set until run sees key bit 16 or 32 and calls restoreSound.
   */
  public final synchronized void resumeGame() {
    if (!sizeLocked) {
      clearKeys();
    }
  }

  /**
   * Leaves the pause: it undoes the action pushed by pauseGame and restarts the saved track. While
   * GameCanvas.playPaused is set, the track restarts only on the menu screen.
   */
  public final void restoreSound() {
    // Removes the action 7 that pauseGame pushed, so the arrows go back to the screen that was
    // paused.
    popInput();
    clearKeys();
    paused = false;
    if (!GameCanvas.playPaused) {
      if (currentSound != -1) {
        GameUtils.loadResourceBytes(currentSound);
        GameUtils.playMusic(currentSound, soundLoop);
        return;
      }
    } else if (screenState == 2 && currentSound != -1) {
      GameUtils.loadResourceBytes(currentSound);
      GameUtils.playMusic(currentSound, soundLoop);
    }
  }

  public void onPause() {
    pauseGame();
  }

  /**
   * Each call starts a new thread running run; the loop keeps going while gameThread is non-null.
   */
  public void onResume() {
    startThread();
  }

  public final void startThread() {
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * The running loop notices at its next check, leaves, and then calls callback.exit.
   */
  public final void stopThread() {
    gameThread = null;
  }

  /**
   * Meant for loading steps on the calling thread: it repaints only the 3 px bar strip and forces
   * it to draw before returning, so the bar moves during long loads.
   */
  public static void updateProgress() {
    if (progress < progressMax) {
      progress++;
    }
    instance.repaint(barX, barY, barWidth, 3);
    instance.serviceRepaints();
  }

  public static void hideProgress() {
    progressVisible = false;
  }

  public void paint(Graphics g) {
    // Nothing is drawn until startThread has created the loop thread.
    if (gameThread == null) return;
    g.setClip(0, 0, canvasWidth, canvasHeight);
    g.setFont(font);
    if (errored) {
      Game.fillCanvas(g, 0, 0, 0);
      GameUtils.drawText(g, errorMessage, 0, 0, 255, 255, 255, 0);
      return;
    }
    if (paused) {
      String pauseText = GameUtils.pickString(Game.pausedText);
      Game.fillCanvas(g, 0, 0, 0);
      GameUtils.drawTextCentered(g, pauseText, centerX,
          centerY - GameUtils.textHeight(g.getFont()) / 2, 255, 255, 255, 0);
    } else {
      if (showSplash) {
        // Image 20 may not be loaded yet on the first frames, since setupIntro loads it; text
        // stands in until then.
        if (Game.images == null || Game.images[20] == null) {
          String splashText = GameUtils.pickString(Game.loadingText);
          Game.fillCanvas(g, 255, 255, 255);
          GameUtils.drawTextCentered(g, splashText, centerX,
              centerY - GameUtils.textHeight(g.getFont()) / 2, 0, 0, 0, 0);
        } else {
          Game.fillCanvas(g, 255, 255, 255);
          GameUtils.drawSprite(g, 20, centerX - GameUtils.getImageWidth(20) / 2,
              centerY - GameUtils.getImageHeight(20) / 2);
        }
      } else if (busy == 0) {
        paintState(g);
      }

      if (progressVisible) {
        GameUtils.setColor(g, 16711680);
        // The bar width is progress * barWidth / progressMax minus 2 for the frame; with barWidth
        // 160 and 5 of 10 steps done that is 78 px.
        GameUtils.fillRect(g, barX + 1, barY + 1, progress * barWidth / progressMax - 2, 1);
      }
    }

    // Arrows share the bottom strip with the bar, so they are drawn only when the bar is hidden.
    if (!progressVisible) {
      g.setClip(0, 0, canvasWidth, canvasHeight);
      int arrowY = barY + 3 + 2;
      if (showLeftArrow) {
        // The left arrow is the top 16x12 region of image 16 and the right arrow the region below
        // it; setupIntro loads that image and cleanupIntro keeps it.
        GameUtils.drawImageRegion(g, 16, 3, arrowY, 0, 0, 16, 12, 0);
      }
      if (showRightArrow) {
        GameUtils.drawImageRegion(g, 16, canvasWidth - 16 - 3, arrowY, 0, 12, 16, 12, 0);
      }
    }
  }

  /**
   * State 4 draws nothing, and state 5 draws the credits and then falls through to return.
   */
  public final synchronized void paintState(Graphics g) {
    switch (screenState) {
      case 1:
        paintSubPage(g);
        return;
      case 2:
        paintSubState(g);
        return;
      case 3:
        paintPlaying(g);
        break;
      case 4:
        break;
      case 5:
        paintCredits(g);
      default:
        return;
    }
  }

  /**
   * Each pass scales the elapsed time to frameDelta, runs the error, pause or normal update,
   * resets the one-tick key bits, refreshes the arrows, repaints, and sleeps out the rest of a 50
   * ms frame.
   */
  public void run() {
    try {
      lastTime = System.currentTimeMillis();
      while (gameThread != null) {
        long currentTime = System.currentTimeMillis();
        // Milliseconds are converted to 1/1024 s; a 100 ms gap gives 102.
        frameDelta = (int) ((currentTime - lastTime) * 1024L / 1000L);
        if (frameDelta < 1) {
          frameDelta = 1;
        } else if (frameDelta > 127) {
          frameDelta = 127;
        }
        lastTime = currentTime;

        // On the error screen, key bit 16 or 32 closes the application.
        if (errored) {
          if ((keysPressed & 0x10) != 0 || (keysPressed & 0x20) != 0) {
            callback.exit();
          }
        } else if (paused) {
          if ((keysPressed & 0x10) != 0 || (keysPressed & 0x20) != 0) {
            restoreSound();
          }
        } else {
          try {
            // An exception from any state method stops normal updates and turns the screen into
            // the error message.
            tickState();
          } catch (Exception e) {
            e.printStackTrace();
            errored = true;
            errorMessage = e.toString();
          }
        }
        // Cleared after the update so a press that arrived during this tick is counted once.
        keysPressed = 0;
        if (lastAction != currentAction) {
          resetInputFlags();
          updateAction(currentAction);
          lastAction = currentAction;
        }
        this.repaint(0, 0, canvasWidth, canvasHeight);
        this.serviceRepaints();
        long elapsed = System.currentTimeMillis() - currentTime;
        // Frames that took 50 ms or longer skip the sleep and start the next frame at once.
        if (elapsed < 50) {
          // Sleeping while holding the monitor makes the synchronized pause, resume and state
          // methods wait until the sleep ends, so they never run in the middle of a tick.
          synchronized (this) {
            Thread.sleep(50 - elapsed);
          }
        }
        Thread.yield();
      }
    } catch (InterruptedException e) {
      errored = true;
      errorMessage = e.toString();
    }
    // Runs whether the loop ended through stopThread or through the interrupt handler above.
    callback.exit();
  }

  protected void hideNotify() {
    pauseGame();
  }

  protected void showNotify() {
    resumeGame();
  }

  /**
   * Every key first goes to the cheat sequence check; keys that map to no bit leave the key state
   * unchanged.
   */
  protected void keyPressed(int keyCode) {
    handleCheat(keyCode);
    int mask = keyToMask(keyCode);
    if (mask != 0) {
      keysHeld |= mask;
      keysPressed |= mask;
      keysEverPressed |= mask;
    }
  }

  /**
   * Only the held state is cleared; a press already recorded in keysPressed still counts for this
   * tick.
   */
  protected void keyReleased(int keyCode) {
    int mask = keyToMask(keyCode);
    keysHeld &= ~mask;
  }

  /**
   * Number keys, * and # each get their own bit, and the device's game action for the key is ORed
   * on, so one key can set two bits (NUM2 gives 2048 plus bit 1 if the device maps it to UP).
   * Codes -6 and -7 map to 32 and 64 without a game action; updateMenu treats 64 as back and 16 or
   * 32 as confirm.
   */
  public final int keyToMask(int keyCode) {
    int result = 0;
    boolean hasAction = false;
    switch (keyCode) {
      case -7:
        hasAction = true;
        result = 64;
        break;
      case -6:
        hasAction = true;
        result = 32;
        break;
      case Canvas.KEY_POUND:
        result = 256;
        break;
      case Canvas.KEY_STAR:
        result = 128;
        break;
      case Canvas.KEY_NUM0:
        result = 512;
        break;
      case Canvas.KEY_NUM1:
        result = 1024;
        break;
      case Canvas.KEY_NUM2:
        result = 2048;
        break;
      case Canvas.KEY_NUM3:
        result = 4096;
        break;
      case Canvas.KEY_NUM4:
        result = 8192;
        break;
      case Canvas.KEY_NUM5:
        result = 16384;
        break;
      case Canvas.KEY_NUM6:
        result = 32768;
        break;
      case Canvas.KEY_NUM7:
        result = 65536;
        break;
      case Canvas.KEY_NUM8:
        result = 131072;
        break;
      case Canvas.KEY_NUM9:
        result = 262144;
        break;
    }
    if (!hasAction) {
      switch (getGameAction(keyCode)) {
        case Canvas.UP:
          result |= 1;
          break;
        case Canvas.LEFT:
          result |= 4;
          break;
        case Canvas.RIGHT:
          result |= 8;
          break;
        case Canvas.DOWN:
          result |= 2;
          break;
        case Canvas.FIRE:
          result |= 16;
          break;
      }
    }
    return result;
  }

  /**
   * keysEverPressed is left as it is.
   */
  public static void clearKeys() {
    keysHeld = 0;
    keysPressed = 0;
  }

  /**
   * A state is set up on one tick and updated from the next: when showSplash or busy is set, this
   * tick only runs enterState for the current screenState.
   */
  public final synchronized void tickState() {
    byte nextState = 0;
    if (showSplash || busy != 0) {
      enterState();
      busy = 0;
      showSplash = false;
      return;
    }
    switch (screenState) {
      case 1:
        nextState = updateIntro();
        break;
      case 2:
        nextState = updateMenu();
        break;
      case 3:
        nextState = updatePlaying();
        break;
      case 4:
        nextState = getStartState();
        break;
      case 5:
        nextState = updateCredits();
        break;
    }

    // The old state's exitState runs before screenState changes, and busy makes the next tick run
    // enterState for the new one.
    if (nextState != 0) {
      busy = 1;
      exitState();
      screenState = nextState;
    }
  }

  /**
   * Keys are cleared after setup so a key still held from the previous screen is not seen by the
   * new one.
   */
  public final void enterState() {
    switch (screenState) {
      case 1:
        setupIntro();
        break;
      case 2:
        enterTitle();
        break;
      case 3:
        enterPlaying();
        break;
      case 4:
        break;
      case 5:
        enterCredits();
        break;
    }
    clearKeys();
  }

  /**
   * Each state frees its resources here; collection runs straight after so memory is reclaimed
   * before the next state loads its own.
   */
  public final void exitState() {
    switch (screenState) {
      case 1:
        cleanupIntro();
        break;
      case 2:
        exitTitle();
        break;
      case 3:
        exitPlaying();
        break;
      case 4:
        break;
      case 5:
        exitCredits();
        break;
    }
    System.gc();
  }

  /**
   * Image 20 is loaded and painted at once so it shows while images 16 and 17 load.
   */
  public void setupIntro() {
    GameUtils.loadImage(20);
    this.repaint(0, 0, canvasWidth, canvasHeight);
    this.serviceRepaints();
    GameUtils.loadImage(16);
    GameUtils.loadImage(17);
    timer = 0;
    GameUtils.setTextColor(25, 25, 25);
    Menu.setPadding(5, 5);
    Menu.setNormalColor(255, 255, 255);
    Menu.setDimColor(100, 100, 100);
    Menu.setSelectedColor(255, 0, 0);
    Menu.setAccentColor(255, 255, 0);
  }

  /**
   * Image 16 is kept because paint uses it for the corner arrows on every screen.
   */
  public void cleanupIntro() {
    GameUtils.releaseImage(20);
    GameUtils.releaseImage(17);
  }

  public final void paintSubPage(Graphics g) {
    switch (subPage) {
      case 0:
        Game.fillCanvas(g, 255, 255, 255);
        GameUtils.drawSprite(g, 20, centerX - GameUtils.getImageWidth(20) / 2,
            centerY - GameUtils.getImageHeight(20) / 2);
        return;
      case 1:
        Game.fillCanvas(g, 0, 0, 0);
        GameUtils.drawSprite(g, 17, centerX - GameUtils.getImageWidth(17) / 2,
            centerY - GameUtils.getImageHeight(17) / 2);
        return;
      case 2:
        Game.fillCanvas(g, 0, 0, 0);
        paintMenuList(g);
        break;
    }
  }

  /**
   * timer counts in frameDelta units, so at 51 per 50 ms frame a page lasts 59 frames unless a key
   * advances it; the state ends once subPage reaches 2.
   */
  public final byte updateIntro() {
    boolean advance = false;
    timer += frameDelta;
    if (timer >= 3000 || keysPressed != 0) {
      timer = 0;
      advance = true;
    }
    if (advance) {
      subPage++;
      if (subPage >= 2) {
        return 2;
      }
    }
    return 0;
  }

  /**
   * Lists items in the play area with five visible rows; yOffset shifts the list down from the
   * default offset of 2.
   */
  public static void showOptions(String[] items, int yOffset) {
    Menu.setLayout(yOffset + 2);
    Menu.showItems(items, areaX, areaY, areaWidth, areaHeight, 5, font, 255, 255, 255, 1, true);
  }

  public static void showMenu(String[] items) {
    Menu.setLayout(2);
    Menu.showItemsAligned(items, areaX, areaY, areaWidth, areaHeight, 7, font, 255, 255, 255, 0,
        true);
  }

  /**
   * Rebuilds the strings after a language change so every menu uses the new language.
   */
  public final void reloadItems() {
    clearMenuItems();
    buildMenuItems();
  }

  /**
   * Every entry is picked in the current language; null entries are kept in place so item
   * positions stay fixed.
   */
  public final void buildMenuItems() {
    mainMenuItems = new String[]{GameUtils.pickString(Game.idMenu0),
        GameUtils.pickString(Game.idMenu1), GameUtils.pickString(Game.idMenu2),
        GameUtils.pickString(Game.idMenu3), GameUtils.pickString(Game.idMenu4)};
    optionItems = new String[]{GameUtils.pickString(Game.idOpt0),
        GameUtils.pickString(Game.idOpt1), GameUtils.pickString(Game.idOpt2), null,
        GameUtils.pickString(Game.idOpt3), GameUtils.pickString(Game.idOpt4)};
    confirmItems = new String[]{GameUtils.pickString(Game.idOpt0), null};
    soundItems = new String[]{GameUtils.pickString(Game.idOff),
        GameUtils.pickString(Game.idOn), null};
    vibrationItems = new String[]{GameUtils.pickString(Game.idOff),
        GameUtils.pickString(Game.idOn)};
    // playItems exist only in this case, and updateMenu checks the same condition before showing
    // them.
    if (Game.launchMode != 1) {
      playItems = new String[2];
      playItems[0] = GameUtils.pickString(Game.idNewGame);
      playItems[1] = GameUtils.pickString(Game.idContinue);
    }
    autoFireItems = new String[2];
    autoFireItems[0] = GameUtils.pickString(Game.idOff);
    autoFireItems[1] = GameUtils.pickString(Game.idOn);
  }

  /**
   * confirmItems and localeItems are not cleared here.
   */
  public final void clearMenuItems() {
    mainMenuItems = null;
    optionItems = null;
    soundItems = null;
    vibrationItems = null;
    playItems = null;
    autoFireItems = null;
    System.gc();
  }

  /**
   * Selection and check mark both start on the current language.
   */
  public final void showLocaleMenu() {
    menuMode = 4;
    showOptions(localeItems, 5);
    Menu.setSelection(Game.localeIndex);
    Menu.setCheck(Game.localeIndex);
  }

  /**
   * Opens one of three screens: the language prompt when no language is set, the sound question on
   * the first menu entry, or the main menu.
   */
  public void enterTitle() {
    buildMenuItems();
    subState = 0;
    localeItems = new String[Game.localeTitles.length];
    for (int i = 0; i < Game.localeTitles.length; i++) {
      localeItems[i] = Game.localeTitles[i];
    }
    if (Game.showLocalePrompt) {
      showLocaleMenu();
      pushInput((byte) 7);
    }
    if (!Game.showLocalePrompt) {
      if (firstRun) {
        menuMode = 7;
        showOptions(confirmItems, 0);
        pushInput((byte) 2);
        firstRun = false;
        return;
      }
      showOptions(mainMenuItems, 0);
      menuMode = 0;
      pushInput((byte) 6);
    }
  }

  /**
   * Pops the action the entry screen pushed, frees the menu strings and stops the music held in
   * resource 21.
   */
  public void exitTitle() {
    popInput();
    Menu.clearItems();
    clearMenuItems();
    localeItems = null;
    GameUtils.stopMusic();
    GameUtils.unloadResourceBytes(21);
  }

  /**
   * Returns the index of the first '^', or -1 when there is none.
   */
  public static int indexOfCaret(String text) {
    int len = text.length();
    for (int i = 0; i < len; i++) {
      if (text.charAt(i) == '^') {
        return i;
      }
    }
    return -1;
  }

  // Draws the text lines; a '^' in a line is replaced by the next symbol image
  public final void paintMenuList(Graphics g) {
    int originalMenuX = Menu.menuX;
    // menuX is moved for this draw only and restored at the end, together with the caller's clip.
    Menu.menuX = canvasWidth / 12;
    int y = Menu.menuY + Menu.scrollPos;
    int totalItems = Menu.items.length;
    int lineHeight = Menu.itemHeight();
    g.setFont(Menu.listFont);
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    g.setClip(Menu.menuX, Menu.menuY,
        Menu.menuWidth + (Menu.rightSide ? Menu.arrowSize << 1 : 0) + 10, Menu.menuHeight);
    // Counts the '^' lines seen so far; the n-th one uses symbolIds[n], so at most six lines may
    // carry a '^'.
    int imgIdx = 0;
    for (int i = 0; i < totalItems && y < Menu.menuY + Menu.menuHeight; i++, y += lineHeight) {
      int caretPos = indexOfCaret(Menu.items[i]);
      // Lines with a '^' are handled even when above the top, because their extra height must
      // still move y for the lines below.
      if (y + lineHeight > Menu.menuY || caretPos >= 0) {
        if (caretPos >= 0) {
          GameUtils.drawText(g, Menu.items[i].substring(0, caretPos), Menu.menuX, y, Menu.colorR,
              Menu.colorG, Menu.colorB, Menu.alpha);
          GameUtils.drawSpriteFlags(g, symbolIds[imgIdx], Menu.menuX + 5 + font.stringWidth(
              Menu.items[i].substring(0, caretPos)), y, 0);
          String afterCaret = Menu.items[i].substring(caretPos + 1);
          int afterX = Menu.menuX + 10 +
              font.stringWidth(Menu.items[i].substring(0, caretPos)) +
              GameUtils.getImageWidth(symbolIds[imgIdx]);
          GameUtils.drawText(g, afterCaret, afterX, y, Menu.colorR, Menu.colorG, Menu.colorB,
              Menu.alpha);
          // The line takes the symbol's height plus 5 instead of one text line; with a 30 px
          // symbol and 12 px lines, y moves 23 px more, 35 in all.
          y += GameUtils.getImageHeight(symbolIds[imgIdx]) - lineHeight + 5;
          imgIdx++;
        } else if (Menu.items[i].length() > 0 && Menu.items[i].charAt(0) == '~') {
          String centered = Menu.items[i].substring(1);
          GameUtils.drawTextCentered(g, centered, Menu.menuX + Menu.menuWidth / 2, y + 1,
              Menu.colorR, Menu.colorG, Menu.colorB, Menu.alpha);
        } else {
          GameUtils.drawText(g, Menu.items[i], Menu.menuX, y, Menu.colorR, Menu.colorG, Menu.colorB,
              Menu.alpha);
        }
      }
    }
    // Flag 4 turns on the scroll arrows, each drawn twice, with the smaller second shape offset by
    // 1 px in the shadow colour.
    if ((Menu.flags & 4) != 0) {
      int arrowX = Menu.menuX + Menu.menuWidth +
          (Menu.rightSide ? Menu.arrowSize : -Menu.arrowSize - Menu.arrowOffset) + 10;
      if (Menu.scrollPos < 0 && Menu.topArrowEnabled) {
        int arrowY = Menu.menuY + Menu.arrowOffset;
        GameUtils.setColorRgb(g, Menu.arrowR, Menu.arrowG, Menu.arrowB);
        Menu.drawArrow(g, arrowX, arrowY, Menu.arrowSize, 0);
        GameUtils.setColorRgb(g, Menu.shadowR, Menu.shadowG, Menu.shadowB);
        Menu.drawArrow(g, arrowX, arrowY + 1, Menu.arrowSize - 2, 0);
      }
      if (Menu.scrollPos > Menu.scrollMax && !Menu.topArrowEnabled) {
        int arrowY = (Menu.menuY + Menu.menuHeight - 1) - Menu.arrowOffset;
        GameUtils.setColorRgb(g, Menu.arrowR, Menu.arrowG, Menu.arrowB);
        Menu.drawArrow(g, arrowX, arrowY, Menu.arrowSize, 1);
        GameUtils.setColorRgb(g, Menu.shadowR, Menu.shadowG, Menu.shadowB);
        Menu.drawArrow(g, arrowX, arrowY - 1, Menu.arrowSize - 2, 1);
      }
    }
    Menu.menuX = originalMenuX;
    g.setClip(clipX, clipY, clipW, clipH);
  }

  /**
   * Text pages 1 to 3 are drawn on black as a scrolling list; any other sub-state draws the option
   * list on the area's black box.
   */
  public void paintSubState(Graphics g) {
    switch (subState) {
      case 1:
      case 2:
      case 3:
        Game.fillCanvas(g, 0, 0, 0);
        paintMenuList(g);
        return;
      default:
        Game.fillCanvas(g, 255, 255, 255);
        GameUtils.setColor(g, 0);
        GameUtils.fillRect(g, areaX, areaY, areaWidth, areaHeight);
        Menu.drawOptions(g);
        return;
    }
  }

  /**
   * Returns 3 to start play and 0 to stay; text pages (subState 1 to 4) are handled first, and
   * otherwise menuMode selects the list in use.
   */
  public byte updateMenu() {
    int sel;
    boolean exit = false;
    switch (subState) {
      // Exit confirmation: confirm saves the record and closes the application, back returns to
      // the menu.
      case 1:
        Menu.updateInput(keysPressed, frameDelta);
        if ((keysPressed & 0x20) != 0 || (keysPressed & 0x10) != 0) {
          GameUtils.saveRecord();
          callback.exit();
        } else if ((keysPressed & 0x40) != 0) {
          popInput();
          Menu.resetMenu();
          Menu.setLayout(2);
          subState = 0;
        }
        break;
      case 2:
        Menu.updateInput(keysPressed, frameDelta);
        if ((keysPressed & 0x20) != 0 || (keysPressed & 0x10) != 0) {
          popInput();
          Menu.resetMenu();
          Menu.setLayout(2);
          subState = 0;
        }
        break;
      // Help text: confirm also clears the language prompt, saves and rebuilds the menu strings;
      // back just returns.
      case 3:
        Menu.updateInput(keysPressed, frameDelta);
        if ((keysPressed & 0x20) == 0 && (keysPressed & 0x10) == 0) {
          if ((keysPressed & 0x40) != 0) {
            exit = true;
          }
        } else {
          Game.clearLocalePrompt();
          GameUtils.saveRecord();
          exit = true;
          reloadItems();
        }
        if (exit) {
          popInput();
          Menu.resetMenu();
          Menu.setLayout(2);
          subState = 0;
        }
        break;
      case 4:
        // Symbol lines are taller than text lines, so the scroll limit is lowered by their extra
        // height; six 30 px symbols with 12 px lines give 6 * 23 = 138.
        int symbolExtra = symbolIds.length * (GameUtils.getImageHeight(symbolIds[0]) -
            Menu.itemHeight() + 5);
        int savedMax = Menu.scrollMax;
        Menu.scrollMax -= symbolExtra > 0 ? symbolExtra : 0;
        Menu.updateInput(keysPressed, frameDelta);
        // Restored so Menu keeps its own limit after this tick.
        Menu.scrollMax = savedMax;
        if ((keysPressed & 0x20) != 0 || (keysPressed & 0x10) != 0) {
          // The how-to-play page was laid out in a smaller area, and this restores the full canvas.
          layoutArea(canvasWidth, canvasHeight);
          popInput();
          Menu.resetMenu();
          Menu.setLayout(2);
          subState = 0;
        }
        break;
      default:
        // pollSelection gives -1 when nothing was chosen this tick.
        sel = Menu.pollSelection(keysPressed, frameDelta);
        switch (menuMode) {
          case 0:
            // Back moves the cursor to the last item instead of leaving the menu.
            if ((keysPressed & 0x40) != 0) {
              Menu.setSelection(mainMenuItems.length - 1);
            } else {
              switch (sel) {
                case 0:
                  // playItems exist only when launchMode != 1, which matches this check.
                  if (Game.launchMode != 1) {
                    menuMode = 5;
                    showOptions(playItems, 0);
                    Menu.setSelection(1);
                  } else {
                    Game.continueGame = false;
                    return 3;
                  }
                  break;
                case 1:
                  // The scores page is built as one string with '=' between the title and each of
                  // the three entries, then wrapped to the area width.
                  String scoresText = GameUtils.pickString(Game.idMenu1) + '=' + '=';
                  for (int i = 0; i < 3; i++) {
                    scoresText += "" + (i + 1) + "/-  " + Game.highScores[i] + '=';
                  }
                  String[] wrapped = Menu.wrapText(scoresText, areaWidth, font);
                  subState = 2;
                  showMenu(wrapped);
                  pushInput((byte) 7);
                  break;
                case 2:
                  menuMode = 1;
                  Menu.clearItems();
                  showOptions(optionItems, 0);
                  break;
                case 3:
                  // The how-to-play page is laid out in a smaller area, 146x198 on a 176x208
                  // canvas; subState 4 restores the full size on exit.
                  layoutArea(canvasWidth * 5 / 6, canvasHeight - 10);
                  String[] howToPlayWrapped = Menu.wrapText(GameUtils.pickString(Game.idHowToPlay),
                      areaWidth, font);
                  subState = 4;
                  showMenu(howToPlayWrapped);
                  pushInput((byte) 7);
                  break;
                case 4:
                  String[] exitWrapped = Menu.wrapText(GameUtils.pickString(Game.idExitConfirm),
                      areaWidth, font);
                  subState = 1;
                  showMenu(exitWrapped);
                  pushInput((byte) 2);
                  break;
              }
            }
            break;
          case 1:
            // Back returns to the main menu with the options entry selected.
            if ((keysPressed & 0x40) != 0) {
              menuMode = 0;
              Menu.clearItems();
              showOptions(mainMenuItems, 0);
              Menu.setSelection(2);
            } else {
              switch (sel) {
                case 0:
                  menuMode = 2;
                  Menu.clearItems();
                  showOptions(soundItems, 0);
                  // Item 0 is off and items from 1 on map to soundChoice + 1, so with sound on and
                  // choice 0 the check is on item 1.
                  int check = 0;
                  if (Game.soundEnabled) {
                    check = Game.soundChoice + 1;
                  }
                  Menu.setSelection(check);
                  Menu.setCheck(check);
                  pushInput((byte) 3);
                  break;
                case 1:
                  menuMode = 3;
                  Menu.clearItems();
                  showOptions(vibrationItems, 0);
                  int vibCheck = Game.vibrationEnabled ? 1 : 0;
                  Menu.setSelection(vibCheck);
                  Menu.setCheck(vibCheck);
                  pushInput((byte) 3);
                  break;
                case 2:
                  showLocaleMenu();
                  pushInput((byte) 3);
                  break;
                case 4:
                  menuMode = 6;
                  Menu.clearItems();
                  showOptions(autoFireItems, 0);
                  int autoFireCheck = Game.autoFire ? 1 : 0;
                  Menu.setSelection(autoFireCheck);
                  Menu.setCheck(autoFireCheck);
                  break;
                case 5:
                  String[] helpWrapped = Menu.wrapText(GameUtils.pickString(Game.idHelp),
                      areaWidth, font);
                  subState = 3;
                  showMenu(helpWrapped);
                  pushInput((byte) 2);
                  break;
              }
            }
            break;
          case 2:
            if ((keysPressed & 0x40) != 0) {
              exit = true;
            } else if (sel != -1) {
              exit = true;
              // Choosing item 1 stores soundChoice 0; sound settings are saved at once and the
              // menu music starts or stops to match.
              if (sel == 0) {
                Game.soundEnabled = false;
              } else {
                Game.soundEnabled = true;
                Game.soundChoice = (byte) (sel - 1);
              }
              GameUtils.saveRecord();
              if (Game.soundEnabled) {
                GameUtils.loadResourceBytes(21);
                GameUtils.playMusic(21, true);
              } else {
                GameUtils.stopMusic();
                GameUtils.unloadResourceBytes(21);
              }
            }
            if (exit) {
              popInput();
              Menu.clearItems();
              showOptions(optionItems, 0);
              Menu.setSelection(0);
              menuMode = 1;
            }
            break;
          case 3:
            // Vibration follows the same pattern as sound: save, then apply, then return to the
            // options with item 1 selected.
            if ((keysPressed & 0x40) != 0) {
              exit = true;
            } else if (sel != -1) {
              exit = true;
              Game.vibrationEnabled = sel != 0;
              GameUtils.saveRecord();
              if (Game.vibrationEnabled) {
                GameUtils.vibrate(200);
              } else {
                GameUtils.stopVibrate();
              }
            }
            if (exit) {
              popInput();
              Menu.clearItems();
              showOptions(optionItems, 0);
              Menu.setSelection(1);
              menuMode = 1;
            }
            break;
          case 4:
            // While the language prompt is up, back is ignored so a language must be chosen.
            if (!Game.showLocalePrompt && (keysPressed & 0x40) != 0) {
              exit = true;
            } else if (sel != -1) {
              exit = true;
              Game.localeIndex = (byte) sel;
              checkChineseLocale();
              GameUtils.saveRecord();
              reloadItems();
            }
            if (exit) {
              popInput();
              Menu.clearItems();
              // A finished prompt continues to the first-run sound question or the main menu, as
              // enterTitle would.
              if (Game.showLocalePrompt) {
                Game.showLocalePrompt = false;
                if (firstRun) {
                  menuMode = 7;
                  showOptions(confirmItems, 0);
                  pushInput((byte) 2);
                  firstRun = false;
                } else {
                  showOptions(mainMenuItems, 0);
                  menuMode = 0;
                  pushInput((byte) 6);
                }
              } else {
                showOptions(optionItems, 0);
                Menu.setSelection(2);
                menuMode = 1;
              }
            }
            break;
          case 5:
            // Any selection starts play, but only 0 and 1 change continueGame. This mode pushes no
            // action either.
            if (sel != -1) {
              if (sel == 1) {
                Game.continueGame = true;
              } else if (sel == 0) {
                Game.continueGame = false;
              }
              return 3;
            }
            // Mode 5 pushed no action, so going back here pops nothing.
            if ((keysPressed & 0x40) != 0) {
              showOptions(mainMenuItems, 0);
              Menu.setSelection(0);
              menuMode = 0;
            }
            break;
          // A choice counts only together with a confirm key in the same tick; this mode neither
          // pushes nor pops an action.
          case 6:
            if ((keysPressed & 0x40) != 0) {
              exit = true;
            }
            if (sel != -1 && ((keysPressed & 0x20) != 0 || (keysPressed & 0x10) != 0)) {
              if (sel == 0) {
                Game.autoFire = false;
              } else {
                Game.autoFire = true;
              }
              GameUtils.saveRecord();
              exit = true;
            }
            if (exit) {
              menuMode = 1;
              Menu.clearItems();
              showOptions(optionItems, 0);
            }
            break;
          case 7:
            // 0x30 is bit 16 or 32, the confirm keys, which turn sound on; back turns it off, and
            // both continue to the main menu.
            if ((keysPressed & 0x30) != 0) {
              popInput();
              Game.soundEnabled = true;
              GameUtils.playMusic(21, true);
              showOptions(mainMenuItems, 0);
              menuMode = 0;
              pushInput((byte) 6);
            } else if ((keysPressed & 0x40) != 0) {
              popInput();
              Game.soundEnabled = false;
              showOptions(mainMenuItems, 0);
              menuMode = 0;
              pushInput((byte) 6);
            }
            break;
        }
        break;
    }
    return 0;
  }

  /**
   * Action 4 shows only the right arrow during play; exitPlaying pops it.
   */
  public void enterPlaying() {
    subState = 0;
    pushInput((byte) 4);
  }

  public void exitPlaying() {
    popInput();
  }

  public void paintPlaying(Graphics g) {
    if (subState == 1) {
      Game.fillCanvas(g, 0, 0, 0);
      paintMenuList(g);
    } else {
      Game.fillCanvas(g, 0, 0, 0);
    }
  }

  /**
   * Only the overlay in subState 1 reacts to keys: confirm leaves for state 4, which tickState
   * turns into the menu, and back closes the overlay.
   */
  public byte updatePlaying() {
    if (subState == 1) {
      Menu.updateInput(keysPressed, frameDelta);
      if ((keysPressed & 0x20) != 0 || (keysPressed & 0x10) != 0) {
        popInput();
        Menu.resetMenu();
        return 4;
      }
      if ((keysPressed & 0x40) != 0) {
        popInput();
        Menu.resetMenu();
        subState = 0;
      }
    }
    return 0;
  }

  /**
   * State 4 has no screen of its own and passes straight to the returned state.
   */
  public static byte getStartState() {
    return 2;
  }

  public final void enterCredits() {
    // The credits are wrapped with the Chinese flag off, and the flag is restored before showMenu.
    boolean savedChinese = Menu.chineseLocale;
    Menu.chineseLocale = false;
    creditsLines = Menu.wrapText("Krystaloids=v01.01.30=Copyright Northwind Games 2007",
        areaWidth, font);
    Menu.chineseLocale = savedChinese;
    showMenu(creditsLines);
    pushInput((byte) 7);
  }

  public final void exitCredits() {
    popInput();
    creditsLines = null;
    Menu.resetMenu();
  }

  public static void paintCredits(Graphics g) {
    Game.fillCanvas(g, 0, 0, 0);
    instance.paintMenuList(g);
  }

  /**
   * Confirm returns to the menu; otherwise the text just scrolls.
   */
  public static byte updateCredits() {
    Menu.updateInput(keysPressed, frameDelta);
    if ((keysPressed & 0x20) != 0 || (keysPressed & 0x10) != 0) {
      return 2;
    }
    return 0;
  }
  /**
   * Each string is a digit sequence that must follow the * key; its position selects the action in
   * handleCheat.
   */
  private static final String[] cheatSequences = {"123"};
  public static boolean cheatActive = false;
  /**
   * -1 means no sequence is in progress; otherwise it is the number of characters matched so far.
   */
  private static int cheatIndex = -1;
  /**
   * The * key arms the check; each following key must match the next character, and completing
   * "123" toggles cheatActive and disarms. Any non-matching key disarms, so *, 1, 2, 3 in a row is
   * needed.
   */
  private void handleCheat(int keyCode) {
    if (cheatIndex != -1) {
      int matched = -1;
      int oldIndex = cheatIndex;
      for (int i = 0; i < cheatSequences.length; i++) {
        if (cheatIndex < cheatSequences[i].length() && cheatSequences[i].charAt(cheatIndex) == keyToChar(keyCode)) {
          cheatIndex++;
          if (cheatIndex == cheatSequences[i].length()) {
            matched = i;
            cheatIndex = -1;
            break;
          }
        }
      }
      // An unchanged index means no sequence accepted the key.
      if (oldIndex == cheatIndex) {
        cheatIndex = -1;
      } else {
        switch (matched) {
          case 0:
            cheatActive = !cheatActive;
            break;
        }
      }
    } else {
      if (keyToChar(keyCode) == '*') {
        cheatIndex = 0;
        int keyMask = keyToMask(keyCode);
        if (keyMask == -3) {
          cheatIndex = 0;
        }
      }
    }
  }

  /**
   * Keys other than digits, * and # give a space, which matches no sequence character.
   */
  private static char keyToChar(int keyCode) {
    char c = '\u0020';
    switch (keyCode) {
      case Canvas.KEY_POUND:
        c = '#';
        break;
      case Canvas.KEY_STAR:
        c = '*';
        break;
      case Canvas.KEY_NUM0:
        c = '0';
        break;
      case Canvas.KEY_NUM1:
        c = '1';
        break;
      case Canvas.KEY_NUM2:
        c = '2';
        break;
      case Canvas.KEY_NUM3:
        c = '3';
        break;
      case Canvas.KEY_NUM4:
        c = '4';
        break;
      case Canvas.KEY_NUM5:
        c = '5';
        break;
      case Canvas.KEY_NUM6:
        c = '6';
        break;
      case Canvas.KEY_NUM7:
        c = '7';
        break;
      case Canvas.KEY_NUM8:
        c = '8';
        break;
      case Canvas.KEY_NUM9:
        c = '9';
        break;
    }
    return c;
  }
  /**
   * Image ids for the '^' lines of paintMenuList, in order of appearance; updateMenu uses the
   * first one's height and the count for the scroll limit.
   */
  public static final int[] symbolIds = {96, 102, 100, 104, 98, 106};
}
