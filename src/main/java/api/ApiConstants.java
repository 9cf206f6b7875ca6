package api;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Settings and keys of the cross-promotion API (app list and install count) and of the asset
 * server, both on this machine.
 */
public class ApiConstants {
    public static String apiBaseUrl = System.getProperty("api.base.url", "http://127.0.0.1:8089/");
    public static String assetBaseUrl = System.getProperty("asset.base.url", "http://127.0.0.1:8088/ARM/app/BlenderMixCollage/");

    public static final String accountKey = "local-account-key";
    public static final String categoryId = "1";
    public static final String successStatus = "success";

    public static final String installPrefsName = "AppInstallPrefs";
    public static final String installKey = "installCount";
    public static final String installValue = "installed";

    /**
     * Gives a GridView inside a scrolling parent the height of all its rows, so it shows every
     * item without scrolling on its own.
     */
    public static void adjustGridViewHeight(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) return;
        int columns = Math.max(1, gridView.getNumColumns());
        View item = adapter.getView(0, null, gridView);
        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int rows = (adapter.getCount() + columns - 1) / columns;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = item.getMeasuredHeight() * rows + gridView.getVerticalSpacing() * (rows - 1);
        gridView.setLayoutParams(params);
    }
}
