package app.blend;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import picker.PickerActivity;

/**
 * Opens the image picker used below Android 13 (picker.PickerActivity). It gets the extras
 * "mode" (int), "minCount" (int), "maxCount" (int), "mediaType" (int, 1 = images) and
 * "message" (String, shown when the selection limit is reached); it answers RESULT_OK with
 * "data" = a serializable List of media.MediaItem.
 */
public class PermissionRequester {

    public static void openImagePicker(int mode, int minCount, int maxCount, int mediaType, String message,
                                       Activity activity, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("minCount", minCount);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("mediaType", mediaType);
        intent.putExtra("message", message);
        launcher.launch(intent);
    }
}
