/*
 * Static helpers that draw the parts of the menu screens onto the game's off-screen buffer. They
 * draw a framed header with a tab title strip, tab icons, a six-slot equipment panel, a scrolling
 * three-column item grid with a tooltip, and 20x20 slot frames. Every coordinate is offset by
 * Screen.getX() and Screen.getY(), and drawing goes through the passed Graphics, Game.buffer or
 * renderer. Item icons come from 16x16 regions of sprite sheets, chosen by item id, iconIndex,
 * potionType, gemType or skillType. drawTabIcons and drawEquipPanel read the shared bags array,
 * which starts null, so it must hold actors before either runs.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers for the menu screens.
 */
public class CultivationUi {

    public static int selectedIndex = 0;
    public static int cursorY = -1;
    public static int highlightColor2 = 15654848;
    public static int highlightColor3 = 16711680;
    public static int shadowColor = 2697245;
    public static int scrollOffset = 0;

	/**
	 * Read once when the class initializes, so it keeps whatever Game.screen held at that moment.
	 */
	public static Screen renderer = Game.screen;
	public static final byte[][] iconSizes = { { 7, 10 }, { 14, 14 }, { 6, 7 }, { 7, 10 }, { 13, 19 }, { 7, 10 } };
	static String text;
	private static Actor[] bags = null;
	/**
	 * Six tab labels written as Unicode escapes; drawTabBar draws them in this order, 28 pixels
	 * apart.
	 */
	static String[] menuNames = { "\u5c5e\u6027", "\u80cc\u5305", "\u57f9\u80b2", "\u5143\u5a74", "\u4efb\u52a1",
			"\u7cfb\u7edf" };
	public static int counter = 0;

	/**
	 * Draws a 2-row by 3-column window onto the filtered item list and returns the list index of
	 * the item under the cursor, or -1 if that cell is empty. The first visible row is list row
	 * totalRows-2, so totalRows acts as the scroll base and column is expected to be 0 to 2.
	 */
	private static int drawItemGrid(Graphics graphics, int column, int row, int totalRows, Actor owner, int category, int filter, int resourceId) {
		graphics.setColor(0x98C7A3);
		graphics.fillRect(Screen.getX() + 26, Screen.getY() + 118, 66, 42);
		Image itemBackdrop = Game.loadImage("/ui/t29.png");
		// The backdrop sheet is cut into five equal columns and resourceId picks one, so
		// resourceId is expected to be 0 to 4.
		renderer.drawImage(itemBackdrop, itemBackdrop.getWidth() / 5 * resourceId, 0, itemBackdrop.getWidth() / 5, itemBackdrop.getHeight(), 0, Screen.getX() + 11, Screen.getY() + 127, 0);
		int selectedRowView;
		// Converts the cursor row to an on-screen row 0 or 1; for example row 4 with totalRows 5
		// gives 4-(5-2)=1, the second visible row.
		if (row < 2) { // 选择背包在屏幕上的行
			selectedRowView = row;
		} else {
			selectedRowView = row - (totalRows - 2);
		}

		// Empty frames are drawn first, 20 pixels apart across and 22 pixels apart down from
		// (26,118), so the selected frame drawn next lands on top of one of them.
		for (int i = 0; i < 2; i++) {
			for (int i1 = 0; i1 < 3; i1++) {
				drawCursor(26 + i1 * 20, 118 + i * 22, false);
			}
		}

		drawCursor(26 + column * 20, 118 + selectedRowView * 22, true);

		// 背包滚动条

		Image scrollIcon = Game.loadImage("/ui/t27.png");
		// Scroll bar: the top half of t27 is drawn as the up arrow at y 118, the same half flipped
		// vertically at y 152, and the lower half as the thumb inside the 28-pixel track.
		graphics.setColor(0x899F84);
		graphics.fillRect(Screen.getX() + 86, Screen.getY() + 126, 7, 28);
		renderer.drawImage(scrollIcon, 0, 0, scrollIcon.getWidth(), scrollIcon.getHeight() / 2, Screen.getTransform(false, false), Screen.getX() + 86, Screen.getY() + 118,
				0);
		renderer.drawImage(scrollIcon, 0, 0, scrollIcon.getWidth(), scrollIcon.getHeight() / 2, Screen.getTransform(false, true), Screen.getX() + 86,
				Screen.getY() + 152, 0);
		// Thumb offset is 20*row/15 in integer math, so row 7 puts it at 126+9=135 and row 15 at
		// 146, the bottom of its travel.
		renderer.drawImage(scrollIcon, 0, scrollIcon.getHeight() / 2, scrollIcon.getWidth(), scrollIcon.getHeight() / 2, Screen.getTransform(false, false), Screen.getX() + 86,
				Screen.getY() + 126 + 20 * row / 15, 0);
		// Items are fetched fresh on each call; descriptorSlots gets each item's iconIndex through
		// itemAttribute kind 0.
		Item[] filteredItems = Game.player.findItems(new int[] { resourceId }, filter);
		byte[] descriptorSlots = new byte[filteredItems.length];
		int hoveredIndex = -1;

		for (int k = 0; k < filteredItems.length; ++k) {
			descriptorSlots[k] = itemAttribute(0, filteredItems[k]);
			// Item k sits in list row k/3 and is drawn only if that row minus the scroll base is 0
			// or 1; with totalRows 3 the base is 1, so items 3 to 8 are shown.
			if ((k / 3 - (totalRows - 2) < 2) & (k / 3 - (totalRows - 2) >= 0)) { // 滚动条滚动到的位置
				drawItemIconWithCount(0, Screen.getX() + 28 + k % 3 * 20, Screen.getY() + 119 + (k / 3 - (totalRows - 2)) * 22, filteredItems[k]);
			}

			// The hovered item matches the cursor column and the absolute row selectedRowView plus
			// the base; its tooltip is placed at that item's own y.
			if ((k % 3 == column) & (k / 3 == selectedRowView + (totalRows - 2))) {
				drawItemTooltip(filteredItems[k], true, Screen.getY() + 119 + (k / 3 - (totalRows - 2)) * 22);
				hoveredIndex = k;
			}
		}

		return hoveredIndex;
	}

