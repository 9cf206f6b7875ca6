/*
 * Static holder of preference key names, color resource ids, visibility constants and share text
 * used across screens. It also holds mutable shared state: a selected path, a list of selected
 * items and a pending bitmap. Its helpers dismiss a dialog only when its activity is still alive,
 * and format a byte count with a binary unit.
 */
package app.blend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.evsano.piccollage.editor.mirror.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class RateUsHelper {

  public static String prefsName = "RateusAppPrfs";
  public static String checkRateusKey = "checkrateus";
  public static String rateusKey = "rateus";
  public static String selectedPath;
  /**
   * These static values are shared by every caller and live as long as the process; nothing in
   * this class clears them.
   */
  public static ArrayList selectedItems = new ArrayList();
  public static int rateusIconRes = R.color.item_normal;
  public static int rateusTitleRes = R.color.item_selected;
  public static int rateusBackgroundRes = R.color.item_background;
  public static String startFromBlendActivityKey = "is_start_from_blendactivity";
  public static String startFromBlendActivityBackgroundsKey = "is_start_from_blendactivity_for_backgrounds";
  public static String gotoActivityKey = "gotoActivity";
  public static Bitmap pendingBitmap = null;
  public static String libraryClickKey = "libraryClick";
  public static String callFromBlendMeKey = "callFromBlendMe";
  public static String callFromOverlayKey = "callFromOverlay";
  public static int visibilityOn = View.VISIBLE;
  public static int visibilityOff = View.GONE;
  public static int visibilityOnAlt = View.VISIBLE;
  public static int visibilityOffAlt = View.GONE;
  public static String storePathKey = "storePath";
  public static String playStoreUrl = "https://play.google.com/store/apps/details?id=com.evsano.piccollage.editor.mirror";
  public static String shareText = "Download this amazing app. : " + playStoreUrl;
  public static String imgListKey = "imgList";

  public static void dismissDialogSafely(Dialog dialog) {
    Log.d("DIALOG", "Dismiss Dialog With Check");
    if (dialog != null && dialog.isShowing()) {
      // The dialog's context is cast to ContextWrapper and unwrapped one level to reach the
      // activity. A context of any other kind makes this cast throw.
      Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
      if (context instanceof Activity) {
        // Dismissing a dialog whose activity is finishing or destroyed is skipped entirely.
        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
          dismissDialog(dialog);
        }
      } else {
        dismissDialog(dialog);
      }
    }
  }

  /**
   * Any exception thrown by dismiss is caught and logged, so callers never see a failure from
   * here.
   */
  public static void dismissDialog(Dialog dialog) {
    try {
      dialog.dismiss();
    } catch (final IllegalArgumentException e) {
      Log.d("DIALOG", "Dismiss Dialog With Try Catch : " + e.getMessage());
    } catch (final Exception e) {
      Log.d("DIALOG", "Dismiss Dialog With Try Catch : " + e.getMessage());
    } finally {
      Log.d("DIALOG", "Dismiss Dialog With Try Catch : finally ");
    }
  }

  public static String formatFileSize(long size) {
    // Zero and negative sizes return just "0", with no unit.
    if (size <= 0) {
      return "0";
    }

    DecimalFormat decimalFormat = new DecimalFormat("###0.##");

    String[] units = {"B", "KB", "MB", "GB", "TB"};
    // Unit index: number of whole powers of 1024 in the size
    int unitIndex = (int) (Math.log10(size) / Math.log10(1024.0));

    // For 1536 bytes the index is 1, and 1536 / 1024 = 1.5 gives "1.5 KB". The pattern shows at
    // most two decimals and drops trailing zeros.
    return decimalFormat.format(size / Math.pow(1024.0, unitIndex)) + " " + units[unitIndex];
  }

}
