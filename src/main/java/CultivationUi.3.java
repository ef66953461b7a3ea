/*
 * Static screen code for a phone game: a text renderer with inline markup, a
 * character-by-character text reveal, a scrolling text viewer, the title menu, a save-slot
 * chooser, the pause menu, a music prompt and a shop whose entries open a payment form. The
 * classes share static state: textColor, the typing budgets lineWidthLeft and scrollOffset, and
 * the panel geometry that initLayout recomputes. initLayout must run before runMainMenu, because
 * it fills menuActions. Each menu is a blocking loop that polls keys, acts on a confirm, back or
 * move key, clears the keys, redraws, flushes and waits for the next frame.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Shared text drawing helpers, paged text and option dialogs, the title, pause and shop menus and the payment flow.
public class CultivationUi {
    public static int selectedIndex = 0;

    public static int cursorY = -1;

    public static int highlightColor3 = 0xff0000;

    /**
     * Remaining width of the text box in typeText. Each character uses one cell (offset) of it,
     * and it is reset to fontW on a wrap or a new page. In column mode it counts the columns still
     * free.
     */
    public static int lineWidthLeft = 0;

    /**
     * Remaining height of the text box in typeText. Each row or character uses one step of it, and
     * it is reset to fontH. Like lineWidthLeft, it keeps its last value after typeText returns.
     */
    public static int scrollOffset = 0;

    /**
     * In horizontal typing, a wrapped line or new page starts at startX + fontW minus 18 pixels
     * per remaining character, instead of at startX.
     */
    public static boolean verticalText = false;

    /**
     * Read once, when the class is initialized, so a later assignment to Game.screen is not seen
     * here.
     */
    public static Screen renderer = Game.screen;


    /**
     * Default panel: at most 176 wide, 204 high on screens taller than 220, and centred. Java runs
     * these initializers in the order shown, so panelX and panelY see the values above. On a
     * 240x320 screen that gives 176x204 at (32, 58). initLayout overwrites all four.
     */
    public static int panelWidth = Math.min(176, Screen.width);
    public static int panelHeight = Screen.height > 220 ? 204 : Screen.height;
    public static int panelX = (Screen.width - CultivationUi.panelWidth) / 2;
    public static int panelY = (Screen.height - CultivationUi.panelHeight) / 2;


    /**
     * Colour that drawFormattedText starts from. '@' writes black back into it, so that reset
     * lasts across calls, while '#' only changes the Graphics colour.
     */
    public static int textColor = 0;

    /**
     * Top-left of a centred 176x208 area on screens wider than 176; otherwise left at 0.
     */
    private static int originX = 0;
    private static int originY = 0;

    /**
     * Item id last passed to startPayment; it picks the order code and the title.
     */
    static int selectedItem;

    static String currentTitle;
    /**
     * Maps the title-menu cursor position to an action code. The same code picks the frame of the
     * title image. It stays null until initLayout runs.
     */
    private static byte[] menuActions;

    /**
     * runSaveMenu uses only the length of this array (five) to bound its cursor. The switch cases
     * 0 to 4 follow the same order.
     */
    private static final String[] menuLabels = new String[]{"\u5b58\u50a8\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6",
            "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};

    /**
     * The length of six bounds the shop cursor. Shop cases 0 to 5 follow the same order.
     */
    private static final String[] shopLabels = new String[]{"\u793c\u5305", "\u98de\u884c", "\u7ecf\u9a8c", "\u91d1",
            "\u7231\u4e70\u5565\u4e70\u5565", "\u4e70\u91d1"};


    public static int frameCounter = 0;

    public static int frameCounter2 = 0;


    static int rowCount;


    public static int frameCount = 0;


    /**
     * Fills the bottom 59-pixel strip and draws a divider line along its top edge.
     */
    private static void drawBottomBar(Graphics graphics) {
        Game.graphics.setColor(10012579);
        Game.graphics.fillRect(0, Screen.height - 59, Screen.width, 59);
        graphics.setColor(803432);
        graphics.drawLine(0, Screen.height - 59, Screen.width, Screen.height - 59);
    }

    /**
     * Centring moves x by half of the unused width. For example, width 100 and text 60 wide draws
     * from x + 20. Text wider than the box gets a negative shift. Text is always laid out
     * horizontally.
     */
    public static void drawTextAligned(Graphics graphics, int x, int y, int width, String text, boolean centered) {
        if (centered) {
            drawWrappedText(graphics, x + (width - Resources.textWidth(text)) / 2, y, width, text, false);
        } else {
            drawWrappedText(graphics, x, y, width, text, false);
        }
    }


    /**
     * Passes null offsets, so each character goes through the renderer's drawChar.
     */
    public static void drawWrappedText(Graphics graphics, int x, int y, int width, String text, boolean vertical) {
        drawFormattedText(graphics, x, y, width, text, vertical, null);
    }

    // '|' starts a new line, '#' switches to red and '@' back to black; characters outside the clip are skipped.
    private static void drawFormattedText(Graphics graphics, int x, int y, int width, String text, boolean vertical, int[] offsets) {

        // Starts from textColor, so red from a '#' never carries into the next call, but a '@'
        // reset does.
        graphics.setColor(textColor);

        // A clip width or height of zero or less counts as no clip, and the visibility test then
        // uses the whole screen.
        int clipX = Screen.clipWidth > 0 ? Screen.clipX : 0;
        int clipY = Screen.clipHeight > 0 ? Screen.clipY : 0;

        int clipW = Screen.clipWidth > 0 ? Screen.clipWidth : Screen.width;
        int clipH = Screen.clipHeight > 0 ? Screen.clipHeight : Screen.height;


        int cursorX = 0;
        int cursorLine = 0;


        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);

            // '|' adds one line height. In vertical mode cursorLine becomes the x offset, so this
            // moves to the next column to the right.
            if (ch == '|') {
                cursorX = 0;
                cursorLine += Screen.lineHeight;
            } else if (ch == '#') {

                graphics.setColor(0xff0000);

            } else if (ch == '@') {

                textColor = 0;
                graphics.setColor(textColor);
            } else {
                // Wraps only when something is already on the line, so a character wider than the
                // box is still drawn alone and cannot loop forever. The i-- redoes the same
                // character on the new line. With width 24 and 12-pixel characters, the third
                // character has 24 + 12 > 24, so it wraps.
                if (cursorX > 0 && cursorX + Screen.font.charWidth(ch) > width) {
                    cursorX = 0;
                    cursorLine += Screen.lineHeight;
                    i--;
                } else {
                    int drawX;
                    int drawY;
                    // Vertical mode swaps the axes: the advance runs down the screen and each new
                    // line becomes a column further right.
                    if (vertical) {
                        drawX = x + cursorLine;
                        drawY = y + cursorX;
                    } else {
                        drawX = x + cursorX;
                        drawY = y + cursorLine;
                    }

                    // The test box runs from half a glyph above the baseline to two glyph heights
                    // below it. A character that fails the test is not drawn, but the cursor still
                    // advances past it.
                    if (Screen.intersects(clipX, clipY, clipW, clipH, drawX, drawY - Screen.glyphHeight / 2,
                            drawX + Screen.glyphWidth, drawY + Screen.glyphHeight * 2)) {
                        // Only whether offsets is null matters here. Non-null draws a
                        // one-character string with Graphics.drawString.
                        if (offsets != null) {
                            graphics.drawString(new StringBuffer().append("").append(ch).toString(), drawX,
                                    drawY, 0);
                        } else {

                            renderer.drawChar(graphics, ch, drawX, drawY, 0);
                        }
                    }

                    cursorX += Screen.font.charWidth(ch);
                }
            }
        }
    }

    // Types the text one character at a time and waits for a key whenever the box is full;
    // y == 1 lays the characters out in columns from right to left.
    public static void typeText(PlayerState playerState, Graphics graphics, String text, int x, int y, int startX, int startY, int fontW, int fontH, int offset, int step) {
        // No text means nothing is cleared or drawn.
        if (text == null) {
            return;
        }

        // The box must be at least one font line high and as wide as the first character, or the
        // method returns before clearing the screen.
        if (fontH < graphics.getFont().getHeight()) {
            return;
        }

        if (fontW < graphics.getFont().charWidth(text.charAt(0))) {
            return;
        }

        // Both budgets start full. offset is the width of one character cell and step is its
        // height.
        lineWidthLeft = fontW;
        scrollOffset = fontH;

        int curX = startX;
        int curY = startY;


        // Column mode starts in the rightmost column. For example, startX 10, fontW 100 and offset
        // 20 give curX 90.
        if (y == 1) {
            curX = startX + fontW - offset;
        }

        int sleepTime = 0;

        int lineDone = 0;
        Game.graphics.setColor(0);
        // The whole screen is cleared to black through Game.graphics before typing starts.
        Game.graphics.fillRect(0, 0, Screen.width, Screen.height);
        for (int i = 0; i < text.length(); i++) {
            // A non-zero result skips that many characters starting at i without drawing them: i
            // moves by advance - 1 and the loop adds one more.
            int advance = measureChar(text, y, offset, step, i);
            if (advance != 0) {
                i += advance - 1;
                continue;
            }

            if (y == 0) {
                // Row full: use up one row of height and return to the line start. With fontW 100
                // and offset 20, five characters bring the width to 0, which is below 20, so the
                // sixth character wraps.
                if (lineWidthLeft < offset) {
                    scrollOffset -= step;
                    lineWidthLeft = fontW;

                    if (verticalText) {
                        // For example, with three characters left and fontW 100, the line starts
                        // at startX + 46. A long remainder makes this smaller than startX.
                        curX = startX + fontW - text.substring(i, text.length()).length() * 18;
                    } else {
                        curX = startX;
                    }

                    curY += step;
                }
                // Page full: show what is drawn, wait for a key, repaint the player state, clear,
                // and start over at the top. Character i then becomes the first one on the new
                // page. lineDone is cleared so the new page animates again.
                if (scrollOffset < step) {
                    lineDone = 0;

                    renderer.flush();
                    Game.waitForKey();
                    playerState.render(graphics);

                    Game.graphics.setColor(0);
                    Game.graphics.fillRect(0, 0, Screen.width, Screen.height);

                    scrollOffset = fontH;
                    lineWidthLeft = fontW;
                    if (verticalText) {
                        curX = startX + fontW - text.substring(i, text.length()).length() * 18;
                    } else {
                        curX = startX;
                    }
                    curY = startY;
                }
            } else {
                // Column full: move one column to the left and back to the top. Once less than one
                // column of width is left, it turns to a new page that starts again at the
                // rightmost column.
                if (scrollOffset < step) {
                    lineWidthLeft -= offset;
                    scrollOffset = fontH;
                    curY = startY;
                    curX = curX - offset;
                }
                if (lineWidthLeft < offset) {
                    lineDone = 0;

                    renderer.flush();
                    Game.waitForKey();
                    playerState.render(graphics);

                    Game.graphics.setColor(0);
                    Game.graphics.fillRect(0, 0, Screen.width, Screen.height);

                    scrollOffset = fontH;
                    lineWidthLeft = fontW;
                    curX = startX + fontW - offset;
                    curY = startY;
                }
            }


            Screen.pollKeys();
            // A confirm press sets lineDone, so the remaining characters are drawn at once without
            // a pause. It stays set until the next page break.
            if (Screen.isConfirmPressed()) {
                lineDone = 1;
            }

            // Clears the press so it is not counted again for the next character.
            Screen.clearKeys();

            int lightColor = 0xffffff;
            int darkColor = 0x943305;
            if (lineDone == 0) {
                // Reveal the character in three growing steps
                for (int pass = 3; pass > 0; pass--) {
                    // The clip grows with integer division. With offset and step of 16, the passes
                    // show 6, 9 and then 18 pixels of the character, each pass flushed before the
                    // next.
                    Screen.clipTo(graphics, curX - 1, curY - 1, (offset + 2) / pass, (step + 2) / pass);
                    Resources.drawOutlinedText(graphics, text.substring(i, i + 1), curX, curY, darkColor, lightColor, 0);
                    Screen.resetClip(graphics);
                    renderer.flush();
                }

                // 100 ms per animated character; characters drawn at once skip this wait.
                Game.pause(100L);
            } else {
                Resources.drawOutlinedText(graphics, text.substring(i, i + 1), curX, curY, darkColor, lightColor, 0);
            }

            // Horizontal mode moves right and uses width; column mode moves down and uses height.
            if (y == 0) {
                curX += offset;
                lineWidthLeft -= offset;
            } else {
                curY += step;
                scrollOffset -= step;
            }
        }


        // After the last character, shows the confirm button and waits for one more key before
        // returning.
        drawConfirmButton(graphics);
        renderer.flush();
        Game.waitForKey();
    }


    public static void showPagedText(Graphics graphics, String text, boolean leftAligned) {
        graphics.setFont(Screen.font);
        int unused4 = 0;
        // Splits at '|' and wraps each line to the screen width minus 40.
        String[] lines = Resources.splitLines(text, '|', Screen.width - 40);

        // Rows per page: screen height minus 16, divided by the row height. For example, (208 -
        // 16) / 16 = 12.
        int perPage = (Screen.height - 12 - 4) / Screen.rowHeight;
        int firstLine = 0;

        boolean done = false;

        while (!done) {
            Screen.pollKeys();
            drawBackground(graphics, 0 - Screen.marginX(), 0 - Screen.marginY(), Screen.width, Screen.height);
            graphics.setColor(0);
            for (int i = 0; i < perPage; i++) {
                if (firstLine + i >= lines.length) {
                    break;
                }

                // leftAligned draws at x 10, otherwise at x 2. Rows are rowHeight apart, starting
                // at y 10.
                if (leftAligned) {
                    renderer.drawText(graphics, lines[firstLine + i], 10, 10 + i * Screen.rowHeight, 0);
                } else {
                    renderer.drawText(graphics, lines[firstLine + i], 2, 10 + i * Screen.rowHeight, 0);
                }
            }


            drawFlaggedPanel(graphics, 0, 0, Screen.width, Screen.height, false, true, false);


            // Key 1 scrolls up to the first line. Key 16 scrolls down until the last line is in
            // view. Back ends the viewer only in a frame where key 16 is not pressed.
            if (Screen.isKeyPressed(1)) {
                if (firstLine > 0) {
                    firstLine--;
                }
            }

            if (Screen.isKeyPressed(16)) {
                if (firstLine + perPage < lines.length) {
                    firstLine++;
                }
            } else if (Screen.isBackPressed()) {
                done = true;
            }

            Screen.clearKeys();
            renderer.flush();
            // About 60 ms per frame.
            Game.sleep(60L);
        }

    }

    public static void initLayout() {
        // On wide screens the origin centres a 176x208 area, the panel starts 36 below it and 24
        // pixels are left at the bottom. On 240x320 this gives origin (32, 56), panelY 92,
        // panelHeight 208 - 92 - 24 + 56 = 148, panelX 40 and panelWidth 160.
        if (Screen.width > 176) {
            originX = (Screen.width - 176) / 2;
            originY = (Screen.height - 208) / 2;
            panelY = originY + 36;
            panelHeight = 208 - panelY - 24 + originY;
        } else {
            // On narrow screens the origin is not changed here, the panel starts 36 down, and 24
            // pixels are left at the screen bottom.
            panelY = originY + 36;
            panelHeight = Screen.height - panelY - 24;
        }

        panelX = originX + 8;
        panelWidth = Screen.width - panelX * 2;

        // Title-menu order. Each code picks both the action and the title image frame.
        menuActions = new byte[]{0, 1, 2, 3, 4, 6};
    }

    /**
     * Chooses an order code and title from the item id and shows a PayForm in place of the current
     * screen, with a PayListener attached. It always returns false, so the result of the purchase
     * does not come back through this return value.
     */
    public static boolean startPayment(Graphics graphics, int item) {
        selectedItem = item;
        Object unused = null;
        String description = Resources.itemDescriptions[item];
        StringBuffer buf = new StringBuffer();
        buf.append(Resources.itemNames[item]);
        // Item 4 uses text 28 only when useAlternateNotice is set. Every other case uses text 2.
        if (Resources.useAlternateNotice) {
            if (item == 4) {
                buf.append(Resources.text((byte) 28));
            } else {
                buf.append(Resources.text((byte) 2));
            }
        } else {
            buf.append(Resources.text((byte) 2));
        }

        String code;
        // Item ids map to codes: 16 is 01, 14 is 02, 7 is 03, 0 is 04, 15 is 05, 1 is 06 and 13 is
        // 07. Any other id gets 00 and the default title.
        if (selectedItem == 16) {
            code = "01";
            currentTitle = "\u5341\u5143\u5927\u793c\u5305";
        } else if (selectedItem == 14) {
            code = "02";
            currentTitle = "\u771f\u5143";
        } else if (selectedItem == 7) {
            code = "03";
            currentTitle = "\u5fa1\u5251\u98de\u884c";
        } else if (selectedItem == 0) {
            code = "04";
            currentTitle = "\u56db\u500d\u7ecf\u9a8c";
        } else if (selectedItem == 15) {
            code = "05";
            currentTitle = "\u6b65\u6b65\u9ad8\u5347";
        } else if (selectedItem == 1) {
            code = "06";
            currentTitle = "\u91d1\u94b1";
        } else if (selectedItem == 13) {
            code = "07";
            currentTitle = "\u6740\u6b7b\u5168\u90e8\u654c\u4eba";
        } else {
            code = "00";
            currentTitle = "\u8fc7\u5173\u5fc5\u5907";
        }
        // The displayable shown at the moment is passed to the form, together with the code, title
        // and the item's description.
        PayForm payForm = new PayForm(GameMIDlet.instance, GameMIDlet.display().getCurrent(), "171", "005",
                code, "000", 2, currentTitle, description, "13900000000");
        Display.getDisplay(GameMIDlet.instance).setCurrent(payForm);
        payForm.setPayListener(new PayListener());
        Game.scene.resetInput();
        return false;
    }

    public static void runMainMenu(Graphics graphics) {
        int index = 0;
        boolean finished = false;
        int idle = 0;
        int unusedA = 0;
        int unusedB = 0;
        int unusedC = 0;
        int unusedD = 0;
        Object unused4 = null;
        while (!finished) {
            Screen.pollKeys();
            idle++;

            if (Screen.isConfirmPressed()) {
                // The action is chosen by the code stored in menuActions at the cursor, not by the
                // cursor itself, so initLayout sets the menu order; with its table only codes 0 to
                // 4 and 6 are reachable.
                switch (menuActions[index]) {
                    // Only a new game, a successful load or a confirmed quit sets finished.
                    // Settings and the two text viewers return to the menu.
                    case 0:
                        Game.startNewGame();
                        finished = true;
                        continue;
                    case 1:
                        if (Game.loadGame()) {
                            finished = true;
                        }
                        continue;
                    case 2:
                        Game.openSettings();
                        continue;
                    case 3:
                        showPagedText(graphics, Resources.text((byte) 0), false);
                        continue;
                    case 4:
                        showPagedText(graphics, Resources.text((byte) 1), true);
                        continue;
                    case 5:
                        finished = Resources.confirm(Resources.text((byte) 20), true);
                        if (finished) {
                            Game.quit();
                        }
                        continue;
                    case 6:
                        if (confirmPrompt(Game.graphics, "\u662f\u5426\u9000\u51fa\u6e38\u620f", true)) {
                            finished = true;
                            Game.quit();
                        }
                        continue;
                    case 9:
                        finished = Resources.confirm(Resources.text((byte) 29), true);
                        if (finished) {
                            Game.quit();
                        }
                        continue;
                    case 10:
                        finished = Resources.confirm(Resources.text((byte) 21), true);
                        if (finished) {
                            Game.quit();
                        }
                        continue;
                    case 11:
                        finished = Resources.confirm(Resources.text((byte) 22), true);
                        if (finished) {
                            Game.quit();
                        }
                        continue;
                    case 12:
                        finished = Resources.confirm(Resources.text((byte) 23), true);
                        if (finished) {
                            Game.quit();
                        }
                        continue;
                }
                // After a confirm, continue goes straight to the next poll. That frame skips
                // clearKeys, drawing and nextFrame.
                continue;
            }

            // Codes 65 and 20 move the cursor back and forward, wrapping at both ends. The back
            // key itself does nothing here.
            if (!Screen.isBackPressed()) {
                if (Screen.isKeyPressed(65)) {
                    idle = 0;
                    if (index > 0) {
                        index--;
                    } else {
                        index = menuActions.length - 1;
                    }
                } else if (Screen.isKeyPressed(20)) {
                    idle = 0;
                    if (index < menuActions.length - 1) {
                        index++;
                    } else {
                        index = 0;
                    }
                }
            }

            Screen.clearKeys();

            // The title image holds 11 stacked frames, one per menu entry
            Image background = Game.loadImage("/ui/fengmian4.png");
            int imgWidth = background.getWidth();
            // Each frame is one eleventh of the image height, with any remainder ignored.
            int frameHeight = background.getHeight() / 11;
            int centerX = Screen.width / 2;
            int unusedE = 0;
            // The entry frame is centred horizontally at bottomY, which is one frame height above
            // the screen bottom. The loading image is drawn first, centred on the screen, because
            // anchor 3 is HCENTER|VCENTER.
            int bottomY = Screen.height - frameHeight;

            Image loading = Game.loadImage("/ui/load.png");
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);

            graphics.drawImage(loading, Screen.width / 2, Screen.height / 2, 3);
            // The source row is 1 + action * frameHeight, so the action code, not the cursor
            // index, picks the frame. For example, with frameHeight 30, code 6 reads from y 181.
            renderer.drawRegion(background, 0, 1 + menuActions[index] * frameHeight, imgWidth, frameHeight, 0,
                            centerX,
                            bottomY, 3);

            renderer.flush();

            Game.nextFrame();
        }

        // Runs only after the loop ends; it clears the loot table and then sets scene 0 and phase
        // 2.
        clearLootTable();

        Game.setScene(0);
        Game.setPhase(2);
    }

    public static int chooseSaveSlot(boolean load, boolean[] used, String[] names, String[] details) {
        String[] slotNames = new String[names.length];
        String[] slotDetails = new String[names.length];
        int unusedF = 0;
        // details goes into the first text array and names into the second, the reverse of the
        // parameter order.
        for (int i = 0; i < names.length; i++) {
            slotNames[i] = details[i];
            slotDetails[i] = names[i];
        }
        // The chooser opens on the slot used last.
        int slot = Game.lastSlot;
        Graphics screenGraphics = Game.graphics;
        while(true){
            slot = drawSaveLoadMenu(Game.graphics, slot,
                    new StringBuffer().append(load ? "\u8bfb\u53d6" : "\u4fdd\u5b58").append("\u8bb0\u5f55").toString(),
                    slotNames, slotDetails, true);
            // A negative result comes from drawSaveLoadMenu and is returned as it is.
            if(slot < 0) return slot;
            // If used[slot] is true, a load is refused with a tip and the chooser opens again,
            // while a save goes ahead. If it is false, a save needs a yes from showMessage, while
            // a load goes ahead.
            if (used[slot]) {
                if (load) {
                    showTipDialogNarrow(screenGraphics, "\u5f53\u524d\u8bb0\u5f55\u4e3a\u7a7a", 0, 0);
                    continue;
                }
            } else if (!load && !showMessage(screenGraphics, "\u662f\u5426\u8986\u76d6\u5f53\u524d\u8bb0\u5f55\uff1f")) {
                continue;
            }
            return slot;
        }
    }


    /**
     * Pause menu. It ends on back, on entry 3, after a successful load, or after a confirmed quit,
     * and it always returns false.
     */
    public static boolean runSaveMenu(Graphics graphics, PlayerState playerState) {
        int index = 0;
        int firstVisible = 0;
        int count = menuLabels.length;
        boolean done = false;
        int idle = 0;
        while (!done) {
            Screen.pollKeys();
            idle++;

            if (Screen.isConfirmPressed()) {
                // Here the cursor index itself picks the action; menuActions is not used.
                switch (index) {
                    case 0:
                        // While playerMode is 8, saving and loading are blocked, with a tip passed
                        // 20 and 1 instead of 10 and 0.
                        if (Game.playerMode == 8) {
                            showTipDialog(Game.graphics, "\u5143\u5a74\u4e2d\u4e0d\u53ef\u5b58\u50a8\u8fdb\u5ea6", 20, 1);
                            break;
                        }
                        // A negative result from saveGame shows a different tip instead of the
                        // success tip.
                        if (Game.saveGame(1) > -1) {
                            showTipDialog(graphics, "\u5b58\u6863\u5b8c\u6210!", 10, 0);
                            break;
                        }
                        showTipDialog(graphics, "\u653e\u5f03\u5b58\u6863!", 10, 0);
                        break;

                    case 1:
                        if (Game.playerMode == 8) {
                            showTipDialog(Game.graphics, "\u5143\u5a74\u4e2d\u4e0d\u53ef\u8bfb\u53d6\u8fdb\u5ea6", 20, 1);
                            break;
                        }
                        if (Game.loadGame()) {
                            Game.resumeAfterLoad();
                            done = true;
                        }
                        break;

                    case 2:
                        askMusicSetting(graphics);
                        break;

                    case 3:
                        done = true;
                        break;

                    case 4:
                        if (showMessage(graphics, "\u662f\u5426\u9000\u51fa\u6e38\u620f?")) {
                            // Changes the game state and closes the pause menu only when
                            // showMessage returns true.
                            Game.changeState(0, -1, -1, -1);
                            done = true;
                        }
                        break;
                }

                // Runs after every confirm, whether or not the action did anything.
                Game.scene.resetInput();
            } else {
                if (Screen.isBackPressed()) {
                    done = true;
                    continue;
                }


                // Key 1 moves up and key 16 moves down, each wrapping to the other end.
                if (Screen.isKeyPressed(1)) {
                    idle = 0;

                    if (index > 0) {
                        if (--index < firstVisible) {
                            firstVisible--;
                        }
                    } else {
                        index = menuLabels.length - 1;
                        firstVisible = menuLabels.length - count;
                    }

                } else if (Screen.isKeyPressed(16)) {
                    idle = 0;

                    if (index < menuLabels.length - 1) {
                        index++;

                        if (index >= firstVisible + count) {
                            firstVisible++;
                        }
                    } else {
                        index = 0;
                        firstVisible = 0;
                    }
                }
            }


            // Drawn after input handling, so the highlight matches the index already updated this
            // frame.
            drawHeader(graphics, 5);
            drawMenuList(graphics, index);
            drawFlaggedPanel(graphics, Screen.marginX(), Screen.height - Screen.marginY(), Screen.width - Screen.marginX() * 2, 0, true, true, false);

            Screen.clearKeys();

            renderer.flush();
            Game.nextFrame();
        }
        return false;
    }

    public static void askMusicSetting(Graphics graphics) {
        boolean done = false;
        while (!done) {
            Screen.pollKeys();

            // The question is drawn on every pass. Confirm turns music on and plays the stored
            // track and loop setting; back turns it off and stops playback. Any other key keeps
            // the loop running.
            showMessage(graphics, "\u662f\u5426\u5f00\u542f\u97f3\u4e50");
            if (Screen.isConfirmPressed()) {
                Resources.musicOn = true;
                Resources.playMusic(Resources.musicTrack, Resources.musicLoop);
                done = true;
            } else if (Screen.isBackPressed()) {
                Resources.musicOn = false;
                Resources.stopMusic();
                done = true;
            }

            Screen.clearKeys();
            renderer.flush();

            Game.sleep(60L);
        }
    }

    /**
     * Draws a 176-wide frame at the screen margins. It has a 20-high title bar with the title
     * image, a body that starts 21 pixels down, and nested one-pixel lines in several colours
     * along each edge.
     */
    private static void drawFrameBox(Graphics graphics) {
        graphics.setColor(3427911);
        graphics.fillRect(Screen.marginX(), Screen.marginY() + 21, Screen.frameWidth(), Screen.frameHeight() - 21);
        Image title = Game.loadImage("/ui/XUI_Word2.png");
        graphics.setColor(5935983);
        graphics.fillRect(Screen.marginX(), Screen.marginY(), 176, 20);
        renderer.drawImage(title, (Screen.width / 2) + 2, Screen.marginY() + 2, 0, 17);

        graphics.setColor(0);
        graphics.drawLine(Screen.marginX(), Screen.marginY() + 20, Screen.marginX() + 175, Screen.marginY() + 20);
        graphics.drawLine(Screen.marginX(), Screen.marginY() + Screen.frameHeight(), Screen.marginX() + 175, Screen.marginY() + Screen.frameHeight());
        graphics.drawLine(Screen.marginX(), Screen.marginY() + 20, Screen.marginX(), Screen.marginY() + Screen.frameHeight());
        graphics.drawLine(Screen.marginX() + 175, Screen.marginY() + 20, Screen.marginX() + 175, Screen.marginY() + Screen.frameHeight());

        graphics.setColor(803432);
        graphics.drawLine(Screen.marginX(), Screen.marginY() + 21, Screen.marginX() + 175, Screen.marginY() + 21);
        graphics.drawLine(Screen.marginX(), Screen.marginY() + Screen.frameHeight() - 1, Screen.marginX() + 175, Screen.marginY() + Screen.frameHeight() - 1);
        graphics.drawLine(Screen.marginX() + 2, Screen.marginY() + 20, Screen.marginX() + 2, Screen.marginY() + Screen.frameHeight());
        graphics.drawLine(Screen.marginX() + 173, Screen.marginY() + 20, Screen.marginX() + 173, Screen.marginY() + Screen.frameHeight());

        graphics.setColor(3427911);
        graphics.drawLine(Screen.marginX(), Screen.marginY() + 22, Screen.marginX() + 175, Screen.marginY() + 22);
        graphics.drawLine(Screen.marginX(), Screen.marginY() + Screen.frameHeight() - 2, Screen.marginX() + 175, Screen.marginY() + Screen.frameHeight() - 2);

        graphics.setColor(6981745);
        graphics.drawLine(Screen.marginX() + 1, Screen.marginY() + 20, Screen.marginX() + 1, Screen.marginY() + Screen.frameHeight());
        graphics.drawLine(Screen.marginX() + 174, Screen.marginY() + 20, Screen.marginX() + 174, Screen.marginY() + Screen.frameHeight());

        graphics.setColor(12968140);
        graphics.drawLine(Screen.marginX(), Screen.marginY() + 23, Screen.marginX() + 175, Screen.marginY() + 23);
        graphics.drawLine(Screen.marginX(), Screen.marginY() + Screen.frameHeight() - 3, Screen.marginX() + 175, Screen.marginY() + Screen.frameHeight() - 3);
        graphics.drawLine(Screen.marginX() + 3, Screen.marginY() + 20, Screen.marginX() + 3, Screen.marginY() + Screen.frameHeight());
        graphics.drawLine(Screen.marginX() + 172, Screen.marginY() + 20, Screen.marginX() + 172, Screen.marginY() + Screen.frameHeight());

        graphics.setColor(2115671);
        graphics.drawLine(Screen.marginX(), Screen.marginY() + 24, Screen.marginX() + 175, Screen.marginY() + 24);
        graphics.drawLine(Screen.marginX(), Screen.marginY() + Screen.frameHeight() - 4, Screen.marginX() + 175, Screen.marginY() + Screen.frameHeight() - 4);
    }

    public static void runShopMenu(Graphics graphics, PlayerState playerState, int unusedG) {
        int index = 0;
        int firstVisible = 0;
        int count = shopLabels.length;
        boolean done = false;
        int idle = 0;

        while (!done) {

            // The player state updates every frame, before input is read, even while the shop is
            // open.
            playerState.update(graphics);
            Screen.pollKeys();
            idle++;


            if (Screen.isConfirmPressed()) {
                switch (index) {
                    case 0:
                        // The gift can be bought only when it is not claimed yet and totalSpent is
                        // at least 10.
                        if (Game.giftClaimed) {
                            showTipDialog(graphics, "\u5df2\u7ecf\u9886\u53d6\u793c\u5305|\u4e0d\u80fd\u91cd\u590d\u9886\u53d6", 10, 0);
                        } else if (Game.totalSpent >= 10) {
                            startPayment(graphics, 16);
                        } else {
                            showTipDialog(graphics, "\u6d88\u8d39\u4e0d\u8db3|\u65e0\u6cd5\u9886\u53d6", 10, 0);
                        }
                        break;
                    case 1:
                        startPayment(graphics, 14);
                        break;

                    case 2:
                        // When screenSize[0] is below 320, the flying item is never sold, the flag
                        // is cleared and a tip is shown instead.
                        if (Game.screenSize[0] < 320) {
                            Game.flyingUnlocked = false;
                            showTipDialog(graphics, "\u6682\u65f6\u4e0d\u7528\u8d2d\u4e70|9\u952e\u89e6\u5c4f\u624b\u673a\u70b9\u51fb\u53f3\u4e0a\u89d2|\u53ef\u4f7f\u7528", 10,
                                    0);
                        } else if (Game.flyingUnlocked) {
                            showTipDialog(graphics, "\u5df2\u7ecf\u5b66\u4f1a\u98de\u4ed9|\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70", 10, 0);
                        } else {
                            startPayment(graphics, 7);
                        }
                        break;

                    case 3:
                        // A multiplier above 3 counts as already bought.
                        if (Game.expMultiplier > 3) {
                            showTipDialog(graphics, "\u591a\u500d\u7ecf\u9a8c\u5df2\u7ecf\u5f00\u542f|\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70", 10, 0);
                        } else {
                            startPayment(graphics, 0);
                        }
                        break;

                    case 4:
                        startPayment(graphics, 15);
                        break;

                    case 5:
                        startPayment(graphics, 1);
                        break;
                }


                Game.scene.resetInput();
            } else {
                if (Screen.isBackPressed()) {
                    done = true;
                    continue;
                }

                // Up stops at the first entry and scrolls the list when the cursor goes above
                // firstVisible. Neither direction wraps.
                if (Screen.isKeyPressed(1)) {
                    if (index > 0) {
                        index--;


                        int unusedH = 0;

                        if (index < firstVisible) {
                            firstVisible--;
                        }

                        idle = 0;
                    }
                } else if (Screen.isKeyPressed(16)) {
                    idle = 0;

                    if (index < count - 1) {
                        index++;
                        // The list scrolls once the cursor is more than two rows below
                        // firstVisible. For example, with firstVisible 0, moving from index 2 to 3
                        // gives 3 - 1 - 0 = 2 > 1, so firstVisible becomes 1.
                        if (index - 1 - firstVisible > 1 && firstVisible < count - 1) {
                            firstVisible++;
                        }
                        idle = 0;
                    }
                }

            }


            // Drawn in layers: the scene, then the frame, the list and the bottom panel, each
            // covering the one before.
            Game.scene.draw(graphics);
            drawFrameBox(graphics);
            drawScrollableList(graphics, index, firstVisible, count);
            drawFlaggedPanel(graphics, Screen.marginX(), Screen.height - Screen.marginY(), Screen.width - Screen.marginX() * 2, 0, true, true, false);

            Screen.clearKeys();
            renderer.flush();
            Game.nextFrame();
        }
    }

}
