/*
 * Runs a photo-blend editor screen. A picked and cropped photo becomes a feathered, draggable
 * layer stacked over a background image, with an overlay image, drawable stickers and text
 * stickers on top, and the capture area is saved as one image and handed to a share screen.
 * Pickers pass the chosen file path to CropActivity through the static RateUsHelper.selectedPath.
 * Crop and library results come back through onActivityResult by request code: 1 adds a layer, 6
 * sets the background, 7 and 8 apply the overlay and background libraries, and 9 follows sticker
 * downloads. A six-tab bar toggles the tool panels, and three seek bars drive layer alpha, feather
 * strength and overlay alpha through one handler. onCreate must run setupToolbar, initViews and
 * setupTabs before setupClickListeners, setupAdapters and setupTextEditor, because each later step
 * uses views found by the earlier ones.
 */
package com.evsano.piccollage.editor.mirror.photo_Blender;

import app.blend.BitmapUtils;
import app.blend.BlendDatabase;
import app.blend.BlendTouchListener;
import app.blend.EdgeToEdgeHelper;
import app.blend.ImageSaver;
import app.blend.NetworkUtils;
import app.blend.PermissionRequester;
import app.blend.RateUsHelper;
import app.blend.RateUsManager;

import app.ui.adapter.BlendBgAdapter;
import app.ui.adapter.OverlayAdapter;

import fragment.EmptyTabFragment;
import fragment.TextEditorUtils;

import pager.StickerPagerAdapter;

import sticker.DrawableStickerItem;
import sticker.StickerItem;
import sticker.TextStickerItem;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.evsano.piccollage.editor.mirror.MainActivity;
import com.evsano.piccollage.editor.mirror.Model_Class.BlendBG;
import com.evsano.piccollage.editor.mirror.Model_Class.Overlay;
import com.evsano.piccollage.editor.mirror.Model_Class.StickerData;
import com.evsano.piccollage.editor.mirror.PhotoShareActivity;
import com.evsano.piccollage.editor.mirror.R;
import com.evsano.piccollage.editor.mirror.StickerDownloadActivity;
import com.evsano.piccollage.editor.mirror.Stickerview.StickerView;
import com.evsano.piccollage.editor.mirror.util.CustomViewPager;
import com.evsano.piccollage.editor.mirror.util.TintableImageView;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import media.MediaItem;

import picker.PickerConfig;

/**
 * Serves as the blend editor screen and as its own listener. Seek-bar moves arrive in
 * onProgressChanged, and overlay and background choices arrive in onOverlaySelected and
 * onBlendSelected. The public static views below are set in initViews and addBlendLayer, so static
 * helpers such as addDrawableSticker work only after onCreate has run.
 */
public class Photo_Blender_Activity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, OverlayAdapter.OverlaySelectListener, app.ui.adapter.BlendBgAdapter.BlendBgSelectListener {
    /**
     * Holds the feathered view of the most recently added blend layer. addBlendLayer reassigns it
     * on every call, and the overlay and blend seek bars change whatever view it holds at that
     * moment.
     */
    public static ImageView blendedImageView;
    public static ImageView overlayImage;
    public static SeekBar overlayAlphaSeekBar;
    public static SeekBar blendAlphaSeekBar;
    public static SeekBar stickerAlphaSeekBar;
    /**
     * Unfeathered input that the blend seek bar hands to BitmapUtils.feather; while it is null,
     * that bar disables itself in onProgressChanged.
     */
    public static Bitmap sourceBitmap;
    /**
     * Static so addDrawableSticker can reach it without an activity reference; it is assigned in
     * initViews.
     */
    public static StickerView stickerView;
    RecyclerView stickerRecycler;
    /**
     * Index into RateUsHelper.selectedItems of the sticker pack last opened by showStickers. The
     * download button sends it to StickerDownloadActivity, and request 9 reopens the same pack
     * from it.
     */
    int selectedStickerIndex;
    RelativeLayout stickerPanel;
    RelativeLayout emptyStickerPanel;
    ViewPager stickerPager;
    StickerPagerAdapter stickerPagerAdapter;
    CircleIndicator pageIndicator;
    Button downloadButton;
    /**
     * Directory name of the pack at selectedStickerIndex, read from its StickerData. It is used
     * both to load that pack's images and as the download screen's extra.
     */
    String stickerDirectoryName;
    SmartTabLayout tabLayout;
    RelativeLayout blendPanel;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    RelativeLayout overlayPanel;
    Button saveButton;
    LinearLayout bgButton;
    LinearLayout overlayButton;
    ImageView previewImage;
    /**
     * Path of the last saved image. It lives in a field because the share screen may open later,
     * from the interstitial's dismiss callback, rather than inside saveImage.
     */
    String sharePath;
    /**
     * Set when an interstitial finishes loading, and cleared on dismissal or on a failed load.
     * saveImage shows the ad first when this is non-null and opens the share screen directly
     * otherwise.
     */
    private InterstitialAd mInterstitialAd;
    Toolbar toolbar;
    /**
     * Progress dialog shown for one second before the interstitial. It is created in onCreate, so
     * showInterstitialThenShare relies on onCreate having run.
     */
    SpotsDialog adDialog;
    TextView titleText;
    ImageView backgroundImage;
    /**
     * Index of the tab last clicked, written at the start of the tab click listener.
     */
    int currentTab;
    LinearLayout textToolPanel;
    LinearLayout bgToolPanel;
    LinearLayout drawingPanel;
    LinearLayout captureLayout;
    EditText textInput;
    InputMethodManager inputMethodManager;
    CustomViewPager textPager;
    LinearLayout textEditPanel;
    TextStickerItem newTextSticker;
    int screenWidth;
    int screenHeight;
    /**
     * Feather radius of the newest layer. addBlendLayer sets it to half the overlay bar's maximum,
     * and the blend bar sets it to its progress, with 0 turned into 1.
     */
    int blendStrength;
    RecyclerView bgRecycler;
    RecyclerView overlayRecycler;
    LinearLayoutManager overlayLayoutManager;
    OverlayAdapter overlayAdapter;
    BlendBgAdapter bgAdapter;
    BlendDatabase dataProvider;
    LinearLayoutManager bgLayoutManager;
    RelativeLayout canvasLayout;
    LinearLayoutManager stickerLayoutManager;
    LinearLayout tabToolPanel;
    StickerAdapter stickerAdapter;
    Activity activity = this;
    /**
     * Text sticker that addTextSticker writes into; null means the next call creates a new
     * sticker. It is set when a text sticker is tapped. It is cleared when a text sticker is added
     * or deleted, and when the TEXT tab opens with no edit in progress.
     */
    TextStickerItem currentTextSticker = null;
    /**
     * Raw lists whose elements are cast when used: overlayList to Overlay, bgList to BlendBG, and
     * stickerList holds the open pack's images. Each refresh replaces the field with a new list,
     * so the adapters and the select callbacks read the list currently in the field.
     */
    ArrayList overlayList = new ArrayList();
    ArrayList bgList = new ArrayList();
    ArrayList stickerList = new ArrayList();
    /**
     * True after a save has started and not failed; onBackPressed then finishes without offering
     * to save.
     */
    boolean imageSaved = false;
    private int pickerMode = PickerConfig.getDefaultMode();

    /**
     * Pre-Android 13 path for a new blend layer. The picker returns a serialized MediaItem list in
     * the "data" extra, and the first path goes to CropActivity through RateUsHelper.selectedPath.
     * Request code 1 makes onActivityResult add the cropped bitmap as a layer. An empty list opens
     * nothing.
     */
    ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            List<MediaItem> cropItem = (List<MediaItem>) result.getData().getSerializableExtra("data");
            List<String> paths = new ArrayList<>();
            for (MediaItem item : cropItem) {
                paths.add(item.getPath());
            }
            if (paths.size() >= 1) {
                try {
                    // CropActivity receives the source path through this static field; the intent
                    // extras carry only the two flags.
                    RateUsHelper.selectedPath = paths.get(0);
                    Intent intent = new Intent(activity, CropActivity.class);
                    intent.putExtra(RateUsHelper.startFromBlendActivityKey, true);
                    // The false backgrounds flag marks this crop as a new layer; cropLauncherBg
                    // sends true with request 6 for a background crop.
                    intent.putExtra(RateUsHelper.startFromBlendActivityBackgroundsKey, false);

                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    });

