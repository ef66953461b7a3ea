/*
 * Exercises saving to and loading from the RMS slots through the blocking slot menus of
 * GameContext.saveGame and loadGame. Those calls wait for keys, so each test either sends a key
 * through screen.keyPressed just before the call, or starts pressLater, a daemon thread that feeds
 * keys 600 ms apart while the menu runs. setUp deletes the save store and starts a new game, so
 * every test begins with all slots empty and lastSlot at 0. readSlots gives the stored bytes per
 * slot, with null for a slot never written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Saving and loading in the three RMS slots through the slot menu, and each refusal. */
public class SaveTest {

    /**
     * Key codes fed to Screen.keyPressed: -6 confirms, -7 cancels and -2 moves the slot cursor
     * down.
     */
    private static final int CONFIRM = -6;
    private static final int CANCEL = -7;
    private static final int DOWN = -2;

    private Screen screen;

    @Before
    public void setUp() throws Exception {
        // boot returns the Screen whose key methods feed the menus that saveGame and loadGame run.
        screen = Emulator.boot();
        Emulator.drain();
        try {
            // Deleting the store empties every slot at once; the exception thrown when no store
            // exists yet is ignored.
            RecordStore.deleteRecordStore(GameContext.SAVE_STORE);
        } catch (Exception e) {
            // no saves yet
        }
        // The slot cursor starts on lastSlot, so resetting it to 0 makes a single confirm pick
        // slot 0.
        GameContext.lastSlot = 0;
        GameContext.startNewGame();
    }

    /** Presses the keys one by one from another thread, a little apart, while a menu runs. */
    private Thread pressLater(final int... keys) {
        Thread t = new Thread() {
            public void run() {
                for (int k : keys) {
                    try {
                        // The pause gives the menu time to open and poll between keys.
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        return;
                    }
                    screen.keyPressed(k);
                    screen.keyReleased(k);
                }
            }
        };
        // Daemon, so a thread still sleeping when a test fails or times out does not keep the JVM
        // alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test(timeout = 20000)
    public void roundTripThroughTheRecordStore() throws Exception {
        Hero leader = GameContext.player.members[0];
        leader.level = 4;
        leader.exp = 37;
        leader.equipment[0] = 7;
        GameContext.player.members[2].inParty = false;
        GameContext.player.gold = 4321;
        GameContext.player.addStock(8, 2);
        GameContext.changeMap(0, 48, 64, 3);
        GameContext.progress[0] = 290;
        GameContext.stageCleared[0] = true;
        GameContext.bonusFlags[1] = 2;
        GameContext.bonusValues[1] = 7;
        GameContext.unlocked = true;
        GameContext.mainQuests[0][2] = "2";
        GameContext.mainQuests[1][2] = "1";

        // Slot 1 of the empty store: one step down, confirm; no overwrite question.
        pressLater(DOWN, CONFIRM);
        // saveGame returns the slot it wrote, here 1, and records it in lastSlot.
        assertEquals(1, GameContext.saveGame(1));
        assertEquals(1, GameContext.lastSlot);
        byte[][] slots = GameContext.readSlots();
        assertNull(slots[0]);
        assertNotNull(slots[1]);

        // A new game is played meanwhile.
        GameContext.startNewGame();
        GameContext.unlocked = false;
        Player before = GameContext.player;

        // The cursor starts on the slot last used.
        screen.keyPressed(CONFIRM);
        assertTrue(GameContext.loadGame());
        Player p = GameContext.player;
        // Loading builds a new Player rather than filling in the current one.
        assertTrue(p != before);
        assertEquals(3, p.size);
        assertEquals(4, p.members[0].level);
        assertEquals(37, p.members[0].exp);
        assertEquals(7, p.members[0].equipment[0]);
        assertFalse(p.members[2].inParty);
        assertEquals(4321, p.gold);
        assertEquals(7, p.getStock(8, 1, true));
        assertEquals(0, GameContext.mapId);
        assertNotNull(GameContext.map);
        assertEquals(48, GameContext.map.player.x);
        assertEquals(64, GameContext.map.player.y);
        assertEquals(3, GameContext.map.player.direction);
        // Two members on the map because member 2 was taken out of the party before saving.
        assertEquals(2, GameContext.map.members);
        assertSame(p.members[0].sprite, GameContext.actors[0]);
        assertEquals(290, GameContext.progress[0]);
        assertTrue(GameContext.stageCleared[0]);
        assertEquals(2, GameContext.bonusFlags[1]);
        assertEquals(7, GameContext.bonusValues[1]);
        assertTrue(GameContext.unlocked);
        assertEquals("2", GameContext.mainQuests[0][2]);
        assertEquals("1", GameContext.mainQuests[1][2]);

        // resumeLoaded moves the game into state 2.
        GameContext.resumeLoaded();
        assertEquals(2, GameContext.state);
    }

    @Test(timeout = 20000)
    public void savingOverAUsedSlotAsksFirst() {
        // The early confirm picks slot 0 at once, and an empty slot asks nothing, so saveGame
        // returns 0.
        screen.keyPressed(CONFIRM);
        assertEquals(0, GameContext.saveGame(1));
        GameContext.player.gold = 5;
        // Declined: the menu comes back; then left: nothing saved.
        pressLater(CANCEL, CANCEL);
        screen.keyPressed(CONFIRM);
        // Leaving the menu without saving gives a negative result.
        assertTrue(GameContext.saveGame(1) < 0);
        // Accepted this time.
        pressLater(CONFIRM);
        // The early confirm picks slot 0 again and the presser's confirm accepts the overwrite, so
        // gold 5 is written.
        screen.keyPressed(CONFIRM);
        assertEquals(0, GameContext.saveGame(2));
        GameContext.player.gold = 0;
        screen.keyPressed(CONFIRM);
        // Loading slot 0 brings back gold 5, so the overwrite replaced the first save.
        assertTrue(GameContext.loadGame());
        assertEquals(5, GameContext.player.gold);
    }

    @Test(timeout = 20000)
    public void loadingAnEmptySlotAsksAgainAndCancelLoadsNothing() {
        Player p = GameContext.player;
        // Confirm on empty slot 0 shows "empty"; a confirm closes it, the menu asks again; cancel.
        pressLater(CONFIRM, CANCEL);
        screen.keyPressed(CONFIRM);
        // When nothing is loaded, loadGame returns false, keeps the same Player and leaves
        // lastSlot at 0.
        assertFalse(GameContext.loadGame());
        assertSame(p, GameContext.player);
        assertEquals(0, GameContext.lastSlot);
    }

    @Test(timeout = 20000)
    public void systemMenuRefusesSavingAndLoadingOnTheTrainingMap() {
        GameContext.changeMap(21, 167, 232, 1);
        // Save (row 0): refused message, closed by confirm; load (row 1) likewise; then back.
        pressLater(CONFIRM, DOWN, CONFIRM, CONFIRM, CANCEL);
        screen.keyPressed(CONFIRM);
        UiRenderer.runGameMenu(GameContext.graphics, GameContext.map);
        byte[][] slots = GameContext.readSlots();
        // Every slot still empty shows that neither refused action wrote anything.
        for (int i = 0; i < slots.length; i++) {
            assertNull(slots[i]);
        }
        assertEquals(21, GameContext.mapId);
    }
}
