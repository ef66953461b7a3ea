import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All fields are static and several are computed from Screen.width and Screen.height when the
 * class loads, so Screen must already hold its final size before anything touches UiRenderer.
 */
public class UiRenderer {

    public static int menuState = 0;
    public static int selectedIndex = -1;
    public static int frameColor = 15654848;
    public static int alertColor = 16711680;
    public static int textColor = 2697245;
    public static int lineIndex = 0;
    public static int breakX = 0;
    public static int breakY = 0;
    public static boolean dirty = false;

    public static int maxMs = 10000;
    /**
     * This copies GameContext.screen once, at class load. A screen assigned to GameContext later
     * is not seen here.
     */
    public static Screen painter = GameContext.screen;
    private static final int[] slotColors = {
        12434830, 5530433, 16118749, 9276777, 13883055, 10591108, 13883055, 0
    };
    /**
     * Each row is {glyph width, glyph height} for one digit set. Row n pairs with iconPaths[n], so
     * a set index must be 0 to 5.
     */
    public static final byte[][] SLOT_SIZES = {
        {7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 10}
    };
    public static final byte[][] digitSizesAlt = {
        {7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 9}
    };
    private static final String[] iconPaths = {
        "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png", "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"
    };
    private static final String[] fallbackIconPaths = {
        "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png", "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"
    };
    /**
     * The panel is at most 176 wide. It is 204 tall on screens taller than 220, otherwise full
     * height, and it is centred in both directions.
     */
    public static int panelWidth = Math.min(176, Screen.width);
    public static int panelHeight = Screen.height > 220 ? 204 : Screen.height;
    public static int panelX = (Screen.width - panelWidth) / 2;
    public static int panelY = (Screen.height - panelHeight) / 2;
    /**
     * This is nonzero only for heights 205 to 220. For example, a 208-high screen gives
     * panelHeight 208 and an overflow of 4.
     */
    public static final int heightOverflow = panelHeight > 204 ? panelHeight - 204 : 0;
    public static final int panelRight = panelX + panelWidth;
    public static final int panelBottom = panelY + panelHeight;
    public static int cursor = 0;
    private static int lastPointerX = 0;
    private static int lastPointerY = 0;
    private static byte[] cachedData;
    private static final String[] menuLabels = {
        "存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏"
    };
    private static final String[] realmNames = {
        "灵启期", "炼神期", "辟谷期", "结丹期", "元婴期", "寂灭期", "化神期", "归虚期", "幻鼎期"
    };
    private static final String[] shopTabLabels = { "礼包", "飞行", "经验", "金", "爱买啥买啥", "买金" };
    static int tabIndex = -2;
    private static Hero[] itemCache = null;
    static SelectionBox selectionBox = new SelectionBox("Selection_box", 0, true);
    static String[] tabNames = { "属性", "背包", "培育", "元婴", "任务", "系统" };
    private static final int[] attrColors = {16118749, 6249803, 16118749};
    public static final int[] barColors = {10577700, 10577700, 7678464, 10577700, 10577700};
    private static int hoverX;
    private static int hoverY;
    private static final String[] categoryNames = { "药品", "装备", "宝物", "任务" };
    private static final String[] branchTabNames = { "主线", "支线" };
    private static final String[] emptyLabels = { "", "", "", "", "", "", "", "" };
    private static Hero[] party = new Hero[0];
    private static Image iconImage;
    private static Image cursorImage;
    public static int scrollOffset = 0;
    private static int scrollStep = 0;
    public static int tick = 0;
    private static String tipText;
    private static String tipTitle;
    public static SelectionBox te4Sprite = new SelectionBox("te4", 0, true);
    public static SelectionBox te2Sprite = new SelectionBox("te2", 0, true);
    public static SelectionBox te3Sprite = new SelectionBox("te3", 0, true);
    public static Actor[] actors;
    private static final int[] shakeOffsets = {15, 0, -9, 0, 6, 0, -3};
    public static boolean showTip = false;
    private static boolean tipPending = false;
    private static int tipTimer = 0;
    private static boolean flashOn = false;
    private static boolean flashDone = false;
    private static int flashTimer = 0;
    private static int flashCount = 0;
    private static int[] flashColors = null;
    private static int listRowHeight = 20;
    private static int listScroll = 0;
    private static Item[] inventory = new Item[0];
    private static Item[] shopItems = new Item[0];
    static int touchX;
    static int touchY;
    static boolean touchEnabled = true;
    static int dragX;
    static int dragY;
    public static SelectionBox dotSprite = new SelectionBox("dian", 0, true);
    public static int dotFrame = 0;
    public static boolean dotVisible = false;
    private static int animFrame = 0;
    private static int animTimer = 0;
    private static int animX = 0;
    private static int animY = 0;
    private static int animState = 0;
    private static short[] viewOrigin = new short[2];
    private static short viewStepX = 20;
    private static short viewStepY = 10;
    private static short viewX = 0;
    private static short viewY = 0;
    private static short viewWidth = (short) Screen.width;
    private static short viewHeight = (short) Screen.height;
    private static short[][] viewRects;
    private static final byte[][] glyphRects = {
        {0, 0, 5, 12}, {7, 0, 8, 12}, {16, 0, 12, 12}, {28, 0, 10, 12}, {38, 0, 11, 12}, {49, 0, 13, 12}
    };

