import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * UI drawing and menu flows: item and quest lists, seed training and the shop.
 */
public class UiRenderer {
    public static int currentShop = 0;
    public static int cursorY = -1;
    public static int colorLight = 0XEEDFC0;
    public static int colorRed = 0XFF0000;
    public static int colorDark = 0X29281D;
    public static int stateFlag = 0;
    public static int selectedIndex = 0;
    public static int scrollOffset = 0;
    /**
     * This holds the GameContext.screen reference taken when the class loads.
     */
    public static Screen painter = GameContext.screen;
    /**
     * The panel is 204 px on screens taller than 220 px; otherwise it is the full screen height.
     */
    public static int panelHeight = Screen.screenHeight > 220 ? 204 : Screen.screenHeight;

    private static final String[] menuLabels = {
            "\u5b58\u50a8\u8fdb\u5ea6", // 存储进度
            "\u8bfb\u53d6\u8fdb\u5ea6", // 读取进度
            "\u6e38\u620f\u8bbe\u7f6e", // 游戏设置
            "\u8fd4\u56de\u6e38\u620f", // 返回游戏
            "\u9000\u51fa\u6e38\u620f" // 退出游戏
    };
    private static Hero[] itemCache;
    static SelectionBox selectionBox;
    static String[] tabNames;
    private static int hoverX;
    private static int hoverY;
    private static final String[] categoryNames;
    private static final String[] branchTabNames;

    static {
        itemCache = null;
        selectionBox = new SelectionBox("Selection_box", 0, true);
        tabNames = new String[]{"\u5c5e\u6027", "\u80cc\u5305", "\u57f9\u80b2", "\u5143\u5a74", "\u4efb\u52a1", "\u7cfb\u7edf"};
        categoryNames = new String[]{
                "\u836f\u54c1", // 药品
                "\u88c5\u5907", // 装备
                "\u5b9d\u7269", // 宝物
                "\u4efb\u52a1" // 任务
        };
        branchTabNames = new String[]{
                "\u4e3b\u7ebf", // 主线
                "\u652f\u7ebf"  // 支线
        };
    }


    private static int findItemAtCursor(Graphics graphics, int column, int row, int scrollEnd, int left, int top,
                                        int category) {
        int hit = 0;
        int rowOnScreen;
        if (row < 5) {
            rowOnScreen = row;
        } else {
            // After the grid has scrolled (row 5 or more), the on-screen row is taken relative to
            // the bottom of the 5-row window. For example, with scrollEnd 7, row 6 maps to
            // on-screen row 4.
            rowOnScreen = row - (scrollEnd - 5);
        }

        drawSlot(12 + column * 24, 56 + rowOnScreen * 24, true);//画框
        // cursorY keeps the absolute y of the highlighted slot; for example, on-screen row 2 gives
        // Screen.getY() + 104.
        cursorY = Screen.getY() + 56 + rowOnScreen * 24;
        if (category == 0) {
            Object selected = null;

            Item[] items = GameContext.inventory.listItems(new int[]{0}, true);
            int[] counts = new int[items.length];

            for (int i = 0; i < items.length; ++i) {
                counts[i] = getItemField(1, items[i]);
                // Entries fill a 6-wide grid, so index i sits at column i % 6 and row i / 6; for
                // example, i = 13 is column 1, row 2. The match returns an index into this
                // filtered list. If nothing matches, including on an empty list, control falls
                // through to -1.
                if (i % 6 == column & i / 6 == rowOnScreen + (scrollEnd - 5)) {
                    return i;
                }
            }
        }

        if (category == 1) {
            Object selected = null;

            // Category 1 lists five kinds in the order 1, 2, 0, 4, 3, without the extra true flag
            // used by the other categories.
            Item[] items = GameContext.inventory.listItems(new int[]{1, 2, 0, 4, 3});
            int[] counts = new int[items.length];

            for (int i = 0; i < items.length; ++i) {
                counts[i] = getItemField(0, items[i]);
                if (i % 6 == column & i / 6 == rowOnScreen + (scrollEnd - 5)) {
                    return i;
                }
            }
        }

        if (category == 2) {
            Object selected = null;

            Item[] items = GameContext.inventory.listItems(new int[]{1}, true);
            int[] counts = new int[items.length];

            for (int i = 0; i < items.length; ++i) {
                counts[i] = getItemField(1, items[i]);
                if (i % 6 == column & i / 6 == rowOnScreen + (scrollEnd - 5)) {
                    return i;
                }
            }
        }

        if (category == 3) {
            Object selected = null;

            Item[] items = GameContext.inventory.listItems(new int[]{2}, true);
            int[] counts = new int[items.length];

            for (int i = 0; i < items.length; ++i) {
                counts[i] = getItemField(1, items[i]);
                if (i % 6 == column & i / 6 == rowOnScreen + (scrollEnd - 5)) {
                    return i;
                }
            }
        }


        return -1;
    }

