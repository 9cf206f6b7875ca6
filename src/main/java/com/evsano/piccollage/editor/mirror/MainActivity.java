/*
 * Home screen of the photo editor: it sets up a looping banner slider and an ad slot, reports the
 * install once, seeds default blend and overlay data on first launch, and loads a remote app list
 * when online. Each feature button stores its name in pendingFeature and then opens an image
 * picker. On API 33 and above that is the system photo picker with no permission needed; below
 * that it is the library picker, gated by a storage permission. Picked images go on as file paths,
 * either in an intent extra or in the static RateUsHelper.selectedPath, to the collage, crop or
 * mirror screens. If permission has to be requested first, onRequestPermissionsResult reads
 * pendingFeature to resume the same action. Back presses show a rate-us dialog until the user
 * rates, and a plain exit confirmation after that.
 */
package com.evsano.piccollage.editor.mirror;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dwi.lib.models.AppCount;
import com.dwi.lib.models.ApplicationList;
import com.dwi.lib.utils.ApiInterface;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evsano.piccollage.editor.mirror.Model_Class.BlendBG;
import com.evsano.piccollage.editor.mirror.Model_Class.Overlay;
import com.evsano.piccollage.editor.mirror.photo_Blender.CropActivity;
import com.evsano.piccollage.editor.mirror.photo_collage.CollageActivity;
import com.evsano.piccollage.editor.mirror.photo_gallery.ActivityMyAlbum;
import com.evsano.piccollage.editor.mirror.photo_mirror.MirrorActivity;
import com.evsano.piccollage.editor.mirror.widget.BannerSlider;

import app.blend.BlendDatabase;
import app.blend.EdgeToEdgeHelper;
import app.blend.NetworkUtils;
import app.blend.PermissionRequester;
import blend.PrefsHelper;
import app.blend.RateUsHelper;
import app.blend.RateUsManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import banner.Banner;
import banner.ResourceBanner;

import api.ApiClient;
import api.ApiConstants;

import adapter.AppListAdapter;

import consent.ConsentCallbacks;
import consent.ConsentResult;
import consent.ConsentSdk;

import media.MediaItem;

