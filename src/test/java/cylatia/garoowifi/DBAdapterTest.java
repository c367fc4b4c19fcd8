/*
 * Checks DBAdapter's two tables through its own calls: which names and SSIDs each insert refuses
 * with -1, and how many rows the by-name updates and deletes touch. Rows are read back through
 * Devices.rows, with each row's columns joined by spaces.
 */
package cylatia.garoowifi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
    /**
     * Each test instance opens its own adapter, and close() shuts it after each test.
     */
    private final DBAdapter mDB = Devices.db();

    @After
    public void close() {
        mDB.close();
    }

    @Test
    public void blockedNamesAreRefusedWhenEmptyOrContainingAStoredOneAndChangedByName() {
        assertEquals(-1, mDB.insertBlocked("", true));
        assertTrue(mDB.insertBlocked("Cafe", true) > 0);
        assertEquals(-1, mDB.insertBlocked("Cafe", true));
        // Refused because it contains the stored "Cafe"; the reverse is not checked, so "Caf",
        // which lies inside "Cafe", is taken.
        assertEquals(-1, mDB.insertBlocked("FreeCafe", true));
        assertTrue(mDB.insertBlocked("Caf", true) > 0);

        assertEquals(1, mDB.updateBlocked("Caf", false));
        assertEquals(1, mDB.deleteBlocked("Cafe"));
        assertEquals(asList("Caf false"), Devices.rows(DBAdapter::searchBlocked));
        // After "Caf" was switched off and "Cafe" deleted, no switched-on name is left.
        assertEquals(Collections.emptyList(), Devices.rows(db -> db.searchBlocked(true)));
    }

    @Test
    public void ssidsAreRefusedWhenEmptyWithoutACellOrContainingAStoredOne() {
        assertEquals(-1, mDB.registerWiFiOnOff("", 100));
        assertEquals(-1, mDB.registerWiFiOnOff("Home", 0));
        assertTrue(mDB.registerWiFiOnOff("Home", 100) > 0);
        // Refused because it contains the stored "Home", even under another cell.
        assertEquals(-1, mDB.registerWiFiOnOff("Home5G", 200));
        assertEquals(asList("100 true Home"), Devices.rows(db -> db.searchWiFiOnOffByCellId(100)));
    }

    @Test
    public void aKnownSSIDIsStoredUnderANewCellWithItsOnOffAndChangedByName() {
        mDB.registerWiFiOnOff("Home", 100);
        mDB.updateWiFiOnOff("Home", false);

        // insertWiFiOnOff takes only an SSID already stored and copies its off state to the new
        // cell, as the row "200 false Home" shows.
        assertTrue(mDB.insertWiFiOnOff("Home", 200) > 0);
        assertEquals(-1, mDB.insertWiFiOnOff("Home", 200));
        assertEquals(-1, mDB.insertWiFiOnOff("Office", 200));
        assertEquals(asList("200 false Home"), Devices.rows(db -> db.searchWiFiOnOffByCellId(200)));

        // "Home" now stands under cells 100 and 200, so the by-name update and delete each touch 2
        // rows while searchWiFiOnOffSSID gives one row per SSID.
        assertEquals(2, mDB.updateWiFiOnOff("Home", true));
        assertEquals(asList("Home true"), Devices.rows(DBAdapter::searchWiFiOnOffSSID));
        assertEquals(2, mDB.deleteWiFiOnOff("Home"));
        assertEquals(Collections.emptyList(), Devices.rows(DBAdapter::searchWiFiOnOffSSID));
    }
}
