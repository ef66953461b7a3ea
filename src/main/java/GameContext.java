import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine: all static. Holds the screen and its back-buffer Graphics, the frame pacing, the
 * state flow of the game thread, the current map, the player's side and the game's tables.
 */
public class GameContext implements Runnable {

    // ---- engine core: screen, images, frame pacing, game thread ----
    public static Screen screen;
    public static Graphics graphics;
    /** The state the game thread steps. */
    public static int state;
    /** The game thread runs while this is true. */
    public static boolean running;
    /** Loaded images by path. */
    private static java.util.Hashtable images = new java.util.Hashtable();
    /** Length of one frame in ms. */
    private static final long FRAME_MS = 70L;
    private static long frameTime;

    /** The image at path, loaded once; a small blank image when it cannot be read. */
    public static Image loadImage(String path) {
        Image img = (Image) images.get(path);
        if (img == null) {
            try {
                img = Image.createImage(path);
            } catch (Exception e) {
                img = Image.createRGBImage(new int[64], 8, 8, true);
            }
            images.put(path, img);
        }
        return img;
    }

    /** Drops the loaded images; they are read again when next asked for. */
    public static void releaseImages(int group) {
        images.clear();
    }

    /** Sleeps the rest of the frame that began at the last call. */
    public static void waitFrame() {
        long rest = FRAME_MS - (System.currentTimeMillis() - frameTime);
        if (rest > 0) {
            sleep(rest);
        }
        frameTime = System.currentTimeMillis();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Blocks until a new key is pressed; a press latched before the call does not count. */
    public static void syncFrame() {
        boolean key = false;
        Screen.clearKeys();
        while (!key) {
            sleep(20L);
            Screen.pollKeys();
            key = Screen.isKeyPressed(85) || Screen.isConfirmPressed() || Screen.isCancelPressed();
            Screen.clearKeys();
        }
    }

    /** The game thread. */
    public void run() {
        while (running) {
            step();
        }
    }

    /** One step of the current state; until the states are filled in it only clears the screen. */
    private static void step() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        screen.flush();
        waitFrame();
    }

    // ---- tables the heroes and items read ----

    // ---- world, flow and events ----

    // ---- purchases ----

    // ---- save and load ----
}
