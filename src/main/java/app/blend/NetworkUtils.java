package app.blend;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

import com.evsano.piccollage.editor.mirror.Model_Class.BlendBG;
import com.evsano.piccollage.editor.mirror.Model_Class.Collage;
import com.evsano.piccollage.editor.mirror.Model_Class.Crop;
import com.evsano.piccollage.editor.mirror.Model_Class.Filter;
import com.evsano.piccollage.editor.mirror.Model_Class.Ratio;
import com.evsano.piccollage.editor.mirror.Model_Class.Mirror;
import com.evsano.piccollage.editor.mirror.Model_Class.Overlay;
import com.evsano.piccollage.editor.mirror.Model_Class.StickerData;
import com.evsano.piccollage.editor.mirror.Model_Class.ThreeDEffect;
import com.evsano.piccollage.editor.mirror.R;

/**
 * Shared helpers: the network check, the first-launch seeding MainActivity runs, and the item
 * lists the editors show (each area adds its own list methods here).
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** First launch: makes the folder of every sticker pack of loadSelectedItems. */
    public static void seedFirstLaunchData(Context context) {
        for (StickerData pack : loadSelectedItems()) {
            getStickerFolder(context, pack.getStickerDirectoryName()).mkdirs();
        }
    }

    /**
     * Copies the images bundled in assets/assetFolder to getFilesDir()/dirName and marks each
     * bg_N_img file as the downloaded image of background N and each bg_N_thumb file as its thumb.
     */
    public static void markSeeded(Context context, String assetFolder, String dirName) {
        BlendDatabase db = new BlendDatabase(context);
        for (File file : copyAssetFolder(context, assetFolder, dirName)) {
            int id = idOf(file.getName(), "bg_");
            if (id > 0) db.updateBlenderImage(id, file.getAbsolutePath());
            int thumbId = idOf(file.getName(), "bg_", "_thumb");
            if (thumbId > 0) db.updateBlenderThumb(thumbId, file.getAbsolutePath());
        }
        db.close();
    }

    /**
     * The same for overlays: each effect_N_img file becomes the downloaded image of overlay N, and
     * each effect_N_thumb file its thumb.
     */
    public static void markOverlaySeeded(Context context, String assetFolder, String dirName) {
        BlendDatabase db = new BlendDatabase(context);
        for (File file : copyAssetFolder(context, assetFolder, dirName)) {
            int id = idOf(file.getName(), "effect_");
            if (id > 0) db.updateOverlayImage(id, file.getAbsolutePath());
            int thumbId = idOf(file.getName(), "effect_", "_thumb");
            if (thumbId > 0) db.updateOverlayThumb(thumbId, file.getAbsolutePath());
        }
        db.close();
    }

    /** The mirror editor's effects, in the order MirrorActivity applies them (M-1 to M-8). */
    public static ArrayList<Mirror> getMirrorList() {
        ArrayList<Mirror> list = new ArrayList<>();
        int[] images = {R.drawable.mirror_1, R.drawable.mirror_2, R.drawable.mirror_3, R.drawable.mirror_4,
                R.drawable.mirror_5, R.drawable.mirror_6, R.drawable.mirror_7, R.drawable.mirror_8};
        for (int image : images) list.add(new Mirror(image));
        return list;
    }

    /** The mirror editor's 3D frames. */
    public static ArrayList<ThreeDEffect> getThreeDList() {
        ArrayList<ThreeDEffect> list = new ArrayList<>();
        int[] images = {R.drawable.frame_3d_1, R.drawable.frame_3d_2, R.drawable.frame_3d_3, R.drawable.frame_3d_4};
        for (int image : images) list.add(new ThreeDEffect(image));
        return list;
    }

    /**
     * The collage layouts for count images: the first of type 1 (rounded cells in LinearLayouts,
     * spaced by margins), then, from two images on, one of type 2 (cell RelativeLayouts, spaced by
     * padding).
     */
    public static ArrayList<Collage> getCollageList(int count) {
        int[][] layouts = {{R.layout.collage_1_1},
                {R.layout.collage_2_1, R.layout.collage_2_2}, {R.layout.collage_3_1, R.layout.collage_3_2},
                {R.layout.collage_4_1, R.layout.collage_4_2}, {R.layout.collage_5_1, R.layout.collage_5_2},
                {R.layout.collage_6_1, R.layout.collage_6_2}, {R.layout.collage_7_1, R.layout.collage_7_2},
                {R.layout.collage_8_1, R.layout.collage_8_2}, {R.layout.collage_9_1, R.layout.collage_9_2}};
        int[][] thumbs = {{R.drawable.collage_thumb_1_1},
                {R.drawable.collage_thumb_2_1, R.drawable.collage_thumb_2_2}, {R.drawable.collage_thumb_3_1, R.drawable.collage_thumb_3_2},
                {R.drawable.collage_thumb_4_1, R.drawable.collage_thumb_4_2}, {R.drawable.collage_thumb_5_1, R.drawable.collage_thumb_5_2},
                {R.drawable.collage_thumb_6_1, R.drawable.collage_thumb_6_2}, {R.drawable.collage_thumb_7_1, R.drawable.collage_thumb_7_2},
                {R.drawable.collage_thumb_8_1, R.drawable.collage_thumb_8_2}, {R.drawable.collage_thumb_9_1, R.drawable.collage_thumb_9_2}};
        ArrayList<Collage> list = new ArrayList<>();
        for (int i = 0; i < layouts[count - 1].length; i++) {
            list.add(new Collage(thumbs[count - 1][i], layouts[count - 1][i], i + 1));
        }
        return list;
    }

    /** The solid background colours; white is at 19 (the first selection) and black at 20. */
    public static ArrayList<Integer> getColorList() {
        String[] colors = {"#f44336", "#e91e63", "#9c27b0", "#673ab7", "#3f51b5", "#2196f3", "#03a9f4",
                "#00bcd4", "#009688", "#4caf50", "#8bc34a", "#cddc39", "#ffeb3b", "#ffc107", "#ff9800",
                "#ff5722", "#795548", "#9e9e9e", "#607d8b", "#ffffff", "#000000"};
        ArrayList<Integer> list = new ArrayList<>();
        for (String color : colors) list.add(Color.parseColor(color));
        return list;
    }

    /** Nine shades of colour position of getColorList, from light through the colour to dark. */
    public static ArrayList<Integer> getShadeList(int position) {
        int color = getColorList().get(position);
        ArrayList<Integer> list = new ArrayList<>();
        for (int step = -4; step <= 4; step++) {
            int target = step < 0 ? 255 : 0;
            float amount = Math.abs(step) / 5f;
            list.add(Color.rgb(Math.round(Color.red(color) + (target - Color.red(color)) * amount),
                    Math.round(Color.green(color) + (target - Color.green(color)) * amount),
                    Math.round(Color.blue(color) + (target - Color.blue(color)) * amount)));
        }
        return list;
    }

    /** The file names in the asset folder, or none when it cannot be listed. */
    public static ArrayList<String> getAssetFileNames(Context context, String folder) {
        ArrayList<String> list = new ArrayList<>();
        try {
            Collections.addAll(list, context.getAssets().list(folder));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The canvas ratios, in the order of CollageActivity.applyRatio's cases. */
    public static ArrayList<Ratio> getRatioList() {
        ArrayList<Ratio> list = new ArrayList<>();
        for (String title : new String[]{"1:1", "4:5", "5:4", "3:4", "4:3", "1:2", "2:1"}) {
            list.add(new Ratio(title, R.drawable.ic_ratio));
        }
        return list;
    }

    private static final String[] FILTER_NAMES = {"Normal", "Grayscale", "Sepia", "Invert", "Contrast",
            "Bright", "Saturate", "Vignette", "Sketch", "Toon", "Posterize", "Emboss"};

    /** The collage cell filters, in the order of createFilter. */
    public static ArrayList<Filter> getFilterList() {
        ArrayList<Filter> list = new ArrayList<>();
        for (String name : FILTER_NAMES) list.add(new Filter(R.drawable.placeholder, name));
        return list;
    }

    /** The GPUImage filter of position of getFilterList; 0 and unknown positions change nothing. */
    public static GPUImageFilter createFilter(Context context, int position) {
        switch (position) {
            case 1: return new GPUImageGrayscaleFilter();
            case 2: return new GPUImageSepiaToneFilter();
            case 3: return new GPUImageColorInvertFilter();
            case 4: return new GPUImageContrastFilter(2.0f);
            case 5: return new GPUImageBrightnessFilter(0.3f);
            case 6: return new GPUImageSaturationFilter(2.0f);
            case 7: return new GPUImageVignetteFilter();
            case 8: return new GPUImageSketchFilter();
            case 9: return new GPUImageToonFilter();
            case 10: return new GPUImagePosterizeFilter();
            case 11: return new GPUImageEmbossFilter();
            default: return new GPUImageFilter();
        }
    }

    /** The crop options: 0 is free, the others fix the aspect ratio left:right. */
    public static ArrayList<Crop> getCropList() {
        ArrayList<Crop> list = new ArrayList<>();
        list.add(new Crop(R.drawable.free, "Free", 0, 0));
        list.add(new Crop(R.drawable.square, "1:1", 1, 1));
        int[][] ratios = {{4, 3}, {3, 4}, {16, 9}, {9, 16}, {3, 2}, {2, 3}};
        for (int[] ratio : ratios) {
            list.add(new Crop(R.drawable.ic_ratio, ratio[0] + ":" + ratio[1], ratio[0], ratio[1]));
        }
        return list;
    }

    /**
     * The sticker packs of both editors: the first two ship in assets/Stickers, the others are
     * downloaded from the asset server. Each icon is in assets/StickerIcons.
     */
    public static ArrayList<StickerData> loadSelectedItems() {
        ArrayList<StickerData> list = new ArrayList<>();
        String[][] packs = {{"shapes", "Shapes"}, {"hearts", "Hearts"}, {"stars", "Stars"}, {"badges", "Badges"}};
        for (String[] pack : packs) {
            list.add(new StickerData(pack[0], "file:///android_asset/StickerIcons/" + pack[0] + ".png", pack[1]));
        }
        return list;
    }

    /** The folder a downloaded sticker pack is unzipped into. */
    public static File getStickerFolder(Context context, String directoryName) {
        return new File(context.getFilesDir(), "Stickers/" + directoryName);
    }

    /**
     * A pack's sticker images: those shipped in assets/Stickers/directoryName as
     * file:///android_asset/ URIs, then those downloaded into its sticker folder as file paths.
     */
    public static ArrayList<String> loadStickerImages(String directoryName, Context context) throws IOException {
        ArrayList<String> list = new ArrayList<>();
        String[] assets = context.getAssets().list("Stickers/" + directoryName);
        if (assets != null) {
            java.util.Arrays.sort(assets);
            for (String name : assets) {
                list.add("file:///android_asset/Stickers/" + directoryName + "/" + name);
            }
        }
        File[] files = getStickerFolder(context, directoryName).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File file : files) {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }

    private static int idOf(String name, String prefix) {
        return idOf(name, prefix, "_img");
    }

    private static int idOf(String name, String prefix, String suffix) {
        if (!name.startsWith(prefix) || !name.contains(suffix)) return 0;
        try {
            return Integer.parseInt(name.substring(prefix.length(), name.indexOf(suffix)));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static java.util.List<File> copyAssetFolder(Context context, String assetFolder, String dirName) {
        java.util.List<File> copied = new java.util.ArrayList<>();
        File dir = new File(context.getFilesDir(), dirName);
        try {
            String[] names = context.getAssets().list(assetFolder);
            if (names == null || names.length == 0) return copied;
            dir.mkdirs();
            for (String name : names) {
                File out = new File(dir, name);
                try (InputStream in = context.getAssets().open(assetFolder + "/" + name);
                     OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
                }
                copied.add(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copied;
    }

    /**
     * The backgrounds the BG library starts with. Entry 0 has no thumb: in the editor's BG list it
     * picks an own photo. Background 1 is bundled; the others are on the asset server.
     */
    public static ArrayList<BlendBG> loadDefaultBlends() {
        ArrayList<BlendBG> blends = new ArrayList<>();
        blends.add(new BlendBG(0, null, null, true));
        for (int i = 1; i <= 6; i++) {
            blends.add(new BlendBG(i, "file:///android_asset/BlendBackground/bg_" + i + "_thumb.png",
                    i == 1 ? "file:///android_asset/BlendBackground/bg_1_img.jpg" : null, i == 1));
        }
        return blends;
    }

    /**
     * The overlays the overlay library starts with. Entry 0 has no thumb and no image: in the
     * editor's LIGHT list it clears the overlay. The others are on the asset server.
     */
    public static ArrayList<Overlay> loadDefaultOverlays() {
        ArrayList<Overlay> overlays = new ArrayList<>();
        overlays.add(new Overlay(0, null, null, true));
        for (int i = 1; i <= 6; i++) {
            overlays.add(new Overlay(i, "file:///android_asset/OverlayEffect/effect_" + i + "_thumb.png", null, false));
        }
        return overlays;
    }
}
