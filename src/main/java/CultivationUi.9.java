/*
 * Draws the cultivation feature's item tip, confirm box, stage upgrade menu, energy bar and
 * lottery screen, and runs the entry into and exit from training. confirmDialog, runUpgradeMenu
 * and the lottery result screen each run their own blocking loop: poll keys, redraw, flush and
 * wait a frame until confirm or back is pressed. toggleTraining saves the hero's map, position and
 * direction in static fields on entry, along with the party changes it makes, and restores both on
 * exit. runUpgradeMenu checks prerequisites and item 8 stock, then hands the confirmed stage to
 * applyStageBonus, which raises the lead member's stats, consumes the items and marks
 * Game.stageCleared.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 修仙玩法的界面渲染和对话框工具。
 * <p>
 * 负责显示修炼菜单、面板、提示框、抽奖界面等。
 */
public class CultivationUi {
    /** Selection cursor position. */
    public static int selectedIndex = 0;
    /** Y-axis cursor position. */
    public static int cursorY = -1;
    /** Highlight color (red). */
    public static int highlightColor3 = 0xFF0000;
    /** Scroll offset. */
    public static int scrollOffset = 0;
    /** Reference to the game's main renderer. */
    public static Screen renderer = Game.screen;
    /** Panel width: min(176, screen width). */
    public static int panelWidth = Math.min(176, Screen.width);
    /**
     * Panel height. If the screen is taller than 220, use 204;
     * otherwise use the full screen height.
     */
    public static int panelHeight = Screen.height > 220 ? 204 : Screen.height;
    /** Border gradient colors used to draw panels. */
    public static final int[] frameColors = {
        0xA16724, 0xA16724, 0x752A00, 0xA16724, 0xA16724
    };
    /** Frame counter. */
    public static int frameCounter = 0;
    /** Item slots. */
    private static Item[] equipmentSlots = new Item[0];
    static int pendingValue;
    /** Scroll bar built from the "dian" resource. */
    public static ScrollBar dotAnimation = new ScrollBar("dian", 0, true);
    /** Whether the character is currently in training. */
    public static boolean inTraining = false;
    // Map and hero position saved on entering training, restored on leaving it.
    private static int savedMap = 0, savedX = 0, savedY = 0, savedDirection = 0;

    /**
     * Values handed to the player on entering training, undone on leaving it.
     */
    private static short[] removedMembers = new short[2];


    /**
     * 展示物品提示框。
     *
     * @param item 要显示的物品。
     * @param hasState 是否显示状态行。
     * @param touchY 当前光标 Y 轴位置，用来决定提示框放置位置。
     */
    public static void showItemTip(Item item, boolean hasState, int touchY) {
        // A null item draws nothing.
        if (item == null) {
            return;
        }
        // Lines wrap at panelWidth - 50 pixels, which is 126 when panelWidth is 176; '|' forces a
        // break.
        String[] descLines = TextUtil.splitLines(item.description, '|', panelWidth - 50);
        // 自适应高度，再根据有无状态行轻微收缩。
        int boxHeight = (descLines.length + 2) * 17 + 5;
        // The height allows one title row plus one spare 17-pixel row above the text rows, e.g.
        // three lines give (3+2)*17+5 = 90, or 74 without the state row.
        if (!hasState) {
            boxHeight -= 16;
        }
        int boxY;
        // 光标在上半屏时把提示框放到下半屏，反之亦然。
        if (touchY < Screen.height / 2) {
            // A cursor in the upper half puts the box 4 pixels above the bottom of the content
            // area so it does not cover the touched spot.
            boxY = Screen.originY() + Screen.contentHeight() - 4 - boxHeight;
        } else {
            boxY = Screen.originY() + 4;
        }
        // 先填充底色，再描边。
        Game.graphics.setColor(10465644);
        // The box is a fixed 140 pixels wide at originX + 18, independent of panelWidth.
        Game.graphics.fillRect(Screen.originX() + 18, boxY, 140, boxHeight);
        Game.graphics.setColor(3100257);
        Game.graphics.drawRect(Screen.originX() + 18, boxY, 140, boxHeight);
        // Anchor 17 centres the name horizontally on originX + 90, the middle of the 140-wide box.
        TextUtil.drawOutlinedString(Game.graphics, item.name, Screen.originX() + 90, boxY + 3, 0, 16777215, 17);
        for (int i = 0; i < descLines.length; i++) {
            // Text rows start 20 pixels below the box top and step by 17, the same row height used
            // for boxHeight.
            int lineY = boxY + 20 + i * 17;
            TextUtil.drawOutlinedString(Game.graphics, descLines[i], Screen.originX() + 25, lineY, 0, 16777215, 20);
        }
    }

