/*
 * Draws menu and dialog screens on an lcdui Graphics and runs several of them as modal key loops.
 * Text helpers read inline markup through parseColorTag, which writes the shared static fields
 * shadowColor, verticalText, lineWidthLeft and scrollOffset, so measuring or drawing marked-up
 * text changes later drawing colour. Numbers go through toGlyphs, which turns a string into cell
 * indices, and then drawGlyphs, which cuts those cells out of a digit strip image picked by an
 * index into cellSizes and imagePaths2. showWrappedPanel, runTrade and waitForConfirm each loop on
 * poll keys, act, release keys, present and advance a frame until confirm or back ends them, and
 * their return value reports which key ended the loop. drawLoading instead draws and shows one
 * progress frame per call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so all callers share one set of cursors, colours and geometry, and a
 * dialog that changes a field leaves it changed for the next one.
 */
public class CultivationUi {

    public static final int[] frameColors = { 0xa16724, 0xa16724, 0x752a00, 0xa16724, 0xa16724 };

    /**
     * Written by parseColorTag when it meets a '|' or '$' marker: lineWidthLeft gets the character
     * width minus one in width mode, scrollOffset gets the line height minus one otherwise.
     */
    public static int lineWidthLeft = 0;

    public static int scrollOffset = 0;
    public static boolean verticalText = false;
    public static int amountLimit = 10000;
    /**
     * Holds the Game.screen reference as it was when this class was initialised; a later
     * assignment to Game.screen is not seen here.
     */
    public static Screen renderer = Game.screen;
    private static final int[] palette = { 0xbdbd8e, 0x546341, 0xf5f3dd, 0x8d8d69, 0xd3d6af, 0xa19b84, 0xd3d6af, 0x0 };
    public static final byte[][] iconSizes = { { 7, 10 }, { 14, 14 }, { 6, 7 }, { 7, 10 }, { 13, 19 }, { 7, 10 } };
    /**
     * Width and height of one glyph cell per strip image; drawGlyphs reads row imgIndex, so a
     * valid index is 0 to 5 and matches the same position in imagePaths2.
     */
    public static final byte[][] cellSizes = { { 7, 10 }, { 14, 14 }, { 6, 7 }, { 7, 10 }, { 13, 19 }, { 7, 9 } };
    private static final String[] imagePaths = { "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
            "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png" };
    /**
     * Strip images used by drawGlyphs, in the same order as cellSizes.
     */
    private static final String[] imagePaths2 = { "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
            "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png" };

    /**
     * Panel is at most 176 wide and 204 tall on screens taller than 220, centred on screen; for
     * example a 240x320 screen gives panelX 32 and panelY 58.
     */
    public static int panelWidth = Math.min(176, Screen.screenWidth);
    public static int panelHeight = Screen.screenHeight > 220 ? 204 : Screen.screenHeight;

    public static int panelX = (Screen.screenWidth - panelWidth) / 2;

    public static int panelY = ((Screen.screenHeight - panelHeight) / 2);

    /**
     * Nonzero only when the screen height is 205 to 220, since taller screens get 204; a 220-high
     * screen gives 16. These finals are computed once at class initialisation, so later changes to
     * panelX, panelY, panelWidth or panelHeight do not update them.
     */
    public static final int extraHeight = panelHeight > 204 ? panelHeight - 204 : 0;
    public static final int minExtent = panelX + panelWidth;
    public static final int panelBottom = panelY + panelHeight;
    public static int textColor = 0x000000;

    public static int stageIndex = 0;
    private static int savedTab = 0;
    private static int savedOffset = 0;

    static int selectedItem;
    static String currentTitle;
    private static byte[] menuActions;
    private static final String[] menuLabels = { "存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏" };

    /**
     * Returns the pixel width that drawing would take, adding space after every visible character
     * including the last; with space 1 and two 6-pixel characters the result is 14. Null gives 0.
     */
    public static int textWidth(Graphics g, String text, int space) {
        if (text == null)
            return 0;
        int h = 0;
        h = g.getFont().getHeight() + 2;
        int x = 0;
        for (int i = 0; i < text.length(); i++) {
            int charW = g.getFont().charWidth(text.charAt(i));
            // Markup characters are skipped and add no width, but parsing them still runs the side
            // effects, so measuring text holding a '#' colour tag sets shadowColor.
            int tagLen = parseColorTag(text, 0, charW, h, i);
            if (tagLen != 0) {
                i += tagLen - 1;
                continue;
            }
            x += charW + space;
        }
        return x;
    }

