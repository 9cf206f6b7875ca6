/*
 * Shows a two-column grid of blend backgrounds read from BlendDatabase and downloads the tapped
 * one into the app's files directory. A tap goes from onItemClick to onBlendBGSelected, which
 * builds the file name and URL from the entry's id, makes sure the folder exists and starts a
 * download. Its BlendDownloadListener writes status, progress and the final path onto the item
 * and, only while that row is on screen, updates the row's view holder. On completion the local
 * path is stored through the database connection that stays open until onDestroy, and onPause
 * cancels all downloads of the shared DownloadManager.
 */
package com.evsano.piccollage.editor.mirror.photo_Blender;

import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadException;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evsano.piccollage.editor.mirror.R;
import com.evsano.piccollage.editor.mirror.Model_Class.BlendBG;
import com.evsano.piccollage.editor.mirror.adapter.AdapterBlendBGSelection;

import api.ApiConstants;

import app.blend.BlendDatabase;
import app.blend.EdgeToEdgeHelper;
import app.blend.RateUsHelper;
import helper.SpacingItemDecoration;

import listener.ItemClickListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class ActivityBlendBGSelection extends AppCompatActivity implements ItemClickListener {
    Activity activity = this;


    private Toolbar toolbar;
    TextView titleView;

    @BindView(R.id.rvPIP)
    RecyclerView rvPIP;
    String extraString;
    private GridLayoutManager gridLayoutManager;
    private AdapterBlendBGSelection adapter;
    /**
     * Raw list from getBlendBGList, handed to the adapter as is, so an adapter position indexes
     * the same entry here in onBlendBGSelected.
     */
    private List items;
    /**
     * Null until the first selection; onBlendBGSelected sets it before startDownload, and both the
     * request and onCompleted depend on it.
     */
    File blendBgDir;
    /**
     * Static and shared by every listener; the "0.00" pattern always prints two fraction digits,
     * so 3 becomes "3.00".
     */
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    /**
     * Opened in onCreate and closed in onDestroy, so download callbacks that finish while the
     * screen is alive can persist paths through it.
     */
    private BlendDatabase database;


    /**
     * Uses its own short-lived BlendDatabase only to read the list, closing it once the adapter
     * has its items; runs once from onCreate, so the spacing decoration is added once.
     */
    private void setupList() {
        gridLayoutManager = new GridLayoutManager(activity, 2);
        rvPIP.setLayoutManager(gridLayoutManager);
        BlendDatabase listDatabase = new BlendDatabase(activity);
        adapter = new AdapterBlendBGSelection(activity);
        adapter.setItemClickListener(this);
        items = listDatabase.getBlendBGList();
        rvPIP.setAdapter(adapter);
        adapter.setItems(items);
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(activity, R.dimen._5sdp);
        rvPIP.addItemDecoration(spacingItemDecoration);
        listDatabase.close();
    }


    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is emptied so only the custom tvTitle view inside the toolbar shows
        // text.
        getSupportActionBar().setTitle("");
        titleView = toolbar.findViewById(R.id.tvTitle);
        titleView.setText("BLEND BG");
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
        setContentView(R.layout.blend_fragment);
        EdgeToEdgeHelper.applyWindowInsets(findViewById(R.id.rootView));
        // Precondition: the launching Intent must carry extras; getExtras() returns null otherwise
        // and this call throws.
        extraString = getIntent().getExtras().getString(RateUsHelper.libraryClickKey);
        // Must run before setupList, because rvPIP is assigned by the generated binding and is
        // null until then.
        ButterKnife.bind(activity);
        database = new BlendDatabase(activity);


        setupToolbar();
        setupList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // The superclass result is returned even after the home item has been handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels every download held by the shared DownloadManager instance, not only the ones
        // started from this screen.
        DownloadManager.getInstance().cancelAll();
    }


    /**
     * The request's Uri comes from item.getUrl() while url is passed separately to download; the
     * only caller passes item.getUrl(), so the two match.
     */
    private void startDownload(int position, String url, BlendBG item) {
        DownloadRequest request = new DownloadRequest.Builder()
                .setName(item.getName())
                .setUri(item.getUrl())
                .setFolder(blendBgDir).build();

        BlendDownloadListener listener = new BlendDownloadListener(position, item);
        DownloadManager.getInstance().download(request, url, listener);
    }

    /**
     * One listener per started download, fixed to the adapter position and item at tap time; the
     * item always receives the new state, while the row's views are touched only when
     * isPositionVisible says the position is on screen.
     */
    class BlendDownloadListener implements CallBack {
        private BlendBG bgItem;
        private int position;

        public BlendDownloadListener(int position, BlendBG item) {
            this.bgItem = item;
            this.position = position;
        }

        @Override
        public void onDownloadCanceled() {
            bgItem.setStatus(0);
            bgItem.setDownloadPerSize("");
            if (isPositionVisible(position)) {
                // On cancel only the size text is cleared; the progress layout and download button
                // are left as they are, unlike onFailed.
                getViewHolder(position).tvDownloadPerSize.setText("");
            }
        }

        @Override
        public void onDownloadPaused() {

            bgItem.setStatus(4);
        }

        @Override
        public void onStarted() {

            bgItem.setStatus(1);
        }

        @Override
        public void onConnecting() {
        }

        // Formats downloaded and total sizes in megabytes, e.g. "1.25M/3.00M"
        private String formatProgress(long downloadedBytes, long totalBytes) {
            // The cast to float happens before dividing by 1048576, keeping the fraction: 1310720
            // bytes gives 1.25 and prints "1.25".
            String downloaded = twoDecimalFormat.format((float) downloadedBytes / (1024 * 1024));
            String total = twoDecimalFormat.format((float) totalBytes / (1024 * 1024));
            return downloaded + "M/" + total + "M";
        }

        @Override
        public void onFailed(DownloadException e) {
            bgItem.setStatus(5);
            bgItem.setDownloadPerSize("");
            Log.d("OnFailer", e.getErrorMessage() + "code" + e.getErrorCode() + "message" + e.getMessage());

            if (isPositionVisible(position)) {
                AdapterBlendBGSelection.AppViewHolder holder = getViewHolder(position);
                // Hiding the progress layout and showing the download button again lets the user
                // tap the row to retry.
                holder.progressBar_Layout.setVisibility(View.GONE);
                holder.downloadPIP.setVisibility(View.VISIBLE);
            }


            e.printStackTrace();


        }

        @Override
        public void onConnected(long totalBytes, boolean isRangeSupport) {


            // Status 3 is also set on every onProgress call, so it persists throughout the
            // transfer.
            bgItem.setStatus(3);
        }

        @Override
        public void onProgress(long downloadedBytes, long totalBytes, int progress) {
            // The item keeps the "x.xxM/y.yyM" size text, while the on-screen label shows only the
            // percentage, e.g. progress 40 shows "40%".
            String downloaded = formatProgress(downloadedBytes, totalBytes);
            bgItem.setProgress(progress);
            bgItem.setDownloadPerSize(downloaded);
            bgItem.setStatus(3);

            if (isPositionVisible(position)) {

                AdapterBlendBGSelection.AppViewHolder holder = getViewHolder(position);
                holder.tvDownloadPerSize.setText(progress + "%");
                holder.progressBar.setProgress(progress);


            }
        }

        @Override
        public void onCompleted() {

            bgItem.setStatus(6);
            File file = new File(blendBgDir, bgItem.getName());
            // The database gets the path only if the file is really there, but the item below is
            // marked downloaded and given the path either way.
            if (file.isFile() && file.exists()) {
                database.updateBlenderImage(bgItem.getId(), file.getAbsolutePath());

            }
            bgItem.setDownloaded(true);
            bgItem.setImage(file.getAbsolutePath());

            if (isPositionVisible(position)) {

                AdapterBlendBGSelection.AppViewHolder holder = getViewHolder(position);
                holder.tvDownloadPerSize.setText("100%");
                holder.progressBar.setProgress(100);
                holder.progressBar_Layout.setVisibility(View.GONE);
                holder.downloadPIP.setVisibility(View.GONE);

            }
        }
    }

    private AdapterBlendBGSelection.AppViewHolder getViewHolder(int position) {
        // Returns null when no holder is bound at that position; callers ask isPositionVisible
        // first.
        return (AdapterBlendBGSelection.AppViewHolder) rvPIP.findViewHolderForAdapterPosition(position);
    }

    // True when the item at the given position is currently shown on screen
    private boolean isPositionVisible(int position) {
        // The cast holds because the grid's GridLayoutManager extends LinearLayoutManager;
        // example: with rows 4..9 visible, position 10 gives false and position 4 gives true.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvPIP.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        return (firstVisibleItem <= position && position <= lastVisibleItem);
    }

    public void onBlendBGSelected(View v, int position, BlendBG item) {
        // Name and URL use the id of the entry at position in items, not the passed item; id 7
        // gives "bg_7_img.jpg" under the "BlendBackground/" path of assetBaseUrl.
        item.setName("bg_" + ((BlendBG) this.items.get(position)).getId() + "_img.jpg");
        item.setUrl(ApiConstants.assetBaseUrl + "BlendBackground/bg_" + ((BlendBG) this.items.get(position)).getId() + "_img.jpg");
        blendBgDir = new File(String.valueOf(getFilesDir()), "BlendBackground");
        // mkdir creates only the last level, which is enough because getFilesDir() returns an
        // existing directory.
        if (!blendBgDir.exists()) {
            blendBgDir.mkdir();
        }
        startDownload(position, item.getUrl(), item);
    }

    @Override
    public void onItemClick(View v, int position, Object item) {
        // The adapter must deliver BlendBG objects here, or the cast throws ClassCastException.
        onBlendBGSelected(v, position, (BlendBG) item);
    }
}
