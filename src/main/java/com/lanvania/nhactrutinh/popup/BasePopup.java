/*
 * Wraps a PopupWindow that closes when touched outside. Subclasses set a content view, then call
 * prepareAndShow to configure size, focus and background, and show the window themselves.
 */
package com.lanvania.nhactrutinh.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
    protected PopupWindow popupWindow;
    protected WindowManager windowManager;
    protected View contentView;
    protected Context context;
    protected Drawable background =null;

    public BasePopup(Context context){
        this.context = context;
        popupWindow = new PopupWindow(context);
        // Outside touches dismiss the window and are consumed; all other touches return false and
        // reach the popup normally.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Dismiss touch outside
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    popupWindow.dismiss();

                    return true;
                }

                return false;
            }
        });

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Called while preparing the popup, before it is shown
     */
    protected void onPrepare(){
        // Unused here
    }

    /**
     * Set content view
     */
    public void setContentView(View contentView){
        this.contentView = contentView;
        popupWindow.setContentView(contentView);
    }
    /**
     * Prepare the popup window before showing
     */
    protected void prepareAndShow(){
        // Throws when no view was set, so setContentView must come before any show path.
        if(contentView == null){
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        // The hook runs before the background is chosen, so a subclass may still assign background
        // here.
        onPrepare();
        // Either branch leaves a non-null background drawable on the window.
        if(background == null){
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }else {
            popupWindow.setBackgroundDrawable(background);
        }

        // Size follows the content, and focusable plus outside-touchable lets outside taps reach
        // the interceptor set in the constructor.
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setContentView(contentView);
    }

    /**
     * Dismiss popup
     */
    public void dismiss(){
        popupWindow.dismiss();
    }


}