    private static void drawItemTabs(Graphics graphics, int selected) {
        Image activeTab = GameContext.loadImage("/ui/t25.png");
        Image tabLabels = GameContext.loadImage("/ui/t21.png");

        for (int i = 0; i < categoryNames.length; ++i) {
            if (i == selected) {
                // Category tabs are 34 px apart, starting 7 px from the left edge.
                painter.drawImage(activeTab, Screen.getX() + 7 + 34 * i,
                        Screen.getY() + 30, 0, 0);
            } else {
                Image inactiveTab = GameContext.loadImage("/ui/t37.png");
                painter.drawImage(inactiveTab, Screen.getX() + 7 + 34 * i,
                        Screen.getY() + 30, 0, 0);
            }

            // The label strip is split into 15 equal rows and category tabs use rows 9 to 12. With
            // a 150 px strip, each row is 10 px and tab 0 reads from y 90.
            painter.drawRegion(tabLabels, 0, 9 * tabLabels.getHeight() / 15 + i * tabLabels.getHeight() / 15,
                    tabLabels.getWidth(), tabLabels.getHeight() / 15, 0,
                    Screen.getX() + 10 + 34 * i, Screen.getY() + 30, 0);
        }

    }

    /**
     * This loop runs until back is pressed at level 0. Level 0 moves between branch tabs and level
     * 1 moves within the list. It always returns false.
     */
    private static boolean runItemBrowser(Graphics graphics, int panel) {
        boolean done = false;
        int level = 0;
        int branch = 0;
        int column = 0;
        int position = 0;
        int textIndex = 0;
        int bottom = 3;
        int mainCount = 0;

        // This pass and the copy below use the same test (state "1" or "2") so that mainQuests is
        // filled exactly, with records kept in their original order.
        for (int i = 0; i < GameContext.records.length; ++i) {
            if (GameContext.records[i][2].equals("1") || GameContext.records[i][2].equals("2")) {
                ++mainCount;
            }
        }

        String[][] mainQuests = new String[mainCount][];

        int filled = 0;
        for (int i = 0; i < GameContext.records.length; ++i) {
            if (GameContext.records[i][2].equals("1") || GameContext.records[i][2].equals("2")) {
                mainQuests[filled] = GameContext.records[i];
                filled++;
            }
        }

        int count = mainCount;

        while (!done) {
            Screen.pollKeys();
            if (Screen.isOkPressed()) {
                if (level < 1) {
                    ++level;
                }
            } else if (Screen.isBackPressed()) {
                // Backing out of the list resets the cursor and the scroll window (bottom back to
                // 3). Back at level 0 ends the loop.
                if (level != 0) {
                    --level;
                    column = 0;
                    position = 0;
                    bottom = 3;
                } else {
                    done = true;
                }
            }

            switch (level) {
                case 0:
                    if (Screen.isKeyDown(1)) {
                        branch = TextUtil.clamp(branch - 1, 0, branchTabNames.length - 1);
                    } else if (Screen.isKeyDown(16)) {
                        branch = TextUtil.clamp(branch + 1, 0, branchTabNames.length - 1);
                    }

                    if (branch == 0) {
                        count = mainCount;
                    } else {
                        // The second branch counts all shopGoods rows; the first branch counts
                        // only the filtered main quests.
                        count = GameContext.shopGoods.length;
                    }
                    // While the branch tab has focus, the description scroll restarts every frame.
                    textIndex = 0;
                    break;
                case 1:
                    if (Screen.isKeyDown(64)) {
                        if (column > 0) {
                            --column;
                        }
                    } else if (Screen.isKeyDown(4)) {
                        if (column < 5) {
                            ++column;
                        }
                    } else if (Screen.isKeyDown(1)) {
                        if (position > 0) {
                            --position;
                        }

                        // bottom marks one past the last visible row of the 3-row window and
                        // starts at 3. With count 5, moving down from position 2 to 3 raises
                        // bottom to 4, so selectedRow = 3 - (4 - 3) = 2 keeps the highlight on the
                        // last row.
                        if (position >= 2) {
                            --bottom;
                        }
                        textIndex = 0;
                    } else if (Screen.isKeyDown(16)) {
                        if (position < count - 1) {
                            ++position;
                        }

                        if (position > 2 & bottom < count) {
                            ++bottom;
                        }
                        textIndex = 0;
                    }
                    break;
                default:
                    break;
            }

            GameContext.background.draw(graphics);
            drawPanelFrame(graphics, panel);
            drawBranchTabs(graphics, branch);
            // The advanced textIndex is returned so the description scroll carries on across
            // frames.
            textIndex = drawItemList(graphics, level, column, position, bottom, count, branch, mainQuests, textIndex);
            drawArrowPair(graphics, Screen.getX(), Screen.screenHeight - Screen.getY(),
                    Screen.screenWidth - Screen.getX() * 2, 0, true, true, false);
            // Each frame flushes the screen, pushes graphics and then ticks the game clock.
            Screen.flush();
            painter.flushGraphics();
            GameContext.tick();
        }

        return false;
    }

