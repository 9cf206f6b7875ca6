// Stand-in for the push-permission SDK's start-up call (initialise with the app id).
package startup;

import android.content.Context;

/** Keeps the application context the SDK was started with (the app id is not used here). */
public final class SdkInitializer {
    private static Context context;

    private SdkInitializer() {
    }

    public static void initialize(Context context, String appId) {
        SdkInitializer.context = context.getApplicationContext();
    }

    /** The application context, or null before initialize. */
    public static Context getContext() {
        return context;
    }
}
