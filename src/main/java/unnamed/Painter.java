package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws on the Graphics that setGraphics hands it; text colours and box styles are palette indexes. */
public final class Painter {

    private static final Painter instance = new Painter();
    private static final int[] COLOURS = {0xFFFFFF, 0xA0A0A0, 0xFFE040, 0xFFF0C0, 0xFF9030, 0x80C0FF, 0x80FF80, 0xFF8080,
            0xC080FF, 0x404040, 0x000000, 0xC0C0C0, 0xFFC0E0, 0x60A0FF, 0x80FFFF, 0xFFFF80};
    // Fill and border of each box style: panel, button, background, message, rules, open card
    private static final int[] BOXES = {0x203060, 0x8090C0, 0x6070A0, 0xFFFFFF, 0x102040, 0x4FC7FF, 0x000000, 0xFFFFFF,
            0x503020, 0xC0A060, 0xC08040, 0xFFE040};
    // Sprite transforms: none, or mirrored (TRANS_MIRROR)
    private static final int MIRROR = 2;
    private static Graphics g;
    private static Image icons;

    public static Painter begin() {
        return instance;
    }

    public static Painter getInstance() {
        return instance;
    }

    public static void setGraphics(Graphics graphics) {
        g = graphics;
    }

    public static void clear() {
        fillRect(0, 0, 0, 176, 208);
    }

    public static void fillRect(int rgb, int x, int y, int w, int h) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    public static void drawString(String s, int x, int y, int anchor, int colour, int font) {
        text(s, x, y, anchor, colour, Font.getFont(Font.FACE_SYSTEM, font, Font.SIZE_SMALL));
    }

    public static void drawPlainText(String s, int x, int y, int colour, int font) {
        drawString(s, x, y, 0, colour, font);
    }

    // Large bold figures in the colour of the style
    public static void drawDigits(String s, int x, int y, int anchor, int style) {
        text(s, x, y, anchor, style, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
    }

    // Places the text by its anchor here, so any anchor (0, a side alone, VCENTER) is drawn
    private static void text(String s, int x, int y, int anchor, int colour, Font font) {
        g.setFont(font);
        g.setColor(COLOURS[colour < 0 ? 0 : colour]);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= font.stringWidth(s) / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= font.stringWidth(s);
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= font.getHeight();
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() / 2;
        }
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawLines(StringBuffer[] lines, int x, int y, int lineHeight, int colour, int font) {
        for (int i = 0; i < lines.length; i++) {
            drawString(lines[i].toString(), x, y + i * lineHeight, 0, colour, font);
        }
    }

    public static void drawImage(Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    // One 16 x 16 cell of the icon sheet, eight cells a row
    public static void drawImage(int id, int x, int y, int anchor, int transform) {
        if (icons == null) {
            icons = GameUtil.loadImage("data/icons");
        }
        g.drawRegion(icons, id % 8 * 16, id / 8 * 16, 16, 16, transform == 0 ? 0 : MIRROR, x, y, anchor);
    }

    // A cell of the sprite, its feet at x, y
    public static void drawSprite(Sprite sprite, int frame, int x, int y, int transform) {
        int columns = sprite.image.getWidth() / sprite.width;
        g.drawRegion(sprite.image, frame % columns * sprite.width, frame / columns * sprite.height, sprite.width,
                sprite.height, transform == 0 ? 0 : MIRROR, x, y, Graphics.HCENTER | Graphics.BOTTOM);
    }

    /** params[0] is the frame in the sequence, params[1] its tick; the pet runs while animated. */
    public static void drawPet(Sprite sprite, int sequence, int x, int y, byte[] params, int transform, boolean animated) {
        params[0] %= sprite.frameCount(sequence);
        if (animated && ++params[1] > sprite.frameAt(sequence, params[0], 1)) {
            params[1] = 0;
            params[0] = (byte) ((params[0] + 1) % sprite.frameCount(sequence));
        }
        drawSprite(sprite, sprite.frameAt(sequence, params[0], 0), x, y, transform);
    }

    public static void drawBox(int x, int y, int w, int h, int style) {
        fillRect(BOXES[style * 2], x, y, w, h);
        g.setColor(BOXES[style * 2 + 1]);
        g.drawRect(x, y, w - 1, h - 1);
    }

    // A background box with a double border
    public static void drawFrame(int x, int y, int w, int h) {
        drawBox(x, y, w, h, 2);
        g.drawRect(x + 2, y + 2, w - 5, h - 5);
    }

    public static void drawCursor(int x, int y, int w, int h) {
        drawHighlight(COLOURS[2], x, y, w, h, 2);
    }

    public static void drawHighlight(int rgb, int x, int y, int w, int h, int thickness) {
        g.setColor(rgb);
        for (int i = 0; i < thickness; i++) {
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }

    // Arrows pointing out at distance left and right of x
    public static void drawArrows(int x, int y, int distance, boolean left, boolean right) {
        g.setColor(COLOURS[2]);
        if (left) {
            g.fillTriangle(x - distance, y, x - distance + 5, y - 5, x - distance + 5, y + 5);
        }
        if (right) {
            g.fillTriangle(x + distance, y, x + distance - 5, y - 5, x + distance - 5, y + 5);
        }
    }

    // The volume, 0 to 30
    public static void drawValueBar(int x, int y, int value, boolean selected) {
        drawBox(x, y, 32, 10, selected ? 1 : 0);
        fillRect(COLOURS[2], x + 1, y + 1, value, 8);
    }

    // The selected row of a list whose rows overlap by gap
    public static void drawListHighlight(int count, int x, int y, int width, int gap, int height, int rgb, int selected,
            int style, int thickness) {
        int top = y + selected * (height - gap);
        drawBox(x, top, width, height, style);
        if (rgb != -1) {
            drawHighlight(rgb, x, top, width, height, thickness);
        }
    }

    public static void drawMenuItems(String[] items, int x, int y, int width, int rowHeight, int selected,
            int selectedColour, int colour, int font) {
        for (int i = 0; i < items.length; i++) {
            drawString(items[i], x + 6, y + i * rowHeight + 4, 0, i == selected ? selectedColour : colour, font);
        }
    }

    /** Ends a screen: the soft-key labels (left select, right back) and the message over all. */
    public static void commit(boolean left, boolean right) {
        if (left) {
            drawString("Ch\u1ecdn", 2, 208, 36, 0, 1);
        }
        if (right) {
            drawString("Tr\u1edf v\u1ec1", 174, 208, 40, 0, 1);
        }
        if (GameMenu.messageTimer > 0) {
            GameMenu.drawMessage(GameMenu.message, GameMenu.messageY > 0 ? GameMenu.messageY : 80, 0);
        }
    }
}
