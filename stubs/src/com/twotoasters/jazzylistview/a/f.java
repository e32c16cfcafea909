// Stand-in for one JazzyListView transition effect (the app uses it for its grids): the item
// rises in from half its height away on the side it scrolled in from, fading in as it goes.
package com.twotoasters.jazzylistview.a;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.twotoasters.jazzylistview.JazzyEffect;

public class f implements JazzyEffect {

    @Override
    public void initView(View item, int position, int scrollDirection) {
        item.setTranslationY(scrollDirection * item.getHeight() / 2f);
        item.setAlpha(0f);
    }

    @Override
    public void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator) {
        animator.translationY(0f).alpha(1f);
    }
}
