/*
 * Binds a list of BlendBG items into rows. Each row shows the item's thumbnail, or a placeholder
 * drawable when the thumbnail is null, and rows whose item id equals selectedId show a frame. A
 * tap stores that item's id, redraws every row so the frame moves, then reports the id and
 * position to the hosting Activity. The constructor casts that Activity to BlendBgSelectListener.
 * Selection is matched by item id, not by row index, so it follows the item rather than the row.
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
import com.evsano.piccollage.editor.mirror.Model_Class.BlendBG;
import com.evsano.piccollage.editor.mirror.R;

import java.util.ArrayList;

public class BlendBgAdapter extends RecyclerView.Adapter {

    Activity activity;
    ArrayList items;
    /**
     * Holds an item id, not an index; the constructor replaces the default 1 with the caller's
     * selection.
     */
    int selectedId = 1;
    BlendBgSelectListener listener;

    public interface BlendBgSelectListener {
        void onBlendSelected(int blendId, int position);
    }

    public BlendBgAdapter(Activity context, ArrayList elements, int selection) {
        activity = context;
        items = elements;
        // Throws ClassCastException at construction unless the Activity implements
        // BlendBgSelectListener.
        listener = (BlendBgSelectListener) context;
        selectedId = selection;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BlendBgHolder) viewHolder, position);
    }

    public void bindItem(BlendBgHolder viewHolder, final int position) {
        if (selectedId == ((BlendBG) items.get(position)).getId()) viewHolder.selectionFrame.setVisibility(View.VISIBLE);
        else viewHolder.selectionFrame.setVisibility(View.GONE);

        // Marks the holder as not recyclable, so RecyclerView does not hand it to another
        // position.
        viewHolder.setIsRecyclable(false);

        if (((BlendBG) items.get(position)).getThumb() == null) {
            Glide.with(activity).load(R.drawable.ic_image_black).into(viewHolder.thumbView);
        }
        else Glide.with(activity).load(((BlendBG) items.get(position)).getThumb()).into(viewHolder.thumbView);

        // The click reads the id through the position captured at bind, redraws so the frame
        // moves, then passes that id and position to the listener.
        viewHolder.clickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedId = ((BlendBG) items.get(position)).getId();
                notifyDataSetChanged();
                listener.onBlendSelected(selectedId, position);
            }
        });
    }

    @Override
    public BlendBgHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BlendBgHolder(LayoutInflater.from(activity).inflate(R.layout.row_blend_add_image,
                viewGroup, false));
    }

    class BlendBgHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        RelativeLayout selectionFrame, clickTarget;

        public BlendBgHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.item_thumb);
            selectionFrame = itemView.findViewById(R.id.selection_frame);
            clickTarget = itemView.findViewById(R.id.ll_grid_view_layout);
        }
    }
}
