/*
 * Wraps the private "setting" SharedPreferences with typed get and put helpers that commit each
 * write at once. It also reacts to changes of the auto on/off switch by starting or stopping
 * GarooWiFiService. Each instance registers itself as a change listener when it is created.
 */
package cylatia.garoowifi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Class which manages GarooWiFi Preference.
 */
public class GarooWiFiPreference
    implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String VERSION = "version";
    public static final String PREF_NAME = "setting";
    public static final String KEY_AUTO = "setting_autoonoff";
    public static final String KEY_BOCK = "setting_blockwifi";
    public static final String KEY_RESUME_TIME = "resumeTime";
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;

    public GarooWiFiPreference(Context context) {
        mContext = context;
        mPreferences = mContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        mPreferences.registerOnSharedPreferenceChangeListener(this);
        // One editor is reused for every put, and each put calls commit, which writes
        // synchronously before returning.
        mEditor = mPreferences.edit();
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false, so auto on/off and blocking stay off until set.
        return mPreferences.getBoolean(key, false);
    }

    public void putLong(String key, long value) {
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    public long getLong(String key) {
        // Missing keys read as 0, which callers treat as a resume time already in the past.
        return mPreferences.getLong(key, 0);
    }

    public int getVersion() {
        // -1 signals that no version was ever stored.
        return mPreferences.getInt(VERSION, -1);
    }

    public void setVersion(int aNumber) {
        mEditor.putInt(VERSION, aNumber);
        mEditor.commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        if (KEY_BOCK.equals(key)) {
            // Nothing to do for the block setting.
        } else if (KEY_AUTO.equals(key)) {
            boolean i_selected = sharedPreferences.getBoolean(KEY_AUTO, false);
            if (i_selected == true) {
                // Starting the service while it already runs only delivers another onStartCommand.
                // That intent has no action, so the service ignores it.
                mContext.startService(new Intent(mContext,
                        GarooWiFiService.class));
            } else {
                mContext.stopService(new Intent(mContext,
                        GarooWiFiService.class));
            }
        }

    }
}
