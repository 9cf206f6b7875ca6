/*
 * Lists Mirror thumbnails labeled M-1, M-2 and so on. The selected row's background uses one color
 * resource from RateUsHelper and every other row uses another. Selection is the row index as text
 * and starts at "0". A tap on a row records its index, redraws all rows and reports the index to
 * the hosting Activity, which the constructor casts to MirrorSelectListener.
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
import com.evsano.piccollage.editor.mirror.Model_Class.Mirror;
import com.evsano.piccollage.editor.mirror.R;

import java.util.ArrayList;

public class MirrorAdapter extends RecyclerView.Adapter {
    Activity activity;
    ArrayList mirrors;
    MirrorSelectListener listener;
    /**
     * Index of the highlighted row as text; "0" marks the first row before any tap.
     */
    String selectedPosition = "0";

    public interface MirrorSelectListener {
        void onMirrorSelected(int position);
    }

    public MirrorAdapter(Activity context, ArrayList mirrorList) {
        activity = context;
        mirrors = mirrorList;
        // Throws ClassCastException at construction unless the Activity implements
        // MirrorSelectListener.
        listener = (MirrorSelectListener) context;
    }

    @Override
    public int getItemCount() {
        return mirrors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((MirrorHolder) viewHolder, position);
    }

    public void bindItem(MirrorHolder viewHolder, final int position) {
        if (position == Integer.parseInt(selectedPosition)) {
            // Both background colors are resource ids read from RateUsHelper fields on every bind.
            viewHolder.background.setBackgroundColor(ContextCompat.getColor(activity, RateUsHelper.rateusTitleRes));
        } else {
            viewHolder.background.setBackgroundColor(ContextCompat.getColor(activity, RateUsHelper.rateusBackgroundRes));
        }

        Glide.with(activity).load(((Mirror) mirrors.get(position)).getImage()).into(viewHolder.image);

        // The label comes from the position, not from the Mirror item: row 0 reads M-1 and row 4
        // reads M-5.
        viewHolder.label.setText("M-" + (position + 1));

        viewHolder.clickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the position captured at bind, redraws so the background highlight moves,
                // then notifies the listener.
                selectedPosition = String.valueOf(position);
                notifyDataSetChanged();
                listener.onMirrorSelected(position);
            }
        });
    }

    @Override
    public MirrorHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MirrorHolder(LayoutInflater.from(activity).inflate(R.layout.row_mirror, viewGroup, false));
    }

    public class MirrorHolder extends RecyclerView.ViewHolder {
        ImageView image;
        LinearLayout clickTarget;
        TextView label;
        RelativeLayout background;

        public MirrorHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_thumb);
            background = itemView.findViewById(R.id.background);
            label = itemView.findViewById(R.id.label_text);
            // The view with id selection_frame is used as this row's tap target.
            clickTarget = itemView.findViewById(R.id.selection_frame);
        }
    }
}