    /**
     * Returns the pixel width of text with control codes skipped. Every drawn character adds
     * spacing, the last one included. Scanning also leaves textColor, breakX and dirty changed as
     * a side effect.
     */
    public static int measureText(Graphics graphics, String text, int spacing) {
        if (text == null) {
            return 0;
        }

        int extra = 0;

        int lineHeight = graphics.getFont().getHeight() + 2;
        int total = 0;
        for (int i = 0; i < text.length(); i++) {
            int charWidth = graphics.getFont().charWidth(text.charAt(i));
            // For example, "#FF0000ab" consumes seven characters at '#', so only 'a' and 'b' are
            // counted.
            int skip = parseColorCode(text, 0, charWidth, lineHeight, i);
            if (skip != 0) {
                i += skip - 1;
            } else {
                total += charWidth + spacing;
            }
        }
        return total;
    }

    // Handles inline control codes: '|' breaks the line, '#RRGGBB' sets the text colour,
    // '$' breaks the line and raises the dirty flag. Returns the number of characters consumed.
    private static int parseColorCode(String text, int mode, int width, int height, int index) {
        int skip = 0;
        char symbol = text.charAt(index);
        if (symbol == '|') {
            if (mode == 0) {
                UiRenderer.breakX = width - 1;
            } else {
                UiRenderer.breakY = height - 1;
            }
            skip = 1;
        } else if (symbol == '#') {
            // A '#' needs six hex digits after it. Fewer characters make substring throw, and
            // non-hex digits make parseInt throw NumberFormatException.
            UiRenderer.textColor = Integer.parseInt(text.substring(index + 1, index + 7), 16);
            skip = 7;
        } else if (symbol == '$') {
            UiRenderer.dirty = true;
            if (mode == 0) {
                UiRenderer.breakX = width - 1;
            } else {
                UiRenderer.breakY = height - 1;
            }
            skip = 1;
        }
        return skip;
    }

    /**
     * Maps each character to a glyph column for drawDigits. '0' to '9' become 1 to 10, so "12"
     * becomes {2, 3}. Both ':' and '闪' become 14.
     */
    public static byte[] encodeSymbols(String text) {
        byte[] codes = new byte[text.length()];
        for (int i = 0; i < codes.length; ++i) {
            char symbol = text.charAt(i);
            switch (symbol) {
                case '闪': {
                    codes[i] = 14;
                    break;
                }
                case '暴': {
                    codes[i] = 15;
                    break;
                }
                case ' ': {
                    codes[i] = 0;
                    break;
                }
                case '+': {
                    codes[i] = 12;
                    break;
                }
                case '-': {
                    codes[i] = 13;
                    break;
                }
                case ':': {
                    codes[i] = 14;
                    break;
                }
                case '/': {
                    codes[i] = 11;
                    break;
                }
                default: {
                    codes[i] = (byte)(symbol - 48 + 1);
                    break;
                }
            }
        }
        return codes;
    }

    private static void drawPanel(Graphics graphics, boolean withBorder, boolean withShadow) {
        drawFramedBox(graphics, 12, 40, 163, 184);
        drawArrowPair(graphics, Screen.marginWidth(), Screen.height - Screen.softBarHeight(), Screen.width - Screen.marginWidth() * 2, 0, true, true, false);
    }

    public static void drawScrollFrame(Graphics graphics, int x, int y, int w, int h, int[] offsets, boolean flagA, boolean flagB, int index, boolean flagC) {
        // With five offsets this reduces to (x + 5, y + 2, w - 10, h).
        drawInsetFrame(graphics, x + offsets.length - 5 + 5, y + offsets.length - 5 + 2, w - offsets.length * 2 + 0 + 10 - 10, h - offsets.length * 2 + 0 + 10);
        if (!flagC) {
            return;
        }
    }

