/*
 * Opens each list screen with Robolectric and checks that its rows, switches, delete buttons and
 * menu add dialog keep the screen and the database in step. start() builds the screen and records
 * where the adapter inserts a row. shownRows() reads the laid-out children as "text checked", and
 * add() opens the add dialog, returns the name it was filled with, and presses one of its buttons.
 */
package cylatia.garoowifi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
    private AppCompatActivity mActivity;
    private RecyclerView mList;
    /**
     * Stays -1 until the adapter reports an inserted range; a value of 1 means the new row
     * followed the one existing row.
     */
    private int mInsertedPosition = -1;

    private void start(Class<? extends AppCompatActivity> screen) {
        // setup() runs create, start and resume, so the list is filled and shown.
        mActivity = Robolectric.buildActivity(screen, new Intent(Devices.context(), screen)).setup().get();
        mList = (RecyclerView) mActivity.findViewById(R.id.recyclerView);
        mList.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mInsertedPosition = positionStart;
            }
        });
    }

    /** Each row on the screen as its text and its switch. */
    private List<String> shownRows() {
        // Idles the looper first so the RecyclerView has laid out its rows; only laid-out children
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < mList.getChildCount(); i++) {
            rows.add(((TextView) mList.getChildAt(i).findViewById(R.id.textView)).getText() + " "
                    + ((Switch) mList.getChildAt(i).findViewById(R.id.switch1)).isChecked());
        }
        return rows;
    }

    /** The menu's add, then a button of its dialog; returns the name that the dialog was filled with. */
    private String add(int button) {
        shadowOf(mActivity).clickMenuItem(R.id.action_add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Read before the button is pressed: it is the name the dialog was filled with, which the
        // tests compare with the connected SSID.
        String name = ((EditText) dialog.findViewById(R.id.editText)).getText().toString();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return name;
    }

    @Test
    public void autoOnOffListSwitchesDeletesAndAddsTheCurrentSSIDWithItsCell() {
        // "Cafe" stands under two cells and is switched off, yet the list shows it as one row.
        Devices.store(db -> {
            db.registerWiFiOnOff("Cafe", 50);
            db.insertWiFiOnOff("Cafe", 60);
            db.updateWiFiOnOff("Cafe", false);
        });
        Devices.connectWiFi("Office");
        Devices.setCell(300);
        start(AutoWiFiActivity.class);
        assertEquals(asList("Cafe false"), shownRows());

        // The switch click reaches the database, where every row of the SSID changes.
        mList.getChildAt(0).findViewById(R.id.switch1).performClick();
        assertEquals(asList("Cafe true"), Devices.rows(DBAdapter::searchWiFiOnOffSSID));

        // The negative button stores nothing.
        add(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(asList("Cafe true"), Devices.rows(DBAdapter::searchWiFiOnOffSSID));
        // The positive button stores the connected "Office" under the current cell 300, switched
        // on.
        assertEquals("Office", add(DialogInterface.BUTTON_POSITIVE));
        assertEquals(asList("300 true Office"), Devices.rows(db -> db.searchWiFiOnOffByCellId(300)));
        assertEquals(asList("Cafe true", "Office true"), shownRows());
        assertEquals(1, mInsertedPosition);

        // Deleting row 0 removes "Cafe" from the database and from the screen.
        mList.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        assertEquals(asList("Office true"), Devices.rows(DBAdapter::searchWiFiOnOffSSID));
        assertEquals(asList("Office true"), shownRows());
    }

    @Test
    public void autoOnOffListRefusesAStoredSSID() {
        Devices.store(db -> db.registerWiFiOnOff("Office", 50));
        Devices.connectWiFi("Office");
        Devices.setCell(300);
        start(AutoWiFiActivity.class);

        // "Office" is already stored under cell 50, so adding it under cell 300 is refused with a
        // toast and nothing is stored there.
        add(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Already in the list", ShadowToast.getTextOfLatestToast());
        assertTrue(Devices.rows(db -> db.searchWiFiOnOffByCellId(300)).isEmpty());
    }

    @Test
    public void blockListSwitchesDeletesAndAddsANameThatIsBlockedAtOnce() {
        Devices.store(db -> db.insertBlocked("Cafe", false));
        Devices.connectWiFi("Office");
        start(BlockWiFiActivity.class);
        assertEquals(asList("Cafe false"), shownRows());

        mList.getChildAt(0).findViewById(R.id.switch1).performClick();
        assertEquals(asList("Cafe true"), Devices.rows(DBAdapter::searchBlocked));

        assertEquals("Office", add(DialogInterface.BUTTON_POSITIVE));
        // Both toasts appear: "Added" first, then the block toast as the latest one.
        assertTrue(ShadowToast.showedToast("Added"));
        assertEquals("Blocked Wi-Fi", ShadowToast.getTextOfLatestToast());
        // The added name is on and matches the connected network, so that network is removed at
        // once.
        assertTrue(Devices.wifi().getConfiguredNetworks().isEmpty());
        assertEquals(asList("Cafe true", "Office true"), shownRows());
        assertEquals(1, mInsertedPosition);

        mList.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        assertEquals(asList("Office true"), Devices.rows(DBAdapter::searchBlocked));
        assertEquals(asList("Office true"), shownRows());
    }

    @Test
    public void blockListRefusesAnEmptyName() {
        start(BlockWiFiActivity.class);

        // With no Wi-Fi connected the dialog is filled with an empty name, which insertBlocked
        // refuses, showing the same toast as for a stored name.
        assertEquals("", add(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Already in the list", ShadowToast.getTextOfLatestToast());
        assertTrue(Devices.rows(DBAdapter::searchBlocked).isEmpty());
    }
}
