import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers for the menu screens. Every position is an offset from Screen.originX()
 * and Screen.originY(), so the layout moves with the view origin.
 */
public class UiRenderer {
    public static int state = 0;
    public static int selection = -1;
    public static int lightColor = 15654848;

    public static int redColor = 16711680;
    public static int darkColor = 2697245;
    public static Screen painter;
    public static final byte[][] SLOT_SIZES;
    // Screen height, limited to 204 on screens taller than 220.
    public static int cappedHeight;
    private static byte[] cachedData;
    private static Hero[] itemCache;
    static SelectionBox selectionBox;
    static String[] tabNames;

    static {
        // This is read once when the class loads, so GameContext.screen must already be set before
        // UiRenderer is first used.
        UiRenderer.painter = GameContext.screen;
        SLOT_SIZES = new byte[][]{{7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 10}};
        // This is computed once at class load, so later changes to Screen.screenHeight are not
        // picked up.
        UiRenderer.cappedHeight = (Screen.screenHeight > 220) ? 204 : Screen.screenHeight;
        UiRenderer.itemCache = null;
        UiRenderer.selectionBox = new SelectionBox("Selection_box", 0, true);

        // Six labels, matching the six icon columns and six label rows read in drawCategoryTabs.
        UiRenderer.tabNames = new String[]{"属性", "背包", "培育", "元婴", "任务", "系统"};
    }

