import java.util.Vector;

/**
 * The item templates, read once from the text resource /data/items.txt: table 0 equipment, 1
 * goods, 2 skills. Every lookup returns a fresh copy, so callers may change what they get.
 *
 * One item a line: kind, id and name, then field=value pairs named as the fields of Item;
 * description comes last and takes the rest of the line. Lines starting with '#' are comments.
 */
public class ItemTable {

    private static Item[][] tables;

    /** A fresh copy of item id of table kind. */
    public static Item get(int kind, int id) {
        if (tables == null) {
            load("/data/items.txt");
        }
        return new Item(tables[kind][id]);
    }

    /** Fresh copies of the ids, in their order. */
    public static Item[] createItems(int kind, short[] ids) {
        Item[] items = new Item[ids.length];
        for (int i = 0; i < ids.length; i++) {
            items[i] = get(kind, ids[i]);
        }
        return items;
    }

    /**
     * Fresh copies of the ids, leaving out the empty (-1) entries and the ids 0-31 whose bit is set
     * in skipMask (the battle list passes the passive skills 22 and 23 there).
     */
    public static Item[] getAll(int kind, short[] ids, int skipMask) {
        Vector v = new Vector();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] < 0 || (ids[i] < 32 && (skipMask & (1 << ids[i])) != 0)) {
                continue;
            }
            v.addElement(get(kind, ids[i]));
        }
        Item[] items = new Item[v.size()];
        v.copyInto(items);
        return items;
    }

    static void load(String path) {
        Vector[] kinds = {new Vector(), new Vector(), new Vector()};
        int[] size = new int[3];
        String[] lines = Util.readLines(path);
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            if (line.charAt(0) == '#') {
                continue;
            }
            int kind = line.charAt(0) - '0';
            Item it = parse(line.substring(2));
            kinds[kind].addElement(it);
            if (it.id >= size[kind]) {
                size[kind] = it.id + 1;
            }
        }
        Item[][] t = new Item[3][];
        for (int k = 0; k < 3; k++) {
            t[k] = new Item[size[k]];
            for (int i = 0; i < kinds[k].size(); i++) {
                Item it = (Item) kinds[k].elementAt(i);
                t[k][it.id] = it;
            }
        }
        tables = t;
    }

    /** "id name key=value ... description=text". */
    private static Item parse(String s) {
        Item it = new Item();
        int sp = s.indexOf(' ');
        it.id = Short.parseShort(s.substring(0, sp));
        s = s.substring(sp + 1).trim();
        sp = s.indexOf(' ');
        it.name = sp < 0 ? s : s.substring(0, sp);
        while (sp >= 0) {
            s = s.substring(sp + 1).trim();
            int eq = s.indexOf('=');
            String key = s.substring(0, eq);
            if (key.equals("description")) {
                it.description = s.substring(eq + 1);
                break;
            }
            sp = s.indexOf(' ');
            set(it, key, Integer.parseInt(sp < 0 ? s.substring(eq + 1) : s.substring(eq + 1, sp)));
        }
        return it;
    }

    private static void set(Item it, String key, int v) {
        if (key.equals("variant")) it.variant = (byte) v;
        else if (key.equals("subType")) it.subType = (byte) v;
        else if (key.equals("slotType")) it.slotType = (byte) v;
        else if (key.equals("classReq")) it.classReq = (byte) v;
        else if (key.equals("level")) it.level = v;
        else if (key.equals("price")) it.price = v;
        else if (key.equals("sellValue")) it.sellValue = v;
        else if (key.equals("hpAdd")) it.hpAdd = v;
        else if (key.equals("hpPercent")) it.hpPercent = v;
        else if (key.equals("mpAdd")) it.mpAdd = v;
        else if (key.equals("mpPercent")) it.mpPercent = v;
        else if (key.equals("attackAdd")) it.attackAdd = v;
        else if (key.equals("defenseAdd")) it.defenseAdd = v;
        else if (key.equals("speedAdd")) it.speedAdd = v;
        else if (key.equals("magicAdd")) it.magicAdd = v;
        else if (key.equals("spiritAdd")) it.spiritAdd = v;
        else if (key.equals("luckAdd")) it.luckAdd = v;
        else if (key.equals("powerAdd")) it.powerAdd = v;
        else if (key.equals("powerExtra")) it.powerExtra = v;
        else if (key.equals("mpCost")) it.mpCost = v;
        else if (key.equals("usableWhenDead")) it.usableWhenDead = v != 0;
        else if (key.equals("lowerLevelId")) it.lowerLevelId = (short) v;
        else if (key.equals("spriteX")) it.spriteX = (byte) v;
        else if (key.equals("spriteY")) it.spriteY = (byte) v;
        else if (key.equals("potionIcon")) it.potionIcon = (byte) v;
        else if (key.equals("gemIcon")) it.gemIcon = (byte) v;
        else if (key.equals("missionIcon")) it.missionIcon = (byte) v;
        else throw new RuntimeException("unknown item field " + key);
    }
}
