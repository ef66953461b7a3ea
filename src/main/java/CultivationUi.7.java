/*
 * Screen loops and drawing helpers for a seed-cultivation menu, a shop browser, a multi-entry
 * target selector, a rotating five-tab ring menu, a stats panel and party cards, all sharing the
 * static renderer and state fields below. Each interactive loop polls keys, updates its local
 * state, repaints, then releases keys, flushes the renderer and waits one frame before repeating.
 * Message and tip text are stored in static fields by showMessage/setTipText and drawn from there.
 * runShop brackets its work with resetShop and releaseResources, and unloadResources drops the
 * cached images and party list.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CultivationUi {
	/**
	 * runShop stores the shop id here on entry and returns this field when the shop closes.
	 */
	public static int selectedIndex = 0;
	public static int cursorY = -1;
	public static int highlightColor2 = 0xeedfc0;
	public static int highlightColor3 = 0xff0000;
	public static int shadowColor = 0x29281d;
	
	public static int pendingCount = 0;
	public static int scrollOffset = 0;
	
	public static Screen renderer = Game.screen;
	/**
	 * Width of the message panel, capped at 176; drawMessage wraps text at this width minus 120,
	 * so a 176-wide panel wraps at 56.
	 */
	public static int panelWidth = Math.min(176, Screen.width);
	
	static String [] menuNames = {"属性","背包","培育","元婴","任务","系统"};
	public static final int [] frameColors = {0xa16724,0xa16724,0x752a00,0xa16724,0xa16724};
	
	/**
	 * drawQuestTabs draws one tab per entry, stacked 25 pixels apart.
	 */
	private static final String[] questTabs = { "主线", "支线" };
	/**
	 * Filled by loadPartyMembers with up to five active actors, and set to null by
	 * unloadResources.
	 */
	private static Actor[] partyMembers = new Actor[0];

	/**
	 * Draws the two quest tabs; the tab whose index equals tabIdx gets the selection backdrop.
	 * The label strip is cut into 15 equal rows, and the tabs use rows 13 and 14.
	 */
	private static void drawQuestTabs(Graphics sg, int tabIdx) {
		Image image = Game.loadImage("/ui/t46.png");
		Image selImg = Game.loadImage("/ui/t21.png");
		for (int i = 0; i < questTabs.length; i++) {
			if(i == tabIdx)
				renderer.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, Screen.originX() + 5, Screen.originY() + 41 + i * 25, 0);
			// Source rows are 13 and 14 of the strip; with a strip 150 high, tab 0 reads y 130 and
			// tab 1 reads y 140, each 10 pixels tall.
			renderer.drawRegion(selImg,0,13 * selImg.getHeight() / 15 + i * selImg.getHeight() / 15,selImg.getWidth(),selImg.getHeight() / 15,0,Screen.originX() + 15, Screen.originY() + 46 + 25*i,0);
		}
	}
	/**
	 * Runs the cultivation screen until cancel is pressed with no seed chosen, and always returns
	 * false. choose says whether input drives the three top slots (0) or the seed grid (1); step
	 * advances from no seed, to seed placed, to result shown.
	 */
	private static boolean runCultivation(final Graphics sg, int tabIdx) {
		int choose = 0;			// 0: slots on top, 1: seed grid
		int index = -1;
		boolean isQuit = false;
		int step = 0;			// 0: no seed chosen, 1: seed chosen, 2: showing the result
		Item product = null;
		Object yuansu = null;
		int textLine = 20;
		while(!isQuit){
			// The seed list is requeried every frame, so the grid reflects the seed removed and
			// the product added by a cultivation.
			Item []items = Game.inventory.findItems(new int[]{1},true,1);
			Screen.pollKeys();
			
			if(Screen.isConfirmPressed()){
				if(choose == 0){
					if(step == 0){
						if(items.length > 0){
							choose = 1;
							index = 0;
						} else {
							showTipDialog(sg, "没有种子", 10, 0);
						}
					} else if(step == 1){
						// Cultivation needs an item with id 8 in the inventory. seedIds and
						// cultivatedIds are parallel arrays: the seed at position i is swapped
						// one-for-one for the product at the same position.
						if(Game.inventory.findItem((short) 8) != null) {
							for (int i = 0; i < Game.seedIds.length; i++) {
								if(items[index].id == Game.seedIds[i]) {
									Game.inventory.removeItem(items[index].id, 1);
									Game.inventory.addItem(Game.cultivatedIds[i], 1);
									product = ItemTable.create(1, (short)Game.cultivatedIds[i]);
									product.quantity = 1;
									showTipDialog(sg, ItemTable.create(1, Game.cultivatedIds[i]).name + "培育成功", 10, 2);
								}
							}
							// index is cleared so the grid cursor disappears while the result is
							// shown.
							step = 2;
							index = -1;
						} else {
							showTipDialog(sg, "您的背包中现在没有真元！", 10, 2);
						}
					} else if(step == 2){
						step = 0;
						product = null;
						index = -1;
					}
				} else if(choose == 1){
					// The grid has 15 cells but there may be fewer seeds, so confirming on an
					// empty cell does nothing; an item with id 8 is refused.
					if(index < items.length){
						if(items[index].id != 8){
							choose = 0;
							step = 1;
						} else {
							showTipDialog(sg, "真缘不可选", 10, 0);
						}
					}
				}
			} else if(Screen.isCancelPressed()){
				// Cancel steps back one state: leave the screen from step 0, return to the grid
				// from step 1, clear the result from step 2, or leave the grid and reset.
				if(choose == 0){
					if(step == 0){
						isQuit = true;
					} else if(step == 1){
						choose = 1;
					} else if(step == 2){
						step = 0;
						product = null;
						index = -1;
					}
				} else if(choose == 1){
					choose = 0;
					step = 0;
					index = -1;
				}
			}
			
			// move the cursor over the 5 x 3 seed grid
			if(choose == 1){
				// Left is blocked in column 0 (cells 0, 5, 10) and right in column 4; up needs row
				// 1 or 2 and down row 0 or 1. From cell 7, up gives 2 and down gives 12, and
				// another down is refused because 12 is not below 10.
				if(Screen.isKeyPressed(64)){
					if(!(index == 0 || index == 5 || index == 10)) index--;
				} else if(Screen.isKeyPressed(4)){
				    if(!(index == 4 || index == 9 || index == 14)) index++;
				} else if(Screen.isKeyPressed(1)) {
					if(index >= 5) index -= 5;
				} else if(Screen.isKeyPressed(16)) {
					if(index < 10) index += 5;
				}
			}
			
			// Background, header, grid and text box are painted in that order, so later layers
			// overwrite earlier ones.
			Game.background.paint(sg);
			drawHeader(sg, tabIdx);
			
			drawSeedGrid(sg,choose,step,index,items,product);
			
			drawHeaderBox(sg,choose,step,index);
			
			if(step == 0){
				// With no seed placed, the description of the seed under the grid cursor is shown,
				// wrapped at '|' breaks or 80 pixels.
				if((index != -1 && index < items.length)){
					String [] string = TextUtil.wrap(items[index].description, '|', 80);
					drawTextLines(sg, textLine++, string, Screen.originX() + 30,Screen.originY() + 140,220,40,16777215,0);
				}
			} else if(step == 1){
				renderer.drawString(Game.graphics, "按5键培育", Screen.originX() + 60, Screen.originY()+158, 0);
			} else if(step == 2){
				String [] string = TextUtil.wrap(product.description, '|', 110);
				drawTextLines(sg, textLine++, string, Screen.originX() + 30,Screen.originY() + 140,110,40,16777215,0);
			}
			
			drawOutlinedPanel(sg, Screen.originX(), Screen.height - Screen.originY(), Screen.width - Screen.originX() * 2, 0, true, true, false);
			// Keys are released only after this frame's input has been handled and the frame
			// drawn.
			Screen.releaseKeys();
			renderer.flush();
			Game.waitFrame();
		}
		return false;
	}
	private static void drawHeaderBox(Graphics sg, int choose, int step, int index) {
		drawBorderBox(sg,12,137,164,184);
	}

	private static void drawSeedGrid(Graphics sg, int choose, int step, int index, Item []items, Item product) {
		drawBorderBox(sg,12,41,164,135);
		Image image = Game.loadImage("/ui/iconA.png");
		// Anchors of the three top slots; drawSeedGrid highlights s[step], draws the placed seed
		// in slot 0 and the product in slot 2.
		int [][] s = {{26,50},{77,50},{128,50}};
		drawCursor(26, 50, false);
		drawCursor(77, 50, false);
		drawCursor(128, 50, false);
		for(int i = 0; i < 5; i++){
			for(int j = 0; j < 3; j++){
				drawCursor(37 + i * 20, 72 + j * 20, false);
			}
		}
		if(items != null && items.length != 0){
			for(int i = 0; i < items.length; i++){
				//count
				drawItemIconWithCount(2,Screen.originX() + 37 + i % 5 * 20+ 2,Screen.originY() + 72 + 2 + (i/5) * 20,items[i]);
			}
		}
		if(choose == 0){
			drawCursor(s[step][0], s[step][1], true);
			switch(step){
			case 1:
				drawItemIconWithCount(2,Screen.originX()+ s[0][0] + 2,Screen.originY() + s[0][1] + 2,items[index]);
				break;
			case 2:
				drawItemIconWithCount(1,Screen.originX()+ s[2][0] + 2,Screen.originY() + s[2][1] + 2,product);
				break;
			default:
				break;
			}
		} else if(choose == 1){
			drawCursor(37 + (index%5) * 20, 72 + (index/5) * 20, true);
		}
		// This image is drawn last, so it sits over the middle top slot.
		renderer.drawRegion(image, 0,0,image.getWidth(),image.getHeight(),0,Screen.originX() + 79, Screen.originY() + 52, 0);
	}

	/**
	 * runShop resets both to 0 before its menu loop.
	 */
	private static int cursorRow;
	private static int cursorCol;

	/**
	 * Picks an actor from bags: a single entry is returned without prompting, otherwise names are
	 * offered and a negative choice yields null.
	 */
	private static Actor selectActor(Graphics sg) {
		if (bags.length == 1) {
			return bags[0];
		}
		int choose = 0;
		String[] names = new String[bags.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = bags[i].name;
		}
		int choice = chooseOptionCompact(sg, null, names,
				true, true);
		if (choice < 0) {
			return null;
		}
		return bags[choice];
	}

	private static Actor[] bags = null;

	/**
	 * option 0 runs the purchase browser and leaves choice equal to select, so the welcome menu
	 * shows again afterwards; any other result ends the loop.
	 */
	public static int runShop(Graphics sg, int shopId, PlayerState ownerActor) {
		selectedIndex = shopId;
		resetShop();
		int shopIndex = -2;
		String[] options = { "购买商品", "退出商店" };
		int select = 0;
		cursorRow = 0;
		cursorCol = 0;
		int choice = 0;
		while (choice == select) {
			ownerActor.paint(sg);
			choice = chooseOption(sg, "欢迎光临", options, true, false);
			if (choice == 0) {
				runPurchase(sg, shopId);
			} else {
				break;
			}
		}
		releaseResources();
		return selectedIndex;
	}
	private static void runPurchase(Graphics sg, int shopId) {
		// shopTable[shopId][0][0] gives the item kind and shopTable[shopId][1] the list handed to
		// ItemTable.createList.
		short kind = Game.shopTable[shopId][0][0];
		int picked = -1;
		boolean isQuit = false;
		while(!isQuit){
			// The item list is rebuilt on every pass, after each detail view.
			Item []items = ItemTable.createList(kind,Game.shopTable[shopId][1]);
			String [] name = new String[items.length];
			String [] icon = new String[items.length];
			String [] info = new String[items.length];
			
			byte[]attrs = new byte[items.length];
			for (int i = 0; i < items.length; i++) {
				attrs[i] = itemAttribute(kind, items[i]);
				name[i] = items[i].name;
				icon[i] = String.valueOf(items[i].iconId);
				info[i] = items[i].description;
				if(kind == 1 && items[i].type == 3){
					// Kind 1 items of type 3 get their level requirement appended, giving text
					// such as "desc,10级可用".
					info[i] = new StringBuffer().append(info[i]).append(",").append(items[i].level).append("级可用").toString();
				}
			}
			// A negative pick ends browsing; otherwise kind 0 shows detail mode 2 and any other
			// kind mode 3.
			picked = selectItem(sg, items,kind);
			if(picked >= 0){
				if(kind == 0){
					drawItemDetail(sg,2,items[picked]);
				} else {
					drawItemDetail(sg, 3, items[picked]);
				}
				renderer.flush();
				Game.waitFrame();
			} else {
				isQuit = true;
			}
		}
	}
	/**
	 * Fills the body under the 20-pixel title bar, then traces nested one-pixel frames 0 to 4
	 * pixels in from the edges of a 176-wide panel, each ring in its own colour to form a bevel.
	 */
	public static void drawShopPanel(Graphics sg, int topRow, int itemCount) {
		sg.setColor(0x344e47);
		sg.fillRect(Screen.originX(),Screen.originY() + 21,Screen.viewWidth(),Screen.viewHeight()- 21);
		sg.setColor(0);
		sg.drawLine(Screen.originX(),Screen.originY() + 20,Screen.originX() + 175,Screen.originY() + 20);
		sg.drawLine(Screen.originX(),Screen.originY() + Screen.viewHeight(),Screen.originX() + 175,Screen.originY() + Screen.viewHeight());
		sg.drawLine(Screen.originX(),Screen.originY() + 20,Screen.originX(),Screen.originY() + Screen.viewHeight());
		sg.drawLine(Screen.originX()+ 175,Screen.originY() + 20,Screen.originX() + 175,Screen.originY() + Screen.viewHeight());
		sg.setColor(0x0c4268);
		sg.drawLine(Screen.originX(),Screen.originY() + 21,Screen.originX() + 175,Screen.originY() + 21);
		sg.drawLine(Screen.originX(),Screen.originY() + Screen.viewHeight()- 1,Screen.originX() + 175,Screen.originY() + Screen.viewHeight()- 1);
		sg.drawLine(Screen.originX()+ 2,Screen.originY() + 20,Screen.originX() + 2,Screen.originY() + Screen.viewHeight());
		sg.drawLine(Screen.originX()+ 173,Screen.originY() + 20,Screen.originX() + 173,Screen.originY() + Screen.viewHeight());
		sg.setColor(0x344e47);
		sg.drawLine(Screen.originX(),Screen.originY() + 22,Screen.originX() + 175,Screen.originY() + 22);
		sg.drawLine(Screen.originX(),Screen.originY() + Screen.viewHeight()- 2,Screen.originX() + 175,Screen.originY() + Screen.viewHeight()- 2);
		sg.setColor(0x6a8871);
		sg.drawLine(Screen.originX()+1,Screen.originY() + 20,Screen.originX() + 1,Screen.originY() + Screen.viewHeight());
		sg.drawLine(Screen.originX()+174,Screen.originY() + 20,Screen.originX() + 174,Screen.originY() + Screen.viewHeight());
		sg.setColor(0xc5e0cc);
		sg.drawLine(Screen.originX(),Screen.originY() + 23,Screen.originX() + 175,Screen.originY() + 23);
		sg.drawLine(Screen.originX(),Screen.originY() + Screen.viewHeight()- 3,Screen.originX() + 175,Screen.originY() + Screen.viewHeight()- 3);
		sg.drawLine(Screen.originX()+ 3,Screen.originY() + 20,Screen.originX() + 3,Screen.originY() + Screen.viewHeight());
		sg.drawLine(Screen.originX()+ 172,Screen.originY() + 20,Screen.originX() + 172,Screen.originY() + Screen.viewHeight());
		sg.setColor(0x204857);
		sg.drawLine(Screen.originX(),Screen.originY() + 24,Screen.originX() + 175,Screen.originY() + 24);
		sg.drawLine(Screen.originX(),Screen.originY() + Screen.viewHeight()- 4,Screen.originX() + 175,Screen.originY() + Screen.viewHeight()- 4);

		drawBorderBox(sg,12,140,165,167);
		
		sg.setColor(0x5a936f);
		// The title bar is filled after the frame lines, so it covers their ends at the top edge.
		sg.fillRect(Screen.originX(),Screen.originY(),176,20);
		Game.graphics.drawString("买卖", Screen.originX() + 72 ,Screen.originY() + 2,0);
		
		sg.setColor(0x2634df);
		sg.drawString("金钱",Screen.originX()+ 79,Screen.originY()+ 148,0);
		sg.setColor(0);
		renderer.drawString(sg,"物品价格：",Screen.originX()+ 18,Screen.originY()+ 147,0);
		sg.setColor(0xffffff);
		renderer.drawString(sg,"购买",Screen.originX()+ 15,Screen.originY()+ 179,0);
		renderer.drawString(sg,"取消",Screen.originX()+ 139,Screen.originY()+ 179,0);
	}

	public static void loadPartyMembers() {
		final Inventory bag = Game.inventory;
		int len = 0;
		// len stops growing once it reaches 5, so seven active actors still give five slots.
		for (int i = 0; i < bag.actorCount; i++) {
			if (bag.actors[i].active) {
				if(len <= 4)
					len++;
			}
		}
		partyMembers = new Actor[len];
		int index = 0;
		// Copies active actors in inventory order until the five slots are full; inactive ones are
		// skipped.
		for (int i = 0; i < bag.actorCount; i++)
		{
			if (!bag.actors[i].active) {
				continue;
			}

			if(index >= len) break;
			partyMembers[index++] = bag.actors[i];
		}
		highlightColor = 0xe9d874;
	}

	public static void unloadResources() {
		cachedBackground = null;
		backgroundImage = null;
		partyMembers = null;
		// Tells the game to drop image cache 2 along with the images held here.
		Game.clearImageCache(2);
	}

	/**
	 * The text is kept in message, so later drawMessage calls redraw it; it is also drawn once
	 * now.
	 */
	public static void showMessage(String str, int yoff) {
		message = str;
		drawMessage(Game.graphics, yoff);
	}

	public static void setTipText(String str) {
		tipText = str;
		drawTip(Game.graphics);
	}

	public static void drawMessage(Graphics g, int yoff) {
		// A null message draws nothing.
		if (message == null || message == "") {
			return;
		}
		int sw = panelWidth;
		// Wraps at '|' breaks or panelWidth minus 120, then draws the lines in a 130-wide band
		// placed 110 pixels above the bottom margin.
		String[] strs = TextUtil.wrap(message, '|',sw - 120);
		int sh = 22;
		g.setColor(0);
		drawTextLines(g, yoff++, strs, 
				Screen.originX() - 10,
				Screen.height - Screen.originY() - 110,
				130, sh, 0xffffff, 0);
		return;
	}

	private static String tipText;
	private static String message;

	public static void drawTip(Graphics g) {
		// A null tip draws nothing; selectEntries passes null first to clear the previous tip.
		if (tipText == null || tipText == "") {
			return;
		}

		int sh = 20;
		int ty = 5;
		int cx = Screen.width / 2;
		g.setColor(0);
		// Tips longer than five characters start at a quarter of the screen width minus 10, others
		// at half the width minus 35; on a 240-wide screen that is x 50 or x 85.
		if (tipText.length() > 5) {
			renderer.drawString(g, tipText, cx/2 - sh / 2, ty, 3);
		} else {
			renderer.drawString(g, tipText, cx - 35, ty, 3);
		}
	}

	private static Image cachedBackground;
	private static Image backgroundImage;

	public static int frameCounter = 0;

	private static int highlightColor = 0;

	public static int frameCounter2 = 0;

	public static SelectableActor[] chosenEntries;
	
	/**
	 * Moves a window of minval consecutive entries around sas until confirm or cancel. Confirm
	 * returns the flagged entries in list order, cancel returns null if cancelable, and an empty
	 * list or minval 0 returns an empty array at once.
	 */
	public static SelectableActor[] selectEntries(
			SelectableActor[] sas, int minval, boolean cancelable) {
		if (sas.length == 0 || minval == 0) {
			return new SelectableActor[0];
		}
		Screen.clearKeys();
		minval = Math.min(minval, sas.length);
		Vector selected = new Vector();
		int i = 0;
		int done = 0;

		setTipText(null);
		setTipText(sas[i].name);
		while (done == 0) {
			Screen.pollKeys();
			if (Screen.isKeyPressed(1)) {
				i--;
				if (i < 0) {
					// Moving up from entry 0 wraps to the last entry.
					i = sas.length + i;
				}
				setTipText(sas[i].name);
			} else if (Screen.isKeyPressed(16)) {
				i++;
				i %= sas.length;
				setTipText(sas[i].name);
			} else if (Screen.isConfirmPressed()) {
				// Confirm collects the entries flagged by the marking pass of the previous frame;
				// index i has not moved since then.
				for (int j = 0; j < sas.length; j++) {
					if (sas[j].selected) {
						selected.addElement(sas[j]);
					}
				}
				done = 1;
			} else if (cancelable && Screen.isCancelPressed()) {
				// Cancel clears every flag, so no marks are left behind for the caller.
				for (int j = 0; j < sas.length; j++) {
					sas[j].selected = false;
				}
				Screen.releaseKeys();
				return null;
			}
			Screen.releaseKeys();
			// mark minval entries starting at the cursor, wrapping around the end
			for (int j = 0; j < sas.length; j++) {
				 // The window wraps past the end: with five entries, i at 4 and minval 3, entries
				 // 4, 0 and 1 are flagged.
				 if (j < minval - (sas.length - i)
				 || j >= i && j < i + minval) {
					sas[j].selected = true;
				} else {
					sas[j].selected = false;
				}
			}
			// While choosing, chosenEntries points at the full list with its live flags; after
			// confirm it holds only the picked entries.
			chosenEntries = sas;
			animateFrames(1);
		}

		// Flags are cleared before returning, so the result array carries the choice instead of
		// the flags.
		for (int j = 0; j < sas.length; j++) {
			sas[j].selected = false;
		}
		SelectableActor[] picked = new SelectableActor[selected.size()];
		for (int j = 0; j < selected.size(); j++) {
			picked[j] = (SelectableActor) selected.elementAt(j);
		}
		chosenEntries = picked;
		return picked;
	}


	/**
	 * Runs a ring of five tabs plus a sixth item below them. It returns the focused tab 0 to 4, 5
	 * for the item, or -1 on cancel. Left and right turn the ring, with wraparound, and set
	 * rotating for one frame.
	 */
	public static int selectTab(Actor ownerActor) {
		Image charas = Game.loadImage("/ui/t9.png");
		Image itemImg = Game.loadImage("/ui/t11.png");
		 boolean isQuit = false;
		 int choose = 0;
		 int flags = 0;
		 boolean rotating = false;
		 boolean flag2 = false;
		 int index = 0;
		 Graphics sg = Game.graphics;
		 // Slots 0 to 4 are the ring positions with slot 0 at the front; slot 5 anchors the extra
		 // item image.
		 int [] x = {Screen.originX() + 72, Screen.originX() + 116,Screen.originX() + 114,Screen.originX() + 64,Screen.originX() + 27,Screen.originX() + 62};
		 int [] y = {Screen.originY() + 31, Screen.originY() + 57,Screen.originY() + 106,Screen.originY() + 122,Screen.originY() + 85,Screen.originY() + 69};
		 // Shifted positions used for the one frame after a turn, so the tabs appear partway to
		 // their new places.
		 int [] xOffset = {Screen.originX() + 72 + 30, Screen.originX() + 116,Screen.originX() + 114 - 30,Screen.originX() + 64 - 30,Screen.originX() + 27 + 30,Screen.originX() + 62};
		 int [] yOffset = {Screen.originY() + 31 + 18, Screen.originY() + 57 + 30,Screen.originY() + 106 + 9,Screen.originY() + 122 - 18,Screen.originY() + 85 - 36,Screen.originY() + 69};
		 while(!isQuit){
			 // rotating: the ring is rotating this frame, input is ignored
			 if(!rotating){
				 Screen.pollKeys();
				 if(Screen.isKeyPressed(1)){
					 // Up leaves the item and returns focus to the tab at the front of the ring.
					 if(choose == 5){
						 choose = index;
						 Screen.clearKeys();
					 }
				 } else if(Screen.isKeyPressed(16)){
					 if(choose != 5){
						 choose = 5;
						 Screen.clearKeys();
					 } 
				 } else if(Screen.isKeyPressed(64)){
					 if(choose != 5){
						 if(choose > 0){
							 choose--;
						 } else {
							 choose = 4;
						 }
						 index = choose;
						 rotating = true;
						 Screen.clearKeys();
					 }
				 } else if(Screen.isKeyPressed(4)){
					 if(choose != 5){
						 if(choose < 4){
						 	choose++;
						 } else {
						 	choose = 0;
						 }
						 index = choose;
						 rotating = true;
						 Screen.clearKeys();
					 }
				 } else if(Screen.isConfirmPressed()){
					 isQuit = true;
				 } else if(Screen.isCancelPressed()){
					 choose = -1;
					 isQuit = true;
				 }
				 Screen.releaseKeys();
			 }
			renderFrame(sg);
			 for(int i = 0; i < 5; i++){
				 // Tab shown at ring position i is (index + i) mod 5; with index 3 the positions
				 // show tabs 3, 4, 0, 1, 2.
				 int tab = index + i;
				 if(tab > 4){
				 	tab = index + i - 5;
				 }
				 if(rotating == false){
					 if(i == 0){
						 // The sheet holds five columns; the front tab uses the top half and every
						 // other tab the bottom half.
						 renderer.drawRegion(charas,(tab*charas.getWidth()/5),0,charas.getWidth()/5,charas.getHeight()/2,0,x[i],y[i],0);
					 } else {
						 renderer.drawRegion(charas,(tab*charas.getWidth()/5),(charas.getHeight()/2),charas.getWidth()/5,charas.getHeight()/2,0,x[i],y[i],0);
					 }
				 } else {
					 renderer.drawRegion(charas,(tab*charas.getWidth()/5),(charas.getHeight()/2),charas.getWidth()/5,charas.getHeight()/2,0,xOffset[i],yOffset[i],0);
				 }
			 }
			 
			 if(rotating == false){
				 if(choose != 5) {
					 Image cursor = Game.loadImage("/ui/te4.png");
					 renderer.drawImage(cursor ,x[0] - 10, y[0] - 5, 0, 0);
				 }
			 } else {
				 // The mid-turn pose lasts one frame; the next frame draws the resting layout and
				 // accepts input again.
				 rotating = false;
			 }
			 renderer.drawImage(itemImg,x[5] + 10,y[5] + 10,0,0);
			 renderer.flush();
			 Game.waitFrame();
		 }
		return choose;
	}
	
	/**
	 * Draws the actor's attack, defense, agility, wisdom and HP/MP bonuses, then waits on
	 * waitForConfirm(false) and returns its result. The last two entries of attrs are divided by
	 * 100 in the caller's array.
	 */
	public static boolean drawStatsPanel(Graphics sg, int attrs[],
			boolean showSign, int varEx, boolean isEx2,
			boolean showABC, Actor owner) {
		attrs[attrs.length - 2] /= 100;
		attrs[attrs.length - 1] /= 100;
		String[] strs = new String[attrs.length];
		for (int i = 0; i < attrs.length; i++) {
			if (showSign && attrs[i] >= 0 && i != 1) {
				strs[i] = new StringBuffer().append('+').append(String.valueOf(attrs[i])).toString();
			} else {
				strs[i] = String.valueOf(attrs[i]);
			}
		}
		drawBorderedBox(sg, 10, 25, Screen.width - 20, Screen.height - 100);
		int textOffsetY = 20;
		// HP and MP bonuses are shown in hundreds, so an hpBonus of 2500 prints as "+25".
		int[] attr = {owner.attack,owner.defense,owner.agility,owner.wisdom,owner.hpBonus / 100,owner.mpBonus / 100};
		Image icon = Game.loadImage("/ui/shuxing.png");
		for(int i = 0; i < 3; i++){
			// The icon sheet has eight rows: rows 0 to 2 label the left column, rows 3 and 4 the
			// right one, and row 7 the sixth value.
			renderer.drawRegion(icon,0,i * icon.getHeight() / 8,icon.getWidth(),icon.getHeight()/8,0,Screen.originX() + 25,Screen.originY() + 50 + 15 * i+ textOffsetY,0);
			drawTextAligned(Game.graphics, 0,0, encodeText(String.valueOf(new StringBuffer().append("+").append(attr[i]).toString())), Screen.originX() + 50, Screen.originY() + 52 + 15 * i + textOffsetY, 0);
		}
		for(int i = 3; i < 5; i++){
			renderer.drawRegion(icon,0,i * icon.getHeight() / 8,icon.getWidth(),icon.getHeight()/8,0,Screen.originX() + 100,Screen.originY() + 50 + 15 * (i-3) + textOffsetY,0);
			drawTextAligned(Game.graphics, 0,0, encodeText(String.valueOf(new StringBuffer().append("+").append(attr[i]).toString())), Screen.originX() + 125, Screen.originY() + 52 + 15 * (i - 3) + textOffsetY, 0);
		}
		drawTextAligned(Game.graphics, 0,0, encodeText(String.valueOf(new StringBuffer().append("+").append(attr[5]).toString())), Screen.originX() + 125, Screen.originY() + 52 + 30 + textOffsetY, 0);
		renderer.drawRegion(icon,0,7 * icon.getHeight() / 8,icon.getWidth(),icon.getHeight()/8,0,Screen.originX() + 100,Screen.originY() + 52 + 30 + textOffsetY ,0);
		TextUtil.drawOutlined(Game.graphics, owner.name, Screen.originX() + 90, Screen.originY() + 22 + textOffsetY, 0, 0xffffff, 17);
		renderer.flush();
		return waitForConfirm(false);
	}


	/**
	 * Draws party card n of three, 44 pixels wide with equal gaps; on a 176-wide screen the gap is
	 * 11 and card 2 starts at x 121. The actor must be a SelectableActor, because its nameIndex
	 * picks one of three rows in the name sheet.
	 */
	private static void drawEntryCard(Graphics sg, Image cache, Actor actor,
			int n) {
		Image barImg = Game.loadImage("/ui/XUI_18.png");
		final int w = 44;
		final int gap = (Screen.width - w * 3) / 4;
		final int y0 = Screen.height - 48;
		final int x0 = gap + (gap + w) * n;
		Image nameImg = Game.loadImage("/ui/mingzi.png");
		renderer.drawRegion(nameImg,0,nameImg.getHeight() / 3 * ((SelectableActor)actor).nameIndex,nameImg.getWidth(),nameImg.getHeight() / 3,0,x0 + 6, y0,20);
		int pad = 3;
		// HP above maximum is lowered to the maximum on the actor itself before drawing.
		if(actor.hp > actor.maxHp)
			actor.hp = actor.maxHp;
		drawTextAligned(sg,2,-1,encodeText(new StringBuffer().append(actor.hp).append("/").append(actor.maxHp).toString()),x0 + w / 2, y0 + 20 - pad - 3, 2);
		// The bar is 40 pixels at full health; 30 of 60 HP fills 20 pixels from the left half of
		// the bar image.
		int progress = actor.hp * (w - 4) / actor.maxHp; 
		renderer.drawRegion(barImg, 0,0,progress,barImg.getHeight(),0,x0 + 3,y0 + 27 - pad,20);
		
		drawTextAligned(sg,2,-1,encodeText(new StringBuffer().append(actor.mp).append("/").append(actor.maxMp).toString()),x0 + w / 2, y0 + 32 - pad, 2);
		progress = actor.mp * (w - 4) / actor.maxMp; 
		sg.setColor(0xff);
		// The MP bar takes its pixels from the right half of the same bar image.
		renderer.drawRegion(barImg, barImg.getWidth()/2,0,progress,barImg.getHeight(),0,x0 + 3,y0 + 39,20);
	}
}
