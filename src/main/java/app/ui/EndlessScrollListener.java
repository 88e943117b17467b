/*
 * Watches a RecyclerView's scroll position and asks the subclass for the next page once the user
 * nears the end of the loaded items. The fields act as a small state machine. After a request,
 * loading stays true until the item count grows, then clears so the next threshold crossing can
 * fire again. A drop in item count resets paging to startingPageIndex.
 */
package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 *  Creates an endless RecyclerView scroller
 */
public abstract class EndlessScrollListener extends  RecyclerView.OnScrollListener {
    public int visibleThreshold = 5;
    public int currentPage = 0;
    public int previousTotalItemCount = 0;
    public boolean loading = true;
    public int startingPageIndex = 0;

    public RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // The threshold counts items rather than rows, so it scales by span count: 5 rows of a
        // 3-column grid gives 15.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    // Asks for the next page once the last visible item is within the threshold of the end.
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Each span reports its own last visible position, and the loop keeps the largest: for
            // spans reporting 10, 12 and 11 the result is 12.
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            for (int i = 0; i < lastVisibleItemPositions.length; i++) {
                if (i == 0) {
                    lastVisibleItemPosition = lastVisibleItemPositions[i];
                }
                else if (lastVisibleItemPositions[i] > lastVisibleItemPosition) {
                    lastVisibleItemPosition = lastVisibleItemPositions[i];
                }
            }
        } else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager)layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
        }

        // A shrunken list, such as a cleared adapter, restarts paging. An empty list also re-arms
        // loading so that the next fill is recognised below.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // New items have arrived, so the pending request is treated as done, and storing the count
        // stops this block from running again for the same data.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Example: with 30 items, a threshold of 15 and a last visible position of 16, 16 + 15 =
        // 31 > 30, so the next page is requested and loading holds until the count rises past 30.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            loading = true;
        }
    }

    // Loads the given page; implemented by the caller.
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
