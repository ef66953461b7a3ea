import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// User interface drawing: bevel frames, the party menu loop, and the equipment and stat panels.
public class UiRenderer {
	public static int menuState = 0;
	public static int selectedItem = -1;
	public static int lightTextColor = 15654848;
	/**
	 * Colours are 24-bit RGB written in decimal, for example 16711680 is 0xFF0000.
	 */
	public static int redTextColor = 16711680;
	public static int darkTextColor = 2697245;
	public static int defaultColor = 0;
	public static boolean menuActive = false;
	public static Screen painter = GameContext.screen;
	private static final int[] panelColors = { 12434830, 5530433, 16118749, 9276777, 13883055, 10591108, 13883055, 0 };

	// Glyph width and height of each digit font below.
	public static final byte[][] digitSizes = { { 7, 10 }, { 14, 14 }, { 6, 7 }, { 7, 10 }, { 13, 19 }, { 7, 10 } };

	/**
	 * This is indexed in parallel with digitSizes, so both need six entries in the same order.
	 */
	private static final String[] digitImagePaths = { "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
			"/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png" };

	private static final String[] altDigitImagePaths = { "/ui/shuzi.png", "/ui/zhandoushuzi.png", "/ui/XUI_shuzi3.png",
			"/ui/shopnum.png", "/ui/shuzi.png", "/ui/shuzi.png" };

	/**
	 * The panel height is capped at 204 on screens taller than 220 pixels, and otherwise uses the
	 * full screen height.
	 */
	public static int panelHeight = Screen.height > 220 ? 204 : Screen.height;
	private static byte[] symbolBuffer;

	private static final String[] systemMenuLabels = { "存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏" };

	private static Hero[] fighterActors = null;
	static Sprite selectionBox = new Sprite("Selection_box", 0, true);

	static String[] tabNames = { "属性", "背包", "培育", "元婴", "任务", "系统" };

	private static final int[] tabColors = { 16118749, 6249803, 16118749 };
	private static int cameraX;
	private static int cameraY;
	private static Image cachedImage;
	private static String cachedText;
	public static UiElement[] uiElements;

