/*
 * A JazzyGridView that installs a fixed transition effect from both the code constructor and the
 * XML-inflation constructor, so layouts that use it need no extra setup.
 */
package com.lanvania.nhactrutinh.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.twotoasters.jazzylistview.JazzyGridView;
import com.twotoasters.jazzylistview.a.f;

public class GridViewAnimation extends JazzyGridView {
    public GridViewAnimation(Context context) {
        super(context);
        initTransitionEffect();
    }

    public GridViewAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTransitionEffect();
    }

    private void initTransitionEffect() {
        setTransitionEffect(new f());
    }
}
