/*
 * A ViewPager whose private scroller is replaced at construction by a DurationScroller through
 * reflection. The DurationScroller is built with ViewPager's own static interpolator. If the
 * reflection fails, the exception is swallowed, the pager keeps its default scroller, and the
 * scroller field stays null.
 */
package watch.allanime.online;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.ViewPager;

import app.ui.DurationScroller;

import java.lang.reflect.Field;

public class ViewPagerCustomDuration extends ViewPager {

    /**
     * Stays null until initScroller succeeds, and remains null when the reflection throws.
     */
    public DurationScroller scroller = null;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        initScroller();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    /**
     * Both constructors call this after super, so the pager's own scroller already exists before
     * it is overwritten. The field names must match ViewPager's private fields, or a
     * NoSuchFieldException is caught and ignored.
     */
    public final void initScroller() {

        try {

            // replace the pager's scroller through reflection, reusing its interpolator
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            // get(null) works only because sInterpolator is a static field.
            scroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
            // From here on, the pager's own scrolling goes through the DurationScroller stored in
            // the scroller field.
            mScroller.set(this, scroller);
        } catch (Exception e) {
        }
    }
}
