/*
 * A LinearLayoutManager whose vertical scrolling can be switched off. canScrollVertically returns
 * the flag, so the RecyclerView ignores vertical scrolls while it is false. The flag defaults to
 * true.
 */
package media.talkative.mobify.components;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollLinearLayoutManager extends LinearLayoutManager {
    boolean scrollEnabled = true;

    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerview, RecyclerView.State animState, int position) {
        // Pure delegation to the parent; smooth scrolling behaves exactly as in
        // LinearLayoutManager.
        super.smoothScrollToPosition(recyclerview, animState, position);
    }

    // Scrolling is allowed only while enabled
    @Override
    public boolean canScrollVertically() {
        return scrollEnabled;
    }

    /**
     * The new value takes effect the next time RecyclerView asks canScrollVertically.
     */
    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }
}
