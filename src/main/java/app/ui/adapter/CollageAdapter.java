/*
 * Lists Collage thumbnails, tinting the selected row with a highlight color and every other row
 * grey. Selection is the row index kept as text and starts at "0", so the first row is highlighted
 * before any tap. A tap on a row's ripple layout records its index, redraws all rows and passes
 * the index to the hosting Activity. The constructor casts that Activity to CollageSelectListener.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.Glide;
import com.evsano.piccollage.editor.mirror.Model_Class.Collage;
import com.evsano.piccollage.editor.mirror.R;

import java.util.ArrayList;

public class CollageAdapter extends RecyclerView.Adapter {

    Activity activity;
    ArrayList items;
    CollageSelectListener listener;
    /**
     * Index of the highlighted row as decimal text; it is parsed on every bind, so it must stay a
     * valid integer.
     */
    String selectedPosition = "0";

    public interface CollageSelectListener {
        void onCollageSelected(int position);
    }

    public CollageAdapter(Activity context, ArrayList collageList) {
        items = collageList;
        activity = context;
        // Throws ClassCastException at construction unless the Activity implements
        // CollageSelectListener.
        listener = (CollageSelectListener) context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((CollageHolder) viewHolder, position);
    }

    public void bindItem(CollageHolder viewHolder, final int position) {
        // This tint is always replaced by one of the two set just below before the method returns.
        viewHolder.thumb.setColorFilter(ContextCompat.getColor(activity, R.color.tab_bar_item));

        if (position == Integer.parseInt(selectedPosition)) viewHolder.thumb.setColorFilter(ContextCompat.getColor(activity, R.color.icon_selcted));
        else viewHolder.thumb.setColorFilter(ContextCompat.getColor(activity, R.color.grey_500));

        // The color filter stays on the ImageView, so the image Glide loads here is drawn with the
        // tint chosen above.
        Glide.with(activity).load(((Collage) items.get(position)).getThumb()).into(viewHolder.thumb);

        viewHolder.rippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was last bound, then redraws so the
                // highlight moves before the listener runs.
                selectedPosition = String.valueOf(position);
                notifyDataSetChanged();
                listener.onCollageSelected(position);
            }
        });
    }

    @Override
    public CollageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CollageHolder(LayoutInflater.from(activity).inflate(R.layout.row_collage_list, viewGroup, false));
    }

    public class CollageHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        LinearLayout container;
        MaterialRippleLayout rippleLayout;

        public CollageHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.item_thumb);
            container = itemView.findViewById(R.id.selection_frame);
            rippleLayout = itemView.findViewById(R.id.ripple);
        }
    }
}
