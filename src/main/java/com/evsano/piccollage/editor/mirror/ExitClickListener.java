/*
 * Handles the exit button of the splash screen's no-connection dialog by dismissing consentDialog
 * through RateUsHelper and then finishing the splash activity.
 */
package com.evsano.piccollage.editor.mirror;

import android.view.View;

import app.blend.RateUsHelper;

class ExitClickListener implements View.OnClickListener {
    final SplashActivity splashActivity;

    ExitClickListener(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onClick(View v) {
        RateUsHelper.dismissDialogSafely(splashActivity.consentDialog);
        splashActivity.finish();
    }
}
