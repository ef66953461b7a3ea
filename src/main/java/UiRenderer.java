/*
 * Draws the game's panels, menus, dialogs, digit strings and battle screens, and runs most
 * interactive screens as blocking loops. Each loop pass polls keys, acts on them, draws through
 * painter, then clears keys, flushes and waits a frame, until a confirm or cancel ends it. Static
 * fields carry state between calls: parseControlCode writes textColor, rightAlignRest and the
 * remaining width and height; snapshotParty fills partyMembers until releaseParty clears it;
 * loadBattleHeroes sets battleHeroes and battleBackground until release drops them;
 * findItemAtCursor leaves highlightY for the description boxes. The larger screens place the
 * frame, slot and digit helpers at offsets from Screen.originX() and Screen.originY().
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiRenderer {

    public static int menuState = 0;
    public static int selectedIndex = -1;
    public static int frameColor = 15654848;
    public static int alertColor = 16711680;
    /**
     * Colour drawIconLabel uses for each character. parseControlCode replaces it whenever it reads
     * a '#' code, and the new value stays in place for later calls as well as the current one.
     */
    public static int textColor = 2697245;
    public static int lineIndex = 0;
    /**
     * Set by a '$' code in parseControlCode. showTypewriterText reads it whenever it starts a new
     * line or page, and then right-aligns the remaining characters instead of starting them at
     * destX.
     */
    public static boolean rightAlignRest = false;

    public static int maxMs = 10000;
    /**
     * Copied from GameContext.screen when this class is first loaded, so GameContext.screen must
     * already be set by then. Every image and text draw in this class that does not use a Graphics
     * directly goes through this one reference.
     */
    public static Screen painter = GameContext.screen;
    private static final int[] slotColors = {
        12434830, 5530433, 16118749, 9276777, 13883055, 10591108, 13883055, 0
    };
    /**
     * Each row is {glyph width, glyph height} for one digit set. Row n pairs with digitSheetPaths[n], so
     * a set index must be 0 to 5.
     */
    public static final byte[][] digitGlyphSizes = {
        {7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 10}
    };
    /**
     * Same sizes as digitGlyphSizes except for set 5, whose glyphs are one pixel shorter here.
     */
    public static final byte[][] digitSizesAlt = {
        {7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 9}
    };
    /**
     * Sheet image for each digit set. drawDigits loads digitSheetPaths[set] once per glyph and
     * cuts glyph code c at source x = c * glyph width.
     */
    private static final String[] digitSheetPaths = {
        "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png", "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"
    };
    private static final String[] fallbackIconPaths = {
        "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png", "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"
    };
    /**
     * The next four fields are computed once at class load from the screen size. Example: a 240 x
     * 320 screen gives panelWidth 176, panelHeight 204, panelX 32 and panelY 58. layoutPanel later
     * overwrites the non-final ones.
     */
    public static int panelWidth = Math.min(176, Screen.width);
    public static int panelHeight = Screen.height > 220 ? 204 : Screen.height;
    public static int panelX = (Screen.width - panelWidth) / 2;
    public static int panelY = (Screen.height - panelHeight) / 2;
    /**
     * Non-zero only on screens 205 to 220 pixels tall, where panelHeight takes the full height;
     * e.g. a height of 208 gives 4. Because this field and the next two are final, they keep their
     * class-load values even after layoutPanel changes panelX, panelY or panelHeight.
     */
    public static final int heightOverflow = panelHeight > 204 ? panelHeight - 204 : 0;
    public static final int panelRight = panelX + panelWidth;
    public static final int panelBottom = panelY + panelHeight;
    public static int penColor = 0;
    private static int layoutOriginX = 0;
    private static int layoutOriginY = 0;
    /**
     * Entry ids for the title menu, filled by layoutPanel. runTitleMenu indexes it, so layoutPanel
     * has to run first. Each id chooses both the action in runTitleMenu and the row of the title
     * image strip that is drawn.
     */
    private static byte[] titleMenuEntries;
    private static final String[] menuLabels = {
        "存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏"
    };
    private static final String[] realmNames = {
        "灵启期", "炼神期", "辟谷期", "结丹期", "元婴期", "寂灭期", "化神期", "归虚期", "幻鼎期"
    };
    private static final String[] shopTabLabels = { "礼包", "飞行", "经验", "金", "爱买啥买啥", "买金" };
    static int tabIndex = -2;
    /**
     * Member references captured by snapshotParty and dropped by releaseParty. The party menu, the
     * equipment screen, chooseHero and the shop read it between those two calls.
     */
    private static Hero[] partyMembers = null;
    /**
     * A single animated highlight sprite shared by every drawSlot call that has selected set. Each
     * such call moves the sprite and advances its animation by one frame.
     */
    static SelectionBox selectionBox = new SelectionBox("Selection_box", 0, true);
    /**
     * Six names, one per tab. drawCategoryTabs loops over this length, and the icon and label
     * strips it cuts are split into six columns or rows to match.
     */
    static String[] tabNames = { "属性", "背包", "培育", "元婴", "任务", "系统" };
    private static final int[] attrColors = {16118749, 6249803, 16118749};
    public static final int[] barColors = {10577700, 10577700, 7678464, 10577700, 10577700};
    private static int hoverX;
    private static int hoverY;
    /**
     * This array's length of four bounds the item panel's tab index through TextUtil.clamp, and it
     * also sets the number of tabs drawItemTabs draws.
     */
    private static final String[] categoryNames = { "药品", "装备", "宝物", "任务" };
    /**
     * Two branches. The quest log clamps its branch index to this length, and drawBranchTabs draws
     * one tab per entry.
     */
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
    static int cornerShakeFrames;
    static int cornerShakeOffset;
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
     * spacing, the last one included. Scanning also leaves textColor, remainingWidth and rightAlignRest changed as
     * a side effect.
     */
    public static int measureText(Graphics graphics, String text, int spacing) {
        if (text == null) {
            return 0;
        }

        int lineHeight = graphics.getFont().getHeight() + 2;
        int total = 0;
        for (int i = 0; i < text.length(); i++) {
            int charWidth = graphics.getFont().charWidth(text.charAt(i));
            // charWidth is passed as the width, so a '|' or '$' code leaves remainingWidth at
            // charWidth - 1 as a side effect of measuring.
            int skip = parseControlCode(text, 0, charWidth, lineHeight, i);
            if (skip != 0) {
                // A control code returns its length, so i jumps to the code's last character and
                // the loop's i++ steps past it. Example: "a#ff0000b" with 6-pixel characters and
                // spacing 1 counts only a and b and gives 14.
                i += skip - 1;
            } else {
                total += charWidth + spacing;
            }
        }
        return total;
    }

    // Handles inline control codes: '|' breaks the line, '#RRGGBB' sets the text colour,
    // '$' breaks the line and raises the rightAlignRest flag. Returns the number of characters consumed.
    private static int parseControlCode(String text, int mode, int width, int height, int index) {
        int skip = 0;
        char symbol = text.charAt(index);
        if (symbol == '|') {
            // Mode 0 is horizontal writing and mode 1 vertical, because showTypewriterText passes
            // its direction as the mode. width - 1 is one pixel less than the character size
            // showTypewriterText passes, so its next character finds too little room and starts a
            // new line or column.
            if (mode == 0) {
                UiRenderer.remainingWidth = width - 1;
            } else {
                UiRenderer.remainingHeight = height - 1;
            }
            skip = 1;
        } else if (symbol == '#') {
            // Reads exactly the six hex digits after '#'; e.g. "#00ff00" sets 65280. If fewer than
            // six characters follow, StringIndexOutOfBoundsException is thrown, and non-hex text
            // throws NumberFormatException.
            UiRenderer.textColor = Integer.parseInt(text.substring(index + 1, index + 7), 16);
            skip = 7;
        } else if (symbol == '$') {
            UiRenderer.rightAlignRest = true;
            if (mode == 0) {
                UiRenderer.remainingWidth = width - 1;
            } else {
                UiRenderer.remainingHeight = height - 1;
            }
            skip = 1;
        }
        return skip;
    }

    /**
     * Turns text into glyph indices for the digit sheets drawDigits uses, one byte per character.
     * Example: "12/5" becomes {2, 3, 11, 6} and "+30" becomes {12, 4, 1}. Index 0 is the blank
     * that a space maps to.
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
                    // Digits map to 1 through 10 ('0' is 48, so it becomes 1). Any character not
                    // listed above also takes this branch and gives its char code minus 47, cast
                    // to a byte.
                    codes[i] = (byte)(symbol - 48 + 1);
                    break;
                }
            }
        }
        return codes;
    }

    /**
     * Draws the standard panel rectangle from (12, 40) to (163, 184), relative to the screen
     * origin, and the button pair along the bottom edge of the origin-based view.
     * drawMessagePanel, runPairMenu and drawGameMenu use the same rectangle.
     */
    private static void drawPanel(Graphics graphics, boolean withBorder, boolean withShadow) {
        drawPanelFrame(graphics, 12, 40, 163, 184);
        drawArrowPair(graphics, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);
    }

    /**
     * Frames a message box through drawBevelFrame, with the rectangle adjusted by an amount that
     * depends on colors.length. With the three colours that showMessage and confirmDialog pass,
     * the rectangle becomes (x + 3, y, w - 6, h + 4).
     */
    public static void drawScrollFrame(Graphics graphics, int x, int y, int w, int h, int[] colors, boolean flagA, boolean flagB, int color, boolean flagC) {
        // With five colors this reduces to (x + 5, y + 2, w - 10, h).
        drawBevelFrame(graphics, x + colors.length - 5 + 5, y + colors.length - 5 + 2, w - colors.length * 2 + 0 + 10 - 10, h - colors.length * 2 + 0 + 10);
        if (!flagC) {
            return;
        }
    }

    /**
     * Draws two soft-key buttons at the bottom corners of the rectangle (x, y, w, h). On the right
     * is a mirrored t22 image with the lower half of t15 on it; on the left is an unmirrored t22
     * with the upper half of t15. With h = 0, as most callers pass, the buttons sit 20 pixels
     * above y.
     */
    public static void drawArrowPair(Graphics graphics, int x, int y, int w, int h, boolean flagA, boolean flagB, boolean flagC) {
        int arrowW = 35;
        int arrowH = 16;
        int inset = 5;
        int drop = 2;

        // The right button is 10 pixels in from the right edge and 4 pixels up from the bottom;
        // e.g. x 0 and w 176 give x = 131.
        painter.drawRegion(GameContext.loadImage("/ui/t22.png"), 0, 0, arrowW, arrowH, Screen.flipTransform(true, false), x + w - arrowW - 10, y + h - arrowH - 4, 0);

        Image rightHalf = GameContext.loadImage("/ui/t15.png");
        // inset and drop place each t15 half 5 pixels to the right of, and 2 pixels below, the
        // button image it sits on.
        painter.drawRegion(rightHalf, 0, rightHalf.getHeight() / 2, rightHalf.getWidth(), rightHalf.getHeight() / 2, 0, x + w - arrowW + inset - 10, y + h - arrowH + drop - 4, 0);

        painter.drawRegion(GameContext.loadImage("/ui/t22.png"), 0, 0, arrowW, arrowH, Screen.flipTransform(false, false), x + 10, y + h - arrowH - 4, 0);

        Image leftHalf = GameContext.loadImage("/ui/t15.png");
        painter.drawRegion(leftHalf, 0, 0, leftHalf.getWidth(), leftHalf.getHeight() / 2, 0, x + inset + 10, y + h - arrowH + drop - 4, 0);

    }

    /**
     * Draws scroll arrows around a rectangle from the jiantou strip, one per set bit. Bit 2 is the
     * top arrow, 4 the bottom (the same half flipped vertically), 8 the left and 16 the right (the
     * other half, mirrored for the left). A mask of exactly 1 draws nothing; showListDialog starts
     * its mask at 1, so only the bits it adds show.
     */
    private static void drawArrows(Graphics graphics, int x, int y, int w, int h, int mask, boolean flag) {
        if (mask == 1) {
            return;
        }
        Image image = GameContext.loadImage("/ui/jiantou.png");
        if ((mask & 2) != 0) {
            // A height of 0 means a single row: the first arrow goes at x and the second at (x +
            // w, y + 1), instead of centred at the top and bottom. (w - 9) / 2 centres a
            // 9-pixel-wide arrow.
            if (h == 0) {
                painter.drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), Screen.flipTransform(false, false), x, y, 0);
            } else {
                painter.drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), Screen.flipTransform(false, false), x + (w - 9) / 2, y, 0);
            }
        }
        if ((mask & 4) != 0) {
            if (h == 0) {
                painter.drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), Screen.flipTransform(false, true), x + w, y + 1, 0);
            } else {
                painter.drawRegion(image, 0, 0, image.getWidth() / 2, image.getHeight(), Screen.flipTransform(false, true), x + (w - 9) / 2, y + h - 11, 0);
            }
        }
        if ((mask & 8) != 0) {
            painter.drawRegion(image, image.getWidth() / 2, 0, image.getWidth() / 2, image.getHeight(), Screen.flipTransform(true, false), x, y + (h - 11) / 2, 0);
        }
        if ((mask & 16) != 0) {
            painter.drawRegion(image, image.getWidth() / 2, 0, image.getWidth() / 2, image.getHeight(), Screen.flipTransform(false, false), x + w - 8 - 2, y + (h - 11) / 2, 0);
        }
    }

    /**
     * Draws a button-like box made of two nested bordered boxes, with an optional icon followed by
     * text. The icon and text are centred together horizontally and each is centred vertically.
     * The text may contain parseControlCode codes; these are skipped when drawing and applied in
     * order.
     */
    public static void drawIconLabel(Graphics graphics, Image icon, String text, int x, int y, int w, int h, boolean flag) {
        drawBorderedBox(graphics, x - 1, y - 1, w + 2, h + 2);
        drawBorderedBox(graphics, x, y, w, h);
        int iconW = 0;
        int iconH = 0;
        if (icon != null) {
            iconW = icon.getWidth() + 2;
            iconH = icon.getHeight();
        }

        // The total width is the icon width plus 2 pixels of gap plus the measured text. Example:
        // a 16-pixel icon and 40 pixels of text give 58, so inside w = 100 the row starts at x +
        // 21.
        int textW = iconW + measureText(graphics, text, 1);
        int rowHeight = 20;

        int startX = x + (w - textW) / 2;
        int iconY = y + (h - iconH) / 2;
        // Text rows are treated as 20 pixels high, so h = 24 places the text at y + 3.
        int textY = y + (h - rowHeight) / 2 + 1;

        if (icon != null) {
            graphics.drawImage(icon, startX, iconY, 0);
            startX += iconW;
        }
        // A null text still gets its box and icon; only the character loop is skipped.
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            int charWidth = graphics.getFont().charWidth(text.charAt(i));
            int skip = parseControlCode(text, 0, charWidth, rowHeight, i);
            if (skip != 0) {
                i += skip - 1;
            } else {
                // The colour is set for every character because a '#' code may have changed
                // textColor partway through the text.
                graphics.setColor(textColor);
                graphics.drawChar(text.charAt(i), startX, textY, 0);
                startX += charWidth + 1;
            }
        }
    }

    /**
     * Draws a sequence of glyph codes from one digit sheet, with marginX extra pixels between
     * glyphs. align 2 centres the run on originX, align 1 makes it end at originX, and any other
     * value starts it at originX.
     */
    public static void drawDigits(Graphics graphics, int set, int marginX, byte[] digits, int originX, int y, int align) {
        if (digits == null || digits.length == 0) {
            return;
        }
        // set selects a row of digitGlyphSizes and must be 0 to 5.
        byte glyphW = digitGlyphSizes[set][0];
        byte glyphH = digitGlyphSizes[set][1];
        switch (align) {
            case 2: {
                // The run is n glyphs wide plus n - 1 gaps. Example: three 7-pixel glyphs with
                // margin 0 are 21 wide, so centring moves originX left by 10.
                originX -= ((digits.length * (glyphW + marginX)) - marginX) / 2;
                break;
            }
            case 1: {
                originX -= digits.length * (glyphW + marginX) - marginX;
                break;
            }
        }
        // Glyph i is placed at originX + i * (glyphW + marginX). A negative marginX, as
        // drawUnitBar passes, overlaps neighbouring glyphs by that many pixels.
        for (int i = 0; i < digits.length; ++i) {
            // Code 17 is cut 5 pixels wider than a normal glyph.
            if (digits[i] == 17) {
                // The source x is code * glyphW.
                painter.drawRegion(GameContext.loadImage(digitSheetPaths[set]), digits[i] * glyphW, 0, glyphW + 5, glyphH, 0, originX + i * glyphW + marginX * i, y, 0);
            } else {
                painter.drawRegion(GameContext.loadImage(digitSheetPaths[set]), digits[i] * glyphW, 0, glyphW, glyphH, 0, originX + i * glyphW + marginX * i, y, 0);
            }
        }
    }

    /**
     * Scrolls lines upward through a clipped window, one pixel per unit of scrollPos, and starts
     * over after the last line has left the top. Callers pass a counter that they increase every
     * frame as scrollPos.
     */
    private static void drawScrollList(Graphics graphics, int scrollPos, String[] items, int x, int y, int w, int h, int textColor, int shadowColor) {
        int rowH = Screen.fontHeight + 2;
        if (items == null) {
            return;
        }
        int scroll = (scrollPos % ((items.length * rowH + h) / 1)) * 1 - h;
        Screen.setClip(graphics, x, y, w, h);
        for (int i = 0; i < items.length; ++i) {
            // Only lines within half a row of the window are drawn; the clip trims any overhang.
            if (i * rowH - scroll > -rowH / 2 && i * rowH - scroll < h + rowH / 2) {
                TextUtil.drawOutlined(graphics, items[i], x + w / 2, y - scroll + i * rowH, textColor, shadowColor, 3);
            }
        }
        // The clip set above is removed so that later drawing is not confined to this window.
        Screen.resetClip(graphics);
    }


    /**
     * Paints one complete loading frame directly to GameContext.graphics: a black background, the
     * load image, a progress line with its percentage, and a tip. It then flushes and sleeps 50
     * ms. It reads no keys.
     */
    public static void drawLoadingScreen(int percent) {
        Graphics gfx = GameContext.graphics;
        gfx.setColor(0);
        gfx.fillRect(0, 0, Screen.width, Screen.height);
        Image image = GameContext.loadImage("/ui/load.png");
        // Screens wider than 200 centre the image by anchor, and screens narrower than 180 centre
        // it by its size. Widths from 180 to 200 draw no image.
        if (Screen.width > 200) {
            painter.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, Screen.width / 2, Screen.height / 2, 3);
        } else if (Screen.width < 180) {
            painter.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, Screen.width / 2 - image.getWidth() / 2, Screen.height / 2 - image.getHeight() / 2, 0);
        }
        gfx.setColor(16777215);
        // A grey track is drawn across the full width, then a white line over it up to percent of
        // the width; e.g. 50 on a 240-wide screen ends at x 120.
        gfx.setColor(60, 60, 60);
        gfx.drawLine(0, Screen.height - 27, Screen.width, Screen.height - 27);
        gfx.setColor(255, 255, 255);
        gfx.drawLine(0, Screen.height - 27, percent * Screen.width / 100, Screen.height - 27);
        painter.drawText(gfx, new StringBuffer().append("资源加载中").append(String.valueOf(percent)).append("%").toString(), Screen.width >> 1, Screen.height - 37, 3);
        // GameContext.tipIndex must be a valid index into loadingTips.
        TextUtil.drawOutlined(gfx, GameContext.loadingTips[GameContext.tipIndex], Screen.width / 2, 20, 5373952, 16773028, 3);
        painter.flush();
        GameContext.sleep(50L);
    }

    /**
     * Blocks until confirm or cancel and reports which, without drawing anything; callers flush
     * their frame before calling. Keys are cleared first, so a press still held from the previous
     * screen does not end the wait at once.
     */
    private static boolean waitForInput(boolean flag) {
        boolean result = false;
        int done = 0;
        Screen.clearKeys();
        while (done == 0) {
            Screen.pollKeys();
            if (Screen.isCancelPressed()) {
                done = 1;
                result = false;
            }
            // Confirm counts only while Screen.inputLocked is false. If both keys arrive in the
            // same pass, the confirm check runs second, so it decides the result.
            if (Screen.isConfirmPressed() && !Screen.inputLocked) {
                done = 1;
                result = true;
            }
            Screen.clearKeys();
            GameContext.waitFrame();
        }
        return result;
    }

    /**
     * Shows text wrapped into the fixed panel and lets the player scroll it with isKeyPressed(1)
     * and isKeyPressed(16). Returns true on confirm and false on cancel. When highlight is set, a
     * line ending in "#0xff0000" switches the colour to colorRed.
     */
    public static boolean drawTextPage(Graphics graphics, String text, boolean highlight) {
        int width;
        int height;
        // Screens wider than 220 use the 176 x 208 design size; narrower screens use the whole
        // screen.
        if (Screen.width > 220) {
            width = 176;
            height = 208;
        } else {
            width = Screen.width;
            height = Screen.height;
        }

        int dialogX = 0;
        int textOffsetY = 0;
        int downArrowShift = 0;
        int upArrowShift = 0;
        // Per-width shifts for the text and the arrows. Widths of exactly 200 or 250 match no
        // branch and keep the zeros set above.
        if (Screen.width > 250) {
            dialogX = 70;
            textOffsetY = 27;
            downArrowShift = 15;
        } else if (Screen.width > 200 & Screen.width < 250) {
            dialogX = 35;
            upArrowShift = 15;
        } else if (Screen.width < 200) {
            dialogX = 0;
            upArrowShift = 15;
        }

        // Example at height 208: top is 47, the box height is 86 and pad is 26. With 16-pixel
        // lines, maxLines is 5.
        int top = height / 10 + 27;
        int textW = width - 20;
        int boxH = height / 2 - 18;
        int pad = height / 8;
        // The panel is painted here and then only after a scroll step, so between steps each frame
        // draws the lines over the previous frame's text.
        drawPanel(graphics, true, false);

        String[] lines = TextUtil.wrap(text, '|', textW - 25);
        int maxLines = boxH / Screen.lineHeight;
        int firstLine = 0;
        int done = 0;
        boolean result = false;
        while (done == 0) {
            Screen.pollKeys();
            // On screens wider than 180 the text moves 15 pixels down; on narrower ones it moves
            // 35 pixels up.
            int yOff = Screen.width > 180 ? -15 : 35;
            graphics.setColor(textColor);
            if (lines.length < maxLines) {
                // Short texts are centred in whole lines. (maxLines - lines.length) / 2 is integer
                // division, so 3 lines in a 5-line box shift down by one line.
                int startY = top + pad + (maxLines - lines.length) / 2 * Screen.lineHeight;
                for (int i = 0; i < lines.length; ++i) {
                    if (highlight) {
                        // The colour change lasts for the rest of this frame's lines, because the
                        // colour is reset to textColor only once per frame.
                        if (lines[i].endsWith("#0xff0000")) {
                            graphics.setColor(colorRed);
                        }
                        painter.drawText(graphics, lines[i], Screen.width / 2, startY + i * Screen.lineHeight + 20 - yOff, 17);
                    } else {
                        painter.drawText(graphics, lines[i], Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff, 17);
                    }
                }
            } else {
                int startY = top + pad;
                for (int i = 0; i < maxLines; ++i) {
                    if (highlight) {
                        if (lines[firstLine + i].endsWith("#0xff0000")) {
                            graphics.setColor(colorRed);
                        }
                        painter.drawText(graphics, lines[firstLine + i], Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff - textOffsetY, 17);
                    } else {
                        painter.drawText(graphics, lines[firstLine + i], Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff, 17);
                    }
                }
                // firstLine never goes below 0 or above lines.length - maxLines, so the window
                // always holds maxLines lines.
                if (firstLine > 0) {
                    if (Screen.width < 360) {
                        drawArrows(graphics, 10 + dialogX, top + 14 - yOff + upArrowShift, textW, pad * 2 + boxH - 8, 2, false);
                    } else {
                        drawArrows(graphics, 10 + dialogX + 20, top + 14 - yOff + upArrowShift + 38, textW, pad * 2 + boxH - 8, 2, false);
                    }
                    if (Screen.isKeyPressed(1)) {
                        --firstLine;
                        drawPanel(graphics, true, false);
                    }
                }
                if (firstLine < lines.length - maxLines) {
                    if (Screen.width < 360) {
                        drawArrows(graphics, 10 + dialogX, top + 14 - yOff + 35 - textOffsetY - downArrowShift, textW, pad * 2 + boxH - 8, 4, false);
                    } else {
                        drawArrows(graphics, 10 + dialogX + 20, top + 14 - yOff + 35 - textOffsetY - downArrowShift + 57, textW, pad * 2 + boxH - 8, 4, false);
                    }
                    if (Screen.isKeyPressed(16)) {
                        ++firstLine;
                        drawPanel(graphics, true, false);
                    }
                }
            }
            // Confirm is tested before cancel, so a frame that holds both returns true.
            if (Screen.isConfirmPressed()) {
                result = true;
                done = 1;
            } else if (Screen.isCancelPressed()) {
                result = false;
                done = 1;
            }
            Screen.clearKeys();
            painter.flush();
            GameContext.waitFrame();
        }
        return result;
    }


    public static int prevHp = 0;
    public static int prevMp = -1;
    public static int itemNameColor = 0xEEDFC0;
    public static int hpColor = 0xFF0000;
    public static int darkLevel = 0;
    public static int defaultSe = 0;

    public static int clampedHeight = (Screen.height > 220) ? 204 : Screen.height;


    public static SelectionBox labelFont = new SelectionBox("te3", 0, true);



    /**
     * Blacks out the screen, centres the quitAsk image with two labels at the bottom corners, then
     * loops like drawTextPage over the question text until confirm (true) or cancel (false). The
     * background is repainted only after a scroll step.
     */
    public static boolean showConfirmDialog(Graphics dialogGraphics, String question, boolean colorEnabled) {
        int dialogX = 0;
        int textOffsetY = 0;
        int downArrowShift = 0;
        int upArrowShift = 0;
        // Same width bands as drawTextPage. The text and arrows go to dialogGraphics, while the
        // backdrop is painted on GameContext.graphics.
        int frameWidth = (Screen.width > 220) ? 176 : Screen.width;
        int frameHeight = (Screen.width > 220) ? 208 : Screen.height;

        if (Screen.width > 250) {
            dialogX = 70;
            textOffsetY = 27;
            downArrowShift = 15;
        } else if ((Screen.width > 200) & (Screen.width < 250)) {
            dialogX = 35;
            upArrowShift = 15;
        } else if (Screen.width < 200) {
            upArrowShift = 15;
            dialogX = 0;
        }

        int paddingX = 10;
        int dialogWidth = frameWidth - 2 * paddingX;
        int dialogY = frameHeight / 10;
        int titleHeight = frameHeight / 2;
        int marginY = frameHeight / 8;
        Image dialogFrameImage = GameContext.loadImage("/quitAsk.png");
        boolean confirmed = false;
        boolean exit = false;
        GameContext.graphics.setColor(0);
        GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height);

        GameContext.graphics.drawImage(dialogFrameImage, Screen.width >> 1, Screen.height >> 1, 3);


        GameContext.graphics.setColor(255, 255, 255);

        // 再画“确定/取消”文字
        GameContext.graphics.drawString("\u786e\u5b9a", 5, Screen.height - 25, 0);
        GameContext.graphics.drawString("\u53d6\u6d88", Screen.width - 35, Screen.height - 25, 0);

        String[] lines = TextUtil.wrap(question, '|', dialogWidth - 25);
        // pageSize is how many wrapped lines fit in half the frame height. Longer questions scroll
        // by offset, which stays between 0 and lines.length - pageSize.
        int pageSize = titleHeight / Screen.lineHeight;
        int offset = 0;


        while (!exit) {
            Screen.pollKeys();

            int yOff = 0;

            if (Screen.width > 180) {
                yOff = -15;
            } else {
                yOff = 35;
            }

            dialogGraphics.setColor(textColor);
            if (lines.length < pageSize) {
                // 居中布局
                int startY = dialogY + marginY + (pageSize - lines.length) / 2 * Screen.lineHeight;
                for (int i = 0; i < lines.length; i++) {
                    if (colorEnabled) {
                        if (lines[i].endsWith("#0xff0000")) {
                            dialogGraphics.setColor(colorRed);
                        }
                        painter.drawText(dialogGraphics, lines[i],
                                      Screen.width / 2, startY + i * Screen.lineHeight + 20 - yOff, 17);
                    } else {
                        painter.drawText(dialogGraphics, lines[i],
                                      Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff, 17);
                    }
                }
            } else {
                int startY = dialogY + marginY;
                for (int i = 0; i < pageSize; i++) {
                    if (colorEnabled) {
                        if (lines[offset + i].endsWith("#0xff0000")) {
                            dialogGraphics.setColor(colorRed);
                        }
                        painter.drawText(dialogGraphics, lines[offset + i],
                                      Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff - textOffsetY, 17);
                    }
                    else painter.drawText(dialogGraphics, lines[offset + i],
                                      Screen.width / 2, startY + i * Screen.lineHeight + 30 - yOff, 17);
                }

                // 上箭头
                if (offset > 0) {
                    drawArrows(dialogGraphics, 10 + dialogX, dialogY + 14 - yOff + upArrowShift, dialogWidth, marginY * 2 + titleHeight - 8, 2, false);
                    if (Screen.isKeyPressed(1)) {
                        offset--;
                        GameContext.graphics.setColor(0);
                        GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height);

                        GameContext.graphics.drawImage(dialogFrameImage, Screen.width >> 1, Screen.height >> 1, 3);


                        GameContext.graphics.setColor(255, 255, 255);
                        GameContext.graphics.drawString("\u786e\u5b9a", 5, Screen.height - 25, 0);
                        GameContext.graphics.drawString("\u53d6\u6d88", Screen.width - 35, Screen.height - 25, 0);
                    }
                }
                // 下箭头
                if (offset < lines.length - pageSize) {
                    drawArrows(dialogGraphics, 10 + dialogX, dialogY + 14 - yOff + 35 - textOffsetY - downArrowShift, dialogWidth, marginY * 2 + titleHeight - 8, 4, false);
                    if (Screen.isKeyPressed(16)) {
                        offset++;
                        GameContext.graphics.setColor(0);
                        GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height);

                        GameContext.graphics.drawImage(dialogFrameImage, Screen.width >> 1, Screen.height >> 1, 3);


                        GameContext.graphics.setColor(255, 255, 255);
                        GameContext.graphics.drawString("\u786e\u5b9a", 5, Screen.height - 25, 0);
                        GameContext.graphics.drawString("\u53d6\u6d88", Screen.width - 35, Screen.height - 25, 0);
                    }
                }


            }
            // 确定/取消
            if (Screen.isConfirmPressed()) {
                confirmed = true;
                exit = true;
            } else if (Screen.isCancelPressed()) {
                confirmed = false;
                exit = true;
            }


            Screen.clearKeys();

            painter.flush();

            GameContext.waitFrame();
        }


        return confirmed;
    }

    /**
     * Runs the quantity picker for buying or selling one item and applies the trade on confirm.
     * Returns true after a completed trade, and false on cancel, a refused purchase or too little
     * gold.
     */
    private static boolean showTradeDialog(Graphics tradeGraphics, int tradeType, Item item) {
        int tradeFrameWidth = 160;
        int tradeFrameHeight = 146;
        Image tradeFrameImage = GameContext.loadImage("/ui/tip.png");
        int tradeFrameX = (Screen.width - tradeFrameWidth) >> 1;
        int tradeFrameY = (Screen.height - tradeFrameHeight) >> 1;
        Inventory tradeInventory = GameContext.player;
        int tradeOffsetX = 0;
        int tradeOffsetY = 0;
        // The type codes overlap. 0 and 1 are sell-like and 0, 2 and 4 are buy-like, so type 0 is
        // both: it is priced by sellValue, pays gold and removes items from the bag. Type 1 pays
        // gold and removes from the stock. Types 3 and 5 are neither, so they are bought at buyPrice and
        // use mode 1.
        boolean isSellLikeAction = tradeType == 0 || tradeType == 1;
        boolean isBuyLikeAction = tradeType == 2 || tradeType == 0 || tradeType == 4;
        int tradeMode = isBuyLikeAction ? 0 : 1;
        String tradeTitle = ((isSellLikeAction) ? "\u5356\u51fa" : (tradeType == 4) ? "\u6536\u85cf" : "") + item.name;
        // Example: a price of 300 with priceScale 1 gives a unit price of 300, and 3 units total
        // 900. drawRealmValue sets GameContext.priceScale to 1.
        int unitPrice = isSellLikeAction ? item.sellValue : (item.price / GameContext.priceScale);

        // maxQuantity caps the quantity; getStock receives the mode and whether the trade is a
        // sale.
        int maxQuantity = tradeInventory.getStock(item.id, tradeMode, isSellLikeAction);
        // Sales skip this check and open at quantity 1 whatever the stock.
        if (!isSellLikeAction && maxQuantity <= 0) {
            showMessage(tradeGraphics, "\u5df2\u7ecf\u8fbe\u5230\u6700\u5927\u6570\u91cf", 10, (tradeType == 5) ? 3 : 2);
            return false;
        }

        int selectedQuantity = 1;
        // The digit arrays are re-encoded only when the quantity changes, not on every frame.
        byte[] quantityDigits = encodeSymbols(selectedQuantity + "");
        byte[] totalDigits = encodeSymbols(unitPrice * selectedQuantity + "");
        boolean tradeConfirmed = false;
        boolean tradeDialogClosed = false;

        while (!tradeDialogClosed) {
            Screen.pollKeys();
            // Keys 1 and 64 lower the quantity and keys 16 and 4 raise it, always within 1 to
            // maxQuantity.
            if (Screen.isKeyPressed(1)) {
                if (selectedQuantity > 1) {
                    selectedQuantity--;
                    quantityDigits = encodeSymbols(selectedQuantity + "");
                    totalDigits = encodeSymbols(unitPrice * selectedQuantity + "");
                }
            } else if (Screen.isKeyPressed(16)) {
                if (selectedQuantity < maxQuantity) {
                    selectedQuantity++;
                    quantityDigits = encodeSymbols(selectedQuantity + "");
                    totalDigits = encodeSymbols(unitPrice * selectedQuantity + "");
                }
            } else if (Screen.isKeyPressed(64)) {
                if (selectedQuantity > 1) {
                    selectedQuantity--;
                    quantityDigits = encodeSymbols(selectedQuantity + "");
                    totalDigits = encodeSymbols(unitPrice * selectedQuantity + "");
                }
            } else if (Screen.isKeyPressed(4)) {
                if (selectedQuantity < maxQuantity) {
                    selectedQuantity++;
                    quantityDigits = encodeSymbols(selectedQuantity + "");
                    totalDigits = encodeSymbols(unitPrice * selectedQuantity + "");
                }
            } else if (Screen.isConfirmPressed()) {
                // Sales credit the gold before removing the items. For purchases the gold test
                // comes first, so a short purse changes nothing.
                if (isSellLikeAction) {
                    tradeInventory.gold += (unitPrice * selectedQuantity);
                    if (tradeMode == 0) {
                        tradeInventory.removeItem(item.id, selectedQuantity);
                    } else {
                        tradeInventory.consumeItem(item.id, selectedQuantity);
                    }
                } else {
                    if (tradeInventory.gold < unitPrice * selectedQuantity) {
                        showMessage(tradeGraphics, "\u60a8\u7684\u94b1\u4e0d\u591f", 10, 2);
                        return false;
                    }
                    if (tradeMode == 0) {
                        tradeInventory.addItem(item.id, selectedQuantity);
                    } else {
                        tradeInventory.addStock(item.id, selectedQuantity);
                    }
                    tradeInventory.gold -= (unitPrice * selectedQuantity);
                    maxQuantity = tradeInventory.getStock(item.id, tradeMode, isSellLikeAction);
                    // Type 5 passes backdrop 3, so the message redraws the battle screen behind
                    // itself when a battle background is loaded.
                    showMessage(tradeGraphics, "\u4ea4\u6613\u6210\u529f!", 10, (tradeType == 5) ? 3 : 0);
                }

                tradeConfirmed = true;
                tradeDialogClosed = true;
            } else if (Screen.isCancelPressed()) {
                tradeConfirmed = false;
                tradeDialogClosed = true;
            }
            Screen.clearKeys();
            // Type 4 draws a compact view: the title, one arrow and a quantity box. The other
            // types draw the full panel with the quantity, the two side images and the total
            // price.
            if (tradeType == 4) {
                tradeGraphics.setColor(0x29281D);
                painter.drawText(tradeGraphics, tradeTitle, tradeFrameX + 80, tradeFrameY + 13 + 30, 3);

                int quantityY = tradeFrameY + 10;
                if (selectedQuantity < maxQuantity) {
                    drawArrows(tradeGraphics, tradeFrameX + 25, quantityY + 36, 50, 0, 4, (tradeType == 5));
                }
                tradeGraphics.setColor(117, 42, 0);
                tradeGraphics.fillRect(tradeFrameX + 60, quantityY + 48, 40, 20);
                tradeGraphics.setColor(226, 194, 112);
                tradeGraphics.fillRect(tradeFrameX + 61, quantityY + 49, 38, 18);
                drawDigits(tradeGraphics, 0, 0, quantityDigits, tradeFrameX + 80, quantityY + 53, 2);
            } else {
                // This panel repaints its rectangle every frame, which clears the previous frame's
                // digits; the compact view does not.
                drawPanelFrame(tradeGraphics, 43, 43, 144, 144);
                tradeOffsetX = -5;
                tradeOffsetY = 90;

                drawArrowPair(tradeGraphics, Screen.width / 2 - 56 - tradeOffsetX, Screen.height / 2 + 9 - tradeOffsetY, 113, 121, true, true, false);

                tradeGraphics.setColor(0x29281D);
                painter.drawText(tradeGraphics, tradeTitle, Screen.width / 2 + 4 - tradeOffsetX, Screen.height / 2 + 45 - tradeOffsetY, 3);

                painter.drawText(tradeGraphics, "\u6570\u91cf", Screen.width / 2 - 60 + 58 - 32 - tradeOffsetX, Screen.height / 2 + 68 - tradeOffsetY, 0);
                drawDigits(tradeGraphics, 3, 0, quantityDigits, Screen.width / 2 - 58 + 110 - 32 - tradeOffsetX, Screen.height / 2 + 70 - tradeOffsetY, 2);
                painter.drawRegion(tradeFrameImage, 0, 0, tradeFrameImage.getWidth(), tradeFrameImage.getHeight(), Screen.flipTransform(false, false), Screen.width / 2 - 56 + 90 - 32 - tradeOffsetX, Screen.height / 2 + 69 - tradeOffsetY, 0);
                painter.drawRegion(tradeFrameImage, 0, 0, tradeFrameImage.getWidth(), tradeFrameImage.getHeight(), Screen.flipTransform(true, false), Screen.width / 2 - 56 + 120 - 32 - tradeOffsetX, Screen.height / 2 + 69 - tradeOffsetY, 0);
                painter.drawText(tradeGraphics, "\u91d1\u94b1", Screen.width / 2 - 60 + 58 - 32 - tradeOffsetX, Screen.height / 2 + 88 - tradeOffsetY, 0);
                drawDigits(tradeGraphics, 0, 0, totalDigits, Screen.width / 2 - 56 + 110 - 32 - tradeOffsetX, Screen.height / 2 + 90 - tradeOffsetY, 2);
            }


            painter.flush();
            GameContext.waitFrame();
        }

        return tradeConfirmed;
    }

    /**
     * Draws the fixed panel and wraps message to 135 pixels inside it. Centred lines start one
     * line above the screen centre; otherwise lines are left-aligned from the panel's top-left
     * corner.
     */
    private static void drawMessagePanel(Graphics panelGraphics, String message, boolean centered, boolean hasCancel) {
        // These locals shadow the static panel fields of the same names, so layoutPanel does not
        // move this panel.
        int panelWidth = 160;
        int panelHeight = 146;
        int panelX = (Screen.width - panelWidth) >> 1;
        int panelY = (Screen.height - panelHeight) >> 1;
        int lineHeight = 22;
        int textX = Screen.width / 2;
        int textY = Screen.height / 2;


        drawPanelFrame(panelGraphics, 12, 40, 163, 184);

        if (message != null) {
            panelGraphics.setColor(0);
            String[] lines = TextUtil.wrap(message, '|', 135);
            for (int i = 0; i < lines.length; i++) {
                // When centered, line i sits at the screen centre plus (i - 1) * 22, so the first
                // line is 22 pixels above the centre.
                if (centered) painter.drawText(panelGraphics, lines[i], textX, textY + (i - 1) * lineHeight, 3);
                else painter.drawText(panelGraphics, lines[i], panelX + 10, panelY + 11 + 9 + i * lineHeight, 6);
            }
        }


    }

    /**
     * Draws the message panel and buttons once, flushes, then blocks in waitForInput; the screen
     * is not redrawn during the wait. Returns true on confirm.
     */
    public static boolean showQuestion(Graphics messageGraphics, String message) {
        drawMessagePanel(messageGraphics, message, true, false);
        drawArrowPair(messageGraphics, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);
        painter.flush();
        return waitForInput(false);
    }

    /**
     * Shows wrapped content in a frame of at most four lines, scrolled with isKeyPressed(1) and
     * isKeyPressed(16). It closes on either confirm or cancel and returns no result.
     */
    public static void showListDialog(Graphics listGraphics, String title, String content, boolean closeOnSelect) {
        int listWidth = 160;
        int lineHeight = 24;
        String[] lines = TextUtil.wrap(content, '|', listWidth);
        if (lines.length <= 0) return;

        // The height grows with the number of lines shown; e.g. 6 lines give 4 visible rows and a
        // height of 136.
        int displayCount = Math.min(4, lines.length);
        int listHeight = displayCount * lineHeight + 40;
        int listX = (Screen.width - listWidth) >> 1;
        int listY = (Screen.height - listHeight) >> 1;
        int startIndex = 0;
        boolean closed = false;

        while (!closed) {
            drawMenuFrame(listGraphics, listX, listY, listWidth, listHeight);

            if (title != null && title.length() > 0) {
                TextUtil.drawOutlined(listGraphics, title, listX + listWidth / 2, listY + 12, 0xEEEEEE, 0x363126, 17);
            }

            for (int i = 0; i < displayCount; i++) {
                painter.drawText(listGraphics, lines[startIndex + i], listX + listWidth / 2, listY + 6 + 4 + 15 + 15 + i * lineHeight, 3);
            }

            // Bit 1 is always set. Bits 2 and 4 add the up and down arrows only when there is more
            // text in that direction.
            int arrowMask = 1;
            if (startIndex > 0) arrowMask |= 2;
            if (startIndex + displayCount < lines.length) arrowMask |= 4;
            drawArrows(listGraphics, listX, listY + 20, listWidth, listHeight - 20, arrowMask, true);

            // Drawing and flushing come before reading keys, so the first frame is on screen
            // before any input is taken.
            painter.flush();
            Screen.pollKeys();

            if (Screen.isKeyPressed(1)) {
                if (startIndex > 0) startIndex--;
            } else if (Screen.isKeyPressed(16)) {
                if (startIndex + displayCount < lines.length) startIndex++;
            } else if (Screen.isConfirmPressed() || Screen.isCancelPressed()) {
                closed = true;
            }
            Screen.clearKeys();
            GameContext.waitFrame();
        }
    }

    /**
     * Fills and frames the rectangle from (left, top) to (right, bottom), both offset by the
     * screen origin. It draws a one-pixel black edge, an inner line two pixels in, and mirrored t5
     * corners. Other overloads take one int (the titled full panel) or two ints (the shop panel).
     */
    public static void drawPanelFrame(Graphics panelGraphics, int left, int top, int right, int bottom) {
        panelGraphics.setColor(10012579);
        // The fill stays inside the edge: left 12, top 40, right 163 and bottom 184 fill 150 x 143
        // pixels starting at origin + (13, 41).
        panelGraphics.fillRect(Screen.originX() + left + 1, Screen.originY() + top + 1, right - left - 1, bottom - top - 1);
        panelGraphics.setColor(0);
        panelGraphics.drawLine(Screen.originX() + left, Screen.originY() + top, Screen.originX() + left, Screen.originY() + bottom - 1);
        panelGraphics.drawLine(Screen.originX() + right - 1, Screen.originY() + top, Screen.originX() + right - 1, Screen.originY() + bottom - 1);
        panelGraphics.drawLine(Screen.originX() + left, Screen.originY() + top, Screen.originX() + right - 1, Screen.originY() + top);
        panelGraphics.drawLine(Screen.originX() + left, Screen.originY() + bottom - 1, Screen.originX() + right - 1, Screen.originY() + bottom - 1);
        panelGraphics.setColor(2776905);
        panelGraphics.drawLine(Screen.originX() + left + 2, Screen.originY() + top + 2, Screen.originX() + left + 2, Screen.originY() + bottom - 3);
        panelGraphics.drawLine(Screen.originX() + right - 3, Screen.originY() + top + 2, Screen.originX() + right - 3, Screen.originY() + bottom - 3);
        panelGraphics.drawLine(Screen.originX() + left + 2, Screen.originY() + top + 2, Screen.originX() + right - 3, Screen.originY() + top + 2);
        panelGraphics.drawLine(Screen.originX() + left + 2, Screen.originY() + bottom - 3, Screen.originX() + right - 3, Screen.originY() + bottom - 3);
        Image cornerImage = GameContext.loadImage("/ui/t5.png");
        painter.drawImage(cornerImage, Screen.originX() + left, Screen.originY() + top, Screen.flipTransform(false, false), 0);
        painter.drawImage(cornerImage, Screen.originX() + right - cornerImage.getWidth(), Screen.originY() + top, Screen.flipTransform(true, false), 0);
        painter.drawImage(cornerImage, Screen.originX() + left, Screen.originY() + bottom - cornerImage.getHeight(), Screen.flipTransform(false, true), 0);
        painter.drawImage(cornerImage, Screen.originX() + right - cornerImage.getWidth(), Screen.originY() + bottom - cornerImage.getHeight(), Screen.flipTransform(true, true), 0);
    }


    /**
     * Shows up to four options in a bordered box and returns the index confirmed. It has no
     * cancel, so the loop ends only on confirm. The caller must paint whatever lies behind the
     * box.
     */
    public static int showSelectMenu(Graphics menuGraphics, String title, String[] values, boolean verticalList, boolean keepOpenOnSuccess) {
        int menuWidth = 150;
        int lineHeight = 20;
        int maxLine = Math.min(4, (values != null ? values.length : 1));
        int menuHeight = maxLine * lineHeight + ((title != null && title.length() > 0) ? 18 : 18);
        int menuX = (Screen.width - menuWidth) >> 1;
        int menuY = (Screen.height - menuHeight) >> 1;
        int valueY = (title != null && title.length() > 0) ? (menuY - 25) : (menuY - 25);
        int selectedIndex = 0;
        int startIndex = 0;

        boolean done = false;
        // set when the quest hint is confirmed; the closing frame is not redrawn
        boolean frozen = false;
        int unselectCounter = 0;

        while (!done) {
            Screen.pollKeys();

            if (Screen.isKeyPressed(1)) {
                unselectCounter = 0;
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < startIndex) startIndex--;
                } else {
                    selectedIndex = values.length - 1;
                    startIndex = values.length - maxLine;
                }
            } else if (Screen.isKeyPressed(16)) {
                unselectCounter = 0;
                if (selectedIndex < values.length - 1) {
                    selectedIndex++;
                    if (selectedIndex >= startIndex + maxLine) startIndex++;
                } else {
                    selectedIndex = 0;
                    startIndex = 0;
                }
            } else if (Screen.isConfirmPressed()) {
                 // A null title never matches. A match with the quest hint title also sets frozen.
                 if ("\u4efb\u52a1\u63d0\u793a".equals(title)) frozen = true;
                 done = true;
            }
            // While frozen, the box and entries are not redrawn.
            if (!frozen) {
            drawBorderedBox(menuGraphics, Screen.originX() + 15, Screen.height / 2 - 28, 146, 25 * maxLine);
            if (values != null) {
                for (int i = 0; i < maxLine; i++) {
                    int itemIndex = i + startIndex;
                    unselectCounter++;
                    unselectCounter %= 6;

                    if (selectedIndex == itemIndex) {


                        drawDarkBevelBox(menuGraphics, Screen.originX() + 30, Screen.height / 2 - 22 + i * lineHeight, 116, lineHeight);

                        menuGraphics.setColor(2444329);
                        menuGraphics.fillRect(Screen.originX() + 30 + 3, Screen.height / 2 - 22 + i * lineHeight + 3, 110, 14);

                        menuGraphics.setColor(0);
                        painter.drawText(menuGraphics, values[itemIndex], menuX + 75, Screen.height / 2 - 22 + i * lineHeight + 5, 17);


                        painter.drawImage(GameContext.loadImage("/ui/t16.png"), Screen.originX() + 25, Screen.height / 2 - 22 + i * lineHeight + 7, 0, 0);
                    } else {


                        drawDarkBevelBox(menuGraphics, Screen.originX() + 30, Screen.height / 2 - 22 + i * lineHeight, 116, lineHeight);

                        menuGraphics.setColor(0);
                        painter.drawText(menuGraphics, values[itemIndex], menuX + 75, Screen.height / 2 - 22 + i * lineHeight + 5, 17);
                    }
                }
            }
            }
            Screen.clearKeys();

            painter.flush();
            GameContext.waitFrame();
        }

        return selectedIndex;
    }

    public static int showItemMenu(Graphics itemMenuGraphics, String title, String[] values, boolean cancelable, boolean extraMode, Hero hero, int heroIndex) {
        int menuWidth = 150;
        int lineHeight = 20;
        int maxLine = Math.min(4, (values != null ? values.length : 1));
        int menuHeight = maxLine * lineHeight + ((title != null && title.length() > 0) ? 60 : 18);
        int menuX = (Screen.width - menuWidth) >> 1;
        int menuY = (Screen.height - menuHeight) >> 1;
        int valueY = (title != null && title.length() > 0) ? menuY : (menuY - 25);
        int selectedIndex = 0;
        int startIndex = 0;

        int rowOffsetY = values.length < 3 ? 40 : 50;
        boolean done = false;
        boolean hidden = false;
        int unselectCounter = 0;

        while (!done) {
            Screen.pollKeys();

            if (Screen.isKeyPressed(1)) {
                unselectCounter = 0;
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < startIndex) startIndex--;
                } else {
                    selectedIndex = values.length - 1;
                    startIndex = values.length - maxLine;
                }
            } else if (Screen.isKeyPressed(16)) {
                unselectCounter = 0;
                if (selectedIndex < values.length - 1) {
                    selectedIndex++;
                    if (selectedIndex >= startIndex + maxLine) startIndex++;
                } else {
                    selectedIndex = 0;
                    startIndex = 0;
                }
            } else if (Screen.isConfirmPressed()) {
                done = true;
            }

            // This is checked after the fire branch, so if fire and cancel arrive in the same
            // frame the early return wins. The 2 or 1 returned here can equal a real selected
            // index, and hero must be non-null whenever cancelable is set.
            if (cancelable && Screen.isCancelPressed()) {
                if (hero.getEquipped(heroIndex) != null) return 2;
                else return 1;

            }

            if (!hidden && values != null) {

                drawMenuFrame(itemMenuGraphics, Screen.originX() + 50, Screen.height / 2 - 29, 66, 23 * maxLine);


                for (int i = 0; i < maxLine; i++) {
                    int itemIndex = i + startIndex;
                    unselectCounter++;
                    unselectCounter %= 6;

                    if (selectedIndex == itemIndex) {

                        drawBevelBox(itemMenuGraphics, Screen.originX() + 60, Screen.height / 2 - 22 + i * lineHeight, 56, lineHeight);

                        itemMenuGraphics.setColor(10012579);
                        itemMenuGraphics.fillRect(Screen.originX() + 60 + 3, Screen.height / 2 - 22 + i * lineHeight + 3, 50, 14);

                        itemMenuGraphics.setColor(2444329);
                        painter.drawText(itemMenuGraphics, values[itemIndex], menuX + 75, valueY + lineHeight * i + rowOffsetY + 2, 3);


                        painter.drawImage(GameContext.loadImage("/ui/t16.png"), Screen.originX() + 55, Screen.height / 2 - 22 + i * lineHeight + 7, 0, 0);
                    } else {
                        drawBevelBox(itemMenuGraphics, Screen.originX() + 60, Screen.height / 2 - 22 + i * lineHeight, 56, lineHeight);

                        itemMenuGraphics.setColor(10012579);
                        painter.drawText(itemMenuGraphics, values[itemIndex], menuX + 75, valueY + lineHeight * i + rowOffsetY + 2, 3);
                    }
                }
            }
            Screen.clearKeys();

            painter.flush();

            GameContext.waitFrame();

        }

        return selectedIndex;
    }


   public static int menuResult = -1;
   public static int colorLight = 15654848;
   public static int colorRed = 16711680;
   public static int colorDark = 2697245;
   public static int nameColor = 0;
   private static Image battleBackground;

   public static int runListMenu(Graphics g, String title, String[] options, boolean cancelable, boolean closeOnCancel) {
      int boxW = 150;
      int boxH = 18;
      int itemH = 20;
      int maxRows = 4;
      int maxVisible = Math.min(maxRows, options != null ? options.length : 1);
      int panelH = maxVisible * itemH + (title != null && title.length() > 0 ? 60 : boxH);
      int boxX = Screen.width - boxW >> 1;
      int boxY = Screen.height - panelH >> 1;
      int titleY = title != null && title.length() > 0 ? boxY : boxY - 25;
      int selectedIdx = 0;
      int scrollIdx = 0;
      int contY = options.length < 3 ? 40 : 50;
      boolean finished = false;
      boolean confirmed = false;
      int blinkFrame = 0;

      while(!finished) {
         Screen.pollKeys();
         if (Screen.isKeyPressed(1)) {
            blinkFrame = 0;
            if (selectedIdx > 0) {
               --selectedIdx;
               if (selectedIdx < scrollIdx) {
                  --scrollIdx;
               }
            } else {
               selectedIdx = options.length - 1;
               scrollIdx = options.length - maxVisible;
            }
         } else if (Screen.isKeyPressed(16)) {
            blinkFrame = 0;
            if (selectedIdx < options.length - 1) {
               ++selectedIdx;
               if (selectedIdx >= scrollIdx + maxVisible) {
                  ++scrollIdx;
               }
            } else {
               selectedIdx = 0;
               scrollIdx = 0;
            }
         } else if (Screen.isConfirmPressed()) {
            return selectedIdx;
         }

         // cancelable enables cancelling; closeOnCancel makes a cancel return -1 at once
         if (cancelable && Screen.isCancelPressed()) {
            if (closeOnCancel) {
               return -1;
            }
            finished = true;
         }

         if (!confirmed && options != null) {
            drawMenuFrame(g, Screen.originX() + 50, Screen.height / 2 - 29, 66, 23 * maxVisible);

            for(int i = 0; i < maxVisible; ++i) {
               int itemIdx = i + scrollIdx;
               if (++blinkFrame >= 6) {
                  blinkFrame %= 6;
               }

               if (selectedIdx == itemIdx) {
                  drawBevelBox(g, Screen.originX() + 120 / 2, Screen.height / 2 - 22 + i * 20, 112 / 2, 20);
                  g.setColor(10012579);
                  g.fillRect(Screen.originX() + 120 / 2 + 3, Screen.height / 2 - 22 + i * 20 + 3, 100 / 2, 14);
                  g.setColor(2444329);
                  painter.drawText(g, options[itemIdx], boxX + 75, titleY + 20 * i + contY + 2, 3);
                  painter.drawImage(GameContext.loadImage("/ui/t16.png"), Screen.originX() + 55, Screen.height / 2 - 22 + i * 20 + 7, 0, 0);
               } else {
                  drawBevelBox(g, Screen.originX() + 120 / 2, Screen.height / 2 - 22 + i * 20, 112 / 2, 20);
                  g.setColor(10012579);
                  painter.drawText(g, options[itemIdx], boxX + 75, titleY + 20 * i + contY + 2, 3);
               }
            }
         }

         Screen.clearKeys();
         painter.flush();
         GameContext.waitFrame();
      }

      return -1;
   }

   public static void drawMenuFrame(Graphics g, int x, int y, int w, int h) {
      Image cornerImage = GameContext.loadImage("/ui/t13.png");
      if (Screen.alphaSupported) {
         fillColorRect(x, y + 1, w + 2, h + 2, -862402653);
      } else {
         g.setColor(10012579);
         g.fillRect(x, y + 1, w + 2, h + 2);
      }

      // top and bottom edges
      g.setColor(803432);
      g.drawLine(x, y + 1, x + w, y + 1);
      g.drawLine(x, y + h + 5, x + w, y + h + 5);
      g.setColor(10012579);
      g.drawLine(x, y + 2, x + w, y + 2);
      g.drawLine(x, y + h + 4, x + w, y + h + 4);
      g.setColor(6463863);
      g.drawLine(x, y + 3, x + w, y + 3);
      g.drawLine(x, y + h + 3, x + w, y + h + 3);
      g.setColor(3107410);
      g.drawLine(x, y + 4, x + w, y + 4);
      g.drawLine(x, y + h + 2, x + w, y + h + 2);
      // left and right edges
      g.setColor(803432);
      g.drawLine(x, y, x, y + h);
      g.drawLine(x + 1, y, x + 1, y + h);
      g.drawLine(x + w + 3, y, x + w + 3, y + h);
      g.drawLine(x + w + 4, y, x + w + 4, y + h);
      g.setColor(3382171);
      g.drawLine(x + 2, y, x + 2, y + h);
      g.drawLine(x + w + 2, y, x + w + 2, y + h);
      g.setColor(3107410);
      g.drawLine(x + 3, y, x + 3, y + h);
      g.drawLine(x + w + 1, y, x + w + 1, y + h);
      // corner pieces, mirrored per corner
      painter.drawImage(cornerImage, x, y, Screen.flipTransform(false, false), 0);
      painter.drawImage(cornerImage, x + w, y, Screen.flipTransform(true, false), 0);
      painter.drawImage(cornerImage, x, y + h, Screen.flipTransform(false, true), 0);
      painter.drawImage(cornerImage, x + w, y + h, Screen.flipTransform(true, true), 0);
   }

   public static void drawStatsPanel(Item item, int y) {
      int offsetY = 20;
      int leftX = 25;
      int leftY = 65;
      int rightX = 90;
      int rightY = 65;
      Image imgShuxing = GameContext.loadImage("/ui/shuxing.png");
      // Luck and spirit are kept in hundredths and shown with integer division: 250 shows as +2.
      int[] attrVals = new int[]{item.hpAdd, item.mpAdd, item.speedAdd, item.magicAdd, item.luckAdd / 100, item.spiritAdd / 100};

      for(int i = 0; i < 3; ++i) {
         painter.drawRegion(imgShuxing, 0, i * imgShuxing.getHeight() / 8, imgShuxing.getWidth(), imgShuxing.getHeight() / 8, 0, Screen.originX() + leftX, y - 39 + leftY + i * 15 + offsetY, 0);
         drawDigits(GameContext.graphics, 0, 0, encodeSymbols(String.valueOf(new StringBuffer().append("+").append(attrVals[i]).toString())), Screen.originX() + 50, y - 39 + leftY + 2 + i * 15 + offsetY, 0);
      }

      for(int i = 3; i < 5; ++i) {
         painter.drawRegion(imgShuxing, 0, i * imgShuxing.getHeight() / 8, imgShuxing.getWidth(), imgShuxing.getHeight() / 8, 0, Screen.originX() + rightX, y - 39 + rightY + (i - 3) * 15 + offsetY, 0);
         drawDigits(GameContext.graphics, 0, 0, encodeSymbols(String.valueOf(new StringBuffer().append("+").append(attrVals[i]).toString())), Screen.originX() + 115, y - 39 + rightY + 2 + (i - 3) * 15 + offsetY, 0);
      }

      drawDigits(GameContext.graphics, 0, 0, encodeSymbols(String.valueOf(new StringBuffer().append("+").append(attrVals[5]).toString())), Screen.originX() + 115, y - 39 + rightY + 2 + 30 + offsetY, 0);
      painter.drawRegion(imgShuxing, 0, 7 * imgShuxing.getHeight() / 8, imgShuxing.getWidth(), imgShuxing.getHeight() / 8, 0, Screen.originX() + rightX, y - 39 + rightY + 2 + 30 + offsetY, 0);
      TextUtil.drawOutlined(GameContext.graphics, item.name, Screen.originX() + rightX, y - 39 + 22 + offsetY, 0, 16777215, 17);
      TextUtil.drawOutlined(GameContext.graphics, new StringBuffer().append("使用等级：").append(item.level).toString(), Screen.originX() + rightX, y - 39 + 22 + 20 + offsetY, 0, 16777215, 17);
   }

   public static int runPairMenu(Graphics g, int initIdx, String title, String[] leftCol, String[] rightCol, boolean closeOnCancel) {
      boolean hasTitle;
      if (title != null && title.length() > 0) {
         hasTitle = true;
      } else {
         hasTitle = false;
      }

      int maxVisible = Math.min(5, leftCol.length);
      if (TextUtil.compactMode) {
         maxVisible = Math.min(2, leftCol.length);
      }

      int idx = initIdx;
      int scrollIdx = 0;
      byte arrowFlags = 0;
      boolean isRunning = true;

      while(isRunning) {
         Screen.pollKeys();
         if (Screen.isKeyPressed(1)) {
            if (idx > 0) {
               --idx;
               if (idx < scrollIdx) {
                  --scrollIdx;
               }
            }
         } else if (Screen.isKeyPressed(16)) {
            if (idx < leftCol.length - 1) {
               ++idx;
               if (idx > scrollIdx + maxVisible - 1) {
                  ++scrollIdx;
               }
            }
         } else if (Screen.isConfirmPressed()) {
            isRunning = false;
         } else if (closeOnCancel && Screen.isCancelPressed()) {
            return -1;
         }

         Screen.clearKeys();
         arrowFlags = 0;
         if (scrollIdx > 0) {
            arrowFlags = (byte)(arrowFlags + 2);
         }

         drawPanelFrame(g, 24 / 2, 80 / 2, 326 / 2, 368 / 2);
         drawPairMenuSlots(g);
         if (scrollIdx + maxVisible < leftCol.length) {
            arrowFlags = (byte)(arrowFlags + 4);
         }

         drawColumnLabels(g, leftCol, idx, scrollIdx, Screen.width / 2, Screen.originY() + 130 / 2, 43, maxVisible, 16187241, 16187241, 10641704, 10641704, 3);
         drawColumnValues(g, rightCol, idx, scrollIdx, Screen.width / 2, Screen.originY() + 77, 43, maxVisible, 16187241, 16187241, 10641704, 6042373, 3);
         if (hasTitle) {
            if (title.equals("保存记录")) {
               painter.drawImage(GameContext.loadImage("/ui/t31.png"), Screen.width / 2, Screen.originY() + 54 / 2, 0, 17);
               Image titleImg = GameContext.loadImage("/ui/t28.png");
               painter.drawRegion(titleImg, 0, 0, titleImg.getWidth(), titleImg.getHeight() / 6, 0, Screen.width / 2 - titleImg.getWidth() / 2, Screen.originY() + 64 / 2, 0);
            } else {
               painter.drawImage(GameContext.loadImage("/ui/t31.png"), Screen.width / 2, Screen.originY() + 54 / 2, 0, 17);
               Image titleImg = GameContext.loadImage("/ui/t28.png");
               painter.drawRegion(titleImg, 0, 13, titleImg.getWidth(), titleImg.getHeight() / 6, 0, Screen.width / 2 - titleImg.getWidth() / 2, Screen.originY() + 64 / 2, 0);
            }
         }

         GameContext.waitFrame();
         painter.flush();
      }

      return idx;
   }

   private static void drawPairMenuSlots(Graphics g) {
      for(int i = 0; i < 3; ++i) {
         drawBevelBox(g, Screen.originX() + 52 / 2, Screen.originY() + 53 + i * 43, 240 / 2, 35);
      }

   }

   private static void drawColumnValues(Graphics g, String[] items, int idx, int scrollIdx, int x, int y, int dy, int maxVisible, int selShadowColor, int selColor, int unselShadowColor, int unselColor, int anchor) {
      int maxIdx = Math.min(scrollIdx + maxVisible, items.length - 1);

      for(int i = 0; i < maxVisible; ++i) {
         int listIdx = scrollIdx + i;
         if (i > maxIdx) {
            break;
         }

         drawDigits(g, 0, 0, encodeSymbols(String.valueOf(items[listIdx])), x - 35, y - 10 / 2 + i * dy, anchor);
      }

   }

   private static void drawColumnLabels(Graphics g, String[] items, int idx, int scrollIdx, int x, int y, int dy, int maxVisible, int selShadowColor, int selColor, int unselShadowColor, int unselColor, int anchor) {
      int maxIdx = Math.min(scrollIdx + maxVisible, items.length - 1);

      for(int i = 0; i < maxVisible; ++i) {
         int listIdx = scrollIdx + i;
         if (i > maxIdx) {
            break;
         }

         if (listIdx == idx) {
            drawOutlinedText(g, items[listIdx], x, y + i * dy, selShadowColor, selColor, anchor);
         } else {
            drawOutlinedText(g, items[listIdx], x, y + i * dy, unselShadowColor, unselColor, anchor);
         }
      }

   }

   public static void drawOutlinedText(Graphics g, String text, int x, int y, int shadowColor, int mainColor, int anchor) {
      // shadowColor is drawn as a one-pixel shadow below and right of the text
      if (shadowColor != mainColor) {
         g.setColor(shadowColor);
         GameContext.screen.drawText(g, text, x + 1, y + 1, anchor);
         GameContext.screen.drawText(g, text, x + 1, y, anchor);
         GameContext.screen.drawText(g, text, x, y + 1, anchor);
      }

      g.setColor(mainColor);
      GameContext.screen.drawText(g, text, x, y, anchor);
   }

   public static void showMessage(Graphics g, String text, int delay, int backdrop) {
      if (text != null && text.length() != 0) {
         int bw = 176;
         int bx = (Screen.width - bw) / 2;
         int frames = 0;
         int[] bgClr = new int[]{10577700, 10577700, 10577700};
         String[] lines = TextUtil.wrap(text, '|', 140);
         int bh = 18 + lines.length * Screen.lineHeight;
         int by = (Screen.height - bh) * 2 / 5;
         // backdrop: 1 repaints the current scene once, 3 redraws the cached
         // backdrop if present, any other value leaves the screen as it is.
         if (backdrop == 1) {
            GameContext.map.paint(g);
         } else if (backdrop == 3) {
            if (battleBackground != null) {
               renderFrames(1);
            }
         }

         while(true) {
            ++frames;
            drawScrollFrame(g, bx, by, bw, bh, bgClr, true, false, barColors[4], true);

            for(int i = 0; i < lines.length; ++i) {
               g.setColor(0);
               if (lines.length == 1) {
                  painter.drawText(g, lines[i], bx + bw / 2, by + bh / 2 + 2, 3);
               } else {
                  painter.drawText(g, lines[i], bx + bw / 2, by + 20 + i * Screen.lineHeight, 3);
               }
            }

            Screen.pollKeys();
            // a positive delay keeps the box up for a few frames before it can be dismissed
            if (Screen.isConfirmPressed() && (delay <= 0 || frames > 5)) {
               break;
            }

            Screen.clearKeys();
            GameContext.waitFrame();
            painter.flush();
         }
      }

   }

   public static void showNarrowMessage(Graphics g, String text, int delay, int backdrop) {
      if (text != null && text.length() != 0) {
         int bw = 152;
         int bx = (Screen.width - bw) / 2;
         int frames = 0;
         int[] bgClr = new int[]{10577700, 10577700, 10577700};
         String[] lines = TextUtil.wrap(text, '|', 116);
         int bh = 18 + lines.length * Screen.lineHeight;
         int by = (Screen.height - bh) * 2 / 5;
         if (backdrop == 1) {
            GameContext.map.paint(g);
         } else if (backdrop == 3) {
            if (battleBackground != null) {
               renderFrames(1);
            }
         }

         while(true) {
            ++frames;
            drawScrollFrame(g, bx, by, bw, bh, bgClr, true, false, barColors[4], true);

            for(int i = 0; i < lines.length; ++i) {
               g.setColor(0);
               if (lines.length == 1) {
                  painter.drawText(g, lines[i], bx + bw / 2, by + bh / 2 + 2, 3);
               } else {
                  painter.drawText(g, lines[i], bx + bw / 2, by + 20 + i * Screen.lineHeight, 3);
               }
            }

            Screen.pollKeys();
            if (Screen.isConfirmPressed() && (delay <= 0 || frames > 5)) {
               break;
            }

            Screen.clearKeys();
            GameContext.waitFrame();
            painter.flush();
         }
      }

   }

   public static void refreshScreen() {
      painter.flush();
      GameContext.waitFrame();
   }

   public static void showDialogue(String name, String text, Scene backScene, SelectionBox box, int selectIdx, int charid) {
      if (text != null && text.length() != 0) {
         int yAdjust = -65;
         int screenW = Screen.width;
         int sh = Screen.height + yAdjust;
         int padding = 5;
         int bx = padding * 3;
         int bw = screenW - 50 - bx;
         int by = sh + 18;
         int textX = padding;
         int textY = by + 7;
         String[] textline = TextUtil.wrap(text, '|', bw - (Screen.width >= 360 ? 90 : 0));
         Screen.clearKeys();
         int scenex = 0;
         int sceney = 0;
         int portraitLift = 60;
         int i = 0;

         while(i < textline.length) {
            if (GameContext.map != null) {
               drawMapScene(GameContext.graphics);
               if (box != null && selectIdx >= 0) {
                  box.x = Screen.width - box.data.width;
                  box.y = sh;
                  box.setAction(selectIdx, false);
                  box.draw(GameContext.graphics, 0, 0);
               }
            }

            Image portrait;
            if (name.equals("冷月华")) {
               portrait = GameContext.loadImage("/ui/duihua1.png");
               painter.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), Screen.flipTransform(true, false), Screen.width - portrait.getWidth(), Screen.height - portrait.getHeight() - portraitLift + 6, 0);
            }

            if (name.equals("羽 墨")) {
               portrait = GameContext.loadImage("/ui/duihua2.png");
               painter.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), Screen.flipTransform(true, false), Screen.width - portrait.getWidth(), Screen.height - portrait.getHeight() - portraitLift + 6, 0);
            }

            if (name.equals("苏小小")) {
               portrait = GameContext.loadImage("/ui/duihua3.png");
               painter.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), Screen.flipTransform(true, false), Screen.width - portrait.getWidth(), Screen.height - portrait.getHeight() - portraitLift + 6, 0);
            }

            drawBottomBar(GameContext.graphics);
            GameContext.graphics.setColor(nameColor);
            painter.drawText(GameContext.graphics, name, 40, Screen.height - 71, 3);

            for(int l = 0; l < 2; ++l) {
               if (i + l < textline.length) {
                  drawAlignedText(GameContext.graphics, textX, textY + l * 29 / 2 - 1, screenW, textline[i + l], false);
               }
            }

            refreshScreen();
            Screen.pollKeys();
            if (Screen.isConfirmPressed()) {
               if (i + 2 >= textline.length) {
                  return;
               }

               GameContext.graphics.setColor(nameColor);

               // scroll the next two lines up into the clipped text area
               for(int j = 0; j < 29; j += 7) {
                  if (backScene != null) {
                     drawMapScene(GameContext.graphics);
                  }

                  if (box != null && selectIdx >= 0) {
                     box.x = Screen.width - box.data.width;
                     box.y = sh;
                     box.setAction(selectIdx, false);
                     box.draw(GameContext.graphics, 0, 0);
                  }

                  if (name.equals("冷月华")) {
                     portrait = GameContext.loadImage("/ui/duihua1.png");
                     painter.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), Screen.flipTransform(true, false), Screen.width - portrait.getWidth(), Screen.height - portrait.getHeight() - portraitLift + 6, 0);
                  }

                  if (name.equals("羽 墨")) {
                     portrait = GameContext.loadImage("/ui/duihua2.png");
                     painter.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), Screen.flipTransform(true, false), Screen.width - portrait.getWidth(), Screen.height - portrait.getHeight() - portraitLift + 6, 0);
                  }

                  if (name.equals("苏小小")) {
                     portrait = GameContext.loadImage("/ui/duihua3.png");
                     painter.drawRegion(portrait, 0, 0, portrait.getWidth(), portrait.getHeight(), Screen.flipTransform(true, false), Screen.width - portrait.getWidth(), Screen.height - portrait.getHeight() - portraitLift + 6, 0);
                  }

                  drawBottomBar(GameContext.graphics);
                  GameContext.graphics.setColor(nameColor);
                  painter.drawText(GameContext.graphics, name, 40, Screen.height - 71, 3);
                  Screen.setClip(GameContext.graphics, bx, textY, bw + bx, 29);
                  int visibleLines = 4;

                  for(int m = 0; m < visibleLines; ++m) {
                     if (i + m < textline.length) {
                        drawAlignedText(GameContext.graphics, textX, textY - j + m * 29 / 2 - 1, screenW, textline[i + m], false);
                     }
                  }

                  Screen.resetClip(GameContext.graphics);
                  refreshScreen();
               }

               i += 2;
            }

            if (box != null && selectIdx >= 0) {
               box.active = false;
               box.x = scenex;
               box.y = sceney;
            }

            Screen.clearKeys();
         }
      }

   }

    public static int status = 0;
    public static int activeIndex = -1;
    public static int highlightColor = 16711680;
    public static int darkColor = 2697245;
    public static int remainingWidth = 0;
    public static int remainingHeight = 0;

    // Draws the framed panel at the bottom of the screen with its small tab above it.
    private static void drawBottomBar(Graphics graphics) {
        Image corner = GameContext.loadImage("/ui/t13.png");
        if (Screen.alphaSupported) {
            fillColorRect(0, Screen.height - 83, 81, 22, -862402653);
        } else {
            GameContext.graphics.setColor(10012579);
            GameContext.graphics.fillRect(0, Screen.height - 83, 81, 22);
        }
        graphics.setColor(803432);
        graphics.drawLine(0, Screen.height - 83, 80, Screen.height - 83);
        graphics.drawLine(0, Screen.height - 59, 80, Screen.height - 59);
        graphics.setColor(10012579);
        graphics.drawLine(0, Screen.height - 82, 80, Screen.height - 82);
        graphics.drawLine(0, Screen.height - 60, 80, Screen.height - 60);
        graphics.setColor(6463863);
        graphics.drawLine(0, Screen.height - 81, 80, Screen.height - 81);
        graphics.drawLine(0, Screen.height - 61, 80, Screen.height - 61);
        graphics.setColor(3107410);
        graphics.drawLine(0, Screen.height - 80, 80, Screen.height - 80);
        graphics.drawLine(0, Screen.height - 62, 80, Screen.height - 62);
        graphics.setColor(803432);
        graphics.drawLine(0, Screen.height - 82, 0, Screen.height - 62);
        graphics.drawLine(1, Screen.height - 82, 1, Screen.height - 62);
        graphics.drawLine(83, Screen.height - 81, 83, Screen.height - 63);
        graphics.drawLine(84, Screen.height - 81, 84, Screen.height - 63);
        graphics.setColor(3382171);
        graphics.drawLine(2, Screen.height - 83, 2, Screen.height - 63);
        graphics.drawLine(82, Screen.height - 83, 82, Screen.height - 63);
        graphics.setColor(3107410);
        graphics.drawLine(3, Screen.height - 83, 3, Screen.height - 63);
        graphics.drawLine(81, Screen.height - 83, 81, Screen.height - 63);
        painter.drawImage(corner, 0, Screen.height - 83, Screen.flipTransform(false, false), 0);
        painter.drawImage(corner, 80, Screen.height - 83, Screen.flipTransform(true, false), 0);
        painter.drawImage(corner, 0, Screen.height - 64, Screen.flipTransform(false, true), 0);
        painter.drawImage(corner, 80, Screen.height - 64, Screen.flipTransform(true, true), 0);
        if (Screen.alphaSupported) {
            fillColorRect(0, Screen.height - 59, Screen.width, 59, -862402653);
        } else {
            GameContext.graphics.setColor(10012579);
            GameContext.graphics.fillRect(0, Screen.height - 59, Screen.width, 59);
        }
        Image frameCorner = GameContext.loadImage("/ui/t14.png");
        graphics.setColor(803432);
        graphics.drawLine(0, Screen.height - 59, Screen.width, Screen.height - 59);
        graphics.drawLine(0, Screen.height - 1, Screen.width, Screen.height - 1);
        graphics.fillRect(0, Screen.height - 59, 2, 53);
        graphics.fillRect(Screen.width - 2, Screen.height - 59, 2, 59);
        graphics.setColor(10012579);
        graphics.drawLine(0, Screen.height - 58, Screen.width, Screen.height - 58);
        graphics.drawLine(0, Screen.height - 2, Screen.width, Screen.height - 2);
        graphics.setColor(5355601);
        graphics.drawLine(0, Screen.height - 57, Screen.width, Screen.height - 57);
        graphics.drawLine(0, Screen.height - 3, Screen.width, Screen.height - 3);
        graphics.setColor(1719375);
        graphics.drawLine(0, Screen.height - 56, Screen.width, Screen.height - 56);
        graphics.drawLine(0, Screen.height - 4, Screen.width, Screen.height - 4);
        graphics.setColor(803432);
        graphics.drawLine(0, Screen.height - 55, Screen.width, Screen.height - 55);
        graphics.drawLine(0, Screen.height - 5, Screen.width, Screen.height - 5);
        graphics.setColor(3107410);
        graphics.drawLine(0, Screen.height - 54, Screen.width, Screen.height - 54);
        graphics.drawLine(0, Screen.height - 53, Screen.width, Screen.height - 53);
        graphics.drawLine(0, Screen.height - 6, Screen.width, Screen.height - 6);
        graphics.drawLine(0, Screen.height - 7, Screen.width, Screen.height - 7);
        graphics.drawLine(frameCorner.getWidth(), Screen.height - 50, Screen.width - frameCorner.getWidth(), Screen.height - 50);
        graphics.drawLine(0, Screen.height - 10, Screen.width, Screen.height - 10);
        graphics.setColor(1719375);
        graphics.drawLine(frameCorner.getWidth(), Screen.height - 49, Screen.width - frameCorner.getWidth(), Screen.height - 49);
        graphics.drawLine(0, Screen.height - 11, Screen.width, Screen.height - 11);
        painter.drawImage(frameCorner, 0, Screen.height - 59, Screen.flipTransform(false, false), 0);
        painter.drawImage(frameCorner, Screen.width - frameCorner.getWidth(), Screen.height - 59, Screen.flipTransform(true, false), 0);
        painter.drawImage(frameCorner, 0, Screen.height - frameCorner.getHeight(), Screen.flipTransform(false, true), 0);
        painter.drawImage(frameCorner, Screen.width - frameCorner.getWidth(), Screen.height - frameCorner.getHeight(), Screen.flipTransform(true, true), 0);
    }

    public static void drawAlignedText(Graphics gfx, int x, int y, int width, String s, boolean centered) {
        if (centered) {
            // Centres s inside width; e.g. width=100 and a 60-pixel string start at x + 20. A string
            // wider than width starts left of x.
            drawText(gfx, x + (width - TextUtil.stringWidth(s)) / 2, y, width, s, false);
        } else {
            drawText(gfx, x, y, width, s, false);
        }
    }

    public static void drawText(Graphics g, int x, int y, int width, String s, boolean vert) {
        renderText(g, x, y, width, s, vert, null);
    }

    // '|' starts a new line, '#' switches to red, '@' resets the colour to black.
    private static void renderText(Graphics g, int x0, int y0, int width, String s, boolean vert, int[] color) {
        // The starting colour comes from the static penColor value. '@' sets it back to 0, so later
        // calls start in black.
        g.setColor(penColor);
        int clipX = Screen.clipWidth > 0 ? Screen.clipX : 0;
        int clipY = Screen.clipHeight > 0 ? Screen.clipY : 0;
        int clipW = Screen.clipWidth > 0 ? Screen.clipWidth : Screen.width;
        int clipH = Screen.clipHeight > 0 ? Screen.clipHeight : Screen.height;
        int strX = 0;
        int strY = 0;
        int j = 0;
        while (j < s.length()) {
            char c = s.charAt(j);
            if (c == '|') {
            	strX = 0;
                strY += Screen.lineHeight;
            } else if (c == '#') {
                g.setColor(16711680);
            } else if (c == '@') {
                penColor = 0;
                g.setColor(penColor);
            } else if (strX > 0 && strX + Screen.font.charWidth(c) > width) {
            	strX = 0;
                strY += Screen.lineHeight;
                j--;
            } else {
                int x, y;
                if (vert) {
                    x = x0 + strY;
                    y = y0 + strX;
                } else {
                    x = x0 + strX;
                    y = y0 + strY;
                }
                if (Screen.intersects(clipX, clipY, clipW, clipH, x, y - Screen.charHeight / 2, x + Screen.charWidth, y + Screen.charHeight * 2)) {
                    if (color != null) {
                        g.drawString("" + c, x, y, 0);
                    } else {
                        painter.drawChar(g, c, x, y, 0);
                    }
                }
                strX += Screen.font.charWidth(c);
            }
            j++;
        }
    }

    // Reveals the text one character at a time; pressing confirm skips the animation.
    public static void showTypewriterText(Scene scene, Graphics g, String s, int color, int direction, int destX, int destY, int destW, int destH, int charW, int charH) {
        if (s == null) {
        	return;
        }
        if (destH < g.getFont().getHeight()) {
        	return;
        }
        if (destW < g.getFont().charWidth(s.charAt(0))) {
        	return;
        }
        
        remainingWidth = destW;
        remainingHeight = destH;
        int x = destX;
        int y = destY;
        if (direction == 1) {
            x = destX + destW - charW;
        }
        boolean skipAnimation = false;

        if (Screen.alphaSupported) {
            fillColorRect(0, 0, Screen.width, Screen.height, -872415232);
        }
        else {
            GameContext.graphics.setColor(0);
            GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height);
        }

        for (int c = 0; c < s.length(); c++) {
            int codeLength = parseControlCode(s, direction, charW, charH, c);
            // A non-zero result is taken as the length of a code at position c. Adding
            // codeLength-1, plus the loop's c++, moves past it without drawing.
            if (codeLength != 0) {
                c += codeLength - 1;
            }
            else {
                if (direction == 0) {
                    if (remainingWidth < charW) {
                        remainingHeight -= charH;
                        remainingWidth = destW;
                        if (UiRenderer.rightAlignRest) {
                        	// Right-aligns the rest of the string using a fixed 18 pixels per
                        	// character, counting the current one; e.g. destX 0, destW 180, 5
                        	// characters left gives x = 90.
                        	x = destX + destW - s.substring(c, s.length()).length() * 18;
                        }
                        else {
                        	x = destX;
                        }
                        y += charH;
                    }
                    // Page full: the finished page is shown, the scene is repainted and dimmed
                    // again, and writing restarts at the top. skipAnimation is cleared so the next
                    // page animates even after a skip.
                    if (remainingHeight < charH) {
                    	skipAnimation = false;
                    	
                    	painter.flush();
                        
                        GameContext.waitForKeyPress();

                        scene.paint(g);

                        if (Screen.alphaSupported) {
                            fillColorRect(0, 0, Screen.width, Screen.height, -872415232);
                        }
                        else {
                            GameContext.graphics.setColor(0);
                            GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height);
                        }
                        
                        remainingHeight = destH;
                        remainingWidth = destW;
                        
                        if (UiRenderer.rightAlignRest) {
                        	x = destX + destW - s.substring(c, s.length()).length() * 18;
                        }
                        else {
                        	x = destX;
                        }
                        y = destY;
                    }
                }
                else {
                    if (remainingHeight < charH) {
                    	remainingWidth -= charW;
                    	remainingHeight = destH;
                    	y = destY;
                        x -= charW;
                    }
                    if (remainingWidth < charW) {
                    	skipAnimation = false;
                    	
                    	painter.flush();
                        
                        GameContext.waitForKeyPress();

                        scene.paint(g);

                        if (Screen.alphaSupported) {
                            fillColorRect(0, 0, Screen.width, Screen.height, -872415232);
                        }
                        else {
                            GameContext.graphics.setColor(0);
                            GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height);
                        }
                    
                        remainingHeight = destH;
                        remainingWidth = destW;
                        
                        x = destX + destW - charW;
                        y = destY;

                    }
                }

                Screen.pollKeys();
                
                if (Screen.isConfirmPressed()) {
                	skipAnimation = true;
                }
                
                Screen.clearKeys();
                
                int colorWhite = 16777215;
                int colorOutline = 9712389;
                
                if (!skipAnimation) {
                    for (int divisor = 3; divisor > 0; divisor--) {
                        Screen.setClip(g, x - 1, y - 1, (charW + 2) / divisor, (charH + 2) / divisor);
                        TextUtil.drawOutlined(g, s.substring(c, c + 1), x, y, colorOutline, colorWhite, 0);
                        Screen.resetClip(g);

                        painter.flush();
                    }
                    GameContext.sleep(100L);
                }
                else {
                    TextUtil.drawOutlined(g, s.substring(c, c + 1), x, y, colorOutline, colorWhite, 0);
                }
                
                if (direction == 0) {
                	x += charW;
                	remainingWidth -= charW;
                }
                else {
                	y += charH;
                	remainingHeight -= charH;
                }
            }
        }

        drawConfirmButton(g);

        painter.flush();

        GameContext.waitForKeyPress();
    }
    
    public static void drawPagedText(Graphics g, String s, boolean center) {
        g.setFont(Screen.font);

        // Text starts at 10,10.
        int textX = 10;
        int textY = 10;

        String[] lines = TextUtil.wrap(s, '|', Screen.width - 25);

        int firstLine = 0;
        boolean done = false;

        final int visibleLines = (Screen.height - 12 - 4) / Screen.lineSpacing;
        
        while (!done) {
            Screen.pollKeys();

            drawPanelFrame(g, 0 - Screen.originX(), 0 - Screen.originY(), Screen.width - 32, Screen.height - 56);

            g.setColor(0);
            
            for (int j = 0; j < visibleLines; j++) {
                if (firstLine + j >= lines.length) {
                	break;
                }
                if (center) {
                    painter.drawText(g, lines[firstLine + j], Screen.width / 2, textY + j * Screen.lineSpacing, 1);
                }
                else {
                    painter.drawText(g, lines[firstLine + j], textX, textY + j * Screen.lineSpacing, 0);
                }
            }

            drawArrowPair(g, 0, 0, Screen.width, Screen.height, false, true, false);

            if (Screen.isKeyPressed(1)) {
                if (firstLine > 0) {
                	firstLine--;
                }
            }
            
            if (Screen.isKeyPressed(16)) {
                if (firstLine + visibleLines < lines.length) {
                	firstLine++;
                }
            }
            else if (Screen.isCancelPressed()) {
                done = true;
            }

            Screen.clearKeys();

            painter.flush();

            GameContext.sleep(60L);
        }
    }

    public static void layoutPanel() {
        if (Screen.width > 176) {
            layoutOriginX = (Screen.width - 176) / 2;
            layoutOriginY = (Screen.height - 208) / 2;
            panelY = layoutOriginY + 36;
            panelHeight = 208 - panelY - 24 + layoutOriginY;
        }
        else {
            panelY = layoutOriginY + 36;
            // layoutOriginY keeps its earlier value here, 0 if never set; e.g. height 208 gives
            // panelY 36 and panelHeight 148.
            panelHeight = Screen.height - panelY - 24;
        }
        panelX = layoutOriginX + 8;
        panelWidth = Screen.width - panelX * 2;
        titleMenuEntries = new byte[]{0, 8, 1, 2, 3, 4, 6};
    }

    public static boolean handleMenuItem(Graphics graphics, int menuItem) {
        StringBuffer text = new StringBuffer();
        text.append(TextUtil.itemNames[menuItem]);
        if (TextUtil.useAltText) {
            if (menuItem == 4) {
                text.append(TextUtil.getText((byte)28));
            }
            else {
                text.append(TextUtil.getText((byte)2));
            }
        }
        else {
            text.append(TextUtil.getText((byte)2));
        }
        if (TextUtil.confirmPurchase(menuItem)) {
            GameContext.applyPurchase(menuItem);
            if (menuItem != 0) {
                showMessage(graphics, TextUtil.itemMessages[menuItem], 10, 2);
            }
            return true;
        }
        else {
            Screen.clearKeys();
            return false;
        }
    }

    public static void runTitleMenu(Graphics gfx) {
        int selected = 0;
        boolean leaveMenu = false;
        int patternScroll = 0;
        int secondCopyScroll = 0;
        initParticles();
        Image snowflakeSprite = GameContext.loadImage("/ui/xuehua.png");
        while (!leaveMenu) {
            Screen.pollKeys();
            if (Screen.isConfirmPressed()) {
                // The switch is on the entry id at the selected position, not on the position itself.
                switch (titleMenuEntries[selected]) {
                    case 0:
                        GameContext.startNewGame();
                        leaveMenu = true;
                        break;

                    case 1:
                        leaveMenu = GameContext.loadGame();
                        break;

                    case 2:
                        GameContext.openSettings();
                        break;

                    case 3:
                        drawPagedText(gfx, TextUtil.getText((byte)0), false);
                        break;

                    case 4:
                        drawPagedText(gfx, TextUtil.getText((byte)1), true);
                        break;

                    case 5:
                    	leaveMenu = TextUtil.confirm(TextUtil.getText((byte)20), true);
                        if (leaveMenu) {
                            GameContext.quit();
                        }
                        break;

                    case 6:
                        if (drawTextPage(GameContext.graphics, "是否退出游戏?", true)) {
                            if (showConfirmDialog(GameContext.graphics, "", true)) {
                                try {
                                    GameMIDlet.instance.platformRequest("http://portal.example/go/more");
                                    leaveMenu = true;
                                    GameContext.quit();
                                } catch (Exception e) {
                                	leaveMenu = true;
                                    GameContext.quit();
                                }
                            }
                            else {
                            	leaveMenu = true;
                                GameContext.quit();
                            }
                        }
                        break;

                    case 8:
                        try {
                            leaveMenu = GameMIDlet.instance.platformRequest("http://portal.example/go/more");
                        } catch (Exception e) {}
                        if (leaveMenu) {
                            GameContext.quit();
                        }
                        break;
                    case 10:
                    	leaveMenu = TextUtil.confirm(TextUtil.getText((byte)21), true);
                        if (leaveMenu) {
                            GameContext.quit();
                        }
                        break;
                    case 11:
                    	leaveMenu = TextUtil.confirm(TextUtil.getText((byte)22), true);
                        if (leaveMenu) {
                            GameContext.quit();
                        }
                        break;
                    case 12:
                    	leaveMenu = TextUtil.confirm(TextUtil.getText((byte)23), true);
                        if (leaveMenu) {
                            GameContext.quit();
                        }
                        break;
                }
                continue;
            }
            else if (!Screen.isCancelPressed()) {
                if (Screen.isKeyPressed(65)) {
                    if (selected > 0) {
                        selected--;
                    }
                    else {
                        selected = titleMenuEntries.length - 1;
                    }
                } else if (Screen.isKeyPressed(20)) {
                    if (selected < titleMenuEntries.length - 1) {
                        selected++;
                    }
                    else {
                        selected = 0;
                    }
                }
            }
            
            Screen.clearKeys();
            
            Image titleImage = GameContext.loadImage("/ui/fengmian4.png");
            int imageWidth = titleImage.getWidth();
            int imageHeight = titleImage.getHeight() / 11;
            
            int centerX = Screen.width / 2;
            int centerY = Screen.height - imageHeight * 2;
            
            Image background = GameContext.loadImage("/ui/fengmian1.png");
            Image tiledPattern = GameContext.loadImage("/ui/fengmian2.png");
            Image logoImg = GameContext.loadImage("/ui/fengmian3.png");
            
            gfx.setColor(0);
            gfx.fillRect(0, 0, Screen.width, Screen.height);

            gfx.drawImage(background, Screen.width / 2, Screen.height / 2, 3);

            patternScroll += 3;
            // The pattern scrolls 3 pixels per frame. Once its right end would come on screen, a
            // second copy scrolls in from the right edge, and both reset after the first has fully
            // passed; e.g. a 400-wide pattern on a 240 screen starts the second copy when
            // patternScroll passes 160.
            if (patternScroll > tiledPattern.getWidth() - Screen.width) {
                secondCopyScroll += 3;
                if (patternScroll > tiledPattern.getWidth()) {
                    patternScroll = 0;
                    secondCopyScroll = 0;
                }
            }
            
            painter.drawImage(tiledPattern, 0 - patternScroll, Screen.height, 0, 36);
            painter.drawImage(tiledPattern, Screen.width - secondCopyScroll, Screen.height, 0, 36);
            
            painter.drawImage(logoImg, centerX, centerY, 0, 3);

            updateParticles(gfx, snowflakeSprite);

            painter.drawRegion(titleImage, 0, 1 + titleMenuEntries[selected] * imageHeight, imageWidth, imageHeight, 0, centerX, centerY, 3);

            painter.flush();
            GameContext.waitFrame();
        }
        releaseParticles();
        GameContext.resetState(0);
        GameContext.setPhase(2);
    }

    public static int chooseRecordSlot(boolean isLoading, boolean[] emptySlots, String[] labels, String[] details) {
    	String[] detailColumn = new String[labels.length];
    	String[] labelColumn = new String[labels.length];
    	int selectedIndex = 0;
    	for (selectedIndex = 0; selectedIndex < labels.length; selectedIndex++) {
    		detailColumn[selectedIndex] = details[selectedIndex];
    		labelColumn[selectedIndex] = labels[selectedIndex];
    	}
    	selectedIndex = GameContext.lastSlot;
    	Graphics g = GameContext.graphics;
        while (true) {
        	
            selectedIndex = UiRenderer.runPairMenu(GameContext.graphics, selectedIndex, "" + (isLoading ? "读取" : "保存") + "记录", detailColumn, labelColumn, true);

            if (selectedIndex < 0) {
                return selectedIndex;
            }

            if (emptySlots[selectedIndex]) {
                if (isLoading) {
                	UiRenderer.showNarrowMessage(g, "当前记录为空", 0, 0);
                    continue;
                }
            }
            else {
                if (!isLoading && !UiRenderer.showQuestion(g, "是否覆盖当前记录？")) {
                    continue;
                }
            }
            return selectedIndex;
        }
    }

    public static boolean runGameMenu(Graphics g, Scene scene) {

        int selected = 0;
        int viewOffset = 0;
        int maxVisible = menuLabels.length;
        boolean done = false;
        
        while (!done) {
            Screen.pollKeys();
            
            if (Screen.isConfirmPressed()) {
                switch (selected) {
                    case 0: // save
                        if (GameContext.mapId == 21) {
                            showMessage(GameContext.graphics, "元婴中不可存储进度", 20, 1);
                        }
                        else if (GameContext.saveGame(1) > -1) {
                            showMessage(g, "存档完成!", 10, 0);
                        }
                        else {
                            showMessage(g, "放弃存档!", 10, 0);
                        }
                        break;

                    case 1: // load
                        if (GameContext.mapId == 21) {
                            showMessage(GameContext.graphics, "元婴中不可读取进度", 20, 1);
                        }
                        else if (GameContext.loadGame()) {
                        	GameContext.resumeLoaded();
                        	done = true;
                        }
                        break;

                    case 2: // game settings
                        runMusicPrompt(g);
                        break;
                        
                    case 3: // return
                        done = true;
                        break;

                    case 4: // quit
                        if (showQuestion(g, "是否退出游戏?")) {
                            GameContext.setState(0, -1, -1, -1);
                            done = true;
                        }
                        break;
                }
                Screen.clearKeys();
            }
            else {
                if (Screen.isCancelPressed()) {
                    done = true;
                    continue;
                }
                if (Screen.isKeyPressed(1)) {
                    if (selected > 0) {
                        selected--;
                        if (selected < viewOffset) {
                        	viewOffset--;
                        }
                    }
                    else {
                        selected = menuLabels.length - 1;
                        viewOffset = menuLabels.length - maxVisible;
                    }
                }
                else if (Screen.isKeyPressed(16)) {
                    if (selected < menuLabels.length - 1) {
                        selected++;
                        if (selected >= viewOffset + maxVisible) {
                        	viewOffset++;
                        }
                    }
                    else {
                        selected = 0;
                        viewOffset = 0;
                    }
                }
            }
            
            drawPanelFrame(g, 5);

            drawGameMenu(g, selected);

            drawArrowPair(g, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);

            Screen.clearKeys();

            painter.flush();

            GameContext.waitFrame();
        }
        return false;
    }

    public static void runMusicPrompt(Graphics gfx) {
        boolean done = false;
        while (!done) {
            Screen.pollKeys();
            // The prompt waits for confirm (music on, current track played) or back (music off);
            // it clears the key it reads, so its answer is taken from its result.
            if (showQuestion(gfx, "是否开启音乐")) {
            	TextUtil.musicOn = true;
            	TextUtil.playMusic(TextUtil.musicTrack, TextUtil.musicLoop);
            	done = true;
            }
            else {
            	TextUtil.musicOn = false;
            	TextUtil.stopMusic();
            	done = true;
            }
            Screen.clearKeys();
            painter.flush();
            GameContext.sleep(60L);
        }
    }


