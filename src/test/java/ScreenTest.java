/*
 * Tests the Screen canvas that the game draws and reads keys through, and a few GameContext
 * helpers built on it. Key handling has two stages: keyPressed records a press, pollKeys latches
 * it, and isConfirmPressed, isCancelPressed and isKeyPressed read the latched bits until
 * clearKeys, while isKeyHeld follows press and release directly. Emulator.press is used where a
 * press must be readable at once, and screen.keyPressed where the test drives the poll itself.
 * Each test boots the emulator and clears the keys, so no latched press is left over from another
 * test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.Test;

/** Screen's key latch, transforms, design area, text anchors and drawing guard; the engine core. */
public class ScreenTest {

    private Screen screen;

    @Before
    public void setUp() {
        screen = Emulator.boot();
        Screen.clearKeys();
    }

    @Test
    public void bootsFullScreenWithTheBackBufferInGameContext() {
        // 240 x 320 is the emulator's full screen; the design-area offsets below are derived from
        // it.
        assertEquals(240, Screen.width);
        assertEquals(320, Screen.height);
        // GameContext.graphics must be the canvas back buffer, because drawRegion results are read
        // from that buffer.
        assertSame(screen.graphics, GameContext.graphics);
        assertTrue(Screen.fontHeight > 0 && Screen.fontHeight <= Screen.lineHeight);
    }

    @Test
    public void pressIsSeenFromTheNextPollUntilCleared() {
        screen.keyPressed(-6);
        // A press stays invisible until the next pollKeys latches it.
        assertFalse(Screen.isConfirmPressed());
        Screen.pollKeys();
        assertTrue(Screen.isConfirmPressed());
        // Reading does not consume the latched press; it lasts until clearKeys.
        assertTrue(Screen.isConfirmPressed());
        Screen.clearKeys();
        assertFalse(Screen.isConfirmPressed());
        // A press is latched once: a second poll without a new press sees nothing.
        screen.keyPressed(-6);
        Screen.pollKeys();
        Screen.pollKeys();
        assertFalse(Screen.isConfirmPressed());
    }

    @Test
    public void clearDropsAStalePressAndKeepsOneMadeDuringTheFrame() throws Exception {
        screen.keyPressed(-7);
        // A press made 150 ms before clearKeys counts as stale and is dropped, so the following
        // poll sees no cancel.
        Thread.sleep(150);
        Screen.clearKeys();
        Screen.pollKeys();
        assertFalse(Screen.isCancelPressed());
        Emulator.press(-6);
        // The confirm from Emulator.press is already latched and clearKeys removes it, but the
        // cancel sent just before the clear survives and shows at the next poll.
        screen.keyPressed(-7);
        Screen.clearKeys();
        assertFalse(Screen.isConfirmPressed());
        Screen.pollKeys();
        assertTrue(Screen.isCancelPressed());
    }

    @Test
    public void keysMapToTheGameBits() {
        // Each pair is a key code and the game bit it sets; the masks 65 = 1 | 64 and 20 = 4 | 16
        // match when either of their two bits is set.
        int[][] cases = {
            {-1, 1}, {-4, 4}, {-2, 16}, {-3, 64}
        };
        for (int i = 0; i < cases.length; i++) {
            Emulator.press(cases[i][0]);
            assertTrue(Screen.isKeyPressed(cases[i][1]));
            assertEquals(cases[i][1] == 1 || cases[i][1] == 64, Screen.isKeyPressed(65));
            assertEquals(cases[i][1] == 4 || cases[i][1] == 16, Screen.isKeyPressed(20));
            // Direction keys set neither confirm nor cancel.
            assertFalse(Screen.isConfirmPressed() || Screen.isCancelPressed());
            Screen.clearKeys();
        }
    }

    @Test
    public void confirmIsFireKeyFiveOrLeftSoftKeyAndCancelIsRightSoftKey() {
        int[] confirm = {-5, Canvas.KEY_NUM5, -6};
        for (int i = 0; i < confirm.length; i++) {
            Emulator.press(confirm[i]);
            assertTrue(Screen.isConfirmPressed());
            assertFalse(Screen.isCancelPressed());
            Screen.clearKeys();
        }
        Emulator.press(-7);
        assertTrue(Screen.isCancelPressed());
        assertFalse(Screen.isConfirmPressed());
        // 85 = 1 | 4 | 16 | 64 covers every direction bit, and cancel sets none of them.
        assertFalse(Screen.isKeyPressed(85));
    }

