/*
 * Runs blocking full-screen menu loops for an item picker, the inventory and the quest log. Each
 * loop polls keys, redraws and ends the frame itself until the back key leaves. runInventory
 * switches between a category-tab level and an item-grid level. drawItemPanel draws the visible
 * grid from Game.inventory, and findItemAt draws the cursor, maps it to an item index and stores
 * cursorY for the tooltip calls. runQuestMenu collects the main quests with status 1 or 2, and
 * drawQuestList draws their rows, a scroll bar and the selected description. Every iteration ends
 * with Screen.resetKeys, renderer.flush and Game.endFrame.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CultivationUi {
    public static int selectedIndex = 0;
    /**
     * Screen y of the inventory cursor. findItemAt writes it, and it is passed as the last
     * argument of showItemTip and drawItemTooltip; selectItem passes on whatever value was last
     * written.
     */
    public static int cursorY = -1;
    public static int highlightColor3 = 0xff0000;
    public static int pendingCount = 0;
    public static int scrollOffset = 0;
    /**
     * Read once, when the class is initialised, so a later reassignment of Game.screen is not seen
     * through this field.
     */
    public static Screen renderer = Game.screen;



    /**
     * Six two-byte entries, the same count as imagePaths2.
     */
    public static final byte[][] cellSizes = new byte[][]{
            {7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 9}
    };
    private static final String[] imagePaths2 = new String[]{"/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
            "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"};


    private static byte[] menuActions;
    private static final String[] menuLabels = new String[]{"存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏"};

    private static Actor[] bags = null;
    static String menuNames[] = {"属性", "背包", "培育", "元婴", "任务", "系统"};
    public static int frameCounter = 0;


    /**
     * Item picker: 6 columns with 4 rows visible at a 25 px pitch. index is the row and col is
     * the column, so the item is items[index * 6 + col]. Only the back key leaves the loop,
     * and the result is -1 on every path.
     */
    private static int selectItem(Graphics graphics, Item[] items, int mode) {
        int columnIndex;
        int col;
        int index;
        // topRow is the first grid row shown. Moving up or down keeps index within
        // topRow..topRow+3.
        int topRow;
        columnIndex = 4;
        col = 0;
        index = 0;
        topRow = 0;
        int frameTicks = 0;
        boolean exit = false;
        while (!exit) {
            Screen.readKeys();
            // Fire on an empty cell past the end of items does nothing; mode 0 opens entry view 2,
            // any other mode view 3.
            if (Screen.isFirePressed()) {
                if (index * 6 + col < items.length) {
                    if (mode == 0) {
                        drawItemEntry(graphics, 2, items[index * 6 + col]);
                    } else {
                        drawItemEntry(graphics, 3, items[index * 6 + col]);
                    }
                }
            } else if (Screen.isBackPressed()) {
                return -1;
            } else if (Screen.isPressed(1)) {
                if (index > 0) {
                    if (--index < topRow) {
                        --topRow;
                    }
                }
            } else if (Screen.isPressed(16)) {
                // The last row is (items.length - 1) / 6, so 13 items give rows 0..2 and the
                // cursor stops at row 2.
                if (index < (items.length - 1) / 6) {
                    // Once the cursor is more than three rows below topRow, the view scrolls by
                    // one so that four rows stay visible.
                    if (++index - topRow > 3 && topRow < items.length - 1) {
                        ++topRow;
                    }
                }
            } else if (Screen.isPressed(64)) {
                if (col > 0) {
                    --col;
                }
            } else if (Screen.isPressed(4)) {
                // col is the column and stays within 0..5.
                if (col < 5) {
                    ++col;
                }
            }

            Screen.resetKeys();
            frameTicks++;
            drawShopPanel(graphics, topRow, items.length);
            // Each of the 4 visible rows gets 6 empty slot frames at a 25 px pitch starting at
            // (15, 35).
            for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 6; ++j) {
                    drawCursor(15 + j * 25, 35 + 25 * i, false);
                }
                // Icons sit 2 px right of and 2 px below their slot frames.
                int verticalOffset = 2;
                for (int j = 0; j < items.length; ++j) {
                    // An item is drawn only if its grid row falls in the visible window; with
                    // topRow 1, item 14 (row 2) lands in screen row 1 at y 35 + 2 + 25.
                    if (j / 6 - topRow < 4 & j / 6 - topRow >= 0) {
                        if (mode == 1) {
                            // drawItemIcon draws only the ids of its own context, so both are tried.
                            for (int k = 1; k <= 2; ++k) {
                                drawItemIcon(k, Screen.originX() + 17 + j % 6 * 25, Screen.originY() + 35 + verticalOffset + (j / 6 - topRow) * 25, items[j]);
                            }
                        } else if (mode == 0) {
                            drawItemIcon(0, Screen.originX() + 17 + j % 6 * 25, Screen.originY() + 35 + verticalOffset + (j / 6 - topRow) * 25, items[j]);
                        }
                    }
                }
                // The highlighted frame is drawn in the screen row that equals index - topRow.
                if (index == topRow + i) {
                    drawCursor(15 + 25 * col, 35 + 25 * i, true);
                }
            }
            // The price and tip are drawn only when the cursor is on an occupied cell.
            for (int i = 0; i < items.length; ++i) {
                if (index * 6 + col == i) {
                    drawItemPrice(graphics, items[i]);
                    showItemTip(items[i], false, cursorY);
                }
            }
            renderer.flush();
            Game.endFrame();
        }
        return -1;
    }

    /**
     * Returns the option index from chooseOptionCompact. runInventory acts on 0 and 1 and treats
     * any other value as cancel.
     */
    private static int chooseEquipAction(Graphics graphics) {
        String title = null;
        String[] leftOptions = new String[]{"装备", "出售", "取消"};
        return chooseOptionCompact(graphics, title, leftOptions, true, false);
    }

    private static int chooseUseAction(Graphics graphics) {
        String title = null;
        String[] leftOptions = new String[]{"使用", "出售", "取消"};
        return chooseOptionCompact(graphics, title, leftOptions, true, false);
    }

    /**
     * Only two options here, so only index 0 leads to an action.
     */
    private static int chooseSellAction(Graphics graphics) {
        String title = null;
        String[] leftOptions = new String[]{"出售", "取消"};
        return chooseOptionCompact(graphics, title, leftOptions, true, false);
    }


    /**
     * Level 0 picks one of the four category tabs, and level 1 moves a cursor over a 6-column grid
     * of up to rowCount rows, five of them shown at a time. Fire at level 1 opens an action menu
     * for the item under the cursor, for categories 0 to 2. Back at level 0 ends the loop, so the
     * method returns false.
     */
    private static boolean runInventory(Graphics graphics, int tabIdx) {
        boolean exit = false;
        int level = 0;
        int slotCount = 64;
        int category = 0;
        int col = 0;
        int row = 0;
        // rowCount caps row at 19 and sets the spacing of the scroll thumb in drawItemPanel.
        int rowCount = 20;
        // -1 means no item is under the cursor. findItemAt recomputes it on every frame spent at
        // level 1.
        int selectedindex = -1;
        // rowEnd is one past the last shown grid row, so the first shown row is rowEnd - 5.
        int rowEnd = 5;
        while (!exit) {


            // The panel is drawn before the keys are read, so it shows the previous frame's scroll
            // state. The cursor that findItemAt draws later in the frame lands on top of it.
            Game.background.paint(graphics);
            drawHeader(graphics, tabIdx);

            drawCategoryTabs(graphics, category);

            drawItemPanel(graphics, col, row, rowEnd, rowCount, slotCount, category);

            drawFlaggedPanel(graphics, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);


            Screen.readKeys();


            if (Screen.isFirePressed()) {
                // The first fire only enters the grid. findItemAt runs later in the same frame, so
                // selectedindex is ready for the next fire.
                if (level == 0) {
                    ++level;

                } else if (level == 1) {
                    if (category == 0) {

                        // Each action re-queries the list with the same arguments that
                        // drawItemPanel and findItemAt use, so selectedindex points at the same
                        // item the grid showed.
                        Item[] items = Game.inventory.itemsOfTypes(new int[]{0}, true);
                        if (selectedindex != -1) {
                            if (selectedindex < items.length) {
                                if (items[selectedindex] != null) {

                                    int option = chooseUseAction(graphics);
                                    switch (option) {
                                        case 0: {
                                            Actor actor = selectActor(graphics);
                                            if (actor != null && selectedindex != -1) {
                                                // Consumables are checked with canApply mode 1. On
                                                // success the item is applied and one unit of its id
                                                // is removed from the inventory.
                                                if (actor.canApply(1, items[selectedindex])) {
                                                    actor.applyItem(Game.inventory, items[selectedindex]);

                                                    Game.inventory.remove(items[selectedindex].id, 1);
                                                    showTipDialog(graphics, "使用成功", 10, 2);
                                                } else {
                                                    showTipDialog(graphics, "未使用", 10, 2);
                                                }
                                            }
                                        }
                                        break;

                                        case 1:
                                            if (selectedindex != -1) {
                                                drawItemEntry(graphics, 1, items[selectedindex]);
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        // 使用物品
                    } else if (category == 1) {
                        // Equipment comes from itemsInOrder with types in the order 1, 2, 0, 4, 3,
                        // matching the grid order drawn for category 1.
                        Item[] items = Game.inventory.itemsInOrder(new int[]{1,2,0,4,3});
                        if (selectedindex != -1) {
                            if (selectedindex < items.length) {
                                if (items[selectedindex] != null) {
                                    int option = chooseEquipAction(graphics);
                                    switch (option) {
                                        case 0: {
                                            Actor actor = selectActor(graphics);
                                            if (actor != null && selectedindex != -1) {
                                                // Equipment is checked with canApply mode 0 and
                                                // equipped into the item's own slot. Success drops
                                                // back to the tab level but, unlike back, keeps col,
                                                // row and rowEnd.
                                                if (actor.canApply(0, items[selectedindex])) {
                                                    actor.equip(items[selectedindex].slot, items[selectedindex]);
                                                    showTipDialog(graphics, "装备了" + items[selectedindex].name, 10, 2);
                                                    --level;
                                                } else {
                                                    showTipDialog(graphics, items[selectedindex].name + "装不上", 10, 2);
                                                }
                                            }
                                        }
                                        break;
                                        case 1: {
                                            drawItemEntry(graphics, 0, items[selectedindex]);
                                        }
                                        break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        //装备物品
                    } else if (category == 2) {
                        // Category 2 offers only the sale option; fire in category 3 has no
                        // action.
                        Item[] items = Game.inventory.itemsOfTypes(new int[]{1}, true);
                        if (selectedindex != -1) {
                            if (selectedindex < items.length) {
                                if (items[selectedindex] != null) {
                                    int option = chooseSellAction(graphics);
                                    switch (option) {
                                        case 0: {
                                            drawItemEntry(graphics, 1, items[selectedindex]);
                                        }
                                        break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        //出售物品

                    }
                }
            } else if (Screen.isBackPressed()) {
                // Going back resets the cursor to the top-left slot and rowEnd to its start of 5.
                if (level == 1) {
                    // Leaving the grid keeps the chosen category; selectedindex is not cleared,
                    // but it is ignored until level 1 is entered again.
                    --level;
                    col = 0;
                    row = 0;
                    rowEnd = 5;
                } else exit = true;
            }


            // level 0 moves between category tabs, level 1 moves through the item grid
            if (level == 0) {
                // Keys 64 and 4 step left and right through the tabs.
                if (Screen.isPressed(64)) {
                    // category stays within 0..3 for the four categories.
                    category = TextUtil.clamp(--category, 0, categoryNames.length - 1);
                } else if (Screen.isPressed(4)) {
                    category = TextUtil.clamp(++category, 0, categoryNames.length - 1);
                }
            } else if (level == 1) {
                if (Screen.isPressed(64)) {
                    if (col > 0) {
                        --col;

                    }
                } else if (Screen.isPressed(4)) {
                    if (col < 5) {
                        ++col;
                    }
                } else if (Screen.isPressed(1)) {
                    // Moving up from row 5 with rowEnd 6 gives row 4; because row is still at
                    // least 4, rowEnd drops back to 5 and the first shown row returns to 0.
                    if (row > 0) {
                        --row;
                    }
                    if (row >= 4) {
                        --rowEnd;
                    }
                } else if (Screen.isPressed(16)) {
                    // Moving down from row 4 gives row 5 and raises rowEnd from 5 to 6, so the
                    // first shown row becomes 1 and the cursor stays on screen row 4.
                    if (row < rowCount - 1) {
                        ++row;
                    }
                    if (row > 4 & rowEnd < rowCount) {
                        ++rowEnd;
                    }
                }

                // Draws the cursor over the panel and returns the index of the item under it, or
                // -1 for an empty cell.
                selectedindex = findItemAt(graphics, col, row, rowEnd, rowCount, slotCount, category);
            }

            // Category 1 uses drawItemTooltip and the other categories use showItemTip, each
            // indexing the same list findItemAt searched.
            if (selectedindex != -1) {
                if (level == 1) {
                    if (category == 0) {
                        showItemTip(Game.inventory.itemsOfTypes(new int[]{0}, true)[selectedindex], false, cursorY);
                    }
                    if (category == 1) {
                        drawItemTooltip(Game.inventory.itemsInOrder(new int[]{1,2,0,4,3})[selectedindex], false, cursorY);
                    }
                    if (category == 2) {
                        showItemTip(Game.inventory.itemsOfTypes(new int[]{1}, true)[selectedindex], false, cursorY);
                    }
                    if (category == 3) {
                        showItemTip(Game.inventory.itemsOfTypes(new int[]{2}, true)[selectedindex], false, cursorY);
                    }


                }

            }
            Screen.resetKeys();
            renderer.flush();
            Game.endFrame();
        }
        return false;
    }

    private static final int[] borderColors = new int[]{0xf5f3dd, 0x5f5d4b, 0xf5f3dd};
    private static final String[] categoryNames = new String[]{"药品", "装备", "宝物", "任务"};

    /**
     * Draws the bordered grid of 5 by 6 slot frames at a 24 px pitch, a vertical scroll bar and
     * the visible item icons for one category. The thumb moves by 102 / (rowCount - 5) px per
     * scrolled row: with rowCount 20 that is 6 px, so rowEnd 20 puts it at y 62 + 15 * 6 = 152.
     */
    private static void drawItemPanel(Graphics graphics, int col, int row, int rowEnd, int rowCount, int slotCount, int category) {
        drawBorderBox(graphics, 6, 48, 170, 181);
        for (int i = 0; i < 5; ++i) {
            for (int j = 0; j < 6; ++j) {
                drawCursor(12 + j * 24, 56 + i * 24, false);
            }
        }
        // The upper half of this texture forms the two end caps of the scroll bar, and the lower
        // half forms the thumb; the track between them is 5 px wide and 102 px tall.
        Image itemTexture = Game.loadImage("/ui/t27.png");
        graphics.setColor(0x899f84);
        graphics.fillRect(Screen.originX() + 158, Screen.originY() + 62, 5, 102);
        renderer.drawRegion(itemTexture, 0, 0, itemTexture.getWidth(),
                itemTexture.getHeight() / 2,
                Screen.flipTransform(false, false),
                Screen.originX() + 157,
                Screen.originY() + 54,
                0);
        // The second cap uses the same upper half with flipTransform(false, true), placed at the
        // bottom of the track.
        renderer.drawRegion(itemTexture, 0, 0, itemTexture.getWidth(),
                itemTexture.getHeight() / 2,
                Screen.flipTransform(false, true),
                Screen.originX() + 157,
                Screen.originY() + 160,
                0);


        // rowEnd - 5 is the first grid row shown
        renderer.drawRegion(itemTexture, 0, itemTexture.getHeight() / 2, itemTexture.getWidth(),
                itemTexture.getHeight() / 2,
                Screen.flipTransform(false, false),
                Screen.originX() + 157,
                Screen.originY() + 62 + (rowEnd - 5) * (102 / (rowCount - 5)),
                0);

        // The first argument to drawItemIconWithCount equals the category number, and the lists
        // match those in findItemAt and runInventory.
        if (category == 0) {
            Item[] items = Game.inventory.itemsOfTypes(new int[]{0}, true);
            int[] attrs = new int[items.length];
            for (int i = 0; i < items.length; ++i) {
                attrs[i] = itemAttribute(1, items[i]);
                // With rowEnd 7 the first shown row is 2, so item 20 (row 3) is drawn in screen
                // row 1 at y 58 + 24.
                if (i / 6 - (rowEnd - 5) < 5 & i / 6 - (rowEnd - 5) >= 0) {

                    drawItemIconWithCount(1, Screen.originX() + 14 + i % 6 * 24, Screen.originY() + 58 + (i / 6 - (rowEnd - 5)) * 24, items[i]);

                }
            }
        }
        if (category == 1) {
            Item[] items = Game.inventory.itemsInOrder(new int[]{1,2,0,4,3});
            int[] attrs = new int[items.length];
            for (int i = 0; i < items.length; ++i) {
                attrs[i] = itemAttribute(0, items[i]);
                if (i / 6 - (rowEnd - 5) < 5 & i / 6 - (rowEnd - 5) >= 0) {
                    drawItemIconWithCount(0, Screen.originX() + 14 + i % 6 * 24, Screen.originY() + 58 + (i / 6 - (rowEnd - 5)) * 24, items[i]);
                }
            }
        }
        if (category == 2) {
            Item[] items = Game.inventory.itemsOfTypes(new int[]{1}, true);
            int[] attrs = new int[items.length];
            for (int i = 0; i < items.length; ++i) {
                attrs[i] = itemAttribute(1, items[i]);
                if (i / 6 - (rowEnd - 5) < 5 & i / 6 - (rowEnd - 5) >= 0) {
                    drawItemIconWithCount(2, Screen.originX() + 14 + i % 6 * 24, Screen.originY() + 58 + (i / 6 - (rowEnd - 5)) * 24, items[i]);
                }
            }
        }
        if (category == 3) {
            Item[] items = Game.inventory.itemsOfTypes(new int[]{2}, true);
            int[] attrs = new int[items.length];
            for (int i = 0; i < items.length; ++i) {
                attrs[i] = itemAttribute(1, items[i]);
                if (i / 6 - (rowEnd - 5) < 5 & i / 6 - (rowEnd - 5) >= 0) {
                    drawItemIconWithCount(3, Screen.originX() + 14 + i % 6 * 24, Screen.originY() + 58 + (i / 6 - (rowEnd - 5)) * 24, items[i]);
                }


            }
        }


    }

    /**
     * Turns the grid cursor into an item index for the chosen category, draws the highlighted
     * frame and sets cursorY. It returns -1 when no item sits at that cell, including when the
     * cell lies past the end of the list.
     */
    private static int findItemAt(Graphics graphics, int col, int row, int rowEnd, int rowCount, int slotCount, int category) {

        int screenRow;
        // screenRow is the screen row: rows 0..4 map directly, and later rows are shifted by the first
        // visible row, rowEnd - 5.
        if (row < 5) {
            screenRow = row;
        } else {
            screenRow = row - (rowEnd - 5);
        }
        // The highlighted frame shares the 24 px pitch of drawItemPanel, and cursorY stores the
        // same y plus the screen origin.
        drawCursor(12 + col * 24, 56 + screenRow * 24, true);
        cursorY = Screen.originY() + 56 + screenRow * 24;
        if (category == 0) {
            Item[] items = Game.inventory.itemsOfTypes(new int[]{0}, true);
            int[] attrs = new int[items.length];
            for (int i = 0; i < items.length; ++i) {
                attrs[i] = itemAttribute(1, items[i]);
                // An item matches when its column equals col and its grid row equals the screen
                // row plus the first shown row; at col 2, screen row 4 and rowEnd 6, that is i = 5
                // * 6 + 2 = 32.
                if (i % 6 == col & i / 6 == screenRow + (rowEnd - 5)) {
                    return i;
                }
            }
        }
        if (category == 1) {
            Item[] items = Game.inventory.itemsInOrder(new int[]{1,2,0,4,3});
            int[] attrs = new int[items.length];
            for (int i = 0; i < items.length; ++i) {
                attrs[i] = itemAttribute(0, items[i]);
                if (i % 6 == col & i / 6 == screenRow + (rowEnd - 5)) {

                    return i;
                }
            }
        }
        if (category == 2) {
            Item[] items = Game.inventory.itemsOfTypes(new int[]{1}, true);
            int[] attrs = new int[items.length];
            for (int i = 0; i < items.length; ++i) {
                attrs[i] = itemAttribute(1, items[i]);
                if (i % 6 == col & i / 6 == screenRow + (rowEnd - 5)) {

                    return i;
                }
            }
        }
        if (category == 3) {
            Item[] items = Game.inventory.itemsOfTypes(new int[]{2}, true);
            int[] attrs = new int[items.length];
            for (int i = 0; i < items.length; ++i) {
                attrs[i] = itemAttribute(1, items[i]);
                if (i % 6 == col & i / 6 == screenRow + (rowEnd - 5)) {

                    return i;
                }
            }
        }


        return -1;
    }

    /**
     * The icon sheet is cut into 15 equal horizontal strips, and tab i uses strip 9 + i. With a
     * 150 px sheet, tab 0 reads y 90..99. The active frame is drawn before the icon, so the icon
     * sits on top of it.
     */
    private static void drawCategoryTabs(Graphics graphics, int category) {
        Image activeFrame = Game.loadImage("/ui/t25.png");
        Image categoryIcons = Game.loadImage("/ui/t21.png");
        for (int i = 0; i < categoryNames.length; i++) {
            if (i == category) {
                renderer.drawImage(activeFrame, Screen.originX() + 7 + 34 * i, Screen.originY() + 30, 0, 0);
            }
            renderer.drawRegion(categoryIcons, 0, 9 * categoryIcons.getHeight() / 15 + i * categoryIcons.getHeight() / 15, categoryIcons.getWidth(), categoryIcons.getHeight() / 15, 0, Screen.originX() + 10 + 34 * i, Screen.originY() + 30, 0);
        }
    }

    private static final String[] questLines = new String[]{"主线", "支线"};

    /**
     * Level 0 chooses between the two quest lines, and level 1 moves through that line's entries.
     * Each entry holds a title at index 0, '|'-separated description text at index 1 and a numeric
     * status string at index 2. Back at level 0 ends the loop, so the method returns false.
     */
    private static boolean runQuestMenu(Graphics g, int tabIdx) {
        boolean exit = false;
        int level = 0;
        int col = 0;
        int row = 0;
        int rowStart = 0;
        int rowEnd = 3;
        int topQuestCount = 0;
        // The first pass counts the matching main quests so that topQuests can be sized exactly;
        // the second pass copies them in their original order.
        for (String[] s : Game.mainQuests) {
            if (s[2].equals("1") || s[2].equals("2")) {
                ++topQuestCount;
            }
        }
        String[][] topQuests = new String[topQuestCount][];
        int n = 0;
        for (int i = 0; i < Game.mainQuests.length; ++i) {
            if (Game.mainQuests[i][2].equals("1") || Game.mainQuests[i][2].equals("2")) {
                topQuests[n++] = Game.mainQuests[i];
            }
        }
        // questCount is the entry count of the current tab and caps row at questCount - 1.
        int questCount = topQuestCount;
        // Counts frames of description display. drawQuestList returns it advanced, and it is reset
        // to 0 whenever the tab or the selected row changes.
        int textTick = 0;
        while (!exit) {
            Screen.readKeys();
            // Fire only enters the list and has no effect once inside.
            if (Screen.isFirePressed()) {
                if (level < 1) {
                    ++level;
                }
            } else {
                if (Screen.isBackPressed()) {
                    // Leaving the list resets the selection and scrolling but keeps the chosen
                    // quest line.
                    if (level != 0) {
                        row = 0;
                        --level;
                        rowStart = 0;
                        rowEnd = 3;
                    } else {
                        exit = true;
                    }
                }
            }
            switch (level) {
                case 0: {
                    // At the tab level, keys 1 and 16 move between the two quest lines, and
                    // questCount is switched to match the chosen line.
                    if (Screen.isPressed(1)) {
                        col = TextUtil.clamp(--col, 0, questLines.length - 1);
                    } else {
                        if (Screen.isPressed(16)) {
                            col = TextUtil.clamp(++col, 0, questLines.length - 1);
                        }
                    }
                    if (col == 0) {
                        questCount = topQuestCount;

                    } else {
                        questCount = Game.sideQuests.length;
                    }

                    textTick = 0;
                }
                break;
                case 1: {
                    // rowStart changes with the left and right keys within 0..5; drawQuestList
                    // receives it but positions rows from row and rowEnd alone.
                    if (Screen.isPressed(64)) {
                        if (rowStart > 0) {
                            --rowStart;

                        }
                    } else if (Screen.isPressed(4)) {
                        if (rowStart < 5) {
                            ++rowStart;

                        }
                    } else if (Screen.isPressed(1)) {
                        if (row > 0) {
                            --row;

                        }
                        // Moving up from row 3 with rowEnd 4 gives row 2, and since row is still
                        // at least 2, rowEnd returns to 3.
                        if (row >= 2) {
                            --rowEnd;
                        }
                        textTick = 0;

                    } else if (Screen.isPressed(16)) {
                        // Moving down from row 2 gives row 3 and raises rowEnd from 3 to 4, as
                        // long as rowEnd stays below questCount.
                        if (row < questCount - 1) {
                            ++row;

                        }
                        if (row > 2 & rowEnd < questCount) {
                            ++rowEnd;
                        }
                        textTick = 0;
                    }
                }
            }
            Game.background.paint(g);
            drawHeader(g, tabIdx);


            drawQuestTabs(g, col);
            // Passing textTick through keeps the description's frame count running across frames
            // until the selection changes.
            textTick = drawQuestList(g, level, rowStart, row, rowEnd, questCount, col, topQuests, textTick);


            drawFlaggedPanel(g, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);


            Screen.resetKeys();
            renderer.flush();
            Game.endFrame();

        }
        return false;
    }

    /**
     * Draws the list and description boxes, a scroll bar, three visible quest rows and, at level
     * 1, the highlighted row and its description. It returns textTick, advanced by one when a
     * description was drawn.
     */
    private static int drawQuestList(Graphics g, int level, int rowStart, int row, int rowEnd, int questCount, int col, String[][] topQuests, int textTick) {
        drawBorderBox(g, 50, 41, 170, 133);
        drawBorderBox(g, 50, 134, 170, 184);
        int linecolor = 0x2a5f49;
        g.setColor(linecolor);

        g.drawLine(Screen.originX() + 52, Screen.originY() + 74,
                Screen.originX() + 152, Screen.originY() + 74);
        g.drawLine(Screen.originX() + 52, Screen.originY() + 102,
                Screen.originX() + 152, Screen.originY() + 102);
        int screenRow;
        int slot;
        // screenRow is the slot (0..2) of the highlighted row. At row 4 with rowEnd 5 it is 4 - 2
        // = 2, the last slot.
        if (row < 3) {
            screenRow = row;
        } else {
            screenRow = row - (rowEnd - 3);
        }
        Image itemTexture = Game.loadImage("/ui/t27.png");
        g.setColor(0x899f84);
        // The track here is 64 px tall, shorter than the inventory track, and the thumb range is
        // 54 px.
        g.fillRect(Screen.originX() + 158, Screen.originY() + 56, 5, 64);
        renderer.drawRegion(itemTexture, 0, 0, itemTexture.getWidth(),
                itemTexture.getHeight() / 2,
                Screen.flipTransform(false, false),
                Screen.originX() + 157,
                Screen.originY() + 48,
                0);
        renderer.drawRegion(itemTexture, 0, 0, itemTexture.getWidth(),
                itemTexture.getHeight() / 2,
                Screen.flipTransform(false, true),
                Screen.originX() + 157,
                Screen.originY() + 118,
                0);

        // The questCount > 1 check avoids dividing by zero. With 10 quests, row 9 puts the thumb at 56
        // + 9 * 54 / 9 = 110.
        if (questCount > 1) {
            renderer.drawRegion(itemTexture, 0, itemTexture.getHeight() / 2, itemTexture.getWidth(),
                    itemTexture.getHeight() / 2,
                    Screen.flipTransform(false, false),
                    Screen.originX() + 157,
                    Screen.originY() + 56 + row * 54 / (questCount - 1),
                    0);
        }

        Image task = Game.loadImage("/ui/t44.png");
        // The y offsets of the three visible slots, used both for row backgrounds and for the
        // highlight.
        int[] rowY = new int[]{53, 86, 112};
        int status = 0;
        int selStatus = 0;
        int firstRow;
        // firstRow is the first listed quest. From row 3 on, the highlight stays in the last slot:
        // row 5 lists quests 3, 4 and 5.
        firstRow = row < 3 ? 0 : row - 2;

        Image markImg = Game.loadImage("/ui/t36.png");
        for (slot = 0; slot < 3; ++slot) {
            // The lower half of the task image is the normal row background, and the upper half is
            // the highlight drawn below.
            renderer.drawRegion(task, 0, task.getHeight() / 2, task.getWidth(),
                    task.getHeight() / 2, 0,

                    Screen.originX() + 54,
                    Screen.originY() + rowY[slot],
                    0);


            if (col == 0) {
                if (slot + firstRow < topQuests.length) {
                    // The status comes from field 2 of the entry. Integer.parseInt throws
                    // NumberFormatException if the field is not a decimal integer.
                    status = Integer.parseInt(topQuests[slot
                            + firstRow][2]);
                    g.setColor(0x0);
                    renderer.drawString(g, topQuests[slot + firstRow][0], Screen.originX() + 63, Screen.originY() + rowY[slot]
                    ,0);
                    if (status == 2) {
                        renderer.drawImage(markImg, Screen.originX() + 83, Screen.originY() + rowY[slot],0,6);

                    }
                }

            } else if (slot + firstRow < Game.sideQuests.length) {
                status = Integer.parseInt(Game.sideQuests[slot + firstRow][2]);
                // Side quests with status 0 are listed in grey. Main quests here have status 1 or
                // 2 only, so they are always drawn in black.
                if(status==0){
                    g.setColor(0xc0c0c0);

                }else
                g.setColor(0x0);
                renderer.drawString(g, Game.sideQuests[slot + firstRow][0], Screen.originX() + 63, Screen.originY() + rowY[slot],0);

                // Entries with status 2 get the extra mark image beside the title.
                if (status == 2) {
                    renderer.drawImage(markImg, Screen.originX() + 83, Screen.originY() + rowY[slot],0,6);
                }
            }

            if(level==1) {
                if (slot == screenRow) {
                    // selStatus takes the status left by this slot's pass, which decides below
                    // whether a description is drawn.
                    selStatus = status;

                    renderer.drawRegion(task, 0, 0, task.getWidth(),
                            task.getHeight() / 2, 0,

                            Screen.originX() + 54,
                            Screen.originY() + rowY[screenRow],
                            0);


                }
            }
        }

        // description text of the highlighted quest, drawn once unless its status is 0
        for (slot = 0; slot < 3; ++slot) {

            if(level==1 && slot == screenRow) {
                if (selStatus != 0){
                if (col == 0) {

                    status = Integer.parseInt(topQuests[slot
                            + firstRow][2]);

                    String content = topQuests[firstRow + screenRow][1];


                    // The description is broken at '|' characters with a limit of 80 before
                    // drawTextEntry lays it out in the 230 by 40 box.
                    String[] lines = TextUtil.splitLines(content, '|', 80);
                    // The post-increment advances textTick only on frames in which a description
                    // is actually drawn.
                    drawTextEntry(g, textTick++, lines, Screen.originX() - 60, Screen.originY() + 140, 230,
                            40, 0xffffff, 0);

                } else {

                    status= Integer.parseInt(Game.sideQuests[slot
                            + firstRow][2]);
                    String content = Game.sideQuests[firstRow + screenRow][1];

                    String[] lines = TextUtil.splitLines(content, '|', 80);
                    drawTextEntry(g, textTick++, lines, Screen.originX() - 60, Screen.originY() + 140, 230,
                            40, 0xffffff, 0);

                }



            }
            }
        }


        // At level 0, or when the selected entry has status 0, textTick comes back unchanged.
        return textTick;
    }



}
