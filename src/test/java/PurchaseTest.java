/*
 * Checks the purchase menu against the billing service. Each test starts from a party with 100
 * gold, the cap locked and the level cap at 10, then buys item 1 or 4 through
 * UiRenderer.handleMenuItem while TextUtilTest.pressing keeps answering with key -6 or -7. Whether
 * payment passes depends on BillingService.service: paid() swaps in one that always answers true,
 * and unpaid() restores a plain one after every test, so a paid result never carries into the next
 * test.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PurchaseTest {

    @BeforeClass
    public static void boot() {
        Emulator.boot();
    }

    @Before
    public void newParty() {
        GameContext.player = new Player();
        // Fresh arrays for each test, since applyPurchase writes into bonusFlags and bonusValues.
        GameContext.player.gold = 100;
        GameContext.unlocked = false;
        GameContext.levelCap = 10;
        GameContext.bonusFlags = new int[2];
        GameContext.bonusValues = new int[2];
    }

    @After
    public void unpaid() {
        BillingService.service = new BillingService();
    }

    /** The payment service answers paid: set by test code only. */
    static void paid() {
        BillingService.service = new BillingService() {
            boolean requestPayment(int item) {
                return true;
            }
        };
    }

    static boolean buy(final int item, int keyCode) throws Exception {
        // The presser keeps sending keyCode until handleMenuItem returns, so the item's question
        // is answered whenever it appears; the result is handleMenuItem's own boolean.
        return TextUtilTest.pressing(keyCode, () -> UiRenderer.handleMenuItem(GameContext.graphics, item));
    }

    @Test
    public void theStandInRefusesAndNothingChanges() throws Exception {
        assertFalse(buy(1, -6));
        assertFalse(buy(4, -6));
        assertEquals(100, GameContext.player.gold);
        assertFalse(GameContext.unlocked);
        assertEquals(10, GameContext.levelCap);
    }

    @Test
    public void decliningIsNoPurchaseEvenWhenPaymentWouldPass() throws Exception {
        paid();
        assertFalse(buy(1, -7));
        assertEquals(100, GameContext.player.gold);
    }

    @Test
    public void paidItemsGiveWhatTheySay() throws Exception {
        paid();
        assertTrue(buy(1, -6));
        // Item 1 adds 10000 gold: 100 + 10000 = 10100.
        assertEquals(10100, GameContext.player.gold);
        // applyPurchase is called directly with indices 0, 2 and 3, with no menu and no payment
        // question.
        GameContext.applyPurchase(0);
        assertEquals(2, GameContext.bonusFlags[0]);
        assertEquals(10, GameContext.bonusValues[0]);
        GameContext.applyPurchase(2);
        assertEquals(10, GameContext.player.getStock(8, 1, true));
        GameContext.applyPurchase(3);
        assertEquals(5, GameContext.player.getStock(1, 1, true));
    }

    @Test
    public void theLevelCapItemLiftsTheCap() throws Exception {
        paid();
        assertTrue(buy(4, -6));
        assertTrue(GameContext.unlocked);
        assertEquals(GameContext.expTable.length - 1, GameContext.levelCap);
        // The level-cap item leaves gold as it was.
        assertEquals(100, GameContext.player.gold);
    }
}
