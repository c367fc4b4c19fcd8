package cylatia.garoowifi.card;

import android.content.Context;
import android.widget.Button;

import cylatia.garoowifi.BlockWiFiActivity;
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
        BlockWiFiActivity.addBlocked(mContext, GarooWiFi.getCurrentSSID(mContext));
    }
}
