/*
 * Connects the row views of OverlaySelectionAdapter.AppViewHolder to its public fields and
 * disconnects them again. The constructor finds each id in the inflated row and stores the typed
 * view on the holder, and unbind sets those fields back to null; unbind is allowed only once per
 * binding.
 */
package com.evsano.piccollage.editor.mirror.adapter;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evsano.piccollage.editor.mirror.R;

/**
 * ButterKnife Unbinder for a single holder, which it keeps in target until unbind clears it.
 */
public final class OverlaySelectionAdapter$AppViewHolder_ViewBinding implements Unbinder {
    private OverlaySelectionAdapter.AppViewHolder target;

    /**
     * Each lookup throws with the given field description if the row has no view with that id or
     * the view has the wrong type, so the layout must provide all nine ids. btnDownload comes from
     * R.id.imageUpdate.
     */
    public OverlaySelectionAdapter$AppViewHolder_ViewBinding(OverlaySelectionAdapter.AppViewHolder appViewHolder, View view) {
        this.target = appViewHolder;
        appViewHolder.ivIcon = Utils.findRequiredViewAsType(view, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
        appViewHolder.tvName = Utils.findRequiredViewAsType(view, R.id.tvName, "field 'tvName'", TextView.class);
        appViewHolder.btnDownload = Utils.findRequiredViewAsType(view, R.id.imageUpdate, "field 'btnDownload'", ImageView.class);
        appViewHolder.tvDownloadPerSize = Utils.findRequiredViewAsType(view, R.id.tvDownloadPerSize, "field 'tvDownloadPerSize'", TextView.class);
        appViewHolder.tvStatus = Utils.findRequiredViewAsType(view, R.id.tvStatus, "field 'tvStatus'", TextView.class);
        appViewHolder.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        appViewHolder.downloadPIP = Utils.findRequiredViewAsType(view, R.id.downloadPIP, "field 'downloadPIP'", RelativeLayout.class);
        appViewHolder.download_Btn_Layout = Utils.findRequiredViewAsType(view, R.id.download_Btn_Layout, "field 'download_Btn_Layout'", RelativeLayout.class);
        appViewHolder.progressBar_Layout = Utils.findRequiredViewAsType(view, R.id.progressBar_Layout, "field 'progressBar_Layout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // target is nulled before the fields, so a repeated call finds null and throws
        // IllegalStateException rather than clearing again.
        OverlaySelectionAdapter.AppViewHolder appViewHolder = this.target;
        if (appViewHolder != null) {
            this.target = null;
            appViewHolder.ivIcon = null;
            appViewHolder.tvName = null;
            appViewHolder.btnDownload = null;
            appViewHolder.tvDownloadPerSize = null;
            appViewHolder.tvStatus = null;
            appViewHolder.progressBar = null;
            appViewHolder.downloadPIP = null;
            appViewHolder.download_Btn_Layout = null;
            appViewHolder.progressBar_Layout = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
