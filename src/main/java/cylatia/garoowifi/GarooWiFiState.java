/*
 * Process-wide singleton holding one integer that records whether Wi-Fi was last switched on or
 * off by the user or by the app. The turning states mark a switch the app has started but the
 * system has not yet confirmed. GarooWiFi and GarooWiFiService read and write it to tell the two
 * cases apart.
 */
package cylatia.garoowifi;

import android.util.Log;

public class GarooWiFiState {
    public static final int INIT = 0;
    public static final int MANUALLY_TURN_OFF = 1;
    public static final int MANUALLY_TURNING_OFF = 2;
    public static final int MANUALLY_TURN_ON = 3;
    public static final int MANUALLY_TURNING_ON = 4;
    public static final int AUTOMATICALLY_TURN_OFF = 5;
    public static final int AUTOMATICALLY_TURNING_OFF = 6;
    public static final int AUTOMATICALLY_TURN_ON = 7;
    public static final int AUTOMATICALLY_TURNING_ON = 8;
    
    private static final String TAG = "GarooWiFiState";
    private static GarooWiFiState instance = new GarooWiFiState();
    /**
     * Starts at INIT until the service or an activation sets it. setState accepts any int and logs
     * each change.
     */
    private int state = INIT;
    
    private GarooWiFiState()
    {
        
    }
    
    public static GarooWiFiState getInstance()
    {
        return instance;
    }
    
    public int getState()
    {
        return state;
    }
    
    public void setState(int aState)
    {
        Log.d(TAG, "setState = " + String.valueOf(aState));
        state = aState;
    }
}
