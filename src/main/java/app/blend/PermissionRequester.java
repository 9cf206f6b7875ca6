package app.blend;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import picker.PickerActivity;

/**
 * Opens the image picker used below Android 13 (picker.PickerActivity) with the extras
 * "minCount", "maxCount" (int) and "message" (String, shown when the selection limit is
 * reached); it answers RESULT_OK with "data" = a serializable List of media.MediaItem. The
 * mode and media type name the picker's one mode (images), so they are not sent.
 */
public class PermissionRequester {

    public static void openImagePicker(int mode, int minCount, int maxCount, int mediaType, String message,
                                       Activity activity, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(activity, PickerActivity.class);
        intent.putExtra(PickerActivity.EXTRA_MIN, minCount);
        intent.putExtra(PickerActivity.EXTRA_MAX, maxCount);
        intent.putExtra(PickerActivity.EXTRA_MESSAGE, message);
        launcher.launch(intent);
    }
}
