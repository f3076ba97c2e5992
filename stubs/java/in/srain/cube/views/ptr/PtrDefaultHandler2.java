// Stand-in for the pull-to-refresh library with load-more (in.srain.cube.views.ptr): the code uses a fork
// with load-more; the served ultra-ptr 1.0.11 has none, so this is a small working replacement.
package in.srain.cube.views.ptr;

import android.view.View;
import android.widget.AbsListView;

/** The app's handler: it gives onRefreshBegin and onLoadMoreBegin; the checks below are the defaults. */
public abstract class PtrDefaultHandler2 {

    public abstract void onRefreshBegin(PtrFrameLayout frame);

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content) {
        return checkContentCanBePulledDown(frame, content);
    }

    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content) {
        return checkContentCanBePulledUp(frame, content);
    }

    /** True when the content is at its top. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content) {
        return content instanceof AbsListView ? !((AbsListView) content).canScrollList(-1) : !content.canScrollVertically(-1);
    }

    /** True when the content is at its end. */
    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content) {
        return content instanceof AbsListView ? !((AbsListView) content).canScrollList(1) : !content.canScrollVertically(1);
    }
}
