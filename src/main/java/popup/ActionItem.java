package popup;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ActionPopup: the id its listener receives, its title and an optional icon.
 */
public class ActionItem {
    final int actionId;
    final String title;
    final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}
