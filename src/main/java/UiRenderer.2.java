import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiRenderer {
    public static int prevHp = 0;
    public static int prevMp = -1;
    public static int itemNameColor = 0xEEDFC0;
    public static int hpColor = 0xFF0000;
    public static int textColor = 0x29281D;
    public static int darkLevel = 0;
    public static int defaultSe = 0;

    public static Screen painter = GameContext.screen;

    private static final String[] iconPaths = new String[] {
        "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
        "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"
    };
    private static final String[] fallbackIconPaths = new String[] {
        "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
        "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"
    };

    /**
     * Screens taller than 220 are clamped to 204, otherwise the real height is used. For example,
     * 320 gives 204 and 208 gives 208.
     */
    public static int clampedHeight = (Screen.height > 220) ? 204 : Screen.height;

    private static final String[] menuLabels = new String[] {
        "\u5b58\u50a8\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6", "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"
    };
    private static final int[]  attrColors = new int[] { 0xF5F3DD, 0x5F5D4B, 0xF5F3DD };


    public static SelectionBox labelFont = new SelectionBox("te3", 0, true);



    public static boolean showConfirmDialog(Graphics dialogGraphics, String question, boolean colorEnabled) {
        int dialogX = 0;
        int textOffsetY = 0;
        int downArrowShift = 0;
        int upArrowShift = 0;
        int frameWidth = (Screen.width > 220) ? 176 : Screen.width;
        // The height also depends on the width. Any screen wider than 220 uses the fixed 176x208
        // frame, whatever its real height.
        int frameHeight = (Screen.width > 220) ? 208 : Screen.height;

        // A width of exactly 200 or 250 matches no branch, so the dialog keeps x 0 and no arrow
        // shifts.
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
        // The default padding leaves 176 - 20 = 156 pixels on a wide screen.
        int dialogWidth = frameWidth - 2 * paddingX;
        // For a 208-high frame: dialogY 20, titleHeight 104, marginY 26.
        int dialogY = frameHeight / 10;
        int titleHeight = frameHeight / 2;
        int marginY = frameHeight / 8;
        Image dialogFrameImage = GameContext.loadImage("/quitAsk.png");
        boolean confirmed = false;
        boolean exit = false;
        // The background and button labels are painted once before the loop. After that they are
        // repainted only when the page scrolls.
        GameContext.canvasGraphics.setColor(0);
        GameContext.canvasGraphics.fillRect(0, 0, Screen.width, Screen.height);

        GameContext.canvasGraphics.drawImage(dialogFrameImage, Screen.width >> 1, Screen.height >> 1, 3);


        GameContext.canvasGraphics.setColor(255, 255, 255);

        // 再画“确定/取消”文字
        GameContext.canvasGraphics.drawString("\u786e\u5b9a", 5, Screen.height - 25, 0);
        GameContext.canvasGraphics.drawString("\u53d6\u6d88", Screen.width - 35, Screen.height - 25, 0);

        // Lines wrap 25 pixels narrower than the dialog, so 131 pixels when the frame is 176 wide.
        String[] lines = TextUtil.wrap(question, '|', dialogWidth - 25);
        // This is how many whole lines fit in titleHeight. With a 104-pixel title and a 16-pixel
        // line it is 6.
        int pageSize = titleHeight / Screen.lineHeight;
        int offset = 0;


        while (!exit) {
            Screen.capture();

            int adoffsetY = 0;

            if (Screen.width > 180) {
                adoffsetY = -15;
            } else {
                adoffsetY = 35;
            }

            dialogGraphics.setColor(textColor);
            if (lines.length < pageSize) {
                // 居中布局
                int startY = dialogY + marginY + (pageSize - lines.length) / 2 * Screen.lineHeight;
                for (int i = 0; i < lines.length; i++) {
                    if (colorEnabled) {
                        // The red color stays set for every later line in this frame. It is reset
                        // to textColor only when the next frame starts.
                        if (lines[i].endsWith("#0xff0000")) {
                            dialogGraphics.setColor(0xFF0000);
                        }
                        painter.drawText(dialogGraphics, lines[i],
                                      Screen.width / 2, startY + i * Screen.lineHeight + 20 - adoffsetY, 17);
                    } else {
                        painter.drawText(dialogGraphics, lines[i],
                                      Screen.width / 2, startY + i * Screen.lineHeight + 30 - adoffsetY, 17);
                    }
                }
            } else {
                int startY = dialogY + marginY;
                for (int i = 0; i < pageSize; i++) {
                    if (colorEnabled) {
                        if (lines[offset + i].endsWith("#0xff0000")) {
                            dialogGraphics.setColor(0xFF0000);
                        }
                        painter.drawText(dialogGraphics, lines[offset + i],
                                      Screen.width / 2, startY + i * Screen.lineHeight + 30 - adoffsetY - textOffsetY, 17);
                    }
                    else painter.drawText(dialogGraphics, lines[offset + i],
                                      Screen.width / 2, startY + i * Screen.lineHeight + 30 - adoffsetY, 17);
                }

                // 上箭头
                if (offset > 0) {
                    drawArrows(dialogGraphics, 10 + dialogX, dialogY + 14 - adoffsetY + upArrowShift, dialogWidth, marginY * 2 + titleHeight - 8, 2, false);
                    // After key 1 lowers offset, the frame and labels are repainted for the new
                    // page.
                    if (Screen.isKeyDown(1)) {
                        offset--;
                        GameContext.canvasGraphics.setColor(0);
                        GameContext.canvasGraphics.fillRect(0, 0, Screen.width, Screen.height);

                        GameContext.canvasGraphics.drawImage(dialogFrameImage, Screen.width >> 1, Screen.height >> 1, 3);


                        GameContext.canvasGraphics.setColor(255, 255, 255);
                        GameContext.canvasGraphics.drawString("\u786e\u5b9a", 5, Screen.height - 25, 0);
                        GameContext.canvasGraphics.drawString("\u53d6\u6d88", Screen.width - 30, Screen.height - 25, 0);
                    }
                }
                // 下箭头
                if (offset < lines.length - pageSize) {
                    drawArrows(dialogGraphics, 10 + dialogX, dialogY + 14 - adoffsetY + 35 - textOffsetY - downArrowShift, dialogWidth, marginY * 2 + titleHeight - 8, 4, false);
                    if (Screen.isKeyDown(16)) {
                        offset++;
                        GameContext.canvasGraphics.setColor(0);
                        GameContext.canvasGraphics.fillRect(0, 0, Screen.width, Screen.height);

                        GameContext.canvasGraphics.drawImage(dialogFrameImage, Screen.width >> 1, Screen.height >> 1, 3);


                        GameContext.canvasGraphics.setColor(255, 255, 255);
                        GameContext.canvasGraphics.drawString("\u786e\u5b9a", 5, Screen.height - 25, 0);
                        GameContext.canvasGraphics.drawString("\u53d6\u6d88", Screen.width - 30, Screen.height - 25, 0);
                    }
                }


            }
            // 确定/取消
            if (Screen.isOkPressed()) {
                confirmed = true;
                exit = true;
            } else if (Screen.isCancelPressed()) {
                confirmed = false;
                exit = true;
            }


            // This runs after every key check of the frame, so each press is acted on once.
            Screen.updateState();

            painter.flush();

            GameContext.flushFrame();
        }


        return confirmed;
    }

    private static boolean showTradeDialog(Graphics tradeGraphics, int tradeType, Item item) {
        int tradeFrameWidth = 160;
        int tradeFrameHeight = 146;
        Image tradeFrameImage = GameContext.loadCachedImage("/ui/tip.png");
        int tradeFrameX = (Screen.width - tradeFrameWidth) >> 1;
        int tradeFrameY = (Screen.height - tradeFrameHeight) >> 1;
        int tradeButtonLabelY = 26;
        Inventory tradeInventory = GameContext.inventory;
        int tradeOffsetX = 0;
        int tradeOffsetY = 0;
        // The type codes overlap. 0 and 1 are sell-like and 0, 2 and 4 are buy-like, so type 0 is
        // both: it is priced by sellValue, pays gold and removes items from the bag. Type 1 pays
        // gold but adds to the bag. Types 3 and 5 are neither, so they are bought at buyPrice and
        // use mode 1.
        boolean isSellLikeAction = tradeType == 0 || tradeType == 1;
        boolean isBuyLikeAction = tradeType == 2 || tradeType == 0 || tradeType == 4;
        int tradeMode = isBuyLikeAction ? 0 : 1;
        String tradeTitle = ((isSellLikeAction) ? "\u5356\u51fa" : (tradeType == 4) ? "\u6536\u85cf" : "") + item.name;
        // Integer division. For example, buyPrice 250 with priceScale 100 gives 2. A priceScale of
        // 0 throws ArithmeticException.
        int unitPrice = isSellLikeAction ? (int) item.sellValue : (item.buyPrice / GameContext.priceScale);

        int maxQuantity = tradeInventory.getStock(item.itemId, tradeMode, isSellLikeAction);
        // Only buy-like trades stop on zero stock. Sell-like trades open even when stock is 0 or
        // less, and the quantity still starts at 1.
        if (!isSellLikeAction && maxQuantity <= 0) {
            showMessageBox(tradeGraphics, "\u5df2\u7ecf\u8fbe\u5230\u6700\u5927\u6570\u91cf", 10, (tradeType == 5) ? 3 : 2);
            return false;
        }

        int selectedQuantity = 1;
        // The digit arrays are re-encoded only when the quantity changes, and every frame draws
        // the cached arrays.
        byte[] quantityDigits = encodeSymbols(selectedQuantity + "");
        byte[] totalDigits = encodeSymbols(unitPrice * selectedQuantity + "");
        boolean tradeConfirmed = false;
        boolean tradeDialogClosed = false;

        while (!tradeDialogClosed) {
            Screen.capture();
            // Keys 1 and 64 lower the quantity, and keys 16 and 4 raise it. The value stays
            // between 1 and maxQuantity. The else-if chain takes at most one key per frame.
            if (Screen.isKeyDown(1)) {
                if (selectedQuantity > 1) {
                    selectedQuantity--;
                    quantityDigits = encodeSymbols(selectedQuantity + "");
                    totalDigits = encodeSymbols(unitPrice * selectedQuantity + "");
                }
            } else if (Screen.isKeyDown(16)) {
                if (selectedQuantity < maxQuantity) {
                    selectedQuantity++;
                    quantityDigits = encodeSymbols(selectedQuantity + "");
                    totalDigits = encodeSymbols(unitPrice * selectedQuantity + "");
                }
            } else if (Screen.isKeyDown(64)) {
                if (selectedQuantity > 1) {
                    selectedQuantity--;
                    quantityDigits = encodeSymbols(selectedQuantity + "");
                    totalDigits = encodeSymbols(unitPrice * selectedQuantity + "");
                }
            } else if (Screen.isKeyDown(4)) {
                if (selectedQuantity < maxQuantity) {
                    selectedQuantity++;
                    quantityDigits = encodeSymbols(selectedQuantity + "");
                    totalDigits = encodeSymbols(unitPrice * selectedQuantity + "");
                }
            } else if (Screen.isFirePressed()) {
                if (isSellLikeAction) {
                    tradeInventory.gold += (unitPrice * selectedQuantity);
                    if (tradeMode == 0) {
                        tradeInventory.removeFromBag(item.itemId, selectedQuantity);
                    } else {
                        tradeInventory.addToBag(item.itemId, selectedQuantity);
                    }
                } else {
                    if (tradeInventory.gold < unitPrice * selectedQuantity) {
                        showMessageBox(tradeGraphics, "\u60a8\u7684\u94b1\u4e0d\u591f", 10, 2);
                        return false;
                    }
                    if (tradeMode == 0) {
                        tradeInventory.removeStock(item.itemId, selectedQuantity);
                    } else {
                        tradeInventory.addStock(item.itemId, selectedQuantity);
                    }
                    // Gold is taken after the stock change. Both happen only after the gold check
                    // has passed.
                    tradeInventory.gold -= (unitPrice * selectedQuantity);
                    maxQuantity = tradeInventory.getStock(item.itemId, tradeMode, isSellLikeAction);
                    showMessageBox(tradeGraphics, "\u4ea4\u6613\u6210\u529f!", 10, (tradeType == 5) ? 3 : 0);
                }

                tradeConfirmed = true;
                tradeDialogClosed = true;
            } else if (Screen.isCancelPressed()) {
                tradeConfirmed = false;
                tradeDialogClosed = true;
            }
            // State is updated before drawing, so this frame already shows the new quantity.
            Screen.updateState();
            // Type 4 uses a compact layout with the title, a raise arrow and the quantity. It does
            // not show the total.
            if (tradeType == 4) {
                tradeGraphics.setColor(0x29281D);
                painter.drawText(tradeGraphics, tradeTitle, tradeFrameX + 80, tradeFrameY + 13 + 30, 3);

                int quantityY = tradeFrameY + 10;
                // The arrow is shown only while the quantity can still go up.
                if (selectedQuantity < maxQuantity) {
                    drawArrows(tradeGraphics, tradeFrameX + 25, quantityY + 36, 50, 0, 4, (tradeType == 5));
                }
                tradeGraphics.setColor(117, 42, 0);
                tradeGraphics.fillRect(tradeFrameX + 60, quantityY + 48, 40, 20);
                tradeGraphics.setColor(226, 194, 112);
                tradeGraphics.fillRect(tradeFrameX + 61, quantityY + 49, 38, 18);
                drawDigits(tradeGraphics, 0, 0, quantityDigits, tradeFrameX + 80, quantityY + 53, 2);
            } else {
                drawPanelFrame(tradeGraphics, 43, 43, 144, 144);
                // The whole panel shifts 5 pixels right and 90 pixels up. Every x below subtracts
                // tradeOffsetX and every y subtracts tradeOffsetY.
                tradeOffsetX = -5;
                tradeOffsetY = 90;

                drawArrowPair(tradeGraphics, Screen.width / 2 - 56 - tradeOffsetX, Screen.height / 2 + 9 - tradeOffsetY, 113, 121, true, true, false);

                tradeGraphics.setColor(0x29281D);
                painter.drawText(tradeGraphics, tradeTitle, Screen.width / 2 + 4 - tradeOffsetX, Screen.height / 2 + 45 - tradeOffsetY, 3);

                painter.drawText(tradeGraphics, "\u6570\u91cf", Screen.width / 2 - 60 + 58 - 32 - tradeOffsetX, Screen.height / 2 + 68 - tradeOffsetY, 0);
                drawDigits(tradeGraphics, 3, 0, quantityDigits, Screen.width / 2 - 58 + 110 - 32 - tradeOffsetX, Screen.height / 2 + 70 - tradeOffsetY, 2);
                // One tip image is drawn plain and mirrored on either side of the quantity.
                painter.drawImageRegion(tradeFrameImage, 0, 0, tradeFrameImage.getWidth(), tradeFrameImage.getHeight(), Screen.getFlip(false, false), Screen.width / 2 - 56 + 90 - 32 - tradeOffsetX, Screen.height / 2 + 69 - tradeOffsetY, 0);
                painter.drawImageRegion(tradeFrameImage, 0, 0, tradeFrameImage.getWidth(), tradeFrameImage.getHeight(), Screen.getFlip(true, false), Screen.width / 2 - 56 + 120 - 32 - tradeOffsetX, Screen.height / 2 + 69 - tradeOffsetY, 0);
                painter.drawText(tradeGraphics, "\u91d1\u94b1", Screen.width / 2 - 60 + 58 - 32 - tradeOffsetX, Screen.height / 2 + 88 - tradeOffsetY, 0);
                drawDigits(tradeGraphics, 0, 0, totalDigits, Screen.width / 2 - 56 + 110 - 32 - tradeOffsetX, Screen.height / 2 + 90 - tradeOffsetY, 2);
            }


            painter.flush();
            GameContext.flushFrame();
        }

        return tradeConfirmed;
    }

    private static void drawMessagePanel(Graphics panelGraphics, String message, boolean centered, boolean hasCancel) {
        int panelWidth = 160;
        int panelHeight = 146;
        int panelX = (Screen.width - panelWidth) >> 1;
        int panelY = (Screen.height - panelHeight) >> 1;
        int lineHeight = 22;
        int textX = Screen.width / 2;
        int textY = Screen.height / 2;


        drawPanelFrame(panelGraphics, 12, 40, 163, 184);

        // A null message draws only the frame.
        if (message != null) {
            panelGraphics.setColor(0);
            String[] lines = TextUtil.wrap(message, '|', 135);
            for (int i = 0; i < lines.length; i++) {
                // When centered, line 0 sits one row above the screen center and later lines step
                // down 22 pixels.
                if (centered) painter.drawText(panelGraphics, lines[i], textX, textY + (i - 1) * lineHeight, 3);
                else painter.drawText(panelGraphics, lines[i], panelX + 10, panelY + 11 + 9 + i * lineHeight, 6);
            }
        }


    }

    public static boolean showMessage(Graphics messageGraphics, String message) {
        drawMessagePanel(messageGraphics, message, true, false);
        // The arrow pair spans the screen width minus both side offsets, drawn at the bottom edge.
        drawArrowPair(messageGraphics, Screen.getOffsetX(), Screen.height - Screen.getOffsetY(), Screen.width - Screen.getOffsetX() * 2, 0, true, true, false);
        painter.flush();
        // This blocks in waitForInput after one flush and returns its result.
        return waitForInput(false);
    }

    public static void showListDialog(Graphics listGraphics, String title, String content, boolean closeOnSelect) {
        int listWidth = 160;
        int lineHeight = 24;
        // Text wraps at the full 160-pixel list width.
        String[] lines = TextUtil.wrap(content, '|', listWidth);
        // Empty content returns without drawing anything.
        if (lines.length <= 0) return;

        int displayCount = Math.min(4, lines.length);
        // A list of 4 or more lines is 4 * 24 + 40 = 136 pixels high, and at most 4 lines show.
        int listHeight = displayCount * lineHeight + 40;
        int listX = (Screen.width - listWidth) >> 1;
        int listY = (Screen.height - listHeight) >> 1;
        int startIndex = 0;
        boolean isDraw = true;
        boolean closed = false;

        while (!closed) {
            drawListFrame(listGraphics, listX, listY, listWidth, listHeight);

            if (title != null && title.length() > 0) {
                TextUtil.drawShadowedText(listGraphics, title, listX + listWidth / 2, listY + 12, 0xEEEEEE, 0x363126, 17);
            }

            for (int i = 0; i < displayCount; i++) {
                painter.drawText(listGraphics, lines[startIndex + i], listX + listWidth / 2, listY + 6 + 4 + 15 + 15 + i * lineHeight, 3);
            }

            // Bit 1 is always set. Bit 2 is added when lines sit above the window, and bit 4 when
            // lines sit below it.
            int arrowMask = 1;
            if (startIndex > 0) arrowMask |= 2;
            if (startIndex + displayCount < lines.length) arrowMask |= 4;
            drawArrows(listGraphics, listX, listY + 20, listWidth, listHeight - 20, arrowMask, true);

            painter.flush();
            Screen.capture();

            if (Screen.isKeyDown(1)) {
                if (startIndex > 0) startIndex--;
            } else if (Screen.isKeyDown(16)) {
                if (startIndex + displayCount < lines.length) startIndex++;
            } else if (Screen.isFirePressed() || Screen.isCancelPressed()) {
                closed = true;
            }
            Screen.updateState();
            GameContext.flushFrame();
        }
    }

    public static void drawPanelFrame(Graphics panelGraphics, int left, int top, int right, int bottom) {
        panelGraphics.setColor(10012579);
        // right and bottom are exclusive edges, with the border drawn at right - 1 and bottom - 1.
        // For 43..144 the fill is 100 pixels wide inside that outline.
        panelGraphics.fillRect(Screen.getOffsetX() + left + 1, Screen.getOffsetY() + top + 1, right - left - 1, bottom - top - 1);
        panelGraphics.setColor(0);
        panelGraphics.drawLine(Screen.getOffsetX() + left, Screen.getOffsetY() + top, Screen.getOffsetX() + left, Screen.getOffsetY() + bottom - 1);
        panelGraphics.drawLine(Screen.getOffsetX() + right - 1, Screen.getOffsetY() + top, Screen.getOffsetX() + right - 1, Screen.getOffsetY() + bottom - 1);
        panelGraphics.drawLine(Screen.getOffsetX() + left, Screen.getOffsetY() + top, Screen.getOffsetX() + right - 1, Screen.getOffsetY() + top);
        panelGraphics.drawLine(Screen.getOffsetX() + left, Screen.getOffsetY() + bottom - 1, Screen.getOffsetX() + right - 1, Screen.getOffsetY() + bottom - 1);
        panelGraphics.setColor(2776905);
        // The inner line sits 2 pixels inside the outer border.
        panelGraphics.drawLine(Screen.getOffsetX() + left + 2, Screen.getOffsetY() + top + 2, Screen.getOffsetX() + left + 2, Screen.getOffsetY() + bottom - 3);
        panelGraphics.drawLine(Screen.getOffsetX() + right - 3, Screen.getOffsetY() + top + 2, Screen.getOffsetX() + right - 3, Screen.getOffsetY() + bottom - 3);
        panelGraphics.drawLine(Screen.getOffsetX() + left + 2, Screen.getOffsetY() + top + 2, Screen.getOffsetX() + right - 3, Screen.getOffsetY() + top + 2);
        panelGraphics.drawLine(Screen.getOffsetX() + left + 2, Screen.getOffsetY() + bottom - 3, Screen.getOffsetX() + right - 3, Screen.getOffsetY() + bottom - 3);
        Image cornerImage = GameContext.loadCachedImage("/ui/t5.png");
        // One corner image is mirrored into all four corners, so it must fit inside the frame.
        painter.drawImageFlip(cornerImage, Screen.getOffsetX() + left, Screen.getOffsetY() + top, Screen.getFlip(false, false), 0);
        painter.drawImageFlip(cornerImage, Screen.getOffsetX() + right - cornerImage.getWidth(), Screen.getOffsetY() + top, Screen.getFlip(true, false), 0);
        painter.drawImageFlip(cornerImage, Screen.getOffsetX() + left, Screen.getOffsetY() + bottom - cornerImage.getHeight(), Screen.getFlip(false, true), 0);
        painter.drawImageFlip(cornerImage, Screen.getOffsetX() + right - cornerImage.getWidth(), Screen.getOffsetY() + bottom - cornerImage.getHeight(), Screen.getFlip(true, true), 0);
    }


    public static int showSelectMenu(Graphics menuGraphics, String title, String[] values, boolean verticalList, boolean keepOpenOnSuccess) {
        int menuWidth = 150;
        int lineHeight = 20;
        int valueWidth = 20;
        // Null values give a single line. Otherwise at most 4 rows are visible.
        int maxLine = Math.min(4, (values != null ? values.length : 1));
        int menuHeight = maxLine * lineHeight + ((title != null && title.length() > 0) ? 18 : 18);
        int menuX = (Screen.width - menuWidth) >> 1;
        int menuY = (Screen.height - menuHeight) >> 1;
        int valueY = (title != null && title.length() > 0) ? (menuY - 25) : (menuY - 25);
        int selectedIndex = 0;
        int startIndex = 0;

        int xOffset1 = 40;
        boolean done = false;
        // set when the quest hint is confirmed; drawing stops from then on
        boolean frozen = false;
        int unselectCounter = 0;

        while (!done) {
            Screen.capture();

            if (Screen.isKeyDown(1)) {
                unselectCounter = 0;
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < startIndex) startIndex--;
                } else {
                    // Moving up from the top wraps to the last entry, with startIndex set so the
                    // last page is full.
                    selectedIndex = values.length - 1;
                    startIndex = values.length - maxLine;
                }
            } else if (Screen.isKeyDown(16)) {
                unselectCounter = 0;
                if (selectedIndex < values.length - 1) {
                    selectedIndex++;
                    // The window follows the selection so it always stays within the maxLine
                    // visible rows.
                    if (selectedIndex >= startIndex + maxLine) startIndex++;
                } else {
                    // Moving down from the last entry wraps to the top of the list.
                    selectedIndex = 0;
                    startIndex = 0;
                }
            } else if (Screen.isFirePressed()) {
                 // title must be non-null here, since equals is called on it. A match sets frozen
                 // instead of closing the menu.
                 if (title.equals("\u4efb\u52a1\u63d0\u793a")) frozen = true;
                 else done = true;
            }
            // While frozen, input and frame flushes go on, but the box and entries are no longer
            // redrawn.
            if (!frozen) {
            drawBorderedBox(menuGraphics, Screen.getOffsetX() + 15, Screen.height / 2 - 28, 146, 25 * maxLine);
            if (values != null) {
                for (int i = 0; i < maxLine; i++) {
                    int itemIndex = i + startIndex;
                    unselectCounter++;
                    unselectCounter %= 6;

                    if (selectedIndex == itemIndex) {


                        drawDarkBevelBox(menuGraphics, Screen.getOffsetX() + 30, Screen.height / 2 - 22 + selectedIndex * lineHeight, 116, lineHeight);

                        menuGraphics.setColor(2444329);
                        menuGraphics.fillRect(Screen.getOffsetX() + 30 + 3, Screen.height / 2 - 22 + selectedIndex * lineHeight + 3, 110, 14);

                        menuGraphics.setColor(0);
                        painter.drawText(menuGraphics, values[itemIndex], menuX + 75, Screen.height / 2 - 22 + selectedIndex * lineHeight + 5, 17);


                        Image arrowImage = GameContext.loadCachedImage("/ui/t16.png");
                        painter.drawImageFlip(arrowImage, Screen.getOffsetX() + 25, Screen.height / 2 - 22 + selectedIndex * lineHeight + 7, 0, 0);
                    } else {


                        drawDarkBevelBox(menuGraphics, Screen.getOffsetX() + 30, Screen.height / 2 - 22 + itemIndex * lineHeight, 116, lineHeight);

                        menuGraphics.setColor(0);
                        painter.drawText(menuGraphics, values[itemIndex], menuX + 75, Screen.height / 2 - 22 + itemIndex * lineHeight + 5, 17);
                    }
                }
            }
            }
            Screen.updateState();

            painter.flush();
            GameContext.flushFrame();
        }

        return selectedIndex;
    }

    public static int showItemMenu(Graphics itemMenuGraphics, String title, String[] values, boolean keepOpenOnCancel, boolean extraMode, Hero hero, int heroIndex) {
        int menuWidth = 150;
        int lineHeight = 20;
        int valueWidth = 20;
        int maxLine = Math.min(4, (values != null ? values.length : 1));
        // A titled menu with 4 values is 4 * 20 + 60 = 140 pixels high, and it is centered from
        // that height.
        int menuHeight = maxLine * lineHeight + ((title != null && title.length() > 0) ? 60 : 18);
        int menuX = (Screen.width - menuWidth) >> 1;
        int menuY = (Screen.height - menuHeight) >> 1;
        // Untitled menus start 25 pixels above menuY.
        int valueY = (title != null && title.length() > 0) ? menuY : (menuY - 25);
        int selectedIndex = 0;
        int startIndex = 0;

        // Fewer than 3 values push text 40 pixels down, otherwise 50. Each row's y is valueY + 20
        // * i + that offset + 2.
        int xOffset1 = values.length < 3 ? 40 : 50;
        boolean done = false;
        boolean hidden = false;
        int unselectCounter = 0;

        while (!done) {
            Screen.capture();

            if (Screen.isKeyDown(1)) {
                unselectCounter = 0;
                if (selectedIndex > 0) {
                    selectedIndex--;
                    if (selectedIndex < startIndex) startIndex--;
                } else {
                    selectedIndex = values.length - 1;
                    startIndex = values.length - maxLine;
                }
            } else if (Screen.isKeyDown(16)) {
                unselectCounter = 0;
                if (selectedIndex < values.length - 1) {
                    selectedIndex++;
                    if (selectedIndex >= startIndex + maxLine) startIndex++;
                } else {
                    selectedIndex = 0;
                    startIndex = 0;
                }
            } else if (Screen.isFirePressed()) {
                done = true;
            }

            // This is checked after the fire branch, so if fire and cancel arrive in the same
            // frame the early return wins. The 2 or 1 returned here can equal a real selected
            // index, and hero must be non-null whenever keepOpenOnCancel is set.
            if (keepOpenOnCancel && Screen.isCancelPressed()) {
                boolean exchangeOnly = true;
                if (hero.getEquipped(heroIndex) != null) return 2;
                else return 1;

            }

            // With null values nothing is drawn, but the loop still waits for input.
            if (!hidden && values != null) {

                drawMenuFrame(itemMenuGraphics, Screen.getOffsetX() + 50, Screen.height / 2 - 29, 66, 23 * maxLine);


                for (int i = 0; i < maxLine; i++) {
                    int itemIndex = i + startIndex;
                    unselectCounter++;
                    unselectCounter %= 6;

                    if (selectedIndex == itemIndex) {

                        drawBevelBox(itemMenuGraphics, Screen.getOffsetX() + 60, Screen.height / 2 - 22 + selectedIndex * lineHeight, 56, lineHeight);

                        itemMenuGraphics.setColor(10012579);
                        itemMenuGraphics.fillRect(Screen.getOffsetX() + 60 + 3, Screen.height / 2 - 22 + selectedIndex * lineHeight + 3, 50, 14);

                        itemMenuGraphics.setColor(2444329);
                        painter.drawText(itemMenuGraphics, values[itemIndex], menuX + 75, valueY + lineHeight * i + xOffset1 + 2, 3);


                        Image arrowImage = GameContext.loadCachedImage("/ui/t16.png");
                        painter.drawImageFlip(arrowImage, Screen.getOffsetX() + 55, Screen.height / 2 - 22 + selectedIndex * lineHeight + 7, 0, 0);
                    } else {
                        drawBevelBox(itemMenuGraphics, Screen.getOffsetX() + 60, Screen.height / 2 - 22 + itemIndex * lineHeight, 56, lineHeight);

                        itemMenuGraphics.setColor(10012579);
                        painter.drawText(itemMenuGraphics, values[itemIndex], menuX + 75, valueY + lineHeight * i + xOffset1 + 2, 3);
                    }
                }
            }
            Screen.updateState();

            painter.flush();

            GameContext.flushFrame();

        }

        return selectedIndex;
    }

}
