import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 界面渲染器 — 负责 UI 绘制操作
 * 包括：物品选择、物品浏览、滚动条、属性条、面板边框等
 */
public class UiRenderer {

    public static int menuIndex = 0;
    public static int compareSlot = -1;
    public static int textColor = 15654848;
    public static int warnColor = 16711680;
    public static int shadowColor = 2697245;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int tickCount = 0;
    public static boolean dialogOpen = false;
    /**
     * This field is captured once when the class initialises. A later reassignment of Game.screen
     * is not seen here.
     */
    public static Screen screen = Game.screen;

    // 各套数字字体的字符尺寸 {宽, 高}
    public static final byte[][] DIGIT_SIZES = {{7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 9}};
    private static final String[] DIGIT_IMAGE_PATHS = {"/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
            "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"};
    private static final String[] DIGIT_IMAGE_PATHS_ALT = {"/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
            "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"};

    // 对话框高度（屏幕高度超过 220 时固定为 204）
    public static int dialogHeight = Screen.height > 220 ? 204 : Screen.height;
    public static int dialogX = (Screen.width - panelWidth) / 2; // 居中对齐

    // 菜单选项文本
    private static final String[] MENU_OPTIONS = {"存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏"};

    private static final int[] FRAME_COLORS = {16118749, 6249803, 16118749};
    private static Image mapImage;
    // 震屏时每帧的偏移量
    private static final int[] markerShakeIntensity = {15, 0, -9, 0, 6, 0, -3};
    private static boolean blackScreen = false;
    private static int markerShakeFrames = 0;
    private static boolean markerShakeY = false;
    private static boolean markerShakeX = false;
    private static int screenShakeFrames = 0;
    private static int screenShakeColor = 0;

    /**
     * 渲染英雄属性条（HP/MP）到屏幕底部
     */
    private static void drawHeroStats(Graphics g, Hero hero) {
        // {{当前 HP, 当前 MP}, {最大 HP, 最大 MP}}
        int[][] stats = {{hero.hp, hero.mp}, {hero.maxHp, hero.maxMp}};

        // 绘制属性条背景框
        Image barBg = Game.loadImage("/ui/t48.png");
        screen.drawImage(barBg, Screen.getOriginX() + 53, Screen.height - 38, 0, 0);

        // 绘制属性条边框
        Image barBar = Game.loadImage("/ui/t21.png");
        // t21.png holds 15 equal bands. Only bands 6 and 7 are used here, one for the HP row and
        // one for the MP row.
        screen.drawRegion(barBar, 0, 6 * barBar.getHeight() / 15,
                         barBar.getWidth(), barBar.getHeight() / 15,
                         0, Screen.getOriginX() + 65, Screen.height - 36, 0);
        screen.drawRegion(barBar, 0, 7 * barBar.getHeight() / 15,
                         barBar.getWidth(), barBar.getHeight() / 15,
                         0, Screen.getOriginX() + 65, Screen.height - 16, 0);

        Image heroBarImg = Game.loadImage("/ui/t18.png");

        // 绘制血量文本和进度条
        drawNumber(g, 2, 0, toDigits(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                 Screen.getOriginX() + 140, Screen.height - 38, 2);
        // t18.png holds three equal bands. Band 0 is the empty background, band 2 is the HP fill,
        // and band 1 is the MP fill. Each fill is drawn over the background at the same position.
        screen.drawRegion(heroBarImg, 0, 0, heroBarImg.getWidth(), heroBarImg.getHeight() / 3, 0, Screen.getOriginX() + 107, Screen.height - 28, 0);
        // The fill width is maxWidth * hp / maxHp in integer math, so maxHp must be nonzero. For
        // example, a 60-pixel bar at 30/120 HP draws 15 pixels. HP above the maximum draws a fill
        // wider than the background band.
        screen.drawRegion(heroBarImg, 0, 2 * heroBarImg.getHeight() / 3, heroBarImg.getWidth() * stats[0][0] / stats[1][0], heroBarImg.getHeight() / 3, 0, Screen.getOriginX() + 107, Screen.height - 28, 0);

        // 绘制魔法值文本和进度条
        drawNumber(g, 2, 0, toDigits(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())),
                 Screen.getOriginX() + 140, Screen.height - 21, 2);
        screen.drawRegion(heroBarImg, 0, 0, heroBarImg.getWidth(), heroBarImg.getHeight() / 3, 0, Screen.getOriginX() + 107, Screen.height - 11, 0);
        screen.drawRegion(heroBarImg, 0, 1 * heroBarImg.getHeight() / 3, heroBarImg.getWidth() * stats[0][1] / stats[1][1], heroBarImg.getHeight() / 3, 0, Screen.getOriginX() + 107, Screen.height - 11, 0);
    }

