/*
 * The main screen's card for switching Wi-Fi by place: it stores its switch under KEY_AUTO, opens
 * AutoWiFiActivity on a tap, and its add button stores the current SSID.
 */
package cylatia.garoowifi.card;

import android.content.Context;
import android.widget.Button;
import android.widget.Toast;

import cylatia.garoowifi.AutoWiFiActivity;
import cylatia.garoowifi.GarooWiFi;
import cylatia.garoowifi.GarooWiFiPreference;
import cylatia.garoowifi.R;

public class AutoWiFiCard extends AbastractGarooWiFiCard {

    public AutoWiFiCard(Context context) {
        super(context, GarooWiFiPreference.KEY_AUTO, AutoWiFiActivity.class);
    }

    @Override
    public String getName() {
        return mContext.getString(R.string.function_auto_onoff);
    }

    @Override
    public String getContent() {
        return mContext.getString(R.string.content_auto_onoff);
    }

    @Override
    public void onAddButtonClick(Button button, int position) {
        // The same toasts as the list screen's add.
        if (GarooWiFi.addWiFiAP(mContext, GarooWiFi.getCurrentSSID(mContext))) {
            // The toast appears only when addWiFiAP returns true; the row's position is not used.
            Toast.makeText(mContext, R.string.added, Toast.LENGTH_SHORT).show();
        }
    }
}
