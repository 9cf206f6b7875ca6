package network;

import android.content.Context;

import app.blend.NetworkUtils;

/** Tells whether the device has a connected network. */
public class ConnectionDetector {
    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