    // Draws the 3x2 item grid of one category with its scroll bar and returns the index of the
    // highlighted item, or -1 when no item is highlighted.
    private static int drawSlotGrid(final Graphics graphics, final int column, final int row, final int scroll, final Hero hero, final int mode, final int filter, final int category) {
        graphics.setColor(10012579);
        graphics.fillRect(Screen.originX() + 9, Screen.originY() + 118, 83, 42);
        final Image corner = GameContext.loadImage("/ui/t30.png");
        UiRenderer.painter.drawImage(corner, Screen.originX() + 8, Screen.originY() + 118, Screen.transform(false, false), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX() + 17, Screen.originY() + 118, Screen.transform(true, false), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX() + 8, Screen.originY() + 139, Screen.transform(false, true), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX() + 17, Screen.originY() + 139, Screen.transform(true, true), 0);
        final Image categoryImage = GameContext.loadImage("/ui/t29.png");
        // The category image holds five equal frames side by side, so category must be 0 to 4.
        UiRenderer.painter.drawRegion(categoryImage, categoryImage.getWidth() / 5 * category, 0, categoryImage.getWidth() / 5, categoryImage.getHeight(), 0, Screen.originX() + 11, Screen.originY() + 127, 0);

        int visibleRow = 0;
        if (row < 2) {
            visibleRow = row;
        } else {
            // Once the cursor is past the first two rows, its on-screen row is taken relative to
            // the scroll, which makes item row scroll - 2 the first one shown. Example: scroll 4
            // and row 3 give visibleRow 1, and item rows 2 and 3 fill the two visible rows.
            visibleRow = row - (scroll - 2);
        }
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 3; ++j) {
                drawSlot(26 + j * 20, 118 + i * 22, false);
            }
        }
        // This is drawn after all six plain cells so the highlight sits on top of them.
        drawSlot(26 + column * 20, 118 + visibleRow * 22, true);
        final Image scrollBar = GameContext.loadImage("/ui/t27.png");
        graphics.setColor(9019268);
        graphics.fillRect(Screen.originX() + 86, Screen.originY() + 126, 7, 28);
        // The top and bottom caps share the upper half of the same strip, and the bottom one is
        // mirrored vertically.
        UiRenderer.painter.drawRegion(scrollBar, 0, 0, scrollBar.getWidth(), scrollBar.getHeight() / 2, Screen.transform(false, false), Screen.originX() + 86, Screen.originY() + 118, 0);
        UiRenderer.painter.drawRegion(scrollBar, 0, 0, scrollBar.getWidth(), scrollBar.getHeight() / 2, Screen.transform(false, true), Screen.originX() + 86, Screen.originY() + 152, 0);
        // The thumb uses the lower half of the strip and moves 20 pixels over cursor rows 0 to 15,
        // with integer division. For example, row 7 gives 140 / 15 = 9, so the thumb top lands at
        // originY + 135.
        UiRenderer.painter.drawRegion(scrollBar, 0, scrollBar.getHeight() / 2, scrollBar.getWidth(), scrollBar.getHeight() / 2, Screen.transform(false, false), Screen.originX() + 86, Screen.originY() + 126 + 20 * row / 15, 0);
        final Item[] items = GameContext.inventory.getItems(new int[]{category}, filter);
        final byte[] fields = new byte[items.length];
        int selected = -1;
        for (int k = 0; k < items.length; ++k) {
            fields[k] = getItemField(0, items[k]);
            // Only items whose row falls in the two visible rows are drawn, but every item is
            // still scanned for the highlight check below.
            if ((k / 3 - (scroll - 2) < 2) & (k / 3 - (scroll - 2) >= 0)) {
                drawGridItem(0, Screen.originX() + 28 + k % 3 * 20, Screen.originY() + 119 + (k / 3 - (scroll - 2)) * 22, items[k]);
            }
            // The highlighted item is the one in the cursor column whose item row equals the
            // visible row shifted back by the scroll. If no item sits there, selected stays -1.
            if ((k % 3 == column) & (k / 3 == visibleRow + (scroll - 2))) {
                drawItemInfo(items[k], true, Screen.originY() + 119 + (k / 3 - (scroll - 2)) * 22);
                selected = k;
            }
        }
        return selected;
    }

    private static void drawPanelFrame(final Graphics graphics, final int titleIndex) {
        graphics.setColor(3427911);
        graphics.fillRect(Screen.originX(), Screen.originY() + 21, Screen.viewWidth(), Screen.viewHeight() - 21);
        final Image titleImage = GameContext.loadImage("/ui/t7.png");
        final Image corner = GameContext.loadImage("/ui/t1.png");
        final Image banner = GameContext.loadImage("/ui/t2.png");
        UiRenderer.painter.drawImage(corner, Screen.originX(), Screen.originY(), Screen.transform(false, false), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX() + Screen.viewWidth() - corner.getWidth(), Screen.originY(), Screen.transform(true, false), 0);
        UiRenderer.painter.drawImage(banner, Screen.screenWidth / 2, Screen.originY(), Screen.transform(false, false), 17);
        // The title strip is six rows stacked vertically, so titleIndex must be 0 to 5. Anchor 17
        // is Graphics.HCENTER | Graphics.TOP, which centres the banner and title horizontally on
        // the screen width.
        UiRenderer.painter.drawRegion(titleImage, 0, titleIndex * titleImage.getHeight() / 6, titleImage.getWidth(), titleImage.getHeight() / 6, 0, Screen.screenWidth / 2 + 2, Screen.originY(), 17);
        graphics.setColor(0);
        // The frame spans x 0 to 175, 176 pixels. Each following colour pass draws lines one pixel
        // further in, building the border bevel from the outside inward.
        graphics.drawLine(Screen.originX(), Screen.originY() + 20, Screen.originX() + 175, Screen.originY() + 20);
        graphics.drawLine(Screen.originX(), Screen.originY() + Screen.viewHeight(), Screen.originX() + 175, Screen.originY() + Screen.viewHeight());
        graphics.drawLine(Screen.originX(), Screen.originY() + 20, Screen.originX(), Screen.originY() + Screen.viewHeight());
        graphics.drawLine(Screen.originX() + 175, Screen.originY() + 20, Screen.originX() + 175, Screen.originY() + Screen.viewHeight());
        graphics.setColor(803432);
        graphics.drawLine(Screen.originX(), Screen.originY() + 21, Screen.originX() + 175, Screen.originY() + 21);
        graphics.drawLine(Screen.originX(), Screen.originY() + Screen.viewHeight() - 1, Screen.originX() + 175, Screen.originY() + Screen.viewHeight() - 1);
        graphics.drawLine(Screen.originX() + 2, Screen.originY() + 20, Screen.originX() + 2, Screen.originY() + Screen.viewHeight());
        graphics.drawLine(Screen.originX() + 173, Screen.originY() + 20, Screen.originX() + 173, Screen.originY() + Screen.viewHeight());
        graphics.setColor(3427911);
        graphics.drawLine(Screen.originX(), Screen.originY() + 22, Screen.originX() + 175, Screen.originY() + 22);
        graphics.drawLine(Screen.originX(), Screen.originY() + Screen.viewHeight() - 2, Screen.originX() + 175, Screen.originY() + Screen.viewHeight() - 2);
        graphics.setColor(6981745);
        graphics.drawLine(Screen.originX() + 1, Screen.originY() + 20, Screen.originX() + 1, Screen.originY() + Screen.viewHeight());
        graphics.drawLine(Screen.originX() + 174, Screen.originY() + 20, Screen.originX() + 174, Screen.originY() + Screen.viewHeight());
        graphics.setColor(12968140);
        graphics.drawLine(Screen.originX(), Screen.originY() + 23, Screen.originX() + 175, Screen.originY() + 23);
        graphics.drawLine(Screen.originX(), Screen.originY() + Screen.viewHeight() - 3, Screen.originX() + 175, Screen.originY() + Screen.viewHeight() - 3);
        graphics.drawLine(Screen.originX() + 3, Screen.originY() + 20, Screen.originX() + 3, Screen.originY() + Screen.viewHeight());
        graphics.drawLine(Screen.originX() + 172, Screen.originY() + 20, Screen.originX() + 172, Screen.originY() + Screen.viewHeight());
        graphics.setColor(2115671);
        graphics.drawLine(Screen.originX(), Screen.originY() + 24, Screen.originX() + 175, Screen.originY() + 24);
        graphics.drawLine(Screen.originX(), Screen.originY() + Screen.viewHeight() - 4, Screen.originX() + 175, Screen.originY() + Screen.viewHeight() - 4);
        final Image frameCorner = GameContext.loadImage("/ui/t4.png");
        UiRenderer.painter.drawImage(frameCorner, Screen.originX(), Screen.originY() + 20, Screen.transform(false, false), 0);
        UiRenderer.painter.drawImage(frameCorner, Screen.originX() + 167, Screen.originY() + 20, Screen.transform(true, false), 0);
        UiRenderer.painter.drawImage(frameCorner, Screen.originX(), Screen.originY() + Screen.viewHeight() - 10, Screen.transform(false, true), 0);
        UiRenderer.painter.drawImage(frameCorner, Screen.originX() + 167, Screen.originY() + Screen.viewHeight() - 10, Screen.transform(true, true), 0);
        final Image border = GameContext.loadImage("/ui/t6.png");
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 2; ++j) {
                // Seven tiles per row, on two rows 162 pixels apart at y 26 and 188.
                UiRenderer.painter.drawImage(border, Screen.originX() + 5 + i * border.getWidth(), Screen.originY() + 26 + j * 162, 0, 0);
            }
        }
    }

    private static void drawTabs(final Graphics graphics, final int selected) {
        final Image labels = GameContext.loadImage("/ui/t20.png");
        // The tab count follows itemCache.length, and itemCache is null after class load, so it
        // must be assigned before this runs. The label strip has six rows: 0 to 2 for a selected
        // tab and 3 to 5 otherwise, so at most three tabs get their own labels.
        for (int i = 0; i < UiRenderer.itemCache.length; ++i) {
            if (i == selected) {
                final Image tab = GameContext.loadImage("/ui/t24.png");
                UiRenderer.painter.drawImage(tab, Screen.originX() + 5 + 46 * i, Screen.originY() + 26, 0, 0);
                UiRenderer.painter.drawRegion(labels, 0, i * labels.getHeight() / 6, labels.getWidth(), labels.getHeight() / 6, 0, Screen.originX() + 6 + i * (labels.getWidth() + 4), Screen.originY() + 27, 0);
            } else {
                final Image tab = GameContext.loadImage("/ui/t23.png");
                UiRenderer.painter.drawImage(tab, Screen.originX() + 5 + 46 * i, Screen.originY() + 26, 0, 0);
                UiRenderer.painter.drawRegion(labels, 0, (3 + i) * labels.getHeight() / 6, labels.getWidth(), labels.getHeight() / 6, 0, Screen.originX() + 6 + i * (labels.getWidth() + 4), Screen.originY() + 27, 0);
            }
        }
    }

    private static int selectSlot(final Graphics graphics, final int slot) {
        // These are the same six slot positions as in drawItemDetail: x is 7 or 70 for the two
        // columns, and y is 52, 73 or 94 down each column. slot must be 0 to 5. The slot's y
        // offset is returned after the highlight is drawn.
        final int[][] positions = {{7, 52}, {7, 73}, {7, 94}, {70, 52}, {70, 73}, {70, 94}};
        final int x = positions[slot][0];
        final int y = positions[slot][1];
        drawSlot(x, y, true);
        return y;
    }

    private static void drawItemDetail(final Graphics graphics, final int mode, final int heroIndex) {
        graphics.setColor(10012579);
        graphics.fillRect(Screen.originX() + 4, Screen.originY() + 49, 167, 134);
        graphics.setColor(0);
        graphics.drawRect(Screen.originX() + 4, Screen.originY() + 49, 167, 134);
        graphics.setColor(10012579);
        graphics.drawRect(Screen.originX() + 5, Screen.originY() + 50, 165, 132);
        graphics.setColor(2776905);
        graphics.drawRect(Screen.originX() + 6, Screen.originY() + 51, 163, 130);
        final Hero hero = UiRenderer.itemCache[heroIndex];
        graphics.setColor(4542531);
        graphics.drawRect(Screen.originX() + 18, Screen.originY() + 56, 65, 60);
        // Only hero indices 0 to 2 have a portrait; any other index draws the frame without one.
        if (heroIndex == 0) {
            final Image portrait = GameContext.loadImage("/ui/ui1.png");
            UiRenderer.painter.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), 0, Screen.originX() + 27, Screen.originY() + 52, 0);
        }
        if (heroIndex == 1) {
            final Image portrait = GameContext.loadImage("/ui/ui2.png");
            UiRenderer.painter.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), 0, Screen.originX() + 27, Screen.originY() + 52, 0);
        }
        if (heroIndex == 2) {
            final Image portrait = GameContext.loadImage("/ui/ui3.png");
            UiRenderer.painter.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), 0, Screen.originX() + 27, Screen.originY() + 52, 0);
        }
        final int[][] positions = {{7, 52}, {7, 73}, {7, 94}, {70, 52}, {70, 73}, {70, 94}};
        drawSlot(positions[0][0], positions[0][1], false);
        drawSlot(positions[1][0], positions[1][1], false);
        drawSlot(positions[2][0], positions[2][1], false);
        drawSlot(positions[3][0], positions[3][1], false);
        drawSlot(positions[4][0], positions[4][1], false);
        drawSlot(positions[5][0], positions[5][1], false);
        final String[] slots = new String[16];
        // Sixteen equipment indices are queried, but each item is placed by its own slot field.
        // That field must be 0 to 5 to index positions, and two items with the same slot draw over
        // each other.
        for (int i = 0; i < slots.length; ++i) {
            final Item equipped = hero.getEquipped(i);
            if (equipped != null) {
                drawEquippedItem(0, Screen.originX() + positions[equipped.slot][0] + 2, Screen.originY() + positions[equipped.slot][1] + 1, equipped);
            }
        }
        final Image moneyIcon = GameContext.loadImage("/ui/t19.png");
        UiRenderer.painter.drawImage(moneyIcon, Screen.originX() + 50, Screen.originY() + Screen.viewHeight() - 17, 0, 0);
        // The money value is drawn as digits through encodeSymbols and drawNumber, not as a plain
        // string.
        drawNumber(graphics, 2, 0, encodeSymbols(String.valueOf(GameContext.inventory.money)), Screen.originX() + 78, Screen.originY() + Screen.viewHeight() - 15, 0);
    }

    public static void drawSlot(final int x, final int y, final boolean selected) {
        if (selected) {
            // The box is placed 8 pixels right and 18 pixels below the cell origin. It advances
            // one animation frame per call, so drawing a highlighted cell twice in one frame runs
            // the animation twice as fast.
            UiRenderer.selectionBox.x = Screen.originX() + x + 10 - 2;
            UiRenderer.selectionBox.y = Screen.originY() + y + 20 - 2;
            UiRenderer.selectionBox.paint(GameContext.graphics, 0, 0);
            UiRenderer.selectionBox.nextFrame();
        } else {
            // The unselected cell is built in layers. First an 18x18 fill at (x+1, y+1), then an
            // outer border on x, x+19, y and y+18. Next an inner border one pixel in, and finally
            // the corner image mirrored into each corner.
            GameContext.graphics.setColor(6384968);
            GameContext.graphics.fillRect(Screen.originX() + x + 1, Screen.originY() + y + 1, 18, 18);
            GameContext.graphics.setColor(5355601);
            GameContext.graphics.drawLine(Screen.originX() + x, Screen.originY() + y + 1, Screen.originX() + x, Screen.originY() + y + 18);
            GameContext.graphics.drawLine(Screen.originX() + x + 19, Screen.originY() + y + 1, Screen.originX() + x + 19, Screen.originY() + y + 18);
            GameContext.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y, Screen.originX() + x + 19, Screen.originY() + y);
            GameContext.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y + 18, Screen.originX() + x + 19, Screen.originY() + y + 18);
            GameContext.graphics.setColor(1587224);
            GameContext.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y + 1, Screen.originX() + x + 1, Screen.originY() + y + 17);
            GameContext.graphics.drawLine(Screen.originX() + x + 18, Screen.originY() + y + 1, Screen.originX() + x + 18, Screen.originY() + y + 17);
            GameContext.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y + 1, Screen.originX() + x + 18, Screen.originY() + y + 1);
            GameContext.graphics.drawLine(Screen.originX() + x + 1, Screen.originY() + y + 17, Screen.originX() + x + 18, Screen.originY() + y + 17);
            final Image corner = GameContext.loadImage("/ui/t3.png");
            UiRenderer.painter.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), 0, Screen.originX() + x, Screen.originY() + y, 0);
            UiRenderer.painter.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(false, true), Screen.originX() + x, Screen.originY() + y + 19 - corner.getHeight(), 0);
            UiRenderer.painter.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(true, false), Screen.originX() + x + 20 - corner.getWidth(), Screen.originY() + y, 0);
            UiRenderer.painter.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.transform(true, true), Screen.originX() + x + 20 - corner.getWidth(), Screen.originY() + y + 19 - corner.getHeight(), 0);
        }
    }

    // Returns 1 to equip, 2 to replace, 3 to unequip and 0 when cancelled.
    private static int showItemMenu(final Graphics graphics, final Hero hero, final int slot) {
        int done = 0;
        // For an empty slot every result returns. For an occupied slot only results 0 to 2 return,
        // and any other result from showMenu falls out of the switch and shows the menu again.
        while (done == 0) {
            final String[] equippedOptions = {"替换", "卸下", "取消"};
            final String[] emptyOptions = {"装备", "取消"};
            if (hero.getEquipped(slot) != null) {
                switch (showMenu(graphics, null, equippedOptions, true, false, hero, slot)) {
                    case 0: {
                        return 2;
                    }
                    case 1: {
                        return 3;
                    }
                    case 2: {
                        return 0;
                    }
                }
            } else if (showMenu(graphics, null, emptyOptions, true, false, hero, slot) == 0) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    private static void drawCategoryTabs(final Graphics graphics, final String label, final int selected) {
        if (Screen.alphaEnabled) {
            // The ARGB value here is 0xCC98C7A3. That is the same RGB as the opaque fallback
            // 10012579 (0x98C7A3) with alpha 0xCC, about 80 percent coverage, so keep both colours
            // in step when changing either.
            fillColorRect(Screen.originX(), Screen.originY() + 57, 176, 75, -862402653);
        } else {
            GameContext.graphics.setColor(10012579);
            GameContext.graphics.fillRect(Screen.originX(), Screen.originY() + 57, 176, 75);
        }
        graphics.setColor(803432);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 57, Screen.originX() + 116, Screen.originY() + 57);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 131, Screen.originX() + 116, Screen.originY() + 131);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 61, Screen.originX() + 116, Screen.originY() + 61);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 127, Screen.originX() + 116, Screen.originY() + 127);
        graphics.drawLine(Screen.originX(), Screen.originY() + 74, Screen.originX(), Screen.originY() + 114);
        graphics.drawLine(Screen.originX() + 1, Screen.originY() + 74, Screen.originX() + 1, Screen.originY() + 114);
        graphics.drawLine(Screen.originX() + 174, Screen.originY() + 74, Screen.originX() + 174, Screen.originY() + 114);
        graphics.drawLine(Screen.originX() + 175, Screen.originY() + 74, Screen.originX() + 175, Screen.originY() + 114);
        graphics.setColor(10012579);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 58, Screen.originX() + 116, Screen.originY() + 58);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 130, Screen.originX() + 116, Screen.originY() + 130);
        graphics.setColor(5355601);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 59, Screen.originX() + 116, Screen.originY() + 59);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 129, Screen.originX() + 116, Screen.originY() + 129);
        graphics.setColor(1719375);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 60, Screen.originX() + 116, Screen.originY() + 60);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 128, Screen.originX() + 116, Screen.originY() + 128);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 67, Screen.originX() + 116, Screen.originY() + 67);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 121, Screen.originX() + 116, Screen.originY() + 121);
        graphics.setColor(3107410);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 62, Screen.originX() + 116, Screen.originY() + 62);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 125, Screen.originX() + 116, Screen.originY() + 125);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 57, Screen.originX() + 116, Screen.originY() + 57);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 124, Screen.originX() + 116, Screen.originY() + 124);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 66, Screen.originX() + 116, Screen.originY() + 66);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 122, Screen.originX() + 116, Screen.originY() + 122);
        final Image corner = GameContext.loadImage("/ui/t14.png");
        UiRenderer.painter.drawImage(corner, Screen.originX(), Screen.originY() + 57, Screen.transform(false, false), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX() + 116, Screen.originY() + 57, Screen.transform(true, false), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX(), Screen.originY() + 115, Screen.transform(false, true), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX() + 116, Screen.originY() + 115, Screen.transform(true, true), 0);
        for (int i = 0; i < UiRenderer.tabNames.length; ++i) {
            if (i == selected) {
                // The icon sheet is six columns by two rows, with the top row for the selected tab
                // and the bottom row for the others. The label sheet is two columns by six rows,
                // with the right column for the selected tab and the left column otherwise. Both
                // sheets must match the six entries of tabNames.
                final Image icons = GameContext.loadImage("/ui/t12.png");
                UiRenderer.painter.drawRegion(icons, i * icons.getWidth() / 6, 0, icons.getWidth() / 6, icons.getHeight() / 2, 0, Screen.originX() + 3 + i * icons.getWidth() / 6, Screen.originY() + 71, 0);
                final Image labels = GameContext.loadImage("/ui/t42.png");
                UiRenderer.painter.drawRegion(labels, labels.getWidth() / 2, i * labels.getHeight() / 6, labels.getWidth() / 2, labels.getHeight() / 6, 0, Screen.originX() + 7 + i * 28, Screen.originY() + 106, 0);
            } else {
                final Image icons = GameContext.loadImage("/ui/t12.png");
                UiRenderer.painter.drawRegion(icons, i * icons.getWidth() / 6, icons.getHeight() / 2, icons.getWidth() / 6, icons.getHeight() / 2, 0, Screen.originX() + 3 + i * icons.getWidth() / 6, Screen.originY() + 71, 0);
                final Image labels = GameContext.loadImage("/ui/t42.png");
                UiRenderer.painter.drawRegion(labels, 0, i * labels.getHeight() / 6, labels.getWidth() / 2, labels.getHeight() / 6, 0, Screen.originX() + 7 + i * 28, Screen.originY() + 106, 0);
            }
        }
    }

    private static byte getItemField(final int field, final Item item) {
        byte value = -1;
        // Field 0 gives typeId, and field 1 gives the value matching variant 0, 1 or 2. Any other
        // field or variant returns -1.
        if (field == 0) {
            value = item.typeId;
        } else if (field == 1) {
            if (item.variant == 0) {
                value = item.firstValue;
            }
            if (item.variant == 1) {
                value = item.secondValue;
            }
            if (item.variant == 2) {
                value = item.thirdValue;
            }
        }
        return value;
    }
}
