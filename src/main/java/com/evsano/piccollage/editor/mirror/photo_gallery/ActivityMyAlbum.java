/*
 * Shows the pictures saved in the app's album folder as a grid, newest first, and lets the user
 * open, share, inspect or delete them. LoadImagesTask fills the shared imagePaths list, which
 * GalleryAdapter reads for every cell and which the delete and share tasks index through the
 * checkedStates array built when multi-select starts. Tapping a cell opens MyPhotoGalleryActivity
 * with the whole path list, going through an interstitial ad first when one is loaded. That
 * activity calls back through onImagesChanged to reload the folder. The ad is only loaded while a
 * stored preference is empty, and showing the ad writes that preference.
 */
package com.evsano.piccollage.editor.mirror.photo_gallery;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import popup.ActionItem;
import popup.ActionPopup;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.blend.EdgeToEdgeHelper;
import app.blend.RateUsHelper;
import app.blend.RateUsManager;

import deletion.DeleteCallback;
import deletion.DeleteRequestHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evsano.piccollage.editor.mirror.R;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Registers itself with MyPhotoGalleryActivity in onCreate, so changes made there reach this grid
 * through onImagesChanged.
 */
public class ActivityMyAlbum extends AppCompatActivity implements MyPhotoGalleryActivity.ImagesChangedListener {
    @Override // com.evsano.piccollage.editor.mirror.photo_gallery.MyPhotoGalleryActivity.ImagesChangedListener
    public void onImagesChanged(int index) {
        // The index is ignored: the whole folder is read again and imagePaths replaced, which also
        // covers several changes at once.
        new LoadImagesTask().execute(new Void[0]);
    }

    /**
     * Same object as this. The inner classes and listeners use it to start activities and build
     * dialogs.
     */
    Activity activity;
    GalleryAdapter adapter;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. getView uses it to decide
     * whether selection overlays are drawn, and the delete and share tasks finish it when they are
     * done.
     */
    private ActionMode actionMode;
    /**
     * Receives the files that a plain File.delete could not remove, both from a batch delete and
     * from a single-cell delete.
     */
    DeleteRequestHelper deleteHelper;

    /**
     * Null until an ad loads, and set back to null on load failure or after the ad is dismissed.
     * The cell click handler branches on it to decide whether the gallery opens now or after the
     * ad.
     */
    private InterstitialAd interstitialAd;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    GridView gridView;
    TextView emptyView;
    SpotsDialog progressDialog;
    /**
     * Paths ordered newest first. The adapter, both batch tasks and the single-cell delete all
     * index this list by grid position, and the same list object is passed to the gallery
     * activity.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Written on every cell tap before the gallery is opened. It is static, so it can be read
     * without a reference to this activity.
     */
    public static int selectedPosition = 0;
    /**
     * Cleared at the start of each batch delete and then holds the paths whose direct deletion
     * returned false. These paths are passed to the delete helper in one request.
     */
    public static ArrayList<String> failedDeletePaths = new ArrayList<>();
    /**
     * Reset to true at the start of each batch delete. It becomes false as soon as one existing
     * file cannot be deleted directly.
     */
    boolean allDeleted = true;
    /**
     * Position of the most recent check change in the multi-select mode.
     */
    int lastCheckedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // System bar colors are set before the layout is inflated. Insets are then applied to the
        // ad container after setContentView, because that view only exists once the layout is
        // inflated.
        EdgeToEdgeHelper.applySystemBarColors(this,
                getColor(R.color.main_textHeading),
                getColor(R.color.gradientOrange));
        activity = this;
        setContentView(R.layout.activity_my_album);
        EdgeToEdgeHelper.applyWindowInsets(
                findViewById(R.id.adLayout)
        );
        deleteHelper = new DeleteRequestHelper(this);
        initToolbar();
        initGridView();
        // Shown for one second in showAdThenOpenGallery before the ad itself appears.
        progressDialog = new SpotsDialog(this, "Showing ADS...", R.style.AdsWaitDialog);
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // The ad is requested only while the preference is unset, and only if RateUsManager allows
        // ads. showAdThenOpenGallery stores a non-empty value, so later launches of this activity
        // skip loading an ad.
        if (prefs.getString("galleryimageselection", "").equals("")) {
            if (RateUsManager.getInstance(this).canRequestAds()) {
                loadInterstitialAd();
            }
        }
        // The adapter has to exist before LoadImagesTask runs, because showResult calls
        // notifyDataSetChanged on it.
        adapter = new GalleryAdapter(activity);
        gridView.setAdapter(adapter);
        (new LoadImagesTask()).execute(new Void[0]);

