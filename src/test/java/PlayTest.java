/*
 * Plays one game from a new start through movement, shooting, item pickups, teleport and bomb, a
 * level clear, pause, death and game over, with the tests run in name order on the same ship. Most
 * tests set up what they need by editing the sprite list and sprite fields under the canvas lock.
 * They then hold keys and poll until the update loop reacts. cheatActive is switched on in t2 and
 * off at the end of t4, so enemies placed near the ship in between cannot harm it. t6 starts a
 * fresh game and refreshes ship, which t7 then destroys twice.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Flying, shooting, items, bomb and teleport, level clear, pause, death and game over
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /**
     * The player sprite of the game in progress, replaced after t6 starts a new game.
     */
    private static PlayerSprite ship;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("en");
        Phone.toTitle();
        Phone.press(Phone.FIRE);
        Phone.waitFor("main menu", () -> GameState.menuMode == 0);
        Phone.play(false);
        ship = Phone.game.player;
    }

    // The monsters of one kind, with the boss first
    private static Vector monsters(final int kind) {
        // The scan runs under the canvas lock so the update loop cannot change the list mid-scan;
        // the result is a separate Vector that the caller can keep using.
        final Vector found = new Vector();
        synchronized (Phone.game) {
            final Vector sprites = Phone.sprites();
            for (int i = 0; i < sprites.size(); i++) {
                if (sprites.elementAt(i) instanceof Monster && ((Monster) sprites.elementAt(i)).kind == kind) {
                    found.addElement(sprites.elementAt(i));
                }
            }
        }
        return found;
    }

    // Fire is held until the target is hit, with the target stopped 50 pixels ahead of the ship
    // and the other monsters behind it
    private static void shoot(final Monster target, final int offset) throws Exception {
        // Every sprite is parked 120 pixels right of and below the ship. The target is then put 50
        // pixels above, shifted sideways by offset, in line with the straight-up shots of the ship
        // as t1 leaves it.
        synchronized (Phone.game) {
            for (int i = 0; i < Phone.sprites().size(); i++) {
                Phone.place((Sprite) Phone.sprites().elementAt(i), ship.x + 120, ship.y + 120);
            }
            Phone.place(target, ship.x + offset, ship.y - 50);
        }
        Phone.hold(Phone.FIRE);
        // A hit either removes the target or, for the boss (kind 3), drops its ticks below 3.
        Phone.waitFor("hit", () -> !Phone.sprites().contains(target) || target.ticks < 3 && target.kind == 3);
        Phone.release(Phone.FIRE);
        // Two more frames let the split pieces appear before the caller counts them.
        Phone.frames(2);
    }

    /**
     * The pickup is added right on the ship, and the method returns once the game has removed it.
     */
    private static void collect(final int kind) throws Exception {
        final Wanderer item;
        synchronized (Phone.game) {
            // The value 77 is what t3 checks in the score, and the current gameTime comes from a
            // private field.
            item = new Wanderer(kind, 77, ship.x, ship.y, 2, Game.weaponItemFrames, new int[] {100, 100}, true, false, (Integer) Phone.get("gameTime"), Phone.game);
            Phone.sprites().addElement(item);
        }
        Phone.waitFor("collected", () -> !Phone.sprites().contains(item));
    }

    @Test
    public void t1ShipTurnsThrustsBrakesAndShoots() throws Exception {
        // Facing counts in eighths of a turn: RIGHT or '6' add one, LEFT or '4' take one off, and
        // turning left from 0 wraps to 7 (0, 1, 2, 1, 0, 7).
        assertEquals(0, ship.facing);
        Phone.press(Phone.RIGHT);
        assertEquals(1, ship.facing);
        Phone.press('6');
        assertEquals(2, ship.facing);
        Phone.press(Phone.LEFT);
        Phone.press('4');
        assertEquals(0, ship.facing);
        Phone.press('4');
        assertEquals(7, ship.facing);
        Phone.press(Phone.RIGHT);

        // Thrust while facing up gives only a negative velocityY; holding '8' for eight frames
        // then brakes it back to zero.
        Phone.hold(Phone.UP);
        Phone.frames(5);
        Phone.release(Phone.UP);
        assertTrue(ship.velocityY < 0);
        assertEquals(0, ship.velocityX);
        Phone.hold('8');
        Phone.frames(8);
        Phone.release('8');
        assertEquals(0, ship.velocityY);

        // shots is a private Vector read by reflection. The first shot moves straight up, and all
        // shots are gone before auto-fire is tried.
        final Vector shots = (Vector) Phone.get("shots");
        Phone.hold(Phone.FIRE);
        Phone.waitFor("shot", () -> shots.size() > 0);
        Phone.release(Phone.FIRE);
        final AnimatedSprite shot = (AnimatedSprite) shots.elementAt(0);
        assertEquals(0, shot.dx);
        assertTrue(shot.dy < 0);
        Phone.waitFor("shots gone", () -> shots.size() == 0);
        Game.autoFire = true;
        Phone.waitFor("auto-fire", () -> shots.size() > 0);
        Game.autoFire = false;

        // '9' toggles the map, and the first press turns it off, so the map was on during play.
        Phone.press('9');
        assertFalse(Phone.game.showMap);
        Phone.press('9');
        assertTrue(Phone.game.showMap);
    }

    @Test
    public void t2ShotsSplitEnemiesAndBringDownTheBoss() throws Exception {
        // Stray enemies cannot hurt the ship until the bomb is over
        GameState.cheatActive = true;
        // Only the boss and one kind-0 monster are kept, so the splits can be counted exactly.
        final Monster boss = (Monster) monsters(3).elementAt(0);
        final Monster large = (Monster) monsters(0).elementAt(0);
        synchronized (Phone.game) {
            Phone.sprites().removeAllElements();
            Phone.sprites().addElement(boss);
            Phone.sprites().addElement(large);
        }
        // A kind-0 monster splits into two of kind 1, a kind-1 monster into two of kind 2, and a
        // hit kind-2 monster is simply removed.
        shoot(large, 0);
        assertFalse(Phone.sprites().contains(large));
        assertEquals(2, monsters(1).size());
        shoot((Monster) monsters(1).elementAt(0), 0);
        assertEquals(1, monsters(1).size());
        assertEquals(2, monsters(2).size());
        shoot((Monster) monsters(2).elementAt(0), 0);
        assertEquals(1, monsters(2).size());
        assertEquals(1, monsters(1).size());

        // Setting the boss's ticks to 3 lets shoot detect the first hit as the drop below 3; the
        // boss is placed 14 pixels left of the ship.
        boss.ticks = 3;
        shoot(boss, -14);
        assertTrue(boss.ticks < 3);
        // Further hits set the private bossDying flag, and the boss field is cleared only after a
        // death sequence lasting over 2.5 seconds.
        Phone.hold(Phone.FIRE);
        Phone.waitFor("boss explodes", () -> (Boolean) Phone.get("bossDying"));
        Phone.release(Phone.FIRE);
        final long dying = System.currentTimeMillis();
        Phone.waitFor("boss removed", () -> Phone.get("boss") == null);
        assertTrue(System.currentTimeMillis() - dying > 2500);
        assertFalse(Phone.sprites().contains(boss));
    }

    @Test
    public void t3ItemsAreCollectedByFlyingOverThem() throws Exception {
        // Kinds 0 to 5 raise the weapon level, add score, give a bomb, give a teleport, refill
        // ticks to 100 and add a life; the first two pickups together add 2 × 77 points.
        final int score = ship.score;
        collect(0);
        assertEquals(2, ship.weaponLevel);
        collect(1);
        assertEquals(score + 2 * 77, ship.score);
        collect(2);
        assertTrue(ship.hasBomb);
        collect(3);
        assertTrue(ship.hasTeleport);
        // ticks is lowered first so that the refill to 100 shows.
        ship.ticks = 40;
        collect(4);
        assertEquals(100, ship.ticks);
        final int lives = PlayerSprite.lives;
        collect(5);
        assertEquals(lives + 1, PlayerSprite.lives);
    }

    @Test
    public void t4TeleportMovesTheShipAndTheBombBlasts() throws Exception {
        final int x = ship.x;
        final int y = ship.y;
        // '*' uses the teleport: the ship moves and becomes invulnerable.
        Phone.press('*');
        assertFalse(ship.hasTeleport);
        assertTrue(ship.invulnerable);
        assertTrue(ship.x != x || ship.y != y);

        // '#' drops a bomb, kind 7. A monster placed on the ship is still there after twenty
        // frames, so the blast comes later, marked by shakeTimer, and only then destroys it.
        final Monster near = (Monster) monsters(1).elementAt(0);
        Phone.place(near, ship.x, ship.y);
        Phone.press('#');
        assertFalse(ship.hasBomb);
        final Wanderer bomb = (Wanderer) Phone.sprites().lastElement();
        assertEquals(7, bomb.kind);
        Phone.frames(20);
        assertTrue(Phone.sprites().contains(near));
        Phone.waitFor("blast", () -> (Integer) Phone.get("shakeTimer") > 0);
        Phone.waitFor("enemy destroyed", () -> !Phone.sprites().contains(near));
        Phone.waitFor("bomb over", () -> !Phone.sprites().contains(bomb));
        // The cheat is turned off only once the bomb sprite is gone.
        GameState.cheatActive = false;
    }

    @Test
    public void t5LevelClearAddsTheTimeBonusAndMoreEnemies() throws Exception {
        // Emptying the sprite list clears the level (gameState 4), and the bonus added is a whole
        // multiple of 1000.
        final int score = ship.score;
        synchronized (Phone.game) {
            Phone.sprites().removeAllElements();
        }
        Phone.waitFor("level clear", () -> (Integer) Phone.get("gameState") == 4);
        assertTrue(ship.score > score);
        assertEquals(0, (ship.score - score) % 1000);
        // Level 2 starts with seven kind-0 monsters and one boss.
        Phone.waitFor("next level", () -> (Integer) Phone.get("gameState") == 1);
        assertEquals(2, ship.level);
        assertEquals(7, monsters(0).size());
        assertEquals(1, monsters(3).size());
    }

    @Test
    public void t6PauseStopsTheMusicUntilResumed() throws Exception {
        // The right soft key pauses and stops the music, seen as a null player, and a second press
        // resumes both.
        assertNotNull(GameState.player);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(GameCanvas.playPaused);
        assertNull(GameState.player);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse(GameCanvas.playPaused);
        assertNotNull(GameState.player);
        // A new game gives t7 a fresh ship in a fresh level 1.
        Phone.leavePlay();
        Phone.play(false);
        ship = Phone.game.player;
    }

    @Test
    public void t7DeathRespawnsThenEndsTheGame() throws Exception {
        Arrays.fill(Game.highScores, 0);
        // The test waits out the shield from the new start, so that contact with an enemy drains
        // energy.
        Phone.waitFor("shield off", () -> !ship.invulnerable);
        // With one life left, the first death takes over 1.2 seconds of explosion, then respawns
        // with zero lives, a shield and ticks back at 100; the second death, once the shield is
        // off, ends the game.
        PlayerSprite.lives = 1;
        ship.score = 4242;
        final Monster enemy = (Monster) monsters(0).elementAt(0);
        Phone.place(enemy, ship.x, ship.y);
        Phone.waitFor("energy drains", () -> ship.ticks < 100);
        Phone.waitFor("explodes", () -> (Boolean) Phone.get("playerDying"));
        final long died = System.currentTimeMillis();
        Phone.waitFor("back", () -> !(Boolean) Phone.get("playerDying"));
        assertTrue(System.currentTimeMillis() - died > 1200);
        assertEquals(0, PlayerSprite.lives);
        assertTrue(ship.invulnerable);
        assertEquals(100, ship.ticks);

        Phone.waitFor("shield off", () -> !ship.invulnerable);
        Phone.place(enemy, ship.x, ship.y);
        Phone.waitFor("game over", () -> (Integer) Phone.get("gameState") == 3);
        // Leaving the game-over screen stores 4242 as the top score, since the table was zeroed.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("menu", () -> Phone.game.screenState == 2);
        assertEquals(4242, Game.highScores[0]);
    }
}
