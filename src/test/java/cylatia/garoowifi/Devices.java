package cylatia.garoowifi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/** Sets the host's devices, Robolectric's shadows, as a phone would have them, and reads the tables. */
class Devices {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static WifiManager wifi() {
        return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
    }

    /** A network configured on the phone; returns its network id. */
    static int configure(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration holds an SSID in double quotes: Home is stored as "Home", quotes
        // included.
        config.SSID = "\"" + ssid + "\"";
        // addNetwork gives the new id, or -1 if the manager refuses the configuration.
        return wifi().addNetwork(config);
    }

    /** Wi-Fi connected to a configured network named ssid; returns its network id. */
    static int connectWiFi(String ssid) {
        int netId = configure(ssid);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The connection's SSID is set bare, unlike the quoted one of the configuration.
        shadowOf(info).setSSID(ssid);
        // The same id ties the connection to its configuration, so a test can check by id whether
        // that configuration was removed.
        shadowOf(info).setNetworkId(netId);
        shadowOf(wifi()).setConnectionInfo(info);
        // Also the active network, so code asking ConnectivityManager sees a Wi-Fi connection.
        setActiveNetwork(ConnectivityManager.TYPE_WIFI);
        return netId;
    }

    static void setActiveNetwork(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The GSM cell the phone is in; the listeners of cell location hear of it. */
    static void setCell(int cid) {
        GsmCellLocation location = new GsmCellLocation();
        // Only the cell id matters to the tests; the location area code stays 1.
        location.setLacAndCid(1, cid);
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(location);
    }

    /** Each row that the query gives, its columns joined by spaces, read from a database opened for it. */
    static List<String> rows(Function<DBAdapter, Cursor> query) {
        // An adapter of its own, so rows can be read while a test holds another open.
        DBAdapter db = db();
        Cursor c = query.apply(db);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            String row = c.getString(0);
            for (int i = 1; i < c.getColumnCount(); i++) {
                // A row of cell 100, on, named Home reads "100 true Home".
                row += " " + c.getString(i);
            }
            rows.add(row);
        }
        // The cursor is closed before its database.
        c.close();
        db.close();
        return rows;
    }

    /**
     * Writes through an adapter of its own, closed when done, so the code under test finds them in
     * the stored tables.
     */
    static void store(Consumer<DBAdapter> writes) {
        DBAdapter db = db();
        writes.accept(db);
        db.close();
    }

    static DBAdapter db() {
        // open gives back the adapter, so it is opened as it is made.
        return new DBAdapter(context()).open(true);
    }
}