// User interface drawing: bevel frames, the party menu loop, and the equipment and stat panels.
	public static int selectedItem = -1;
	public static int lightTextColor = 15654848;
	public static int redTextColor = 16711680;
	public static int darkTextColor = 2697245;
	public static int defaultColor = 0;
	public static boolean menuActive = false;
	private static final int[] panelColors = { 12434830, 5530433, 16118749, 9276777, 13883055, 10591108, 13883055, 0 };

	// Glyph width and height of each digit font below.
	public static final byte[][] digitSizes = { { 7, 10 }, { 14, 14 }, { 6, 7 }, { 7, 10 }, { 13, 19 }, { 7, 10 } };

	private static final String[] digitImagePaths = { "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
			"/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png" };

	private static final String[] altDigitImagePaths = { "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
			"/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png" };
	private static byte[] symbolBuffer;

	private static final String[] systemMenuLabels = { "存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏" };

	private static final int[] tabColors = { 16118749, 6249803, 16118749 };
	private static int cameraX;
	private static int cameraY;
	private static String cachedText;

	public static void drawBevelBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(6727804);
		g.drawLine(x + 1, y, (x + w - 2), y);
		g.drawLine(x + 1, (y + h - 1), (x + w - 2), (y + h - 1));
		g.drawLine(x, y + 1, x, (y + h - 2));
		g.drawLine((x + w - 1), y + 1, (x + w - 1), (y + h - 2));
		g.setColor(2444329);
		g.fillRect((x + 1), (y + 1), (w - 2), (h - 2));
		g.setColor(6727804);
		g.drawLine((x + 2), (y + 2), ((x + w) - 3), (y + 2));
		g.drawLine((x + 2), ((y + h) - 3), ((x + w) - 3), ((y + h) - 3));
		g.drawLine((x + 2), (y + 2), (x + 2), ((y + h) - 3));
		g.drawLine(((x + w) - 3), (y + 2), ((x + w) - 3), ((y + h) - 3));
		g.setColor(1123613);
		g.drawLine(x + 3, y + 3, ((x + w) - 4), (y + 3));
		g.drawLine((x + 3), ((y + h) - 4), ((x + w) - 4), ((y + h) - 4));
		g.drawLine(x + 3, y + 3, (x + 3), ((y + h) - 4));
		g.drawLine(((x + w) - 4), (y + 3), ((x + w) - 4), ((y + h) - 4));
	}

	public static void drawDarkBevelBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(6727804);
		g.drawLine(x + 1, y, (x + w - 2), y);
		g.drawLine(x + 1, (y + h - 1), (x + w - 2), (y + h - 1));
		g.drawLine(x, y + 1, x, (y + h - 2));
		g.drawLine((x + w - 1), y + 1, (x + w - 1), (y + h - 2));
		g.setColor(10012579);
		g.fillRect((x + 1), (y + 1), (w - 2), (h - 2));
		g.setColor(6727804);
		g.drawLine((x + 2), (y + 2), ((x + w) - 3), (y + 2));
		g.drawLine((x + 2), ((y + h) - 3), ((x + w) - 3), ((y + h) - 3));
		g.drawLine((x + 2), (y + 2), (x + 2), ((y + h) - 3));
		g.drawLine(((x + w) - 3), (y + 2), ((x + w) - 3), ((y + h) - 3));
		g.setColor(1123613);
		g.drawLine(x + 3, y + 3, ((x + w) - 4), (y + 3));
		g.drawLine((x + 3), ((y + h) - 4), ((x + w) - 4), ((y + h) - 4));
		g.drawLine(x + 3, y + 3, (x + 3), ((y + h) - 4));
		g.drawLine(((x + w) - 4), (y + 3), ((x + w) - 4), ((y + h) - 4));
	}

	private static void drawGameMenu(Graphics g, int selected) {
		Image markerImg = GameContext.loadImage("/ui/t26.png");

		drawPanelFrame(g, 3 + 9, 40, 148 + 15, 184);

		for (int index = 0; index < 5; index++) {
			drawBevelBox(g, 53 + Screen.originX(), 48 + Screen.originY() + (27 * index), 95, 23);
			Image labelBandsImg = GameContext.loadImage("/ui/t28.png");
			painter.drawRegion(labelBandsImg, 0, index * labelBandsImg.getHeight() / 6, labelBandsImg.getWidth(),
					labelBandsImg.getHeight() / 6, 0, (74 + Screen.originX()),
					(52 + Screen.originY() + (27 * index)), 0);
			if (index == selected) {
				painter.drawImage(markerImg, (21 + Screen.originX()), (48 + Screen.originY() + (27 * index)), 0, 0);
			}
		}
	}

	private static void snapshotParty() {
		partyMembers = new Hero[GameContext.player.size];
		for (int index = 0; index < partyMembers.length; index++) {
			partyMembers[index] = GameContext.player.members[index];
		}
	}

	public static void releaseParty() {
		TextUtil.releaseAll(partyMembers);
		partyMembers = null;
		GameContext.setState(2);
	}

	public static void showPartyMenu(Graphics g, Scene scene) {
		snapshotParty();
		int tabCount = 6;
		int selected = 0;
		int done = 0;

		while (done == 0) {
			Screen.pollKeys();

			cameraX = (0);
			cameraY = (0);
			drawMapScene(g);

			drawCategoryTabs(g, null, selected);

			if (Screen.isCancelPressed()) {
				done = 1;
			}
			if (Screen.isConfirmPressed()) {
				if (selected == 5 || selected == 3) {
					done = 1;
				}
				onMenuAction(selected);
			} else if (Screen.isKeyHeld(64)) {
				selected = TextUtil.clamp(selected - 1, 0, tabCount - 1);
			} else if (Screen.isKeyHeld(4)) {
				selected = TextUtil.clamp(selected + 1, 0, tabCount - 1);
			}

			Screen.clearKeys();
			painter.flush();
			GameContext.waitFrame();
		}

		releaseParty();
	}

	public static void onMenuAction(int index) {
		switch (index) {
			case 0 :
				runEquipMenu(GameContext.graphics, index);
				break;
			case 1 :
				runItemPanel(GameContext.graphics, index);
				break;
			case 2 :
				runSeedTraining(GameContext.graphics, index);
				break;
			case 3 :
				toggleCultivation(false);
				break;
			case 4 :
				runQuestLog(GameContext.graphics, index);
				break;
			case 5 :
				runGameMenu(GameContext.graphics, GameContext.map);
				break;
			default :
				break;
		}
	}

	public static void drawMapScene(Graphics g) {
		drawScene(g, GameContext.map);
	}

	public static void drawScene(Graphics g, Scene scene) {
		renderScene(g, scene, true);
	}

	public static void renderScene(Graphics g, Scene scene, boolean update) {
		if (scene != null && scene.mapData != null && scene.tileset != null) {
			if (update) {
				scene.update();
			}
			scene.paint(g);
		}
	}

	private static boolean runEquipMenu(Graphics g, int menuIndex) {
		int scrollPos = 2;
		int itemCount = 15;
		// 0: choose a party member, 1: choose an equipment slot, 2: choose an item from the list
		int currentList = 0;
		int currentSelect = 0;
		int slot = 0;
		int column = 0;
		int row = 0;
		// 1: equip into an empty slot, 2: replace the equipped item
		int action = 0;
		int confirmColumn = -1;
		int done = 0;

		while (done == 0) {
			GameContext.actors[currentSelect].nextFrame();
			Hero unit = GameContext.player.members[currentSelect];

			GameContext.map.paint(g);
			drawPanelFrame(g, menuIndex);
			drawMemberTabs(g, currentSelect);
			drawEquipmentPanel(g, slot, currentSelect);
			drawItemStats(g, currentSelect);
			drawArrowPair(g, Screen.originX(), (Screen.height - Screen.originY()),
					(Screen.width - Screen.originX() * 2), 0, true, true, false);

			Screen.pollKeys();

			if (Screen.isConfirmPressed()) {
				if (currentList < 1) {
					currentList++;
				} else if (currentList == 1) {
					if (slot != 5) {
						switch (showItemMenu(g, unit, slot)) {
							case 1 :
								action = 1;
								currentList++;
								break;
							case 2 :
								action = 2;
								currentList++;
								break;
							case 3 :
								unit.equipItem(slot, null);
								unit.refreshStats();
								break;
							default :
								break;
						}
					} else {
						showMessage(g, "神器套装属性|不可点击", 10, 0);
					}
				} else if (currentList == 2) {
					// The candidate list is rebuilt on every confirm, and confirmColumn indexes
					// into it. Whatever drawSlotGrid returns must therefore be a valid index into
					// this same list, or -1.
					Item[] items = GameContext.player.getItemsFor(new int[]{slot}, currentSelect);

					if ((confirmColumn != -1) & (slot != -1)) {
						if (unit.getEquipped(slot) != null) {
							if (action == 1) {
								if (unit.equipItem(items[confirmColumn].slotType, items[confirmColumn]) != null) {
									unit.refreshStats();
									showMessage(g, "装备了" + items[confirmColumn].name, 10, 2);
									currentList--;
								} else {
									showMessage(g, "暂时不能使用", 10, 2);
									currentList--;
								}
							}
							if (action == 2) {
								if (unit.equipItem(items[confirmColumn].slotType, items[confirmColumn]) != null) {
									unit.refreshStats();
									showMessage(g, "替换成" + items[confirmColumn].name, 10, 2);
									currentList--;
								} else {
									showMessage(g, "暂时不能使用", 10, 2);
									currentList--;
								}
							}
						} else {
							if (action == 1) {
								Item[] freshItems = GameContext.player.getItemsFor(new int[]{slot}, currentSelect);
								if (unit.equipItem(freshItems[confirmColumn].slotType, freshItems[confirmColumn]) != null) {
									unit.refreshStats();
									showMessage(g, "装备了" + freshItems[confirmColumn].name, 10, 2);
									currentList--;
								} else {
									showMessage(g, "暂时不能使用", 10, 2);
									currentList--;
								}
							}
							if (action == 2) {
								currentList--;
							}
						}
					}
				}
			} else if (Screen.isCancelPressed()) {
				if (currentList != 0) {
					currentList--;
				} else {
					done = 1;
				}
			}

			switch (currentList) {
				case 0 :
					if (Screen.isKeyPressed(64)) {
						currentSelect = TextUtil.clamp(currentSelect - 1, 0, partyMembers.length - 1);
					} else if (Screen.isKeyPressed(4)) {
						currentSelect = TextUtil.clamp(currentSelect + 1, 0, partyMembers.length - 1);
					}
					break;
				case 1 :
					if (Screen.isKeyPressed(64)) {
						if (slot >= 3) {
							slot = slot - 3;
							Screen.clearKeys();
						}
					} else if (Screen.isKeyPressed(4)) {
						if (slot < 3) {
							slot = slot + 3;
						}
					} else if (Screen.isKeyPressed(1)) {
						if ((slot == 1) || (slot == 2) || (slot == 4) || (slot == 5)) {
							slot--;
						}
					} else if (Screen.isKeyPressed(16)
							&& ((slot == 1) || (slot == 0) || (slot == 4) || (slot == 3))) {
						slot++;
					}
					int slotY = selectSlot(g, slot);
					drawItemInfoBox(unit.getEquipped(slot), false, Screen.originY() + slotY);
					break;
				case 2 :
					if (Screen.isKeyPressed(64)) {
						if (column > 0) {
							column--;
						}
					} else if (Screen.isKeyPressed(4)) {
						if (column < 2) {
							column++;
						}
					} else if (Screen.isKeyPressed(1)) {
						if (row > 0) {
							row--;
						}
						if (row >= 1) {
							scrollPos--;
						}
					} else if (Screen.isKeyPressed(16)) {
						if (row < (itemCount - 1)) {
							row++;
						}
						if (((row > 1) & (scrollPos < itemCount))) {
							scrollPos++;
						}
					}

					confirmColumn = drawSlotGrid(g, column, row, scrollPos, unit, action, currentSelect, slot);
					break;
				default :
					break;
			}

			Screen.clearKeys();
			painter.flush();
			GameContext.waitFrame();
		}
		return false;
	}

	private static void drawItemStats(Graphics g, int memberIndex) {
		Hero unit = GameContext.player.members[memberIndex];
		int[] statValues = {unit.level, unit.baseAttack + unit.baseAttackExtra, unit.attack, unit.defense,
				unit.luck / 100, unit.spirit / 100, unit.hp, unit.mp, unit.exp};
		int[] maxValues = {unit.level, unit.baseAttack + unit.baseAttackExtra, unit.attack, unit.defense,
				unit.luck / 100, unit.spirit / 100, unit.maxHp, unit.maxMp,
				unit.exp};
		Image statIconsImg = GameContext.loadImage("/ui/t21.png");
		for (int currentRow = 0; currentRow < 6; currentRow++) {
			g.setColor(344588);
			g.fillRect(Screen.originX() + 93, Screen.originY() + 55 + currentRow * 18, 27, 16);
			g.setColor(9286713);
			g.fillRect(Screen.originX() + 122, Screen.originY() + 55 + currentRow * 18, 45, 16);
			g.setColor(15662947);
			g.drawLine(Screen.originX() + 122, Screen.originY() + 55 + currentRow * 18,
					Screen.originX() + 167, Screen.originY() + 55 + currentRow * 18);
			g.drawLine(Screen.originX() + 122, Screen.originY() + 54 + 16 + currentRow * 18,
					Screen.originX() + 167, Screen.originY() + 54 + 16 + currentRow * 18);
			g.drawLine(Screen.originX() + 122, Screen.originY() + 55 + currentRow * 18,
					Screen.originX() + 122, Screen.originY() + 55 + 16 + currentRow * 18);
			g.drawLine(Screen.originX() + 166, Screen.originY() + 55 + currentRow * 18,
					Screen.originX() + 166, Screen.originY() + 55 + 16 + currentRow * 18);
			g.setColor(6784295);
			g.drawLine(Screen.originX() + 122, Screen.originY() + 56 + currentRow * 18,
					Screen.originX() + 166, Screen.originY() + 56 + currentRow * 18);
			g.drawLine(Screen.originX() + 122, Screen.originY() + 53 + 16 + currentRow * 18,
					Screen.originX() + 166, Screen.originY() + 53 + 16 + currentRow * 18);
			g.drawLine(Screen.originX() + 123, Screen.originY() + 55 + currentRow * 18,
					Screen.originX() + 123, Screen.originY() + 55 + 16 + currentRow * 18);
			g.drawLine(Screen.originX() + 165, Screen.originY() + 55 + currentRow * 18,
					Screen.originX() + 165, Screen.originY() + 55 + 16 + currentRow * 18);
			g.setColor(8101423);
			g.drawLine(Screen.originX() + 122, Screen.originY() + 57 + currentRow * 18,
					Screen.originX() + 164, Screen.originY() + 57 + currentRow * 18);
			g.drawLine(Screen.originX() + 122, Screen.originY() + 52 + 16 + currentRow * 18,
					Screen.originX() + 164, Screen.originY() + 52 + 16 + currentRow * 18);
			g.drawLine(Screen.originX() + 124, Screen.originY() + 55 + currentRow * 18,
					Screen.originX() + 124, Screen.originY() + 55 + 16 + currentRow * 18);
			g.drawLine(Screen.originX() + 164, Screen.originY() + 55 + currentRow * 18,
					Screen.originX() + 164, Screen.originY() + 55 + 16 + currentRow * 18);
			Image cornerImg = GameContext.loadImage("/ui/t16.png");
			// The same corner image is drawn four times. Screen.flipTransform picks the
			// horizontal and vertical mirroring for each corner.
			painter.drawImage(cornerImg, Screen.originX() + 122, Screen.originY() + 55 + currentRow * 18,
					Screen.flipTransform(false, false), 0);
			painter.drawImage(cornerImg, Screen.originX() + 167 - cornerImg.getWidth(),
					Screen.originY() + 55 + currentRow * 18, Screen.flipTransform(true, false), 0);
			painter.drawImage(cornerImg, Screen.originX() + 122,
					Screen.originY() + 55 + 16 - cornerImg.getHeight() + currentRow * 18,
					Screen.flipTransform(false, true), 0);
			painter.drawImage(cornerImg, Screen.originX() + 167 - cornerImg.getWidth(),
					Screen.originY() + 55 + currentRow * 18 + 16 - cornerImg.getHeight(),
					Screen.flipTransform(true, true), 0);
			painter.drawRegion(statIconsImg, 0, currentRow * statIconsImg.getHeight() / 15,
					statIconsImg.getWidth(), statIconsImg.getHeight() / 15, 0, Screen.originX() + 94,
					Screen.originY() + 57 + currentRow * 18, 0);

			drawDigits(g, 2, 0, encodeSymbols(String.valueOf(statValues[currentRow])), Screen.originX() + 143,
					Screen.originY() + 59 + 18 * currentRow, 2);
		}

		Image hpMarkImg = GameContext.loadImage("/ui/t17.png");
		Image hpMarkFrameImg = GameContext.loadImage("/ui/t18.png");

		g.setColor(344588);
		for (int i = 0; i < 3; i++) {
			g.fillRect(Screen.originX() + 7, Screen.originY() + 120 + i * 22, 27, 16);

			painter.drawRegion(statIconsImg, 0, 6 * statIconsImg.getHeight() / 15 + i * statIconsImg.getHeight() / 15,
					statIconsImg.getWidth(), statIconsImg.getHeight() / 15, 0, Screen.originX() + 8,
					Screen.originY() + 122 + i * 22, 0);
		}
		drawDigits(g, 2, 0, encodeSymbols(String.valueOf(statValues[6] + "/" + maxValues[6])), Screen.originX() + 60,
				Screen.originY() + 120, 2);

		painter.drawRegion(hpMarkFrameImg, 0, 0, hpMarkFrameImg.getWidth(), hpMarkFrameImg.getHeight() / 3, 0,
				Screen.originX() + 34, Screen.originY() + 130, 0);
		painter.drawRegion(hpMarkFrameImg, 0, 2 * hpMarkFrameImg.getHeight() / 3,
				hpMarkFrameImg.getWidth() * statValues[6] / maxValues[6],
				hpMarkFrameImg.getHeight() / 3, 0, Screen.originX() + 34, Screen.originY() + 130, 0);

		drawDigits(g, 2, 0, encodeSymbols(String.valueOf(statValues[7] + "/" + maxValues[7])), Screen.originX() + 60,
				Screen.originY() + 142, 2);

		painter.drawRegion(hpMarkFrameImg, 0, 0, hpMarkFrameImg.getWidth(), hpMarkFrameImg.getHeight() / 3, 0,
				Screen.originX() + 34, Screen.originY() + 152, 0);
		painter.drawRegion(hpMarkFrameImg, 0, 1 * hpMarkFrameImg.getHeight() / 3,
				hpMarkFrameImg.getWidth() * statValues[7] / maxValues[7],
				hpMarkFrameImg.getHeight() / 3, 0, Screen.originX() + 34, Screen.originY() + 152, 0);

		drawDigits(g, 2, 0, encodeSymbols(String.valueOf(statValues[8] + "/"
										+ GameContext.expTable[statValues[0]])), Screen.originX() + 60,
				Screen.originY() + 163, 2);
		painter.drawRegion(hpMarkImg, 0, hpMarkImg.getHeight() / 2,
				hpMarkImg.getWidth(), hpMarkImg.getHeight() / 2, 0, Screen.originX() + 36, Screen.originY() + 172,
				0);
		painter.drawRegion(hpMarkImg, 0, 0,
				hpMarkImg.getWidth() * statValues[8] / GameContext.expTable[statValues[0]],
				hpMarkImg.getHeight() / 2, 0, Screen.originX() + 36, Screen.originY() + 172, 0);
	}

    public static int state = 0;
    public static int selection = -1;
    public static int lightColor = 15654848;

    public static int redColor = 16711680;
    // Screen height, limited to 204 on screens taller than 220.
    public static int cappedHeight;

    static {
        // This is computed once at class load, so later changes to Screen.height are not
        // picked up.
        UiRenderer.cappedHeight = (Screen.height > 220) ? 204 : Screen.height;
    }

    // Draws the 3x2 item grid of one category with its scroll bar and returns the index of the
    // highlighted item, or -1 when no item is highlighted.
    private static int drawSlotGrid(final Graphics graphics, final int column, final int row, final int scroll, final Hero hero, final int mode, final int heroIndex, final int category) {
        graphics.setColor(10012579);
        graphics.fillRect(Screen.originX() + 9, Screen.originY() + 118, 83, 42);
        final Image corner = GameContext.loadImage("/ui/t30.png");
        UiRenderer.painter.drawImage(corner, Screen.originX() + 8, Screen.originY() + 118, Screen.flipTransform(false, false), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX() + 17, Screen.originY() + 118, Screen.flipTransform(true, false), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX() + 8, Screen.originY() + 139, Screen.flipTransform(false, true), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX() + 17, Screen.originY() + 139, Screen.flipTransform(true, true), 0);
        final Image categoryImage = GameContext.loadImage("/ui/t29.png");
        UiRenderer.painter.drawRegion(categoryImage, categoryImage.getWidth() / 5 * category, 0, categoryImage.getWidth() / 5, categoryImage.getHeight(), 0, Screen.originX() + 11, Screen.originY() + 127, 0);

        int visibleRow = 0;
        if (row < 2) {
            visibleRow = row;
        } else {
            visibleRow = row - (scroll - 2);
        }
        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 3; ++j) {
                drawSlot(26 + j * 20, 118 + i * 22, false);
            }
        }
        drawSlot(26 + column * 20, 118 + visibleRow * 22, true);
        final Image scrollBar = GameContext.loadImage("/ui/t27.png");
        graphics.setColor(9019268);
        graphics.fillRect(Screen.originX() + 86, Screen.originY() + 126, 7, 28);
        UiRenderer.painter.drawRegion(scrollBar, 0, 0, scrollBar.getWidth(), scrollBar.getHeight() / 2, Screen.flipTransform(false, false), Screen.originX() + 86, Screen.originY() + 118, 0);
        UiRenderer.painter.drawRegion(scrollBar, 0, 0, scrollBar.getWidth(), scrollBar.getHeight() / 2, Screen.flipTransform(false, true), Screen.originX() + 86, Screen.originY() + 152, 0);
        UiRenderer.painter.drawRegion(scrollBar, 0, scrollBar.getHeight() / 2, scrollBar.getWidth(), scrollBar.getHeight() / 2, Screen.flipTransform(false, false), Screen.originX() + 86, Screen.originY() + 126 + 20 * row / 15, 0);
        final Item[] items = GameContext.player.getItemsFor(new int[]{category}, heroIndex);
        int selected = -1;
        for (int k = 0; k < items.length; ++k) {
            if ((k / 3 - (scroll - 2) < 2) & (k / 3 - (scroll - 2) >= 0)) {
                drawItemSlotWithCount(0, Screen.originX() + 28 + k % 3 * 20, Screen.originY() + 119 + (k / 3 - (scroll - 2)) * 22, items[k]);
            }
            if ((k % 3 == column) & (k / 3 == visibleRow + (scroll - 2))) {
                drawItemInfoBox(items[k], true, Screen.originY() + 119 + (k / 3 - (scroll - 2)) * 22);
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
        UiRenderer.painter.drawImage(corner, Screen.originX(), Screen.originY(), Screen.flipTransform(false, false), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX() + Screen.viewWidth() - corner.getWidth(), Screen.originY(), Screen.flipTransform(true, false), 0);
        UiRenderer.painter.drawImage(banner, Screen.width / 2, Screen.originY(), Screen.flipTransform(false, false), 17);
        UiRenderer.painter.drawRegion(titleImage, 0, titleIndex * titleImage.getHeight() / 6, titleImage.getWidth(), titleImage.getHeight() / 6, 0, Screen.width / 2 + 2, Screen.originY(), 17);
        graphics.setColor(0);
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
        UiRenderer.painter.drawImage(frameCorner, Screen.originX(), Screen.originY() + 20, Screen.flipTransform(false, false), 0);
        UiRenderer.painter.drawImage(frameCorner, Screen.originX() + 167, Screen.originY() + 20, Screen.flipTransform(true, false), 0);
        UiRenderer.painter.drawImage(frameCorner, Screen.originX(), Screen.originY() + Screen.viewHeight() - 10, Screen.flipTransform(false, true), 0);
        UiRenderer.painter.drawImage(frameCorner, Screen.originX() + 167, Screen.originY() + Screen.viewHeight() - 10, Screen.flipTransform(true, true), 0);
        final Image border = GameContext.loadImage("/ui/t6.png");
        for (int i = 0; i < 7; ++i) {
            for (int j = 0; j < 2; ++j) {
                UiRenderer.painter.drawImage(border, Screen.originX() + 5 + i * border.getWidth(), Screen.originY() + 26 + j * 162, 0, 0);
            }
        }
    }

    private static void drawMemberTabs(final Graphics graphics, final int selected) {
        final Image labels = GameContext.loadImage("/ui/t20.png");
        // The tab count follows partyMembers.length, and partyMembers is null after class load, so it
        // must be assigned before this runs. The label strip has six rows: 0 to 2 for a selected
        // tab and 3 to 5 otherwise, so at most three tabs get their own labels.
        for (int i = 0; i < UiRenderer.partyMembers.length; ++i) {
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
        // These are the same six slot positions as in drawEquipmentPanel: x is 7 or 70 for the two
        // columns, and y is 52, 73 or 94 down each column. slot must be 0 to 5. The slot's y
        // offset is returned after the highlight is drawn.
        final int[][] positions = {{7, 52}, {7, 73}, {7, 94}, {70, 52}, {70, 73}, {70, 94}};
        final int x = positions[slot][0];
        final int y = positions[slot][1];
        drawSlot(x, y, true);
        return y;
    }

    private static void drawEquipmentPanel(final Graphics graphics, final int selectedSlot, final int heroIndex) {
        graphics.setColor(10012579);
        graphics.fillRect(Screen.originX() + 4, Screen.originY() + 49, 167, 134);
        graphics.setColor(0);
        graphics.drawRect(Screen.originX() + 4, Screen.originY() + 49, 167, 134);
        graphics.setColor(10012579);
        graphics.drawRect(Screen.originX() + 5, Screen.originY() + 50, 165, 132);
        graphics.setColor(2776905);
        graphics.drawRect(Screen.originX() + 6, Screen.originY() + 51, 163, 130);
        final Hero hero = UiRenderer.partyMembers[heroIndex];
        graphics.setColor(4542531);
        graphics.drawRect(Screen.originX() + 18, Screen.originY() + 56, 65, 60);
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
        for (int i = 0; i < 16; ++i) {
            final Item equipped = hero.getEquipped(i);
            if (equipped != null) {
                drawItemSlot(0, Screen.originX() + positions[equipped.slotType][0] + 2, Screen.originY() + positions[equipped.slotType][1] + 1, equipped);
            }
        }
        final Image moneyIcon = GameContext.loadImage("/ui/t19.png");
        UiRenderer.painter.drawImage(moneyIcon, Screen.originX() + 50, Screen.originY() + Screen.viewHeight() - 17, 0, 0);
        // The money value is drawn as digits through encodeSymbols and drawDigits, not as a plain
        // string.
        drawDigits(graphics, 2, 0, encodeSymbols(String.valueOf(GameContext.player.gold)), Screen.originX() + 78, Screen.originY() + Screen.viewHeight() - 15, 0);
    }

    public static void drawSlot(final int x, final int y, final boolean selected) {
        if (selected) {
            UiRenderer.selectionBox.x = Screen.originX() + x + 10 - 2;
            UiRenderer.selectionBox.y = Screen.originY() + y + 20 - 2;
            UiRenderer.selectionBox.draw(GameContext.graphics, 0, 0);
            UiRenderer.selectionBox.nextFrame();
        } else {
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
            UiRenderer.painter.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.flipTransform(false, true), Screen.originX() + x, Screen.originY() + y + 19 - corner.getHeight(), 0);
            UiRenderer.painter.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.flipTransform(true, false), Screen.originX() + x + 20 - corner.getWidth(), Screen.originY() + y, 0);
            UiRenderer.painter.drawRegion(corner, 0, 0, corner.getWidth(), corner.getHeight(), Screen.flipTransform(true, true), Screen.originX() + x + 20 - corner.getWidth(), Screen.originY() + y + 19 - corner.getHeight(), 0);
        }
    }

    // Returns 1 to equip, 2 to replace, 3 to unequip and 0 when cancelled.
    private static int showItemMenu(final Graphics graphics, final Hero hero, final int slot) {
        int done = 0;
        while (done == 0) {
            final String[] equippedOptions = {"替换", "卸下", "取消"};
            final String[] emptyOptions = {"装备", "取消"};
            if (hero.getEquipped(slot) != null) {
                switch (showItemMenu(graphics, null, equippedOptions, true, false, hero, slot)) {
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
            } else if (showItemMenu(graphics, null, emptyOptions, true, false, hero, slot) == 0) {
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    private static void drawCategoryTabs(final Graphics graphics, final String label, final int selected) {
        if (Screen.alphaSupported) {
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
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 64, Screen.originX() + 116, Screen.originY() + 64);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 124, Screen.originX() + 116, Screen.originY() + 124);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 66, Screen.originX() + 116, Screen.originY() + 66);
        graphics.drawLine(Screen.originX() + 60, Screen.originY() + 122, Screen.originX() + 116, Screen.originY() + 122);
        final Image corner = GameContext.loadImage("/ui/t14.png");
        UiRenderer.painter.drawImage(corner, Screen.originX(), Screen.originY() + 57, Screen.flipTransform(false, false), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX() + 116, Screen.originY() + 57, Screen.flipTransform(true, false), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX(), Screen.originY() + 115, Screen.flipTransform(false, true), 0);
        UiRenderer.painter.drawImage(corner, Screen.originX() + 116, Screen.originY() + 115, Screen.flipTransform(true, true), 0);
        for (int i = 0; i < UiRenderer.tabNames.length; ++i) {
            if (i == selected) {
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
        // Field 0 gives spriteX, and field 1 gives the value matching variant 0, 1 or 2. Any other
        // field or variant returns -1.
        if (field == 0) {
            value = item.spriteX;
        } else if (field == 1) {
            if (item.variant == 0) {
                value = item.potionIcon;
            }
            if (item.variant == 1) {
                value = item.gemIcon;
            }
            if (item.variant == 2) {
                value = item.missionIcon;
            }
        }
        return value;
    }

    public static int highlightY = -1;
    public static int panelColor = 0x29281d;
    public static int offset = 0;



    /**
     * Draws one 16x16 icon with no count. sheet picks the image: 0 equipment, 1 potions,
     * 2 treasures. A potion or treasure id outside its list draws nothing.
     */
    private static void drawItemSlot(int sheet, int x, int y, Item item) {
        int srcX = 0;
        int iconX = 0;
        if (sheet == 0) {
            Image sheetImg;
            int srcY;
            if (item.id >= 135) {
                sheetImg = GameContext.loadImage("/ui/taozhuang.png");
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
                sheetImg = GameContext.loadImage("/ui/zhuangbei1.png");
                srcX = item.spriteX * 16;
                srcY = item.spriteY * 16;
            }
            GameContext.graphics.drawRegion(sheetImg, srcX, srcY, 16, 16, 0, x, y, 0);
        } else if ((sheet == 1) & ((item.id == 0)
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
            Image sheetImg = GameContext.loadImage("/ui/yaopin.png");
            iconX = item.potionIcon * 16;
            GameContext.graphics.drawRegion(sheetImg, iconX, 0, 16, 16, 0, x, y, 0);

        } else if ((sheet == 2) & ((item.id == 8)
                | (item.id == 15)
                | (item.id == 16)
                | (item.id == 17)
                | (item.id == 18)
                | (item.id == 19)
                | (item.id == 20))
                ) {
            Image sheetImg = GameContext.loadImage("/ui/baowu.png");
            iconX = item.gemIcon * 16;
            GameContext.graphics.drawRegion(sheetImg, iconX, 0, 16, 16, 0, x, y, 0);

        }
    }

    /**
     * Same icon choice as drawItemSlot, plus sheet 3 for mission items and sheet 4 for skills.
     * The count is drawn at the slot's lower right, x + 15 and y + 10. Skills get no count.
     */
    private static void drawItemSlotWithCount(int sheet, int x, int y, Item item) {
        int srcX = 0;
        if (sheet == 4) {
            Image sheetImg = GameContext.loadImage("/ui/jineng.png");
            int iconX = item.id * 16;
            GameContext.graphics.drawRegion(sheetImg, iconX, 0, 16, 16, 0, x, y, 0);
        } else if (sheet == 0) {
            Image sheetImg;
            int srcY;
            if (item.id >= 135) {
                sheetImg = GameContext.loadImage("/ui/taozhuang.png");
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
                sheetImg = GameContext.loadImage("/ui/zhuangbei1.png");
                srcX = item.spriteX * 16;
                srcY = item.spriteY * 16;
            }
            GameContext.graphics.drawRegion(sheetImg, srcX, srcY, 16, 16, 0, x, y, 0);
            drawDigits(GameContext.graphics, 2, 0, encodeSymbols(String.valueOf(item.count)), x + 15, y + 10, 1);


        } else if ((sheet == 1) & ((item.id == 0)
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
            Image sheetImg = GameContext.loadImage("/ui/yaopin.png");
            int iconX = item.potionIcon * 16;
            GameContext.graphics.drawRegion(sheetImg, iconX, 0, 16, 16, 0, x, y, 0);
            drawDigits(GameContext.graphics, 2, 0, encodeSymbols(String.valueOf(item.count)), x + 15, y + 10, 1);


        } else if ((sheet == 2) & ((item.id == 8)
                | (item.id == 15)
                | (item.id == 16)
                | (item.id == 17)
                | (item.id == 18)
                | (item.id == 19)
                | (item.id == 20))
                ) {
            Image sheetImg = GameContext.loadImage("/ui/baowu.png");
            int iconX = item.gemIcon * 16;
            GameContext.graphics.drawRegion(sheetImg, iconX, 0, 16, 16, 0, x, y, 0);
            drawDigits(GameContext.graphics, 2, 0, encodeSymbols(String.valueOf(item.count)), x + 15, y + 10, 1);

        } else if (sheet == 3) {
            Image sheetImg = GameContext.loadImage("/ui/missionitem.png");
            int iconX = item.missionIcon * 16;
            GameContext.graphics.drawRegion(sheetImg, iconX, 0, 16, 16, 0, x, y, 0);
            drawDigits(GameContext.graphics, 2, 0, encodeSymbols(String.valueOf(item.count)), x + 15, y + 10, 1);

        }
    }

    private static int showItemList(Graphics g, Item[] itemList, int mode) {
        int result = -1;
        int col = 0;
        int selectRow = 0;
        int visibleWindowTop = 0;
        int done = 0;
        while (done == 0) {
            Screen.pollKeys();
            if (Screen.isConfirmPressed()) {
                if (selectRow * 6 + col < itemList.length) {
                    if (mode == 0) {
                        showTradeDialog(g, 2, itemList[selectRow * 6 + col]);
                    } else {
                        showTradeDialog(g, 3, itemList[selectRow * 6 + col]);
                    }
                }
            } else {
                if (Screen.isCancelPressed()) {
                    return -1;
                } else if (Screen.isKeyPressed(1)) {
                    if (selectRow > 0 && --selectRow < visibleWindowTop) {
                        visibleWindowTop--;
                    }
                } else if (Screen.isKeyPressed(16)) {
                    if (selectRow < (itemList.length - 1) / 6) {
                        selectRow++;
                        if (selectRow - visibleWindowTop > 3 && visibleWindowTop < itemList.length - 1) {
                            visibleWindowTop++;
                        }
                    }
                } else if (Screen.isKeyPressed(64)) {
                    if (col > 0) {
                        col--;
                    }
                } else if (Screen.isKeyPressed(4) && col < 5) {
                    col++;
                }
            }
            Screen.clearKeys();
            drawPanelFrame(g, visibleWindowTop, itemList.length);

            for (int line = 0; line < 4; ++line) {
                int idx;
                for (idx = 0; idx < 6; ++idx) {
                    drawSlot(15 + idx * 25, 35 + 25 * line, false);
                }

                for (idx = 0; idx < itemList.length; ++idx) {

                    if ((idx / 6 - visibleWindowTop < 5) & (idx / 6 - visibleWindowTop >= 0)) {
                        if (mode == 1) {
                            // drawItemSlot draws only the ids of its own sheet, so both sheets are tried.
                            for (int sheet = 1; sheet <= 2; sheet++) {
                                drawItemSlot(sheet,
                                        Screen.originX() + 17 + idx % 6 * 25,
                                        Screen.originY() + 37 + (idx / 6 - visibleWindowTop) * 25, itemList[idx]);
                            }
                        } else if (mode == 0) {
                            drawItemSlot(0,
                                    Screen.originX() + 17 + idx % 6 * 25,
                                    Screen.originY() + 37 + (idx / 6 - visibleWindowTop) * 25, itemList[idx]);

                        }
                    }
                }

                if (selectRow == visibleWindowTop + line) {
                    drawSlot(15 + 25 * col, 35 + 25 * line, true);
                }
            }
            for (int idx = 0; idx < itemList.length; idx++) {
                if (selectRow * 6 + col == idx) {
                    drawRealmValue(g, itemList[idx]);
                    drawItemDescBox(itemList[idx], false, highlightY);

                }

            }


            painter.flush();
            GameContext.waitFrame();
        }
        return result;
    }

    private static int showEquipMenu(Graphics g) {
        return runListMenu(g, null, new String[]{"装备", "出售", "取消"}, true, false);
    }

    private static int showUseMenu(Graphics g) {
        return runListMenu(g, null, new String[]{"使用", "出售", "取消"}, true, false);
    }

    private static int showSellMenu(Graphics g) {
        return runListMenu(g, null, new String[]{"出售", "取消"}, true, false);
    }

    private static boolean runItemPanel(Graphics graphics, int titleIndex) {
        int rows = 20;
        int done = 0;
        int selectedSlotIndex = -1;
        int tab = 0;
        int selectedCol = 0;
        int selectedRow = 0;
        int activeArea = 0;
        int scrollRow = 5;
        int height = 64;

        while (done == 0) {
            GameContext.map.paint(graphics);
            drawPanelFrame(graphics, titleIndex);
            drawItemTabs(graphics, tab);
            drawItemPanelFrame(graphics, selectedCol, selectedRow, scrollRow, rows, height, tab);
            drawArrowPair(graphics, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);
            Screen.pollKeys();
            if (Screen.isConfirmPressed()) {
                if (activeArea == 0) {
                    ++activeArea;
                } else if (activeArea == 1) {
                    if (tab==0){
                        Item[] items=GameContext.player.getItems(new int[]{0}, true);

                        if (selectedSlotIndex==-1||selectedSlotIndex >= items.length || items[selectedSlotIndex] == null) {

                        } else {

                            switch (showUseMenu(graphics)) {
                                case 0:
                                    Hero target = chooseHero(graphics);
                                    if (target == null || selectedSlotIndex == -1) {
                                        break;
                                    }

                                    if (target.canUse(1, items[selectedSlotIndex])) {
                                        target.applyItemEffect(GameContext.player, items[selectedSlotIndex]);
                                        GameContext.player.consumeItem(items[selectedSlotIndex].id, 1);
                                        showMessage(graphics, "使用成功", 10, 2);
                                    } else {
                                        showMessage(graphics, "未使用", 10, 2);
                                    }


                                    break;
                                case 1:

                                    if (selectedSlotIndex != -1) {
                                        showTradeDialog(graphics, 1, items[selectedSlotIndex]);
                                    }
                                default:



                            }

                        }
                    }else if (tab==1){

                        Item[] items=GameContext.player.getItems(new int[]{1,2,0,4,3});
                        if (selectedSlotIndex==-1||selectedSlotIndex >= items.length || items[selectedSlotIndex] == null) {

                        } else {

                            switch (showEquipMenu(graphics)) {
                                case 0:

                                    Hero target = chooseHero(graphics);
                                    if (target == null || selectedSlotIndex == -1) {
                                        break;
                                    }

                                    if (target.canUse(0, items[selectedSlotIndex])) {
                                        target.equipItem(items[selectedSlotIndex].slotType, items[selectedSlotIndex]);
                                        target.refreshStats();
                                        showMessage(graphics,
                                            new StringBuffer().append("装备了").append(items[selectedSlotIndex].name).toString(),
                                                10, 2);
                                        --activeArea;
                                    } else {
                                        showMessage(graphics,
                                                new StringBuffer().append(items[selectedSlotIndex].name).append("装不上").toString(),
                                                10, 2);
                                    }


                                    break;
                                case 1:


                                showTradeDialog(graphics, 0, items[selectedSlotIndex]);
                                default:
                                }

                        }
                    }else if (tab==2) {
                        Item[] items=GameContext.player.getItems(new int[]{1},true);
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
            } else if (Screen.isCancelPressed()) {
                // Leaving the grid resets the cursor to the top-left slot and the view to the top.
                if (activeArea == 1) {
                    --activeArea;
                    selectedCol = 0;
                    selectedRow = 0;
                    scrollRow = 5;
                } else {
                    done = 1;
                }
            }

            switch (activeArea) {
                case 0:
                    if (Screen.isKeyPressed(64)) {
                        tab = TextUtil.clamp(tab - 1, 0, categoryNames.length - 1);
                    } else if (Screen.isKeyPressed(4)) {
                        tab = TextUtil.clamp(tab + 1, 0, categoryNames.length - 1);
                    }
                    break;
                case 1:
                    if (Screen.isKeyPressed(64)) {
                        if (selectedCol > 0) {
                            --selectedCol;
                        }
                    } else if (Screen.isKeyPressed(4)) {
                        if (selectedCol < 5) {
                            ++selectedCol;
                        }
                    } else if (Screen.isKeyPressed(1)) {
                        if (selectedRow > 0) {
                            --selectedRow;
                        }
                        if ((selectedRow>=4)){
                            --scrollRow;
                        }
                    } else if (Screen.isKeyPressed(16)) {
                        if (selectedRow < rows-1) {
                            ++selectedRow;

                        }
                        if ((selectedRow > 4) & (scrollRow< rows)) {
                                ++scrollRow;
                        }
                    }
                    selectedSlotIndex = findItemAtCursor(graphics, selectedCol, selectedRow,scrollRow,rows,height,tab);

                default:
            }


            if (selectedSlotIndex != -1) {


                if ((activeArea == 1)) {
                    if (tab==0){

                        drawItemDescBox(GameContext.player.getItems(new int[]{0}, true)[selectedSlotIndex], false, highlightY);
                    }
                    if (tab==1){

                        drawItemInfoBox(GameContext.player.getItems(new int[]{1,2,0,4,3})[selectedSlotIndex], false, highlightY);
                    }
                    if (tab==2){

                        drawItemDescBox(GameContext.player.getItems(new int[]{1},true)[selectedSlotIndex],false, highlightY);
                    }
                    if (tab==3){

                        drawItemDescBox(GameContext.player.getItems(new int[]{2},true)[selectedSlotIndex], false, highlightY);
                    }
                }
            }


            Screen.clearKeys();
            painter.flush();
            GameContext.waitFrame();
        }
        return false;
    }

    private static void drawItemPanelFrame(Graphics g, int selectedCol, int selectedRow, int scrollRow, int rows,int height, int tab) {
        drawPanelFrame(g, 6, 48, 170, 181);

            for (int gridRow = 0; gridRow < 5; gridRow++) {
                for (int gridCol = 0; gridCol < 6; ++gridCol) {
                    drawSlot(12 + gridCol * 24, 56 + 24 * gridRow, false);
                }
            }

            Image arrowImg = GameContext.loadImage("/ui/t27.png");
            int trackHeight = 102;
            g.setColor(9019268);
            g.fillRect(Screen.originX() + 158, Screen.originY() + 62, 5, trackHeight);
            painter.drawRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight() / 2, Screen.flipTransform(false, false), Screen.originX() + 157, Screen.originY() + 54, 0);
            painter.drawRegion(arrowImg, 0, 0, arrowImg.getWidth(), arrowImg.getHeight() / 2, Screen.flipTransform(false, true), Screen.originX() + 157, Screen.originY() + 160, 0);
            painter.drawRegion(arrowImg, 0, arrowImg.getHeight() / 2, arrowImg.getWidth(), arrowImg.getHeight() / 2, Screen.flipTransform(false, false), Screen.originX() + 157, Screen.originY() + 62 + (scrollRow - 5) * (trackHeight / (rows - 5)), 0);
        if (tab==0) {
            Item[] items = GameContext.player.getItems(new int[]{0}, true);

            for (int idx = 0; idx < items.length; ++idx) {
                if ((idx / 6 - (scrollRow - 5) < 5) & (((idx / 6 - (scrollRow - 5)) >= 0))) {
                    drawItemSlotWithCount(1,

                            Screen.originX() + 14 + idx % 6 * 24, Screen.originY() + 58 + (idx / 6 - (scrollRow - 5)) * 24, items[idx]
                    );
                }
            }
        }
        if (tab==1) {
            Item[] items = GameContext.player.getItems(new int[]{1,2,0,4,3});
            for (int idx = 0; idx < items.length; ++idx) {
                if ((idx / 6 - (scrollRow - 5) < 5) & (((idx / 6 - (scrollRow - 5)) >= 0))) {
                    drawItemSlotWithCount(0,

                            Screen.originX() + 14 + idx % 6 * 24, Screen.originY() + 58 + (idx / 6 - (scrollRow - 5)) * 24, items[idx]
                    );
                }
            }
        }

        if (tab==2) {
            Item[] items = GameContext.player.getItems(new int[]{1},true);
            for (int idx = 0; idx < items.length; ++idx) {
                if ((idx / 6 - (scrollRow - 5) < 5) & (((idx / 6 - (scrollRow - 5)) >= 0))) {
                    drawItemSlotWithCount(2,

                            Screen.originX() + 14 + idx % 6 * 24, Screen.originY() + 58 + (idx / 6 - (scrollRow - 5)) * 24, items[idx]
                    );
                }
            }
        }

        if (tab==3) {
            Item[] items = GameContext.player.getItems(new int[]{2},true);
            for (int idx = 0; idx < items.length; ++idx) {
                if ((idx / 6 - (scrollRow - 5) < 5) & (((idx / 6 - (scrollRow - 5)) >= 0))) {
                    drawItemSlotWithCount(3,

                            Screen.originX() + 14 + idx % 6 * 24, Screen.originY() + 58 + (idx / 6 - (scrollRow - 5)) * 24, items[idx]
                    );
                }
            }
        }

    }


/**
 * UI drawing and menu flows: item and quest lists, seed training and the shop.
 */
    public static int currentShop = 0;
    public static int stateFlag = 0;


    private static int findItemAtCursor(Graphics graphics, int column, int row, int scrollEnd, int rows, int height,
                                        int category) {
        int rowOnScreen;
        if (row < 5) {
            rowOnScreen = row;
        } else {
            rowOnScreen = row - (scrollEnd - 5);
        }

        drawSlot(12 + column * 24, 56 + rowOnScreen * 24, true);//画框
        // highlightY keeps the absolute y of the highlighted slot; for example, on-screen row 2 gives
        // Screen.originY() + 104.
        highlightY = Screen.originY() + 56 + rowOnScreen * 24;
        if (category == 0) {
            Item[] items = GameContext.player.getItems(new int[]{0}, true);

            for (int i = 0; i < items.length; ++i) {
                if (i % 6 == column & i / 6 == rowOnScreen + (scrollEnd - 5)) {
                    return i;
                }
            }
        }

        if (category == 1) {
            Item[] items = GameContext.player.getItems(new int[]{1, 2, 0, 4, 3});

            for (int i = 0; i < items.length; ++i) {
                if (i % 6 == column & i / 6 == rowOnScreen + (scrollEnd - 5)) {
                    return i;
                }
            }
        }

        if (category == 2) {
            Item[] items = GameContext.player.getItems(new int[]{1}, true);

            for (int i = 0; i < items.length; ++i) {
                if (i % 6 == column & i / 6 == rowOnScreen + (scrollEnd - 5)) {
                    return i;
                }
            }
        }

        if (category == 3) {
            Item[] items = GameContext.player.getItems(new int[]{2}, true);

            for (int i = 0; i < items.length; ++i) {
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
                painter.drawImage(activeTab, Screen.originX() + 7 + 34 * i,
                        Screen.originY() + 30, 0, 0);
            } else {
                painter.drawImage(GameContext.loadImage("/ui/t37.png"), Screen.originX() + 7 + 34 * i,
                        Screen.originY() + 30, 0, 0);
            }

            painter.drawRegion(tabLabels, 0, 9 * tabLabels.getHeight() / 15 + i * tabLabels.getHeight() / 15,
                    tabLabels.getWidth(), tabLabels.getHeight() / 15, 0,
                    Screen.originX() + 10 + 34 * i, Screen.originY() + 30, 0);
        }

    }

    private static boolean runQuestLog(Graphics graphics, int panel) {
        boolean done = false;
        int level = 0;
        int branch = 0;
        int column = 0;
        int position = 0;
        int textIndex = 0;
        int bottom = 3;
        int mainCount = 0;

        for (int i = 0; i < GameContext.mainQuests.length; ++i) {
            if (GameContext.mainQuests[i][2].equals("1") || GameContext.mainQuests[i][2].equals("2")) {
                ++mainCount;
            }
        }

        String[][] mainQuests = new String[mainCount][];

        int filled = 0;
        for (int i = 0; i < GameContext.mainQuests.length; ++i) {
            if (GameContext.mainQuests[i][2].equals("1") || GameContext.mainQuests[i][2].equals("2")) {
                mainQuests[filled] = GameContext.mainQuests[i];
                filled++;
            }
        }

        int count = mainCount;

        while (!done) {
            Screen.pollKeys();
            if (Screen.isConfirmPressed()) {
                if (level < 1) {
                    ++level;
                }
            } else if (Screen.isCancelPressed()) {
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
                    if (Screen.isKeyPressed(1)) {
                        branch = TextUtil.clamp(branch - 1, 0, branchTabNames.length - 1);
                    } else if (Screen.isKeyPressed(16)) {
                        branch = TextUtil.clamp(branch + 1, 0, branchTabNames.length - 1);
                    }

                    if (branch == 0) {
                        count = mainCount;
                    } else {
                        // The second branch counts all sideQuests rows; the first branch counts
                        // only the filtered main quests.
                        count = GameContext.sideQuests.length;
                    }
                    textIndex = 0;
                    break;
                case 1:
                    if (Screen.isKeyPressed(64)) {
                        if (column > 0) {
                            --column;
                        }
                    } else if (Screen.isKeyPressed(4)) {
                        if (column < 5) {
                            ++column;
                        }
                    } else if (Screen.isKeyPressed(1)) {
                        if (position > 0) {
                            --position;
                        }

                        if (position >= 2) {
                            --bottom;
                        }
                        textIndex = 0;
                    } else if (Screen.isKeyPressed(16)) {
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

            GameContext.map.paint(graphics);
            drawPanelFrame(graphics, panel);
            drawBranchTabs(graphics, branch);
            textIndex = drawQuestList(graphics, level, column, position, bottom, count, branch, mainQuests, textIndex);
            drawArrowPair(graphics, Screen.originX(), Screen.height - Screen.originY(),
                    Screen.width - Screen.originX() * 2, 0, true, true, false);
            Screen.clearKeys();
            painter.flush();
            GameContext.waitFrame();
        }

        return false;
    }

    private static int drawQuestList(Graphics graphics, int level, int column, int position,
                                    int bottom, int count, int branch, String[][] mainQuests, int textIndex) {
        drawPanelFrame(graphics, 50, 41, 170, 133);
        drawPanelFrame(graphics, 50, 134, 170, 184);
        Image divider = GameContext.loadImage("/ui/t45.png");
        painter.drawImage(divider, Screen.originX() + 52, Screen.originY() + 67, 0, 0);
        painter.drawImage(divider, Screen.originX() + 152, Screen.originY() + 68, Screen.flipTransform(true, false), 0);
        painter.drawImage(divider, Screen.originX() + 52, Screen.originY() + 96, 0, 0);
        painter.drawImage(divider, Screen.originX() + 152, Screen.originY() + 96,
                Screen.flipTransform(true, false), 0);
        graphics.setColor(2776905);
        graphics.drawLine(Screen.originX() + 52, Screen.originY() + 74, Screen.originX() + 152, Screen.originY() + 74);
        graphics.drawLine(Screen.originX() + 52, Screen.originY() + 102, Screen.originX() + 152, Screen.originY() + 102);
        int selectedRow;
        if (position < 3) {
            selectedRow = position;
        } else {
            selectedRow = position - (bottom - 3);
        }

        Image scrollBar = GameContext.loadImage("/ui/t27.png");
        graphics.setColor(9019268);
        graphics.fillRect(Screen.originX() + 158, Screen.originY() + 56, 5, 64);
        painter.drawRegion(scrollBar, 0, 0, scrollBar.getWidth(), scrollBar.getHeight() / 2,
                Screen.flipTransform(false, false), Screen.originX() + 157, Screen.originY() + 48, 0);
        painter.drawRegion(scrollBar, 0, 0, scrollBar.getWidth(), scrollBar.getHeight() / 2,
                Screen.flipTransform(false, true), Screen.originX() + 157, Screen.originY() + 118, 0);
        if (count > 1) {
            painter.drawRegion(scrollBar, 0, scrollBar.getHeight() / 2, scrollBar.getWidth(), scrollBar.getHeight() / 2,
                    Screen.flipTransform(false, false), Screen.originX() + 157,
                    Screen.originY() + 56 + position * 54 / (count - 1), 0);
        }

        Image rowImage = GameContext.loadImage("/ui/t44.png");
        int[] rowY = new int[]{53, 86, 112};
        int first;
        if (position < 3) {
            first = 0;
        } else {
            first = position - 2;
        }

        Image marker = GameContext.loadImage("/ui/t36.png");
        int state = 0;

        for (int i = 0; i < 3; ++i) {
            painter.drawRegion(rowImage, 0, rowImage.getHeight() / 2, rowImage.getWidth(), rowImage.getHeight() / 2,
                    0, Screen.originX() + 54, Screen.originY() + rowY[i], 0);
            if (branch == 0) {
                if (first + i < mainQuests.length) {
                    state = Integer.parseInt(mainQuests[first + i][2]);
                    graphics.setColor(0);
                    painter.drawText(graphics, mainQuests[first + i][0], Screen.originX() + 63,
                            Screen.originY() + rowY[i], 0);
                    if (state == 2) {
                        painter.drawImage(marker, Screen.originX() + 83, Screen.originY() + rowY[i], 0, 6);
                    }
                }
            } else {
                // In the side branch, rows first to first + 2 of sideQuests are read with no length
                // test.
                state = Integer.parseInt(GameContext.sideQuests[first + i][2]);
                if (state == 0) {
                    graphics.setColor(12632256);
                } else {
                    graphics.setColor(0);
                }

                painter.drawText(graphics, GameContext.sideQuests[first + i][0], Screen.originX() + 63,
                        Screen.originY() + rowY[i], 0);
                if (state == 2) {
                    painter.drawImage(marker, Screen.originX() + 83, Screen.originY() + rowY[i], 0, 6);
                }
            }

            if (level == 1 && i == selectedRow) {
                painter.drawRegion(rowImage, 0, 0, rowImage.getWidth(), rowImage.getHeight() / 2, 0,
                        Screen.originX() + 54, Screen.originY() + rowY[selectedRow], 0);
            }
        }

        for (int i = 0; i < 3; ++i) {
            if (level == 1 && state != 0) {
                if (branch == 0) {
                    state = Integer.parseInt(GameContext.mainQuests[first + i][2]);
                    String[] lines = TextUtil.wrap(mainQuests[first + selectedRow][1], '|', 100);
                    drawScrollList(graphics, textIndex++, lines, Screen.originX() + 55, Screen.originY() + 140, 110, 40,
                            16777215, 0);
                } else {
                    state = Integer.parseInt(GameContext.sideQuests[first + i][2]);
                    String[] lines = TextUtil.wrap(GameContext.sideQuests[first + selectedRow][1], '|', 110);
                    drawScrollList(graphics, textIndex++, lines, Screen.originX() + 60, Screen.originY() + 140, 110, 40,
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
                        Screen.originX() + 5, Screen.originY() + 41 + i * 25, 0);
            } else {
                Image inactiveTab = GameContext.loadImage("/ui/t23.png");
                painter.drawRegion(inactiveTab, 0, 0, inactiveTab.getWidth(), inactiveTab.getHeight(), 0,
                        Screen.originX() + 5, Screen.originY() + 41 + i * 25, 0);
            }

            painter.drawRegion(tabLabels, 0, 13 * tabLabels.getHeight() / 15 + i * tabLabels.getHeight() / 15,
                    tabLabels.getWidth(), tabLabels.getHeight() / 15, 0,
                    Screen.originX() + 15, Screen.originY() + 46 + 25 * i, 0);
        }
    }

    private static boolean runSeedTraining(Graphics graphics, int panel) {
        int stage = 0;
        int focus = 0;
        int slot = -1;
        boolean done = false;
        Item trained = null;
        int textIndex = 20;

        while (!done) {
            Item[] seeds = GameContext.player.listItems(new int[]{1}, true, 1);
            Screen.pollKeys();
            if (Screen.isConfirmPressed()) {
                if (focus == 0) {
                    if (stage == 0) {
                        if (seeds.length > 0) {
                            focus = 1;
                            slot = 0;
                        } else {
                            showMessage(graphics, "\u6ca1\u6709\u79cd\u5b50", 10, 0);
                        }
                    } else if (stage == 1) {
                        if (GameContext.player.findItem(8) != null) {
                            for (int i = 0; i < GameContext.seedIds.length; ++i) {
                                if (seeds[slot].id == GameContext.seedIds[i]) {
                                    GameContext.player.consumeItem(seeds[slot].id, 1);
                                    GameContext.player.addStock(GameContext.seedTemplates[i], 1);
                                    trained = ItemTable.get(1, GameContext.seedTemplates[i]);
                                    trained.count = 1;
                                    showMessage(graphics, new StringBuffer().append(ItemTable.get(1, GameContext.seedTemplates[i]).name).append("\u57f9\u80b2\u6210\u529f").toString(), 10, 2);
                                }
                            }

                            stage = 2;
                            slot = -1;
                        } else {
                            showMessage(graphics, "\u60a8\u7684\u80cc\u5305\u4e2d\u73b0\u5728\u6ca1\u6709\u771f\u5143\uff01", 10, 2);
                        }
                    } else if (stage == 2) {
                        stage = 0;
                        trained = null;
                        slot = -1;
                    }
                } else if (focus == 1 && slot < seeds.length) {
                    if (seeds[slot].id != 8) {
                        focus = 0;
                        stage = 1;
                    } else {
                        showMessage(graphics, "\u771f\u7f18\u4e0d\u53ef\u9009", 10, 0);
                    }
                }
            } else if (Screen.isCancelPressed()) {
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
                if (Screen.isKeyPressed(64)) {
                    if (slot != 0 && slot != 5 && slot != 10) {
                        --slot;
                    }
                } else if (Screen.isKeyPressed(4)) {
                    if (slot != 4 && slot != 9 && slot != 14) {
                        ++slot;
                    }
                } else if (Screen.isKeyPressed(1)) {
                    if (slot >= 5) {
                        slot -= 5;
                    }
                } else if (Screen.isKeyPressed(16) && slot < 10) {
                    slot += 5;
                }
            }

            GameContext.map.paint(graphics);
            drawPanelFrame(graphics, panel);
            drawSeedSlots(graphics, focus, stage, slot, seeds, trained);
            drawTrainingInfo(graphics, focus, stage, slot);
            String[] lines;
            if (stage == 0) {
                if (slot != -1 && slot < seeds.length) {
                    lines = TextUtil.wrap(seeds[slot].description, '|', 110);
                    drawScrollList(graphics, textIndex++, lines, Screen.originX() + 30, Screen.originY() + 140, 130, 40, 16777215, 0);
                }
            } else if (stage == 1) {
                painter.drawText(GameContext.graphics, "\u63095\u952e\u57f9\u80b2", Screen.originX() + 60, Screen.originY() + 158, 0);
            } else if (stage == 2) {
                lines = TextUtil.wrap(trained.description, '|', 110);
                drawScrollList(graphics, textIndex++, lines, Screen.originX() + 30, Screen.originY() + 140, 110, 40, 16777215, 0);
            }

            drawArrowPair(graphics, Screen.originX(), Screen.height - Screen.originY(),
                    Screen.width - Screen.originX() * 2, 0, true, true, false);
            Screen.clearKeys();
            painter.flush();
            GameContext.waitFrame();
        }

        return false;
    }

    private static void drawTrainingInfo(Graphics graphics, int focus, int stage, int slot) {
        drawPanelFrame(graphics, 12, 137, 164, 184);
    }

    private static void drawSeedSlots(Graphics graphics, int focus, int stage, int slot, Item[] seeds, Item trained) {
        drawPanelFrame(graphics, 12, 41, 164, 135);
        Image arrow = GameContext.loadImage("/ui/iconA.png");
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
                drawItemSlotWithCount(2, Screen.originX() + 37 + i % 5 * 20 + 2, Screen.originY() + 72 + 2 + i / 5 * 20, seeds[i]);
            }
        }

        if (focus == 0) {
            drawSlot(stageSlots[stage][0], stageSlots[stage][1], true);
            switch (stage) {
                case 1:
                    drawItemSlotWithCount(2, Screen.originX() + stageSlots[0][0] + 2, Screen.originY() + stageSlots[0][1] + 2, seeds[slot]);
                    break;
                case 2:
                    drawItemSlotWithCount(1, Screen.originX() + stageSlots[2][0] + 2, Screen.originY() + stageSlots[2][1] + 2, trained);
                    break;
                default:
                    break;
            }
        } else if (focus == 1) {
            drawSlot(37 + slot % 5 * 20, 72 + slot / 5 * 20, true);
        }

        painter.drawRegion(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), 0, Screen.originX() + 79, Screen.originY() + 52, 0);
    }

    private static Hero chooseHero(Graphics graphics) {
        if (partyMembers.length == 1) {
            return partyMembers[0];
        }
        String[] names = new String[partyMembers.length];
        // partyMembers is null after static init, so it has to be filled before this call.
        for (int i = 0; i < names.length; i++) {
            names[i] = partyMembers[i].name;
        }
        int choice = runListMenu(graphics, null, names, true, true);
        if (choice < 0) {
            return null;
        }
        return partyMembers[choice];
    }

    public static int runShop(Graphics graphics, int shopIndex, Scene scene) {
        currentShop = shopIndex;
        // snapshotParty and releaseParty bracket the whole shop session.
        snapshotParty();
        String[] options = {"\u8d2d\u4e70\u5546\u54c1", "\u9000\u51fa\u5546\u5e97"};
        int buyOption = 0;
        hoverX = 0;
        hoverY = 0;
        boolean done = false;
        while (!done) {
            scene.paint(graphics);
            if (showSelectMenu(graphics, "\u6b22\u8fce\u5149\u4e34", options, true, false) == buyOption) {
                runShopBuy(graphics, shopIndex);
                continue;
            }
            done = true;
        }
        releaseParty();
        return currentShop;
    }

    private static void runShopBuy(Graphics graphics, int shopIndex) {
        // Row 0 of the shop's stock gives the item category, and row 1 gives the item ids passed
        // to ItemTable.
        short category = GameContext.shopTable[shopIndex][0][0];
        boolean done = false;
        while (!done) {
            Item[] goods = ItemTable.createItems(category, GameContext.shopTable[shopIndex][1]);
            String[] names = new String[goods.length];
            String[] prices = new String[goods.length];
            String[] descriptions = new String[goods.length];
            byte[] fields = new byte[goods.length];
            for (int i = 0; i < goods.length; i++) {
                fields[i] = getItemField(category, goods[i]);
                names[i] = goods[i].name;
                prices[i] = String.valueOf(goods[i].price);
                descriptions[i] = goods[i].description;
                if (category == 1 && goods[i].variant == 3) {
                    descriptions[i] = new StringBuffer().append(descriptions[i]).append(",").append(goods[i].level)
                            .append("\u7ea7\u53ef\u7528").toString();
                }
            }
            int choice = showItemList(graphics, goods, category);
            if (choice >= 0) {
                if (category == 0) {
                    showTradeDialog(graphics, 2, goods[choice]);
                } else {
                    showTradeDialog(graphics, 3, goods[choice]);
                }
                painter.flush();
                GameContext.waitFrame();
                continue;
            }
            done = true;
        }
    }

/**
 * 界面渲染器 — 负责 UI 绘制操作
 * 包括：物品选择、物品浏览、滚动条、属性条、面板边框等
 */

    public static int menuIndex = 0;
    public static int warnColor = 16711680;
    public static int shadowColor = 2697245;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static int tickCount = 0;
    public static boolean dialogOpen = false;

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
    // 震屏时每帧的偏移量
    private static final int[] backgroundShakeOffsets = {15, 0, -9, 0, 6, 0, -3};
    private static boolean blackScreen = false;
    private static int backgroundShakeFrames = 0;
    private static boolean backgroundShakeY = false;
    private static boolean backgroundShakeX = false;
    private static int screenFlashFrames = 0;
    private static int screenFlashColor = 0;

    /**
     * 渲染英雄属性条（HP/MP）到屏幕底部
     */
    private static void drawHeroStats(Graphics g, Hero hero) {
        // {{当前 HP, 当前 MP}, {最大 HP, 最大 MP}}
        int[][] stats = {{hero.hp, hero.mp}, {hero.maxHp, hero.maxMp}};

        // 绘制属性条背景框
        Image barBg = GameContext.loadImage("/ui/t48.png");
        painter.drawImage(barBg, Screen.originX() + 53, Screen.height - 38, 0, 0);

        // 绘制属性条边框
        Image barLabels = GameContext.loadImage("/ui/t21.png");
        painter.drawRegion(barLabels, 0, 6 * barLabels.getHeight() / 15,
                         barLabels.getWidth(), barLabels.getHeight() / 15,
                         0, Screen.originX() + 65, Screen.height - 36, 0);
        painter.drawRegion(barLabels, 0, 7 * barLabels.getHeight() / 15,
                         barLabels.getWidth(), barLabels.getHeight() / 15,
                         0, Screen.originX() + 65, Screen.height - 16, 0);

        Image heroBarImg = GameContext.loadImage("/ui/t18.png");

        // 绘制血量文本和进度条
        drawDigits(g, 2, 0, encodeSymbols(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())),
                 Screen.originX() + 140, Screen.height - 38, 2);
        painter.drawRegion(heroBarImg, 0, 0, heroBarImg.getWidth(), heroBarImg.getHeight() / 3, 0, Screen.originX() + 107, Screen.height - 28, 0);
        painter.drawRegion(heroBarImg, 0, 2 * heroBarImg.getHeight() / 3, heroBarImg.getWidth() * stats[0][0] / stats[1][0], heroBarImg.getHeight() / 3, 0, Screen.originX() + 107, Screen.height - 28, 0);

        // 绘制魔法值文本和进度条
        drawDigits(g, 2, 0, encodeSymbols(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())),
                 Screen.originX() + 140, Screen.height - 21, 2);
        painter.drawRegion(heroBarImg, 0, 0, heroBarImg.getWidth(), heroBarImg.getHeight() / 3, 0, Screen.originX() + 107, Screen.height - 11, 0);
        painter.drawRegion(heroBarImg, 0, 1 * heroBarImg.getHeight() / 3, heroBarImg.getWidth() * stats[0][1] / stats[1][1], heroBarImg.getHeight() / 3, 0, Screen.originX() + 107, Screen.height - 11, 0);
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
        Graphics g = GameContext.graphics;
        int visibleRows = mode == 1 ? 4 : 3;
        int selectedIndex = 0, scrollOffset = 0, cursorCol = 0, hintScrollY = 0, quit = 0;

        // This loop is modal. It blocks the caller and runs its own input, drawing, flush and sync
        // until quit is set. The pass that sets quit still draws one more frame.
        while (quit == 0) {
            Screen.pollKeys();
            if (Screen.isKeyPressed(1)) {
                if (selectedIndex > 0) {
                    selectedIndex--;
                    hintScrollY = 0;
                    if (selectedIndex < scrollOffset) {
                        scrollOffset--;
                    }
                }
            } else if (Screen.isKeyPressed(16)) {
                if (mode == 1) {
                    if (selectedIndex < visibleRows - 1) {
                        selectedIndex++;
                    }
                } else if (mode == 2) {
                    if (selectedIndex < items.length - 1) {
                        selectedIndex++;
                        hintScrollY = 0;
                        if (selectedIndex - 1 - scrollOffset > 1 && scrollOffset < items.length - 1) {
                            scrollOffset++;
                        }
                    }
                }
            } else if (Screen.isKeyPressed(64)) {
                if (mode == 1 && cursorCol > 0) {
                    cursorCol--;
                }
            } else if (Screen.isKeyPressed(4)) {
                if (mode == 1 && cursorCol < 3) {
                    cursorCol++;
                }
            } else if (Screen.isConfirmPressed()) {
                if (items.length == 0) continue;

                if (mode == 1 && selectedIndex * 4 + cursorCol < items.length) {
                    selected = items[selectedIndex * 4 + cursorCol];
                }
                if (mode == 2) {
                    selected = items[selectedIndex];
                    if (selectedIndex < items.length) {
                        if (!hero.canUse(mode, selected)) {
                            showMessage(g, hero.message, 10, 2);
                        } else {
                            quit = 1;
                        }
                    }
                } else if (selectedIndex * 4 + cursorCol < items.length) {
                    if (!hero.canUse(mode, selected)) {
                        showMessage(g, hero.message, 10, 2);
                    } else {
                        quit = 1;
                    }
                }
            } else if (Screen.isCancelPressed()) {
                selected = null;
                quit = 1;
            }

            Screen.clearKeys();
            renderAll(g);
            if (mode == 1) {
                drawGridPanel();
            }
            if (mode == 2) {
                drawListPanel();
                if (items.length > 0) {
                    showMessage(items[selectedIndex].description, hintScrollY++);
                }
            }
            for (int row = 0; row < visibleRows; row++) {
                if (mode == 2) {
                    drawSlot(30, 30 + 23 * row, false);
                    if (scrollOffset + row < items.length) {
                        drawItemSlotWithCount(4, Screen.originX() + 32, Screen.originY() + 32 + 23 * row, items[scrollOffset + row]);
                    }
                    if (selectedIndex == scrollOffset + row) {
                        drawSlot(30, 30 + 23 * row, true);
                    }
                    drawBevel(53, 29 + 23 * row, 68, 20);
                    if (selectedIndex == scrollOffset + row) {
                        g.setColor(16777215);
                    } else {
                        g.setColor(6042373);
                    }
                    if (scrollOffset + row < items.length) {
                        painter.drawText(g, items[scrollOffset + row].name, Screen.originX() + 87, Screen.originY() + 39 + 23 * row, 3);
                    }
                } else if (mode == 1) {
                    for (int col = 0; col < 4; col++) {
                        drawSlot(30 + col * 25, 30 + 25 * row, false);
                    }
                    if (selectedIndex == row) {
                        drawSlot(30 + 25 * cursorCol, 30 + 25 * row, true);
                    }
                    Item[] unequippedItems = GameContext.player.getItems(new int[]{0}, true);
                    for (int k = 0; k < unequippedItems.length; k++) {
                        // Icon k sits in row k / 4 and is drawn only when that row is among the
                        // visibleRows rows starting at scrollOffset.
                        boolean isVisible = (k / 4 - scrollOffset < visibleRows) & (k / 4 - scrollOffset >= 0);
                        if (isVisible) {
                            drawItemSlotWithCount(1, Screen.originX() + 32 + k % 4 * 25, Screen.originY() + 32 + (k / 4 - scrollOffset) * 25, unequippedItems[k]);
                        }
                    }
                    for (int k = 0; k < unequippedItems.length; k++) {
                        if (selectedIndex * 4 + cursorCol == k) {
                            drawItemDescBox(unequippedItems[k], false, highlightY);
                        }
                    }
                }
            }

            painter.flush();
            GameContext.waitFrame();
        }
        return selected;
    }

    /**
     * 绘制网格模式的面板底框
     */
    private static void drawGridPanel() {
        drawFramedRect(25, 25, 105, 110);
    }

    /**
     * 绘制列表模式的面板底框及下方说明框
     */
    private static void drawListPanel() {
        drawFramedRect(25, 25, 105, 120);
        drawBevel(30, 101, 95, 39);
    }

    /**
     * 以屏幕原点为基准绘制内容面板
     */
    private static void drawBevel(int panelX, int panelY, int panelW, int panelH) {
        drawBevelBox(GameContext.graphics, Screen.originX() + panelX, Screen.originY() + panelY, panelW, panelH);
    }

    /**
     * 绘制带边框的矩形容器，后两个参数为宽高
     */
    private static void drawFramedRect(int x, int y, int width, int height) {
        drawPanelFrame(GameContext.graphics, x, y, x + width, y + height);
    }

    /**
     * 物品网格浏览面板 — 按确认键对选中物品打开交易对话框（模式 5）
     */
    public static void showHeroItems(Hero hero, Item[] items) {
        Graphics g = GameContext.graphics;
        String[] itemNames = new String[items.length];
        String[] itemPrices = new String[items.length];
        String[][] descLines = new String[items.length][];
        for (int i = 0; i < items.length; i++) {
            itemNames[i] = items[i].name;
            itemPrices[i] = String.valueOf(items[i].price);
            descLines[i] = TextUtil.wrap(items[i].description, '|', 104);
        }
        boolean quit = false;
        int cursorCol = 0, cursorRow = 0, scrollOffset = 0;

        while (!quit) {
            Screen.pollKeys();
            if (Screen.isConfirmPressed()) {
                if (cursorRow * 4 + cursorCol < items.length) {
                    showTradeDialog(g, 5, items[cursorRow * 4 + cursorCol]);
                }
            } else if (Screen.isCancelPressed()) {
                quit = true;
            } else if (Screen.isKeyPressed(1)) {
                if (cursorRow > 0) {
                    cursorRow--;
                    if (cursorRow < scrollOffset) {
                        scrollOffset--;
                    }
                }
            } else if (Screen.isKeyPressed(16)) {
                if (cursorRow < itemNames.length - 1) {
                    cursorRow++;
                    if (cursorRow - scrollOffset > 2 && scrollOffset < itemNames.length - 1) {
                        scrollOffset++;
                    }
                }
            } else if (Screen.isKeyPressed(64)) {
                if (cursorCol > 0) cursorCol--;
            } else if (Screen.isKeyPressed(4) && cursorCol < 3) {
                cursorCol++;
            }

            Screen.clearKeys();
            renderAll(g);
            drawUnitBars(GameContext.graphics);
            drawGauge(scrollOffset, items.length);
            for (int row = 0; row < 3; row++) {
                if (itemNames != null) {
                    for (int col = 0; col < 4; col++) {
                        drawSlot(30 + col * 25, 30 + 25 * row, false);
                    }
                    for (int k = 0; k < items.length; k++) {
                        boolean isVisible = (k / 4 - scrollOffset < 3) & (k / 4 - scrollOffset >= 0);
                        if (isVisible) {
                            drawItemSlot(1, Screen.originX() + 32 + k % 4 * 25, Screen.originY() + 32 + (k / 4 - scrollOffset) * 25, items[k]);
                        }
                    }
                    if (cursorRow == scrollOffset + row) {
                        drawSlot(30 + 25 * cursorCol, 30 + 25 * row, true);
                    }
                }
            }
            for (int k = 0; k < items.length; k++) {
                if (cursorRow * 4 + cursorCol == k) {
                    drawItemDescBox(items[k], false, highlightY);
                }
            }
            painter.flush();
            GameContext.waitFrame();
        }
    }

    /**
     * 绘制带竖向滚动条的面板
     *
     * @param step 当前滚动到的行
     * @param total 列表总数（用于计算滑块位置）
     */
    private static void drawGauge(int step, int total) {
        drawFramedRect(25, 25, 115, 80);
        Image scrollImg = GameContext.loadImage("/ui/t27.png");
        GameContext.graphics.setColor(9019268);
        GameContext.graphics.fillRect(Screen.originX() + 129, Screen.originY() + 38, 5, 48);
        painter.drawRegion(scrollImg, 0, 0, scrollImg.getWidth(), scrollImg.getHeight() / 2, Screen.flipTransform(false, false), Screen.originX() + 128, Screen.originY() + 30, 0);
        painter.drawRegion(scrollImg, 0, 0, scrollImg.getWidth(), scrollImg.getHeight() / 2, Screen.flipTransform(false, true), Screen.originX() + 128, Screen.originY() + 86, 0);
        // The thumb y position is 38 + step * 56 / total. For example, step 2 of 8 gives 52. A
        // total of 0 throws an ArithmeticException, so an empty list must not reach this call.
        painter.drawRegion(scrollImg, 0, scrollImg.getHeight() / 2, scrollImg.getWidth(), scrollImg.getHeight() / 2, Screen.flipTransform(false, false), Screen.originX() + 128, Screen.originY() + 38 + step * 56 / total, 0);
    }

    /**
     * 连续渲染若干帧
     *
     * @param durationFrames 渲染帧数
     */
    public static void renderFrames(int durationFrames) {
        int frameCount = 0;
        while (frameCount < durationFrames) {
            renderAll(GameContext.graphics);
            drawUnitBars(GameContext.graphics);
            painter.flush();
            GameContext.waitFrame();
            frameCount++;
        }
    }

    /**
     * 渲染完整界面帧
     *
     * @param g 图形上下文
     */
    public static void renderAll(Graphics g) {
        drawMapScene(g);
        drawMainScreen(g);
        Config.ticker.tick();
        drawHint(g);
    }

    /**
     * 绘制主画面 — 黑屏、闪屏，或背景图（可带震动偏移）与底部面板
     *
     * @param g 图形上下文
     */
    public static void drawMainScreen(Graphics g) {
        int shakeY;
        int shakeX;
        if (blackScreen) {
            g.setColor(0);
            g.fillRect(0, 0, Screen.width, Screen.height);
        } else if (screenFlashFrames-- > 0 && screenFlashFrames % 2 == 0) {
            g.setColor(screenFlashColor);
            g.fillRect(0, 0, Screen.width, Screen.height);
        } else {
            shakeX = 0;
            shakeY = 0;
            if (backgroundShakeFrames++ < backgroundShakeOffsets.length) {
                if (backgroundShakeX) {
                    shakeX += backgroundShakeOffsets[backgroundShakeFrames % backgroundShakeOffsets.length];
                }
                if (backgroundShakeY) {
                    shakeY += backgroundShakeOffsets[backgroundShakeFrames % backgroundShakeOffsets.length];
                }
            }
            g.setColor(0);
            g.fillRect(0, 0, Screen.width, Screen.height);
            g.drawImage(battleBackground, shakeX, shakeY + 30, 0);
            if (Screen.alphaSupported) {
                fillColorRect(0, Screen.height - 48, Screen.width, 48, -870632400);
            } else {
                GameContext.graphics.setColor(1782832);
                GameContext.graphics.fillRect(0, Screen.height - 48, Screen.width, 48);
            }
            g.setColor(524288);
            g.drawRect(0, Screen.height - 47, Screen.width, 47);
            g.setColor(10024447);
            g.drawRect(0, Screen.height - 46, Screen.width, 46);
            g.setColor(8217);
            g.drawRect(0, Screen.height - 45, Screen.width, 45);
            drawBottomPanel(g);
            for (int i = 0; i < GameContext.player.size; i++) {
                if (!GameContext.player.members[i].inParty) continue;
            }
            drawEnergyBar(g);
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

        Image cornerImage = GameContext.loadImage("/ui/t49.png");

        int cornerWidth = cornerImage.getWidth();
        int cornerHeight = cornerImage.getHeight();

        // 左上角
        painter.drawImage(cornerImage, 0, 0, Screen.flipTransform(false, false), 0);
        // 右上角
        painter.drawImage(cornerImage, Screen.width - cornerWidth, 0, Screen.flipTransform(true, false), 0);
        // 左下角
        painter.drawImage(cornerImage, 0, cornerHeight, Screen.flipTransform(false, true), 0);
        // 右下角
        painter.drawImage(cornerImage, Screen.width - cornerWidth, cornerHeight, Screen.flipTransform(true, true), 0);

        g.setColor(803432);
        g.drawLine(cornerWidth, 0, Screen.width - cornerWidth, 0);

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
    private static void drawBevelFrame(Graphics g, int panelX, int panelY, int panelW, int panelH) {
        if (Screen.alphaSupported) {
            fillColorRect(panelX, panelY, panelW, panelH, -862402653);
        } else {
            GameContext.graphics.setColor(10012579);
            GameContext.graphics.fillRect(panelX, panelY, panelW, panelH);
        }
        g.setColor(803432);
        g.drawLine(panelX, panelY, panelX + panelW, panelY);
        g.drawLine(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH - 1);
        g.drawLine(panelX, panelY + 4, panelX + panelW, panelY + 4);
        g.drawLine(panelX, panelY + panelH - 5, panelX + panelW, panelY + panelH - 5);
        g.drawLine(panelX, panelY, panelX, panelY + panelH - 2);
        g.drawLine(panelX + panelW, panelY, panelX + panelW, panelY + panelH - 2);
        g.setColor(10012579);
        g.drawLine(panelX, panelY + 1, panelX + panelW, panelY + 1);
        g.drawLine(panelX, panelY + panelH - 2, panelX + panelW, panelY + panelH - 2);
        g.setColor(5355601);
        g.drawLine(panelX, panelY + 2, panelX + panelW, panelY + 2);
        g.drawLine(panelX, panelY + panelH - 3, panelX + panelW, panelY + panelH - 3);
        g.setColor(1719375);
        g.drawLine(panelX, panelY + 3, panelX + panelW, panelY + 3);
        g.drawLine(panelX, panelY + panelH - 4, panelX + panelW, panelY + panelH - 4);
        g.setColor(3107410);
        g.drawLine(panelX, panelY + 5, panelX + panelW, panelY + 5);
        g.drawLine(panelX, panelY + panelH - 6, panelX + panelW, panelY + panelH - 6);
        g.drawLine(panelX, panelY + 6, panelX + panelW, panelY + 6);
        g.drawLine(panelX, panelY + panelH - 7, panelX + panelW, panelY + panelH - 7);
        g.drawLine(panelX, panelY + 9, panelX + panelW, panelY + 9);
        g.drawLine(panelX, panelY + panelH - 10, panelX + panelW, panelY + panelH - 10);
        g.setColor(2444329);
        g.drawLine(panelX, panelY + 7, panelX + panelW, panelY + 7);
        g.drawLine(panelX, panelY + panelH - 8, panelX + panelW, panelY + panelH - 8);
        g.drawLine(panelX, panelY + 8, panelX + panelW, panelY + 8);
        g.drawLine(panelX, panelY + panelH - 9, panelX + panelW, panelY + panelH - 9);
        g.setColor(3427911);
        g.drawLine(panelX - 1, panelY + 1, panelX - 1, panelY + panelH - 2);
        g.drawLine(panelX + panelW + 1, panelY + 1, panelX + panelW + 1, panelY + panelH - 2);
        Image cornerImg = GameContext.loadImage("/ui/t34.png");
        painter.drawRegion(cornerImg, 0, 0, cornerImg.getWidth(), cornerImg.getHeight(), Screen.flipTransform(false, false), panelX, panelY, 0);
        painter.drawRegion(cornerImg, 0, 0, cornerImg.getWidth(), cornerImg.getHeight(), Screen.flipTransform(true, false), panelX + panelW - cornerImg.getWidth() + 1, panelY, 0);
        painter.drawRegion(cornerImg, 0, 0, cornerImg.getWidth(), cornerImg.getHeight(), Screen.flipTransform(false, true), panelX, panelY + panelH - cornerImg.getHeight(), 0);
        painter.drawRegion(cornerImg, 0, 0, cornerImg.getWidth(), cornerImg.getHeight(), Screen.flipTransform(true, true), panelX + panelW - cornerImg.getWidth() + 1, panelY + panelH - cornerImg.getHeight(), 0);
    }

    public static int mode = 0;
    public static int frameCount = 0;
    public static int pageIndex = 0;
    public static SelectionBox cancelButton = new SelectionBox("te2", 0, true);
    public static Actor[] activeUnits;

    private static Item[] items = new Item[0];
    static int curtainOpening;
    static int curtainStep;
    static boolean curtainOpens = true;

    public static SelectionBox dianSprite = new SelectionBox("dian", 0, true);
    public static int bgPhase = 0;
    public static boolean trainingActive = false;

    private static int returnMapId = 0;
    private static int returnX = 0;
    private static int returnY = 0;
    private static int returnDirection = 0;
    private static int trainingDirection = 0;
    private static short[] detachedMembers = new short[2];

    public static void drawBorderedBox(Graphics graphics, int x, int y, int width, int height) {
        Image cornerImage = GameContext.loadImage("/ui/t13.png");

        if (Screen.alphaSupported) {
            fillColorRect(x, y, width + 1, height, -862402653);
        } else {
            GameContext.graphics.setColor(10012579);
            GameContext.graphics.fillRect(x, y, width + 1, height);
        }

        graphics.setColor(803432);
        graphics.drawLine(x, y, x + width, y);
        graphics.drawLine(x, y + height + 2, x + width, y + height + 2);
        graphics.setColor(10012579);
        graphics.drawLine(x, y + 1, x + width, y + 1);
        graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
        graphics.setColor(6463863);

        graphics.drawLine(x, y + 2, x + width, y + 2);
        graphics.drawLine(x, y + height, x + width, y + height);
        graphics.setColor(3107410);

        graphics.drawLine(x, y + 3, x + width, y + 3);
        graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
        graphics.setColor(803432);

        graphics.drawLine(x, y - 1, x, y + height - 3);
        graphics.drawLine(x + 1, y - 1, x + 1, y + height - 3);
        graphics.drawLine(x + width + 3, y - 1, x + width + 3, y + height - 3);
        graphics.drawLine(x + width + 4, y - 1, x + width + 4, y + height - 3);
        graphics.setColor(3382171);

        graphics.drawLine(x + 2, y - 1, x + 2, y + height - 3);
        graphics.drawLine(x + width + 2, y - 1, x + width + 2, y + height - 3);
        graphics.setColor(3107410);

        graphics.drawLine(x + 3, y - 1, x + 3, y + height - 3);
        graphics.drawLine(x + width + 1, y - 1, x + width + 1, y + height - 3);

        painter.drawImage(cornerImage, x, y - 1, Screen.flipTransform(false, false), 0);
        painter.drawImage(cornerImage, x + width, y - 1, Screen.flipTransform(true, false), 0);
        painter.drawImage(cornerImage, x, y + height - 3, Screen.flipTransform(false, true), 0);
        painter.drawImage(cornerImage, x + width, y + height - 3, Screen.flipTransform(true, true), 0);
    }

    public static void setBlackScreen(boolean value) {
        blackScreen = value;
    }

    public static void startBackgroundShake(boolean shakeX, boolean shakeY) {
        TextUtil.vibrate(500);
        backgroundShakeFrames = 0;
        backgroundShakeY = shakeY;
        backgroundShakeX = shakeX;
    }

    public static void startScreenFlash(int flashCount, int color) {
        screenFlashColor = color;
        // Stores twice the given flash count.
        screenFlashFrames = (flashCount * 2);
    }

    private static void drawConfirmButton(Graphics graphics) {
        TextUtil.drawOutlined(graphics, "确定", 10, Screen.height - 20, 16777215, 2236962, 0);
    }

    public static void playCgScroll(int cgIndex, String text, int direction) {
        Graphics graphics = GameContext.graphics;

        int imageHeight = Screen.height == 320 ? 166 : 122;

        int textTop = (Screen.height - imageHeight) / 4;
        Image cgImage = null;

        cgImage = GameContext.loadImage("/ui/cg" + cgIndex + ".png");

        String[] lines = TextUtil.wrap(text, '|', Screen.width - 90);
        int scroll = -10;
        int speed = 2;
        int stepX = 0;
        int stepY = 0;
        int posX = cgImage.getWidth();
        int posY = cgImage.getHeight();
        // the image slides in from the given side until it reaches its resting place
        switch (direction) {
            case 0:
                stepY = speed;
                posX = 0;
                posY = -posY;
                break;
            case 1:
                stepY = -speed;
                posX = 0;
                break;
            case 2:
                stepX = speed;
                posY = 0;
                posX = -posX;
                break;
            case 3:
                stepX = -speed;
                posY = 0;
        }

        while (true) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            if ((posX == 0) && (posY == 0)) {
                graphics.drawImage(cgImage, Screen.width / 2, 0, 17);
                drawScrollList(graphics, scroll++, lines, 30, textTop + imageHeight, Screen.width - 60, Screen.height - imageHeight - 0, 16711680, 16777215);
            } else {
                posX += stepX;
                posY += stepY;
                graphics.drawImage(cgImage, posX + Screen.width / 2, posY + 0, 17);
            }
            if (scroll > 1000) {
                drawConfirmButton(graphics);

                Screen.pollKeys();
                if ((Screen.isConfirmPressed()) || (Screen.isCancelPressed())) {
                    GameContext.setState(2);
                    return;
                }
                Screen.clearKeys();
            }
            painter.flush();
            GameContext.waitFrame();
        }
    }

    public static void playCgStory(int cgIndex, String text) {
        Graphics graphics = GameContext.graphics;

        int imageHeight = Screen.height == 320 ? 166 : 122;

        int textTop = (Screen.height - imageHeight) / 4;
        Image frameImage = null;
        Image altFrameImage = null;
        int blinkCounter = 0;
        int fadeCounter = 0;
        SelectionBox[] stars = new SelectionBox[10];
        int[] starX = new int[10];
        int[] starY = new int[10];

        if (cgIndex <= 4) {
            if (cgIndex == 1) {
                frameImage = GameContext.loadImage("/ui/cg1_1.png");
                altFrameImage = GameContext.loadImage("/ui/cg1_2.png");
            } else {
                frameImage = GameContext.loadImage("/ui/cg" + cgIndex + ".png");
            }
        } else {
            frameImage = GameContext.loadImage("/ui/shenqi_" + cgIndex + ".png");
            int i = 0;
            while (i < stars.length) {
                stars[i] = new SelectionBox("shanxingxing_1", 0, true);

                stars[i].frame = (i % 3);
                i++;
            }
        }
        starX[0] = (20);
        starY[0] = (23);
        starX[1] = (200);
        starY[1] = (44);
        starX[2] = (170);
        starY[2] = (100);
        starX[3] = (112);
        starY[3] = (76);
        starX[4] = (142);
        starY[4] = (168);
        starX[5] = (156);
        starY[5] = (26);
        starX[6] = (114);
        starY[6] = (18);
        starX[7] = (58);
        starY[7] = (60);
        starX[8] = (80);
        starY[8] = (145);
        starX[9] = (210);
        starY[9] = (165);

        String[] lines = TextUtil.wrap(text, '|', Screen.width - 90);
        int scroll = -20;
        while (true) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            if (cgIndex <= 4) {
                if (cgIndex == 1) {
                    if (blinkCounter % 12 != 0)
                        graphics.drawImage(frameImage, Screen.width / 2, 0, 17);
                    else {
                        graphics.drawImage(altFrameImage, Screen.width / 2, 0, 17);
                    }
                    blinkCounter++;
                } else if (cgIndex == 4) {
                    graphics.drawImage(frameImage, Screen.width / 2, 0, 17);
                    if (fadeCounter >= 20) {
                        graphics.setColor(0);
                        graphics.fillRect(0, Screen.height / 16 * 11, Screen.width, 100);
                    }
                    fadeCounter++;
                } else if (cgIndex == 3) {
                    graphics.drawImage(frameImage, Screen.width / 2, 0, 17);
                } else {
                    graphics.drawImage(frameImage, Screen.width / 2, 0, 17);
                }
            } else {
                graphics.drawImage(frameImage, Screen.width / 2, 0, 17);
                for (int i = 0; i < stars.length; i++) {
                    stars[i].x = (starX[i]);
                    stars[i].y = (starY[i]);
                    stars[i].draw(GameContext.graphics, 0, 0);
                    stars[i].nextFrame();
                }
            }
            drawScrollList(graphics, scroll++, lines, 30, textTop + imageHeight + 18, Screen.width - 60, Screen.height - imageHeight - 2, 16711680, 16777215);
            if (scroll > 300) {
                drawConfirmButton(graphics);

                Screen.pollKeys();
                if ((Screen.isConfirmPressed()) || (Screen.isCancelPressed())) {
                    GameContext.setState(2);
                    return;
                }
                Screen.clearKeys();
            }
            painter.flush();
            GameContext.waitFrame();
        }
    }

    public static void showCredits(Graphics graphics) {
        Item[] carriedItems = GameContext.player.getItems(new int[]{0, 4, 5}, true);

        short[] itemIds = new short[carriedItems.length];
        short[] itemQuantities = new short[carriedItems.length];
        for (int i = 0; i < carriedItems.length; i++) {
            itemIds[i] = (carriedItems[i].id);

            itemQuantities[i] = (carriedItems[i].count);
        }

        // Each member's six equipment entries are moved to the team inventory with quantity 1
        // before the save below, and the slots emptied.
        for (int i = 0; i < GameContext.player.members.length; i++)
            for (int j = 0; j < 6; j++) {
                GameContext.player.addItem(GameContext.player.members[i].equipment[j], 1);
                GameContext.player.members[i].equipment[j] = -1;
            }
        short[][] memberItemIds = new short[GameContext.player.members.length][];
        for (int i = 0; i < GameContext.player.members.length; i++) {
            Item[] memberItems = GameContext.player.members[i].getSkillsMatching(new int[]{2});
            memberItemIds[i] = new short[memberItems.length];
            for (int j = 0; j < memberItems.length; j++) {
                memberItemIds[i][j] = (memberItems[j].id);
            }
        }

        GameContext.saveGame(2);

        TextUtil.saveRecord(0, true);

        drawScrollingText(graphics, "北辰游戏|荣誉出品|“ EMM ”", 16776960, true, false);

        drawScrollingText(graphics, "感谢您的支持", 16776960, true, true);

        GameContext.endGame();
    }

    private static void drawScrollingText(Graphics graphics, String text, int color, boolean centered, boolean holdAtEnd) {
        int lineHeight = 24;
        String[] lines = TextUtil.wrap(text, '|', Screen.width);
        int top = (Screen.height - lines.length * lineHeight) / 2;

        int steps = 20;
        int[] colors = TextUtil.fadeColors(steps, 0, color);

        int frame = 0;
        // fade in, hold, then fade out unless the text is to stay
        while (frame < steps * 3) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            if (frame < steps) {
                graphics.setColor(colors[frame]);
            } else if ((!holdAtEnd) && (frame >= steps * 2)) {
                graphics.setColor(colors[(steps * 3 - 1 - frame)]);
            } else {
                graphics.setColor(colors[(steps - 1)]);
            }
            for (int n = 0; n < lines.length; n++) {
                if (centered)
                    painter.drawText(graphics, lines[n], Screen.width / 2, top + n * lineHeight, 3);
                else
                    painter.drawText(graphics, lines[n], (Screen.width - 100) / 2, top + n * lineHeight, 6);
            }
            painter.flush();
            GameContext.waitFrame();

            frame++;
        }
    }

    public static void drawBurstEffect() {
        Image effectImage = GameContext.loadImage("/ui/effect_01.png");

        int centerX = getCameraX();
        int centerY = getCameraY();

        int maskX = 0;
        int maskY = 0;

        int maskWidth = 0;
        int maskHeight = 0;
        if (centerX < Screen.width / 2) {
            maskX = centerX + Screen.width / 2;
            maskWidth = Screen.width / 2 - centerX;
        } else if (centerX > Screen.width / 2) {
            maskX = 0;
            maskWidth = centerX - Screen.width / 2;
        }

        if (Screen.alphaSupported) {
            fillColorRect(maskX, 0, maskWidth, Screen.height, -872415232);
        } else {
            GameContext.graphics.setColor(0);
            GameContext.graphics.fillRect(maskX, 0, maskWidth, Screen.height);
        }

        if (centerY < Screen.height / 2) {
            maskY = centerY + Screen.height / 2;
            maskHeight = Screen.height / 2 - centerY;
        } else if (centerY > Screen.height / 2) {
            maskY = 0;
            maskHeight = centerY - Screen.height / 2;
        }

        if (maskX == 0) {
            if (Screen.alphaSupported) {
                fillColorRect(maskWidth, maskY, Screen.width - maskWidth, maskHeight, -872415232);
            } else {
                GameContext.graphics.setColor(0);
                GameContext.graphics.fillRect(maskWidth, maskY, Screen.width - maskWidth, maskHeight);
            }
        } else if (Screen.alphaSupported) {
            fillColorRect(0, maskY, maskX, maskHeight, -872415232);
        } else {
            GameContext.graphics.setColor(0);
            GameContext.graphics.fillRect(0, maskY, maskX, maskHeight);
        }

        painter.drawImage(effectImage, centerX, centerY, Screen.flipTransform(false, false), 40);
        painter.drawImage(effectImage, centerX, centerY, Screen.flipTransform(true, false), 36);
        painter.drawImage(effectImage, centerX, centerY, Screen.flipTransform(true, true), 20);
        painter.drawImage(effectImage, centerX, centerY, Screen.flipTransform(false, true), 24);
    }

    /**
     * curtainOpening is the current opening and curtainStep the step per call. The opening grows while
     * curtainOpens and shrinks otherwise, clamped to 0 and the image height.
     */
    public static void drawCurtainEffect() {
        Image effectImage = GameContext.loadImage("/ui/effect_02.png");
        if (curtainOpens) {
            if (curtainOpening < effectImage.getHeight()) {
                curtainOpening += curtainStep;
                if (curtainOpening > effectImage.getHeight()) {
                    curtainOpening = effectImage.getHeight();
                }
            }
        } else if (curtainOpening > 0) {
            curtainOpening -= curtainStep;
            if (curtainOpening < 0) {
                curtainOpening = 0;
            }
        }

        if (Screen.alphaSupported) {
            fillColorRect(0, 0, Screen.width, Screen.height, -1728053248);
        } else {
            GameContext.graphics.setColor(0);
            GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height);
        }

        painter.drawImage(effectImage, Screen.width / 2, Screen.height / 2 + curtainOpening, Screen.flipTransform(false, false), 40);
        painter.drawImage(effectImage, Screen.width / 2, Screen.height / 2 + curtainOpening, Screen.flipTransform(true, false), 36);
        painter.drawImage(effectImage, Screen.width / 2, Screen.height / 2 - curtainOpening, Screen.flipTransform(true, true), 20);
        painter.drawImage(effectImage, Screen.width / 2, Screen.height / 2 - curtainOpening, Screen.flipTransform(false, true), 24);

        GameContext.graphics.setColor(0);
        if (Screen.alphaSupported) {
            // With a 208 px screen, a 60 px image and curtainOpening 0, each band is 44 px. At curtainOpening 60
            // the two bands meet in the middle.
            fillColorRect(0, 0, Screen.width, Screen.height / 2 - effectImage.getHeight() + curtainOpening, -100663296);
        } else {
            GameContext.graphics.setColor(0);
            GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height / 2 - effectImage.getHeight() + curtainOpening);
        }

        if (Screen.alphaSupported) {
            fillColorRect(0, Screen.height / 2 + effectImage.getHeight() - curtainOpening, Screen.width, Screen.height / 2 - effectImage.getHeight() + curtainOpening, -100663296);
        } else {
            GameContext.graphics.setColor(0);
            GameContext.graphics.fillRect(0, Screen.height / 2 + effectImage.getHeight() - curtainOpening, Screen.width, Screen.height / 2 - effectImage.getHeight() + curtainOpening);
        }
    }

    /**
     * cornerShakeFrames counts the remaining shake frames. cornerShakeOffset flips sign each call so the corner images
     * jitter, and the call after the last frame clears GameContext.shaking.
     */
    public static void drawShakeEffect() {
        Image effectImage = GameContext.loadImage("/ui/effect_03.png");
        GameContext.waitFrame();

        if (cornerShakeFrames > 0) {
            cornerShakeFrames -= 1;

            painter.drawImage(effectImage, -3 - cornerShakeOffset, -3 - cornerShakeOffset, Screen.flipTransform(true, false), 20);
            painter.drawImage(effectImage, 3 + Screen.width + cornerShakeOffset, -3 - cornerShakeOffset, Screen.flipTransform(false, false), 24);
            painter.drawImage(effectImage, -3 - cornerShakeOffset, 3 + Screen.height + cornerShakeOffset, Screen.flipTransform(true, true), 36);
            painter.drawImage(effectImage, 3 + Screen.width + cornerShakeOffset, 3 + Screen.height + cornerShakeOffset, Screen.flipTransform(false, true), 40);

            cornerShakeOffset = (-cornerShakeOffset);
        } else {
            GameContext.shaking = false;
        }
    }

    /**
     * Builds a fresh width × height array on each call: a full 176 × 204 panel is 35904 ints. The
     * rectangle is first cut to the screen (drawRGB refuses pixels outside it); nothing is drawn
     * when no part of it is on the screen.
     */
    public static void fillColorRect(int x, int y, int width, int height, int argb) {
        if (x < 0) {
            width += x;
            x = 0;
        }
        if (y < 0) {
            height += y;
            y = 0;
        }
        if (x + width > Screen.width)
            width = Screen.width - x;
        if (y + height > Screen.height)
            height = Screen.height - y;
        if (width <= 0 || height <= 0)
            return;
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = argb;
        GameContext.graphics.drawRGB(pixels, 0, 0, x, y, width, height, true);
    }

    public static int getCameraX() {
        int screenX = Screen.width / 2;
        if (GameContext.map.player.x < Screen.width / 2)
            screenX = GameContext.map.player.x;
        else if (GameContext.map.player.x > GameContext.map.width - Screen.width / 2)
            screenX = GameContext.map.player.x - (GameContext.map.width - Screen.width);
        return screenX;
    }

    public static int getCameraY() {
        int screenY = Screen.height / 2;
        if (GameContext.map.player.y < Screen.height / 2)
            screenY = GameContext.map.player.y;
        else if (GameContext.map.player.y > GameContext.map.height - Screen.height / 2)
            screenY = GameContext.map.player.y - (GameContext.map.height - Screen.height);
        return screenY;
    }

    public static void drawDianSprite() {
        dianSprite.x = (getCameraX() + 1);
        dianSprite.y = (getCameraY() - 20 - 20);
        dianSprite.draw(GameContext.graphics, 0, 0);
        dianSprite.nextFrame();
    }

    public static void drawItemInfoBox(Item item, boolean showArrows, int cursorY) {
        if (item == null) {
            return;
        }
        Image halfImage;

        int boxHeight = 80 + 30;
        if (!showArrows) {
            boxHeight -= 16;
        }

        int boxY = 0;
        if (cursorY < Screen.height / 2)
            boxY = Screen.originY() + Screen.viewHeight() - 4 - boxHeight;
        else {
            boxY = Screen.originY() + 4;
        }
        if (Screen.alphaSupported) {
            fillColorRect(Screen.originX() + 16 + 2, boxY, 140, boxHeight, -1298157204);
        } else {
            GameContext.graphics.setColor(10465644);
            GameContext.graphics.fillRect(Screen.originX() + 16 + 2, boxY, 140, boxHeight);
        }
        GameContext.graphics.setColor(3100257);
        GameContext.graphics.drawRect(Screen.originX() + 16 + 2, boxY, 140, boxHeight);

        drawStatsPanel(item, boxY);

        if (showArrows) {
            Image cornerImage = GameContext.loadImage("/ui/t38.png");
            painter.drawImage(cornerImage, Screen.originX() + 16 + 5, boxY - 2 + boxHeight, 0, 36);
            painter.drawImage(cornerImage, Screen.originX() + 16 + 2 + 140 - 3, boxY - 2 + boxHeight, 0, 40);

            halfImage = GameContext.loadImage("/ui/t15.png");
            painter.drawRegion(halfImage, 0, 0, halfImage.getWidth(), halfImage.getHeight() / 2, 0, Screen.originX() + 16 + 6, boxY - 2 + boxHeight - 1, 36);
            painter.drawRegion(halfImage, 0, halfImage.getHeight() / 2, halfImage.getWidth(), halfImage.getHeight() / 2, 0, Screen.originX() + 16 + 2 + 140 - 4, boxY - 2 + boxHeight - 1, 40);
        }
    }

    public static void drawItemDescBox(Item item, boolean showArrows, int cursorY) {
        if (item == null) {
            return;
        }
        Image halfImage;

        String[] lines = TextUtil.wrap(item.description, '|', panelWidth - 28);
        int boxHeight = (lines.length + 2) * 17 + 5;
        if (!showArrows) {
            boxHeight -= 16;
        }
        int boxY = 0;
        if (cursorY < Screen.height / 2)
            boxY = Screen.originY() + Screen.viewHeight() - 4 - boxHeight;
        else {
            boxY = Screen.originY() + 4;
        }
        if (Screen.alphaSupported) {
            fillColorRect(Screen.originX() + 16 + 2, boxY, 140, boxHeight, -1298157204);
        } else {
            GameContext.graphics.setColor(10465644);
            GameContext.graphics.fillRect(Screen.originX() + 16 + 2, boxY, 140, boxHeight);
        }
        GameContext.graphics.setColor(3100257);
        GameContext.graphics.drawRect(Screen.originX() + 16 + 2, boxY, 140, boxHeight);

        TextUtil.drawOutlined(GameContext.graphics, item.name, Screen.originX() + 90, boxY + 3, 0, 16777215, 17);
        for (int n = 0; n < lines.length; n++)
            if (n == 0) {
                TextUtil.drawOutlined(GameContext.graphics, lines[n], Screen.originX() + 25, boxY + 20, 0, 16777215, 20);
            } else
                TextUtil.drawOutlined(GameContext.graphics, lines[n], Screen.originX() + 25, boxY + 20 + n * 17, 0, 16777215, 20);
        if (showArrows) {
            halfImage = GameContext.loadImage("/ui/t15.png");
            Image cornerImage = GameContext.loadImage("/ui/t38.png");
            painter.drawImage(cornerImage, Screen.originX() + 16 + 5, boxY - 2 + boxHeight, 0, 36);
            painter.drawImage(cornerImage, Screen.originX() + 16 + 2 + 140 - 3, boxY - 2 + boxHeight, 0, 40);

            painter.drawRegion(halfImage, 0, 0, halfImage.getWidth(), halfImage.getHeight() / 2, 0, Screen.originX() + 16 + 6, boxY + boxHeight - 1, 36);
            painter.drawRegion(halfImage, 0, halfImage.getHeight() / 2, halfImage.getWidth(), halfImage.getHeight() / 2, 0, Screen.originX() + 16 + 2 + 140 - 4, boxY + boxHeight - 1, 40);
        }
    }

    public static void drawBackgroundTint() {
        Graphics graphics = GameContext.graphics;
        if (Screen.alphaSupported) {
            int[] colors = {-872415232, -855703552};
            fillColorRect(0, 0, Screen.width, Screen.height, colors[bgPhase]);
        } else {
            int[] colors = {0, 16711680};

            graphics.setColor(colors[bgPhase]);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
        }
    }

    public static boolean toggleCultivation(boolean resetPosition) {
        if (GameContext.progress[0] < 280) {
            showMessage(GameContext.graphics, "此功能尚未开启", 10, 1);
            return true;
        }
        if (trainingActive) {
            if (confirmDialog("您是否要结束元婴修炼？")) {
                trainingActive = false;

                for (int i = 0; i < detachedMembers.length; i++)
                    if (detachedMembers[i] != 0) {
                        GameContext.player.attachMember(detachedMembers[i]);
                        GameContext.map.refresh();
                        detachedMembers[i] = 0;
                    }
                GameContext.changeMap(returnMapId, returnX, returnY, returnDirection);
            } else {
                if (resetPosition) {
                    GameContext.map.player.x = 74;

                    GameContext.map.player.y = 262;
                }
                return true;
            }
        } else {
            if (SelectionBox.sceneType == 2) {
                showMessage(GameContext.graphics, "元婴圣地，不能使用幻兽飞行", 10, 1);
                return true;
            }

            // remember where the player was so the way back leads there
            returnMapId = GameContext.mapId;
            returnX = GameContext.map.player.x;
            returnY = GameContext.map.player.y;
            returnDirection = GameContext.map.player.direction;
            trainingDirection = 1;
            trainingActive = true;
            if (GameContext.player.size == 1) {
                detachedMembers[0] = 0;
                detachedMembers[1] = 0;
            } else if (GameContext.player.size == 2) {
                detachedMembers[0] = 1;
                detachedMembers[1] = 0;
            } else if (GameContext.player.size == 3) {
                detachedMembers[0] = 1;
                detachedMembers[1] = 2;
            }
            for (int i = 0; i < detachedMembers.length; i++)
                if (detachedMembers[i] != 0) {
                    GameContext.player.detachMember(detachedMembers[i]);
                    GameContext.map.refresh();
                }
            GameContext.changeMap(21, 167, 232, trainingDirection);
        }
        return false;
    }

    public static int counter = 0;
    public static int timer = 0;
    public static int panelLeft = (Screen.width - panelWidth) / 2;
    public static final int panelOverflow = panelHeight > 204 ? panelHeight - 204 : 0;
    public static final int[] frameColors = {10577700, 10577700, 7678464, 10577700, 10577700};
    public static SelectionBox effectAnim = new SelectionBox("te4", 0, true);
    public static SelectionBox fullEnergyAnim = new SelectionBox("te3", 0, true);
    private static int[] colorCache = null;
    private static short[] position = new short[2];
    private static short particleCount = 10;
    private static short minX = 0;
    private static short screenRight = (short) Screen.width;
    private static short screenBottom = (short) Screen.height;
    // per particle: x, y, frame index, direction, flags
    private static short[][] particles;
    // source rectangles {x, y, width, height} of the particle frames
    private static final byte[][] particleFrames = {{0, 0, 5, 12}, {7, 0, 8, 12}, {16, 0, 12, 12}, {28, 0, 10, 12},
            {38, 0, 11, 12}, {49, 0, 13, 12}};


    public static boolean confirmDialog( String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        int boxWidth = 176;
        int wrapWidth = 140;
        int boxX = (Screen.width - boxWidth) / 2;
        int[] colors = new int[]{10577700, 10577700, 10577700};
        String[] lines = TextUtil.wrap(text, '|', wrapWidth);
        int boxHeight = (18 + Screen.lineHeight * lines.length + 20);
        int boxY = (Screen.height - boxHeight) * 2 / 5;
        GameContext.map.paint(GameContext.graphics);

        while(true) {
            drawScrollFrame(GameContext.graphics, boxX, boxY, boxWidth, boxHeight, colors, true, false, frameColors[4], true);
            drawArrowPair(GameContext.graphics, boxX, boxY, boxWidth, boxHeight,
                    true, true, false);

            for(int i = 0; i < lines.length; ++i) {
                GameContext.graphics.setColor(0);
                UiRenderer.painter.drawText(GameContext.graphics, lines[i], boxX + 88,
                        boxY + (lines.length == 1 ? boxHeight / 2 + 2 : 20 + i * Screen.lineHeight),
                        3);
            }

            Screen.pollKeys();
            if (Screen.isConfirmPressed()) {
                return true;
            }

            if (Screen.isCancelPressed()) {
                return false;
            }

            Screen.clearKeys();
            GameContext.waitFrame();
            UiRenderer.painter.flush();
        }
    }

   public static void drawRealmValue(Graphics graphics, Item item) {
      int useSellValue = 0;
      int offsetX = -5;
      int offsetY = 90;
      GameContext.priceScale = 1;
      String text;
      if (useSellValue != 0) {
         text = String.valueOf(item.sellValue);
      } else {
         text = String.valueOf(item.price / GameContext.priceScale);
      }

      drawDigits(graphics, 2, 0, encodeSymbols(text), Screen.width / 2 - 56 + 110 - 32 - offsetX, Screen.height / 2 + 130 - offsetY, 2);
   }




   public static void runCultivationMenu( Graphics graphics) {
      int state = 0;
      int selected = 0;
      boolean done = false;
      int scrollOffset = 0;
      int itemCount = realmNames.length;

      while (!done) {
         Screen.pollKeys();

         if (Screen.isConfirmPressed()) {
            if (state == 0) {
               if (selected == 8 && GameContext.stageCleared[selected]) {
                  showMessage(graphics, "恭喜，元婴已经修炼到天仙期，|你已经成为一代高手", 10, 0);
               } else if (!GameContext.stageCleared[selected]) {
                  if (!(selected == 0 || GameContext.stageCleared[selected-1])) {
                     showMessage(graphics, "修炼需循序渐进|以防走火入魔", 10, 0);
                          }else{
                     int zhenYuanId = 8;
                     int hasEnough = 0;
                     Item[] bag = GameContext.player.getItems(new int[]{1}, true);
                     if (bag != null) {
                        for (int i = 0; i < bag.length; i++) {
                           if (bag[i].id == zhenYuanId) {
                              if (bag[i].count >= GameContext.costs[selected]) {
                                 hasEnough = 1;
                                 state = 1;
                              }
                           }
                        }

                        if (hasEnough == 0) {
                           state = 2;
                        }
                     } else {
                        state = 2;
                     }
                          }
               }else{
                  showMessage(graphics, "该修真期已修炼成功", 10, 0);
                  }
            }else{


            if (state == 1) {
               applyStatGains(selected);
               showMessage(graphics, "恭喜升级成功", 10, 0);
               state = 0;
            }else if (state == 2) {
               state = 0;
            }
            }
         } else if (Screen.isCancelPressed()) {
            if (state > 0) {
               state = 0;
            } else {
               done = true;
               continue;
            }
         } else if (Screen.isKeyPressed(1)) {
            if (state == 0 && selected > 0) {
               selected--;
               if (selected < scrollOffset) {
                  scrollOffset--;
               }
            }
         } else if (Screen.isKeyPressed(16)) {
            if (state == 0 && selected < itemCount - 1) {
               selected++;
               if (selected - 1 - scrollOffset > 1 && scrollOffset < itemCount - 1) {
                  scrollOffset++;
               }
            }
         }

         drawPanelFrame(graphics, 3);
         if (state == 0) {
            drawSelectionList(graphics, selected, scrollOffset, itemCount);
         } else {
            drawResultText(graphics, selected, state);
         }
         drawArrowPair(graphics, Screen.originX(), Screen.height -  Screen.originY(), Screen.width -  2*Screen.originX(), 0, true, true, false);
         Screen.clearKeys();
         painter.flush();
         GameContext.waitFrame();
      }
   }

   public static void applyStatGains(int realmIndex) {
      Hero hero = GameContext.player.members[0];
      hero.hpBonus += GameContext.hpGains[realmIndex];
      hero.hp += GameContext.hpGains[realmIndex];
      hero.mpBonus += GameContext.mpGains[realmIndex];
      hero.mp += GameContext.mpGains[realmIndex];
      hero.attackBonus += GameContext.attackGains[realmIndex];
      hero.curAttack += GameContext.attackGains[realmIndex];
      hero.defenseBonus += GameContext.defenseGains[realmIndex];
      hero.defense += GameContext.defenseGains[realmIndex];
      hero.spiritBonus += GameContext.spiritGains[realmIndex];
      hero.spirit += GameContext.spiritGains[realmIndex];
      hero.speedBonus += GameContext.speedGains[realmIndex];
      hero.speed += GameContext.speedGains[realmIndex];
      hero.luckBonus += GameContext.luckGains[realmIndex];
      hero.luck += GameContext.luckGains[realmIndex];
      hero.updateStats();

      GameContext.player.consumeItem(8, GameContext.costs[realmIndex]);

      GameContext.stageCleared[realmIndex] = true;
   }

   public static void drawSelectionList(Graphics graphics, int selected, int scrollOffset, int realmCount) {
      int listHeight = realmNames.length * 20 - 3; // 列表总高度

      drawPanelFrame(graphics, 12, 30, 163, 204);

      Image scrollBarImg = GameContext.loadImage("/ui/t27.png");
      Image realmNameImg = GameContext.loadImage("/ui/t32.png");
      Image clearedImg = GameContext.loadImage("/ui/t54.png");
      Image realmBgImg = GameContext.loadImage("/ui/t31.png");
      painter.drawImage(realmBgImg, 63 + Screen.originX(), Screen.originY() + 22, 0, 0);
      Image realmSubBgImg = GameContext.loadImage("/ui/t28.png");
      painter.drawRegion(realmSubBgImg, 0, 5 * realmSubBgImg.getHeight() / 6, realmSubBgImg.getWidth(), realmSubBgImg.getHeight() / 6, 0, 66+Screen.originX(), 25+Screen.originY(), 0);
      graphics.setColor(9019268);
      graphics.fillRect(152+Screen.originX(), 42+Screen.originY(), 5, 80);
      painter.drawRegion(scrollBarImg, 0, 0, scrollBarImg.getWidth(), scrollBarImg.getHeight() / 2, Screen.flipTransform(false, false), 151+Screen.originX(), 35+Screen.originY(), 0);
      painter.drawRegion(scrollBarImg, 0, 0, scrollBarImg.getWidth(), scrollBarImg.getHeight() / 2, Screen.flipTransform(false, true), 151+Screen.originX(), 120+Screen.originY(), 0);
      for (int i = 0; i < 3; i++) {
         drawBevelBox(GameContext.graphics, Screen.originX()+45, Screen.originY()+(Screen.viewHeight() - listHeight) / 2 + i * 27 + 30, 88, 20);
         painter.drawRegion(scrollBarImg, 0, scrollBarImg.getHeight() / 2, scrollBarImg.getWidth(), scrollBarImg.getHeight() / 2, Screen.flipTransform(false, false), 151+Screen.originX(), 43+Screen.originY() + selected * 70 / (realmNames.length - 1), 0);
      }
      if (scrollOffset == 0) {
         graphics.setColor(11003330);
         graphics.fillRect(47+Screen.originX(), Screen.originY()+(Screen.viewHeight() - listHeight) / 2 + selected * 27 + 30 + 1, 84, 16);
      } else {
         graphics.setColor(11003330);
         graphics.fillRect(47+Screen.originX(), Screen.originY()+(Screen.viewHeight() - listHeight) / 2 + (selected - scrollOffset) * 27 + 30 + 1, 84, 16);
      }
      drawBevelBox(GameContext.graphics, 26+Screen.originX(), 127+Screen.originY(), 123, 63);
      drawAttributes(selected);
      for (int i = 0; i < 3; i++) {
         if (scrollOffset + i < realmNames.length) {
            painter.drawRegion(realmNameImg, 0, (scrollOffset + i) * realmNameImg.getHeight() / realmNames.length, realmNameImg.getWidth(), realmNameImg.getHeight() / realmNames.length, 0, 68+Screen.originX(), 48 + Screen.originY()+i * 27, 0);
         }
         if (GameContext.stageCleared[scrollOffset + i]) {
            painter.drawImage(clearedImg, 66+Screen.originX(), i * (clearedImg.getHeight() + 8) + 45+Screen.originY(), 0, 0);
         }
      }
   }

   public static void drawResultText(Graphics graphics, int selected, int state) {
      drawPanelFrame(graphics, 12, 40, 163, 144);
      if (state == 1) {
         graphics.drawString("是否升级" + realmNames[selected], 20+Screen.originX(), 80+Screen.originY(), 0);
      } else if (state == 2) {
         graphics.drawString("真缘不足", 45+Screen.originX(), 70+Screen.originY(), 0);
         graphics.drawString("请购买真缘", 38+Screen.originX(), 90+Screen.originY(), 0);
      }
      drawArrowPair(graphics, Screen.originX(), Screen.height -  Screen.originY(), Screen.width -  2*Screen.originX(), 0, true, true, false);
   }

   public static void drawEnergyBar(Graphics graphics) {
      if (GameContext.player.members[0].energy == 100) {
         graphics.setColor(0);
         fullEnergyAnim.x = 192 + Screen.originX();
         fullEnergyAnim.y = Screen.originY();
         fullEnergyAnim.draw(GameContext.graphics, 0, 0);
         fullEnergyAnim.nextFrame();
      }

      Image energyBarImage = GameContext.loadImage("/ui/t50.png");
      int filledHeight = energyBarImage.getHeight() / 2 * GameContext.player.members[0].energy / 100;

      int x = Screen.width - energyBarImage.getWidth();
      int y = energyBarImage.getHeight() * 2 / 3 + energyBarImage.getHeight() / 2;
      int width = energyBarImage.getWidth();

      painter.drawRegion(energyBarImage, 0, energyBarImage.getHeight() / 2, energyBarImage.getWidth(), energyBarImage.getHeight() / 2, 0, x, y, 36);

      Screen.setClip(graphics, x, y - filledHeight, width, filledHeight);

      graphics.drawImage(energyBarImage, x, energyBarImage.getHeight() * 2 / 3, 0);

      Screen.resetClip(graphics);
   }

   public static void drawAttributes(int selected) {
      Item bonus = new Item();
      int offsetY = 20;
      bonus.hpAdd = GameContext.hpGains[selected];
      bonus.mpAdd = GameContext.mpGains[selected];
      bonus.defenseAdd = GameContext.defenseGains[selected];
      bonus.speedAdd = GameContext.speedGains[selected];
      bonus.luckAdd = GameContext.luckGains[selected];
      bonus.spiritAdd = GameContext.spiritGains[selected];
      int[] values = new int[]{bonus.hpAdd, bonus.mpAdd, bonus.defenseAdd, bonus.speedAdd, bonus.luckAdd, bonus.spiritAdd};
      Image image = GameContext.loadImage("/ui/shuxing.png");

      int i;
      for(i = 0; i < 3; ++i) {
         painter.drawRegion(image, 0, i * image.getHeight() / 8, image.getWidth(), image.getHeight() / 8, 0, 30+Screen.originX(), 122 + Screen.originY() + 15 * i + offsetY, 0);
         drawDigits(GameContext.graphics, 0, 0, encodeSymbols(String.valueOf("+" + values[i])), 55+Screen.originX(), 124 + Screen.originY()+ 15 * i + offsetY, 0);
      }

      for(i = 3; i < 5; ++i) {
         painter.drawRegion(image, 0, i * image.getHeight() / 8, image.getWidth(), image.getHeight() / 8, 0, 95+Screen.originX(), 122 + Screen.originY() + 15 * (i - 3) + offsetY, 0);
         drawDigits(GameContext.graphics, 0, 0, encodeSymbols(String.valueOf("+" + values[i])), 120+Screen.originX(), 124 + Screen.originY() + 15 * (i - 3) + offsetY, 0);
      }

      drawDigits(GameContext.graphics, 0, 0, encodeSymbols(String.valueOf("+" + values[5])), 120+Screen.originX(), 124 + Screen.originY() + 30 + offsetY, 0);
      painter.drawRegion(image, 0, 7 * image.getHeight() / 8, image.getWidth(), image.getHeight() / 8, 0, 95+Screen.originX(), 124 +Screen.originY() +30 + offsetY, 0);
      TextUtil.drawOutlined(GameContext.graphics, "所需真缘：" + GameContext.costs[selected], 90+Screen.originX(), 110 + Screen.originY() +offsetY, 0, 16777215, 17);
   }

   public static boolean runLotteryDraw( Graphics graphics) {
      boolean done = false;
      SelectionBox anim = new SelectionBox("te5", 0, true);
      int price=500;
      if (GameContext.player.gold < price) {
         showMessage(GameContext.graphics, "金钱不足", -1, 0);
         return false;
      } else {
         GameContext.player.gold -= price;
         showMessage(GameContext.graphics, "押上500银", -1, 0);
         while(!done) {
            GameContext.map.paint(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            anim.x = 85+Screen.originX();
            anim.y = 100+Screen.originY();
            anim.draw(GameContext.graphics, 0, 0);
            anim.nextFrame();
            // the prize is revealed once the animation reaches its last frame
            if (anim.frame == anim.data.sequences[anim.action].length - 1 && anim.tick == ((anim.data.sequences[anim.action][anim.frame] & 65535) >> 10) - 1) {
               int weightSum = 0;
               int roll = Util.randomInt(99);
               short prizeType = -1;
               int prizeRow = -1;
               short goldPrize = -1;
               short[] counts = null;
               Item[] prizes = null;
               int row = 0;

               while(true) {
                  // weighted pick: the first row whose running weight exceeds the roll
                  if (row < GameContext.lotteryTable.length) {
                     if (prizeType != -1) {
                        ++row;
                        continue;
                     }

                     weightSum += GameContext.lotteryTable[row][0][0];
                     if (roll >= weightSum) {
                        ++row;
                        continue;
                     }

                     prizeRow = row;
                     prizeType = GameContext.lotteryTable[row][1][0];
                  }

                  switch(prizeType) {
                     case 0:
                        goldPrize = GameContext.lotteryTable[prizeRow][2][0];
                        GameContext.player.gold += goldPrize;
                        break;
                     case 1:
                        short[] equipmentIds = new short[GameContext.lotteryTable[prizeRow][2].length];

                        for(int i = 0; i < GameContext.lotteryTable[prizeRow][2].length; ++i) {
                           equipmentIds[i] = GameContext.lotteryTable[prizeRow][2][i];
                           GameContext.player.addItem(equipmentIds[i], 1);
                        }

                        prizes = ItemTable.createItems(0, equipmentIds);
                        break;
                     case 2:
                        short[] itemIds = new short[GameContext.lotteryTable[prizeRow][2].length];
                        counts = new short[GameContext.lotteryTable[prizeRow][3].length];

                        for(int i = 0; i < GameContext.lotteryTable[prizeRow][2].length; ++i) {
                           itemIds[i] = GameContext.lotteryTable[prizeRow][2][i];
                           counts[i] = GameContext.lotteryTable[prizeRow][3][i];
                           GameContext.player.addStock(itemIds[i], counts[i]);
                        }

                        prizes = ItemTable.createItems(1, itemIds);
                        break;
                     case 3:
                        GameContext.bonusFlags[0] = 2;
                        GameContext.bonusValues[0] = GameContext.bonusValues[0] + 10;
                        break;
                     case 4:
                        GameContext.bonusFlags[1] = 2;
                        GameContext.bonusValues[1] = GameContext.bonusValues[1] + 10;
                  }

                  boolean shown = false;
                  while (!shown) {
                     Screen.pollKeys();
                     if (Screen.isConfirmPressed()) {
                        done = true;
                        shown = true;
                     } else if (Screen.isCancelPressed()) {
                        done = true;
                        shown = true;
                     }
                     Screen.clearKeys();

                     switch(prizeType) {
                        case 0:
                           graphics.setColor(0);
                           UiRenderer.painter.drawText(graphics, "恭喜获得：" + goldPrize + "金", 20+Screen.originX(), 70+Screen.originY(), 0);
                           break;
                        case 1:
                           graphics.setColor(0);

                           for(int i = 0; i < prizes.length; ++i) {
                              UiRenderer.painter.drawText(graphics, "恭喜获得 ：", 52+Screen.originX(), 70+Screen.originY(), 0);
                              UiRenderer.painter.drawText(graphics, "装备：" + prizes[i].name, 37+Screen.originX(), i * 15 + 85+Screen.originY(), 0);
                           }
                           break;
                        case 2:
                           graphics.setColor(0);

                           for(int i = 0; i < prizes.length; ++i) {
                              UiRenderer.painter.drawText(graphics, "恭喜获得 ：", 52+Screen.originX(), 70+Screen.originY(), 0);
                              UiRenderer.painter.drawText(graphics, counts[i] + "个" + prizes[i].name, 47+Screen.originX(), i * 15 + 85+Screen.originY(), 0);
                           }
                           break;
                        case 3:
                           graphics.setColor(0);
                           UiRenderer.painter.drawText(graphics, "恭喜获得:", 50+Screen.originX(), 70+Screen.originY(), 0);
                           UiRenderer.painter.drawText(graphics, "10场战斗双倍经验", 30+Screen.originX(), 85+Screen.originY(), 0);
                           break;
                        case 4:
                           graphics.setColor(0);
                           UiRenderer.painter.drawText(graphics, "恭喜获得:", 60+Screen.originX(), 70+Screen.originY(), 0);
                           UiRenderer.painter.drawText(graphics, "10场战斗双倍金钱", 30+Screen.originX(), 85+Screen.originY(), 0);
                     }

                     GameContext.waitFrame();
                     UiRenderer.painter.flush();
                  }
                  break;
               }
            }

            GameContext.waitFrame();
            UiRenderer.painter.flush();
         }

         return true;
      }
   }

   private static void initParticles() {
      particles = new short[particleCount][5];

      for(int i = 0; i < particles.length; ++i) {
         initParticle(i);
      }

   }

   private static void initParticle(int index) {
      particles[index][0] = (short)Util.randomRange(screenRight, screenRight + 20);
      particles[index][1] = (short)Util.randomRange(-20, screenBottom);
      particles[index][2] = (short)Util.randomInt(Screen.height == 320 ? 5 : 4);
      particles[index][3] = (short)Util.randomRange(-1, 1);
   }

   private static void releaseParticles() {
      particles = null;
   }

   private static void updateParticles(Graphics graphics, Image image) {
      for(int i = 0; i < particles.length; ++i) {
         if (Util.randomInt(30 - particles[i][2]) == 0) {
            if ((particles[i][4] & 8) != 0) {
               particles[i][4] &= ~8;
               particles[i][4] |= 16;
            } else {
               particles[i][4] &= ~16;
               particles[i][4] |= 8;
            }

            particles[i][3] *= -1;
         } else if (Util.randomInt(50) == 0) {
            if ((particles[i][4] & 2) != 0) {
               particles[i][4] &= ~2;
               particles[i][4] |= 4;
            } else {
               particles[i][4] &= ~4;
               particles[i][4] |= 2;
            }
         }

         particles[i][0] += particles[i][3] * Util.randomRange(1, 10);
         particles[i][1] += Util.randomRange(2, 2);
         particles[i][0] -= 7;
         particles[i][0] -= 7;
         if (particles[i][0] + 20 >= minX && particles[i][1] <= screenBottom) {
            painter.drawRegion(image, particleFrames[particles[i][2]][0], particleFrames[particles[i][2]][1], particleFrames[particles[i][2]][2], particleFrames[particles[i][2]][3], Screen.flipTransform(false, false), particles[i][0], particles[i][1], 0);
         } else {
            initParticle(i);
         }
      }

   }





   public static int paleColor = 15654848;

   public static int phase = 0;
   private static Hero[] battleHeroes;
   private static Image iconImageAlt;
   public static int animStep;
   private static int tintColor = 0;
   private static String hintText;
   private static String messageText;
   public static SelectionBox confirmButton;

   public static void drawPanelFrame(Graphics graphics, int visibleTop, int itemCount) {
      graphics.setColor(3427911);
      graphics.fillRect(Screen.originX(), Screen.originY() + 21, Screen.viewWidth(), Screen.viewHeight() - 21);
      graphics.setColor(0);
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
      Image sideCorner = GameContext.loadImage("/ui/t4.png");
      painter.drawImage(sideCorner, Screen.originX(), Screen.originY() + 20, Screen.flipTransform(false, false), 0);
      painter.drawImage(sideCorner, Screen.originX() + 167, Screen.originY() + 20, Screen.flipTransform(true, false), 0);
      painter.drawImage(sideCorner, Screen.originX(), Screen.originY() + Screen.viewHeight() - 10, Screen.flipTransform(false, true), 0);
      painter.drawImage(sideCorner, Screen.originX() + 167, Screen.originY() + Screen.viewHeight() - 10, Screen.flipTransform(true, true), 0);
      Image tile = GameContext.loadImage("/ui/t6.png");

      for(int col = 0; col < 7; ++col) {
         for(int row = 0; row < 2; ++row) {
            painter.drawImage(tile, Screen.originX() + 5 + col * tile.getWidth(),
                    Screen.originY() + 26 + row * 162, 0, 0);
         }
      }

      drawPanelFrame(graphics, 12, 140, 165, 167);
      Image topLeft = GameContext.loadImage("/ui/t1.png");
      Image topCenter = GameContext.loadImage("/ui/t2.png");
      painter.drawImage(topLeft, Screen.originX(), Screen.originY(), Screen.flipTransform(false, false), 0);
      painter.drawImage(topLeft, Screen.originX() + Screen.viewWidth() - topLeft.getWidth(), Screen.originY(),
              Screen.flipTransform(true, false), 0);
      painter.drawImage(topCenter, Screen.width / 2, Screen.originY(), Screen.flipTransform(false, false), 17);
      Image topOverlay = GameContext.loadImage("/ui/t8.png");
      painter.drawImage(topOverlay, Screen.width / 2 + 2, Screen.originY(), 0, 17);
      Image priceIcon = GameContext.loadImage("/ui/t19.png");
      Image buttonIcon = GameContext.loadImage("/ui/t22.png");
      painter.drawImage(priceIcon, Screen.originX() + 79, Screen.originY() + 148, 0, 0);
      painter.drawImage(buttonIcon, Screen.originX() + 10, Screen.originY() + 177, 0, 0);
      painter.drawImage(buttonIcon, Screen.originX() + 134, Screen.originY() + 177, 0, 0);
      // Labels go last so they sit on top of the button icons drawn at originY + 177.
      graphics.setColor(0);
      painter.drawText(graphics, "物品价格：", Screen.originX() + 18, Screen.originY() + 147, 0);
      graphics.setColor(16777215);
      painter.drawText(graphics, "购买", Screen.originX() + 15, Screen.originY() + 179, 0);
      painter.drawText(graphics, "取消", Screen.originX() + 139, Screen.originY() + 179, 0);
   }

   public static void loadBattleHeroes() {
      Player party = GameContext.player;
      int count = 0;

      for(int i = 0; i < party.size; ++i) {
         if (GameContext.player.members[i].inParty && count <= 4) {
            ++count;
         }
      }

      battleHeroes = new Hero[count];
      int index = 0;

      for(int k = 0; k < party.size; ++k) {
         if (GameContext.player.members[k].inParty && index < count) {
            battleHeroes[index++] = GameContext.player.members[k];
         }
      }

      int step = animStep;
      if (step < 1 || step > 3) {
         step = 1;
      }

      battleBackground = GameContext.loadImage("/b_bat1.png");
      // step is 1 to 3 here, an index into the four-entry table.
      tintColor = new int[]{0, 15325300, 13150817, 15390369}[step];
   }

   /**
    * Dropping these references lets the images be collected. battleHeroes becomes null, not empty, so
    * loadBattleHeroes must precede the next drawUnitBars.
    */
   public static void release() {
      battleBackground = null;
      iconImageAlt = null;
      battleHeroes = null;
      GameContext.releaseImages(2);
   }

   public static void showMessage(String message, int startLine) {
      messageText = message;
      drawMessage(GameContext.graphics, startLine);
   }

   public static void setHintText(String hint) {
      hintText = hint;
      drawHint(GameContext.graphics);
   }

   public static void drawMessage(Graphics graphics, int startLine) {
      if (messageText != null && messageText != "") {
         String[] lines = TextUtil.wrap(messageText, '|', panelWidth - 120);
         graphics.setColor(0);
         drawScrollList(graphics, startLine++, lines, Screen.originX() + 10,
                 Screen.height - Screen.originY() - 97, 130, 22, 16777215, 0);
      }
   }

   public static void drawHint(Graphics graphics) {
      if (hintText != null && hintText != "") {
         graphics.setColor(0);
         painter.drawText(graphics, hintText, Screen.width / 2, 15, 3);
      }
   }

   public static Actor[] selectUnits(Actor[] actors, int count, boolean cancellable) {
      if (actors.length != 0 && count != 0) {
         Screen.clearKeys();
         int min = Math.min(count, actors.length);
         Vector vector = new Vector();
         int index = 0;
         setHintText(null);
         int done = 0;

         setHintText(actors[index].name);

         while(done == 0) {
            Screen.pollKeys();
            if (Screen.isKeyPressed(1)) {
               if (--index < 0) {
                  index += actors.length;
               }

               setHintText(actors[index].name);
            } else if (Screen.isKeyPressed(16)) {
               ++index;
               index %= actors.length;
               setHintText(actors[index].name);
            } else if (Screen.isConfirmPressed()) {
               for(int u = 0; u < actors.length; ++u) {
                  if (actors[u].selected) {
                     vector.addElement(actors[u]);
                  }
               }

               done = 1;
            } else if (cancellable && Screen.isCancelPressed()) {
               for(int u = 0; u < actors.length; ++u) {
                  actors[u].selected = false;
               }

               Screen.clearKeys();
               return null;
            }

            Screen.clearKeys();

            // Mark up to 'min' units starting at the cursor, wrapping past the end of the array.
            for(int u = 0; u < actors.length; ++u) {
               if (u >= min - (actors.length - index)
                       && (u < index || u >= index + min)) {
                  actors[u].selected = false;
               } else {
                  actors[u].selected = true;
               }
            }

            activeUnits = actors;
            renderFrames(1);
         }

         for(int u = 0; u < actors.length; ++u) {
            actors[u].selected = false;
         }

         Actor[] chosen = new Actor[vector.size()];

         for(int u = 0; u < vector.size(); ++u) {
            chosen[u] = (Actor)vector.elementAt(u);
         }

         activeUnits = chosen;
         return chosen;
      } else {
         return new Actor[0];
      }
   }

   public static int selectCommand(Hero hero) {
      Image iconStrip = GameContext.loadImage("/ui/t9.png");
      Image centerIcon = GameContext.loadImage("/ui/t11.png");
      int choice = 0;
      int moving = 0;
      int lastChoice = 0;
      Graphics graphics = GameContext.graphics;
      int[] xs = new int[]{Screen.originX() + 72, Screen.originX() + 116, Screen.originX() + 114, Screen.originX() + 64, Screen.originX() + 27, Screen.originX() + 62};
      int[] ys = new int[]{Screen.originY() + 31, Screen.originY() + 57, Screen.originY() + 106, Screen.originY() + 122, Screen.originY() + 85, Screen.originY() + 69};
      int[] movingXs = new int[]{Screen.originX() + 72 + 30, Screen.originX() + 116, Screen.originX() + 114 - 30, Screen.originX() + 64 - 30, Screen.originX() + 27 + 30, Screen.originX() + 62};
      int[] movingYs = new int[]{Screen.originY() + 31 + 18, Screen.originY() + 57 + 30, Screen.originY() + 106 + 9, Screen.originY() + 122 - 18, Screen.originY() + 85 - 36, Screen.originY() + 69};
      int finished = 0;

      while(finished == 0) {
         // After a rotation, one frame is drawn at movingXs/movingYs with no input read. The
         // else branch below then clears moving, so the next frame is back at the resting positions.
         if (moving == 0) {
            Screen.pollKeys();
            if (Screen.isKeyPressed(1)) {
               if (choice == 5) {
                  choice = lastChoice;
                  Screen.clearKeys();
               }
            } else if (Screen.isKeyPressed(16)) {
               if (choice != 5) {
                  choice = 5;
                  Screen.clearKeys();
               }
            } else if (Screen.isKeyPressed(64)) {
               if (choice != 5) {
                  if (choice > 0) {
                     --choice;
                  } else {
                     choice = 4;
                  }

                  lastChoice = choice;
                  moving = 1;
                  Screen.clearKeys();
               }
            } else if (Screen.isKeyPressed(4)) {
               if (choice != 5) {
                  if (choice < 4) {
                     ++choice;
                  } else {
                     choice = 0;
                  }

                  lastChoice = choice;
                  moving = 1;
                  Screen.clearKeys();
               }
            } else if (Screen.isConfirmPressed()) {
               finished = 1;
            } else if (Screen.isCancelPressed()) {
               choice = -1;
               finished = 1;
            }

            Screen.clearKeys();
         }

         renderAll(graphics);
         drawHeroStats(graphics, hero);
         Image ring = GameContext.loadImage("/ui/t10.png");
         painter.drawImage(ring, Screen.originX() + 27, Screen.originY() + 32, 0, 0);

         // The five commands rotate around the ring so the current one sits in the first slot.
         for(int slot = 0; slot < 5; ++slot) {
            int frameIndex = lastChoice + slot;
            if (frameIndex > 4) {
               frameIndex = lastChoice + slot - 5;
            }

            if (moving == 0) {
               if (slot == 0) {
                  painter.drawRegion(iconStrip, frameIndex * iconStrip.getWidth() / 5, 0, iconStrip.getWidth() / 5, iconStrip.getHeight() / 2, 0, xs[slot], ys[slot], 0);
               } else {
                  painter.drawRegion(iconStrip, frameIndex * iconStrip.getWidth() / 5, iconStrip.getHeight() / 2, iconStrip.getWidth() / 5, iconStrip.getHeight() / 2, 0, xs[slot], ys[slot], 0);
               }
            } else {
               painter.drawRegion(iconStrip, frameIndex * iconStrip.getWidth() / 5, iconStrip.getHeight() / 2, iconStrip.getWidth() / 5, iconStrip.getHeight() / 2, 0, movingXs[slot], movingYs[slot], 0);
            }
         }

         if (moving == 0) {
            if (choice == 5) {
               cancelButton.x = xs[5] + 25;
               cancelButton.y = ys[5] + 32;
               cancelButton.draw(GameContext.graphics, 0, 0);
               cancelButton.nextFrame();
            } else {
               confirmButton.x = xs[0] + 14;
               confirmButton.y = ys[0] + 17;
               confirmButton.draw(GameContext.graphics, 0, 0);
               confirmButton.nextFrame();
            }
         } else {
            moving = 0;
         }

         painter.drawImage(centerIcon, xs[5], ys[5], 0, 0);
         painter.flush();
         GameContext.waitFrame();
      }

      return choice;
   }

   public static boolean drawStatPanel(Graphics graphics, int[] values, boolean signed, int classIndex, boolean unusedBool1, boolean unusedBool2, Hero hero) {
      values[values.length - 2] /= 100;
      values[values.length - 1] /= 100;
      String[] labels = new String[values.length];

      for(int i = 0; i < values.length; ++i) {
         if (signed && values[i] >= 0 && i != 1) {
            labels[i] = new StringBuffer().append('+').append(String.valueOf(values[i])).toString();
         } else {
            labels[i] = String.valueOf(values[i]);
         }
      }

      drawBevelFrame(graphics, 10, 25, Screen.width - 20, Screen.height - 100);
      int offset = 20;
      int[] heroStats = new int[]{hero.hpPerLevel, hero.mpPerLevel, hero.speedPerLevel, hero.magicPerLevel, hero.luckPerLevel / 100, hero.spiritPerLevel / 100};
      Image statIcons = GameContext.loadImage("/ui/shuxing.png");

      for(int i = 0; i < 3; ++i) {
         painter.drawRegion(statIcons, 0, i * statIcons.getHeight() / 8, statIcons.getWidth(), statIcons.getHeight() / 8, 0, Screen.originX() + 25, Screen.originY() + 50 + 15 * i + offset, 0);
         drawDigits(GameContext.graphics, 0, 0, encodeSymbols(String.valueOf("+" + heroStats[i])), Screen.originX() + 50, Screen.originY() + 52 + 15 * i + offset, 0);
      }

      for(int i = 3; i < 5; ++i) {
         painter.drawRegion(statIcons, 0, i * statIcons.getHeight() / 8, statIcons.getWidth(), statIcons.getHeight() / 8, 0, Screen.originX() + 100, Screen.originY() + 50 + 15 * (i - 3) + offset, 0);
         drawDigits(GameContext.graphics, 0, 0, encodeSymbols(String.valueOf("+" + heroStats[i])), Screen.originX() + 125, Screen.originY() + 52 + 15 * (i - 3) + offset, 0);
      }

      drawDigits(GameContext.graphics, 0, 0, encodeSymbols(String.valueOf("+" + heroStats[5])), Screen.originX() + 125, Screen.originY() + 52 + 30 + offset, 0);
      painter.drawRegion(statIcons, 0, 7 * statIcons.getHeight() / 8, statIcons.getWidth(), statIcons.getHeight() / 8, 0, Screen.originX() + 100, Screen.originY() + 52 + 30 + offset, 0);
      TextUtil.drawOutlined(GameContext.graphics, hero.name, Screen.originX() + 90, Screen.originY() + 22 + offset, 0, 16777215, 17);
      painter.flush();
      return waitForInput(false);
   }

   private static void drawUnitBar(Graphics graphics, Image iconImage, Hero hero, int slot) {
      Image barTexture = GameContext.loadImage("/ui/XUI_18.png");
      int barWidth = 44;
      int spacing = (Screen.width - barWidth * 3) / 4;
      int baseY = Screen.height - 48;
      int x = spacing + (spacing + barWidth) * slot;
      Image frame = GameContext.loadImage("/ui/XUI_032.png");
      if (hero.portrait == 0) {
         Image sprite = GameContext.loadImage("/ui/zhandou1.png");
         painter.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), 0, x + 9, baseY - 12, 0);
         painter.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 0, x + 6, baseY - 15, 0);
      }

      if (hero.portrait == 1) {
         Image sprite = GameContext.loadImage("/ui/zhandou2.png");
         painter.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), 0, x + 9, baseY - 12, 0);
         painter.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 0, x + 6, baseY - 15, 0);
      }

      if (hero.portrait == 2) {
         Image sprite = GameContext.loadImage("/ui/zhandou3.png");
         painter.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), 0, x + 9, baseY - 12, 0);
         painter.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 0, x + 6, baseY - 15, 0);
      }

      if (hero.hp > hero.maxHp) {
         hero.hp = hero.maxHp;
      }

      drawDigits(graphics, 2, -1, encodeSymbols(new StringBuffer().append(hero.hp).append("/").append(hero.maxHp).toString()), x + barWidth / 2, baseY + 20, 2);
      int hpFill = hero.hp * (barWidth - 4) / hero.maxHp;
      painter.drawRegion(barTexture, 0, 0, hpFill, barTexture.getHeight(), 0, x + 3, baseY + 27, 20);
      drawDigits(graphics, 2, -1, encodeSymbols(new StringBuffer().append(hero.mp).append("/").append(hero.maxMp).toString()), x + barWidth / 2, baseY + 32, 2);
      int mpFill = hero.mp * (barWidth - 4) / hero.maxMp;
      graphics.setColor(255);
      painter.drawRegion(barTexture, barTexture.getWidth() / 2, 0, mpFill, barTexture.getHeight(), 0, x + 3, baseY + 39, 20);
   }

   public static void drawUnitBars(Graphics graphics) {
      if (activeUnits != null && activeUnits.length > 0) {
         drawDetailPanel(graphics);
         activeUnits = null;
      } else {
         // battleHeroes is null after release(), so loadBattleHeroes must run again before this branch is
         // reached.
         for(int i = 0; i < battleHeroes.length; ++i) {
            drawUnitBar(graphics, iconImageAlt, battleHeroes[i], i);
         }
      }

   }

   public static int findActiveIndex() {
      int index = -1;

      for(int i = 0; i < activeUnits.length; ++i) {
         if (activeUnits[i].selected) {
            return i;
         }
      }

      return index;
   }

   public static void drawDetailPanel(Graphics graphics) {
      int active = findActiveIndex();
      if (active == -1) {
         return;
      }

      int[][] stats = new int[][]{{activeUnits[active].hp, activeUnits[active].mp}, {activeUnits[active].maxHp, activeUnits[active].maxMp}};
      Image image = GameContext.loadImage("/ui/t48.png");
      painter.drawImage(image, Screen.originX() + 53, Screen.height - 38, 0, 0);
      Image bar = GameContext.loadImage("/ui/t21.png");
      painter.drawRegion(bar, 0, 6 * bar.getHeight() / 15, bar.getWidth(), bar.getHeight() / 15, 0, Screen.originX() + 65, Screen.height - 36, 0);
      painter.drawRegion(bar, 0, 7 * bar.getHeight() / 15, bar.getWidth(), bar.getHeight() / 15, 0, Screen.originX() + 65, Screen.height - 16, 0);
      Image gauge = GameContext.loadImage("/ui/t18.png");
      drawDigits(graphics, 2, 0, encodeSymbols(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())), Screen.originX() + 140, Screen.height - 38, 2);
      painter.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 107, Screen.height - 28, 0);
      painter.drawRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0], gauge.getHeight() / 3, 0, Screen.originX() + 107, Screen.height - 28, 0);
      drawDigits(graphics, 2, 0, encodeSymbols(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())), Screen.originX() + 140, Screen.height - 21, 2);
      painter.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 107, Screen.height - 11, 0);
      painter.drawRegion(gauge, 0, 1 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][1] / stats[1][1], gauge.getHeight() / 3, 0, Screen.originX() + 107, Screen.height - 11, 0);
      int offset = 0;
      Image dialogue = null;
      if (activeUnits[active].portrait == 0 && activeUnits[active].name.equals("\u51b7\u6708\u534e")) {
         dialogue = GameContext.loadImage("/ui/duihua1.png");
         painter.drawRegion(dialogue, 0, 0, dialogue.getWidth(), dialogue.getHeight(), Screen.flipTransform(false, false), 0, Screen.height - dialogue.getHeight() - offset, 0);
      } else if (activeUnits[active].portrait != 1 && !activeUnits[active].name.equals("\u7fbd \u58a8")) {
         if (activeUnits[active].portrait == 2 && activeUnits[active].name.equals("\u82cf\u5c0f\u5c0f")) {
            dialogue = GameContext.loadImage("/ui/duihua3.png");
            painter.drawRegion(dialogue, 0, 0, dialogue.getWidth(), dialogue.getHeight(), Screen.flipTransform(false, false), 0, Screen.height - dialogue.getHeight() - offset, 0);
         } else {
            dialogue = GameContext.loadImage("/ui/t47.png");
            painter.drawRegion(dialogue, 0, 0, dialogue.getWidth(), dialogue.getHeight(), Screen.flipTransform(false, false), 0, Screen.height - dialogue.getHeight() - offset, 0);
         }
      } else {
         dialogue = GameContext.loadImage("/ui/duihua2.png");
         painter.drawRegion(dialogue, 0, 0, dialogue.getWidth(), dialogue.getHeight(), Screen.flipTransform(false, false), 0, Screen.height - dialogue.getHeight() - offset, 0);
      }

   }

   static {
      // Starting with an empty array lets drawUnitBars run before loadBattleHeroes without a null check.
      battleHeroes = new Hero[0];
      animStep = 0;
      confirmButton = new SelectionBox("te4", 0, true);
   }
}
