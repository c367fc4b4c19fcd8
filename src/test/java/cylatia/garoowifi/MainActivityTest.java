/*
 * Starts MainActivity as the launcher intent does and checks its two feature cards: their titles
 * and the switch states read from stored settings, the auto switch storing KEY_AUTO and starting
 * and stopping GarooWiFiService, a tap on a card opening its list screen, and the add buttons
 * storing the connected SSID. Settings are read and written straight through SharedPreferences
 * under GarooWiFiPreference.PREF_NAME.
 */
package cylatia.garoowifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // Read and written apart from GarooWiFiPreference, whose change listener only the cards may bring.
    private final SharedPreferences mSettings = Devices.context().getSharedPreferences(GarooWiFiPreference.PREF_NAME, Context.MODE_PRIVATE);

    private MainActivity mActivity;

    /** The cards of MainActivity as the launcher intent starts it. */
    private RecyclerView start() {
        // Resolved from the app's manifest, so the test fails if MainActivity is not the
        // launcher's activity.
        Intent launcher = Devices.context().getPackageManager().getLaunchIntentForPackage(Devices.context().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        mActivity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The toolbar must have been set as the support action bar.
        assertTrue(mActivity.getSupportActionBar() != null);
        return (RecyclerView) mActivity.findViewById(R.id.recyclerView);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBothCardsWithTheirStoredSettings() {
        // commit() writes the setting before the activity starts, so the block card shows it
        // switched on.
        mSettings.edit().putBoolean(GarooWiFiPreference.KEY_BOCK, true).commit();
        RecyclerView cards = start();

        assertEquals(2, cards.getChildCount());
        assertEquals("Auto Wi-Fi on/off", text(cards.getChildAt(0), R.id.titleTextView));
        assertFalse(text(cards.getChildAt(0), R.id.textView).isEmpty());
        // With nothing stored under KEY_AUTO, the auto switch starts off.
        assertFalse(((Switch) cards.getChildAt(0).findViewById(R.id.switch1)).isChecked());
        assertEquals("Block Wi-Fi", text(cards.getChildAt(1), R.id.titleTextView));
        assertTrue(((Switch) cards.getChildAt(1).findViewById(R.id.switch1)).isChecked());
        // Only the block card's add button label is checked.
        assertEquals("Add", text(cards.getChildAt(1), R.id.addButton));
    }

    @Test
    public void autoSwitchStoresTheSettingAndStartsOrStopsTheService() {
        Switch auto = (Switch) start().getChildAt(0).findViewById(R.id.switch1);
        ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());

        // The first click stores true and the service is started; the second click stores false
        // and the service is stopped.
        auto.performClick();
        assertTrue(mSettings.getBoolean(GarooWiFiPreference.KEY_AUTO, false));
        assertEquals(GarooWiFiService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        auto.performClick();
        assertFalse(mSettings.getBoolean(GarooWiFiPreference.KEY_AUTO, false));
        assertEquals(GarooWiFiService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aCardOpensItsListAndItsAddButtonStoresTheCurrentSSID() {
        Devices.connectWiFi("Home");
        Devices.setCell(100);
        RecyclerView cards = start();

        // A tap on the card itself, not on its buttons, opens that feature's list screen.
        cards.getChildAt(0).performClick();
        assertEquals(AutoWiFiActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        cards.getChildAt(1).performClick();
        assertEquals(BlockWiFiActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        // The auto card's add stores "Home" under the current cell 100, and the block card's add
        // stores "Home" as a switched-on name.
        cards.getChildAt(0).findViewById(R.id.addButton).performClick();
        assertEquals(Arrays.asList("100 true Home"), Devices.rows(db -> db.searchWiFiOnOffByCellId(100)));
        cards.getChildAt(1).findViewById(R.id.addButton).performClick();
        assertEquals(Arrays.asList("Home true"), Devices.rows(DBAdapter::searchBlocked));
        assertTrue(ShadowToast.showedToast("Added"));
    }
}
