import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared drawing helpers and blocking cutscene loops for the UI. All state is static, so every
 * screen that uses this class sees the same values.
 */
public class UiRenderer {
    public static int mode = 0;
    public static int selectedIndex = -1;
    public static int panelColor = 2697245;
    public static int frameCount = 0;
    public static int menuIndex = 0;
    public static int pageIndex = 0;
    /**
     * Read once when the class is initialised. If GameContext.screen is replaced later, this keeps
     * the old reference.
     */
    public static Screen painter = GameContext.screen;
    private static final String[] digitImagePaths = {"/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
            "/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png"};
    /**
     * Panels are never wider than 176 px. They are 204 px tall on screens taller than 220,
     * otherwise the full screen height.
     */
    public static int panelWidth = Math.min(176, Screen.width);
    public static int panelHeight = Screen.height > 220 ? 204 : Screen.height;
    public static SelectionBox cancelButton = new SelectionBox("te2", 0, true);
    public static Actor[] activeUnits;

    private static boolean enabled = false;
    private static int pulseTimer = 0;
    private static boolean confirmed = false;
    private static boolean cancelled = false;
    private static int offsetX = 0;
    private static int hoverIndex = 0;

    private static Item[] items = new Item[0];
    static int clickX;
    static int clickY;
    static boolean clickable = true;
    static int dragX;
    static int dragY;

    public static SelectionBox dianSprite = new SelectionBox("dian", 0, true);
    public static int bgPhase = 0;
    public static boolean holdActive = false;

    private static int holdTimer = 0;
    private static int repeatTimer = 0;
    private static int fadeTimer = 0;
    private static int fadeStep = 0;
    private static int fadeLimit = 0;
    private static short[] cursorPos = new short[2];

