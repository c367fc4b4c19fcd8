/*
 * Holds the app's Wi-Fi operations, built on a DBAdapter that pairs cell IDs with SSIDs and keeps
 * a block list. Static helpers read the current SSID, register the current cell with an SSID, and
 * set the resume timer that GarooPhoneStateListener checks before switching Wi-Fi on. Instance
 * methods act on the WifiManager: blockWiFi drops a connected network whose SSID matches a blocked
 * name, activateWiFi turns Wi-Fi on for a known cell and marks the shared GarooWiFiState as
 * turning on, and connectByCellId matches scan results against the cell's enabled SSIDs and
 * enables a saved network. Each database use opens and closes the adapter within the same call.
 */
package cylatia.garoowifi;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Class which has methods to do this application special operations.
 */
public class GarooWiFi {
    private static final String TAG = "GarooWiFi";
    private Context mContext;
    private WifiManager mWifiManager;
    private DBAdapter mDB;
    /**
     * The process-wide state object. Writing AUTOMATICALLY_TURNING_ON here lets GarooWiFiService
     * tell an automatic switch-on from a manual one when the Wi-Fi state broadcast arrives.
     */
    private GarooWiFiState mWiFiState = GarooWiFiState.getInstance();
    private GarooWiFiPreference mPreference;

    /**
     * Sentinel for an unknown cell. getCellId also returns it for cell types it does not read.
     */
    public static final int UNKNOWN_CELLID = -1;

    public GarooWiFi(Context context) {
        mContext = context;
        mDB = new DBAdapter(context);
        mWifiManager = (WifiManager) context.getSystemService(
                Context.WIFI_SERVICE);
        mPreference = new GarooWiFiPreference(mContext);
    }

    /**
     * This is static method.
     * This method searches current SSID
     * @param context
     * @return Current SSID
     */
    public static String getCurrentSSID(Context context) {
        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // Returns an empty string when there is no active network or the active network is not
        // Wi-Fi, so callers get "" rather than null in that case.
        if(networkInfo == null || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return "";
        }else {
            final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo info = wifiManager.getConnectionInfo();
            // Android reports SSIDs wrapped in double quotes, and removing them gives the plain
            // name, so a quoted Home becomes Home.
            return info.getSSID().replace("\"", "");
        }
    }

