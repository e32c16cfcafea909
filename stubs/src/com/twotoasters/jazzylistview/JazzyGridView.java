// Stand-in for JazzyGridView: a GridView whose cells animate with the chosen JazzyEffect as they
// scroll into view. A scroll listener set by the app still receives every callback.
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class JazzyGridView extends GridView {
    private final JazzyHelper helper = new JazzyHelper();

    public JazzyGridView(Context context) {
        super(context);
        super.setOnScrollListener(helper);
    }

    public JazzyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(helper);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        helper.setOnScrollListener(listener);
    }

    public void setTransitionEffect(JazzyEffect effect) {
        helper.setTransitionEffect(effect);
    }
}