    /**
     * 进入或结束元婴修炼。
     * <p>
     * 未在修炼时把角色送到元婴圣地；正在修炼时询问是否结束，确认后送回原处。
     *
     * @param isCancel 拒绝结束修炼时是否把角色放到 (74, 262)。
     * @return 进入或结束修炼时返回 false，否则返回 true。
     */
    public static boolean toggleTraining(boolean isCancel) {
        // Below this progress value the feature is locked; true is returned and no state changes.
        if (Game.progress[0] < 280) {
            showTipDialog(Game.graphics, "此功能尚未开启", 10, 1);
            return true;
        }
        if (inTraining) {
            // Blocks in confirmDialog's own loop until the player answers.
            if (confirmDialog("您是否要结束元婴修炼？")) {
                inTraining = false;
                // Each non-zero recorded index is handed back to the party, the scene refreshed,
                // and the slot zeroed so a later exit cannot restore it twice.
                for (int i = 0; i < removedMembers.length; i++) {
                    if (removedMembers[i] != 0) {
                        // 撤销进入修炼时的调整。
                        Game.player.restoreMember(removedMembers[i]);
                        Game.scene.refresh();
                        removedMembers[i] = 0;
                    }
                }
                // 把角色送回训练前的位置。
                Game.changeMap(savedMap, savedX, savedY, savedDirection);
                // False tells the caller the hero has been moved to another map.
                return false;
            } else {
                if (isCancel) {
                    // 'J' is char 74, so a refused exit with isCancel set leaves the hero at (74,
                    // 262) on the current map.
                    Game.scene.hero.x = 'J';
                    Game.scene.hero.y = 262;
                }
            }
            // Declining keeps training on and returns true.
            return true;
        }
        // When ScrollBar.state is 2, entry is refused with a tip before anything is saved.
        if (ScrollBar.state == 2) {
            showTipDialog(Game.graphics, "元婴圣地，不能使用幻兽飞行", 10, 1);
            return true;
        }
        /**
         * 以下代码记录角色训练前的状态（地图、坐标、方向）。
         */
        // 记录训练前的角色状态，以便后续恢复。
        savedMap = Game.mapId;
        // These saved values are what the exit branch passes back to Game.changeMap.
        savedX = Game.scene.hero.x;
        savedY = Game.scene.hero.y;
        savedDirection = Game.scene.hero.direction;
        // savedMode becomes the direction argument of the changeMap call that enters the training
        // map.
        savedMode = 1;
        inTraining = true;
        // Member count decides which indexes are taken out: 1 takes none, 2 takes index 1, 3 takes
        // indexes 1 and 2. A zero entry means an empty slot, so index 0 is never recorded. Counts
        // other than 1 to 3 leave the array as it was.
        if (Game.player.memberCount == 1) {
            removedMembers[0] = 0; removedMembers[1] = 0;
        } else if (Game.player.memberCount == 2) {
            removedMembers[0] = 1; removedMembers[1] = 0;
        } else if (Game.player.memberCount == 3) {
            removedMembers[0] = 1; removedMembers[1] = 2;
        }
        // Indexes are removed in array order, with a scene refresh after each one.
        for (int i = 0; i < removedMembers.length; i++) {
            if (removedMembers[i] != 0) {
                Game.player.removeMember(removedMembers[i]);
                Game.scene.refresh();
            }
        }
        // 把训练角色放到元婴圣地起始坐标。
        Game.changeMap(8, 167, 232, savedMode);
        // False signals that the map has changed.
        return false;
    }

