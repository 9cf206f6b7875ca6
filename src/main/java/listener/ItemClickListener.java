package listener;

import android.view.View;

/**
 * Told which row of a list was tapped: the tapped view, the row's position and its item.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position, Object item);
}
