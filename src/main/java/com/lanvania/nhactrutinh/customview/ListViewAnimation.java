/*
 * A JazzyListView that installs a fixed transition effect from both the code constructor and the
 * XML-inflation constructor, so layouts that use it need no extra setup.
 */
package com.lanvania.nhactrutinh.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.twotoasters.jazzylistview.JazzyListView;
import com.twotoasters.jazzylistview.a.n;

public class ListViewAnimation extends JazzyListView {
    public ListViewAnimation(Context context) {
        super(context);
        initTransitionEffect();
    }

    public ListViewAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTransitionEffect();
    }

    private void initTransitionEffect() {
        setTransitionEffect(new n());
    }
}