    /**
     * 显示确认框，询问玩家是否确认操作。
     *
     * @param message 要显示的问题内容。
     * @return 如果玩家确认返回 true；否则返回 false。
     */
    public static boolean confirmDialog(String message) {
        boolean shaded;
        // A null or empty message returns false without drawing anything.
        if (message == null || message.length() == 0) {
            return false;
        }
        int width = 88 * 2;
        // The fixed 176-pixel box is centred horizontally, e.g. at x 32 on a 240-wide screen.
        int xPos = (Screen.width - width) / 2;
        int[] borderColors = {
            10577700, 10577700, 10577700
        };
        // Text wraps at 140 pixels, leaving 18 pixels each side inside the box.
        String[] lines = TextUtil.splitLines(message, '|', width - 36);
        int boxHeight = 18 + lines.length * Screen.lineHeight + 20;
        // The box sits two fifths of the way down the spare height, e.g. a 320-high screen and a
        // 76-high box give (320-76)*2/5 = 97.
        int boxY = (Screen.height - boxHeight) * 2 / 5;
        // The scene is painted once before the loop; each frame only repaints the box over it.
        Game.scene.drawScene(Game.graphics);
        while (true) {
            shaded = true;
            drawFramedBox(Game.graphics, xPos, boxY, width, boxHeight, borderColors, shaded, false, frameColors[4], true);
            drawButtons(Game.graphics, xPos, boxY, width, boxHeight, true, true, false);
            for (int i = 0; i < lines.length; i++) {
                Game.graphics.setColor(0);
                // A single line is placed near the vertical middle at boxHeight/2 + 2; several
                // lines stack from 20 pixels down, one lineHeight apart.
                renderer.drawText(Game.graphics, lines[i], xPos + (width / 2) - 60, boxY + (lines.length == 1 ? (boxHeight / 2) + 2 : 20 + (i * Screen.lineHeight)), 3);
            }
            Screen.pollKeys();
            // Confirm is tested before back, so confirm wins if both read as pressed in the same
            // frame.
            if (Screen.isConfirmPressed()) {
                return true;
            }
            if (Screen.isBackPressed()) {
                return false;
            }
            // Keys are cleared each frame before waiting, so the next poll starts from fresh
            // input.
            Screen.clearKeys();
            Game.waitFrame();
            renderer.flush();
        }
    }

    /**
     * 以数字图形绘制物品价格。
     *
     * @param g 用于渲染界面的画笔。
     * @param item 要显示价格的物品。
     */
    public static void drawItemPrice(Graphics g, Item item) {

        // With priceMode 0 the shown value is item.price / Game.priceDivisor rather than
        // sellPrice.
        int priceMode = 0;
        int offx = -5, offy = 90;
        int max = 1;
        // Writes the shared divisor to 1 before use, so the price is shown unscaled and the value
        // stays 1 for other code afterwards.
        Game.priceDivisor = 1;
        // The number is turned into digit bytes and drawn by drawItemPanel in mode 2 at (width/2 +
        // 27, height/2 + 40), e.g. (147, 200) on a 240x320 screen.
        drawItemPanel(g, 2, 0, toDigitBytes(String.valueOf((priceMode != 0 ? ((int) item.sellPrice) : (item.price / Game.priceDivisor)) * max)), Screen.width / 2 - 56 + 110 - 32 - offx, Screen.height / 2 + 130 - offy, 2);
    }

    private static short[][] lootTable;
    /**
     * Set to 1 on entering training and used only as the direction for the move onto the training
     * map.
     */
    private static int savedMode = 0;

