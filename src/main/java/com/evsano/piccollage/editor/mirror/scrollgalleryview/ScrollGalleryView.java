package com.evsano.piccollage.editor.mirror.scrollgalleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evsano.piccollage.editor.mirror.R;

import gallerymodel.GalleryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of GalleryPageFragment pages over a strip of thumbnails. A thumbnail tap opens its page,
 * a page change scrolls its thumbnail into view, and a tap on the photo shows or hides the strip.
 */
public class ScrollGalleryView extends LinearLayout {
    public interface PhotoClickListener {
        void onPhotoClick();
    }

    private final List<GalleryItem> items = new ArrayList<>();
    private final HackyViewPager viewPager;
    private final HorizontalScrollView thumbnailScroll;
    private final LinearLayout thumbnailContainer;
    private int thumbnailSize;
    private boolean zoom;
    private GalleryPagerAdapter adapter;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.scroll_gallery_view, this, true);
        viewPager = findViewById(R.id.f_view_page_pager);
        thumbnailScroll = findViewById(R.id.thumbnail_scroll);
        thumbnailContainer = findViewById(R.id.thumbnail_container);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                View thumbnail = thumbnailContainer.getChildAt(position);
                thumbnailScroll.smoothScrollTo(thumbnail.getLeft()
                        - (thumbnailScroll.getWidth() - thumbnail.getWidth()) / 2, 0);
            }
        });
    }

    public ScrollGalleryView setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
        return this;
    }

    public ScrollGalleryView setZoom(boolean zoom) {
        this.zoom = zoom;
        return this;
    }

    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        adapter = new GalleryPagerAdapter(fragmentManager, items, zoom, () ->
                thumbnailScroll.setVisibility(thumbnailScroll.getVisibility() == VISIBLE ? GONE : VISIBLE));
        viewPager.setAdapter(adapter);
        return this;
    }

    public void addMedia(List<GalleryItem> media) {
        for (GalleryItem item : media) {
            final int index = items.size();
            items.add(item);
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setOnClickListener(v -> viewPager.setCurrentItem(index));
            thumbnailContainer.addView(thumbnail);
            item.getImageLoader().loadThumbnail(getContext(), thumbnail, () -> { });
        }
        adapter.notifyDataSetChanged();
    }

    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }
}
