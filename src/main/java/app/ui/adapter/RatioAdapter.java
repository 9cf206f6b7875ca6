/*
 * Lists Ratio items, each with an image and a title. The selected row's image and title are both
 * tinted with one RateUsHelper color resource, and every other row uses another. Selection is the
 * row index as text and starts at "0". setSelection changes it without redrawing, and this adapter
 * has no click handling.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.blend.RateUsHelper;

import com.bumptech.glide.Glide;
import com.evsano.piccollage.editor.mirror.Model_Class.Ratio;
import com.evsano.piccollage.editor.mirror.R;

import java.util.ArrayList;

public class RatioAdapter extends RecyclerView.Adapter {

    Activity activity;
    ArrayList ratios;
    /**
     * Index of the highlighted row as text; "0" highlights the first row before setSelection is
     * called.
     */
    String selectedPosition = "0";

    public RatioAdapter(Activity context, ArrayList effectList) {
        ratios = effectList;
        activity = context;
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((RatioHolder) viewHolder, position);
    }

    public void bindItem(RatioHolder viewHolder, int position) {
        // An empty selection colors every row the same way as an unselected row.
        if (selectedPosition.equals("")) {
            viewHolder.image.setColorFilter(ContextCompat.getColor(activity, RateUsHelper.rateusIconRes));
            viewHolder.title.setTextColor(ContextCompat.getColor(activity, RateUsHelper.rateusIconRes));
        } else {
            // Example: with selectedPosition "1", row 1 gets the title color resource and rows 0,
            // 2 and so on get the icon color resource.
            if (position == Integer.parseInt(selectedPosition)) {
                viewHolder.image.setColorFilter(ContextCompat.getColor(activity, RateUsHelper.rateusTitleRes));
                viewHolder.title.setTextColor(ContextCompat.getColor(activity, RateUsHelper.rateusTitleRes));
            } else {
                viewHolder.image.setColorFilter(ContextCompat.getColor(activity, RateUsHelper.rateusIconRes));
                viewHolder.title.setTextColor(ContextCompat.getColor(activity, RateUsHelper.rateusIconRes));
            }
        }

        viewHolder.title.setText(((Ratio) ratios.get(position)).getTitle());

        // The tint is a color filter on the ImageView, so it also applies to the image Glide loads
        // here.
        Glide.with(activity).load(((Ratio) ratios.get(position)).getImage()).into(viewHolder.image);
    }

    public class RatioHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout container;
        TextView title;

        public RatioHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_title);
            container = itemView.findViewById(R.id.selection_frame);
            image = itemView.findViewById(R.id.item_thumb);
        }
    }

    @Override
    public RatioAdapter.RatioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RatioAdapter.RatioHolder(LayoutInflater.from(activity).inflate(R.layout.row_ratio, parent, false));
    }

    /**
     * Only stores the index; rows pick up the new colors the next time they are bound.
     */
    public void setSelection(int position) {
        selectedPosition = String.valueOf(position);
    }
}
