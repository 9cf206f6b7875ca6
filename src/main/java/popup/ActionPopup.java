package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup menu shown under an anchor view, its items laid out in the given LinearLayout
 * orientation; a tap on an item tells the listener its index and action id and closes the popup.
 */
public class ActionPopup {
    public interface OnActionItemClickListener {
        void onItemClick(ActionPopup source, int index, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Context context;
    private final LinearLayout itemsLayout;
    private final PopupWindow window;
    private OnActionItemClickListener itemClickListener;

    public ActionPopup(Context context, int orientation) {
        this.context = context;
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(orientation);
        itemsLayout.setBackgroundColor(Color.WHITE);
        window = new PopupWindow(itemsLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setElevation(8);
    }

    public void addActionItem(ActionItem item) {
        final int index = itemsLayout.getChildCount();
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setText(item.title);
        view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        view.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this, index, item.actionId);
            }
            window.dismiss();
        });
        itemsLayout.addView(view);
    }

    /** Style 1 lets the popup grow in like a dialog; any other shows it without animation. */
    public void setStyle(int style) {
        window.setAnimationStyle(style == 1 ? android.R.style.Animation_Dialog : 0);
    }

    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        window.setOnDismissListener(listener::onDismiss);
    }
}
