import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: boots MicroEmulator headless once per JVM on a 240x320 device and sets up the
 * Screen, GameContext.screen and GameContext.graphics as GameMIDlet does, without the game thread.
 */
public class Emulator extends MIDlet {

    private static final Object lock = new Object();
    private static boolean started;

    /** Boots the emulator on the first call; returns the Screen (also GameContext.screen). */
    public static Screen boot() {
        synchronized (lock) {
            if (GameContext.screen == null) {
                start();
                long end = System.currentTimeMillis() + 20000;
                while (!started && System.currentTimeMillis() < end) {
                    try {
                        lock.wait(100);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                if (GameContext.screen == null) {
                    throw new IllegalStateException("MicroEmulator did not start the test MIDlet");
                }
            }
            return GameContext.screen;
        }
    }

    /** Presses a key on the Screen (a MIDP key code, e.g. -6, or Canvas.KEY_NUM5) and polls it. */
    public static void press(int keyCode) {
        boot().keyPressed(keyCode);
        Screen.pollKeys();
    }

    /** Drops every press still latched, however recent, so a test starts with no key pending. */
    public static void drain() {
        Screen.pollKeys();
        Screen.clearKeys();
    }

    /**
     * Looks at pixel (x, y) of the back buffer every 40 ms, from from ms to to ms after the call,
     * on a thread of its own; the answer turns true once the pixel showed rgb. A test watches a
     * modal screen with it while keys are pressed.
     */
    public static AtomicBoolean watch(final int x, final int y, final int rgb, final long from, final long to) {
        final AtomicBoolean seen = new AtomicBoolean();
        final long start = System.currentTimeMillis();
        Thread t = new Thread() {
            public void run() {
                try {
                    Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
                    f.setAccessible(true);
                    int[] px = new int[1];
                    GameContext.sleep(from);
                    while (!seen.get() && System.currentTimeMillis() - start < to) {
                        ((Image) f.get(GameContext.screen)).getRGB(px, 0, 1, x, y, 1, 1);
                        seen.set((px[0] & 0xFFFFFF) == rgb);
                        GameContext.sleep(40);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return seen;
    }

    private static void start() {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        Common common = new Common(context);
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        params.add("--resizableDevice");
        params.add("240");
        params.add("320");
        params.add("--appclassloader");
        params.add("system");
        params.add("Emulator");
        DeviceEntry device = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
        common.initParams(params, device, J2SEDevice.class);
        common.initMIDlet(true);
    }

    protected void startApp() {
        Display display = Display.getDisplay(this);
        if (GameContext.screen == null) {
            Screen screen = new Screen();
            Screen.alphaSupported = display.numAlphaLevels() > 2;
            display.setCurrent(screen);
            GameContext.screen = screen;
            GameContext.graphics = screen.graphics;
        }
        synchronized (lock) {
            started = true;
            lock.notifyAll();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
