/*
 * Exercises the party model directly rather than through map events. Each test builds a fresh
 * three-hero Player, installs it in GameContext with map 0, clears the unlock flag and both bonus
 * values, sets a ticker whose tick does nothing and loads the battle HUD. Calls that may open a
 * dialog block until a key arrives, so keepConfirming starts a daemon thread pressing 5 every 20
 * ms, and tearDown stops and joins it before clearing latched keys.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Heroes, items and the bag: equipping, the use rules, skills, levels, potions, set bonuses,
 * trading, rewards and the save record. The dialogs the model opens are answered by a thread that
 * keeps pressing key 5 (confirm).
 */
public class ModelTest {

    private Player party;
    private Hero yue;   // class 0, female
    private Hero mo;    // class 1, male
    private Thread presser;
    /**
     * volatile so the presser thread sees tearDown's false, leaves its loop and lets join return.
     */
    private volatile boolean pressing;

    @Before
    public void setUp() {
        Emulator.boot();
        // Drops presses left over from an earlier test before any dialog can read them.
        Screen.clearKeys();
        party = new Player();
        for (int c = 0; c < 3; c++) {
            party.addMember(Player.newHero(c));
        }
        GameContext.player = party;
        GameContext.map = new Scene(0);
        GameContext.unlocked = false;
        GameContext.bonusValues[0] = 0;
        GameContext.bonusValues[1] = 0;
        Config.ticker = new Config.Ticker() {
            public void tick() {
            }
        };
        UiRenderer.loadBattleHeroes();
        yue = party.members[0];
        mo = party.members[1];
    }

    @After
    public void tearDown() throws InterruptedException {
        pressing = false;
        if (presser != null) {
            presser.join();
        }
        Screen.clearKeys();
    }

    /** Answers every dialog the code under test opens. */
    private void keepConfirming() {
        pressing = true;
        presser = new Thread() {
            public void run() {
                while (pressing) {
                    // A 20 ms cycle answers each dialog soon after it opens; extra presses are
                    // cleared in tearDown.
                    GameContext.screen.keyPressed(Canvas.KEY_NUM5);
                    GameContext.screen.keyReleased(Canvas.KEY_NUM5);
                    GameContext.sleep(20);
                }
            }
        };
        presser.setDaemon(true);
        presser.start();
    }

    @Test
    public void equipItemRefusesAnotherClassAndKeepsSlotAndBag() {
        party.addItem(0, 1);   // sword of class 0
        // Class 1 cannot wield the class 0 sword: null comes back, slot 0 stays -1, the bag keeps
        // the sword and the refusal text lands in message.
        assertNull(mo.equipItem(0, ItemTable.get(0, 0)));
        assertEquals(-1, mo.equipment[0]);
        assertEquals(1, party.getStock(0, 0, true));
        assertEquals("不能使用", mo.message);

        int attack = yue.attack;
        // On success the sword leaves the bag, so no equipment ids remain, and the returned array
        // holds the stat changes: 12 at index 0, 0 at speed index 6.
        int[] change = yue.equipItem(0, ItemTable.get(0, 0));
        assertEquals(0, yue.equipment[0]);
        assertEquals(0, party.itemIds.length);
        assertEquals(attack + 12, yue.attack);
        assertEquals(12, change[0]);   // the attack change comes first
        assertEquals(0, change[6]);    // speed did not change
    }

    @Test
    public void canUseChecksLevelDeathAndSkillMp() {
        assertFalse(yue.canUse(0, ItemTable.get(0, 7)));   // needs level 8
        assertEquals("使用级别不够", yue.message);

        // A dead hero is refused an ordinary potion but may take the reviving one.
        yue.alive = false;
        yue.hp = 0;
        assertFalse(yue.canUse(1, ItemTable.get(1, 0)));
        assertEquals("角色已经死亡", yue.message);
        assertTrue(yue.canUse(1, ItemTable.get(1, 5)));   // revives

        // 5 MP is too little for skill 2 of kind 2; full MP passes.
        mo.mp = 5;
        assertFalse(mo.canUse(2, ItemTable.get(2, 2)));
        assertEquals("法力不足", mo.message);
        mo.mp = mo.maxMp;
        assertTrue(mo.canUse(2, ItemTable.get(2, 2)));
    }