    /**
     * 物品选择面板 — 玩家可滚动选择，确认后返回 items 数组中的物品
     *
     * @param items 可选物品列表
     * @param hero 英雄对象（用于判断能否使用所选物品）
     * @param mode 选择模式（1=网格，2=列表）
     * @return 选中的物品，或 null（若取消）
     */
    public static Item pickItem(Item[] items, Hero hero, int mode) {
        Item selected = null;
        Graphics g2d = Game.graphics;
        int visibleRows = mode == 1 ? 4 : 3;
        int selectedIndex = 0, scrollOffset = 0, cursorCol = 0, hintScrollY = 0, quitTick = 0;

        // This loop is modal. It blocks the caller and runs its own input, drawing, flush and sync
        // until quitTick is set. The pass that sets quitTick still draws one more frame.
        while (quitTick == 0) {
            Screen.pollInput();
            if (Screen.isPressed(1)) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                    hintScrollY = 0;
                    if (selectedIndex < scrollOffset) {
                        scrollOffset--;
                    }
                }
            } else if (Screen.isPressed(16)) {
                if (mode == 1) {
                    // In grid mode the row stops at visibleRows - 1 (row 3) and scrollOffset never
                    // changes.
                    if (selectedIndex < visibleRows - 1) {
                        selectedIndex++;
                    }
                } else if (mode == 2) {
                    if (selectedIndex < items.length - 1) {
                        selectedIndex++;
                        hintScrollY = 0;
                        // This scrolls once the selection moves past the third visible row. For
                        // example, with offset 0, selecting index 3 moves the offset to 1.
                        if (selectedIndex - 1 - scrollOffset > 1 && scrollOffset < items.length - 1) {
                            scrollOffset++;
                        }
                    }
                }
            } else if (Screen.isPressed(64)) {
                if (mode == 1 && cursorCol > 0) {
                    cursorCol--;
                }
            } else if (Screen.isPressed(4)) {
                if (mode == 1 && cursorCol < 3) {
                    cursorCol++;
                }
            } else if (Screen.isConfirmPressed()) {
                // With an empty list, confirm is ignored. The continue also skips clearing input
                // and drawing for that pass.
                if (items.length == 0) continue;

                // Grid cells are numbered row * 4 + col. For example, row 2, column 1 is index 9.
                // A cell past the end of the list leaves selected as it was.
                if (mode == 1 && selectedIndex * 4 + cursorCol < items.length) {
                    selected = items[selectedIndex * 4 + cursorCol];
                }
                if (mode == 2) {
                    selected = items[selectedIndex];
                    if (selectedIndex < items.length) {
                        if (!hero.canUse(mode, selected)) {
                            // When the hero cannot use the item, its message is shown and the loop
                            // keeps running. Only a successful use or a cancel ends it.
                            showPopup(g2d, hero.message, 10, 2);
                        } else {
                            quitTick = 1;
                        }
                    }
                } else if (selectedIndex * 4 + cursorCol < items.length) {
                    if (!hero.canUse(mode, selected)) {
                        showPopup(g2d, hero.message, 10, 2);
                    } else {
                        quitTick = 1;
                    }
                }
            } else if (Screen.isCancelPressed()) {
                // Cancel always returns null, even if an item had been chosen earlier in the loop.
                selected = null;
                quitTick = 1;
            }

