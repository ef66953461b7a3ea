/**
 * A battle between the party (GameContext.player) and one to three enemies: the turn loop and,
 * as Config.ticker, the fighters' sprites, drawn and advanced once per drawn battle frame.
 */
public class Battle implements Config.Ticker {

    /** Number of enemy records in /data/enemies.dat. */
    static final int TEMPLATES = 3;

    /** The enemy side, handed to checkDefeat beside GameContext.player. */
    Player side = new Player();
    Companion[] foes;
    /** The party members in the party, dead ones too. */
    Hero[] heroes;
    /** heroes[i] guards this round (command 3): it takes half damage. */
    boolean[] guard;
    boolean fled;

    /**
     * A battle on the map: one to three enemies of the kinds the party may meet (one kind more
     * every four levels of its highest member), each kind read once and copied for the others.
     * Victory or flight returns to the map, defeat to the title.
     */
    public static void encounter() {
        int top = 1;
        for (int i = 0; i < GameContext.player.size; i++) {
            if (GameContext.player.members[i].inParty && GameContext.player.members[i].level > top) {
                top = GameContext.player.members[i].level;
            }
        }
        int kinds = Math.min(TEMPLATES, 1 + top / 4);
        Companion[] templates = new Companion[TEMPLATES];
        Companion[] foes = new Companion[1 + Util.randomInt(3)];
        for (int i = 0; i < foes.length; i++) {
            int id = Util.randomInt(kinds);
            if (templates[id] == null) {
                templates[id] = Player.newEnemy(id);
                foes[i] = templates[id];
            } else {
                foes[i] = new Companion(templates[id]);
                foes[i].refreshStats();
            }
        }
        if (new Battle(foes).run()) {
            GameContext.setState(2);
        } else {
            GameContext.endGame();
        }
    }

