/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch hooks return
 * false without calling the ViewPager logic, so the pager neither intercepts nor scrolls.
 */
package com.evsano.piccollage.editor.mirror.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

  private boolean pagingEnabled = true;

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (pagingEnabled) {
      return super.onInterceptTouchEvent(ev);
    }

    return false;
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    if (pagingEnabled) {
      return super.onTouchEvent(ev);
    }

    return false;
  }

  /**
   * Can be toggled at any time and takes effect from the next touch event.
   */
  public void setPagingEnabled(boolean pagingEnabled) {
    this.pagingEnabled = pagingEnabled;
  }
}