    private static int drawItemList(Graphics graphics, int level, int column, int position,
                                    int bottom, int count, int branch, String[][] mainQuests, int textIndex) {
        drawFramedBox(graphics, 50, 41, 170, 133);
        drawFramedBox(graphics, 50, 134, 170, 184);
        Image divider = GameContext.loadImage("/ui/t45.png");
        painter.drawImage(divider, Screen.getX() + 52, Screen.getY() + 67, 0, 0);
        painter.drawImage(divider, Screen.getX() + 152, Screen.getY() + 68, Screen.transformFlags(true, false), 0);
        painter.drawImage(divider, Screen.getX() + 52, Screen.getY() + 96, 0, 0);
        painter.drawImage(divider, Screen.getX() + 152, Screen.getY() + 96,
                Screen.transformFlags(true, false), 0);
        graphics.setColor(2776905);
        graphics.drawLine(Screen.getX() + 52, Screen.getY() + 74, Screen.getX() + 152, Screen.getY() + 74);
        graphics.drawLine(Screen.getX() + 52, Screen.getY() + 102, Screen.getX() + 152, Screen.getY() + 102);
        int shown = 0;
        int selectedRow;
        if (position < 3) {
            selectedRow = position;
        } else {
            selectedRow = position - (bottom - 3);
        }

        Image scrollBar = GameContext.loadImage("/ui/t27.png");
        graphics.setColor(9019268);
        graphics.fillRect(Screen.getX() + 158, Screen.getY() + 56, 5, 64);
        painter.drawRegion(scrollBar, 0, 0, scrollBar.getWidth(), scrollBar.getHeight() / 2,
                Screen.transformFlags(false, false), Screen.getX() + 157, Screen.getY() + 48, 0);
        painter.drawRegion(scrollBar, 0, 0, scrollBar.getWidth(), scrollBar.getHeight() / 2,
                Screen.transformFlags(false, true), Screen.getX() + 157, Screen.getY() + 118, 0);
        // The thumb travels 54 px over the list. With count 4, position 1 puts it at y 56 + 18 =
        // 74, and position 3 puts it at 110. The count > 1 test keeps the divisor count - 1 from
        // being zero.
        if (count > 1) {
            painter.drawRegion(scrollBar, 0, scrollBar.getHeight() / 2, scrollBar.getWidth(), scrollBar.getHeight() / 2,
                    Screen.transformFlags(false, false), Screen.getX() + 157,
                    Screen.getY() + 56 + position * 54 / (count - 1), 0);
        }

        Image rowImage = GameContext.loadImage("/ui/t44.png");
        // Three list rows are visible, at these fixed y offsets.
        int[] rowY = new int[]{53, 86, 112};
        int drawn = 0;
        int first;
        if (position < 3) {
            first = 0;
        } else {
            // Once position reaches 3, the window starts two rows above it; for example, position
            // 4 shows items 2 to 4 with the selection on the bottom row.
            first = position - 2;
        }

        Image marker = GameContext.loadImage("/ui/t36.png");
        int state = 0;

        for (int i = 0; i < 3; ++i) {
            painter.drawRegion(rowImage, 0, rowImage.getHeight() / 2, rowImage.getWidth(), rowImage.getHeight() / 2,
                    0, Screen.getX() + 54, Screen.getY() + rowY[i], 0);
            if (branch == 0) {
                // Main quest rows past the end of the list are left blank.
                if (first + i < mainQuests.length) {
                    state = Integer.parseInt(mainQuests[first + i][2]);
                    graphics.setColor(0);
                    painter.drawText(graphics, mainQuests[first + i][0], Screen.getX() + 63,
                            Screen.getY() + rowY[i], 0);
                    if (state == 2) {
                        painter.drawImage(marker, Screen.getX() + 83, Screen.getY() + rowY[i], 0, 6);
                    }
                }
            } else {
                // In the shop branch, rows first to first + 2 of shopGoods are read with no length
                // test.
                state = Integer.parseInt(GameContext.shopGoods[first + i][2]);
                // Rows in state 0 are drawn grey (0xC0C0C0), all others black; state 2 also gets
                // the marker icon.
                if (state == 0) {
                    graphics.setColor(12632256);
                } else {
                    graphics.setColor(0);
                }

                painter.drawText(graphics, GameContext.shopGoods[first + i][0], Screen.getX() + 63,
                        Screen.getY() + rowY[i], 0);
                if (state == 2) {
                    painter.drawImage(marker, Screen.getX() + 83, Screen.getY() + rowY[i], 0, 6);
                }
            }

            if (level == 1 && i == selectedRow) {
                painter.drawRegion(rowImage, 0, 0, rowImage.getWidth(), rowImage.getHeight() / 2, 0,
                        Screen.getX() + 54, Screen.getY() + rowY[selectedRow], 0);
            }
        }

        for (int i = 0; i < 3; ++i) {
            // Descriptions show only at level 1, and only while the state of the last drawn row is
            // non-zero. Each pass calls drawScrollList, so textIndex advances up to three times
            // per frame.
            if (level == 1 && state != 0) {
                if (branch == 0) {
                    state = Integer.parseInt(GameContext.records[first + i][2]);
                    String[] lines = TextUtil.wrap(GameContext.records[first + selectedRow][1], '|', 100);
                    drawScrollList(graphics, textIndex++, lines, Screen.getX() + 55, Screen.getY() + 140, 110, 40,
                            16777215, 0);
                } else {
                    state = Integer.parseInt(GameContext.shopGoods[first + i][2]);
                    String[] lines = TextUtil.wrap(GameContext.shopGoods[first + selectedRow][1], '|', 110);
                    drawScrollList(graphics, textIndex++, lines, Screen.getX() + 60, Screen.getY() + 140, 110, 40,
                            16777215, 0);
                }
            }
        }

        return textIndex;
    }