    Battle(Companion[] foes) {
        this.foes = foes;
        int n = 0;
        for (int i = 0; i < GameContext.player.size; i++) {
            if (GameContext.player.members[i].inParty) {
                n++;
            }
        }
        heroes = new Hero[n];
        n = 0;
        for (int i = 0; i < GameContext.player.size; i++) {
            if (GameContext.player.members[i].inParty) {
                heroes[n++] = GameContext.player.members[i];
            }
        }
        guard = new boolean[heroes.length];
        // Heroes stand on the right, enemies on the left, one row each.
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].homeX = Screen.width - 56;
            heroes[i].homeY = 60 + 56 * i;
            heroes[i].sprite.x = heroes[i].homeX;
            heroes[i].sprite.y = heroes[i].homeY;
            heroes[i].resetTurnState();
            heroes[i].performAction(0);
        }
        for (int i = 0; i < foes.length; i++) {
            foes[i].homeX = 24;
            foes[i].homeY = 60 + 56 * i;
            foes[i].performAction(0);
        }
    }

    /** Sets the battle HUD up, fights it out and takes the HUD down; false when the party fell. */
    boolean run() {
        Config.ticker = this;
        UiRenderer.loadBattleHeroes();
        boolean won = fight();
        UiRenderer.setHintText(null);
        UiRenderer.release();
        Config.ticker = null;
        return won;
    }

    /** Rounds until one side is down or the party fled; false when the party fell. */
    boolean fight() {
        int gold = GameContext.player.gold;
        UiRenderer.setBlackScreen(true);
        UiRenderer.renderFrames(2);
        UiRenderer.setBlackScreen(false);
        UiRenderer.setHintText(foes[0].name + "出现了");
        UiRenderer.renderFrames(8);
        while (true) {
            Actor[] order = order();
            for (int i = 0; i < order.length; i++) {
                // An actor struck down earlier in the round does not act.
                if (!order[i].alive) {
                    continue;
                }
                if (order[i] instanceof Hero) {
                    heroTurn((Hero) order[i]);
                } else {
                    foeTurn((Companion) order[i]);
                }
                if (fled) {
                    return true;
                }
                if (living(foes).length == 0) {
                    // Each won battle uses up one battle of a running double exp / money bonus.
                    for (int b = 0; b < GameContext.bonusValues.length; b++) {
                        if (GameContext.bonusValues[b] > 0) {
                            GameContext.bonusValues[b]--;
                        }
                    }
                    UiRenderer.showMessage(GameContext.graphics, "战斗胜利|获得" + (GameContext.player.gold - gold) + "金钱", 10, 3);
                    return true;
                }
                if (living(heroes).length == 0) {
                    UiRenderer.showMessage(GameContext.graphics, "全军覆没", 10, 3);
                    return false;
                }
            }
            guard = new boolean[heroes.length];
        }
    }

    /** The living fighters of both sides, fastest first; heroes before enemies of equal speed. */
    Actor[] order() {
        Actor[] h = living(heroes);
        Actor[] f = living(foes);
        Actor[] all = new Actor[h.length + f.length];
        for (int i = 0; i < all.length; i++) {
            Actor a = i < h.length ? h[i] : f[i - h.length];
            int j = i;
            while (j > 0 && all[j - 1].speed < a.speed) {
                all[j] = all[j - 1];
                j--;
            }
            all[j] = a;
        }
        return all;
    }

    /**
     * A hero's turn: the command ring (0 attack, 1 skill, 2 item, 3 guard, 4 auto battle, 5 flee;
     * cancel asks again) until a command is carried out. In auto battle the hero attacks a random
     * enemy; the cancel key held at the start of its turn ends auto battle.
     */
    void heroTurn(Hero h) {
        int slot = 0;
        while (heroes[slot] != h) {
            slot++;
        }
        guard[slot] = false;
        Screen.pollKeys();
        if (h.autoBattle && Screen.isCancelPressed()) {
            h.autoBattle = false;
        }
        Screen.clearKeys();
        while (true) {
            UiRenderer.setHintText(h.name);
            int cmd = h.chooseAction(h.autoBattle);
            if (cmd == 0) {
                Actor[] t = h.autoBattle ? new Actor[]{randomOf(living(foes))} : UiRenderer.selectUnits(living(foes), 1, true);
                if (t != null && t.length > 0) {
                    strike(h, t[0], null);
                    return;
                }
            } else if (cmd == 1) {
                // pickItem cannot be left by confirm on an empty list, so it is not opened then.
                if (ItemTable.getAll(2, h.skills, 12582912).length == 0) {
                    hint("没有可用的技能", 8);
                    continue;
                }
                Item s = h.chooseSkill(false);
                if (s == null) {
                    continue;
                }
                Actor[] t = UiRenderer.selectUnits(s.hpAdd > 0 ? living(heroes) : living(foes), 1, true);
                if (t != null && t.length > 0) {
                    h.mp -= s.mpCost;
                    strike(h, t[0], s);
                    return;
                }
            } else if (cmd == 2) {
                if (GameContext.player.getItems(new int[]{0, 4, 5}, true).length == 0) {
                    hint("没有可用的物品", 8);
                    continue;
                }
                Item it = h.chooseItem(GameContext.player, false);
                if (it == null) {
                    continue;
                }
                Actor[] t = UiRenderer.selectUnits(heroes, 1, true);
                if (t == null || t.length == 0) {
                    continue;
                }
                if (!t[0].canUse(1, it)) {
                    hint(t[0].message, 8);
                    continue;
                }
                use(h, t[0], it);
                return;
            } else if (cmd == 3) {
                guard[slot] = true;
                hint(h.name + "防御", 6);
                return;
            } else if (cmd == 4) {
                h.autoBattle = true;
            } else if (cmd == 5) {
                // Flight works one time in two; the turn is spent either way.
                fled = Util.randomInt(2) == 0;
                hint(fled ? "逃跑成功" : "逃跑失败", 8);
                return;
            }
        }
    }

    /** An enemy's turn: a skill when its roll says so (healing skills on itself), else an attack. */
    void foeTurn(Companion c) {
        Actor t = randomOf(living(heroes));
        if (c.chooseAction(true) == 1) {
            Item s = c.chooseSkill(true);
            c.mp -= s.mpCost;
            strike(c, s.hpAdd > 0 ? c : t, s);
        } else {
            strike(c, t, null);
        }
    }

    /**
     * a attacks t, with skill s when s is not null: an attack runs up to t (animation 1), a skill
     * is cast at home (animation 2) with a flash. Damage shakes the screen and plays t's animation
     * 3; a skill that heals (hpAdd) heals t instead. Then t's defeat is checked.
     */
    void strike(Actor a, Actor t, Item s) {
        UiRenderer.setHintText(s == null ? a.name : a.name + " " + s.name);
        if (s == null) {
            a.sprite.x = t.homeX + (a instanceof Hero ? 36 : -36);
            a.sprite.y = t.homeY;
            a.performAction(1);
        } else {
            a.performAction(2);
            UiRenderer.startScreenFlash(2, 16777215);
        }
        UiRenderer.renderFrames(6);
        String text;
        if (s != null && s.hpAdd > 0) {
            t.hp = Math.min(t.maxHp, t.hp + s.hpAdd);
            text = "+" + s.hpAdd;
        } else {
            int d = damage(a, t, s);
            if (d == 0) {
                text = "闪避";
            } else {
                t.hp = Math.max(0, t.hp - d);
                t.performAction(3);
                UiRenderer.startBackgroundShake(true, false);
                text = "-" + d;
            }
        }
        UiRenderer.setHintText(t.name);
        say(text, 8);
        a.performAction(0);
        t.checkDefeat(sideOf(t), sideOf(a), a);
        if (t instanceof Hero && t.hp <= 0) {
            t.setState(1);
        } else if (t.alive) {
            t.performAction(0);
        }
    }

    /**
     * The damage a deals to t, 0 for a miss (a hits with its hitRate in percent). Enemies strike
     * with curAttack percent of ten times their level (Companion.load fixes curAttack at 100),
     * heroes with curAttack; a skill adds its attackAdd. Half of t's defense is taken off, the
     * rest varies by 90-110 %, doubles on a critical hit (luck / 100 percent) and halves when t
     * guards; at least 1.
     */
    int damage(Actor a, Actor t, Item s) {
        if (Util.randomInt(100) >= a.hitRate) {
            return 0;
        }
        int atk = a instanceof Companion ? a.curAttack * a.level / 10 : a.curAttack;
        if (s != null) {
            atk += s.attackAdd;
        }
        int d = (atk - t.defense / 2) * Util.randomRange(90, 110) / 100;
        if (Util.randomInt(100) < a.luck / 100) {
            d *= 2;
        }
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i] == t && guard[i]) {
                d /= 2;
            }
        }
        return Math.max(1, d);
    }

    /** h uses goods it on t (reviving it when the goods work on the dead); it leaves the bag. */
    void use(Hero h, Actor t, Item it) {
        UiRenderer.setHintText(h.name + " " + it.name);
        h.performAction(4);
        int hp = t.hp;
        t.applyItemEffect(GameContext.player, it);
        GameContext.player.consumeItem(it.id, 1);
        if (t.alive) {
            t.performAction(0);
        }
        UiRenderer.setHintText(t.name);
        say("+" + (t.hp - hp), 8);
        h.performAction(0);
    }

    /** Shows a sentence in the hint bar over frames battle frames. */
    static void hint(String text, int frames) {
        UiRenderer.setHintText(text);
        UiRenderer.renderFrames(frames);
    }

    /**
     * Draws frames battle frames with a short text (a number: the message line wraps after about
     * three characters) centred in the message line.
     */
    static void say(String text, int frames) {
        for (int i = 0; i < frames; i++) {
            UiRenderer.renderAll(GameContext.graphics);
            UiRenderer.drawUnitBars(GameContext.graphics);
            UiRenderer.showMessage(text, 11);
            GameContext.screen.flush();
            GameContext.waitFrame();
        }
    }

    Player sideOf(Actor a) {
        return a instanceof Hero ? GameContext.player : side;
    }

    static Actor[] living(Actor[] all) {
        int n = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i].alive) {
                n++;
            }
        }
        Actor[] a = new Actor[n];
        n = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i].alive) {
                a[n++] = all[i];
            }
        }
        return a;
    }

    static Actor randomOf(Actor[] a) {
        return a[Util.randomInt(a.length)];
    }

    /** One battle frame of the fighters: each sprite drawn where it stands, then advanced. */
    public void tick() {
        for (int i = 0; i < heroes.length + foes.length; i++) {
            SelectionBox s = i < heroes.length ? heroes[i].sprite : foes[i - heroes.length].sprite;
            s.draw(GameContext.graphics, 0, 0);
            s.nextFrame();
        }
    }
}