	/**
	 * Fills the body below y+21, draws a 188x20 title bar and the title strip, then draws the
	 * layered frame. The title sheet holds six equal strips stacked vertically, and highlightedTab
	 * picks one.
	 */
	private static void drawHeader(Graphics graphics, int highlightedTab) {
		graphics.setColor(0x344E47);
		graphics.fillRect(Screen.getX(), Screen.getY() + 21, Screen.getWidth(), Screen.getHeight() - 21);
		Image headerIcon = Game.loadImage("/ui/t7.png");
		graphics.setColor(0x5A936F);
		graphics.fillRect(Screen.getX(), Screen.getY(), 188, 20);
		renderer.drawImage(headerIcon, 0, highlightedTab * headerIcon.getHeight() / 6, headerIcon.getWidth(), headerIcon.getHeight() / 6, 0, Screen.screenWidth / 2 + 2, Screen.getY(), Graphics.TOP | Graphics.HCENTER);
		// Frame layers are drawn outermost first, one colour per layer: the top edge at y+20 to
		// y+24, the bottom at height to height-4, and the sides at x 0 to 3 and 175 to 172, so the
		// sides have four layers against five for the top and bottom.
		graphics.setColor(0);
		graphics.drawLine(Screen.getX(), Screen.getY() + 20, Screen.getX() + 175, Screen.getY() + 20);
		graphics.drawLine(Screen.getX(), Screen.getY() + Screen.getHeight(), Screen.getX() + 175, Screen.getY() + Screen.getHeight());
		graphics.drawLine(Screen.getX(), Screen.getY() + 20, Screen.getX(), Screen.getY() + Screen.getHeight());
		graphics.drawLine(Screen.getX() + 175, Screen.getY() + 20, Screen.getX() + 175, Screen.getY() + Screen.getHeight());
		graphics.setColor(0x0C4268);
		graphics.drawLine(Screen.getX(), Screen.getY() + 21, Screen.getX() + 175, Screen.getY() + 21);
		graphics.drawLine(Screen.getX(), Screen.getY() + Screen.getHeight() - 1, Screen.getX() + 175, Screen.getY() + Screen.getHeight() - 1);
		graphics.drawLine(Screen.getX() + 2, Screen.getY() + 20, Screen.getX() + 2, Screen.getY() + Screen.getHeight());
		graphics.drawLine(Screen.getX() + 173, Screen.getY() + 20, Screen.getX() + 173, Screen.getY() + Screen.getHeight());
		graphics.setColor(0x344E47);
		graphics.drawLine(Screen.getX(), Screen.getY() + 22, Screen.getX() + 175, Screen.getY() + 22);
		graphics.drawLine(Screen.getX(), Screen.getY() + Screen.getHeight() - 2, Screen.getX() + 175, Screen.getY() + Screen.getHeight() - 2);
		graphics.setColor(0x6A8871);
		graphics.drawLine(Screen.getX() + 1, Screen.getY() + 20, Screen.getX() + 1, Screen.getY() + Screen.getHeight());
		graphics.drawLine(Screen.getX() + 174, Screen.getY() + 20, Screen.getX() + 174, Screen.getY() + Screen.getHeight());
		graphics.setColor(0xC5E0CC);
		graphics.drawLine(Screen.getX(), Screen.getY() + 23, Screen.getX() + 175, Screen.getY() + 23);
		graphics.drawLine(Screen.getX(), Screen.getY() + Screen.getHeight() - 3, Screen.getX() + 175, Screen.getY() + Screen.getHeight() - 3);
		graphics.drawLine(Screen.getX() + 3, Screen.getY() + 20, Screen.getX() + 3, Screen.getY() + Screen.getHeight());
		graphics.drawLine(Screen.getX() + 172, Screen.getY() + 20, Screen.getX() + 172, Screen.getY() + Screen.getHeight());
		graphics.setColor(0x204857);
		graphics.drawLine(Screen.getX(), Screen.getY() + 24, Screen.getX() + 175, Screen.getY() + 24);
		graphics.drawLine(Screen.getX(), Screen.getY() + Screen.getHeight() - 4, Screen.getX() + 175, Screen.getY() + Screen.getHeight() - 4);
	}

