package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** Keys, resources, text and records shared by every screen. */
public final class GameUtil {

    private static final GameUtil instance = new GameUtil();

    // Set by GameCanvas.keyPressed; the key stays in keyCode after clearKeys.
    public static boolean keyPending;
    public static int keyCode;
    // Sleep of one frame in ms, used once by the game loop
    public static int frameDelay;
    // Frames during which input is locked
    private static int lockFrames;
    // Cursor of readInt and readShort
    public static int offset;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static Random rand = new Random();

    // The saved game's records are ids 1 to RECORDS of one record store
    static final int RECORDS = 10;
    // Bytes a save can take: the records written by GameMenu.saveAll at their largest
    private static final int SAVE_SIZE = 4096;
    private static RecordStore store;

    public static GameUtil get() {
        return instance;
    }

    public static GameUtil getInstance() {
        return get();
    }

    /* KEYS */
    public static void clearKeys() {
        keyPending = false;
    }

    // Fire, '5' or the left soft key
    public static boolean isFire() {
        return keyCode == -5 || keyCode == 53 || keyCode == -6;
    }

    public static boolean isUp() {
        return keyCode == -1 || isFire();
    }

    public static boolean isDown() {
        return keyCode == -2 || keyCode == -7;
    }

    // '0' or the right soft key
    public static boolean isBack() {
        return keyCode == 48 || keyCode == -7;
    }

    public static boolean isLeftPressed() {
        return keyCode == -3;
    }

    public static boolean isRightPressed() {
        return keyCode == -4;
    }

    public static boolean isLeftOrRightPressed() {
        return isLeftPressed() || isRightPressed();
    }

    public static boolean isUpDownPressed() {
        return keyCode == -1 || keyCode == -2;
    }

    /** Moves value by the pressed direction (up or left -1, down or right +1) within min..max. */
    public static byte clampIndex(int value, int min, int max) {
        if (keyCode == -1 || keyCode == -3) {
            value--;
        } else if (keyCode == -2 || keyCode == -4) {
            value++;
        }
        return (byte) Math.max(min, Math.min(max, value));
    }

    public static boolean isLocked() {
        return lockFrames > 0;
    }

    static void lock(int frames) {
        lockFrames = frames;
    }

    // Called once at the end of every frame
    public static void endFrame() {
        if (lockFrames > 0) {
            lockFrames--;
        }
        if (GameMenu.messageTimer > 0) {
            GameMenu.messageTimer--;
        }
    }

    /* NUMBERS */
    public static int random(int n) {
        return rand.nextInt(n);
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /* TEXT */
    public static int getTextWidth(String s) {
        return font.stringWidth(s);
    }

    /**
     * Splits text into lines no wider than width pixels. "#n" breaks a line; '#' with any other
     * character is a marker that takes no width and is left out.
     */
    public static StringBuffer[] splitText(String text, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            if (c == '#' && i + 1 < text.length()) {
                if (text.charAt(++i) != 'n') {
                    continue;
                }
                c = '\n';
            }
            if (c != ' ' && c != '\n') {
                word.append(c);
                continue;
            }
            if (line.length() > 0 && getTextWidth(line.toString() + ' ' + word) > width) {
                lines.addElement(line);
                line = new StringBuffer();
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            word = new StringBuffer();
            if (c == '\n') {
                lines.addElement(line);
                line = new StringBuffer();
            }
        }
        StringBuffer[] out = new StringBuffer[lines.size()];
        lines.copyInto(out);
        return out;
    }

    /* RESOURCES */
    /**
     * The whole resource when id is -1, otherwise entry id of a packed file: a count byte, a
     * two-byte length per entry, then the entries one after another.
     */
    public static byte[] readResource(String name, int id) {
        byte[] all = null;
        try {
            InputStream in = GameUtil.class.getResourceAsStream("/" + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            all = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (id < 0) {
            return all;
        }
        int start = 1 + 2 * all[0];
        for (int i = 0; i < id; i++) {
            start += getShort(all, 1 + 2 * i) & 0xFFFF;
        }
        byte[] entry = new byte[getShort(all, 1 + 2 * id) & 0xFFFF];
        System.arraycopy(all, start, entry, 0, entry.length);
        return entry;
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A sprite is the image name.png cut into cells, and the file name: cell width and height
     * (two bytes each), a sequence count byte, then per sequence a frame count byte and that many
     * pairs of cell and duration bytes.
     */
    public static Sprite loadSprite(String name, boolean flag) {
        byte[] data = readResource(name, -1);
        offset = 0;
        Sprite sprite = Sprite.create(loadImage(name), 0, readShort(data, 2), readShort(data, 2));
        sprite.sequences = new byte[readInt(data, 1)][];
        for (int i = 0; i < sprite.sequences.length; i++) {
            sprite.sequences[i] = new byte[readInt(data, 1) * 2];
            System.arraycopy(data, offset, sprite.sequences[i], 0, sprite.sequences[i].length);
            offset += sprite.sequences[i].length;
        }
        return sprite;
    }

    /** A two-byte count, then per string a two-byte length and its UTF-8 bytes, read from offset. */
    public static String[] parseStrings(byte[] data) {
        String[] strings = new String[readInt(data, 2)];
        for (int i = 0; i < strings.length; i++) {
            int length = readInt(data, 2);
            try {
                strings[i] = new String(data, offset, length, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }
            offset += length;
        }
        return strings;
    }

    // Reads an n-byte number, low byte first, at offset and moves offset past it
    public static int readInt(byte[] data, int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            value |= (data[offset + i] & 0xFF) << (8 * i);
        }
        offset += n;
        return value;
    }

    public static short readShort(byte[] data, int n) {
        return (short) readInt(data, n);
    }

    public static short getShort(byte[] bytes, int i) {
        return (short) ((bytes[i] & 0xFF) | (bytes[i + 1] & 0xFF) << 8);
    }

    public static void putShort(int value, byte[] bytes, int i) {
        bytes[i] = (byte) value;
        bytes[i + 1] = (byte) (value >> 8);
    }

    /* RECORDS */
    /**
     * op 1 reads record id (an absent one reads as {-1}), 2 writes it, 3 deletes the saved game's
     * records, 4 closes the store, 5 answers null when the store has room for a save.
     */
    public static synchronized byte[] accessRecord(int id, byte[] data, int op) {
        try {
            if (op == 4) {
                if (store != null) {
                    store.closeRecordStore();
                    store = null;
                }
                return null;
            }
            if (store == null) {
                store = RecordStore.openRecordStore("save", true);
                while (store.getNumRecords() < RECORDS) {
                    store.addRecord(null, 0, 0);
                }
            }
            switch (op) {
                case 1: {
                    byte[] record = store.getRecord(id);
                    return record == null || record.length == 0 ? new byte[]{-1} : record;
                }
                case 2:
                    // null writes the record empty, so that it reads as absent
                    store.setRecord(id, data == null ? new byte[0] : data, 0, data == null ? 0 : data.length);
                    return data;
                case 3:
                    for (int i = 1; i <= RECORDS; i++) {
                        store.setRecord(i, new byte[0], 0, 0);
                    }
                    return null;
                case 5:
                    return store.getSizeAvailable() < SAVE_SIZE ? new byte[]{-1} : null;
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Byte n of the settings record (5); 0 while there is none
    public static int readSetting(int n) {
        byte[] settings = accessRecord(5, null, 1);
        return n < settings.length ? settings[n] : 0;
    }
}
