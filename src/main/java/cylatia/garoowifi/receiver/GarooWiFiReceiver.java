/*
 * Shows a debug toast and logs each broadcast's action, then hands the same intent to
 * GarooWiFiService so the service gets that action.
 */
package cylatia.garoowifi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cylatia.garoowifi.GarooWiFiService;
import cylatia.garoowifi.TestDebug;

public class GarooWiFiReceiver extends BroadcastReceiver {
	private static final String TAG = GarooWiFiReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		TestDebug.ShowToast(TAG, context, intent.getAction(), Toast.LENGTH_SHORT);

		// set intent service
		Log.i(TAG, "action = " + intent.getAction());
		// Retargeting the incoming intent passes the original action and extras through unchanged.
		intent.setClass(context, GarooWiFiService.class);
		context.startService(intent);
	}
}
