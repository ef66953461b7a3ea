import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Walking on a map, walls, events, the camera, and animations timed by their frame durations. */
public class SceneTest {

    private static final int RIGHT = -4;
    private static final int UP = -1;

    private Screen screen;
    private Scene map;

    @Before
    public void setUp() {
        screen = Emulator.boot();
        Screen.clearKeys();
        GameContext.player = new Player();
        GameContext.player.addMember(Player.newHero(0));
        map = new Scene(0);
    }

    @After
    public void tearDown() {
        Screen.clearKeys();
        SelectionBox.sceneType = 0;
    }

    private void place(int x, int y) {
        map.player.x = x;
        map.player.y = y;
    }

    @Test
    public void walkingMovesTheCharacterAndStopsAtAWall() {
        // Feet in row 2, column 7; the wall of column 13 starts at x 208.
        place(112, 16);
        screen.keyPressed(RIGHT);
        assertTrue(map.walk());
        assertEquals(116, map.player.x);
        assertEquals(1, map.player.direction);
        for (int i = 0; i < 40; i++) {
            map.walk();
        }
        // Feet at 196 + 8 = 204 are the last column before the wall.
        assertEquals(196, map.player.x);
        assertFalse(map.walk());
        screen.keyReleased(RIGHT);
        assertFalse(map.walk());
        assertEquals(0, map.player.frame);
    }

    @Test
    public void flyingPassesWallsButNotTheMapEdge() {
        place(196, 16);
        SelectionBox.sceneType = 2;
        screen.keyPressed(RIGHT);
        assertTrue(map.walk());
        assertEquals(200, map.player.x);
        screen.keyReleased(RIGHT);
        // Feet at y 3, in the top row; one step up would put them off the map.
        place(112, -20);
        screen.keyPressed(UP);
        assertFalse(map.walk());
    }

    @Test
    public void eventUnderFeetAndInFront() {
        // Shop tile '1' at column 3, row 2.
        place(44, 16);
        assertEquals(1, map.eventAt(false));
        place(28, 16);
        assertEquals(0, map.eventAt(false));
        map.player.direction = 1;
        assertEquals(1, map.eventAt(true));
        map.player.direction = 3;
        assertEquals(0, map.eventAt(true));
    }

    @Test
    public void refreshCountsTheMembersInTheParty() {
        assertEquals(1, map.members);
        GameContext.player.addMember(Player.newHero(1));
        GameContext.player.addMember(Player.newHero(2));
        map.refresh();
        assertEquals(3, map.members);
        GameContext.player.detachMember(1);
        map.refresh();
        assertEquals(2, map.members);
    }

    @Test
    public void cameraFollowsAndStopsAtTheMapEdges() {
        // Row 7 is open from column 1 to 28; the map is 480 x 480 on a 240 x 320 screen.
        place(100, 104);
        map.update();
        assertEquals(0, map.cameraX);
        screen.keyPressed(RIGHT);
        for (int i = 0; i < 30; i++) {
            map.walk();
        }
        map.update();
        assertEquals(220, map.player.x);
        assertEquals(100, map.cameraX);
        assertEquals(0, map.cameraY);
        place(440, 400);
        map.update();
        assertEquals(240, map.cameraX);
        assertEquals(160, map.cameraY);

        // Drawn: the wall tile at the view's top-left corner, the character 440 - 240 = 200 across.
        Image img = Image.createImage(240, 320);
        map.paint(img.getGraphics());
        assertEquals(0x6E6E6E, pixel(img, 239, 0));
        assertEquals(0xE6503C, pixel(img, 200, 240));
    }

    @Test
    public void animationAdvancesFramesByTheirTicks() {
        // te5: six frames of three ticks each.
        SelectionBox anim = new SelectionBox("te5", 0, true);
        anim.nextFrame();
        anim.nextFrame();
        assertEquals(0, anim.frame);
        anim.nextFrame();
        assertEquals(1, anim.frame);
        for (int i = 0; i < 14; i++) {
            anim.nextFrame();
        }
        // The lottery's "last frame, last tick" test.
        int[] seq = anim.data.sequences[anim.action];
        assertEquals(seq.length - 1, anim.frame);
        assertEquals(((seq[anim.frame] & 65535) >> 10) - 1, anim.tick);
        anim.nextFrame();
        assertEquals(0, anim.frame);

        // Played once: it stays on the last frame, or goes away when asked to.
        anim.play(0, false, false, false, false, 0, 0);
        for (int i = 0; i < 30; i++) {
            anim.nextFrame();
        }
        assertEquals(5, anim.frame);
        assertTrue(anim.active);
        anim.play(0, false, false, false, true, 0, 0);
        for (int i = 0; i < 18; i++) {
            anim.nextFrame();
        }
        assertFalse(anim.active);

        // setAction restarts only a changed action or a hidden animation.
        anim.setAction(0, true);
        anim.nextFrame();
        anim.nextFrame();
        anim.nextFrame();
        anim.setAction(0, true);
        assertEquals(1, anim.frame);
    }

    @Test
    public void drawsTheCurrentFrameAtItsPlaceMinusTheViewByItsPivot() {
        SelectionBox dot = new SelectionBox("dian", 0, true);
        dot.x = 25;
        dot.y = 15;
        Image img = Image.createImage(40, 40);
        dot.draw(img.getGraphics(), 20, 10);
        assertEquals(0xFAE63C, pixel(img, 5, 5));
        assertEquals(0xFAE63C, pixel(img, 14, 14));
        assertEquals(0xFFFFFF, pixel(img, 15, 15));
        assertEquals(0xFFFFFF, pixel(img, 4, 5));

        // A frame with a pivot puts that point at its place: te5 at the lottery's place, 85, 100,
        // lies under the prize line at 20, 70.
        SelectionBox panel = new SelectionBox("te5", 0, true);
        panel.x = 85;
        panel.y = 100;
        img = Image.createImage(176, 208);
        panel.draw(img.getGraphics(), 0, 0);
        assertEquals(0xE8E0C8, pixel(img, 20, 70));
        assertEquals(0xFFFFFF, pixel(img, 9, 70));
    }

    private static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
