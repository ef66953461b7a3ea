import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The engine: all static. Holds the screen and its back-buffer Graphics, the frame pacing, the
 * state flow of the game thread, the current map, the player's side and the game's tables.
 */
public class GameContext implements Runnable {

    // ---- engine core: screen, images, frame pacing, game thread ----
    public static Screen screen;
    public static Graphics graphics;

    // ---- tables the heroes and items read ----

    // ---- world, flow and events ----

    // ---- purchases ----

    // ---- save and load ----
}