    @Test
    public void heldLastsUntilReleaseOrClear() {
        // Held state follows keyPressed and keyReleased directly, with no pollKeys needed.
        screen.keyPressed(-3);
        assertTrue(Screen.isKeyHeld(64));
        screen.keyReleased(-3);
        assertFalse(Screen.isKeyHeld(64));
        screen.keyPressed(-4);
        Screen.clearKeys();
        assertFalse(Screen.isKeyHeld(4));
    }

    @Test
    public void flipTransformGivesTheSpriteTransforms() {
        // Mirroring both axes equals a half turn, hence TRANS_ROT180 for (true, true); a vertical
        // flip alone is TRANS_MIRROR_ROT180.
        assertEquals(Sprite.TRANS_NONE, Screen.flipTransform(false, false));
        assertEquals(Sprite.TRANS_MIRROR, Screen.flipTransform(true, false));
        assertEquals(Sprite.TRANS_MIRROR_ROT180, Screen.flipTransform(false, true));
        assertEquals(Sprite.TRANS_ROT180, Screen.flipTransform(true, true));
    }

    @Test
    public void designAreaIsCentred() {
        // The 176 x 208 design area is centred: (240 - 176) / 2 = 32 and (320 - 208) / 2 = 56.
        assertEquals(32, Screen.originX());
        assertEquals(56, Screen.originY());
        assertEquals(176, Screen.viewWidth());
        assertEquals(208, Screen.viewHeight());
        // width and height are shared statics, so the finally block restores them for the other
        // tests.
        int w = Screen.width;
        int h = Screen.height;
        try {
            Screen.width = 176;
            Screen.height = 208;
            // On a screen exactly the design size, the origin is 0, 0.
            assertEquals(0, Screen.originX());
            assertEquals(0, Screen.originY());
            assertEquals(176, Screen.viewWidth());
            assertEquals(208, Screen.viewHeight());
        } finally {
            Screen.width = w;
            Screen.height = h;
        }
    }

    @Test
    public void clipIsRecordedAndReset() {
        Graphics g = GameContext.graphics;
        // setClip both clips the Graphics and records the rectangle in Screen's static clip
        // fields.
        Screen.setClip(g, 10, 20, 30, 40);
        assertEquals(30, g.getClipWidth());
        assertEquals(10, Screen.clipX);
        assertEquals(40, Screen.clipHeight);
        Screen.resetClip(g);
        assertEquals(240, g.getClipWidth());
        assertEquals(320, g.getClipHeight());
        // After resetClip the Graphics covers the whole 240 x 320 screen, and the recorded width
        // and height are no longer positive.
        assertTrue(Screen.clipWidth <= 0 && Screen.clipHeight <= 0);
        assertTrue(Screen.intersects(0, 0, 10, 10, 9, 9, 20, 20));
        // A shared edge at x 10 is not an intersection, while the one-pixel overlap at 9, 9 above
        // is.
        assertFalse(Screen.intersects(0, 0, 10, 10, 10, 0, 20, 10));
    }

    @Test
    public void drawTextPlacesTheAnchorsMidpRefuses() {
        int h = Screen.font.getHeight();
        // {drawText anchor, y offset, the legal MIDP anchor it must equal}
        int[][] cases = {
            {0, 0, 20}, {1, 0, 17}, {3, -h / 2, 17}, {6, -h / 2, 20}, {17, 0, 17}, {20, 0, 20}, {36, 0, 36}
        };
        // Each case draws through drawText with its own anchor, and directly with a legal MIDP
        // anchor and y offset; the pixels must match exactly. drawString rejects VCENTER (2), so
        // anchors 3 and 6 must equal TOP-based 17 and 20 drawn half a font height higher, and 0
        // and 1 must equal 20 and 17 because a missing vertical part means TOP.
        for (int i = 0; i < cases.length; i++) {
            int[] got = textPixels(true, cases[i][0], 0);
            int[] want = textPixels(false, cases[i][2], cases[i][1]);
            assertArrayEquals("anchor " + cases[i][0], want, got);
        }
        // Anchor 3 centres the text on the point: its ink lies across y = 30.
        int[] px = textPixels(true, 3, 0);
        // Rows are p / 100 because the image is 100 pixels wide; top starts past the last row and
        // bottom before the first, so any ink moves both.
        int top = 60;
        int bottom = -1;
        for (int p = 0; p < px.length; p++) {
            if ((px[p] & 0xFFFFFF) != 0xFFFFFF) {
                top = Math.min(top, p / 100);
                bottom = Math.max(bottom, p / 100);
            }
        }
        assertTrue(top < 30 && bottom > 30);
    }

