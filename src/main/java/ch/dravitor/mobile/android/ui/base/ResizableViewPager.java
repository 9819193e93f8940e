/*
 * ViewPager whose swiping can be turned off. When pagingEnabled is false, both touch hooks return
 * false before ViewPager sees the event, so a swipe neither takes over child touches nor turns a
 * page.
 */
package ch.dravitor.mobile.android.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ResizableViewPager extends ViewPager {

    public boolean pagingEnabled = true;

    public ResizableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    /**
     * Only touch handling reads this flag, so page changes made in code still work while paging is
     * disabled.
     */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

}