    /**
     * 修真阶段升级菜单的主循环，按返回键退出。
     *
     * @param g 用于绘图的画笔。
     */
    public static void runUpgradeMenu(Graphics g) {
        // cur is the highlighted stage. state selects the view: 0 is the stage list, 1 asks
        // whether to upgrade, 2 reports too few items.
        int cur = 0;
        int state = 0;
        // display start index
        int startIdx = 0;
        int stageCount = stageNames.length;
        // main UI loop
        boolean exit = false;
        while (!exit) {
            Screen.pollKeys();
            if (Screen.isConfirmPressed()) {
                if (state == 0) {
                    //判断当前境界是否已修炼成功。
                    if (cur == 8 && Game.stageCleared[cur]) {
                        showTipDialog(g, "恭喜，元婴已经修炼到天仙期，|你已经成为一代高手", 10, 0);
                    } else if (!Game.stageCleared[cur]) {
                        boolean ok = true;
                        if (cur != 0) {
                            // Every stage but the first requires the one before it to be cleared.
                            ok = Game.stageCleared[cur - 1];
                        }
                        if (ok) {
                            int spiritstonesID = 8; // 升级所需物品的 ID
                            boolean hasSpiritstone = false;
                            Item[] items = Game.player.findItems(new int[]{1}, true);
                            if (items != null) {
                                for (int i = 0; i < items.length; i++) {
                                    // Any single stack of item 8 holding at least stageCost[cur]
                                    // moves to the ask view. For example, with a cost of 3, a
                                    // stack of 5 qualifies but a stack of 2 does not; counts in
                                    // separate stacks are not added together.
                                    if (items[i].id == spiritstonesID && items[i].count >= Game.stageCost[cur]) {
                                        hasSpiritstone = true;
                                        state = 1;
                                    }
                                }
                                if (!hasSpiritstone) {
                                    state = 2;
                                }
                            } else {
                                // No items found at all is treated like too few items.
                                state = 2;
                            }
                        } else {
                            showTipDialog(g, "修炼需循序渐进|以防走火入魔", 10, 0);
                        }
                    } else {
                        showTipDialog(g, "该修真期已修炼成功", 10, 0);
                    }
                } else if (state == 1) {
                    // 更新各种属性
                    applyStageBonus(cur);
                    showTipDialog(g, "恭喜升级成功", 10, 0);
                    state = 0;
                } else if (state == 2) {
                    state = 0;
                }
            } else if (Screen.isBackPressed()) {
                // Back closes a prompt first; only from the list does it leave the menu, and
                // continue skips drawing that last frame.
                if (state > 0) {
                    state = 0;
                } else {
                    exit = true;
                    continue;
                }
            } else if (Screen.isKeyPressed(1)) {
                if (state == 0 && cur - 1 >= 0) {
                    cur--;

                    // Scrolling up keeps the cursor at the top row of the three-row window.
                    if (cur < startIdx) {
                        startIdx--;
                    }
                }
            } else if (Screen.isKeyPressed(16)) {
                if (state == 0 && cur + 1 < stageCount) {
                    cur++;
                    // The window scrolls once the cursor would land on a fourth visible row, e.g.
                    // startIdx 0 and cur moving from 2 to 3 gives 3-1-0 = 2 > 1, so startIdx
                    // becomes 1.
                    if (cur - 1 - startIdx > 1 && startIdx < stageCount - 1) {
                        startIdx++;
                    }
                }
            }

            drawHeader(g, 3);
            if (state == 0) {
                //cur 表示当前台阶
                drawStagePanel(g, cur, startIdx, 9);
            } else {
                drawUpgradePrompt(g, cur, state);
            }
            drawButtons(g, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);
            Screen.clearKeys();
            renderer.flush();
            Game.waitFrame();
        }
    }

