/*
 * Fills rows with plain color swatches, where each list entry is an Integer color applied as a
 * color filter on the swatch image. One row can be marked through setSelection, which stores its
 * index and redraws the list; until then no row shows a frame. There is no click handling here, so
 * the caller decides when the selection changes.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.evsano.piccollage.editor.mirror.R;

import java.util.ArrayList;

public class ColorAdapter extends RecyclerView.Adapter {

    Activity activity;
    ArrayList colors;
    LayoutInflater inflater;
    /**
     * Empty means nothing is selected; otherwise it holds the index as decimal text.
     */
    String selectedPosition = "";

    public ColorAdapter(Activity context, ArrayList colorList) {
        inflater = LayoutInflater.from(context);
        activity = context;
        colors = colorList;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ColorHolder) viewHolder, position);
    }

    public void bindItem(ColorHolder viewHolder, int position) {
        // Example: after setSelection(3) only row 3 shows its frame; every other row, and every
        // row before any selection, hides it with GONE.
        if (selectedPosition.equals("")) viewHolder.selectionFrame.setVisibility(View.GONE);
        else if (position == Integer.parseInt(selectedPosition)) viewHolder.selectionFrame.setVisibility(View.VISIBLE);
        else viewHolder.selectionFrame.setVisibility(View.GONE);

        // Entries must be Integer; any other type fails on this cast.
        viewHolder.swatch.setColorFilter((Integer) colors.get(position));
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(activity).inflate(R.layout.row_color, parent, false));
    }

    /**
     * Stores the index and redraws all rows so the frame moves at once.
     */
    public void setSelection(int position) {
        selectedPosition = String.valueOf(position);
        notifyDataSetChanged();
    }

    public class ColorHolder extends RecyclerView.ViewHolder {
        ImageView swatch;
        RelativeLayout selectionFrame;

        public ColorHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.swatch);
            selectionFrame = itemView.findViewById(R.id.selection_frame);
        }
    }
}
