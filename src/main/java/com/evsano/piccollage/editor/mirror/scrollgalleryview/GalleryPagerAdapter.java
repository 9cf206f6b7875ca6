/*
 * Supplies gallery pages to a ViewPager by building a new GalleryPageFragment for each requested
 * position. The page gets its item and the optional click listener directly, and the zoom flag
 * travels in the fragment's argument bundle.
 */
package com.evsano.piccollage.editor.mirror.scrollgalleryview;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import gallerymodel.GalleryItem;

import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
  /**
   * Untyped list: getItem casts each element to GalleryItem, so any other element type throws
   * ClassCastException.
   */
  private List items;
  private ScrollGalleryView.PhotoClickListener clickListener;
  private boolean zoom;
  public GalleryPagerAdapter(FragmentManager fm, List items,
                             boolean zoom,
                             ScrollGalleryView.PhotoClickListener clickListener) {
    super(fm);
    this.items = items;
    this.zoom = zoom;
    this.clickListener = clickListener;
  }

  private Fragment createFragment(GalleryItem item) {
    GalleryPageFragment galleryPageFragment = new GalleryPageFragment();
    galleryPageFragment.setItem(item);

    if (clickListener != null) {
      galleryPageFragment.setClickListener(clickListener);
    }
    Bundle bundle = new Bundle();
    // Stored under the key "zoom" in the page's arguments.
    bundle.putBoolean("zoom", zoom);
    galleryPageFragment.setArguments(bundle);
    return galleryPageFragment;
  }

  @Override public int getCount() {
    return items.size();
  }

  @Override public Fragment getItem(int position) {
    // A position at or past the list size yields null instead of throwing.
    return (position < items.size()) ? createFragment((GalleryItem) items.get(position))
      : null;
  }
}
