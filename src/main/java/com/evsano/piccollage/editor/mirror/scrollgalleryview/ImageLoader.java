/*
 * Contract for loading a full image or a thumbnail into an ImageView, with completion reported
 * through LoadCallback.
 */
package com.evsano.piccollage.editor.mirror.scrollgalleryview;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
  public interface LoadCallback {
    public void onLoaded();
  }

  public void load(Context context, ImageView imageView, LoadCallback callback);
  public void loadThumbnail(Context context, ImageView imageView, LoadCallback callback);
}
