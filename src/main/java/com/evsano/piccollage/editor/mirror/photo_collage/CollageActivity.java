/*
 * Runs the collage editor screen. It takes the image paths passed in the intent and decodes them
 * on a background task. It then inflates a grid of up to nine cells and lets the user swap,
 * replace, filter, rotate, flip and crop each cell, and change the background, aspect ratio,
 * padding, corner radius and margin. It also places drawable and text stickers over the grid, then
 * captures the framed canvas and saves it. Per-cell state lives in arrays and lists indexed by
 * cell number (selectedImages, bitmaps, shapeImageViews, imageStates). selectedImageIndex, set
 * when a cell is tapped, decides which cell the menu actions and the picker results change.
 */
package com.evsano.piccollage.editor.mirror.photo_collage;

import app.ui.adapter.CollageAdapter;
import app.ui.adapter.ColorAdapter;
import app.ui.adapter.FilterAdapter;
import app.ui.adapter.GradientAdapter;
import app.ui.adapter.PatternAdapter;
import app.ui.adapter.RatioAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

import app.blend.EdgeToEdgeHelper;
import app.blend.ImageSaver;
import app.blend.ItemClickAdapter;
import app.blend.NetworkUtils;
import app.blend.PermissionRequester;
import app.blend.RateUsHelper;
import app.blend.RateUsManager;
import app.blend.StickerDragShadow;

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
import com.evsano.piccollage.editor.mirror.Model_Class.Collage;
import com.evsano.piccollage.editor.mirror.Model_Class.StickerData;
import com.evsano.piccollage.editor.mirror.PhotoShareActivity;
import com.evsano.piccollage.editor.mirror.R;
import com.evsano.piccollage.editor.mirror.StickerDownloadActivity;
import com.evsano.piccollage.editor.mirror.Stickerview.StickerView;
import com.evsano.piccollage.editor.mirror.pip.PorterShapeImageView;
import com.evsano.piccollage.editor.mirror.util.CustomViewPager;
import com.evsano.piccollage.editor.mirror.util.RoundedCornerLayout;
import com.evsano.piccollage.editor.mirror.util.TintableImageView;
import com.evsano.piccollage.editor.mirror.widget.CustomTextView;

import dmax.dialog.SpotsDialog;

import fragment.EmptyTabFragment;
import fragment.TextEditorUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import media.MediaItem;

import me.relex.circleindicator.CircleIndicator;

import pager.StickerPagerAdapter;

import picker.RequestCodes;

import sticker.DrawableStickerItem;
import sticker.StickerItem;
import sticker.TextStickerItem;

import util.ImageLoader;

public class CollageActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, CollageAdapter.CollageSelectListener, FilterAdapter.FilterSelectListener {


    /**
     * Bottom menu of per-cell actions; showImageMenu shows it and onBackPressed hides it.
     */
    LinearLayout imageMenuLayout;
    Button saveButton;
    /**
     * The activity itself, kept so anonymous listeners can pass it as a Context without writing
     * CollageActivity.this.
     */
    Activity hostActivity = this;
    SpotsDialog gridDialog;
    SpotsDialog adsDialog;
    /**
     * Number of cells, taken from the size of the incoming path list. Every per-cell loop and
     * array in this class is bounded by it.
     */
    int imageCount;
    /**
     * Set by saveCollage before the capture. When true, onBackPressed finishes at once instead of
     * asking whether to save.
     */
    boolean isSaved = false;

    /**
     * File path per cell, in cell order. It is replaced by the intent list in initializeViews and
     * kept in step with bitmaps by replace and drag-swap.
     */
    ArrayList selectedImages = new ArrayList();
    /**
     * Cell containers used when collageType is not 1; margin is applied to them as padding.
     */
    RelativeLayout[] relativeLayouts;
    /**
     * Spacing applied to every cell by applyCellSpacing right after a grid is built, before
     * applyMargin overrides it with marginSize.
     */
    int defaultPadding = 6;
    ProgressDialog progressDialog;

    CollageAdapter collageAdapter;
    FilterAdapter filterAdapter;

    /**
     * Rounded wrappers, one per cell, that take the corner radius and, when collageType is 1, the
     * margin.
     */
    RoundedCornerLayout[] roundedLayouts;
    ArrayList collages = new ArrayList();
    ArrayList filters = new ArrayList();
    int selectedFilter = 0;
    /**
     * These three id arrays are parallel and hold nine entries each. Cell i of every collage
     * layout must use the i-th id of each array, and imageCount must not exceed nine.
     */
    int[] roundedLayoutIds = {R.id.roundedOne, R.id.roundedTwo, R.id.roundedThree, R.id.roundedFour, R.id.roundedFive, R.id.roundedSix, R.id.roundedSeven, R.id.roundedEight, R.id.roundedNine};
    int[] relativeLayoutIds = {R.id.cellOne, R.id.cellTwo, R.id.cellThree, R.id.cellFour, R.id.cellFive, R.id.cellSix, R.id.cellSeven, R.id.cellEight, R.id.cellNine};
    int[] imageViewIds = {R.id.imgOne, R.id.imgTwo, R.id.imgThree, R.id.imgFour, R.id.imgFive, R.id.imgSix, R.id.imgSeven, R.id.imgEight, R.id.imgNine};
    /**
     * Layout resource of the current grid, taken from the chosen Collage entry and inflated by
     * buildCollageViews.
     */
    int collageLayoutId;
    /**
     * Grid type from the Collage entry. Type 1 means margins are set on each rounded cell's
     * LinearLayout params; any other value means padding on the cell's RelativeLayout.
     */
    int collageType;

    /**
     * Corner radius applied to every rounded cell; it changes with the corner seek bar and is
     * re-applied when the grid is rebuilt.
     */
    int cornerRadius = 10;
    /**
     * Static so the static addDrawableSticker can reach the sticker surface of the current screen.
     * It is reassigned in initializeViews each time the activity is created.
     */
    public static StickerView stickerView;
    TextView toolTitle;
    LinearLayout mainPanel;
    RecyclerView ratioRecycler;
    LinearLayout textEditorLayout;
    LinearLayoutManager ratioLayoutManager;
    RecyclerView patternRecycler;
    RecyclerView gradientRecycler;
    /**
     * Static hand-off for the crop flow: the crop button stores the tapped cell's bitmap here, and
     * the request-4 result puts the value found here back into that cell.
     */
    public static Bitmap cropBitmap;
    LinearLayout closeLayout;
    /**
     * Margin applied around each cell by applyMargin; its starting value 6 equals defaultPadding,
     * so a fresh grid looks the same before and after applyMargin.
     */
    int marginSize = 6;
    Button downloadButton;
    GradientAdapter gradientAdapter;
    LinearLayoutManager gradientLayoutManager;
    ArrayList gradientNames = new ArrayList();
    LinearLayoutManager shadeLayoutManager;
    RecyclerView shadeColorRecycler;
    Button tabButtonOne;
    Button tabButtonTwo;
    Button tabButtonThree;
    ColorAdapter solidColorAdapter;
    RecyclerView solidColorRecycler;
    ColorAdapter shadeColorAdapter;

    RelativeLayout stickerPagerLayout;
    RelativeLayout noStickersLayout;
    LinearLayout colorPanel;
    LinearLayout gradientPanel;
    LinearLayoutManager solidColorLayoutManager;
    ArrayList solidColors = new ArrayList();
    ArrayList shadeColors = new ArrayList();
    LinearLayoutManager collageLayoutManager;
    LinearLayoutManager stickerLayoutManager;
    StickerAdapter stickerAdapter;
    CircleIndicator pageIndicator;
    ArrayList patternNames = new ArrayList();
    PatternAdapter patternAdapter;
    LinearLayoutManager filterLayoutManager;
    LinearLayoutManager patternLayoutManager;
    /**
     * Position of the last tapped pattern in patternNames; the adapter's selection is set from the
     * same position.
     */
    int selectedPatternIndex;
    /**
     * Last gradient or pattern background. onCollageSelected reuses it when backgroundType is 1.
     */
    BitmapDrawable backgroundDrawable;
    /**
     * Position in RateUsHelper.selectedItems of the sticker pack last loaded. It is sent to the
     * download screen and reloaded after that screen returns.
     */
    int selectedStickerPosition;
    /**
     * Directory name of the loaded sticker pack, read from its StickerData and passed to the
     * download screen.
     */
    String stickerDirectoryName;
    RatioAdapter ratioAdapter;
    ArrayList ratios = new ArrayList();
    RelativeLayout backgroundPanel;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    InputMethodManager inputMethodManager;
    EditText textInput;
    SmartTabLayout toolTabs;
    CustomViewPager editorPager;
    TextStickerItem newTextSticker;
    LinearLayout toolPanel;
    RecyclerView collageRecycler;
    RecyclerView stickerRecycler;
    RecyclerView filterRecycler;
    LinearLayout canvasFrame;
    RelativeLayout rootLayout;
    LinearLayout.LayoutParams canvasLayoutParams;
    LinearLayout gridContainer;
    int screenHeight;
    int screenWidth;
    LinearLayout tabLayout;
    ImageView tabIconOne;
    ImageView tabIconTwo;
    ImageView tabIconThree;
    int paddingSize = 6;
    CustomTextView labelOne;
    CustomTextView labelTwo;
    CustomTextView labelThree;
    ViewPager stickerViewPager;
    StickerPagerAdapter stickerPagerAdapter;
    /**
     * 0 means the canvas background is backgroundColor and 1 means it is backgroundDrawable. Color
     * clicks write 0 and gradient or pattern clicks write 1.
     */
    int backgroundType = 0;
    /**
     * Last chosen solid or shade color; white until the user picks one.
     */
    int backgroundColor = Color.parseColor("#ffffff");
    LinearLayout canvasContainer;
    View collageView;
    /**
     * Cell that menu actions, filters, picker results and crop results apply to. showImageMenu
     * sets it from the tapped view's id.
     */
    int selectedImageIndex;
    /**
     * Decoded bitmap per cell, kept unfiltered: filters are drawn from these, while rotate and
     * flip change both the view and the entry here.
     */
    ArrayList bitmaps;
    private AssetManager assetManager;

    /**
     * Image views of the current grid, indexed like selectedImages; rebuilt on every grid change.
     */
    PorterShapeImageView[] shapeImageViews;
    /**
     * Per-cell integer state reset to 0 when a cell is built or its image is replaced or cropped.
     */
    int[] imageStates;


    /**
     * Path returned by ImageSaver for the last save. The share screen gets it either directly or
     * after the interstitial is dismissed.
     */
    String savedImagePath = "";
    /**
     * Loaded interstitial, or null when none is ready. saveCollage opens the share screen directly
     * when this is null.
     */
    private InterstitialAd interstitialAd;
    SeekBar seekBarPadding;
    SeekBar seekBarCorner;
    SeekBar seekBarMargin;
    /**
     * LinearLayout params of each rounded cell, filled only when collageType is 1, so applyMargin
     * can change margins in place.
     */
    LinearLayout.LayoutParams[] cellLayoutParams;


    /**
     * Text sticker the editor is bound to: the "done" action updates this sticker when it is set
     * and creates a new one when it is null.
     */
    TextStickerItem currentTextSticker = null;

    /**
     * Lets code outside this activity add a drawable sticker; it needs initializeViews to have
     * assigned stickerView first.
     */
    public static void addDrawableSticker(Drawable drawable) {
        stickerView.addSticker(new DrawableStickerItem(drawable));
    }