    private static void drawBranchTabs(Graphics graphics, int tabIndex) {
        Image activeTab = GameContext.loadImage("/ui/t46.png");
        Image tabLabels = GameContext.loadImage("/ui/t21.png");

        for (int i = 0; i < branchTabNames.length; ++i) {
            if (i == tabIndex) {
                painter.drawRegion(activeTab, 0, 0, activeTab.getWidth(), activeTab.getHeight(), 0,
                        Screen.getX() + 5, Screen.getY() + 41 + i * 25, 0);
            } else {
                Image inactiveTab = GameContext.loadImage("/ui/t23.png");
                painter.drawRegion(inactiveTab, 0, 0, inactiveTab.getWidth(), inactiveTab.getHeight(), 0,
                        Screen.getX() + 5, Screen.getY() + 41 + i * 25, 0);
            }

            // Branch tabs take rows 13 and 14 of the same 15-row label strip.
            painter.drawRegion(tabLabels, 0, 13 * tabLabels.getHeight() / 15 + i * tabLabels.getHeight() / 15,
                    tabLabels.getWidth(), tabLabels.getHeight() / 15, 0,
                    Screen.getX() + 15, Screen.getY() + 46 + 25 * i, 0);
        }
    }

    private static boolean runSeedTraining(Graphics graphics, int panel) {
        int stage = 0;
        int focus = 0;
        int slot = -1;
        boolean done = false;
        Item trained = null;
        Object pending = null;
        int textIndex = 20;

        while (!done) {
            // Seeds are listed again every frame so the grid reflects the seed removed and the
            // item added by training.
            Item[] seeds = GameContext.inventory.listItems(new int[]{1}, true, 1);
            Screen.pollKeys();
            if (Screen.isOkPressed()) {
                if (focus == 0) {
                    if (stage == 0) {
                        // With no seeds, a message is shown and the stage stays at 0.
                        if (seeds.length > 0) {
                            focus = 1;
                            slot = 0;
                        } else {
                            showMessageBox(graphics, "\u6ca1\u6709\u79cd\u5b50", 10, 0);
                        }
                    } else if (stage == 1) {
                        // Training needs item id 8 in the inventory.
                        if (GameContext.inventory.findItem((short) 8) != null) {
                            for (int i = 0; i < GameContext.seedIds.length; ++i) {
                                // seedIds and seedTemplates are parallel: the seed at index i
                                // becomes template i. One seed is removed and one template item is
                                // added, and the result is marked bound.
                                if (seeds[slot].id == GameContext.seedIds[i]) {
                                    GameContext.inventory.removeItem(seeds[slot].id, 1);
                                    GameContext.inventory.addItem(GameContext.seedTemplates[i], 1);
                                    trained = CultivarRegistry.get(1, (short) GameContext.seedTemplates[i]);
                                    trained.bound = 1;
                                    showMessageBox(graphics, new StringBuffer().append(CultivarRegistry.get(1, GameContext.seedTemplates[i]).name).append("\u57f9\u80b2\u6210\u529f").toString(), 10, 2);
                                }
                            }

                            stage = 2;
                            slot = -1;
                        } else {
                            showMessageBox(graphics, "\u60a8\u7684\u80cc\u5305\u4e2d\u73b0\u5728\u6ca1\u6709\u771f\u5143\uff01", 10, 2);
                        }
                    } else if (stage == 2) {
                        stage = 0;
                        trained = null;
                        slot = -1;
                    }
                } else if (focus == 1 && slot < seeds.length) {
                    // A seed with id 8 can't be chosen.
                    if (seeds[slot].id != 8) {
                        focus = 0;
                        stage = 1;
                    } else {
                        showMessageBox(graphics, "\u771f\u7f18\u4e0d\u53ef\u9009", 10, 0);
                    }
                }
            } else if (Screen.isBackPressed()) {
                // Back from stage 1 returns to the grid with the chosen slot kept. Back from the
                // grid clears the slot and returns to stage 0.
                if (focus == 0) {
                    if (stage == 0) {
                        done = true;
                    } else if (stage == 1) {
                        focus = 1;
                    } else if (stage == 2) {
                        stage = 0;
                        trained = null;
                        slot = -1;
                    }
                } else if (focus == 1) {
                    focus = 0;
                    stage = 0;
                    slot = -1;
                }
            }

            // cursor moves over a 5 x 3 grid of seed slots
            if (focus == 1) {
                // Left stops at the first column (slots 0, 5, 10) and right stops at the last (4,
                // 9, 14). Up and down move by 5 and stay within 0..14.
                if (Screen.isKeyDown(64)) {
                    if (slot != 0 && slot != 5 && slot != 10) {
                        --slot;
                    }
                } else if (Screen.isKeyDown(4)) {
                    if (slot != 4 && slot != 9 && slot != 14) {
                        ++slot;
                    }
                } else if (Screen.isKeyDown(1)) {
                    if (slot >= 5) {
                        slot -= 5;
                    }
                } else if (Screen.isKeyDown(16) && slot < 10) {
                    slot += 5;
                }
            }

            GameContext.background.draw(graphics);
            drawPanelFrame(graphics, panel);
            drawSeedSlots(graphics, focus, stage, slot, seeds, trained);
            drawTrainingInfo(graphics, focus, stage, slot);
            String[] lines;
            if (stage == 0) {
                if (slot != -1 && slot < seeds.length) {
                    lines = TextUtil.wrap(seeds[slot].description, '|', 110);
                    drawScrollList(graphics, textIndex++, lines, Screen.getX() + 30, Screen.getY() + 140, 130, 40, 16777215, 0);
                }
            } else if (stage == 1) {
                painter.drawText(GameContext.font, "\u63095\u952e\u57f9\u80b2", Screen.getX() + 60, Screen.getY() + 158, 0);
            } else if (stage == 2) {
                lines = TextUtil.wrap(trained.description, '|', 110);
                drawScrollList(graphics, textIndex++, lines, Screen.getX() + 30, Screen.getY() + 140, 110, 40, 16777215, 0);
            }

            drawArrowPair(graphics, Screen.getX(), Screen.screenHeight - Screen.getY(),
                    Screen.screenWidth - Screen.getX() * 2, 0, true, true, false);
            Screen.flush();
            painter.flushGraphics();
            GameContext.tick();
        }

        return false;
    }

