// Stand-in for JazzyListView's transition effect type. An effect puts a row that has just
// scrolled into view in its start state, then says where the row's animation should end.
package com.twotoasters.jazzylistview;

import android.view.View;
import android.view.ViewPropertyAnimator;

public interface JazzyEffect {

    // scrollDirection is 1 when the row came in at the bottom, -1 when it came in at the top.
    void initView(View item, int position, int scrollDirection);

    void setupAnimation(View item, int position, int scrollDirection, ViewPropertyAnimator animator);
}
