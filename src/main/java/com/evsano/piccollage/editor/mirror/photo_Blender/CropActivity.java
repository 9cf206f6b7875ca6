/*
 * Lets the user crop the image at RateUsHelper.selectedPath and hands the result to other screens
 * through the static MainActivity.sharedBitmap. onCreate reads the launch flags, loads the image
 * into CropImageView, wires the crop button, and then either locks a 1:1 ratio or shows five tool
 * tabs: free, square, rotate left, rotate right and flip. A successful crop either returns
 * RESULT_OK to the caller or, in mode "1", opens Photo_Blender_Activity, while a null crop shows a
 * toast. A failed image load shows a dialog that can only be closed by finishing the screen.
 */
package com.evsano.piccollage.editor.mirror.photo_Blender;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.canhub.cropper.CropImageView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.evsano.piccollage.editor.mirror.MainActivity;
import com.evsano.piccollage.editor.mirror.R;
import com.evsano.piccollage.editor.mirror.util.CustomViewPager;
import com.evsano.piccollage.editor.mirror.util.TintableImageView;

import app.blend.EdgeToEdgeHelper;
import app.blend.RateUsHelper;

import fragment.EmptyTabFragment;

import java.io.File;

public class CropActivity extends AppCompatActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {
    private Activity activity;
    private CropImageView cropView;
    private Bitmap bitmap;
    private Button cropButton;
    private String imagePath;
    Toolbar toolbar;
    TextView titleView;
    /**
     * Defaults to "0" and is replaced from extras only when not returning a result; "1" leads on
     * to Photo_Blender_Activity and "2" forces a square crop.
     */
    String mode;
    /**
     * When true, a crop ends with RESULT_OK and the bitmap travels only through
     * MainActivity.sharedBitmap.
     */
    boolean returnForResult;
    boolean squareCrop;


    public CropActivity() {
        this.activity = this;
        this.mode = "0";
        this.returnForResult = false;
        this.squareCrop = false;
    }

    /**
     * Must run after imagePath is set, and before setupCropButton, which uses cropButton. The image is loaded
     * into the view asynchronously and is also decoded here; the flip tab works on this decoded
     * copy.
     */
    private void initCropView() {
        this.cropView = this.findViewById(R.id.cropImageView);
        this.cropButton = this.findViewById(R.id.btnCrop);
        this.cropView.setFixedAspectRatio(false);
        this.cropView.setAutoZoomEnabled(false);
        this.cropView.setShowCropOverlay(true);
        this.cropView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        this.cropView.setCropShape(CropImageView.CropShape.RECTANGLE);
        this.cropView.setOnSetImageUriCompleteListener(this);
        this.cropView.setOnCropImageCompleteListener(this);
        this.cropView.setImageUriAsync(Uri.fromFile(new File(this.imagePath)));
        // Decoded synchronously alongside the async view load; BitmapFactory.decodeFile returns
        // null if the file cannot be decoded.
        this.bitmap = BitmapFactory.decodeFile(this.imagePath);
    }

