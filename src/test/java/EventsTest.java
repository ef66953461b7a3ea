/*
 * Drives map events, the shop, the lottery, the realms and the party menu end to end. Each test
 * starts a fresh game and runs the code that opens a modal screen on a worker thread, while the
 * test thread feeds it key codes until that thread returns. Util's random source can be swapped
 * for one that gives a fixed roll, so weighted draws land on a chosen row. Assertions then read
 * the static GameContext state the event left behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The map's events (GameContext.runEvent), the party menu's bag and 元婴, and the rules they rest
 * on, driven by key presses.
 */
public class EventsTest {

    /**
     * Negative key codes handed straight to Screen.keyPressed; only their values matter to the
     * game's key handling.
     */
    private static final int UP = -1;
    private static final int DOWN = -2;
    private static final int RIGHT = -4;
    private static final int FIRE = -5;
    private static final int CANCEL = -7;

    /**
     * The Screen returned by Emulator.boot, which is also GameContext.screen; drive sends every
     * press here.
     */
    private Screen screen;

    @Before
    public void setUp() {
        screen = Emulator.boot();
        // startNewGame resets the static quests, realms, bonuses and bag that the assertions read;
        // drain then drops presses still latched from an earlier test, so the first key of a
        // script is not swallowed by old input.
        GameContext.startNewGame();
        Emulator.drain();
    }

    @After
    public void tearDown() throws Exception {
        // Util.random and priceScale are static, so a fixed roll or scale left by one test would
        // decide every later test in the JVM unless put back here.
        setRandom(new Random());
        GameContext.priceScale = 1;
        Emulator.drain();
    }

    /**
     * Runs job on its own thread and presses keys one after another, gap ms apart, then keeps
     * pressing the last one until the job ends.
     */
    private void drive(final Runnable job, int[] keys, long gap) throws Exception {
        // The job's throwable goes into a one-slot array because the anonymous thread can only
        // write through a final captured reference; it is rethrown after the loop, so a failure
        // inside the job fails the test.
        final Throwable[] error = new Throwable[1];
        Thread t = new Thread() {
            public void run() {
                try {
                    job.run();
                } catch (Throwable e) {
                    error[0] = e;
                }
            }
        };
        // Daemon, so a job still stuck in a modal loop after the time limit does not keep the JVM
        // alive.
        t.setDaemon(true);
        t.start();
        long end = System.currentTimeMillis() + 30000;
        // Keys go out only while the job runs, for at most 30 s. With keys {DOWN, FIRE} and gap
        // 300, the job gets DOWN at about 300 ms, then FIRE at 600, 900 and so on, because the
        // index is clamped to the last key.
        for (int i = 0; t.isAlive() && System.currentTimeMillis() < end; i++) {
            Thread.sleep(gap);
            int key = keys[Math.min(i, keys.length - 1)];
            screen.keyPressed(key);
            screen.keyReleased(key);
        }
        // A live thread here means no key closed the screen within 30 s; it is left behind as a
        // daemon.
        if (t.isAlive()) {
            fail("the screen did not close");
        }
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
    }

    private void event(final int ev, int[] keys, long gap) throws Exception {
        drive(new Runnable() {
            public void run() {
                GameContext.runEvent(ev);
            }
        }, keys, gap);
    }

    /** Util's random numbers give roll on every call. */
    private static void setRandom(Random r) throws Exception {
        // Reflection on Util's private static field; set(null, r) works because the field is
        // static.
        Field f = Util.class.getDeclaredField("random");
        f.setAccessible(true);
        f.set(null, r);
    }

    private static void roll(final int value) throws Exception {
        // Every nextInt(n) returns value whatever n is, so a test picks a value below the bound
        // the game passes.
        setRandom(new Random() {
            public int nextInt(int n) {
                return value;
            }
        });
    }

    private static int goods(int id) {
        // findItem gives null when the bag has no entry for id, which is counted here as 0.
        Item it = GameContext.player.findItem(id);
        return it == null ? 0 : it.count;
    }

