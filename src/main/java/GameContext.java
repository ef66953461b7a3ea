import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import javax.microedition.rms.RecordStore;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine: all static. Holds the screen and its back-buffer Graphics, the frame pacing, the
 * state flow of the game thread, the current map, the player's side and the game's tables.
 */
public class GameContext implements Runnable {

    // ---- engine core: screen, images, frame pacing, game thread ----
    public static Screen screen;
    public static Graphics graphics;
    /** The state the game thread steps. */
    public static int state;
    /** The game thread runs while this is true. */
    public static boolean running;
    /** Loaded images by path. */
    private static Hashtable images = new Hashtable();
    /** Length of one frame in ms. */
    private static final long FRAME_MS = 70L;
    private static long frameTime;

    /** The image at path, loaded once; a small blank image when it cannot be read. */
    public static Image loadImage(String path) {
        Image img = (Image) images.get(path);
        if (img == null) {
            try {
                img = Image.createImage(path);
            } catch (Exception e) {
                img = Image.createRGBImage(new int[64], 8, 8, true);
            }
            images.put(path, img);
        }
        return img;
    }

    /** Drops the loaded images; they are read again when next asked for. */
    public static void releaseImages(int group) {
        images.clear();
    }

    /** Sleeps the rest of the frame that began at the last call. */
    public static void waitFrame() {
        long rest = FRAME_MS - (System.currentTimeMillis() - frameTime);
        if (rest > 0) {
            sleep(rest);
        }
        frameTime = System.currentTimeMillis();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Blocks until a new key is pressed; a press latched before the call does not count. */
    public static void waitForKeyPress() {
        boolean key = false;
        Screen.pollKeys();
        Screen.clearKeys();
        while (!key) {
            sleep(20L);
            Screen.pollKeys();
            key = Screen.isKeyPressed(85) || Screen.isConfirmPressed() || Screen.isCancelPressed();
            Screen.clearKeys();
        }
    }

    /** The game thread. */
    public void run() {
        while (running) {
            step();
        }
    }

    /** One step of the current state: 0 the loading screen and title menu, 2 map play. */
    static void step() {
        if (state == 0) {
            for (int p = 0; p <= 100; p += 20) {
                UiRenderer.drawLoadingScreen(p);
            }
            tipIndex = (tipIndex + 1) % loadingTips.length;
            UiRenderer.layoutPanel();
            TextUtil.playMusic(TextUtil.musicTrack, TextUtil.musicLoop);
            UiRenderer.runTitleMenu(graphics);
        } else {
            playMap();
        }
    }

    // ---- tables the heroes and items read ----
    /**
     * expTable[level] is the exp that takes a hero from level to level + 1; the last index (20)
     * is the highest level.
     */
    public static int[] expTable = {100, 100, 150, 220, 300, 400, 520, 660, 820, 1000, 1200, 1420, 1660,
            1920, 2200, 2500, 2820, 3160, 3520, 3900, 4300};
    /** Level a hero stops at until purchase 4 lifts the cap (unlocked). */
    public static int levelCap = 10;
    public static boolean unlocked;
    /** skillLearnTable[classIndex][level]: skill learned on reaching level, -1 none. */
    public static short[][] skillLearnTable = {
            {-1, -1, -1, 1, -1, 22, -1, -1, -1, -1, -1, -1, 23, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, 0, -1, 22, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
            {-1, -1, -1, -1, 0, -1, -1, 23, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
    /**
     * Equipment sets: group 0 and 3 for class 0, group 1 for class 1, group 2 for class 2; three or
     * more pieces worn put set bonus 140-151 into slot 5 (Hero.applySetBonuses).
     */
    public static short[][] setItemIds = {{135, 136, 137, 138, 139}, {60, 61, 62}, {70, 71, 72}, {80, 81, 82}};
    /** Goods that only female heroes may take. */
    public static short[] femaleOnlyItems = {6, 7};

    // ---- world, flow and events ----
    /** The current map. */
    public static Scene map;
    /** The player's side: party and bag. */
    public static Player player;
    /** Id of the current map; 21 is the training map. */
    public static int mapId;
    /** The party members' animations, by party slot. */
    public static SelectionBox[] actors;
    /** Set while a screen effect runs (cleared after its last frame). */
    public static boolean shaking;
    /** Story progress; progress[0] must reach 280 before 元婴 training opens. */
    public static int[] progress = new int[1];
    public static String[] loadingTips = {
        "方向键行走，确定键打开队伍菜单", "背包中的药品可在战斗中使用", "真元可用于培育与修真"};
    public static int tipIndex;
    /** Start map, position and direction of a new game. */
    static final int[] START = {0, 112, 104, 2};

    /** A new party (the three heroes), a bag with some money, goods and equipment, on the start map. */
    public static void startNewGame() {
        player = new Player();
        for (int i = 0; i < 3; i++) {
            player.addMember(Player.newHero(i));
        }
        player.gold = 1000;
        player.addStock(0, 3);
        player.addStock(8, 5);
        // something to wear: a piece for each slot and the three pieces of class 1's set
        for (int id = 0; id <= 6; id++) {
            player.addItem(id, 1);
        }
        for (int id = 60; id <= 62; id++) {
            player.addItem(id, 1);
        }
        progress = new int[1];
        resetEvents();
        changeMap(START[0], START[1], START[2], START[3]);
    }

    /** Puts the party on map id at x, y facing dir. */
    public static void changeMap(int id, int x, int y, int dir) {
        mapId = id;
        map = new Scene(id);
        map.player.x = x;
        map.player.y = y;
        map.player.direction = dir;
        map.update();
        actors = new SelectionBox[player.size];
        for (int i = 0; i < actors.length; i++) {
            actors[i] = player.members[i].sprite;
        }
    }

    /** Switches the game thread to state s (0 title, 2 map play); with no map it is the title. */
    public static void setState(int s) {
        state = map == null ? 0 : s;
        Screen.clearKeys();
    }

    /**
     * Switches to state s; a map id of 0 or more also moves the party there, and state 0 with no
     * map (-1) leaves the game for the title menu.
     */
    public static void setState(int s, int id, int x, int y) {
        if (id >= 0) {
            changeMap(id, x, y, map.player.direction);
        } else if (s == 0) {
            map = null;
            UiRenderer.trainingActive = false;
        }
        setState(s);
    }

    /** Ends the title menu's own scene: back to state s, keys dropped. */
    public static void resetState(int s) {
        setState(s);
    }

    /** The phase the title menu hands on to: 2 plays the map once a game is started or loaded. */
    public static void setPhase(int p) {
        if (map != null) {
            setState(p);
        }
    }

    /** Leaves the game: stops the game thread and closes the MIDlet. */
    public static void quit() {
        running = false;
        TextUtil.stopMusic();
        if (GameMIDlet.instance != null) {
            GameMIDlet.instance.notifyDestroyed();
        }
    }

    /** The only setting: music on or off. */
    public static void openSettings() {
        UiRenderer.runMusicPrompt(graphics);
    }

    /** After the credits: the game is over, back to the title menu. */
    public static void endGame() {
        map = null;
        setState(0);
    }

    /** One frame of map play: walk, events, the party menu on confirm, draw. */
    static void playMap() {
        Screen.pollKeys();
        if (Screen.isConfirmPressed()) {
            Screen.clearKeys();
            UiRenderer.showPartyMenu(graphics, map);
            return;
        }
        int before = map.eventAt(false);
        if (map.walk()) {
            int ev = map.eventAt(false);
            if (ev != 0 && (ev != before || ev == 8 && Util.randomInt(8) == 0)) {
                runEvent(ev);
            }
        }
        UiRenderer.drawScene(graphics, map);
        screen.flush();
        waitFrame();
    }

    /**
     * The map's event ev (see Scene): each opens its screen. The story events (dialogue, story
     * text, CG screens) finish their main quest and each add STORY_STEP to progress[0] the first
     * time; the shop, the lottery and the realms finish side quests.
     */
    static void runEvent(int ev) {
        switch (ev) {
            case 1:
                UiRenderer.runShop(graphics, 0, map);
                finishQuest(sideQuests, 0);
                break;
            case 2:
                if (UiRenderer.runLotteryDraw(graphics)) {
                    finishQuest(sideQuests, 1);
                }
                break;
            case 3:
                UiRenderer.runCultivationMenu(graphics);
                if (stageCleared[0]) {
                    finishQuest(mainQuests, 3);
                }
                if (stageCleared[8]) {
                    finishQuest(sideQuests, 2);
                }
                break;
            case 4:
                // the heroes talk in turn; the speaker's name picks the portrait
                for (int i = 0; i < DIALOGUE.length; i++) {
                    UiRenderer.showDialogue(player.members[i % player.size].name, DIALOGUE[i], map, null, -1, i);
                }
                if (finishQuest(mainQuests, 0)) {
                    progress[0] += STORY_STEP;
                }
                break;
            case 5:
                UiRenderer.showTypewriterText(map, graphics, STORY_TEXT, 16777215, 0, 20, 40,
                        Screen.width - 40, Screen.height - 100, Screen.charWidth, Screen.charHeight + 4);
                if (finishQuest(mainQuests, 1)) {
                    progress[0] += STORY_STEP;
                }
                break;
            case 6:
                UiRenderer.playCgScroll(1, CG_TEXT[0], 2);
                UiRenderer.playCgStory(5, CG_TEXT[1]);
                if (finishQuest(mainQuests, 2)) {
                    progress[0] += STORY_STEP;
                }
                break;
            case 7:
                // marked before the credits, which save the game
                finishQuest(mainQuests, 4);
                UiRenderer.showCredits(graphics);
                break;
            case 8:
                Battle.encounter();
                break;
        }
    }

    /**
     * Marks quest row i of rows done ("2") and opens the row after it ("0" becomes "1"). Returns
     * false when the row was done already.
     */
    static boolean finishQuest(String[][] rows, int i) {
        if (rows[i][2].equals("2")) {
            return false;
        }
        rows[i][2] = "2";
        if (i + 1 < rows.length && rows[i + 1][2].equals("0")) {
            rows[i + 1][2] = "1";
        }
        return true;
    }

    /** Quests back to their first status, no realm reached, no lottery bonus: a new game. */
    static void resetEvents() {
        for (int i = 0; i < mainQuests.length; i++) {
            mainQuests[i][2] = MAIN_START.substring(i, i + 1);
        }
        for (int i = 0; i < sideQuests.length; i++) {
            sideQuests[i][2] = "1";
        }
        stageCleared = new boolean[9];
        bonusFlags = new int[2];
        bonusValues = new int[2];
    }

    /** Progress a story event adds; three of them open 元婴 training (280). */
    static final int STORY_STEP = 100;
    static final String[] DIALOGUE = {
        "村里的老人说，山后的林子近来不太平，常有妖物出没。",
        "那就先去商人那里买些丹药，真元也要备上几颗。",
        "修为够了，便可在队伍菜单里进入元婴圣地修炼。"};
    static final String STORY_TEXT = "石碑上刻着几行字：修行先修身，再修心。"
            + "元婴既成，可入圣地，九重境界须一步一步走上去，急不得。";
    static final String[] CG_TEXT = {
        "很多年前，一场大战毁了山门，|活下来的弟子散落四方。",
        "传说中的神器也散落在人间，|凑齐一整套，才能显出它真正的力量。"};

    // tables of the map's events and the party menu
    /** Main quests {title, description, status}: "0" not yet known, "1" open, "2" done. */
    public static String[][] mainQuests = {
        {"初到村中", "在村里和同伴商量去向。", "1"},
        {"石碑", "读一读村口石碑上的字。", "0"},
        {"画壁", "看看画壁上画着的往事。", "0"},
        {"元婴修炼", "修为足够后，从队伍菜单进入|元婴圣地，修成第一重境界。", "0"},
        {"终章", "走到村子东边的尽头。", "0"}};
    /** Status each main quest starts a game with. */
    static final String MAIN_START = "10000";
    /** Side quests, all listed from the start; status as mainQuests. */
    public static String[][] sideQuests = {
        {"商人", "去村里的商店看看。", "1"},
        {"试试手气", "花500金抽一次奖。", "1"},
        {"九重境界", "修成全部九重修真境界。", "1"}};
    /** shopTable[shop] = {{item kind}, {item ids}}: shop 0 sells goods. */
    public static short[][][] shopTable = {{{1}, {0, 1, 2, 3, 5, 8, 15, 16}}};
    /** Shop prices are the item's price divided by this. */
    public static int priceScale = 1;
    /**
     * Lottery rows {{weight}, {prize kind}, {gold or ids}, {counts}}; the weights add up to the 99
     * rolls. Kinds: 0 gold, 1 equipment, 2 goods with counts, 3 double exp, 4 double money.
     */
    public static short[][][] lotteryTable = {
        {{40}, {0}, {300}},
        {{15}, {1}, {6}},
        {{24}, {2}, {1, 8}, {2, 1}},
        {{10}, {3}},
        {{10}, {4}}};
    /** Lottery bonuses: [0] double exp, [1] double money; flag 2 while battles are left in bonusValues. */
    public static int[] bonusFlags = new int[2];
    public static int[] bonusValues = new int[2];
    /** Seeds and what each cultivates into (parallel). */
    public static short[] seedIds = {15, 16};
    public static short[] seedTemplates = {17, 18};
    /** The nine realms reached, in order. */
    public static boolean[] stageCleared = new boolean[9];
    /** 真元 (item 8) each realm costs, and what it adds to the leader. */
    public static int[] costs = {1, 1, 2, 2, 3, 3, 4, 4, 5};
    public static int[] hpGains = {50, 80, 120, 160, 200, 250, 300, 400, 500};
    public static int[] mpGains = {30, 50, 70, 90, 110, 140, 170, 200, 250};
    public static int[] attackGains = {5, 8, 12, 16, 20, 25, 30, 36, 45};
    public static int[] defenseGains = {3, 5, 8, 11, 14, 18, 22, 26, 32};
    /** Spirit and luck in hundredths, as the items' (100 = 1 point). */
    public static int[] spiritGains = {100, 100, 200, 200, 300, 300, 400, 400, 500};
    public static int[] speedGains = {2, 3, 4, 5, 6, 7, 8, 9, 10};
    public static int[] luckGains = {100, 100, 100, 200, 200, 200, 300, 300, 500};

    // ---- purchases ----
    /**
     * Gives what paid purchase item n's name and message say (TextUtil.itemNames/itemMessages):
     * 0 double exp for ten battles, 1 10000 gold, 2 ten 真元 (goods 8), 3 five 大还丹 (goods 1),
     * 4 the level cap lifted, so a hero held at the cap goes on levelling at once.
     */
    public static void applyPurchase(int item) {
        switch (item) {
            case 0:
                bonusFlags[0] = 2;
                bonusValues[0] += 10;
                break;
            case 1:
                player.gold += 10000;
                break;
            case 2:
                player.addStock(8, 10);
                break;
            case 3:
                player.addStock(1, 5);
                break;
            case 4:
                unlocked = true;
                levelCap = expTable.length - 1;
                break;
        }
    }

    // ---- save and load ----
    /** The slot the slot menu starts on. */
    public static int lastSlot;
    /** Record store of the saves: record i + 1 holds slot i, empty (no data) while unused. */
    static final String SAVE_STORE = "saves";
    static final int SLOTS = 3;

    /**
     * Saves the game in a slot the player chooses; the slot, or a negative number when not saved
     * (menu left, or the store refused the record). from is 1 for the system menu and 2 for the
     * ending; both save the same way.
     */
    public static int saveGame(int from) {
        byte[][] slots = readSlots();
        int slot = chooseSlot(false, slots);
        if (slot < 0) {
            return slot;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytes);
            Hero leader = player.members[0];
            dos.writeUTF(leader.name + " " + leader.level + "级");
            Calendar now = Calendar.getInstance();
            dos.writeUTF(twoDigits(now.get(Calendar.MONTH) + 1) + "/" + twoDigits(now.get(Calendar.DAY_OF_MONTH))
                    + " " + twoDigits(now.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(now.get(Calendar.MINUTE)));
            writeGame(dos);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
            while (store.getNumRecords() < SLOTS) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(slot + 1, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            return -1;
        }
        lastSlot = slot;
        return slot;
    }

    /**
     * Loads a game from a slot the player chooses and puts it on its map (map is set, so the
     * title menu's setPhase(2) plays it); whether one was loaded. An empty slot is refused by the
     * slot menu, which asks again.
     */
    public static boolean loadGame() {
        byte[][] slots = readSlots();
        int slot = chooseSlot(true, slots);
        if (slot < 0) {
            return false;
        }
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(slots[slot]));
            dis.readUTF();
            dis.readUTF();
            readGame(dis);
        } catch (IOException e) {
            return false;
        }
        lastSlot = slot;
        return true;
    }

    /** Puts the loaded game on screen. */
    public static void resumeLoaded() {
        setState(2);
    }

    /** The data of each slot, null where the slot is empty. */
    static byte[][] readSlots() {
        byte[][] slots = new byte[SLOTS][];
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
            for (int i = 0; i < store.getNumRecords(); i++) {
                if (store.getRecordSize(i + 1) > 0) {
                    slots[i] = store.getRecord(i + 1);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        return slots;
    }

    /**
     * The slot menu over the slots: each used slot shows the leader and level it was saved with
     * and the date and time (digits only, the label font has no letters), an empty one "空记录".
     */
    static int chooseSlot(boolean isLoading, byte[][] slots) {
        boolean[] empty = new boolean[SLOTS];
        String[] labels = new String[SLOTS];
        String[] details = new String[SLOTS];
        for (int i = 0; i < SLOTS; i++) {
            empty[i] = slots[i] == null;
            labels[i] = "";
            details[i] = "空记录";
            if (!empty[i]) {
                try {
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(slots[i]));
                    details[i] = dis.readUTF();
                    labels[i] = dis.readUTF();
                } catch (IOException e) {
                }
            }
        }
        return UiRenderer.chooseRecordSlot(isLoading, empty, labels, details);
    }

    private static String twoDigits(int v) {
        return (v < 10 ? "0" : "") + v;
    }

    /**
     * What a new session needs to go on: the party and bag, the map and place, the story
     * progress, the realms cleared, the lottery bonuses, the level cap and its lifting, and the
     * quests' status.
     */
    static void writeGame(DataOutputStream dos) throws IOException {
        player.save(dos);
        dos.writeInt(mapId);
        dos.writeInt(map.player.x);
        dos.writeInt(map.player.y);
        dos.writeInt(map.player.direction);
        writeInts(dos, progress);
        dos.writeByte(stageCleared.length);
        for (int i = 0; i < stageCleared.length; i++) {
            dos.writeBoolean(stageCleared[i]);
        }
        writeInts(dos, bonusFlags);
        writeInts(dos, bonusValues);
        dos.writeBoolean(unlocked);
        dos.writeInt(levelCap);
        writeStatus(dos, mainQuests);
        writeStatus(dos, sideQuests);
    }

    /** Reads what writeGame wrote and moves the party to the saved place. */
    static void readGame(DataInputStream dis) throws IOException {
        player = new Player();
        player.restore(dis);
        int id = dis.readInt();
        int x = dis.readInt();
        int y = dis.readInt();
        int dir = dis.readInt();
        progress = readInts(dis);
        stageCleared = new boolean[dis.readByte()];
        for (int i = 0; i < stageCleared.length; i++) {
            stageCleared[i] = dis.readBoolean();
        }
        bonusFlags = readInts(dis);
        bonusValues = readInts(dis);
        unlocked = dis.readBoolean();
        levelCap = dis.readInt();
        readStatus(dis, mainQuests);
        readStatus(dis, sideQuests);
        changeMap(id, x, y, dir);
    }

    private static void writeInts(DataOutputStream dos, int[] a) throws IOException {
        dos.writeByte(a.length);
        for (int i = 0; i < a.length; i++) {
            dos.writeInt(a[i]);
        }
    }

    private static int[] readInts(DataInputStream dis) throws IOException {
        int[] a = new int[dis.readByte()];
        for (int i = 0; i < a.length; i++) {
            a[i] = dis.readInt();
        }
        return a;
    }

    /** The status column (2) of each quest row. */
    private static void writeStatus(DataOutputStream dos, String[][] quests) throws IOException {
        dos.writeByte(quests.length);
        for (int i = 0; i < quests.length; i++) {
            dos.writeUTF(quests[i][2]);
        }
    }

    private static void readStatus(DataInputStream dis, String[][] quests) throws IOException {
        int n = dis.readByte();
        for (int i = 0; i < n; i++) {
            quests[i][2] = dis.readUTF();
        }
    }
}