    @Test
    public void femaleOnlyPotionIsRefusedOnAMaleHero() {
        keepConfirming();
        assertFalse(mo.canUse(1, ItemTable.get(1, 6)));
        assertTrue(yue.canUse(1, ItemTable.get(1, 6)));
    }

    @Test
    public void learnSkillKnowsUpgradesOrAppends() {
        // learnSkill has three outcomes: a known skill leaves the list as it is, the next level of
        // a known one replaces it, and any other skill is appended. Skill 22 is passive, so
        // updateStats folds its 10 defense in.
        yue.learnSkill(0);
        assertEquals("已经领悟剑气", yue.message);
        assertArrayEquals(new short[] {0}, yue.skills);

        yue.learnSkill(1);   // next level of 0: replaces it in place
        assertEquals("剑气二重等级提升", yue.message);
        assertArrayEquals(new short[] {1}, yue.skills);

        int defense = yue.defense;
        yue.learnSkill(22);
        assertEquals("习得金刚体", yue.message);
        assertArrayEquals(new short[] {1, 22}, yue.skills);
        yue.updateStats();
        assertEquals(defense + 10, yue.defense);   // passive skill
    }

    @Test
    public void addExpClimbsSeveralLevelsAndLearnsTheirSkills() {
        keepConfirming();
        int hp = yue.baseHp;
        int attack = yue.baseAttack;
        yue.addExp(100 + 150 + 220 + 300 + 50);   // levels 1 -> 5, 50 left over
        assertEquals(5, yue.level);
        assertEquals(50, yue.exp);
        assertArrayEquals(new short[] {1, 22}, yue.skills);   // levels 3 and 5
        // Only a floor of 24 HP a level is asserted for the four levels gained, while attack is
        // checked exactly.
        assertTrue(yue.baseHp >= hp + 4 * 24);
        assertEquals(attack + 4 * 3, yue.baseAttack);   // attack grows 3 a level
    }

    @Test
    public void addExpStopsAtTheCapUntilItIsLifted() {
        keepConfirming();
        // At the cap all 5000 exp is kept but no level is gained; once unlocked, addExp(0) spends
        // the banked exp and climbs past the cap.
        yue.level = GameContext.levelCap;
        yue.addExp(5000);   // the purchase is offered and refused by the billing stand-in
        assertEquals(GameContext.levelCap, yue.level);
        assertEquals(5000, yue.exp);

        GameContext.unlocked = true;
        yue.addExp(0);
        assertTrue(yue.level > GameContext.levelCap);
    }

    @Test
    public void potionsHealReviveAndStatPotionsLast() {
        // Potion 0 heals 100 (50 to 150) and potion 1 fills HP to the maximum. Potion 5 revives at
        // 30 % of max HP, rounded down, e.g. 300 max gives 90.
        yue.hp = 50;
        yue.applyItemEffect(party, ItemTable.get(1, 0));
        assertEquals(150, yue.hp);
        yue.applyItemEffect(party, ItemTable.get(1, 1));
        assertEquals(yue.maxHp, yue.hp);

        mo.hp = 0;
        mo.alive = false;
        mo.applyItemEffect(party, ItemTable.get(1, 5));
        assertTrue(mo.alive);
        assertEquals(mo.maxHp * 30 / 100, mo.hp);

        int maxHp = yue.maxHp;
        int defense = yue.defense;
        // Stat potions 9 and 13 raise stats that survive updateStats: 100 max HP and 30 defense.
        yue.applyItemEffect(party, ItemTable.get(1, 9));
        yue.applyItemEffect(party, ItemTable.get(1, 13));
        yue.updateStats();
        assertEquals(maxHp + 100, yue.maxHp);
        assertEquals(defense + 30, yue.defense);
    }