    private int[] textPixels(boolean viaScreen, int anchor, int dy) {
        // The point 50, 30 is the centre of the 100 x 60 image, which leaves room on every side
        // for each anchor.
        Image img = Image.createImage(100, 60);
        Graphics g = img.getGraphics();
        g.setFont(Screen.font);
        g.setColor(0);
        if (viaScreen) {
            screen.drawText(g, "中A", 50, 30 + dy, anchor);
        } else {
            g.drawString("中A", 50, 30 + dy, anchor);
        }
        int[] px = new int[100 * 60];
        img.getRGB(px, 0, 100, 0, 0, 100, 60);
        return px;
    }

    @Test
    public void drawRegionCutsTheSourceToTheImage() throws Exception {
        Image red = Image.createRGBImage(fill(16, 0xFFFF0000), 4, 4, false);
        GameContext.graphics.setColor(0xFFFFFF);
        GameContext.graphics.fillRect(0, 0, 20, 20);
        // Source x 2 with width 8 runs past the 4-pixel image, so only columns 2 and 3 are drawn,
        // landing at x 0 and 1, and pixel 2 stays white.
        screen.drawRegion(red, 2, 0, 8, 4, 0, 0, 0, 0);
        // A zero-width region draws nothing, so 10, 10 stays white.
        screen.drawRegion(red, 0, 0, 0, 4, 0, 10, 10, 0);
        // The back buffer is GameCanvas's private offscreenBuffer, reached by reflection to read
        // its pixels.
        Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
        f.setAccessible(true);
        int[] px = new int[20 * 20];
        ((Image) f.get(screen)).getRGB(px, 0, 20, 0, 0, 20, 20);
        assertEquals(0xFF0000, px[0] & 0xFFFFFF);
        assertEquals(0xFF0000, px[1] & 0xFFFFFF);
        assertEquals(0xFFFFFF, px[2] & 0xFFFFFF);
        assertEquals(0xFFFFFF, px[10 * 20 + 10] & 0xFFFFFF);
    }

    private static int[] fill(int n, int v) {
        int[] a = new int[n];
        for (int i = 0; i < n; i++) {
            a[i] = v;
        }
        return a;
    }

    @Test
    public void loadImageCachesAndNeverGivesNull() {
        // A missing resource still yields an Image, and the same path then returns the cached
        // instance.
        Image missing = GameContext.loadImage("/no/such/image.png");
        assertNotNull(missing);
        assertSame(missing, GameContext.loadImage("/no/such/image.png"));
        // After releaseImages(2) the cache no longer holds it, so the next load creates a new
        // Image.
        GameContext.releaseImages(2);
        assertTrue(missing != GameContext.loadImage("/no/such/image.png"));
    }

    @Test
    public void waitFramePacesAndSyncFrameWaitsForAKey() throws Exception {
        // Only the second call is timed, after the first has paced one frame, and it must take at
        // least 50 ms.
        GameContext.waitFrame();
        long t = System.currentTimeMillis();
        GameContext.waitFrame();
        assertTrue(System.currentTimeMillis() - t >= 50);
        screen.keyPressed(-6);
        Thread presser = new Thread() {
            public void run() {
                GameContext.sleep(150);
                screen.keyPressed(-5);
            }
        };
        // The timer starts before the presser, whose -5 comes about 150 ms later; requiring 100 ms
        // leaves slack for thread start-up and still rules out an immediate return.
        t = System.currentTimeMillis();
        presser.start();
        // The press made before the wait does not end it.
        GameContext.waitForKeyPress();
        assertTrue(System.currentTimeMillis() - t >= 100);
        // Joining keeps the presser from sending its key into the next test.
        presser.join();
    }
}
