import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation: frames cut from one image, played in sequences, one sequence per action. It is
 * the cursor and button animations of the UI, the sprite of every actor and the walking
 * character of a map. The data of name N is the text resource /anim/N.txt:
 * the image path on the first line, the frame width and height on the second (and, optionally, the
 * point of the frame that is drawn at x, y; else its top-left corner), then one line per
 * action of "cell:ticks" pairs (cell = index of the frame in the image, left to right and top to
 * bottom; ticks = how many nextFrame calls it stays).
 */
public class SelectionBox {

    /** 2 while the walking character flies; a flying character passes over walls. */
    public static int sceneType;

    /** The frames and sequences of one animation name. */
    public static class Data {
        public String image;
        public int width;
        public int height;
        /** The point of a frame that is drawn at x, y. */
        public int pivotX;
        public int pivotY;
        /** sequences[action][frame] = ticks << 10 | cell. */
        public int[][] sequences;
    }

    public Data data;
    /** Where the frame is drawn: its pivot (see Data), else its top-left corner. */
    public int x;
    public int y;
    /** Facing of the walking character: 0 up, 1 right, 2 down, 3 left. */
    public int direction;
    public int action;
    public int frame;
    /** nextFrame calls spent on the current frame. */
    public int tick;
    /** Only an active animation is drawn and advanced. */
    public boolean active;
    /** Starts the sequence again after its last frame; otherwise it stays on the last frame. */
    public boolean loop;
    /** Turns inactive when a sequence that does not loop is over. */
    public boolean hideAtEnd;
    /** Sprite transform the frames are drawn with (mirroring). */
    public int transform;

    public SelectionBox(String name, int action, boolean loop) {
        data = load(name);
        this.action = action;
        this.loop = loop;
        active = true;
    }

    /**
     * Starts action from its first frame at x, y: mirrored horizontally and/or vertically,
     * looping or not, and hidden when a sequence that does not loop is over.
     */
    public void play(int action, boolean mirrorH, boolean mirrorV, boolean loop, boolean hideAtEnd, int x, int y) {
        this.action = action;
        frame = 0;
        tick = 0;
        transform = Screen.flipTransform(mirrorH, mirrorV);
        this.loop = loop;
        this.hideAtEnd = hideAtEnd;
        this.x = x;
        this.y = y;
        active = true;
    }

    /**
     * Shows action. Called every frame, so the sequence starts again only when the action changes
     * or the animation was inactive.
     */
    public void setAction(int action, boolean loop) {
        if (!active || action != this.action) {
            this.action = action;
            frame = 0;
            tick = 0;
        }
        this.loop = loop;
        active = true;
    }

    /** One tick: the frame changes once it has stayed its ticks. */
    public void nextFrame() {
        if (!active) {
            return;
        }
        int[] seq = data.sequences[action];
        tick++;
        if (tick >= (seq[frame] & 0xFFFF) >> 10) {
            tick = 0;
            if (frame < seq.length - 1) {
                frame++;
            } else if (loop) {
                frame = 0;
            } else if (hideAtEnd) {
                active = false;
            }
        }
    }

    /** Draws the current frame with its pivot at (x - viewX, y - viewY). */
    public void draw(Graphics g, int viewX, int viewY) {
        if (!active) {
            return;
        }
        Image img = GameContext.loadImage(data.image);
        int cell = data.sequences[action][frame] & 1023;
        int columns = img.getWidth() / data.width;
        g.drawRegion(img, cell % columns * data.width, cell / columns * data.height, data.width, data.height,
                transform, x - viewX - data.pivotX, y - viewY - data.pivotY, Graphics.TOP | Graphics.LEFT);
    }

    static Data load(String name) {
        String[] lines = Util.readLines("/anim/" + name + ".txt");
        Data d = new Data();
        d.image = lines[0];
        int[] size = numbers(lines[1]);
        d.width = size[0];
        d.height = size[1];
        if (size.length > 3) {
            d.pivotX = size[2];
            d.pivotY = size[3];
        }
        d.sequences = new int[lines.length - 2][];
        for (int i = 2; i < lines.length; i++) {
            int[] pairs = numbers(lines[i]);
            int[] seq = new int[pairs.length / 2];
            for (int f = 0; f < seq.length; f++) {
                seq[f] = pairs[2 * f + 1] << 10 | pairs[2 * f];
            }
            d.sequences[i - 2] = seq;
        }
        return d;
    }

    /** The unsigned numbers in a line, whatever separates them. */
    static int[] numbers(String line) {
        Vector v = new Vector();
        int n = -1;
        for (int i = 0; i <= line.length(); i++) {
            char c = i < line.length() ? line.charAt(i) : ' ';
            if (c >= '0' && c <= '9') {
                n = (n < 0 ? 0 : n * 10) + (c - '0');
            } else if (n >= 0) {
                v.addElement(new Integer(n));
                n = -1;
            }
        }
        int[] a = new int[v.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = ((Integer) v.elementAt(i)).intValue();
        }
        return a;
    }
}
