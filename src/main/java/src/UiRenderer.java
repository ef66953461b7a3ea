import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiRenderer {
   public static int mode = 0;

   public static int selectedIndex = -1;
   public static int paleColor = 15654848;
   public static int redColor = 16711680;
   public static int darkColor = 2697245;
   public static int counter = 0;

   public static int phase = 0;
   public static Screen painter;
   public static int panelWidth;
   public static int cursor = 0;
   public static final int[] barColors;
   private static Hero[] items2;
   private static Image cachedImage;
   private static Image iconImageAlt;
   public static int animStep;
   private static int tintColor = 0;
   private static String cachedName;
   private static String messageText;
   public static SelectionBox confirmButton;
   public static SelectionBox cancelButton;
   public static Actor[] activeUnits;

   public static void drawPanelFrame(Graphics graphics, int x, int y) {
      graphics.setColor(3427911);
      // The body starts 21 pixels below the origin, leaving the band above for the header images
      // drawn later.
      graphics.fillRect(Screen.originX(), Screen.originY() + 21, Screen.viewWidth(), Screen.viewHeight() - 21);
      graphics.setColor(0);
      graphics.drawLine(Screen.originX(), Screen.originY() + 20, Screen.originX() + 175, Screen.originY() + 20);
      graphics.drawLine(Screen.originX(), Screen.originY() + Screen.viewHeight(), Screen.originX() + 175, Screen.originY() + Screen.viewHeight());
      graphics.drawLine(Screen.originX(), Screen.originY() + 20, Screen.originX(), Screen.originY() + Screen.viewHeight());
      graphics.drawLine(Screen.originX() + 175, Screen.originY() + 20, Screen.originX() + 175, Screen.originY() + Screen.viewHeight());
      // Each colour pass is inset one pixel further than the last, building a bevel four pixels
      // deep on every side of the fixed 176-pixel frame.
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
      // The one corner image is mirrored into all four corners; the right-hand copies sit at 167
      // inside the frame.
      Image sideCorner = GameContext.loadImage("/ui/t4.png");
      painter.drawImage(sideCorner, Screen.originX(), Screen.originY() + 20, Screen.mirrorTransform(false, false), 0);
      painter.drawImage(sideCorner, Screen.originX() + 167, Screen.originY() + 20, Screen.mirrorTransform(true, false), 0);
      painter.drawImage(sideCorner, Screen.originX(), Screen.originY() + Screen.viewHeight() - 10, Screen.mirrorTransform(false, true), 0);
      painter.drawImage(sideCorner, Screen.originX() + 167, Screen.originY() + Screen.viewHeight() - 10, Screen.mirrorTransform(true, true), 0);
      Image tile = GameContext.loadImage("/ui/t6.png");

      // Seven tile columns and two rows, placed 162 pixels apart vertically.
      for(int col = 0; col < 7; ++col) {
         for(int row = 0; row < 2; ++row) {
            painter.drawImage(tile, Screen.originX() + 5 + col * tile.getWidth(),
                    Screen.originY() + 26 + row * 162, 0, 0);
         }
      }

      drawFramedBox(graphics, 12, 140, 165, 167);
      Image topLeft = GameContext.loadImage("/ui/t1.png");
      Image topCenter = GameContext.loadImage("/ui/t2.png");
      painter.drawImage(topLeft, Screen.originX(), Screen.originY(), Screen.mirrorTransform(false, false), 0);
      painter.drawImage(topLeft, Screen.originX() + Screen.viewWidth() - topLeft.getWidth(), Screen.originY(),
              Screen.mirrorTransform(true, false), 0);
      painter.drawImage(topCenter, Screen.screenWidth / 2, Screen.originY(), Screen.mirrorTransform(false, false), 17);
      Image topOverlay = GameContext.loadImage("/ui/t8.png");
      painter.drawImage(topOverlay, Screen.screenWidth / 2 + 2, Screen.originY(), 0, 17);
      Image priceIcon = GameContext.loadImage("/ui/t19.png");
      Image buttonIcon = GameContext.loadImage("/ui/t22.png");
      painter.drawImage(priceIcon, Screen.originX() + 79, Screen.originY() + 148, 0, 0);
      painter.drawImage(buttonIcon, Screen.originX() + 10, Screen.originY() + 177, 0, 0);
      painter.drawImage(buttonIcon, Screen.originX() + 134, Screen.originY() + 177, 0, 0);
      // Labels go last so they sit on top of the button icons drawn at y + 177.
      graphics.setColor(0);
      painter.drawString(graphics, "物品价格：", Screen.originX() + 18, Screen.originY() + 147, 0);
      graphics.setColor(16777215);
      painter.drawString(graphics, "购买", Screen.originX() + 15, Screen.originY() + 179, 0);
      painter.drawString(graphics, "取消", Screen.originX() + 139, Screen.originY() + 179, 0);
   }

   public static void loadItems() {
      Inventory inventory = GameContext.inventory;
      int count = 0;

      // The first pass only counts heroes so the second pass can fill an array of exactly that
      // size.
      for(int i = 0; i < inventory.heroCount; ++i) {
         if (GameContext.inventory.heroes[i].inParty && count <= 4) {
            ++count;
         }
      }

      items2 = new Hero[count];
      int index = 0;

      for(int k = 0; k < inventory.heroCount; ++k) {
         if (GameContext.inventory.heroes[k].inParty && count <= 4) {
            items2[index++] = GameContext.inventory.heroes[k];
         }
      }

      int step = animStep;
      if (step < 1 && step > 3) {
         step = 1;
      }

      cachedImage = GameContext.loadImage("/b_bat1.png");
      // step indexes a four-entry table, so animStep must be within 0..3.
      tintColor = new int[]{0, 15325300, 13150817, 15390369}[step];
   }

   /**
    * Dropping these references lets the images be collected. items2 becomes null, not empty, so
    * loadItems must precede the next drawUnitBars.
    */
   public static void release() {
      cachedImage = null;
      iconImageAlt = null;
      items2 = null;
      GameContext.releaseImages(2);
   }

   /**
    * The text is kept so later drawMessage calls can repaint it. It is also drawn at once here.
    */
   public static void showMessage(String message, int startLine) {
      messageText = message;
      drawMessage(GameContext.graphics, startLine);
   }

   public static void setHintText(String hint) {
      cachedName = hint;
      drawHint(GameContext.graphics);
   }

   public static void drawMessage(Graphics graphics, int startLine) {
      if (messageText != null && messageText != "") {
         // The message splits at '|' and wraps to panelWidth - 120; with a 176-pixel panel that is
         // 56.
         String[] lines = TextUtil.wrap(messageText, '|', panelWidth - 120);
         graphics.setColor(0);
         drawScrollList(graphics, startLine++, lines, Screen.originX() + 10,
                 Screen.screenHeight - Screen.originY() - 97, 130, 22, 16777215, 0);
      }
   }

   public static void drawHint(Graphics graphics) {
      if (cachedName != null && cachedName != "") {
         int x = Screen.screenWidth / 2;
         graphics.setColor(0);
         painter.drawString(graphics, cachedName, x, 15, 3);
      }
   }

   /**
    * Returns an empty array, never null, when there are no actors or count is 0. It returns null
    * only when cancelled. Otherwise it returns the units whose flags were set when confirm was
    * pressed.
    */
   public static Actor[] selectUnits(Actor[] actors, int count, boolean cancellable) {
      if (actors.length != 0 && count != 0) {
         Screen.resetKeys();
         // Caps the run length at the array length so the marking loop never marks an actor twice.
         int min = Math.min(count, actors.length);
         Vector vector = new Vector();
         int index = 0;
         // A null hint clears it, since drawHint draws nothing for null.
         setHintText((String)null);
         int done = 0;

         setHintText(actors[index].name);

         while(done == 0) {
            Screen.beginInput();
            if (Screen.isKeyPressed(1)) {
               // Moving left from 0 wraps to the last actor. Moving right wraps through the modulo
               // below.
               if (--index < 0) {
                  index += actors.length;
               }

               setHintText(actors[index].name);
            } else if (Screen.isKeyPressed(16)) {
               ++index;
               index %= actors.length;
               setHintText(actors[index].name);
            } else if (Screen.isConfirmPressed()) {
               // These flags come from the marking pass of the previous loop turn. Confirm ends
               // the loop only after one more marking pass and redraw.
               for(int u = 0; u < actors.length; ++u) {
                  if (actors[u].selected) {
                     vector.addElement(actors[u]);
                  }
               }

               done = 1;
            } else if (cancellable && Screen.isCancelPressed()) {
               // Flags are cleared before returning, because the marking loop below is skipped.
               // endInput is also called here for the same reason.
               for(int u = 0; u < actors.length; ++u) {
                  actors[u].selected = false;
               }

               Screen.endInput();
               return null;
            }

            Screen.endInput();

            // Mark up to 'min' units starting at the cursor, wrapping past the end of the array.
            for(int u = 0; u < actors.length; ++u) {
               // Worked example with 5 actors, cursor 3 and min 3: the first test is u >= 1, so u
               // = 1 and 2 are cleared and units 3, 4 and 0 stay marked. When the run does not
               // pass the end, the first test holds for every u, so exactly index .. index+min-1
               // are marked.
               if (u >= min - (actors.length - index)
                       && (u < index || u >= index + min)) {
                  actors[u].selected = false;
               } else {
                  actors[u].selected = true;
               }
            }

            // Handing the actors to activeUnits makes drawUnitBars show the detail panel for the
            // marked unit during this redraw.
            activeUnits = actors;
            redraw(1);
         }

         for(int u = 0; u < actors.length; ++u) {
            actors[u].selected = false;
         }

         Actor[] chosen = new Actor[vector.size()];

         for(int u = 0; u < vector.size(); ++u) {
            chosen[u] = (Actor)vector.elementAt(u);
         }

         // An empty result leaves drawUnitBars on the normal bars, because it checks length > 0.
         activeUnits = chosen;
         return chosen;
      } else {
         return new Actor[0];
      }
   }

   /**
    * choice is 0..4 for a ring command and 5 for the centre position; cancel returns -1. When
    * choice is not 5 it always equals lastChoice, which is why key 1 can go back to the ring from
    * the centre.
    */
   public static int selectCommand(Hero hero) {
      Image iconStrip = GameContext.loadImage("/ui/t9.png");
      Image centerIcon = GameContext.loadImage("/ui/t11.png");
      int spare = 0;
      int choice = 0;
      int spare2 = 0;
      int moving = 0;
      int spare3 = 0;
      int lastChoice = 0;
      Graphics graphics = GameContext.graphics;
      int[] xs = new int[]{Screen.originX() + 72, Screen.originX() + 116, Screen.originX() + 114, Screen.originX() + 64, Screen.originX() + 27, Screen.originX() + 62};
      int[] ys = new int[]{Screen.originY() + 31, Screen.originY() + 57, Screen.originY() + 106, Screen.originY() + 122, Screen.originY() + 85, Screen.originY() + 69};
      int[] xs2 = new int[]{Screen.originX() + 72 + 30, Screen.originX() + 116, Screen.originX() + 114 - 30, Screen.originX() + 64 - 30, Screen.originX() + 27 + 30, Screen.originX() + 62};
      int[] ys2 = new int[]{Screen.originY() + 31 + 18, Screen.originY() + 57 + 30, Screen.originY() + 106 + 9, Screen.originY() + 122 - 18, Screen.originY() + 85 - 36, Screen.originY() + 69};
      int finished = 0;

      while(finished == 0) {
         // After a rotation, one frame is drawn at the xs2/ys2 positions with no input read. Line
         // 328 then clears moving, so the next frame is back at the resting positions.
         if (moving == 0) {
            Screen.beginInput();
            if (Screen.isKeyPressed(1)) {
               if (choice == 5) {
                  choice = lastChoice;
                  Screen.resetKeys();
               }
            } else if (Screen.isKeyPressed(16)) {
               if (choice != 5) {
                  choice = 5;
                  Screen.resetKeys();
               }
            } else if (Screen.isKeyPressed(64)) {
               // Rotation works only on the ring, never from the centre position, and wraps
               // through 0..4 in both directions.
               if (choice != 5) {
                  if (choice > 0) {
                     --choice;
                  } else {
                     choice = 4;
                  }

                  lastChoice = choice;
                  moving = 1;
                  Screen.resetKeys();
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
                  Screen.resetKeys();
               }
            } else if (Screen.isConfirmPressed()) {
               finished = 1;
            } else if (Screen.isCancelPressed()) {
               choice = -1;
               finished = 1;
            }

            Screen.endInput();
         }

         drawBackdrop(graphics);
         drawHeroStats(graphics, hero);
         Image ring = GameContext.loadImage("/ui/t10.png");
         painter.drawImage(ring, Screen.originX() + 27, Screen.originY() + 32, 0, 0);

         // The five commands rotate around the ring so the current one sits in the first slot.
         for(int slot = 0; slot < 5; ++slot) {
            // The ring shows commands starting from lastChoice, wrapping past 4. For example,
            // lastChoice 3 in slot 4 gives 7, which becomes frame 2.
            int frameIndex = lastChoice + slot;
            if (frameIndex > 4) {
               frameIndex = lastChoice + slot - 5;
            }

            if (moving == 0) {
               if (slot == 0) {
                  // The strip holds five frames across and two rows down. The front slot uses the
                  // top row. Every other slot, and every slot during a move frame, uses the bottom
                  // row.
                  painter.drawRegion(iconStrip, frameIndex * iconStrip.getWidth() / 5, 0, iconStrip.getWidth() / 5, iconStrip.getHeight() / 2, 0, xs[slot], ys[slot], 0);
               } else {
                  painter.drawRegion(iconStrip, frameIndex * iconStrip.getWidth() / 5, iconStrip.getHeight() / 2, iconStrip.getWidth() / 5, iconStrip.getHeight() / 2, 0, xs[slot], ys[slot], 0);
               }
            } else {
               painter.drawRegion(iconStrip, frameIndex * iconStrip.getWidth() / 5, iconStrip.getHeight() / 2, iconStrip.getWidth() / 5, iconStrip.getHeight() / 2, 0, xs2[slot], ys2[slot], 0);
            }
         }

         if (moving == 0) {
            if (choice == 5) {
               cancelButton.x = xs[5] + 25;
               cancelButton.y = ys[5] + 32;
               cancelButton.paint(GameContext.graphics, 0, 0);
               cancelButton.nextFrame();
            } else {
               confirmButton.x = xs[0] + 14;
               confirmButton.y = ys[0] + 17;
               confirmButton.paint(GameContext.graphics, 0, 0);
               confirmButton.nextFrame();
            }
         } else {
            moving = 0;
         }

         painter.drawImage(centerIcon, xs[5], ys[5], 0, 0);
         painter.flush();
         GameContext.endFrame();
      }

      return choice;
   }

   public static boolean drawStatPanel(Graphics graphics, int[] values, boolean signed, int unusedInt, boolean unusedBool1, boolean unusedBool2, Hero hero) {
      // This divides the caller's last two values by 100 in place. The luck and spirit entries
      // below get the same scaling.
      values[values.length - 2] /= 100;
      values[values.length - 1] /= 100;
      String[] labels = new String[values.length];

      for(int i = 0; i < values.length; ++i) {
         // The '+' is added only to non-negative values, and never to index 1.
         if (signed && values[i] >= 0 && i != 1) {
            labels[i] = new StringBuffer().append('+').append(String.valueOf(values[i])).toString();
         } else {
            labels[i] = String.valueOf(values[i]);
         }
      }

      drawPanelBackground(graphics, 10, 25, Screen.screenWidth - 20, Screen.screenHeight - 100);
      int offset = 20;
      int[] heroStats = new int[]{hero.hpPerLevel, hero.mpPerLevel, hero.speedPerLevel, hero.magicPerLevel, hero.luckPerLevel / 100, hero.spiritPerLevel / 100};
      Image statIcons = GameContext.loadImage("/ui/shuxing.png");

      for(int i = 0; i < 3; ++i) {
         // The icon sheet has eight rows. Rows 0..2 label the left column, rows 3..4 the right
         // column, and row 7 labels the sixth stat under them at y + 82.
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

   private static void drawUnitBar(Graphics graphics, Image unusedImage, Hero hero, int slot) {
      Image barTexture = GameContext.loadImage("/ui/XUI_18.png");
      int barWidth = 44;
      // Three bars share the width. At 176 pixels, spacing is (176 - 132) / 4 = 11, giving x = 11,
      // 66 and 121 for slots 0..2.
      int spacing = (Screen.screenWidth - barWidth * 3) / 4;
      int baseY = Screen.screenHeight - 48;
      int x = spacing + (spacing + barWidth) * slot;
      Image frame = GameContext.loadImage("/ui/XUI_032.png");
      if (((Actor)hero).portrait == 0) {
         Image sprite = GameContext.loadImage("/ui/zhandou1.png");
         painter.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), 0, x + 9, baseY - 12, 0);
         painter.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 0, x + 6, baseY - 15, 0);
      }

      if (((Actor)hero).portrait == 1) {
         Image sprite = GameContext.loadImage("/ui/zhandou2.png");
         painter.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), 0, x + 9, baseY - 12, 0);
         painter.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 0, x + 6, baseY - 15, 0);
      }

      if (((Actor)hero).portrait == 2) {
         Image sprite = GameContext.loadImage("/ui/zhandou3.png");
         painter.drawRegion(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), 0, x + 9, baseY - 12, 0);
         painter.drawRegion(frame, 0, 0, frame.getWidth(), frame.getHeight(), 0, x + 6, baseY - 15, 0);
      }

      // hp is clamped on the hero itself, not just for display, so the stored value changes too.
      if (hero.hp > hero.maxHp) {
         hero.hp = hero.maxHp;
      }

      drawDigits(graphics, 2, -1, encodeSymbols(new StringBuffer().append(hero.hp).append("/").append(hero.maxHp).toString()), x + barWidth / 2, baseY + 20, 2);
      // maxHp and maxMp must be nonzero, or this integer division throws. With the 40-pixel inner
      // width, 50/200 hp fills 10 pixels.
      int hpFill = hero.hp * (barWidth - 4) / hero.maxHp;
      painter.drawRegion(barTexture, 0, 0, hpFill, barTexture.getHeight(), 0, x + 3, baseY + 27, 20);
      drawDigits(graphics, 2, -1, encodeSymbols(new StringBuffer().append(hero.mp).append("/").append(hero.maxMp).toString()), x + barWidth / 2, baseY + 32, 2);
      int mpFill = hero.mp * (barWidth - 4) / hero.maxMp;
      graphics.setColor(255);
      // The MP bar uses the right half of the texture, starting at its midpoint.
      painter.drawRegion(barTexture, barTexture.getWidth() / 2, 0, mpFill, barTexture.getHeight(), 0, x + 3, baseY + 39, 20);
   }

   /**
    * A non-empty activeUnits is drawn once and then cleared, so the following frames go back to
    * one bar per party hero.
    */
   public static void drawUnitBars(Graphics graphics) {
      if (activeUnits != null && activeUnits.length > 0) {
         drawDetailPanel(graphics);
         activeUnits = null;
      } else {
         // items2 is null after release(), so loadItems must run again before this branch is
         // reached.
         for(int i = 0; i < items2.length; ++i) {
            drawUnitBar(graphics, iconImageAlt, items2[i], i);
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
      // Only the first selected unit is shown. If none is selected, nothing is drawn.
      int active = findActiveIndex();
      if (active == -1) {
         return;
      }

      int[][] stats = new int[][]{{activeUnits[active].hp, activeUnits[active].mp}, {activeUnits[active].maxHp, activeUnits[active].maxMp}};
      Image image = GameContext.loadImage("/ui/t48.png");
      painter.drawImage(image, Screen.originX() + 53, Screen.screenHeight - 38, 0, 0);
      Image bar = GameContext.loadImage("/ui/t21.png");
      // The bar sheet has 15 rows; rows 6 and 7 label the HP and MP lines.
      painter.drawRegion(bar, 0, 6 * bar.getHeight() / 15, bar.getWidth(), bar.getHeight() / 15, 0, Screen.originX() + 65, Screen.screenHeight - 36, 0);
      painter.drawRegion(bar, 0, 7 * bar.getHeight() / 15, bar.getWidth(), bar.getHeight() / 15, 0, Screen.originX() + 65, Screen.screenHeight - 16, 0);
      Image gauge = GameContext.loadImage("/ui/t18.png");
      drawDigits(graphics, 2, 0, encodeSymbols(String.valueOf(new StringBuffer().append(stats[0][0]).append("/").append(stats[1][0]).toString())), Screen.originX() + 140, Screen.screenHeight - 38, 2);
      // The gauge image is split into thirds: the top third is the empty track, the bottom third
      // is the HP fill and the middle third is the MP fill. Fill width is gauge width × current /
      // max, so both max values must be nonzero.
      painter.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 107, Screen.screenHeight - 28, 0);
      painter.drawRegion(gauge, 0, 2 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][0] / stats[1][0], gauge.getHeight() / 3, 0, Screen.originX() + 107, Screen.screenHeight - 28, 0);
      drawDigits(graphics, 2, 0, encodeSymbols(String.valueOf(new StringBuffer().append(stats[0][1]).append("/").append(stats[1][1]).toString())), Screen.originX() + 140, Screen.screenHeight - 21, 2);
      painter.drawRegion(gauge, 0, 0, gauge.getWidth(), gauge.getHeight() / 3, 0, Screen.originX() + 107, Screen.screenHeight - 11, 0);
      painter.drawRegion(gauge, 0, 1 * gauge.getHeight() / 3, gauge.getWidth() * stats[0][1] / stats[1][1], gauge.getHeight() / 3, 0, Screen.originX() + 107, Screen.screenHeight - 11, 0);
      int offset = 0;
      Image dialogue = null;
      // The portrait art depends on both portrait and name. Portrait 1 or the second name picks
      // duihua2, portrait 2 with the third name picks duihua3, and anything else falls back to
      // t47.
      if (((Actor)activeUnits[active]).portrait == 0 && activeUnits[active].name.equals("\u51b7\u6708\u534e")) {
         dialogue = GameContext.loadImage("/ui/duihua1.png");
         painter.drawRegion(dialogue, 0, 0, dialogue.getWidth(), dialogue.getHeight(), Screen.mirrorTransform(false, false), 0, Screen.screenHeight - dialogue.getHeight() - offset, 0);
      } else if (((Actor)activeUnits[active]).portrait != 1 && !activeUnits[active].name.equals("\u7fbd \u58a8")) {
         if (((Actor)activeUnits[active]).portrait == 2 && activeUnits[active].name.equals("\u82cf\u5c0f\u5c0f")) {
            dialogue = GameContext.loadImage("/ui/duihua3.png");
            painter.drawRegion(dialogue, 0, 0, dialogue.getWidth(), dialogue.getHeight(), Screen.mirrorTransform(false, false), 0, Screen.screenHeight - dialogue.getHeight() - offset, 0);
         } else {
            dialogue = GameContext.loadImage("/ui/t47.png");
            painter.drawRegion(dialogue, 0, 0, dialogue.getWidth(), dialogue.getHeight(), Screen.mirrorTransform(false, false), 0, Screen.screenHeight - dialogue.getHeight() - offset, 0);
         }
      } else {
         dialogue = GameContext.loadImage("/ui/duihua2.png");
         painter.drawRegion(dialogue, 0, 0, dialogue.getWidth(), dialogue.getHeight(), Screen.mirrorTransform(false, false), 0, Screen.screenHeight - dialogue.getHeight() - offset, 0);
      }

   }

   static {
      // painter is captured when the class loads, so GameContext.screen must already be set by
      // then.
      painter = GameContext.screen;
      panelWidth = Math.min(176, Screen.screenWidth);
      barColors = new int[]{10577700, 10577700, 7678464, 10577700, 10577700};
      // Starting with an empty array lets drawUnitBars run before loadItems without a null check.
      items2 = new Hero[0];
      animStep = 0;
      confirmButton = new SelectionBox("te4", 0, true);
      cancelButton = new SelectionBox("te2", 0, true);
   }
}
