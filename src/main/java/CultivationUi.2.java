/*
 * Static J2ME user-interface helpers for blocking dialogs, scrolling messages, option menus,
 * save-slot lists and role stat readouts, all drawn through the shared renderer and Graphics. Each
 * interactive method runs its own loop until a key ends it, so the caller waits for the player's
 * answer. A pass of that loop usually calls Screen.pollKeys, reacts to key code 1 (up), key code
 * 16 (down), confirm or back, draws, then calls releaseKeys, flush and waitFrame. Positions come
 * from Screen.screenWidth, Screen.screenHeight and the Screen.originX()/originY() offsets, which
 * frame helpers add before drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CultivationUi {

    // ========== Misc int fields ==========
    public static int selectedIndex = 0;
    public static int cursorY = -1;
    public static int highlightColor2 = 0x00EEDFC0;
    public static int highlightColor3 = 0x00FF0000;
    public static int shadowColor = 0x0029281D;
    /**
     * showDialogText passes this value to setColor for the speaker name, so its default of 0 draws
     * the name in black.
     */
    public static int pendingCount = 0;
    public static int dialogState = 0;

    // ========== Public references / color arrays ==========
    public static Screen renderer = Game.canvas;

    // ========== Panel dimensions ==========
    public static int panelX = (Screen.screenWidth - CultivationUi.panelWidth) / 2;

    /**
     * showTipDialog and showTipDialogNarrow pass index 4 of this table to drawFramedBox; index 2
     * is the only entry with a different color.
     */
    public static final int[] frameColors = { 0x00A16724, 0x00A16724, 0x00752A00, 0x00A16724, 0x00A16724 };
    /**
     * The tip dialogs call animateFrames(1) for style 3 only when this image is non-null.
     */
    private static Image overlayImage;
    public static int markerX = 0;
    public static int markerY = 0;

    /**
     * 在边框盒内绘制按 '|' 分行的文字，centered 为 true 时以屏幕中心为基准排列。
     */
    private static void drawTextPanel(Graphics graphics, String text, boolean centered, boolean ignored) {
        // The panel is 160 by 146; x and y center it, and only the non-centered text path uses
        // them.
        int width = 160;
        int height = 146;
        // Shift binds looser than subtraction, so this is (screenWidth - width) / 2; with a
        // 240-wide screen it gives (240 - 160) >> 1 = 40.
        int x = Screen.screenWidth - width >> 1;
        int y = Screen.screenHeight - height >> 1;
        int lineGap = 22;
        int panelY = 40;
        int panelHeight = 144;
        // The frame uses fixed coordinates relative to the origin (12..163 by 40..184), not the x
        // and y centered above.
        drawBorderBox(graphics, 12, panelY, 12 + 151, panelY + panelHeight);
        if (text != null) {
            graphics.setColor(0);
            // Lines break at '|' and wrap to a width of 135.
            String[] lines = TextUtil.wrapText(text, '|', 135);
            for (int i = 0; i < lines.length; i++) {
                if (centered) {
                    // In centered mode each line starts 65 px left of screen center, and line i
                    // sits at center + (i - 1) * 22, so the first line is 22 px above center and
                    // the second is on it.
                    renderer.drawText(graphics, lines[i], Screen.screenWidth / 2 - 65, Screen.screenHeight / 2 + (i - 1) * lineGap, 0);
                } else {
                    // In non-centered mode a 320-high screen gives y = (320 - 146) >> 1 = 87, so
                    // line i is drawn at 107 + 22 * i.
                    renderer.drawText(graphics, lines[i], x - 15, y + 11 + 9 + i * lineGap, 0);
                }
            }
        }
    }

    /**
     * 绘制提示面板与底部按键栏，刷新后返回按键检测结果。
     */
    public static boolean drawPrompt(Graphics graphics, String text) {
        // The text panel goes down before the command bar, which spans the screen width less the
        // origin margin on both sides and sits at the screen bottom.
        drawTextPanel(graphics, text, true, false);
        drawCommandBar(graphics, Screen.originX(), Screen.screenHeight - Screen.originY(), Screen.screenWidth - Screen.originX() * 2, 0, true, true, false);
        // The frame is flushed before blocking so the prompt is visible while
        // waitForConfirm(false) waits; its result is returned unchanged.
        renderer.flush();
        return waitForConfirm(false);
    }

    /**
     * 可上下滚动的消息框，每次最多显示 4 行，按确定或返回键关闭。
     */
    public static void showScrollMessage(Graphics graphics, String title, String text, boolean unused) {
        int width = 160;
        int lineHeight = 24;
        // Wrapping uses the full box width of 160, and '|' forces a break.
        String[] lines = TextUtil.wrapText(text, '|', width);
        // Empty wrapped text returns before anything is drawn or any key is read.
        if (lines.length <= 0) {
            return;
        }
        int visibleCount = Math.min(4, lines.length);
        // Height grows by 24 per visible line plus 40 for title and margins; six lines give
        // visibleCount 4 and a height of 4 * 24 + 40 = 136.
        int height = visibleCount * lineHeight + 40;
        int x = Screen.screenWidth - width >> 1;
        int y = Screen.screenHeight - height >> 1;
        int top = 0;
        boolean done = false;
        while (!done) {
            drawDialogFrame(graphics, x, y, width, height);
            if (title != null && title.length() > 0) {
                TextUtil.drawOutlinedText(graphics, title, x + 32, y + 10, 0x00EEEEEE, 0x00363126, 17);
            }
            for (int i = 0; i < visibleCount; i++) {
                // Only lines top through top + visibleCount - 1 are drawn; the bounds checks on
                // top below keep that range inside the array.
                renderer.drawText(graphics, lines[top + i], x + 32, y + lineHeight * i + 35, 3);
            }
            // 位 2：可上翻，位 4：可下翻
            int arrows = 1;
            if (top > 0) {
                arrows |= 2;
            }
            if (top + visibleCount < lines.length) {
                arrows |= 4;
            }
            // The arrow frame starts 20 px down so it skips the title strip, and it is 20 px
            // shorter to match.
            drawArrowFrame(graphics, x, y + 20, width, height - 20, arrows, true);
            renderer.flush();
            Screen.pollKeys();
            // Each pass moves the window by at most one line; with 6 lines and 4 visible, top can
            // range from 0 to 2.
            if (Screen.isKeyPressed(1)) {
                if (top > 0) {
                    top--;
                }
            } else if (Screen.isKeyPressed(16)) {
                if (top + visibleCount < lines.length) {
                    top++;
                }
            } else if (Screen.isConfirmPressed() || Screen.isBackPressed()) {
                done = true;
            }
            // Keys are released after the input check and before waiting for the next frame, once
            // per pass.
            Screen.releaseKeys();
            Game.waitFrame();
        }
    }

    /**
     * Fills the area between the corners (x2 and y2 are exclusive) and outlines it in black, then
     * adds a dark green outline inset by 2 px. For 12, 40, 163, 184 the fill starts at 13, 41 and
     * is 150 by 143, and the black sides fall on x 12 and 162.
     */
    public static void drawBorderBox(Graphics graphics, int x1, int y1, int x2, int y2) {
        graphics.setColor(0x0098C7A3);
        graphics.fillRect(Screen.originX() + x1 + 1, Screen.originY() + y1 + 1, x2 - x1 - 1, y2 - y1 - 1);
        graphics.setColor(0);
        graphics.drawLine(Screen.originX() + x1, Screen.originY() + y1, Screen.originX() + x1, Screen.originY() + y2 - 1);
        graphics.drawLine(Screen.originX() + x2 - 1, Screen.originY() + y1, Screen.originX() + x2 - 1, Screen.originY() + y2 - 1);
        graphics.drawLine(Screen.originX() + x1, Screen.originY() + y1, Screen.originX() + x2 - 1, Screen.originY() + y1);
        graphics.drawLine(Screen.originX() + x1, Screen.originY() + y2 - 1, Screen.originX() + x2 - 1, Screen.originY() + y2 - 1);
        // The second outline is inset 2 px on every side; it ends at x2 - 3 and y2 - 3.
        graphics.setColor(0x002A5F49);
        graphics.drawLine(Screen.originX() + x1 + 2, Screen.originY() + y1 + 2, Screen.originX() + x1 + 2, Screen.originY() + y2 - 3);
        graphics.drawLine(Screen.originX() + x2 - 3, Screen.originY() + y1 + 2, Screen.originX() + x2 - 3, Screen.originY() + y2 - 3);
        graphics.drawLine(Screen.originX() + x1 + 2, Screen.originY() + y1 + 2, Screen.originX() + x2 - 3, Screen.originY() + y1 + 2);
        graphics.drawLine(Screen.originX() + x1 + 2, Screen.originY() + y2 - 3, Screen.originX() + x2 - 3, Screen.originY() + y2 - 3);
    }

    /**
     * 绘制通用选择列表，只绘制列表当前可见窗口内的按钮。
     *
     * @param graphics     绘图上下文
     * @param title        标题文字
     * @param options      可选项数组
     * @return 当前选中项索引
     */
    public static int chooseOption(Graphics graphics, String title, String[] options, boolean allowBack, boolean allowCancel) {
        /* ---------------- 基础尺寸 ---------------- */
        int frameWidth = 150;               // 面板宽度
        int frameHeight = 20;               // 单个选项按钮高度
        // 计算面板总高度（只按可见项数）
        final int itemCount = Math.min(4, options != null ? options.length : 1);
        // Both title branches add 18, so the result does not depend on the title.
        frameHeight = itemCount * frameHeight + ((title != null && title.length() > 0) ? 18 : 18);

        /* ---------------- 位置计算 ---------------- */
        int frameX = Screen.screenWidth - frameWidth >> 1;                // 水平居中
        int frameY = Screen.screenHeight - frameHeight >> 1; // 垂直居中

        if (title != null && title.length() > 0) {
            frameY -= 25; // 上移一点
        }else {
            frameY -= 25; // 上移一点
        }

        int selected = 0;        // 当前高亮项
        int startIndex = 0;      // 可见窗口起始索引
        int lineHeight = 20;     // 每行文字高度
        int textY = 40;

        int flashTimer = 0;      // 呼吸光效计时器
        boolean exitLoop = false; // 循环出口标志

        boolean skipDraw = false;

        while (!exitLoop) {
            // 处理按键输入
            Screen.pollKeys();
            // Up wraps from the top row to the last one and sets startIndex so the last itemCount
            // entries show; 6 options with 4 visible give selected 5 and startIndex 2.
            if (Screen.isKeyPressed(1)) {
                flashTimer = 0;
                // 向上移动并处理滚动
                if (selected > 0) {
                    selected--;
                    // startIndex moves only when the cursor leaves the window, so the window
                    // scrolls by one row at a time.
                    if (selected < startIndex) {   // 光标超出可视上边界
                        startIndex--;              // 整列表上滚
                    }
                } else {
                    // 已在顶部，循环到底部
                    selected = options.length - 1;
                    startIndex = options.length - itemCount;
                }
            } else if (Screen.isKeyPressed(16)) {
                flashTimer = 0;
                // 向下移动并处理滚动
                if (selected < options.length - 1) {
                    selected++;
                    if (selected >= startIndex + itemCount) { // 超出下边界
                        startIndex++;                        // 整列表下滚
                    }
                } else {
                    // 已在底部，循环到顶部
                    selected = 0;
                    startIndex = 0;
                }
            } else if (Screen.isConfirmPressed()) {
                // With the title "任务提示", confirm also sets skipDraw, so the final pass skips
                // drawing the panel but still flushes and waits one frame.
                if("任务提示".equals(title)){
                    skipDraw = true;
                    exitLoop = true;
                }
                else{
                    exitLoop = true;
                }
            }

            if (!skipDraw) {
                /* ---------------- 绘制面板与按钮 ---------------- */
                drawFramedPanel(graphics, Screen.originX() + 15, Screen.screenHeight / 2 - 28, 146, 25 * itemCount);

                // 遍历可见范围绘制按钮与文字
                if (options != null) {
                    for (int i = 0; i < itemCount; i++) {
                        int dataIdx = i + startIndex;
                        flashTimer++;
                        flashTimer %= 6;

                        // The selected row gets a frame plus a dark green fill inset 3 px, and its
                        // text is drawn black on top; other rows get only the frame and black
                        // text.
                        if (selected == dataIdx) {
                            drawSelectedFrame(graphics, Screen.originX() + 30, Screen.screenHeight / 2 - 22 + selected * 20, 112 + 4, 20);

                            graphics.setColor(0x00254C29);
                            graphics.fillRect(Screen.originX() + 30 + 3, Screen.screenHeight / 2 - 22 + selected * 20 + 3, 112 - 2, 20 - 6);
                            graphics.setColor(0);
                            renderer.drawText(graphics, options[dataIdx], frameX + (frameWidth >> 1) - 30, Screen.screenHeight / 2 - 22 + selected * 20, 17);

                        } else {
                            drawSelectedFrame(graphics, Screen.originX() + 30, Screen.screenHeight / 2 - 22 + dataIdx * 20, 112 + 4, 20);
                            graphics.setColor(0);
                            renderer.drawText(graphics, options[dataIdx], frameX + (frameWidth >> 1) - 30, Screen.screenHeight / 2 - 22 + dataIdx * 20, 17);

                        }
                    }
                }
            }
            // 刷新屏幕
            Screen.releaseKeys();
            renderer.flush();
            Game.waitFrame();
        }

        // The only exit is confirm, so the result is always an index into options.
        return selected;
    }


    /**
     * 绘制通用选择列表，只绘制列表当前可见窗口内的按钮；
     * 允许返回时按返回键按道具是否存在返回 2 或 1。
     *
     * @param graphics        绘图上下文
     * @param title           标题文字
     * @param options         可选项数组
     * @param allowBack       是否响应返回键
     * @param allowCancel     未使用
     * @param inventory       道具管理器
     * @param packageItemId   要查找的道具 ID
     * @return 当前选中项索引
     */
    public static int chooseOptionWithCancel(Graphics graphics, String title, String[] options, boolean allowBack, boolean allowCancel, Inventory inventory, int packageItemId)
    {
        /* ---------------- 基础尺寸 ---------------- */
        int panelWidth = 150;               // 面板宽度
        int buttonHeight = 20;               // 单个选项按钮高度
        final int itemH = 20;               // 每项高度

        // 计算面板总高度（只按可见项数）
        final int visibleCount = Math.min(4, options != null ? options.length : 1);
        // A titled panel adds 60 px to the row heights and an untitled one adds 18; four visible
        // rows with a title give 4 * 20 + 60 = 140.
        final int panelH = visibleCount * itemH + ((title != null && title.length() > 0) ? 50 + 10 : 18);


        /* ---------------- 位置计算 ---------------- */
        int panelX = Screen.screenWidth - panelWidth >> 1;                // 水平居中
        int frameY = Screen.screenHeight - panelH >> 1; // 垂直居中

        int tabTextY;
        if (title != null && title.length() > 0) {
            tabTextY = frameY;

        } else {
            // Without a title the text base is 25 px above the centered frame top.
            tabTextY = frameY - 25; // 无标题时上移一点
        }
        int selected = 0;        // 当前高亮项
        int startIndex = 0;      // 可见窗口起始索引
        boolean exitLoop = false; // 循环出口标志

        // Lists with fewer than 3 options start their text 10 px higher.
        int textY = options.length <3? 40:50;

        boolean skipDraw = false;
        int cnt = 0;             // 呼吸光效计时器


        while (!exitLoop) {
            // 处理按键输入
            Screen.pollKeys();

            if (Screen.isKeyPressed(1)) {
                // 向上移动并处理滚动
                cnt = 0;
                if (selected > 0) {
                    selected--;
                    if (selected < startIndex) {   // 光标超出可视上边界
                        startIndex--;              // 整列表上滚
                    }
                } else {
                    // 已在顶部，循环到底部
                    selected = options.length - 1;
                    // Wrapping from the top works the same as in chooseOption: the cursor goes to
                    // the last option and the window shows the last visibleCount entries.
                    startIndex = options.length - visibleCount;
                }
            } else if (Screen.isKeyPressed(16)) {
                // 向下移动并处理滚动
                cnt = 0;
                if (selected < options.length - 1) {
                    selected++;
                    if (selected >= startIndex + visibleCount) { // 超出下边界
                        startIndex++;                        // 整列表下滚
                    }
                } else {
                    // 已在底部，循环到顶部
                    selected = 0;
                    startIndex = 0;
                }
            } else if (Screen.isConfirmPressed()) {
                    exitLoop= true;
            }
            // This check is separate from the if-chain above, so back is tested on every pass,
            // including one where confirm has just set exitLoop.
            if (allowBack && Screen.isBackPressed()) {
                // 取消/返回
                if (inventory.findItem(packageItemId) != null) {
                    return 2;
                }
                return 1;
            }
            if(!skipDraw && options != null){
                /* ---------------- 绘制面板与按钮 ---------------- */
                drawEmptyBox(graphics, Screen.originX() + 50, Screen.screenHeight / 2 - 29, 16 + 50, 23 * visibleCount);

                // 遍历可见范围绘制按钮与文字
                for (int i = 0; i < visibleCount; i++) {
                    int dataIdx = i + startIndex;
                    cnt++;
                    cnt%=6;
                    // Text y is tabTextY + 20 * i + textY - 9; on a 320-high screen with a title
                    // and four rows, frameY = (320 - 140) >> 1 = 90, so row i text is at 90 + 20i
                    // + 50 - 9 = 131 + 20i.
                    if (selected == dataIdx) {
                        // The selected frame is filled light green inset by 3 px, and its text is
                        // dark green.
                        drawPanelFrame(graphics, Screen.originX() + 60, Screen.screenHeight / 2 - 22 + selected * 20, 56, 20);
                        graphics.setColor(0x0098C7A3);
                        graphics.fillRect(Screen.originX() + 60 + 3, Screen.screenHeight / 2 - 22 + (selected * 20) + 3, 50, 20 - 6);
                        graphics.setColor(0x00254C29);
                        renderer.drawText(graphics, options[dataIdx], panelX + (panelWidth >> 1) - 15, tabTextY + itemH * i + textY + 2 - 11, 3);

                    } else {
                        drawPanelFrame(graphics, Screen.originX() + 60, Screen.screenHeight / 2 - 22 + dataIdx * 20, 56, 20);
                        // Unselected text is drawn in the same light green used for the selected
                        // fill.
                        graphics.setColor(0x0098C7A3);
                        renderer.drawText(graphics, options[dataIdx], panelX + (panelWidth >> 1) - 15, tabTextY + itemH * i + textY + 2 - 11, 3);
                    }
                }
            }

            // 刷新屏幕
            Screen.releaseKeys();
            renderer.flush();
            Game.waitFrame();
        }
        // This is reached only after confirm, so it returns the highlighted index.
        return selected;
    }

    /**
     * 绘制通用选择列表，只绘制列表当前可见窗口内的按钮；确定键直接返回选中项。
     *
     * @param graphics        绘图上下文
     * @param title           标题文字
     * @param options         可选项数组
     * @param allowBack       是否响应返回键
     * @param withExit        返回键是否直接返回 -1
     * @return 当前选中项索引，取消时为 -1
     */
    public static int chooseOptionCompact(Graphics graphics, String title, String[] options, boolean allowBack, boolean withExit) {
        /* ---------------- 基础尺寸 ---------------- */
        int panelWidth = 150;               // 面板宽度
        int buttonHeight = 20;               // 单个选项按钮高度
        final int itemH = 20;               // 每项高度

        // 计算面板总高度（只按可见项数）
        final int visibleCount = Math.min(4, options != null ? options.length : 1);
        final int panelH = visibleCount * itemH + ((title != null && title.length() > 0) ? 50+10 : 18);


        /* ---------------- 位置计算 ---------------- */
        int panelX = Screen.screenWidth - panelWidth >> 1;                // 水平居中
        int frameY = Screen.screenHeight - panelH >> 1; // 垂直居中

        int tabTextY;
        if (title != null && title.length() > 0) {
            tabTextY = frameY;
        } else {
            tabTextY = frameY - 25; // 无标题时上移一点
        }

        int selected = 0;        // 当前高亮项
        int startIndex = 0;      // 可见窗口起始索引
        boolean exitLoop = false; // 循环出口标志

        int textY = options.length <3? 40:50;

        boolean skipDraw = false;
        int cnt = 0;             // 呼吸光效计时器

        while (!exitLoop) {
            // 处理按键输入
            Screen.pollKeys();
            if (Screen.isKeyPressed(1)) {
                // 向上移动并处理滚动
                cnt = 0;
                if (selected > 0) {
                    selected--;
                    if (selected < startIndex) {   // 光标超出可视上边界
                        startIndex--;              // 整列表上滚
                    }
                } else {
                    // 已在顶部，循环到底部
                    selected = options.length - 1;
                    startIndex = options.length - visibleCount;
                }
            } else if (Screen.isKeyPressed(16)) {

                cnt = 0;
                // 向下移动并处理滚动
                if (selected < options.length - 1) {
                    selected++;
                    if (selected >= startIndex + visibleCount) { // 超出下边界
                        startIndex++;                        // 整列表下滚
                    }
                } else {
                    // 已在底部，循环到顶部
                    selected = 0;
                    startIndex = 0;
                }
            } else if (Screen.isConfirmPressed()) {
                // Confirm returns at once, skipping releaseKeys, the redraw and the frame wait.
                return selected;
            }
            if (allowBack && Screen.isBackPressed()) {

                // With withExit, back returns -1 at once. Without it, the pass finishes drawing,
                // releasing keys and waiting, and then the method returns -1 at the end, so both
                // paths give -1.
                if(withExit){
                    return -1;
                }else{
                    exitLoop = true;
                }
            }


            if (!skipDraw && options != null) {
                /* ---------------- 绘制面板与按钮 ---------------- */

                drawEmptyBox(graphics, Screen.originX() + 50, Screen.screenHeight / 2 - 29, 16 + 50, 23 * visibleCount);

                // 遍历可见范围绘制按钮与文字
                for (int i = 0; i < visibleCount; i++) {

                    int dataIdx = i + startIndex;
                    cnt++;
                    cnt %= 6;
                    if (selected == dataIdx) {
                        drawPanelFrame(graphics, Screen.originX() + 60, Screen.screenHeight / 2 - 22 + selected * 20, 56, 20);
                        graphics.setColor(0x0098C7A3);
                        graphics.fillRect(Screen.originX() + 60 + 3, Screen.screenHeight / 2 - 22 + (selected * 20) + 3, 50, 20 - 6);
                        graphics.setColor(0x00254C29);
                        // The text sits 5 px further left and 1 px lower than in
                        // chooseOptionWithCancel.
                        renderer.drawText(graphics, options[dataIdx], panelX + (panelWidth >> 1) - 20, tabTextY + itemH * i + textY + 2 - 10, 3);

                    } else {
                        drawPanelFrame(graphics, Screen.originX() + 60, Screen.screenHeight / 2 - 22 + dataIdx * 20, 56, 20);
                        graphics.setColor(0x0098C7A3);
                        renderer.drawText(graphics, options[dataIdx], panelX + (panelWidth >> 1) - 20, tabTextY + itemH * i + textY + 2 - 10, 3);
                    }

                }
            }

            // 刷新屏幕
            Screen.releaseKeys();
            renderer.flush();
            Game.waitFrame();
        }
        return -1;
    }

    public static void drawEmptyBox(Graphics graphics, int x, int y, int w, int h) {
    }


    /**
     * Draws to Game.screenGraphics and loads the icon sheet again on each call. With currentY 100,
     * left-column icons are at y 146, 161 and 176, and their values are 2 px lower.
     */
    public static void drawRoleStats(Equipment role, int currentY) {
        int yOff = 20;
        int[] values = new int[6];
        values[0] = role.attack;
        values[1] = role.defense;
        values[2] = role.agility;
        values[3] = role.luck;
        // Integer division drops the remainder, so a critRate of 1550 shows as +15.
        values[4] = (role.critRate / 100);
        values[5] = (role.dodgeRate / 100);

        // The sheet is cut into eight equal horizontal strips, and strip i is drawn as the label
        // of stat i.
        Image img = Game.loadImage("/ui/shuxing.png");
        // Attack, defense and agility form the left column at originX + 25, with values 25 px to
        // the right and rows 15 px apart.
        for (int i = 0; i < 3; i++) {
            renderer.drawRegion(img, 0, i * img.getHeight() / 8, img.getWidth(), img.getHeight() / 8, 0, Screen.originX() + 25, currentY - 35 - 4 + 65 + i * 15 + yOff, 0);

            drawTextLine(Game.screenGraphics, 0, 0, toBytes(String.valueOf(new StringBuffer().append("+").append(values[i]).toString())), Screen.originX() + 50, currentY - 35 - 4 + 65 + 2 + i * 15 + yOff, 0);
        }

        // Luck and crit take rows 0 and 1 of the right column at originX + 90, with values at
        // originX + 115.
        for (int i = 3; i < 5; i++) {
            renderer.drawRegion(img, 0, i * img.getHeight() / 8, img.getWidth(), img.getHeight() / 8, 0, Screen.originX() + 90, currentY - 35 - 4 + 65 + ((i - 3) * 15) + yOff, 0);

            drawTextLine(Game.screenGraphics, 0, 0, toBytes(String.valueOf(new StringBuffer().append("+").append(values[i]).toString())), Screen.originX() + 115, currentY - 35 - 4 + 65 + 2 + ((i - 3) * 15) + yOff, 0);
        }
        // Dodge takes row 2 of the right column ((8 - 5) - 1 = 2), and its icon comes from strip 7
        // of the sheet rather than strip 5.
        drawTextLine(Game.screenGraphics, 0, 0, toBytes(String.valueOf(new StringBuffer().append("+").append(values[5]).toString())), Screen.originX() + 115, currentY - 35 - 4 + 65 + 2 + (((8 - 5) - 1) * 15 + yOff), 0);
        renderer.drawRegion(img, 0, 7 * img.getHeight() / 8, img.getWidth(), img.getHeight() / 8, 0, Screen.originX() + 90, currentY - 35 - 4 + 65 + 2 + (((8 - 5) - 1) * 15 + yOff), 0);

        // The name and required level are centered on originX + 90, 20 px apart, in white text
        // with a black outline.
        TextUtil.drawOutlinedText(Game.screenGraphics, role.name, Screen.originX() + 90, currentY - 35 - 4 + 22 + yOff, 0, 16777215, 17);
        TextUtil.drawOutlinedText(Game.screenGraphics, new StringBuffer().append("使用等级：").append(role.requiredLevel).toString(), Screen.originX() + 90, currentY - 35 - 4 + 42 + yOff, 0, 16777215, 17);
    }


    /**
     * 展示存档槽位界面
     *
     * @param index          初始选中的槽位
     * @param title          标题（"保存记录" 时显示存储进度，否则显示读取进度）
     * @param slotTexts      每个槽位的展示文字
     * @param statusTexts    每个槽位对应的状态文案
     * @param allowBack 是否允许按返回键退出
     * @return 选中的槽位，-1 表示退出
     */
    public static int drawSaveLoadMenu(Graphics graphics, int index, String title, String[] slotTexts, String[] statusTexts, boolean allowBack) {
        /* =============== 布局常量 =============== */
        final int topTextOffset = (title != null && title.length() > 0) ? 1 : 0;
        final int itemHeight = 43;

        /* =============== 初始化列表数据 =============== */
        final int visibleCount = Math.min(TextUtil.smallScreen ? 2 : 5, slotTexts.length);

        /* =============== 局部状态 =============== */
        int selected = index;
        int homeIndex = 0;
        int flashTimer = 0;
        boolean exitLoop = false;

        while (!exitLoop) {
            /* ---------- 输入处理 ---------- */
            Screen.pollKeys();
            // Unlike the option menus, up and down stop at the ends instead of wrapping, and
            // homeIndex follows the cursor by one row.
            if (Screen.isKeyPressed(1)) { /* 上 */
                if (selected > 0) {
                    selected--;
                    if (selected < homeIndex) homeIndex--;
                }
            } else if (Screen.isKeyPressed(16)) { /* 下 */
                if (selected < slotTexts.length - 1) {
                    selected++;
                    if (selected > homeIndex + visibleCount - 1) homeIndex++;
                }
            } else if (Screen.isConfirmPressed()) { /* 确定 */
                // Confirm ends the loop only after this pass has drawn one more frame.
                exitLoop = true;
            } else if (allowBack && Screen.isBackPressed()) {
                // With allowBack, back leaves at once with -1 and skips releaseKeys and the
                // redraw.
                return -1;
            }

            // Keys are released before drawing here, unlike the option menus, which release them
            // after drawing.
            Screen.releaseKeys();


            /* ---------- 绘制主体 ---------- */
            byte flags = 0;
            if (homeIndex > 0) flags |= 2;

            //画框框
            drawBorderBox(graphics, 12, 40, 12 + 151, 184);
            // Three slot frames are drawn whatever visibleCount is.
            drawSlotFrames(graphics);

            if (homeIndex + visibleCount < slotTexts.length) {
                byte arrowFlags = (byte) (flags | 4);
            }

            // Slot texts are centered 40 px left of screen center starting at originY + 55; status
            // texts are passed 4 px left of center and are drawn a further 35 px left, 25 px
            // lower, with rows 43 px apart.
            drawListItems(graphics, slotTexts, selected, homeIndex, Screen.screenWidth / 2 - 40, Screen.originY() + 55, itemHeight, visibleCount, 0xF6FF69, 0xF6FF69, 0xA26128, 0xA26128, 3);
            drawListNames(graphics, statusTexts, selected, homeIndex, Screen.screenWidth / 2 - 4, Screen.originY() + 80, itemHeight, visibleCount, 0xF6FF69, 0xF6FF69, 0xA26128, 0x5C3305, 3);

            if (topTextOffset!=0) {
                // Only the exact title "保存记录" shows the save caption; any other non-empty title
                // shows the load caption 5 px further right.
                if (title.equals("保存记录")) {
                    Game.screenGraphics.drawString("存储进度",  Screen.originX() + 61, Screen.originY() + 40 - 8, 0);
                }
                else {
                    Game.screenGraphics.drawString("读取进度",  Screen.originX() + 61 + 5, Screen.originY() + 40 - 8, 0);
                }
            }

            /* ---------- 刷新 ---------- */
            Game.waitFrame();
            renderer.flush();
        }
        return selected;
    }

    private static void drawSlotFrames(Graphics g) {
        // 三个槽位框
        for (int i = 0; i < 3; i++) {
            // Frames are 43 px apart, which matches the itemHeight rows of drawSaveLoadMenu,
            // starting at originY + 53.
            drawPanelFrame(g, Screen.originX() + 26, Screen.originY() + 53 + i * 43, 120, 35);
        }
    }

    /* ---------- 局部内部方法：绘制列表名称 ---------- */
    private static void drawListNames(Graphics g, String[] names, int selected, int top,
                                      int x, int y, int itemH, int visible, int selColor, int selShadow, int otherColor, int otherShadow, int align) {
        // Names are drawn through toBytes and drawTextLine using align only; the selection and
        // color arguments do not change the output.
        int bottom = Math.min(top + visible, names.length - 1);
        for (int i = 0; i < visible; i++) {
            int idx = top + i;
            if (i > bottom) break;
            // Row i is drawn at y - 5 + i * itemH; with y = originY + 80 and itemH 43, the first
            // two rows land at originY + 75 and originY + 118.
            drawTextLine(g, 0, 0, toBytes(String.valueOf(names[idx])),
                    x - 35, y - 5 + i * itemH, align);

        }
    }

    /* ---------- 局部内部方法：绘制列表描述 ---------- */
    private static void drawListItems(Graphics g, String[] details, int selected, int top,
                                      int x, int y, int itemH, int visible, int selColor, int selShadow, int otherColor, int otherShadow, int align) {
        int bottom = Math.min(top + visible, details.length - 1);
        for (int i = 0; i < visible; i++) {
            int idx = top + i;
            if (i > bottom) break;
            // The selected slot uses the selected color pair; every other visible slot uses the
            // other pair.
            if (idx == selected) {
                drawShadowedText(g, details[idx], x, y + i * itemH, selColor, selShadow, align);
            } else {
                drawShadowedText(g, details[idx], x, y + i * itemH, otherColor, otherShadow, align);
            }
        }
    }

    /* ---------- 局部内部方法：绘制带阴影文字 ---------- */
    public static void drawShadowedText(Graphics g, String text, int x, int y, int textColor, int shadowColor, int align) {
        // The textColor copy is drawn 1 px down and right first, then shadowColor is drawn at (x,
        // y) on top; equal colors skip the offset copy, leaving a single draw.
        if (textColor != shadowColor) {
            g.setColor(textColor);
            Game.canvas.drawText(g, text, x + 1, y + 1, align);
        }
        g.setColor(shadowColor);
        Game.canvas.drawText(g, text, x, y, align);
    }


    /**
     * 提示弹框，按确定键关闭。
     * @param g Graphics
     * @param message 提示文本
     * @param minShow 大于 0 时须显示超过 5 帧才能关闭
     * @param style 1 先绘制背景，3 在有叠加图时播放动画
     */
    public static void showTipDialog(Graphics g, String message, int minShow, int style)
    {
        // A null or empty message returns before anything is drawn.
        if (message == null || message.length() == 0) {
            return;
        }
        /* ---------- 基础常量 ---------- */
        final int PADDING = 5;
        final int PANEL_WIDTH = 176;
        final int PANEL_HEIGHT_MIN = 18;
        final int PANEL_X = (Screen.screenWidth - PANEL_WIDTH ) / 2;

        final int LINE_HEIGHT = Screen.lineHeight ;         // 行高

        final int[] DEFAULT_FRAME_COLOR = {0x00A16724, 0x00A16724, 0x00A16724};

        // 边框颜色
        int[] frameColor =  DEFAULT_FRAME_COLOR ;

        // 处理换行
        String[] lines = TextUtil.wrapText(message, '|', PANEL_WIDTH - 70);
        int panelHeight = PANEL_HEIGHT_MIN + lines.length * LINE_HEIGHT;
        // The panel sits at two fifths of the free height; with screenHeight 320, lineHeight 20
        // and two lines, the height is 18 + 40 = 58 and panelY is (262 * 2) / 5 = 104.
        int panelY = (Screen.screenHeight - panelHeight ) * 2 / 5;

        int lastShow = 0;

        // The background or animation runs once before the loop; each later pass redraws only the
        // panel and text.
        if (style == 1) {
            Game.background.paint(g);
        }else if (style == 3) {
            if (overlayImage != null) {
                animateFrames(1);
            }
        }

        while (true) {
            lastShow++;
            drawFramedBox(g, PANEL_X, panelY, PANEL_WIDTH, panelHeight, frameColor, true, false, frameColors[4], true);

            // 绘制文本
            for (int i = 0; i < lines.length; i++) {
                g.setColor(0);
                // A single line sits at panelY + panelHeight / 2 - 8; with lineHeight 20 that is
                // panelY + 11. With more lines, line i sits at panelY + 10 + i * LINE_HEIGHT.
                int lineY = (  panelY + (lines.length == 1 ? (panelHeight / 2 + 2) :  (20+ i * LINE_HEIGHT )) ) - 10;
                int lineX = PANEL_X +  25;
                renderer.drawText(g, lines[i], lineX, lineY,3);
            }


            // 输入处理
            Screen.pollKeys();
            // A positive minShow keeps the dialog up for at least six loop passes before confirm can
            // close it. With minShow <= 0 the first confirm closes it.
            if (Screen.isConfirmPressed()&&(minShow <= 0 || lastShow > 5)) {
                // Breaking on confirm skips releaseKeys, waitFrame and the final flush of that
                // pass.
                break;
            }
            // The first pass's drawing reaches the screen only after the first waitFrame, because
            // flush follows the wait.
            Screen.releaseKeys();
            Game.waitFrame();
            renderer.flush();
        }
        return ;
    }

    /**
     * 较窄的提示弹框，按确定键关闭。
     * @param g Graphics
     * @param message 提示文本
     * @param minShow 大于 0 时须显示超过 5 帧才能关闭
     * @param style 1 先绘制背景，3 在有叠加图时播放动画
     */
    public static void showTipDialogNarrow(Graphics g, String message, int minShow, int style)
    {
        if (message == null || message.length() == 0) {
            return;
        }
        /* ---------- 基础常量 ---------- */
        final int PADDING = 5;
        // Narrower than showTipDialog: it wraps at 152 - 70 = 82 and draws text 21 px from the
        // left edge, with the same loop and minShow rule.
        final int PANEL_WIDTH = 152;
        final int PANEL_HEIGHT_MIN = 18;
        final int PANEL_X = (Screen.screenWidth - PANEL_WIDTH ) / 2;

        final int LINE_HEIGHT = Screen.lineHeight ;         // 行高

        final int[] DEFAULT_FRAME_COLOR = {0x00A16724, 0x00A16724, 0x00A16724};

        // 边框颜色
        int[] frameColor =  DEFAULT_FRAME_COLOR ;

        // 处理换行
        String[] lines = TextUtil.wrapText(message, '|', PANEL_WIDTH - 70);
        int panelHeight = PANEL_HEIGHT_MIN + lines.length * LINE_HEIGHT;
        int panelY = (Screen.screenHeight - panelHeight ) * 2 / 5;

        int lastShow = 0;

        if (style == 1) {
            Game.background.paint(g);
        }else if (style == 3) {
            if (overlayImage != null) {
                animateFrames(1);
            }
        }

        while (true) {
            lastShow++;
            drawFramedBox(g, PANEL_X, panelY, PANEL_WIDTH, panelHeight, frameColor, true, false, frameColors[4], true);

            // 绘制文本
            for (int i = 0; i < lines.length; i++) {
                g.setColor(0);
                int lineY = (  panelY + (lines.length == 1 ? (panelHeight / 2 + 2) :  (20+ i * LINE_HEIGHT )) ) - 10;
                int lineX = PANEL_X +  21 ;
                renderer.drawText(g, lines[i], lineX, lineY,3);
            }

            // 输入处理
            Screen.pollKeys();
            // With minShow <= 0 the first confirm closes it; otherwise confirm is honored only
            // once lastShow exceeds 5.
            if (Screen.isConfirmPressed()&&(minShow <= 0 || lastShow > 5)) {
                break;
            }

            Screen.releaseKeys();
            Game.waitFrame();
            renderer.flush();


        }
        return ;
    }


    /**
     * 刷新一帧绘制并等待下一帧。
     */
    public static void flushFrame() {
        // Flush comes before the wait, so each call shows the current drawing and then paces to
        // the next frame.
        renderer.flush();
        Game.waitFrame();
    }

    /**
     * 底部对话框文本：每页两行，按确定键平滑滚动到下一页，最后一页按确定键返回。
     *
     * @param title          说话者名字
     * @param text           按 '|' 分行的正文
     * @param scene          不为 null 时滚动中重绘背景
     * @param portrait       头像精灵（可为 null）
     * @param portraitAction 头像动作，负数表示不绘制
     * @param hintMode       未使用
     */
    public static void showDialogText(String title, String text, Scene scene, Sprite portrait, int portraitAction, int hintMode) {
        String[] lines;
        // A null or empty text returns before keys are cleared or anything is drawn.
        if (text == null || text.length() == 0) {
            return;
        }

        /* 布局计算 */
        final int barHeight = 65;
        final int screenW = Screen.screenWidth;
        final int contentH = Screen.screenHeight - barHeight;
        final int marginL = 15;
        final int marginR = 15;
        // On a 240-wide screen the text width is 240 - 50 - 15 = 175; screens 360 px or wider
        // reserve another 90 px via actInfoW before wrapping.
        final int textWidth = screenW - 50 - marginR;
        final int textOffset = 18;
        final int startX = marginL;
        // The bar is the bottom 65 px, so text starts 18 px below its top edge.
        final int startY = contentH + textOffset;
        final int lineSpace = 29;
        int hintTimer = 0;
        final int actInfoW = Screen.screenWidth < 360 ? 0 : 90;

        lines = TextUtil.wrapText(text, '|', textWidth - actInfoW);

        // Keys are cleared once, before the first page is drawn.
        Screen.clearKeys();
        int savedX = 0;
        int savedY = 0;
        int halfSec = 60;
        int page = 0;

        // Each page shows two wrapped lines, and page moves by 2 after each confirmed scroll.
        while (page < lines.length) {

            /* 绘制背景与头像 */
            if (Game.background != null) {
                // This is drawn only when Game.background is non-null; the scroll loop below
                // checks scene instead.
                drawSelectedPanel(Game.screenGraphics);
                if (portrait != null && portraitAction >= 0) {
                    // The portrait is anchored to the right screen edge and the top of the bottom
                    // bar, using its animation width.
                    portrait.x = Screen.screenWidth - portrait.animation.width;
                    portrait.y = contentH;
                    portrait.setAction(portraitAction, false);
                    portrait.paint(Game.screenGraphics);
                }
            }

            drawBottomBar(Game.screenGraphics);
            Game.screenGraphics.setColor(pendingCount);
            renderer.drawText(Game.screenGraphics, title, 10, Screen.screenHeight - 81, 3);

            /* 绘制两行正文 */
            for (int i = 0; i < 2; i++) {
                if (page + i < lines.length) {
                    drawTextAligned(Game.screenGraphics, startX, startY + 7 + i * lineSpace / 2 - 5, screenW, lines[page + i], false);
                }
            }

            flushFrame();

            /* 处理按键 */
            Screen.pollKeys();

            if (Screen.isConfirmPressed()) {
                // On the last page confirm returns at once; with 5 lines, pages start at 0, 2 and
                // 4, and at page 4, 4 + 2 >= 5 returns.
                if (page + 2 >= lines.length) {
                    return;
                }
                Game.screenGraphics.setColor(pendingCount);


                /* 按确定键时平滑滚动到下一页 */
                for (int i = 0; i < lineSpace; i += 7) {
                    if (scene != null) {
                        drawSelectedPanel(Game.screenGraphics);
                    }
                    if (portrait != null && portraitAction >= 0) {
                        portrait.x = Screen.screenWidth - portrait.animation.width;
                        portrait.y = contentH;
                        portrait.setAction(portraitAction, false);
                        portrait.paint(Game.screenGraphics);

                    }

                    drawBottomBar(Game.screenGraphics);
                    Game.screenGraphics.setColor(pendingCount);
                    renderer.drawText(Game.screenGraphics, title, 10, Screen.screenHeight - 81, 3);


                    // The clip limits drawing to the text band, lineSpace tall, so lines sliding
                    // up past it are hidden.
                    Screen.clipRect(Game.screenGraphics, startX, startY + 7, textWidth + 12, lineSpace);
                    int baseLine = 4;
                    // Up to four lines are drawn, the current page and the next, so the next page
                    // slides in from below.
                    for (int i2 = 0; i2 < 4; i2++) {
                        if (page + i2 < lines.length) {
                            drawTextAligned(Game.screenGraphics, startX, startY + 7 - i + i2 * lineSpace / 2 - 5, screenW, lines[page + i2], false);

                        }

                    }

                    // The clip is reset before the flush so later drawing this frame is not
                    // clipped.
                    Screen.resetClip(Game.screenGraphics);
                    flushFrame();
                }

                page += 2;
            }


            //恢复默认
            if (portrait != null && portraitAction >= 0) {
                portrait.active = false;
                portrait.x = savedX;
                portrait.y = savedY;
            }

            // Keys are released once per pass; this loop paces frames only through flushFrame.
            Screen.releaseKeys();

        }
        return;
    }

}
