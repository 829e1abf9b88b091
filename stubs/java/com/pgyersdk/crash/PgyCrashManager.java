// Stand-in for the Pgyer crash report SDK's com.pgyersdk.crash.PgyCrashManager: no reports are sent.
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

    public static void register(Context context) {
    }
}