    // 更新数值的方法
    public static void applyStageBonus(int stageIndex) {
        // Only the first party member gains the bonuses.
        SelectableActor mainRole = Game.player.members[0];
        // Each stat and its cap rise by the same amount, e.g. hp 50 of 80 with a bonus of 20
        // becomes 70 of 100.
        mainRole.maxHp += Game.hpBonus[stageIndex];
        mainRole.hp += Game.hpBonus[stageIndex];
        mainRole.maxMp += Game.mpBonus[stageIndex];
        mainRole.mp += Game.mpBonus[stageIndex];
        mainRole.maxAttack += Game.attackBonus[stageIndex];
        mainRole.attack += Game.attackBonus[stageIndex];
        mainRole.maxDefense += Game.defenseBonus[stageIndex];
        mainRole.defense += Game.defenseBonus[stageIndex];
        mainRole.maxSpeed += Game.speedBonus[stageIndex];
        mainRole.speed += Game.speedBonus[stageIndex];
        mainRole.maxMagic += Game.magicBonus[stageIndex];
        mainRole.magic += Game.magicBonus[stageIndex];
        mainRole.maxLuck += Game.luckBonus[stageIndex];
        mainRole.luck += Game.luckBonus[stageIndex];
        // 消耗升级所需的物品
        Game.player.consumeItem(8, Game.stageCost[stageIndex]);
        // 标记为已修炼成功
        Game.stageCleared[stageIndex] = true;
    }

    /**
     * 绘制境界等级列表面板。
     * <p>
     * 如果某个境界已成功修炼，在其左侧绘制标记图标。
     *
     * @param g 用于绘图的画笔。
     * @param cur 当前选中的境界索引。
     * @param startIdx 列表首项的索引（用于滚动视图）。
     * @param yOffset 未使用。
     */
    public static void drawStagePanel(Graphics g, int cur, int startIdx, int yOffset) {
        // Three rows are shown at a time, matching the scroll rule in runUpgradeMenu.
        int maxVisible = 3;
        int stageCount = stageNames.length;
        drawBorderBox(g, 12, 30, 163, 204);
        // Images are loaded on every call, which means every menu frame.
        Image modeTab = Game.loadImage("/ui/t31.png");
        Game.loadImage("/ui/t27.png");
        Image stageBtn = Game.loadImage("/ui/t32.png");
        Image flag = Game.loadImage("/ui/t54.png");
        renderer.drawImage(modeTab, Screen.originX() + 63, Screen.originY() + 22, 0, 0);
        Game.graphics.drawString("修真阶段", Screen.originX() + 66, Screen.originY() + 25, 0);
        // 绘制背景
        for (int i = 0; i < maxVisible; i++) {
            if (startIdx + i < stageCount) {
                // The button image is a vertical strip cut into one equal slice per stage, e.g. a
                // 270-pixel strip with 9 stages gives 30-pixel slices, and stage 4 starts at y
                // 120. Rows are drawn 27 pixels apart.
                renderer.drawRegion(stageBtn, 0, (startIdx + i) * stageBtn.getHeight() / stageCount, stageBtn.getWidth(), (stageBtn.getHeight() / stageCount), 0, Screen.originX() + 68, Screen.originY() + 55 + i * 27, 0);
            }
            // 绘制修炼成功的图标
            if (Game.stageCleared[startIdx + i]) {
                // Flags are spaced by the flag's height plus 8, starting 45 pixels down,
                // independent of the 27-pixel row step.
                renderer.drawImage(flag, Screen.originX() + 66, Screen.originY() + i * (flag.getHeight() + 8) + 45, 0, 0);
            }
        }
    }

    /**
     * 绘制升级提示或失败信息面板，并包含确认按钮。
     *
     * @param g 用于绘图的画笔。
     * @param cur 尝试升级的境界索引（用于显示境界名称）。
     * @param state 提示状态（1 = 询问是否升级，2 = 显示真缘不足信息）。
     */
    public static void drawUpgradePrompt(Graphics g, int cur, int state) {
        // A state other than 1 or 2 draws only the box and the buttons.
        drawBorderBox(g, 12, 40, 163, 144);
        if (state == 1) {
            g.drawString("是否升级" + stageNames[cur], Screen.originX() + 30, Screen.originY() + 80, 0);
        } else if (state == 2) {
            g.drawString("真缘不足", Screen.originX() + 55, Screen.originY() + 70, 0);
            g.drawString("请购买真缘", Screen.originX() + 48, Screen.originY() + 90, 0);
        }
        drawButtons(g, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);
    }