	/**
	 * Draws one icon per entry in bags, spaced icon width plus 4 apart. The sheet has six rows:
	 * the selected entry uses row i and the others use row 3+i, so indexes above 2 would read past
	 * the sheet for unselected icons.
	 */
	private static void drawTabIcons(Graphics graphics, int selectedSlot) {
		Image iconSheet = Game.loadImage("/ui/t20.png");

		for (int i = 0; i < bags.length; ++i) {
			if (i == selectedSlot) {
				renderer.drawImage(iconSheet, 0, i * iconSheet.getHeight() / 6, iconSheet.getWidth(), iconSheet.getHeight() / 6, 0, Screen.getX() + 6 + i * (iconSheet.getWidth() + 4), Screen.getY() + 27, 0);
			} else {
				renderer.drawImage(iconSheet, 0, (3 + i) * iconSheet.getHeight() / 6, iconSheet.getWidth(), iconSheet.getHeight() / 6, 0, Screen.getX() + 6 + i * (iconSheet.getWidth() + 4), Screen.getY() + 27, 0);
			}
		}
	}


	/**
	 * Maps slot 0 to 5 to a frame position: slots 0 to 2 are the left column at x 7, slots 3 to 5
	 * the right column at x 70, with rows at y 52, 73 and 94. It returns that y, and any other
	 * slot number throws an index exception.
	 */
	private static int highlightSlot(Graphics graphics, int selectedSlot) {
		int[][] slotPositions = new int[][] { { 7, 52 }, { 7, 73 }, { 7, 94 }, { 70, 52 }, { 70, 73 }, { 70, 94 } };
		int cursorX = slotPositions[selectedSlot][0];
		int cursorY = slotPositions[selectedSlot][1];
		drawCursor(cursorX, cursorY, true);
		return cursorY;
	}

	/**
	 * 绘制装备穿戴
	 */


