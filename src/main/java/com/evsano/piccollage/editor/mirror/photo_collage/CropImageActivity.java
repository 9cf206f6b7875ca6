/*
 * Lets the user crop the bitmap held in the static CollageActivity.cropBitmap, then writes the
 * cropped bitmap back to that same field and finishes with RESULT_OK. onCreate builds the toolbar,
 * then the cropper view, which loads the bitmap, then a horizontal list of crop options from
 * NetworkUtils.getCropList. That order matters because setupOptions attaches its adapter to the
 * list view that setupCropView looks up. Tapping an option stores its index in selectedPosition,
 * rebinds the list to move the highlight, and switches the cropper between a free and a fixed
 * aspect ratio. The crop button and onCropImageComplete both apply the same oval conversion and
 * write-back before finishing.
 */
package com.evsano.piccollage.editor.mirror.photo_collage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.evsano.piccollage.editor.mirror.Model_Class.Crop;
import com.evsano.piccollage.editor.mirror.R;

import app.blend.EdgeToEdgeHelper;
import app.blend.NetworkUtils;
import app.blend.RateUsHelper;

import java.util.ArrayList;

/**
 * Serves as its own listener for both cropper callbacks. The cropped image goes back through the
 * static CollageActivity.cropBitmap, not through the result intent.
 */
@SuppressWarnings("deprecation")
public class CropImageActivity extends AppCompatActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {


    /**
     * Alias of the activity, used as the Context for the load-error dialog and the crop-failure
     * toast.
     */
    Activity activity = this;

    // fields

    TextView titleView;
    CropImageView cropView;
    RecyclerView optionsList;
    LinearLayoutManager layoutManager;
    CropOptionAdapter optionsAdapter;

    Button cropButton;
    /**
     * Raw list of Crop items. setupOptions replaces it with the list from
     * NetworkUtils.getCropList, and the adapter keeps that same reference.
     */
    ArrayList cropOptions = new ArrayList();
    // index of the selected crop option, kept as text
    String selectedPosition = "0";

