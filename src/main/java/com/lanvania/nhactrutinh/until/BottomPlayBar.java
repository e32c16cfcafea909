package com.lanvania.nhactrutinh.until;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.activity.PlayActivity;
import com.lanvania.nhactrutinh.service.PlayService;

/**
 * Play bar shown at the bottom of the home, search and playlist screens. It only displays what the
 * screen hands it (title, singer, play or pause glyph); the screen decides those from PlayService
 * broadcasts. The play icon asks PlayService to toggle playback, and a tap anywhere else on the bar
 * opens PlayActivity.
 */
public class BottomPlayBar extends LinearLayout implements View.OnClickListener {

    private TextView titleText;
    private TextView singerText;
    private TextView playButton;

    public BottomPlayBar(Context context) {
        super(context);
        init();
    }

    public BottomPlayBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // A background given in the screen's layout wins; otherwise the bar is dark.
        if (getBackground() == null) {
            setBackgroundColor(Color.parseColor("#E6212121"));
        }
        inflate(getContext(), R.layout.view_bottom_play_bar, this);
        titleText = (TextView) findViewById(R.id.lblBarTitle);
        singerText = (TextView) findViewById(R.id.lblBarSinger);
        playButton = (TextView) findViewById(R.id.lblBarPlay);
        Typeface iconFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Awesome.ttf");
        playButton.setTypeface(iconFont);
        playButton.setOnClickListener(this);
        setClickable(true);
        setOnClickListener(this);
    }

    public void setSongInfo(String title, String singer) {
        titleText.setText(title);
        singerText.setText(singer);
    }

    /**
     * Sets the play button's glyph, e.g. getString(R.string.ic_play) or R.string.ic_pause.
     */
    public void setImgPlay(String iconText) {
        playButton.setText(iconText);
    }

    /**
     * Re-applies the selected state the marquee needs, so a title too long for the bar scrolls
     * again after its text changed.
     */
    public void refresh() {
        titleText.setSelected(false);
        titleText.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        if (v == playButton) {
            Intent playIntent = new Intent(context, PlayService.class);
            playIntent.setAction("com.lanvania.nhactrutinh.ACTION_PLAY");
            context.startService(playIntent);
        } else {
            context.startActivity(new Intent(context, PlayActivity.class));
        }
    }
}
