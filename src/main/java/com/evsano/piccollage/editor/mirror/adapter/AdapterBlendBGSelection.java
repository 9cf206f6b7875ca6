/*
 * Fills a RecyclerView with BlendBG rows and hands the tapped background back to the calling
 * activity as its result. bindItem shows each row's download state and progress, passes download
 * taps to the ItemClickListener, and on a tap of a downloaded row stores its path and id in
 * selectedName and selectedId. With an interstitial loaded, showAdThenFinish shows it, and the ad
 * callbacks then set the result and finish the activity; without one, the tap does this at once.
 * The "blendbgselection" flag in "myPref" is written just before the ad is shown, and any later
 * instance that finds it set skips loading.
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
import com.evsano.piccollage.editor.mirror.Model_Class.BlendBG;
import com.evsano.piccollage.editor.mirror.photo_Blender.Photo_Blender_Activity;

import dmax.dialog.SpotsDialog;

import app.blend.NetworkUtils;
import app.blend.RateUsHelper;
import app.blend.RateUsManager;

import listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The raw List holds BlendBG items and bindItem casts each element, so setItems must receive only
 * BlendBG objects.
 */
public class AdapterBlendBGSelection extends RecyclerView.Adapter {

    private ItemClickListener clickListener;
    private List items = new ArrayList<>();
    /**
     * Non-null only between a successful load and the ad's dismissal or show failure. Row taps use
     * it to choose between the ad path and the direct result.
     */
    private InterstitialAd interstitialAd;
    Activity activity;
    /**
     * selectedName and selectedId keep the last tapped row, so the ad's dismissal callback, which
     * runs later, can put them into the result.
     */
    String selectedName;
    int selectedId;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    SpotsDialog progressDialog;
    /**
     * Takes an Activity rather than a plain Context because results are set on it and it is
     * finished. The wait dialog is built once here and reused each time an ad is shown.
     */
    public AdapterBlendBGSelection(Activity activity) {
        this.activity = activity;
        progressDialog = new SpotsDialog(activity, "Showing ADS...", R.style.AdsWaitDialog);
        prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Loading starts only while the flag is still empty, meaning no earlier instance reached
        // the ad step, and only if RateUsManager allows ad requests. Otherwise interstitialAd
        // stays null and every tap returns directly.
        if (prefs.getString("blendbgselection","").equals("")) {
            if (RateUsManager.getInstance(activity.getApplicationContext()).canRequestAds()) {
                loadAd();
            }
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, activity.getResources().getString(R.string.interstitial_background_id),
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
                                // Cleared so that later taps see no loaded ad. The Intent then
                                // reads selectedName and selectedId as the last tap left them.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                                try {
                                    Intent intent = new Intent(activity, Photo_Blender_Activity.class);
                                    intent.putExtra("bgclickname", selectedName);
                                    intent.putExtra("bgClickId", selectedId);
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
                        // A failed load leaves the field null, so every tap returns the result
                        // without an ad.
                        interstitialAd = null;
                    }
                });
    }


    /**
     * Binds the row at position. The click listeners capture holder, position and item, so they
     * act on this row's data whenever they fire.
     */
    private void bindItem(final AppViewHolder holder, final int position) {
        final BlendBG item = (BlendBG) items.get(position);
        if (item.isDownloaded()) {
            holder.downloadPIP.setVisibility(View.GONE);
        } else {
            holder.downloadPIP.setVisibility(View.VISIBLE);
        }
        // The same progress value goes to the label and the bar; for example, 45 gives "45%" and a
        // bar at 45.
        holder.tvDownloadPerSize.setText(item.getProgress() + "%");
        holder.progressBar.setProgress(item.getProgress());
        com.bumptech.glide.Glide.with(holder.itemView.getContext()).load(item.getThumb()).into(holder.ivIcon);
        // Holders are never recycled, so the layout changes a download tap makes stay on the row
        // where they were made and are not carried over to another item.
        holder.setIsRecyclable(false);
        holder.btnDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Does nothing without a listener. With no network it only shows a toast and
                // leaves the layouts unchanged.
                if (clickListener != null) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // The button area is hidden and the progress area shown before the
                        // listener receives the position and item.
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

                    // An image value under 20 characters is taken as a file name in the
                    // thumbnail's folder: thumb "bg/thumbs/a_t.png" with image "a.png" gives
                    // "bg/thumbs/a.png". Longer values are used as they are. In the short case the
                    // thumb must contain "/", because lastIndexOf returns -1 otherwise and
                    // substring throws.
                    if (item.getImage().length() < 20) {
                        selectedName = (item.getThumb().substring(0, item.getThumb().lastIndexOf("/")) + "/" + item.getImage());
                    } else {
                        selectedName = item.getImage();
                    }
                    selectedId = item.getId();

                    // With a loaded ad the result waits for the ad callbacks. Without one it is
                    // set now, under the extras "bgclickname" and "bgClickId".
                    if (interstitialAd!=null){
                        showAdThenFinish();
                    }else {
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("bgclickname", selectedName);
                            intent.putExtra("bgClickId", selectedId);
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
     * Replaces the contents with the elements of list. The adapter keeps its own ArrayList, so the
     * caller's list can change afterwards without affecting it.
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
     * Does nothing unless an ad is loaded. Otherwise it shows a progress dialog for 1000 ms and
     * then the ad. The result is then set when the ad is dismissed or fails to show.
     */
    public void showAdThenFinish() {
        if (interstitialAd != null) {
            // Adjust the system bars before showing the ad
            WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(activity.getWindow().getDecorView());
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            }
            progressDialog.show();
            // The Handler is tied to the calling thread's looper, so run executes on that thread
            // about 1000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RateUsHelper.dismissDialogSafely(progressDialog);
                    // The flag is written before the ad is shown, and commit writes it
                    // synchronously. Later instances therefore skip loading even if this ad never
                    // appears.
                    prefsEditor.putString("blendbgselection", "blendbgselection");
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
