/*
 * Shows a two-column grid of overlay images read from BlendDatabase and downloads the tapped one
 * into an OverlayEffect folder under the app's files directory. A tap goes from onItemClick to
 * onOverlaySelected, which builds a PNG name and URL from the entry's id and starts a download
 * tracked by an OverlayDownloadListener. The listener writes status, progress and the local path
 * onto the Overlay item, updates the row's view holder only while it is on screen, and on
 * completion stores the path through the database kept open until onDestroy. onPause cancels all
 * downloads of the shared DownloadManager.
 */
package com.evsano.piccollage.editor.mirror.photo_Blender;

import com.aspsine.multithreaddownload.CallBack;
import com.aspsine.multithreaddownload.DownloadException;
import com.aspsine.multithreaddownload.DownloadManager;
import com.aspsine.multithreaddownload.DownloadRequest;

import android.app.Activity;
import android.os.Bundle;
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
import com.evsano.piccollage.editor.mirror.Model_Class.Overlay;
import com.evsano.piccollage.editor.mirror.adapter.OverlaySelectionAdapter;

import api.ApiConstants;

import app.blend.BlendDatabase;
import app.blend.EdgeToEdgeHelper;
import app.blend.RateUsHelper;
import helper.SpacingItemDecoration;

import listener.ItemClickListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class OverlaySelectionActivity extends AppCompatActivity implements ItemClickListener {
    Activity activity = this;


    private Toolbar toolbar;
    TextView titleView;

    @BindView(R.id.rvPIP)
    RecyclerView rvPIP;
    String extraString;
    private GridLayoutManager gridLayoutManager;
    private OverlaySelectionAdapter adapter;
    /**
     * Raw list from getOverlayList, shared with the adapter, so adapter positions index it
     * directly in onOverlaySelected.
     */
    private List items;
    /**
     * Null until the first selection; onOverlaySelected sets it before startDownload and
     * onCompleted use it.
     */
    File effectDir;
    private static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    /**
     * Open from onCreate to onDestroy so completed downloads can write paths through it.
     */
    private BlendDatabase database;

    public OverlaySelectionActivity() {
    }

    /**
     * A separate BlendDatabase is opened only to read the list and closed right after; onCreate
     * calls this once, so one spacing decoration is added.
     */
    private void setupList() {
        this.gridLayoutManager = new GridLayoutManager(this.activity, 2);
        this.rvPIP.setLayoutManager(this.gridLayoutManager);
        BlendDatabase listDatabase = new BlendDatabase(this.activity);
        this.adapter = new OverlaySelectionAdapter(this.activity);
        this.adapter.setItemClickListener(this);
        this.items = listDatabase.getOverlayList();
        this.rvPIP.setAdapter(this.adapter);
        this.adapter.setItems(this.items);
        SpacingItemDecoration spacingItemDecoration = new SpacingItemDecoration(this.activity, R.dimen._5sdp);
        this.rvPIP.addItemDecoration(spacingItemDecoration);
        listDatabase.close();
    }


    private void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Empty title so only the custom tvTitle view shows text.
        getSupportActionBar().setTitle("");
        titleView = toolbar.findViewById(R.id.tvTitle);
        titleView.setText("OVERLAY IMG");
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
        // getStringExtra tolerates a launch without extras and leaves extraString null.
        extraString = getIntent().getStringExtra(RateUsHelper.libraryClickKey);
        // Must precede setupList, which uses rvPIP assigned by the binding.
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
        // The superclass result is returned even when home was handled.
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

        // Cancels every download of the shared DownloadManager instance when the screen is paused.
        DownloadManager.getInstance().cancelAll();
    }


    /**
     * The request's Uri is item.getUrl() while url goes to download separately; the only caller
     * passes item.getUrl() for both.
     */
    private void startDownload(int position, String url, Overlay item) {
        DownloadRequest request = new DownloadRequest.Builder()
                .setName(item.getName())
                .setUri(item.getUrl())
                .setFolder(effectDir).build();

        OverlayDownloadListener listener = new OverlayDownloadListener(position, item);
        DownloadManager.getInstance().download(request, url, listener);
    }

    /**
     * One listener per started download, fixed to its adapter position and Overlay item; model
     * fields always change, while row views change only when the position is on screen.
     */
    class OverlayDownloadListener implements CallBack {
        private Overlay overlayItem;
        private int position;

        public OverlayDownloadListener(int position, Overlay item) {
            this.overlayItem = item;
            this.position = position;
        }

        @Override
        public void onDownloadCanceled() {
            overlayItem.setStatus(0);
            overlayItem.setDownloadPerSize("");

            if (isPositionVisible(position)) {
                OverlaySelectionAdapter.AppViewHolder holder = getViewHolder(position);
                // On cancel the progress layout is hidden and the download button shown again, the
                // same as on failure.
                holder.progressBar_Layout.setVisibility(View.GONE);
                holder.downloadPIP.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDownloadPaused() {

            overlayItem.setStatus(4);
        }

        @Override
        public void onStarted() {

            overlayItem.setStatus(1);
        }

        @Override
        public void onConnecting() {
        }

        // Formats downloaded and total sizes in megabytes, e.g. "1.25M/3.00M"
        private String formatProgress(long downloadedBytes, long totalBytes) {
            // Casting before dividing by 1048576 keeps the fraction: 524288 bytes gives 0.5,
            // printed as "0.50".
            String downloaded = OverlaySelectionActivity.twoDecimalFormat.format((float) downloadedBytes / (1024 * 1024));
            String total = OverlaySelectionActivity.twoDecimalFormat.format((float) totalBytes / (1024 * 1024));
            return downloaded + "M/" + total + "M";
        }

        @Override
        public void onFailed(DownloadException e) {
            overlayItem.setStatus(5);
            overlayItem.setDownloadPerSize("");
            if (isPositionVisible(position)) {
                OverlaySelectionAdapter.AppViewHolder holder = getViewHolder(position);
                holder.progressBar_Layout.setVisibility(View.GONE);
                holder.downloadPIP.setVisibility(View.VISIBLE);
            }
            e.printStackTrace();


        }

        @Override
        public void onConnected(long totalBytes, boolean isRangeSupport) {


            // Status 3 is also set on each onProgress call.
            overlayItem.setStatus(3);
        }

        @Override
        public void onProgress(long downloadedBytes, long totalBytes, int progress) {
            // The item stores the "x.xxM/y.yyM" text, while the row's label shows only the
            // percentage.
            String downloaded = formatProgress(downloadedBytes, totalBytes);
            overlayItem.setProgress(progress);
            overlayItem.setDownloadPerSize(downloaded);
            overlayItem.setStatus(3);

            if (isPositionVisible(position)) {

                OverlaySelectionAdapter.AppViewHolder holder = getViewHolder(position);
                holder.tvDownloadPerSize.setText(progress + "%");
                holder.progressBar.setProgress(progress);


            }
        }

        @Override
        public void onCompleted() {

            overlayItem.setStatus(6);
            File file = new File(effectDir, overlayItem.getName());
            // The database is updated only if the file exists, but the item is still marked
            // downloaded and given the path below.
            if (file.isFile() && file.exists()) {
                database.updateOverlayImage(overlayItem.getId(), file.getAbsolutePath());
            }
            overlayItem.setDownloaded(true);
            overlayItem.setImage(file.getAbsolutePath());

            if (isPositionVisible(position)) {

                OverlaySelectionAdapter.AppViewHolder holder = getViewHolder(position);
                holder.tvDownloadPerSize.setText("100%");
                holder.progressBar.setProgress(100);
                holder.progressBar_Layout.setVisibility(View.GONE);
                holder.downloadPIP.setVisibility(View.GONE);

            }
        }
    }

    private OverlaySelectionAdapter.AppViewHolder getViewHolder(int position) {
        // Null when no holder is bound at that position; callers check isPositionVisible first.
        return (OverlaySelectionAdapter.AppViewHolder) rvPIP.findViewHolderForAdapterPosition(position);
    }

    // True when the item at the given position is currently shown on screen
    private boolean isPositionVisible(int position) {
        // The cast holds because GridLayoutManager extends LinearLayoutManager; with rows 2..7
        // visible, position 8 gives false.
        LinearLayoutManager layoutManager = (LinearLayoutManager) rvPIP.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        return (firstVisibleItem <= position && position <= lastVisibleItem);
    }

    public void onOverlaySelected(View v, int position, Overlay item) {
        // Uses the id of the entry at position in items; id 12 gives "effect_12_img.png" under the
        // "OverlayEffect/" path of assetBaseUrl.
        item.setName("effect_" + ((Overlay) this.items.get(position)).getId() + "_img.png");
        item.setUrl(ApiConstants.assetBaseUrl + "OverlayEffect/effect_" + ((Overlay) this.items.get(position)).getId() + "_img.png");
        effectDir = new File(String.valueOf(getFilesDir()), "OverlayEffect");
        // mkdir creates only the last folder, which is enough because getFilesDir() returns an
        // existing directory.
        if (!effectDir.exists()) {
            effectDir.mkdir();
        }
        startDownload(position, item.getUrl(), item);
    }

    @Override
    public void onItemClick(View v, int position, Object item) {
        // The adapter must pass Overlay objects, or the cast throws ClassCastException.
        onOverlaySelected(v, position, (Overlay) item);
    }
}
