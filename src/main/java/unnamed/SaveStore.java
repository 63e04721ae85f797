package unnamed;

/** Bookkeeping of the saved game's records: the bytes they take and the slot (setting 5) of the save. */
public final class SaveStore {

    // Bytes the saved game's records take
    public int usedSpace;
    // The slot of the game in memory before the last load
    public byte selectedSlot;
    // The slot that the settings record names
    public byte lastSlot;

    // Counts the bytes of the saved game's records
    public void load() {
        usedSpace = 0;
        for (int id = 1; id <= GameUtil.RECORDS; id++) {
            byte[] record = GameUtil.accessRecord(id, null, 1);
            if (record.length > 1 || record[0] != -1) {
                usedSpace += record.length;
            }
        }
    }

    // A settings record that names no slot keeps the slot of the game in memory
    public void sync() {
        if (lastSlot == 0) {
            lastSlot = selectedSlot;
        }
    }

    // Names slot in the settings record as the one the game is saved in
    public void flushSlot(int slot) {
        byte[] settings = GameUtil.accessRecord(5, null, 1);
        if (settings.length > 5) {
            settings[5] = (byte) slot;
            GameUtil.accessRecord(5, settings, 2);
        }
        lastSlot = (byte) slot;
    }
}
