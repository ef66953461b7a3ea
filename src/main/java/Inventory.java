import java.util.Vector;

/**
 * The bag: gold and two stores of (id, count) stacks, equipment (ItemTable table 0) and goods
 * (table 1). The lists hand out fresh items whose count is the number held.
 */
public class Inventory {

    /** Most of one id a store takes. */
    public static final int MAX_COUNT = 99;

    public int gold;
    /** Equipment ids in the bag, one entry per id; itemCounts holds how many. */
    public short[] itemIds = new short[0];
    public short[] itemCounts = new short[0];
    /** Goods ids in the bag, one entry per id; goodsCounts holds how many. */
    public short[] goodsIds = new short[0];
    public short[] goodsCounts = new short[0];

    /** Puts n pieces of equipment id into the bag; a negative id (empty slot) adds nothing. */
    public void addItem(int id, int n) {
        if (id < 0) {
            return;
        }
        change(0, id, n);
    }

    /** Takes n pieces of equipment id out of the bag, as many as there are. */
    public void removeItem(int id, int n) {
        change(0, id, -n);
    }

    /** Puts n of goods id into the bag. */
    public void addStock(int id, int n) {
        change(1, id, n);
    }

    /** Takes n of goods id out of the bag, as many as there are. */
    public void consumeItem(int id, int n) {
        change(1, id, -n);
    }

    /** The goods stack of id, or null when the bag holds none. */
    public Item findItem(int id) {
        int i = indexOf(goodsIds, id);
        if (i < 0) {
            return null;
        }
        Item it = ItemTable.get(1, id);
        it.count = goodsCounts[i];
        return it;
    }

    /**
     * How many of id a trade may move: store 0 equipment, 1 goods. Selling may move what is held,
     * buying what still fits under MAX_COUNT.
     */
    public int getStock(int id, int store, boolean selling) {
        short[] ids = store == 0 ? itemIds : goodsIds;
        short[] counts = store == 0 ? itemCounts : goodsCounts;
        int i = indexOf(ids, id);
        int held = i < 0 ? 0 : counts[i];
        return selling ? held : MAX_COUNT - held;
    }

    /** Goods stacks whose variant is one of types, in bag order (every caller passes flag true). */
    public Item[] getItems(int[] types, boolean flag) {
        return listItems(types, flag, -1);
    }

    /** Goods stacks whose variant is one of types and, unless sub is -1, whose subType is sub. */
    public Item[] listItems(int[] types, boolean flag, int sub) {
        Vector v = new Vector();
        for (int i = 0; i < goodsIds.length; i++) {
            Item it = ItemTable.get(1, goodsIds[i]);
            if (Util.indexOf(it.variant, types) >= 0 && (sub == -1 || it.subType == sub)) {
                it.count = goodsCounts[i];
                v.addElement(it);
            }
        }
        Item[] items = new Item[v.size()];
        v.copyInto(items);
        return items;
    }

    /** Equipment stacks grouped by slot in the order of slots (the bag tab passes 1,2,0,4,3). */
    public Item[] getItems(int[] slots) {
        Vector v = new Vector();
        for (int s = 0; s < slots.length; s++) {
            for (int i = 0; i < itemIds.length; i++) {
                Item it = ItemTable.get(0, itemIds[i]);
                if (it.slotType == slots[s]) {
                    it.count = itemCounts[i];
                    v.addElement(it);
                }
            }
        }
        Item[] items = new Item[v.size()];
        v.copyInto(items);
        return items;
    }

    /** Adds n (negative: removes) to the stack of id in store 0 or 1; an empty stack is dropped. */
    private void change(int store, int id, int n) {
        short[] ids = store == 0 ? itemIds : goodsIds;
        short[] counts = store == 0 ? itemCounts : goodsCounts;
        int i = indexOf(ids, id);
        if (i < 0) {
            if (n <= 0) {
                return;
            }
            i = ids.length;
            ids = grow(ids);
            counts = grow(counts);
            ids[i] = (short) id;
        }
        counts[i] += n;
        if (counts[i] <= 0) {
            short[] a = new short[ids.length - 1];
            short[] b = new short[a.length];
            System.arraycopy(ids, 0, a, 0, i);
            System.arraycopy(ids, i + 1, a, i, a.length - i);
            System.arraycopy(counts, 0, b, 0, i);
            System.arraycopy(counts, i + 1, b, i, b.length - i);
            ids = a;
            counts = b;
        }
        if (store == 0) {
            itemIds = ids;
            itemCounts = counts;
        } else {
            goodsIds = ids;
            goodsCounts = counts;
        }
    }

    private static short[] grow(short[] a) {
        short[] b = new short[a.length + 1];
        System.arraycopy(a, 0, b, 0, a.length);
        return b;
    }

    private static int indexOf(short[] a, int v) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v) {
                return i;
            }
        }
        return -1;
    }
}