    /**
     * This is static method.
     * This method adds Wi-Fi SSID into DB
     */
    public static boolean addWiFiAP(Context context, String ssid) {
        boolean result = false;
        DBAdapter db = new DBAdapter(context);
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telManager.getPhoneType();

        // Input CellID and SSID into DB
        CellLocation i_location = telManager.getCellLocation();
        // With no cell location the method returns false without touching the database.
        if(i_location != null)
        {
            int cellId = GarooWiFi.UNKNOWN_CELLID;
            if(phoneType == TelephonyManager.PHONE_TYPE_GSM)
            {
                cellId = ((GsmCellLocation)i_location).getCid();
            }
            else if(phoneType == TelephonyManager.PHONE_TYPE_CDMA)
            {
                cellId = ((CdmaCellLocation)i_location).getBaseStationId();
            }
            else
            {
                // Phone types other than GSM and CDMA are not read here, so nothing is registered
                // and false is returned.
                return result;
            }

            boolean canWrite = true;
            db.open(canWrite);
            // An ID of -1 is reported to the user as an already registered entry. Any other row ID
            // counts as success.
            long id = db.registerWiFiOnOff(ssid, cellId);
            db.close();

            if (id == -1) {
                Toast.makeText(context, R.string.message_ap_duplicated,
                        Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * This is static method.
     * @param context
     * @param minute
     */
    public static void setConnectionTimer(Context context, int minute) {
        GarooWiFiPreference a_pref = new GarooWiFiPreference(context);
        Calendar nowCal = Calendar.getInstance();
        long nowTime = nowCal.getTime().getTime();
        // Stored as epoch milliseconds, and 0 when never set.
        long timer = a_pref.getLong(GarooWiFiPreference.KEY_RESUME_TIME);
        // The timer is only extended once it has expired. With minute 30, a call at 10:00 stores
        // 10:30, and a second call at 10:10 leaves 10:30 in place rather than pushing it to 10:40.
        if (timer <= nowTime) {
            // Set current time + minutes
            nowCal.add(Calendar.MINUTE, minute);
            a_pref.putLong(GarooWiFiPreference.KEY_RESUME_TIME, nowCal
                    .getTime().getTime());
        }
    }

    /**
     * Remove and disable the connected network if its SSID is in block list.
     */
    public void blockWiFi() {
        boolean canWrite = false;
        mDB.open(canWrite);
        // Cursor over the blocked entries. An empty result returns at once, after both the cursor
        // and the database are closed.
        Cursor i_cursor = mDB.searchBlocked(true);
        if (false == i_cursor.moveToFirst()) {
            i_cursor.close();
            mDB.close();
            return;
        }

        int i_name = i_cursor.getColumnIndex("name");

        do {
            // The SSID comes back quoted, so contains is used rather than equals. This also means
            // a blocked name that is a substring of the connected SSID, such as Cafe against
            // CafeGuest, blocks that network too.
            String i_ssid = mWifiManager.getConnectionInfo().getSSID();
            if (i_ssid != null) {
                if (i_ssid.contains(i_cursor.getString(i_name))) {
                    Toast message = Toast.makeText(mContext,
                            R.string.blockedap, Toast.LENGTH_SHORT);
                    message.show();

                    // The network is removed from the saved configurations and disabled. The
                    // method then returns at the first match, so only the current network is
                    // dropped.
                    int i_netId = mWifiManager.getConnectionInfo().getNetworkId();
                    mWifiManager.removeNetwork(i_netId);
                    mWifiManager.disableNetwork(i_netId);

                    i_cursor.close();
                    mDB.close();

                    return;
                }
            }
        } while (i_cursor.moveToNext());

        i_cursor.close();
        mDB.close();
    }

    /**
     * Turn Wi-Fi on if CellID is in CellID list in DB
     * @param aCurrentCellId
     * @return True, if turning on Wi-Fi
     */
    public boolean activateWiFi(int aCurrentCellId) {
        boolean result = false;
        boolean canWrite = false;
        // Read-only access is enough, since this only queries the cell's entries.
        mDB.open(canWrite);
        
        // Turn on Wi-Fi if cellId is in DB.
        Cursor i_cursor = mDB.searchWiFiOnOffByCellId(aCurrentCellId);
        int i_enable = i_cursor.getColumnIndex("enable");
        if (true == i_cursor.moveToFirst()) {
            do {
                Log.d(TAG, "activateWiFi : Data in DB = " + i_cursor.getString(i_enable));
                // The enable column is compared as the exact text "true". The first enabled row
                // for the cell is enough to switch Wi-Fi on.
                if (i_cursor.getString(i_enable).equals("true")) {
                    // The state is set before setWifiEnabled so that it already reads
                    // AUTOMATICALLY_TURNING_ON when the resulting enabled broadcast reaches
                    // GarooWiFiService. The service then records AUTOMATICALLY_TURN_ON instead of
                    // MANUALLY_TURN_ON.
                    mWiFiState.setState(GarooWiFiState.AUTOMATICALLY_TURNING_ON);
                    mWifiManager.setWifiEnabled(true);
                    i_cursor.close();
                    mDB.close();
                    
                    TestDebug.ShowToast(TAG, mContext, "Activating WiFi", Toast.LENGTH_SHORT);
                    
                    result = true;
                    return result;
                }
            } while (i_cursor.moveToNext());
        }
        
        i_cursor.close();
        mDB.close();
        
        return result;
    }

    /**
     * Search SSID associated with the Cell ID
     * @param aCurrentCellId
     * @return List of SSID associated with the Cell ID
     */
    public List<String> findSSID(int aCurrentCellId) {
        Cursor i_dbCursor;
        // Returned empty when the cell has no rows or none of them is enabled.
        List<String> i_ssidList = new ArrayList<String>();
        boolean canWrite = false;
        mDB.open(canWrite);

        i_dbCursor = mDB.searchWiFiOnOffByCellId(aCurrentCellId);
        int i_enable = i_dbCursor.getColumnIndex("enable");
        int i_ssid = i_dbCursor.getColumnIndex("ssid");

        if (i_dbCursor == null) {
            i_dbCursor.close();
            mDB.close();
            return i_ssidList;
        }
        if (i_dbCursor.getCount() <= 0) {
            i_dbCursor.close();
            mDB.close();
            return i_ssidList;
        }

        // The count check guarantees a first row. Rows whose enable text does not parse as true
        // under Boolean.parseBoolean, which ignores case and treats null as false, are skipped.
        // The continue in this do-while still evaluates moveToNext, so the loop advances.
        i_dbCursor.moveToFirst();
        do {
            // Filter for available area
            if (Boolean.parseBoolean(i_dbCursor.getString(i_enable)) == false)
                continue;

            String i_ssidForWifi = i_dbCursor.getString(i_ssid);
            i_ssidList.add(i_ssidForWifi);
        } while (i_dbCursor.moveToNext());

        i_dbCursor.close();
        mDB.close();
        
        return i_ssidList;
    }

    /**
     * Tries to join a saved network for the given cell by matching the cell's enabled SSIDs
     * against the latest scan results. The first match that enables successfully ends the search
     * with true. Returns false when there is no connection info, the cell ID is unknown, there are
     * no scan results, or the cell has no enabled SSIDs.
     */
    public boolean connectByCellId(int cellId) {
        boolean result = false;
        TestDebug.ShowToast(TAG, mContext, "connectByCurrentCellId", Toast.LENGTH_SHORT);
        WifiInfo info = mWifiManager.getConnectionInfo();
        if(info == null)
        {
            return result;
        }
        // Connecting is executing if Cell ID is not -1.
        if(cellId != GarooWiFi.UNKNOWN_CELLID)
        {
            List<ScanResult> i_scanResult = mWifiManager.getScanResults();
            List<String> i_list = findSSID(cellId);

            if (i_scanResult == null) {
                return result;
            }
            
            if(i_list.size() <= 0)
            {
                return result;
            }
            

            for (ScanResult i_result : i_scanResult) {
                // Matching is by substring, so a stored name Home matches scanned SSIDs Home and
                // Home5G alike. Each match is tried in scan order until one connects.
                String i_ssid = i_result.SSID.replace("\"", "");
                Iterator<String> i_itr = i_list.iterator();
                while (i_itr.hasNext()) {
                    String i_search = i_itr.next();
                    // Check AP name
                    if (i_ssid.contains(i_search) == false)
                        continue;
                    if (connectWiFi(i_search) == true) {
                        result = true;
                        return result;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Searches saved configurations, whose SSIDs are quoted, for one containing the name and
     * enables it. Passing true to enableNetwork asks the system to disable the other networks so
     * this one is chosen. Returns false when there are no saved configurations or no match
     * enables.
     */
    private boolean connectWiFi(String ssid) {
        boolean result = false;

        List<WifiConfiguration> connectedList = mWifiManager
                .getConfiguredNetworks();
        if (connectedList == null)
            return result;

        Iterator<WifiConfiguration> i_itr = connectedList.iterator();
        while (i_itr.hasNext()) {
            WifiConfiguration i_connectedConf = i_itr.next();
            if (i_connectedConf.SSID.contains(ssid)) {
                if (mWifiManager.enableNetwork(i_connectedConf.networkId, true)) {
                    result = true;
                    return result;
                }
            }
        }

        return result;
    }
    
    /**
     * Reads the identity field each radio type exposes: CI for LTE, CID for GSM, and base station
     * ID for CDMA. Any other CellInfo subclass, such as WCDMA, gives UNKNOWN_CELLID, which
     * connectByCellId then ignores.
     */
    public int getCellId(CellInfo cellInfo)
    {
        int result = GarooWiFi.UNKNOWN_CELLID;
        if(cellInfo instanceof CellInfoLte)
        {
            result = ((CellInfoLte)cellInfo).getCellIdentity().getCi();
        }
        else if(cellInfo instanceof CellInfoGsm)
        {
            result = ((CellInfoGsm)cellInfo).getCellIdentity().getCid();
        }
        else if(cellInfo instanceof CellInfoCdma)
        {
            result = ((CellInfoCdma)cellInfo).getCellIdentity().getBasestationId();
        }
        
        return result;
    }
}