    private static final String[] realmNames = { "灵启期", "炼神期", "辟谷期", "结丹期", "元婴期", "寂灭期", "化神期", "归虚期",
            "幻鼎期" };
    private static final String[] shopLabels = { "礼包", "飞行", "经验", "金", "爱买啥买啥", "买金" };
    static int scrollIndex = -2;
    private static ListEntry[] listEntries = null;
    static String[] tabNames = { "属性", "背包", "培育", "元婴", "任务", "系统" };
    private static int listCursor;
    private static int listTop;
    private static final String[] bagCategories = { "药品", "装备", "宝物", "任务" };
    private static final String[] questTypes = { "主线", "支线" };
    private static final String[] detailLines = { "", "", "", "", "", "", "", "" };
    private static ListEntry[] bagEntries = new ListEntry[0];
    private static Image panelImage;
    private static Image iconImage;
    public static int animationTick = 0;
    private static int animationStep = 0;
    public static int pageIndex = 0;
    private static String messageText;
    private static String titleText;
    public static Slot[] slots;
    private static final int[] shakeOffsets = { 15, 0, -9, 0, 6, 0, -3 };
    public static boolean shaking = false;
    private static boolean popupOpen = false;
    private static int popupTimer = 0;
    private static boolean confirmPending = false;
    private static boolean dragging = false;
    private static int dragX = 0;
    private static int dragY = 0;
    private static int[] valueTable = null;
    private static int scrollStep = 20;
    private static int scrollPos = 0;
    private static Item[] shopItems = new Item[0];
    private static Item[] bagItems = new Item[0];
    static int viewX;
    static int viewY;
    static boolean firstShow = true;
    static int touchX;
    static int touchY;
    public static Animation dotAnimation = new Animation("dian", 0, true);
    public static int effectFrame = 0;
    public static boolean effectActive = false;
    private static int tipTimer = 0;
    private static int tipState = 0;
    private static int menuCursor = 0;
    private static int menuTop = 0;
    private static int menuCount = 0;
    private static short[] touchArea = new short[2];
    private static short touchWidth = 20;
    private static short touchHeight = 10;
    private static short clipX = 0;
    private static short clipY = 0;
    private static short clipWidth = (short) Screen.screenWidth;
    private static short clipHeight = (short) Screen.screenHeight;
    private static short[][] touchRects;
    private static final byte[][] buttonRects = { { 0, 0, 5, 12 }, { 7, 0, 8, 12 }, { 16, 0, 12, 12 },
            { 28, 0, 10, 12 }, { 38, 0, 11, 12 }, { 49, 0, 13, 12 } };

    // Handles inline markup: '|' and '$' break the line, '#' followed by six hex digits sets the colour.
    private static int parseColorTag(String text, int useWidth, int charW, int charH, int index) {
        // Returns how many characters the marker uses so callers can skip them: 1 for '|' or '$',
        // 7 for '#' plus its six hex digits, 0 for an ordinary character. A useWidth of 0 selects
        // width mode.
        int h = 0;
        char ch = text.charAt(index);
        if (ch == '|') {
            if (useWidth == 0)
                lineWidthLeft = charW - 1;
            else
                scrollOffset = charH - 1;
            h = 1;
        } else if (ch == '#') {
            // The six characters after '#' are read as a hex colour, so "#ff0000" gives 0xff0000;
            // fewer than six characters or a non-hex digit makes substring or parseInt throw.
            shadowColor = Integer.parseInt(text.substring(index + 1, index + 7), 16);
            h = 7;
        } else if (ch == '$') {
            // '$' breaks the line like '|' and also sets verticalText; nothing in this class sets
            // it back to false.
            verticalText = true;
            if (useWidth == 0)
                lineWidthLeft = charW - 1;
            else
                scrollOffset = charH - 1;
            h = 1;
        }
        return h;
    }

