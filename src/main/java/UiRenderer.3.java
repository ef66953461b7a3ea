import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiRenderer {

   public static int menuState = 0;
   public static int menuResult = -1;
   public static int colorLight = 15654848;
   public static int colorRed = 16711680;
   public static int colorDark = 2697245;
   public static int nameColor = 0;
   public static Screen painter;
   public static int clampedHeight;
   public static final int heightOverflow;
   public static final int[] barColors;
   private static Image cachedImage;

   public static int runListMenu(Graphics g2, String title, String[] options, boolean closeOnConfirm, boolean closeOnCancel) {
      int boxW = 150;
      int boxH = 18;
      int itemH = 20;
      int maxRows = 4;
      // At most four rows are shown at once; a null options array counts as one row here.
      int maxVisible = Math.min(maxRows, options != null ? options.length : 1);
      // A title adds 60 pixels, otherwise 18; three options with a title give 3 * 20 + 60 = 120.
      int panelH = maxVisible * itemH + (title != null && title.length() > 0 ? 60 : boxH);
      // Shift binds looser than minus, so this is (width - 150) / 2; width 240 gives 45.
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
         Screen.pollInput();
         if (Screen.isKeyPressed(1)) {
            blinkFrame = 0;
            if (selectedIdx > 0) {
               --selectedIdx;
               if (selectedIdx < scrollIdx) {
                  --scrollIdx;
               }
            } else {
               // Up from the first entry wraps to the last and scrolls so the last page is fully
               // visible; maxVisible never exceeds options.length, so scrollIdx stays
               // non-negative.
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
               // Down from the last entry wraps to the top.
               selectedIdx = 0;
               scrollIdx = 0;
            }
         } else if (Screen.isConfirmPressed()) {
            return selectedIdx;
         }

         // closeOnConfirm enables cancelling; closeOnCancel makes a cancel return -1 at once
         if (closeOnConfirm && Screen.isCancelPressed()) {
            if (closeOnCancel) {
               return -1;
            }
            // Without closeOnCancel the current frame is still drawn and keys cleared, then the
            // loop exits and -1 is returned.
            finished = true;
         }

         if (!confirmed && options != null) {
            drawPanelFrame(g2, Screen.offsetX() + 50, Screen.height / 2 - 29, 66, 23 * maxVisible);

            for(int i = 0; i < maxVisible; ++i) {
               int idx2 = i + scrollIdx;
               // blinkFrame cycles 0..5, advancing once per drawn row, and restarts at 0 after any
               // navigation.
               if (++blinkFrame >= 6) {
                  blinkFrame %= 6;
               }

               if (selectedIdx == idx2) {
                  drawBevelBox(g2, Screen.offsetX() + 120 / 2, Screen.height / 2 - 22 + selectedIdx * 20, 112 / 2, 20);
                  g2.setColor(10012579);
                  g2.fillRect(Screen.offsetX() + 120 / 2 + 3, Screen.height / 2 - 22 + selectedIdx * 20 + 3, 100 / 2, 14);
                  g2.setColor(2444329);
                  painter.drawString(g2, options[idx2], boxX + 75, titleY + 20 * i + contY + 2, 3);
                  Image t16 = GameContext.loadImage("/ui/t16.png");
                  painter.drawImage(t16, Screen.offsetX() + 55, Screen.height / 2 - 22 + selectedIdx * 20 + 7, 0, 0);
               } else {
                  drawBevelBox(g2, Screen.offsetX() + 120 / 2, Screen.height / 2 - 22 + idx2 * 20, 112 / 2, 20);
                  g2.setColor(10012579);
                  painter.drawString(g2, options[idx2], boxX + 75, titleY + 20 * i + contY + 2, 3);
               }
            }
         }

         Screen.clearKeys();
         painter.flushGraphics();
         GameContext.waitFrame();
      }

      return -1;
   }

   public static void drawPanelFrame(Graphics g2, int x, int y, int w, int h) {
      Image t13 = GameContext.loadImage("/ui/t13.png");
      if (Screen.supportsAlpha) {
         // -862402653 has 0xCC in its top byte and 10012579 in its low 24 bits, the same color the
         // opaque fallback fills with.
         fillAlphaRect(x, y + 1, w + 2, h + 2, -862402653);
      } else {
         g2.setColor(10012579);
         g2.fillRect(x, y + 1, w + 2, h + 2);
      }

      // top and bottom edges
      g2.setColor(803432);
      // Edge lines are drawn after the fill so they sit on top of it; each band is four lines
      // thick, spanning rows y+1..y+4 and y+h+2..y+h+5.
      g2.drawLine(x, y + 1, x + w, y + 1);
      g2.drawLine(x, y + h + 5, x + w, y + h + 5);
      g2.setColor(10012579);
      g2.drawLine(x, y + 2, x + w, y + 2);
      g2.drawLine(x, y + h + 4, x + w, y + h + 4);
      g2.setColor(6463863);
      g2.drawLine(x, y + 3, x + w, y + 3);
      g2.drawLine(x, y + h + 3, x + w, y + h + 3);
      g2.setColor(3107410);
      g2.drawLine(x, y + 4, x + w, y + 4);
      g2.drawLine(x, y + h + 2, x + w, y + h + 2);
      // left and right edges
      g2.setColor(803432);
      g2.drawLine(x, y, x, y + h);
      g2.drawLine(x + 1, y, x + 1, y + h);
      // The right edge occupies columns x+w+1..x+w+4, so the frame is w+5 pixels wide overall.
      g2.drawLine(x + w + 3, y, x + w + 3, y + h);
      g2.drawLine(x + w + 4, y, x + w + 4, y + h);
      g2.setColor(3382171);
      g2.drawLine(x + 2, y, x + 2, y + h);
      g2.drawLine(x + w + 2, y, x + w + 2, y + h);
      g2.setColor(3107410);
      g2.drawLine(x + 3, y, x + 3, y + h);
      g2.drawLine(x + w + 1, y, x + w + 1, y + h);
      // corner pieces, mirrored per corner
      painter.drawImage(t13, x, y, Screen.flipTransform(false, false), 0);
      painter.drawImage(t13, x + w, y, Screen.flipTransform(true, false), 0);
      painter.drawImage(t13, x, y + h, Screen.flipTransform(false, true), 0);
      painter.drawImage(t13, x + w, y + h, Screen.flipTransform(true, true), 0);
   }

   public static void drawStatsPanel(Item item, int y) {
      int i2 = 20;
      int mlx = 25;
      int mly = 65;
      int specLX = 90;
      int specLY = 65;
      Image imgShuxing = GameContext.loadImage("/ui/shuxing.png");
      // HP and MP bonuses are shown in hundreds with integer division: 250 shows as +2.
      int[] attrVals = new int[]{item.attack, item.defense, item.agility, item.luck, item.hpBonus / 100, item.mpBonus / 100};

      for(int i4 = 0; i4 < 3; ++i4) {
         // The icon sheet is cut into eight equal horizontal strips; strips 0-2 go in the left
         // column, 3-4 in the right, and strip 7 labels attrVals[5].
         painter.drawRegion(imgShuxing, 0, i4 * imgShuxing.getHeight() / 8, imgShuxing.getWidth(), imgShuxing.getHeight() / 8, 0, Screen.offsetX() + mlx, y - 39 + mly + i4 * 15 + i2, 0);
         measureTextLine(GameContext.graphics, 0, 0, measureText(String.valueOf(new StringBuffer().append("+").append(attrVals[i4]).toString())), Screen.offsetX() + 50, y - 39 + mly + 2 + i4 * 15 + i2, 0);
      }

      for(int i3 = 3; i3 < 5; ++i3) {
         painter.drawRegion(imgShuxing, 0, i3 * imgShuxing.getHeight() / 8, imgShuxing.getWidth(), imgShuxing.getHeight() / 8, 0, Screen.offsetX() + specLX, y - 39 + specLY + (i3 - 3) * 15 + i2, 0);
         measureTextLine(GameContext.graphics, 0, 0, measureText(String.valueOf(new StringBuffer().append("+").append(attrVals[i3]).toString())), Screen.offsetX() + 115, y - 39 + specLY + 2 + (i3 - 3) * 15 + i2, 0);
      }

      measureTextLine(GameContext.graphics, 0, 0, measureText(String.valueOf(new StringBuffer().append("+").append(attrVals[5]).toString())), Screen.offsetX() + 115, y - 39 + specLY + 2 + 30 + i2, 0);
      painter.drawRegion(imgShuxing, 0, 7 * imgShuxing.getHeight() / 8, imgShuxing.getWidth(), imgShuxing.getHeight() / 8, 0, Screen.offsetX() + specLX, y - 39 + specLY + 2 + 30 + i2, 0);
      TextUtil.drawText(GameContext.graphics, item.name, Screen.offsetX() + specLX, y - 39 + 22 + i2, 0, 16777215, 17);
      TextUtil.drawText(GameContext.graphics, new StringBuffer().append("使用等级：").append(item.level).toString(), Screen.offsetX() + specLX, y - 39 + 22 + 20 + i2, 0, 16777215, 17);
   }

   public static int runPairMenu(Graphics g2, int initIdx, String title, String[] leftCol, String[] rightCol, boolean closeOnCancel) {
      boolean hasTitle;
      if (title != null && title.length() > 0) {
         hasTitle = true;
      } else {
         hasTitle = false;
      }

      // Up to five rows are shown, two in compact mode; unlike runListMenu, moving past either end
      // does not wrap.
      int maxVisible = Math.min(5, leftCol.length);
      if (TextUtil.compactMode) {
         maxVisible = Math.min(2, leftCol.length);
      }

      int idx = initIdx;
      int scrollIdx = 0;
      byte arrowFlags = 0;
      boolean isRunning = true;

      while(isRunning) {
         Screen.pollInput();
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
            // Confirm ends the loop only after this frame is drawn; the highlighted index is
            // returned.
            isRunning = false;
         } else if (closeOnCancel && Screen.isCancelPressed()) {
            return -1;
         }

         Screen.clearKeys();
         arrowFlags = 0;
         if (scrollIdx > 0) {
            arrowFlags = (byte)(arrowFlags + 2);
         }

         drawFramedBox(g2, 24 / 2, 80 / 2, 326 / 2, 368 / 2);
         // Always three slot boxes at the same 43-pixel pitch the columns use for their rows.
         drawPairMenuSlots(g2);
         if (scrollIdx + maxVisible < leftCol.length) {
            arrowFlags = (byte)(arrowFlags + 4);
         }

         drawColumnLabels(g2, leftCol, idx, scrollIdx, Screen.width / 2, Screen.offsetY() + 130 / 2, 43, maxVisible, 16187241, 16187241, 10641704, 10641704, 3);
         drawColumnValues(g2, rightCol, idx, scrollIdx, Screen.width / 2, Screen.offsetY() + 77, 43, maxVisible, 16187241, 16187241, 10641704, 6042373, 3);
         if (hasTitle) {
            // This title picks the image strip starting at y 0; every other title uses the strip
            // at y 13.
            if (title.equals("保存记录")) {
               Image twoLine = GameContext.loadImage("/ui/t31.png");
               painter.drawImage(twoLine, Screen.width / 2, Screen.offsetY() + 54 / 2, 0, 17);
               Image titleImg = GameContext.loadImage("/ui/t28.png");
               painter.drawRegion(titleImg, 0, 0, titleImg.getWidth(), titleImg.getHeight() / 6, 0, Screen.width / 2 - titleImg.getWidth() / 2, Screen.offsetY() + 64 / 2, 0);
            } else {
               Image twoLine = GameContext.loadImage("/ui/t31.png");
               painter.drawImage(twoLine, Screen.width / 2, Screen.offsetY() + 54 / 2, 0, 17);
               Image titleImg = GameContext.loadImage("/ui/t28.png");
               painter.drawRegion(titleImg, 0, 13, titleImg.getWidth(), titleImg.getHeight() / 6, 0, Screen.width / 2 - titleImg.getWidth() / 2, Screen.offsetY() + 64 / 2, 0);
            }
         }

         GameContext.waitFrame();
         painter.flushGraphics();
      }

      return idx;
   }

   private static void drawPairMenuSlots(Graphics g2) {
      for(int i = 0; i < 3; ++i) {
         drawBevelBox(g2, Screen.offsetX() + 52 / 2, Screen.offsetY() + 53 + i * 43, 240 / 2, 35);
      }

   }

   private static void drawColumnValues(Graphics g2, String[] items, int idx, int scrollIdx, int x, int y, int dy, int maxVisible, int selClr, int selClr2, int unselClr, int unselClr2, int anchor) {
      int maxIdx = Math.min(scrollIdx + maxVisible, items.length - 1);

      for(int i = 0; i < maxVisible; ++i) {
         int listIdx = scrollIdx + i;
         if (i > maxIdx) {
            break;
         }

         measureTextLine(g2, 0, 0, measureText(String.valueOf(items[listIdx])), x - 35, y - 10 / 2 + i * dy, anchor);
      }

   }

   private static void drawColumnLabels(Graphics g2, String[] items, int idx, int scrollIdx, int x, int y, int dy, int maxVisible, int selClr, int selClr2, int unselClr, int unselClr2, int anchor) {
      // Row access relies on the caller keeping scrollIdx + maxVisible <= items.length; the
      // rightCol array passed in must be at least as long as leftCol, since maxVisible and
      // scrolling come from leftCol.
      int maxIdx = Math.min(scrollIdx + maxVisible, items.length - 1);

      for(int i = 0; i < maxVisible; ++i) {
         int listIdx = scrollIdx + i;
         if (i > maxIdx) {
            break;
         }

         if (listIdx == idx) {
            // runPairMenu passes equal colors in both pairs, so drawOutlinedText skips the shadow
            // for every row.
            drawOutlinedText(g2, items[listIdx], x, y + i * dy, selClr, selClr2, anchor);
         } else {
            drawOutlinedText(g2, items[listIdx], x, y + i * dy, unselClr, unselClr2, anchor);
         }
      }

   }

   public static void drawOutlinedText(Graphics g2, String text, int x, int y, int c1, int c2, int anchor) {
      // c1 is drawn as a one-pixel shadow below and right of the text
      if (c1 != c2) {
         g2.setColor(c1);
         GameContext.screen.drawString(g2, text, x + 1, y + 1, anchor);
         GameContext.screen.drawString(g2, text, x + 1, y, anchor);
         GameContext.screen.drawString(g2, text, x, y + 1, anchor);
      }

      // The main color is drawn last so it sits on top of the shadow copies.
      g2.setColor(c2);
      GameContext.screen.drawString(g2, text, x, y, anchor);
   }

   public static void showMessage(Graphics g2, String text, int x, int y) {
      if (text != null && text.length() != 0) {
         int padding = 5;
         int bw = 176;
         int bx = (Screen.width - bw) / 2;
         int looptimes = 0;
         int[] bgClr = new int[]{10577700, 10577700, 10577700};
         // Wrapping at 140 in a 176-wide box leaves 18 pixels on each side; showNarrowMessage
         // keeps the same margin with 116 and 152.
         String[] tl = TextUtil.splitLines(text, '|', 140);
         // Three lines at lineHeight 16 give 18 + 48 = 66.
         int bh = 18 + tl.length * Screen.lineHeight;
         // The box sits above center: height 320 and bh 66 give by = 101.
         int by = (Screen.height - bh) * 2 / 5;
         // y selects the backdrop: 1 repaints the current scene once, 3 redraws the cached
         // backdrop if present, any other value leaves the screen as it is.
         if (y == 1) {
            GameContext.currentScene.paint(g2);
         } else if (y == 3) {
            if (cachedImage != null) {
               drawBackdrop(1);
            }
         }

         while(true) {
            ++looptimes;
            drawMessageBox(g2, bx, by, bw, bh, bgClr, true, false, barColors[4], true);

            for(int i = 0; i < tl.length; ++i) {
               g2.setColor(0);
               // A single line is centered vertically in the box; anchor 3 combines the horizontal
               // and vertical center bits.
               if (tl.length == 1) {
                  painter.drawString(g2, tl[i], bx + bw / 2, by + bh / 2 + 2, 3);
               } else {
                  painter.drawString(g2, tl[i], bx + bw / 2, by + 20 + i * Screen.lineHeight, 3);
               }
            }

            Screen.pollInput();
            // a positive x keeps the box up for a few frames before it can be dismissed
            if (Screen.isConfirmPressed() && (x <= 0 || looptimes > 5)) {
               break;
            }

            // Keys are cleared after the check so a press is not carried into the next frame.
            Screen.clearKeys();
            GameContext.waitFrame();
            painter.flushGraphics();
         }
      }

   }

   public static void showNarrowMessage(Graphics g2, String text, int x, int y) {
      if (text != null && text.length() != 0) {
         int padding = 5;
         int bw = 152;
         int bx = (Screen.width - bw) / 2;
         int looptimes = 0;
         int[] bgClr = new int[]{10577700, 10577700, 10577700};
         String[] tl = TextUtil.splitLines(text, '|', 116);
         int bh = 18 + tl.length * Screen.lineHeight;
         int by = (Screen.height - bh) * 2 / 5;
         if (y == 1) {
            GameContext.currentScene.paint(g2);
         } else if (y == 3) {
            if (cachedImage != null) {
               drawBackdrop(1);
            }
         }

         while(true) {
            ++looptimes;
            drawMessageBox(g2, bx, by, bw, bh, bgClr, true, false, barColors[4], true);

            for(int i = 0; i < tl.length; ++i) {
               g2.setColor(0);
               if (tl.length == 1) {
                  painter.drawString(g2, tl[i], bx + bw / 2, by + bh / 2 + 2, 3);
               } else {
                  painter.drawString(g2, tl[i], bx + bw / 2, by + 20 + i * Screen.lineHeight, 3);
               }
            }

            Screen.pollInput();
            if (Screen.isConfirmPressed() && (x <= 0 || looptimes > 5)) {
               break;
            }

            Screen.clearKeys();
            GameContext.waitFrame();
            painter.flushGraphics();
         }
      }

   }

   public static void refreshScreen() {
      painter.flushGraphics();
      GameContext.waitFrame();
   }

   public static void showDialogue(String name, String text, Scene backScene, SelectionBox box, int selectIdx, int charid) {
      if (text != null && text.length() != 0) {
         int yAdjust = -65;
         int screenW = Screen.width;
         int sh = Screen.height + yAdjust;
         int padding = 5;
         int bx = padding * 3;
         // Text width leaves 50 pixels on the right after the left margin of 15; a 240-wide screen
         // gives 175.
         int bw = screenW - 50 - bx;
         int by = sh + 18;
         int textX = padding;
         int textY = by + 7;
         // On screens at least 360 wide, lines wrap 90 pixels narrower than the box.
         String[] textline = TextUtil.splitLines(text, '|', bw - (Screen.width >= 360 ? 90 : 0));
         Screen.releaseKeys();
         int scenex = 0;
         int sceney = 0;
         int headimage_height = 60;
         int i = 0;

         while(i < textline.length) {
            if (GameContext.currentScene != null) {
               drawSceneBackground(GameContext.graphics);
               if (box != null && selectIdx >= 0) {
                  box.x = Screen.width - box.frame.width;
                  box.y = sh;
                  box.setAction(selectIdx, false);
                  box.paint(GameContext.graphics);
               }
            }

            Image huangraUI;
            // Only these three speaker names get a portrait, mirrored horizontally and placed at
            // the right edge, its bottom 54 pixels above the screen bottom.
            if (name.equals("冷月华")) {
               huangraUI = GameContext.loadImage("/ui/duihua1.png");
               painter.drawRegion(huangraUI, 0, 0, huangraUI.getWidth(), huangraUI.getHeight(), Screen.flipTransform(true, false), Screen.width - huangraUI.getWidth(), Screen.height - huangraUI.getHeight() - headimage_height + 6, 0);
            }

            if (name.equals("羽 墨")) {
               huangraUI = GameContext.loadImage("/ui/duihua2.png");
               painter.drawRegion(huangraUI, 0, 0, huangraUI.getWidth(), huangraUI.getHeight(), Screen.flipTransform(true, false), Screen.width - huangraUI.getWidth(), Screen.height - huangraUI.getHeight() - headimage_height + 6, 0);
            }

            if (name.equals("苏小小")) {
               huangraUI = GameContext.loadImage("/ui/duihua3.png");
               painter.drawRegion(huangraUI, 0, 0, huangraUI.getWidth(), huangraUI.getHeight(), Screen.flipTransform(true, false), Screen.width - huangraUI.getWidth(), Screen.height - huangraUI.getHeight() - headimage_height + 6, 0);
            }

            drawBottomBar(GameContext.graphics);
            GameContext.graphics.setColor(nameColor);
            painter.drawString(GameContext.graphics, name, 40, Screen.height - 71, 3);

            // Two lines per page at a 14-pixel pitch (l * 29 / 2 gives 0 and 14).
            for(int l = 0; l < 2; ++l) {
               if (i + l < textline.length) {
                  drawTextLine(GameContext.graphics, textX, textY + l * 29 / 2 - 1, screenW, textline[i + l], false);
               }
            }

            refreshScreen();
            Screen.pollInput();
            if (Screen.isConfirmPressed()) {
               // On the last page, confirm returns at once, skipping the key clearing and the box
               // reset below.
               if (i + 2 >= textline.length) {
                  return;
               }

               GameContext.graphics.setColor(nameColor);

               // scroll the next two lines up into the clipped text area
               for(int j = 0; j < 29; j += 7) {
                  // While scrolling, the background is redrawn only when backScene is non-null;
                  // the static page checks currentScene instead.
                  if (backScene != null) {
                     drawSceneBackground(GameContext.graphics);
                  }

                  if (box != null && selectIdx >= 0) {
                     box.x = Screen.width - box.frame.width;
                     box.y = sh;
                     box.setAction(selectIdx, false);
                     box.paint(GameContext.graphics);
                  }

                  if (name.equals("冷月华")) {
                     huangraUI = GameContext.loadImage("/ui/duihua1.png");
                     painter.drawRegion(huangraUI, 0, 0, huangraUI.getWidth(), huangraUI.getHeight(), Screen.flipTransform(true, false), Screen.width - huangraUI.getWidth(), Screen.height - huangraUI.getHeight() - headimage_height + 6, 0);
                  }

                  if (name.equals("羽 墨")) {
                     huangraUI = GameContext.loadImage("/ui/duihua2.png");
                     painter.drawRegion(huangraUI, 0, 0, huangraUI.getWidth(), huangraUI.getHeight(), Screen.flipTransform(true, false), Screen.width - huangraUI.getWidth(), Screen.height - huangraUI.getHeight() - headimage_height + 6, 0);
                  }

                  if (name.equals("苏小小")) {
                     huangraUI = GameContext.loadImage("/ui/duihua3.png");
                     painter.drawRegion(huangraUI, 0, 0, huangraUI.getWidth(), huangraUI.getHeight(), Screen.flipTransform(true, false), Screen.width - huangraUI.getWidth(), Screen.height - huangraUI.getHeight() - headimage_height + 6, 0);
                  }

                  drawBottomBar(GameContext.graphics);
                  GameContext.graphics.setColor(nameColor);
                  painter.drawString(GameContext.graphics, name, 40, Screen.height - 71, 3);
                  Screen.setClip(GameContext.graphics, bx, textY, bw + bx, 29);
                  int visibleLines = 4;

                  for(int m = 0; m < visibleLines; ++m) {
                     if (i + m < textline.length) {
                        drawTextLine(GameContext.graphics, textX, textY - j + m * 29 / 2 - 1, screenW, textline[i + m], false);
                     }
                  }

                  Screen.resetClip(GameContext.graphics);
                  refreshScreen();
               }

               i += 2;
            }

            // Every pass that does not return moves the box to (0, 0) and deactivates it; the next
            // pass places it again.
            if (box != null && selectIdx >= 0) {
               box.active = false;
               box.x = scenex;
               box.y = sceney;
            }

            Screen.clearKeys();
         }
      }

   }

   static {
      // painter keeps the GameContext.screen reference read when this class initializes; a later
      // reassignment of GameContext.screen is not seen here.
      painter = GameContext.screen;
      clampedHeight = Screen.height > 220 ? 204 : Screen.height;
      // clampedHeight is the screen height, or 204 on screens taller than 220, so heightOverflow
      // is non-zero only for heights 205 to 220; height 215 gives 215 and 11, height 240 gives 204
      // and 0.
      heightOverflow = clampedHeight > 204 ? clampedHeight - 204 : 0;
      barColors = new int[]{10577700, 10577700, 7678464, 10577700, 10577700};
   }
}