	private static void drawEquipPanel(Graphics graphics, int selectedSlot, int bagIndex) {
		// Draws the equipment panel for bags[bagIndex]: a filled box with three nested outlines,
		// six empty slot frames, each held item's icon, and the player's gold.
		graphics.setColor(0x98C7A3);
		graphics.fillRect(Screen.getX() + 4, Screen.getY() + 49, 167, 134);
		graphics.setColor(0);
		graphics.drawRect(Screen.getX() + 4, Screen.getY() + 49, 167, 134);
		graphics.setColor(0x98C7A3);
		graphics.drawRect(Screen.getX() + 5, Screen.getY() + 50, 165, 132);
		graphics.setColor(0x2A5F49);
		graphics.drawRect(Screen.getX() + 6, Screen.getY() + 51, 163, 130);
		Actor bagOwner = bags[bagIndex];
		graphics.setColor(0x455043);
		graphics.drawRect(Screen.getX() + 18, Screen.getY() + 56, 65, 60);
		// Must stay in step with the table in highlightSlot so the highlight lands on the frame
		// that holds the item.
		int[][] slotPositions = new int[][] { { 7, 52 }, { 7, 73 }, { 7, 94 }, { 70, 52 }, { 70, 73 }, { 70, 94 } };
		drawCursor(slotPositions[0][0], slotPositions[0][1], false);
		drawCursor(slotPositions[1][0], slotPositions[1][1], false);
		drawCursor(slotPositions[2][0], slotPositions[2][1], false);
		drawCursor(slotPositions[3][0], slotPositions[3][1], false);
		drawCursor(slotPositions[4][0], slotPositions[4][1], false);
		drawCursor(slotPositions[5][0], slotPositions[5][1], false);
		// Only its length is used, as the loop bound: bag positions 0 to 15 are queried.
		String[] slots = new String[16];

		for (int i = 0; i < slots.length; i++) {
			Item item = bagOwner.getBagItem(i);
			if (item != null) {
				// Each item is placed by its own slot field, which must be 0 to 5; if two items
				// share a slot, the one drawn later covers the other.
				drawItemIcon(0, Screen.getX() + slotPositions[item.slot][0] + 2, Screen.getY() + slotPositions[item.slot][1] + 1, item);
			}
		}

		graphics.setColor(0x2634DF);
		graphics.drawString("金钱", Screen.getX() + 50, Screen.getY() + Screen.getHeight() - 22, 0);
		// The gold amount goes through digitsOf and drawNumber instead of drawString, so it uses
		// the digit images.
		drawNumber(graphics, 2, 0, digitsOf(String.valueOf(Game.player.gold)), Screen.getX() + 78, Screen.getY() + Screen.getHeight() - 15, 0); // 将金钱数量显示在屏幕上
	}

	/**
	 * Frames a 20x20 cell at (x,y) on Game.buffer. Selected: yellow lines just outside each edge,
	 * then one corner sprite drawn four times, flipped through getTransform to fit each corner.
	 * Unselected: an 18x18 fill with a light outer line and a dark inner line.
	 */
	public static void drawCursor(int x, int y, boolean isSelected) {
		if (isSelected) {
			Image cursorSprite = Game.loadImage("/ui/t40.png");
			Game.buffer.setColor(0xffE100);
			Game.buffer.drawLine(Screen.getX() + x + 1, Screen.getY() + y - 1, Screen.getX() + x + 19, Screen.getY() + y - 1);
			Game.buffer.drawLine(Screen.getX() + x + 1, Screen.getY() + y + 19, Screen.getX() + x + 19, Screen.getY() + y + 19);
			Game.buffer.drawLine(Screen.getX() + x - 1, Screen.getY() + y + 1, Screen.getX() + x - 1, Screen.getY() + y + 17);
			Game.buffer.drawLine(Screen.getX() + x + 20, Screen.getY() + y + 1, Screen.getX() + x + 20, Screen.getY() + y + 17);
			renderer.drawImage(cursorSprite, 0, 0, cursorSprite.getWidth(), cursorSprite.getHeight(), 0, Screen.getX() + x - 1, Screen.getY() + y - 1, 0);
			renderer.drawImage(cursorSprite, 0, 0, cursorSprite.getWidth(), cursorSprite.getHeight(), Screen.getTransform(false, true), Screen.getX() + x - 1,
					Screen.getY() + y + 20 - cursorSprite.getHeight(), 0);
			renderer.drawImage(cursorSprite, 0, 0, cursorSprite.getWidth(), cursorSprite.getHeight(), Screen.getTransform(true, false), Screen.getX() + x + 21 - cursorSprite.getWidth(),
					Screen.getY() + y - 1, 0);
			renderer.drawImage(cursorSprite, 0, 0, cursorSprite.getWidth(), cursorSprite.getHeight(), Screen.getTransform(true, true), Screen.getX() + x + 21 - cursorSprite.getWidth(),
					Screen.getY() + y + 20 - cursorSprite.getHeight(), 0);
		} else {
			Game.buffer.setColor(0x616D48);
			Game.buffer.fillRect(Screen.getX() + x + 1, Screen.getY() + y + 1, 18, 18);
			Game.buffer.setColor(0x51B851);
			Game.buffer.drawLine(Screen.getX() + x, Screen.getY() + y + 1, Screen.getX() + x, Screen.getY() + y + 18);
			Game.buffer.drawLine(Screen.getX() + x + 19, Screen.getY() + y + 1, Screen.getX() + x + 19, Screen.getY() + y + 18);
			Game.buffer.drawLine(Screen.getX() + x + 1, Screen.getY() + y, Screen.getX() + x + 19, Screen.getY() + y);
			Game.buffer.drawLine(Screen.getX() + x + 1, Screen.getY() + y + 18, Screen.getX() + x + 19, Screen.getY() + y + 18);
			Game.buffer.setColor(0x183818);
			Game.buffer.drawLine(Screen.getX() + x + 1, Screen.getY() + y + 1, Screen.getX() + x + 1, Screen.getY() + y + 17);
			Game.buffer.drawLine(Screen.getX() + x + 18, Screen.getY() + y + 1, Screen.getX() + x + 18, Screen.getY() + y + 17);
			Game.buffer.drawLine(Screen.getX() + x + 1, Screen.getY() + y + 1, Screen.getX() + x + 18, Screen.getY() + y + 1);
			Game.buffer.drawLine(Screen.getX() + x + 1, Screen.getY() + y + 17, Screen.getX() + x + 18, Screen.getY() + y + 17);
		}
	}

