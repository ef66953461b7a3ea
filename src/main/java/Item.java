/**
 * One item: a piece of equipment (table 0), goods (table 1) or a skill (table 2). ItemTable hands
 * out fresh copies of the templates; the bag lists carry the count held in count.
 */
public class Item {

    public short id;
    public String name;
    /** Lines separated by '|'. */
    public String description;
    /**
     * Goods: 0 potion, 1 treasure, 2 quest item, 3 usable from level on. Skills: 0 active, 2
     * passive (its bonuses count like equipment).
     */
    public byte variant;
    /** Goods: 1 marks a seed. */
    public byte subType;
    /** Equipment slot 0-4; 5 is the set bonus slot. */
    public byte slotType;
    /** Class that may equip it, 4 = any. */
    public byte classReq = 4;
    /** Level needed to equip or use it. */
    public int level;
    public int price;
    public int sellValue;
    public short count = 1;

    public int hpAdd;
    public int hpPercent;
    public int mpAdd;
    public int mpPercent;
    public int attackAdd;
    public int defenseAdd;
    public int speedAdd;
    public int magicAdd;
    /** Spirit and luck are kept in hundredths. */
    public int spiritAdd;
    public int luckAdd;
    public int powerAdd;
    public int powerExtra;

    /** MP a skill costs. */
    public int mpCost;
    /** A goods item that also works on a dead member (revives). */
    public boolean usableWhenDead;
    /** The skill this one is the next level of, -1 for none. */
    public short lowerLevelId = -1;

    /** Icon cells: equipment in zhuangbei1.png, goods in yaopin / baowu / missionitem.png. */
    public byte spriteX;
    public byte spriteY;
    public byte potionIcon;
    public byte gemIcon;
    public byte missionIcon;

    public Item() {
    }

    public Item(Item o) {
        id = o.id;
        name = o.name;
        description = o.description;
        variant = o.variant;
        subType = o.subType;
        slotType = o.slotType;
        classReq = o.classReq;
        level = o.level;
        price = o.price;
        sellValue = o.sellValue;
        count = o.count;
        hpAdd = o.hpAdd;
        hpPercent = o.hpPercent;
        mpAdd = o.mpAdd;
        mpPercent = o.mpPercent;
        attackAdd = o.attackAdd;
        defenseAdd = o.defenseAdd;
        speedAdd = o.speedAdd;
        magicAdd = o.magicAdd;
        spiritAdd = o.spiritAdd;
        luckAdd = o.luckAdd;
        powerAdd = o.powerAdd;
        powerExtra = o.powerExtra;
        mpCost = o.mpCost;
        usableWhenDead = o.usableWhenDead;
        lowerLevelId = o.lowerLevelId;
        spriteX = o.spriteX;
        spriteY = o.spriteY;
        potionIcon = o.potionIcon;
        gemIcon = o.gemIcon;
        missionIcon = o.missionIcon;
    }
}
