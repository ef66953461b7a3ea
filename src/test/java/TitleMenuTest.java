import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The title menu driven through Screen's key latch: a helper thread presses the keys while
 * UiRenderer.runTitleMenu runs. Entries from the top: new game, more games, load, settings,
 * help, about, quit. A menu that does not end times the test out.
 */
public class TitleMenuTest {

    private static final int UP = -1;
    private static final int DOWN = -2;
    private static final int CANCEL = -6;
    private static final int CONFIRM = -7;

    private Thread presser;

    @Before
    public void setUp() throws InterruptedException {
        Emulator.boot();
        if (GameMIDlet.instance == null) {
            // quit() closes GameMIDlet.instance; made on a thread of its own, as BattleTest does.
            Thread t = new Thread() {
                public void run() {
                    new GameMIDlet();
                }
            };
            t.start();
            t.join();
        }
        Screen.clearKeys();
        GameContext.map = null;
        GameContext.state = 0;
        GameContext.running = true;
        UiRenderer.layoutPanel();
    }

    @After
    public void tearDown() throws InterruptedException {
        presser.join();
        GameContext.running = false;
        Screen.clearKeys();
    }

    /** Presses the keys 250 ms apart from a helper thread and runs the title menu meanwhile. */
    private void runMenu(final int... keys) {
        presser = new Thread() {
            public void run() {
                for (int i = 0; i < keys.length; i++) {
                    GameContext.sleep(250);
                    GameContext.screen.keyPressed(keys[i]);
                    GameContext.screen.keyReleased(keys[i]);
                }
            }
        };
        presser.setDaemon(true);
        presser.start();
        UiRenderer.runTitleMenu(GameContext.graphics);
    }

    @Test(timeout = 20000)
    public void newGameEndsTheMenuOnTheStartMap() {
        runMenu(CONFIRM);
        assertEquals(2, GameContext.state);
        assertEquals(0, GameContext.mapId);
        assertEquals(3, GameContext.player.size);
        assertTrue(GameContext.running);
    }

    @Test(timeout = 20000)
    public void settingsAskTurnsMusicOnAndUpComesBackToNewGame() {
        TextUtil.musicOn = false;
        runMenu(DOWN, DOWN, DOWN, CONFIRM, CONFIRM, UP, UP, UP, CONFIRM);
        assertTrue(TextUtil.musicOn);
        assertEquals(2, GameContext.state);
    }

    @Test(timeout = 20000)
    public void settingsAskCancelledTurnsMusicOff() {
        TextUtil.musicOn = true;
        runMenu(DOWN, DOWN, DOWN, CONFIRM, CANCEL, UP, UP, UP, CONFIRM);
        assertFalse(TextUtil.musicOn);
        assertEquals(2, GameContext.state);
    }

    @Test(timeout = 30000)
    public void helpAndAboutPageThroughAndClose() {
        // The pages take the up/down presses; had they reached the menu, new game were missed.
        runMenu(DOWN, DOWN, DOWN, DOWN, CONFIRM, DOWN, DOWN, UP, CANCEL,
                DOWN, CONFIRM, DOWN, CANCEL, UP, UP, UP, UP, UP, CONFIRM);
        assertEquals(2, GameContext.state);
    }

    @Test(timeout = 20000)
    public void quitQuestionDeclinedKeepsTheMenu() {
        // Up wraps to quit; after the no, down wraps back to new game.
        runMenu(UP, CONFIRM, CANCEL, DOWN, CONFIRM);
        assertTrue(GameContext.running);
        assertEquals(2, GameContext.state);
    }

    @Test(timeout = 20000)
    public void quitQuitsWhenMoreGamesIsDeclined() {
        runMenu(UP, CONFIRM, CONFIRM, CANCEL);
        assertFalse(GameContext.running);
        assertEquals(0, GameContext.state);
    }

    @Test(timeout = 20000)
    public void quitWithMoreGamesStillQuits() {
        runMenu(UP, CONFIRM, CONFIRM, CONFIRM);
        assertFalse(GameContext.running);
        assertEquals(0, GameContext.state);
    }
}
