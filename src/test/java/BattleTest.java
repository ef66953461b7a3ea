import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Battles through the real turn loop (won, lost), the hero's commands driven by keys from a
 * helper thread, the enemy skill roll and the strike rules. Only hero 0 stays in the party, so
 * the battles are short.
 */
public class BattleTest {

    private Hero hero;
    private Thread presser;
    private volatile boolean pressing;

    @Before
    public void setUp() throws InterruptedException {
        Emulator.boot();
        if (GameMIDlet.instance == null) {
            // Strikes shake the screen, which vibrates through GameMIDlet.instance's Display. The
            // MIDlet is made on a thread of its own, so it gets a MIDlet context of its own.
            Thread t = new Thread() {
                public void run() {
                    new GameMIDlet();
                }
            };
            t.start();
            t.join();
        }
        Emulator.drain();
        Config.flags = 0;
        GameContext.player = new Player();
        for (int c = 0; c < 3; c++) {
            GameContext.player.addMember(Player.newHero(c));
        }
        GameContext.player.detachMember(1);
        GameContext.player.detachMember(2);
        GameContext.map = new Scene(0);
        GameContext.state = 2;
        GameContext.bonusValues[0] = 0;
        GameContext.bonusValues[1] = 0;
        hero = GameContext.player.members[0];
    }

    @After
    public void tearDown() throws InterruptedException {
        pressing = false;
        if (presser != null) {
            presser.join();
        }
        Config.flags = 0;
        Config.ticker = null;
        Emulator.drain();
    }

    /** Presses the keys one after another, 300 ms apart, then keeps pressing the last one. */
    private void press(final int... keys) {
        pressing = true;
        presser = new Thread() {
            public void run() {
                int i = 0;
                while (pressing) {
                    GameContext.sleep(300);
                    GameContext.screen.keyPressed(keys[i]);
                    GameContext.screen.keyReleased(keys[i]);
                    if (i < keys.length - 1) {
                        i++;
                    }
                }
            }
        };
        presser.setDaemon(true);
        presser.start();
    }

    private void strongHero() {
        hero.attack = 1000;
        hero.hitRate = 100;
        hero.hp = hero.maxHp = 10000;
    }

    /** A battle of one bandit, set up as encounter does, with the HUD loaded. */
    private Battle battleWithBandit() {
        Battle b = new Battle(new Companion[]{Player.newEnemy(0)});
        Config.ticker = b;
        UiRenderer.loadBattleHeroes();
        return b;
    }

    @Test(timeout = 60000)
    public void encounterWonInAutoBattleRewardsAndReturnsToTheMap() {
        strongHero();
        hero.autoBattle = true;
        GameContext.bonusValues[1] = 3;
        GameContext.bonusFlags[1] = 2;
        int gold = GameContext.player.gold;
        press(-6);   // the victory box
        Battle.encounter();
        assertEquals(2, GameContext.state);
        assertTrue(GameContext.map != null);
        // Bandits (level 2) give 20 gold each, doubled by the lottery bonus, and 30 exp.
        assertTrue((GameContext.player.gold - gold) % 40 == 0 && GameContext.player.gold > gold);
        assertTrue(hero.exp >= 30);
        assertEquals(2, GameContext.bonusValues[1]);
        assertNull(Config.ticker);
    }

    @Test(timeout = 60000)
    public void encounterLostEndsTheGameAtTheTitle() {
        hero.attack = 0;
        hero.hp = 1;
        hero.autoBattle = true;
        press(-6);
        Battle.encounter();
        assertFalse(hero.alive);
        assertEquals(0, GameContext.state);
        assertNull(GameContext.map);
    }

    @Test(timeout = 30000)
    public void attackCommandStrikesTheChosenEnemy() {
        strongHero();
        Battle b = battleWithBandit();
        press(-6);   // attack, then the first enemy
        b.heroTurn(hero);
        assertFalse(b.foes[0].alive);
        assertFalse(b.foes[0].sprite.active);
        assertEquals(30, hero.exp);
    }

    @Test(timeout = 30000)
    public void skillCommandSpendsMpAndAddsThePower() {
        hero.hitRate = 100;
        Battle b = battleWithBandit();
        int mp = hero.mp;
        press(-4, -6);   // ring to skill, confirm, skill 0, the first enemy
        b.heroTurn(hero);
        assertEquals(mp - 10, hero.mp);
        // 剑气: attack 30 + 20 against defense 5: (50 - 2) * 90..110 %, or twice that on a critical hit.
        int lost = b.foes[0].maxHp - b.foes[0].hp;
        assertTrue(lost >= 43 && lost <= 52 || lost >= 86 && lost <= 104);
    }

    @Test(timeout = 30000)
    public void itemCommandHealsTheChosenHeroAndUsesTheGoods() {
        Battle b = battleWithBandit();
        GameContext.player.addStock(0, 2);
        hero.hp = 1;
        press(-4, -4, -6);   // ring to item, confirm, the first goods, the first hero
        b.heroTurn(hero);
        assertEquals(101, hero.hp);
        assertEquals(1, GameContext.player.findItem(0).count);
    }

    @Test(timeout = 30000)
    public void itemGridDrawsTheIconsOfItsFourthRow() {
        battleWithBandit();
        int[] potions = {0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14};
        for (int i = 0; i < potions.length; i++) {
            GameContext.player.addStock(potions[i], 1);
        }
        // down to the fourth row, whose first cell holds the thirteenth potion, then cancel
        AtomicBoolean icon = Emulator.watch(Screen.originX() + 32 + 8, Screen.originY() + 32 + 3 * 25 + 8, 0x5A96C8, 1100, 1400);
        press(-2, -2, -2, 0, 0, -7);
        assertNull(hero.chooseItem(GameContext.player, false));
        assertTrue(icon.get());
    }

    @Test(timeout = 30000)
    public void autoCommandAttacksAndStaysOn() {
        strongHero();
        Battle b = battleWithBandit();
        press(-3, -6);   // ring back to command 4, confirm
        b.heroTurn(hero);
        assertTrue(hero.autoBattle);
        assertFalse(b.foes[0].alive);
    }

    @Test
    public void enemySkillRollFollowsTheChancesUnlessFlag64() {
        Companion c = Player.newEnemy(0);
        c.chances = new short[]{0};
        assertEquals(0, c.chooseAction(true));
        Config.flags = 64;
        assertEquals(0, c.chooseAction(false));
        assertEquals(1, c.chooseAction(true));
        assertEquals(c.skills[0], c.chooseSkill(true).id);
        c.mp = 0;
        assertEquals(0, c.chooseAction(true));
    }

    @Test(timeout = 30000)
    public void aStruckDownHeroIsDeadAndMissesDealNothing() {
        Battle b = battleWithBandit();
        Companion c = b.foes[0];
        c.hitRate = 0;
        assertEquals(0, b.damage(c, hero, null));
        c.hitRate = 100;
        hero.defense = 10000;
        assertEquals(1, b.damage(c, hero, null));
        hero.hp = 1;
        b.strike(c, hero, null);
        assertFalse(hero.alive);
        assertEquals(0, hero.hp);
        // The dead no longer act: the bandit alone is left in the turn order.
        assertSame(c, b.order()[0]);
        assertEquals(1, b.order().length);
    }
}
