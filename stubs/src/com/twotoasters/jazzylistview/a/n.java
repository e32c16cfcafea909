// Stand-in for one JazzyListView transition effect (the app uses it for its lists): the row
// slides in sideways, even positions from the left and odd positions from the right.
package com.twotoasters.jazzylistview.a;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.twotoasters.jazzylistview.JazzyEffect;

public class n implements JazzyEffect {

    @Override
    public void initView(View item, int position, int scrollDirection) {
        int side = position % 2 == 0 ? -1 : 1;
        item.setTranslationX(side * item.getWidth());
    }

    @Override
    public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
        animator.translationX(0f);
    }
}
