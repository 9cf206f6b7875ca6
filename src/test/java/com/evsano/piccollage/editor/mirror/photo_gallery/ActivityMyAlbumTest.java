/*
 * Robolectric tests cover the album of saved pictures and its full-screen pager: listing, details,
 * single and batch deletion, reloading, sharing, and falling back to a MediaStore delete request
 * when a file cannot be removed. Setup writes three PNG files into the app's DCIM folder and gives
 * each one a MediaStore row in a test content provider that looks rows up by path. The static
 * helpers are public so other tests can set up the same storage. Grid helpers run the main looper
 * and lay the grid out at 1080x1920 so its cells exist before they are clicked, and each deletion
 * is checked both on disk and in the rows.
 */
package com.evsano.piccollage.editor.mirror.photo_gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;

import com.evsano.piccollage.editor.mirror.R;
import com.evsano.piccollage.editor.mirror.scrollgalleryview.ScrollGalleryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.blend.RateUsHelper;

@RunWith(RobolectricTestRunner.class)
public class ActivityMyAlbumTest {
    /**
     * savePicture pads or cuts this image with Arrays.copyOf to the requested size, so the files
     * differ in length but begin with the same bytes.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** The three saved pictures, newest first. */
    private final List<File> pictures = new ArrayList<>();

    @Before
    public void saveThreePictures() throws Exception {
        // Background tasks such as loading the album run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        useDeviceStorage();
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 3; i++) {
            // The pictures are named IMG_7, IMG_6 and IMG_5, and each is 500 bytes longer than the
            // one before.
            File picture = savePicture(context, "IMG_" + (7 - i) + ".png", PNG.length + i * 500);
            // Each later file is stamped one minute newer, and inserting at index 0 leaves the
            // list as IMG_5, IMG_6, IMG_7, newest first.
            picture.setLastModified(1_700_000_000_000L + i * 60_000L);
            pictures.add(0, picture);
        }
    }

    /**
     * Puts the public folders under the storage root as on a device (Robolectric keeps them
     * apart), drops the FileProvider roots cached by an earlier test's storage and gives the
     * MediaStore rows that can be deleted by path.
     */
    public static void useDeviceStorage() throws Exception {
        // The storage root becomes the parent of the public DCIM folder, so the album's paths and
        // the FileProvider roots agree.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Registers MediaRows under the MediaStore authority, so every resolver call in these
        // tests reaches it.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    /** Saves a PNG of the given size into the album and adds its MediaStore row, as a save does. */
    public static File savePicture(Context context, String name, int size) throws IOException {
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                context.getString(R.string.app_name) + "/" + name);
        picture.getParentFile().mkdirs();
        // Copying past the end pads the file with zero bytes.
        Files.write(picture.toPath(), Arrays.copyOf(PNG, size));
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, picture.getAbsolutePath());
        // MediaRows gives this insert the id of its position plus one, so the first picture saved
        // has id 1.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return picture;
    }

    /** MediaStore rows by _data path (Robolectric's own fake deletes by row id only). */
    public static class MediaRows extends ContentProvider {
        /**
         * Holds the extras of the most recent call(), which the delete-request test reads back.
         */
        static Bundle lastCall;
        /**
         * Index i holds the row with id i + 1. Deleted rows are blanked, not removed, so the ids
         * of later rows never shift.
         */
        private final List<String> rows = new ArrayList<>();

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values.getAsString(MediaStore.MediaColumns.DATA));
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * Ignores the URI, projection, selection and order, and matches only args[0] against
         * stored paths, so callers must pass the path as the first argument.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA});
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).equals(args[0])) {
                    cursor.addRow(new Object[]{i + 1, rows.get(i)});
                }
            }
            return cursor;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            // Counts the rows with the path before blanking them, so the count returned is the
            // number of rows deleted.
            int count = Collections.frequency(rows, args[0]);
            rows.replaceAll(path -> path.equals(args[0]) ? "" : path);
            return count;
        }

        /**
         * Answers any method with a PendingIntent under "result", built from an intent whose
         * action is the method's name, so the activity has something to launch as its request.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            lastCall = extras;
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method),
                    PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override public String getType(Uri uri) {
            return null;
        }
    }

    private static boolean hasMediaStoreRow(Context context, File picture) {
        // Asks for rows by _data path; MediaRows ignores the Files URI and matches on the path
        // alone.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, MediaStore.Files.FileColumns.DATA + "=?", new String[]{picture.getAbsolutePath()}, null)) {
            return cursor.getCount() > 0;
        }
    }

    @Test
    public void albumListsShowsDetailsDeletesOneThenBatchDeletesTheRest() {
        ActivityMyAlbum album = Robolectric.buildActivity(ActivityMyAlbum.class).setup().get();
        GridView grid = layOut(album);
        // The album lists paths newest first, in the same order as pictures.
        assertEquals(paths(pictures), album.imagePaths);
        assertTrue(hasMediaStoreRow(album, pictures.get(0)));

        File newest = pictures.get(0);
        pickFromMenu(grid, 0, "Detail");
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(newest.getName(), text(details, R.id.txt_name));
        // The size is shown in the format produced by RateUsHelper.formatFileSize.
        assertEquals(RateUsHelper.formatFileSize(newest.length()), text(details, R.id.txt_size));
        assertEquals(newest.getAbsolutePath(), text(details, R.id.txt_path));
        details.findViewById(R.id.btn_close).performClick();

        pickFromMenu(grid, 0, "Delete");
        answerYes();
        assertFalse(newest.exists());
        // A single delete removes the MediaStore row as well as the file.
        assertFalse(hasMediaStoreRow(album, newest));
        assertEquals(paths(pictures.subList(1, 3)), album.imagePaths);
        // Laying the grid out again shows that the adapter now has two cells.
        assertEquals(2, layOut(album).getChildCount());

        grid.setItemChecked(0, true);
        // The overlay covers a selected cell's picture and name; an unselected cell has none.
        View cell = layOut(album).getChildAt(0);
        View overlay = cell.findViewById(R.id.selected_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay spans from the top of the picture to the bottom of the file name.
        assertEquals(cell.findViewById(R.id.image).getTop(), overlay.getTop());
        assertEquals(cell.findViewById(R.id.txt_file_name).getBottom(), overlay.getBottom());
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.selected_overlay).getVisibility());
        grid.setItemChecked(1, true);
        // Running the looper lets the selection mode's menu appear before its Delete action is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> batchDelete = new ArrayList<>();
        album.getWindow().getDecorView().findViewsWithText(batchDelete, "Delete",
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION | View.FIND_VIEWS_WITH_TEXT);
        // The batch delete is expected to go through with no confirmation dialog.
        batchDelete.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pictures.get(1).exists());
        assertFalse(pictures.get(2).exists());
        assertFalse(hasMediaStoreRow(album, pictures.get(1)) || hasMediaStoreRow(album, pictures.get(2)));
        assertEquals(0, album.imagePaths.size());
        // With nothing left, the empty view is shown.
        assertEquals(View.VISIBLE, album.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void aReloadChangesTheListOnlyWhenTheGridIsToldOfIt() {
        ActivityMyAlbum album = Robolectric.buildActivity(ActivityMyAlbum.class).setup().get();
        layOut(album);
        // The list holds the same three paths right after the reload and again after the grid is
        // laid out.
        album.onImagesChanged(0);
        assertEquals(paths(pictures), album.imagePaths);
        assertEquals(3, layOut(album).getChildCount());
        assertEquals(paths(pictures), album.imagePaths);
    }

    @Test
    public void pagerOpensOnTheTappedPictureAndActsOnIt() {
        ActivityMyAlbum album = Robolectric.buildActivity(ActivityMyAlbum.class).setup().get();
        GridView grid = layOut(album);
        // Opens the second picture in the grid.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Delivered through a parcel, so the pager works on its own copy of the list.
        Intent open = delivered(shadowOf(album).getNextStartedActivity());
        assertEquals(MyPhotoGalleryActivity.class.getName(), open.getComponent().getClassName());

        MyPhotoGalleryActivity pager = Robolectric.buildActivity(MyPhotoGalleryActivity.class, open)
                .setup().get();
        // The pager starts at the tapped position, 1.
        assertEquals(1, ((ScrollGalleryView) pager.findViewById(R.id.gallery)).getCurrentItem());
        // The up arrow takes its colour from the bar's theme: light on the black bar.
        Toolbar bar = pager.findViewById(R.id.toolbar);
        TypedArray arrow = bar.getContext().obtainStyledAttributes(new int[] {androidx.appcompat.R.attr.colorControlNormal});
        // A luminance above 0.5 means the arrow colour is light.
        assertTrue(ColorUtils.calculateLuminance(arrow.getColor(0, Color.BLACK)) > 0.5);
        arrow.recycle();
        File current = pictures.get(1);

        pager.findViewById(R.id.btn_details).performClick();
        assertEquals(current.getName(), text(ShadowDialog.getLatestDialog(), R.id.tv_file_title));

        pager.findViewById(R.id.btn_share).performClick();
        // Sharing starts a chooser; the intent that was actually shared sits inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The picture is shared as a content URI from the app's FileProvider authority, not as a
        // file path.
        assertEquals(FileProvider.getUriForFile(pager, "com.evsano.piccollage.editor.mirror.provider", current),
                share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        pager.findViewById(R.id.btn_delete).performClick();
        answerYes();
        assertFalse(current.exists());
        assertTrue(pictures.get(0).exists() && pictures.get(2).exists());
        assertFalse(hasMediaStoreRow(pager, current));
        assertTrue(hasMediaStoreRow(pager, pictures.get(0)));
        // Both activities are alive here, and the pager's delete also updates the album's own
        // list.
        assertEquals(Arrays.asList(pictures.get(0).getPath(), pictures.get(2).getPath()), album.imagePaths);
        Intent reopened = shadowOf(pager).getNextStartedActivity();
        // After a delete the pager starts again with the remaining paths under
        // RateUsHelper.imgListKey.
        assertEquals(album.imagePaths, reopened.getStringArrayListExtra(RateUsHelper.imgListKey));
    }

    @Test
    public void aPictureTheAppMayNotDeleteGoesThroughTheMediaStoreDeleteRequest() throws IOException {
        // A folder with a file in it cannot be deleted, even by root: it stands for a picture
        // another app saved.
        File locked = pictures.get(1);
        long saved = locked.lastModified();
        Files.delete(locked.toPath());
        new File(locked, "inside").mkdirs();
        // The old modification time is put back so the album order stays the same.
        locked.setLastModified(saved);
        ActivityMyAlbum album = Robolectric.buildActivity(ActivityMyAlbum.class).setup().get();
        pickFromMenu(layOut(album), 1, "Delete");
        answerYes();
        // Nothing is removed before the user agrees, so all three paths remain.
        assertEquals(3, album.imagePaths.size());
        // The request's single extra is a ClipData of URIs. Id 2 is the second row inserted,
        // IMG_6, which is pictures.get(1).
        ClipData requested = (ClipData) MediaRows.lastCall.get(MediaRows.lastCall.keySet().iterator().next());
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2),
                requested.getItemAt(0).getUri());

        // Delivers RESULT_OK for the request code the activity used, as if the user had approved
        // the delete.
        shadowOf(album).callOnActivityResult(shadowOf(album).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, null);
        // Only after approval does the list drop the locked picture.
        assertEquals(paths(Arrays.asList(pictures.get(0), pictures.get(2))), album.imagePaths);
    }

    /** The intent as the started activity receives it: parcelled, not sharing the album's list. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading from position 0 rebuilds a separate Intent from the parcelled bytes.
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static GridView layOut(ActivityMyAlbum album) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = album.findViewById(R.id.gridView);
        // Measuring with exact sizes gives the grid a fixed 1080x1920 area, so it creates child
        // views for all of its items.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static void pickFromMenu(GridView grid, int position, String action) {
        grid.getChildAt(position).findViewById(R.id.menu_button).performClick();
        // Reads the popup that the cell's menu button just opened from the application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> items = new ArrayList<>();
        // Takes the first menu item whose text matches, so the action names must match the menu
        // labels.
        popup.getContentView().findViewsWithText(items, action, View.FIND_VIEWS_WITH_TEXT);
        items.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> paths(List<File> files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }
}
