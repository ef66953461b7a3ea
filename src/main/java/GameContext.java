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
    private static java.util.Hashtable images = new java.util.Hashtable();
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
    public static void syncFrame() {
        boolean key = false;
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
    /** Set by resetState and setPhase: the phase the title menu hands on to. */
    public static int phase;
    /** Story progress; progress[0] must reach 280 before 元婴 training opens. */
    public static int[] progress = new int[1];
    public static String[] loadingTips = {
        "方向键行走，确定键打开队伍菜单", "背包中的药品可在战斗中使用", "真元可用于培育与修真"};
    public static int tipIndex;
    /** Start map, position and direction of a new game. */
    static final int[] START = {0, 112, 104, 2};

    /** A new party (the three heroes), an empty bag with some money, on the start map. */
    public static void startNewGame() {
        player = new Player();
        for (int i = 0; i < 3; i++) {
            player.addMember(Player.newHero(i));
        }
        player.gold = 1000;
        player.addStock(0, 3);
        player.addStock(8, 5);
        progress = new int[1];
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

    /** Switches the game thread to state s (0 title, 2 map play). */
    public static void setState(int s) {
        state = s;
        Screen.clearKeys();
    }

    /** Switches to state s; a map id of 0 or more also moves the party there. */
    public static void setState(int s, int id, int x, int y) {
        if (id >= 0) {
            changeMap(id, x, y, map.player.direction);
        }
        setState(s);
    }

    /** Ends the title menu's own scene: back to state s, keys dropped. */
    public static void resetState(int s) {
        setState(s);
    }

    /** The phase the title menu hands on to: 2 plays the map once a game is started or loaded. */
    public static void setPhase(int p) {
        phase = p;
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
            if (ev != 0 && (ev != before || ev == 8)) {
                runEvent(ev);
            }
        }
        UiRenderer.drawScene(graphics, map);
        screen.flush();
        waitFrame();
    }

    /** The map's event ev (see Scene): each opens its screen. */
    static void runEvent(int ev) {
    }

    // tables of the map's events and the party menu (filled by the events' work)
    public static String[][] mainQuests = new String[0][];
    public static String[][] sideQuests = new String[0][];
    public static short[][][] shopTable = new short[0][][];
    public static int priceScale = 1;
    public static short[][][] lotteryTable = new short[0][][];
    public static int[] bonusFlags = new int[2];
    public static int[] bonusValues = new int[2];
    public static short[] seedIds = new short[0];
    public static short[] seedTemplates = new short[0];
    public static boolean[] stageCleared = new boolean[9];
    public static int[] costs = new int[9];
    public static int[] hpGains = new int[9];
    public static int[] mpGains = new int[9];
    public static int[] attackGains = new int[9];
    public static int[] defenseGains = new int[9];
    public static int[] spiritGains = new int[9];
    public static int[] speedGains = new int[9];
    public static int[] luckGains = new int[9];

    // ---- purchases ----

    // ---- save and load ----
    /** The slot the slot menu starts on. */
    public static int lastSlot;

    /** Saves the game in a slot the player chooses; the slot, or a negative number when not saved. */
    public static int saveGame(int from) {
        return -1;
    }

    /** Loads a game from a slot the player chooses; whether one was loaded. */
    public static boolean loadGame() {
        return false;
    }

    /** Puts the loaded game on screen. */
    public static void resumeLoaded() {
        setState(2);
    }
}
