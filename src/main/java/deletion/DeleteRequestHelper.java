/*
 * Turns picture file paths into MediaStore image URIs, deletes those images and then tells a
 * DeleteCallback on the UI thread. requestDeleteAll finds each path's row id through the DATA
 * column. On Android 11 and later it launches the system confirmation and keeps the callback until
 * the launcher's result arrives. Below that it deletes the rows itself and calls back straight
 * away.
 */
package deletion;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes pictures the app may not delete itself: from Android 11 it asks the user through
 * MediaStore's delete request, below that it deletes their MediaStore rows. The callback runs once
 * they are gone. Create it in onCreate, before the activity starts.
 */
public class DeleteRequestHelper {
    private final ComponentActivity activity;
    private final ActivityResultLauncher<IntentSenderRequest> launcher;
    /**
     * Holds one callback at a time, so a second request made before the first result arrives
     * replaces the first callback.
     */
    private DeleteCallback pending;

    public DeleteRequestHelper(ComponentActivity activity) {
        this.activity = activity;
        launcher = activity.registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                    // The callback runs only if the user confirmed. A cancelled dialog drops it
                    // silently, and it is cleared in both cases.
                    if (result.getResultCode() == Activity.RESULT_OK && pending != null) {
                        pending.onDeleted();
                    }
                    pending = null;
                });
    }

    public void requestDelete(String path, DeleteCallback callback) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        requestDeleteAll(paths, callback);
    }

    public void requestDeleteAll(List<String> paths, DeleteCallback callback) {
        ContentResolver resolver = activity.getContentResolver();
        List<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            // Matches only rows whose DATA equals the path exactly. try-with-resources closes the
            // cursor.
            try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?", new String[]{path}, null)) {
                // A path with no row is skipped. Only the first matching row is used.
                if (cursor != null && cursor.moveToFirst()) {
                    uris.add(ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                }
            }
        }
        // With nothing to delete, the method returns without calling the callback.
        if (uris.isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PendingIntent request = MediaStore.createDeleteRequest(resolver, uris);
            activity.runOnUiThread(() -> {
                // The callback is stored on the UI thread just before launching, so the result
                // handler sees it.
                pending = callback;
                launcher.launch(new IntentSenderRequest.Builder(request.getIntentSender()).build());
            });
        } else {
            for (Uri uri : uris) {
                resolver.delete(uri, null, null);
            }
            // Called after the loop, whatever each delete returned.
            activity.runOnUiThread(callback::onDeleted);
        }
    }
}
