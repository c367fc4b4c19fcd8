package cylatia.garoowifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final GarooWiFiPreference mPreference = new GarooWiFiPreference(Devices.context());

    /** The cards of MainActivity as the launcher intent starts it. */
    private RecyclerView start() {
        Intent launcher = Devices.context().getPackageManager().getLaunchIntentForPackage(Devices.context().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertTrue(activity.getSupportActionBar() != null);
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBothCardsWithTheirStoredSettings() {
        mPreference.putBoolean(GarooWiFiPreference.KEY_BOCK, true);
        RecyclerView cards = start();

        assertEquals(2, cards.getChildCount());
        assertEquals("Auto Wi-Fi on/off", text(cards.getChildAt(0), R.id.titleTextView));
        assertFalse(text(cards.getChildAt(0), R.id.textView).isEmpty());
        assertFalse(((Switch) cards.getChildAt(0).findViewById(R.id.switch1)).isChecked());
        assertEquals("Block Wi-Fi", text(cards.getChildAt(1), R.id.titleTextView));
        assertTrue(((Switch) cards.getChildAt(1).findViewById(R.id.switch1)).isChecked());
        assertEquals("Add", text(cards.getChildAt(1), R.id.addButton));
    }

    @Test
    public void autoSwitchStoresTheSettingAndStartsOrStopsTheService() {
        Switch auto = (Switch) start().getChildAt(0).findViewById(R.id.switch1);
        ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());

        auto.performClick();
        assertTrue(mPreference.getBoolean(GarooWiFiPreference.KEY_AUTO));
        assertEquals(GarooWiFiService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        auto.performClick();
        assertFalse(mPreference.getBoolean(GarooWiFiPreference.KEY_AUTO));
        assertEquals(GarooWiFiService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }
}
