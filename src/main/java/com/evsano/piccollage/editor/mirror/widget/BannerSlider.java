/*
 * Auto-advancing ViewPager of banner images. setBanners copies the banners into its own list and
 * installs an adapter that gives each page a new ImageView for its banner to show itself in.
 * setInterval starts a timer on the view's message queue. Each tick moves one page forward with
 * animation and posts itself again. The timer stops when the last page is reached without looping,
 * when the interval is zero or below, or when the view leaves its window.
 */
package com.evsano.piccollage.editor.mirror.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import banner.Banner;

/**
 * Pager of banners that moves to the next one every interval; with loopSlides it goes back to
 * the first after the last.
 */
public class BannerSlider extends ViewPager {
    /**
     * The adapter reads this list each time it is asked, so the page count always follows the last
     * setBanners call.
     */
    private final List<Banner> banners = new ArrayList<>();
    private boolean loopSlides;
    private int interval;
    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // With 3 banners on page 2, next is 3, which equals the size. Without looping the
            // runnable returns without posting again, so sliding stops until setInterval is
            // called. With looping it jumps to page 0.
            int next = getCurrentItem() + 1;
            if (next >= banners.size()) {
                if (!loopSlides) return;
                next = 0;
            }
            setCurrentItem(next, true);
            schedule();
        }
    };

    public BannerSlider(Context context) {
        super(context);
    }

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBanners(List<Banner> list) {
        // The elements are copied, so later changes to the caller's list do not reach the pager.
        banners.clear();
        banners.addAll(list);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object returned by instantiateItem is the view itself, so identity is
                // the whole match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                banners.get(position).show(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setLoopSlides(boolean loopSlides) {
        this.loopSlides = loopSlides;
    }

    public void setInterval(int interval) {
        this.interval = interval;
        // Setting the interval restarts the wait from now.
        schedule();
    }

    private void schedule() {
        // Removing first keeps at most one advance pending, so repeated calls do not stack ticks.
        removeCallbacks(advance);
        // postDelayed takes milliseconds. A value of zero or below only cancels.
        if (interval > 0) postDelayed(advance, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so the runnable does not keep paging a view that is off screen.
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
