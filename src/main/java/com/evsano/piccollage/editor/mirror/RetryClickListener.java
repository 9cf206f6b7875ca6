/*
 * Handles the retry button of the splash screen's no-connection dialog. It dismisses the dialog,
 * then shows it again if the device is still offline.
 */
package com.evsano.piccollage.editor.mirror;

import android.view.View;

import app.blend.RateUsHelper;

import network.ConnectionDetector;

class RetryClickListener implements View.OnClickListener {
    final SplashActivity splashActivity;

    RetryClickListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onClick(View v) {
        RateUsHelper.dismissDialogSafely(splashActivity.consentDialog);
        if (!new ConnectionDetector(splashActivity).isConnected()) {
            if (!splashActivity.consentDialog.isShowing() && !splashActivity.activity.isFinishing()) {
                splashActivity.consentDialog.show();
            }
        } else {
            // Once online, the consent gathering and the ad check are run again by calling
            // onResume directly.
            splashActivity.onResume();
        }

    }
}
