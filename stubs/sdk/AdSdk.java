// Stand-in for the push-permission SDK's singleton (initialised with a config).
package sdk;

import android.content.Context;

/** Keeps the configuration it was initialised with. */
public final class AdSdk {
    private static final AdSdk INSTANCE = new AdSdk();
    private SdkConfig config;

    private AdSdk() {
    }

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, SdkConfig config) {
        this.config = config;
    }

    /** The configuration passed to initialize, or null before it. */
    public SdkConfig getConfig() {
        return config;
    }
}
