/*
 * Keeps the player's saved data in memory, moves it to and from numbered records through
 * GameUtil.accessRecord, and draws the text, menu and loading helpers that the canvas uses. Each
 * load method reads its record with mode 1 and treats a first byte of -1 as an empty record, which
 * gets defaults; each save method writes with mode 2, and saveAll writes all of them in one pass.
 * The gameplay screen (canvas screen 30) is driven by three calls from GameCanvas: tick on a key,
 * updateMenu every frame and drawScreen on paint, each switching on the static currentScreen. Its
 * in-game menu has a tab of three mini-games and a tab of four system entries; choose starts a
 * GameScreen, and a true result from its update hands control back to the menu.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {

    /**
     * The second unit list, up to 5 entries; BoxNum of them are filled, and it is stored in record
     * 9.
     */
    public Unit[] Box;
    /**
     * The first unit list, up to 95 entries; BoxPage_Num of them are filled, and it is stored in
     * record 8.
     */
    public Unit[] BoxPage;
    public byte BoxNum;
    public byte BoxPage_Num;
    public byte Char1, Char2;
    public byte SkillBakc;
    public short BoxMax;
    public short BoxSize;
    /**
     * 105 bytes, all zero for a new game; index 103 is the count that addTruong compares with each
     * tier's threshold.
     */
    public byte[] Progress;
    
    /**
     * Twelve bytes: [0] is -1 until saveAll marks a saved game, [2] gets bit 0x8 from the
     * settings, [3] is the tier from 1 to 5, and [4], [6] and [8] hold the won-level bits of the
     * three mini-games.
     */
    public byte[] gamestatus;
    /**
     * Four lists of two-byte entries, sized 16, 19, 23 and 12 by loadRecords; Rank_Num holds how
     * many entries of each list are in use.
     */
    public byte[][][] Game_status;
    public byte[] Rank_Num;
    public byte[] spareData;
    public byte[] System_Settings;
    /**
     * Five slots of five bytes each: the skill id (-2 for empty), a short current value at +1 and
     * a short maximum at +3.
     */
    public byte[] skillSlots;
    public byte[][] List_Lvl;
    /**
     * Row 0 gives the type and row 1 the rank of each skill id.
     */
    public byte[][] Char1Style;
    public Unit cu;
    public String Text;
    public static String message;
    public StringBuffer[] pages;
    public static Image buff;
    public static Graphics bufferGraphics;
    public static Graphics g;
    public static GameCanvas Canvas;
    /**
     * Horizontal start of the line drawn by drawText; it moves left by 2 per call when the line is
     * too wide to fit.
     */
    public int Text_X;
    private static DirectGraphics direct;
    
    public StringBuffer[] text0;
    public StringBuffer[] text1;
    public StringBuffer[] text2;
    public StringBuffer[] text3;

    /* STATIC METHODS (HELPER ONLY) */
    public static void setGraphics(Graphics graphics) {
        g = graphics;
        // drawText and draw_Scoll_Text clip and draw through g, so this must run before them.
        DirectUtils.getDirectGraphics(graphics);
    }

    public static void createBuffer() {
        // An off-screen image of 196 by 228 pixels, with bufferGraphics to draw into it.
        GameMenu.buff = Image.createImage(196, 228);
        GameMenu.bufferGraphics = GameMenu.buff.getGraphics();
    }

    public GameMenu(GameCanvas canvas) {
        Canvas = canvas;
        byte[] rankMax = {20, 36, 40, 24, 24, 40, 36, 20};
        short[] rankY = {0, 90, 180, 270, 8192, 8282, 8372, 8462};
        // Starting values; m1upgield and maxlevel match what setupLevel(true) gives a new player.
        this.Text_X = 88;
        this.Text = "";
        this.Text_X2 = 176;
        this.Progress_draw_char = 0;
        this.pageIndex = 0;
        this.pageCount = 0;
        this.GiaoDien = new byte[]{0, 0, 0, 0};
        this.Two_choice = new byte[4];
        this.m3choice = new byte[4];
        this.List_Lvl = new byte[2][2];
        this.m1upgield = 3;
        this.maxlevel = 10;
    }
    
    /* TEXTS */
    public final void loadTexts(String text, int width, int line) {
        if (line == 0) {
            GameUtil.getInstance();
            this.text0 = GameUtil.splitText(text, width);
        } else if (line == 1) {
            GameUtil.getInstance();
            this.text1 = GameUtil.splitText(text, width);
        } else if (line == 2) {
            GameUtil.getInstance();
            this.text2 = GameUtil.splitText(text, width);
        } else if (line == 3) {
            GameUtil.getInstance();
            this.text3 = GameUtil.splitText(text, width);
        }
    }

    // Width taken up by the '#' markers of the text
    public static short markerWidth(String input) {
        // Counts the '#' characters and charges each one the width of "#1", taking every marker as
        // '#' plus one character; "a#1b#2" costs two widths of "#1", and a text with no '#' costs
        // 0. A '#' at index 0 moves the search start to 1 before it is counted.
        byte count = 0;
        int pos = 0;
        int index = 0;
        if ((index = input.indexOf("#", 0)) == 0) {
            index = 1;
        }
        while (index != -1) {
            pos = index + 1;
            index = input.indexOf("#", pos);
            count++;
        }
        GameUtil.getInstance();
        return (short) (GameUtil.getTextWidth("#1") * count);
    }
    /**
     * Horizontal start of the ticker drawn by draw_Scoll_Text.
     */
    public int Text_X2;
    /**
     * Frame counter for the arrow's bob, running from 0 to 101.
     */
    private byte Progress_draw_char;
    public byte pageCount;
    public byte pageIndex;
    /**
     * Animation steps of drawGameCursor, each 0 to 12: [0] for the pattern built from the bottom
     * strip, [1] for the one built from the top strip.
     */
    public byte[] GiaoDien;
    public byte[] Two_choice;
    public byte[] m3choice;

    public static void Draw_Press0_toContinue(int u, int u1, int u2, int u3) {
        Painter.getInstance();
        Painter.drawString("Nhấn nút 0 để tiếp tục", 88, 191, 33, 0, 0);
    }

    public static void Draw_Press0_toSomething(String s, int u) {
        Painter.getInstance();
        Painter.drawString("Nhấn nút 0" + s, 88, 198, 33, 0, 0);
    }

    public final void drawText(String input, int color, int x, int y, int z, int svx, int h) {
        GameUtil.getInstance();
        // Only visible characters count, so the width of the '#' markers is subtracted.
        short length = (short) (GameUtil.getTextWidth(input) - markerWidth(input));
        // 148 is the width of the clip below. A wider line scrolls 2 pixels left per call and
        // restarts at x 120 once its right end passes x 11; from x 11 a 200-pixel line wraps after
        // 101 calls.
        if (length > 148) {
            this.Text_X -= 2;
            if (this.Text_X + length < 11) {
                this.Text_X = 120;
            }
        } else {
            this.Text_X = 11;
        }
        // clipRect intersects with the current clip, so the full-screen clip is set again after
        // drawing.
        GameMenu.g.clipRect(11, 173, 148, 18);
        Painter.getInstance();
        Painter.drawPlainText(input, this.Text_X, 173, 0, 1);
        GameMenu.g.setClip(0, 0, 176, 208);
    }

    public final void draw_Scoll_Text(String input, int y, int x, int color, int font, int svx) {
        GameUtil.getInstance();
        final short length = (short) GameUtil.getTextWidth(input);
        // Scrolls on every call whatever the length, and restarts at 177, just past the right
        // edge, once the text's right end is left of 2 * x.
        this.Text_X2 -= 2;
        if (this.Text_X2 + length < x << 1) {
            this.Text_X2 = 177;
        }
        // The clip leaves a margin of x on both sides; x 10 gives the band from 10 to 166.
        GameMenu.g.clipRect(x, y, 176 - (x << 1), 18);
        Painter.getInstance();
        Painter.drawString(input, this.Text_X2, y, 0, color, font);
        GameMenu.g.setClip(0, 0, 176, 208);
    }

    private void Draw_small_arrow(int x, int y) {
        // Every third frame the arrow sits one pixel lower, which makes it bob.
        if (this.Progress_draw_char % 3 == 0) {
            ++y;
        }
        Painter.getInstance().drawImage(40, x, y, 0, 0);
        // The counter is tested before the increment, so it runs from 0 to 101 and then wraps.
        if (this.Progress_draw_char++ > 100) {
            this.Progress_draw_char = 0;
        }
    }

    public final void drawBox(StringBuffer[] input, int x, int y, int choice) {
        // Here y is the horizontal position and x the vertical one. choice 0 draws the text only,
        // 1 adds a frame 13 pixels per line plus 12 high, and 2 also adds the arrow under the last
        // line.
        if (choice != 0) {
            Painter.getInstance();
            Painter.drawFrame(y - 5, x, 186, input.length * 13 + 12);
            if (choice == 2) {
                Draw_small_arrow(y + 88, x + input.length * 13 + 4);
            }
        }
        for (byte i = 0; i < input.length; ++i) {
            Painter.getInstance();
            Painter.drawPlainText(input[i].toString(), y + 13, x + 4 + i * 13, -1, 1);
        }
    }

    public static void drawMessage(String input, int y, int w) {
        // Lines are wrapped to 240 and boxed with 12 pixels per line, one extra line and 8 more
        // pixels; 3 lines give a box 56 high.
        String[] lines = TextWrapper.wrap(input, 240);
        int size = lines.length;
        Painter.getInstance();
        Painter.drawBox(-5, y, 186, 12 * (size + 1) + 8, 3);
        for (int i = 0; i < size; ++i) {
            Painter.drawString(lines[i], 88, y + 5 + i * 12, 17, 14, 0);
        }
    }

    public static void drawWrappedText(String input, int x, int y, int width, int color) {
        // width becomes a wrap width of (width + 2) * 13, so 12 gives 182; lines are 12 pixels
        // apart.
        String[] lines = TextWrapper.wrap(input, (width + 2) * 13);
        int size = lines.length;
        for (int i = 0; i < size; ++i) {
            Painter.drawString(lines[i], x, y + i * 12, 17, color, 0);
        }
    }

    public final void printGameString(StringBuffer[] input, int linesPerPage, int x, int priColor, int y) {
        byte i_begin = 0;
        // pageIndex selects the page.
        i_begin = (byte) (linesPerPage * this.pageIndex);
        for (byte i = i_begin; i < i_begin + linesPerPage && i < input.length; ++i) {
            Painter.getInstance();
            Painter.drawString(input[i].toString(), 88, 10 + (i - i_begin) * 15, 17, 3, 0);
        }
        if (input.length > linesPerPage) {
            // pageCount is the ceiling of lines over linesPerPage, 7 / 3 giving 3; the page label
            // and the arrows appear only when there is more than one page.
            this.pageCount = (byte) (input.length / linesPerPage + ((input.length % linesPerPage != 0) ? 1 : 0));
            Painter.getInstance();
            Painter.drawString(new StringBuffer().append(this.pageIndex + 1).append("/").append(this.pageCount).toString(), 88, 206, 33, 3, 0);
            Painter.getInstance().drawArrows(88, 196, 39, true, true);
        } else {
            this.pageCount = 1;
        }
    }

    /**
     * Draws 10 black strips of 9 pixels each, downward from vertical position x across the
     * 176-pixel width, then steps the animation: flipped1 true opens it one step per call up to
     * 12, false closes it one step per call down to 0.
     */
    public final void drawGameCursor(Graphics g, int x, int y, int u, boolean flipped, boolean flipped1) {
        byte i = 0;
        g.setColor(0);
        if (!flipped) {
            // The bottom strip gets v = 2 << step, halved for each strip above it; where v is 2 to
            // 8 the strip is cut by v from its top, below 2 it is drawn full, and from 9 up it is
            // skipped. At step 2, strips 9, 8 and 7 are 1, 5 and 7 pixels high and the rest are
            // full.
            short v = (short) (2 << this.GiaoDien[0]);
            for (i = 9; i >= 0; --i, v /= 2) {
                if (9 - v > 0) {
                    g.fillRect(0, x + i * 9 + ((v < 2) ? 0 : v), 176, 9 - ((v < 2) ? 0 : v));
                }
            }
            if (flipped1 && this.GiaoDien[0] < 12) {
                ++this.GiaoDien[0];
            } else if (!flipped1 && this.GiaoDien[0] > 0) {
                --this.GiaoDien[0];
            }
        } else {
            // The same steps counted from the top strip, with each cut strip kept at the top of
            // its 9 pixels.
            short h = (short) (2 << this.GiaoDien[1]);
            for (i = 0; flipped && i < 10; ++i, h /= 2) {
                if (9 - h > 0) {
                    g.fillRect(0, x + i * 9, 176, 9 - ((h < 2) ? 0 : h));
                }
            }
            if (flipped1 && this.GiaoDien[1] < 12) {
                ++this.GiaoDien[1];
            } else if (!flipped1 && this.GiaoDien[1] > 0) {
                --this.GiaoDien[1];
            }
        }
    }

    public static String loadString(String input) {
        String output = "";
        GameUtil.getInstance();
        // The parse offset is reset so the whole resource, read with -1, is parsed from its start;
        // only the first string is returned.
        GameUtil.offset = 0;
        GameUtil.getInstance();
        output = GameUtil.parseStrings(GameUtil.getInstance().readResource(input, -1))[0].toString();
        return output;
    }

    public static byte[] loadBytes(int id) {
        // Entry id of resource "4".
        byte[] b = GameUtil.getInstance().readResource("4", id);
        return b;
    }

    public static void printGridTable3(Object[] a, int x, int y, int width, int h, int k, int mode) {
        for (byte i = 0; i < a.length; ++i) {
            Painter.getInstance();
            // Rows are 21 pixels high with h more between them; the row at index mode is drawn
            // highlighted, with text colour 0.
            Painter.drawBox(x, y + i * (h + 21), width, 21, (i == mode) ? 1 : 0);
            Painter.getInstance();
            Painter.drawString(a[i].toString(), x + (width >> 1), y + 2 + i * (h + 21), 17, (i == mode) ? 0 : 3, 1);
        }
    }

    public final void drawMainMenu_Settings(int monsterType, int Current_MC, int artifactState, int currentMonster) {
        ///Background
        Painter.getInstance();
        Painter.drawFrame(36, 23, 104, 135);
        ////ListSetting
        Painter.getInstance();
        // The list box loses 3 pixels per entry: 3 entries give a height of 108, 4 give 105.
        Painter.drawBox(45, 47, 86, 122 - 3 * this.setting_name.length - 5, 0);

        Painter.getInstance().drawListHighlight(this.setting_name.length, 44, 49, 88, 1, 17 + 4, -1, this.settingIndex, 4, 2);
        ////In ra danh sach setting
        Painter.getInstance();
        Painter.drawMenuItems(this.setting_name, 44, 49, 88, 20, this.settingIndex, 0, 3, 0);
        // The value bar is drawn only on the second tab (settingTab == 1).
        if (this.settingTab == 1) {
            Painter.getInstance();
            // Entry 2 on tab 1 has a value bar, highlighted while the cursor is on it.
            Painter.drawValueBar(93, 94, GameState.get().volume, this.settingIndex == 2);
        }
        ///Vẽ các tab
        Painter.getInstance();
        // The tab marker shifts 28 px left to sit under "Menu" when settingTab == 0.
        Painter.drawBox(88 + ((this.settingTab == 0) ? -28 : 0), 27, 28, 17, 4);//Vẽ hình chữ nhật để iện tab nào đang đc sử dụng
        Painter.getInstance();
        Painter.drawString("Menu", 75, 26, 17, (this.settingTab == 0) ? 0 : 1, 0);//Tab menu chính
        Painter.getInstance();
        Painter.drawString("Hệ thống", 101, 26, 17, (this.settingTab == 0) ? 1 : 0, 0);//Tab cài đặt
        ///Phần đáy của tab
        Painter.getInstance().drawArrows(88, 35, 44, true, true);
    }

    private static void writeUnit(ByteArrayOutputStream OutByteStream, Unit rank) throws IOException {
        // Each unit is its info bytes then five stats, low byte first; readRank reads it back as
        // 18 info bytes and 10 stat bytes.
        OutByteStream.write(rank.info);
        for (int i = 0; i < 5; ++i) {
            short val = rank.stats[i];
            OutByteStream.write((byte) val);
            OutByteStream.write((byte) (val >> 8));
        }
    }
    public byte[] stat;

    private void readRank(ByteArrayInputStream InByteStream, Unit rank, byte[][] a) throws IOException {
        rank.info = new byte[18];
        rank.stats = new short[8];
        // 18 info bytes, then ten bytes rebuilt into five shorts, low byte first: 0x2C then 0x01
        // gives 300. stats has 8 entries, and 5 to 7 stay 0 here.
        InByteStream.read(rank.info);
        this.stat = new byte[10];
        InByteStream.read(this.stat);
        for (byte i = 0; i < 5; ++i) {
            rank.stats[i] = (short) ((this.stat[1 + (i << 1)] & 255) << 8 | (this.stat[0 + (i << 1)] & 255));
        }
        // info[0] picks the row of a that the unit loads from, so it must be a valid index of a.
        rank.load(a[rank.info[0]]);
        this.stat = null;
    }

    public final void writeRank(int which) {
        ByteArrayOutputStream OutByteStream = new ByteArrayOutputStream();
        try {
            int i = 0;
            // which 0 stores BoxPage in record 8 and any other value stores Box in record 9, each
            // as a count byte followed by the units; loadRank(which) reads the same record.
            if(which == 0) {
                OutByteStream.write(this.BoxPage_Num);
                for (i = 0; i < this.BoxPage_Num; ++i) {
                    writeUnit(OutByteStream, this.BoxPage[i]);
                }
                GameUtil.getInstance();
                GameUtil.accessRecord(8, OutByteStream.toByteArray(), 2);
            } else {
                OutByteStream.write(this.BoxNum);
                for (i = 0; i < this.BoxNum; ++i) {
                    writeUnit(OutByteStream, this.Box[i]);
                }
                GameUtil.getInstance();
                GameUtil.accessRecord(9, OutByteStream.toByteArray(), 2);
            }
            OutByteStream.close();
        } catch (Exception e) {
            // A failure is only printed; the caller is not told.
            e.printStackTrace();
        }
    }
    public byte[] RMS_data;

    public final void loadRank(int which, byte[][] n) {
        GameUtil.getInstance();
        // Record which + 8: 8 for BoxPage, 9 for Box.
        this.RMS_data = GameUtil.accessRecord(which + 8, null, 1);
        try {
            ByteArrayInputStream InByteStream = null;
            int i = 0;
            if(which == 0) {
                this.BoxPage = new Unit[95];
                // An empty record leaves a fresh array of nulls and a count of 0.
                if (this.RMS_data[0] == -1) {
                    this.BoxPage_Num = 0;
                    return;
                }
                InByteStream = new ByteArrayInputStream(this.RMS_data);
                // The count byte is followed by that many units of 28 bytes each.
                this.BoxPage_Num = (byte) InByteStream.read();
                for (i = 0; i < this.BoxPage_Num; ++i) {
                    this.BoxPage[i] = new Unit();
                    readRank(InByteStream, this.BoxPage[i], n);
                }
            } else {
                this.Box = new Unit[5];
                if (this.RMS_data[0] == -1) {
                    this.BoxNum = 0;
                    return;
                }
                InByteStream = new ByteArrayInputStream(this.RMS_data);
                this.BoxNum = (byte) InByteStream.read();
                for (int j = 0; j < this.BoxNum; ++j) {
                    this.Box[j] = new Unit();
                    readRank(InByteStream, this.Box[j], n);
                }
            }
            InByteStream.close();
            this.RMS_data = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveProgress() {
        GameUtil.getInstance();
        GameUtil.accessRecord(6, this.Progress, 2);
    }

    public final void loadProgress() {
        GameUtil.getInstance();
        this.RMS_data = GameUtil.accessRecord(6, null, 1);
        // An empty record gives 105 zero bytes; otherwise the stored array is used as it is, with
        // whatever length it has.
        if (this.RMS_data[0] == -1) {
            this.Progress = new byte[105];
            for (int i = 0; i < this.Progress.length; ++i) {
                this.Progress[i] = (byte) 0;
            }
        } else {
            this.Progress = this.RMS_data;
        }
        this.RMS_data = (byte[]) null;
    }

    public final void loadStatus() {
        GameUtil.getInstance();
        this.RMS_data = GameUtil.accessRecord(10, null, 1);
        // No stored status means a new player: the tier limits are set first, which reads nothing
        // from gamestatus, then the 12 default bytes.
        if (this.RMS_data[0] == -1) {
            this.setupLevel(true);
            this.resetStatus();
        } else {
            this.gamestatus = this.RMS_data;
            this.setupLevel(false);
        }
        this.RMS_data = (byte[]) null;
    }
    public byte m1upgield;
    public byte maxlevel;

    /**
     * Sets the upgrade count and level cap from tier gamestatus[3]: 2 gives 4 and 20, 3 gives 5
     * and 40, 4 gives 5 and 80, 5 gives 5 and 95. With newPlayer false, tier 1 or any other value
     * leaves the current values, which start as 3 and 10.
     */
    public final void setupLevel(boolean newPlayer) {
        if (newPlayer) { ////New player
            this.m1upgield = 3;
            this.maxlevel = 10;
        } else if (this.gamestatus[3] == 2) {
            this.m1upgield = 4;
            this.maxlevel = 20;
        } else if (this.gamestatus[3] == 3) {
            this.m1upgield = 5;
            this.maxlevel = 40;
        } else if (this.gamestatus[3] == 4) {
            this.m1upgield = 5;
            this.maxlevel = 80;
        } else if (this.gamestatus[3] == 5) {
            this.m1upgield = 5;
            this.maxlevel = 95;
        }
    }

    /**
     * Returns the Progress[103] count needed to leave the current tier: 5, 10, 15 and 30 for tiers
     * 1 to 4, and -1 at tier 5. With takeHame and a count at or above it, the tier rises by one
     * and -1 is returned; tier 2 with a count of 10 becomes tier 3. The change stays in memory
     * until saveAll.
     */
    public final byte addTruong(boolean takeHame) {
        byte vang = -1;
        switch (this.gamestatus[3]) {
            case 1: {
                vang = 5;
                if (takeHame && this.Progress[103] > 4) {
                    vang = -1;
                    this.gamestatus[3] = 2;
                    break;
                }
                break;
            }
            case 2: {
                vang = 10;
                if (takeHame && this.Progress[103] > 9) {
                    vang = -1;
                    this.gamestatus[3] = 3;
                    break;
                }
                break;
            }
            case 3: {
                vang = 15;
                if (takeHame && this.Progress[103] > 14) {
                    vang = -1;
                    this.gamestatus[3] = 4;
                    break;
                }
                break;
            }
            case 4: {
                vang = 30;
                if (takeHame && this.Progress[103] > 29) {
                    vang = -1;
                    this.gamestatus[3] = 5;
                    break;
                }
                break;
            }
        }
        return vang;
    }

    public final void saveRecords() {
        int length = 0;
        // The first four bytes hold the counts, then two bytes per used entry, list by list;
        // counts 2, 0, 1, 0 give 4 + 6 = 10 bytes. Game_status has four lists, so its length also
        // pays for the header.
        for (int i = 0; i < 4; ++i) {
            length += this.Rank_Num[i];
        }
        this.RMS_data = new byte[this.Game_status.length + (length << 1)];
        int k = 0;
        for (int j = 0; j < 4; ++j) {
            this.RMS_data[j] = this.Rank_Num[j];
        }
        for (int i = 0; i < this.Game_status.length; ++i) {
            // Only the first Rank_Num[i] entries are read, so a list whose count is 0 may be a
            // null row, as after resetGame.
            for (int j = 0; j < this.Rank_Num[i]; ++j) {
                this.RMS_data[4 + (k << 1)] = this.Game_status[i][j][0];
                this.RMS_data[4 + (k << 1) + 1] = this.Game_status[i][j][1];
                ++k;
            }
        }
        GameUtil.getInstance();
        GameUtil.accessRecord(4, this.RMS_data, 2);
        this.RMS_data = null;
    }

    public final void loadRecords() {
        GameUtil.getInstance();
        this.RMS_data = GameUtil.accessRecord(4, null, 1);
        // stat is borrowed for the list capacities and cleared at the end.
        this.stat = new byte[]{16, 19, 23, 12};
        this.Rank_Num = new byte[4];
        // An empty record leaves every count 0, so the lists are created but nothing is read into
        // them.
        if (this.RMS_data[0] != -1) {
            for (byte i = 0; i < 4; ++i) {
                this.Rank_Num[i] = this.RMS_data[i];
            }
        }
        this.Game_status = new byte[this.Rank_Num.length][][];
        int count = 0;
        for (byte i = 0; i < this.Game_status.length; ++i) {
            this.Game_status[i] = new byte[this.stat[i]][2];
            for (int j = 0; j < this.Rank_Num[i]; ++j) {
                this.Game_status[i][j][0] = this.RMS_data[4 + (count << 1)];
                this.Game_status[i][j][1] = this.RMS_data[4 + (count << 1) + 1];
                ++count;
            }
        }
        this.RMS_data = null;
        this.stat = null;
    }

    public final void resetStatus() {
        this.gamestatus = null;
        // Byte 0 is -1 for an unsaved game, and byte 3 starts the tier at 1.
        this.gamestatus = new byte[]{-1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    public final void loadSystem_Settings() {
        GameUtil.getInstance();
        this.System_Settings = GameUtil.accessRecord(5, null, 1);
        // An empty record gives seven default bytes.
        if (this.System_Settings[0] == -1) {
            this.System_Settings = (byte[]) null;
            this.System_Settings = new byte[]{-3, 0, 0, 0, 0, 0, 0};
        }
        // A first byte of 10 sets bit 0x8 of gamestatus[2], so gamestatus must be loaded before
        // this runs.
        if (this.System_Settings[0] == 10) {
            byte[] array = this.gamestatus;
            array[2] |= 0x8;
        }
    }

    public final void loadSkillBackg() {
        GameUtil.getInstance();
        this.skillSlots = GameUtil.accessRecord(3, null, 1);
        // An empty record gives five empty slots, each marked -2 with a current value of 0.
        if (this.skillSlots[0] == -1) {
            this.skillSlots = null;
            this.skillSlots = new byte[]{-2, 0, 0, 10, 10, -2, 0, 0, 10, 10, -2, 0, 0, 10, 10, -2, 0, 0, 10, 10, -2, 0, 0, 10, 10};
        }
    }

    public final byte getSkillId(int slot) {
        // Slot n starts at byte n * 5.
        return this.skillSlots[slot * 5];
    }

    public final byte getTypeSkill(int a) {
        // The slot must hold a skill, since an empty slot's -2 is not a valid index.
        return this.Char1Style[0][this.getSkillId(a)];
    }

    public final byte getRank(int a) {
        return this.Char1Style[1][this.getSkillId(a)];
    }

    public final short getSkillValue(int index, int find) {
        GameUtil.getInstance();
        // find is the offset within the slot: 1 for the current value, 3 for the maximum.
        return GameUtil.getShort(this.skillSlots, index * 5 + find);
    }

    public final boolean addSkill(int a) {
        // Fills the first empty slot with id a, current value 0 and maximum 200; returns false
        // when all five are taken.
        for (byte i = 0; i < this.skillSlots.length; i += 5) {
            if (this.skillSlots[i] == -2) {
                this.skillSlots[i] = (byte) a;
                GameUtil.getInstance();
                GameUtil.putShort(0, this.skillSlots, i + 1);
                GameUtil.getInstance();
                GameUtil.putShort(200, this.skillSlots, i + 3);
                return true;
            }
        }
        return false;
    }

    public final void removeSkill(int index) {
        // Only the id is cleared; the old values stay until addSkill overwrites them.
        this.skillSlots[index * 5] = -2;
    }

    public final void skill_up(int max) {
        // Every filled slot gains max / 10, at least 1, capped at its own maximum: max 35 adds 3,
        // and 198 out of 200 becomes 200.
        int a = max / 10;
        if (a <= 0) {
            a = 1;
        }
        for (byte i = 0; i < 5; ++i) {
            if (this.getSkillId(i) != -2) {
                GameUtil.getInstance();
                GameUtil.putShort(this.getSkillValue(i, 1) + a, this.skillSlots, i * 5 + 1);
                if (this.getSkillValue(i, 1) > this.getSkillValue(i, 3)) {
                    GameUtil.getInstance();
                    GameUtil.putShort(this.getSkillValue(i, 3), this.skillSlots, i * 5 + 1);
                }
            }
        }
    }
    
    public byte settingTab;
    public byte settingIndex;
    public String[] setting_name;

    /* MAIN MENU */
    // In the order of GameCanvas's switch
    public final String[] options = {"Ti\u1ebfp t\u1ee5c", "Tr\u00f2 ch\u01a1i m\u1edbi", "\u00c2m thanh", "Tr\u1ee3 gi\u00fap", "Gi\u1edbi thi\u1ec7u", "Tho\u00e1t"};
    public byte menuTab;
    public byte pageSize;
    // Reset by the intro
    public int introTicks;

    // The main menu with its animation, on new game while no game is saved
    public final void start() {
        loadStatus();
        // gamestatus[0] stays -1 until a game is saved, so the menu opens on tab 1 without a save
        // and on tab 0 with one.
        menuTab = (byte) (gamestatus[0] == -1 ? 1 : 0);
        Canvas.openMainMenu();
        Canvas.initAnimation();
    }

    /* SAVED GAME */
    public final SaveStore store = new SaveStore();
    public int gold;
    // Set while LoadTask loads
    public byte busy;
    public int menuChoice;
    // The loading screen's progress, 0 to 60
    public int timer;

    // A fresh game in memory; the records that stay null are written empty and load as their defaults
    public final void resetGame() {
        // setupLevel(true) reads nothing from gamestatus, and the zero counts keep saveRecords
        // away from the null lists.
        resetStatus();
        setupLevel(true);
        Progress = null;
        System_Settings = null;
        skillSlots = null;
        BoxPage_Num = 0;
        BoxNum = 0;
        Rank_Num = new byte[4];
        Game_status = new byte[4][][];
        gold = 1000;
    }

    // Writes every record that the load methods read, and the gold, and marks the game saved
    public final void saveAll() {
        // Byte 0 becomes 0 so start opens on tab 0 next time; it goes to record 10, which
        // loadStatus reads.
        gamestatus[0] = 0;
        GameUtil.accessRecord(10, gamestatus, 2);
        saveProgress();
        writeRank(0);
        writeRank(1);
        saveRecords();
        GameUtil.accessRecord(5, System_Settings, 2);
        GameUtil.accessRecord(3, skillSlots, 2);
        byte[] money = new byte[4];
        // Gold takes four bytes in record 7: the low 16 bits at offset 0 and the high 16 at offset
        // 2, so 70000 is stored as 4464 and 1.
        GameUtil.putShort(gold, money, 0);
        GameUtil.putShort(gold >> 16, money, 2);
        GameUtil.accessRecord(7, money, 2);
    }

    public final boolean spendGold(int cost, boolean showMessage) {
        // Gold is untouched when it is short; a cost equal to the gold is allowed and leaves 0.
        if (gold < cost) {
            if (showMessage) {
                showMessage("Kh\u00f4ng \u0111\u1ee7 kim ti\u1ec1n!", 0);
            }
            return false;
        }
        gold -= cost;
        return true;
    }

    /* MESSAGES: drawn by Painter.commit, counted down by GameUtil.endFrame */
    public static int messageTimer;
    public static int messageY;

    // Shows text for a while at y; 0 or less is its usual place
    public final void showMessage(String text, int y) {
        message = text;
        messageY = y;
        // The fields are static, so there is one message at a time and a new call replaces it; the
        // countdown starts from 30.
        messageTimer = 30;
    }

    /* LOADING */
    // Drops the running mini-game and the texts
    public final void prepare() {
        game = null;
        text0 = text1 = text2 = text3 = null;
    }

    // The progress bar, value out of 60
    public final void drawHud(boolean clear, int value, int x, int y, int width) {
        if (clear) {
            Painter.clear();
        }
        Painter.drawBox(x, y, width, 10, 0);
        // The fill is (width - 2) * value / 60 inside a one-pixel border, multiplied before
        // dividing; width 100 at value 30 gives 49 pixels.
        Painter.fillRect(0xFFE040, x + 1, y + 1, (width - 2) * value / 60, 8);
    }

    // The gameplay screen, on its in-game menu
    public final void nextScreen() {
        // selectedIndex is set before loadLevel, which copies it into the cursor.
        Canvas.screen = 30;
        setStage(0);
        selectedIndex = 0;
        loadLevel(0);
    }

    /* GAMEPLAY SCREEN (30): 0 the in-game menu, 7 to 9 a mini-game, 98 the pause */
    public static int currentScreen;
    // The in-game menu's cursor that loadLevel restores
    public byte selectedIndex;
    /**
     * The running mini-game; null while the in-game menu is shown.
     */
    private GameScreen game;
    // The gamestatus byte of each mini-game's won levels, in menu order: ball, race, memory
    private static final byte[] WIN_INDEX = {6, 4, 8};

    public final void setStage(int stage) {
        currentScreen = stage;
    }

    // Locks input for n frames
    public final void setCount(int frames) {
        GameUtil.lock(frames);
    }

    public final void loadLevel(int tab) {
        // Tab 0 lists the three mini-games in the order of WIN_INDEX, tab 1 the four system
        // entries that choose handles by index.
        settingTab = (byte) tab;
        settingIndex = selectedIndex;
        setting_name = tab == 0 ? new String[]{"H\u1ee9ng b\u00f3ng", "\u0110ua s\u1ee7ng v\u1eadt", "L\u1eadt b\u00e0i"}
                : new String[]{"L\u01b0u tr\u00f2 ch\u01a1i", "V\u1ec1 menu ch\u00ednh", "\u00c2m l\u01b0\u1ee3ng", "Tr\u1ee3 gi\u00fap"};
    }

    public final void drawIcon(int id, int x, int y, int anchor) {
        Painter.drawImage(id, x, y, anchor, 0);
    }

    // The bar under the soft-key labels, with the player's gold
    public final void drawCommandBar(int x, int y, int colour, boolean flag) {
        // A 17-pixel bar ending at y across the full 176-pixel width, holding the gold amount.
        Painter.drawBox(0, y - 17, 176, 17, 0);
        Painter.drawString(gold + " Kim", x, y - 2, 33, colour, 1);
    }

    public static void drawMeter(int cells, int filled, int x, int y) {
        // Cells are 8 by 6, spaced every 9 pixels, and the first filled ones use style 5; 5 cells
        // with 2 filled span 44 pixels.
        for (int i = 0; i < cells; i++) {
            Painter.drawBox(x + i * 9, y, 8, 6, i < filled ? 5 : 0);
        }
    }

    // Every frame
    public final void updateMenu() {
        // Mini-game frames stop while paused; the menu itself has no per-frame work.
        if (game != null && currentScreen != 98) {
            game.tick();
        }
    }

    // On a key
    public final void tick() {
        // The branches exclude each other: pause first, then the running mini-game, then the menu
        // keys.
        if (currentScreen == 98) {
            if (GameUtil.isBack()) {
                // Back leaves the pause for the screen the canvas saved and marks the game state
                // dirty.
                currentScreen = Canvas.savedScreen;
                GameState.get().setDirty(true);
            }
        } else if (game != null) {
            // A true update means the mini-game is over: it is dropped, and the menu returns on
            // tab 0 with its cursor where it was.
            if (game.update()) {
                game = null;
                setStage(0);
                loadLevel(0);
            }
        } else if (GameUtil.isLeftOrRightPressed()) {
            // Changing tab resets the cursor before loadLevel copies it; the new tab comes from
            // GameUtil.clampIndex over 0 to 1.
            selectedIndex = 0;
            loadLevel(GameUtil.clampIndex(settingTab, 0, 1));
        } else if (GameUtil.isUpDownPressed()) {
            settingIndex = GameUtil.clampIndex(settingIndex, 0, setting_name.length - 1);
        } else if (GameUtil.isFire()) {
            choose();
        }
        // Keys are cleared after every branch, the pause included.
        GameUtil.clearKeys();
    }

    private void choose() {
        selectedIndex = settingIndex;
        if (settingTab == 0) {
            // The lowest level the mini-game has not won, at most 3
            int level = 0;
            // Counts won bits from level 0 upward: bits 011 give level 2, and 111 give 3.
            while (level < 3 && (gamestatus[WIN_INDEX[settingIndex]] & 1 << level) != 0) {
                level++;
            }
            // Index 0, 1 or 2 picks the game and, below, screen 7, 8 or 9.
            game = settingIndex == 0 ? new BallGame(this) : settingIndex == 1 ? (GameScreen) new BetScreen(this) : new MemoryGame(this);
            setStage(7 + settingIndex);
            game.startLevel(0, level);
        } else if (settingIndex == 0) {
            saveAll();
        } else if (settingIndex == 1) {
            // Back to the main menu, which reloads the status from its record.
            start();
        } else if (settingIndex == 2) {
            // Select switches the volume between 30 and 0
            GameState sound = GameState.get();
            // The sound flag follows the volume, then GameState is reset and marked dirty.
            sound.volume = (byte) (sound.volume == 0 ? 30 : 0);
            sound.soundOn = sound.volume != 0;
            sound.reset();
            sound.setDirty(true);
        } else {
            // Index 3 opens help page 1.
            Canvas.openHelp(1);
        }
    }

    // On paint
    public final void drawScreen(Graphics graphics) {
        if (currentScreen == 98) {
            GameCanvas.drawGrid();
            // Width 12 gives a wrap width of (12 + 2) * 13 = 182, centred on x 88.
            drawWrappedText("Tr\u00f2 ch\u01a1i t\u1ea1m d\u1eebng, Nh\u1ea5n n\u00fat 0 \u0111\u1ec3 quay l\u1ea1i.", 88, 180, 12, 3);
        } else if (game != null) {
            game.render();
        } else {
            // With no mini-game running, the in-game menu is redrawn on each paint.
            Painter.clear();
            drawMainMenu_Settings(0, 0, 0, 0);
        }
        // The mini-games' play screens end with no commit of their own: the message is drawn here
        Painter.commit(game == null && currentScreen != 98, false);
    }
}