	public static void drawBevelBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(6727804);
		// The outer outline stops one pixel short at each end, leaving the corners open so the box
		// looks rounded.
		g.drawLine(x + 1, y, (x + w - 2), y);
		g.drawLine(x + 1, (y + h - 1), (x + w - 2), (y + h - 1));
		g.drawLine(x, y + 1, x, (y + h - 2));
		g.drawLine((x + w - 1), y + 1, (x + w - 1), (y + h - 2));
		// The fill goes after the outline and before the inner rings, so the rings stay on top of
		// it.
		g.setColor(2444329);
		g.fillRect((x + 1), (y + 1), (w - 2), (h - 2));
		g.setColor(6727804);
		g.drawLine((x + 2), (y + 2), ((x + w) - 3), (y + 2));
		g.drawLine((x + 2), ((y + h) - 3), ((x + w) - 3), ((y + h) - 3));
		g.drawLine((x + 2), (y + 2), (x + 2), ((y + h) - 3));
		g.drawLine(((x + w) - 3), (y + 2), ((x + w) - 3), ((y + h) - 3));
		g.setColor(1123613);
		g.drawLine(x + 3, y + 3, ((x + w) - 4), (y + 3));
		g.drawLine(((x + w) - 4), (y + 3), ((x + w) - 4), (y + 3));
		g.drawLine(x + 3, y + 3, (x + 3), ((y + h) - 4));
		g.drawLine(((x + w) - 4), (y + 3), ((x + w) - 4), ((y + h) - 4));
	}

	public static void drawDarkBevelBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(6727804);
		g.drawLine(x + 1, y, (x + w - 2), y);
		g.drawLine(x + 1, (y + h - 1), (x + w - 2), (y + h - 1));
		g.drawLine(x, y + 1, x, (y + h - 2));
		g.drawLine((x + w - 1), y + 1, (x + w - 1), (y + h - 2));
		// This matches drawBevelBox except for this fill colour.
		g.setColor(10012579);
		g.fillRect((x + 1), (y + 1), (w - 2), (h - 2));
		g.setColor(6727804);
		g.drawLine((x + 2), (y + 2), ((x + w) - 3), (y + 2));
		g.drawLine((x + 2), ((y + h) - 3), ((x + w) - 3), ((y + h) - 3));
		g.drawLine((x + 2), (y + 2), (x + 2), ((y + h) - 3));
		g.drawLine(((x + w) - 3), (y + 2), ((x + w) - 3), ((y + h) - 3));
		g.setColor(1123613);
		g.drawLine(x + 3, y + 3, ((x + w) - 4), (y + 3));
		g.drawLine(((x + w) - 4), (y + 3), ((x + w) - 4), (y + 3));
		g.drawLine(x + 3, y + 3, (x + 3), ((y + h) - 4));
		g.drawLine(((x + w) - 4), (y + 3), ((x + w) - 4), ((y + h) - 4));
	}

	private static void drawSaveLoadMenu(Graphics g, int selected) {
		String[] labels = { "存储进度", "读取进度", "游戏设置", "返回游戏", "退出游戏", "修真阶段" };

		Image saveLoadButtonsImg = GameContext.loadImage("/ui/t26.png");

		drawFramedBox(g, 3 + 9, 40, 148 + 15, 184);

		for (int index = 0; index < 5; index++) {
			drawBevelBox(g, 53 + Screen.getOriginX(), 48 + Screen.getOriginY() + (27 * index), 95, 23);
			Image saveLoadButtonMainImg = GameContext.loadImage("/ui/t28.png");
			// t28 holds six label bands stacked vertically, and only the first five are drawn.
			// Rows sit 27 pixels apart (a 23-pixel box plus a 4-pixel gap), so row 2 lands at
			// origin + 102.
			painter.drawRegion(saveLoadButtonMainImg, 0, index * saveLoadButtonMainImg.getHeight() / 6, saveLoadButtonMainImg.getWidth(),
					saveLoadButtonMainImg.getHeight() / 6, 0, (74 + Screen.getOriginX()),
					(52 + Screen.getOriginY() + (27 * index)), 0);
			if (index == selected) {
				// The selection marker is drawn left of the button on the selected row only. A
				// selected index outside 0 to 4 shows no marker.
				painter.drawImage(saveLoadButtonsImg, (21 + Screen.getOriginX()), (48 + Screen.getOriginY() + (27 * index)), 0, 0);
			}
		}
	}

	private static void copySlotsFromGame() {
		// This snapshot sets the bound for member selection in runEquipMenu, so it must be taken
		// before any submenu runs. It reads the first partySize entries of members.
		fighterActors = new Hero[GameContext.party.partySize];
		for (int index = 0; index < fighterActors.length; index++) {
			fighterActors[index] = GameContext.party.members[index];
		}
	}

	/**
	 * This releases the snapshot and always switches to scene 2, whichever way the menu was left.
	 */
	public static void releaseSlots() {
		TextUtil.releaseAll(fighterActors);
		fighterActors = null;
		GameContext.changeScene(2);
	}

	public static void showPartyMenu(Graphics g, Scene scene) {
		copySlotsFromGame();
		int tabCount = 6;
		int selected = 0;
		int done = 0;

		while (done == 0) {
			Screen.beginFrame();

			cameraX = (0);
			cameraY = (0);
			drawTabBar(g);

			drawCategoryTabs(g, null, selected);

			// Cancel and confirm are both checked in the same frame. Confirm takes priority over
			// tab movement.
			if (Screen.isCancelPressed()) {
				done = 1;
			}
			if (Screen.isConfirmPressed()) {
				// Tabs 3 and 5 close the party menu, but their action still runs first through
				// onMenuAction.
				if (selected == 5 || selected == 3) {
					done = 1;
				}
				onMenuAction(selected);
			} else if (Screen.isKeyHeld(64)) {
				selected = TextUtil.clamp(selected - 1, 0, tabCount - 1);
			} else if (Screen.isKeyHeld(4)) {
				selected = TextUtil.clamp(selected + 1, 0, tabCount - 1);
			}

			Screen.endFrame();
			painter.flush();
			GameContext.tick();
		}

		releaseSlots();
	}

	public static void onMenuAction(int index) {
		switch (index) {
			case 0 :
				runEquipMenu(GameContext.graphics, index);
				break;
			case 1 :
				runBagMenu(GameContext.graphics, index);
				break;
			case 2 :
				runCultivateMenu(GameContext.graphics, index);
				break;
			case 3 :
				toggleCultivation(false);
				break;
			case 4 :
				runQuestMenu(GameContext.graphics, index);
				break;
			case 5 :
				openSystemMenu(GameContext.graphics, GameContext.currentScene);
				break;
			default :
				break;
		}
	}

	public static void drawTabBar(Graphics g) {
		drawScene(g, GameContext.currentScene);
	}

	public static void drawScene(Graphics g, Scene scene) {
		renderScene(g, scene, true);
	}

	public static void renderScene(Graphics g, Scene scene, boolean update) {
		// Nothing is drawn or updated unless the scene has both map data and a tileset.
		if (scene != null && scene.mapData != null && scene.tileset != null) {
			if (update) {
				scene.update();
			}
			scene.render(g);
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
			GameContext.actors[currentSelect].update();
			Hero unit = GameContext.party.members[currentSelect];

			GameContext.currentScene.drawBackdrop(g);
			drawPanelFrame(g, menuIndex);
			drawTabs(g, currentSelect);
			drawItemDetail(g, slot, currentSelect);
			drawItemStats(g, currentSelect);
			drawArrowPair(g, Screen.getOriginX(), (Screen.height - Screen.getOriginY()),
					(Screen.width - Screen.getOriginX() * 2), 0, true, true, false);

			Screen.beginFrame();

			if (Screen.isConfirmPressed()) {
				if (currentList < 1) {
					currentList++;
				} else if (currentList == 1) {
					// Slot 5 only shows a message and never opens the item menu.
					if (slot != 5) {
						// showItemMenu returns 1 to equip into an empty slot, 2 to replace, and 3
						// to unequip at once. Any other value leaves the level unchanged.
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
						showMessageBox(g, "神器套装属性|不可点击", 10, 0);
					}
				} else if (currentList == 2) {
					// The candidate list is rebuilt on every confirm, and confirmColumn indexes
					// into it. Whatever drawItemList returns must therefore be a valid index into
					// this same list, or -1.
					Item[] items = GameContext.party.getItemsFor(new int[]{slot}, currentSelect);

					if ((confirmColumn != -1) & (slot != -1)) {
						if (unit.getEquipped(slot) != null) {
							if (action == 1) {
								if (unit.equipItem(items[confirmColumn].slotType, items[confirmColumn]) != null) {
									unit.refreshStats();
									showMessageBox(g, "装备了" + items[confirmColumn].name, 10, 2);
									currentList--;
								} else {
									showMessageBox(g, "暂时不能使用", 10, 2);
									currentList--;
								}
							}
							if (action == 2) {
								if (unit.equipItem(items[confirmColumn].slotType, items[confirmColumn]) != null) {
									unit.refreshStats();
									showMessageBox(g, "替换成" + items[confirmColumn].name, 10, 2);
									currentList--;
								} else {
									showMessageBox(g, "暂时不能使用", 10, 2);
									currentList--;
								}
							}
						} else {
							if (action == 1) {
								Item[] freshItems = GameContext.party.getItemsFor(new int[]{slot}, currentSelect);
								if (unit.equipItem(freshItems[confirmColumn].slotType, freshItems[confirmColumn]) != null) {
									unit.refreshStats();
									showMessageBox(g, "装备了" + freshItems[confirmColumn].name, 10, 2);
									currentList--;
								} else {
									showMessageBox(g, "暂时不能使用", 10, 2);
									currentList--;
								}
							}
							// A replace on a slot that turned out to be empty equips nothing and
							// just steps back to slot selection.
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
						currentSelect = TextUtil.clamp(currentSelect - 1, 0, fighterActors.length - 1);
					} else if (Screen.isKeyPressed(4)) {
						currentSelect = TextUtil.clamp(currentSelect + 1, 0, fighterActors.length - 1);
					}
					break;
				case 1 :
					// Keys 64 and 4 jump between columns by adding or subtracting 3, for example
					// slot 1 becomes slot 4.
					if (Screen.isKeyPressed(64)) {
						if (slot >= 3) {
							slot = slot - 3;
							Screen.endFrame();
						}
					} else if (Screen.isKeyPressed(4)) {
						if (slot < 3) {
							slot = slot + 3;
						}
					} else if (Screen.isKeyPressed(1)) {
						// Slots form two columns of three: 0 to 2 on the left and 3 to 5 on the
						// right. Up and down move within a column, so slots 0 and 3 cannot go up
						// and slots 2 and 5 cannot go down.
						if ((slot == 1) || (slot == 2) || (slot == 4) || (slot == 5)) {
							slot--;
						}
					} else if (Screen.isKeyPressed(16)
							&& ((slot == 1) || (slot == 0) || (slot == 4) || (slot == 3))) {
						slot++;
					}
					int slotY = selectSlot(g, slot);
					drawItemInfoBox(unit.getEquipped(slot), false, Screen.getOriginY() + slotY);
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
						// scrollPos moves only while the cursor is past row 1. From row 0 with
						// scroll 2, two presses down give row 2 and scroll 3. Two presses back up
						// return to row 0 and scroll 2.
						if (((row > 1) & (scrollPos < itemCount))) {
							scrollPos++;
						}
					}

					confirmColumn = drawItemList(g, column, row, scrollPos, unit, action, currentSelect, slot);
					break;
				default :
					break;
			}

			Screen.endFrame();
			painter.flush();
			GameContext.tick();
		}
		// Every exit path returns false.
		return false;
	}

	private static void drawItemStats(Graphics g, int memberIndex) {
		Hero unit = GameContext.party.members[memberIndex];
		// Only entries 0 to 5 get a boxed row. Entries 6 to 8 are drawn as value/max bars, and
		// only maxValues 6 and 7 are read. Accuracy and evasion are shown divided by 100.
		int[] statValues = {unit.level, unit.baseAttack + unit.jobClass, unit.attack, unit.defense,
				unit.accuracy / 100, unit.evasion / 100, unit.hp, unit.mp, unit.exp};
		int[] maxValues = {unit.level, unit.baseAttack + unit.jobClass, unit.attack, unit.defense,
				unit.maxAccuracy / 100, unit.maxEvasion / 100, unit.maxHp, unit.maxMp,
				unit.exp};
		Image statIconsImg = GameContext.loadImage("/ui/t21.png");
		for (int currentRow = 0; currentRow < 6; currentRow++) {
			g.setColor(344588);
			g.fillRect(Screen.getOriginX() + 93, Screen.getOriginY() + 55 + currentRow * 18, 27, 16);
			g.setColor(9286713);
			g.fillRect(Screen.getOriginX() + 122, Screen.getOriginY() + 55 + currentRow * 18, 45, 16);
			g.setColor(15662947);
			g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 55 + currentRow * 18,
					Screen.getOriginX() + 167, Screen.getOriginY() + 55 + currentRow * 18);
			g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 54 + 16 + currentRow * 18,
					Screen.getOriginX() + 167, Screen.getOriginY() + 54 + 16 + currentRow * 18);
			g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 55 + currentRow * 18,
					Screen.getOriginX() + 122, Screen.getOriginY() + 55 + 16 + currentRow * 18);
			g.drawLine(Screen.getOriginX() + 166, Screen.getOriginY() + 55 + currentRow * 18,
					Screen.getOriginX() + 166, Screen.getOriginY() + 55 + 16 + currentRow * 18);
			g.setColor(6784295);
			g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 56 + currentRow * 18,
					Screen.getOriginX() + 166, Screen.getOriginY() + 56 + currentRow * 18);
			g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 53 + 16 + currentRow * 18,
					Screen.getOriginX() + 166, Screen.getOriginY() + 53 + 16 + currentRow * 18);
			g.drawLine(Screen.getOriginX() + 123, Screen.getOriginY() + 55 + currentRow * 18,
					Screen.getOriginX() + 123, Screen.getOriginY() + 55 + 16 + currentRow * 18);
			g.drawLine(Screen.getOriginX() + 165, Screen.getOriginY() + 55 + currentRow * 18,
					Screen.getOriginX() + 165, Screen.getOriginY() + 55 + 16 + currentRow * 18);
			g.setColor(8101423);
			g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 57 + currentRow * 18,
					Screen.getOriginX() + 164, Screen.getOriginY() + 57 + currentRow * 18);
			g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 52 + 13 + currentRow * 18,
					Screen.getOriginX() + 164, Screen.getOriginY() + 52 + 16 + currentRow * 18);
			g.drawLine(Screen.getOriginX() + 124, Screen.getOriginY() + 55 + currentRow * 18,
					Screen.getOriginX() + 124, Screen.getOriginY() + 55 + 16 + currentRow * 18);
			g.drawLine(Screen.getOriginX() + 164, Screen.getOriginY() + 55 + currentRow * 18,
					Screen.getOriginX() + 164, Screen.getOriginY() + 55 + 16 + currentRow * 18);
			Image cornerImg = GameContext.loadImage("/ui/t16.png");
			// The same corner image is drawn four times. getArrowFrame picks the horizontal and
			// vertical mirroring for each corner.
			painter.drawImage(cornerImg, Screen.getOriginX() + 122, Screen.getOriginY() + 55 + currentRow * 18,
					Screen.getArrowFrame(false, false), 0);
			painter.drawImage(cornerImg, Screen.getOriginX() + 167 - cornerImg.getWidth(),
					Screen.getOriginY() + 55 + currentRow * 18, Screen.getArrowFrame(true, false), 0);
			painter.drawImage(cornerImg, Screen.getOriginX() + 122,
					Screen.getOriginY() + 55 + 16 - cornerImg.getHeight() + currentRow * 18,
					Screen.getArrowFrame(false, true), 0);
			painter.drawImage(cornerImg, Screen.getOriginX() + 167 - cornerImg.getWidth(),
					Screen.getOriginY() + 55 + currentRow * 18 + 16 - cornerImg.getHeight(),
					Screen.getArrowFrame(true, true), 0);
			painter.drawRegion(statIconsImg, 0, currentRow * statIconsImg.getHeight() / 15,
					statIconsImg.getWidth(), statIconsImg.getHeight() / 15, 0, Screen.getOriginX() + 94,
					Screen.getOriginY() + 57 + currentRow * 18, 0);

			drawDigits(g, 2, 0, encodeSymbols(String.valueOf(statValues[currentRow])), Screen.getOriginX() + 143,
					Screen.getOriginY() + 59 + 18 * currentRow, 2);
		}

		Image hpMarkImg = GameContext.loadImage("/ui/t17.png");
		Image hpMarkFrameImg = GameContext.loadImage("/ui/t18.png");

		g.setColor(344588);
		for (int i = 0; i < 3; i++) {
			g.fillRect(Screen.getOriginX() + 7, Screen.getOriginY() + 120 + i * 22, 27, 16);

			// The icon strip is cut into 15 equal bands. Rows 0 to 5 use bands 0 to 5, and HP, MP
			// and exp use bands 6 to 8.
			painter.drawRegion(statIconsImg, 0, 6 * statIconsImg.getHeight() / 15 + i * statIconsImg.getHeight() / 15,
					statIconsImg.getWidth(), statIconsImg.getHeight() / 15, 0, Screen.getOriginX() + 8,
					Screen.getOriginY() + 122 + i * 22, 0);
		}
		drawDigits(g, 2, 0, encodeSymbols(String.valueOf(statValues[6] + "/" + maxValues[6])), Screen.getOriginX() + 60,
				Screen.getOriginY() + 120, 2);

		// The t18 strip has three bands: band 0 is the empty frame, band 2 the HP fill and band 1
		// the MP fill.
		painter.drawRegion(hpMarkFrameImg, 0, 0, hpMarkFrameImg.getWidth(), hpMarkFrameImg.getHeight() / 3, 0,
				Screen.getOriginX() + 34, Screen.getOriginY() + 130, 0);
		painter.drawRegion(hpMarkFrameImg, 0, 2 * hpMarkFrameImg.getHeight() / 3,
				hpMarkFrameImg.getWidth() * statValues[6] / maxValues[6],
				hpMarkFrameImg.getHeight() / 3, 0, Screen.getOriginX() + 34, Screen.getOriginY() + 130, 0);

		drawDigits(g, 2, 0, encodeSymbols(String.valueOf(statValues[7] + "/" + maxValues[7])), Screen.getOriginX() + 60,
				Screen.getOriginY() + 142, 2);

		painter.drawRegion(hpMarkFrameImg, 0, 0, hpMarkFrameImg.getWidth(), hpMarkFrameImg.getHeight() / 3, 0,
				Screen.getOriginX() + 34, Screen.getOriginY() + 152, 0);
		painter.drawRegion(hpMarkFrameImg, 0, 1 * hpMarkFrameImg.getHeight() / 3,
				hpMarkFrameImg.getWidth() * statValues[7] / maxValues[7],
				hpMarkFrameImg.getHeight() / 3, 0, Screen.getOriginX() + 34, Screen.getOriginY() + 152, 0);

		// The exp bar divides by expTable[level], so the level must be a valid index whose entry
		// is not zero.
		drawDigits(g, 2, 0, encodeSymbols(String.valueOf(statValues[8] + "/"
										+ GameContext.expTable[statValues[0]])), Screen.getOriginX() + 60,
				Screen.getOriginY() + 163, 2);
		// The t17 strip has two halves: the lower half is drawn as background and the upper half
		// is cropped to the exp ratio.
		painter.drawRegion(hpMarkImg, 0, hpMarkImg.getHeight() / 2,
				hpMarkImg.getWidth(), hpMarkImg.getHeight() / 2, 0, Screen.getOriginX() + 36, Screen.getOriginY() + 172,
				0);
		painter.drawRegion(hpMarkImg, 0, 0,
				hpMarkImg.getWidth() * statValues[8] / GameContext.expTable[statValues[0]],
				hpMarkImg.getHeight() / 2, 0, Screen.getOriginX() + 36, Screen.getOriginY() + 172, 0);
	}
}
