import javax.microedition.lcdui.Graphics;

// ========================================================================
// Base sprite with frame animation
// ========================================================================
public class Sprite {
    public int x, y;       // World position
    public int width, height; // Full frame dimensions
    public int boundWidth, boundHeight; // Bounds (80% of frame when shrunk)
    public int drawX, drawY; // Screen position with offset applied
    public int offsetX, offsetY; // Offset of the bounds inside the frame

    // Position and velocity in 16.16 fixed-point
    protected int fixedX, fixedY;
    public int velocityX, velocityY;

    // Screen position after world wrapping
    public int screenX, screenY;

    // Frame animation
    protected int[] frames;         // Frame ID array
    protected int[] frameDelays;    // Delay array (milliseconds between frame advances)
    protected int frameIndex;       // Current frame (0-based)
    protected int frameCount;       // Total frames
    private boolean looping;        // Loop behavior
    private boolean pingPong;       // Ping-pong vs restart
    private boolean forward;        // Current direction for ping-pong
    protected int lastTime;         // Last frame advance timestamp

    protected int ticks;        // Remaining lifetime
    public boolean active;      // Is this sprite active?
    public boolean finished;    // Has this sprite finished its lifecycle?
    public int points;          // Score for destroying or collecting it

    protected GameCanvas map;

    /**
     * Creates a sprite at the given world position.
     *
     * @param shrinkBounds true = shrink bounds to 80% of the frame and center them, false = full size, no offset
     */
    public Sprite(int posX, int posY, int numFrames, int[] frameSet, int[] frameDelaySet,
                  boolean animate, boolean pingpong, int gameTime, boolean shrinkBounds,
                  int lifetime, GameCanvas gameMap) {
        try {
            this.map = gameMap;
            this.x = posX;
            this.y = posY;

            if (frameSet != null) {
                // Frame size comes from the first frame ID only, so every frame in the set is
                // assumed to share those dimensions. With a null frame set, size, bounds and
                // offsets all stay zero.
                this.width = GameUtils.getImageWidth(frameSet[0]);
                this.height = GameUtils.getImageHeight(frameSet[0]);

                if (shrinkBounds) {
                    // Bounds at 80%, centered inside the frame
                    this.boundWidth = (this.width * 80) / 100;
                    this.boundHeight = (this.height * 80) / 100;
                    this.offsetX = (this.width - this.boundWidth) / 2;
                    this.offsetY = (this.height - this.boundHeight) / 2;
                    this.drawX = this.x + offsetX;
                    this.drawY = this.y + offsetY;
                } else {
                    // Full size, no offset
                    this.boundWidth = this.width;
                    this.boundHeight = this.height;
                    this.offsetX = 0;
                    this.offsetY = 0;
                    this.drawX = this.x;
                    this.drawY = this.y;
                }
            }

            // Fixed-point for velocity precision
            this.fixedX = this.x << 16;
            this.fixedY = this.y << 16;
            this.velocityX = 0;
            this.velocityY = 0;

            this.frames = frameSet;
            this.frameDelays = frameDelaySet;
            this.frameCount = numFrames;
            this.frameIndex = 0;
            this.looping = animate;
            this.pingPong = pingpong;
            this.forward = true;
            this.lastTime = gameTime;
            this.ticks = lifetime;
            this.active = true;
            this.points = 0;
            this.finished = false;
        } catch (Exception ex) {
            // Any exception leaves the fields set so far and defaults for the rest, and the sprite
            // is still built.
            System.out.println("OAT ex " + ex.toString());
        }
    }

    // Subclass override
    public boolean isItem() { return false; }

    // Lifetime Management - return true when timer expired

    public final boolean countDown(int delta) {
        if (!active) {
            return false;
        }
        ticks -= delta;
        if (ticks > 0) {
            // Timer still running - still "alive"
            return false;
        }
        ticks = 0;
        return true;
    }

