// Stand-in for the media picker library's screen (used below Android 13): picks MediaStore images.
package picker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.evsano.piccollage.editor.mirror.R;

import java.util.ArrayList;
import java.util.List;

import media.MediaItem;

/**
 * Lists the device's images (MediaStore, newest first) as thumbnails; a tap selects or unselects
 * one. Extras read: "minCount" int (default 1: Done is enabled from this many), "maxCount" int
 * (default 1: a tap past it shows the message instead), "message" String (the limit message,
 * formatted with maxCount where it holds %d); "mode" and "mediaType" are not needed, it lists
 * images only. Done answers RESULT_OK with "data", a Serializable ArrayList of {@link MediaItem};
 * back answers RESULT_CANCELED.
 */
public class PickerActivity extends AppCompatActivity {
    public static final String EXTRA_MIN = "minCount";
    public static final String EXTRA_MAX = "maxCount";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_DATA = "data";

    private final List<String> paths = new ArrayList<>();
    private final List<String> selectedPaths = new ArrayList<>();
    private int min;
    private int max;
    private String message;
    private Button doneButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        min = getIntent().getIntExtra(EXTRA_MIN, 1);
        max = getIntent().getIntExtra(EXTRA_MAX, 1);
        message = getIntent().getStringExtra(EXTRA_MESSAGE);
        loadImages();

        GridView grid = findViewById(R.id.picker_grid);
        grid.setEmptyView(findViewById(R.id.picker_empty));
        adapter = new ThumbAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(paths.get(position)));
        doneButton = findViewById(R.id.picker_done);
        doneButton.setOnClickListener(v -> {
            ArrayList<MediaItem> items = new ArrayList<>();
            for (String path : selectedPaths) {
                items.add(new MediaItem(path));
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DATA, items));
            finish();
        });
        updateDone();
    }

    private void loadImages() {
        String[] columns = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
    }

    private void toggle(String path) {
        if (selectedPaths.remove(path)) {
            adapter.notifyDataSetChanged();
        } else if (selectedPaths.size() >= max) {
            Toast.makeText(this, String.format(message == null ? "" : message, max),
                    Toast.LENGTH_SHORT).show();
        } else {
            selectedPaths.add(path);
            adapter.notifyDataSetChanged();
        }
        updateDone();
    }

    private void updateDone() {
        doneButton.setEnabled(selectedPaths.size() >= min);
    }

    private class ThumbAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.picker_item, parent, false);
            String path = paths.get(position);
            Glide.with(PickerActivity.this).load(path).centerCrop()
                    .into((ImageView) view.findViewById(R.id.picker_thumb));
            view.findViewById(R.id.picker_check).setVisibility(
                    selectedPaths.contains(path) ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