    /** Photo picker launcher for Android 13+ — main "Photo" tab. */
    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::onPhotoPicked);

    /**
     * Same flow as cropLauncher, but for the background: the flag is true, and request code 6
     * makes onActivityResult put the cropped bitmap into backgroundImage.
     */
    ActivityResultLauncher<Intent> cropLauncherBg = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            List<MediaItem> cropItem = (List<MediaItem>) result.getData().getSerializableExtra("data");
            List<String> paths = new ArrayList<>();
            for (MediaItem item : cropItem) {
                paths.add(item.getPath());
            }
            if (paths.size() >= 1) {
                try {
                    RateUsHelper.selectedPath = paths.get(0);
                    Intent intent = new Intent(activity, CropActivity.class);
                    intent.putExtra(RateUsHelper.startFromBlendActivityKey, true);
                    intent.putExtra(RateUsHelper.startFromBlendActivityBackgroundsKey, true);
                    startActivityForResult(intent, 6);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    });

    /** Photo picker launcher for Android 13+ — blend photo selection. */
    ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncherBg =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::onBlendPhotoPicked);

    /**
     * Opens the system photo picker on Android 13+, which fires {@link #onPhotoPicked(Uri)}
     * with the selected photo URI; older versions go through {@link PermissionRequester}.
     */
    private void launchMainPicker() {
        if (Build.VERSION.SDK_INT >= 33) {
            photoPickerLauncher.launch(
                    new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
        } else {
            // Below Android 13, PermissionRequester opens the picker with cropLauncher as the
            // result path, so both routes end at CropActivity with request code 1.
            PermissionRequester.openImagePicker(pickerMode, 1, 1, 1, getString(R.string.strSingleMode), this, cropLauncher);
        }
    }

    /**
     * Opens the system photo picker on Android 13+ for the blend background, which fires
     * {@link #onBlendPhotoPicked(Uri)} with the selected photo URI; older versions go through
     * {@link PermissionRequester}.
     */
    private void launchBlendPicker() {
        if (Build.VERSION.SDK_INT >= 33) {
            photoPickerLauncherBg.launch(
                    new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
        } else {
            // Below Android 13 the result returns through cropLauncherBg, ending at CropActivity
            // with request code 6, as onBlendPhotoPicked does.
            PermissionRequester.openImagePicker(pickerMode, 1, 1, 1, getString(R.string.strSingleMode), this, cropLauncherBg);
        }
    }

    /**
     * Wraps a drawable in a DrawableStickerItem and adds it to the shared stickerView. It can be
     * called from outside the activity because both are static, but stickerView is null until
     * initViews runs.
     */
    public static void addDrawableSticker(Drawable sticker) {
        stickerView.addSticker(new DrawableStickerItem(sticker));
    }

    /**
     * Opens a sticker pack. It looks up the pack's directory name in RateUsHelper.selectedItems,
     * loads that directory's images through NetworkUtils, and shows them in a pager with a dot
     * indicator. An empty pack shows emptyStickerPanel instead and hides stickerPanel.
     */
    private void showStickers(int selectedStickerPosition) {
        selectedStickerIndex = selectedStickerPosition;
        stickerDirectoryName = ((StickerData) RateUsHelper.selectedItems.get(selectedStickerPosition)).getStickerDirectoryName();
        try {
            // On IOException only the trace is printed, and stickerList keeps whatever it held
            // before.
            stickerList = NetworkUtils.loadStickerImages(stickerDirectoryName, getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (stickerList.size() > 0) {
            // A new adapter is built on each call from the freshly loaded list, replacing any
            // earlier pack's pages.
            stickerPagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), stickerList, getResources());
            // Keeps up to four pages on each side of the current one alive, so nearby pages are
            // not rebuilt while paging.
            stickerPager.setOffscreenPageLimit(4);
            stickerPager.setAdapter(stickerPagerAdapter);

            pageIndicator.setViewPager(stickerPager);
            // Lets the indicator redraw its dots when the adapter reports a data change.
            stickerPagerAdapter.registerDataSetObserver(pageIndicator.getDataSetObserver());

            emptyStickerPanel.setVisibility(View.GONE);
            // The slide-in plays only when the panel was hidden, so switching packs while it is
            // open does not replay the animation.
            if (stickerPanel.getVisibility() != View.VISIBLE) {
                stickerPanel.startAnimation(slideInAnimation);
            }
            stickerPanel.setVisibility(View.VISIBLE);
        } else {
            emptyStickerPanel.setVisibility(View.VISIBLE);
            stickerPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the editor's views, wires the three seek bars, shows the default background, and adds
     * the first layer from MainActivity.sharedBitmap if one is waiting. Later setup steps use the
     * views found here, so onCreate calls this right after setupToolbar.
     */
    private void initViews() {
        dataProvider = new BlendDatabase(activity);

        bgList.clear();
        // The loaded list replaces the field, so setupAdapters, which runs later, builds the
        // background adapter on this list.
        bgList = dataProvider.loadDownloadedBlends();

        backgroundImage = findViewById(R.id.background_image);
        overlayImage = findViewById(R.id.overlay_image);
        textToolPanel = findViewById(R.id.textToolPanel);
        bgToolPanel = findViewById(R.id.bgPanel);
        previewImage = findViewById(R.id.blended_image);

        drawingPanel = findViewById(R.id.drawingPanel);
        textInput = findViewById(R.id.text1);

        // Slide animations shared by the blend, sticker and empty-sticker panels when they open
        // and close.
        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        // Load default background image
        Glide.with(getApplicationContext())
                .load(Uri.parse("file:///android_asset/BlendBackground/bg_1_img.jpg"))
                .into(backgroundImage);

        // Looks up the same id as bgToolPanel, so the click listener that setupClickListeners puts
        // on bgButton belongs to that same panel view.
        bgButton = findViewById(R.id.bgPanel);
        overlayButton = findViewById(R.id.overlayButton);

        overlayPanel = findViewById(R.id.overlayPanel);
        // The overlay panel starts visible; blendPanel stays hidden until a tab from 1 to 4 opens
        // it.
        overlayPanel.setVisibility(View.VISIBLE);
        blendPanel = findViewById(R.id.blendPanel);
        blendPanel.setVisibility(View.GONE);
        downloadButton = findViewById(R.id.downloadButton);
        stickerPager = findViewById(R.id.pager);
        pageIndicator = findViewById(R.id.indicator);
        stickerPanel = findViewById(R.id.stickerPanel);
        emptyStickerPanel = findViewById(R.id.emptyStickerPanel);
        stickerLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        tabToolPanel = findViewById(R.id.tabToolPanel);
        stickerRecycler = findViewById(R.id.stickerRecycler);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        // Hidden until showStickers finds images for a chosen pack.
        stickerPanel.setVisibility(View.GONE);
        stickerView = findViewById(R.id.stickerView);
        stickerView.setBackgroundColor(Color.WHITE);
        // Starts unlocked; saveImage locks it around the capture and unlocks it afterwards.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        overlayAlphaSeekBar = findViewById(R.id.overlaySeekBar);
        blendAlphaSeekBar = findViewById(R.id.blendSeekBar);
        stickerAlphaSeekBar = findViewById(R.id.stickerAlphaSeekBar);

        // All three bars report to this activity, and onProgressChanged tells them apart by view
        // id.
        overlayAlphaSeekBar.setOnSeekBarChangeListener(this);
        blendAlphaSeekBar.setOnSeekBarChangeListener(this);
        stickerAlphaSeekBar.setOnSeekBarChangeListener(this);

        overlayRecycler = findViewById(R.id.overlayRecycler);
        overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        overlayRecycler.setLayoutManager(overlayLayoutManager);

        bgRecycler = findViewById(R.id.bgRecycler);
        bgLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bgRecycler.setLayoutManager(bgLayoutManager);

        captureLayout = findViewById(R.id.captureLayout);

        canvasLayout = findViewById(R.id.canvasContainerLayout);

        saveButton = findViewById(R.id.saveButton);

        // Read before addBlendLayer below, which scales the first layer to fit screenWidth by
        // screenHeight; before this line both fields are still 0.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // Get current selected image from MainActivity
        Bitmap selectedBitmap = MainActivity.sharedBitmap;
        // MainActivity.sharedBitmap carries the photo chosen on the previous screen;
        // onActivityResult reads the same field after each crop.
        if (selectedBitmap != null) {
            addBlendLayer(selectedBitmap);
        }

        // Once laid out, size the canvas layer to match the background image
        Handler handler = new Handler();
        // Runs two seconds later on this thread's looper, after layout has normally given
        // backgroundImage a size. canvasLayout is then resized to match, so layers sit over the
        // background. Before layout, getWidth and getHeight return 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int originalWidth = backgroundImage.getWidth();
                int originalHeight = backgroundImage.getHeight();
                // These params suit a FrameLayout parent, and their width and height are the
                // background view's pixel size.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(originalWidth, originalHeight);
                canvasLayout.setLayoutParams(params);
            }
        }, 2000);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only a toast appears. With one, the download screen gets
                // the pack's name and index, and request 9 reopens the pack when it returns OK.
                if (NetworkUtils.isNetworkAvailable(Photo_Blender_Activity.this)) {
                    Intent intent = new Intent(Photo_Blender_Activity.this, StickerDownloadActivity.class);
                    intent.putExtra("stickerdirectoryname", stickerDirectoryName);
                    intent.putExtra("stickerDirectoryposition", selectedStickerIndex);

                    startActivityForResult(intent, 9);
                } else {
                    Toast.makeText(Photo_Blender_Activity.this, "Please check your internet connection !", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Attaches the sticker-pack list and background list adapters. It depends on initViews having
     * filled bgList and found both recyclers; the overlay adapter is built later, on the first
     * LIGHT tab click.
     */
    private void setupAdapters() {
        stickerAdapter = new StickerAdapter(activity, RateUsHelper.selectedItems);
        stickerRecycler.setAdapter(stickerAdapter);

        // The third argument fills the same slot that refreshBgList fills with the clicked index;
        // here it starts at 1.
        bgAdapter = new BlendBgAdapter(activity, bgList, 1);
        bgRecycler.setAdapter(bgAdapter);
    }

    /**
     * Builds a six-tab bar over a pager whose pages are all EmptyTabFragment, so the tabs act as
     * buttons. The click listener opens and closes the panels in the activity layout, and each
     * tab's selected state records whether its panel is open.
     */
    private void setupTabs() {
        ViewGroup infoBar = findViewById(R.id.infoBar);
        infoBar.addView(LayoutInflater.from(this).inflate(R.layout.tabs_title_strip, infoBar, false));

        final CustomViewPager pager = (CustomViewPager) findViewById(R.id.viewpager);
        tabLayout = (SmartTabLayout) findViewById(R.id.viewpagertab);
        // Swiping is disabled, so pages change only through the tab bar.
        pager.setPagingEnabled(false);
        tabLayout.setDividerColors(ContextCompat.getColor(activity, R.color.tab_ver_line));

        final LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());
        final Resources res = getResources();
        // Custom tab views are chosen by position, 0 to 5, matching the six pager items added
        // below; a seventh item would reach the default branch and throw.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tab = inflater.inflate(R.layout.blend_tabs_icon_text, container, false);
                TintableImageView icon = (TintableImageView) tab.findViewById(R.id.icon);
                TextView text = (TextView) tab.findViewById(R.id.text);
                switch (position) {
                    case 0:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_tab_photo));
                        text.setText("PHOTO");
                        break;
                    case 1:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_tab_blend));
                        text.setText("BLEND");
                        break;
                    case 2:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_tab_bg));
                        text.setText("BG");
                        break;
                    case 3:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_tab_light));
                        text.setText("LIGHT");
                        break;
                    case 4:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_tab_sticker));
                        text.setText("STICKER");
                        break;
                    case 5:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_tab_text));
                        text.setText("TEXT");
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return tab;
            }
        });

        // Six identical pages, one per tab. The count must match the positions handled in
        // createTabView and in the click listener.
        final FragmentPagerItems creator = new FragmentPagerItems(activity);

        creator.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        creator.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator);
        pager.setAdapter(adapter);
        tabLayout.setViewPager(pager);
        // No tab starts selected, so the first click on any tab from 1 to 4 opens its panel rather
        // than closing it.
        tabLayout.setSelected(false);

        tabLayout.getTabAt(0).setSelected(false);

        // A tab's selected flag doubles as its open state: clicking a selected tab closes the
        // panel and clears the flag, and clicking an unselected one opens it. Tabs 0 and 5 skip
        // the check and act on every click.
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                currentTab = position;

                switch (position) {
                    case 0:
                        // The PHOTO tab opens the picker on each click and hides every panel;
                        // onActivityResult clears this tab's selection when the crop screen
                        // returns.
                        tabLayout.getTabAt(position).setSelected(true);
                        launchMainPicker();
                        setToolPanelVisibility(RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff);

                        blendPanel.setVisibility(View.GONE);
                        stickerPanel.setVisibility(View.GONE);
                        emptyStickerPanel.setVisibility(View.GONE);
                        break;
                    case 1:
                        if (tabLayout.getTabAt(position).isSelected()) {
                            setToolPanelVisibility(RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff);
                            blendPanel.setVisibility(View.GONE);
                            tabLayout.getTabAt(position).setSelected(false);
                        } else {
                            tabLayout.getTabAt(position).setSelected(true);
                            // The four arguments are textToolPanel, bgToolPanel, drawingPanel and
                            // tabToolPanel, in that order, so the BLEND tab shows only
                            // textToolPanel.
                            setToolPanelVisibility(RateUsHelper.visibilityOn, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff);
                            blendPanel.startAnimation(slideInAnimation);
                            blendPanel.setVisibility(View.VISIBLE);

                            stickerPanel.setVisibility(View.GONE);
                            emptyStickerPanel.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (tabLayout.getTabAt(position).isSelected()) {
                            setToolPanelVisibility(RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff);
                            blendPanel.setVisibility(View.GONE);
                            tabLayout.getTabAt(position).setSelected(false);
                        } else {
                            tabLayout.getTabAt(position).setSelected(true);
                            // The BG tab shows only bgToolPanel, with the same slide-in as the
                            // BLEND tab.
                            setToolPanelVisibility(RateUsHelper.visibilityOff, RateUsHelper.visibilityOn, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff);
                            blendPanel.startAnimation(slideInAnimation);
                            blendPanel.setVisibility(View.VISIBLE);

                            stickerPanel.setVisibility(View.GONE);
                            emptyStickerPanel.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        // The overlay list and its adapter are built on the first LIGHT click;
                        // later clicks reuse them until refreshOverlayList replaces both.
                        if (overlayAdapter == null) {
                            overlayList.clear();
                            overlayList = dataProvider.loadDownloadedOverlays();
                            overlayAdapter = new OverlayAdapter(activity, overlayList, 0);
                            overlayRecycler.setAdapter(overlayAdapter);
                        }
                        if (tabLayout.getTabAt(position).isSelected()) {
                            setToolPanelVisibility(RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff);
                            blendPanel.setVisibility(View.GONE);
                            tabLayout.getTabAt(position).setSelected(false);
                        } else {
                            tabLayout.getTabAt(position).setSelected(true);
                            // The LIGHT tab shows only drawingPanel.
                            setToolPanelVisibility(RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOn, RateUsHelper.visibilityOff);
                            blendPanel.startAnimation(slideInAnimation);
                            blendPanel.setVisibility(View.VISIBLE);

                            stickerPanel.setVisibility(View.GONE);
                            emptyStickerPanel.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        if (tabLayout.getTabAt(position).isSelected()) {
                            setToolPanelVisibility(RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff);
                            tabLayout.getTabAt(position).setSelected(false);

                            blendPanel.setVisibility(View.GONE);
                            stickerPanel.setVisibility(View.GONE);
                            emptyStickerPanel.setVisibility(View.GONE);
                        } else {
                            tabLayout.getTabAt(position).setSelected(true);
                            // The STICKER tab shows only tabToolPanel; the sticker pager itself
                            // opens when a pack is tapped in StickerAdapter.
                            setToolPanelVisibility(RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOn);
                            blendPanel.startAnimation(slideInAnimation);
                            blendPanel.setVisibility(View.VISIBLE);

                            stickerPanel.setVisibility(View.GONE);
                            emptyStickerPanel.setVisibility(View.GONE);
                        }

                        break;
                    case 5:
                        // The TEXT tab opens the text editor on every click. textEditPanel is
                        // found in setupTextEditor, which onCreate runs after this method, so this
                        // branch depends on that later call.
                        tabLayout.getTabAt(position).setSelected(true);

                        setToolPanelVisibility(RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff, RateUsHelper.visibilityOff);

                        blendPanel.setVisibility(View.GONE);
                        stickerPanel.setVisibility(View.GONE);
                        emptyStickerPanel.setVisibility(View.GONE);

                        textEditPanel.setVisibility(View.VISIBLE);
                        // Before the first text sticker is added, each TEXT click resets the
                        // editor, so the next addTextSticker call creates a new sticker. Once
                        // isTextEditing is true, the editor fields and currentTextSticker are left
                        // as they are.
                        if (!StickerView.isTextEditing) {
                            TextEditorUtils.resetEditor(textInput, activity);
                            currentTextSticker = null;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Builds the five-page text editor and the sticker view's operation listener. It needs
     * stickerView from initViews and tabLayout from setupTabs, so onCreate calls it last.
     */
    private void setupTextEditor() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        textInput = (EditText) findViewById(R.id.text1);
        textEditPanel = findViewById(R.id.textEditPanel);
        ViewGroup textEditorInfoBar = (ViewGroup) findViewById(R.id.textEditorInfoBar);
        textEditorInfoBar.addView(LayoutInflater.from(this).inflate(R.layout.tab_text_editor, textEditorInfoBar, false));
        // Paging is disabled, so pages change only through the editor's tab bar or setCurrentItem.
        textPager = (CustomViewPager) findViewById(R.id.textEditPager);
        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.textEditTabLayout);
        viewPagerTab.setDividerColors(ContextCompat.getColor(activity, R.color.tab_text_ver_line));
        textPager.setPagingEnabled(false);

        final LayoutInflater inflater = LayoutInflater.from(viewPagerTab.getContext());
        viewPagerTab.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tabText = inflater.inflate(R.layout.text_sec_tabs_icon_text, container, false);
                TintableImageView tabIcon = (TintableImageView) tabText.findViewById(R.id.textTabIcon);
                TextView tabTitle = (TextView) tabText.findViewById(R.id.textTabTxt);
                // Page 0 shows only an icon and acts as the back tab in onPageSelected; pages 1 to
                // 4 carry labels.
                switch (position) {
                    case 0:
                        tabIcon.setImageResource(R.drawable.ic_tab_keyboard);
                        tabTitle.setVisibility(View.GONE);
                        break;
                    case 1:
                        tabIcon.setImageResource(R.drawable.ic_tab_keyboard_alt);
                        tabTitle.setText("Keyboard");
                        break;
                    case 2:
                        tabIcon.setImageResource(R.drawable.ic_tab_style);
                        tabTitle.setText("Style");
                        break;
                    case 3:
                        tabIcon.setImageResource(R.drawable.ic_tab_color);
                        tabTitle.setText("Color");
                        break;
                    case 4:
                        tabIcon.setImageResource(R.drawable.ic_tab_advance);
                        tabTitle.setText("Advance");
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return tabText;
            }
        });

        final FragmentPagerItems creator = new FragmentPagerItems(activity);
        // Five pages under one name, matching the five tab views above; a sixth would make
        // createTabView throw.
        creator.add(FragmentPagerItem.of("Fragment_Text", TextEditorUtils.class));
        creator.add(FragmentPagerItem.of("Fragment_Text", TextEditorUtils.class));
        creator.add(FragmentPagerItem.of("Fragment_Text", TextEditorUtils.class));
        creator.add(FragmentPagerItem.of("Fragment_Text", TextEditorUtils.class));
        creator.add(FragmentPagerItem.of("Fragment_Text", TextEditorUtils.class));
        FragmentPagerItemAdapter textPagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), creator);

        textPager.setAdapter(textPagerAdapter);
        viewPagerTab.setViewPager(textPager);

        // Set default current item
        textPager.setCurrentItem(2, true);

        // Only page selection is acted on; the scroll callbacks are left empty.
        textPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the Keyboard tab, so the keyboard shows only there. Page 0 is the back
                // tab: it closes the text editor and clears the TEXT tab.
                if (position == 1) {
                    TextEditorUtils.showKeyboard(inputMethodManager, textInput);
                } else {
                    TextEditorUtils.hideKeyboard(inputMethodManager, textInput);
                }
                if (position == 0) {
                    tabLayout.getTabAt(5).setSelected(false);
                    hideTextEditor();
                }
            }
        });
        // Keeps currentTextSticker in step with the sticker view. Tapping a text sticker makes it
        // the edit target, and adding or deleting one clears the target.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(StickerItem sticker) {
                if (sticker instanceof TextStickerItem) {
                    // Loads the tapped text sticker's text, typeface, color and alpha into the
                    // input, so addTextSticker edits that sticker.
                    currentTextSticker = ((TextStickerItem) sticker);
                    textEditPanel.setVisibility(View.VISIBLE);
                    // Copies text, typeface, color and alpha into the input, so the editor starts
                    // from the sticker's current look; addTextSticker reads them back from the
                    // same input.
                    textInput.setText(currentTextSticker.getText().toString());
                    textInput.setTypeface(currentTextSticker.getTypeface());
                    textInput.setTextColor(currentTextSticker.getTextColor());
                    textInput.getPaint().setAlpha(currentTextSticker.getTextAlpha());
                    // Opens on page 2, the Style tab, so the keyboard shows only when the user
                    // moves to page 1.
                    textPager.setCurrentItem(2, true);

                }
            }

            @Override
            public void onStickerAdded(StickerItem sticker) {
                if (sticker instanceof TextStickerItem) {
                    // Drops the edit target; addTextSticker makes the added sticker the target.
                    currentTextSticker = null;
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDeleted(StickerItem sticker) {
                if (sticker instanceof TextStickerItem) {
                    currentTextSticker = null;
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDragFinished(StickerItem sticker) {

            }

            @Override
            public void onStickerFlipped(StickerItem sticker) {
                if (sticker instanceof TextStickerItem) {
                    // This listener flips only text stickers; other sticker types pass through it
                    // unchanged.
                    stickerView.flipSticker(sticker);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerZoomFinished(StickerItem sticker) {

            }

        });
    }

    /**
     * Uses toolbar_blend as the action bar with the up arrow shown and the default title cleared.
     * The visible title is a separate TextView inside the toolbar, and the up arrow reaches
     * onOptionsItemSelected.
     */
    private void setupToolbar() {
        // Set Toolbar
        toolbar = findViewById(R.id.toolbar_blend);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        titleText = toolbar.findViewById(R.id.toolbar_title);
        titleText.setText("BLEND PHOTO");
    }

    // Update Panel Visibilities
    private void setToolPanelVisibility(int textPanelVis, int bgPanelVis, int lightPanelVis, int overlayPanelVis) {
        // Arguments map in order to textToolPanel, bgToolPanel, drawingPanel and tabToolPanel,
        // whatever their parameter names say. Callers pass the RateUsHelper visibility constants.
        textToolPanel.setVisibility(textPanelVis);
        bgToolPanel.setVisibility(bgPanelVis);
        drawingPanel.setVisibility(lightPanelVis);
        tabToolPanel.setVisibility(overlayPanelVis);
    }

    /**
     * Wires the two library buttons and Save. The background and overlay libraries return through
     * onActivityResult with request codes 8 and 7.
     */
    private void setupClickListeners() {
        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Photo_Blender_Activity.this, ActivityBlendBGSelection.class);
                intent.putExtra(RateUsHelper.libraryClickKey, RateUsHelper.callFromBlendMeKey);
                startActivityForResult(intent, 8);
            }
        });

        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Photo_Blender_Activity.this, OverlaySelectionActivity.class);
                intent.putExtra(RateUsHelper.libraryClickKey, RateUsHelper.callFromOverlayKey);
                startActivityForResult(intent, 7);
            }
        });

        // Save out image
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    /**
     * Resolves a picker URI to a file path by querying the content resolver and reading the
     * "_data" column of the first row. If the resolver returns no cursor, the URI's own path
     * component is used.
     */
    private String getRealPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        // A new cursor sits before its first row, so it must be moved there before getString.
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();
        return path;
    }

    /**
     * Android 13+ result for the PHOTO tab. The URI becomes a file path for CropActivity, sent
     * with request code 1 as in cropLauncher. A null URI means the picker closed without a choice,
     * and only a log line is written.
     */
    private void onPhotoPicked(Uri uri) {
        if (uri != null) {
            List<String> paths = new ArrayList<>();
            Log.d("PhotoPicker", "Selected URI: " + uri);
            paths.add(getRealPathFromUri(uri));
            if (paths.size() >= 1) {
                try {
                    RateUsHelper.selectedPath = paths.get(0);
                    Intent intent = new Intent(activity, CropActivity.class);
                    intent.putExtra(RateUsHelper.startFromBlendActivityKey, true);
                    intent.putExtra(RateUsHelper.startFromBlendActivityBackgroundsKey, false);

                    startActivityForResult(intent, 1);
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
     * Android 13+ result for a custom background. It works like onPhotoPicked, but the backgrounds
     * flag is true and request code 6 makes onActivityResult set backgroundImage.
     */
    private void onBlendPhotoPicked(Uri uri) {
        if (uri != null) {
            List<String> paths = new ArrayList<>();
            Log.d("PhotoPicker", "Selected URI: " + uri);
            paths.add(getRealPathFromUri(uri));
            if (paths.size() >= 1) {
                try {
                    RateUsHelper.selectedPath = paths.get(0);
                    Intent intent = new Intent(activity, CropActivity.class);
                    intent.putExtra(RateUsHelper.startFromBlendActivityKey, true);
                    intent.putExtra(RateUsHelper.startFromBlendActivityBackgroundsKey, true);
                    startActivityForResult(intent, 6);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else {
            Log.d("PhotoPicker", "No media selected");
        }
    }

    // Load the interstitial shown before sharing
    private void loadInterstitialAd() {
        // Requests one interstitial with the unit id from resources. The callbacks set
        // mInterstitialAd, which saveImage reads, and open PhotoShareActivity with sharePath once
        // the ad is dismissed.
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, this.getResources().getString(R.string.interstetitial_ad_id_1), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Clear the reference so the ad isn't shown a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                                // The share screen opens here only after the ad, using the
                                // sharePath stored by saveImage.
                                Intent intent = new Intent(activity, PhotoShareActivity.class);
                                intent.putExtra(RateUsHelper.storePathKey, sharePath);

                                startActivity(intent);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                                // Opens the share screen as a dismissal does.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves the field null, so saveImage goes straight to the
                        // share screen.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Uses the type argument as an index into overlayList and loads that overlay's image into
     * overlayImage with Glide.
     */
    @Override
    public void onOverlaySelected(int position, int type) {
        Glide.with(this).load(((Overlay) overlayList.get(type)).getImage())
                .into(overlayImage);
    }

    /**
     * Type 0 opens the picker for a custom background photo. Any other type is an index into
     * bgList whose image Glide loads into backgroundImage; for example, type 3 loads bgList entry
     * 3.
     */
    @Override
    public void onBlendSelected(int position, int type) {
        if (type == 0) {
            launchBlendPicker();
        } else {
            Glide.with(this).load(((BlendBG) bgList.get(type)).getImage()).into(backgroundImage);
        }
    }

    /**
     * Creates a text sticker from the input, or updates currentTextSticker when one is set, then
     * closes the editor. It has the public void (View) form that Android's XML onClick attribute
     * uses. The background comes from TextEditorUtils: transparent when disabled, a color when
     * backgroundMode is 0, otherwise a tiled texture.
     */
    public void addTextSticker(View view) {
        // Clears the TEXT tab's selected look; the tab's click handler does not check this flag.
        tabLayout.getTabAt(5).setSelected(false);

        View textStickerContainer = findViewById(R.id.textStickerContainer);
        String textString = textInput.getText().toString();

        // Both sizes come from the input's last measure and size the container and the background
        // bitmaps. Bitmap.createBitmap and createScaledBitmap throw if either size is 0.
        int textWidth = textInput.getMeasuredWidth();
        int textHeight = textInput.getMeasuredHeight();

        // The cast requires textStickerContainer to sit in a RelativeLayout.
        RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) textStickerContainer.getLayoutParams();
        textViewLayoutParams.height = textHeight;
        textViewLayoutParams.width = textWidth;

        // Size the container to the measured text
        textStickerContainer.setLayoutParams(textViewLayoutParams);

        // Apply params
        textStickerContainer.requestLayout();

        // Empty text changes no sticker and leaves isTextEditing as it is, but the editor panel is
        // still closed below.
        if (!textInput.getText().toString().equals("")) {

            if (currentTextSticker != null) {
                currentTextSticker.setText(textString);
                currentTextSticker.setTypeface(textInput.getTypeface());
                currentTextSticker.setTextColor(textInput.getCurrentTextColor());
                Drawable stickerBgDrawable;
                // Background used when TextEditorUtils.backgroundEnabled is false.
                Drawable transparentBg = ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background);
                stickerBgDrawable = transparentBg;
                if (TextEditorUtils.backgroundEnabled) {
                    // With backgroundMode 0, backgroundValue is treated as a color. With any other
                    // type, the same field is treated as a drawable resource id for a tiled
                    // texture.
                    if (TextEditorUtils.backgroundMode == 0) {
                        // Tint a single pixel with the chosen background color
                        Drawable pixel = activity.getResources().getDrawable(R.drawable.ic_blackpixel);
                        // LightingColorFilter multiplies each RGB channel by the first color's
                        // channel over 255 and adds the second color's channel. On a black pixel
                        // the product is 0, so the pixel takes backgroundValue's color: 0x336699
                        // gives red 0x33, green 0x66 and blue 0x99.
                        pixel.setColorFilter(new LightingColorFilter(TextEditorUtils.backgroundValue, TextEditorUtils.backgroundValue));

                        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without
                        // a fixed size, so each is raised to 1 before the bitmap is made.
                        int w = pixel.getIntrinsicWidth();
                        if (w <= 0)
                            w = 1;// to avoid error at Bitmap.createBitmap() method
                        int h = pixel.getIntrinsicHeight();
                        if (h <= 0)
                            h = 1;

                        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        pixel.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        pixel.draw(canvas);
                        // The one-color bitmap is stretched to the text size, for example from 1
                        // by 1 to 400 by 120.
                        BitmapDrawable bitmapdrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, textWidth, textHeight, true));
                        // backgroundOpacity is a percent converted to the 0 to 255 range: 50 gives
                        // Math.round(127.5) = 128, and 100 gives 255.
                        bitmapdrawable.setAlpha(Math.round(TextEditorUtils.backgroundOpacity / 100.0F * 255.0F));
                        stickerBgDrawable = bitmapdrawable;
                    } else {
                        //Get Texture
                        Bitmap textureBitmap = BitmapFactory.decodeResource(getResources(), TextEditorUtils.backgroundValue);
                        BitmapDrawable bgpattern = new BitmapDrawable(getResources(), textureBitmap);
                        bgpattern.setTileModeXY(android.graphics.Shader.TileMode.REPEAT, android.graphics.Shader.TileMode.REPEAT);
                        //Apply to textview
                        textStickerContainer.setBackgroundDrawable(bgpattern);
                        //Create new bitmap with the size of my sticker and create a Canvas from it
                        Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        //Draw the textured container into the canvas
                        textStickerContainer.layout(textStickerContainer.getLeft(), textStickerContainer.getTop(), textStickerContainer.getRight(), textStickerContainer.getBottom());
                        textStickerContainer.draw(canvas);
                        //Apply to my sticker a new background
                        BitmapDrawable bitmapdrawable = new BitmapDrawable(getResources(), bitmap);
                        bitmapdrawable.setAlpha(Math.round(TextEditorUtils.backgroundOpacity / 100.0F * 255.0F));
                        stickerBgDrawable = bitmapdrawable;
                    }
                }
                // Applies the built background, the editor's padding and the input's alpha.
                // resizeText runs after text and padding are set, and the view is then redrawn.
                currentTextSticker.setBackgroundDrawable(stickerBgDrawable);
                currentTextSticker.setPadding(TextEditorUtils.paddingLeft, TextEditorUtils.paddingTop, TextEditorUtils.paddingRight, TextEditorUtils.paddingBottom);
                // Alpha is taken from the input's paint, which onStickerClicked set from this
                // sticker, so an edit keeps the alpha unless the editor changed the paint.
                currentTextSticker.setTextAlpha(textInput.getPaint().getAlpha());
                currentTextSticker.resizeText();
                stickerView.invalidate();
            } else {

                // Same background rules as the edit branch above, built for a new sticker.
                Drawable stickerBgDrawable;
                Drawable transparentBg = ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background);
                stickerBgDrawable = transparentBg;


                if (TextEditorUtils.backgroundEnabled) {
                    if (TextEditorUtils.backgroundMode == 0) {
                        // Tint a single pixel with the chosen background color
                        Drawable pixel = activity.getResources().getDrawable(R.drawable.ic_blackpixel);
                        pixel.setColorFilter(new LightingColorFilter(TextEditorUtils.backgroundValue, TextEditorUtils.backgroundValue));
                        // create bitmap with first pixel color and same dimension as my sticker
                        int w = pixel.getIntrinsicWidth();
                        if (w <= 0)
                            w = 1;// to avoid error at Bitmap.createBitmap() method
                        int h = pixel.getIntrinsicHeight();
                        if (h <= 0)
                            h = 1;
                        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        pixel.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        pixel.draw(canvas);

                        BitmapDrawable bitmapdrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, textWidth, textHeight, true));
                        bitmapdrawable.setAlpha(Math.round(TextEditorUtils.backgroundOpacity / 100.0F * 255.0F));
                        stickerBgDrawable = bitmapdrawable;
                    } else {
                        //Get Texture
                        Bitmap textureBitmap = BitmapFactory.decodeResource(getResources(), TextEditorUtils.backgroundValue);
                        BitmapDrawable bgpattern = new BitmapDrawable(getResources(), textureBitmap);
                        bgpattern.setTileModeXY(android.graphics.Shader.TileMode.REPEAT, android.graphics.Shader.TileMode.REPEAT);
                        //Apply to textview
                        textStickerContainer.setBackgroundDrawable(bgpattern);
                        //Create new bitmap with the size of my sticker and create a Canvas from it
                        Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        //Draw the textured container into the canvas
                        textStickerContainer.layout(textStickerContainer.getLeft(), textStickerContainer.getTop(), textStickerContainer.getRight(), textStickerContainer.getBottom());
                        textStickerContainer.draw(canvas);
                        //Apply to my sticker a new background
                        BitmapDrawable bitmapdrawable = new BitmapDrawable(getResources(), bitmap);
                        bitmapdrawable.setAlpha(Math.round(TextEditorUtils.backgroundOpacity / 100.0F * 255.0F));
                        stickerBgDrawable = bitmapdrawable;
                    }
                }


                // A new sticker gets its background and text before it is added. Typeface,
                // padding, color and alpha are set after adding, and the invalidate call below
                // redraws it with them.
                newTextSticker = new TextStickerItem(getApplicationContext());
                newTextSticker.setBackgroundDrawable(stickerBgDrawable);
                newTextSticker.setText(textString);
                newTextSticker.resizeText();
                stickerView.addSticker(newTextSticker);
                // Assigned after addSticker, so when onStickerAdded clears the field during the
                // add, the new sticker still ends up as the edit target.
                currentTextSticker = newTextSticker;

                // Apply or update current typeface
                if (TextEditorUtils.selectedTypeface != null) {
                    currentTextSticker.setTypeface(TextEditorUtils.selectedTypeface);
                }

                //Update padding
                currentTextSticker.setPadding(TextEditorUtils.paddingLeft, TextEditorUtils.paddingTop, TextEditorUtils.paddingRight, TextEditorUtils.paddingBottom);

                // Update text color
                if (TextEditorUtils.textColorMode == 0) {
                    currentTextSticker.setTextColor(TextEditorUtils.selectedTextColor);
                }

                // Apply or update alpha to text
                currentTextSticker.setTextAlpha(Math.round(TextEditorUtils.textOpacity / 100.0F * 255.0F));
                stickerView.invalidate();
            }

            // After any non-empty add or edit, the TEXT tab stops resetting the editor; onCreate
            // sets this back to false.
            StickerView.isTextEditing = true;
            // Returns the container to wrap-content after it was sized to the text for drawing.
            textStickerContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            textStickerContainer.requestLayout();
        }

        // Closes the editor if it is open, hiding the keyboard only when page 1 is showing. Page 2
        // is selected, so the next opening starts on Style.
        if (textEditPanel.getVisibility() == View.VISIBLE) {
            textEditPanel.setVisibility(View.GONE);
            if (textPager.getCurrentItem() == 1) {
                TextEditorUtils.hideKeyboard(inputMethodManager, textInput);
            }
            textPager.setCurrentItem(2);
        }
    }

    /**
     * Captures captureLayout as a bitmap and saves it through ImageSaver. A capture narrower than
     * 1000 pixels is first rescaled so its longer side is 1000. The share screen then opens, after
     * an interstitial when one is loaded. Any exception clears imageSaved, unlocks the stickers
     * and shows a toast.
     */
    public void saveImage() {
        // Set before the capture runs; a save that throws clears it again, so back still prompts.
        imageSaved = true;
        try {
            // Locked during the capture; both the success path and the catch block unlock it
            // afterwards.
            if (!stickerView.isLocked()) {
                stickerView.setLocked(true);
            }
            // getDrawingCache returns the layout as currently drawn. If it is null, the getWidth
            // call below throws and the catch block runs.
            captureLayout.setDrawingCacheEnabled(true);
            Bitmap capturedBitmap = captureLayout.getDrawingCache();

            int imageWidth;
            int imageHeight;
            int maxWidth = 1000;
            int maxHeight = 1000;

            // ratio is width over height. A capture 1000 or more pixels wide keeps its size. 720
            // by 1280 is portrait and becomes 563 by 1000, since 1000 × 0.5625 = 562.5 rounds up.
            // 800 by 600 becomes 1000 by 750, and 900 by 900 falls to the last branch and becomes
            // 1000 by 1000.
            float ratio = (float) capturedBitmap.getWidth() / capturedBitmap.getHeight();
            if ((capturedBitmap.getWidth() >= maxWidth)) {
                imageWidth = capturedBitmap.getWidth();
                imageHeight = capturedBitmap.getHeight();
            } else if (capturedBitmap.getWidth() < capturedBitmap.getHeight()) {
                imageWidth = Math.round((maxHeight * ratio));
                imageHeight = maxHeight;
            } else {
                imageWidth = maxWidth;
                imageHeight = Math.round((maxWidth / ratio));
            }
            Matrix matrix = new Matrix();
            // Scale factors are target size over source size, so the first case gives 1 by 1 and
            // leaves the pixels unchanged.
            matrix.postScale((float) imageWidth / capturedBitmap.getWidth(), (float) imageHeight / capturedBitmap.getHeight());
            // The final true turns on filtering while the matrix scales.
            Bitmap finalBitmap = Bitmap.createBitmap(capturedBitmap, 0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight(), matrix, true);

            // The returned path is kept in sharePath for whichever route opens the share screen.
            sharePath = ImageSaver.saveBitmap(activity, finalBitmap, getResources().getString(R.string.app_name_folder_name));

            // A loaded interstitial is shown first, and the share screen opens when it is
            // dismissed or fails to show. Without one, the share screen opens at once.
            if (mInterstitialAd != null) {
                // Returns right after scheduling the ad; the share screen opens later from the
                // ad's callbacks.
                showInterstitialThenShare();
            } else {
                try {
                    Intent intent = new Intent(activity, PhotoShareActivity.class);
                    intent.putExtra(RateUsHelper.storePathKey, sharePath);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Unlocks as soon as sharing is started, before the ad or share screen has appeared.
            if (stickerView.isLocked()) {
                stickerView.setLocked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageSaved = false;
            stickerView.setLocked(false);
            Toast.makeText(getApplicationContext(), "Image could not be saved.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds one draggable layer from a bitmap: a RelativeLayout holding an invisible unfeathered
     * copy and a visible feathered copy at alpha 125. The feathered view becomes blendedImageView.
     * The overlay bar's maximum and progress are reset from the new bitmap's size.
     */
    public void addBlendLayer(Bitmap firstBitmap) {
        // Scale first bitmap
        Bitmap scaledBitmap = BitmapUtils.scaleToFit(firstBitmap, screenWidth, screenHeight);

        // The bitmap is shown in a set of ImageViews stacked on top of
        // each other inside a RelativeLayout.
        RelativeLayout layout = new RelativeLayout(getApplicationContext());

        // Add first ImageView
        ImageView unfeatheredView = new ImageView(getApplicationContext());
        unfeatheredView.setImageBitmap(scaledBitmap);
        // INVISIBLE rather than GONE, so the view still takes its size in layout and gives the
        // layer its full bounds.
        unfeatheredView.setVisibility(View.INVISIBLE);
        layout.addView(unfeatheredView);

        // Add second ImageView
        ImageView featheredView = new ImageView(getApplicationContext());
        blendedImageView = featheredView;
        int width = scaledBitmap.getWidth();
        int height = scaledBitmap.getHeight();
        // Worked example: a 1080 by 720 bitmap has height below width, so heightThird is 240. The
        // bar's max becomes 240, its progress 120, and the feather strength 120. The smaller side
        // decides, so the starting strength is a sixth of it.
        int widthThird = width / 3;
        int heightThird = height / 3;
        if (height < width) {
            // If the value changes, setProgress fires onProgressChanged for this bar. That alpha
            // change lands on the new layer, and the alpha of 125 set below replaces it.
            overlayAlphaSeekBar.setMax(heightThird);
            overlayAlphaSeekBar.setProgress(heightThird / 2);
            blendStrength = heightThird / 2;
        } else if (width < height) {
            overlayAlphaSeekBar.setMax(widthThird);
            overlayAlphaSeekBar.setProgress(widthThird / 2);
            blendStrength = widthThird / 2;
        } else {
            // Square bitmaps take the width branch, where width and height are equal.
            overlayAlphaSeekBar.setMax(widthThird);
            overlayAlphaSeekBar.setProgress(widthThird / 2);
            blendStrength = widthThird / 2;
        }
        // feather gets the scaled bitmap rather than the original, so the strength is measured in
        // scaled pixels.
        Bitmap feathered = BitmapUtils.feather(scaledBitmap, blendStrength);
        featheredView.setImageBitmap(feathered);


        // The layer's strength is stored as text on its view; onProgressChanged rewrites it the
        // same way when the blend bar moves.
        featheredView.setContentDescription(blendStrength + "");
        // 125 out of 255 is about 49% opaque.
        featheredView.setImageAlpha(125);
        layout.addView(featheredView);

        // Make the layer draggable and add it to the canvas
        layout.setOnTouchListener(new BlendTouchListener());
        // Later layers are added last, so they draw above earlier ones.
        canvasLayout.addView(layout);
    }

    /**
     * Routes results from the crop, library and download screens by request code. 1 adds a layer
     * and 6 sets a custom background. 7 and 8 load a chosen overlay or background and refresh
     * their lists, and 9 reopens the sticker pack.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Runs before the result check, so the PHOTO tab is cleared even when the crop is
        // cancelled.
        tabLayout.getTabAt(0).setSelected(false);
        // Any result other than OK returns here, before super.onActivityResult is reached.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                // CropActivity's result is read from MainActivity.sharedBitmap, not from the
                // result intent.
                Bitmap croppedBitmap = MainActivity.sharedBitmap;
                if (croppedBitmap != null) {
                    addBlendLayer(croppedBitmap);
                }
                break;
            case 6:
                Bitmap bgBitmap = MainActivity.sharedBitmap;
                if (bgBitmap != null) {
                    // Clears any background resource so only the cropped bitmap shows, then
                    // resizes canvasLayout to backgroundImage's width and height as the delayed
                    // step in initViews does.
                    backgroundImage.setBackgroundResource(0);
                    backgroundImage.setImageBitmap(bgBitmap);
                    int originalWidth = backgroundImage.getWidth();
                    int originalHeight = backgroundImage.getHeight();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(originalWidth, originalHeight);
                    canvasLayout.setLayoutParams(params);
                }
                break;
            case 7:
                // The library returns the chosen image path and its index. The index defaults to 0
                // and is passed to refreshOverlayList.
                String clickedOverlayName = data.getStringExtra("mirrorclickname");
                int clickedOverlayIndex = data.getIntExtra("mirrorClickId", 0);
                Glide.with(this)
                        .load(clickedOverlayName)
                        .into(overlayImage);
                refreshOverlayList(clickedOverlayIndex);
                break;
            case 8:
                // Same pattern for the background library, with its own extra names and
                // refreshBgList.
                String clickedBgName = data.getStringExtra("bgclickname");
                int clickedBgIndex = data.getIntExtra("bgClickId", 0);

                Glide.with(getApplicationContext())
                        .load(clickedBgName)
                        .into(backgroundImage);
                refreshBgList(clickedBgIndex);
                break;
            case 9:
                // Reopens the current pack with showStickers after the download screen returns OK.
                showStickers(selectedStickerIndex);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Closes one thing per press, in this order: the sticker pager, the empty sticker panel, the
     * blend panel, then the text editor. Only when all four are closed does it leave, asking first
     * unless a save has started.
     */
    @Override
    public void onBackPressed() {
        if (stickerPanel.getVisibility() == View.VISIBLE) {
            stickerPanel.startAnimation(slideOutAnimation);
            stickerPanel.setVisibility(View.GONE);
        } else if (emptyStickerPanel.getVisibility() == View.VISIBLE) {
            emptyStickerPanel.startAnimation(slideOutAnimation);
            emptyStickerPanel.setVisibility(View.GONE);
        } else if (blendPanel.getVisibility() == View.VISIBLE) {
            // All six tab flags are cleared, so the next click on any tab opens its panel again.
            tabLayout.getTabAt(0).setSelected(false);
            tabLayout.getTabAt(1).setSelected(false);
            tabLayout.getTabAt(2).setSelected(false);
            tabLayout.getTabAt(3).setSelected(false);
            tabLayout.getTabAt(4).setSelected(false);
            tabLayout.getTabAt(5).setSelected(false);
            blendPanel.startAnimation(slideOutAnimation);
            blendPanel.setVisibility(View.GONE);
        } else if (textEditPanel.getVisibility() == View.VISIBLE) {
            hideTextEditor();
            tabLayout.getTabAt(5).setSelected(false);
        } else {
            // After a save that did not fail, finish without the dialog.
            if (imageSaved) {
                finish();
            } else {
                AlertDialog.Builder closeAlertDiag = new AlertDialog.Builder(this, R.style.DialogTheme);
                closeAlertDiag.setTitle(getResources().getString(R.string.ask_close));
                closeAlertDiag.setMessage(getResources().getString(R.string.close_message));
                closeAlertDiag.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                closeAlertDiag.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Save dismisses the dialog and runs saveImage; the activity stays open, and a
                // successful save opens the share screen.
                closeAlertDiag.setNeutralButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        saveImage();
                    }
                });
                // Not cancelable, so an outside tap or back press does not close the dialog; one
                // of the three buttons must be used.
                closeAlertDiag.setCancelable(false);
                closeAlertDiag.show();
            }
        }
    }

    /**
     * Setup runs in a fixed order: toolbar, views, tabs, ad dialog, click listeners, adapters,
     * then the text editor, each step using views found by the earlier ones. Then an overlay path
     * from the intent is loaded, and an interstitial is requested when allowed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.applySystemBarColors(this,
                getColor(R.color.straightTheme),
                getColor(R.color.sticker_color_seekbar_background));
        setContentView(R.layout.activity_photo_blender);
        EdgeToEdgeHelper.applyWindowInsets(findViewById(R.id.container));
        setupToolbar();
        initViews();
        setupTabs();
        adDialog = new SpotsDialog(this, "Showing ADS...", R.style.SetAds);
        setupClickListeners();
        setupAdapters();
        // isTextEditing is static and outlives earlier instances, so it is reset here and the TEXT
        // tab resets the editor until the first text sticker is added.
        StickerView.isTextEditing = false;
        setupTextEditor();

        // An optional "overlayimgpath" extra preloads the overlay image.
        String overlayImgPath = getIntent().getStringExtra("overlayimgpath");
        if (overlayImgPath != null) {
            Glide.with(activity).load(overlayImgPath).into(overlayImage);
        }

        // The interstitial is loaded only when RateUsManager allows ads; otherwise mInterstitialAd
        // stays null and saving shares directly.
        if (RateUsManager.getInstance(this).canRequestAds()) {
            loadInterstitialAd();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow follows the same path as the back button, closing panels or
        // asking before exit.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // One handler serves three bars, chosen by view id.
        int id = seekBar.getId();
        if (id == R.id.overlaySeekBar) {
            try {
                // Alpha runs opposite to the bar. With max 240, progress 60 gives alpha 180 and
                // the far end gives 0. setImageAlpha takes 0 to 255, so a longer bar stays opaque
                // until it is 255 from the far end.
                int newAlpha = overlayAlphaSeekBar.getMax() - progress;
                blendedImageView.setImageAlpha(Math.min(newAlpha, 255));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.blendSeekBar) {
            // A progress of 0 is treated as strength 1, so feather never gets 0 from this handler.
            // sourceBitmap is static; while it is null, every value disables the bar and asks for
            // a touch.
            if (progress == 0 && sourceBitmap != null) {
                Bitmap bitmap = BitmapUtils.feather(sourceBitmap, 1);
                blendedImageView.setImageBitmap(bitmap);
                blendedImageView.setContentDescription(1 + "");
                blendStrength = 1;
            } else {
                if (sourceBitmap != null) {
                    blendAlphaSeekBar.setEnabled(true);
                    Bitmap bitmap = BitmapUtils.feather(sourceBitmap, progress);
                    blendedImageView.setImageBitmap(bitmap);
                    blendedImageView.setContentDescription(progress + "");
                    blendStrength = progress;
                } else {
                    blendAlphaSeekBar.setEnabled(false);
                    Toast.makeText(getApplicationContext(), "Please touch on image first.", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.stickerAlphaSeekBar) {
            try {
                // Progress goes straight to setImageAlpha as overlayImage's alpha, where 0 is
                // clear and 255 opaque.
                overlayImage.setImageAlpha(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the "Showing ADS..." dialog, then after one second dismisses it and shows the
     * interstitial. The share screen opens later, from the dismiss or failure callback set in
     * loadInterstitialAd.
     */
    public void showInterstitialThenShare() {
        if (mInterstitialAd != null) {
            adDialog.show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RateUsHelper.dismissDialog(adDialog);
                    // Read again after the delay, so if the field is null at that moment, no ad is
                    // shown.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(Photo_Blender_Activity.this);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Reloads the downloaded overlays and swaps in a new adapter, with clickId as its third
     * argument. The field is replaced too, because onOverlaySelected indexes into overlayList.
     */
    public void refreshOverlayList(int clickId) {
        overlayList.clear();
        overlayList = dataProvider.loadDownloadedOverlays();
        overlayAdapter = new OverlayAdapter(activity, overlayList, clickId);
        overlayRecycler.setAdapter(overlayAdapter);
    }

    /**
     * Same refresh for backgrounds; onBlendSelected indexes into bgList, so the field and adapter
     * change together.
     */
    public void refreshBgList(int clickId) {
        bgList.clear();
        bgList = dataProvider.loadDownloadedBlends();
        bgAdapter = new app.ui.adapter.BlendBgAdapter(activity, bgList, clickId);
        bgRecycler.setAdapter(bgAdapter);
    }

    public void hideTextEditor() {
        // The keyboard is shown only on page 1, so it is hidden only then.
        if (textPager.getCurrentItem() == 1) {
            TextEditorUtils.hideKeyboard(inputMethodManager, textInput);
        }
        textEditPanel.setVisibility(View.GONE);
        // Called from the back tab, this selects page 2 again, which closes nothing further.
        textPager.setCurrentItem(2, true);
    }

    /**
     * Inner class, so a tap can call the activity's showStickers. selectedPosition holds the
     * tapped index as a string and is parsed on each bind; "-1" matches no position, so no border
     * shows until the first tap.
     */
    public class StickerAdapter extends RecyclerView.Adapter {
        ArrayList stickers;
        Context context;
        String selectedPosition = "-1";

        public StickerAdapter(Context context, final ArrayList stickers) {
            super();
            this.stickers = stickers;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((StickerViewHolder) holder, position);
        }

        /**
         * Loads the pack icon with a placeholder, sets the pack name, and shows the border only on
         * the selected position.
         */
        public void bindItem(final StickerViewHolder holder, final int position) {
            Glide.with(Photo_Blender_Activity.this)
                    .load(((StickerData) stickers.get(position)).getStickerIcon())
                    .placeholder(R.drawable.placeholder)
                    .into(holder.iconView);
            holder.nameText.setText(((StickerData) stickers.get(position)).getStickerName());
            if (position == Integer.parseInt(selectedPosition)) {
                holder.selectedBorder.setVisibility(View.VISIBLE);
            } else {
                holder.selectedBorder.setVisibility(View.INVISIBLE);
            }

            // position is captured at bind time. A tap stores it, opens that pack and rebinds
            // every row, so the border moves to the tapped one.
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = String.valueOf(position);
                    showStickers(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row uses frame_adapter_item, and the holder finds the icon, border and name
            // views in it once.
            View v = LayoutInflater.from(context).inflate(R.layout.frame_adapter_item, parent, false);
            return new StickerViewHolder(v);
        }

        public class StickerViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout selectedBorder;
            ImageView iconView;
            TextView nameText;

            public StickerViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.frameIcon);
                selectedBorder = itemView.findViewById(R.id.selectedLayout);
                nameText = itemView.findViewById(R.id.frameName);
            }

        }
    }
}
