// Stand-in for the ZLoading library's ZLoadingView (not served by any registry): a plain view.
package com.zyao89.view.zloading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ZLoadingView extends View {
    public ZLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
