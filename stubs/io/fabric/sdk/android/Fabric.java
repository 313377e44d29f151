// Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric, not served by any registry here).
// with() keeps the given kits; there is no Fabric/Crashlytics backend here, so nothing is sent
// anywhere. getLogger() writes to the Android log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private static final Logger LOGGER = new Logger() {
        @Override
        public void d(String tag, String text, Throwable throwable) {
            Log.d(tag, text, throwable);
        }
    };

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, Kit... kits) {
        this.context = context;
        this.kits = Arrays.asList(kits);
    }

    /**
     * Only stores the kits here and never initializes them, unlike Fabric, whose with() also
     * starts every kit's initialization.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext(), kits);
        }
        return singleton;
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