    /**
     * Must run before setupOptions, which sets its adapter on the optionsList found here.
     */
    private void setupCropView() {
        this.optionsList = this.findViewById(R.id.op_list);
        this.layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.optionsList.setLayoutManager(this.layoutManager);
        this.cropButton = this.findViewById(R.id.btn_crop);
        this.cropView = this.findViewById(R.id.cropImageView);
        // Starts free-form, which matches option 0, the option that selectedPosition highlights at
        // first.
        this.cropView.setFixedAspectRatio(false);
        this.cropView.setShowCropOverlay(true);
        this.cropView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        this.cropView.setCropShape(CropImageView.CropShape.RECTANGLE);
        this.cropView.setOnSetImageUriCompleteListener(this);
        this.cropView.setOnCropImageCompleteListener(this);

        // The image comes straight from the shared static bitmap rather than from a URI.
        this.cropView.setImageBitmap(CollageActivity.cropBitmap);

        this.cropButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithCroppedImage();
            }
        });
    }


    // navigation

    private void setupToolbar() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.titleView = toolbar.findViewById(R.id.toolbar_title);
        this.titleView.setText("CROP IMAGE");
    }

    /**
     * Clearing and then reassigning leaves cropOptions pointing at the list returned by
     * getCropList. The adapter is built on the application context, which it also uses to inflate
     * rows.
     */
    private void setupOptions() {
        this.cropOptions.clear();
        this.cropOptions = NetworkUtils.getCropList();
        this.optionsAdapter = new CropOptionAdapter(this.getApplicationContext(), this.cropOptions);
        this.optionsList.setAdapter(this.optionsAdapter);
    }

    /**
     * getCroppedImage crops synchronously on the calling thread. If it returns null, only a toast
     * is shown and the activity stays open, so the user can try again.
     */
    private void finishWithCroppedImage() {

        Bitmap img = this.cropView.getCroppedImage();

        if (img != null) {
            // setupCropView sets a RECTANGLE shape, so this conversion runs only if the shape has
            // since been changed to OVAL.
            if (cropView.getCropShape() == CropImageView.CropShape.OVAL) {
                img = CropImage.INSTANCE.toOvalBitmap(img);
            }
            // setResult carries only RESULT_OK, so the caller must read the bitmap from
            // CollageActivity.cropBitmap.
            CollageActivity.cropBitmap = img;
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, "Image crop failed.", Toast.LENGTH_LONG).show();
        }
    }

    // on set image uri complete

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {

        // A null error means the load succeeded, and nothing happens. Otherwise a non-cancelable
        // dialog is shown whose only button closes the activity without setting a result.
        if (error != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            alertDialogBuilder.setMessage(this.getResources().getString(R.string.error_file_not_found));

            alertDialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });

            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }
    }

    // on crop image complete

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Same write-back as finishWithCroppedImage, but the bitmap comes from the CropResult, and
        // a failure shows a short toast.
        if (result.getError() == null) {

            Bitmap img = result.getBitmap();

            if (cropView.getCropShape() == CropImageView.CropShape.OVAL) {
                img = CropImage.INSTANCE.toOvalBitmap(img);
            }
            CollageActivity.cropBitmap = img;
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(activity, "Image crop failed.", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Finishes without calling setResult, so CollageActivity.cropBitmap keeps whatever bitmap it
     * held before.
     */
    public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    // on create

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);



        // System bar colors are applied before the layout is set. The insets are then applied to
        // the layout's root view.
        EdgeToEdgeHelper.applySystemBarColors(this,
                getColor(R.color.black),
                getColor(R.color.black_transparent_light));
        this.setContentView(R.layout.activity_crop);
        View root = findViewById(R.id.root_layout);
        EdgeToEdgeHelper.applyWindowInsets(root);
        this.setupToolbar();
        this.setupCropView();
        this.setupOptions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The toolbar's up arrow is routed to the same path as the back button. Any other item
            // returns false, which leaves it to default handling.
            case android.R.id.home:

                onBackPressed();
                return true;
            default:
                return false;
        }
    }



    /**
     * An inner, non-static class, so its bind and click code read and write the activity's
     * selectedPosition and cropView directly.
     */
    public class CropOptionAdapter extends RecyclerView.Adapter {

        Context context;
        ArrayList items;

        public CropOptionAdapter(Context context, ArrayList items) {

            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                     int position) {
            this.bindItem((CropOptionViewHolder) holder, position);
        }

        public void bindItem(final CropOptionViewHolder holder,
                             final int position) {
            // With no selection, every row gets the RateUsHelper.rateusIconRes color.
            if (selectedPosition.equals("")) {
                holder.icon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                        RateUsHelper.rateusIconRes));
                holder.label.setTextColor(ContextCompat.getColor(getApplicationContext(),
                        RateUsHelper.rateusIconRes));
            } else {
                // For example, with selectedPosition "2", row 2 is tinted with rateusTitleRes and
                // every other row with rateusIconRes.
                if (position == Integer.parseInt(selectedPosition)) {
                    holder.icon.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                            RateUsHelper.rateusTitleRes));
                    holder.label.setTextColor(ContextCompat.getColor(getApplicationContext(),
                            RateUsHelper.rateusTitleRes));
                } else {
                    holder.icon.setColorFilter(ContextCompat
                            .getColor(getApplicationContext(), RateUsHelper.rateusIconRes));
                    holder.label.setTextColor(ContextCompat.getColor(getApplicationContext(),
                            RateUsHelper.rateusIconRes));
                }
            }

            holder.icon
                    .setImageResource(((Crop) this.items.get(position))
                            .getImage());
            holder.label.setText(((Crop) this.items.get(position)).getText());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the index and then calling notifyDataSetChanged rebinds all rows,
                    // which moves the highlight. Rebinding also replaces this listener, so the
                    // captured position stays current.
                    selectedPosition = String.valueOf(position);
                    notifyDataSetChanged();
                    // Index 0 unlocks the ratio. Any other option locks the box to
                    // getLeft():getRight() of its Crop. For example, a Crop with left 16 and right
                    // 9 fixes a 16:9 box.
                    if (position == 0) {
                        cropView.setFixedAspectRatio(false);
                    } else {
                        cropView.setFixedAspectRatio(true);
                        cropView.setAspectRatio(
                                ((Crop) items.get(position))
                                        .getLeft(),
                                ((Crop) items.get(position))
                                        .getRight());
                    }
                }
            });
        }

        @Override
        public CropOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent for layout params but does not attach, because RecyclerView
            // adds the row itself.
            View view = LayoutInflater.from(this.context).inflate(
                    R.layout.item_crop, parent, false);
            return new CropOptionViewHolder(view);
        }

        /**
         * Holds the icon, label and clickable container of one option row, looked up once per
         * inflated row.
         */
        public class CropOptionViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView label;
            LinearLayout container;

            public CropOptionViewHolder(View itemView) {
                super(itemView);
                this.icon = itemView.findViewById(R.id.icon);
                this.label = itemView.findViewById(R.id.text);
                this.container = itemView.findViewById(R.id.main_container);
            }
        }
    }


}
