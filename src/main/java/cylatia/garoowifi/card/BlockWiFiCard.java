/*
 * The main screen's card for blocked network names: its switch is stored under KEY_BOCK, a tap
 * opens BlockWiFiActivity, and its add button stores the current SSID as a switched-on name.
 */
package cylatia.garoowifi.card;

import android.content.Context;
import android.widget.Button;
import android.widget.Toast;

import cylatia.garoowifi.BlockWiFiActivity;
import cylatia.garoowifi.DBAdapter;
import cylatia.garoowifi.GarooWiFi;
import cylatia.garoowifi.GarooWiFiPreference;
import cylatia.garoowifi.R;

public class BlockWiFiCard extends AbastractGarooWiFiCard {

    public BlockWiFiCard(Context context) {
        super(context, GarooWiFiPreference.KEY_BOCK, BlockWiFiActivity.class);
    }

    @Override
    public String getName() {
        return mContext.getString(R.string.function_block_wifi);
    }

    @Override
    public String getContent() {
        return mContext.getString(R.string.content_block_wifi);
    }

    @Override
    public void onAddButtonClick(Button button, int position) {
        DBAdapter db = new DBAdapter(mContext);
        db.open(true);
        // The same toasts as the list screen's add, and blocking at once as there.
        if (db.insertBlocked(GarooWiFi.getCurrentSSID(mContext), true) == -1) {
            // insertBlocked gives -1 for an empty name, a stored one, or one that contains a
            // stored name, e.g. a stored "Cafe" refuses "FreeCafe".
            Toast.makeText(mContext, R.string.message_ap_duplicated, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.added, Toast.LENGTH_SHORT).show();
        }
        db.close();
        // Runs after the database is closed, whether or not the insert succeeded.
        new GarooWiFi(mContext).blockWiFi();
    }
}
