/*
 * Builds a moving sprite whose constructors pick speed tiers from Game.difficulty, choose a random
 * direction and turn a speed into velocityX and velocityY. The first constructor hands the map to
 * Sprite and scales speed by the player's level; the second skips level scaling and leaves
 * maxHealth at zero. Both divide the speed by the Manhattan length of the direction, so the
 * absolute values of velocityX and velocityY add up to about the chosen speed. Drawing adds a
 * health bar for kind 3.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster extends Sprite {
    /**
     * Speed tiers shared by all monsters and rewritten by each constructor from the current
     * difficulty; a difficulty outside 0 to 2 leaves the last values in place.
     */
    public static int baseSpeed;
    
    public static int mediumSpeed;
    
    public static int fastSpeed;
    
    /**
     * A kind of 1 selects the medium speed, 2 the fast speed and any other value the base speed;
     * kind 3 also shows a health bar.
     */
    public byte kind;
    
    /**
     * Denominator of the health bar; a value of zero hides the bar.
     */
    private int maxHealth;
    
    public Monster(final byte kind, final int x, final int y, final int spawnTime, final int numFrames, final int[] frames, final int[] interval, final int[] frameDelays, final boolean animate, final boolean pingpong, final int gameTime, final int maxHealth, final int points, final GameCanvas map) {
        super(x, y, numFrames, frames, frameDelays, animate, pingpong, gameTime, true, maxHealth, map);
        try {
            switch (Game.difficulty) {
                case 0: {
                    Monster.baseSpeed = 65536;
                    Monster.mediumSpeed = 131072;
                    Monster.fastSpeed = 196608;
                    break;
                }
                case 1: {
                    Monster.baseSpeed = 65536;
                    Monster.mediumSpeed = 163840;
                    Monster.fastSpeed = 229376;
                    break;
                }
                case 2: {
                    Monster.baseSpeed = 98304;
                    Monster.mediumSpeed = 196608;
                    Monster.fastSpeed = 294912;
                    break;
                }
            }
            this.kind = kind;
            this.points = points;
            this.maxHealth = maxHealth;
            this.step(0);
            // The offsets are centred on zero and give a random direction; only their ratio
            // matters after the division below.
            final int dirX = this.map.randomInRange(0, 200) - 100;
            final int dirY = this.map.randomInRange(0, 200) - 100;
            final int normalize = Math.abs(dirX) + Math.abs(dirY);
            int speed = 0;
            switch (this.kind) {
                case 1: {
                    speed = Monster.mediumSpeed;
                    break;
                }
                case 2: {
                    speed = Monster.fastSpeed;
                    break;
                }
                default: {
                    speed = Monster.baseSpeed;
                    break;
                }
            }
            // Level 4 gives 65536 times 113 over 101, which truncates to 73322. The product stays
            // well inside int range even for the fast tier at level 99.
            if (this.map.player.level < 100) {
                // Below level 100 the speed scales in steps of four; level 1 gives speed
                // times 101 over 101, and level 96 gives about 3.85 times the base.
                speed = speed * (3 * (4 * (this.map.player.level / 4) + 1) + 98) / 101;
            }
            else {
                // From level 100 on the speed is simply doubled.
                speed <<= 1;
            }
            switch (Game.difficulty) {
                case 0: {
                    // Difficulties 0 and 1 shift the speed by up to about 8192 either way, and
                    // difficulty 2 by up to about 16384.
                    speed += this.map.randomInRange(0, 16384) - 8192;
                    break;
                }
                case 1: {
                    speed += this.map.randomInRange(0, 16384) - 8192;
                    break;
                }
                case 2: {
                    speed += this.map.randomInRange(0, 32768) - 16384;
                    break;
                }
            }
            // With dirX 30, dirY -10 and speed 65536, normalize is 40, velocityX 49152 and
            // velocityY -16384. When both offsets are zero the monster moves diagonally at half
            // speed on each axis.
            if (normalize > 0) {
                this.velocityX = dirX * speed / normalize;
                this.velocityY = dirY * speed / normalize;
            }
            else {
                this.velocityX = speed / 2;
                this.velocityY = speed / 2;
            }
        }
        catch (Exception ex) {
            // Any exception is only logged, so the monster keeps whatever fields were set before
            // it.
            System.out.println("E1 ex " + ex.toString());
        }
    }
    
    public Monster(final byte kind, final int x, final int y, final int numFrames, final int[] frames, final int[] frameDelays, final boolean animate, final boolean pingpong, final int gameTime, final GameCanvas map) {
        // Sprite gets no map here and maxHealth stays zero, so this monster never shows a health
        // bar; positioning uses the map argument through stepInBounds.
        super(x, y, numFrames, frames, frameDelays, animate, pingpong, gameTime, false, 0, null);
        try {
            switch (Game.difficulty) {
                case 0: {
                    Monster.baseSpeed = 65536;
                    Monster.mediumSpeed = 131072;
                    Monster.fastSpeed = 196608;
                    break;
                }
                case 1: {
                    Monster.baseSpeed = 65536;
                    Monster.mediumSpeed = 163840;
                    Monster.fastSpeed = 229376;
                    break;
                }
                case 2: {
                    Monster.baseSpeed = 98304;
                    Monster.mediumSpeed = 196608;
                    Monster.fastSpeed = 294912;
                    break;
                }
            }
            this.kind = kind;
            this.stepInBounds(0, map);
            final int dirX = map.randomInRange(0, 200) - 100;
            final int dirY = map.randomInRange(0, 200) - 100;
            final int normalize = Math.abs(dirX) + Math.abs(dirY);
            int speed = 0;
            switch (this.kind) {
                case 1: {
                    speed = Monster.mediumSpeed;
                    break;
                }
                case 2: {
                    speed = Monster.fastSpeed;
                    break;
                }
                default: {
                    speed = Monster.baseSpeed;
                    break;
                }
            }
            // Speed here comes from the tier and the difficulty adjustment alone, with no level
            // scaling.
            switch (Game.difficulty) {
                case 0: {
                    speed += map.randomInRange(0, 16384) - 8192;
                    break;
                }
                case 1: {
                    speed += map.randomInRange(0, 16384) - 8192;
                    break;
                }
                case 2: {
                    speed += map.randomInRange(0, 32768);
                    break;
                }
            }
            if (normalize > 0) {
                this.velocityX = dirX * speed / normalize;
                this.velocityY = dirY * speed / normalize;
            }
            else {
                this.velocityX = speed / 2;
                this.velocityY = speed / 2;
            }
        }
        catch (Exception ex) {
            System.out.println("E2 ex " + ex.toString());
        }
    }
    
    @Override
    public final void draw(final Graphics g) {
        // The sprite is drawn unmirrored at its screen position before the bar.
        GameUtils.drawSpriteFlags(g, this.frames[this.frameIndex], this.screenX, this.screenY, 0);
        // Kind 3 shows a health bar above the sprite
        if (this.kind == 3 && this.maxHealth != 0) {
            // The bar is half the frame width and starts a quarter of the way in, so it is
            // centred: a 32-pixel frame gives a 16-wide bar from screenX + 8, six pixels above the
            // top.
            final int barWidth = GameUtils.getImageWidth(this.frames[this.frameIndex]) / 2;
            g.setColor(170, 0, 0);
            g.fillRect(this.screenX + (barWidth >> 1), this.screenY - 6, barWidth, 4);
            g.setColor(255, 0, 0);
            // The inner fill is ticks scaled against maxHealth over barWidth minus 2; with a
            // 16-wide bar, ticks 5 and maxHealth 10 it is 7 pixels wide.
            g.fillRect(this.screenX + (barWidth >> 1) + 1, this.screenY - 5, this.ticks * (barWidth - 2) / this.maxHealth, 2);
        }
    }
    
    static {
        // These equal the difficulty 2 tiers and hold until the first constructor call.
        Monster.baseSpeed = 98304;
        Monster.mediumSpeed = 196608;
        Monster.fastSpeed = 294912;
    }
}
