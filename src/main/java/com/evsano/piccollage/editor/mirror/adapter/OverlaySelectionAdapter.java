/*
 * Lists Overlay items in a RecyclerView and returns the tapped overlay to the calling activity as
 * its result. bindItem draws each row's download state and progress, forwards download taps to the
 * ItemClickListener, and records a tapped downloaded row in selectedName and selectedId. If an
 * interstitial has loaded, showAdThenFinish shows it and its callbacks set the result and finish
 * the activity; otherwise the tap finishes directly. The "blendoverlayselection" flag in "myPref"
 * is stored right before the ad is shown, and any later instance that sees it set loads no ad.
 */
package com.evsano.piccollage.editor.mirror.adapter;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evsano.piccollage.editor.mirror.R;
import com.evsano.piccollage.editor.mirror.Model_Class.Overlay;

import dmax.dialog.SpotsDialog;

import app.blend.NetworkUtils;
import app.blend.RateUsHelper;
import app.blend.RateUsManager;

import listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are kept in a raw List and cast to Overlay in bindItem, so only Overlay objects may be
 * passed to setItems.
 */
public class OverlaySelectionAdapter extends RecyclerView.Adapter {

    private ItemClickListener clickListener;
    private List items = new ArrayList<>();
    /**
     * Set by a successful load and cleared on dismissal, show failure or load failure. Taps check
     * it to decide whether the result waits for an ad.
     */
    private InterstitialAd interstitialAd;
    Activity activity;
    /**
     * Holds the last tapped row's path and id until the result is built, which may happen later in
     * the ad's dismissal callback.
     */
    String selectedName;
    int selectedId;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    SpotsDialog progressDialog;
    /**
     * An Activity is needed because results are set on it and it is finished. One wait dialog is
     * created here and shown for every ad display.
     */
    public OverlaySelectionAdapter(Activity activity) {
        this.activity = activity;
        progressDialog = new SpotsDialog(activity, "Showing ADS...", R.style.AdsWaitDialog);
        prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // An ad is requested only if the flag is unset, meaning no earlier instance got to the ad
        // step, and RateUsManager permits ad requests. Otherwise every tap returns at once.
        if (prefs.getString("blendoverlayselection","").equals("")) {
            if (RateUsManager.getInstance(activity.getApplicationContext()).canRequestAds()) {
                loadAd();
            }
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, activity.getResources().getString(R.string.interstitial_overlay_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        handleAdLoaded(ad);
                    }

                    public void handleAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Cleared so later taps take the direct path. The result uses
                                // selectedName and selectedId as set by the last tap, under the
                                // same extras as the direct path.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                                try {
                                    Intent intent = new Intent();
                                    intent.putExtra("mirrorclickname", selectedName);
                                    intent.putExtra("mirrorClickId", selectedId);
                                    activity.setResult(Activity.RESULT_OK,intent);
                                    activity.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                                // Delivers the tapped row as a dismissal does.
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
                        // With the load failed, the field stays null and taps return without an
                        // ad.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Binds the row at position. The listeners capture holder, position and item, so each acts on
     * this row's own data.
     */
    private void bindItem(final AppViewHolder holder, final int position) {
        final Overlay item = (Overlay) items.get(position);
        if (item.isDownloaded()) {
            holder.downloadPIP.setVisibility(View.GONE);
        } else {
            holder.downloadPIP.setVisibility(View.VISIBLE);
        }
        // One progress value feeds both views; for example, 70 shows "70%" and fills the bar to
        // 70.
        holder.tvDownloadPerSize.setText(item.getProgress() + "%");
        holder.progressBar.setProgress(item.getProgress());
        com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(item.getThumb()).into(holder.ivIcon);
        // Marking the holder non-recyclable keeps layout changes from a download tap on this row
        // instead of letting them reappear on another item.
        holder.setIsRecyclable(false);
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Ignored when no listener is set. Offline, it only shows a toast and changes no
                // layout.
                if (clickListener != null) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // The progress area replaces the button area before the listener gets the
                        // position and item.
                        holder.download_Btn_Layout.setVisibility(View.INVISIBLE);
                        holder.progressBar_Layout.setVisibility(View.VISIBLE);
                        clickListener.onItemClick(view, position, item);
                    } else {
                        Toast.makeText(activity, "Please check your internet connection !",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (item.isDownloaded()) {

                    // Image values shorter than 20 characters are resolved against the thumbnail's
                    // folder: thumb "ov/t/x_s.png" with image "x.png" yields "ov/t/x.png". Longer
                    // values are kept whole. In the short case the thumb needs a "/", because
                    // lastIndexOf gives -1 otherwise and substring throws.
                    if (item.getImage().length() < 20) {
                        selectedName = (item.getThumb().substring(0, item.getThumb().lastIndexOf("/")) + "/" + item.getImage());
                    } else {
                        selectedName = item.getImage();
                    }
                    selectedId = item.getId();

                    // A loaded ad defers the result to its callbacks. With no ad, the result is
                    // set here with "mirrorclickname" and "mirrorClickId".
                    if (interstitialAd!=null){
                        showAdThenFinish();
                    }else {
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("mirrorclickname", selectedName);
                            intent.putExtra("mirrorClickId", selectedId);
                            activity.setResult(Activity.RESULT_OK,intent);
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    Toast.makeText(view.getContext(), "First Download this Image", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Clears the adapter's own ArrayList and copies in the elements of list, so later changes to
     * the caller's list do not reach the adapter.
     */
    public void setItems(List list) {
        this.items.clear();
        this.items.addAll(list);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((AppViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AppViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_library_item, viewGroup, false));
    }

    public static final class AppViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageUpdate)
        public ImageView btnDownload;
        @BindView(R.id.downloadPIP)
        public RelativeLayout downloadPIP;
        @BindView(R.id.download_Btn_Layout)
        public RelativeLayout download_Btn_Layout;
        @BindView(R.id.ivIcon)
        public ImageView ivIcon;
        @BindView(R.id.progressBar)
        public ProgressBar progressBar;
        @BindView(R.id.progressBar_Layout)
        public RelativeLayout progressBar_Layout;
        @BindView(R.id.tvDownloadPerSize)
        public TextView tvDownloadPerSize;
        @BindView(R.id.tvName)
        public TextView tvName;
        @BindView(R.id.tvStatus)
        public TextView tvStatus;

        public AppViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Does nothing unless an ad is loaded. It shows a progress dialog for 1000 ms before the ad,
     * and the result follows when the ad is dismissed or fails to show.
     */
    public void showAdThenFinish() {
        if (interstitialAd != null) {
            // Adjust the system bars before showing the ad
            WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(activity.getWindow().getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            }
            progressDialog.show();
            // The Handler runs on the calling thread's looper, so run executes there after about
            // 1000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RateUsHelper.dismissDialogSafely(progressDialog);
                    // The flag is saved synchronously before the ad is shown. Later instances
                    // therefore stop loading ads even if this one is never displayed.
                    prefsEditor.putString("blendoverlayselection", "blendoverlayselection");
                    prefsEditor.commit();
                    // Show the ad
                    if (interstitialAd != null) {
                        interstitialAd.show(activity);
                    }
                }
            }, 1000);
        }
    }
}
