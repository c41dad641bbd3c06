// ========================================================================
// Dropped item (random movement, eventual expiry); kind 7 is the dropped bomb
// ========================================================================
public final class Wanderer extends Sprite {
    public int kind; // kind (7 = the stationary bomb)
    private byte phase;

    public int startTime; // Start of the current lifetime/phase
    public int lastSpawn; // Last special-effect spawn timestamp
    /**
     * Shared by every Wanderer and overwritten by each constructor from Game.difficulty, so the
     * initializer only holds until the first one is built; values are 16.16 fixed-point pixels per
     * step (196608 is 3 px).
     */
    public static int baseSpeed = 0x48000; // Base speed, set per difficulty

    public Wanderer(int kind, int points, int posX, int posY, int numFrames, int[] frameIDs, int[] frameDelays, boolean animate, boolean pingpong, int gameTime, GameCanvas gameMap) {
        super(posX, posY, numFrames, frameIDs, frameDelays, animate, pingpong, gameTime, false, 0, gameMap);
        // Speed-per-difficulty table
        switch (Game.difficulty) {
            case 0: baseSpeed = 196608; break;
            case 1: baseSpeed = 262144; break;
            case 2: baseSpeed = 294912; break;
        }
        this.kind = kind;
        this.phase = 0;
        this.startTime = gameTime;
        this.points = points;
        if (this.kind != 7) {
            // Random direction from (-100..100, -100..100) perturbed per-difficulty
            int dirX = gameMap.randomInRange(0, 200) - 100;
            int dirY = gameMap.randomInRange(0, 200) - 100;
            // Dividing by the Manhattan length makes |velocityX| + |velocityY| equal speed; e.g.
            // dirX 60, dirY -20, mag 80, speed 196608 gives 147456 and -49152, i.e. 2.25 and -0.75
            // px per step.
            int mag = Math.abs(dirX) + Math.abs(dirY);
            int speed = baseSpeed;
            switch (Game.difficulty) {
                case 0: speed += gameMap.randomInRange(0, 16384) - 8192; break;
                case 1: speed += gameMap.randomInRange(0, 16384) - 8192; break;
                case 2: speed += gameMap.randomInRange(0, 32768) - 16384; break;
            }
            if (mag > 0) {
                this.velocityX = dirX * speed / mag;
                this.velocityY = dirY * speed / mag;
            } else {
                // Both random components were zero, so it falls back to a down-right diagonal at
                // half speed on each axis.
                this.velocityX = speed / 2;
                this.velocityY = speed / 2;
            }
        } else {
            // Kind 7: stationary
            this.velocityX = 0;
            this.velocityY = 0;
        }
    }

    @Override
    public final boolean isItem() {
        return true;
    }

    @Override
    public final boolean step(int time) {
        // The animation-end result from the base step is dropped; the timers below decide when
        // this sprite is done.
        super.step(time);
        int elapsed = time - this.startTime;
        if (this.kind != 7) {
            // Standard wanderers: 10000 ms lifetime
            if (elapsed > 10000) {
                this.finished = true;
            }
            // Expiry is reported only through finished, never through the return value.
            return false;
        }
        // Kind 7: phase-based activation
        switch (this.phase) {
            case 0: // quiet phase: 2000 ms before activation
                if (elapsed > 2000) {
                    ++this.phase;
                    // Restarting startTime makes the 3000 ms limit count from activation, so a
                    // bomb finishes about 5000 ms after creation.
                    this.startTime = time;
                    this.lastSpawn = time;
                }
                break;
            case 1: // active phase: spawn effects every 125 ms for 3000 ms
                // At most one spawn per step, so a slow step rate lowers the effective rate below
                // one per 125 ms.
                if (time - this.lastSpawn > 125) {
                    this.lastSpawn = time;
                    // Effects land up to half a screen up and left of the bomb, while each blast
                    // is centred on the bomb itself.
                    this.map.spawnEffect(
                        this.x - this.map.randomInRange(0, this.map.screenWidth / 2),
                        this.y - this.map.randomInRange(0, this.map.screenHeight / 2),
                        Game.bossHitEffect
                    );
                    this.map.blastAt(this.x, this.y);
                }
                if (elapsed > 3000) {
                    this.finished = true;
                }
                break;
        }
        return false;
    }
}
