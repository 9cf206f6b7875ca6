/*
 * Shows a preview image and a name for each Filter item and frames the row whose index is
 * selected, starting with row 0. A tap on the preview stores that index, redraws the list and
 * calls onFilterSelected with fromClick set to true. The callback goes to the Context passed in,
 * which is cast to FilterSelectListener. Unselected frames use INVISIBLE, so they still take
 * layout space.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evsano.piccollage.editor.mirror.Model_Class.Filter;
import com.evsano.piccollage.editor.mirror.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter{

    FilterSelectListener listener;
    ArrayList filters;
    Context context;
    /**
     * Selected row index as text; it starts at "0" so the first filter is marked before any tap.
     */
    String selectedPosition = "0";

    public interface FilterSelectListener{
        void onFilterSelected(int position, boolean fromClick);
    }

    public FilterAdapter(Context context, ArrayList filters) {
        this.context = context;
        this.filters = filters;
        // Accepts any Context, but this cast throws ClassCastException unless the Context
        // implements FilterSelectListener.
        listener = (FilterSelectListener) context;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((FilterHolder) viewHolder, position);
    }

    public void bindItem(FilterHolder viewHolder, final int position) {
        // getImgFilterID is used directly as a drawable resource id for the preview.
        viewHolder.preview.setImageResource(((Filter) filters.get(position)).getImgFilterID());
        viewHolder.label.setText(((Filter) filters.get(position)).getFilterName());

        // INVISIBLE rather than GONE keeps the frame's space, so selected and unselected rows keep
        // the same size.
        if (position == Integer.parseInt(selectedPosition)) viewHolder.selectionFrame.setVisibility(View.VISIBLE);
        else viewHolder.selectionFrame.setVisibility(View.INVISIBLE);

        // The listener is set on the preview image only.
        viewHolder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = String.valueOf(position);
                notifyDataSetChanged();
                listener.onFilterSelected(position, true);
            }
        });
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FilterHolder(LayoutInflater.from(context).inflate(R.layout.row_filter, viewGroup, false));
    }

    public class FilterHolder extends RecyclerView.ViewHolder {
        RelativeLayout selectionFrame;
        ImageView preview;
        TextView label;

        public FilterHolder(View itemView) {
            super(itemView);
            selectionFrame = itemView.findViewById(R.id.selection_frame);
            preview = itemView.findViewById(R.id.filter_preview);
            label = itemView.findViewById(R.id.filter_name);
        }
    }
}