        // Lets MyPhotoGalleryActivity trigger onImagesChanged after it changes the folder.
        MyPhotoGalleryActivity.setImagesChangedListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar was just called with the
        // toolbar. The up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView title = toolbar.findViewById(R.id.textview_title);
        title.setText("GALLERY");
    }

    private void initGridView() {
        gridView = findViewById(R.id.gridView);
        emptyView = findViewById(R.id.empty_view);
        // In this mode a long press starts the action mode. While the mode is active, taps toggle
        // checks through onItemCheckedStateChanged instead of reaching the item click listener.
        gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
        gridView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Both batch actions read adapter.checkedStates in a background task. Any other menu
            // id is consumed without doing anything.
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();
                if (id != R.id.batch_delete) {
                    if (id != R.id.batch_share) {
                        return true;
                    }
                    (new ShareImagesTask()).execute(new Void[0]);
                    return true;
                }
                (new DeleteImagesTask()).execute(new Void[0]);
                return true;
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // checkedStates is sized to imagePaths as it is at this moment, and both tasks
                // index imagePaths with it. Because of this, the list and the array must stay the
                // same length while the mode is open.
                actionMode = mode;
                adapter.initCheckedStates();
                mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
                return true;
            }

            public void onDestroyActionMode(ActionMode mode) {
                // Resets the flags before clearChecked redraws the grid, so no cell keeps its
                // overlay. actionMode is cleared last, and after that getView hides every overlay.
                for (int i = 0; i < adapter.checkedStates.length; i++) {
                    adapter.checkedStates[i] = false;
                }
                adapter.clearChecked();
                actionMode = null;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean selected) {
                // The count shown in the title comes from the GridView itself. The adapter keeps
                // its own copy of the checks, which it uses for overlays and which the tasks use.
                mode.setTitle(gridView.getCheckedItemCount() + " Selected");
                adapter.setItemChecked(position, selected);
                lastCheckedPosition = position;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Recorded before either branch, so it is already set by the time the gallery
                // opens, whether immediately or after the ad.
                selectedPosition = position;
                // With an ad loaded, the gallery is opened from the ad's callbacks rather
                // than here. Without one, it opens at once with the full path list.
                if (interstitialAd != null) {
                    showAdThenOpenGallery();
                } else {
                    // A failure to start the gallery is only logged, and the grid stays as it is.
                    try {
                        Intent intent = new Intent(activity, MyPhotoGalleryActivity.class);
                        intent.putStringArrayListExtra(RateUsHelper.imgListKey, imagePaths);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from a string resource. The load finishes asynchronously into one
        // of the two callbacks below.
        InterstitialAd.load(this, getResources().getString(R.string.admod_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            public void onAdLoaded(InterstitialAd loadedAd) {
                // Storing the ad here means the next cell tap goes through showAdThenOpenGallery.
                // The content callback below then opens the gallery once the ad closes.
                interstitialAd = loadedAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdDismissedFullScreenContent() {
                        // Cleared so the same ad is not shown twice and the next tap opens the
                        // gallery directly.
                        interstitialAd = null;
                        Log.d("TAG", "The ad was dismissed.");
                        try {
                            Intent intent = new Intent(activity, MyPhotoGalleryActivity.class);
                            intent.putStringArrayListExtra(RateUsHelper.imgListKey, imagePaths);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Opens the gallery as a dismissal does.
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("TAG", "The ad failed to show.");
                        onAdDismissedFullScreenContent();
                    }

                    public void onAdShowedFullScreenContent() {
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Without an ad, taps open the gallery straight away.
                interstitialAd = null;
            }
        });
    }

    // Takes an absolute path rather than the name of an app-private file
    @Override
    public boolean deleteFile(String sourcePath) {
        File file = new File(sourcePath);
        // A missing file returns false without any delete attempt. A failed delete also returns
        // false.
        return file.exists() && file.delete();
    }

    /**
     * Removes the MediaStore row whose DATA column equals the file's path, so other media apps
     * stop listing the deleted picture. The canonical path is tried first, with a fallback to the
     * absolute path if resolving it throws.
     */
    public void removeFromMediaStore(ContentResolver resolver, File imageFile) {
        String filePath;
        try {
            filePath = imageFile.getCanonicalPath();
        } catch (IOException ioEx) {
            filePath = imageFile.getAbsolutePath();
        }
        // The external Files table covers every media type, so a match on the path alone is enough
        // to remove the row.
        Uri externalUri = MediaStore.Files.getContentUri("external");
        // Delete the entry by _data = filePath
        int rows = resolver.delete(
                externalUri,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{filePath}
        );

        // If the canonical path matched nothing, also try the absolute path
        if (rows == 0) {
            String absPath = imageFile.getAbsolutePath();
            // The second delete only runs when the two forms of the path differ. Its row count is
            // not checked.
            if (!absPath.equals(filePath)) {
                resolver.delete(
                        externalUri,
                        MediaStore.Files.FileColumns.DATA + "=?",
                        new String[]{absPath}
                );
            }
        }
    }

    /**
     * Runs in two stages: the album folder is read in the background, then the list is replaced on
     * the UI thread, reversed and shown.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled off the UI thread and copied into imagePaths only in showResult. This way the
         * adapter never sees a half-built list.
         */
        private final ArrayList<String> loadedPaths = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            return loadImagePaths(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showResult(result);
        }

        protected Void loadImagePaths(Void... params) {
            File dir;
            // From API level 29 the album is read from DCIM/<app_name>. Before that it is read
            // from <app_name> at the root of external storage.
            if (Build.VERSION.SDK_INT >= 29) {
                dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
            } else {
                dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name));
            }
            // A missing folder leaves loadedPaths empty, and showResult then shows the empty view.
            if (dir.isDirectory()) {
                // Every entry in the folder is listed, with no filter on file type.
                File[] files = dir.listFiles();
                // Sorted ascending by modification time. For example, files changed at times 10,
                // 30 and 20 load as 10, 20, 30 and are shown as 30, 20, 10 after the reverse.
                Arrays.sort(files, Comparator.comparingLong(File::lastModified));
                for (File file : files) {
                    loadedPaths.add(file.getAbsolutePath());
                }
            }
            return null;
        }

        protected void showResult(Void result) {
            // The base AsyncTask onPostExecute does nothing. This runs on the UI thread, so
            // imagePaths can be changed here safely alongside the adapter.
            super.onPostExecute(result);
            imagePaths.clear();
            imagePaths.addAll(loadedPaths);
            // Loaded oldest first, so the reversed list shows the newest picture first.
            Collections.reverse(imagePaths);
            adapter.notifyDataSetChanged();
            // The empty view is toggled after every reload, so it reappears when the last picture
            // disappears.
            if (imagePaths.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private class DeleteImagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Not cancelable, so the user cannot act on the grid while files are being deleted.
         */
        Dialog dialog;
        /**
         * Holds indexes in descending order, because the loop walks downward. onDeleteFinished
         * removes them in that same order.
         */
        private final ArrayList<Integer> deletedIndexes = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built in onPreExecute, which runs on the UI thread before the background work
            // starts.
            dialog = new Dialog(activity, R.style.Custom);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deleteSelectedFiles(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDeleteFinished(result);
        }

        /**
         * checkedStates is indexed against imagePaths as it stood when the action mode started.
         * Files that exist but cannot be deleted directly are collected and handed to the delete
         * helper in one request. Files that no longer exist are skipped and stay in the list.
         * Deleted entries leave imagePaths on the UI thread, in onDeleteFinished.
         */
        protected Void deleteSelectedFiles(Void... params) {
            try {
                failedDeletePaths.clear();
                allDeleted = true;
                // Walks from the last index down so that removing the recorded indexes in order
                // only shifts entries already removed. With items 1 and 3 of five checked,
                // removing 3 first leaves index 1 still naming the same file; walking upward would
                // make index 3 point at the former item 4.
                for (int i = adapter.checkedStates.length - 1; i >= 0; i--) {
                    if (adapter.checkedStates[i]) {
                        File f = new File(imagePaths.get(i));
                        // A checked file that no longer exists is neither deleted nor recorded, so
                        // its entry stays in imagePaths.
                        if (f.exists()) {
                            try {
                                // On success the index is recorded and the MediaStore row is
                                // removed right away. On failure the path goes to
                                // failedDeletePaths for the delete helper.
                                if (deleteFile(f.getAbsolutePath())) {
                                    deletedIndexes.add(i);
                                    removeFromMediaStore(getContentResolver(), f);
                                } else {
                                    allDeleted = false;
                                    failedDeletePaths.add(f.getAbsolutePath());
                                }
                            } catch (Exception e) {
                                // An exception on one file is reported to Crashlytics and the loop
                                // continues. That file is recorded neither as deleted nor as
                                // failed.
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }
                }
                if (!allDeleted) {
                    // All failed paths go in a single request. When the helper reports the
                    // deletion, the folder is reloaded completely instead of removing those
                    // entries by index.
                    deleteHelper.requestDeleteAll(failedDeletePaths, new DeleteCallback() {
                        @Override
                        public void onDeleted() {
                            new LoadImagesTask().execute();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onDeleteFinished(Void params) {
            super.onPostExecute(params);
            for (int i : deletedIndexes) {
                // Runs on the UI thread. Removing in descending order keeps each remaining
                // recorded index pointing at its original file.
                imagePaths.remove(i);
            }
            RateUsHelper.dismissDialogSafely(dialog);
            if (actionMode != null) {
                // Finishing the mode runs onDestroyActionMode, which clears the checks before the
                // grid is redrawn.
                actionMode.finish();
            }
            adapter.notifyDataSetChanged();
            if (imagePaths.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private class ShareImagesTask extends AsyncTask<Void, Void, Void> {
        Dialog dialog;
        /**
         * Filled in grid order during the background step, then handed to the share intent on the
         * UI thread.
         */
        ArrayList<Uri> uris = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(activity, R.style.Custom);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.setCancelable(false);
            dialog.show();
            // Emptied before each run, so only the files checked in this action mode are shared.
            uris.clear();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return collectShareUris(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onShareReady(result);
        }

        protected Void collectShareUris(Void... params) {
            try {
                // Walks upward, so the shared items keep the order they have in the grid.
                for (int i = 0; i < adapter.checkedStates.length; i++) {
                    if (adapter.checkedStates[i]) {
                        File f = new File(imagePaths.get(i));
                        try {
                            // A content URI from the app's FileProvider authority. If the provider
                            // throws for this file, a file URI is used instead.
                            uris.add(FileProvider.getUriForFile(activity, "com.evsano.piccollage.editor.mirror.provider", f));
                        } catch (Exception e) {
                            e.printStackTrace();
                            uris.add(Uri.fromFile(f));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onShareReady(Void params) {
            // The dialog is dismissed and the mode finished before the share sheet opens, so the
            // grid returns to normal behind it.
            super.onPostExecute(params);
            RateUsHelper.dismissDialogSafely(dialog);
            if (actionMode != null) {
                actionMode.finish();
            }
            if (uris != null) {
                Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                shareIntent.setType("image/*");
                shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(shareIntent);
            }
        }
    }

    /**
     * Does nothing when no ad is loaded. Otherwise the progress dialog is shown for 1000 ms and
     * then the ad. The gallery itself opens from the ad's dismiss or show-failure callback.
     */
    public void showAdThenOpenGallery() {
        if (interstitialAd != null) {
            progressDialog.show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    RateUsHelper.dismissDialogSafely(progressDialog);
                    // Stored before the ad is shown. commit writes it synchronously, so onCreate
                    // sees a non-empty value on the next launch and does not load an ad.
                    prefsEditor.putString("galleryimageselection", "galleryimageselection");
                    prefsEditor.commit();
                    // Checked again because the ad may have been cleared during the one-second
                    // delay.
                    if (interstitialAd != null) {
                        interstitialAd.show(ActivityMyAlbum.this);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow, which acts as back; other items are not
        // handled here.
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        onBackPressed();
        return true;
    }

    /**
     * Reads the activity's imagePaths directly, so getCount and getView always match that list.
     * checkedStates and checkedItems exist only after initCheckedStates has run.
     */
    public class GalleryAdapter extends BaseAdapter {
        Activity context;
        LayoutInflater inflater;
        /**
         * Indexed by grid position. It is read by DeleteImagesTask, ShareImagesTask and getView,
         * and written through setItemChecked.
         */
        public boolean[] checkedStates;
        private SparseBooleanArray checkedItems;
        /**
         * Holds the content URI from the most recent single-cell share.
         */
        Parcelable shareUri;


        public GalleryAdapter(Activity activity) {
            context = activity;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Works the same way as the activity's removeFromMediaStore: the canonical path is tried
         * first, then the absolute path if no row matched and the two differ. It is called from
         * the single-cell delete.
         */
        public void removeFromMediaStore(ContentResolver resolver, File imageFile) {
            String filePath;
            try {
                filePath = imageFile.getCanonicalPath();
            } catch (IOException ioEx) {
                filePath = imageFile.getAbsolutePath();
            }
            Uri externalUri = MediaStore.Files.getContentUri("external");
            int rows = resolver.delete(
                    externalUri,
                    MediaStore.Files.FileColumns.DATA + "=?",
                    new String[]{filePath}
            );
            if (rows == 0) {
                String absPath = imageFile.getAbsolutePath();
                if (!absPath.equals(filePath)) {
                    resolver.delete(
                            externalUri,
                            MediaStore.Files.FileColumns.DATA + "=?",
                            new String[]{absPath}
                    );
                }
            }
        }

        public void clearChecked() {
            // Needs initCheckedStates to have run first, because checkedItems is created there.
            // onDestroyActionMode only runs after onCreateActionMode, so that order holds.
            checkedItems.clear();
            notifyDataSetChanged();
        }

        public void initCheckedStates() {
            // Called from onCreateActionMode. Each action mode starts with fresh arrays, all
            // unchecked, sized to the current list.
            checkedStates = new boolean[imagePaths.size()];
            checkedItems = new SparseBooleanArray();
        }

        public void setItemChecked(int position, boolean checked) {
            // The array and the sparse map are kept in step. A redraw follows so the overlay on
            // the changed cell updates.
            checkedStates[position] = checked;
            if (checked) {
                checkedItems.put(position, checked);
            } else {
                checkedItems.delete(position);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the path. Callers get the path from
            // imagePaths.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new cell and fills a new holder, so nothing carries over
            // between positions.
            View view = inflater.inflate(R.layout.custom_grid_image_layout, null, false);
            ViewHolder holder = new ViewHolder();

            holder.image = view.findViewById(R.id.image);
            holder.cardView = view.findViewById(R.id.card);
            holder.nameText = view.findViewById(R.id.txt_file_name);
            holder.menuButton = view.findViewById(R.id.menu_button);
            holder.selectedOverlay = view.findViewById(R.id.selected_overlay);
            // Glide loads the file asynchronously from its path and shows the placeholder drawable
            // until the image is decoded.
            Glide.with(ActivityMyAlbum.this).load(imagePaths.get(position)).placeholder(R.drawable.other).into(holder.image);
            final File file = new File(imagePaths.get(position));
            final String name = file.getName();
            holder.nameText.setText(name);
            // Checks are only drawn while an action mode is open. Outside it, checkedStates may be
            // stale or unset, and the overlay is hidden.
            if (actionMode != null) {
                if (checkedStates[position]) {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedOverlay.setVisibility(View.GONE);
                }
            } else {
                holder.selectedOverlay.setVisibility(View.GONE);
            }

            // The per-cell menu button opens a popup with detail, share and delete actions for
            // this one file, separate from the multi-select mode.
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActionItem itemDetail = new ActionItem(1, "Detail", null);
                    ActionItem itemShare = new ActionItem(2, "Share", null);
                    ActionItem itemDelete = new ActionItem(3, "Delete", null);
                    ActionPopup popupMenu = new ActionPopup(context, 1);
                    popupMenu.addActionItem(itemDetail);
                    // Items are added as Detail, Delete, Share. The click listener dispatches on
                    // the action ids 1, 2 and 3, not on the display order.
                    popupMenu.addActionItem(itemDelete);
                    popupMenu.addActionItem(itemShare);
                    popupMenu.setStyle(1);
                    popupMenu.show(v);
                    popupMenu.setOnActionItemClickListener(new ActionPopup.OnActionItemClickListener() {
                        public void onItemClick(ActionPopup source, int index, int actionId) {
                            if (actionId == 1) {
                                // Shows the name, formatted size and absolute path of this file.
                                // The close button dismisses the dialog.
                                final Dialog dialog = new Dialog(context, R.style.Custom);
                                dialog.setContentView(R.layout.custom_file_details_layout);
                                ((TextView) dialog.findViewById(R.id.txt_name)).setText(name);
                                ((TextView) dialog.findViewById(R.id.txt_size)).setText(RateUsHelper.formatFileSize(file.length()));
                                ((TextView) dialog.findViewById(R.id.txt_path)).setText(file.getAbsolutePath());
                                dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        RateUsHelper.dismissDialogSafely(dialog);
                                    }
                                });
                                dialog.show();
                            } else if (actionId == 2) {
                                // The single share goes through a chooser and adds the app's share
                                // text next to the image stream.
                                shareUri = FileProvider.getUriForFile(context, "com.evsano.piccollage.editor.mirror.provider", file);
                                Intent shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("image/*");
                                shareIntent.putExtra("android.intent.extra.STREAM", shareUri);
                                shareIntent.putExtra("android.intent.extra.TEXT", RateUsHelper.shareText);
                                startActivity(Intent.createChooser(shareIntent, "Share Image"));
                            } else if (actionId == 3) {
                                // Not cancelable, so the dialog closes only through Yes or No.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage("Are you sure want to delete this image?");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // If the file is already gone, Yes does nothing and the
                                        // entry stays in the grid.
                                        if (file.exists()) {
                                            if (file.delete()) {
                                                removeFromMediaStore(getContentResolver(), file);
                                                // position is the one captured when this cell was
                                                // drawn. After removal the list is redrawn and the
                                                // empty view updated.
                                                imagePaths.remove(position);
                                                adapter.notifyDataSetChanged();
                                                if (imagePaths.size() == 0) {
                                                    emptyView.setVisibility(View.VISIBLE);
                                                } else {
                                                    emptyView.setVisibility(View.GONE);
                                                }
                                            } else {
                                                // When File.delete fails, the path is passed to the
                                                // delete helper. The entry at the same captured
                                                // position is removed only after the helper reports
                                                // the deletion.
                                                deleteHelper.requestDelete(imagePaths.get(position), new DeleteCallback() {
                                                    public void onDeleted() {
                                                        imagePaths.remove(position);
                                                        adapter.notifyDataSetChanged();
                                                        if (imagePaths.size() == 0) {
                                                            emptyView.setVisibility(View.VISIBLE);
                                                        } else {
                                                            emptyView.setVisibility(View.GONE);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                            }
                        }
                    });
                    popupMenu.setOnDismissListener(new ActionPopup.OnDismissListener() {
                        public void onDismiss() {
                        }
                    });
                }
            });

            return view;
        }

        /**
         * Holds the views of one cell. getView builds a new holder for every call.
         */
        public class ViewHolder {
            ImageView image;
            ImageView menuButton;
            TextView nameText;
            CardView cardView;
            RelativeLayout selectedOverlay;


        }
    }
}