    @Test
    public void lotteryPaysEveryPrizeKindByTheWeightsOfItsRows() throws Exception {
        Player p = GameContext.player;
        // With 5000 gold every draw can be paid. Five tickets cost 2500 and the first draw wins
        // 300, so the purse ends at 2800, written below as 4800 - 2000.
        p.gold = 5000;
        // weights 40, 15, 24, 10, 10: rolls 0-39 gold, 40-54 equipment, 55-78 goods, 79-88, 89-98
        roll(39);
        event(2, new int[]{FIRE}, 200);
        // Roll 39 is the last gold row: the 500 ticket is paid and 300 won.
        assertEquals(5000 - 500 + 300, p.gold);
        assertEquals("2", GameContext.sideQuests[1][2]);
        // The equipment count is taken before roll 40, so the next draw can be checked as exactly
        // one more piece.
        int pieces = p.getStock(6, 0, true);
        roll(40);
        event(2, new int[]{FIRE}, 200);
        assertEquals(pieces + 1, p.getStock(6, 0, true));
        roll(78);
        event(2, new int[]{FIRE}, 200);
        // Roll 78 is the last goods row: goods 1 and goods 8 each end one above what the new game
        // held, 1 and 5.
        assertEquals(2, goods(1));
        assertEquals(5 + 1, goods(8));
        roll(79);
        event(2, new int[]{FIRE}, 200);
        // Rolls 79 and 98 are the first and last rows of the two bonus kinds; each sets its bonus
        // flag to 2 and its value to 10.
        assertEquals(2, GameContext.bonusFlags[0]);
        assertEquals(10, GameContext.bonusValues[0]);
        roll(98);
        event(2, new int[]{FIRE}, 200);
        assertEquals(2, GameContext.bonusFlags[1]);
        assertEquals(10, GameContext.bonusValues[1]);
        assertEquals(4800 - 4 * 500, p.gold);
    }

    @Test
    public void lotteryRefusedBelow500Gold() throws Exception {
        // One below the ticket price: the draw is refused, no gold moves and the side quest keeps
        // "1".
        GameContext.player.gold = 499;
        event(2, new int[]{FIRE}, 200);
        assertEquals(499, GameContext.player.gold);
        assertEquals("1", GameContext.sideQuests[1][2]);
    }

    @Test
    public void shopBuysByCountAtPrice() throws Exception {
        // With no 真元 in the bag the grid still shows the icon of the sixth goods (真元).
        GameContext.player.consumeItem(8, 5);
        // x = originX + 17 + 5 cells of 25 px + 8 into the icon, which is the sixth cell of the
        // first row; y = originY + 37 + 8. It is watched from 0.9 to 1.3 s, while the grid is
        // open.
        AtomicBoolean icon = Emulator.watch(Screen.originX() + 17 + 5 * 25 + 8, Screen.originY() + 37 + 8, 0x5A96C8, 900, 1300);
        // 购买商品, the first goods (小还丹, 50), one more, buy, close the message, leave the grid,
        // 退出商店
        event(1, new int[]{FIRE, FIRE, DOWN, FIRE, FIRE, CANCEL, DOWN, FIRE}, 700);
        // Two goods at 50 each from the new game's 1000 gold; the bag held 3 before.
        assertEquals(1000 - 2 * 50, GameContext.player.gold);
        assertEquals(3 + 2, goods(0));
        assertEquals("2", GameContext.sideQuests[0][2]);
        assertTrue(icon.get());
    }

    @Test
    public void selectMenuTitledQuestHintClosesOnConfirm() throws Exception {
        final int[] chosen = new int[1];
        drive(new Runnable() {
            public void run() {
                chosen[0] = UiRenderer.showSelectMenu(GameContext.graphics, "\u4efb\u52a1\u63d0\u793a",
                        new String[]{"a", "b"}, true, false);
            }
        }, new int[]{DOWN, FIRE}, 300);
        // DOWN moves from row 0 to row 1 and FIRE confirms, so the menu returns index 1.
        assertEquals(1, chosen[0]);
    }