import picker.PickerConfig;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    private BannerSlider bannerSlider;
    private AdView adView;
    private LinearLayout adPlaceholder;
    /**
     * Holds the activity so that anonymous callback classes can use it where a bare this would
     * refer to the callback object.
     */
    Activity hostActivity = this;
    /**
     * Request code for the legacy storage request; onRequestPermissionsResult accepts this code or
     * scopedPermissionRequestCode.
     */
    public int legacyPermissionRequestCode = 23;
    public static Bitmap sharedBitmap;

    RelativeLayout adFallbackView;
    LinearLayout appListContainer;
    GridView appGrid;
    SharedPreferences sharedPrefs;
    SharedPreferences.Editor sharedPrefsEditor;
    TextView exitButton;
    Button rateButton;
    ImageView closeButton;
    AlertDialog exitDialog;
    /**
     * Checked by hasStoragePermission outside API 30 to 32, and requested below API 30.
     */
    String[] legacyPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Checked on API 30 to 32 and requested on API 30 and above.
     */
    String[] scopedPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
    public int scopedPermissionRequestCode = 24;

    /**
     * Set by every feature button before any picker or permission request, and read after a grant
     * to resume that feature; it starts as "collage".
     */
    String pendingFeature = "collage";

    /**
     * Mode passed on to PermissionRequester.openImagePicker by the three legacy launch methods.
     */
    private int pickerMode = PickerConfig.getDefaultMode();

    /**
     * Launchers are registered as field initializers, so registration happens while the activity
     * is constructed, before it starts, which registerForActivityResult requires.
     */
    ActivityResultLauncher<PickVisualMediaRequest> blendPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), uri -> onBlendUriPicked(uri));
    /**
     * The multiple-media contract is built with a limit of 9 items, which matches the 9 passed to
     * the legacy collage picker.
     */
    ActivityResultLauncher<PickVisualMediaRequest> collagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.PickMultipleVisualMedia(9), uris -> onCollageUrisPicked(uris));
    ActivityResultLauncher<PickVisualMediaRequest> editorPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), uri -> onEditorUriPicked(uri));

    ActivityResultLauncher<Intent> collageResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Result of the legacy collage picker: it returns a serializable MediaItem
                    // list under "data", which is turned into paths and sent as "selectedImgList".
                    if (result.getResultCode() == RESULT_OK) {
                        Intent intent = result.getData();
                        List<MediaItem> selected = (List<MediaItem>) intent.getSerializableExtra("data");
                        ArrayList<String> paths = new ArrayList<>();
                        for (MediaItem item : selected) paths.add(item.getPath());
                        // A cancelled or empty selection leaves paths empty, so nothing is
                        // started.
                        if (paths.size() >= 1) {
                            Intent i = new Intent(hostActivity, CollageActivity.class);
                            i.putStringArrayListExtra("selectedImgList", paths);
                            startActivity(i);
                        }
                    }
                }
            }
    );

    ActivityResultLauncher<Intent> blendResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Legacy blend result: only the first path is used, and it goes through the
                    // static RateUsHelper.selectedPath rather than an extra. The gotoActivityKey
                    // extra with value "1" goes to CropActivity.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent intent = result.getData();
                        List<MediaItem> selected = (List<MediaItem>) intent.getSerializableExtra("data");
                        ArrayList<String> paths = new ArrayList<>();
                        for (MediaItem item : selected) paths.add(item.getPath());
                        if (paths.size() >= 1) {
                            Intent i = new Intent(hostActivity, CropActivity.class);
                            RateUsHelper.selectedPath = paths.get(0);
                            i.putExtra(RateUsHelper.gotoActivityKey, "1");
                            startActivity(i);
                        }
                    }
                }
            }
    );

    ActivityResultLauncher<Intent> editorResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Legacy editor result: same as blend, except it opens MirrorActivity and
                    // sends no extra.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent intent = result.getData();
                        List<MediaItem> selected = (List<MediaItem>) intent.getSerializableExtra("data");
                        ArrayList<String> paths = new ArrayList<>();
                        for (MediaItem item : selected) paths.add(item.getPath());
                        if (paths.size() >= 1) {
                            Intent i = new Intent(hostActivity, MirrorActivity.class);
                            RateUsHelper.selectedPath = paths.get(0);
                            startActivity(i);
                        }
                    }
                }
            }
    );

    private void setupBanners() {
        loadBanners();
    }

    /**
     * Six drawable banners in fixed order, set to loop, with an interval of 6000 passed to the
     * slider.
     */
    private void loadBanners() {
        List<Banner> banners = new ArrayList<>();
        banners.add(new ResourceBanner(R.drawable.banner_one));
        banners.add(new ResourceBanner(R.drawable.banner_two));
        banners.add(new ResourceBanner(R.drawable.banner_three));
        banners.add(new ResourceBanner(R.drawable.banner_for));
        banners.add(new ResourceBanner(R.drawable.banner_five));
        banners.add(new ResourceBanner(R.drawable.banner_six));
        bannerSlider.setBanners(banners);
        bannerSlider.setLoopSlides(true);
        bannerSlider.setInterval(6000);
    }

    /**
     * Chooses which permission counts as storage access by API level. For example, API 29 checks
     * WRITE_EXTERNAL_STORAGE and API 31 checks READ_EXTERNAL_STORAGE. The feature buttons only
     * call this below API 33.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.VERSION.SDK_INT < 33) {
            return hasPermissions(this, scopedPermissions);
        }
        return hasPermissions(this, legacyPermissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bar colors are set before inflation; insets are applied after setContentView because
        // mainRoot must already exist.
        EdgeToEdgeHelper.applySystemBarColors(this,
                getColor(R.color.app_bg), getColor(R.color.panel_bg));
        setContentView(R.layout.activity_main);
        EdgeToEdgeHelper.applyWindowInsets(findViewById(R.id.mainRoot));


        // On API 24 and above, asks the consent SDK for permission, and onConsentResult turns
        // sharing on if it is granted. Below API 33, sharing is also turned on directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConsentSdk.permissions().requestPermission(true,
                    ConsentCallbacks.of((Consumer<ConsentResult>) result -> onConsentResult(result)));
            if (Build.VERSION.SDK_INT < 33) {
                ConsentSdk.settings().setShared(true);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Replaces the VM policy with one whose only detection is file URI exposure.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.detectFileUriExposure();
            StrictMode.setVmPolicy(builder.build());
        }

        bannerSlider = findViewById(R.id.bannerSlider);
        setupBanners();

        appListContainer = findViewById(R.id.layout_app_list);
        // Stays hidden until loadAppList gets a successful response.
        appListContainer.setVisibility(View.GONE);
        appGrid = findViewById(R.id.gv_app_list);
        sharedPrefs = getSharedPreferences(ApiConstants.installPrefsName, Context.MODE_PRIVATE);
        sharedPrefsEditor = sharedPrefs.edit();

        // The install report is sent only while no install value is stored and the network is up.
        // A success stores the value, so later launches skip this; a failure leaves it empty, so
        // the next online launch tries again.
        if (sharedPrefs.getString(ApiConstants.installKey, "").equals("") && NetworkUtils.isNetworkAvailable(MainActivity.this)) {
            sendAppInstallCount();
        }

        adFallbackView = findViewById(R.id.reviewCard);
        adView = findViewById(R.id.adView);
        adPlaceholder = findViewById(R.id.adPlaceholder);
        // Ads load only when RateUsManager allows requests; otherwise the fallback card is shown
        // at once.
        if (RateUsManager.getInstance(this).canRequestAds()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // A loaded ad replaces both the placeholder and the fallback card.
                    adView.setVisibility(View.VISIBLE);
                    adPlaceholder.setVisibility(View.GONE);
                    adFallbackView.setVisibility(View.GONE);
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    // On failure the fallback card takes the placeholder's place, and the ad
                    // view's visibility is left unchanged.
                    adFallbackView.setVisibility(View.VISIBLE);
                    adPlaceholder.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                }
            });
        } else {
            // Without consent to request ads, the fallback card is shown in place of the placeholder.
            adFallbackView.setVisibility(View.VISIBLE);
            adPlaceholder.setVisibility(View.GONE);
        }

        // Clears the list object currently referenced, then points the static field at the list
        // returned by NetworkUtils.
        RateUsHelper.selectedItems.clear();
        RateUsHelper.selectedItems = NetworkUtils.loadSelectedItems();

        // Every launch resets the six stored selection strings to empty; commit writes them
        // synchronously.
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("blendimageselection", "");
        editor.putString("collageimageselection", "");
        editor.putString("mirrorimageselection", "");
        editor.putString("blendbgselection", "");
        editor.putString("blendoverlayselection", "");
        editor.putString("galleryimageselection", "");
        editor.commit();

        // firstLaunch defaults to true when missing. Seeding runs on a background thread, and the
        // flag is written right after scheduling it, so the block runs on one launch only.
        if (preferences.getBoolean("firstLaunch", true)) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    NetworkUtils.seedFirstLaunchData(hostActivity);
                }
            });

            editor.putBoolean("firstLaunch", false);
            editor.commit();
        }

        // When the stored value is "0", every default blend background is inserted on a background
        // thread. The database is closed, and the seeding is recorded through NetworkUtils. The
        // pref is set to "1" on the main thread so this is skipped next time.
        if (PrefsHelper.getPref(hostActivity, "firstLaunchForBlend").equals("0")) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    BlendDatabase db = new BlendDatabase(hostActivity);
                    ArrayList<BlendBG> blendBGList = NetworkUtils.loadDefaultBlends();
                    for (int i = 0; i < blendBGList.size(); i++) {
                        db.insertBlend(blendBGList.get(i));
                    }
                    db.close();
                    NetworkUtils.markSeeded(hostActivity, "BlendBackground", "BlendBackground");
                }
            });
            PrefsHelper.putPref(hostActivity, "firstLaunchForBlend", "1");
        }

        // Same one-time pattern for the default overlays, inserted through insertOverlay and
        // marked with markOverlaySeeded.
        if (PrefsHelper.getPref(hostActivity, "firstLaunchForOverlay").equals("0")) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    BlendDatabase db = new BlendDatabase(hostActivity);
                    ArrayList<Overlay> overlayList = NetworkUtils.loadDefaultOverlays();
                    for (int i = 0; i < overlayList.size(); i++) {
                        db.insertOverlay(overlayList.get(i));
                    }
                    db.close();
                    NetworkUtils.markOverlaySeeded(hostActivity, "OverlayEffect", "OverlayEffect");
                }
            });
            PrefsHelper.putPref(hostActivity, "firstLaunchForOverlay", "1");
        }

        // The remote app list is requested only when a network is available at startup; there is
        // no retry later in this screen.
        if (NetworkUtils.isNetworkAvailable(MainActivity.this)) {
            loadAppList();
        }
    }

    /**
     * On API 33 and above, the system picker is opened for images only, with no permission check.
     * Below that, the legacy picker opens if storage access is granted; otherwise a request is
     * made, and pendingFeature resumes the collage after a grant.
     */
    public void btnCollageClick(View view) {
        pendingFeature = "collage";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            collagePickerLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else if (hasStoragePermission()) {
            launchCollagePicker();
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Same routing as collage, but with single selection, ending in CropActivity.
     */
    public void btnBlend(View view) {
        pendingFeature = "blend";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            blendPickerLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else if (hasStoragePermission()) {
            launchBlendPicker();
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Same routing, with single selection, ending in MirrorActivity.
     */
    public void btnEditClick(View view) {
        pendingFeature = "editor";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            editorPickerLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        } else if (hasStoragePermission()) {
            launchEditorPicker();
        } else {
            requestStoragePermission();
        }
    }

    /**
     * The album needs no picker. On API 33 and above it opens directly; below that it needs
     * storage permission, or it is resumed after a grant.
     */
    public void btnGalleryClick(View view) {
        pendingFeature = "gallery";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startActivity(new Intent(MainActivity.this, ActivityMyAlbum.class));
        } else if (hasStoragePermission()) {
            startActivity(new Intent(MainActivity.this, ActivityMyAlbum.class));
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Opens the library picker; its result arrives in collageResultLauncher.
     */
    private void launchCollagePicker() {
        PermissionRequester.openImagePicker(pickerMode, 2, 9, 1, getString(R.string.selection_limit_message),
                this, collageResultLauncher);
    }

    /**
     * Result arrives in blendResultLauncher.
     */
    private void launchBlendPicker() {
        PermissionRequester.openImagePicker(pickerMode, 1, 1, 1, getString(R.string.selection_limit_message),
                this, blendResultLauncher);
    }

    /**
     * Result arrives in editorResultLauncher.
     */
    private void launchEditorPicker() {
        PermissionRequester.openImagePicker(pickerMode, 1, 1, 1, getString(R.string.selection_limit_message),
                this, editorResultLauncher);
    }

    /**
     * The single-media contract delivers null when the user picks nothing. Otherwise the URI is
     * turned into a file path and stored in RateUsHelper.selectedPath before CropActivity starts.
     * Any exception while starting it is printed and sent to Crashlytics instead of crashing.
     */
    private void onBlendUriPicked(Uri uri) {
        if (uri != null) {
            ArrayList<String> paths = new ArrayList<>();
            Log.d("PhotoPicker", "Selected URI: " + uri);
            paths.add(getPathFromUri(uri));
            if (paths.size() >= 1) {
                try {
                    Intent i = new Intent(hostActivity, CropActivity.class);
                    RateUsHelper.selectedPath = paths.get(0);
                    i.putExtra(RateUsHelper.gotoActivityKey, "1");
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    }

    /**
     * The multiple-media contract delivers an empty list when nothing is picked. Each URI is
     * turned into a path in picking order, and all the paths go to CollageActivity as
     * "selectedImgList".
     */
    private void onCollageUrisPicked(List<Uri> uris) {
        if (!uris.isEmpty()) {
            Log.d("PhotoPicker", "Number of items selected: " + uris.size());
            if (uris.size() >= 1) {
                ArrayList<String> paths = new ArrayList<>();
                for (int j = 0; j < uris.size(); j++) {
                    paths.add(getPathFromUri(uris.get(j)));
                }
                Intent i = new Intent(hostActivity, CollageActivity.class);
                i.putStringArrayListExtra("selectedImgList", paths);
                startActivity(i);
            } else {
                Toast.makeText(this, "Select 2 Photos", Toast.LENGTH_LONG).show();
            }
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    }

    /**
     * Same as the blend callback, but it opens MirrorActivity without the gotoActivityKey extra.
     */
    private void onEditorUriPicked(Uri uri) {
        if (uri != null) {
            ArrayList<String> paths = new ArrayList<>();
            Log.d("PhotoPicker", "Selected URI: " + uri);
            paths.add(getPathFromUri(uri));
            if (paths.size() >= 1) {
                try {
                    Intent i = new Intent(hostActivity, MirrorActivity.class);
                    RateUsHelper.selectedPath = paths.get(0);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    }

    /**
     * Queries the content resolver for all columns and reads the MediaStore DATA column of the
     * first row as a file path. If the query gives no cursor, it falls back to the URI's own path.
     * The cursor is closed before returning.
     */
    private String getPathFromUri(Uri uri) {
        android.database.Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) return uri.getPath();
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }

    private static void onConsentResult(ConsentResult result) {
        // The && short-circuits, so getValue is only read and cast to boolean after a successful
        // result.
        if (result.isSuccess() && (boolean) result.getValue()) {
            ConsentSdk.settings().setShared(true);
        }
    }

    /**
     * Posts the app name, the Base64 launcher icon, the package name and the account key. Only an
     * HTTP 200 response with a body whose status equals successStatus stores installValue under
     * installKey. Failures are ignored, which leaves the key empty for a retry on the next launch.
     */
    private void sendAppInstallCount() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // encodeIconToBase64 runs synchronously on the calling thread before the call is queued.
        Call<AppCount> call = apiService.postApplicationCount(getResources().getString(R.string.app_name), encodeIconToBase64(), getApplicationContext().getPackageName(), ApiConstants.accountKey);
        call.enqueue(new Callback<AppCount>() {
            @Override
            public void onResponse(Call<AppCount> call, Response<AppCount> response) {
                try {
                    if (response.code() == 200 && response.body() != null) {
                        AppCount appCount = response.body();
                        String status = appCount.getStatus();
                        // Exceptions from reading the body are caught and printed, so a bad
                        // response never reaches the UI thread as a crash.
                        if (status.equals(ApiConstants.successStatus)) {
                            Log.d("Response", "App Install  : " + appCount.getMessage());

                            sharedPrefs = getSharedPreferences(ApiConstants.installPrefsName, Context.MODE_PRIVATE);
                            sharedPrefsEditor = sharedPrefs.edit();
                            sharedPrefsEditor.putString(ApiConstants.installKey, ApiConstants.installValue);
                            sharedPrefsEditor.commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AppCount> call, Throwable t) {
            }
        });
    }

    /**
     * Fetches the app list for the configured category. On an HTTP 200 response with success
     * status, it shows the container and fills the grid. Failures are only logged, and the
     * container stays hidden.
     */
    private void loadAppList() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ApplicationList> call = apiService.getAppListByCatId(ApiConstants.categoryId, ApiConstants.accountKey);
        call.enqueue(new Callback<ApplicationList>() {
            @Override
            public void onResponse(Call<ApplicationList> call, Response<ApplicationList> response) {
                try {
                    Log.e("Response", "" + response);
                    if (response.code() == 200 && response.body() != null) {
                        if (response.body().getStatus().equals(ApiConstants.successStatus)) {
                            appListContainer.setVisibility(View.VISIBLE);
                            appGrid.setAdapter(new AppListAdapter(MainActivity.this, response.body().getResult()));
                            // Called after the adapter is set, so the height is adjusted using the
                            // new rows.
                            ApiConstants.adjustGridViewHeight(appGrid);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(Call<ApplicationList> call, Throwable t) {
                Log.e("TAG", t.toString());
            }
        });
    }

    /**
     * Decodes the launcher drawable, compresses it to JPEG at quality 60, and returns it as
     * Base64. The DEFAULT flag inserts line breaks into the output.
     */
    public String encodeIconToBase64() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayBitmapStream);
        byte[] jpegBytes = byteArrayBitmapStream.toByteArray();
        return Base64.encodeToString(jpegBytes, Base64.DEFAULT);
    }

    /**
     * Returns false at the first permission that is not granted, and true once all are granted. It
     * also returns true for a null context, a null array or an empty array.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * From API 30 on, it asks for READ_EXTERNAL_STORAGE with the scoped code; below that, it asks
     * for WRITE_EXTERNAL_STORAGE with the legacy code. The answer comes back in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ActivityCompat.requestPermissions(hostActivity, scopedPermissions, scopedPermissionRequestCode);
        } else {
            ActivityCompat.requestPermissions(hostActivity, legacyPermissions, legacyPermissionRequestCode);
        }
    }

    @Override
    public void onBackPressed() {
        sharedPrefs = this.getSharedPreferences(RateUsHelper.prefsName, Context.MODE_PRIVATE);
        sharedPrefsEditor = sharedPrefs.edit();
        // An empty stored rate-us value means the user has not rated yet, so the custom rate
        // dialog is shown instead of the plain exit confirmation.
        if (sharedPrefs.getString(RateUsHelper.checkRateusKey, "").equals("")) {
            exitDialog = new AlertDialog.Builder(this)
                    .setView(R.layout.dialog_rate_us)
                    .create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            // show() comes before findViewById and the window background change because an
            // AlertDialog builds its content views only when it is first shown.
            if (!exitDialog.isShowing()) exitDialog.show();
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            rateButton = exitDialog.findViewById(R.id.btnrate);
            exitButton = exitDialog.findViewById(R.id.txtexit);
            closeButton = exitDialog.findViewById(R.id.imgclose);
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing rateusKey sends every later back press to the plain exit dialog.
                    sharedPrefsEditor.putString(RateUsHelper.checkRateusKey, RateUsHelper.rateusKey);
                    sharedPrefsEditor.commit();
                    RateUsHelper.dismissDialogSafely(exitDialog);
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // The store page opens as a separate document and task and is kept out of
                    // history, so returning lands back here.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // If no app handles the market scheme, the same page opens as a web URL.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }
            });
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit dismisses the dialog and closes the activity; the close icon below only
                    // dismisses it.
                    RateUsHelper.dismissDialogSafely(exitDialog);
                    finish();
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RateUsHelper.dismissDialogSafely(exitDialog);
                }
            });
        } else {
            // Shown once the user has rated: a themed Yes/No confirmation where only Yes finishes
            // the activity.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(hostActivity, R.style.AlertDialogTheme);
            alertDialogBuilder.setTitle(getResources().getString(R.string.exit));
            alertDialogBuilder.setMessage(getResources().getString(R.string.are_you_sure));
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick Yes
            // or No.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }
    }

    public void onClickSettings(View view) {
        startActivity(new Intent(hostActivity, SettingActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("Req Code", "" + requestCode);
        // Only the two storage request codes are handled. Each request asks for a single
        // permission, so only grantResults[0] is checked. An empty array, as when the request is
        // interrupted, counts as a denial.
        if (requestCode == legacyPermissionRequestCode || requestCode == scopedPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Resumes the action whose button set pendingFeature before the request was made.
                if (pendingFeature.equalsIgnoreCase("collage")) {
                    launchCollagePicker();
                } else if (pendingFeature.equalsIgnoreCase("blend")) {
                    launchBlendPicker();
                } else if (pendingFeature.equalsIgnoreCase("editor")) {
                    launchEditorPicker();
                } else if (pendingFeature.equalsIgnoreCase("gallery")) {
                    startActivity(new Intent(MainActivity.this, ActivityMyAlbum.class));
                }
            } else {
                // On denial only a toast is shown, and the user must tap the button again to ask
                // once more.
                Toast.makeText(getApplicationContext(), "Permission is Required!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
