package unnamed;

/** Loads the saved game in its own thread while the loading screen runs. */
public final class LoadTask implements Runnable {

    private final GameMenu menu;

    // menuChoice holds choice, and busy is set, until the game is loaded
    public LoadTask(GameMenu menu, int choice) {
        this.menu = menu;
        menu.menuChoice = choice;
        menu.busy = 1;
        new Thread(this).start();
    }

    public void run() {
        try {
            // loadSystem_Settings writes into gamestatus, so loadStatus comes first
            menu.loadStatus();
            menu.loadProgress();
            menu.loadSystem_Settings();
            menu.loadSkillBackg();
            menu.loadRecords();
            menu.Char1Style = table(GameMenu.loadBytes(1));
            byte[][] templates = table(GameMenu.loadBytes(0));
            menu.loadRank(0, templates);
            menu.loadRank(1, templates);
            GameUtil.offset = 0;
            menu.gold = GameUtil.readInt(GameUtil.accessRecord(7, null, 1), 4);
        } finally {
            menu.menuChoice = -1;
            menu.busy = 0;
        }
    }

    // A table entry of the packed file: row count, column count, then the rows
    private static byte[][] table(byte[] data) {
        byte[][] rows = new byte[data[0]][data[1]];
        for (int i = 0; i < rows.length; i++) {
            System.arraycopy(data, 2 + i * data[1], rows[i], 0, data[1]);
        }
        return rows;
    }
}