            Screen.clearInput();
            renderAll(g2d);
            if (mode == 1) {
                drawUpperPanel();
            }
            if (mode == 2) {
                drawLowerPanel();
                if (items.length > 0) {
                    // hintScrollY grows by one each frame and is reset to 0 whenever the selection
                    // moves, so the description scroll restarts for each newly selected item.
                    showMessage(items[selectedIndex].description, hintScrollY++);
                }
            }
            for (int row = 0; row < visibleRows; row++) {
                if (mode == 2) {
                    drawSlot(30, 30 + 23 * row, false);
                    if (scrollOffset + row < items.length) {
                        drawItemIcon(4, Screen.getOriginX() + 32, Screen.getOriginY() + 32 + 23 * row, items[scrollOffset + row]);
                    }
                    if (selectedIndex == scrollOffset + row) {
                        drawSlot(30, 30 + 23 * row, true);
                    }
                    drawBevel(53, 29 + 23 * row, 68, 20);
                    if (selectedIndex == scrollOffset + row) {
                        g2d.setColor(16777215);
                    } else {
                        g2d.setColor(6042373);
                    }
                    if (scrollOffset + row < items.length) {
                        screen.drawString(g2d, items[scrollOffset + row].name, Screen.getOriginX() + 87, Screen.getOriginY() + 39 + 23 * row, 3);
                    }
                } else if (mode == 1) {
                    for (int col = 0; col < 4; col++) {
                        drawSlot(30 + col * 25, 30 + 25 * row, false);
                    }
                    if (selectedIndex == row) {
                        drawSlot(30 + 25 * cursorCol, 30 + 25 * row, true);
                    }
                    // The grid icons come from this inventory listing, but the returned item is
                    // read from items. The two lists must be in the same order for the highlight
                    // to match what pickItem returns. The listing is rebuilt once per row on every
                    // frame.
                    Item[] unequippedItems = Game.inventory.listItems(new int[]{0}, true);
                    int[] slotIndices = new int[unequippedItems.length];
                    for (int k = 0; k < unequippedItems.length; k++) {
                        slotIndices[k] = getItemField(1, unequippedItems[k]);
                        // Icon k sits in row k / 4 and is drawn only when that row is among the
                        // three rows starting at scrollOffset.
                        boolean isVisible = (k / 4 - scrollOffset < 3) & (k / 4 - scrollOffset >= 0);
                        if (isVisible) {
                            drawItemIcon(1, Screen.getOriginX() + 32 + k % 4 * 25, Screen.getOriginY() + 32 + (k / 4 - scrollOffset) * 25, unequippedItems[k]);
                        }
                    }
                    for (int k = 0; k < unequippedItems.length; k++) {
                        if (selectedIndex * 4 + cursorCol == k) {
                            drawItemInfo(unequippedItems[k], false, compareSlot);
                        }
                    }
                }
            }

