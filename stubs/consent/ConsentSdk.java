// Stand-in for the push-permission SDK: notification permission request and shared setting.
package consent;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import startup.SdkInitializer;

/** Entry point: permissions() asks for the notification permission, settings() keeps flags. */
public final class ConsentSdk {
    private static final Permissions PERMISSIONS = new Permissions();
    private static final Settings SETTINGS = new Settings();

    private ConsentSdk() {
    }

    public static Permissions permissions() {
        return PERMISSIONS;
    }

    public static Settings settings() {
        return SETTINGS;
    }

    /** The notification permission. */
    public static final class Permissions {
        /**
         * Reports, on the main looper, success with Boolean granted: always below Android 13, else
         * whether POST_NOTIFICATIONS is held (no prompt is shown; false before SdkInitializer ran).
         */
        public void requestPermission(boolean fallbackToSettings, ConsentCallbacks callback) {
            Context context = SdkInitializer.getContext();
            boolean granted = context != null && (Build.VERSION.SDK_INT < 33
                    || context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED);
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.onResult(new ConsentResult(true, granted)));
        }
    }

    /** SDK settings: keeps what is set. */
    public static final class Settings {
        private boolean shared;

        public void setShared(boolean shared) {
            this.shared = shared;
        }

        public boolean isShared() {
            return shared;
        }
    }
}
