/*
 * Shows the image files whose paths arrive in the intent under RateUsHelper.imgListKey as a
 * zoomable, swipeable gallery with thumbnails, opened at ActivityMyAlbum.selectedPosition.
 * imagePaths, galleryViews and the gallery's current item share the same index positions, and the
 * delete, details and share handlers all rely on that. Each handler first reads the current item
 * into currentIndex and then looks up its file path. After a successful delete, the static
 * listener is told the removed index, both lists drop that entry, and the activity restarts itself
 * with its own intent so the gallery is rebuilt.
 */
package com.evsano.piccollage.editor.mirror.photo_gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.evsano.piccollage.editor.mirror.MainActivity;
import com.evsano.piccollage.editor.mirror.R;
import com.evsano.piccollage.editor.mirror.scrollgalleryview.ImageLoader;
import com.evsano.piccollage.editor.mirror.scrollgalleryview.ScrollGalleryView;

import gallerymodel.GalleryItem;
import deletion.DeleteCallback;
import deletion.DeleteRequestHelper;
import app.blend.EdgeToEdgeHelper;
import app.blend.ImageSaver;
import app.blend.RateUsHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MyPhotoGalleryActivity extends AppCompatActivity {
    Activity activity = this;
    LinearLayout rootLayout;
    LinearLayout bottomBar;
    ScrollGalleryView gallery;
    TextView emptyView;

    /**
     * Replaced in setupIntentData by the list read from the intent.
     */
    ArrayList imagePaths = new ArrayList();

    /**
     * One GalleryItem per path, in the same order as imagePaths, so an index in one matches the
     * other.
     */
    List galleryViews;


    /**
     * Besides reading the paths, this looks up the views that later steps use.
     */
    private void setupIntentData() {
        this.imagePaths = this.getIntent()
                .getStringArrayListExtra(RateUsHelper.imgListKey);
        this.emptyView = this.findViewById(R.id.emptyView);
        this.rootLayout = this.findViewById(R.id.rootLayout);
        this.gallery = findViewById(R.id.gallery);
        this.bottomBar = findViewById(R.id.bottomBar);

        // With no paths, the empty view is shown, the activity finishes, and MainActivity is
        // brought forward with CLEAR_TOP. finish() does not end onCreate, so loadGalleryViews
        // still runs, with an empty list.
        if (this.imagePaths.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            this.finish();
            Intent intent = new Intent(MyPhotoGalleryActivity.this.getApplicationContext(),
                    MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = toolbar.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.my_photos));
    }

    Parcelable shareUri;
    /**
     * Set by each button handler from gallery.getCurrentItem() right before it indexes into
     * imagePaths.
     */
    int currentIndex;

    private void loadGalleryViews() {
        this.galleryViews = new ArrayList(this.imagePaths.size());
        for (String path : (ArrayList<String>) this.imagePaths) {
            // The loaders capture path, which is effectively final in the enhanced for loop. Both
            // the full view and the thumbnail decode the whole file through ImageSaver.loadBitmap
            // on the calling thread and then report completion through the callback.
            this.galleryViews.add(GalleryItem.fromLoader(new ImageLoader() {
                @Override
                public void load(Context context, ImageView imageView,
                                 LoadCallback callback) {
                    imageView.setImageBitmap(ImageSaver.loadBitmap(path));
                    callback.onLoaded();
                }

                @Override
                public void loadThumbnail(Context context, ImageView imageView,
                                          LoadCallback callback) {
                    imageView.setImageBitmap(ImageSaver.loadBitmap(path));
                    callback.onLoaded();
                }
            }));
        }
        gallery.setThumbnailSize(100)
                .setZoom(true)
                .setFragmentManager(getSupportFragmentManager())
                .addMedia(galleryViews);
        // The starting page comes from a static field in ActivityMyAlbum rather than from the
        // intent.
        gallery.setCurrentItem(ActivityMyAlbum.selectedPosition);
    }

    DeleteRequestHelper fileDeleter;

    /**
     * Static, so it outlives this activity. It must be set through setImagesChangedListener before a
     * delete is confirmed.
     */
    public static ImagesChangedListener listener;

    public static void setImagesChangedListener(ImagesChangedListener imagesChangedListener) {
        listener = imagesChangedListener;
    }

    public interface ImagesChangedListener {
        void onImagesChanged(int index);
    }

    /**
     * Asks for confirmation in a non-cancelable dialog. Only "Yes" deletes anything.
     */
    public void DeleteButtonClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this.activity);

        alertDialogBuilder
                .setMessage("Are you sure want to delete this image?");

        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // The index is read when the user confirms, not when the dialog opens, so
                        // it matches the page shown at that moment.
                        MyPhotoGalleryActivity.this.currentIndex = gallery.getCurrentItem();

                        File fdelete = new File((String) imagePaths.get(currentIndex));
                        // If the file no longer exists, nothing is deleted and the lists stay as
                        // they are.
                        if (fdelete.exists()) {
                            // A direct delete is tried first. On success, the MediaStore row is
                            // also removed so other galleries stop listing the file. If the direct
                            // delete fails, DeleteRequestHelper takes over and its callback makes the same
                            // list updates.
                            if (fdelete.delete()) {
                                listener.onImagesChanged(currentIndex);
                                removeFromMediaStore(getContentResolver(),
                                        fdelete);

                                // Both lists drop the same index, which keeps them aligned.
                                imagePaths.remove(currentIndex);
                                galleryViews.remove(currentIndex);
                                // Passing 0,0 to overridePendingTransition around finish and
                                // startActivity suppresses the exit and enter animations. The
                                // gallery then looks as if it reloaded in place with the same
                                // intent.
                                finish();
                                overridePendingTransition(
                                        0,
                                        0);
                                startActivity(getIntent());
                                overridePendingTransition(
                                        0,
                                        0);
                            } else {
                                fileDeleter.requestDelete(
                                        (String) imagePaths.get(currentIndex),
                                        new DeleteCallback() {
                                            @Override
                                            public void onDeleted() {
                                                listener.onImagesChanged(currentIndex);
                                                imagePaths.remove(currentIndex);
                                                galleryViews.remove(currentIndex);
                                                finish();
                                                overridePendingTransition(
                                                        0,
                                                        0);
                                                startActivity(getIntent());
                                                overridePendingTransition(
                                                        0,
                                                        0);
                                            }
                                        });
                            }
                        }

                    }
                });
        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Shows a details dialog for the current image with its file name, its size formatted by
     * RateUsHelper.formatFileSize, and its absolute path. For a missing file, File.length()
     * returns 0.
     */
    public void EditButtonClick(View v) {
        currentIndex = gallery.getCurrentItem();
        File f = new File(
                (String) this.imagePaths.get(currentIndex));
        final Dialog dialog = new Dialog(activity,
                R.style.dialog_untran);
        dialog.setContentView(R.layout.dialog_custom_details);
        TextView tv = dialog
                .findViewById(R.id.tv_file_title);
        tv.setText(f.getName());
        tv = dialog.findViewById(R.id.tv_size);
        tv.setText(RateUsHelper.formatFileSize(f.length()));
        tv = dialog
                .findViewById(R.id.tv_location);
        tv.setText(f.getAbsolutePath());
        dialog.findViewById(R.id.close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RateUsHelper.dismissDialogSafely(dialog);
                    }
                });
        dialog.show();
    }

    /**
     * Shares the current image through a FileProvider content URI. The authority string must match
     * a provider declared for the app, or getUriForFile throws. Any exception is only printed, so
     * a failed share shows nothing to the user.
     */
    public void ShareButtonClick(View v) {
        currentIndex = this.gallery.getCurrentItem();
        try {
            File myFile = new File(
                    (String) imagePaths.get(currentIndex));
            this.shareUri = FileProvider.getUriForFile(
                    activity,
                    "com.evsano.piccollage.editor.mirror.provider", myFile);
            // The literal strings are the values of Intent.ACTION_SEND, EXTRA_STREAM and
            // EXTRA_TEXT.
            Intent shareIntent = new Intent(
                    "android.intent.action.SEND");
            shareIntent.setType("image/*");
            shareIntent.putExtra(
                    "android.intent.extra.STREAM",
                    shareUri);
            shareIntent.putExtra(
                    "android.intent.extra.TEXT",
                    RateUsHelper.shareText);
            startActivity(Intent.createChooser(shareIntent,
                    "Share Image"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the rows in MediaStore's external Files collection whose _data column equals the
     * file's path. The canonical path is tried first, and the code falls back to the absolute path
     * if canonicalization throws.
     */
    public void removeFromMediaStore(ContentResolver resolver, File file) {

        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        Uri filesUri = MediaStore.Files.getContentUri("external");
        int deletedRows = resolver.delete(filesUri, "_data=?", new String[]{canonicalPath});
        // The second query runs only when the first removed no rows and the two path strings
        // differ, as they do when the path passes through a symbolic link. The number of rows it
        // deletes is ignored.
        if (deletedRows == 0) {
            // retry with the absolute path when it differs from the canonical one
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(filesUri, "_data=?", new String[]{absolutePath});
            }
        }

    }

    /**
     * Default back handling, followed by an explicit finish. No result is set.
     */
    public void onBackPressed() {
        super.onBackPressed();
        MyPhotoGalleryActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.applySystemBarColors(MyPhotoGalleryActivity.this,
                getColor(R.color.black),
                getColor(R.color.black_transparent_light));
        // The layout must be set before insets and view lookups. DeleteRequestHelper is created before any
        // delete can be confirmed. loadGalleryViews needs both the gallery view and imagePaths
        // from setupIntentData.
        setContentView(R.layout.activity_my_photo_gallery);

        View root = findViewById(R.id.rootLayout);
        EdgeToEdgeHelper.applyWindowInsets(root);

        // Created in onCreate so it exists before any delete can be confirmed and reach its
        // fallback branch.
        fileDeleter = new DeleteRequestHelper(
                MyPhotoGalleryActivity.this);
        setupToolbar();
        setupIntentData();
        loadGalleryViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button. Any other item returns false,
            // which leaves it to default handling.
            case android.R.id.home:

                onBackPressed();
                return true;
            default:
                return false;
        }

    }

    /**
     * Only passes through to the superclass. No gallery state is saved or reloaded when the
     * activity pauses or resumes.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
