/*
 * Backs an adapter view with a list of AppData: each row shows the app's name and its icon, which
 * Glide loads, and a tap asks for the store app's page for the package. If no activity handles the
 * market: link, the same page is opened as a web URL instead. The adapter keeps the list it was
 * given and reads it at each call, so it does not copy it.
 */
package adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dwi.lib.models.AppData;
import com.evsano.piccollage.editor.mirror.R;

import java.util.List;

/** Grid of promoted apps (icon and name); a tap opens the app's store page. */
public class AppListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<AppData> apps;

    public AppListAdapter(Activity activity, List<AppData> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow positions and change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; otherwise row_app_list is inflated with attachToRoot false,
        // because the adapter view adds the row itself.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.row_app_list, parent, false);
        AppData app = apps.get(position);
        ((TextView) view.findViewById(R.id.appName)).setText(app.getAppName());
        // Glide shows the placeholder until the icon loads, and a new load into a recycled
        // ImageView replaces the earlier request.
        Glide.with(activity).load(app.getAppIcon()).placeholder(R.drawable.placeholder)
                .into((ImageView) view.findViewById(R.id.appIcon));
        // The listener is set again on each bind, so a recycled row opens the app now at its
        // position.
        view.setOnClickListener(v -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + app.getPackageName())));
            } catch (ActivityNotFoundException e) {
                // ActivityNotFoundException means no app handles market: links, so the web store
                // address of the same package is opened.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName())));
            }
        });
        return view;
    }
}
