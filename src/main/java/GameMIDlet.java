import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start of the game: makes the Screen once, hands it and its back buffer to GameContext
 * before anything touches UiRenderer, and starts the game thread.
 */
public class GameMIDlet extends MIDlet {

    public static GameMIDlet instance;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        Display display = Display.getDisplay(this);
        if (GameContext.screen == null) {
            Screen screen = new Screen();
            Screen.alphaSupported = display.numAlphaLevels() > 2;
            display.setCurrent(screen);
            GameContext.screen = screen;
            GameContext.graphics = screen.graphics;
            GameContext.running = true;
            new Thread(new GameContext()).start();
        } else {
            display.setCurrent(GameContext.screen);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
