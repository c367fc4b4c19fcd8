package cylatia.garoowifi.card;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import cylatia.garoowifi.CardViewAdapter;
import cylatia.garoowifi.GarooWiFiPreference;

/**
 * A feature's card on the main screen: its switch is the feature's setting and a tap opens the
 * feature's list.
 */
public abstract class AbastractGarooWiFiCard implements CardViewAdapter.ViewHolder.OnClickListener {
    protected Context mContext;
    // Held for as long as the card: SharedPreferences keeps its change listener only weakly.
    protected GarooWiFiPreference mPreference;
    private String mKey;
    private Class<?> mListActivity;

    /**
     * key names the boolean setting the switch stores; listActivity is the screen a tap on the
     * card opens.
     */
    public AbastractGarooWiFiCard(Context context, String key, Class<?> listActivity) {
        mContext = context;
        mPreference = new GarooWiFiPreference(context);
        mKey = key;
        mListActivity = listActivity;
    }

    public abstract String getName();

    public abstract String getContent();

    public boolean isOn() {
        return mPreference.getBoolean(mKey);
    }

    @Override
    public void onSwitchClick(CompoundButton view, boolean isChecked, int position) {
        // Only the setting is written here; starting or stopping the service follows from the
        // stored change.
        mPreference.putBoolean(mKey, isChecked);
    }

    @Override
    public void onClick(View v, int position) {
        // No new-task flag is set, so mContext needs to be an activity, as MainActivity gives.
        mContext.startActivity(new Intent(mContext, mListActivity));
    }
}
