import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A side in battle and, for the player's side (GameContext.player), the party with its bag. Also
 * builds heroes and enemies from their template records (/data/heroes.dat, /data/enemies.dat:
 * the records Hero.load and Companion.load read, back to back).
 */
public class Player extends Inventory {

    /** All heroes of the side; a member out of the party keeps its place with inParty false. */
    public Hero[] members = new Hero[0];
    /** Number of members. */
    public int size;

    /** Appends a hero to the party. */
    public void addMember(Hero h) {
        Hero[] m = new Hero[size + 1];
        System.arraycopy(members, 0, m, 0, size);
        m[size] = h;
        h.inParty = true;
        members = m;
        size++;
    }

    /** Takes member idx back into the party. */
    public void attachMember(int idx) {
        members[idx].inParty = true;
    }

    /** Takes member idx out of the party; it keeps its place in members. */
    public void detachMember(int idx) {
        members[idx].inParty = false;
    }

    /** The bag's equipment for the slots that member heroIndex's class may wear. */
    public Item[] getItemsFor(int[] slots, int heroIndex) {
        Item[] all = getItems(slots);
        int n = 0;
        for (int i = 0; i < all.length; i++) {
            if (all[i].classReq == 4 || all[i].classReq == members[heroIndex].classIndex) {
                all[n++] = all[i];
            }
        }
        Item[] items = new Item[n];
        System.arraycopy(all, 0, items, 0, n);
        return items;
    }

    /**
     * The reward for one enemy: 10 gold a level of the enemy, its exp to the hero who struck it
     * down (none when killer is null) and one of its drop ids as goods. While a bonus of the
     * lottery runs (GameContext.bonusValues[i] battles left), exp (0) and gold (1) are multiplied
     * by GameContext.bonusFlags[i].
     */
    public void onEnemyDefeated(Companion enemy, Hero killer) {
        int money = 10 * enemy.level;
        int e = enemy.exp;
        if (GameContext.bonusValues[0] > 0) {
            e *= GameContext.bonusFlags[0];
        }
        if (GameContext.bonusValues[1] > 0) {
            money *= GameContext.bonusFlags[1];
        }
        gold += money;
        if (enemy.dropIds.length > 0) {
            addStock(enemy.dropIds[Util.randomInt(enemy.dropIds.length)], 1);
        }
        if (killer != null) {
            killer.addExp(e);
        }
    }

    /** Writes gold, both stores and every member (class, in party, Hero.save). */
    public void save(DataOutputStream dos) throws IOException {
        dos.writeInt(gold);
        writeStore(dos, itemIds, itemCounts);
        writeStore(dos, goodsIds, goodsCounts);
        dos.writeByte(size);
        for (int i = 0; i < size; i++) {
            dos.writeByte(members[i].classIndex);
            dos.writeBoolean(members[i].inParty);
            members[i].save(dos);
        }
    }

    /** Reads what save wrote; each member is built from its template, then restored. */
    public void restore(DataInputStream dis) throws IOException {
        gold = dis.readInt();
        itemIds = new short[dis.readShort()];
        itemCounts = new short[itemIds.length];
        readStore(dis, itemIds, itemCounts);
        goodsIds = new short[dis.readShort()];
        goodsCounts = new short[goodsIds.length];
        readStore(dis, goodsIds, goodsCounts);
        members = new Hero[0];
        size = 0;
        int n = dis.readByte();
        for (int i = 0; i < n; i++) {
            Hero h = newHero(dis.readByte());
            boolean in = dis.readBoolean();
            h.restore(dis);
            addMember(h);
            h.inParty = in;
        }
    }

    private static void writeStore(DataOutputStream dos, short[] ids, short[] counts) throws IOException {
        dos.writeShort(ids.length);
        for (int i = 0; i < ids.length; i++) {
            dos.writeShort(ids[i]);
            dos.writeShort(counts[i]);
        }
    }

    private static void readStore(DataInputStream dis, short[] ids, short[] counts) throws IOException {
        for (int i = 0; i < ids.length; i++) {
            ids[i] = dis.readShort();
            counts[i] = dis.readShort();
        }
    }

    /** A new hero of class classIndex (record classIndex of /data/heroes.dat), hp and mp full. */
    public static Hero newHero(int classIndex) {
        DataInputStream dis = new DataInputStream(Player.class.getResourceAsStream("/data/heroes.dat"));
        Hero h = null;
        for (int i = 0; i <= classIndex; i++) {
            h = new Hero();
            h.load(dis);
        }
        try {
            dis.close();
        } catch (IOException ex) {
        }
        h.updateStats();
        h.hp = h.maxHp;
        h.mp = h.maxMp;
        h.resetTurnState();
        return h;
    }

    /** A new enemy from template id (record id of /data/enemies.dat), hp and mp full. */
    public static Companion newEnemy(int id) {
        DataInputStream dis = new DataInputStream(Player.class.getResourceAsStream("/data/enemies.dat"));
        Companion c = null;
        for (int i = 0; i <= id; i++) {
            c = new Companion();
            c.load(dis);
        }
        try {
            dis.close();
        } catch (IOException ex) {
        }
        c.refreshStats();
        return c;
    }
}
