/*
 * Tests TextUtil's line wrapping, text table, yes/no question, music setting and settings record,
 * plus Util's random and search helpers. pressing is shared with PurchaseTest: it runs a blocking
 * call on the test thread while a second thread sends one key every 30 ms until the call returns,
 * so a question is answered whenever it appears. The emulator boots once for the whole class.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextUtilTest {

    @BeforeClass
    public static void boot() {
        Emulator.boot();
    }

    /** Runs call while another thread keeps pressing keyCode, as a player answering a question. */
    static <T> T pressing(int keyCode, Callable<T> call) throws Exception {
        // A one-element array lets the anonymous thread read a flag that the enclosing method sets
        // later.
        final boolean[] done = new boolean[1];
        final int code = keyCode;
        Thread presser = new Thread() {
            public void run() {
                while (!done[0]) {
                    GameContext.screen.keyPressed(code);
                    GameContext.screen.keyReleased(code);
                    GameContext.sleep(30L);
                }
            }
        };
        presser.start();
        try {
            // The call's result or exception passes through unchanged, and the presser stops
            // either way.
            return call.call();
        } finally {
            // Stopping and joining the presser before drain ensures no press from this call
            // arrives after the drain and reaches the next caller.
            done[0] = true;
            presser.join();
            Emulator.drain();
        }
    }

    static boolean answer(final String question, int keyCode) throws Exception {
        return pressing(keyCode, () -> TextUtil.confirm(question, true));
    }

    @Test
    public void wrapBreaksAtTheSeparator() {
        // Two separators in a row give an empty line between them.
        assertArrayEquals(new String[] {"ab", "", "c"}, TextUtil.wrap("ab||c", '|', 500));
        // a separator at the end adds no empty last line, and empty text has no lines
        assertArrayEquals(new String[] {"ab"}, TextUtil.wrap("ab|", '|', 500));
        assertEquals(0, TextUtil.wrap("", '|', 500).length);
    }

    @Test
    public void wrapFitsLinesToThePixelWidth() {
        String text = "行走江湖结伴修行历经战斗境界渐升行走江湖结伴修行";
        // The width fits five characters with 2 pixels to spare, so the 24 characters break into
        // four lines of five and a fifth line holding the 24 - 20 = 4 left over.
        int width = Screen.font.stringWidth("行走江湖结") + 2;
        String[] lines = TextUtil.wrap(text, '|', width);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], TextUtil.stringWidth(lines[i]) <= width);
            joined.append(lines[i]);
        }
        assertEquals(5, lines[0].length());
        assertEquals(5, lines.length);
        // Joined, the lines give back the text, so breaking for width drops no character.
        assertEquals(text, joined.toString());
        // a width narrower than one character still gives one character per line
        assertEquals(3, TextUtil.wrap("abc", '|', 1).length);
    }

    @Test
    public void wrapKeepsTheColourSuffixOnEveryPiece() {
        // The width fits exactly four characters, so each eight-character run splits in two and
        // both halves keep the suffix from # onward.
        int width = Screen.font.stringWidth("战斗境界");
        String[] lines = TextUtil.wrap("开头|战斗境界战斗境界#0xff0000", '|', width);
        assertArrayEquals(new String[] {"开头", "战斗境界#0xff0000", "战斗境界#0xff0000"}, lines);
    }

    @Test
    public void textTableHoldsEveryEntryTheGameShows() {
        int[] ids = {0, 1, 2, 20, 21, 22, 23, 28, 29};
        for (int i = 0; i < ids.length; i++) {
            String s = TextUtil.getText((byte)ids[i]);
            assertTrue("text " + ids[i], s != null && s.length() > 0);
        }
        assertTrue(TextUtil.wrap(TextUtil.getText((byte)0), '|', Screen.width - 25).length > 20);
    }

    @Test
    public void confirmAnswersWithTheSoftKeys() throws Exception {
        // -6 answers yes and -7 answers no; the presser repeats the key until confirm returns.
        assertTrue(answer("确定要退出游戏吗？", -6));
        assertFalse(answer("确定要退出游戏吗？", -7));
    }

    @Test
    public void musicSettingAndFlagsPersistInTheSettingsRecord() throws Exception {
        TextUtil.musicOn = true;
        TextUtil.playMusic(TextUtil.musicTrack, TextUtil.musicLoop);
        // a track that does not exist stays silent
        TextUtil.playMusic(9, false);
        Util.playSound(2, false);
        TextUtil.saveRecord(2, true);
        // The record is read field by field: the music flag, a short expected to be 3, two skipped
        // bytes, then the flag stored by saveRecord(2, true).
        DataInputStream in = settings();
        assertTrue(in.readBoolean());
        assertEquals(3, in.readShort());
        in.skipBytes(2);
        assertTrue(in.readBoolean());
        TextUtil.musicOn = false;
        TextUtil.stopMusic();
        // After musicOn is cleared and stopMusic runs, the stored first field reads false.
        assertFalse(settings().readBoolean());
    }

    @Test
    public void randomRangeIncludesBothEnds() {
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 200; i++) {
            // randomRange(-1, 1) gives -1, 0 or 1, and adding 1 turns that into indices 0 to 2 of
            // seen; with 200 draws, missing any of the three is very unlikely.
            seen[Util.randomRange(-1, 1) + 1] = true;
            assertTrue(Util.randomInt(99) < 99);
        }
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertEquals(2, Util.randomRange(2, 2));
        // indexOf returns -1 when the value is absent and its position otherwise, here 2 for 5.
        assertEquals(-1, Util.indexOf(7, new int[] {0, 4, 5}));
        assertEquals(2, Util.indexOf(5, new int[] {0, 4, 5}));
    }

    private static DataInputStream settings() throws Exception {
        // Opening with false does not create the store, so the test fails if the settings were
        // never written; record 1 holds them.
        RecordStore store = RecordStore.openRecordStore("settings", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }
}