    /**
     * 在屏幕右侧按主角能量百分比绘制竖向进度条。
     *
     * @param g 用于绘图的画笔。
     */
    public static void drawProgressBar(Graphics g) {
        if (Game.player.members[0].energy == 100) {

        }
        // The image holds two halves: the top half is drawn as the fill and the bottom half is the
        // empty background. Fill height is half the image height scaled by energy, e.g. a
        // 100-pixel image at 40 energy gives 50*40/100 = 20.
        Image expBar = Game.loadImage("/ui/t50.png");
        // 按百分比算出的填充高度
        int fillHeight = expBar.getHeight() / 2 * ((Player) Game.player).roles[0].energy / 100;

        // 绘制进度条背景
        renderer.drawRegion(expBar, 0, expBar.getHeight() / 2, expBar.getWidth(), expBar.getHeight() / 2,
                0, Screen.width - expBar.getWidth(), (expBar.getHeight() * 2 / 3) + expBar.getHeight() / 2, 36);
        // 绘制进度条
        Screen.setClip(g, Screen.width - expBar.getWidth(), (expBar.getHeight() * 2 / 3) + (expBar.getHeight() / 2) - fillHeight, expBar.getWidth(), fillHeight);
        // The clip shows only the bottom fillHeight pixels of the top half, so the bar grows
        // upward from the background's base.
        g.drawImage(expBar, Screen.width - expBar.getWidth(), expBar.getHeight() * 2 / 3, 0);
        // Resetting the clip keeps later drawing from being cut to the bar area.
        Screen.resetClip(g);
    }

