/*
 * QuickAction.addActionItem hides the icon view when getIcon returns null, and hides the text view
 * when the title is null.
 */
package com.lanvania.nhactrutinh.popup;

import android.graphics.drawable.Drawable;

public class ActionItem {


    private String title;
    private Drawable icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
