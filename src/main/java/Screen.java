import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game canvas: full-screen size, the centred 176-wide design area, font metrics, clip,
 * transforms, the latched key input, and drawing into its own back buffer, which is the Graphics
 * held in GameContext.graphics.
 */
public class Screen extends GameCanvas {

    /** Full canvas size, set once the canvas is full screen. */
    public static int width;
    public static int height;

    public static Font font;
    public static int fontHeight;
    /** Line pitch of dialogs and wrapped text. */
    public static int lineHeight = 16;
    /** Row pitch of paged text; e.g. height 208 gives (208 - 16) / 16 = 12 rows. */
    public static int lineSpacing = 16;
    /** Screen-wide character size, used for the visibility test of single glyphs. */
    public static int charWidth;
    public static int charHeight;

    /** The clip set by setClip; a width or height of 0 or less means no clip. */
    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;

    /** True when translucent fills through drawRGB are shown; set by GameMIDlet. */
    public static boolean alphaSupported;
    /** While true the callers ignore confirm. */
    public static boolean inputLocked;

    // Key bits: 1 up, 4 right, 16 down, 64 left, and two of Screen's own for confirm and cancel.
    private static final int CONFIRM = 256;
    private static final int CANCEL = 512;
    // Soft key codes of MicroEmulator's devices (left under 确定, right under 取消).
    private static final int SOFT_LEFT = -6;
    private static final int SOFT_RIGHT = -7;

    /** Presses recorded by the key callbacks since the last poll. */
    private static int latched;
    /** The presses of this frame, taken by pollKeys. */
    private static int pressed;
    /** Keys down since their press, until released or cleared. */
    private static int held;
    /** When pollKeys last ran, and how old a poll may be for a later press to outlive clearKeys. */
    private static long pollTime;
    private static final long STALE_MS = 100L;

    /** The back buffer's Graphics. */
    public Graphics graphics;

    public Screen() {
        super(false);
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        // The back buffer is made anew by setFullScreenMode, so its Graphics is taken after it.
        graphics = getGraphics();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontHeight = font.getHeight();
        charWidth = font.charWidth('中');
        charHeight = fontHeight;
        graphics.setFont(font);
    }

    /** Left edge of the 176-wide design area centred on the screen, 0 on narrower screens. */
    public static int originX() {
        return width > 176 ? (width - 176) / 2 : 0;
    }

    /** Top edge of the design area, which is centred on a 208 height, 0 on lower screens. */
    public static int originY() {
        return height > 208 ? (height - 208) / 2 : 0;
    }

    public static int viewWidth() {
        return width - 2 * originX();
    }

    public static int viewHeight() {
        return height - 2 * originY();
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, width, height);
        clipX = 0;
        clipY = 0;
        clipWidth = 0;
        clipHeight = 0;
    }

    /** Whether the rectangle x, y, w, h overlaps the box given by its corners. */
    public static boolean intersects(int x, int y, int w, int h, int left, int top, int right, int bottom) {
        return left < x + w && right > x && top < y + h && bottom > y;
    }

    /** The Sprite transform for mirroring horizontally, vertically or both (a half turn). */
    public static int flipTransform(boolean mirrorH, boolean mirrorV) {
        if (mirrorH) {
            return mirrorV ? 3 : 2;
        }
        return mirrorV ? 1 : 0;
    }

    protected void keyPressed(int keyCode) {
        int bits = keyBits(keyCode);
        synchronized (Screen.class) {
            latched |= bits;
            held |= bits;
        }
    }

    protected void keyReleased(int keyCode) {
        int bits = keyBits(keyCode);
        synchronized (Screen.class) {
            held &= ~bits;
        }
    }

    private int keyBits(int keyCode) {
        if (keyCode == SOFT_RIGHT) {
            return CANCEL;
        }
        if (keyCode == SOFT_LEFT || keyCode == KEY_NUM5) {
            return CONFIRM;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case RIGHT:
                return 4;
            case DOWN:
                return 16;
            case LEFT:
                return 64;
            case FIRE:
                return CONFIRM;
        }
        return 0;
    }

    /** Makes the presses latched since the last poll this frame's state. */
    public static synchronized void pollKeys() {
        pressed = latched;
        latched = 0;
        pollTime = System.currentTimeMillis();
    }

    /**
     * Drops this frame's presses and the held keys. A press latched since a poll of this frame
     * (less than STALE_MS ago) stays for the next poll, so a key pressed while a frame is drawn is
     * not lost; one latched while nothing polled (an animation, a previous screen) is dropped.
     */
    public static synchronized void clearKeys() {
        pressed = 0;
        held = 0;
        if (System.currentTimeMillis() - pollTime > STALE_MS) {
            latched = 0;
        }
    }

    /** True if any bit of mask was pressed this frame. */
    public static boolean isKeyPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isKeyHeld(int mask) {
        // a tap released before the frame looked still counts in the frame that polled it
        return ((held | pressed) & mask) != 0;
    }

    public static boolean isConfirmPressed() {
        return (pressed & CONFIRM) != 0;
    }

    public static boolean isCancelPressed() {
        return (pressed & CANCEL) != 0;
    }

    /** Draws part of img; the source rectangle is cut to the image and nothing is drawn if empty. */
    public void drawRegion(Image img, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        if (sx < 0) {
            sw += sx;
            sx = 0;
        }
        if (sy < 0) {
            sh += sy;
            sy = 0;
        }
        if (sx + sw > img.getWidth()) {
            sw = img.getWidth() - sx;
        }
        if (sy + sh > img.getHeight()) {
            sh = img.getHeight() - sy;
        }
        if (sw <= 0 || sh <= 0) {
            return;
        }
        graphics.drawRegion(img, sx, sy, sw, sh, transform, x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int transform, int anchor) {
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /** Draws s with g's colour and font; takes the anchors MIDP refuses for text too. */
    public void drawText(Graphics g, String s, int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= g.getFont().getHeight() / 2;
        }
        g.drawString(s, x, y, textAnchor(anchor));
    }

    public void drawChar(Graphics g, char c, int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= g.getFont().getHeight() / 2;
        }
        g.drawChar(c, x, y, textAnchor(anchor));
    }

    // VCENTER becomes TOP (the caller moves y up by half the font height); no vertical bit means
    // TOP, and no horizontal bit means LEFT.
    private static int textAnchor(int anchor) {
        int h = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        int v = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE);
        return (h == 0 ? Graphics.LEFT : h) | (v == 0 ? Graphics.TOP : v);
    }

    /** Shows the whole back buffer. */
    public void flush() {
        flushGraphics();
    }
}
