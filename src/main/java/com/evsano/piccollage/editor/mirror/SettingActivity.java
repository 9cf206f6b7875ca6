/*
 * Builds the settings screen in onCreate: a toolbar with an up arrow, then click handlers for
 * sharing, rating and privacy options. The privacy row is shown and wired only when RateUsManager
 * reports that privacy options are required.
 */
package com.evsano.piccollage.editor.mirror;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.blend.RateUsHelper;
import app.blend.RateUsManager;

/**
 * Settings: share the app, rate it in the store, and the consent privacy options when the
 * consent step says they are required.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.main_settings);

        findViewById(R.id.settingShare).setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, RateUsHelper.shareText);
            // The chooser asks the user to pick a sharing app each time.
            startActivity(Intent.createChooser(share, getString(R.string.setting_share)));
        });
        findViewById(R.id.settingRate).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RateUsHelper.playStoreUrl))));

        View privacy = findViewById(R.id.settingPrivacy);
        // When privacy options are not required, the row keeps its layout visibility and gets no
        // click handler.
        if (RateUsManager.getInstance(this).isPrivacyOptionsRequired()) {
            privacy.setVisibility(View.VISIBLE);
            privacy.setOnClickListener(v ->
                    RateUsManager.getInstance(this).showPrivacyOptionsForm(this, formError -> { }));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen the same way Back does.
        finish();
        return true;
    }
}
