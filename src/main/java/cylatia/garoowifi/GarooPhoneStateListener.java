/*
 * Watches radio cell changes and ties them to Wi-Fi. While Wi-Fi is connected, each new cell ID is
 * stored with the current SSID. While Wi-Fi is off, a new cell ID can trigger
 * GarooWiFi.activateWiFi to switch Wi-Fi back on. The phone type fixed at construction decides how
 * a CellLocation is read. Automatic switching also depends on two stored preferences, the auto
 * on/off flag and a resume time, which is copied into the shared mResumeTime calendar on every
 * such cell change. Cell info callbacks are only reported as toasts and log lines.
 */
package cylatia.garoowifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class GarooPhoneStateListener extends PhoneStateListener {
    private static final String TAG = "GarooPhoneStateListener";
    private Context mContext;
    private int mPhoneType;
    private DBAdapter mDB;
    private WifiManager mWifiManager;
    private TelephonyManager mTelephonyManager;
    /**
     * Reloaded from the stored resume time on each cell change while Wi-Fi is off, so a value
     * given through setmResumeTime lasts only until the next such change.
     */
    private Calendar mResumeTime = Calendar.getInstance();

    public GarooPhoneStateListener(Context context, int phoneType,
            WifiManager wifiManager) {
        mContext = context;
        mPhoneType = phoneType;
        mWifiManager = wifiManager;
        mTelephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // One adapter is kept for the listener's lifetime, and insertCellId opens and closes it
        // around each write.
        mDB = new DBAdapter(context);
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfoList)
    {
        // For a list with an LTE cell 123 and a GSM cell 45 the text becomes "onCellInfoChanged :
        // , LTE : 123, GSM : 45". Other cell types add nothing, and a null list shows the bare
        // prefix.
        String message = "onCellInfoChanged : ";
        if(cellInfoList == null)
        {
            TestDebug.ShowToast(TAG, mContext, message, Toast.LENGTH_SHORT);
        }
        else
        {
            Iterator<CellInfo> iterator = cellInfoList.iterator();
            while(iterator.hasNext()) {
                CellInfo cellInfo = iterator.next();
                if (cellInfo instanceof CellInfoLte) {
                    message = message + ", LTE : " + String.valueOf(((CellInfoLte)cellInfo).getCellIdentity().getCi());
                }
                else if (cellInfo instanceof CellInfoGsm) {
                    message = message + ", GSM : " + String.valueOf(((CellInfoGsm)cellInfo).getCellIdentity().getCid());
                }
                else if (cellInfo instanceof CellInfoCdma) {
                    message = message + ", CDMA : " + String.valueOf(((CellInfoCdma)cellInfo).getCellIdentity().getBasestationId());
                }
            }
            TestDebug.ShowToast(TAG, mContext, message, Toast.LENGTH_SHORT);
            Log.d(TAG, message);
        }
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        // The cast follows the phone type, not the runtime type of location, and any other phone
        // type returns before anything is stored or switched. The -1 sentinel matches what
        // GsmCellLocation.getCid and CdmaCellLocation.getBaseStationId report for an unknown ID,
        // so an unknown cell is skipped.
        int cellId = GarooWiFi.UNKNOWN_CELLID;
        if (mPhoneType == TelephonyManager.PHONE_TYPE_GSM) {
            cellId = ((GsmCellLocation) location).getCid();
        } else if (mPhoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            cellId = ((CdmaCellLocation) location).getBaseStationId();
        } else {
            return;
        }

        if(cellId != GarooWiFi.UNKNOWN_CELLID)
        {
            TestDebug.ShowToast(TAG, mContext, "Cell ID = " + String.valueOf(cellId), Toast.LENGTH_SHORT);
            if (mWifiManager.isWifiEnabled()) {
                // Input CellID and SSID into DB
                WifiInfo info = mWifiManager.getConnectionInfo();
                // A network ID of -1 means no network is associated, so an enabled but unconnected
                // Wi-Fi records nothing. The quotes Android puts around SSIDs are stripped before
                // storage.
                if (info != null && info.getNetworkId() != -1) {
                    insertCellId(info.getSSID().replace("\"", ""), cellId);
                }
            } else {
                // Activate Wi-Fi if necessary
                GarooWiFiPreference a_pref = new GarooWiFiPreference(mContext);
                long resumeTimer = a_pref.getLong(GarooWiFiPreference.KEY_RESUME_TIME);
                // The preference defaults to 0, so with no timer ever set the resume time is the
                // epoch and lies in the past.
                mResumeTime.setTime(new Date(resumeTimer));
                Log.d(TAG, "onCellLocationChanged : ResumeTime = " + mResumeTime.toString());
                Log.d(TAG, "onCellLocationChanged : Calendar.getInstance() = " + Calendar.getInstance().toString());
                Log.d(TAG, "onCellLocationChanged :  mResumeTime.after(Calendar.getInstance()) = " + mResumeTime.after(Calendar.getInstance()));
                boolean isAutoOnOffChecked = a_pref.getBoolean(GarooWiFiPreference.KEY_AUTO);
                // Wi-Fi is turned on only when auto on/off is enabled and the resume time has
                // passed. For example, a timer set by GarooWiFi.setConnectionTimer to now plus 30
                // minutes blocks activation for those 30 minutes. activateWiFi still requires an
                // enabled DB entry for this cell.
                if(isAutoOnOffChecked == true && mResumeTime.before(Calendar.getInstance()))
                {
                    GarooWiFi i_wifi = new GarooWiFi(mContext);
                    i_wifi.activateWiFi(cellId);
                }
            }
        }
    }

    /**
     * Opens the database writable for a single insert and closes it right after, so no connection
     * is held between cell changes.
     */
    private void insertCellId(String ssid, int cellId) {
        boolean canWrite = true;
        mDB.open(canWrite);
        mDB.insertWiFiOnOff(ssid, cellId);
        mDB.close();
    }

    public Calendar getmResumeTime() {
        return mResumeTime;
    }

    public void setmResumeTime(Calendar mResumeTime) {
        this.mResumeTime = mResumeTime;
    }

    public int getPhoneType()
    {
        return mPhoneType;
    }

    /**
     * Asks the TelephonyManager on each call rather than returning a cached value.
     */
    public CellLocation getCellLocation()
    {
        return mTelephonyManager.getCellLocation();
    }
}
