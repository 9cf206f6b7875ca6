/*
 * Robolectric tests of SettingActivity's share, rate and privacy rows. The privacy row's
 * visibility follows ConsentInformation.privacyOptionsStatus, a static field the tests set
 * directly. resetPrivacyStatus puts it back to NOT_REQUIRED after each test, and
 * shareAndRateOpenTheirIntents expects that value's hidden row.
 */
package com.evsano.piccollage.editor.mirror;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.ump.ConsentInformation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.blend.RateUsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void resetPrivacyStatus() {
        ConsentInformation.privacyOptionsStatus = ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    @Test
    public void shareAndRateOpenTheirIntents() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.settingShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share row starts a chooser, and the actual share intent sits in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(RateUsHelper.shareText, share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.settingRate).performClick();
        assertEquals(RateUsHelper.playStoreUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, activity.findViewById(R.id.settingPrivacy).getVisibility());
    }

    @Test
    public void privacyOptionsShownOnlyWhenRequired() {
        // The status is set before the activity is built, so setup sees REQUIRED when it decides
        // the row's visibility.
        ConsentInformation.privacyOptionsStatus = ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingPrivacy).getVisibility());
    }
}