    @Test
    public void tradePriceIsPriceDividedByPriceScale() throws Exception {
        GameContext.priceScale = 2;
        // showTradeDialog is private and is reached by reflection. With 3 as its int argument and
        // goods ItemTable.get(1, 8), it buys one at 1000 / priceScale, here 500.
        final Method trade = UiRenderer.class.getDeclaredMethod("showTradeDialog",
                javax.microedition.lcdui.Graphics.class, int.class, Item.class);
        trade.setAccessible(true);
        drive(new Runnable() {
            public void run() {
                try {
                    trade.invoke(null, GameContext.graphics, 3, ItemTable.get(1, 8));
                } catch (Exception e) {
                    // Wraps the checked reflection exceptions, so drive reports them as the job's
                    // error.
                    throw new RuntimeException(e);
                }
            }
        }, new int[]{FIRE}, 700);
        assertEquals(1000 - 1000 / 2, GameContext.player.gold);
        assertEquals(5 + 1, goods(8));
    }

    @Test
    public void realmsGoInOrderAndCostZhenyuan() throws Exception {
        // Leaves one of the five goods 8: enough to pay for realm 0, too little for realm 1
        // afterwards.
        GameContext.player.consumeItem(8, 4);
        Hero leader = GameContext.player.members[0];
        int maxHp = leader.maxHp;
        // realm 1 first (refused, message closed), then realm 0: pay, message closed; realm 1
        // again: too little 真元, notice closed; leave
        event(3, new int[]{DOWN, FIRE, FIRE, UP, FIRE, FIRE, FIRE, DOWN, FIRE, FIRE, CANCEL}, 700);
        assertTrue(GameContext.stageCleared[0]);
        assertFalse(GameContext.stageCleared[1]);
        assertNull(GameContext.player.findItem(8));
        // Clearing realm 0 raises the leader's max HP by hpGains[0].
        assertEquals(maxHp + GameContext.hpGains[0], leader.maxHp);
        assertEquals("2", GameContext.mainQuests[3][2]);
    }

    @Test
    public void storyEventsFinishTheirQuestsAndAddProgressOnce() throws Exception {
        // Event 4 finishes main quest 0, opens quest 1 and adds 100 progress. Running it again
        // adds nothing, so each story event counts once, and event 5 takes progress to 200.
        event(4, new int[]{FIRE}, 300);
        assertEquals("2", GameContext.mainQuests[0][2]);
        assertEquals("1", GameContext.mainQuests[1][2]);
        assertEquals(100, GameContext.progress[0]);
        event(4, new int[]{FIRE}, 300);
        assertEquals(100, GameContext.progress[0]);
        event(5, new int[]{FIRE}, 300);
        assertEquals("2", GameContext.mainQuests[1][2]);
        assertEquals(200, GameContext.progress[0]);
        // two story events are not yet enough for 元婴 (280)
        final boolean[] unchanged = new boolean[1];
        drive(new Runnable() {
            public void run() {
                unchanged[0] = UiRenderer.toggleCultivation(false);
            }
        }, new int[]{FIRE}, 300);
        // toggleCultivation returns true and mapId stays 0, so the party was not sent to the
        // training map.
        assertTrue(unchanged[0]);
        assertEquals(0, GameContext.mapId);
    }

