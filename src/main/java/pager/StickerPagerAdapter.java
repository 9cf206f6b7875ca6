/*
 * Splits a list of sticker image locations into pages of fixed size and shows each page as a grid
 * fragment. A tap decodes the image and hands it to the hosting editor as a drawable sticker. The
 * page size is fixed when the adapter is built, from the screen width. Each page fragment gets
 * only its own slice and its column count through its arguments, which the state pager can
 * restore. decode reads an asset when the location has the asset prefix and a file otherwise.
 */
package pager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.evsano.piccollage.editor.mirror.R;
import com.evsano.piccollage.editor.mirror.photo_Blender.Photo_Blender_Activity;
import com.evsano.piccollage.editor.mirror.photo_collage.CollageActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Pages a pack's sticker images (asset URIs or file paths) in grids of two rows. A tap on one adds
 * it to the canvas of the editor hosting the pager.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Glide loads the full URI, while decode strips this prefix to get a path inside the assets.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";
    /**
     * Kept as passed, not copied.
     */
    private final ArrayList<String> stickers;
    private final int perPage;

    public StickerPagerAdapter(FragmentManager fragmentManager, ArrayList stickers, Resources resources) {
        // Only the page on screen is resumed. Pages beside it stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.stickers = stickers;
        // As many 64dp columns as the screen is wide, in two rows.
        perPage = 2 * Math.max(1, resources.getConfiguration().screenWidthDp / 64);
    }

    @Override
    public int getCount() {
        // Rounds up: 23 stickers at 10 per page give 3 pages, and an empty list gives 0. For
        // example, a 360dp screen gives 5 columns and 10 per page, and anything under 64dp wide
        // still gives 1 column and 2 per page.
        return (stickers.size() + perPage - 1) / perPage;
    }

    @Override
    public Fragment getItem(int position) {
        // Page 2 of 23 stickers at 10 per page takes items 20 to 22, as the upper bound is capped
        // at the list size. The slice is copied so the arguments hold a list of their own.
        ArrayList<String> page = new ArrayList<>(stickers.subList(position * perPage, Math.min(stickers.size(), (position + 1) * perPage)));
        Bundle args = new Bundle();
        args.putStringArrayList("stickers", page);
        args.putInt("columns", perPage / 2);
        StickerPageFragment fragment = new StickerPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * One page: a grid of sticker images.
     */
    public static class StickerPageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.sticker_page_grid, container, false);
            ArrayList<String> page = requireArguments().getStringArrayList("stickers");
            GridView grid = view.findViewById(R.id.stickerGrid);
            grid.setNumColumns(requireArguments().getInt("columns"));
            // The 64dp cell height in pixels, the same 64 the adapter used to count the columns.
            int size = Math.round(64 * getResources().getDisplayMetrics().density);
            grid.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return page.size();
                }

                @Override
                public Object getItem(int position) {
                    return page.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ImageView image = (ImageView) convertView;
                    if (image == null) {
                        // Only a new cell gets its params: GridView marks those of the cell it measured first.
                        image = new ImageView(parent.getContext());
                        image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    // Glide ties the load to the fragment's lifecycle, and a new load into a
                    // reused cell replaces the cell's old one.
                    Glide.with(StickerPageFragment.this).load(page.get(position)).into(image);
                    return image;
                }
            });
            grid.setOnItemClickListener((parent, item, position, id) -> {
                // Decodes the full image on the UI thread at tap time, not the thumbnail Glide
                // shows.
                Bitmap bitmap = decode(requireContext(), page.get(position));
                // An unreadable or undecodable image is ignored, so nothing is added.
                if (bitmap == null) {
                    return;
                }
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                // Any host that is not a CollageActivity sends the sticker to
                // Photo_Blender_Activity's static method.
                if (getActivity() instanceof CollageActivity) {
                    CollageActivity.addDrawableSticker(drawable);
                } else {
                    Photo_Blender_Activity.addDrawableSticker(drawable);
                }
            });
            return view;
        }
    }

    static Bitmap decode(Context context, String path) {
        // Asset paths are opened through AssetManager, relative to the assets root. Anything else
        // is opened as a file path. try closes the stream.
        try (InputStream in = path.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(path.substring(ASSET_PREFIX.length())) : new FileInputStream(path)) {
            // decodeStream returns null for data it cannot decode, which the click handler checks.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A missing file or asset is logged and turned into null instead of being thrown.
            e.printStackTrace();
            return null;
        }
    }
}
