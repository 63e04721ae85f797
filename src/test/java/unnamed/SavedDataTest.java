/*
 * Checks the save format at the GameMenu level: fields are set in memory, saveAll writes them to
 * the record store, and a fresh GameMenu fills itself again through LoadTask. It also checks the
 * five skill slots and how addTruong advances a stage.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** GameMenu's records, tables, skills and stages, as saveAll writes them and LoadTask reads them. */
public class SavedDataTest {

    // The saved game, loaded by LoadTask into a fresh GameMenu as at a start
    private static GameMenu load() throws Exception {
        GameMenu loaded = new GameMenu(Phone.canvas);
        new LoadTask(loaded, 0);
        // The load is awaited by polling, and busy at 0 with menuChoice back at -1 marks it done.
        Phone.waitFor(() -> loaded.busy == 0 && loaded.menuChoice == -1);
        return loaded;
    }

    // A new game, saved and loaded again
    private static GameMenu fresh() throws Exception {
        // gameplay resets the game, so saveAll stores the defaults.
        Phone.gameplay().saveAll();
        return load();
    }

    /**
     * Builds a unit with 18 info bytes, its template in info[0], and 8 stats, of which only
     * stats[0] and stats[4] are set.
     */
    private static Unit unit(int template, int firstStat) {
        Unit unit = new Unit();
        unit.info = new byte[18];
        unit.info[0] = (byte) template;
        unit.info[17] = 17;
        unit.stats = new short[8];
        unit.stats[0] = (short) firstStat;
        unit.stats[4] = -2;
        return unit;
    }

    @Test
    public void aNewGameLoadsTheDefaults() throws Exception {
        GameMenu loaded = fresh();
        assertEquals(1000, loaded.gold);
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0}, loaded.gamestatus);
        assertArrayEquals(new byte[105], loaded.Progress);
        assertArrayEquals(new byte[]{-3, 0, 0, 0, 0, 0, 0}, loaded.System_Settings);
        // An empty skill slot reads id -2 and value 0.
        assertEquals(-2, loaded.getSkillId(4));
        assertEquals(0, loaded.getSkillValue(4, 1));
        assertArrayEquals(new byte[4], loaded.Rank_Num);
        assertEquals(0, loaded.BoxNum);
        assertEquals(0, loaded.BoxPage_Num);
    }

    @Test
    public void aSavedGameComesBackByteForByte() throws Exception {
        GameMenu menu = fresh();
        menu.gold = 123456;
        menu.gamestatus[8] = 5;
        menu.Progress[104] = 9;
        menu.System_Settings[0] = 10;
        menu.addSkill(4);
        menu.Rank_Num = new byte[]{2, 1, 0, 0};
        menu.Game_status[0][1] = new byte[]{7, 8};
        menu.Game_status[1][0] = new byte[]{9, 10};
        menu.BoxNum = 1;
        menu.Box[0] = unit(2, 300);
        menu.BoxPage_Num = 2;
        menu.BoxPage[0] = unit(0, 1);
        menu.BoxPage[1] = unit(3, -1);
        menu.saveAll();

        // the rank layout: a count byte, then per unit 18 info bytes and 5 stats, low byte first
        byte[] box = GameUtil.accessRecord(9, null, 1);
        assertEquals(1 + 28, box.length);
        assertEquals(1, box[0]);
        // stats[0] = 300 = 0x012C sits right after the 1 + 18 header bytes, with its low byte 0x2C
        // at index 19 and 0x01 at 20.
        assertEquals(0x2C, box[19]);
        assertEquals(0x01, box[20]);

        GameMenu loaded = load();
        assertEquals(123456, loaded.gold);
        assertEquals(5, loaded.gamestatus[8]);
        assertEquals("settings 10 mark gamestatus[2]", 8, loaded.gamestatus[2] & 8);
        assertArrayEquals(menu.Progress, loaded.Progress);
        assertArrayEquals(menu.skillSlots, loaded.skillSlots);
        assertArrayEquals(menu.Rank_Num, loaded.Rank_Num);
        assertArrayEquals(new byte[]{7, 8}, loaded.Game_status[0][1]);
        assertArrayEquals(new byte[]{9, 10}, loaded.Game_status[1][0]);
        assertEquals(2, loaded.BoxPage_Num);
        assertArrayEquals(menu.Box[0].info, loaded.Box[0].info);
        assertEquals(300, loaded.Box[0].stats[0]);
        // Negative stats survive the two-byte round trip.
        assertEquals(-1, loaded.BoxPage[1].stats[0]);
        assertEquals(-2, loaded.BoxPage[1].stats[4]);
        // stats 5 to 7 come from the unit's row of the template table in the packed file 4
        assertArrayEquals(new short[]{15, 8, 5}, new short[]{loaded.Box[0].stats[5], loaded.Box[0].stats[6], loaded.Box[0].stats[7]});
        // Template 3 of BoxPage[1] likewise gives stats[5] the value 20.
        assertEquals(20, loaded.BoxPage[1].stats[5]);
    }

    @Test
    public void skillsTakeFiveSlotsAndGrowToTheirCap() throws Exception {
        GameMenu menu = fresh();
        for (int id = 0; id < 5; id++) {
            // Ids 3 to 7 fill all five slots.
            assertTrue(menu.addSkill(id + 3));
        }
        assertFalse("all five slots taken", menu.addSkill(7));
        // Removing slot 1 frees it, and the next add takes that slot, even for an id that is
        // already held.
        menu.removeSkill(1);
        assertTrue(menu.addSkill(7));
        assertEquals(7, menu.getSkillId(1));
        // the type and rank of a skill come from Char1Style in the packed file 4
        assertEquals(3, menu.getTypeSkill(1));
        assertEquals(3, menu.getRank(1));
        assertEquals(1, menu.getTypeSkill(0));
        assertEquals(2, menu.getRank(0));
        // Traced: skill_up(35) raises slot 0 from 0 to 3, skill_up(5) still adds 1 to reach 4, and
        // skill_up(2000) stops at 200.
        menu.skill_up(35);
        assertEquals(3, menu.getSkillValue(0, 1));
        menu.skill_up(5);
        assertEquals("at least 1", 4, menu.getSkillValue(0, 1));
        menu.skill_up(2000);
        assertEquals("capped at 200", 200, menu.getSkillValue(0, 1));
    }

    @Test
    public void aStageAdvancesOnceItsCountIsReached() throws Exception {
        GameMenu menu = fresh();
        menu.gamestatus[3] = 1;
        menu.Progress[103] = 4;
        // Stage 1 with Progress[103] at 4: addTruong(true) returns 5 and keeps the stage; at 5,
        // only a true argument advances, returning -1 and moving to stage 2.
        assertEquals(5, menu.addTruong(true));
        assertEquals(1, menu.gamestatus[3]);
        menu.Progress[103] = 5;
        assertEquals("not without takeHame", 5, menu.addTruong(false));
        assertEquals(-1, menu.addTruong(true));
        assertEquals(2, menu.gamestatus[3]);
        menu.setupLevel(false);
        assertEquals(4, menu.m1upgield);
        assertEquals(20, menu.maxlevel);
        menu.gamestatus[3] = 5;
        assertEquals("the last stage", -1, menu.addTruong(true));
    }
}
