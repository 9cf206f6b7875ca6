/*
 * Supplies swatch cells through BaseAdapter for a list or grid widget. The mode chosen at
 * construction decides how each entry is drawn: in mode 1 it is a color that tints a circle
 * drawable, and in any other mode it is a drawable resource id. selectPosition marks one cell with
 * a checkmark and redraws the list.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evsano.piccollage.editor.mirror.R;

import java.util.ArrayList;

public class SwatchAdapter extends BaseAdapter {

    ArrayList colors;
    /**
     * 1 means entries are color ints; any other value means drawable resource ids.
     */
    int mode;
    /**
     * Empty hides every checkmark; otherwise it holds the index as decimal text.
     */
    String selectedPosition = "";
    private Activity activity;

    public void selectPosition(int position) {
        selectedPosition = String.valueOf(position);
        notifyDataSetChanged();
    }

    public SwatchAdapter(Activity context, ArrayList colorList, int mode) {
        activity = context;
        colors = colorList;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the list entry at that position.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call; convertView is not reused and no parent is passed to
        // inflate.
        View view = LayoutInflater.from(activity).inflate(R.layout.row_effect_swatch, null, false);
        // The holder is filled and used only within this call and is not stored on the view.
        SwatchHolder holder = new SwatchHolder();

        holder.swatch = view.findViewById(R.id.item_thumb);
        holder.checkmark = view.findViewById(R.id.selection_frame);

        if (selectedPosition.equals("")) {
            holder.checkmark.setVisibility(View.GONE);
        } else {
            // Compared as strings, so selectPosition(2) marks only position 2.
            if (selectedPosition.equals(String.valueOf(position))) {
                holder.checkmark.setVisibility(View.VISIBLE);
            } else {
                holder.checkmark.setVisibility(View.GONE);
            }
        }
        if (mode == 1) {
            Drawable circle = activity.getResources().getDrawable(R.drawable.circle);
            // LightingColorFilter with the same color for multiply and add turns each channel into
            // source × color / 255 + color, capped at 255.
            circle.setColorFilter(new LightingColorFilter(((Integer) colors.get(position)).intValue(), ((Integer) colors.get(position)).intValue()));
            holder.swatch.setImageDrawable(circle);
        } else {
            // In this mode the entry is used as a drawable resource id.
            holder.swatch.setImageResource((Integer) colors.get(position));
        }
        return view;
    }

    public class SwatchHolder {
        ImageView swatch;
        ImageView checkmark;
    }
}
