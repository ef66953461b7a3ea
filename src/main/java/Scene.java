import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map: a grid of tiles read from /map/N.txt (the tileset image path on the first line, the
 * tile size on the second, then one line per tile row), the walking character with the rest of
 * the party behind it, and the camera that follows it. Row characters: '.' floor, '#' wall,
 * '1'-'8' event tiles (walkable) that the game's events read through eventAt:
 * 1 shop, 2 lottery, 3 realm upgrade, 4 dialogue, 5 story text, 6 CG, 7 credits and ending,
 * 8 encounter zone. The tileset holds one tile per value, left to right, the wall (9) last.
 */
public class Scene {

    static final int WALL = 9;
    /** Pixels moved per walk call. */
    static final int STEP = 4;

    /** Map size in pixels. */
    public int width;
    public int height;
    public int tileSize;
    /** mapData[row][column]: 0 floor, 1-8 event, 9 wall. */
    public byte[][] mapData;
    public Image tileset;
    /** The walking character; x, y is the top-left corner of its frame, in map pixels. */
    public SelectionBox player;
    /** Map pixel at the screen's top-left corner. */
    public int cameraX;
    public int cameraY;
    /** Party members walking on the map, the leader included. */
    public int members;

    public Scene(int id) {
        String[] lines = Util.readLines("/map/" + id + ".txt");
        tileset = GameContext.loadImage(lines[0]);
        tileSize = SelectionBox.numbers(lines[1])[0];
        mapData = new byte[lines.length - 2][];
        for (int r = 0; r < mapData.length; r++) {
            String row = lines[r + 2];
            mapData[r] = new byte[row.length()];
            for (int c = 0; c < row.length(); c++) {
                char ch = row.charAt(c);
                mapData[r][c] = (byte) (ch == '#' ? WALL : ch == '.' ? 0 : ch - '0');
            }
        }
        width = mapData[0].length * tileSize;
        height = mapData.length * tileSize;
        player = new SelectionBox("walk", 0, true);
        refresh();
        update();
    }

    /** Counts the party again after a member joined or left it. */
    public void refresh() {
        members = 0;
        for (int i = 0; i < GameContext.player.size; i++) {
            if (GameContext.player.members[i].inParty) {
                members++;
            }
        }
    }

    /**
     * Moves the character one step by the arrow key held (up, down, left, right first) unless
     * its feet would enter a wall or leave the map; flying passes walls. Returns whether it moved.
     */
    public boolean walk() {
        int dx = 0;
        int dy = 0;
        if (Screen.isKeyHeld(1)) {
            player.direction = 0;
            dy = -STEP;
        } else if (Screen.isKeyHeld(16)) {
            player.direction = 2;
            dy = STEP;
        } else if (Screen.isKeyHeld(64)) {
            player.direction = 3;
            dx = -STEP;
        } else if (Screen.isKeyHeld(4)) {
            player.direction = 1;
            dx = STEP;
        }
        player.setAction(player.direction, true);
        int tile = tileAt(footX() + dx, footY() + dy);
        if (dx == 0 && dy == 0 || tile < 0 || tile == WALL && SelectionBox.sceneType != 2) {
            // standing still shows the first frame of the facing
            player.frame = 0;
            player.tick = 0;
            return false;
        }
        player.x += dx;
        player.y += dy;
        player.nextFrame();
        return true;
    }

    /**
     * The event (1-8) of the tile under the character's feet, or of the tile it faces; 0 when
     * that tile holds none.
     */
    public int eventAt(boolean facing) {
        int x = footX();
        int y = footY();
        if (facing) {
            x += aheadX();
            y += aheadY();
        }
        int tile = tileAt(x, y);
        return tile > 0 && tile < WALL ? tile : 0;
    }

    /**
     * Moves the camera with the character: centred on it, except near the map edges (the same
     * rule as UiRenderer.getCameraX/getCameraY, which give the character's place on screen).
     */
    public void update() {
        cameraX = player.x - Screen.width / 2;
        if (player.x < Screen.width / 2) {
            cameraX = 0;
        } else if (player.x > width - Screen.width / 2) {
            cameraX = width - Screen.width;
        }
        cameraY = player.y - Screen.height / 2;
        if (player.y < Screen.height / 2) {
            cameraY = 0;
        } else if (player.y > height - Screen.height / 2) {
            cameraY = height - Screen.height;
        }
    }

    /** Draws the tiles in view, then the party: the others one tile apart behind the leader. */
    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        int first = cameraX > 0 ? cameraX / tileSize : 0;
        for (int r = cameraY > 0 ? cameraY / tileSize : 0; r < mapData.length && r * tileSize < cameraY + Screen.height; r++) {
            for (int c = first; c < mapData[r].length && c * tileSize < cameraX + Screen.width; c++) {
                g.drawRegion(tileset, mapData[r][c] * tileSize, 0, tileSize, tileSize, 0,
                        c * tileSize - cameraX, r * tileSize - cameraY, Graphics.TOP | Graphics.LEFT);
            }
        }
        for (int i = members - 1; i >= 0; i--) {
            player.draw(g, cameraX + i * aheadX(), cameraY + i * aheadY());
        }
    }

    /** One tile in the direction the character faces. */
    private int aheadX() {
        return player.direction == 1 ? tileSize : player.direction == 3 ? -tileSize : 0;
    }

    private int aheadY() {
        return player.direction == 2 ? tileSize : player.direction == 0 ? -tileSize : 0;
    }

    private int footX() {
        return player.x + player.data.width / 2;
    }

    private int footY() {
        return player.y + player.data.height - 1;
    }

    /** The tile value at a map pixel, -1 outside the map. */
    private int tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return -1;
        }
        return mapData[y / tileSize][x / tileSize];
    }
}
