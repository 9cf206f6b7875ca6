/*
 * Shows one gallery item in a zoomable PhotoView as a page of the gallery pager. The adapter must
 * call setItem and setClickListener before the view is created, because onCreateView reads both.
 * The lock state of the activity's pager is saved under "isLocked" and restored when the page's
 * view is rebuilt.
 */
package com.evsano.piccollage.editor.mirror.scrollgalleryview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import io.getstream.photoview.PhotoView;
import com.evsano.piccollage.editor.mirror.R;

import gallerymodel.GalleryItem;

public class GalleryPageFragment extends Fragment {

  /**
   * Found through the activity in onCreateView, so it is null until the view has been created.
   */
  private HackyViewPager viewPager;
  private GalleryItem item;
  private PhotoView photoView;
  private ScrollGalleryView.PhotoClickListener clickListener;

  public GalleryPageFragment() { }

  private boolean hasViewPager() {
    return viewPager != null;
  }

  /**
   * Loading is delegated to the item's own ImageLoader, and the completion callback does nothing
   * further. Since the item is not saved in the bundle, a page recreated from saved state has none
   * and shows no image.
   */
  private void loadImage() {
    if (item != null) {
      item.getImageLoader().load(getActivity(), photoView, new ImageLoader.LoadCallback() {
        @Override public void onLoaded() {
          // Image loaded
        }
      });
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    // Nothing is saved if the pager was never found.
    if (hasViewPager()) {
      outState.putBoolean("isLocked", viewPager.isLocked());
    }

    super.onSaveInstanceState(outState);
  }

  public void setItem(GalleryItem item) {
    this.item = item;
  }

  public void setClickListener(ScrollGalleryView.PhotoClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    View view = inflater.inflate(R.layout.f_inflater_view_page_f, container, false);
    photoView = view.findViewById(R.id.f_inflater_view_page_f_rec_view);

    // The listener is only attached when it was set before this method runs.
    if (clickListener != null) {
      photoView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          clickListener.onPhotoClick();
        }
      });
    }

    // The pager is looked up through getActivity(), not in this page's own inflated view.
    viewPager = getActivity().findViewById(R.id.f_view_page_pager);

    // Restores the pager's lock, defaulting to unlocked when the key is absent.
    if (savedInstanceState != null) {
      boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
      viewPager.setLocked(isLocked);
    }

    loadImage();
    return view;
  }
}
