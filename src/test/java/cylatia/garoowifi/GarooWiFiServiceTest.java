/*
 * Drives GarooWiFiService through system broadcasts, cell changes and main-looper time on
 * Robolectric's shadow devices, and checks its effects on Wi-Fi, stored rows, the resume time and
 * the shared GarooWiFiState. receive() sends a broadcast, checks that the app's receivers started
 * the service with the same action, and then feeds that intent to one service instance created per
 * test. Delays are tested by advancing the main looper's clock with wait(), one second before and
 * at each limit.
 */
package cylatia.garoowifi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GarooWiFiServiceTest {
    /**
     * Records the services started through the application, which receive() reads.
     */
    private final ShadowApplication mApp = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
    private final GarooWiFiPreference mPreference = new GarooWiFiPreference(Devices.context());
    private final WifiManager mWifi = Devices.wifi();
    /**
     * Created by the first receive() of a test and reused by each later one.
     */
    private GarooWiFiService mService;

    @Before
    public void resetState() {
        // GarooWiFiState is reached through getInstance, so its state is set to INIT before each
        // test to give the state assertions a known starting value.
        GarooWiFiState.getInstance().setState(GarooWiFiState.INIT);
        // The phone is in a cell: the service's listener hears of it as it starts listening.
        Devices.setCell(1);
    }

    /** A broadcast as the system sends it: it reaches the service through the app's receivers. */
    private void receive(Intent broadcast) {
        // Cleared first so that getNextStartedService returns the service started by this
        // broadcast and not one started earlier.
        mApp.clearStartedServices();
        Devices.context().sendBroadcast(broadcast);
        // Runs the receivers queued on the main looper, which start the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = mApp.getNextStartedService();
        // Fails the test if the broadcast never reached the service or reached it with another
        // action.
        assertEquals(GarooWiFiService.class.getName(), started.getComponent().getClassName());
        assertEquals(broadcast.getAction(), started.getAction());
        // Built and created only once, so onCreate runs a single time as in a running service, and
        // later broadcasts reach the same listeners and pending work.
        if (mService == null) {
            mService = Robolectric.buildService(GarooWiFiService.class, started).create().get();
        }
        // buildService(...).create() does not deliver the start intent, so it is passed here with
        // start id 1.
        mService.onStartCommand(started, 0, 1);
    }

    private static Intent wifiState(int state) {
        return new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state);
    }

    private static Intent noConnectivity() {
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
    }

    private static int state() {
        return GarooWiFiState.getInstance().getState();
    }

    /**
     * Moves the main looper's clock forward by the given time and runs each message that falls
     * due, such as a delayed Wi-Fi turn-off.
     */
    private static void wait(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void aConnectionToWiFiBlocksTheNetworkWhoseSSIDContainsABlockedName() {
        mPreference.putBoolean(GarooWiFiPreference.KEY_BOCK, true);
        Devices.store(db -> db.insertBlocked("Cafe", true));
        // "FreeCafe" contains the stored, switched-on "Cafe", so it counts as blocked.
        int netId = Devices.connectWiFi("FreeCafe");

        receive(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A null configuration means the service removed the network from the phone.
        assertNull(shadowOf(mWifi).getWifiConfiguration(netId));
        assertEquals("Blocked Wi-Fi", ShadowToast.getTextOfLatestToast());

        // A name is matched as plain text, brackets and all.
        Devices.store(db -> db.insertBlocked("Bar (5G)", true));
        netId = Devices.connectWiFi("Bar (5G)");
        receive(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(mWifi).getWifiConfiguration(netId));
    }

    @Test
    public void networkIdsChangedBlocksOnlyANameSwitchedOnWithTheSettingOn() {
        // The name is stored switched off, so the first broadcast, with the setting on, leaves the
        // network.
        Devices.store(db -> db.insertBlocked("Cafe", false));
        int netId = Devices.connectWiFi("FreeCafe");
        mPreference.putBoolean(GarooWiFiPreference.KEY_BOCK, true);
        receive(new Intent(WifiManager.NETWORK_IDS_CHANGED_ACTION));
        Devices.store(db -> db.updateBlocked("Cafe", true));
        mPreference.putBoolean(GarooWiFiPreference.KEY_BOCK, false);
        // Now the name is on but the setting is off, so the network stays again; only the third
        // broadcast, with both on, removes it.
        receive(new Intent(WifiManager.NETWORK_IDS_CHANGED_ACTION));
        assertNotNull(shadowOf(mWifi).getWifiConfiguration(netId));

        mPreference.putBoolean(GarooWiFiPreference.KEY_BOCK, true);
        receive(new Intent(WifiManager.NETWORK_IDS_CHANGED_ACTION));
        assertNull(shadowOf(mWifi).getWifiConfiguration(netId));
    }

    @Test
    public void aNewCellWhileConnectedStoresTheSSIDUnderItToo() {
        Devices.store(db -> db.registerWiFiOnOff("Home", 100));
        Devices.connectWiFi("Home");
        // Boot starts the service, which then listens to the cell; setCell below needs no
        // receive() because that listener hears of the change directly.
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Devices.setCell(200);
        assertEquals(asList("200 true Home"), Devices.rows(db -> db.searchWiFiOnOffByCellId(200)));
    }

    @Test
    public void aStoredCellTurnsWiFiOnAndScanResultsConnectToItsNetwork() {
        Devices.store(db -> db.registerWiFiOnOff("Home", 100));
        // The configured network's id, which the scan step is expected to enable.
        int home = Devices.configure("Home");
        mWifi.setWifiEnabled(false);
        mPreference.putBoolean(GarooWiFiPreference.KEY_AUTO, true);
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Cell 100 holds "Home" switched on and the setting is on, so Wi-Fi is turned on; the
        // state stays TURNING_ON until the enabled broadcast arrives.
        Devices.setCell(100);
        assertTrue(mWifi.isWifiEnabled());
        assertEquals(GarooWiFiState.AUTOMATICALLY_TURNING_ON, state());
        receive(wifiState(WifiManager.WIFI_STATE_ENABLED));
        assertEquals(GarooWiFiState.AUTOMATICALLY_TURN_ON, state());

        TelephonyManager telephony = (TelephonyManager) Devices.context().getSystemService(Context.TELEPHONY_SERVICE);
        // The cell info and the scan result both match the stored pair of cell 100 and "Home",
        // after which the service enables that network.
        shadowOf(telephony).setAllCellInfo(asList(CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setCid(100).build()).build()));
        shadowOf(mWifi).setScanResults(asList(ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "", -50, 2412)));
        receive(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The pair is the enabled network id and true for the second argument of enableNetwork.
        assertEquals(Pair.create(home, true), shadowOf(mWifi).getLastEnabledNetwork());
    }

    @Test
    public void wiFiStaysOffWithTheSettingOffBeforeTheResumeTimeOrInACellNotStoredWithOn() {
        Devices.store(db -> db.registerWiFiOnOff("Home", 100));
        mWifi.setWifiEnabled(false);
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Devices.setCell(100);
        // With KEY_AUTO never set, being in the stored cell does not turn Wi-Fi on.
        assertFalse(mWifi.isWifiEnabled());

        mPreference.putBoolean(GarooWiFiPreference.KEY_AUTO, true);
        // A resume time one minute ahead holds Wi-Fi off in the stored cell.
        mPreference.putLong(GarooWiFiPreference.KEY_RESUME_TIME, Calendar.getInstance().getTimeInMillis() + 60000);
        Devices.setCell(100);
        assertFalse(mWifi.isWifiEnabled());

        // Zero lifts the hold, but "Home" switched off keeps cell 100 from turning Wi-Fi on until
        // it is switched on again.
        mPreference.putLong(GarooWiFiPreference.KEY_RESUME_TIME, 0);
        Devices.setCell(200);
        Devices.store(db -> db.updateWiFiOnOff("Home", false));
        Devices.setCell(100);
        assertFalse(mWifi.isWifiEnabled());
        Devices.store(db -> db.updateWiFiOnOff("Home", true));
        Devices.setCell(100);
        assertTrue(mWifi.isWifiEnabled());
    }

    @Test
    public void lostConnectivityTurnsWiFiOffAfterTheHandlersDelaysAndSetsTheResumeTime() {
        mPreference.putBoolean(GarooWiFiPreference.KEY_AUTO, true);
        receive(noConnectivity());
        // At 99 seconds Wi-Fi is still on and at 100 seconds it is off, so the turn-off waits 100
        // seconds.
        wait(Duration.ofSeconds(99));
        assertTrue(mWifi.isWifiEnabled());
        wait(Duration.ofSeconds(1));
        assertFalse(mWifi.isWifiEnabled());
        long nineMinutesOn = Calendar.getInstance().getTimeInMillis() + 9 * 60000;
        // The resume time lies more than nine minutes after the turn-off.
        assertTrue(mPreference.getLong(GarooWiFiPreference.KEY_RESUME_TIME) > nineMinutesOn);

        // The DISABLED broadcast after the service's own turn-off is recorded as an automatic one,
        // not as one by hand.
        receive(wifiState(WifiManager.WIFI_STATE_DISABLED));
        assertEquals(GarooWiFiState.AUTOMATICALLY_TURN_OFF, state());
    }

    @Test
    public void aWiFiConnectionDropsThePendingTurnOff() {
        mPreference.putBoolean(GarooWiFiPreference.KEY_AUTO, true);
        receive(noConnectivity());
        wait(Duration.ofSeconds(50));
        Devices.connectWiFi("Home");
        // A Wi-Fi connection 50 seconds in drops the pending turn-off; the next loss starts a new
        // 100-second wait, so after 99 more seconds, 149 in all, Wi-Fi is still on.
        receive(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Devices.setActiveNetwork(ConnectivityManager.TYPE_MOBILE);
        receive(noConnectivity());
        wait(Duration.ofSeconds(99));
        assertTrue(mWifi.isWifiEnabled());
    }

    @Test
    public void scanResultsWithoutAWiFiConnectionTurnItOffAfterTwoMinutes() {
        mPreference.putBoolean(GarooWiFiPreference.KEY_AUTO, true);
        receive(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Scan results without a Wi-Fi connection turn Wi-Fi off at 120 seconds and not at 119.
        wait(Duration.ofSeconds(119));
        assertTrue(mWifi.isWifiEnabled());
        wait(Duration.ofSeconds(1));
        assertFalse(mWifi.isWifiEnabled());
    }

    @Test
    public void lostConnectivityWithWiFiTurnedOffByHandHoldsItOffForLong() {
        mWifi.setWifiEnabled(false);
        mPreference.putBoolean(GarooWiFiPreference.KEY_AUTO, true);
        // Wi-Fi was already off by hand, so the resume time is set more than 29 minutes ahead
        // instead of nine.
        receive(noConnectivity());
        wait(Duration.ofSeconds(10));
        long twentyNineMinutesOn = Calendar.getInstance().getTimeInMillis() + 29 * 60000;
        assertTrue(mPreference.getLong(GarooWiFiPreference.KEY_RESUME_TIME) > twentyNineMinutesOn);
    }

    @Test
    public void afterBootScreenOnReachesTheServiceThatListensToTheCellAgain() {
        Devices.context().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Before boot no service has started, so a screen-on broadcast starts none.
        assertNull(mApp.getNextStartedService());

        mWifi.setWifiEnabled(false);
        mPreference.putBoolean(GarooWiFiPreference.KEY_AUTO, true);
        receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Cell 1, set in resetState, is stored only after the service started listening, so Wi-Fi
        // stays off until screen-on reaches the service and the cell is read again.
        Devices.store(db -> db.registerWiFiOnOff("Home", 1));
        assertFalse(mWifi.isWifiEnabled());
        receive(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(mWifi.isWifiEnabled());
    }

    @Test
    public void wiFiStateBroadcastsRecordATurnByHand() {
        mWifi.setWifiEnabled(false);
        mPreference.putBoolean(GarooWiFiPreference.KEY_AUTO, true);
        // With no turn by the service pending, state broadcasts are recorded as turns by hand.
        receive(wifiState(WifiManager.WIFI_STATE_DISABLED));
        assertEquals(GarooWiFiState.MANUALLY_TURN_OFF, state());
        receive(wifiState(WifiManager.WIFI_STATE_ENABLED));
        assertEquals(GarooWiFiState.MANUALLY_TURN_ON, state());
    }
}
