/*
 * Popup menu of tappable rows shown under an anchor view. Rows are inflated from an ActionItem's
 * title and icon into the tracks container of the current layout, and each row remembers its
 * position in the order it was added. A tap reports that position to the listener and then
 * dismisses the popup. showAt configures the window through BasePopup, measures the content and
 * picks an x position that keeps the popup on screen, with y at the anchor's bottom edge.
 */
package com.lanvania.nhactrutinh.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvania.nhactrutinh.R;

public class QuickAction extends BasePopup {
    private ViewGroup tracksView;
    private LayoutInflater inflater;
    private Animation animation;
    private OnItemClickListener itemClickListener;


    /**
     * 0 means not measured yet; showAt stores the first measured width and reuses it on later
     * calls.
     */
    private int measuredWidth =0;
    private boolean animated;
    /**
     * Position handed to the next added row; setLayout does not reset it.
     */
    private int itemIndex;
    private int animationStyle;

    public QuickAction(Context context) {
        super(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Setup animation
        animation = AnimationUtils.loadAnimation(context,R.anim.rail);
        // Curve 1.2 - (1.55t - 1.1)^2: t=0 gives -0.01, it peaks at 1.2 near t=0.71, and t=1 gives
        // about 0.9975, so the motion overshoots before settling.
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float x = (1.55f * input) - 1.1f;
                return  1.2f - x * x;
            }
        });

        setLayout(R.layout.quickaction);

        animationStyle = 4;
        animated = true;

        itemIndex = 0;
    }


    /**
     * Replaces both the content view and the tracks container, so rows added earlier stay in the
     * old layout.
     */
    public void setLayout(int layout_id){
        contentView = inflater.inflate(layout_id,null);
        tracksView = (ViewGroup)contentView.findViewById(R.id.tracks);

        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(contentView);
    }

    public void addActionItem(ActionItem item){
        String title = item.getTitle();
        Drawable icon = item.getIcon();

        View container = inflater.inflate(R.layout.action_item,null);

        ImageView image = (ImageView) container.findViewById(R.id.iv_icon);
        TextView text  = (TextView) container.findViewById(R.id.tv_title);

        if(icon != null){
            image.setImageDrawable(icon);
        }else {
            image.setVisibility(View.GONE);
        }

        if(title != null){
            text.setText(title);
        }else {
            text.setVisibility(View.GONE);
        }

        // Copied to a final local so that each listener reports the position it had when added;
        // for example, the third item added reports 2.
        final int index = itemIndex;
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(index);
                }

                dismiss();
            }
        });

        container.setFocusable(true);
        container.setClickable(true);

        tracksView.addView(container);

        itemIndex++;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void setAnimationStyle(int animationStyle){
        this.animationStyle = animationStyle;
    }

    public void showAt(View anchor){
        prepareAndShow();

        int xPos,yPos,arrowPos;

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0],location[1],location[0] + anchor.getWidth(),location[1] + anchor.getHeight());

        // Measures the content for its height and, on first use, its width.
        contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);

        int rootHeight = contentView.getMeasuredHeight();

        if(measuredWidth == 0){
            measuredWidth = contentView.getMeasuredWidth();
        }

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // Overflow case: the popup is right-aligned with the anchor and clamped at 0. For example,
        // with a screen of 1080, an anchor at left 900 with width 100 and a popup of 300, 900+300
        // > 1080, so xPos = 900 - 200 = 700 and both right edges sit at 1000.
        if((anchorRect.left + measuredWidth)> screenWidth){
            xPos = anchorRect.left - (measuredWidth - anchor.getWidth() );
            xPos = (xPos < 0)?0:xPos;

            arrowPos = anchorRect.centerX()-xPos;
        }else{
            // An anchor wider than the popup centres it: anchor 100..500 with popup 200 gives xPos
            // = 300 - 100 = 200. Otherwise the left edges align.
            if(anchor.getWidth() > measuredWidth){
                xPos = anchorRect.centerX() - (measuredWidth/2);
            }else {
                xPos = anchorRect.left;
            }

            arrowPos = anchorRect.centerX()-xPos;
        }

        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        boolean onTop = dyTop > dyBottom / 3;

        // The popup is always shown below the anchor
        yPos = anchorRect.bottom;

        popupWindow.showAtLocation(anchor,Gravity.NO_GRAVITY,xPos,yPos);

    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

}
