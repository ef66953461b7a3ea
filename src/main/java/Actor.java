import java.io.DataInputStream;
import java.io.IOException;

/**
 * What heroes (Hero) and enemies (Companion) share: name and sprite, base stats and the stats
 * derived from them, current hp/mp/attack, level, skills, and the battle turn methods.
 */
public abstract class Actor {

    public String name;
    /** The text of the last refusal or learned skill, shown by the UI. */
    public String message;
    /** Animation name of the sprite, e.g. "hero0". */
    public String spriteName;
    public SelectionBox sprite;
    /** Where the sprite stands in battle. */
    public int homeX;
    public int homeY;

    /** 0-2, the row of skillLearnTable and setItemIds; compared with Item.classReq. */
    public int classIndex;
    /** Picture of the battle card, 0-2. */
    public int portrait;
    public int level;
    /** Level of the template the actor was loaded from. */
    public int startLevel;
    /** Hero: progress inside the current level. Enemy: exp it gives when defeated. */
    public int exp;
    public boolean alive = true;
    /** A member taken out of the party (元婴 training) stays in Player.members with this false. */
    public boolean inParty = true;
    /** Marked as a target in battle. */
    public boolean selected;
    /** Battle energy, full at 100. */
    public int energy;
    /** Turns left in which no skill may be used. */
    public int silenceTurns;

    public int baseHp;
    public int baseMp;
    public int baseAttack;
    public int baseDefense;
    public int baseSpeed;
    public int baseMagic;
    public int baseSpirit;
    public int baseLuck;
    public int baseHitRate;
    public int hitRateGrowth;

    /** Derived by recalcStats. Spirit and luck are in hundredths. */
    public int maxHp;
    public int maxMp;
    public int attack;
    public int defense;
    public int speed;
    public int magic;
    public int spirit;
    public int luck;
    public int power;
    public short hitRate;

    public int hp;
    public int mp;
    /** Attack for the running battle. */
    public int curAttack;

    /** Skill ids (ItemTable table 2); -1 marks a forgotten skill. */
    public short[] skills = new short[0];

    public Actor() {
    }

    /** A copy of the template's name, stats and skills, with a sprite of its own. */
    public Actor(Actor o) {
        name = o.name;
        spriteName = o.spriteName;
        sprite = new SelectionBox(spriteName, 0, true);
        classIndex = o.classIndex;
        portrait = o.portrait;
        level = o.level;
        startLevel = o.startLevel;
        exp = o.exp;
        baseHp = o.baseHp;
        baseMp = o.baseMp;
        baseAttack = o.baseAttack;
        baseDefense = o.baseDefense;
        baseSpeed = o.baseSpeed;
        baseMagic = o.baseMagic;
        baseSpirit = o.baseSpirit;
        baseLuck = o.baseLuck;
        baseHitRate = o.baseHitRate;
        hitRateGrowth = o.hitRateGrowth;
        skills = Util.copyOf(o.skills);
    }

    /**
     * Reads the part of a template record every actor has: UTF name, UTF sprite name, then shorts
     * classIndex, portrait, level, exp, baseHp, baseDefense, baseSpeed, baseMagic, baseSpirit,
     * baseLuck, baseHitRate, hitRateGrowth and a count followed by that many skill ids.
     */
    public void load(DataInputStream dis) {
        try {
            name = dis.readUTF();
            spriteName = dis.readUTF();
            classIndex = dis.readShort();
            portrait = dis.readShort();
            level = dis.readShort();
            startLevel = level;
            exp = dis.readShort();
            baseHp = dis.readShort();
            baseDefense = dis.readShort();
            baseSpeed = dis.readShort();
            baseMagic = dis.readShort();
            baseSpirit = dis.readShort();
            baseLuck = dis.readShort();
            baseHitRate = dis.readShort();
            hitRateGrowth = dis.readShort();
            skills = new short[dis.readShort()];
            for (int i = 0; i < skills.length; i++) {
                skills[i] = dis.readShort();
            }
        } catch (IOException ex) {
        }
        sprite = new SelectionBox(spriteName, 0, true);
    }

    /** Sets the derived stats from the base ones; subclasses add their bonuses after this. */
    public void recalcStats() {
        maxHp = baseHp;
        maxMp = baseMp;
        attack = baseAttack;
        defense = baseDefense;
        speed = baseSpeed;
        magic = baseMagic;
        spirit = baseSpirit;
        luck = baseLuck;
        power = 0;
        hitRate = (short) baseHitRate;
    }

    /** Recomputes the derived stats after a base stat changed; hp and mp stay within the maxima. */
    public void updateStats() {
        recalcStats();
        if (hp > maxHp) hp = maxHp;
        if (mp > maxMp) mp = maxMp;
    }

    /** Clears what lasts only through a battle: attack back to the derived value, no silence. */
    public void resetTurnState() {
        curAttack = attack;
        silenceTurns = 0;
    }

    /** Called after the equipment changed: rebuilds the set bonus, then the derived stats. */
    public void refreshStats() {
        applySetBonuses();
        updateStats();
    }

    /** The set bonus of the pieces worn; only heroes wear sets (Hero overrides this). */
    public void applySetBonuses() {
    }

    /**
     * Mode 0 equip, 1 use goods, 2 use a skill. A skill needs its MP. On refusal message tells
     * why.
     */
    public boolean canUse(int mode, Item item) {
        if (mode == 2 && mp < item.mpCost) {
            message = "法力不足";
            return false;
        }
        return true;
    }

    /**
     * The effect of goods on this actor: revives when the item works on the dead, then restores
     * hp and mp by the fixed and percent amounts, up to the maxima. The caller takes the item out
     * of the bag.
     */
    public void applyItemEffect(Inventory inv, Item it) {
        if (!alive && it.usableWhenDead) {
            alive = true;
        }
        hp += it.hpAdd + it.hpPercent * maxHp / 100;
        mp += it.mpAdd + it.mpPercent * maxMp / 100;
        if (hp > maxHp) hp = maxHp;
        if (mp > maxMp) mp = maxMp;
    }

    /** 1 = defeated, any other state = fighting. */
    public void setState(int state) {
        alive = state != 1;
    }

    /** Checks the actor's defeat after actor acted; own and opp are the two sides. */
    public abstract void checkDefeat(Player own, Player opp, Actor actor);

    /** 0 attack, 1 skill (others as the battle command ring gives them); auto = no player input. */
    public abstract int chooseAction(boolean auto);

    /** Plays the sprite animation of the action. */
    public abstract void performAction(int action);

    public abstract Item chooseSkill(boolean auto);

    public abstract Item chooseItem(Player own, boolean auto);
}
