import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class UiRenderer {
    public static int status = 0;
    public static int activeIndex = -1;
    public static int highlightColor = 16711680;
    public static int darkColor = 2697245;
    public static int remainingWidth = 0;
    public static int remainingHeight = 0;
    public static boolean dirty = false;

    public static Screen painter;
    public static int panelWidth;
    public static int panelHeight;
    public static int panelX;
    public static int panelY;
    public static final int heightOverflow;
    public static int cursor;
    private static int lastPointerX;
    private static int lastPointerY;
    private static final String[] menuLabels;
    static {
        // Captured once at class load, so GameContext.screen must already be set the first time
        // UiRenderer is touched.
        painter = GameContext.screen;
        // Panel width is capped at 176. Heights above 220 use a 204-high panel; smaller screens
        // use the full height.
        panelWidth = Math.min(176, Screen.width);
        panelHeight = Screen.height > 220 ? 204 : Screen.height;
        panelX = (Screen.width - panelWidth) / 2;
        panelY = (Screen.height - panelHeight) / 2;
        // Non-zero only when the screen height is 205 to 220, because then panelHeight is the full
        // height (e.g. height 220 gives 16). It is final, so later changes to panelHeight in
        // layoutPanel do not update it.
        heightOverflow = panelHeight > 204 ? (panelHeight - 204) : 0;
        cursor = 0;
        lastPointerX = 0;
        lastPointerY = 0;
        menuLabels = new String[]{"存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏"};
    }

    // Draws the framed panel at the bottom of the screen with its small tab above it.
    private static void drawBottomPanel(Graphics graphics) {
        Image corner = GameContext.loadImage("/ui/t13.png");
        if (Screen.alphaSupported) {
            // -862402653 is 0xCC000000 plus 10012579, so the translucent fill is the same colour
            // as the opaque fallback at alpha 0xCC.
            fillTranslucentRect(0, Screen.height - 83, 81, 22, -862402653);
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
        // One corner image serves all four corners of the tab; the two flags choose the flip for
        // each corner.
        painter.drawImage(corner, 0, Screen.height - 83, Screen.mirrorTransform(false, false), 0);
        painter.drawImage(corner, 80, Screen.height - 83, Screen.mirrorTransform(true, false), 0);
        painter.drawImage(corner, 0, Screen.height - 64, Screen.mirrorTransform(false, true), 0);
        painter.drawImage(corner, 80, Screen.height - 64, Screen.mirrorTransform(true, true), 0);
        if (Screen.alphaSupported) {
            fillTranslucentRect(0, Screen.height - 59, Screen.width, 59, -862402653);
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
        // The inner lines stop one corner-image width from each side. The corners are drawn after
        // the lines and sit on top of their ends.
        graphics.drawLine(frameCorner.getWidth(), Screen.height - 50, Screen.width - frameCorner.getWidth(), Screen.height - 50);
        graphics.drawLine(0, Screen.height - 10, Screen.width, Screen.height - 10);
        graphics.setColor(1719375);
        graphics.drawLine(frameCorner.getWidth(), Screen.height - 49, Screen.width - frameCorner.getWidth(), Screen.height - 49);
        graphics.drawLine(0, Screen.height - 11, Screen.width, Screen.height - 11);
        // Corners are drawn last so they cover the ends of the border lines drawn above.
        painter.drawImage(frameCorner, 0, Screen.height - 59, Screen.mirrorTransform(false, false), 0);
        painter.drawImage(frameCorner, Screen.width - frameCorner.getWidth(), Screen.height - 59, Screen.mirrorTransform(true, false), 0);
        painter.drawImage(frameCorner, 0, Screen.height - frameCorner.getHeight(), Screen.mirrorTransform(false, true), 0);
        painter.drawImage(frameCorner, Screen.width - frameCorner.getWidth(), Screen.height - frameCorner.getHeight(), Screen.mirrorTransform(true, true), 0);
    }

    public static void drawAlignedText(Graphics gfx, int i, int j, int k, String s, boolean flag) {
        if (flag) {
            // Centres s inside width k; e.g. k=100 and a 60-pixel string give l = i + 20. A string
            // wider than k starts left of i.
            int l = i + (k - TextUtil.stringWidth(s)) / 2;
            drawText(gfx, l, j, k, s, false);
        } else {
            drawText(gfx, i, j, k, s, false);
        }
    }

    public static void drawText(Graphics g, int x, int y, int width, String s, boolean vert) {
        renderText(g, x, y, width, s, vert, (int[])null);
    }

    // '|' starts a new line, '#' switches to red, '@' resets the colour to black.
    private static void renderText(Graphics g, int x0, int y0, int width, String s, boolean vert, int[] color) {
        // The starting colour comes from the static cursor value. '@' sets it back to 0, so later
        // calls start in black.
        g.setColor(cursor);
        // A clip width or height of 0 or less means no clip is set, and the full screen is used
        // for the visibility test.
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
                cursor = 0;
                g.setColor(cursor);
            } else if (strX > 0 && strX + Screen.font.charWidth(c) > width) {
            	strX = 0;
                strY += Screen.lineHeight;
                // The overflowing character is read again on the new line, since j++ follows. The
                // strX > 0 guard lets a character wider than width be drawn at line start instead
                // of wrapping forever.
                j--;
            } else {
                int x, y;
                // In vertical mode the axes swap: characters advance down y and each line break
                // moves x across.
                if (vert) {
                    x = x0 + strY;
                    y = y0 + strX;
                } else {
                    x = x0 + strX;
                    y = y0 + strY;
                }
                // The bounds test uses the screen-wide character size, with margin half a
                // character above and two characters below, so glyphs near the clip edge are still
                // drawn.
                if (Screen.intersects(clipX, clipY, clipW, clipH, x, y - Screen.charHeight / 2, x + Screen.charWidth, y + Screen.charHeight * 2)) {
                    // Only whether color is null matters here. Non-null draws through
                    // Graphics.drawString; null goes through painter.drawChar.
                    if (color != null) {
                        g.drawString("" + c, (int)x, (int)y, 0);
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
        // s must be non-empty: charAt(0) is read before any length check, and an empty string
        // throws.
        if (destW < g.getFont().charWidth(s.charAt(0))) {
        	return;
        }
        
        remainingWidth = destW;
        remainingHeight = destH;
        int i = destX;
        int j = destY;
        // Direction 1 lays text out in columns from right to left, so it starts at the rightmost
        // column.
        if (direction == 1) {
            i = destX + destW - charW;
        }
        int k = 0;
        boolean flag2 = false;

        if (Screen.alphaSupported) {
            // -872415232 is 0xCC000000: black at alpha 0xCC dims the scene behind the text. The
            // fallback paints opaque black.
            fillTranslucentRect(0, 0, Screen.width, Screen.height, -872415232);
        }
        else {
            GameContext.graphics.setColor(0);
            GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height);
        }

        for (int c = 0; c < s.length(); c++) {
            int p = parseColorCode(s, direction, charW, charH, c);
            // A non-zero result is taken as the length of a code at position c. Adding p-1, plus
            // the loop's c++, moves past it without drawing.
            if (p != 0) {
                c += p - 1;
            }
            else {
                if (direction == 0) {
                    if (remainingWidth < charW) {
                        remainingHeight -= charH;
                        remainingWidth = destW;
                        if (UiRenderer.dirty) {
                        	// Right-aligns the rest of the string using a fixed 18 pixels per
                        	// character, counting the current one; e.g. destX 0, destW 180, 5
                        	// characters left gives i = 90.
                        	i = destX + destW - s.substring(c, s.length()).length() * 18;
                        }
                        else {
                        	i = destX;
                        }
                        j += charH;
                    }
                    // Page full: the finished page is shown, the scene is repainted and dimmed
                    // again, and writing restarts at the top. flag2 is cleared so the next page
                    // animates even after a skip.
                    if (remainingHeight < charH) {
                    	flag2 = false;
                    	
                    	painter.flush();
                        
                        GameContext.syncFrame();

                        scene.paint(g);

                        if (Screen.alphaSupported) {
                            fillTranslucentRect(0, 0, Screen.width, Screen.height, -872415232);
                        }
                        else {
                            GameContext.graphics.setColor(0);
                            GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height);
                        }
                        
                        remainingHeight = destH;
                        remainingWidth = destW;
                        
                        if (UiRenderer.dirty) {
                        	i = destX + destW - s.substring(c, s.length()).length() * 18;
                        }
                        else {
                        	i = destX;
                        }
                        j = destY;
                    }
                }
                else {
                    // Column full: move one column to the left and back to the top.
                    if (remainingHeight < charH) {
                    	remainingWidth -= charW;
                    	remainingHeight = destH;
                    	j = destY;
                        i -= charW;
                    }
                    // No room for another column, so a new page starts from the rightmost column.
                    if (remainingWidth < charW) {
                    	flag2 = false;
                    	
                    	painter.flush();
                        
                        GameContext.syncFrame();

                        scene.paint(g);

                        if (Screen.alphaSupported) {
                            fillTranslucentRect(0, 0, Screen.width, Screen.height, -872415232);
                        }
                        else {
                            GameContext.graphics.setColor(0);
                            GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height);
                        }
                    
                        remainingHeight = destH;
                        remainingWidth = destW;
                        
                        i = destX + destW - charW;
                        j = destY;

                    }
                }

                // Input is polled once per character. Confirm makes the rest of the current page
                // appear without animation.
                Screen.beginInput();
                
                if (Screen.isConfirmPressed()) {
                	flag2 = true;
                }
                
                Screen.endInput();
                
                int colorWhite = 16777215;
                int colorOutline = 9712389;
                
                if (!flag2) {
                    // Each character is revealed in three growing clips, a third, a half, then the
                    // full cell; e.g. charW 18 gives clip widths 6, 10, 20. The 100 ms pause
                    // follows.
                    for (int k2 = 3; k2 > 0; k2--) {
                        Screen.setClip(g, i - 1, j - 1, (charW + 2) / k2, (charH + 2) / k2);
                        TextUtil.drawOutlinedText(g, s.substring(c, c + 1), i, j, colorOutline, colorWhite, 0);
                        Screen.resetClip(g);

                        painter.flush();
                    }
                    GameContext.pause(100L);
                }
                else {
                    TextUtil.drawOutlinedText(g, s.substring(c, c + 1), i, j, colorOutline, colorWhite, 0);
                }
                
                if (direction == 0) {
                	i += charW;
                	remainingWidth -= charW;
                }
                else {
                	j += charH;
                	remainingHeight -= charH;
                }
            }
        }

        endTextDisplay(g);

        painter.flush();

        GameContext.syncFrame();
    }
    
    public static void drawPagedText(Graphics g, String s, boolean center) {
        g.setFont(Screen.font);

        int extra = 0;

        // These locals shadow the static panelX and panelY; text starts at 10,10.
        int panelX = 10;
        int panelY = 10;

        // Text is split at '|' and wrapped to the screen width minus 25.
        String[] s1 = TextUtil.wrap(s, '|', Screen.width - 25);

        int i = 0;
        boolean flag = false;

        // Lines that fit per page; e.g. height 208 and spacing 16 give 12.
        final int visibleLines = (Screen.height - 12 - 4) / Screen.lineSpacing;
        
        while (!flag) {
            Screen.beginInput();

            drawPageBackground(g, 0 - Screen.offsetX(), 0 - Screen.offsetY(), Screen.width - 32, Screen.height - 56);

            g.setColor(0);
            
            for (int j = 0; j < visibleLines; j++) {
                if (i + j >= s1.length) {
                	break;
                }
                if (center) {
                    painter.drawString(g, s1[i + j], Screen.width / 2, panelY + j * Screen.lineSpacing, 1);
                }
                else {
                    painter.drawString(g, s1[i + j], panelX, panelY + j * Screen.lineSpacing, 0);
                }
            }

            drawArrowPair(g, 0, 0, Screen.width, Screen.height, false, true, false);

            // Key 1 scrolls up one line and key 16 scrolls down. Scrolling down stops when the
            // last line is at the bottom of the page.
            if (Screen.isKeyPressed(1)) {
                if (i > 0) {
                	i--;
                }
            }
            
            if (Screen.isKeyPressed(16)) {
                if (i + visibleLines < s1.length) {
                	i++;
                }
            }
            else if (Screen.isBackPressed()) {
                flag = true;
            }

            Screen.endInput();

            painter.flush();

            GameContext.waitFrame(60L);
        }
    }

    public static void layoutPanel() {
        if (Screen.width > 176) {
            // On wide screens a 176x208 area is centred. panelHeight then always works out to 148,
            // because the offset cancels out.
            lastPointerX = (Screen.width - 176) / 2;
            lastPointerY = (Screen.height - 208) / 2;
            panelY = lastPointerY + 36;
            panelHeight = 208 - panelY - 24 + lastPointerY;
        }
        else {
            panelY = lastPointerY + 36;
            // lastPointerY keeps its earlier value here, 0 if never set; e.g. height 208 gives
            // panelY 36 and panelHeight 148.
            panelHeight = Screen.height - panelY - 24;
        }
        panelX = lastPointerX + 8;
        // Symmetric margins; e.g. width 240 gives panelX 40 and panelWidth 160.
        panelWidth = Screen.width - panelX * 2;
        // The title menu reads this array, so layoutPanel must run before runTitleMenu.
        cachedData = new byte[]{0, 8, 1, 2, 3, 4, 6};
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
        // A confirmed purchase is applied and shows its message, except for item 0. Declining
        // clears the keys so the confirm press is not seen again.
        if (TextUtil.confirmPurchase(menuItem)) {
            GameContext.applyPurchase(menuItem);
            if (menuItem != 0) {
                showMessageBox(graphics, TextUtil.itemMessages[menuItem], 10, 2);
            }
            return true;
        }
        else {
            GameContext.keys.clear();
            return false;
        }
    }
    
    // Order of the title menu entries.
    private static byte[] cachedData;

    public static void runTitleMenu(Graphics gfx) {
        int i = 0;
        boolean needHighscoreUpdate = false;
        int j2 = 0;
        int k2 = 0;
        int l2 = 0;
        int i3 = 0;
        int j3 = 0;
        Object aboutPage = null;
        initParticles();
        Image snowflakeSprite = GameContext.loadImage("/ui/xuehua.png");
        while (!needHighscoreUpdate) {
            Screen.beginInput();
            j2++;
            if (Screen.isConfirmPressed()) {
                // The switch is on the entry id stored at position i, not on the position itself.
                switch (cachedData[i]) {
                    case 0:
                        GameContext.startNewGame();
                        needHighscoreUpdate = true;
                        break;

                    case 1:
                        needHighscoreUpdate = GameContext.loadGame();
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
                    	needHighscoreUpdate = TextUtil.confirm(TextUtil.getText((byte)20), true);
                        if (needHighscoreUpdate) {
                            GameContext.quit();
                        }
                        break;

                    case 6:
                        if (drawTextPage(GameContext.graphics, "是否退出游戏?", true)) {
                            if (showConfirmDialog(GameContext.graphics, "", true)) {
                                try {
                                    ((MIDlet) GameMIDlet.instance).platformRequest("http://portal.example/go/more");
                                    needHighscoreUpdate = true;
                                    GameContext.quit();
                                } catch (Exception e) {
                                	needHighscoreUpdate = true;
                                    GameContext.quit();
                                }
                            }
                            else {
                            	needHighscoreUpdate = true;
                                GameContext.quit();
                            }
                        }
                        break;

                    case 8:
                        try {
                            ((MIDlet) GameMIDlet.instance).platformRequest("http://portal.example/go/more");
                        } catch (Exception e) {}
                        if (needHighscoreUpdate) {
                            GameContext.quit();
                        }
                        break;
                    case 10:
                    	needHighscoreUpdate = TextUtil.confirm(TextUtil.getText((byte)21), true);
                        if (needHighscoreUpdate) {
                            GameContext.quit();
                        }
                        break;
                    case 11:
                    	needHighscoreUpdate = TextUtil.confirm(TextUtil.getText((byte)22), true);
                        if (needHighscoreUpdate) {
                            GameContext.quit();
                        }
                        break;
                    case 12:
                    	needHighscoreUpdate = TextUtil.confirm(TextUtil.getText((byte)23), true);
                        if (needHighscoreUpdate) {
                            GameContext.quit();
                        }
                        break;
                }
                // Goes straight back to the loop test, so a choice that ends the menu draws no
                // further frame.
                continue;
            }
            else if (!Screen.isBackPressed()) {
                // Key 65 moves up and key 20 moves down; both wrap around the ends of the list.
                if (Screen.isKeyPressed(65)) {
                    j2 = 0;
                    if (i > 0) {
                        i--;
                    }
                    else {
                        i = cachedData.length - 1;
                    }
                } else if (Screen.isKeyPressed(20)) {
                    j2 = 0;
                    if (i < cachedData.length - 1) {
                        i++;
                    }
                    else {
                        i = 0;
                    }
                }
            }
            
            Screen.endInput();
            
            Image titleImage = GameContext.loadImage("/ui/fengmian4.png");
            int imageWidth = titleImage.getWidth();
            // The image is a strip of 11 frames stacked vertically, one per entry id.
            int imageHeight = titleImage.getHeight() / 11;
            
            int centerX = Screen.width / 2;
            int spriteY = 0;
            // The logo and the highlighted entry are both centred at the same point, two frame
            // heights above the bottom.
            int centerY = Screen.height - imageHeight * 2;
            
            Image background = GameContext.loadImage("/ui/fengmian1.png");
            Image tiledPattern = GameContext.loadImage("/ui/fengmian2.png");
            Image logoImg = GameContext.loadImage("/ui/fengmian3.png");
            
            gfx.setColor(0);
            gfx.fillRect(0, 0, Screen.width, Screen.height);

            gfx.drawImage(background, Screen.width / 2, Screen.height / 2, 3);

            k2 += 3;
            // The pattern scrolls 3 pixels per frame. Once its right end would come on screen, a
            // second copy scrolls in from the right edge, and both reset after the first has fully
            // passed; e.g. a 400-wide pattern on a 240 screen starts the second copy when k2
            // passes 160.
            if (k2 > tiledPattern.getWidth() - Screen.width) {
                l2 += 3;
                if (k2 > tiledPattern.getWidth()) {
                    k2 = 0;
                    l2 = 0;
                }
            }
            
            painter.drawImage(tiledPattern, 0 - k2, Screen.height, 0, 36);
            painter.drawImage(tiledPattern, Screen.width - l2, Screen.height, 0, 36);
            
            painter.drawImage(logoImg, centerX, centerY, 0, 3);

            updateParticles(gfx, snowflakeSprite);

            // Frame row = 1 + id * frame height; e.g. a 331-high strip gives 30-pixel frames, so
            // id 8 starts at y 241.
            painter.drawRegion(titleImage, 0, 1 + cachedData[i] * imageHeight, imageWidth, imageHeight, 0, centerX, centerY, 3);

            painter.flush();
            GameContext.nextFrame();
        }
        releaseParticles();
        GameContext.resetState(0);
        GameContext.setPhase(2);
    }

    public static int chooseRecordSlot(boolean isLoading, boolean[] emptySlots, String[] labels, String[] details) {
    	// The two lists are copied with details first and labels second, matching the order
    	// runPairMenu takes them.
    	String[] dt1 = new String[labels.length];
    	String[] dt2 = new String[labels.length];
    	int selectedIndex = 0;
    	for (selectedIndex = 0; selectedIndex < labels.length; selectedIndex++) {
    		dt1[selectedIndex] = details[selectedIndex];
    		dt2[selectedIndex] = labels[selectedIndex];
    	}
    	// Selection starts on the last used slot. details and emptySlots must be at least as long
    	// as labels.
    	selectedIndex = GameContext.lastSlot;
    	int j = 0;
    	Graphics g = GameContext.graphics;
        while (true) {
        	
            selectedIndex = UiRenderer.runPairMenu(GameContext.graphics, selectedIndex, "" + (isLoading ? "读取" : "保存") + "记录", dt1, dt2, true);

            // A negative result means cancelled and is passed back unchanged.
            if (selectedIndex < 0) {
                return selectedIndex;
            }

            // Loading an empty slot asks again. Saving over a used slot needs confirmation. Other
            // cases return the slot at once.
            if (emptySlots[selectedIndex]) {
                if (isLoading) {
                	UiRenderer.showSmallMessageBox(g, "当前记录为空", 0, 0);
                    continue;
                }
            }
            else {
                if (!isLoading && !UiRenderer.showMessage(g, "是否覆盖当前记录？")) {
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
        int frameCounter = 0;
        
        while (!done) {
            Screen.beginInput();
            frameCounter++;
            
            if (Screen.isConfirmPressed()) {
                switch (selected) {
                    case 0: // save
                        // Saving and loading are refused while stageId is 21.
                        if (GameContext.stageId == 21) {
                            showMessageBox(GameContext.graphics, "元婴中不可存储进度", 20, 1);
                        }
                        else if (GameContext.saveGame(1) > -1) {
                            showMessageBox(g, "存档完成!", 10, 0);
                        }
                        else {
                            showMessageBox(g, "放弃存档!", 10, 0);
                        }
                        break;

                    case 1: // load
                        if (GameContext.stageId == 21) {
                            showMessageBox(GameContext.graphics, "元婴中不可读取进度", 20, 1);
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
                        if (showMessage(g, "是否退出游戏?")) {
                            GameContext.setState(0, -1, -1, -1);
                            done = true;
                        }
                        break;
                }
                // Keys are cleared after every action so the same confirm press is not read by the
                // next frame or dialog.
                GameContext.keys.clear();
            }
            else {
                if (Screen.isBackPressed()) {
                    done = true;
                    // Skips the rest of the frame; the loop ends because done is set.
                    continue;
                }
                if (Screen.isKeyPressed(1)) {
                    frameCounter = 0;
                    if (selected > 0) {
                        selected--;
                        if (selected < viewOffset) {
                        	viewOffset--;
                        }
                    }
                    else {
                        selected = menuLabels.length - 1;
                        // maxVisible equals the label count, so viewOffset stays 0 in this menu.
                        viewOffset = menuLabels.length - maxVisible;
                    }
                }
                else if (Screen.isKeyPressed(16)) {
                    frameCounter = 0;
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

            drawSaveLoadMenu(g, selected);

            drawArrowPair(g, Screen.offsetX(), Screen.height - Screen.offsetY(), Screen.width - Screen.offsetX() * 2, 0, true, true, false);

            Screen.endInput();

            painter.flush();

            GameContext.nextFrame();
        }
        // Returns false on every exit path.
        return false;
    }

    public static void runMusicPrompt(Graphics gfx) {
        boolean done = false;
        while (!done) {
            Screen.beginInput();
            // The prompt is redrawn each frame until confirm (music on, current track played) or
            // back (music off).
            showMessage(gfx, "是否开启音乐");
            if (Screen.isConfirmPressed()) {
            	TextUtil.musicOn = true;
            	TextUtil.playMusic(TextUtil.musicTrack, TextUtil.musicLoop);
            	done = true;
            }
            else if (Screen.isBackPressed()) {
            	TextUtil.musicOn = false;
            	TextUtil.stopMusic();
            	done = true;
            }
            Screen.endInput();
            painter.flush();
            GameContext.waitFrame(60L);
        }
    }

}
