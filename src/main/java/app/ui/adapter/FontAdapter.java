/*
 * Lists font names and draws each name in its own typeface obtained from FontManager. The selected
 * row's text gets one color resource and every other row gets another. Selection is set from
 * outside through setSelection, which stores the index and redraws the list. There is no click
 * handling here.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FontManager;

import com.evsano.piccollage.editor.mirror.R;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter {

    Activity activity;
    /**
     * defaultColor and selectedColor hold color resource ids, resolved through ContextCompat on
     * each bind.
     */
    int defaultColor = R.color.font_default;
    List fonts;
    FontManager fontManager;
    LayoutInflater inflater;
    int selectedColor = R.color.font_selected;
    /**
     * Stays empty until setSelection is called; in that state every row uses defaultColor.
     */
    String selectedPosition = "";

    public FontAdapter(Activity context, List fontList, FontManager mgr) {
        inflater = LayoutInflater.from(context);
        fontManager = mgr;
        activity = context;
        fonts = fontList;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((FontHolder) viewHolder, position);
    }

    public void bindItem(FontHolder viewHolder, int position) {
        if (selectedPosition.equals("")) viewHolder.label.setTextColor(ContextCompat.getColor(activity, defaultColor));
        else {
            // Example: after setSelection(2), row 2 gets selectedColor and every other row gets
            // defaultColor.
            if (position == Integer.parseInt(selectedPosition)) viewHolder.label.setTextColor(ContextCompat.getColor(activity, selectedColor));
            else viewHolder.label.setTextColor(ContextCompat.getColor(activity, defaultColor));
        }
        // Entries must be Strings; each is passed to FontManager.getTypeface to obtain the row's
        // typeface.
        viewHolder.label.setTypeface(fontManager.getTypeface((String) fonts.get(position)));
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontHolder(LayoutInflater.from(activity).inflate(R.layout.row_text_font, parent, false));
    }

    /**
     * Stores the index and redraws all rows so the color change shows immediately.
     */
    public void setSelection(int position) {
        selectedPosition = String.valueOf(position);
        notifyDataSetChanged();
    }

    public class FontHolder extends RecyclerView.ViewHolder {
        TextView label;

        public FontHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.ch_item_label);
        }
    }
}
