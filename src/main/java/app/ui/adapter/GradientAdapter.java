/*
 * Shows gradient images from the app's assets, one for each file name in the list. Each name is
 * appended to the gradient asset folder path and loaded through Glide as a file URI. The row whose
 * index was stored through setSelectedName shows a frame, and the other rows hide it with
 * INVISIBLE.
 */
package app.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evsano.piccollage.editor.mirror.R;

import java.util.ArrayList;

public class GradientAdapter extends RecyclerView.Adapter {

    Activity activity;
    ArrayList gradients;
    /**
     * Empty, or an index as text; any other string makes Integer.parseInt throw during bind.
     */
    String selectedPosition = "";

    public GradientAdapter(Activity context, ArrayList gradientList) {
        activity = context;
        gradients = gradientList;
    }

    @Override
    public int getItemCount() {
        return gradients.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((GradientHolder) viewHolder, position);
    }

    public void bindItem(GradientHolder viewHolder, int position) {
        if (selectedPosition.equals("")) viewHolder.selectionFrame.setVisibility(View.INVISIBLE);
        else if (position == Integer.parseInt(selectedPosition)) viewHolder.selectionFrame.setVisibility(View.VISIBLE);
        else viewHolder.selectionFrame.setVisibility(View.INVISIBLE);

        String gradientPath = "file:///android_asset/gradient/" + ((String) gradients.get(position));
        Glide.with(activity).load(Uri.parse(gradientPath)).into(viewHolder.image);
    }

    @Override
    public GradientHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GradientHolder(LayoutInflater.from(activity).inflate(R.layout.row_effect_gradient, parent, false));
    }

    /**
     * The value is compared with row indexes, so it must be an index as text, such as "2", or
     * empty. It only stores the value, and rows show the new frame the next time they are bound.
     */
    public void setSelectedName(String position) {
        selectedPosition = position;
    }

    public class GradientHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout selectionFrame;

        public GradientHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_thumb);
            selectionFrame = itemView.findViewById(R.id.selection_frame);
        }
    }
}