	/**
	 * Shows an action menu for a bag slot and returns 1 to equip into an empty slot, 2 to replace,
	 * 3 to remove, or 0 to cancel. The empty-slot branch always returns, so the loop repeats only
	 * when the occupied-slot menu gives a result other than 0, 1 or 2.
	 */
	private static int showItemMenu(Graphics graphics, Actor bagOwner, int slot) {
		int exitLoop = 0;

		while (exitLoop == 0) {
			String[] equippedOptions = new String[] { "替换", "卸下", "取消" };
			String[] emptyOptions = new String[] { "装备", "取消" };
			int menuResult;
			if (bagOwner.getBagItem(slot) != null) {
				menuResult = chooseOptionWithCancel(graphics, null, equippedOptions, true, false, bagOwner, slot);

				if (menuResult == 0) {
					return 2;
				}

				if (menuResult == 1) {
					return 3;
				}

				if (menuResult == 2) {
					return 0;
				}
			} else {
				menuResult = chooseOptionWithCancel(graphics, null, emptyOptions, true, false, bagOwner, slot);
				if (menuResult == 0) {
					return 1;
				}

				return 0;
			}
		}

		return 0;
	}

	/**
	 * The background strip is filled on Game.buffer but the labels are drawn on the passed
	 * graphics; the label at selectedIndex is magenta and the rest are white.
	 */
	private static void drawTabBar(Graphics graphics, String title, int selectedIndex) {
		Game.buffer.setColor(0x98C7A3);
		Game.buffer.fillRect(Screen.getX(), Screen.getY() + 57, 176, 75);

		for (int i = 0; i < menuNames.length; ++i) {
			if (i == selectedIndex) {
				graphics.setColor(0xFF00FF);
				graphics.drawString(menuNames[i], Screen.getX() + 3 + i * 28, Screen.getY() + 71, 0);
			} else {
				graphics.setColor(0xffffff);
				graphics.drawString(menuNames[i], Screen.getX() + 3 + i * 28, Screen.getY() + 71, 0);
			}
		}

	}

	/**
	 * Kind 0 gives iconIndex. Kind 1 gives potionType, gemType or skillType for category 0, 1 or
	 * 2. Any other kind or category returns -1.
	 */
	private static byte itemAttribute(int kind, Item item) {
		byte descriptor = -1;
		if (kind == 0) {
			descriptor = item.iconIndex;
		} else if (kind == 1) {
			if (item.category == 0) {
				descriptor = item.potionType;
			}

			if (item.category == 1) {
				descriptor = item.gemType;
			}

			if (item.category == 2) {
				descriptor = item.skillType;
			}
		}

		return descriptor;
	}