    /**
     * Maps each character to a cell index in a digit strip: space 0, digits '0' to '9' to 1 to 10,
     * '/' 11, '+' 12, '-' 13, ':' and one CJK character 14, another CJK character 15. For example
     * "12:30" gives {2, 3, 14, 4, 1}.
     */
    public static byte[] toGlyphs(String text) {
        byte[] glyphs = new byte[text.length()];
        for (int i = 0; i < glyphs.length; i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case ' ':
                    glyphs[i] = 0;
                    break;
                case '+':
                    glyphs[i] = 12;
                    break;
                case '-':
                    glyphs[i] = 13;
                    break;
                case '/':
                    glyphs[i] = 11;
                    break;
                case ':':
                    glyphs[i] = 14;
                    break;
                case '\u95EA':
                    glyphs[i] = 14;
                    break;
                case '\u66B4':
                    glyphs[i] = 15;
                    break;
                default:
                    // Any other character goes through the same arithmetic, so '@' (64) becomes
                    // 17, the index drawGlyphs draws five pixels wider.
                    glyphs[i] = (byte) (ch + 1 - '0');
            }
        }
        return glyphs;
    }

    private static final int[] borderColors = { 0xf5f3dd, 0x5f5d4b, 0xf5f3dd };

    /**
     * Draws the fixed frame through drawBorderBox and the two button labels at the top of the
     * bottom bar, spanning the screen width less the side margins on each side.
     */
    private static void drawBackdrop(Graphics gfx, boolean fill, boolean outline) {
        drawBorderBox(gfx, 12, 40, 163, 184);
        drawButtons(gfx, Screen.sideMargin(), Screen.screenHeight - Screen.bottomBarHeight(),
                Screen.screenWidth - Screen.sideMargin() * 2, 0, true, true, false);
    }

    public static void drawArrayBox(Graphics gfx, int x, int y, int width, int height, int[] arr, boolean highlight,
            boolean clipBorder, int transparency, boolean unused) {
        // Insets the box by the array length: with a 5-entry array the box starts at x+5, y+2 and
        // is width-9 wide and height+1 tall.
        drawBorderedBox(gfx, x + arr.length - 5 + 5, y + arr.length - 5 + 2, width - arr.length * 2 + 1 + 10 - 10,
                height - arr.length * 2 + 1 + 10);
        if (!unused) {
            return;
        }

    }

    /**
     * Draws only the two text labels, cancel at the left and confirm at the right, a fixed
     * distance above the bottom edge y+height.
     */
    public static void drawButtons(Graphics gfx, int x, int y, int width, int height, boolean drawRed, boolean unused,
            boolean clip) {
        // Net offsets are 21 pixels above the bottom for cancel and 18 for confirm; cancel sits at
        // x+11 and confirm at x+width-39.
        int cancelY = y + height - 16 + 2 - 3;
        int okY = y + height - 16 + 2;
        cancelY -= 4;
        okY -= 4;
        int cancelX = x + 5 + 6;
        int okX = x + width - 35 + 5 - 9;

        // Draws on Game.graphics, not on the gfx argument.
        Game.graphics.drawString("取消", cancelX, cancelY, 0);
        Game.graphics.drawString("确定", okX, okY, 0);
    }

    /**
     * bits is a mask: 2 and 4 draw the left half of the arrow image, 4 with the second transform;
     * 8 and 16 draw the right half at the left and right edges, centred vertically.
     */
    private static void drawArrows(Graphics gfx, int x, int y, int width, int height, int bits, boolean flip) {
        // Only the exact value 1 returns early; a mask such as 3 still draws its bit-2 arrow.
        if (bits == 1)
            return;
        Image arrow = Game.loadImage("/ui/jiantou.png");
        if ((bits & 2) != 0) {
            // A height of 0 selects a horizontal layout, with bit 2 at (x, y) and bit 4 at
            // (x+width, y+1); otherwise both are centred horizontally, bit 2 at the top and bit 4
            // at y+height-11. For example a width of 100 puts them at x+45.
            if (height == 0)
                renderer.drawImageRegion(arrow, 0, 0, arrow.getWidth() / 2, arrow.getHeight(),
                        Screen.transformFor(false, false), x, y, 0);
            else
                renderer.drawImageRegion(arrow, 0, 0, arrow.getWidth() / 2, arrow.getHeight(),
                        Screen.transformFor(false, false), x + (width - 9) / 2, y, 0);
        }
        if ((bits & 4) != 0) {
            if (height == 0)
                renderer.drawImageRegion(arrow, 0, 0, arrow.getWidth() / 2, arrow.getHeight(),
                        Screen.transformFor(false, true), x + width, y + 1, 0);
            else
                renderer.drawImageRegion(arrow, 0, 0, arrow.getWidth() / 2, arrow.getHeight(),
                        Screen.transformFor(false, true), x + (width - 9) / 2, y + height - 11, 0);
        }
        // The vertical centre uses an arrow height of 11, so a height of 40 places the side arrows
        // at y+14.
        if ((bits & 8) != 0)
            renderer.drawImageRegion(arrow, arrow.getWidth() / 2, 0, arrow.getWidth() / 2, arrow.getHeight(),
                    Screen.transformFor(true, false), x, y + (height - 11) / 2, 0);
        if ((bits & 16) != 0)
            renderer.drawImageRegion(arrow, arrow.getWidth() / 2, 0, arrow.getWidth() / 2, arrow.getHeight(),
                    Screen.transformFor(false, false), x + width - 8 - 2, y + (height - 11) / 2, 0);
    }

    /**
     * Draws a framed panel one pixel larger around a second framed panel, then centres the
     * optional image and the text together inside it.
     */
    public static void drawImageLabel(Graphics g, Image image, String text, int x, int y, int width, int height,
            boolean centered) {
        drawFramedPanel(g, x - 1, y - 1, width + 2, height + 2);
        drawFramedPanel(g, x, y, width, height);

        int imgW = 0, imgH = 0;
        if (image != null) {
            imgW = image.getWidth() + 2;
            imgH = image.getHeight();
        }
        int textW = textWidth(g, text, 1);
        int cellW = 0;
        int textH = 0;
        textH = 20;
        // The image is counted two pixels wider as a gap, so a 16-pixel image with 40 pixels of
        // text in a 100-wide panel starts at x+21. The text row uses a fixed height of 20, so it
        // starts one pixel below (height-20)/2.
        int imgX = x + (width - (textW + imgW)) / 2;
        int imgY = y + (height - imgH) / 2;
        int textY = y + (height - textH) / 2;
        textY = textY + 1 + 0;

        if (image != null) {
            g.drawImage(image, imgX, imgY, 0);
            imgX += imgW;
        }

        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            int h;
            char ch = text.charAt(i);
            int charW = g.getFont().charWidth(ch);
            // Markup is parsed again while drawing, so a '#' tag changes shadowColor for the
            // characters after it.
            h = parseColorTag(text, 0, charW, textH, i);
            if (h != 0) {
                i += h - 1;
                continue;
            }
            g.setColor(shadowColor);
            g.drawChar(text.charAt(i), imgX, textY, 0);
            // Advances by the character width plus one, the same spacing textWidth was given, so
            // the centring above matches what is drawn.
            imgX += charW + 1;
        }
    }

    /**
     * Draws each glyph index as one cell of the strip image; align 1 ends the run at x, align 2
     * centres it on x, and 0 or any other value starts it at x. Null or empty input draws nothing.
     */
    public static void drawGlyphs(Graphics g, int imgIndex, int spacing, byte[] glyphs, int x, int y, int align) {
        if (glyphs == null || glyphs.length == 0) {
            return;
        }
        byte glyphW = cellSizes[imgIndex][0];
        byte glyphH = cellSizes[imgIndex][1];
        // Total width leaves out the trailing spacing: three 7-pixel cells with spacing 0 give 21,
        // so align 2 shifts x left by 10.
        int glyphAreaW = (spacing + glyphW) * glyphs.length - spacing;
        switch (align) {
            case 0:
            default:
                break;
            case 1:
                x -= glyphAreaW;
                break;
            case 2:
                x -= glyphAreaW / 2;
                break;
        }

        for (int i = 0; i < glyphs.length; i++) {
            // Index 17 is taken five pixels wider than a normal cell.
            if (glyphs[i] == 17) {
                renderer.drawImageRegion(Game.loadImage(imagePaths2[imgIndex]),
                        glyphs[i]
                                * glyphW,
                        0, glyphW + 5, glyphH, 0, x + i * glyphW + spacing * i, y, 0);
            } else {
                // The source x is the glyph index times the cell width, so cells sit side by side
                // from the strip's left edge; the image is loaded through Game.loadImage for each
                // glyph.
                renderer.drawImageRegion(Game.loadImage(imagePaths2[imgIndex]),
                        glyphs[i]
                                * glyphW,
                        0, glyphW, glyphH, 0,
                        x + i * glyphW + spacing * i, y, 0);
            }
        }
    }

    // Draws a vertically scrolling list of names clipped to the given frame.
    private static void drawNameList(Graphics g, int index, String[] items, int frameX, int frameY, int frameW,
            int frameH, int alignX, int alignY) {
        // Scrolls the list upward as index grows: topIndex is 1, so the expression reduces to
        // index modulo (item count times spacing plus frame height), minus the frame height.
        int itemSpacing = Screen.fontHeight + 2;
        int topIndex = 1;
        if (items == null)
            return;
        // With 3 items, spacing 14 and frame height 50 the period is 92; index 0 gives topY -50,
        // placing the first item at the frame's bottom edge, and index 92 starts over. An empty
        // list with a zero frame height makes the modulo divide by zero.
        int topY = index % ((items.length * itemSpacing + frameH) / topIndex) * topIndex - frameH;
        Screen.pushClip(g, frameX, frameY, frameW, frameH);
        for (int i = 0; i < items.length; i++) {
            // Draws only items whose row lies within half a row outside the frame; the clip pushed
            // above trims the rest and is popped after the loop.
            if (i * itemSpacing - topY > -itemSpacing / 2 && i * itemSpacing - topY < frameH + itemSpacing / 2) {
                // alignX and alignY go into the argument slots where drawLoading passes two
                // colours.
                TextUtil.drawOutlinedText(g, items[i], frameX + frameW / 2,
                        frameY - topY + i * itemSpacing, alignX, alignY, 3);
            }
        }
        Screen.popClip(g);
    }

    /**
     * Draws and shows one full loading frame per call: black fill, a grey track 27 pixels above
     * the bottom, a white bar, a percentage caption and the current tip.
     */
    public static void drawLoading(int progress) {

        Graphics g = Game.graphics;
        int arrowY;
        g.setColor(0);
        g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(0xffffff);
        g.setColor(60, 60, 60);
        g.drawLine(0, Screen.screenHeight - 27, Screen.screenWidth,
                Screen.screenHeight - 27);
        g.setColor(255, 255, 255);
        // The white bar's length is progress percent of the screen width, so 50 on a 240-wide
        // screen reaches x 120.
        g.drawLine(0, Screen.screenHeight - 27, progress
                * Screen.screenWidth / 100, Screen.screenHeight - 27);

        StringBuffer percentText = new StringBuffer().append("资源加载中").append(String.valueOf(progress)).append("%");

        renderer.drawText(g, percentText.toString(),
                Screen.screenWidth / 4 - 5, Screen.screenHeight - 47, 3);
        // The tip's x depends on the number of entries in Game.tips, not on the tip text's width.
        int xPos = Screen.screenWidth / 5 - Game.tips.length / 2;
        int yPos = 20;
        arrowY = yPos;
        TextUtil.drawOutlinedText(g, Game.tips[Game.tipIndex], xPos,
                arrowY, 0x520000, 0xFFEFA4, 3);
        // Presents the frame, then sleeps 50 ms.
        renderer.present();
        Game.delay(50L);
    }

    /**
     * Waits without drawing until back (false) or fire (true) ends the loop; fire is ignored while
     * Screen.inputLocked is set.
     */
    private static boolean waitForConfirm(boolean allowCancel) {
        boolean confirmed = false;
        boolean done = false;
        // Clears key state before the first poll, so only keys pressed after this point can end
        // the loop.
        Screen.clearKeys();
        while (!done) {
            Screen.pollKeys();
            if (Screen.isBackPressed()) {
                done = true;
                confirmed = false;
            }
            // Fire is checked after back, so if both register in one frame the result is true.
            if (Screen.isFirePressed() && !Screen.inputLocked) {
                done = true;
                confirmed = true;
            }
            Screen.releaseKeys();
            Game.nextFrame();
        }
        return confirmed;
    }

    /**
     * Shows wrapped text in a loop with up and down scrolling; it returns true on confirm and
     * false on back.
     */
    public static boolean showWrappedPanel(Graphics gfx, String text, boolean leftAligned) {
        int panelW, panelH;
        // Screens wider than 220 use a 176x208 layout; others use the whole screen.
        if (Screen.screenWidth > 220) {
            panelW = 176;
            panelH = 208;
        } else {
            panelW = Screen.screenWidth;
            panelH = Screen.screenHeight;
        }

        int offsetTop = 0;
        int offsetBottom = 0;
        int yOffset = 0;
        int lineShift = 0;

        // Offsets depend on the width band: above 250, 201 to 249, or below 200. A width of
        // exactly 200 or 250 matches no branch and keeps every offset at 0.
        if (Screen.screenWidth > 250) {
            offsetTop = 70;
            offsetBottom = 27;
            yOffset = 15;
        } else if (Screen.screenWidth > 200 & Screen.screenWidth < 250) {
            offsetTop = 35;
            lineShift = 15;
        } else if (Screen.screenWidth < 200) {

            offsetTop = 0;
            lineShift = 15;
        }
        int margin = 10;

        // On a 240x320 screen: centerY 47, width 156, heightHalf 86, frameH 26; with a line height
        // of 16, five lines show at once.
        int centerY = panelH / 10 + 27;
        int width = panelW - 20;
        int heightHalf = panelH / 2 - 18;
        int frameH = panelH / 8;
        // The backdrop is drawn once here and again only when the scroll position changes; the
        // text is drawn again every frame on top of it.
        drawBackdrop(gfx, true, false);

        // Breaks the text at '|' and wraps it to 50 pixels less than the content width.
        String[] lines = TextUtil.wrap(text, '|', width - 50);
        int visibleLines = heightHalf / Screen.lineHeight;
        int scroll = 0;
        boolean done = false;
        boolean result = false;

        int mouseY = 0;
        while (!done) {
            Screen.pollKeys();

            int offY;
            if (Screen.screenWidth > 180)
                offY = -15;
            else
                offY = 35;
            gfx.setColor(shadowColor);
            // When the text is shorter than the window it is centred; the gap is halved before
            // multiplying, so five slots and two lines give a one-line offset.
            if (lines.length < visibleLines) {
                int yStart = centerY + frameH + (visibleLines - lines.length) / 2 * Screen.lineHeight;
                for (int i = 0; i < lines.length; i++) {
                    if (leftAligned) {
                        // In left-aligned mode a line ending with "#0xff0000" is drawn in red;
                        // other lines use shadowColor.
                        if (!lines[i].endsWith("#0xff0000")) {
                            gfx.setColor(shadowColor);
                        } else {
                            gfx.setColor(16711680);
                        }

                        renderer.drawText(gfx, lines[i],
                                Screen.screenWidth / 8 - 5,
                                yStart + i * Screen.lineHeight + 20 - offY,
                                0);
                    } else
                        renderer.drawText(gfx, lines[i], Screen.screenWidth / 3,
                                yStart + i * Screen.lineHeight + 30 - offY, 17);
                }
            } else {
                // A line count equal to visibleLines also takes this branch; there scroll can only
                // be 0, so no arrows appear.
                int yStart = centerY + frameH;
                for (int i = 0; i < visibleLines; i++) {

                    if (leftAligned) {
                        if (!lines[i + scroll].endsWith("#0xff0000")) {
                            gfx.setColor(shadowColor);
                        } else {
                            gfx.setColor(16711680);
                        }

                        renderer.drawText(gfx, lines[i + scroll],
                                Screen.screenWidth / 8,
                                yStart + i * Screen.lineHeight + 30 - offY - offsetBottom,
                                17);
                    } else
                        renderer.drawText(gfx, lines[i + scroll],
                                Screen.screenWidth / 2,
                                yStart + i * Screen.lineHeight + 30 - offY, 17);
                }

                // The up arrow shows and key 1 works only while scroll is above 0; screens 360 or
                // wider move the arrow 20 right and 38 down.
                if (scroll > 0) {
                    if (Screen.screenWidth < 360)
                        drawArrows(
                                gfx,
                                10 + offsetTop,
                                centerY + 14 - offY + lineShift,
                                width, frameH * 2 + heightHalf - 8,
                                2, false);
                    else
                        drawArrows(
                                gfx,
                                10 + offsetTop + 20,
                                centerY + 14 - offY + lineShift + 38,
                                width, frameH * 2 + heightHalf - 8,
                                2, false);
                    if (Screen.isKeyPressed(1)) {
                        scroll--;
                        drawBackdrop(gfx, true, false);
                    }
                }
                // scroll stops at lines.length - visibleLines, so the last window ends on the last
                // line and lines[i + scroll] stays in bounds.
                if (scroll < lines.length - visibleLines) {
                    if (Screen.screenWidth < 360)
                        drawArrows(
                                gfx,
                                10 + offsetTop,
                                centerY + 14 - offY + 35 - offsetBottom
                                        - yOffset,
                                width, frameH * 2 + heightHalf - 8,
                                4, false);
                    else
                        drawArrows(
                                gfx,
                                10 + offsetTop + 20,
                                centerY + 14 - offY + 35 - offsetBottom
                                        - yOffset + 57,
                                width, frameH * 2 + heightHalf - 8,
                                4, false);
                    if (Screen.isKeyPressed(16)) {
                        scroll++;
                        drawBackdrop(gfx, true, false);
                    }
                }
            }
            // Confirm is checked before back, so a frame with both returns true.
            if (Screen.isConfirmPressed()) {
                result = true;
                done = true;
            } else if (Screen.isBackPressed()) {
                result = false;
                done = true;
            }
            Screen.releaseKeys();
            renderer.present();
            Game.nextFrame();
        }

        return result;
    }

    public static int selectedIndex = 0;
    public static int cursorY = -1;
    public static int highlightColor2 = 0xeedfc0;
    public static int highlightColor3 = 0xff0000;
    /**
     * Default drawing colour for labels and panel text; any parsed '#' tag replaces it for
     * everything drawn afterwards.
     */
    public static int shadowColor = 0x29281d;

    /**
     * Runs a buy or sell quantity dialog for one item and returns true only when the trade is
     * confirmed.
     */
    private static boolean runTrade(Graphics g, int mode, Item item) {
        Image img = Game.loadImage("/ui/tip.png");

        Inventory info = Game.inventory;
        int windowW = 160;
        int windowH = 146;
        // Shift binds looser than subtraction, so this is (screenWidth - 160) >> 1; a 240-wide
        // screen gives 40.
        int frameX = Screen.screenWidth - windowW >> 1;
        int frameY = Screen.screenHeight - windowH >> 1;
        int lineHeight = 26;
        String confirmText = "";
        boolean sell;
        // When sell is true (modes 0 and 1), confirming adds money and removes the item. Every
        // other mode takes money and adds the item.
        sell = mode == 0 || mode == 1;
        boolean isItem;
        // Modes 0, 2 and 4 trade an item in category 0; all others trade equipment in category 1.
        isItem = mode == 2 || mode == 0 || mode == 4;
        if (sell) {
            confirmText = "卖出";
        } else if (mode == 4) {
            confirmText = "收藏";
        }
        confirmText = new StringBuffer().append(confirmText).append(item.name).toString();
        // Unit price is the item's sellPrice when sell is true, otherwise buyPrice divided by
        // Game.priceDivisor with integer division, so a buyPrice of 150 and a divisor of 2 gives
        // 75 and any remainder is dropped.
        int unitPrice = sell ? (int) item.sellPrice : item.buyPrice / Game.priceDivisor;
        // The highest count the inventory allows for this trade; the count starts at 1 and the
        // keys keep it between 1 and this value.
        int maxCount = info.maxTradeCount(item.id, isItem ? 0 : 1, sell);
        // Only buying is blocked at a limit of zero: a tip appears (style 3 for mode 5, style 2
        // otherwise) and false is returned with the inventory unchanged.
        if (!sell && maxCount <= 0) {
            showTipDialog(g, "已经达到最大数量", 10, mode == 5 ? 3 : 2);
            return false;
        }
        int count = 1;
        byte[] countText = toGlyphs(
                new StringBuffer().append("").append(count).toString());
        byte[] totalText = toGlyphs(
                String.valueOf(unitPrice * count));
        boolean result = false;
        boolean done;
        // One key action is handled per frame, because the checks form a single else-if chain with
        // the decrease keys first.
        for (done = false; !done;) {

            Screen.pollKeys();
            // Keys 1 and 64 lower the count and keys 16 and 4 raise it; the glyph arrays are
            // rebuilt only when the count actually changes.
            if (Screen.isKeyPressed(1)) {
                if (count > 1) {
                    count--;
                    countText = toGlyphs(
                            new StringBuffer().append("").append(count).toString());
                    totalText = toGlyphs(
                            new StringBuffer().append("").append(unitPrice * count).toString());
                }
            } else if (Screen.isKeyPressed(16)) {
                if (count < maxCount) {
                    count++;
                    countText = toGlyphs(
                            new StringBuffer().append("").append(count).toString());
                    totalText = toGlyphs(
                            new StringBuffer().append("").append(unitPrice * count).toString());
                }
            } else if (Screen.isKeyPressed(64)) {
                if (count > 1) {
                    count--;
                    countText = toGlyphs(
                            new StringBuffer().append("").append(count).toString());
                    totalText = toGlyphs(
                            new StringBuffer().append("").append(unitPrice * count).toString());
                }
            } else if (Screen.isKeyPressed(4)) {
                if (count < maxCount) {
                    count++;
                    countText = toGlyphs(
                            new StringBuffer().append("").append(count).toString());
                    totalText = toGlyphs(
                            new StringBuffer().append("").append(unitPrice * count).toString());
                }
            } else if (Screen.isFirePressed()) {
                // Selling adds unitPrice times count to money and then removes that many items or
                // equipment.
                if (sell) {
                    info.money += unitPrice * count;
                    if (isItem)
                        info.removeItem(item.id, count);
                    else
                        info.removeEquipment(item.id, count);
                } else {
                    // The whole total must be affordable: a unit price of 75 and a count of 4 need
                    // 300, so 250 money shows the tip and returns false before anything is added.
                    if (info.money < unitPrice * count) {
                        showTipDialog(g, "您的钱不够", 10, 2);
                        return false;
                    }
                    if (isItem)
                        info.addItem(item.id, count);
                    else
                        info.addEquipment(item.id, count);
                    // The goods are added before money is deducted; the success tip uses style 3
                    // for mode 5 and style 0 otherwise.
                    info.money -= unitPrice * count;
                    maxCount = info.maxTradeCount(
                            item.id, isItem ? 0 : 1, sell);
                    showTipDialog(g, "交易成功!", 10, mode != 5 ? 0 : 3);
                }
                result = true;
                done = true;
            } else if (Screen.isBackPressed()) {
                result = false;
                done = true;
            }
            // Keys are released before drawing, so the frame below already shows the updated
            // count.
            Screen.releaseKeys();
            // Mode 4 shows only the caption, a count box with a brown border and light fill, and
            // an increase arrow in horizontal layout while count is below maxCount; it shows no
            // total price.
            if (mode == 4) {
                g.setColor(2697245);

                renderer.drawText(g, confirmText,
                        frameX + (windowW >> 1) - 30, frameY + 13 + 30, 3);
                int ty = frameY;
                ty += 10;
                if (count < maxCount) {
                    drawArrows(g, frameX + 25, ty + 36, 50, 0, 4, mode == 5);
                }

                g.setColor(117, 42, 0);
                g.fillRect(
                        frameX + 60, ty + 48, 40, 20);
                g.setColor(226, 194, 112);
                g.fillRect(frameX + 61, ty + 49, 38, 18);
                drawGlyphs(g, 0, 0, countText, frameX + (windowW >> 1), ty + 53, 2);

            } else {

                // Other modes draw the full dialog: frame, button labels, caption, count between
                // two mirrored tip images, and the total in strip 0.
                drawBorderBox(g, 43, 43, 144, 144);
                int xOff = -5;
                int yOff = 90;
                drawButtons(g, Screen.screenWidth / 2 - 56 - xOff, Screen.screenHeight / 2 + 9 - yOff,
                        113, 121, true, true, false);
                g.setColor(2697245);
                renderer.drawText(g, confirmText,
                        Screen.screenWidth / 2 + 4 - xOff - 40, Screen.screenHeight / 2 + 45 - yOff, 3);

                renderer.drawText(g, "\u6570\u91cf",
                        Screen.screenWidth / 2 - 60 + 58 - 32 - xOff,
                        Screen.screenHeight / 2 + 68 - yOff, 0);
                // On a 240x320 screen the count is centred at (145, 140), between tip images drawn
                // at x 127 and 157.
                drawGlyphs(g, 3, 0, countText, Screen.screenWidth / 2 - 58 + 110 - 32 - xOff,
                        Screen.screenHeight / 2 + 70 - yOff, 2);

                renderer.drawImageRegion(img, 0, 0, img.getWidth(),
                        img.getHeight(), Screen.transformFor(false, false),
                        Screen.screenWidth / 2 - 56 + 90 - 32 - xOff, Screen.screenHeight / 2 + 69 - yOff, 0);

                renderer.drawImageRegion(img, 0, 0, img.getWidth(),
                        img.getHeight(), Screen.transformFor(true, false),
                        Screen.screenWidth / 2 - 56 + 120 - 32 - xOff, Screen.screenHeight / 2 + 69 - yOff, 0);
                renderer.drawText(g, "\u91d1\u94b1",
                        Screen.screenWidth / 2 - 60 + 58 - 32 - xOff,
                        Screen.screenHeight / 2 + 88 - yOff, 0);
                drawGlyphs(g, 0, 0, totalText, Screen.screenWidth / 2 - 56 + 110 - 32 - xOff,
                        Screen.screenHeight / 2 + 90 - yOff, 2);

            }
            // Presents the frame and advances one tick, so each pass of the loop is one displayed
            // frame.
            renderer.present();
            Game.nextFrame();
        }
        return result;
    }

}
