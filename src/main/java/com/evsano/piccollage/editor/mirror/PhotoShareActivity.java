/*
 * Shows a saved image and shares it to other apps. onCreate reads the file path from the launching
 * intent's extras, turns the file into a content URI through the FileProvider authority, and
 * previews it with Glide. Every share button then attaches that same URI to an ACTION_SEND intent.
 * The targeted shares first ask the package manager whether the receiving app is installed and
 * show a toast when it is not. A banner ad is set up only when RateUsManager allows ads. A grid of
 * apps is filled from a remote list when a connection exists.
 */
package com.evsano.piccollage.editor.mirror;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.dwi.lib.utils.ApiInterface;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import adapter.AppListAdapter;

import app.blend.EdgeToEdgeHelper;
import app.blend.NetworkUtils;
import app.blend.RateUsHelper;
import app.blend.RateUsManager;

import api.ApiClient;
import api.ApiConstants;
import network.ConnectionDetector;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoShareActivity extends AppCompatActivity implements View.OnClickListener {
   /**
    * The same object as this, used as the Context for package checks, toasts and the FileProvider
    * lookup.
    */
   Activity activity=this;
    ImageView previewImage;
    String imagePath;

    GridView gridView;
    /**
     * Set once in onCreate; every share intent attaches it as EXTRA_STREAM, and a Uri fits here
     * because it is Parcelable.
     */
    Parcelable shareUri;
    private AdView adView;
    /**
     * Runs after setContentView, since findViewById searches the inflated layout; all four share
     * buttons route to this activity's onClick, which tells them apart by view id.
     */
    private void bindViews() {
        findViewById(R.id.share_instagram).setOnClickListener(this);
        findViewById(R.id.share_whatsapp).setOnClickListener(this);

        findViewById(R.id.share_facebook).setOnClickListener(this);
        findViewById(R.id.share_others).setOnClickListener(this);
        previewImage = findViewById(R.id.backImage);
        gridView=findViewById(R.id.gridView);
    }

    /**
     * Installing the toolbar as the action bar is what lets onOptionsItemSelected receive
     * android.R.id.home from the up arrow; the title goes into a TextView inside the toolbar
     * rather than the action bar title.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextView toolbarTitle = toolbar.findViewById(R.id.mytoolbar_title);
        toolbarTitle.setText("Share");
    }



    /**
     * Asynchronous Retrofit request for the app list of ApiConstants.categoryId; the grid gets an
     * adapter only on a usable response, and a failed call leaves the grid untouched.
     */
    private void loadAppList() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        apiService.getAppListByCatId(ApiConstants.categoryId, ApiConstants.accountKey).enqueue(new Callback() {
            public void onResponse(Call call, Response response) {
                try {
                    // The casts are needed because the callback is raw. The && chain
                    // short-circuits, so a non-200 code, another status or an empty result never
                    // reaches the adapter. An exception thrown anywhere in this block, such as
                    // from a null body, goes to the catch, which reports it to Crashlytics.
                    if (response.code() == 200 && ((com.dwi.lib.models.ApplicationList) response.body()).getStatus().equals(ApiConstants.successStatus) && ((com.dwi.lib.models.ApplicationList) response.body()).getResult().size() > 0) {
                        gridView.setAdapter(new AppListAdapter(PhotoShareActivity.this, ((com.dwi.lib.models.ApplicationList) response.body()).getResult()));
                        ApiConstants.adjustGridViewHeight(gridView);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            public void onFailure(Call call, Throwable th) {
            }
        });
    }


    /**
     * Looks the package up with no flags; NameNotFoundException means the package was not found,
     * which maps to false.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }



    /**
     * The layAd placeholder ends up hidden in each outcome: at once when offline, and on load or
     * load failure when online. The banner itself becomes visible only in onAdLoaded.
     */
    private void loadAds() {
        adView = findViewById(R.id.adView);
        if (NetworkUtils.isNetworkAvailable(this)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    findViewById(R.id.layAd).setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    findViewById(R.id.layAd).setVisibility(View.GONE);

                }

            });


        } else {
            findViewById(R.id.layAd).setVisibility(View.GONE);

        }


    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only the four ids bound in bindViews reach here.
     */
    public void onClick(View view) {

        switch (view.getId()) {


            case R.id.share_facebook:
                // The full app's package is tried first, then the lite package. setPackage sends
                // the intent straight to that app with no chooser. FLAG_GRANT_READ_URI_PERMISSION
                // lets the receiver open the FileProvider URI.
                if (this.isPackageInstalled(activity, "com.facebook.katana")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/jpeg");
                    shareIntent.setPackage("com.facebook.katana");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, this.shareUri);

                    startActivity(shareIntent);
                } else if (this.isPackageInstalled(activity, "com.facebook.lite")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/jpeg");
                    shareIntent.setPackage("com.facebook.lite");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
                    startActivity(shareIntent);
                } else {
                    Toast.makeText(activity, "Facebook app is not installed", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.share_others:


                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, this.shareUri);
                share.putExtra(Intent.EXTRA_TEXT, RateUsHelper.shareText);
                startActivity(Intent.createChooser(share, "Share Image"));
                break;




            case R.id.share_whatsapp:
                // The WhatsApp and Instagram shares also carry RateUsHelper.shareText, which the
                // Facebook branches leave out.
                if (this.isPackageInstalled(activity, "com.whatsapp")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, RateUsHelper.shareText);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } else {
                    Toast.makeText(activity, "Whatsapp app is not installed", Toast.LENGTH_SHORT).show();
                }

                break;


            case R.id.share_instagram:
                if (this.isPackageInstalled(activity, "com.instagram.android")) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, RateUsHelper.shareText);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } else {
                    Toast.makeText(activity, "Instagram app is not installed", Toast.LENGTH_SHORT).show();
                }

                break;

        }
    }

    /**
     * Order matters here: setContentView must come before the insets, toolbar and bindViews calls,
     * because they all look up views in this layout.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdgeHelper.applySystemBarColors(this, getColor(R.color.colorPrimary),
                getColor(R.color.status_icons));

        setContentView(R.layout.activity_photo_share);
        EdgeToEdgeHelper.applyWindowInsets(findViewById(R.id.main_share));

        setupToolbar();

        bindViews();

        // The launcher must put the file path in the extras under RateUsHelper.storePathKey.
        imagePath = getIntent().getExtras().getString(RateUsHelper.storePathKey);


        File file = new File(imagePath);

        // The authority must match the provider declared for this app, and the file must lie under
        // a path that provider exposes. Otherwise getUriForFile throws IllegalArgumentException.
        shareUri = FileProvider.getUriForFile(activity, "com.evsano.piccollage.editor.mirror.provider", file);


        // Glide shows the loader_spin drawable until the file is decoded into previewImage.
        Glide.with(this).load(file).placeholder(R.drawable.loader_spin).into(previewImage);


        // Banner ads load only once canRequestAds is true; otherwise the placeholder is hidden
        // straight away.
        if (RateUsManager.getInstance(this).canRequestAds()) {
            loadAds();
        } else {
            findViewById(R.id.layAd).setVisibility(View.GONE);
        }
        // The app list is fetched only when ConnectionDetector reports a connection.
        if (new ConnectionDetector(this).isConnected()) {
            loadAppList();
            Log.d("opencount", "callfromservershare");


        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_shreen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Settings opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP. If a MainActivity is already in
     * the task, the activities above it, this one included, are closed. The home item behaves like
     * the back key.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
