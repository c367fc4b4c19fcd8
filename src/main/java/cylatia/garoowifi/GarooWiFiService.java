/*
 * Background service that carries out the app's automatic Wi-Fi work. On creation it registers a
 * GarooPhoneStateListener so cell changes can record or switch on Wi-Fi, and it seeds the shared
 * GarooWiFiState. onStartCommand receives broadcast actions as intents. Depending on the block and
 * auto preferences, it blocks unwanted networks, connects to known access points, tracks whether
 * Wi-Fi was switched by the app or by the user, and queues or cancels delayed checks on the shared
 * ConnectionHandler. The screen-on receiver is registered on boot and released, together with the
 * phone listener, in onDestroy.
 */
package cylatia.garoowifi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Message;
import android.telephony.CellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cylatia.garoowifi.receiver.GarooWiFiDynamicReceiver;

import java.util.Iterator;
import java.util.List;

/**
 * Service
 */
public class GarooWiFiService extends Service {
    /**
     * Static, so the same state object and handler are shared with the rest of the process rather
     * than being owned by one service instance.
     */
    private static GarooWiFiState mWifiState = GarooWiFiState.getInstance();
    private static final String TAG = GarooWiFiService.class.getName();
    private static ConnectionHandler mConnectionHandler = ConnectionHandler.getInstance();
    private GarooPhoneStateListener mPhoneStateListener;
    private TelephonyManager mTelephonyManager;
    private GarooWiFiPreference mPreference;
    private GarooWiFiDynamicReceiver mReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Listen for cell location and cell info changes.
        mPreference = new GarooWiFiPreference(this);
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager aWifiManager = (WifiManager) getSystemService(
                Context.WIFI_SERVICE);
        mPhoneStateListener = new GarooPhoneStateListener(
                getApplicationContext(), mTelephonyManager.getPhoneType(), aWifiManager);
        mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_CELL_INFO);

        // Wi-Fi that is already on at service start counts as turned on by the user, since the app
        // did not switch it.
        if (aWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            mWifiState.setState(GarooWiFiState.MANUALLY_TURN_ON);
        }
        // TelephonyManager keeps only the latest event mask for a listener. This call therefore
        // leaves just cell location updates registered, and cell info events are no longer
        // requested.
        mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_CELL_LOCATION);

        TestDebug.ShowToast(TAG, this, "onCreate", Toast.LENGTH_SHORT);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without an action, such as the one GarooWiFiPreference sends to start the
        // service, fall through without any work.
        if(intent != null)
        {
            String action = intent.getAction();
            if(action != null)
            {
                // Built once per command and used by whichever branch needs Wi-Fi operations.
                GarooWiFi i_wifi = new GarooWiFi(this);
                switch(action)
                {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        // Blocking only runs once a Wi-Fi network is actually connected, since
                        // blockWiFi inspects the current connection.
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_BOCK) == true)
                        {
                            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                            if(noConnectivity == false)
                            {
                                ConnectivityManager i_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo i_info = i_manager.getActiveNetworkInfo();
                                if(i_info != null)
                                {
                                    if(i_info.getType() == ConnectivityManager.TYPE_WIFI)
                                    {
                                        i_wifi.blockWiFi();
                                    }
                                }
                            }
                        }

                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_AUTO) == true)
                        {
                            boolean i_noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                            if(i_noConnectivity == true)
                            {
                                // Removing the pending message first leaves at most one
                                // connectivity check queued, fired 10 s after the latest loss. For
                                // example, losses at t=0 s and t=4 s yield one check at t=14 s.
                                // The service itself is passed as the message object.
                                mConnectionHandler.removeMessages(ConnectionHandler.MSG_WHAT_CONNECTIVITY_CHANGED);
                                Message msg = mConnectionHandler.obtainMessage(
                                        ConnectionHandler.MSG_WHAT_CONNECTIVITY_CHANGED, this);
                                mConnectionHandler.sendMessageDelayed(msg, 10000);
                            }
                            else
                            {
                                ConnectivityManager i_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo i_info = i_manager.getActiveNetworkInfo();
                                if(i_info != null)
                                {
                                    if(i_info.getType() == ConnectivityManager.TYPE_WIFI)
                                    {
                                        // Once Wi-Fi is connected again, every pending check is
                                        // dropped, including the queued Wi-Fi-off check.
                                        removeAllMessages();
                                    }
                                }
                            }
                        }
                        break;
                    case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_BOCK) == true)
                        {
                            
                        }
                        
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_AUTO) == true)
                        {
                            Log.d(TAG, "WifiState = " + String.valueOf(mWifiState.getState()));
                            Message msg = mConnectionHandler.obtainMessage(ConnectionHandler.MSG_WHAT_ACTION_WIFI_OFF, this);
                            msg.arg1 = 0;
                            
                            // Only Wi-Fi that the app turned on itself triggers an immediate
                            // connection attempt. Wi-Fi enabled by the user is left to the system.
                            if(mWifiState.getState() == GarooWiFiState.AUTOMATICALLY_TURN_ON)
                            {
                                // If state is AUTOMATIC_TURN_ON, this service turns on Wi-Fi. So, this service should connect to Wi-Fi ASAP.
                                List<CellInfo> cellInfoList = mTelephonyManager.getAllCellInfo();
                                if(cellInfoList != null)
                                {
                                    Iterator<CellInfo> iterator = cellInfoList.iterator();
                                    while(iterator.hasNext()) {
                                        CellInfo cellInfo = iterator.next();
                                        // Each visible cell is tried in turn, and unknown IDs
                                        // simply make connectByCellId return false. Later cells
                                        // are still tried after a successful connection, because
                                        // the loop does not stop.
                                        int cellId = i_wifi.getCellId(cellInfo);
                                        
                                        i_wifi.connectByCellId(cellId);
                                    }
                                }
                                // Re-checks after 60 s when Wi-Fi was turned on automatically, and
                                // after 120 s otherwise, with arg1 at 0, unless a check is queued.
                                if(mConnectionHandler.hasMessages(ConnectionHandler.MSG_WHAT_ACTION_WIFI_OFF) == false)
                                {
                                    mConnectionHandler.sendMessageDelayed(msg, ConnectionHandler.ONE_MINUTE);
                                }
                            }
                            else
                            {
                                // Otherwise, this service also wait for a few minutes.
                                if(mConnectionHandler.hasMessages(ConnectionHandler.MSG_WHAT_ACTION_WIFI_OFF) == false)
                                {
                                    mConnectionHandler.sendMessageDelayed(msg, 120000);
                                }
                            }
                            
                        }
                        break;
                    case WifiManager.NETWORK_IDS_CHANGED_ACTION:
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_BOCK) == true)
                        {
                            // A change in the saved network list re-runs the block check, so a
                            // blocked network that is current at that moment is dropped.
                            i_wifi.blockWiFi();
                        }
                        
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_AUTO) == true)
                        {
                        
                        }
                        break;
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        // With WIFI_STATE_UNKNOWN as the default, a missing extra matches neither
                        // branch below and leaves the state unchanged. Intermediate states such as
                        // enabling and disabling are also ignored.
                        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_BOCK) == true)
                        {
                        
                        }
                        
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_AUTO) == true)
                        {
                            if(state == WifiManager.WIFI_STATE_ENABLED)
                            {
                                // GarooWiFi.activateWiFi sets AUTOMATICALLY_TURNING_ON just before
                                // enabling Wi-Fi, so only that path ends in AUTOMATICALLY_TURN_ON.
                                // Any other switch-on, including one by the user, is recorded as
                                // manual.
                                if(mWifiState.getState() == GarooWiFiState.AUTOMATICALLY_TURNING_ON)
                                {
                                    mWifiState.setState(GarooWiFiState.AUTOMATICALLY_TURN_ON);
                                }
                                else
                                {
                                    mWifiState.setState(GarooWiFiState.MANUALLY_TURN_ON);
                                }
                            }
                            else if(state == WifiManager.WIFI_STATE_DISABLED)
                            {
                                // Likewise, a switch-off counts as automatic only when
                                // AUTOMATICALLY_TURNING_OFF was set beforehand. Otherwise it is
                                // taken as the user's.
                                if(mWifiState.getState() == GarooWiFiState.AUTOMATICALLY_TURNING_OFF)
                                {
                                    mWifiState.setState(GarooWiFiState.AUTOMATICALLY_TURN_OFF);
                                }
                                else
                                {
                                    mWifiState.setState(GarooWiFiState.MANUALLY_TURN_OFF);
                                }
                            }
                        }
                        break;
                    case Intent.ACTION_BOOT_COMPLETED:
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_BOCK) == true)
                        {
                        
                        }
                        
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_AUTO) == true)
                        {
                        
                        }

                        // ACTION_SCREEN_ON is only delivered to receivers registered at run time,
                        // so it is registered here. This happens regardless of the two
                        // preferences.
                        registerReceiverFilter();
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_BOCK) == true)
                        {
                        
                        }
                        
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_AUTO) == true)
                        {
                            // Re-registers cell location updates when the screen turns on. Because
                            // TelephonyManager replaces the listener's mask, cell info events stay
                            // off.
                            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION);
                        }
                        break;
                    case TelephonyManager.ACTION_PHONE_STATE_CHANGED:
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_BOCK) == true)
                        {
                        
                        }
                        
                        if(mPreference.getBoolean(GarooWiFiPreference.KEY_AUTO) == true)
                        {
                        
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // Asks the system to recreate the service after it is killed. The recreated service may
        // get a null intent, which the null check at the top skips.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops every phone state callback and the screen-on receiver so neither outlives the service.
        mTelephonyManager.listen(mPhoneStateListener,
                PhoneStateListener.LISTEN_NONE);
        unregisterReceiverFilter();
    }

    /**
     * The null check means repeated boot intents register at most one receiver.
     * unregisterReceiverFilter clears the field so a later registration can happen again.
     */
    private void registerReceiverFilter() {
        if (mReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            mReceiver = new GarooWiFiDynamicReceiver();
            registerReceiver(mReceiver, intentFilter);
        }
    }

    private void unregisterReceiverFilter() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
    
    // Drops every pending message code handled by ConnectionHandler.
    private void removeAllMessages()
    {
        mConnectionHandler.removeMessages(ConnectionHandler.MSG_WHAT_CONNECTIVITY_CHANGED);
        mConnectionHandler.removeMessages(ConnectionHandler.MSG_WHAT_WIFISTATE_CHANGED);
        mConnectionHandler.removeMessages(ConnectionHandler.MSG_WHAT_ACTION_WIFI_OFF);
    }
}
