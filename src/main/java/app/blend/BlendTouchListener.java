package app.blend;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evsano.piccollage.editor.mirror.photo_Blender.Photo_Blender_Activity;

/**
 * Drags a blend layer (the RelativeLayout that addBlendLayer builds) with one finger. Touching a
 * layer makes it the one the bars act on: its plain bitmap (first child) becomes the feather
 * source and its feathered view (second child) the blended view.
 */
public class BlendTouchListener implements View.OnTouchListener {
    private float lastX;
    private float lastY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                ViewGroup layer = (ViewGroup) view;
                Photo_Blender_Activity.sourceBitmap = ((BitmapDrawable) ((ImageView) layer.getChildAt(0)).getDrawable()).getBitmap();
                Photo_Blender_Activity.blendedImageView = (ImageView) layer.getChildAt(1);
                Photo_Blender_Activity.blendAlphaSeekBar.setEnabled(true);
                break;
            case MotionEvent.ACTION_MOVE:
                view.setX(view.getX() + event.getRawX() - lastX);
                view.setY(view.getY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
        }
        return true;
    }
}
