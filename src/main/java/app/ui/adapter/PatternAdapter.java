/*
 * Shows pattern images from the app's assets, one for each file name in the list. Each name is
 * appended to the pattern asset folder path and loaded through Glide as a file URI. The row whose
 * index was given to setSelection shows a frame, and the other rows hide it with INVISIBLE.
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

public class PatternAdapter extends RecyclerView.Adapter {

    Activity activity;
    ArrayList patterns;
    /**
     * Empty means no row is framed; otherwise it holds the index as decimal text.
     */
    String selectedPosition = "";

    public PatternAdapter(Activity context, ArrayList patternList) {
        activity = context;
        patterns = patternList;
    }

    @Override
    public int getItemCount() {
        return patterns.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((PatternHolder) viewHolder, position);
    }

    public void bindItem(PatternHolder viewHolder, int position) {
        if (selectedPosition.equals("")) viewHolder.selectionFrame.setVisibility(View.INVISIBLE);
        else if (position == Integer.parseInt(selectedPosition)) viewHolder.selectionFrame.setVisibility(View.VISIBLE);
        else viewHolder.selectionFrame.setVisibility(View.INVISIBLE);

        String patternPath = "file:///android_asset/patternimages/" + ((String) patterns.get(position));

        Glide.with(activity).load(Uri.parse(patternPath)).into(viewHolder.image);
    }

    @Override
    public PatternHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PatternHolder(LayoutInflater.from(activity).inflate(R.layout.row_pattern, parent, false));
    }

    /**
     * Only stores the index; the frame moves the next time rows are bound, for example after the
     * caller refreshes the list.
     */
    public void setSelection(int position) {
        selectedPosition = String.valueOf(position);
    }

    public class PatternHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout selectionFrame;

        public PatternHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_thumb);
            selectionFrame = itemView.findViewById(R.id.selection_frame);
        }
    }
}
