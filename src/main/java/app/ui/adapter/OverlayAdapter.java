/*
 * Binds Overlay items into rows. Each row shows the item's thumbnail, or a placeholder drawable
 * when the thumbnail is null, and rows whose item id equals selectedId show a frame. A tap stores
 * that item's id, redraws every row, then passes the id and position to the hosting Activity. The
 * constructor casts that Activity to OverlaySelectListener. Selection is matched by item id, not
 * by row index.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evsano.piccollage.editor.mirror.Model_Class.Overlay;
import com.evsano.piccollage.editor.mirror.R;

import java.util.ArrayList;

public class OverlayAdapter extends RecyclerView.Adapter {

    Activity activity;
    ArrayList overlays;
    OverlaySelectListener listener;
    /**
     * Id of the selected Overlay, taken from the constructor and compared with each item's getId.
     */
    int selectedId;

    public interface OverlaySelectListener {
        void onOverlaySelected(int overlayId, int position);
    }

    public OverlayAdapter(Activity context, ArrayList elements, int selection) {
        activity = context;
        overlays = elements;
        // Throws ClassCastException at construction unless the Activity implements
        // OverlaySelectListener.
        listener = (OverlaySelectListener) context;
        selectedId = selection;
    }

    @Override
    public int getItemCount() {
        return overlays.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((OverlayHolder) viewHolder, position);
    }

    public void bindItem(OverlayHolder viewHolder, int position) {
        // Copied to a final local so the anonymous click listener can capture it.
        final int pos = position;

        if (selectedId == ((Overlay) overlays.get(position)).getId()) viewHolder.selectionFrame.setVisibility(View.VISIBLE);
        else viewHolder.selectionFrame.setVisibility(View.GONE);

        // Marks the holder as not recyclable, so RecyclerView does not hand it to another
        // position.
        viewHolder.setIsRecyclable(false);

        // Items without a thumbnail show the ic_image_black placeholder instead.
        if (((Overlay) overlays.get(position)).getThumb() == null) {
            Glide.with(activity).load(R.drawable.ic_image_black).into(viewHolder.thumb);
        }
        else Glide.with(activity).load(((Overlay) overlays.get(position)).getThumb()).into(viewHolder.thumb);

        viewHolder.clickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the id at click time through the captured position, redraws so the frame
                // moves, then notifies the listener.
                selectedId = ((Overlay) overlays.get(pos)).getId();
                notifyDataSetChanged();
                listener.onOverlaySelected(selectedId, pos);
            }
        });
    }

    @Override
    public OverlayHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new OverlayHolder(LayoutInflater.from(activity).inflate(R.layout.row_overlay, viewGroup, false));
    }

    class OverlayHolder extends RecyclerView.ViewHolder {

        ImageView thumb;
        RelativeLayout selectionFrame, clickTarget;

        public OverlayHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.item_thumb);
            selectionFrame = itemView.findViewById(R.id.selection_frame);
            clickTarget = itemView.findViewById(R.id.ll_grid_view_layout);
        }
    }
}
