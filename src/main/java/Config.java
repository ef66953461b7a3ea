/**
 * Game-wide switches and the battle that is running.
 */
public class Config {

    // Bit 64 makes enemies tougher.
    public static int flags = 0;

    // The running battle, ticked once per drawn battle frame.
    public static Ticker ticker;

    public interface Ticker {
        void tick();
    }
}