    /**
     * Movement & Animation: moves, wraps around the map, updates the
     * screen position relative to the scroll and advances the frame.
     * Returns true if sprite reached the end (not looping).
     *
     * @param time Current game timestamp
     */
    public boolean step(int time) {
        // Movement with center-step rounding
        this.fixedX += this.velocityX;
        this.fixedY += this.velocityY;

        // Rounds half away from zero: a fixedX of 0x18000 (1.5) gives 2, and -0x18000 gives -2. A
        // plain shift would floor the negative case to -2 and the positive case to 1.
        if (this.fixedX >= 0) {
            this.x = (this.fixedX + 32768) >> 16;
        } else {
            this.x = (this.fixedX - 32768) >> 16;
        }
        if (this.fixedY >= 0) {
            this.y = (this.fixedY + 32768) >> 16;
        } else {
            this.y = (this.fixedY - 32768) >> 16;
        }

        // Boundary wrapping
        if (this.x < 0) {
            this.x += map.worldWidth;
            this.fixedX += map.worldWidth << 16;
        }
        if (this.x > map.worldWidth - 1) {
            this.x -= map.worldWidth;
            this.fixedX -= map.worldWidth << 16;
        }
        if (this.y < 0) {
            this.y += map.worldHeight;
            this.fixedY += map.worldHeight << 16;
        }
        if (this.y > map.worldHeight - 1) {
            this.y -= map.worldHeight;
            this.fixedY -= map.worldHeight << 16;
        }

        // Screen position after world wrap
        this.screenX = this.x - map.cameraX;
        this.screenY = this.y - map.cameraY;

        // Screen-space wrapping
        if (this.screenX > map.screenWidth) {
            this.screenX -= map.worldWidth;
        } else if (this.screenX < -this.width) {
            this.screenX += map.worldWidth;
        }
        if (this.screenY > map.screenHeight) {
            this.screenY -= map.worldHeight;
        } else if (this.screenY < -this.height) {
            this.screenY += map.worldHeight;
        }

        // Update draw position with rendering offset
        this.drawX = this.screenX + offsetX;
        this.drawY = this.screenY + offsetY;

        // frameDelays must be at least frameCount long and non-null. Only one frame advances per
        // call, however much time has passed, and lastTime moves only when a frame changes.
        if (time - this.lastTime > frameDelays[frameIndex]) {
            if (this.forward && this.frameIndex < this.frameCount - 1) {
                // Forward: advance toward last frame
                this.frameIndex++;
            } else if (!this.forward && this.frameIndex > 0) {
                // Backward: retreat toward first frame
                this.frameIndex--;
            } else {
                // Direction boundary reached
                if (!this.looping) {
                    // End of animation: signal caller to deactivate
                    return true;
                }
                if (this.pingPong) {
                    // Bounce: reverse direction
                    this.forward = !this.forward;
                } else {
                    // Restart from first frame
                    this.frameIndex = 0;
                }
            }
            this.lastTime = time;
        }
        return false;
    }

    /**
     * Like step(), but the screen position is the world position
     * (no scroll) and is wrapped against the canvas size.
     *
     * @param time   Current game timestamp (used for animation delays)
     * @param canvas Game canvas reference
     * @return       true if the animation finished
     */
    public final boolean stepInBounds(int time, GameCanvas canvas) {
        // X/Y position update with center-step rounding
        this.fixedX += this.velocityX;
        this.fixedY += this.velocityY;
        if (this.fixedX >= 0) {
            this.x = (this.fixedX + 32768) >> 16;
        } else {
            this.x = (this.fixedX - 32768) >> 16;
        }
        if (this.fixedY >= 0) {
            this.y = (this.fixedY + 32768) >> 16;
        } else {
            this.y = (this.fixedY - 32768) >> 16;
        }
        // Toroidal wrapping

        if (this.x < 0) {
            this.x += canvas.worldWidth;
            this.fixedX += canvas.worldWidth << 16;
        }
        if (this.x > canvas.worldWidth - 1) {
            this.x -= canvas.worldWidth;
            this.fixedX -= canvas.worldWidth << 16;
        }
        if (this.y < 0) {
            this.y += canvas.worldHeight;
            this.fixedY += canvas.worldHeight << 16;
        }
        if (this.y > canvas.worldHeight - 1) {
            this.y -= canvas.worldHeight;
            this.fixedY -= canvas.worldHeight << 16;
        }

        // Screen position (in-bounds: no camera scroll, identity mapping)
        this.screenX = this.x;
        this.screenY = this.y;
        // Wraps against the displayable's own size, not viewWidth/viewHeight, because no scroll is
        // applied here.
        if (this.screenX > canvas.getWidth()) {
            this.screenX -= canvas.worldWidth;
        } else if (this.screenX < -this.width) {
            this.screenX += canvas.worldWidth;
        }
        if (this.screenY > canvas.getHeight()) {
            this.screenY -= canvas.worldHeight;
        } else if (this.screenY < -this.height) {
            this.screenY += canvas.worldHeight;
        }
        this.drawX = this.screenX + offsetX;
        this.drawY = this.screenY + offsetY;

        // Frame animation
        if (time - this.lastTime > frameDelays[frameIndex]) {
            if (this.forward && this.frameIndex < this.frameCount - 1) {
                this.frameIndex++;
            } else if (!this.forward && this.frameIndex > 0) {
                this.frameIndex--;
            } else {
                if (!this.looping) return true;
                if (this.pingPong) {
                    this.forward = !this.forward;
                } else {
                    this.frameIndex = 0;
                }
            }
            this.lastTime = time;
        }

        return false;
    }

    public void draw(Graphics g) {
        // Draw current animation frame at its screen position
        GameUtils.drawSpriteFlags(g, frames[frameIndex], screenX, screenY, 0);
    }
}
