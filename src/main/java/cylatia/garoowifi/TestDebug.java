package cylatia.garoowifi;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug output of the background work: each message is logged under its tag and shown as a toast.
 */
public class TestDebug {
    /**
     * The log line is written before the toast, which needs a context whose thread has a looper.
     */
    public static void ShowToast(String tag, Context context, String message, int duration) {
        Log.d(tag, message);
        Toast.makeText(context, message, duration).show();
    }
}
