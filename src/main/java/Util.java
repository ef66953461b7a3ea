import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Small helpers for the heroes and enemies: short-array copies and searches, random numbers and
 * sound effects.
 */
public class Util {

    private static Random random = new Random();
    private static Player sound;

    public static short[] copyOf(short[] a) {
        short[] copy = new short[a.length];
        System.arraycopy(a, 0, copy, 0, a.length);
        return copy;
    }

    public static void arrayCopy(short[] src, int srcPos, short[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static boolean contains(short v, short[] a) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v) {
                return true;
            }
        }
        return false;
    }

    // Index of the first v in a, or -1.
    public static int indexOf(int v, int[] a) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v) {
                return i;
            }
        }
        return -1;
    }

    // 0 to n-1.
    public static int randomInt(int n) {
        return random.nextInt(n);
    }

    // lo to hi, both included.
    public static int randomRange(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }

    /**
     * Plays sound effect id (/sound/sound<id>.wav), looping if asked, while the music setting is
     * on; the sound before it is stopped. A sound that cannot be played is skipped.
     */
    public static void playSound(int id, boolean loop) {
        if (sound != null) {
            sound.close();
            sound = null;
        }
        if (TextUtil.musicOn) {
            try {
                sound = Manager.createPlayer(Util.class.getResourceAsStream("/sound/sound" + id + ".wav"), "audio/x-wav");
                sound.setLoopCount(loop ? -1 : 1);
                sound.start();
            } catch (Exception e) {
                sound = null;
            }
        }
    }

    /** The non-empty lines of a UTF-8 text resource, trimmed. */
    static String[] readLines(String path) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStreamReader in = new InputStreamReader(Util.class.getResourceAsStream(path), "UTF-8");
            int c;
            while ((c = in.read()) != -1) {
                sb.append((char) c);
            }
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + path);
        }
        String text = sb.toString();
        Vector v = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '\n') {
                String line = text.substring(start, i).trim();
                if (line.length() > 0) {
                    v.addElement(line);
                }
                start = i + 1;
            }
        }
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }
}