	/**
	 * Context 0 draws equipment, context 1 potions (ids 0 to 7 and 9 to 14), and context 2 gems
	 * (ids 8 and 15 to 20). A context whose id set does not match draws nothing.
	 */
	private static void drawItemIcon(int context, int x, int y, Item item) {
		int offsetX = 0;
		int offsetY = 0;
		if (context == 0) {
			Image sprite = null;
			byte width = 16;
			byte height = 16;
			// Ids 135 to 139 take columns 0 to 4 of the set sheet (offset 0 to 64), and each later
			// group of three ids shares one column: 140 to 142 at 80, up to 149 to 151 at 128. Ids
			// above 151 stay at offset 0.
			if (item.itemId >= 135) {
				sprite = Game.loadImage("/ui/taozhuang.png");
				if (item.itemId < 140) {
					offsetX = (item.itemId - 135) * 16;
					offsetY = 0;
				} else if (item.itemId >= 140 && item.itemId <= 142) {
					offsetX = 80;
					offsetY = 0;
				} else if (item.itemId >= 143 && item.itemId <= 145) {
					offsetX = 96;
					offsetY = 0;
				} else if (item.itemId >= 146 && item.itemId <= 148) {
					offsetX = 112;
					offsetY = 0;
				} else if (item.itemId >= 149 && item.itemId <= 151) {
					offsetX = 128;
					offsetY = 0;
				}
			} else {
				sprite = Game.loadImage("/ui/zhuangbei1.png");
				// Three icon indexes share one column; for example iconIndex 7 gives 7/3=2, an x
				// offset of 32.
				offsetX = (item.iconIndex / 3) * 16;
				offsetY = 0;
			}

			Game.buffer.drawRegion(sprite, offsetX, offsetY, width, height, 0, x, y, 0);
		} else if ((context == 1) & ((item.itemId == 0) | (item.itemId == 1) | (item.itemId == 2) | (item.itemId == 3) | (item.itemId == 4) | (item.itemId == 5) | (item.itemId == 6) | (item.itemId == 7) | (item.itemId == 9) | (item.itemId == 10) | (item.itemId == 11) | (item.itemId == 12) | (item.itemId == 13) | (item.itemId == 14))) {
			Image sprite = Game.loadImage("/ui/yaopin.png");
			byte width = 16;
			byte height = 16;
			// Only the last digit of potionType counts: 0 to 5 use column 0, 6 uses 16, 7 and 8
			// use 32, and 9 uses 48. A negative potionType leaves a negative remainder and so uses
			// column 0.
			if (item.potionType % 10 < 6) {
				offsetX = 0;
			} else if ((item.potionType % 10 == 6) | (item.potionType % 10 == 10)) {
				offsetX = 16;
			} else if ((item.potionType % 10 == 7) | (item.potionType % 10 == 8)) {
				offsetX = 32;
			} else if (item.potionType % 10 == 9) {
				offsetX = 48;
			}

			offsetY = 0;
			Game.buffer.drawRegion(sprite, offsetX, offsetY, width, height, 0, x, y, 0);
		} else if ((context == 2) & ((item.itemId == 8) | (item.itemId == 15) | (item.itemId == 16) | (item.itemId == 17) | (item.itemId == 18) | (item.itemId == 19) | (item.itemId == 20))) {
			Image sprite = Game.loadImage("/ui/baowu.png");
			byte width = 16;
			byte height = 16;
			// A gemType whose last digit is above 3 uses the second column; for example 14 gives
			// 4, an offset of 16.
			if (item.gemType % 10 > 3) {
				offsetX = 16;
			} else {
				offsetX = 0;
			}

			offsetY = 0;
			Game.buffer.drawRegion(sprite, offsetX, offsetY, width, height, 0, x, y, 0);
		}

	}

