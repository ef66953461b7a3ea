/*
 * Draws and drives the in-game menu screens with MIDP lcdui Graphics: bordered frames and panels,
 * a scrollable list, a top-level menu loop, a stats panel and an equipment screen. runMenu first
 * copies the party's bag actors into the static inventory array, then runs a per-frame loop of
 * polling input, drawing, reacting, clearing input, releasing renderer resources and ending the
 * frame. A confirmed choice goes to handleMenuOption, whose screens run nested loops of the same
 * shape. After the loop, releaseResources recycles and nulls the copied array and changes the game
 * state. Shared state lives in static fields: colors, the cursor position, the scroll index, and
 * renderer, which the static initializer binds to Game.defaultScreen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CultivationUi {
    public static int activeMode = 0;
    public static int pendingIndex = -1;
    public static int accentColor = 15654848;
    public static int swatchColor = 16711680;
    public static int tipColor = 2697245;
    public static int frameCount = 0;
    /**
     * Every drawRegion, drawImageAt and per-frame releaseAll in this class goes through this
     * object, so it must be bound before any drawing method runs.
     */
    public static Screen renderer;
    private static final int[] palette;
    public static final byte[][] iconSizes;
    static String message;
    private static final String[] menuLabels;
    /**
     * Starts at -2 and grows by one for each visible row that drawScrollableList draws; its value
     * is passed to drawTextLines as the text scroll position.
     */
    static int scrollIndex = -2;
    /**
     * Null outside runMenu; copyItemSlots fills it, and its length is the upper bound for the
     * member index on the equipment screen.
     */
    private static Actor[] inventory = null;
    private static final int[] borderColors;
    /**
     * Reset to 0 at the start of every runMenu frame.
     */
    private static int cursorRow;
    private static int cursorCol;
    public static int panelX = 0;
    public static int panelY = 0;
    private static Item[] items = new Item[0];

    /**
     * Draws a frame with clipped corners: a one-pixel outer border whose corner pixels are
     * skipped, then a filled interior, then two inset rectangles at offsets 2 and 3. The order
     * matters, because the fill would cover the rings if drawn after them. For example, with x=10
     * and w=20 the top border runs from 11 to 28, the fill spans 11 to 28, the first ring 12 to 27
     * and the inner ring 13 to 26.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(6727804);
        g.drawLine(x + 1, y, x + w - 2, y);
        g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
        g.drawLine(x, y + 1, x, y + h - 2);
        g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
        g.setColor(2444329);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(6727804);
        g.drawLine(x + 2, y + 2, x + w - 3, y + 2);
        g.drawLine(x + 2, y + h - 3, x + w - 3, y + h - 3);
        g.drawLine(x + 2, y + 2, x + 2, y + h - 3);
        g.drawLine(x + w - 3, y + 2, x + w - 3, y + h - 3);
        g.setColor(1123613);
        g.drawLine(x + 3, y + 3, x + w - 4, y + 3);
        g.drawLine(x + 3, y + h - 4, x + w - 4, y + h - 4);
        g.drawLine(x + 3, y + 3, x + 3, y + h - 4);
        g.drawLine(x + w - 4, y + 3, x + w - 4, y + h - 4);
    }

    /**
     * Uses the same geometry as drawFrame and differs only in the fill color, so a highlighted box
     * can be drawn at exactly the coordinates of a normal one.
     */
    public static void drawSelectorBorder(Graphics g, int x, int y, int w, int h) {
        g.setColor(6727804);
        g.drawLine(x + 1, y, x + w - 2, y);
        g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);
        g.drawLine(x, y + 1, x, y + h - 2);
        g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);
        g.setColor(10012579);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(6727804);
        g.drawLine(x + 2, y + 2, x + w - 3, y + 2);
        g.drawLine(x + 2, y + h - 3, x + w - 3, y + h - 3);
        g.drawLine(x + 2, y + 2, x + 2, y + h - 3);
        g.drawLine(x + w - 3, y + 2, x + w - 3, y + h - 3);
        g.setColor(1123613);
        g.drawLine(x + 3, y + 3, x + w - 4, y + 3);
        g.drawLine(x + 3, y + h - 4, x + w - 4, y + h - 4);
        g.drawLine(x + 3, y + 3, x + 3, y + h - 4);
        g.drawLine(x + w - 4, y + 3, x + w - 4, y + h - 4);
    }

    /**
     * Rows sit 27 pixels apart and frames are 20 high, which leaves a 7-pixel gap. Only the first
     * five of the six labels are drawn, and a selectedIdx outside 0..4 draws no cursor image.
     */
    private static void drawMainMenuOld(Graphics g, int selectedIdx) {
        String[] items = new String[]{"\u5b58\u50a8\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6", "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u6e38\u620f", "\u9000\u51fa\u6e38\u620f", "\u4fee\u771f\u9636\u6bb5"};
        Image img = Game.loadImage("/ui/t26.png");
        drawPanel(g, 12, 40, 163, 184);

        for(int i = 0; i < 5; ++i) {
            drawFrame(g, Screen.getOriginX() + 53, Screen.getOriginY() + 48 + i * 27, 95, 20);
            g.drawString(items[i], Screen.getOriginX() + 74, Screen.getOriginY() + 49 + i * 27, 0);
            if (i == selectedIdx) {
                renderer.drawImageAt(img, Screen.getOriginX() + 21, Screen.getOriginY() + 48 + i * 27, 0, 0);
            }
        }

    }

    /**
     * Draws an upper list panel with a scroll bar, three visible rows starting at offset, and a
     * lower panel with the description text for selIdx. Rows are centred with the start y
     * (Screen.getHeight() - (total*20 - 3)) / 2. For example, a height of 200 and total 6 give
     * (200 - 117) / 2 = 41.
     */
    private static void drawScrollableList(Graphics g, int selIdx, int offset, int total) {
        drawPanel(g, 9, 37, 159, 128);
        drawPanel(g, 9, 136, 168, 182);
        int leftWidth;
        if (Screen.screenWidth == 320) {
            leftWidth = 166;
        } else {
            leftWidth = 122;
        }
        int centerWidth = (Screen.screenWidth - leftWidth) / 4;
        Image iconImg = Game.loadImage("/ui/jifeidian.png");
        Image scrollBar = Game.loadImage("/ui/t27.png");
        Image cursorImg = Game.loadImage("/ui/t26.png");
        g.setColor(9019268);
        // This strip is the scroll track; the top half of t27 is drawn at y+36 as one cap, and the
        // same half flipped vertically at y+120 as the other.
        g.fillRect(Screen.getOriginX() + 163, Screen.getOriginY() + 36, 5, 92);
        renderer.drawRegion(scrollBar, 0, 0, scrollBar.getWidth(), scrollBar.getHeight() / 2, Screen.getFlip(false, false), Screen.getOriginX() + 162, Screen.getOriginY() + 36, 0);
        renderer.drawRegion(scrollBar, 0, 0, scrollBar.getWidth(), scrollBar.getHeight() / 2, Screen.getFlip(false, true), Screen.getOriginX() + 162, Screen.getOriginY() + 120, 0);

        int i;
        for(i = 0; i < 3; ++i) {
            drawFrame(Game.gameGraphics, Screen.getOriginX() + 55, Screen.getOriginY() + (Screen.getHeight() - (total * 20 - 3)) / 2 + i * 27, 88, 20);
            // The thumb is the bottom half of t27, moved down by selIdx*42/(total-3). For example,
            // total 6 and selIdx 3 give 44 + 42 = 86.
            renderer.drawRegion(scrollBar, 0, scrollBar.getHeight() / 2, scrollBar.getWidth(), scrollBar.getHeight() / 2, Screen.getFlip(false, false), Screen.getOriginX() + 162, Screen.getOriginY() + 44 + selIdx * 42 / (total - 3), 0);
            // With a nonzero offset, the cursor and highlight use selIdx - offset so they land on
            // the visible row; selecting item 4 at offset 2 highlights row 2.
            if (offset == 0) {
                renderer.drawImageAt(cursorImg, Screen.getOriginX() + 20, Screen.getOriginY() + 48 + selIdx * 27 + 3, 0, 0);
                g.setColor(9228725);
                g.fillRect(Screen.getOriginX() + 58, Screen.getOriginY() + (Screen.getHeight() - (total * 20 - 3)) / 2 + selIdx * 27 + 3, 81, 13);
            } else {
                renderer.drawImageAt(cursorImg, Screen.getOriginX() + 20, Screen.getOriginY() + 48 + (selIdx - offset) * 27 + 3, 0, 0);
                g.setColor(9228725);
                g.fillRect(Screen.getOriginX() + 58, Screen.getOriginY() + (Screen.getHeight() - (total * 20 - 3)) / 2 + (selIdx - offset) * 27 + 3, 81, 13);
            }
        }

        for(i = 0; i < 3; ++i) {
            // Rows past the end of the list are left empty when fewer than three items remain
            // after offset.
            if (offset + i < total) {
                // The icon image is cut into total equal horizontal bands, and row i shows band
                // offset+i. Multiplying before dividing keeps integer precision: a 120-pixel image
                // with total 6 gives 20-pixel bands, and band 2 starts at y 40.
                renderer.drawRegion(iconImg, 0, (offset + i) * iconImg.getHeight() / total, iconImg.getWidth(), iconImg.getHeight() / total, 0, Screen.getOriginX() + 59, Screen.getOriginY() + (Screen.getHeight() - (total * 20 - 3)) / 2 + i * 27 + 3, 0);
                // The description is always that of selIdx, not of the row being drawn, split at
                // '|' into lines of width 80.
                String[] tip = TextUtil.split(Game.descriptions[selIdx], '|', 80);
                drawTextLines(g, scrollIndex++, tip, Screen.getOriginX() - 60, Screen.getOriginY() + 140, 220, 40, 16777215, 0);
            }
        }

    }

    /**
     * Copies the first bagCount references from Game.inventory.bags into a new array. The array
     * length is fixed at the count when runMenu starts, while the actors themselves are shared
     * with the inventory.
     */
    private static void copyItemSlots() {
        inventory = new Actor[Game.inventory.bagCount];

        for(int i = 0; i < inventory.length; ++i) {
            inventory[i] = Game.inventory.bags[i];
        }

    }

    /**
     * Must run after the menu loop ends; nulling the field makes the next runMenu build a fresh
     * copy, and state 2 is what the game switches to on leaving the menu.
     */
    public static void releaseResources() {
        TextUtil.recycle(inventory);
        inventory = null;
        Game.setState(2);
    }

    /**
     * The selection runs from 0 to 5 and is clamped, so key 64 at 0 and key 4 at 5 leave it
     * unchanged.
     */
    public static void runMenu(Graphics g, PlayerState ps) {
        copyItemSlots();
        int optionCount = 6;
        int selectedIdx = 0;
        boolean exit = false;

        while (!exit) {
            Screen.pollInput();
            cursorRow = 0;
            cursorCol = 0;
            drawSelectedPanel(g);
            drawTabBar(g, null, selectedIdx);
            // Back only sets the flag; the rest of the frame, including a fire press in the same
            // frame, still runs before the loop ends.
            if (Screen.isBackPressed()) {
                exit = true;
            }

            if (Screen.isFirePressed()) {
                // Options 3 and 5 set exit before handleMenuOption runs, so their handler runs
                // once and then the menu loop ends.
                if (selectedIdx == 5 || selectedIdx == 3) {
                    exit = true;
                }

                handleMenuOption(selectedIdx);
            } else if (Screen.isKeyHeld(64)) {
                selectedIdx = TextUtil.clamp(selectedIdx - 1, 0, 5);
            } else if (Screen.isKeyHeld(4)) {
                selectedIdx = TextUtil.clamp(selectedIdx + 1, 0, 5);
            }

            // Input is cleared after it is handled, so a press acts in only one frame.
            Screen.clearInput();
            renderer.releaseAll();
            Game.endFrame();
        }

        releaseResources();
    }

    /**
     * Each case draws on Game.gameGraphics rather than on a caller's Graphics, and passes the
     * index on as the tab index. Case 3 calls toggleTraining(false) without opening a screen; any
     * index outside 0..5 does nothing.
     */
    public static void handleMenuOption(int index) {
        switch(index) {
            case 0:
                runEquipmentScreen(Game.gameGraphics, index);
                break;
            case 1:
                runInventory(Game.gameGraphics, index);
                break;
            case 2:
                runCultivation(Game.gameGraphics, index);
                break;
            case 3:
                toggleTraining(false);
                break;
            case 4:
                runQuestMenu(Game.gameGraphics, index);
                break;
            case 5:
                runSaveMenu(Game.gameGraphics, Game.playerState);
        }

    }

    /**
     * Always refreshes and draws Game.playerState, so stats are recomputed every frame the menu
     * runs.
     */
    public static void drawSelectedPanel(Graphics g) {
        drawPanelWithRefresh(g, Game.playerState);
    }

    public static void drawPanelWithRefresh(Graphics g, PlayerState state) {
        drawUnitPanel(g, state, true);
    }

    /**
     * Returns without drawing when the state, its party or its title is null. When refresh is
     * true, refreshStats runs first, so the drawn values are current.
     */
    public static void drawUnitPanel(Graphics g, PlayerState state, boolean refresh) {
        if (state == null || state.party == null || state.title == null) {
            return;
        }
        if (refresh) {
            state.refreshStats();
        }
        state.draw(g);
    }

    /**
     * Always returns false. idx starts at 2 and follows column in stage 2: moving right sets idx
     * to column+1 once column exceeds 1, and moving left decrements it while column stays at 1 or
     * more. A trace gives column 0→1→2 with idx 2→2→3, then back 2→1→0 with idx 3→2→2. At column
     * 14, idx reaches 15 and further right presses change neither value.
     */
    private static boolean runEquipmentScreen(Graphics g, int tabIdx) {
        int idx = 2;
        int slots = 15;
        // 0: choose a member, 1: choose an equipment slot, 2: choose an item
        int stage = 0;
        int heroIdx = 0;
        int sel = 0;
        int row = 0;
        int column = 0;
        int equipAction = 0;
        int chosenIdx = -1;
        boolean exit = false;
        while(!exit) {
            // heroIdx indexes both Game.actors and Game.inventory.bags, so both must hold at least as
            // many entries as inventory.
            Game.actors[heroIdx].update();

            // ac is the same actor the member tab shows; equip, getEquipped and refresh all act on
            // it directly.
            Actor ac = Game.inventory.bags[heroIdx];
            Game.playerState.drawScene(g);
            drawHeader(g, tabIdx);
            drawTabIcons(g, heroIdx);
            drawEquipPanel(g, sel, heroIdx);
            drawItemStats(g, heroIdx);
            drawBackdrop(g, Screen.getOriginX(), Screen.screenWidth - Screen.getOriginY(), Screen.screenHeight - Screen.getOriginX() * 2, 0, true, true, false);
            Screen.pollInput();

            if (Screen.isFirePressed()) {
                // Fire from stage 0 only moves on to slot selection for the current member.
                if (stage < 1) {
                    ++stage;
                } else {
                    if (stage == 1) {
                        // Slot 5 opens no item menu and shows a fixed tip instead.
                        if (sel != 5) {
                            int choice = showItemMenu(g, ac, sel);
                            // Choice 1 equips and choice 2 replaces; both advance to item
                            // selection. Choice 3 clears the slot with equip(sel, null) and stays
                            // in stage 1, and any other value does nothing.
                            switch (choice) {
                                case 1:
                                    equipAction = 1;
                                    ++stage;
                                    break;
                                case 2:
                                    equipAction = 2;
                                    ++stage;
                                    break;
                                case 3:
                                    ac.equip(sel, null);
                                    ac.refresh();
                                default:
                                    break;
                            }
                        } else {
                            showTipDialog(g, "\u795e\u5668\u5957\u88c5\u5c5e\u6027|\u4e0d\u53ef\u70b9\u51fb", 10, 0);
                        }
                    } else if (stage == 2) {
                        // The fire check runs before the stage switch below, so it acts on the
                        // chosenIdx that drawItemGrid returned in the previous frame.
                        Item[] candidates = Game.inventory.findItems(new int[]{sel}, heroIdx);
                        // Both flags are tested with a bitwise &. The fire does nothing until
                        // drawItemGrid has returned a choice, because chosenIdx starts at -1.
                        if (((chosenIdx != -1 ? 1 : 0) & (sel != -1 ? 1 : 0)) != 0) {
                            // When the slot is occupied, both actions put the chosen candidate
                            // into its own slot. A non-null result from equip counts as success,
                            // and either outcome returns to stage 1 after a tip.
                            if (ac.getEquipped(sel) != null) {
                                if (equipAction == 1) {
                                    if (ac.equip(candidates[chosenIdx].slot, candidates[chosenIdx]) != null) {
                                        ac.refresh();
                                        showTipDialog(g, "\u88c5\u5907\u4e86" + candidates[chosenIdx].displayName, 10, 2);
                                        --stage;
                                    } else {
                                        showTipDialog(g, "\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528", 10, 2);
                                        --stage;
                                    }
                                }

                                if (equipAction == 2) {
                                    if (ac.equip(candidates[chosenIdx].slot, candidates[chosenIdx]) != null) {
                                        ac.refresh();
                                        showTipDialog(g, "\u66ff\u6362\u6210" + candidates[chosenIdx].displayName, 10, 2);
                                        --stage;
                                    } else {
                                        showTipDialog(g, "\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528", 10, 2);
                                        --stage;
                                    }
                                }
                            } else {
                                if (equipAction == 1) {
                                    // When the slot is empty, the list is queried again before
                                    // equipping, and chosenIdx indexes this new array.
                                    Item[] freshCandidates = Game.inventory.findItems(new int[]{sel}, heroIdx);
                                    if (ac.equip(freshCandidates[chosenIdx].slot, freshCandidates[chosenIdx]) != null) {
                                        ac.refresh();
                                        showTipDialog(g, "\u88c5\u5907\u4e86" + freshCandidates[chosenIdx].displayName, 10, 2);
                                        --stage;
                                    } else {
                                        showTipDialog(g, "\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528", 10, 2);
                                        --stage;
                                    }
                                }

                                // Replacing an empty slot has nothing to swap, so it only returns
                                // to slot selection.
                                if (equipAction == 2) {
                                    --stage;
                                }
                            }
                        }
                    }
                }
            } else if (Screen.isBackPressed()) {
                // Back steps back one stage; the screen closes only from stage 0.
                if (stage != 0) {
                    --stage;
                } else {
                    exit = true;
                }
            }

            switch(stage) {
                case 0:
                    if (Screen.wasKeyPressed(64)) {
                        // Clamped to the copied inventory length, so the member index stays within
                        // the array built by copyItemSlots.
                        heroIdx = TextUtil.clamp(heroIdx - 1, 0, inventory.length - 1);
                    } else if (Screen.wasKeyPressed(4)) {
                        heroIdx = TextUtil.clamp(heroIdx + 1, 0, inventory.length - 1);
                    }
                    break;
                case 1:
                    // Slots form a grid of two rows of three: 0–2 on top and 3–5 below. Key 64
                    // moves up by 3 and key 4 down by 3. Key 1 moves left except from 0 and 3, and
                    // key 16 moves right except from 2 and 5.
                    if (Screen.wasKeyPressed(64)) {
                        if (sel >= 3) {
                            sel -= 3;
                            Screen.clearInput();
                        }
                    } else if (Screen.wasKeyPressed(4)) {
                        if (sel < 3) {
                            sel += 3;
                        }
                    } else if (Screen.wasKeyPressed(1)) {
                        if (sel == 1 || sel == 2 || sel == 4 || sel == 5) {
                            --sel;
                        }
                    } else if (Screen.wasKeyPressed(16) && (sel == 1 || sel == 0 || sel == 4 || sel == 3)) {
                        ++sel;
                    }

                    // highlightSlot returns the slot's y offset, which places the tooltip for the
                    // item now in that slot.
                    int slotY = highlightSlot(g, sel);
                    drawItemTooltip(ac.getEquipped(sel), false, Screen.getOriginY() + slotY);
                    break;
                case 2:
                    if (Screen.wasKeyPressed(64)) {
                        // row is limited to 0..2 and column to 0..slots-1, that is 0..14.
                        if (row > 0) {
                            --row;
                        }
                    } else if (Screen.wasKeyPressed(4)) {
                        if (row < 2) {
                            ++row;
                        }
                    } else if (Screen.wasKeyPressed(1)) {
                        if (column > 0) {
                            --column;
                        }

                        if (column >= 1) {
                            --idx;
                        }
                    } else if (Screen.wasKeyPressed(16)) {
                        if (column < slots - 1) {
                            ++column;
                        }

                        if (((column > 1 ? 1 : 0) & (idx < slots ? 1 : 0)) != 0) {
                            ++idx;
                        }
                    }

                    // Redrawn every frame; the returned index is the choice the next fire press
                    // uses.
                    chosenIdx = drawItemGrid(g, row, column, idx, ac, equipAction, heroIdx, sel);
                    break;
                default:
                    break;
            }

            // Ends each frame in the same order as runMenu, so nested screens leave the same
            // per-frame state behind.
            Screen.clearInput();
            renderer.releaseAll();
            Game.endFrame();
        }

        return false;
    }

    private static void drawItemStats(Graphics g, int heroIdx) {
        // Both arrays hold nine entries from the member's bag actor. Entries 0–3 and 8 are
        // identical in both, entries 4 and 5 are divided by 100, and entries 6 and 7 pair current
        // values with their maxima for the bars.
        int[] stats = new int[]{Game.inventory.bags[heroIdx].level, Game.inventory.bags[heroIdx].baseHp + Game.inventory.bags[heroIdx].bonusHp, Game.inventory.bags[heroIdx].attack, Game.inventory.bags[heroIdx].defense, Game.inventory.bags[heroIdx].attackCap / 100, Game.inventory.bags[heroIdx].defenseCap / 100, Game.inventory.bags[heroIdx].hpCur, Game.inventory.bags[heroIdx].mpCur, Game.inventory.bags[heroIdx].speed};
        int[] statMax = new int[]{Game.inventory.bags[heroIdx].level, Game.inventory.bags[heroIdx].baseHp + Game.inventory.bags[heroIdx].bonusHp, Game.inventory.bags[heroIdx].attack, Game.inventory.bags[heroIdx].defense, Game.inventory.bags[heroIdx].attackMax / 100, Game.inventory.bags[heroIdx].defenseMax / 100, Game.inventory.bags[heroIdx].hpMax, Game.inventory.bags[heroIdx].mpMax, Game.inventory.bags[heroIdx].speed};
        Image statsImg = Game.loadImage("/ui/t21.png");

        int i;
        // Six rows start at y+55 and sit 18 pixels apart. Each has a 27-wide label cell and a
        // 45-wide value cell framed by three nested one-pixel rings, with the value drawn at
        // x+143.
        for(i = 0; i < 6; ++i) {
            g.setColor(344588);
            g.fillRect(Screen.getOriginX() + 93, Screen.getOriginY() + 55 + i * 18, 27, 16);
            g.setColor(9286713);
            g.fillRect(Screen.getOriginX() + 122, Screen.getOriginY() + 55 + i * 18, 45, 16);
            g.setColor(15662947);
            g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 55 + i * 18, Screen.getOriginX() + 167, Screen.getOriginY() + 55 + i * 18);
            g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 54 + 16 + i * 18, Screen.getOriginX() + 167, Screen.getOriginY() + 54 + 16 + i * 18);
            g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 55 + i * 18, Screen.getOriginX() + 122, Screen.getOriginY() + 55 + 16 + i * 18);
            g.drawLine(Screen.getOriginX() + 166, Screen.getOriginY() + 55 + i * 18, Screen.getOriginX() + 166, Screen.getOriginY() + 55 + 16 + i * 18);
            g.setColor(6784295);
            g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 56 + i * 18, Screen.getOriginX() + 166, Screen.getOriginY() + 56 + i * 18);
            g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 53 + 16 + i * 18, Screen.getOriginX() + 166, Screen.getOriginY() + 53 + 16 + i * 18);
            g.drawLine(Screen.getOriginX() + 123, Screen.getOriginY() + 55 + i * 18, Screen.getOriginX() + 123, Screen.getOriginY() + 55 + 16 + i * 18);
            g.drawLine(Screen.getOriginX() + 165, Screen.getOriginY() + 55 + i * 18, Screen.getOriginX() + 165, Screen.getOriginY() + 55 + 16 + i * 18);
            g.setColor(8101423);
            g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 57 + i * 18, Screen.getOriginX() + 164, Screen.getOriginY() + 57 + i * 18);
            g.drawLine(Screen.getOriginX() + 122, Screen.getOriginY() + 52 + 16 + i * 18, Screen.getOriginX() + 164, Screen.getOriginY() + 52 + 16 + i * 18);
            g.drawLine(Screen.getOriginX() + 124, Screen.getOriginY() + 55 + i * 18, Screen.getOriginX() + 124, Screen.getOriginY() + 55 + 16 + i * 18);
            g.drawLine(Screen.getOriginX() + 164, Screen.getOriginY() + 55 + i * 18, Screen.getOriginX() + 164, Screen.getOriginY() + 55 + 16 + i * 18);
            // t21 is cut into 15 equal bands, and row i shows band i; the three cells below use
            // bands 6, 7 and 8.
            renderer.drawRegion(statsImg, 0, i * statsImg.getHeight() / 15, statsImg.getWidth(), statsImg.getHeight() / 15, 0, Screen.getOriginX() + 94, Screen.getOriginY() + 57 + i * 18, 0);
            drawEncodedText(g, 2, 0, encodeText(String.valueOf(stats[i])), Screen.getOriginX() + 143, Screen.getOriginY() + 59 + 18 * i, 2);
        }

        Image playerImg = Game.loadImage("/ui/t17.png");
        Image playerBar = Game.loadImage("/ui/t18.png");
        g.setColor(344588);

        for(i = 0; i < 3; ++i) {
            g.fillRect(Screen.getOriginX() + 7, Screen.getOriginY() + 120 + i * 22, 27, 16);
            renderer.drawRegion(statsImg, 0, 6 * statsImg.getHeight() / 15 + i * statsImg.getHeight() / 15, statsImg.getWidth(), statsImg.getHeight() / 15, 0, Screen.getOriginX() + 8, Screen.getOriginY() + 122 + i * 22, 0);
        }

        // Each bar draws a full background band from t18, then a filled band whose width is the
        // image width times current over maximum. For example, a 60-pixel image with 30 of 120
        // shows 15 pixels.
        drawEncodedText(g, 2, 0, encodeText(String.valueOf(new StringBuffer().append(stats[6]).append("/").append(statMax[6]).toString())), Screen.getOriginX() + 60, Screen.getOriginY() + 120, 2);
        renderer.drawRegion(playerBar, 0, 0, playerBar.getWidth(), playerBar.getHeight() / 3, 0, Screen.getOriginX() + 34, Screen.getOriginY() + 130, 0);
        renderer.drawRegion(playerBar, 0, 2 * playerBar.getHeight() / 3, playerBar.getWidth() * stats[6] / statMax[6], playerBar.getHeight() / 3, 0, Screen.getOriginX() + 34, Screen.getOriginY() + 130, 0);
        drawEncodedText(g, 2, 0, encodeText(String.valueOf(new StringBuffer().append(stats[7]).append("/").append(statMax[7]).toString())), Screen.getOriginX() + 60, Screen.getOriginY() + 142, 2);
        renderer.drawRegion(playerBar, 0, 0, playerBar.getWidth(), playerBar.getHeight() / 3, 0, Screen.getOriginX() + 34, Screen.getOriginY() + 152, 0);
        renderer.drawRegion(playerBar, 0, 1 * playerBar.getHeight() / 3, playerBar.getWidth() * stats[7] / statMax[7], playerBar.getHeight() / 3, 0, Screen.getOriginX() + 34, Screen.getOriginY() + 152, 0);
        // This bar uses Game.maxValues indexed by the level in entry 0 as its maximum. It draws
        // the bottom half of t17 as the background and the top half as the fill.
        drawEncodedText(g, 2, 0, encodeText(String.valueOf(new StringBuffer().append(stats[8]).append("/").append(Game.maxValues[stats[0]]).toString())), Screen.getOriginX() + 60, Screen.getOriginY() + 163, 2);
        renderer.drawRegion(playerImg, 0, playerImg.getHeight() / 2, playerImg.getWidth(), playerImg.getHeight() / 2, 0, Screen.getOriginX() + 36, Screen.getOriginY() + 172, 0);
        renderer.drawRegion(playerImg, 0, 0, playerImg.getWidth() * stats[8] / Game.maxValues[stats[0]], playerImg.getHeight() / 2, 0, Screen.getOriginX() + 36, Screen.getOriginY() + 172, 0);
    }

    static {
        // Static fields are set once, so renderer keeps whatever Game.defaultScreen refers to when
        // this class is first initialised.
        renderer = Game.defaultScreen;
        palette = new int[]{12434830, 5530433, 16118749, 9276777, 13883055, 10591108, 13883055, 0};
        iconSizes = new byte[][]{{7, 10}, {14, 14}, {6, 7}, {7, 10}, {13, 19}, {7, 10}};
        // Holds the same five escaped strings as the first five entries of the local array in
        // drawMainMenuOld.
        menuLabels = new String[]{"\u5b58\u50a8\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6", "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};
        borderColors = new int[]{16118749, 6249803, 16118749};
    }
}
