import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Text and small services for the UI: the text table, line wrapping and outlined text, the
 * yes/no screen and purchases, music, vibration and the settings record.
 */
public class TextUtil {

    // Names and messages of the purchase items, by purchase id. Item 4 lifts the level cap.
    public static String[] itemNames = {"双倍经验", "金钱", "真元", "药品礼包", "解除等级上限"};
    public static String[] itemMessages = {"十场战斗内获得双倍经验", "获得10000金钱", "获得真元×10", "获得大还丹×5", "等级上限已解除"};
    // Item 4 is offered only at the level cap, so it gets the level-cap notice (text 28).
    public static boolean useAltText = true;

    // Lists show fewer rows on screens lower than the 208 px design area.
    public static boolean compactMode = Screen.height < 208;

    public static boolean musicOn = false;
    public static int musicTrack = 0;
    public static boolean musicLoop = true;
    private static Player music;

    // Entry n of the text table is the line "n=..." of /data/text.txt.
    private static String[] texts = loadTexts("/data/text.txt");

    // The settings record holds the music setting and the flags kept by saveRecord.
    private static final String STORE = "settings";
    private static boolean[] records = new boolean[1];
    private static boolean savedMusicOn;

    static {
        readSettings();
    }

    public static String getText(byte n) {
        return texts[n];
    }

    private static String[] loadTexts(String path) {
        String[] lines = Util.readLines(path);
        String[] table = new String[0];
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) {
                int n = Integer.parseInt(lines[i].substring(0, eq));
                if (n >= table.length) {
                    String[] grown = new String[n + 1];
                    System.arraycopy(table, 0, grown, 0, table.length);
                    table = grown;
                }
                table[n] = lines[i].substring(eq + 1);
            }
        }
        return table;
    }

    /**
     * Splits text at sep and wraps each part to width pixels of Screen.font. A part ending in a
     * colour suffix such as "#0xff0000" keeps the suffix on every line it is wrapped into, and the
     * suffix takes no width. Empty text gives no lines; an empty part between two separators gives
     * an empty line.
     */
    public static String[] wrap(String text, char sep, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(sep, start);
            if (end < 0) {
                end = text.length();
            }
            wrapPart(text.substring(start, end), width, lines);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private static void wrapPart(String part, int width, Vector lines) {
        String suffix = "";
        int k = colorSuffix(part);
        if (k >= 0) {
            suffix = part.substring(k);
            part = part.substring(0, k);
        }
        int start = 0;
        int w = 0;
        for (int i = 0; i < part.length(); i++) {
            int cw = Screen.font.charWidth(part.charAt(i));
            // A line always takes at least one character, however narrow width is.
            if (w + cw > width && i > start) {
                lines.addElement(part.substring(start, i) + suffix);
                start = i;
                w = 0;
            }
            w += cw;
        }
        lines.addElement(part.substring(start) + suffix);
    }

    // Index of a trailing "#0x" colour suffix with six hex digits, or -1.
    private static int colorSuffix(String s) {
        int k = s.length() - 9;
        if (k >= 0 && s.startsWith("#0x", k)) {
            return k;
        }
        return -1;
    }

    public static int stringWidth(String s) {
        return Screen.font.stringWidth(s);
    }

    /**
     * Draws s in c2 over a one-pixel shadow in c1 (below, right and below-right); equal colours
     * draw one pass only. Placed like Screen.drawText, so every anchor the UI uses is taken.
     */
    public static void drawOutlined(Graphics g, String s, int x, int y, int c1, int c2, int anchor) {
        UiRenderer.drawOutlinedText(g, s, x, y, c1, c2, anchor);
    }

    /**
     * The modal yes/no page of the UI (UiRenderer.drawTextPage): true on confirm, false on
     * cancel; with colored set a line ending in "#0xff0000" is drawn red.
     */
    public static boolean confirm(String question, boolean colored) {
        return UiRenderer.drawTextPage(GameContext.graphics, question, colored);
    }

    /**
     * Offers purchase item n: the player confirms its name and notice, then the payment service
     * is asked. True only when the player said yes and the service answered paid.
     */
    public static boolean confirmPurchase(int item) {
        String notice;
        if (useAltText && item == 4) {
            notice = getText((byte)28);
        } else {
            notice = getText((byte)2);
        }
        if (!confirm(itemNames[item] + notice, true)) {
            return false;
        }
        return BillingService.service.requestPayment(item);
    }

    // Plays /sound/music<track>.mid when music is on; a track that cannot be played stays silent.
    public static void playMusic(int track, boolean loop) {
        stopMusic();
        musicTrack = track;
        musicLoop = loop;
        if (musicOn) {
            try {
                music = Manager.createPlayer(TextUtil.class.getResourceAsStream("/sound/music" + track + ".mid"), "audio/midi");
                music.setLoopCount(loop ? -1 : 1);
                music.start();
            } catch (Exception e) {
                music = null;
            }
        }
    }

    // Stops the music. This and playMusic also store the music setting when it has changed.
    public static void stopMusic() {
        if (music != null) {
            try {
                music.stop();
            } catch (Exception e) {
            }
            music.close();
            music = null;
        }
        if (musicOn != savedMusicOn) {
            writeSettings();
        }
    }

    /**
     * Colours from near `from` to `to` in steps: entry i is (i+1)/steps of the way, so the last
     * entry is `to` itself. Each of red, green and blue moves on its own.
     */
    public static int[] fadeColors(int steps, int from, int to) {
        int[] colors = new int[steps];
        for (int i = 0; i < steps; i++) {
            colors[i] = fade(from, to, 16, i + 1, steps) | fade(from, to, 8, i + 1, steps) | fade(from, to, 0, i + 1, steps);
        }
        return colors;
    }

    private static int fade(int from, int to, int shift, int k, int steps) {
        int a = (from >> shift) & 255;
        int b = (to >> shift) & 255;
        return (a + (b - a) * k / steps) << shift;
    }

    // Drops every reference the array holds.
    public static void releaseAll(Object[] objects) {
        for (int i = 0; i < objects.length; i++) {
            objects[i] = null;
        }
    }

    public static int clamp(int v, int min, int max) {
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        return v;
    }

    public static void vibrate(int ms) {
        Display.getDisplay(GameMIDlet.instance).vibrate(ms);
    }

    // Keeps flag id in the settings record (the ending keeps flag 0, the game finished).
    public static void saveRecord(int id, boolean flag) {
        if (id >= records.length) {
            boolean[] grown = new boolean[id + 1];
            System.arraycopy(records, 0, grown, 0, records.length);
            records = grown;
        }
        records[id] = flag;
        writeSettings();
    }

    // Record 1 of the store: the music setting, then the count of flags and the flags.
    private static void readSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                musicOn = in.readBoolean();
                records = new boolean[in.readShort()];
                for (int i = 0; i < records.length; i++) {
                    records[i] = in.readBoolean();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        savedMusicOn = musicOn;
    }

    private static void writeSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(musicOn);
            out.writeShort(records.length);
            for (int i = 0; i < records.length; i++) {
                out.writeBoolean(records[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
            savedMusicOn = musicOn;
        } catch (Exception e) {
        }
    }
}
