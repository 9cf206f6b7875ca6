/*
 * Lists ThreeDEffect thumbnails labeled 3D-1, 3D-2 and so on, using the same row layout as
 * MirrorAdapter. The selected row gets a RateUsHelper highlight background and a visible
 * checkmark, and every other row gets a different background with the checkmark hidden. Selection
 * starts at row 0 and is kept as text. A tap stores the new index, redraws all rows and passes the
 * index to the hosting Activity, which the constructor casts to ThreeDSelectListener.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.blend.RateUsHelper;

import com.bumptech.glide.Glide;
import com.evsano.piccollage.editor.mirror.Model_Class.ThreeDEffect;
import com.evsano.piccollage.editor.mirror.R;

import java.util.ArrayList;

public class ThreeDAdapter  extends RecyclerView.Adapter {

    Activity activity;
    ArrayList effects;
    ThreeDSelectListener listener;
    /**
     * Index of the highlighted row as text; "0" marks the first row before any tap.
     */
    String selectedPosition = "0";

    public interface ThreeDSelectListener {
        void onThreeDSelected(int position);
    }

    public ThreeDAdapter(Activity context, ArrayList effectList) {
        activity = context;
        effects = effectList;
        // Throws ClassCastException at construction unless the Activity implements
        // ThreeDSelectListener.
        listener = (ThreeDSelectListener) context;
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ThreeDHolder) viewHolder, position);
    }

    public void bindItem(ThreeDHolder viewHolder, int i) {
        // Copied to a final local so the anonymous click listener can capture it.
        final int position = i;

        // Example: with selectedPosition "2", row 2 shows the checkmark and the title-color
        // background, and every other row hides the checkmark.
        if (position == Integer.parseInt(selectedPosition)) {
            viewHolder.background.setBackgroundColor(ContextCompat.getColor(activity, RateUsHelper.rateusTitleRes));
            viewHolder.checkmark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.background.setBackgroundColor(ContextCompat.getColor(activity, RateUsHelper.rateusBackgroundRes));
            viewHolder.checkmark.setVisibility(View.GONE);
        }

        // The label comes from the position: row 0 reads 3D-1.
        viewHolder.label.setText("3D-" + (position + 1));

        Glide.with(activity).load(((ThreeDEffect) effects.get(position)).getImage()).into(viewHolder.image);
        viewHolder.clickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the captured position, redraws so the checkmark and background move, then
                // notifies the listener.
                selectedPosition = String.valueOf(position);
                notifyDataSetChanged();
                listener.onThreeDSelected(position);
            }
        });
    }

    @Override
    public ThreeDHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates row_mirror, so that layout has to contain the checkmark view that ThreeDHolder
        // looks up.
        return new ThreeDHolder(LayoutInflater.from(activity).inflate(R.layout.row_mirror, viewGroup, false));
    }

    public class ThreeDHolder extends RecyclerView.ViewHolder {
        ImageView image, checkmark;
        LinearLayout clickTarget;
        TextView label;
        RelativeLayout background;

        public ThreeDHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_thumb);
            checkmark = itemView.findViewById(R.id.checkmark);
            background = itemView.findViewById(R.id.background);
            // The view with id selection_frame is used as this row's tap target.
            clickTarget = itemView.findViewById(R.id.selection_frame);
            label = itemView.findViewById(R.id.label_text);
        }
    }
}