	/**
	 * Same sheet choices as drawItemIcon, plus an item count drawn at (x+15, y+10). Context 3
	 * draws task items and context 4 skills; context 4 draws no count.
	 */
	private static void drawItemIconWithCount(int context, int x, int y, Item item) {
		int offsetX = 0;
		int offsetY = 0;
		if (context == 4) {
			Image sprite = Game.loadImage("/ui/jineng.png");
			byte width = 16;
			byte height = 16;
			// Skill icons are indexed straight by itemId, 16 pixels per id.
			offsetX = item.itemId * 16;
			offsetY = 0;
			Game.buffer.drawRegion(sprite, offsetX, offsetY, width, height, 0, x, y, 0);
		} else if (context == 0) {
			Image sprite = null;
			byte width = 16;
			byte height = 16;
			if (item.itemId >= 135) {
				sprite = Game.loadImage("/ui/taozhuang.png");
				if (item.itemId < 140) {
					offsetX = (item.itemId - 135) * 16;
					offsetY = 0;
				} else if (item.itemId >= 140 && item.itemId <= 142) {
					offsetX = 80;
					offsetY = 0;
				} else if (item.itemId >= 143 && item.itemId <= 145) {
					offsetX = 96;
					offsetY = 0;
				} else if (item.itemId >= 146 && item.itemId <= 148) {
					offsetX = 112;
					offsetY = 0;
				} else if (item.itemId >= 149 && item.itemId <= 151) {
					offsetX = 128;
					offsetY = 0;
				}
			} else {
				sprite = Game.loadImage("/ui/zhuangbei1.png");
				offsetX = (item.iconIndex / 3) * 16;
				offsetY = 0;
			}

			Game.buffer.drawRegion(sprite, offsetX, offsetY, width, height, 0, x, y, 0);
			drawNumber(Game.buffer, 2, 0, digitsOf(String.valueOf(item.count)), x + 15, y + 10, 1); // 将当前带道具的数量显示在屏幕上
		} else if ((context == 1) & ((item.itemId == 0) | (item.itemId == 1) | (item.itemId == 2) | (item.itemId == 3) | (item.itemId == 4) | (item.itemId == 5) | (item.itemId == 6) | (item.itemId == 7) | (item.itemId == 9) | (item.itemId == 10) | (item.itemId == 11) | (item.itemId == 12) | (item.itemId == 13) | (item.itemId == 14))) {
			Image sprite = Game.loadImage("/ui/yaopin.png");
			byte width = 16;
			byte height = 16;
			if (item.potionType % 10 < 6) {
				offsetX = 0;
			} else if ((item.potionType % 10 == 6) | (item.potionType % 10 == 10)) {
				offsetX = 16;
			} else if ((item.potionType % 10 == 7) | (item.potionType % 10 == 8)) {
				offsetX = 32;
			} else if (item.potionType % 10 == 9) {
				offsetX = 48;
			}

			offsetY = 0;
			Game.buffer.drawRegion(sprite, offsetX, offsetY, width, height, 0, x, y, 0);
			drawNumber(Game.buffer, 2, 0, digitsOf(String.valueOf(item.count)), x + 15, y + 10, 1); // 将带道具的数量显示在屏幕上
		} else if ((context == 2) & ((item.itemId == 8) | (item.itemId == 15) | (item.itemId == 16) | (item.itemId == 17) | (item.itemId == 18) | (item.itemId == 19) | (item.itemId == 20))) {
			Image sprite = Game.loadImage("/ui/baowu.png");
			byte width = 16;
			byte height = 16;
			// Here the column depends on gemType % 7: gemType 5 gives 5, offset 16, while gemType
			// 9 gives 2, offset 0.
			if (item.gemType % 7 > 3) {
				offsetX = 16;
			} else {
				offsetX = 0;
			}

			offsetY = 0;
			Game.buffer.drawRegion(sprite, offsetX, offsetY, width, height, 0, x, y, 0);
			drawNumber(Game.buffer, 2, 0, digitsOf(String.valueOf(item.count)), x + 15, y + 10, 1); // 将带道具的数量显示在屏幕上
		} else if (context == 3) { // 任务道具
			Image sprite = Game.loadImage("/ui/missionitem.png");
			byte width = 16;
			byte height = 16;
			// Task item icons are indexed by skillType, 16 pixels per value.
			offsetX = item.skillType * 16;
			offsetY = 0;
			Game.buffer.drawRegion(sprite, offsetX, offsetY, width, height, 0, x, y, 0);
			drawNumber(Game.buffer, 2, 0, digitsOf(String.valueOf(item.count)), x + 15, y + 10, 1); // 将带道具的数量显示在屏幕上
		}

	}

}