    @Test
    public void wearingThreeSetPiecesPutsTheSetBonusIntoSlot5() {
        // refreshStats fills slot 5 with set bonus 140 once pieces 135 to 137 are all worn.
        // Emptying slot 2 clears slot 5, and the bonus does not go into the bag.
        for (int id = 135; id <= 137; id++) {
            party.addItem(id, 1);
            Item it = ItemTable.get(0, id);
            yue.equipItem(it.slotType, it);
            yue.refreshStats();   // what the party menu calls after an equip
        }
        assertEquals(140, yue.equipment[5]);
        int attack = yue.attack;

        yue.equipItem(2, null);
        yue.refreshStats();
        assertEquals(-1, yue.equipment[5]);
        assertEquals(0, party.getStock(140, 0, true));
        assertEquals(attack - 10, yue.attack);   // set bonus 140 gave attack +10
    }

    @Test
    public void sellingInTheTradeDialogPaysTheSellValue() throws Exception {
        // Selling with int argument 1 takes one of the two goods 1 for 75; with 0 it takes
        // equipment piece 4 for 50. A new Player starts with 0 gold.
        party.addStock(1, 2);
        party.addItem(4, 1);
        Method trade = UiRenderer.class.getDeclaredMethod("showTradeDialog", Graphics.class, int.class, Item.class);
        trade.setAccessible(true);
        keepConfirming();
        trade.invoke(null, GameContext.graphics, 1, party.findItem(1));   // goods
        trade.invoke(null, GameContext.graphics, 0, ItemTable.get(0, 4));  // equipment
        assertEquals(75 + 50, party.gold);
        assertEquals(1, party.findItem(1).count);
        assertEquals(0, party.itemIds.length);
    }

    @Test
    public void buyingStopsAtTheMostABagHolds() {
        // getStock(id, 1, false) gives how many more fit: 1 at MAX_COUNT - 1, and the full
        // MAX_COUNT once consumeItem, asked for more than is held, has removed the entry.
        party.addStock(0, Inventory.MAX_COUNT - 1);
        assertEquals(1, party.getStock(0, 1, false));
        party.consumeItem(0, 200);
        assertNull(party.findItem(0));
        assertEquals(Inventory.MAX_COUNT, party.getStock(0, 1, false));
    }

    @Test
    public void aDefeatedEnemyPaysGoldDropAndExpDoubledByTheBonus() {
        keepConfirming();
        // Flag 2 with value 10 on bonus 0 doubles exp: the wolf's 60 becomes 120, which is 100 for
        // level 2 with 20 left. Gold 40 and one goods drop go to the party.
        GameContext.bonusFlags[0] = 2;
        GameContext.bonusValues[0] = 10;
        Companion wolf = Player.newEnemy(1);
        wolf.hp = 0;
        wolf.checkDefeat(new Player(), party, mo);
        assertFalse(wolf.alive);
        assertEquals(40, party.gold);
        assertEquals(1, party.goodsIds.length);
        assertEquals(2, mo.level);   // 60 exp doubled: 100 for level 2, 20 left
        assertEquals(20, mo.exp);
    }

    @Test
    public void theSaveRecordRestoresBagAndParty() throws Exception {
        // The record keeps gold, the bag and every member, including the detached third, who comes
        // back with inParty false. mo's worn piece 4, the defense it gives and his HP of 7 all
        // survive the round trip.
        party.gold = 1234;
        party.addStock(8, 3);
        party.addItem(4, 1);
        mo.equipItem(2, ItemTable.get(0, 4));
        mo.hp = 7;
        party.detachMember(2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        party.save(new DataOutputStream(out));

        Player back = new Player();
        back.restore(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
        assertEquals(1234, back.gold);
        assertEquals(3, back.findItem(8).count);
        assertEquals(3, back.size);
        assertEquals("羽 墨", back.members[1].name);
        assertEquals(4, back.members[1].equipment[2]);
        assertEquals(mo.defense, back.members[1].defense);
        assertEquals(7, back.members[1].hp);
        assertFalse(back.members[2].inParty);
    }
}