            screen.flush();
            Game.sync();
        }
        return selected;
    }

    /**
     * 绘制网格模式的面板底框
     */
    private static void drawUpperPanel() {
        drawFramedRect(25, 25, 105, 110);
    }

    /**
     * 绘制列表模式的面板底框及下方说明框
     */
    private static void drawLowerPanel() {
        drawFramedRect(25, 25, 105, 120);
        drawBevel(30, 101, 95, 39);
    }

    /**
     * 以屏幕原点为基准绘制内容面板
     */
    private static void drawBevel(int panelX, int panelY, int panelW, int panelH) {
        // Offsets are relative to the screen origin, so callers pass panel-local coordinates.
        drawBevelBox(Game.graphics, Screen.getOriginX() + panelX, Screen.getOriginY() + panelY, panelW, panelH);
    }

    /**
     * 绘制带边框的矩形容器，后两个参数为宽高
     */
    private static void drawFramedRect(int x1, int y1, int x2, int y2) {
        // The last two arguments are added to the first corner. For example, (25, 25, 105, 110)
        // gives corners (25, 25) and (130, 135).
        drawPanel(Game.graphics, x1, y1, x1 + x2, x1 + y2);
    }

    /**
     * 物品网格浏览面板 — 按确认键对选中物品打开交易对话框（模式 5）
     */
    public static void showHeroItems(Hero hero, Item[] items) {
        Graphics g = Game.graphics;
        int imageTick = 0;
        String[] itemNames = new String[items.length];
        String[] itemPrices = new String[items.length];
        String[][] descLines = new String[items.length][];
        for (int i = 0; i < items.length; i++) {
            itemNames[i] = items[i].name;
            itemPrices[i] = String.valueOf(items[i].price);
            descLines[i] = TextUtil.wrapText(items[i].description, '|', 104);
        }
        boolean quit = false;
        int cursorCol = 0, cursorRow = 0, scrollOffset = 0;

        while (!quit) {
            Screen.pollInput();
            if (Screen.isConfirmPressed()) {
                // Confirm does nothing on an empty cell. Otherwise the trade dialog opens and this
                // browser resumes when it returns.
                if (cursorRow * 4 + cursorCol < items.length) {
                    showTradeDialog(g, 5, items[cursorRow * 4 + cursorCol]);
                }
            } else if (Screen.isCancelPressed()) {
                quit = true;
            } else if (Screen.isPressed(1)) {
                if (cursorRow > 0) {
                    cursorRow--;
                    if (cursorRow < scrollOffset) {
                        scrollOffset--;
                    }
                }
            } else if (Screen.isPressed(16)) {
                if (cursorRow < itemNames.length - 1) {
                    cursorRow++;
                    // There are three visible rows here as well. Moving the cursor to the fourth
                    // row below the offset scrolls by one.
                    if (cursorRow - scrollOffset > 2 && scrollOffset < itemNames.length - 1) {
                        scrollOffset++;
                    }
                }
            } else if (Screen.isPressed(64)) {
                if (cursorCol > 0) cursorCol--;
            } else if (Screen.isPressed(4) && cursorCol < 3) {
                cursorCol++;
            }

            Screen.clearInput();
            renderAll(g);
            drawUnitBars(Game.graphics);
            // items.length is passed as the divisor for the thumb position, so this panel needs at
            // least one item.
            drawGauge(scrollOffset, items.length);
            imageTick++;
            for (int row = 0; row < 3; row++) {
                if (itemNames != null) {
                    for (int col = 0; col < 4; col++) {
                        drawSlot(30 + col * 25, 30 + 25 * row, false);
                    }
                    for (int k = 0; k < items.length; k++) {
                        boolean isVisible = (k / 4 - scrollOffset < 3) & (k / 4 - scrollOffset >= 0);
                        if (isVisible) {
                            drawShopItem(1, Screen.getOriginX() + 32 + k % 4 * 25, Screen.getOriginY() + 32 + (k / 4 - scrollOffset) * 25, items[k]);
                        }
                    }
                    if (cursorRow == scrollOffset + row) {
                        drawSlot(30 + 25 * cursorCol, 30 + 25 * row, true);
                    }
                }
            }
            for (int k = 0; k < items.length; k++) {
                if (cursorRow * 4 + cursorCol == k) {
                    drawItemInfo(items[k], false, compareSlot);
                }
            }
            screen.flush();
            Game.sync();
        }
    }

    /**
     * 绘制带竖向滚动条的面板
     *
     * @param step 当前滚动到的行
     * @param unitPrice 列表总数（用于计算滑块位置）
     */
    private static void drawGauge(int step, int unitPrice) {
        drawFramedRect(25, 25, 115, 80);
        Image scrollImg = Game.loadImage("/ui/t27.png");
        Game.graphics.setColor(9019268);
        Game.graphics.fillRect(Screen.getOriginX() + 129, Screen.getOriginY() + 38, 5, 48);
        screen.drawRegion(scrollImg, 0, 0, scrollImg.getWidth(), scrollImg.getHeight() / 2, Screen.getTransform(false, false), Screen.getOriginX() + 128, Screen.getOriginY() + 30, 0);
        screen.drawRegion(scrollImg, 0, 0, scrollImg.getWidth(), scrollImg.getHeight() / 2, Screen.getTransform(false, true), Screen.getOriginX() + 128, Screen.getOriginY() + 86, 0);
        // The thumb y position is 38 + step * 56 / unitPrice. For example, step 2 of 8 gives 52. A
        // unitPrice of 0 throws an ArithmeticException, so an empty list must not reach this call.
        screen.drawRegion(scrollImg, 0, scrollImg.getHeight() / 2, scrollImg.getWidth(), scrollImg.getHeight() / 2, Screen.getTransform(false, false), Screen.getOriginX() + 128, Screen.getOriginY() + 38 + step * 56 / unitPrice, 0);
    }

    /**
     * 连续渲染若干帧
     *
     * @param durationFrames 渲染帧数
     */
    public static void renderFrames(int durationFrames) {
        int frameCount = 0;
        // A count of zero or less renders nothing.
        while (frameCount < durationFrames) {
            renderAll(Game.graphics);
            drawUnitBars(Game.graphics);
            screen.flush();
            Game.sync();
            frameCount++;
        }
    }

    /**
     * 渲染完整界面帧
     *
     * @param g2d 图形上下文
     */
    public static void renderAll(Graphics g2d) {
        drawTabBar(g2d);
        drawMainScreen(g2d);
        // The ticker advances once per rendered frame, after the main screen is drawn and before
        // the hint.
        Config.ticker.tick();
        drawHint(g2d);
    }

    /**
     * 绘制主画面 — 黑屏、闪屏，或背景图（可带震动偏移）与底部面板
     *
     * @param g2d 图形上下文
     */
    public static void drawMainScreen(Graphics g2d) {
        int markerY;
        int markerX;
        if (blackScreen) {
            g2d.setColor(0);
            g2d.fillRect(0, 0, Screen.width, Screen.height);
        } else if (screenShakeFrames-- > 0 && screenShakeFrames % 2 == 0) {
            g2d.setColor(screenShakeColor);
            g2d.fillRect(0, 0, Screen.width, Screen.height);
        } else {
            markerX = 0;
            markerY = 0;
            // The counter is post-incremented and then indexed modulo 7. A run of seven frames
            // therefore reads indices 1 through 6 and then 0, which gives offsets 0, -9, 0, 6, 0,
            // -3, 15. Once the counter reaches 7, no further offset is applied until it is reset.
            if (markerShakeFrames++ < markerShakeIntensity.length) {
                if (markerShakeX) {
                    markerX += markerShakeIntensity[markerShakeFrames % markerShakeIntensity.length];
                }
                if (markerShakeY) {
                    markerY += markerShakeIntensity[markerShakeFrames % markerShakeIntensity.length];
                }
            }
            g2d.setColor(0);
            g2d.fillRect(0, 0, Screen.width, Screen.height);
            g2d.drawImage(mapImage, markerX, 30, 0);
            if (Screen.translucent) {
                fillColorRect(0, Screen.height - 48, Screen.width, 48, -870632400);
            } else {
                Game.graphics.setColor(1782832);
                Game.graphics.fillRect(0, Screen.height - 48, Screen.width, 48);
            }
            // The three outlines each start one pixel lower and are one pixel shorter, so they
            // stack as bands along the top edge of the bottom panel.
            g2d.setColor(524288);
            g2d.drawRect(0, Screen.height - 47, Screen.width, 47);
            g2d.setColor(10024447);
            g2d.drawRect(0, Screen.height - 46, Screen.width, 46);
            g2d.setColor(8217);
            g2d.drawRect(0, Screen.height - 45, Screen.width, 45);
            drawBottomPanel(g2d);
            for (int i = 0; i < Game.inventory.slotCount; i++) {
                if (!Game.inventory.slots[i].occupied) continue;
            }
            drawExpBar(g2d);
        }
    }

    /**
     * 绘制顶部标题栏与底部边框
     */
    private static void drawBottomPanel(Graphics g) {
        drawTopBar(g);
        drawBorderedBox(g, -2, Screen.height - 60, Screen.width - 1, 57);
    }

    /**
     * 绘制顶部标题栏 — 底色、四角图片与分层横线
     */
    public static void drawTopBar(Graphics g) {
        g.setColor(10012579);
        g.fillRect(0, 0, Screen.width, 31);

        Image cornerImage = Game.loadImage("/ui/t49.png");

        int cornerWidth = cornerImage.getWidth();
        int cornerHeight = cornerImage.getHeight();

        // 左上角
        screen.drawImage(cornerImage, 0, 0, Screen.getTransform(false, false), 0);
        // 右上角
        screen.drawImage(cornerImage, Screen.width - cornerWidth, 0, Screen.getTransform(true, false), 0);
        // 左下角
        screen.drawImage(cornerImage, 0, cornerHeight, Screen.getTransform(false, true), 0);
        // 右下角
        screen.drawImage(cornerImage, Screen.width - cornerWidth, cornerHeight, Screen.getTransform(true, true), 0);

        g.setColor(803432);
        // Lines run only between the corner images, from cornerWidth to width - cornerWidth.
        g.drawLine(cornerWidth, 0, Screen.width - cornerWidth, 0);

        // Each line near the top at offset n is mirrored at cornerHeight * 2 - 1 - n. This matches
        // the flipped lower corners drawn at cornerHeight. For example, with cornerHeight 15, the
        // last line is at y 29.
        g.drawLine(cornerWidth, cornerHeight * 2 - 1, Screen.width - cornerWidth, cornerHeight * 2 - 1);

        g.drawLine(cornerWidth, 4, Screen.width - cornerWidth, 4);

        g.drawLine(cornerWidth, cornerHeight * 2 - 5, Screen.width - cornerWidth, cornerHeight * 2 - 5);

        g.setColor(10012579);
        g.drawLine(cornerWidth, 1, Screen.width - cornerWidth, 1);

        g.drawLine(cornerWidth, cornerHeight * 2 - 2, Screen.width - cornerWidth, cornerHeight * 2 - 2);

        g.setColor(5355601);
        g.drawLine(cornerWidth, 2, Screen.width - cornerWidth, 2);

        g.drawLine(cornerWidth, cornerHeight * 2 - 3, Screen.width - cornerWidth, cornerHeight * 2 - 3);

        g.setColor(1719375);
        g.drawLine(cornerWidth, 3, Screen.width - cornerWidth, 3);

        g.drawLine(cornerWidth, cornerHeight * 2 - 4, Screen.width - cornerWidth, cornerHeight * 2 - 4);

        g.drawLine(cornerWidth, 6, Screen.width - cornerWidth, 6);

        g.drawLine(cornerWidth, cornerHeight * 2 - 7, Screen.width - cornerWidth, cornerHeight * 2 - 7);

        g.setColor(3107410);
        g.drawLine(cornerWidth, 5, Screen.width - cornerWidth, 5);

        g.drawLine(cornerWidth, cornerHeight * 2 - 6, Screen.width - cornerWidth, cornerHeight * 2 - 6);
    }

    /**
     * 绘制圆角装饰边框 — 底色、分层横线、两侧竖线与四角图片
     */
    private static void drawBevelFrame(Graphics g2d, int panelX, int panelY, int panelW, int panelH) {
        if (Screen.translucent) {
            fillColorRect(panelX, panelY, panelW, panelH, -862402653);
        } else {
            Game.graphics.setColor(10012579);
            Game.graphics.fillRect(panelX, panelY, panelW, panelH);
        }
        g2d.setColor(803432);
        // Rows 0 to 9 from the top are mirrored by rows panelH - 1 to panelH - 10 from the bottom.
        // A panelH below 20 makes the two bands overlap.
        g2d.drawLine(panelX, panelY, panelX + panelW, panelY);
        g2d.drawLine(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH - 1);
        g2d.drawLine(panelX, panelY + 4, panelX + panelW, panelY + 4);
        g2d.drawLine(panelX, panelY + panelH - 5, panelX + panelW, panelY + panelH - 5);
        g2d.drawLine(panelX, panelY, panelX, panelY + panelH - 2);
        g2d.drawLine(panelX + panelW, panelY, panelX + panelW, panelY + panelH - 2);
        g2d.setColor(10012579);
        g2d.drawLine(panelX, panelY + 1, panelX + panelW, panelY + 1);
        g2d.drawLine(panelX, panelY + panelH - 2, panelX + panelW, panelY + panelH - 2);
        g2d.setColor(5355601);
        g2d.drawLine(panelX, panelY + 2, panelX + panelW, panelY + 2);
        g2d.drawLine(panelX, panelY + panelH - 3, panelX + panelW, panelY + panelH - 3);
        g2d.setColor(1719375);
        g2d.drawLine(panelX, panelY + 3, panelX + panelW, panelY + 3);
        g2d.drawLine(panelX, panelY + panelH - 4, panelX + panelW, panelY + panelH - 4);
        g2d.setColor(3107410);
        g2d.drawLine(panelX, panelY + 5, panelX + panelW, panelY + 5);
        g2d.drawLine(panelX, panelY + panelH - 6, panelX + panelW, panelY + panelH - 6);
        g2d.drawLine(panelX, panelY + 6, panelX + panelW, panelY + 6);
        g2d.drawLine(panelX, panelY + panelH - 7, panelX + panelW, panelY + panelH - 7);
        g2d.drawLine(panelX, panelY + 9, panelX + panelW, panelY + 9);
        g2d.drawLine(panelX, panelY + panelH - 10, panelX + panelW, panelY + panelH - 10);
        g2d.setColor(2444329);
        g2d.drawLine(panelX, panelY + 7, panelX + panelW, panelY + 7);
        g2d.drawLine(panelX, panelY + panelH - 8, panelX + panelW, panelY + panelH - 8);
        g2d.drawLine(panelX, panelY + 8, panelX + panelW, panelY + 8);
        g2d.drawLine(panelX, panelY + panelH - 9, panelX + panelW, panelY + panelH - 9);
        g2d.setColor(3427911);
        // The side lines sit one pixel outside the fill, at panelX - 1 and panelX + panelW + 1.
        g2d.drawLine(panelX - 1, panelY + 1, panelX - 1, panelY + panelH - 2);
        g2d.drawLine(panelX + panelW + 1, panelY + 1, panelX + panelW + 1, panelY + panelH - 2);
        Image cornerImg = Game.loadImage("/ui/t34.png");
        screen.drawRegion(cornerImg, 0, 0, cornerImg.getWidth(), cornerImg.getHeight(), Screen.getTransform(false, false), panelX, panelY, 0);
        // The + 1 aligns the flipped right corners with the right edge lines at panelX + panelW.
        screen.drawRegion(cornerImg, 0, 0, cornerImg.getWidth(), cornerImg.getHeight(), Screen.getTransform(true, false), panelX + panelW - cornerImg.getWidth() + 1, panelY, 0);
        screen.drawRegion(cornerImg, 0, 0, cornerImg.getWidth(), cornerImg.getHeight(), Screen.getTransform(false, true), panelX, panelY + panelH - cornerImg.getHeight(), 0);
        screen.drawRegion(cornerImg, 0, 0, cornerImg.getWidth(), cornerImg.getHeight(), Screen.getTransform(true, true), panelX + panelW - cornerImg.getWidth() + 1, panelY + panelH - cornerImg.getHeight(), 0);
    }
}