    /**
     * Stores the padding and applies it on all four sides of the canvas container.
     */
    private void setCanvasPadding(int padding) {
        paddingSize = padding;

        try {
            // The container exists only after buildCollageViews runs when the load task finishes.
            // Until then, only the value is stored, and buildCollageViews applies it later.
            if (canvasContainer != null) {
                canvasContainer.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sticker images of the loaded pack. If loading a pack throws, it keeps the previous pack's
     * list.
     */
    ArrayList stickerItems = new ArrayList();


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Sets the status and navigation bar colors before the content view is attached; the root
        // view then gets the window insets.
        EdgeToEdgeHelper.applySystemBarColors(this, getColor(R.color.statusBarColorNewHome), getColor(R.color.statusBarColorNavigationNewHome));
        setContentView(R.layout.activity_collage);

        EdgeToEdgeHelper.applyWindowInsets(findViewById(R.id.collageRootLayout));

        assetManager = getAssets();

        setupToolbar();

        // initializeViews has to come before the load task, because it fills selectedImages and
        // imageCount, which the task reads.
        initializeViews();

        // Both dialogs are created before the task starts because its onPreExecute shows
        // gridDialog at once.
        gridDialog = new SpotsDialog(this, "Please Wait Create Grid...", R.style.Custom);
        adsDialog = new SpotsDialog(this, "Showing ADS...", R.style.Custom);


        // onPostExecute runs later on the main thread, after onCreate has returned, so the
        // recyclers and tabs set up below already exist when the grid is built.
        new LoadCollageTask().execute(new Void[0]);

        setupAdapters();

        setupClickListeners();


        setupToolTabs();


        // The flag is static and outlives this activity. Clearing it makes the TEXT tab start with
        // an empty editor on a new screen.
        StickerView.textStickerAdded = false;
        setupEditorTabs();


        // The interstitial is requested only when RateUsManager allows ads; otherwise saving goes
        // straight to the share screen.
        if (RateUsManager.getInstance(this).canRequestAds()) {
            loadInterstitialAd();
        }
    }

    /**
     * Returns the index of the first cell whose path equals the given path, and 0 when none
     * does.
     */
    private int indexOfImage(String path) {
        // Only the first imageCount paths are compared. If two cells hold the same path, both
        // resolve to the first of them. A null entry in the list makes equals throw.
        for (int i = 0; i < imageCount; i++) {
            if (((String) selectedImages.get(i)).equals(path)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Connects the save button, the background pickers, the ratio list and the three background
     * sub-tabs to their handlers.
     */
    private void setupClickListeners() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCollage();
            }
        });


        // A solid color is applied to the canvas at once and stored as backgroundColor, with
        // backgroundType 0, so a grid rebuild can apply it again.
        solidColorRecycler.addOnItemTouchListener(new ItemClickAdapter(hostActivity, new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                canvasContainer.setBackgroundColor(
                        ((Integer) solidColors.get(position)).intValue());
                solidColorAdapter.setSelection(position);
                backgroundType = 0;
                backgroundColor = ((Integer) solidColors.get(position)).intValue();
                // For white and black the shade row is left as it was. Any other color swaps in
                // the shade list for that position with a new adapter.
                if (((Integer) solidColors.get(position)).intValue() != Color.parseColor("#ffffff") && ((Integer) solidColors.get(position)).intValue() != Color.parseColor("#000000")) {
                    shadeColors = NetworkUtils.getShadeList(position);
                    shadeColorAdapter = new ColorAdapter(hostActivity, shadeColors);
                    shadeColorRecycler.setAdapter(shadeColorAdapter);
                }

            }
        }));
        // A shade applies exactly like a solid color but leaves the solid row's selection
        // untouched.
        shadeColorRecycler.addOnItemTouchListener(new ItemClickAdapter(hostActivity, new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                backgroundType = 0;
                backgroundColor = ((Integer) shadeColors.get(position)).intValue();
                canvasContainer.setBackgroundColor(((Integer) shadeColors.get(position)).intValue());
                shadeColorAdapter.setSelection(position);
            }
        }));
        // Gradients are decoded from the "gradient" asset folder by name at that position and
        // stretched over the canvas. backgroundType 1 tells a later grid rebuild to reuse
        // backgroundDrawable.
        gradientRecycler.addOnItemTouchListener(new ItemClickAdapter(hostActivity, new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                backgroundType = 1;
                InputStream inputStream = null;
                try {
                    inputStream = assetManager.open("gradient/" + ((String) gradientNames.get(position)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap decodedBitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                backgroundDrawable = new BitmapDrawable(CollageActivity.this.getResources(), decodedBitmap);
                canvasContainer.setBackground(backgroundDrawable);
                // The gradient adapter takes the selected position as a string, then redraws all
                // items so the highlight moves.
                gradientAdapter.setSelectedName(String.valueOf(position));
                gradientAdapter.notifyDataSetChanged();
            }
        }));
        // Patterns come from the "patternimages" assets and differ from gradients in that the
        // drawable is tiled in both directions instead of stretched.
        patternRecycler.addOnItemTouchListener(new ItemClickAdapter(hostActivity, new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                backgroundType = 1;
                InputStream inputStream = null;
                try {
                    inputStream = assetManager.open("patternimages/" + ((String) patternNames.get(position)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap decodedBitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                backgroundDrawable = new BitmapDrawable(CollageActivity.this.getResources(), decodedBitmap);
                backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                canvasContainer.setBackground(backgroundDrawable);
                selectedPatternIndex = position;
                patternAdapter.setSelection(position);
                patternAdapter.notifyDataSetChanged();
            }
        }));
        // A ratio tap resizes the canvas frame through applyRatio and moves the highlight to the
        // tapped item.
        ratioRecycler.addOnItemTouchListener(new ItemClickAdapter(hostActivity, new ItemClickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                applyRatio(position);
                ratioAdapter.setSelection(position);
                ratioAdapter.notifyDataSetChanged();
            }
        }));
        // The three buttons act as a segmented control: the tapped one gets the filled left style
        // and white text. Its panel slides in only if one of the other two panels is visible;
        // tapping the button of the panel already shown changes only the styling.
        tabButtonOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabButtonOne.setBackgroundResource(R.drawable.color_tab_left);
                tabButtonOne.setTextColor(getResources().getColor(R.color.colorWhite));
                tabButtonTwo.setBackgroundResource(R.drawable.color_tab_mid);
                tabButtonTwo.setTextColor(getResources().getColor(R.color.colorBlack));
                tabButtonThree.setBackgroundResource(R.drawable.color_tab_mid);
                tabButtonThree.setTextColor(getResources().getColor(R.color.colorBlack));
                if (colorPanel.getVisibility() == View.VISIBLE) {
                    colorPanel.startAnimation(slideOutAnimation);
                    colorPanel.setVisibility(View.GONE);
                    mainPanel.startAnimation(slideInAnimation);
                    mainPanel.setVisibility(View.VISIBLE);
                } else if (gradientPanel.getVisibility() == View.VISIBLE) {
                    gradientPanel.startAnimation(slideOutAnimation);
                    gradientPanel.setVisibility(View.GONE);
                    mainPanel.startAnimation(slideInAnimation);
                    mainPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        // Second segment: shows colorPanel in place of whichever of mainPanel or gradientPanel is
        // visible.
        tabButtonTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabButtonTwo.setBackgroundResource(R.drawable.color_tab_left);
                tabButtonTwo.setTextColor(getResources().getColor(R.color.colorWhite));
                tabButtonOne.setBackgroundResource(R.drawable.color_tab_mid);
                tabButtonOne.setTextColor(getResources().getColor(R.color.colorBlack));
                tabButtonThree.setBackgroundResource(R.drawable.color_tab_mid);
                tabButtonThree.setTextColor(getResources().getColor(R.color.colorBlack));
                if (mainPanel.getVisibility() == View.VISIBLE) {
                    mainPanel.startAnimation(slideOutAnimation);
                    mainPanel.setVisibility(View.GONE);
                    colorPanel.startAnimation(slideInAnimation);
                    colorPanel.setVisibility(View.VISIBLE);
                } else if (gradientPanel.getVisibility() == View.VISIBLE) {
                    gradientPanel.startAnimation(slideOutAnimation);
                    gradientPanel.setVisibility(View.GONE);
                    colorPanel.startAnimation(slideInAnimation);
                    colorPanel.setVisibility(View.VISIBLE);
                }
            }
        });
        // Third segment: shows gradientPanel in place of whichever of mainPanel or colorPanel is
        // visible.
        tabButtonThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabButtonThree.setBackgroundResource(R.drawable.color_tab_left);
                tabButtonThree.setTextColor(getResources().getColor(R.color.colorWhite));
                tabButtonOne.setBackgroundResource(R.drawable.color_tab_mid);
                tabButtonOne.setTextColor(getResources().getColor(R.color.colorBlack));
                tabButtonTwo.setBackgroundResource(R.drawable.color_tab_mid);
                tabButtonTwo.setTextColor(getResources().getColor(R.color.colorBlack));
                if (mainPanel.getVisibility() == View.VISIBLE) {
                    mainPanel.startAnimation(slideOutAnimation);
                    mainPanel.setVisibility(View.GONE);
                    gradientPanel.startAnimation(slideInAnimation);
                    gradientPanel.setVisibility(View.VISIBLE);
                } else if (colorPanel.getVisibility() == View.VISIBLE) {
                    colorPanel.startAnimation(slideOutAnimation);
                    colorPanel.setVisibility(View.GONE);
                    gradientPanel.startAnimation(slideInAnimation);
                    gradientPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Requests one interstitial for the save flow. Once loaded, the ad is kept in the field;
     * dismissing it clears the field and opens the share screen with savedImagePath, so each
     * loaded ad is shown at most once.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.full_ad_unit_save),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The callback parameter has the same name as the field, so the field is
                        // reached through CollageActivity.this.
                        CollageActivity.this.interstitialAd = interstitialAd;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                CollageActivity.this.interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                                try {
                                    Intent intent = new Intent(hostActivity, PhotoShareActivity.class);
                                    intent.putExtra(RateUsHelper.storePathKey, savedImagePath);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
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
                        // A failed load leaves the field null, which makes saveCollage open the
                        // share screen without an ad.
                        CollageActivity.this.interstitialAd = null;
                    }
                });
    }

    /**
     * Starts picking one image to replace the selected cell. API 33 and later uses the system
     * photo picker through singlePickLauncher; earlier versions go through PermissionRequester,
     * whose result arrives at multiPickLauncher.
     */
    private void pickImage() {

        if (Build.VERSION.SDK_INT >= 33) {
            singlePickLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());

        } else {
            PermissionRequester.openImagePicker(
                    permissionRequestCodeValue,
                    1,
                    1,
                    1,
                    getString(R.string.photo_picker),
                    this, multiPickLauncher);
        }
    }

    /**
     * Request code taken from RequestCodes.next() when the activity is constructed and handed to
     * PermissionRequester in pickImage.
     */
    private int permissionRequestCodeValue = RequestCodes.next();

    /**
     * Looks up and configures the views, reads the image list from the intent, and sizes the
     * canvas frame to a square as wide as the screen.
     */
    private void initializeViews() {
        saveButton = (Button) findViewById(R.id.savebtn);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        // The intent must carry the "selectedImgList" extra; a missing extras bundle makes
        // getExtras return null and this line throw. The size of this list sets imageCount.
        selectedImages = getIntent().getExtras().getStringArrayList("selectedImgList");
        imageCount = selectedImages.size();

        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_down);
        rootLayout = (RelativeLayout) findViewById(R.id.rootlayout);
        canvasFrame = (LinearLayout) findViewById(R.id.canvasFrame);
        gridContainer = (LinearLayout) findViewById(R.id.gridContainer);
        canvasLayoutParams = (LinearLayout.LayoutParams) canvasFrame.getLayoutParams();
        // Start with a square canvas as wide as the screen, the same size applyRatio gives for
        // position 0; for example 1080 by 1080 on a 1080-pixel-wide display.
        canvasLayoutParams.width = screenWidth;
        canvasLayoutParams.height = screenWidth;
        stickerView = (StickerView) findViewById(R.id.sticker_panel);
        toolPanel = (LinearLayout) findViewById(R.id.toolPanel);
        collageRecycler = (RecyclerView) findViewById(R.id.collageRecycler);
        stickerRecycler = (RecyclerView) findViewById(R.id.stickerRecycler);
        filterRecycler = (RecyclerView) findViewById(R.id.filterRecycler);
        solidColorRecycler = (RecyclerView) findViewById(R.id.colorRecycler);
        shadeColorRecycler = (RecyclerView) findViewById(R.id.shadeRecycler);
        gradientRecycler = (RecyclerView) findViewById(R.id.gradientRecycler);
        patternRecycler = (RecyclerView) findViewById(R.id.patternRecycler);
        ratioRecycler = (RecyclerView) findViewById(R.id.ratioRecycler);
        // Every picker row scrolls horizontally, each with its own layout manager, since a
        // RecyclerView cannot share one.
        collageLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        stickerLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        filterLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        solidColorLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        shadeLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        gradientLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        patternLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        ratioLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false);
        collageRecycler.setLayoutManager(collageLayoutManager);
        stickerRecycler.setLayoutManager(stickerLayoutManager);
        filterRecycler.setLayoutManager(filterLayoutManager);
        solidColorRecycler.setLayoutManager(solidColorLayoutManager);
        shadeColorRecycler.setLayoutManager(shadeLayoutManager);
        gradientRecycler.setLayoutManager(gradientLayoutManager);
        patternRecycler.setLayoutManager(patternLayoutManager);
        ratioRecycler.setLayoutManager(ratioLayoutManager);
        // The background panel and its color and gradient sub-panels start hidden, so mainPanel is
        // the one shown when the panel opens.
        backgroundPanel = (RelativeLayout) findViewById(R.id.backgroundTab);
        backgroundPanel.setVisibility(View.GONE);
        mainPanel = (LinearLayout) findViewById(R.id.mainPanel);
        colorPanel = (LinearLayout) findViewById(R.id.colorPanel);
        colorPanel.setVisibility(View.GONE);
        gradientPanel = (LinearLayout) findViewById(R.id.gradientPanel);
        gradientPanel.setVisibility(View.GONE);
        tabButtonOne = (Button) findViewById(R.id.btnOne);
        tabButtonTwo = (Button) findViewById(R.id.btnTwo);
        tabButtonThree = (Button) findViewById(R.id.btnThree);
        tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
        tabIconOne = (ImageView) findViewById(R.id.tabIconOne);
        tabIconTwo = (ImageView) findViewById(R.id.tabIconTwo);
        tabIconThree = (ImageView) findViewById(R.id.tabIconThree);
        // The three slider tab icons and the close button are handled in this activity's onClick.
        tabIconThree.setOnClickListener(this);
        tabIconTwo.setOnClickListener(this);
        tabIconOne.setOnClickListener(this);
        seekBarPadding = (SeekBar) findViewById(R.id.seekBarPadding);
        seekBarCorner = (SeekBar) findViewById(R.id.seekBarCorner);
        seekBarMargin = (SeekBar) findViewById(R.id.seekBarMargin);
        labelOne = (CustomTextView) findViewById(R.id.labelOne);
        labelTwo = (CustomTextView) findViewById(R.id.labelTwo);
        labelThree = (CustomTextView) findViewById(R.id.labelThree);
        // All three seek bars report to onProgressChanged, which tells them apart by id.
        seekBarPadding.setOnSeekBarChangeListener(this);
        seekBarCorner.setOnSeekBarChangeListener(this);
        seekBarMargin.setOnSeekBarChangeListener(this);
        closeLayout = (LinearLayout) findViewById(R.id.btnPanelClose);
        toolTitle = (TextView) findViewById(R.id.toolTitle);
        closeLayout.setOnClickListener(this);
        progressDialog = new ProgressDialog(hostActivity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        downloadButton = (Button) findViewById(R.id.downloadBtn);
        stickerViewPager = (ViewPager) findViewById(R.id.stickerPager);
        pageIndicator = (CircleIndicator) findViewById(R.id.pageIndicator);
        stickerPagerLayout = (RelativeLayout) findViewById(R.id.stickerPagerLayout);
        noStickersLayout = (RelativeLayout) findViewById(R.id.noStickersLayout);


        // The sticker surface starts white and unlocked, and is constrained; saveCollage locks it
        // only while it captures.
        rootLayout.setVisibility(View.VISIBLE);
        stickerView.setBackgroundColor(Color.WHITE);
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        toolPanel.setVisibility(View.GONE);
        stickerPagerLayout.setVisibility(View.GONE);
        imageMenuLayout = (LinearLayout) findViewById(R.id.imageMenuLayout);


        // Sticker download needs a network connection. The download screen returns with request
        // code 9, and onActivityResult then reloads the pack at selectedStickerPosition.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(CollageActivity.this)) {
                    Intent intent = new Intent(CollageActivity.this, StickerDownloadActivity.class);
                    intent.putExtra("stickerdirectoryname", stickerDirectoryName);
                    intent.putExtra("stickerDirectoryposition", selectedStickerPosition);
                    startActivityForResult(intent, 9);
                    return;
                }
                Toast.makeText(CollageActivity.this, "Please check your internet connection !", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills every picker row with its data and adapter. Filters, colors, shades and ratios come
     * from NetworkUtils; gradient and pattern names are the file names in their asset folders.
     */
    private void setupAdapters() {
        filters = NetworkUtils.getFilterList();
        filterAdapter = new FilterAdapter(hostActivity, filters);


        filterRecycler.setAdapter(filterAdapter);
        // The sticker row shows RateUsHelper.selectedItems, the same list loadStickerPack reads a
        // pack's directory from.
        stickerAdapter = new StickerAdapter(hostActivity, RateUsHelper.selectedItems);
        stickerRecycler.setAdapter(stickerAdapter);
        solidColors = NetworkUtils.getColorList();
        // The shade row starts with the shades for position 0, and the solid row starts with
        // position 19 highlighted.
        shadeColors = NetworkUtils.getShadeList(0);
        solidColorAdapter = new ColorAdapter(hostActivity, solidColors);
        solidColorAdapter.setSelection(19);
        solidColorRecycler.setAdapter(solidColorAdapter);
        shadeColorAdapter = new ColorAdapter(hostActivity, shadeColors);
        shadeColorRecycler.setAdapter(shadeColorAdapter);
        gradientNames = NetworkUtils.getAssetFileNames(hostActivity, "gradient");
        gradientAdapter = new GradientAdapter(hostActivity, gradientNames);
        gradientRecycler.setAdapter(gradientAdapter);
        patternNames = NetworkUtils.getAssetFileNames(hostActivity, "patternimages");
        patternAdapter = new PatternAdapter(hostActivity, patternNames);
        patternRecycler.setAdapter(patternAdapter);
        ratios.clear();
        ratios = NetworkUtils.getRatioList();
        ratioAdapter = new RatioAdapter(hostActivity, ratios);
        ratioRecycler.setAdapter(ratioAdapter);
    }

    /**
     * Builds the five-page text editor and its tab strip, and binds sticker taps on text stickers
     * back to the editor.
     */
    private void setupEditorTabs() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        textInput = (EditText) findViewById(R.id.text1);
        textEditorLayout = (LinearLayout) findViewById(R.id.editorPanel);
        ViewGroup tabContainer = (ViewGroup) findViewById(R.id.tab3);
        // The tab strip layout is inflated into the tab3 container, and the pager and strip are
        // then found inside it.
        tabContainer.addView(LayoutInflater.from(this).inflate(R.layout.text_editor_tabs, tabContainer, false));
        editorPager = (CustomViewPager) findViewById(R.id.editorPager);
        SmartTabLayout smartTabLayout = (SmartTabLayout) findViewById(R.id.editorTabs);
        smartTabLayout.setDividerColors(ContextCompat.getColor(hostActivity, R.color.tab_divider));
        // Swiping is turned off, so pages change only through the tabs or through code.
        editorPager.setPagingEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(smartTabLayout.getContext());
        // Custom tab views for five pages: back, keyboard, style, color and advance. Page 0 shows
        // only an icon; any other position throws, so the tab count has to match the five pages
        // added below.
        smartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup viewGroup, int position, PagerAdapter pagerAdapter) {
                View view = inflater.inflate(R.layout.custom_tab_icon, viewGroup, false);
                ImageView imageView = (TintableImageView) view.findViewById(R.id.custom_tab_icon);
                TextView textView = (TextView) view.findViewById(R.id.custom_tab_text);
                switch (position) {
                    case 0:
                        imageView.setImageResource(R.drawable.ic_back);
                        textView.setVisibility(View.GONE);
                        break;
                    case 1:
                        imageView.setImageResource(R.drawable.ic_write);
                        textView.setText("Keyboard");
                        break;
                    case 2:
                        imageView.setImageResource(R.drawable.ic_pencil);
                        textView.setText("Style");
                        break;
                    case 3:
                        imageView.setImageResource(R.drawable.ic_brush);
                        textView.setText("Color");
                        break;
                    case 4:
                        imageView.setImageResource(R.drawable.ic_advance);
                        textView.setText("Advance");
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return view;
            }
        });
        FragmentPagerItems itemsBuilder = new FragmentPagerItems(hostActivity);
        // The five pages use the same fragment class; each page's role comes from its position in
        // the tab strip.
        itemsBuilder.add(FragmentPagerItem.of("Fragment_Text", TextEditorUtils.class));
        itemsBuilder.add(FragmentPagerItem.of("Fragment_Text", TextEditorUtils.class));
        itemsBuilder.add(FragmentPagerItem.of("Fragment_Text", TextEditorUtils.class));
        itemsBuilder.add(FragmentPagerItem.of("Fragment_Text", TextEditorUtils.class));
        itemsBuilder.add(FragmentPagerItem.of("Fragment_Text", TextEditorUtils.class));
        FragmentPagerItemAdapter editorPagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), itemsBuilder);
        editorPager.setAdapter(editorPagerAdapter);
        smartTabLayout.setViewPager(editorPager);
        // The editor opens on page 2, the style page, not the keyboard page.
        editorPager.setCurrentItem(2, true);
        editorPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The soft keyboard is shown only while page 1 is selected and hidden on every
                // other page. Selecting page 0 closes the editor and clears the TEXT tool tab.
                if (position == 1) {
                    TextEditorUtils.showKeyboard(inputMethodManager, textInput);
                } else {
                    TextEditorUtils.hideKeyboard(inputMethodManager, textInput);
                }
                if (position == 0) {
                    toolTabs.getTabAt(4).setSelected(false);
                    hideTextEditor();
                }
            }
        });
        // A tap on a text sticker binds the editor to it and copies its text, typeface, color and
        // alpha into the input. Deleting any text sticker unbinds the editor, so the next "done"
        // creates a new one.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerClicked(StickerItem stickerItem) {
                if (stickerItem instanceof TextStickerItem) {
                    currentTextSticker = (TextStickerItem) stickerItem;
                    textEditorLayout.setVisibility(View.VISIBLE);
                    textInput.setText(currentTextSticker.getText().toString());
                    textInput.setTypeface(currentTextSticker.getTypeface());
                    textInput.setTextColor(currentTextSticker.getTextColor());
                    textInput.getPaint().setAlpha(currentTextSticker.getTextAlpha());
                    editorPager.setCurrentItem(2, true);
                }
            }

            @Override
            public void onStickerDeleted(StickerItem stickerItem) {
                if (stickerItem instanceof TextStickerItem) {
                    currentTextSticker = null;
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerDragFinished(StickerItem stickerItem) {
            }

            @Override
            public void onStickerZoomFinished(StickerItem stickerItem) {
            }

            @Override
            public void onStickerDoubleTapped(StickerItem stickerItem) {
                if (stickerItem instanceof TextStickerItem) {
                    // Double-tapping a text sticker only brings it into focus; it does not open
                    // the editor.
                    stickerView.focusSticker(stickerItem);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerFlipped(StickerItem stickerItem) {
            }
        });
    }

    /**
     * Uses the layout's toolbar as the action bar, with an up arrow that onOptionsItemSelected
     * sends to onBackPressed.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText("Collage");
    }

    /**
     * Builds the six-tab tool strip: GRID, ADJUST, BG, STICKER, TEXT and RATIO. The pages are
     * empty fragments, and each tab only switches panels.
     */
    private void setupToolTabs() {
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.tab2);
        viewGroup.addView(LayoutInflater.from(this).inflate(R.layout.collage_tool_tabs, viewGroup, false));
        CustomViewPager customViewPager = (CustomViewPager) findViewById(R.id.pager2);
        toolTabs = (SmartTabLayout) findViewById(R.id.tabs2);
        // The tool pager cannot be swiped; only tab clicks, handled below, change what is shown.
        customViewPager.setPagingEnabled(false);
        toolTabs.setDividerColors(ContextCompat.getColor(hostActivity, R.color.overlayColor));
        LayoutInflater inflater = LayoutInflater.from(toolTabs.getContext());
        toolTabs.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup viewGroup, int position, PagerAdapter pagerAdapter) {
                View view = inflater.inflate(R.layout.simple_custom_tab, viewGroup, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.aurora_iv);
                TextView textView = (TextView) view.findViewById(R.id.tvcat);
                switch (position) {
                    case 0:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid));
                        textView.setText("GRID");
                        break;
                    case 1:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_brightness));
                        textView.setText("ADJUST");
                        break;
                    case 2:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_bgicon));
                        textView.setText("BG");
                        break;
                    case 3:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_sticker));
                        textView.setText("STICKER");
                        break;
                    case 4:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_text));
                        textView.setText("TEXT");
                        break;
                    case 5:
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_ratio));
                        textView.setText("RATIO");
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return view;
            }
        });
        FragmentPagerItems itemsBuilder = new FragmentPagerItems(hostActivity);
        itemsBuilder.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        itemsBuilder.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        itemsBuilder.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        itemsBuilder.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        itemsBuilder.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        itemsBuilder.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        FragmentPagerItemAdapter toolPagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), itemsBuilder);
        customViewPager.setAdapter(toolPagerAdapter);
        toolTabs.setViewPager(customViewPager);
        // The strip and tab 0 start unselected, so the first tap on any tool opens its panel.
        toolTabs.setSelected(false);
        toolTabs.getTabAt(0).setSelected(false);
        toolTabs.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int i) {
                // Each tool tab acts as a toggle through its own selected state: a tap on a
                // selected tab hides every panel and unselects it, and a tap on an unselected one
                // selects it and opens its panel. Only the tapped tab's state changes; the other
                // tabs keep theirs.
                switch (i) {
                    case 0:
                        if (toolTabs.getTabAt(i).isSelected()) {
                            setPanelVisibilities(
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt);
                            toolPanel.setVisibility(View.GONE);
                            toolTabs.getTabAt(i).setSelected(false);
                            return;
                        }
                        toolTabs.getTabAt(i).setSelected(true);
                        // GRID shows only the collage layout row in the tool panel and hides the
                        // sticker pager and the no-stickers notice.
                        setPanelVisibilities(RateUsHelper.visibilityOnAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt);
                        toolTitle.setText("COLLAGE");
                        toolPanel.startAnimation(slideInAnimation);
                        toolPanel.setVisibility(View.VISIBLE);
                        stickerPagerLayout.setVisibility(View.GONE);
                        noStickersLayout.setVisibility(View.GONE);
                        return;
                    case 1:
                        if (toolTabs.getTabAt(i).isSelected()) {
                            setPanelVisibilities(
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt);
                            toolPanel.setVisibility(View.GONE);
                            toolTabs.getTabAt(i).setSelected(false);
                            return;
                        }
                        toolTabs.getTabAt(i).setSelected(true);
                        // ADJUST shows the slider tab layout holding the padding, corner and
                        // margin seek bars.
                        setPanelVisibilities(RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOnAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt);
                        toolTitle.setText("Adjust");
                        toolPanel.startAnimation(slideInAnimation);
                        toolPanel.setVisibility(View.VISIBLE);
                        stickerPagerLayout.setVisibility(View.GONE);
                        noStickersLayout.setVisibility(View.GONE);
                        return;
                    case 2:
                        if (toolTabs.getTabAt(i).isSelected()) {
                            setPanelVisibilities(
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt);
                            toolPanel.setVisibility(View.GONE);
                            toolTabs.getTabAt(i).setSelected(false);
                            return;
                        }
                        toolTabs.getTabAt(i).setSelected(true);
                        // BG differs from the other tools: it hides the tool panel and slides in
                        // the separate background panel.
                        setPanelVisibilities(RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOnAlt,
                                RateUsHelper.visibilityOffAlt);
                        toolPanel.startAnimation(slideOutAnimation);
                        toolPanel.setVisibility(View.GONE);
                        backgroundPanel.startAnimation(slideInAnimation);
                        backgroundPanel.setVisibility(View.VISIBLE);
                        stickerPagerLayout.setVisibility(View.GONE);
                        noStickersLayout.setVisibility(View.GONE);
                        return;
                    case 3:
                        if (toolTabs.getTabAt(i).isSelected()) {
                            setPanelVisibilities(
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt);
                            toolPanel.setVisibility(View.GONE);
                            toolTabs.getTabAt(i).setSelected(false);
                            return;
                        }
                        toolTabs.getTabAt(i).setSelected(true);
                        // STICKER shows the pack row; a pack's stickers appear only after a pack
                        // is tapped and loadStickerPack runs.
                        setPanelVisibilities(RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOnAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt);
                        toolTitle.setText("Stickers");
                        toolPanel.startAnimation(slideInAnimation);
                        toolPanel.setVisibility(View.VISIBLE);
                        stickerPagerLayout.setVisibility(View.GONE);
                        noStickersLayout.setVisibility(View.GONE);
                        return;
                    case 4:
                        // TEXT never stays selected. It closes all tool panels and opens the text
                        // editor, and if no text sticker has been added yet it resets the editor
                        // and unbinds it from any sticker.
                        toolTabs.getTabAt(i).setSelected(false);
                        setPanelVisibilities(
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt);
                        toolPanel.setVisibility(View.GONE);
                        stickerPagerLayout.setVisibility(View.GONE);
                        noStickersLayout.setVisibility(View.GONE);
                        textEditorLayout.setVisibility(View.VISIBLE);
                        if (!StickerView.textStickerAdded) {
                            TextEditorUtils.resetEditor(textInput, hostActivity);
                            currentTextSticker = null;
                            return;
                        }
                        return;
                    case 5:
                        if (toolTabs.getTabAt(i).isSelected()) {
                            setPanelVisibilities(
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt,
                                    RateUsHelper.visibilityOffAlt);
                            toolPanel.setVisibility(View.GONE);
                            toolTabs.getTabAt(i).setSelected(false);
                            return;
                        }
                        toolTabs.getTabAt(i).setSelected(true);
                        // RATIO shows the ratio row, whose taps resize the canvas through
                        // applyRatio.
                        setPanelVisibilities(RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOnAlt);
                        toolTitle.setText("Ratio");
                        toolPanel.startAnimation(slideInAnimation);
                        toolPanel.setVisibility(View.VISIBLE);
                        stickerPagerLayout.setVisibility(View.GONE);
                        noStickersLayout.setVisibility(View.GONE);
                        return;
                    default:
                        return;
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 4:
                // The crop result is whatever bitmap the static cropBitmap holds now; it replaces
                // both the shown image and the stored bitmap of the selected cell.
                if (cropBitmap != null) {
                    shapeImageViews[selectedImageIndex].setImageBitmap(cropBitmap);
                    imageStates[selectedImageIndex] = 0;
                    bitmaps.set(selectedImageIndex, cropBitmap);
                    break;
                }
                break;
            case 9:
                loadStickerPack(selectedStickerPosition);
                break;
            // Loads the selected cell's bitmap from RateUsHelper.selectedPath and, once it
            // decodes, writes that path into the cell's slot.
            case 259:
                try {
                    Bitmap bitmap =
                            new ImageLoader(this)
                                    .setQuality(0)
                                    .compressToBitmap(new File(RateUsHelper.selectedPath));
                    this.selectedImages.set(this.selectedImageIndex, RateUsHelper.selectedPath);

                    this.shapeImageViews[this.selectedImageIndex].setImageBitmap(bitmap);
                    this.imageStates[this.selectedImageIndex] = 0;
                    this.shapeImageViews[this.selectedImageIndex].setTag(
                            this.selectedImages.get(this.selectedImageIndex));

                    // bitmaps is updated as well, so later filters and flips start from the new
                    // image rather than the old one.
                    bitmaps.set(selectedImageIndex, bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Applies the same margin on all four sides of every cell. collageType decides where it goes:
     * layout margins on the rounded cell for type 1, padding on the cell container otherwise. It
     * needs buildCollageViews to have filled those arrays.
     */
    public void applyMargin(int margin) {
        marginSize = margin;
        for (int cell = 0; cell < imageCount; cell++) {
            if (collageType == 1) {
                cellLayoutParams[cell].setMargins(margin, margin, margin, margin);
                roundedLayouts[cell].setLayoutParams(cellLayoutParams[cell]);
            } else {
                relativeLayouts[cell].setPadding(margin, margin, margin, margin);
            }
        }
    }


    /**
     * Resizes the canvas frame to the chosen aspect ratio, always taking the screen width as the
     * longer side. With a 1080-pixel screen, positions 0 to 6 give 1080x1080, 864x1080, 1080x864,
     * 810x1080, 1080x810, 540x1080 and 1080x540. Any other position re-applies the current size.
     */
    public void applyRatio(int position) {
        switch (position) {
            case 0:
                canvasLayoutParams.width = screenWidth;
                canvasLayoutParams.height = screenWidth;
                break;
            case 1:
                canvasLayoutParams.width = (screenWidth * 4) / 5;
                canvasLayoutParams.height = screenWidth;
                break;
            case 2:
                canvasLayoutParams.width = screenWidth;
                canvasLayoutParams.height = (canvasLayoutParams.width * 4) / 5;
                break;
            case 3:
                canvasLayoutParams.width = (screenWidth * 3) / 4;
                canvasLayoutParams.height = screenWidth;
                break;
            case 4:
                canvasLayoutParams.width = screenWidth;
                canvasLayoutParams.height = (canvasLayoutParams.width * 3) / 4;
                break;
            case 5:
                canvasLayoutParams.width = screenWidth / 2;
                canvasLayoutParams.height = screenWidth;
                break;
            case 6:
                canvasLayoutParams.width = screenWidth;
                canvasLayoutParams.height = canvasLayoutParams.width / 2;
                break;
        }
        // The params object is the frame's own, but setting it again makes the frame lay itself
        // out with the new size.
        canvasFrame.setLayoutParams(canvasLayoutParams);
        canvasFrame.invalidate();
    }

    /**
     * Closes the text editor; the keyboard is hidden first only when the keyboard page is showing.
     * The pager is put back on page 2 so the next open starts on the style page.
     */
    public void hideTextEditor() {
        if (editorPager.getCurrentItem() == 1) {
            TextEditorUtils.hideKeyboard(inputMethodManager, textInput);
        }
        textEditorLayout.setVisibility(View.GONE);
        editorPager.setCurrentItem(2, true);
    }

    @Override
    public void onBackPressed() {
        if (stickerPagerLayout.getVisibility() == View.VISIBLE) {
            stickerPagerLayout.startAnimation(slideOutAnimation);
            stickerPagerLayout.setVisibility(View.GONE);
        } else if (noStickersLayout.getVisibility() == View.VISIBLE) {
            noStickersLayout.startAnimation(slideOutAnimation);
            noStickersLayout.setVisibility(View.GONE);
        } else if (toolPanel.getVisibility() == View.VISIBLE) {
            toolPanel.startAnimation(slideOutAnimation);
            // The tool panel becomes INVISIBLE here, not GONE, so it keeps its space in the
            // layout. All six tool tabs are unselected so the next tap on any tool opens it again.
            toolPanel.setVisibility(View.INVISIBLE);
            toolTabs.getTabAt(0).setSelected(false);
            toolTabs.getTabAt(1).setSelected(false);
            toolTabs.getTabAt(2).setSelected(false);
            toolTabs.getTabAt(3).setSelected(false);
            toolTabs.getTabAt(4).setSelected(false);
            toolTabs.getTabAt(5).setSelected(false);
        } else if (textEditorLayout.getVisibility() == View.VISIBLE) {
            toolTabs.getTabAt(4).setSelected(false);
            hideTextEditor();
        } else if (backgroundPanel.getVisibility() == View.VISIBLE) {
            backgroundPanel.startAnimation(slideOutAnimation);
            backgroundPanel.setVisibility(View.GONE);
            toolTabs.getTabAt(2).setSelected(false);
        } else if (imageMenuLayout.getVisibility() == View.VISIBLE) {
            imageMenuLayout.startAnimation(slideOutAnimation);
            imageMenuLayout.setVisibility(View.GONE);
        } else {
            // After a save the screen closes without asking. Otherwise a dialog offers to leave,
            // to stay, or to save, and saving opens the share screen while this screen stays open.
            if (isSaved) {
                finish();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        hostActivity, R.style.SaveDialog);
                builder.setTitle(getResources().getString(R.string.save_alert_title));
                builder.setMessage(getResources().getString(R.string.save_alert_body));
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setNeutralButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        saveCollage();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    /**
     * Decodes the cell bitmaps off the main thread, then builds the first grid on the main thread
     * while a blocking dialog is shown.
     */
    private class LoadCollageTask extends AsyncTask {
        private LoadCollageTask() {
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            loadBitmaps();
            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            collages.clear();
            // The collage list is picked by image count. Its first entry gives the starting layout
            // and type, so the list must not be empty for that count.
            collages = NetworkUtils.getCollageList(imageCount);


            collageAdapter = new CollageAdapter(hostActivity, collages);
            collageRecycler.setAdapter(collageAdapter);
            collageLayoutId = ((Collage) collages.get(0)).getLayout();
            collageType = ((Collage) collages.get(0)).getType();
            buildCollageViews();
            // The wait dialog is dismissed only after the grid views exist.
            RateUsHelper.dismissDialogSafely(gridDialog);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so no other input reaches the screen until the
            // bitmaps are decoded.
            gridDialog.setCancelable(false);
            gridDialog.setCanceledOnTouchOutside(false);
            gridDialog.show();
        }
    }


    /**
     * Runs on the AsyncTask worker thread. bitmaps gets one entry for each non-null path, in path
     * order: null for a file that does not decode, so its cell stays empty.
     */
    private void loadBitmaps() {
        // gpuImage is created here, on the worker thread. onFilterSelected uses it later, so
        // filters work only after this task has run.
        gpuImage = new GPUImage(hostActivity);
        bitmaps = new ArrayList(imageCount);
        for (int index = 0; index < imageCount; index++) {
            try {
                if (selectedImages.get(index) != null) {
                    // Each cell image is compressed to JPEG at quality 75 before it is kept in
                    // memory.
                    bitmaps.add(new ImageLoader(this)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setQuality(75)
                            .compressToBitmap(new File((String) selectedImages.get(index))));
                }
            } catch (IOException e) {
                e.printStackTrace();
                bitmaps.add(null);
            }
        }
    }


    /**
     * Registered in a field initializer so the registration happens before the activity starts, as
     * the Activity Result API requires. It handles the picker used below API 33.
     */
    private final ActivityResultLauncher<Intent> multiPickLauncher =

            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            List<MediaItem> mediaFiles =
                                    (List<MediaItem>) data.getSerializableExtra("data");

                            ArrayList<String> paths = new ArrayList<>();
                            for (MediaItem file : mediaFiles) {
                                paths.add(file.getPath());
                            }

                            // Only the first picked path is used, because a cell holds one image.
                            if (paths.size() >= 1) {

                                try {
                                    String path = (String) paths.get(0);
                                    // The path is stored in RateUsHelper.selectedPath before
                                    // decoding. The cell's path, view, state and bitmap change
                                    // only after the decode succeeds, so a failed decode leaves
                                    // the cell untouched.
                                    RateUsHelper.selectedPath = path;

                                    try {
                                        Bitmap bitmap =
                                                new ImageLoader(this)
                                                        .setQuality(0)
                                                        .compressToBitmap(new File(path));
                                        selectedImages.set(selectedImageIndex, path);

                                        shapeImageViews[selectedImageIndex].setImageBitmap(bitmap);
                                        imageStates[selectedImageIndex] = 0;
                                        shapeImageViews[selectedImageIndex].setTag(
                                                selectedImages.get(selectedImageIndex));
                                        bitmaps.set(selectedImageIndex, bitmap);

                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Exceptions other than IOException, such as a bad cast of the
                                    // extra, are logged and also reported to Crashlytics.
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }
                        }
                    }
            );


    /**
     * Reads the file path from the MediaStore DATA column of the first row. When the query returns
     * no cursor, no row or no such column, the uri's own path is used.
     */
    private String getPathFromUri(Uri uri) {
        ContentResolver contentResolver = getContentResolver();

        String filePath;
        Cursor cursor = contentResolver.query(uri, null, null, null, null);

        if (cursor == null) {
            filePath = uri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // moveToFirst is false for an empty result, and getColumnIndex gives -1 when the
            // column is missing; both cases fall back to the uri's path.
            filePath = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : uri.getPath();
            cursor.close();
        }

        return filePath;

    }


    /**
     * The system photo picker delivers a single Uri, or null when the user cancels, straight to
     * onSelectedImage.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> singlePickLauncher =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), this::onSelectedImage);

    /**
     * Converts the picked Uri to a file path and replaces the selected cell in the same way as
     * multiPickLauncher does.
     */
    private void onSelectedImage(Uri uri) {
        if (uri != null) {
            ArrayList<String> paths = new ArrayList<>();
            Log.d("PhotoPicker", "Selected URI: " + uri);
            paths.add(getPathFromUri(uri));

            // The list always holds exactly one path here. If that path is null, new File throws a
            // NullPointerException, which the outer catch logs and reports.
            if (paths.size() >= 1) {

                try {
                    String path = (String) paths.get(0);
                    RateUsHelper.selectedPath = path;

                    try {
                        Bitmap bitmap =
                                new ImageLoader(this)
                                        .setQuality(0)
                                        .compressToBitmap(new File(path));
                        selectedImages.set(selectedImageIndex, path);

                        shapeImageViews[selectedImageIndex].setImageBitmap(bitmap);
                        imageStates[selectedImageIndex] = 0;
                        shapeImageViews[selectedImageIndex].setTag(
                                selectedImages.get(selectedImageIndex));
                        bitmaps.set(selectedImageIndex, bitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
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
     * Filter engine shared by every cell; it gets a new filter on each selection.
     */
    GPUImage gpuImage;

    /**
     * Inflates the current layout into gridContainer and rebuilds every per-cell array for
     * imageCount cells. gridContainer must be empty first, which the first build gets from the
     * layout and a rebuild gets from onCollageSelected.
     */
    private void buildCollageViews() {
        collageView = getLayoutInflater().inflate(collageLayoutId, gridContainer, false);
        gridContainer.addView(collageView);
        canvasContainer = (LinearLayout) collageView.findViewById(R.id.canvas_layout);
        // New arrays each time, so nothing refers to views of a grid that has been removed.
        imageStates = new int[imageCount];
        shapeImageViews = new PorterShapeImageView[imageCount];
        roundedLayouts = new RoundedCornerLayout[imageCount];


        for (int i = 0; i < imageCount; i++) {
            imageStates[i] = 0;
            shapeImageViews[i] = (PorterShapeImageView) this.collageView.findViewById(this.imageViewIds[i]);
            roundedLayouts[i] = (RoundedCornerLayout) this.collageView.findViewById(this.roundedLayoutIds[i]);
            roundedLayouts[i].setCornerRadius(this.cornerRadius);

            roundedLayouts[i].setBackgroundColor(Color.TRANSPARENT);
        }
        for (int i = 0; i < imageCount; i++) {
            // Each cell gets the decoded bitmap at its index and its path as tag; the drag swap
            // later reads paths back from these tags.
            shapeImageViews[i].setImageBitmap((Bitmap) bitmaps.get(i));
            shapeImageViews[i].setTag(selectedImages.get(i));
            shapeImageViews[i].setOnClickListener(this);
        }
        // For type 1, the rounded cells' own LinearLayout params are kept so their margins can be
        // changed in place; other types keep the RelativeLayout cell containers for padding.
        if (collageType == 1) {
            cellLayoutParams = new LinearLayout.LayoutParams[imageCount];
            for (int i = 0; i < imageCount; i++) {
                cellLayoutParams[i] = (LinearLayout.LayoutParams) roundedLayouts[i].getLayoutParams();
            }
        } else {
            relativeLayouts = new RelativeLayout[imageCount];
            for (int i = 0; i < imageCount; i++) {
                relativeLayouts[i] = (RelativeLayout) collageView.findViewById(relativeLayoutIds[i]);
            }
        }


        // Order matters: spacing is first set to defaultPadding, then canvas padding and margin
        // are applied from the current values. On a rebuild, applyMargin replaces the default
        // spacing with the user's margin.
        setImageDragListeners();
        applyCellSpacing();
        setCanvasPadding(paddingSize);
        applyMargin(marginSize);


    }

    /**
     * Puts the fixed defaultPadding around every cell, as margin for type 1 and as padding
     * otherwise.
     */
    private void applyCellSpacing() {
        if (collageType == 1) {
            for (int i = 0; i < imageCount; i++) {
                cellLayoutParams[i].setMargins(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
                roundedLayouts[i].setLayoutParams(cellLayoutParams[i]);
            }
        } else {
            for (int i = 0; i < imageCount; i++) {
                relativeLayouts[i].setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
            }
        }
    }

    /**
     * Lets the user swap two cells by long-pressing one and dropping it onto another.
     */
    public void setImageDragListeners() {
        for (int i = 0; i < shapeImageViews.length; i++) {

            shapeImageViews[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The clip data is only needed to start the drag; the drop reads the dragged
                    // view from the local state passed as the third argument.
                    ClipData data = ClipData.newPlainText("test", "drag:");
                    v.startDrag(data, new StickerDragShadow(v), v, 0);
                    return true;
                }
            });


            shapeImageViews[i].setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    PorterShapeImageView originalView;
                    PorterShapeImageView targetView;
                    try {
                        // The dragged view comes from the local state. If a drag carries other
                        // local state, the cast throws and the catch below returns false.
                        originalView = (PorterShapeImageView) event.getLocalState();
                        targetView = (PorterShapeImageView) v;
                        switch (event.getAction()) {
                            case DragEvent.ACTION_DRAG_STARTED:
                                // DRAG_STARTED falls through to the last return, which is false
                                // for the dragged view itself. That view then gets no more events
                                // for this drag, so a cell cannot be dropped onto itself.
                                break;
                            case DragEvent.ACTION_DRAG_LOCATION:
                                return true;
                            case DragEvent.ACTION_DROP:

                                // Swaps view's tags.
                                String targetPath = targetView.getTag().toString();
                                // Both paths are read before the tags are swapped, and
                                // selectedImages is still unswapped when they are looked up.
                                String draggedPath = originalView.getTag().toString();

                                targetView.setTag(draggedPath);
                                originalView.setTag(targetPath);


                                // With cells 0 and 2 holding paths A and C, dropping cell 0 on
                                // cell 2 gives targetIndex 2 and draggedIndex 0. The swaps below
                                // then exchange entries 2 and 0.
                                int targetIndex = indexOfImage(targetPath);
                                int draggedIndex = indexOfImage(draggedPath);


                                // The target's bitmap is saved before the target view is
                                // overwritten with the dragged image.
                                BitmapDrawable drawable = (BitmapDrawable) targetView.getDrawable();
                                Bitmap currentBitmap = drawable.getBitmap();


                                // Swaps images.
                                targetView.setImageBitmap(((BitmapDrawable) originalView.getDrawable()).getBitmap());
                                originalView.setImageBitmap(currentBitmap);


                                // Swaps bitmap objects.
                                Collections.swap(bitmaps, targetIndex, draggedIndex);
                                // bitmaps and selectedImages are swapped at the same two indexes,
                                // so the list entries follow the images that moved between views.
                                Collections.swap(selectedImages, targetIndex, draggedIndex);
                                return true;

                            case DragEvent.ACTION_DRAG_ENDED:
                                // When no view accepted the drop, the dragged view's current
                                // bitmap is set on it again, so its image stays the same.
                                if (!event.getResult()) {
                                    originalView.setImageBitmap(((BitmapDrawable) originalView.getDrawable()).getBitmap());
                                }
                                return true;
                            case DragEvent.ACTION_DRAG_ENTERED:
                            case DragEvent.ACTION_DRAG_EXITED:
                                return true;
                            default:
                                return false;
                        }
                    } catch (Exception e) {
                        return false;
                    }

                    return originalView != targetView;
                }
            });
        }
    }


    /**
     * Mirrors a drawable's bitmap left to right into a new bitmap of the same size; returns null
     * when the drawable holds no bitmap.
     */
    public Bitmap flipHorizontal(BitmapDrawable bitmapDrawable) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap bitmap = bitmapDrawable.getBitmap();
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Same mirror as above, applied to a bitmap taken from bitmaps.
     */
    public Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Flips the selected cell in two places: the shown image, which may carry a filter, and the
     * unfiltered bitmaps entry. A filter chosen later is then drawn on the flipped image.
     */
    public void flipSelectedHorizontal() {
        Drawable drawable = this.shapeImageViews[this.selectedImageIndex].getDrawable();
        if (flipHorizontal((BitmapDrawable) drawable.getCurrent()) != null) {
            this.shapeImageViews[this.selectedImageIndex].setImageBitmap(flipHorizontal((BitmapDrawable) drawable.getCurrent()));
        }
        this.bitmaps.set(this.selectedImageIndex, flipHorizontal((Bitmap) this.bitmaps.get(this.selectedImageIndex)));
    }

    /**
     * Rotates the drawable's bitmap 90 degrees clockwise into a new bitmap, so width and height
     * swap; for example a 400x300 bitmap becomes 300x400. Returns null when the drawable holds no
     * bitmap.
     */
    public Bitmap rotateBitmap90(BitmapDrawable bitmapDrawable) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90.0f);
        Bitmap bitmap = bitmapDrawable.getBitmap();
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Rebuilds the grid in the chosen layout with the same images. It then re-applies the background,
     * corner radius and margin, because the new canvas and cells start with layout defaults.
     */
    @Override
    public void onCollageSelected(int position) {
        gridContainer.removeAllViews();
        // The new grid keeps the same images in the same order; only the layout resource and cell
        // type change.
        collageLayoutId = ((Collage) collages.get(position)).getLayout();
        collageType = ((Collage) collages.get(position)).getType();
        buildCollageViews();
        if (backgroundType == 1) {
            canvasContainer.setBackgroundDrawable(backgroundDrawable);
        } else {
            canvasContainer.setBackgroundColor(backgroundColor);
        }
        for (int cell = 0; cell < imageCount; cell++) {
            roundedLayouts[cell].setCornerRadius(cornerRadius);
            roundedLayouts[cell].invalidate();
        }
        applyMargin(marginSize);
    }

    @Override
    public void onFilterSelected(int position, boolean fromClick) {
        selectedFilter = position;
        gpuImage.setFilter(NetworkUtils.createFilter(hostActivity, position));
        shapeImageViews[selectedImageIndex].setImageBitmap(gpuImage.getBitmapWithFilterApplied((Bitmap) bitmaps.get(selectedImageIndex)));
    }


    /**
     * Mirrors the selected cell top to bottom, both the shown image and the bitmaps entry, as
     * flipSelectedHorizontal does left to right.
     */
    public void flipSelectedVertical() {
        Drawable drawable = this.shapeImageViews[this.selectedImageIndex].getDrawable();
        if (flipHorizontal((BitmapDrawable) drawable.getCurrent()) != null) {
            this.shapeImageViews[this.selectedImageIndex].setImageBitmap(flipVertical((BitmapDrawable) drawable.getCurrent()));
        }
        this.bitmaps.set(this.selectedImageIndex, flipVertical((Bitmap) this.bitmaps.get(this.selectedImageIndex)));
    }

    /**
     * Mirrors a drawable's bitmap top to bottom into a new bitmap; returns null when the drawable
     * holds no bitmap.
     */
    public Bitmap flipVertical(BitmapDrawable bitmapDrawable) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        Bitmap bitmap = bitmapDrawable.getBitmap();
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * Same top-to-bottom mirror for a bitmap taken from bitmaps.
     */
    public Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnPanelClose) {
            toolPanel.startAnimation(slideOutAnimation);
            toolPanel.setVisibility(View.INVISIBLE);
            // As on back, the next tap on the panel's tool opens it again.
            for (int i = 0; i <= 5; i++) {
                toolTabs.getTabAt(i).setSelected(false);
            }
            stickerPagerLayout.setVisibility(View.GONE);
            noStickersLayout.setVisibility(View.GONE);
            return;
        }
        switch (id) {
            case R.id.imgOne:
                showImageMenu(view, 0);
                return;
            case R.id.imgTwo:
                showImageMenu(view, 1);
                return;
            case R.id.imgThree:
                showImageMenu(view, 2);
                return;
            case R.id.imgFour:
                showImageMenu(view, 3);
                return;
            case R.id.imgFive:
                showImageMenu(view, 4);
                return;
            case R.id.imgSix:
                showImageMenu(view, 5);
                return;
            case R.id.imgSeven:
                showImageMenu(view, 6);
                return;
            case R.id.imgEight:
                showImageMenu(view, 7);
                return;
            case R.id.imgNine:
                showImageMenu(view, 8);
                return;
            default:
                switch (id) {
                    // The third icon shows only the margin seek bar, the second only the corner
                    // bar, the first only the padding bar. The label matching the shown bar gets
                    // the line color and the others turn black.
                    case R.id.tabIconThree:
                        updateSliderTabs(
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOnAlt);
                        labelOne.setTextColor(getResources().getColor(R.color.colorBlack));
                        labelTwo.setTextColor(getResources().getColor(R.color.colorBlack));
                        labelThree.setTextColor(getResources().getColor(R.color.colorLine));
                        return;
                    case R.id.tabIconTwo:
                        updateSliderTabs(
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOnAlt,
                                RateUsHelper.visibilityOffAlt);
                        labelOne.setTextColor(getResources().getColor(R.color.colorBlack));
                        labelTwo.setTextColor(getResources().getColor(R.color.colorLine));
                        labelThree.setTextColor(getResources().getColor(R.color.colorBlack));
                        return;
                    case R.id.tabIconOne:
                        updateSliderTabs(
                                RateUsHelper.visibilityOnAlt,
                                RateUsHelper.visibilityOffAlt,
                                RateUsHelper.visibilityOffAlt);
                        labelOne.setTextColor(getResources().getColor(R.color.colorLine));
                        labelTwo.setTextColor(getResources().getColor(R.color.colorBlack));
                        labelThree.setTextColor(getResources().getColor(R.color.colorBlack));
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Shows one seek bar per call and tints its icon. Every icon is first reset to grey; then the
     * first argument equal to 0, which is View.VISIBLE, in order padding, corner, margin, picks
     * the icon to highlight.
     */
    private void updateSliderTabs(int paddingVisibility, int cornerVisibility, int marginVisibility) {
        tabIconOne.setColorFilter(getResources().getColor(R.color.light_grey));
        tabIconTwo.setColorFilter(getResources().getColor(R.color.light_grey));
        tabIconThree.setColorFilter(getResources().getColor(R.color.light_grey));
        if (paddingVisibility == 0) {
            tabIconOne.setColorFilter(getResources().getColor(R.color.drawyourownTabPressed));
        } else if (cornerVisibility == 0) {
            tabIconTwo.setColorFilter(getResources().getColor(R.color.drawyourownTabPressed));
        } else if (marginVisibility == 0) {
            tabIconThree.setColorFilter(getResources().getColor(R.color.drawyourownTabPressed));
        }
        seekBarPadding.setVisibility(paddingVisibility);
        seekBarCorner.setVisibility(cornerVisibility);
        seekBarMargin.setVisibility(marginVisibility);
    }

    /**
     * Captures canvasFrame as drawn, stickers included, scales it and writes it through
     * ImageSaver. It then opens the share screen either directly or after the interstitial. On any
     * exception no share screen opens: the stickers are unlocked and a toast says so.
     */
    public void saveCollage() {
        // This is set before the capture, so after a save onBackPressed finishes without asking. A
        // save that throws clears it again.
        isSaved = true;
        try {


            // The sticker surface is locked during the capture and unlocked once the save and the
            // hand-off to the share screen are done.
            if (!stickerView.isLocked()) {
                stickerView.setLocked(true);
            }

            // The drawing cache holds canvasFrame as it is drawn now, with the grid, background
            // and stickers inside it.
            canvasFrame.setDrawingCacheEnabled(true);
            Bitmap capture = canvasFrame.getDrawingCache();
            // Output size: a capture 1000 or more wide keeps its size. A narrower portrait capture
            // gets height 1000: 720x900 has ratio 0.8 and becomes 800x1000. Any other narrower
            // capture gets width 1000: 720x720 becomes 1000x1000, 900x720 becomes 1000x800.
            float ratio = ((float) capture.getWidth()) / ((float) capture.getHeight());
            int outWidth = 1000;
            int outHeight = Math.round(1000.0F / ratio);
            if (capture.getWidth() >= 1000) {
                outWidth = capture.getWidth();
                outHeight = capture.getHeight();
            } else if (capture.getWidth() < capture.getHeight()) {
                outHeight = 1000;
                outWidth = Math.round(1000.0F * ratio);
            }

            // Scale the bitmap
            Matrix matrix = new Matrix();
            float scaleX = outWidth / (float) capture.getWidth();
            float scaleY = outHeight / (float) capture.getHeight();
            matrix.postScale(scaleX, scaleY);

            // The scale is applied with bitmap filtering on, so enlarged captures are smoothed.
            Bitmap scaledBitmap = Bitmap.createBitmap(capture, 0, 0, capture.getWidth(), capture.getHeight(), matrix, true);
            savedImagePath = ImageSaver.saveBitmap(hostActivity, scaledBitmap, getResources().getString(R.string.app_name));

            // With an ad loaded, the share screen opens from the ad's dismissal callback; without
            // one, it opens here at once.
            if (interstitialAd != null) {
                showInterstitialAd();
            } else {
                try {
                    Intent shareIntent = new Intent(hostActivity, PhotoShareActivity.class);
                    shareIntent.putExtra(RateUsHelper.storePathKey, savedImagePath);
                    startActivity(shareIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (stickerView.isLocked()) {
                stickerView.setLocked(false);
            }

            // This toast shows after the share screen has been started or the ad has been
            // scheduled.
            Toast.makeText(hostActivity, "Image Saved Successfully", Toast.LENGTH_SHORT).show();


        } catch (Exception e) {
            e.printStackTrace();
            isSaved = false;
            stickerView.setLocked(false);
            Toast.makeText(hostActivity, "Image could not be saved.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Commits the text editor: when the input is not empty, it updates the bound text sticker or,
     * when none is bound, adds a new one. It then closes the editor either way.
     */
    public void addTextSticker(View view) {
        toolTabs.getTabAt(4).setSelected(false);
        // The helper view is sized to the input's measured size so a background drawn through it
        // matches the text box. It is set back to wrap content after the sticker is committed.
        View textDrawableView = findViewById(R.id.textDrawable);
        String text = textInput.getText().toString();
        int measuredWidth = textInput.getMeasuredWidth();
        int measuredHeight = textInput.getMeasuredHeight();
        RelativeLayout.LayoutParams drawableLayoutParams = (RelativeLayout.LayoutParams) textDrawableView.getLayoutParams();
        drawableLayoutParams.height = measuredHeight;
        drawableLayoutParams.width = measuredWidth;
        textDrawableView.setLayoutParams(drawableLayoutParams);
        textDrawableView.requestLayout();
        // An empty input changes no sticker and leaves textStickerAdded unchanged; only the editor
        // is closed.
        if (!textInput.getText().toString().equals("")) {
            // Updating a bound sticker copies typeface and color straight from the input, so
            // changes made in the style and color pages carry over.
            if (this.currentTextSticker != null) {
                this.currentTextSticker.setText(text);
                this.currentTextSticker.setTypeface(this.textInput.getTypeface());
                this.currentTextSticker.setTextColor(this.textInput.getCurrentTextColor());
                // The scrub drawable is the default background when the editor's background option
                // is off.
                Drawable stickerBackground = ContextCompat.getDrawable(hostActivity, R.drawable.scrub);
                if (TextEditorUtils.backgroundEnabled) {
                    // Mode 0 tints the cockroch drawable with backgroundValue as both the multiply
                    // and add color. It is rendered at its intrinsic size and then stretched to
                    // the input's measured size.
                    if (TextEditorUtils.backgroundMode == 0) {
                        Drawable tintedDrawable = this.hostActivity.getResources().getDrawable(R.drawable.cockroch);
                        tintedDrawable.setColorFilter(new LightingColorFilter(TextEditorUtils.backgroundValue, TextEditorUtils.backgroundValue));
                        int intrinsicWidth = tintedDrawable.getIntrinsicWidth();
                        // A drawable with no intrinsic size reports -1; clamping to 1 keeps
                        // createBitmap from getting a zero or negative size.
                        if (intrinsicWidth <= 0) {
                            intrinsicWidth = 1;
                        }
                        int intrinsicHeight = tintedDrawable.getIntrinsicHeight();
                        if (intrinsicHeight <= 0) {
                            intrinsicHeight = 1;
                        }
                        Bitmap tintBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(tintBitmap);
                        tintedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        tintedDrawable.draw(canvas);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(tintBitmap, measuredWidth, measuredHeight, true);
                        stickerBackground = new BitmapDrawable(getResources(), scaledBitmap);
                        // backgroundOpacity is a percent turned into a 0-255 alpha: 50 gives
                        // round(127.5) = 128 and 100 gives 255.
                        stickerBackground.setAlpha(Math.round((TextEditorUtils.backgroundOpacity / 100.0f) * 255.0f));
                    } else {
                        // In the other mode, backgroundValue is a drawable resource id. It is
                        // tiled across the helper view, and the view is drawn into a bitmap the
                        // size of the input.
                        Bitmap tileBitmap = BitmapFactory.decodeResource(getResources(), TextEditorUtils.backgroundValue);
                        BitmapDrawable tileDrawable = new BitmapDrawable(getResources(), tileBitmap);
                        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        textDrawableView.setBackgroundDrawable(tileDrawable);
                        Bitmap backgroundBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
                        Canvas backgroundCanvas = new Canvas(backgroundBitmap);
                        textDrawableView.layout(textDrawableView.getLeft(), textDrawableView.getTop(), textDrawableView.getRight(), textDrawableView.getBottom());
                        textDrawableView.draw(backgroundCanvas);
                        stickerBackground = new BitmapDrawable(getResources(), backgroundBitmap);
                        stickerBackground.setAlpha(Math.round((TextEditorUtils.backgroundOpacity / 100.0f) * 255.0f));
                    }
                }
                this.currentTextSticker.setBackgroundDrawable(stickerBackground);
                this.currentTextSticker.setShadowLayer(TextEditorUtils.shadowRadius, TextEditorUtils.shadowDx, TextEditorUtils.shadowDy, TextEditorUtils.shadowColor);
                // An updated sticker takes its alpha from the input's paint, which the editor
                // already set; a new sticker below takes it from textOpacity instead.
                this.currentTextSticker.setTextAlpha(this.textInput.getPaint().getAlpha());
                this.currentTextSticker.resizeText();
                stickerView.invalidate();
            } else {
                Drawable stickerBackground = ContextCompat.getDrawable(hostActivity, R.drawable.scrub);
                if (TextEditorUtils.backgroundEnabled) {
                    if (TextEditorUtils.backgroundMode == 0) {
                        Drawable tintedDrawable = this.hostActivity.getResources().getDrawable(R.drawable.cockroch);
                        tintedDrawable.setColorFilter(new LightingColorFilter(TextEditorUtils.backgroundValue, TextEditorUtils.backgroundValue));
                        int intrinsicWidth = tintedDrawable.getIntrinsicWidth();
                        if (intrinsicWidth <= 0) {
                            intrinsicWidth = 1;
                        }
                        int intrinsicHeight = tintedDrawable.getIntrinsicHeight();
                        if (intrinsicHeight <= 0) {
                            intrinsicHeight = 1;
                        }
                        Bitmap tintBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(tintBitmap);
                        tintedDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        tintedDrawable.draw(canvas);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(tintBitmap, measuredWidth, measuredHeight, true);
                        stickerBackground = new BitmapDrawable(getResources(), scaledBitmap);
                        stickerBackground.setAlpha(Math.round((TextEditorUtils.backgroundOpacity / 100.0f) * 255.0f));
                    } else {
                        Bitmap tileBitmap = BitmapFactory.decodeResource(getResources(), TextEditorUtils.backgroundValue);
                        BitmapDrawable tileDrawable = new BitmapDrawable(getResources(), tileBitmap);
                        tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        textDrawableView.setBackgroundDrawable(tileDrawable);
                        Bitmap backgroundBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
                        Canvas backgroundCanvas = new Canvas(backgroundBitmap);
                        textDrawableView.layout(textDrawableView.getLeft(), textDrawableView.getTop(), textDrawableView.getRight(), textDrawableView.getBottom());
                        textDrawableView.draw(backgroundCanvas);
                        stickerBackground = new BitmapDrawable(getResources(), backgroundBitmap);
                        stickerBackground.setAlpha(Math.round((TextEditorUtils.backgroundOpacity / 100.0f) * 255.0f));
                    }
                }
                // A new sticker gets its background and text before resizeText, which runs here
                // before typeface, shadow and color are applied. It then becomes the bound
                // sticker, so the next "done" updates it.
                this.newTextSticker = new TextStickerItem(this.hostActivity);
                this.newTextSticker.setBackgroundDrawable(stickerBackground);
                this.newTextSticker.setText(text);
                this.newTextSticker.resizeText();
                stickerView.addSticker(this.newTextSticker);
                this.currentTextSticker = this.newTextSticker;
                if (TextEditorUtils.selectedTypeface != null) {
                    this.currentTextSticker.setTypeface(TextEditorUtils.selectedTypeface);
                }
                this.currentTextSticker.setShadowLayer(TextEditorUtils.shadowRadius, TextEditorUtils.shadowDx, TextEditorUtils.shadowDy, TextEditorUtils.shadowColor);
                // Text color is applied only when textColorMode is 0; otherwise the sticker keeps
                // its own default color.
                if (TextEditorUtils.textColorMode == 0) {
                    this.currentTextSticker.setTextColor(TextEditorUtils.selectedTextColor);
                }
                this.currentTextSticker.setTextAlpha(Math.round((TextEditorUtils.textOpacity / 100.0f) * 255.0f));
                stickerView.invalidate();
            }
            // Static flag read by the TEXT tab: once set, opening the editor no longer resets it
            // or unbinds the sticker.
            StickerView.textStickerAdded = true;
            // -2 is LayoutParams.WRAP_CONTENT, so the helper view goes back to its natural size
            // after borrowing the input's size.
            textDrawableView.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
            textDrawableView.requestLayout();
        }

        // The editor closes like hideTextEditor, but the pager returns to page 2 without
        // animation.
        if (textEditorLayout.getVisibility() == View.VISIBLE) {
            textEditorLayout.setVisibility(View.GONE);
            if (editorPager.getCurrentItem() == 1) {
                TextEditorUtils.hideKeyboard(inputMethodManager, textInput);
            }
            editorPager.setCurrentItem(2);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        switch (seekBar.getId()) {
            case R.id.seekBarCorner:
                cornerRadius = i;
                for (int i2 = 0; i2 < imageCount; i2++) {
                    if (roundedLayouts != null) {
                        roundedLayouts[i2].setCornerRadius(cornerRadius);
                        roundedLayouts[i2].invalidate();
                    }
                }
                return;
            case R.id.seekBarMargin:
                marginSize = i;
                applyMargin(i);
                return;
            case R.id.seekBarPadding:
                paddingSize = i;
                setCanvasPadding(i);
                return;
            default:
                return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Opens the per-cell menu for cell cellIndex, from 0 to 8, and makes that cell the target of
     * replace, filter, rotate, flip and crop. The button listeners are set again on each call and
     * read selectedImageIndex when tapped.
     */
    public void showImageMenu(View view, int cellIndex) {

        // Closes all tool panels so only the cell menu is showing, then records the tapped cell as
        // the one the menu changes.
        setPanelVisibilities(
                RateUsHelper.visibilityOffAlt,
                RateUsHelper.visibilityOffAlt,
                RateUsHelper.visibilityOffAlt,
                RateUsHelper.visibilityOffAlt,
                RateUsHelper.visibilityOffAlt,
                RateUsHelper.visibilityOffAlt,
                RateUsHelper.visibilityOffAlt);
        toolPanel.setVisibility(View.GONE);


        selectedImageIndex = cellIndex;
        imageMenuLayout.setVisibility(View.VISIBLE);
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_up);
        // A 30 ms slide-in, short enough that the menu appears almost at once.
        loadAnimation.setDuration(30);
        imageMenuLayout.setAnimation(loadAnimation);
        imageMenuLayout.animate();
        loadAnimation.start();
        LinearLayout closeMenuButton = findViewById(R.id.btnCamera);
        LinearLayout replaceButton = findViewById(R.id.btnReplace);
        LinearLayout filterButton = findViewById(R.id.btnFilter);
        LinearLayout rotateButton = findViewById(R.id.btnRotate);
        LinearLayout horizontalFlipButton = findViewById(R.id.btnHFlip);
        LinearLayout verticalFlipButton = findViewById(R.id.btnVFlip);
        LinearLayout cropButton = findViewById(R.id.btnCrop);
        closeMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu's close button also closes the filter panel if it is open, since
                // filters depend on the menu's cell.
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    setPanelVisibilities(
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt);
                    toolPanel.setVisibility(View.GONE);
                }

                imageMenuLayout.setVisibility(View.GONE);
                Animation loadAnimation = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_out_down);
                loadAnimation.setDuration(30);
                imageMenuLayout.setAnimation(loadAnimation);
                imageMenuLayout.animate();
                loadAnimation.start();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolTitle.setText("Filter");
                // Filter toggles: it opens the tool panel with only the filter row, or hides every
                // panel if the tool panel is already open.
                if (toolPanel.getVisibility() != View.VISIBLE) {
                    setPanelVisibilities(
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOnAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt);
                    toolPanel.startAnimation(slideInAnimation);
                    toolPanel.setVisibility(View.VISIBLE);
                    stickerPagerLayout.setVisibility(View.GONE);
                    noStickersLayout.setVisibility(View.GONE);
                    return;
                }
                setPanelVisibilities(
                        RateUsHelper.visibilityOffAlt,
                        RateUsHelper.visibilityOffAlt,
                        RateUsHelper.visibilityOffAlt,
                        RateUsHelper.visibilityOffAlt,
                        RateUsHelper.visibilityOffAlt,
                        RateUsHelper.visibilityOffAlt, RateUsHelper.visibilityOffAlt);
                toolPanel.startAnimation(slideOutAnimation);
                toolPanel.setVisibility(View.GONE);
            }
        });


        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    setPanelVisibilities(
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt);
                    toolPanel.setVisibility(View.GONE);
                }
                // The picker result lands asynchronously in singlePickLauncher or
                // multiPickLauncher, which replace the cell at selectedImageIndex as it is when
                // the result arrives.
                pickImage();
                imageMenuLayout.getVisibility();
                imageMenuLayout.setVisibility(View.GONE);
            }
        });


        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    setPanelVisibilities(
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt);
                    toolPanel.setVisibility(View.GONE);
                }
                Drawable drawable = shapeImageViews[selectedImageIndex].getDrawable();
                // The shown image is rotated from the view's current drawable, and the stored
                // bitmap separately through ImageSaver.rotateBitmap, so a filter on the view
                // survives the rotation.
                if (rotateBitmap90((BitmapDrawable) drawable.getCurrent()) != null) {
                    shapeImageViews[selectedImageIndex].setImageBitmap(
                            rotateBitmap90((BitmapDrawable) drawable.getCurrent()));
                }

                bitmaps.set(selectedImageIndex, ImageSaver.rotateBitmap((Bitmap) bitmaps.get(selectedImageIndex)));
            }
        });
        horizontalFlipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    setPanelVisibilities(
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt);
                    toolPanel.setVisibility(View.GONE);
                }
                flipSelectedHorizontal();
            }
        });
        verticalFlipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    setPanelVisibilities(
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt);
                    toolPanel.setVisibility(View.GONE);
                }
                flipSelectedVertical();
            }
        });
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterRecycler.getVisibility() == View.VISIBLE) {
                    setPanelVisibilities(
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt,
                            RateUsHelper.visibilityOffAlt);
                    toolPanel.setVisibility(View.GONE);
                }
                // The shown bitmap, filter included, is handed to the crop screen through the
                // static field; the request-4 result in onActivityResult writes the crop back to
                // this cell.
                cropBitmap = ((BitmapDrawable) shapeImageViews[selectedImageIndex].getDrawable().getCurrent()).getBitmap();
                Intent intent = new Intent(getApplicationContext(), CropImageActivity.class);

                startActivityForResult(intent, 4);
            }
        });
    }

    /**
     * Sets each panel's visibility from the matching argument; callers pass off values for all of
     * them to close every panel.
     */
    private void setPanelVisibilities(int collageVisibility, int tabsVisibility, int filterVisibility,
                                      int stickerVisibility, int unusedVisibility, int backgroundVisibility, int ratioVisibility) {

        collageRecycler.setVisibility(collageVisibility);
        tabLayout.setVisibility(tabsVisibility);
        filterRecycler.setVisibility(filterVisibility);
        stickerRecycler.setVisibility(stickerVisibility);
        backgroundPanel.setVisibility(backgroundVisibility);
        ratioRecycler.setVisibility(ratioVisibility);
    }

    @Override
    protected void onPause() {
        // The keyboard is hidden on pause and shown again on resume, both only when the text
        // editor is open on page 1, the keyboard page.
        if (textEditorLayout.getVisibility() == View.VISIBLE && editorPager.getCurrentItem() == 1) {
            TextEditorUtils.hideKeyboard(inputMethodManager, textInput);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Shows the keyboard again when the screen returns with the text editor open on the
        // keyboard page.
        if (textEditorLayout.getVisibility() == View.VISIBLE && editorPager.getCurrentItem() == 1) {
            TextEditorUtils.showKeyboard(inputMethodManager, textInput);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Requests garbage collection before teardown; the runtime may ignore the request.
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        return false;
    }

    /**
     * Loads the pack at that position of RateUsHelper.selectedItems into the pager. When the pack has
     * no stickers, the no-stickers notice is shown instead.
     */
    private void loadStickerPack(int position) {
        // The position is stored before loading so the download screen and its result refer to the
        // same pack.
        selectedStickerPosition = position;
        stickerDirectoryName = ((StickerData) RateUsHelper.selectedItems.get(position)).getStickerDirectoryName();
        try {
            stickerItems = NetworkUtils.loadStickerImages(stickerDirectoryName, getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A pack with stickers is shown in the pager with a page indicator. An empty pack shows
        // the no-stickers notice instead, and the pager is hidden.
        if (stickerItems.size() > 0) {
            stickerPagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), stickerItems, getResources());
            // Up to four pages on each side of the current page are kept in memory.
            stickerViewPager.setOffscreenPageLimit(4);
            stickerViewPager.setAdapter(stickerPagerAdapter);
            pageIndicator.setViewPager(stickerViewPager);
            stickerPagerAdapter.registerDataSetObserver(pageIndicator.getDataSetObserver());
            noStickersLayout.setVisibility(View.GONE);
            // The slide-in runs only when the pager was hidden, so switching packs while it is
            // open does not animate it again.
            if (stickerPagerLayout.getVisibility() != View.VISIBLE) {
                stickerPagerLayout.startAnimation(slideInAnimation);
            }
            stickerPagerLayout.setVisibility(View.VISIBLE);
            return;
        }
        noStickersLayout.setVisibility(View.VISIBLE);
        stickerPagerLayout.setVisibility(View.GONE);
    }


    /**
     * Shows a wait dialog for 1000 ms, then shows the ad. The field is checked again when the
     * delay ends, in case it has been cleared in between.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            adsDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RateUsHelper.dismissDialogSafely(adsDialog);
                    if (interstitialAd != null) {
                        interstitialAd.show(CollageActivity.this);
                    }
                }
            }, 1000);
        }
    }


    /**
     * Row of sticker packs; tapping a pack's icon highlights it and loads its stickers into the
     * pager.
     */
    public class StickerAdapter extends RecyclerView.Adapter {
        Context context;
        /**
         * Highlighted position, kept as a string and parsed on each bind. "-1" matches no
         * position, so no pack is highlighted until the first tap.
         */
        String selectedIndex = "-1";
        ArrayList stickers;

        public StickerAdapter(Context context, ArrayList stickers) {
            this.stickers = stickers;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            bindItem((StickerViewHolder) viewHolder, i);
        }

        public void bindItem(StickerViewHolder stickerViewHolder, final int i) {
            // Glide loads the pack icon asynchronously and shows the loading placeholder until it
            // arrives.
            Glide.with(CollageActivity.this).load(((StickerData) stickers.get(i)).getStickerIcon()).placeholder(R.drawable.imageloading).into(stickerViewHolder.imageView);
            stickerViewHolder.nameText.setText(((StickerData) stickers.get(i)).getStickerName());
            if (i == Integer.parseInt(selectedIndex)) {
                stickerViewHolder.selectedOverlay.setVisibility(View.VISIBLE);
            } else {
                stickerViewHolder.selectedOverlay.setVisibility(View.INVISIBLE);
            }
            stickerViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap records the position, loads that pack and rebinds every row so the
                    // overlay moves to the tapped pack.
                    selectedIndex = String.valueOf(i);
                    loadStickerPack(i);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.simple_sticker_item, viewGroup, false);
            return new StickerViewHolder(inflate);
        }

        /**
         * Holds the icon, the selection overlay and the name of one pack row.
         */
        public class StickerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            RelativeLayout selectedOverlay;
            TextView nameText;

            public StickerViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.imageView);
                selectedOverlay = (RelativeLayout) view.findViewById(R.id.selectedoverlay);
                nameText = (TextView) view.findViewById(R.id.nametext);
            }
        }
    }
}
