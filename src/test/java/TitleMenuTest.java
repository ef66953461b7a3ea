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
    private static final int CANCEL = -7;
    private static final int CONFIRM = -6;

    private Thread presser;
    private GameMIDlet midlet;

    @Before
    public void setUp() {
        Emulator.boot();
        // The MIDlet is left out, so that quit() stops the game without notifyDestroyed, which
        // would hand the emulator's display to its launcher for the rest of the test run.
        midlet = GameMIDlet.instance;
        GameMIDlet.instance = null;
        Emulator.drain();
        GameContext.map = null;
        GameContext.state = 0;
        GameContext.running = true;
        UiRenderer.layoutPanel();
    }

    @After
    public void tearDown() throws InterruptedException {
        presser.join();
        GameMIDlet.instance = midlet;
        GameContext.running = false;
        Emulator.drain();
    }

    /**
     * Presses the keys 250 ms apart from a helper thread and runs the title menu meanwhile; a 0
     * presses nothing, for a screen that drops the presses made while it closes.
     */
    private void runMenu(final int... keys) {
        presser = new Thread() {
            public void run() {
                for (int i = 0; i < keys.length; i++) {
                    GameContext.sleep(250);
                    if (keys[i] != 0) {
                        GameContext.screen.keyPressed(keys[i]);
                        GameContext.screen.keyReleased(keys[i]);
                    }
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
        // The music prompt clears the keys after starting the track, which may take a while.
        runMenu(DOWN, DOWN, DOWN, CONFIRM, CONFIRM, 0, 0, UP, UP, UP, CONFIRM);
        assertTrue(TextUtil.musicOn);
        assertEquals(2, GameContext.state);
    }

    @Test(timeout = 20000)
    public void settingsAskCancelledTurnsMusicOff() {
        TextUtil.musicOn = true;
        runMenu(DOWN, DOWN, DOWN, CONFIRM, CANCEL, 0, UP, UP, UP, CONFIRM);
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
    public void quitStillQuitsWhenTheMoreGamesRequestFails() {
        runMenu(UP, CONFIRM, CONFIRM, CONFIRM);
        assertFalse(GameContext.running);
        assertEquals(0, GameContext.state);
    }
}