    private void setupTabs() {
        ViewGroup overlay = this.findViewById(R.id.rlSeekBars);
        // Inflates seek_bars_layout into the rlSeekBars container without attaching it at inflate
        // time, then adds it explicitly.
        overlay.addView(LayoutInflater.from(this).inflate(R.layout.seek_bars_layout, overlay, false));
        CustomViewPager viewPager = this.findViewById(R.id.viewPager);
        SmartTabLayout tabStrip = this.findViewById(R.id.viewPagerTab);
        // Paging is off, so the tabs act as buttons instead of switching pages.
        viewPager.setPagingEnabled(false);
        tabStrip.setDividerColors(ContextCompat.getColor(this.activity, R.color.green));
        final LayoutInflater inflater = LayoutInflater.from(tabStrip.getContext());
        tabStrip.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View tab = inflater.inflate(R.layout.custom_tab_icon, container, false);
                TintableImageView icon = tab.findViewById(R.id.custom_tab_icon);
                TextView title = tab.findViewById(R.id.custom_tab_text);
                // Positions 0 to 4 match the five pages added below; any other position throws.
                switch (position) {
                    case 0:
                        icon.setImageDrawable(CropActivity.this.getResources().getDrawable(R.drawable.free));
                        title.setText("FREE");
                        break;
                    case 1:
                        icon.setImageDrawable(CropActivity.this.getResources().getDrawable(R.drawable.square));
                        title.setText("SQUARE");
                        break;
                    case 2:
                        icon.setImageDrawable(CropActivity.this.getResources().getDrawable(R.drawable.rotate_left1));
                        title.setText("ROTATE L");
                        break;
                    case 3:
                        icon.setImageDrawable(CropActivity.this.getResources().getDrawable(R.drawable.rotate_right));
                        title.setText("ROTATE R");
                        break;
                    case 4:
                        icon.setImageDrawable(CropActivity.this.getResources().getDrawable(R.drawable.flip));
                        title.setText("FLIP");
                        break;
                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }

                return tab;
            }
        });
        // Five identical empty fragments exist only so the strip gets five tabs.
        FragmentPagerItems pages = new FragmentPagerItems(this.activity);
        pages.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        pages.add(FragmentPagerItem.of("Fragment_Empty", EmptyTabFragment.class));
        viewPager.setAdapter(new FragmentPagerItemAdapter(this.getSupportFragmentManager(), pages));
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                switch (position) {
                    case 0:
                        CropActivity.this.cropView.setFixedAspectRatio(false);
                        break;
                    case 1:
                        // setAspectRatio also fixes the ratio, so the crop box stays square until
                        // the FREE tab unlocks it.
                        CropActivity.this.cropView.setAspectRatio(1, 1);
                        break;
                    case 2:
                        CropActivity.this.cropView.rotateImage(-90);
                        break;
                    case 3:
                        CropActivity.this.cropView.rotateImage(90);
                        break;
                    case 4:
                        // Replaces the view's image with a mirrored copy of the decoded bitmap;
                        // each tap mirrors again, so two taps restore the original orientation.
                        CropActivity.this.bitmap = CropActivity.this.flipBitmap(CropActivity.this.bitmap);
                        CropActivity.this.cropView.setImageBitmap(CropActivity.this.bitmap);
                }

            }
        });

    }

    private void setupToolbar() {
        this.toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("");
        this.titleView = this.toolbar.findViewById(R.id.tvTitle);
        this.titleView.setText("CROP");
    }

    private void setupCropButton() {
        this.cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropActivity.this.saveCrop();
            }
        });
    }

    // Mirrors the bitmap horizontally and keeps the result as the current bitmap
    private Bitmap flipBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        // preScale(-1, 1) mirrors along x; createBitmap keeps the source width and height, and
        // filtering is off because no resizing occurs.
        matrix.preScale(-1.0F, 1.0F);
        this.bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
        return this.bitmap;
    }

    private void saveCrop() {

        // Synchronous crop; a null result falls through to the failure toast.
        Bitmap croppedBitmap = cropView.getCroppedImage();
        if (croppedBitmap != null) {
            MainActivity.sharedBitmap = croppedBitmap;

            if (returnForResult) {
                Intent intent = new Intent();
                // The result Intent carries no data; the caller reads the crop from
                // MainActivity.sharedBitmap.
                setResult(RESULT_OK, intent);
                finish();
            } else {

                // With any other mode, e.g. "0" or "2", the bitmap is published but the screen
                // stays open.
                if (mode.equals("1")) {
                    Intent intent = new Intent(getApplicationContext(), Photo_Blender_Activity.class);
                    startActivity(intent);
                    finish();
                }
            }

        } else {
            Toast.makeText(this, "Image crop failed.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        // Any load error shows the dialog; setCancelable(false) leaves Ok, which finishes the
        // activity, as the only way out.
        if (error != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
            alertDialog.setMessage(this.getResources().getString(R.string.error_file_not_found));
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CropActivity.this.finish();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

    }

    /**
     * Follows the same outcome rules as saveCrop. Only a null getError() counts as success, and
     * getBitmap() is what gets published.
     */
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // saveCrop uses the synchronous getCroppedImage, so this callback runs only for
        // asynchronous crop requests made to the view.
        if (result.getError() == null) {
            MainActivity.sharedBitmap = this.bitmap;
            MainActivity.sharedBitmap = result.getBitmap();
            if (this.returnForResult) {
                Intent intent = new Intent();
                this.setResult(RESULT_OK, intent);
                this.finish();
            } else {
                if (this.mode.equals("1")) {
                    Intent intent = new Intent(this.getApplicationContext(), Photo_Blender_Activity.class);
                    this.startActivity(intent);
                    this.finish();
                }
            }
        } else {
            Toast.makeText(this, "Image crop failed.", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.applySystemBarColors(this,
                getColor(R.color.color_ffffff),
                getColor(R.color.color_white));
        setContentView(R.layout.crop_fragment);
        EdgeToEdgeHelper.applyWindowInsets(findViewById(R.id.rootView));
        // Both flags default to false when their extras are absent.
        returnForResult = getIntent().getBooleanExtra(RateUsHelper.startFromBlendActivityKey, false);
        squareCrop = getIntent().getBooleanExtra(RateUsHelper.startFromBlendActivityBackgroundsKey, false);
        // Must be read before initCropView loads the image from this path.
        imagePath = RateUsHelper.selectedPath;
        if (!returnForResult) {
            // Precondition: a launch that does not return a result must carry extras; getExtras()
            // returns null otherwise and this call throws.
            mode = getIntent().getExtras().getString(RateUsHelper.gotoActivityKey);
        }

        // Any bitmap left pending in RateUsHelper from an earlier flow is dropped on each launch.
        RateUsHelper.pendingBitmap = null;

        // setupToolbar only sets up the toolbar. initCropView must come before setupCropButton and before the mode check below,
        // because both use views that initCropView looks up.
        setupToolbar();
        initCropView();


        setupCropButton();

        // Mode "2" and square requests lock the crop to 1:1; otherwise show the tool tabs
        if (mode.equals("2"))
            cropView.setAspectRatio(1, 1);
        else {
            // Square requests get no tool tabs, so rotate and flip are unavailable there.
            if (squareCrop)
                cropView.setAspectRatio(1, 1);
            else {
                // Only the free mode builds the tabs, and the crop starts unlocked to match the
                // FREE tab.
                setupTabs();
                cropView.setFixedAspectRatio(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added beyond those of the superclass.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        // Home is consumed and goes back; every other item returns false without reaching the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

}