    @Test
    public void theThirdSetPieceEquippedFromTheBagGivesTheSetBonus() throws Exception {
        Hero mo = GameContext.player.members[1];
        // mo already wears set pieces 61 and 62, so equipping the third, 60, from the bag
        // completes the set.
        for (int id = 61; id <= 62; id++) {
            mo.equipItem(ItemTable.get(0, id).slotType, ItemTable.get(0, id));
        }
        mo.refreshStats();
        for (int id = 0; id <= 6; id++) {
            GameContext.player.removeItem(id, 1);
        }
        int maxHp = mo.maxHp;
        // 背包, the equipment tab, into the grid, 破军刀, 装备, 羽 墨, the message, then back out
        drive(new Runnable() {
            public void run() {
                UiRenderer.showPartyMenu(GameContext.graphics, GameContext.map);
            }
        }, new int[]{RIGHT, FIRE, RIGHT, FIRE, FIRE, FIRE, DOWN, FIRE, FIRE, CANCEL}, 700);
        // Slot 0 holds the piece just equipped, and slot 5 holds set bonus 143, which adds 120 max
        // HP.
        assertEquals(60, mo.equipment[0]);
        assertEquals(143, mo.equipment[5]);
        assertEquals(maxHp + 120, mo.maxHp);
    }

    @Test
    public void bagGridEnteredAgainStartsAtItsTop() throws Exception {
        // HP 1 makes the potion's heal visible: 1 + 100 = 101.
        GameContext.player.members[0].hp = 1;
        // 背包, into the grid, seven rows down, back to the tabs, into the grid again, the first
        // goods (小还丹), 使用, the first hero, the message, then back out
        drive(new Runnable() {
            public void run() {
                UiRenderer.showPartyMenu(GameContext.graphics, GameContext.map);
            }
        }, new int[]{RIGHT, FIRE, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, CANCEL, FIRE, FIRE, FIRE,
                FIRE, FIRE, CANCEL}, 700);
        // One of the 3 goods 0 was used: after scrolling seven rows and re-entering, FIRE picked
        // the first cell, not the seventh row.
        assertEquals(3 - 1, goods(0));
        assertEquals(101, GameContext.player.members[0].hp);
    }

    @Test
    public void quittingToTheTitleEndsTraining() throws Exception {
        // 280 progress is enough for toggleCultivation to enter training, which moves the party to
        // map 21.
        GameContext.progress[0] = 280;
        UiRenderer.toggleCultivation(false);
        assertEquals(21, GameContext.mapId);
        GameContext.setState(0, -1, -1, -1);   // 系统, 退出游戏
        GameContext.startNewGame();
        // startNewGame resets progress, so it is set to 280 again to reach the threshold.
        GameContext.progress[0] = 280;
        // training is entered again; asking to end it would be declined and leave the map as is
        drive(new Runnable() {
            public void run() {
                UiRenderer.toggleCultivation(false);
            }
        }, new int[]{CANCEL}, 300);
        assertEquals(21, GameContext.mapId);
        GameContext.setState(0, -1, -1, -1);
    }

    @Test
    public void creditsEndTheGame() throws Exception {
        Hero yue = GameContext.player.members[0];
        // The leader wears equipment 0 taken from the bag, so slot 0 can show whether the credits
        // moved worn pieces out.
        GameContext.player.addItem(0, 1);
        yue.equipItem(0, ItemTable.get(0, 0));
        // the save before the credits is declined
        event(7, new int[]{CANCEL, CANCEL}, 500);
        // Event 7 finishes main quest 4, drops the map and returns to state 0, the title.
        assertEquals("2", GameContext.mainQuests[4][2]);
        assertNull(GameContext.map);
        assertEquals(0, GameContext.state);
        // the worn pieces were moved into the bag before the save, not copied
        assertEquals(-1, yue.equipment[0]);
    }

    @Test
    public void newGameResetsQuestsRealmsAndBonuses() {
        // Main quest 0 is finished and realm 0 and bonus 0 are set, so that startNewGame has
        // something to reset.
        GameContext.finishQuest(GameContext.mainQuests, 0);
        GameContext.stageCleared[0] = true;
        GameContext.bonusValues[0] = 10;
        GameContext.startNewGame();
        assertEquals("1", GameContext.mainQuests[0][2]);
        assertEquals("0", GameContext.mainQuests[1][2]);
        assertFalse(GameContext.stageCleared[0]);
        assertEquals(0, GameContext.bonusValues[0]);
    }
}
