// Stand-in for cachapa's ExpandableLayout (net.cachapa.expandablelayout) used by this app:
// collapsed at start, shows (VISIBLE) or hides (GONE) its children, no animation.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {
    private boolean expanded;

    public ExpandableLayout(Context context) {
        super(context);
    }

    /**
     * The attributes go only to FrameLayout, so an el_expanded set in XML has no effect here,
     * unlike the library, which reads it.
     */
    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        for (int i = 0; i < getChildCount(); i++) applyTo(getChildAt(i));
    }

    private void applyTo(View child) {
        child.setVisibility(expanded ? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setExpanded(expanded);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        applyTo(child);
        super.addView(child, index, params);
    }
}