    private static void drawTrainingInfo(Graphics graphics, int focus, int stage, int slot) {
        drawFramedBox(graphics, 12, 137, 164, 184);
    }

    private static void drawSeedSlots(Graphics graphics, int focus, int stage, int slot, Item[] seeds, Item trained) {
        drawFramedBox(graphics, 12, 41, 164, 135);
        Image arrow = GameContext.loadImage("/ui/iconA.png");
        // The stage value indexes this table directly, so it has to stay within 0..2.
        int[][] stageSlots = new int[][]{{26, 50}, {77, 50}, {128, 50}};
        drawSlot(26, 50, false);
        drawSlot(77, 50, false);
        drawSlot(128, 50, false);

        for (int col = 0; col < 5; ++col) {
            for (int row = 0; row < 3; ++row) {
                drawSlot(37 + col * 20, 72 + row * 20, false);
            }
        }

        if (seeds != null && seeds.length != 0) {
            for (int i = 0; i < seeds.length; ++i) {
                // Seed i is drawn at grid column i % 5 and row i / 5, inset 2 px. For example, i =
                // 7 is at x + 79, y + 94.
                drawItemSlotWithCount(2, Screen.getX() + 37 + i % 5 * 20 + 2, Screen.getY() + 72 + 2 + i / 5 * 20, seeds[i]);
            }
        }

        if (focus == 0) {
            drawSlot(stageSlots[stage][0], stageSlots[stage][1], true);
            switch (stage) {
                case 1:
                    // Stage 1 shows the chosen seed in the first box, so slot must index a listed
                    // seed.
                    drawItemSlotWithCount(2, Screen.getX() + stageSlots[0][0] + 2, Screen.getY() + stageSlots[0][1] + 2, seeds[slot]);
                    break;
                case 2:
                    // Stage 2 shows the trained result in the third box.
                    drawItemSlotWithCount(1, Screen.getX() + stageSlots[2][0] + 2, Screen.getY() + stageSlots[2][1] + 2, trained);
                    break;
                default:
                    break;
            }
        } else if (focus == 1) {
            drawSlot(37 + slot % 5 * 20, 72 + slot / 5 * 20, true);
        }

        painter.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 0, Screen.getX() + 79, Screen.getY() + 52, 0);
    }

    private static Hero chooseHero(Graphics graphics) {
        // A single entry is returned without opening a menu.
        if (itemCache.length == 1) {
            return itemCache[0];
        }
        int choiceIndex = 0;
        String[] names = new String[itemCache.length];
        // itemCache is null after static init, so it has to be filled before this call.
        for (int i = 0; i < names.length; i++) {
            names[i] = itemCache[i].name;
        }
        int choice = showSelectMenu(graphics, null, names, true, true);
        // A negative choice (cancel) gives null.
        if (choice < 0) {
            return null;
        }
        return itemCache[choice];
    }

    /**
     * The buy option opens the buy screen and then shows the menu again; any other result leaves
     * the shop. currentShop is returned, and it is set from shopIndex on entry.
     */
    public static int runShop(Graphics graphics, int shopIndex, Scene scene) {
        currentShop = shopIndex;
        // prepareMenu and releaseMenu bracket the whole shop session.
        prepareMenu();
        int result = -2;
        String[] options = {"\u8d2d\u4e70\u5546\u54c1", "\u9000\u51fa\u5546\u5e97"};
        int buyOption = 0;
        hoverX = 0;
        hoverY = 0;
        boolean done = false;
        while (!done) {
            scene.draw(graphics);
            if (showMenu(graphics, "\u6b22\u8fce\u5149\u4e34", options, true, false) == buyOption) {
                runShopBuy(graphics, shopIndex);
                continue;
            }
            done = true;
        }
        releaseMenu();
        return currentShop;
    }

    private static void runShopBuy(Graphics graphics, int shopIndex) {
        // Row 0 of the shop's stock gives the item category, and row 1 gives the item ids passed
        // to CultivarRegistry.
        short category = GameContext.shopStock[shopIndex][0][0];
        boolean done = false;
        while (!done) {
            // The goods list is rebuilt on every pass so it is current after each dialog.
            Item[] goods = CultivarRegistry.getItems(category, GameContext.shopStock[shopIndex][1]);
            String[] names = new String[goods.length];
            String[] prices = new String[goods.length];
            String[] descriptions = new String[goods.length];
            byte[] fields = new byte[goods.length];
            for (int i = 0; i < goods.length; i++) {
                fields[i] = getItemField(category, goods[i]);
                names[i] = goods[i].name;
                prices[i] = String.valueOf(goods[i].price);
                descriptions[i] = goods[i].description;
                // In category 1, kind 3 items get their usable level appended to the description.
                if (category == 1 && goods[i].kind == 3) {
                    descriptions[i] = new StringBuffer().append(descriptions[i]).append(",").append(goods[i].level)
                            .append("\u7ea7\u53ef\u7528").toString();
                }
            }
            int choice = selectShopItem(graphics, goods, category);
            // A negative choice leaves the buy screen.
            if (choice >= 0) {
                // Category 0 goods open the dialog in mode 2; every other category uses mode 3.
                if (category == 0) {
                    showItemDialog(graphics, 2, goods[choice]);
                } else {
                    showItemDialog(graphics, 3, goods[choice]);
                }
                painter.flushGraphics();
                GameContext.tick();
                continue;
            }
            done = true;
        }
    }
}
