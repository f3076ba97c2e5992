// Stand-in for the pull-to-refresh library with load-more (in.srain.cube.views.ptr): the code uses a fork
// with load-more; the served ultra-ptr 1.0.11 has none, so this is a small working replacement.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout around one content view (its first child). Pulling down when the content can't scroll
 * up calls the handler's onRefreshBegin; pulling up when it can't scroll down calls onLoadMoreBegin.
 * No other pull starts until refreshComplete() ends the running one.
 */
public class PtrFrameLayout extends FrameLayout {

    private PtrDefaultHandler2 ptrHandler;
    private boolean refreshing;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pulling;
    private float downY;
    private int touchSlop;
    private int triggerDistance;

    public PtrFrameLayout(Context context) {
        super(context);
        init();
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
    }

    public void setPtrHandler(PtrDefaultHandler2 ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the running refresh or load-more. */
    public void refreshComplete() {
        refreshing = false;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (ptrHandler == null || content == null) {
            return super.dispatchTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 0 && !refreshing) {
                    if (dy > touchSlop && ptrHandler.checkCanDoRefresh(this, content)) {
                        pulling = 1;
                    } else if (dy < -touchSlop && ptrHandler.checkCanDoLoadMore(this, content)) {
                        pulling = -1;
                    }
                    if (pulling != 0) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (pulling != 0) {
                    content.setTranslationY(pulling > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != 0) {
                    int direction = pulling;
                    pulling = 0;
                    content.setTranslationY(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && direction * dy >= triggerDistance && !refreshing) {
                        refreshing = true;
                        if (direction > 0) {
                            ptrHandler.onRefreshBegin(this);
                        } else {
                            ptrHandler.onLoadMoreBegin(this);
                        }
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
