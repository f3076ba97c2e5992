// Stand-in for the pull-to-refresh library with load-more (in.srain.cube.views.ptr): the code uses a fork
// with load-more; the served ultra-ptr 1.0.11 has none, so this is a small working replacement.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

/** The layout the app names; it behaves as PtrFrameLayout. */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
