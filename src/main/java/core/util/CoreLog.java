/*
 * Forwards debug messages to android.util.Log, dropping null ones.
 */
package core.util;

import android.util.Log;

public class CoreLog {

    public static void d(String tag, String msg) {
        if (msg != null) {
            Log.d(tag, msg);
        }
    }
}
