import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiRenderer {
    public static int cursor = 0;
    public static int infoMode = -1;
    public static int highlightColor = 0xff0000;
    public static int panelColor = 0x29281d;
    public static int offset = 0;
    /**
     * Captured once at class load. A later change to GameContext.mainScreen does not reach this
     * field.
     */
    public static Screen painter = GameContext.mainScreen;

    public static final byte[][] digitSizesAlt = new byte[][]{{7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 9}};

    private static final String[] fallbackIconPaths =
            {"/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png", "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"};

    /**
     * Screens taller than 220 px get a fixed 204 px panel. Smaller screens use their full height.
     */
    public static int panelHeight = Screen.height > 220 ? 204 : Screen.height;
    private static Hero[] itemCache = null;

    static SelectionBox selectionBox = new SelectionBox("Selection_box", 0, true);
    static String[] tabNames = new String[]{"属性", "背包", "培育", "元婴", "任务", "系统"};

    private static final int[] attrColors = new int[]{0xF5F3DD, 0x5F5D4B, 0xF5F3DD};
    private static final String[] categoryNames = new String[]{"药品", "装备", "宝物", "任务"};



    /**
     * Draws one 16x16 icon with no count. i picks the sheet: 0 equipment, 1 potions, 2 treasures.
     * A potion or treasure id outside its list draws nothing.
     */
    private static void drawItemSlot(int i, int x, int y, Item item) {
        int srcX = 0;
        int iconX = 0;
        if (i == 0) {
            Object o = null;
            Image tmpImg;
            int srcY;
            // Ids from 135 use the set sheet. 135 to 139 each get their own column, e.g. 137 ->
            // srcX 32. Then every three ids share one column, 140-142 -> 80 up to 149-151 -> 128.
            // Ids above 151 stay at column 0.
            if (item.id >= 135) {
                tmpImg = GameContext.loadImage("/ui/taozhuang.png");
                if (item.id < 140) {
                    srcX = (item.id - 135) * 16;
                } else if (item.id >= 140 && item.id <= 142) {
                    srcX = 80;
                } else if (item.id >= 143 && item.id <= 145) {
                    srcX = 96;
                } else if (item.id >= 146 && item.id <= 148) {
                    srcX = 112;
                } else if (item.id >= 149 && item.id <= 151) {
                    srcX = 128;
                }
                srcY = 0;
            } else {
                tmpImg = GameContext.loadImage("/ui/zhuangbei1.png");
                srcX = item.spriteX * 16;
                srcY = item.spriteY * 16;
            }
            GameContext.graphics.drawRegion(tmpImg, srcX, srcY, 16, 16, 0, x, y, 0);
        } else if ((i == 1) & ((item.id == 0)
                | (item.id == 1)
                | (item.id == 2)
                | (item.id == 3)
                | (item.id == 4)
                | (item.id == 5)
                | (item.id == 6)
                | (item.id == 7)
                | (item.id == 9)
                | (item.id == 10)
                | (item.id == 11)
                | (item.id == 12)
                | (item.id == 13)
                | (item.id == 14))
                ) {
            Image tmpImg = GameContext.loadImage("/ui/yaopin.png");
            iconX = item.potionIcon * 16;
            srcX = 16;
            GameContext.graphics.drawRegion(tmpImg, iconX, 0, 16, 16, 0, x, y, 0);

        } else if ((i == 2) & ((item.id == 8)
                | (item.id == 15)
                | (item.id == 16)
                | (item.id == 17)
                | (item.id == 18)
                | (item.id == 19)
                | (item.id == 20))
                ) {
            Image tmpImg = GameContext.loadImage("/ui/baowu.png");
            iconX = item.gemIcon * 16;
            srcX = 16;
            GameContext.graphics.drawRegion(tmpImg, iconX, 0, 16, 16, 0, x, y, 0);

        }
    }

    /**
     * Same icon choice as drawItemSlot, plus i 3 for mission items and i 4 for skills. The count
     * is drawn at the slot's lower right, x + 15 and y + 10. Skills get no count.
     */
    private static void drawItemSlotWithCount(int i, int x, int y, Item item) {
        int srcX = 0;
        int iconSize = 0;
        if (i == 4) {
            Image tmpImg = GameContext.loadImage("/ui/jineng.png");
            // Skill icons are laid out by id, 16 px per id in one strip.
            int iconX = item.id * 16;
            iconSize = 16;
            GameContext.graphics.drawRegion(tmpImg, iconX, 0, iconSize, 16, 0, x, y, 0);
        } else if (i == 0) {
            Object o = null;
            Image tmpImg;
            int srcY;
            if (item.id >= 135) {
                tmpImg = GameContext.loadImage("/ui/taozhuang.png");
                if (item.id < 140) {
                    srcX = (item.id - 135) * 16;
                } else if (item.id >= 140 && item.id <= 142) {
                    srcX = 80;
                } else if (item.id >= 143 && item.id <= 145) {
                    srcX = 96;
                } else if (item.id >= 146 && item.id <= 148) {
                    srcX = 112;
                } else if (item.id >= 149 && item.id <= 151) {
                    srcX = 128;
                }
                srcY = 0;
            } else {
                tmpImg = GameContext.loadImage("/ui/zhuangbei1.png");
                srcX = item.spriteX * 16;
                srcY = item.spriteY * 16;
            }
            iconSize = 16;
            GameContext.graphics.drawRegion(tmpImg, srcX, srcY, 16, 16, 0, x, y, 0);
            drawDigits(GameContext.graphics, 2, 0, encodeSymbols(String.valueOf(item.count)), x + 15, y + 10, 1);


        } else if ((i == 1) & ((item.id == 0)
                | (item.id == 1)
                | (item.id == 2)
                | (item.id == 3)
                | (item.id == 4)
                | (item.id == 5)
                | (item.id == 6)
                | (item.id == 7)
                | (item.id == 9)
                | (item.id == 10)
                | (item.id == 11)
                | (item.id == 12)
                | (item.id == 13)
                | (item.id == 14))
                ) {
            Image tmpImg = GameContext.loadImage("/ui/yaopin.png");
            int iconX = item.potionIcon * 16;
            iconSize = 16;
            GameContext.graphics.drawRegion(tmpImg, iconX, 0, 16, 16, 0, x, y, 0);
            drawDigits(GameContext.graphics, 2, 0, encodeSymbols(String.valueOf(item.count)), x + 15, y + 10, 1);


        } else if ((i == 2) & ((item.id == 8)
                | (item.id == 15)
                | (item.id == 16)
                | (item.id == 17)
                | (item.id == 18)
                | (item.id == 19)
                | (item.id == 20))
                ) {
            Image tmpImg = GameContext.loadImage("/ui/baowu.png");
            int iconX = item.gemIcon * 16;
            iconSize = 16;
            GameContext.graphics.drawRegion(tmpImg, iconX, 0, 16, 16, 0, x, y, 0);
            drawDigits(GameContext.graphics, 2, 0, encodeSymbols(String.valueOf(item.count)), x + 15, y + 10, 1);

        } else if (i == 3) {
            Image tmpImg = GameContext.loadImage("/ui/missionitem.png");
            int iconX = item.missionIcon * 16;
            iconSize = 16;
            GameContext.graphics.drawRegion(tmpImg, iconX, 0, 16, 16, 0, x, y, 0);
            drawDigits(GameContext.graphics, 2, 0, encodeSymbols(String.valueOf(item.count)), x + 15, y + 10, 1);

        }
    }

    /**
     * Modal grid of 6 columns with four visible rows. The loop ends only on cancel, which returns
     * -1. Confirm opens the trade dialog for the item under the cursor and stays in the loop.
     */
    private static int showItemList(Graphics g, Item[] itemList, int mode) {
        Item[] items = GameContext.inventory.getItems(new int[]{1, 0}, true);

        int result = -1;
        int cols = 4;
        int row = 0;
        int col = 0;
        int selectRow = 0;
        int visibleWindowTop = 0;
        int done = 0;
        while (done == 0) {
            Screen.poll();
            if (Screen.anyPressed()) {
                // Linear index is row * 6 + col, e.g. row 2 col 3 -> 15. Cells past the end of the
                // list ignore confirm.
                if (selectRow * 6 + col < itemList.length) {
                    if (mode == 0) {
                        showTradeDialog(g, 2, itemList[selectRow * 6 + col]);
                    } else {
                        showTradeDialog(g, 3, itemList[selectRow * 6 + col]);
                    }
                }
            } else {
                if (Screen.cancelPressed()) {
                    return -1;
                } else if (Screen.isPressed(1)) {
                    // Moving above the first visible row pulls the view up by one.
                    if (selectRow > 0 && --selectRow < visibleWindowTop) {
                        visibleWindowTop--;
                    }
                } else if (Screen.isPressed(16)) {
                    if (selectRow < itemList.length - 1) {
                        selectRow++;
                        // Keeps the cursor within the four visible rows (offset 0..3) by scrolling
                        // down one row.
                        if (selectRow - visibleWindowTop > 3 && visibleWindowTop < itemList.length - 1) {
                            visibleWindowTop++;
                        }
                    }
                } else if (Screen.isPressed(64)) {
                    if (col > 0) {
                        col--;
                    }
                } else if (Screen.isPressed(4) && col < 5) {
                    col++;
                }
            }
            // The frame is closed before drawing, and flush must come before present for the grid
            // to reach the display.
            Screen.endFrame();
            row++;
            drawPanelFrame(g, visibleWindowTop, itemList.length);

            for (int line = 0; line < 4; ++line) {
                int idx;
                int slotX;
                for (idx = 0; idx < 6; ++idx) {
                    slotX = 15 + idx * 25;
                    int slotY = 35 + 25 * line;
                    drawSlot(slotX, slotY, false);
                }

                for (idx = 0; idx < itemList.length; ++idx) {

                    if ((idx / 4 - visibleWindowTop < 5) & (idx / 6 - visibleWindowTop >= 0)) {
                        if (mode == 1) {
                            for (int owned = 0; owned < items.length; owned++) {
                                if (items[owned].id == 8) {
                                    drawItemSlot(2,
                                            Screen.getX() + 17 + idx % 6 * 25,
                                            Screen.getY() + 37 + (idx / 6 - visibleWindowTop) * 25, itemList[idx]);
                                } else {

                                    drawItemSlot(1,
                                            Screen.getX() + 17 + idx % 6 * 25,
                                            Screen.getY() + 37 + (idx / 6 - visibleWindowTop) * 25, itemList[idx]);
                                }
                            }
                        } else if (mode == 0) {
                            drawItemSlot(0,
                                    Screen.getX() + 17 + idx % 6 * 25,
                                    Screen.getY() + 37 + (idx / 6 - visibleWindowTop) * 25, itemList[idx]);

                        }
                    }
                }

                // The highlight is drawn after the icons so it stays on top of the selected cell.
                if (selectRow == visibleWindowTop + line) {
                    int cursorX = 15 + 25 * col;
                    int cursorY = 35 + 25 * line;
                    drawSlot(cursorX, cursorY, true);
                }
            }
            // Value and description are shown only when the cursor is on an existing item.
            for (int idx = 0; idx < itemList.length; idx++) {
                if (selectRow * 6 + col == idx) {
                    drawRealmValue(g, itemList[idx]);
                    drawItemDescBox(itemList[idx], false, infoMode);

                }

            }


            painter.flush();
            GameContext.present();
        }
        return result;
    }

    private static int showEquipMenu(Graphics g) {
        int selection = 0;
        // The return value follows the order of these labels: 0 is the first entry.
        return runListMenu(g, null, new String[]{"装备", "出售", "取消"}, true, false);
    }

    private static int showUseMenu(Graphics g) {
        int selection = 0;
        return runListMenu(g, null, new String[]{"使用", "出售", "取消"}, true, false);
    }

    private static int showSellMenu(Graphics g) {
        int selection = 0;
        return runListMenu(g, null, new String[]{"出售", "取消"}, true, false);
    }

    /**
     * Bag screen loop. activeArea 0 means the tab row has focus and 1 means the item grid does.
     * Every exit goes through cancel on the tab row, and the method always returns false.
     */
    private static boolean runItemPanel(Graphics graphics, int heroCount) {
        int rows = 20;
        int result = 0;
        int selectedSlotIndex = -1;
        int pageStart = 0;
        int selectedCol = 0;
        int selectedRow = 0;
        int activeArea = 0;
        int scrollRow = 5;
        int height = 64;

        while (result == 0) {
            GameContext.scene.render(graphics);
            drawPanelBackground(graphics, heroCount);
            drawItemTabs(graphics, pageStart);
            drawItemPanelFrame(graphics, selectedCol, selectedRow, scrollRow, rows, height, pageStart);
            drawArrowPair(graphics, Screen.getX(), Screen.height - Screen.getY(), Screen.width - Screen.getX() * 2, 0, true, true, false);
            Screen.poll();
            // The first confirm only moves focus from the tabs into the grid. Later confirms open
            // the action menu for the selected slot. Tab 3 has no action.
            if (Screen.anyPressed()) {
                if (activeArea == 0) {
                    ++activeArea;
                } else if (activeArea == 1) {
                    if (pageStart==0){
                        Item[] items=GameContext.inventory.getItems(new int[]{0}, true);

                        // -1 from findSlotIndex means no slot is selected. Indexes past the
                        // filtered list, and null entries, are also ignored.
                        if (selectedSlotIndex==-1||selectedSlotIndex >= items.length || items[selectedSlotIndex] == null) {

                        } else {

                            switch (showUseMenu(graphics)) {
                                // Case numbers are the positions of the labels in the array passed
                                // by showUseMenu. Any other return, including the last label, does
                                // nothing.
                                case 0:
                                    Hero target = chooseShopItem(graphics);
                                    if (target == null || selectedSlotIndex == -1) {
                                        break;
                                    }

                                    // The effect is applied first and then one unit is removed by
                                    // id. A refusal from canUse leaves the inventory as it was.
                                    if (target.canUse(1, items[selectedSlotIndex])) {
                                        target.applyItemEffect(GameContext.inventory, items[selectedSlotIndex]);
                                        GameContext.inventory.removeItem(items[selectedSlotIndex].id, 1);
                                        showMessageBox(graphics, "使用成功", 10, 2);
                                    } else {
                                        showMessageBox(graphics, "未使用", 10, 2);
                                    }


                                    break;
                                // Falls into the empty default, so a sell ends the switch here.
                                case 1:

                                    if (selectedSlotIndex != -1) {
                                        showTradeDialog(graphics, 1, items[selectedSlotIndex]);
                                    }
                                default:



                            }

                        }
                    }else if (pageStart==1){

                        // Same filter as tab 1 in drawItemPanelFrame and in the info box below, so
                        // the index refers to the same item.
                        Item[] items=GameContext.inventory.getItems(new int[]{1,2,0,4,3});
                        if (selectedSlotIndex==-1||selectedSlotIndex >= items.length || items[selectedSlotIndex] == null) {

                        } else {

                            switch (showEquipMenu(graphics)) {
                                case 0:

                                    Hero target = chooseShopItem(graphics);
                                    if (target == null || selectedSlotIndex == -1) {
                                        break;
                                    }

                                    if (target.canUse(0, items[selectedSlotIndex])) {
                                        target.equipItem(items[selectedSlotIndex].equipSlot, items[selectedSlotIndex]);
                                        showMessageBox(graphics,
                                            new StringBuffer().append("装备了").append(items[selectedSlotIndex].name).toString(),
                                                10, 2);
                                        // A successful equip hands focus back to the tab row.
                                        --activeArea;
                                    } else {
                                        showMessageBox(graphics,
                                                new StringBuffer().append(items[selectedSlotIndex].name).append("装不上").toString(),
                                                10, 2);
                                    }


                                    break;
                                case 1:


                                showTradeDialog(graphics, 0, items[selectedSlotIndex]);
                                default:
                                }

                        }
                    }else if (pageStart==2) {
                        Item[] items=GameContext.inventory.getItems(new int[]{1},true);
                        if (selectedSlotIndex==-1||selectedSlotIndex >= items.length || items[selectedSlotIndex] == null) {

                        } else {
                            switch (showSellMenu(graphics)) {
                                case 0:
                                    showTradeDialog(graphics, 1, items[selectedSlotIndex]);
                                default:

                            }


                        }
                    }
                }
            } else if (Screen.cancelPressed()) {
                // Leaving the grid resets the cursor to the top-left slot. It does not reset
                // scrollRow.
                if (activeArea == 1) {
                    --activeArea;
                    selectedCol = 0;
                    selectedRow = 0;
                } else {
                    result = 1;
                }
            }

            switch (activeArea) {
                case 0:
                    if (Screen.isPressed(64)) {
                        // Tabs clamp to 0..3, the range of categoryNames, with no wrap-around.
                        pageStart = TextUtil.clamp(pageStart - 1, 0, categoryNames.length - 1);
                    } else if (Screen.isPressed(4)) {
                        pageStart = TextUtil.clamp(pageStart + 1, 0, categoryNames.length - 1);
                    }
                    break;
                case 1:
                    if (Screen.isPressed(64)) {
                        if (selectedCol > 0) {
                            --selectedCol;
                        }
                    } else if (Screen.isPressed(4)) {
                        if (selectedCol < 5) {
                            ++selectedCol;
                        }
                    } else if (Screen.isPressed(1)) {
                        if (selectedRow > 0) {
                            --selectedRow;
                        }
                        // Checked after the decrement. Once the cursor is back above row 4, the
                        // view no longer scrolls up.
                        if ((selectedRow>=4)){
                            --scrollRow;
                        }
                    } else if (Screen.isPressed(16)) {
                        if (selectedRow < rows-1) {
                            ++selectedRow;

                        }
                        // The view starts following the cursor only after it passes row 4, the
                        // last row visible with scrollRow 5. scrollRow never exceeds rows.
                        if ((selectedRow > 4) & (scrollRow< rows)) {
                                ++scrollRow;
                        }
                    }
                    // Re-derived on every grid frame from cursor, scroll and tab. It stays stale
                    // after focus returns to the tabs.
                    selectedSlotIndex = findSlotIndex(graphics, selectedCol, selectedRow,scrollRow,rows,height,pageStart);

                default:
            }


            if (selectedSlotIndex != -1) {


                if ((activeArea == 1)) {
                    if (pageStart==0){

                        drawItemDescBox(GameContext.inventory.getItems(new int[]{0}, true)[selectedSlotIndex], false, infoMode);
                    }
                    if (pageStart==1){

                        drawItemInfoBox(GameContext.inventory.getItems(new int[]{1,2,0,4,3})[selectedSlotIndex], false, infoMode);
                    }
                    if (pageStart==2){

                        drawItemDescBox(GameContext.inventory.getItems(new int[]{1},true)[selectedSlotIndex],false, infoMode);
                    }
                    if (pageStart==3){

                        drawItemDescBox(GameContext.inventory.getItems(new int[]{2},true)[selectedSlotIndex], false, infoMode);
                    }
                }
            }


            // The frame is closed before flush and present, so keys read by the next poll start
            // fresh.
            Screen.endFrame();
            painter.flush();
            GameContext.present();
        }
        return false;
    }

    /**
     * Draws the 6x5 grid of the bag panel, its scroll bar and the icons of the tab's visible rows.
     * Rows shown are scrollRow - 5 through scrollRow - 1, so the starting scrollRow of 5 shows
     * rows 0 to 4.
     */
    private static void drawItemPanelFrame(Graphics g, int x, int y, int scrollRow, int rows,int height, int tab) {
        drawFramedBox(g, 6, 48, 170, 181);

            for (int gridRow = 0; gridRow < 5; gridRow++) {
                for (int gridCol = 0; gridCol < 6; ++gridCol) {
                    int slotX = 12 + gridCol * 24;
                    int slotY = 56 + 24 * gridRow;
                    drawSlot(slotX, slotY, false);
                }
            }

            Image arrowImg = GameContext.loadImage("/ui/t27.png");
            int trackHeight = 102;
            g.setColor(9019268);
            g.fillRect(Screen.getX() + 158, Screen.getY() + 62, 5, trackHeight);
            painter.drawImage(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight() / 2, Screen.getFlip(false, false), Screen.getX() + 157, Screen.getY() + 54, 0);
            painter.drawImage(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight() / 2, Screen.getFlip(false, true), Screen.getX() + 157, Screen.getY() + 160, 0);
            // Thumb offset is (scrollRow - 5) * (102 / (rows - 5)) with integer division. With
            // rows = 20 the step is 6, so scrollRow 5 puts it at 62 and scrollRow 20 at 152. rows
            // must stay above 5 or this divides by zero.
            painter.drawImage(arrowImg, 0, arrowImg.getHeight() / 2, arrowImg.getWidth(), arrowImg.getHeight() / 2, Screen.getFlip(false, false), Screen.getX() + 157, Screen.getY() + 62 + (scrollRow - 5) * (trackHeight / (rows - 5)), 0);
        if (tab==0) {
            // Each tab's getItems filter must match the one runItemPanel uses for the same tab.
            // selectedSlotIndex indexes this list in both places.
            Item[] items = GameContext.inventory.getItems(new int[]{0}, true);
            int[] fields = new int[items.length];

            for (int idx = 0; idx < items.length; ++idx) {
                fields[idx] = getItemField(1, items[idx]);


                // Six items per row. Example: idx 13 with scrollRow 6 is row 2, drawn at visible
                // row 1, so x 14 + 24 and y 58 + 24. The icon sits 2 px inside the slot drawn at
                // 12/56.
                if ((idx / 6 - (scrollRow - 5) < 5) & (((idx / 6 - (scrollRow - 5)) >= 0))) {
                    drawItemSlotWithCount(1,

                            Screen.getX() + 14 + idx % 6 * 24, Screen.getY() + 58 + (idx / 6 - (scrollRow - 5)) * 24, items[idx]
                    );
                }
            }
        }
        if (tab==1) {
            Item[] items = null;
            items = GameContext.inventory.getItems(new int[]{1,2,0,4,3});
            int[] fields = new int[items.length];
            for (int idx = 0; idx < items.length; ++idx) {
                fields[idx] = getItemField(0, items[idx]);
                if ((idx / 6 - (scrollRow - 5) < 5) & (((idx / 6 - (scrollRow - 5)) >= 0))) {
                    drawItemSlotWithCount(0,

                            Screen.getX() + 14 + idx % 6 * 24, Screen.getY() + 58 + (idx / 6 - (scrollRow - 5)) * 24, items[idx]
                    );
                }
            }
        }

        if (tab==2) {
            Item[] items = GameContext.inventory.getItems(new int[]{1},true);
            int[] fields = new int[items.length];
            for (int idx = 0; idx < items.length; ++idx) {
                fields[idx] = getItemField(1, items[idx]);
                if ((idx / 6 - (scrollRow - 5) < 5) & (((idx / 6 - (scrollRow - 5)) >= 0))) {
                    drawItemSlotWithCount(2,

                            Screen.getX() + 14 + idx % 6 * 24, Screen.getY() + 58 + (idx / 6 - (scrollRow - 5)) * 24, items[idx]
                    );
                }
            }
        }

        if (tab==3) {
            Item[] items = GameContext.inventory.getItems(new int[]{2},true);
            int[] fields = new int[items.length];
            for (int idx = 0; idx < items.length; ++idx) {
                fields[idx] = getItemField(1, items[idx]);
                if ((idx / 6 - (scrollRow - 5) < 5) & (((idx / 6 - (scrollRow - 5)) >= 0))) {
                    drawItemSlotWithCount(3,

                            Screen.getX() + 14 + idx % 6 * 24, Screen.getY() + 58 + (idx / 6 - (scrollRow - 5)) * 24, items[idx]
                    );
                }
            }
        }

    }

}
