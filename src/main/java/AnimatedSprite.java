/*
 * Moves a sprite by a fixed step on each update, steps its frames against a time limit per frame,
 * and tests it against the map edges and against rectangles using the size of the current frame
 * from GameUtils. Callers pass a game time to update once per tick, then use isOffscreen or
 * overlaps and draw. Mode 4 sprites are special: they lower the shared topWeaponCharge counter on
 * every update and are drawn as colored lines instead of an image.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite {
    /**
     * Shared by every instance; each update of a mode 4 sprite lowers it by one, and nothing here
     * resets or bounds it.
     */
    public static int topWeaponCharge;
    
    /**
     * Image or sprite ids as GameUtils understands them; frames[frameIndex] gives both the drawn
     * image and the size used for edge and hit tests.
     */
    protected int[] frames;
    
    protected int frameIndex;
    
    protected int frameCount;
    
    /**
     * How long each frame stays up, indexed like frames; a null array keeps the sprite on its
     * first frame.
     */
    private int[] frameDurations;
    
    public int x;
    
    public int y;
    
    /**
     * Added to the position once per update, so speed is in pixels per tick.
     */
    public int dx;
    
    public int dy;
    
    public int damage;
    
    public int mode;
    
    private boolean loop;
    
    private int lastFrameTime;
    
    public AnimatedSprite(int startX, int startY, int startDx, int startDy, int startDamage, int startFrameCount, int[] startFrames, int[] startFrameDurations, boolean startLoop, int startTime) {
        mode = 0;
        this.x = startX;
        this.y = startY;
        this.dx = startDx;
        this.dy = startDy;
        this.frames = startFrames;
        this.frameDurations = startFrameDurations;
        this.damage = startDamage;
        this.frameCount = startFrameCount;
        this.frameIndex = 0;
        this.loop = startLoop;
        this.lastFrameTime = startTime;
        // Mode is taken from the frame count argument; a value of 4 marks the line-drawn sprite,
        // which animates over two frames whatever the arrays hold.
        this.mode = startFrameCount;
        if (this.mode == 4) {
            this.frameCount = 2;
        }
    }
    
    public final void update(int time) {
        this.x += this.dx;
        this.y += this.dy;
        if (this.mode == 4) {
            --AnimatedSprite.topWeaponCharge;
        }
        // A frame advances only once the elapsed time strictly exceeds its duration: with duration
        // 100 and the last change at 0, it steps at time 101 but not at 100. On the last frame a
        // non-looping sprite stays put, but lastFrameTime is still refreshed.
        if (this.frameDurations != null && time - this.lastFrameTime > this.frameDurations[this.frameIndex]) {
            if (this.frameIndex < this.frameCount - 1) {
                ++this.frameIndex;
            }
            else if (this.loop) {
                this.frameIndex = 0;
            }
            this.lastFrameTime = time;
        }
    }
    
    public final boolean isOffscreen(GameCanvas map) {
        // Each test needs the sprite to be wholly past one edge, so a sprite that touches an edge
        // still counts as on screen.
        if (this.y + GameUtils.getImageHeight(this.frames[this.frameIndex]) < 0) {
            return true;
        }
        if (this.y > map.getHeight()) {
            return true;
        }
        if (this.x + GameUtils.getImageWidth(this.frames[this.frameIndex]) < 0) {
            return true;
        }
        if (this.x > map.getWidth()) {
            return true;
        }
        return false;
    }
    
    public final boolean overlaps(final int left, final int top, final int w, final int h) {
        // Bounds are inclusive, so shared edges count: a sprite at x 10 that is 5 wide reaches 15
        // and overlaps a box whose left is 15.
        return this.x <= left + w && this.x + GameUtils.getImageWidth(this.frames[this.frameIndex]) >= left && this.y <= top + h && this.y + GameUtils.getImageHeight(this.frames[this.frameIndex]) >= top;
    }
    
    public final void draw(final Graphics g) {
        if (this.mode == 4) {
            // Mode 4 is drawn as a streak of lines along the movement direction
            int c1;
            int c2;
            // Frame 0 pairs white with pure blue, and the other frame is all white, so the blue
            // lines alternate with white as the frames change.
            if (this.frameIndex == 0) {
                c1 = 16777215;
                c2 = 255;
            }
            else {
                c1 = 16777215;
                c2 = 16777215;
            }
            final Point[] p = new Point[8];
            p[0] = new Point(this.x, this.y);
            // The far end lies eight update steps ahead of the current position.
            p[1] = new Point(this.x + (this.dx << 3), this.y + (this.dy << 3));
            // The three extra lines sit at offsets +1, -1 and +2 across the motion: shifted in x
            // for vertical motion, in y for horizontal motion, and along the opposite diagonal for
            // diagonal motion.
            if (this.dx == 0) {
                p[2] = new Point(p[0].x + 1, p[0].y);
                p[3] = new Point(p[1].x + 1, p[1].y);
                p[4] = new Point(p[0].x - 1, p[0].y);
                p[5] = new Point(p[1].x - 1, p[1].y);
                p[6] = new Point(p[0].x + 2, p[0].y);
                p[7] = new Point(p[1].x + 2, p[1].y);
            }
            else if (this.dy == 0) {
                p[2] = new Point(p[0].x, p[0].y + 1);
                p[3] = new Point(p[1].x, p[1].y + 1);
                p[4] = new Point(p[0].x, p[0].y - 1);
                p[5] = new Point(p[1].x, p[1].y - 1);
                p[6] = new Point(p[0].x, p[0].y + 2);
                p[7] = new Point(p[1].x, p[1].y + 2);
            }
            else if (this.dx * this.dy > 0) {
                p[2] = new Point(p[0].x - 1, p[0].y + 1);
                p[3] = new Point(p[1].x - 1, p[1].y + 1);
                p[4] = new Point(p[0].x + 1, p[0].y - 1);
                p[5] = new Point(p[1].x + 1, p[1].y - 1);
                p[6] = new Point(p[0].x - 2, p[0].y + 2);
                p[7] = new Point(p[1].x - 2, p[1].y + 2);
            }
            else {
                p[2] = new Point(p[0].x + 1, p[0].y + 1);
                p[3] = new Point(p[1].x + 1, p[1].y + 1);
                p[4] = new Point(p[0].x - 1, p[0].y - 1);
                p[5] = new Point(p[1].x - 1, p[1].y - 1);
                p[6] = new Point(p[0].x + 2, p[0].y + 2);
                p[7] = new Point(p[1].x + 2, p[1].y + 2);
            }
            g.setColor(c1);
            g.drawLine(p[0].x, p[0].y, p[1].x, p[1].y);
            g.drawLine(p[2].x, p[2].y, p[3].x, p[3].y);
            g.setColor(c2);
            g.drawLine(p[4].x, p[4].y, p[5].x, p[5].y);
            g.drawLine(p[6].x, p[6].y, p[7].x, p[7].y);
        }
        else {
            // Other modes draw the current frame unmirrored at x and y.
            GameUtils.drawSpriteFlags(g, this.frames[this.frameIndex], this.x, this.y, 0);
        }
    }
}
