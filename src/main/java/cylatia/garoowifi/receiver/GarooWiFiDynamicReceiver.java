/*
 * Forwards each received broadcast to GarooWiFiService after showing a fixed "SCREEN ON" debug
 * toast, whatever the intent's action.
 */
package cylatia.garoowifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cylatia.garoowifi.GarooWiFiService;
import cylatia.garoowifi.TestDebug;

public class GarooWiFiDynamicReceiver extends BroadcastReceiver {
	private static final String TAG = "GarooWiFiDynamicReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		TestDebug.ShowToast(TAG, context, "SCREEN ON", Toast.LENGTH_SHORT);

		// Reusing the received intent keeps its action and extras for the service, and setClass
		// makes it an explicit intent.
		intent.setClass(context, GarooWiFiService.class);
		context.startService(intent);

	}

}
