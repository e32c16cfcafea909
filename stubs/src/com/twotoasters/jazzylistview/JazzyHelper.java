// Stand-in helper for JazzyListView/JazzyGridView. As the scroll listener of a list or grid it
// remembers which positions were visible and animates only the rows that newly came into view,
// then passes every callback on to the listener the app set, if any.
package com.twotoasters.jazzylistview;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;

class JazzyHelper implements AbsListView.OnScrollListener {
    private static final long DURATION = 300;

    private JazzyEffect effect;
    private AbsListView.OnScrollListener appListener;
    // -1 until the first onScroll, so the rows of the first layout are not animated.
    private int firstVisible = -1;
    private int lastVisible = -1;

    void setTransitionEffect(JazzyEffect effect) {
        this.effect = effect;
    }

    void setOnScrollListener(AbsListView.OnScrollListener listener) {
        appListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int last = firstVisibleItem + visibleItemCount - 1;
        if (effect != null && firstVisible != -1) {
            // rows that came in at the top
            for (int position = firstVisibleItem; position <= last && position < firstVisible; position++) {
                animateRow(view, firstVisibleItem, position, -1);
            }
            // rows that came in at the bottom
            for (int position = Math.max(lastVisible + 1, firstVisibleItem); position <= last; position++) {
                animateRow(view, firstVisibleItem, position, 1);
            }
        }
        firstVisible = firstVisibleItem;
        lastVisible = last;
        if (appListener != null) {
            appListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (appListener != null) {
            appListener.onScrollStateChanged(view, scrollState);
        }
    }

    private void animateRow(AbsListView view, int firstVisibleItem, int position, int scrollDirection) {
        View item = view.getChildAt(position - firstVisibleItem);
        if (item == null) {
            return;
        }
        item.animate().cancel();
        effect.initView(item, position, scrollDirection);
        ViewPropertyAnimator animator = item.animate()
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator());
        effect.setupAnimation(item, position, scrollDirection, animator);
        animator.start();
    }
}