    /**
     * The framed area reaches x + width + 4 on the right, because the vertical border lines sit
     * outside the fill.
     */
    public static void drawBorderedBox(Graphics graphics, int x, int y, int width, int height) {
        Image cornerImage = GameContext.loadImage("/ui/t13.png");

        if (Screen.alphaSupported) {
            // 0xCC98C7A3 is the fallback colour 10012579 at about 80% opacity, so both paths give
            // the same hue.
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
        graphics.drawLine(x, y + height + 1, x + width, y + height + 1);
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

        // A single corner image is mirrored four ways, so it must be drawn for the top-left
        // orientation.
        painter.drawTransformed(cornerImage, x, y - 1, Screen.flipTransform(false, false), 0);
        painter.drawTransformed(cornerImage, x + width, y - 1, Screen.flipTransform(true, false), 0);
        painter.drawTransformed(cornerImage, x, y + height - 3, Screen.flipTransform(false, true), 0);
        painter.drawTransformed(cornerImage, x + width, y + height - 3, Screen.flipTransform(true, true), 0);
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void startSequence(boolean cancelledFlag, boolean confirmedFlag) {
        TextUtil.startTimer(500);
        pulseTimer = 0;
        confirmed = confirmedFlag;
        cancelled = cancelledFlag;
    }

    public static void setScrollOffset(int offset, int index) {
        hoverIndex = index;
        // Stores twice the given offset.
        offsetX = (offset * 2);
    }

    private static void drawConfirmButton(Graphics graphics) {
        TextUtil.drawOutlined(graphics, "确定", 10, Screen.height - 20, 16777215, 2236962, 0);
    }

    /**
     * Blocks until the player confirms and then switches to state 2. Only directions 0 to 3 move
     * the image.
     */
    public static void playCgScroll(int cgIndex, String text, int direction) {
        Graphics graphics = GameContext.graphics;

        // 166 px of artwork on 320-high screens, 122 px otherwise. The text starts a quarter of
        // the leftover height further down.
        int imageHeight = Screen.height == 320 ? 166 : 122;

        int textTop = (Screen.height - imageHeight) / 4;
        Object cgImage = null;

        cgImage = GameContext.loadImage("/ui/cg" + cgIndex + ".png");

        String[] lines = TextUtil.split(text, '|', Screen.width - 90);
        int scroll = -10;
        int speed = 2;
        int stepX = 0;
        int stepY = 0;
        int posX = ((Image) cgImage).getWidth();
        int posY = ((Image) cgImage).getHeight();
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
            // The image counts as resting only when both offsets are exactly zero. The text starts
            // scrolling only after that.
            if ((posX == 0) && (posY == 0)) {
                graphics.drawImage((Image) cgImage, Screen.width / 2, 0, 17);
                drawScrollList(graphics, scroll++, lines, 30, textTop + imageHeight, Screen.width - 60, Screen.height - imageHeight - 0, 16711680, 16777215);
            } else {
                posX += stepX;
                posY += stepY;
                graphics.drawImage((Image) cgImage, posX + Screen.width / 2, posY + 0, 17);
            }
            // Scroll starts at -10, so the confirm prompt appears about 1011 frames after the
            // image comes to rest.
            if (scroll > 1000) {
                drawConfirmButton(graphics);

                Screen.updateInput();
                if ((Screen.isConfirmKeyPressed()) || (Screen.isFireKeyPressed())) {
                    GameContext.setState(2);
                    return;
                }
                // Discards keys pressed while the prompt is shown that were not confirm or fire.
                Screen.clearInput();
            }
            painter.repaintScreen();
            GameContext.waitFrame();
        }
    }

    /**
     * Like playCgScroll, but the image never slides. Indexes up to 4 have their own per-frame
     * effect, and higher indexes get twinkling stars.
     */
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

        // Only index 1 loads a second frame. altFrameImage stays null for the other indexes and is
        // drawn only for index 1.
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

                // Staggers the starting frames (0, 1, 2, 0, …) so the stars do not blink in step.
                stars[i].frame = (i % 3);
                i++;
            }
        }
        // Fixed pixel positions. They are set for every index but used only when stars exist.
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

        String[] lines = TextUtil.split(text, '|', Screen.width - 90);
        int scroll = -20;
        while (true) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            if (cgIndex <= 4) {
                if (cgIndex == 1) {
                    // The alternate frame is shown on counts 0, 12, 24 and so on, which gives one
                    // blink every 12 frames.
                    if (blinkCounter % 12 != 0)
                        graphics.drawImage(frameImage, Screen.width / 2, 0, 17);
                    else {
                        graphics.drawImage(altFrameImage, Screen.width / 2, 0, 17);
                    }
                    blinkCounter++;
                } else if (cgIndex == 4) {
                    graphics.drawImage(frameImage, Screen.width / 2, 0, 17);
                    // After 20 frames a 100 px black strip covers the picture from 11/16 of the
                    // screen height down. On a 208 px screen it starts at 143.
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
            // Scroll starts at -20, so the prompt appears after about 321 frames.
            if (scroll > 300) {
                drawConfirmButton(graphics);

                Screen.updateInput();
                if ((Screen.isConfirmKeyPressed()) || (Screen.isFireKeyPressed())) {
                    GameContext.setState(2);
                    return;
                }
                Screen.clearInput();
            }
            painter.repaintScreen();
            GameContext.waitFrame();
        }
    }

    public static void showCredits(Graphics graphics) {
        Item[] carriedItems = GameContext.team.getItems(new int[]{0, 4, 5}, true);

        short[] itemIds = new short[carriedItems.length];
        short[] itemQuantities = new short[carriedItems.length];
        for (int i = 0; i < carriedItems.length; i++) {
            itemIds[i] = (carriedItems[i].id);

            itemQuantities[i] = (carriedItems[i].quantity);
        }

        // Each member's six equipment entries are added to the team inventory with quantity 1
        // before the save below.
        for (int i = 0; i < GameContext.members.length; i++)
            for (int j = 0; j < 6; j++)
                GameContext.team.addItem(GameContext.members[i].equipment[j], 1);
        short[][] memberItemIds = new short[GameContext.members.length][];
        for (int i = 0; i < GameContext.members.length; i++) {
            Item[] memberItems = GameContext.members[i].getItems(new int[]{2});
            memberItemIds[i] = new short[memberItems.length];
            for (int j = 0; j < memberItems.length; j++) {
                memberItemIds[i][j] = (memberItems[j].id);
            }
        }

        // Saving happens before the credits run, and endGame follows once both texts have played.
        GameContext.saveGame(2);

        TextUtil.setFont(0, true);

        drawScrollingText(graphics, "北辰游戏|荣誉出品|“ EMM ”", 16776960, true, false);

        drawScrollingText(graphics, "感谢您的支持", 16776960, true, true);

        GameContext.endGame();
    }

    /**
     * Runs 60 frames. Frames 0–19 fade in, 20–39 hold full colour, and 40–59 fade back out unless
     * holdAtEnd keeps full colour.
     */
    private static void drawScrollingText(Graphics graphics, String text, int color, boolean centered, boolean holdAtEnd) {
        int lineHeight = 24;
        String[] lines = TextUtil.split(text, '|', Screen.width);
        // Centres the block of 24 px lines vertically. Two lines on a 208 px screen give a top of
        // 80.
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
                // Frame 40 uses index 19 and frame 59 uses index 0, mirroring the fade-in.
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
            painter.repaintScreen();
            GameContext.waitFrame();

            frame++;
        }
    }

    /**
     * Darkens everything outside a screen-sized window centred on the player's screen position,
     * then draws the burst there.
     */
    public static void drawBurstEffect() {
        Image effectImage = GameContext.loadImage("/ui/effect_01.png");

        int centerX = getCameraX();
        int centerY = getCameraY();

        int maskX = 0;
        int maskY = 0;

        int maskWidth = 0;
        int maskHeight = 0;
        // For example, with width 176 and centerX 50 the right strip starts at 138 and is 38 wide.
        // When centred, the width is 0 and nothing is masked.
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

        // The horizontal strip spans only the columns the vertical strip left open, so the
        // translucent black never overlaps and darkens twice.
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

        // Anchors 40, 36, 20 and 24 are the four corner combinations, so the mirrored quarters
        // meet at the centre point.
        painter.drawTransformed(effectImage, centerX, centerY, Screen.flipTransform(false, false), 40);
        painter.drawTransformed(effectImage, centerX, centerY, Screen.flipTransform(true, false), 36);
        painter.drawTransformed(effectImage, centerX, centerY, Screen.flipTransform(true, true), 20);
        painter.drawTransformed(effectImage, centerX, centerY, Screen.flipTransform(false, true), 24);
    }

    /**
     * clickX is the current opening and clickY the step per call. The opening grows while
     * clickable and shrinks otherwise, clamped to 0 and the image height.
     */
    public static void drawCurtainEffect() {
        Image effectImage = GameContext.loadImage("/ui/effect_02.png");
        if (clickable) {
            if (clickX < effectImage.getHeight()) {
                clickX += clickY;
                if (clickX > effectImage.getHeight()) {
                    clickX = effectImage.getHeight();
                }
            }
        } else if (clickX > 0) {
            clickX -= clickY;
            if (clickX < 0) {
                clickX = 0;
            }
        }

        if (Screen.alphaSupported) {
            fillColorRect(0, 0, Screen.width, Screen.height, -1728053248);
        } else {
            GameContext.graphics.setColor(0);
            GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height);
        }

        painter.drawTransformed(effectImage, Screen.width / 2, Screen.height / 2 + clickX, Screen.flipTransform(false, false), 40);
        painter.drawTransformed(effectImage, Screen.width / 2, Screen.height / 2 + clickX, Screen.flipTransform(true, false), 36);
        painter.drawTransformed(effectImage, Screen.width / 2, Screen.height / 2 - clickX, Screen.flipTransform(true, true), 20);
        painter.drawTransformed(effectImage, Screen.width / 2, Screen.height / 2 - clickX, Screen.flipTransform(false, true), 24);

        GameContext.graphics.setColor(0);
        if (Screen.alphaSupported) {
            // With a 208 px screen, a 60 px image and clickX 0, each band is 44 px. At clickX 60
            // the two bands meet in the middle.
            fillColorRect(0, 0, Screen.width, Screen.height / 2 - effectImage.getHeight() + clickX, -100663296);
        } else {
            GameContext.graphics.setColor(0);
            GameContext.graphics.fillRect(0, 0, Screen.width, Screen.height / 2 - effectImage.getHeight() + clickX);
        }

        if (Screen.alphaSupported) {
            fillColorRect(0, Screen.height / 2 + effectImage.getHeight() - clickX, Screen.width, Screen.height / 2 - effectImage.getHeight() + clickX, -100663296);
        } else {
            GameContext.graphics.setColor(0);
            GameContext.graphics.fillRect(0, Screen.height / 2 + effectImage.getHeight() - clickX, Screen.width, Screen.height / 2 - effectImage.getHeight() + clickX);
        }
    }

    /**
     * dragX counts the remaining shake frames. dragY flips sign each call so the corner images
     * jitter, and the call after the last frame clears GameContext.shaking.
     */
    public static void drawShakeEffect() {
        Image effectImage = GameContext.loadImage("/ui/effect_03.png");
        // Waits a frame on every call, including the one that ends the shake.
        GameContext.waitFrame();

        if (dragX > 0) {
            dragX -= 1;

            painter.drawTransformed(effectImage, -3 - dragY, -3 - dragY, Screen.flipTransform(true, false), 20);
            painter.drawTransformed(effectImage, 3 + Screen.width + dragY, -3 - dragY, Screen.flipTransform(false, false), 24);
            painter.drawTransformed(effectImage, -3 - dragY, 3 + Screen.height + dragY, Screen.flipTransform(true, true), 36);
            painter.drawTransformed(effectImage, 3 + Screen.width - dragY, 3 + Screen.height + dragY, Screen.flipTransform(false, true), 40);

            dragY = (-dragY);
        } else {
            GameContext.shaking = false;
        }
    }

    /**
     * Builds a fresh width × height array on each call: a full 176 × 204 panel is 35904 ints. A
     * negative width with a positive height fails at the allocation.
     */
    public static void fillColorRect(int x, int y, int width, int height, int argb) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = argb;
        GameContext.graphics.drawRGB(pixels, 0, 0, x, y, width, height, true);
    }

    /**
     * Player's x on screen: centred unless near a map edge. With width 176, map width 640 and
     * player x 600, the result is 600 − 464 = 136.
     */
    public static int getCameraX() {
        int i = Screen.width / 2;
        if (GameContext.map.player.x < Screen.width / 2)
            i = GameContext.map.player.x;
        else if (GameContext.map.player.x > GameContext.map.width - Screen.width / 2)
            i = GameContext.map.player.x - (GameContext.map.width - Screen.width);
        return i;
    }

    public static int getCameraY() {
        int i = Screen.height / 2;
        if (GameContext.map.player.y < Screen.height / 2)
            i = GameContext.map.player.y;
        else if (GameContext.map.player.y > GameContext.map.height - Screen.height / 2)
            i = GameContext.map.player.y - (GameContext.map.height - Screen.height);
        return i;
    }

    public static void drawDianSprite() {
        dianSprite.x = (getCameraX() + 1);
        // Placed 40 px above and 1 px right of the player's screen position.
        dianSprite.y = (getCameraY() - 20 - 20);
        dianSprite.draw(GameContext.graphics, 0, 0);
        dianSprite.nextFrame();
    }

    public static void drawItemInfoBox(Item item, boolean showArrows, int cursorY) {
        if (item == null) {
            return;
        }
        Object halfImage;
        int i = 0;

        // 110 px with arrows and 94 without.
        int boxHeight = 80 + 30;
        if (!showArrows) {
            boxHeight -= 16;
        }

        int boxY = 0;
        // The box goes to the half of the screen away from the cursor, so it never covers the
        // selected row.
        if (cursorY < Screen.height / 2)
            boxY = Screen.viewY() + Screen.viewHeight() - 4 - boxHeight;
        else {
            boxY = Screen.viewY() + 4;
        }
        if (Screen.alphaSupported) {
            fillColorRect(Screen.viewX() + 16 + 2, boxY, 140, boxHeight, -1298157204);
        } else {
            GameContext.graphics.setColor(10465644);
            GameContext.graphics.fillRect(Screen.viewX() + 16 + 2, boxY, 140, boxHeight);
        }
        GameContext.graphics.setColor(3100257);
        GameContext.graphics.drawRect(Screen.viewX() + 16 + 2, boxY, 140, boxHeight);

        drawStatsPanel(item, boxY);

        if (showArrows) {
            Image cornerImage = GameContext.loadImage("/ui/t38.png");
            painter.drawTransformed(cornerImage, Screen.viewX() + 16 + 5, boxY - 2 + boxHeight, 0, 36);
            painter.drawTransformed(cornerImage, Screen.viewX() + 16 + 2 + 140 - 3, boxY - 2 + boxHeight, 0, 40);

            halfImage = GameContext.loadImage("/ui/t15.png");
            // The top half of t15 is drawn at the left corner and the bottom half at the right.
            painter.drawRegion((Image) halfImage, 0, 0, ((Image) halfImage).getWidth(), ((Image) halfImage).getHeight() / 2, 0, Screen.viewX() + 16 + 6, boxY - 2 + boxHeight - 1, 36);
            painter.drawRegion((Image) halfImage, 0, ((Image) halfImage).getHeight() / 2, ((Image) halfImage).getWidth(), ((Image) halfImage).getHeight() / 2, 0, Screen.viewX() + 16 + 2 + 140 - 4, boxY - 2 + boxHeight - 1, 40);
        }
    }

    public static void drawItemDescBox(Item item, boolean showArrows, int cursorY) {
        if (item == null) {
            return;
        }
        Object halfImage;
        int i = 0;

        String[] lines = TextUtil.split(item.description, '|', panelWidth - 28);
        int j = 0;
        // Three description lines give (3 + 2) × 17 + 5 = 90 px, or 74 px without arrows.
        int boxHeight = (lines.length + 2) * 17 + 5;
        if (!showArrows) {
            boxHeight -= 16;
        }
        int boxY = 0;
        if (cursorY < Screen.height / 2)
            boxY = Screen.viewY() + Screen.viewHeight() - 4 - boxHeight;
        else {
            boxY = Screen.viewY() + 4;
        }
        if (Screen.alphaSupported) {
            fillColorRect(Screen.viewX() + 16 + 2, boxY, 140, boxHeight, -1298157204);
        } else {
            GameContext.graphics.setColor(10465644);
            GameContext.graphics.fillRect(Screen.viewX() + 16 + 2, boxY, 140, boxHeight);
        }
        GameContext.graphics.setColor(3100257);
        GameContext.graphics.drawRect(Screen.viewX() + 16 + 2, boxY, 140, boxHeight);

        TextUtil.drawOutlined(GameContext.graphics, item.name, Screen.viewX() + 90, boxY + 3, 0, 16777215, 17);
        for (int n = 0; n < lines.length; n++)
            if (n == 0) {
                TextUtil.drawOutlined(GameContext.graphics, lines[n], Screen.viewX() + 25, boxY + 20, 0, 16777215, 20);
            } else
                TextUtil.drawOutlined(GameContext.graphics, lines[n], Screen.viewX() + 25, boxY + 20 + n * 17, 0, 16777215, 20);
        if (showArrows) {
            halfImage = GameContext.loadImage("/ui/t15.png");
            Image cornerImage = GameContext.loadImage("/ui/t38.png");
            painter.drawTransformed(cornerImage, Screen.viewX() + 16 + 5, boxY - 2 + boxHeight, 0, 36);
            painter.drawTransformed(cornerImage, Screen.viewX() + 16 + 2 + 140 - 3, boxY - 2 + boxHeight, 0, 40);

            painter.drawRegion((Image) halfImage, 0, 0, ((Image) halfImage).getWidth(), ((Image) halfImage).getHeight() / 2, 0, Screen.viewX() + 16 + 6, boxY + boxHeight - 1, 36);
            painter.drawRegion((Image) halfImage, 0, ((Image) halfImage).getHeight() / 2, ((Image) halfImage).getWidth(), ((Image) halfImage).getHeight() / 2, 0, Screen.viewX() + 16 + 2 + 140 - 4, boxY + boxHeight - 1, 40);
        }
    }

    public static void drawBackgroundTint() {
        Graphics graphics = GameContext.graphics;
        if (Screen.alphaSupported) {
            int[] colors = {-872415232, -855703552};
            // bgPhase must be 0 or 1. The alpha colours are the fallback black and red at about
            // 80% opacity.
            fillColorRect(0, 0, Screen.width, Screen.height, colors[bgPhase]);
        } else {
            int[] colors = {0, 16711680};

            graphics.setColor(colors[bgPhase]);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
        }
    }

    /**
     * Returns true when nothing changed, whether refused, blocked or declined. Returns false after
     * a map change.
     */
    public static boolean toggleCultivation(boolean resetPosition) {
        if (GameContext.progress[0] < 280) {
            showMessageBox(GameContext.graphics, "此功能尚未开启", 10, 1);
            return true;
        }
        if (holdActive) {
            if (confirmDialog("您是否要结束元婴修炼？")) {
                holdActive = false;

                for (int i = 0; i < cursorPos.length; i++)
                    if (cursorPos[i] != 0) {
                        GameContext.team.attachMember(cursorPos[i]);
                        GameContext.map.refresh();
                        cursorPos[i] = 0;
                    }
                // Returns to the map, x, y and direction saved when training began.
                GameContext.changeMap(holdTimer, repeatTimer, fadeTimer, fadeStep);
            } else {
                if (resetPosition) {
                    // Declining puts the player back at this fixed spot on the training map.
                    GameContext.map.player.x = 74;

                    GameContext.map.player.y = 262;
                }
                return true;
            }
        } else {
            if (SelectionBox.sceneType == 2) {
                showMessageBox(GameContext.graphics, "元婴圣地，不能使用幻兽飞行", 10, 1);
                return true;
            }

            // remember where the player was so the way back leads there
            holdTimer = GameContext.mapId;
            repeatTimer = GameContext.map.player.x;
            fadeTimer = GameContext.map.player.y;
            fadeStep = GameContext.map.player.direction;
            fadeLimit = 1;
            holdActive = true;
            // Only the leader enters. Members 1 and 2 are detached according to team size.
            if (GameContext.team.size == 1) {
                cursorPos[0] = 0;
                cursorPos[1] = 0;
            } else if (GameContext.team.size == 2) {
                cursorPos[0] = 1;
                cursorPos[1] = 0;
            } else if (GameContext.team.size == 3) {
                cursorPos[0] = 1;
                cursorPos[1] = 2;
            }
            for (int i = 0; i < cursorPos.length; i++)
                if (cursorPos[i] != 0) {
                    GameContext.team.detachMember(cursorPos[i]);
                    GameContext.map.refresh();
                }
            GameContext.changeMap(21, 167, 232, fadeLimit);
        }
        return false;
    }
}