    /**
     * 押上 500 银抽奖并显示所得。
     *
     * @param g 用于绘图的画笔。
     * @return 金钱不足时返回 false，否则返回 true。
     */
    public static boolean runLottery(Graphics g) {
        boolean exit = false;
        new ScrollBar("te5", 0, true);
        int money = Game.player.money;
        int stake = 500;
        // At least 500 money is needed; otherwise a tip is shown and false is returned with
        // nothing charged.
        if (money >= (stake)) {

        } else {
            showTipDialog(Game.graphics, "金钱不足", -1, 0);
            return false;
        }
        // The stake is taken before the draw and is not refunded whatever is won.
        Game.player.money -= stake;
        showTipDialog(Game.graphics, "押上500银", -1, 0);
        // Both confirm and back set exit, so the outer loop performs exactly one draw per call.
        while (!exit) {
            Game.scene.drawBackground(g);
            g.setColor(0);
            // The black fill covers the background drawn just before it.
            g.fillRect(0, 0, Screen.width, Screen.height);
            int allWeight = 0;
            int randNum = TextUtil.random(99);
            int dropCategory = -1;
            int chosen = -1;
            short goldWon = -1;
            //获取多个物品
            short[] equipIds = null;
            short[] itemCounts = null;
            Item[] wonItems = null;

            // Weights accumulate in table order, and the first entry whose running total exceeds
            // randNum is picked, e.g. weights 50, 30, 20 with randNum 60 give totals 50 and 80, so
            // entry 1 is chosen. If no total exceeds randNum, dropCategory stays -1 and nothing is
            // awarded or shown.
            for (int i = 0; i < Game.lotteryTable.length; i++) {
                if (dropCategory == -1) {
                    allWeight += Game.lotteryTable[i][0][0];
                    if (randNum < allWeight) {
                        chosen = i;
                        dropCategory = Game.lotteryTable[i][1][0];
                    }
                }
            }
            // Category 0 pays [2][0] money. Category 1 gives one of each equipment id in [2].
            // Category 2 gives item ids [2] with counts [3]. Categories 3 and 4 set a flag to 2
            // and add 10 battles to the double-reward counters.
            switch (dropCategory) {
                case 0:
                    goldWon = Game.lotteryTable[chosen][2][0];
                    Game.player.money += goldWon;
                    break;
                case 1:
                    equipIds = new short[Game.lotteryTable[chosen][2].length];
                    for (int i = 0; i < Game.lotteryTable[chosen][2].length; i++) {
                        equipIds[i] = Game.lotteryTable[chosen][2][i];
                        Game.player.addEquipment(equipIds[i], 1);
                    }
                    // Looked up only to get the names for the result screen.
                    wonItems = ItemTable.lookup(0, equipIds);
                    break;
                case 2:
                    short[] itemIds = new short[Game.lotteryTable[chosen][2].length];
                    itemCounts = new short[Game.lotteryTable[chosen][3].length];
                    for (int i = 0; i < Game.lotteryTable[chosen][2].length; i++) {
                        itemIds[i] = Game.lotteryTable[chosen][2][i];
                        itemCounts[i] = Game.lotteryTable[chosen][3][i];
                        Game.player.addItem(itemIds[i], itemCounts[i]);
                    }
                    wonItems = ItemTable.lookup(1, itemIds);
                    break;
                case 3:
                    Game.doubleRewardFlags[0] = 2;
                    Game.doubleRewardBattles[0] += 10;
                    break;
                case 4:
                    Game.doubleRewardFlags[1] = 2;
                    Game.doubleRewardBattles[1] += 10;
                    break;
            }
            boolean resultDone = false;
            // The result text is redrawn every frame until confirm or back is pressed.
            while (!resultDone) {
                Screen.pollKeys();

                if (Screen.isConfirmPressed()) {
                    exit = true;
                    resultDone = true;
                } else if (Screen.isBackPressed()) {
                    exit = true;
                    resultDone = true;
                }
                Screen.clearKeys();
                switch (dropCategory) {
                    case 0:
                        g.setColor(0xD01022);
                        renderer.drawText(g, "恭喜获得：" + goldWon + "金", Screen.originX() + 20, Screen.originY() + 70, 0);
                        break;
                    case 1:
                        g.setColor(0xD01022);
                        for (int i = 0; i < wonItems.length; i++) {
                            // The heading is redrawn at the same spot for each won entry, and
                            // entries are listed 15 pixels apart below it.
                            renderer.drawText(g, "恭喜获得 ：", Screen.originX() + 50, Screen.originY() + 70, 0);
                            renderer.drawText(g, "装备：" + wonItems[i].name, Screen.originX() + 40, Screen.originY() + (i * 15) + 85, 0);
                        }
                        break;
                    case 2:
                        g.setColor(0xD01022);
                        for (int i = 0; i < wonItems.length; i++) {
                            renderer.drawText(g, "恭喜获得 ：", Screen.originX() + 50, Screen.originY() + 70, 0);
                            renderer.drawText(g, itemCounts[i] + "个" + wonItems[i].name, Screen.originX() + 50, Screen.originY() + (i * 15) + 85, 0);
                        }
                        break;
                    case 3:
                        g.setColor(0xD01022);
                        renderer.drawText(g, "恭喜获得:", Screen.originX() + 50, Screen.originY() + 70, 0);
                        renderer.drawText(g, "10场战斗双倍经验", Screen.originX() + 30, Screen.originY() + 85, 0);
                        break;
                    case 4:
                        g.setColor(0xD01022);
                        renderer.drawText(g, "恭喜获得:", Screen.originX() + 60, Screen.originY() + 70, 0);
                        renderer.drawText(g, "10场战斗双倍金钱", Screen.originX() + 30, Screen.originY() + 85, 0);
                        break;
                    default:

                }
                Game.waitFrame();
                renderer.flush();
            }
            // One more frame is shown after the result before returning true.
            Game.waitFrame();
            renderer.flush();
        }
        return true;
    }

    private static void clearLootTable() {
        // Drops the table reference; nothing in this class fills it.
        lootTable = null;
    }

}
