import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiRenderer {
    public static int mode = 0;
    public static int selection = -1;
    public static int panelColor = 15654848;
    public static int alertColor = 16711680;
    public static int darkColor = 2697245;
    public static int counter = 0;
    public static int timer = 0;
    /**
     * Captured once at class initialisation. A later change to GameContext.screen does not reach
     * this field.
     */
    public static Screen painter = GameContext.screen;
    /**
     * Screens taller than 220 get a 204-high panel. Shorter ones use their full height.
     */
    public static int panelHeight = Screen.height > 220 ? 204 : Screen.height;
    public static int panelLeft = (Screen.width - panelWidth) / 2;
    /**
     * Nonzero only for heights 205 to 220. A 210-high screen gives 6.
     */
    public static final int panelOverflow = panelHeight > 204 ? panelHeight - 204 : 0;
    public static int offset = 0;
    public static final int[] frameColors = {10577700, 10577700, 7678464, 10577700, 10577700};
    public static SelectionBox effectAnim = new SelectionBox("te4", 0, true);
    public static SelectionBox fullEnergyAnim = new SelectionBox("te3", 0, true);
    private static int[] colorCache = null;
    private static Item[] items = new Item[0];
    private static short[] position = new short[2];
    private static short particleCount = 10;
    private static short minX = 0;
    /**
     * Also fixed at class initialisation. The particles keep these bounds even if Screen.width or
     * Screen.height change later.
     */
    private static short screenRight = (short) Screen.width;
    private static short screenBottom = (short) Screen.height;
    // per particle: x, y, frame index, direction, flags
    private static short[][] particles;
    // source rectangles {x, y, width, height} of the particle frames
    private static final byte[][] particleFrames = {{0, 0, 5, 12}, {7, 0, 8, 12}, {16, 0, 12, 12}, {28, 0, 10, 12},
            {38, 0, 11, 12}, {49, 0, 13, 12}};


    public static boolean confirmDialog( String text) {
        // Null or empty text shows nothing and reads as a refusal.
        if (text == null || text.length() == 0) {
            return false;
        }
        int boxWidth = 176;
        int wrapWidth = 140;
        int boxX = (Screen.width - boxWidth) / 2;
        int[] colors = new int[]{10577700, 10577700, 10577700};
        String[] lines = TextUtil.wrapText(text, '|', wrapWidth);
        // 18 px top margin, one lineHeight per wrapped line, 20 px bottom. Two lines at lineHeight
        // 16 give 18 + 32 + 20 = 70.
        int boxHeight = (18 + Screen.lineHeight * lines.length + 20);
        // Puts the box at two fifths of the free height, above centre. A 320-high screen with a
        // 70-high box gives y = 100.
        int boxY = (Screen.height - boxHeight) * 2 / 5;
        int frameCount = 0;
        // The background is painted once. Each loop pass redraws the box over it, so the box stays
        // opaque frame to frame.
        GameContext.currentScene.paintBackground(GameContext.buffer);

        while(true) {
            ++frameCount;
            drawFramedBox(GameContext.buffer, boxX, boxY, 176, boxHeight, colors, true, false, frameColors[4], true);
            drawArrowPair(GameContext.buffer, boxX, boxY, 176, boxHeight,
                    true, true, false);

            for(int i = 0; i < lines.length; ++i) {
                GameContext.buffer.setColor(0);
                // boxX + 88 is the box's horizontal middle. A single line sits near the vertical
                // middle, while several lines start 20 px down and step by lineHeight.
                UiRenderer.painter.drawText(GameContext.buffer, lines[i], boxX + 88,
                        boxY + (lines.length == 1 ? boxHeight / 2 + 2 : 20 + i * Screen.lineHeight),
                        3);
            }

            // Returns before endFrame and flush, so the key frame itself is not presented.
            Screen.pollInput();
            if (Screen.isConfirmPressed()) {
                return true;
            }

            if (Screen.isBackPressed()) {
                return false;
            }

            Screen.endFrame();
            GameContext.flushFrame();
            UiRenderer.painter.repaintNow();
        }
    }

   public static void drawRealmValue(Graphics graphics, Item item) {
      int useBase = 0;
      int offsetX = -5;
      int offsetY = 90;
      // Sets the shared zoom to 1, so the amount is shown undivided. This assignment also stays in
      // effect for other code.
      GameContext.zoom = 1;
      String text;
      if (useBase != 0) {
         text = String.valueOf((int)item.baseAmount);
      } else {
         text = String.valueOf(item.amount / GameContext.zoom);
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
         Screen.pollInput();

         if (Screen.isConfirmPressed()) {
            if (state == 0) {
               if (selected == 8 && GameContext.unlocked[selected]) {
                  showMessageBox(graphics, "恭喜，元婴已经修炼到天仙期，|你已经成为一代高手", 10, 0);
               } else if (!GameContext.unlocked[selected]) {
                  // Realms unlock in order: index 0, or the one right after an unlocked realm.
                  if (!(selected == 0 || GameContext.unlocked[selected-1])) {
                     showMessageBox(graphics, "修炼需循序渐进|以防走火入魔", 10, 0);
                          }else{
                     // Matches the item id that applyStatGains consumes with consumeItem(8, ...).
                     int hasZhenYuan = 8;
                     int hasZhenYuan2 = 0;
                     Item[] bag = GameContext.player.getSkillsMatching(new int[]{1}, true);
                     if (bag != null) {
                        for (int i = 0; i < bag.length; i++) {
                           if (bag[i].category == hasZhenYuan) {
                              // A single stack must hold the whole cost. Counts spread over
                              // several matching stacks are not summed.
                              if (bag[i].count >= GameContext.costs[selected]) {
                                 hasZhenYuan2 = 1;
                                 state = 1;
                              }
                           }
                        }

                        if (hasZhenYuan2 == 0) {
                           state = 2;
                        }
                     } else {
                        state = 2;
                     }
                          }
               }else{
                  showMessageBox(graphics, "该修真期已修炼成功", 10, 0);
                  }
            }else{


            // state 1 is the upgrade prompt, so confirming pays and unlocks. state 2 is the
            // shortage notice, so confirming only dismisses it.
            if (state == 1) {
               applyStatGains(selected);
               showMessageBox(graphics, "恭喜升级成功", 10, 0);
               state = 0;
            }else if (state == 2) {
               state = 0;
            }
            }
         } else if (Screen.isBackPressed()) {
            // Back leaves a prompt first and exits the menu only from the list. The continue skips
            // drawing one more frame.
            if (state > 0) {
               state = 0;
            } else {
               done = true;
               continue;
            }
         } else if (Screen.isHeld(1)) {
            if (state == 0 && selected > 0) {
               selected--;
               if (selected < scrollOffset) {
                  scrollOffset--;
               }
            }
         } else if (Screen.isHeld(16)) {
            if (state == 0 && selected < itemCount - 1) {
               selected++;
               // At most three rows are drawn. Moving down scrolls once the selection passes the
               // third visible row. With offset 0, selecting 3 gives 3 - 1 - 0 = 2 > 1, so the
               // offset becomes 1. Moving up scrolls as soon as the selection goes above the
               // offset.
               if (selected - 1 - scrollOffset > 1 && scrollOffset < itemCount - 1) {
                  scrollOffset++;
               }
            }
         }

         drawPanelFrame(graphics, 3);
         if (state == 0) {
            drawSelectionList(graphics, selected, scrollOffset, 9);
         } else {
            drawResultText(graphics, selected, state);
         }
         drawArrowPair(graphics, Screen.originX(), Screen.height -  Screen.originY(), Screen.width -  2*Screen.originX(), 0, true, true, false);
         Screen.endFrame();
         painter.repaintNow();
         GameContext.flushFrame();
      }
   }

   /**
    * Does not check the cost itself. The caller checks that a stack covers costs[realmIndex]
    * before reaching state 1. Raises current values together with their maxima, so the gap between
    * them is kept.
    */
   public static void applyStatGains(int realmIndex) {
      Actor hero = GameContext.player.party[0];
      hero.maxHp += GameContext.hpGains[realmIndex];
      hero.hp += GameContext.hpGains[realmIndex];
      hero.maxMp += GameContext.mpGains[realmIndex];
      hero.mp += GameContext.mpGains[realmIndex];
      hero.maxAttack += GameContext.attackGains[realmIndex];
      hero.attack += GameContext.attackGains[realmIndex];
      hero.maxDefense += GameContext.defenseGains[realmIndex];
      hero.defense += GameContext.defenseGains[realmIndex];
      hero.maxSpirit += GameContext.spiritGains[realmIndex];
      hero.spirit += GameContext.spiritGains[realmIndex];
      hero.maxSpeed += GameContext.speedGains[realmIndex];
      hero.speed += GameContext.speedGains[realmIndex];
      hero.maxLuck += GameContext.luckGains[realmIndex];
      hero.luck += GameContext.luckGains[realmIndex];

      GameContext.player.consumeItem(8, GameContext.costs[realmIndex]);

      // Marked after paying, so it is never set without the cost being consumed.
      GameContext.unlocked[realmIndex] = true;
   }

   public static void drawSelectionList(Graphics graphics, int selected, int scrollOffset, int realmCount) {
      // 20 px per realm minus 3. Nine realms give 177. The rows are placed by centring this height
      // in the view.
      int listHeight = realmNames.length * 20 - 3; // 列表总高度

      drawWindow(graphics, 12, 30, 163, 204);

      Image arrowUpImg = GameContext.loadImage("/ui/t27.png");
      Image realmNameImg = GameContext.loadImage("/ui/t32.png");
      Image selectedImg = GameContext.loadImage("/ui/t54.png");
      Image realmBgImg = GameContext.loadImage("/ui/t31.png");
      painter.drawImage(realmBgImg, 63 + Screen.originX(), Screen.originY() + 22, 0, 0);
      Image realmSubBgImg = GameContext.loadImage("/ui/t28.png");
      // Draws only the bottom sixth of t28.
      painter.drawRegion(realmSubBgImg, 0, 5 * realmSubBgImg.getHeight() / 6, realmSubBgImg.getWidth(), realmSubBgImg.getHeight() / 6, 0, 66+Screen.originX(), 25+Screen.originY(), 0);
      graphics.setColor(9019268);
      graphics.fillRect(152+Screen.originX(), 42+Screen.originY(), 5, 80);
      // The top half of t27 is the scroll arrow. It is drawn again below with the second flip flag
      // for the opposite end.
      painter.drawRegion(arrowUpImg, 0, 0, arrowUpImg.getWidth(), arrowUpImg.getHeight() / 2, Screen.flipFlags(false, false), 151+Screen.originX(), 35+Screen.originY(), 0);
      painter.drawRegion(arrowUpImg, 0, 0, arrowUpImg.getWidth(), arrowUpImg.getHeight() / 2, Screen.flipFlags(false, true), 151+Screen.originX(), 120+Screen.originY(), 0);
      for (int i = 0; i < 3; i++) {
         drawBevelBox(GameContext.buffer, Screen.originX()+45, Screen.originY()+(Screen.viewHeight() - listHeight) / 2 + i * 27 + 30, 88, 20);
         // The thumb uses t27's lower half and slides over a 70 px track. With nine realms and
         // selection 4, it sits at 43 + 4*70/8 = 78.
         painter.drawRegion(arrowUpImg, 0, arrowUpImg.getHeight() / 2, arrowUpImg.getWidth(), arrowUpImg.getHeight() / 2, Screen.flipFlags(false, false), 151+Screen.originX(), 43+Screen.originY() + selected * 70 / (realmNames.length - 1), 0);
      }
      if (scrollOffset == 0) {
         graphics.setColor(11003330);
         graphics.fillRect(47+Screen.originX(), Screen.originY()+(Screen.viewHeight() - listHeight) / 2 + selected * 27 + 30 + 1, 84, 16);
      } else {
         graphics.setColor(11003330);
         graphics.fillRect(47+Screen.originX(), Screen.originY()+(Screen.viewHeight() - listHeight) / 2 + (selected - scrollOffset) * 27 + 30 + 1, 84, 16);
      }
      drawBevelBox(GameContext.buffer, 26+Screen.originX(), 127+Screen.originY(), 123, 63);
      drawAttributes(selected);
      for (int i = 0; i < 3; i++) {
         if (scrollOffset + i < realmNames.length) {
            // t32 holds one equal-height slice per realm, stacked vertically. Slice k is row k of
            // the list.
            painter.drawRegion(realmNameImg, 0, (scrollOffset + i) * realmNameImg.getHeight() / realmNames.length, realmNameImg.getWidth(), realmNameImg.getHeight() / realmNames.length, 0, 68+Screen.originX(), 48 + Screen.originY()+i * 27, 0);
         }
         if (GameContext.unlocked[scrollOffset + i]) {
            painter.drawImage(selectedImg, 66+Screen.originX(), i * (selectedImg.getHeight() + 8) + 45+Screen.originY(), 0, 0);
         }
      }
   }

   public static void drawResultText(Graphics graphics, int selected, int state) {
      drawWindow(graphics, 12, 40, 163, 144);
      if (state == 1) {
         graphics.drawString("是否升级" + realmNames[selected], 20+Screen.originX(), 80+Screen.originY(), 0);
      } else if (state == 2) {
         graphics.drawString("真缘不足", 45+Screen.originX(), 70+Screen.originY(), 0);
         graphics.drawString("请购买真缘", 38+Screen.originX(), 90+Screen.originY(), 0);
      }
      drawArrowPair(graphics, Screen.originX(), Screen.height -  Screen.originY(), Screen.width -  2*Screen.originX(), 0, true, true, false);
   }

   public static void drawExpBar(Graphics graphics) {
      // The animation shows only at exactly 100 energy.
      if (GameContext.player.party[0].energy == 100) {
         graphics.setColor(0);
         fullEnergyAnim.x = 192 + Screen.originX();
         fullEnergyAnim.y = Screen.originY();
         fullEnergyAnim.draw(GameContext.buffer, 0, 0);
         fullEnergyAnim.update();
      }

      Image expBarFrame = GameContext.loadImage("/ui/t50.png");
      // The fill height is energy percent of half the image height. An 80-high image at 50 energy
      // gives 40*50/100 = 20.
      int filledHeight = expBarFrame.getHeight() / 2 * ((Player)GameContext.player).members[0].energy / 100;

      int x = Screen.width - expBarFrame.getWidth();
      int y = expBarFrame.getHeight() * 2 / 3 + expBarFrame.getHeight() / 2;
      int width = expBarFrame.getWidth();

      // Anchor 36 is BOTTOM|LEFT in MIDP terms, so y is the bottom edge, and the fill below grows
      // upward from it.
      painter.drawRegion(expBarFrame, 0, expBarFrame.getHeight() / 2, expBarFrame.getWidth(), expBarFrame.getHeight() / 2, 0, x, y, 36);

      Screen.fillRect(graphics, x, y - filledHeight, width, filledHeight);

      // Drawn after the fill so the frame covers its edges.
      graphics.drawImage(expBarFrame, x, expBarFrame.getHeight() * 2 / 3, 0);

      Screen.drawOverlay(graphics);
   }

   public static void drawAttributes(int selected) {
      Item bonus = new Item();
      int offsetY = 20;
      bonus.hpBonus = GameContext.hpGains[selected];
      bonus.mpBonus = GameContext.mpGains[selected];
      bonus.defenseBonus = GameContext.defenseGains[selected];
      bonus.speedBonus = GameContext.speedGains[selected];
      bonus.luckBonus = GameContext.luckGains[selected];
      bonus.spiritBonus = GameContext.spiritGains[selected];
      // Order: hp, mp, defense, speed, luck, spirit. Attack gains are applied on upgrade but not
      // listed here.
      int[] values = new int[]{bonus.hpBonus, bonus.mpBonus, bonus.defenseBonus, bonus.speedBonus, bonus.luckBonus, bonus.spiritBonus};
      Image image = GameContext.loadImage("/ui/shuxing.png");

      int i;
      // shuxing.png is eight equal slices. Rows 0 to 2 go in the left column, 3 and 4 in the
      // right, and spirit uses slice 7.
      for(i = 0; i < 3; ++i) {
         painter.drawRegion(image, 0, i * image.getHeight() / 8, image.getWidth(), image.getHeight() / 8, 0, 30+Screen.originX(), 122 + Screen.originY() + 15 * i + offsetY, 0);
         drawDigits(GameContext.buffer, 0, 0, encodeSymbols(String.valueOf("+" + values[i])), 55+Screen.originX(), 124 + Screen.originY()+ 15 * i + offsetY, 0);
      }

      for(i = 3; i < 5; ++i) {
         painter.drawRegion(image, 0, i * image.getHeight() / 8, image.getWidth(), image.getHeight() / 8, 0, 95+Screen.originX(), 122 + Screen.originY() + 15 * (i - 3) + offsetY, 0);
         drawDigits(GameContext.buffer, 0, 0, encodeSymbols(String.valueOf("+" + values[i])), 120+Screen.originX(), 124 + Screen.originY() + 15 * (i - 3) + offsetY, 0);
      }

      drawDigits(GameContext.buffer, 0, 0, encodeSymbols(String.valueOf("+" + values[5])), 120+Screen.originX(), 124 + Screen.originY() + 30 + offsetY, 0);
      painter.drawRegion(image, 0, 7 * image.getHeight() / 8, image.getWidth(), image.getHeight() / 8, 0, 95+Screen.originX(), 124 +Screen.originY() +30 + offsetY, 0);
      // 16777215 is 0xFFFFFF, white.
      TextUtil.drawColoredText(GameContext.buffer, "所需真缘：" + GameContext.costs[selected], 90+Screen.originX(), 110 + Screen.originY() +offsetY, 0, 16777215, 17);
   }

   public static boolean runLotteryDraw( Graphics graphics) {
      boolean done = false;
      SelectionBox anim = new SelectionBox("te5", 0, true);
      int gold = GameContext.player.gold;
      int price=500;
      if (gold < price) {
         showMessageBox(GameContext.buffer, "金钱不足", -1, 0);
         return false;
      } else {
         // The price is taken before the animation starts. Nothing in the loop refunds it, and
         // every draw that gets this far returns true.
         GameContext.player.gold -= price;
         showMessageBox(GameContext.buffer, "押上500银", -1, 0);
         while(!done) {
            GameContext.currentScene.paint(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.width, Screen.height);
            anim.x = 85+Screen.originX();
            anim.y = 100+Screen.originY();
            anim.draw(GameContext.buffer, 0, 0);
            anim.update();
            // the prize is revealed once the animation reaches its last frame
            if (anim.frame == anim.data.sequences[anim.action].length - 1 && anim.tick == ((anim.data.sequences[anim.action][anim.frame] & 65535) >> 10) - 1) {
               int weightSum = 0;
               int roll = TextUtil.randomInt(99);
               short prizeType = -1;
               int prizeRow = -1;
               short goldPrize = -1;
               Object firstHolder = null;
               Object secondHolder = null;
               short[] counts = null;
               Item[] prizes = null;
               int row = 0;

               while(true) {
                  // weighted pick: the first row whose running weight exceeds the roll
                  if (row < GameContext.lotteryTable.length) {
                     // Once a row is picked, the remaining rows are stepped over. The switch below
                     // runs only after row reaches the end of the table.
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

                  // Table row layout: [0][0] is the weight, [1][0] the prize type, [2] the gold
                  // amount or the ids, and [3] the per-id counts (type 2 only). Each row of [3]
                  // needs at least as many entries as [2].
                  switch(prizeType) {
                     case 0:
                        goldPrize = GameContext.lotteryTable[prizeRow][2][0];
                        GameContext.player.gold += goldPrize;
                        break;
                     case 1:
                        short[] equipmentIds = new short[GameContext.lotteryTable[prizeRow][2].length];

                        for(int i = 0; i < GameContext.lotteryTable[prizeRow][2].length; ++i) {
                           equipmentIds[i] = GameContext.lotteryTable[prizeRow][2][i];
                           GameContext.player.addEquipment(equipmentIds[i], 1);
                        }

                        prizes = CultivarRegistry.createItems(0, equipmentIds);
                        break;
                     case 2:
                        short[] itemIds = new short[GameContext.lotteryTable[prizeRow][2].length];
                        counts = new short[GameContext.lotteryTable[prizeRow][3].length];

                        for(int i = 0; i < GameContext.lotteryTable[prizeRow][2].length; ++i) {
                           itemIds[i] = GameContext.lotteryTable[prizeRow][2][i];
                           counts[i] = GameContext.lotteryTable[prizeRow][3][i];
                           GameContext.player.addItem(itemIds[i], counts[i]);
                        }

                        prizes = CultivarRegistry.createItems(1, itemIds);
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
                  // Confirm and back both just close the prize screen. Setting done also ends the
                  // animation loop after the break below.
                  while (!shown) {
                     Screen.pollInput();
                     if (Screen.isConfirmPressed()) {
                        done = true;
                        shown = true;
                     } else if (Screen.isBackPressed()) {
                        done = true;
                        shown = true;
                     }
                     Screen.endFrame();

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

                     GameContext.flushFrame();
                     UiRenderer.painter.repaintNow();
                  }
                  break;
               }
            }

            GameContext.flushFrame();
            UiRenderer.painter.repaintNow();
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
      // Spawns in a 20 px strip past the right edge, from 20 px above the top down to the bottom.
      // The flags in [4] are not reset on respawn.
      particles[index][0] = (short)TextUtil.randomRange((int)screenRight, screenRight + 20);
      particles[index][1] = (short)TextUtil.randomRange(-20, (int)screenBottom);
      // Four frames are used, or five on 320-high screens. Every index stays inside
      // particleFrames.
      particles[index][2] = (short)TextUtil.randomInt(Screen.height == 320 ? 5 : 4);
      particles[index][3] = (short)TextUtil.randomRange(-1, 1);
   }

   private static void releaseParticles() {
      particles = (short[][])null;
   }

   private static void updateParticles(Graphics graphics, Image image) {
      for(int i = 0; i < particles.length; ++i) {
         // Larger frame indices flip more often: 1 in 26 for frame 4, against 1 in 30 for frame 0.
         if (TextUtil.randomInt(30 - particles[i][2]) == 0) {
            if ((particles[i][4] & 8) != 0) {
               particles[i][4] &= 8;
               particles[i][4] |= 16;
            } else {
               particles[i][4] &= 16;
               particles[i][4] |= 8;
            }

            particles[i][3] *= -1;
         } else if (TextUtil.randomInt(50) == 0) {
            if ((particles[i][4] & 2) != 0) {
               particles[i][4] &= 2;
               particles[i][4] |= 4;
            } else {
               particles[i][4] &= 4;
               particles[i][4] |= 2;
            }
         }

         // Random sideways jitter of 1 to 10 px in the particle's direction. Together with the two
         // subtractions below, this moves the particle 14 px left and 2 px down per update.
         particles[i][0] += particles[i][3] * TextUtil.randomRange(1, 10);
         particles[i][1] += TextUtil.randomRange(2, 2);
         particles[i][0] -= 7;
         particles[i][0] -= 7;
         // A particle is redrawn while any part can still be on screen. Past the left edge or the
         // bottom, it respawns on the right.
         if (particles[i][0] + 20 >= minX && particles[i][1] + 20 <= screenBottom) {
            painter.drawRegion(image, particleFrames[particles[i][2]][0], particleFrames[particles[i][2]][1], particleFrames[particles[i][2]][2], particleFrames[particles[i][2]][3], Screen.flipFlags(false, false), particles[i][0], particles[i][1], 0);
         } else {
            initParticle(i);
         }
      }

   }




}
