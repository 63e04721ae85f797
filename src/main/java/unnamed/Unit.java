package unnamed;

/** A ranked unit: 18 info bytes (info[0] is its template row) and 8 stats. */
public final class Unit {

    public byte[] info;
    public short[] stats;

    /** Fills the stats that a record does not store (5 to 7) from the unit's template row. */
    public void load(byte[] templateRow) {
        for (int i = 5; i < stats.length; i++) {
            stats[i] = templateRow[i - 5];
        }
    }
}
