/*
 * Builds the rows of a navigation menu list from a list of Score items. Items whose score id is -1
 * become header rows; the rest become menu rows whose icon glyph, from an icon font in the assets,
 * is chosen by score id. The row at selectedPosition gets a gray background. Callers change the
 * highlight through setSelectedPosition, and the list must be redrawn before the change shows.
 */
package com.lanvania.nhactrutinh.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.model.Score;

import java.util.List;

/**
 *
 * Adapter for Menu Navigator
 *
 */
public class MenuAdapter extends BaseAdapter {
	private Context context;
	private List<Score> items;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is highlighted until
	 * setSelectedPosition is called.
	 */
	private int selectedPosition = 0;

	public MenuAdapter(Context context, List<Score> rowItems) {
		this.context = context;
		this.items = rowItems;
	}

    public List<Score> getItems() {
        return items;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	@SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and any convertView passed in is replaced, so a
        // header layout is never reused for an item row or the reverse.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Score rowItem = items.get(position);
        Typeface icon = Typeface.createFromAsset(context.getAssets(), "fonts/Awesome.ttf");
        if (rowItem != null) {
            if (rowItem.getScoreId() == -1) {
                convertView = mInflater.inflate(R.layout.item_header_menu, null);
                TextView txtHeader = (TextView) convertView.findViewById(R.id.lblHeaderItemMenu);
                TextView lblIconHeader = (TextView) convertView.findViewById(R.id.lblIconHeader);
                lblIconHeader.setTypeface(icon);
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                txtHeader.setText(rowItem.getTitle());
            } else {
                convertView = mInflater.inflate(R.layout.item_menu, null);
                TextView txtTitle = (TextView) convertView.findViewById(R.id.lblItemMenu);
                TextView lblIcon = (TextView) convertView.findViewById(R.id.lblIconItem);
                LinearLayout llMenu = (LinearLayout) convertView.findViewById(R.id.llItemmenu);
                lblIcon.setTypeface(icon);
                txtTitle.setText(rowItem.getTitle());
                // Score ids 10, 20, 30, 40 and 50 map to the artist, album, clock, rating and
                // email glyphs; any other id keeps the layout's own icon text.
                if (rowItem.getScoreId() == 10) {
                    lblIcon.setText(R.string.ic_artist);
                } else if (rowItem.getScoreId() == 20) {
                    lblIcon.setText(R.string.ic_play_album);
                } else if (rowItem.getScoreId() == 30) {
                    lblIcon.setText(R.string.ic_clock);
                } else if (rowItem.getScoreId() == 40) {
                    lblIcon.setText(R.string.ic_rating);
                } else if (rowItem.getScoreId() == 50) {
                    lblIcon.setText(R.string.ic_email);
                }
                // With selectedPosition 2, row 2 gets gray_less and every other item row is set to
                // white.
                if (selectedPosition == position) {
                    llMenu.setBackgroundResource(R.color.gray_less);
                } else {
                    llMenu.setBackgroundResource(R.color.white);
                }
            }
        }
        return convertView;
	}
}
