/*
 * Decides when to switch the Wi-Fi radio off after connectivity changes, using delayed messages on
 * one shared Handler. Each message carries a Context in obj. A connectivity change with no active
 * Wi-Fi network either schedules a turn-off in 90 seconds or, when the radio is already off, arms
 * GarooWiFi's connection timer. The turn-off message checks again that Wi-Fi is not connected,
 * then marks the shared GarooWiFiState as turning off and disables Wi-Fi. It finally arms the
 * timer for arg1 minutes and schedules a state-changed message.
 */
package cylatia.garoowifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

/**
 * The no-argument Handler constructor binds to the Looper of the thread that first loads this
 * class, so getInstance must first be reached on a thread that has a Looper, such as the main
 * thread.
 */
public class ConnectionHandler extends Handler {
    public static final int MSG_WHAT_CONNECTIVITY_CHANGED = 0;
    public static final int MSG_WHAT_WIFISTATE_CHANGED = 1;
    public static final int MSG_WHAT_ACTION_WIFI_OFF = 2;

    /**
     * This is 60,000 ms. The DURATION constants are in minutes and travel in arg1 to
     * setConnectionTimer.
     */
    public static final Long ONE_MINUTE = 1000L * 60L;
    public static final int DURATION_MINUTE_SHORT = 3;
    public static final int DURATION_MINUTE_MIDDLE = 10;
    public static final int DURATION_MINUTE_LONG = 30;

    private static GarooWiFiState mWifiState = GarooWiFiState.getInstance();
    private static ConnectionHandler ourInstance = new ConnectionHandler();

    private ConnectionHandler() {
    }

    public static ConnectionHandler getInstance() {
        return ourInstance;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every sender must put a Context in obj, because each branch below uses it to get system
        // services.
        Context context = (Context) msg.obj;
        if (msg.what == MSG_WHAT_CONNECTIVITY_CHANGED) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // A null active network means no connection at all and is handled like a non-Wi-Fi
            // one; nothing happens while Wi-Fi is the active network.
            if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    Message message = obtainMessage(MSG_WHAT_ACTION_WIFI_OFF, context);
                    // In state AUTOMATICALLY_TURN_OFF the later turn-off uses the short duration, in
                    // any other state the middle one.
                    if (mWifiState.getState() == GarooWiFiState.AUTOMATICALLY_TURN_OFF) {
                        message.arg1 = DURATION_MINUTE_SHORT;
                    } else {
                        message.arg1 = DURATION_MINUTE_MIDDLE;
                    }
                    // 1分半後にWi-Fiを切る
                    sendMessageDelayed(message, 90000L);
                } else if (mWifiState.getState() == GarooWiFiState.AUTOMATICALLY_TURN_OFF
                        || mWifiState.getState() == GarooWiFiState.AUTOMATICALLY_TURNING_OFF) {
                    // Wi-Fi is already off here, for example just after the turn-off message
                    // disabled it. The timer is armed for 3 minutes, and another turn-off check
                    // follows in one minute.
                    GarooWiFi.setConnectionTimer(context, DURATION_MINUTE_SHORT);

                    Message message = obtainMessage(MSG_WHAT_ACTION_WIFI_OFF, context);
                    // With arg1 set to 0, the turn-off branch passes zero minutes to
                    // setConnectionTimer.
                    message.arg1 = 0;
                    sendMessageDelayed(message, ONE_MINUTE);
                } else {
                    // In any other state, the timer gets the long 30-minute duration.
                    GarooWiFi.setConnectionTimer(context, DURATION_MINUTE_LONG);
                }
            }
        } else if (msg.what == MSG_WHAT_WIFISTATE_CHANGED) {

        } else if (msg.what == MSG_WHAT_ACTION_WIFI_OFF) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Wi-Fi may have come back during the delay, so the radio is turned off only when
            // there is no active network, when it is not Wi-Fi, or when it is not connected.
            if (connectivityManager.getActiveNetworkInfo() == null ||
                    connectivityManager.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI ||
                    connectivityManager.getActiveNetworkInfo().isConnected() == false) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // The turning-off state is set before Wi-Fi is disabled, so the connectivity change
                // this causes sees it.
                mWifiState.setState(GarooWiFiState.AUTOMATICALLY_TURNING_OFF);
                wifiManager.setWifiEnabled(false);
                GarooWiFi.setConnectionTimer(context, msg.arg1);

                Message message = obtainMessage(MSG_WHAT_WIFISTATE_CHANGED, context);
                message.arg1 = 0;
                sendMessageDelayed(message, ONE_MINUTE);
            }
        }
    }
}