    public static void drawArrowPair(Graphics graphics, int x, int y, int w, int h, boolean flagA, boolean flagB, boolean flagC) {
        int arrowW = 35;
        int arrowH = 16;
        int inset = 5;
        int drop = 2;

        Image image = GameContext.loadImage("/ui/t22.png");
        painter.drawRegion(image, 0, 0, arrowW, arrowH, Screen.mirrorTransform(true, false), x + w - arrowW - 10, y + h - arrowH - 4, 0);

        Image image1 = GameContext.loadImage("/ui/t15.png");
        painter.drawRegion(image1, 0, image1.getHeight() / 2, image1.getWidth(), image1.getHeight() / 2, 0, x + w - arrowW + inset - 10, y + h - arrowH + drop - 4, 0);

        Image image2 = GameContext.loadImage("/ui/t22.png");
        painter.drawRegion(image2, 0, 0, arrowW, arrowH, Screen.mirrorTransform(false, false), x + 10, y + h - arrowH - 4, 0);

        Image image3 = GameContext.loadImage("/ui/t15.png");
        painter.drawRegion(image3, 0, 0, image3.getWidth(), image3.getHeight() / 2, 0, x + inset + 10, y + h - arrowH + drop - 4, 0);

    }

    /**
     * Mask bits are 2 for up, 4 for down (a vertical mirror of the same half), 8 for left and 16
     * for right. A mask of exactly 1 draws nothing. h == 0 selects the layout for a single row.
     */
    private static void drawArrows(Graphics graphics, int x, int y, int w, int h, int mask, boolean flag) {
        if (mask == 1) {
            return;
        }
        // The left half of this image holds the vertical arrow and the right half holds the
        // horizontal one.
        Image image = GameContext.loadImage("/ui/jiantou.png");
        if ((mask & 2) != 0) {
            if (h == 0) {
                painter.drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), Screen.mirrorTransform(false, false), x, y, 0);
            } else {
                painter.drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), Screen.mirrorTransform(false, false), x + (w - 9) / 2, y, 0);
            }
        }
        if ((mask & 4) != 0) {
            if (h == 0) {
                painter.drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), Screen.mirrorTransform(false, true), x + w, y + 1, 0);
            } else {
                painter.drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), Screen.mirrorTransform(false, true), x + (w - 9) / 2, y + h - 11, 0);
            }
        }
        if ((mask & 8) != 0) {
            painter.drawRegion(image, image.getWidth() / 2, 0, image.getWidth() / 2, image.getHeight(), Screen.mirrorTransform(true, false), x, y + (h - 11) / 2, 0);
        }
        if ((mask & 16) != 0) {
            painter.drawRegion(image, image.getWidth() / 2, 0, image.getWidth() / 2, image.getHeight(), Screen.mirrorTransform(false, false), x + w - 8 - 2, y + (h - 11) / 2, 0);
        }
    }

    public static void drawIconLabel(Graphics graphics, Image icon, String text, int x, int y, int w, int h, boolean flag) {
        drawBorderedBox(graphics, x - 1, y - 1, w + 2, h + 2);
        drawBorderedBox(graphics, x, y, w, h);
        int iconW = 0;
        int iconH = 0;
        if (icon != null) {
            iconW = icon.getWidth() + 2;
            iconH = icon.getHeight();
        }

        // The text is centred together with the icon and its 2 px gap. Measuring here already
        // applies any colour code, so colours set inside the text stay in effect afterwards.
        int textW = iconW + measureText(graphics, text, 1);
        int spare = 0;
        int rowHeight = 20;

        int startX = x + (w - textW) / 2;
        int iconY = y + (h - iconH) / 2;
        // Vertical placement assumes a 20 px row, whatever the font height is.
        int textY = y + (h - rowHeight) / 2 + 1;

        int spare2 = 0;
        if (icon != null) {
            graphics.drawImage(icon, startX, iconY, 0);
            startX += 2;
        }
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            int charWidth = graphics.getFont().charWidth(text.charAt(i));
            int skip = parseColorCode(text, 0, charWidth, rowHeight, i);
            if (skip != 0) {
                i += skip - 1;
            } else {
                graphics.setColor(textColor);
                graphics.drawChar(text.charAt(i), startX, textY, 0);
                startX += charWidth + 1;
            }
        }
    }

    public static void drawDigits(Graphics graphics, int set, int marginX, byte[] digits, int originX, int w, int align) {
        if (digits == null || digits.length == 0) {
            return;
        }
        // set selects a row of SLOT_SIZES and must be 0 to 5.
        byte glyphW = SLOT_SIZES[set][0];
        byte glyphH = SLOT_SIZES[set][1];
        // Alignment 2 centres the string on originX and 1 ends it at originX. Any other value
        // starts it at originX. For example, three set-0 digits with marginX 1 span 3*8-1 = 23 px,
        // so centring moves originX left by 11.
        switch (align) {
            case 2: {
                originX -= ((digits.length * (glyphW + marginX)) - marginX) / 2;
                break;
            }
            case 1: {
                originX -= digits.length * (glyphW + marginX) - marginX;
                break;
            }
        }
        for (int i = 0; i < digits.length; ++i) {
            // Code 17 takes a source region 5 px wider than the other glyphs.
            if (digits[i] == 17) {
                // The source x is code * glyphW, and the parameter w is used as the destination y.
                painter.drawRegion(GameContext.loadImage(iconPaths[set]), digits[i] * glyphW, 0, glyphW + 5, glyphH, 0, originX + i * glyphW + marginX * i, w, 0);
            } else {
                painter.drawRegion(GameContext.loadImage(iconPaths[set]), digits[i] * glyphW, 0, glyphW, glyphH, 0, originX + i * glyphW + marginX * i, w, 0);
            }
        }
    }

    private static void drawScrollList(Graphics graphics, int scrollPos, String[] items, int x, int y, int w, int h, int textColor, int shadowColor) {
        int rowH = Screen.fontHeight + 2;
        int spare = 1;
        if (items == null) {
            return;
        }
        // The list cycles with a period of items.length*rowH + h, and starts h below the top, so
        // it enters from the bottom and scrolls up. For example, with 3 rows, rowH 14 and h 50,
        // the period is 92 and scrollPos 0 puts row 0 at y + 50.
        int scroll = (scrollPos % ((items.length * rowH + h) / 1)) * 1 - h;
        Screen.setClip(graphics, x, y, w, h);
        for (int i = 0; i < items.length; ++i) {
            // Rows are drawn while any part of them, within half a row, falls inside the box. The
            // clip trims the overhang.
            if (i * rowH - scroll > -rowH / 2 && i * rowH - scroll < h + rowH / 2) {
                TextUtil.drawOutlined(graphics, items[i], x + w / 2, y - scroll + i * rowH, textColor, shadowColor, 3);
            }
        }
        Screen.restoreClip(graphics);
    }


    public static void drawLoadingScreen(int percent) {
        Graphics gfx = GameContext.graphics;
        gfx.setColor(0);
        gfx.fillRect(0, 0, Screen.width, Screen.height);
        Image image = GameContext.loadImage("/ui/load.png");
        if (Screen.width > 200) {
            // Anchor 3 is HCENTER|VCENTER. Widths from 180 to 200 draw no logo.
            painter.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, Screen.width / 2, Screen.height / 2, 3);
        } else if (Screen.width < 180) {
            painter.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, Screen.width / 2 - image.getWidth() / 2, Screen.height / 2 - image.getHeight() / 2, 0);
        }
        gfx.setColor(16777215);
        gfx.setColor(60, 60, 60);
        gfx.drawLine(0, Screen.height - 27, Screen.width, Screen.height - 27);
        gfx.setColor(255, 255, 255);
        // Multiplying before dividing keeps integer precision. For example, 50 percent on a 176
        // width fills 88 px.
        gfx.drawLine(0, Screen.height - 27, percent * Screen.width / 100, Screen.height - 27);
        painter.drawString(gfx, new StringBuffer().append("资源加载中").append(String.valueOf(percent)).append("%").toString(), Screen.width >> 1, Screen.height - 37, 3);
        TextUtil.drawOutlined(gfx, GameContext.loadingTips[GameContext.tipIndex], Screen.width / 2, 20, 5373952, 16773028, 3);
        painter.flush();
        GameContext.sleep(50L);
    }

    /**
     * Blocks until cancel (false) or OK (true). Input is cleared first so a key still held does
     * not end the wait at once. OK is read after cancel, so OK wins when both arrive in one frame,
     * but OK is ignored while inputLocked.
     */
    private static boolean waitForInput(boolean flag) {
        boolean result = false;
        int done = 0;
        Screen.clearInput();
        while (done == 0) {
            Screen.readInput();
            if (Screen.isCancelPressed()) {
                done = 1;
                result = false;
            }
            if (Screen.isOkPressed() && !Screen.inputLocked) {
                done = 1;
                result = true;
            }
            Screen.consumeInput();
            GameContext.yieldFrame();
        }
        return result;
    }

    public static boolean drawTextPage(Graphics graphics, String text, boolean highlight) {
        int width;
        int height;
        // Screens wider than 220 use a fixed 176x208 page. Narrower screens use the whole screen.
        if (Screen.width > 220) {
            width = 176;
            height = 208;
        } else {
            width = Screen.width;
            height = Screen.height;
        }

        int offsetA = 0;
        int offsetB = 0;
        int offsetC = 0;
        int offsetD = 0;
        if (Screen.width > 250) {
            offsetA = 70;
            offsetB = 27;
            offsetC = 15;
        } else if (Screen.width > 200 & Screen.width < 250) {
            offsetA = 35;
            offsetD = 15;
        } else if (Screen.width < 200) {
            offsetA = 0;
            offsetD = 15;
        }

        int spare = 10;
        int top = height / 10 + 27;
        int textW = width - 20;
        int boxH = height / 2 - 18;
        int pad = height / 8;
        drawPanel(graphics, true, false);

        int spare2 = 0;
        // The text is split at '|' and wrapped to textW - 25 px.
        String[] lines = TextUtil.split(text, '|', textW - 25);
        int maxLines = boxH / Screen.lineHeight;
        int firstLine = 0;
        int done = 0;
        boolean result = false;
        int spare3 = 0;
        while (done == 0) {
            Screen.readInput();
            int yOff = Screen.width > 180 ? -15 : 35;
            graphics.setColor(textColor);
            // When every line fits, the lines are centred vertically and no scrolling happens.
            if (lines.length < maxLines) {
                int startY = top + pad + (maxLines - lines.length) / 2 * Screen.lineHeight;
                for (int i = 0; i < lines.length; ++i) {
                    if (highlight) {
                        // Once a line ending "#0xff0000" sets red, later lines in the same frame
                        // stay red. textColor is restored only at the top of the next pass.
                        if (lines[i].endsWith("#0xff0000")) {
                            graphics.setColor(16711680);
                        }
                        painter.drawString(graphics, lines[i], Screen.width / 2, startY + i * Screen.lineHeight + 20 - yOff, 17);
                    } else {
                        painter.drawString(graphics, lines[i], Screen.width / 3, startY + i * Screen.lineHeight + 30 - yOff, 17);
                    }
                }
            } else {
                int startY = top + pad;
                for (int i = 0; i < maxLines; ++i) {
                    if (highlight) {
                        if (lines[firstLine + i].endsWith("#0xff0000")) {
                            graphics.setColor(16711680);
                        }
                        painter.drawString(graphics, lines[firstLine + i], Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff - offsetB, 17);
                    } else {
                        painter.drawString(graphics, lines[firstLine + i], Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff, 17);
                    }
                }
                // firstLine moves only while it is above 0 or below lines.length - maxLines, so
                // the visible window always stays inside lines.
                if (firstLine > 0) {
                    if (Screen.width < 360) {
                        drawArrows(graphics, 10 + offsetA, top + 14 - yOff + offsetD, textW, pad * 2 + boxH - 8, 2, false);
                    } else {
                        drawArrows(graphics, 10 + offsetA + 20, top + 14 - yOff + offsetD + 38, textW, pad * 2 + boxH - 8, 2, false);
                    }
                    if (Screen.isKeyPressed(1)) {
                        --firstLine;
                        // The panel is redrawn so text from the previous scroll position is
                        // cleared.
                        drawPanel(graphics, true, false);
                    }
                }
                if (firstLine < lines.length - maxLines) {
                    if (Screen.width < 360) {
                        drawArrows(graphics, 10 + offsetA, top + 14 - yOff + 35 - offsetB - offsetC, textW, pad * 2 + boxH - 8, 4, false);
                    } else {
                        drawArrows(graphics, 10 + offsetA + 20, top + 14 - yOff + 35 - offsetB - offsetC + 57, textW, pad * 2 + boxH - 8, 4, false);
                    }
                    if (Screen.isKeyPressed(16)) {
                        ++firstLine;
                        drawPanel(graphics, true, false);
                    }
                }
            }
            // Fire is checked before cancel, so fire wins when both are pressed in one frame.
            if (Screen.isFirePressed()) {
                result = true;
                done = 1;
            } else if (Screen.isCancelPressed()) {
                result = false;
                done = 1;
            }
            Screen.consumeInput();
            painter.flush();
            GameContext.yieldFrame();
        }
        return result;
    }

}
