/*
 * Shows the player's song list, binding title and singer into recycled rows and coloring the
 * playing row orange. Tapping a row sends a play-position action with that row's index to
 * PlayService. Tapping a row's menu button shows one shared QuickAction whose listener is rebound
 * to that row. The menu offers adding the song to a playlist or, when the network type is not 0,
 * queuing it for download.
 */
package com.lanvania.nhactrutinh.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.popup.QuickAction;
import com.lanvania.nhactrutinh.service.PlayService;
import com.lanvania.nhactrutinh.until.AppPreferences;

import java.util.List;

/**
 * Custom Adapter for the List View of songs in the player
 */
@SuppressLint({"ResourceAsColor", "CutPasteId"})
public class SongAdapter2 extends BaseAdapter {
	private Context context;
	private List<Song> songs;
	// -1 means no row is highlighted.
	private int playingPosition = -1;
	private QuickAction optionsMenu;

	public SongAdapter2(Context context, List<Song> listsongs) {
		this.context = context;
		this.songs = listsongs;
        initMenu();
	}

    private void initMenu() {
        optionsMenu = new QuickAction(context);
        AppPreferences.getInstance().fillDownloadMenu(context, optionsMenu);
    }

	// Rebinding the shared menu's listener on each open makes the actions use the row whose button
	// was tapped last.
	private void showSongMenu(final int position) {
		// Handle the download menu actions
		optionsMenu.setOnItemClickListener(new QuickAction.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				switch (index) {
				case 0:
					AppPreferences.getInstance().showAddToPlaylistDialog(context,
                            songs.get(position));
					break;
				case 1:
					if (AppPreferences.getInstance().getNetworkType(context) == 0) {
						Toast.makeText(context, "Không có kết nối Internet bạn vui lòng thử lại",
								Toast.LENGTH_SHORT).show();
					} else {
						// Whether the song is already queued is looked up first and passed along
						// with the song to addToDownloadQueue.
						boolean isInDownloadQueue = AppPreferences.getInstance().isInDownloadQueue(songs.get(position));
						AppPreferences.getInstance().addToDownloadQueue(context, isInDownloadQueue, songs.get(position));
					}
					break;
				}
			}
		});
	}

	public void setPlayingPosition(int position) {
		this.playingPosition = position;
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint("InflateParams")
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Song rowItem = songs.get(position);
		Typeface icon = Typeface.createFromAsset(context.getAssets(), "fonts/Awesome.ttf");
		ViewHolder holder;
		// New rows are inflated once and their views cached in a ViewHolder stored as the tag;
		// recycled rows fetch it back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_list_player, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.lblNameSongPlayer);
			holder.artistView = (TextView) convertView.findViewById(R.id.lblSingerPlayer);
            holder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlMenuPlay);
			holder.menuIcon = (TextView) convertView.findViewById(R.id.lblMenuPlay);
			holder.menuIcon.setTypeface(icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(rowItem.getSongName());
		holder.artistView.setText(rowItem.getSinger());
		// Both colors are set on every call because a recycled row keeps the colors of the song it
		// showed before; with playingPosition 4, only row 4 is orange and all others are white.
		if (playingPosition != -1) {
			if (playingPosition == position) {
				holder.titleView.setTextColor(Color.parseColor("#FF9800"));
				holder.artistView.setTextColor(Color.parseColor("#FF9800"));
			} else {
				holder.titleView.setTextColor(Color.WHITE);
				holder.artistView.setTextColor(Color.WHITE);
			}
		} else {
			holder.titleView.setTextColor(Color.WHITE);
			holder.artistView.setTextColor(Color.WHITE);
		}
		
		// The extra carries the row's index in this adapter's list under the key POSITION, and the
		// service is started with the custom action rather than bound.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PlayService.class);
				intent.setAction("com.lanvania.nhactrutinh.ACTION_PLAY_POSITION");
				Bundle b = new Bundle();
				b.putInt("POSITION", position);
				intent.putExtras(b);
				context.startService(intent);
			}
		});

        // The listener is rebound on every bind so a recycled row opens the menu for its current
        // position.
        holder.menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsMenu.showAt(v);
                optionsMenu.setAnimationStyle(2);
                showSongMenu(position);
            }
        });
		return convertView;
	}

	class ViewHolder {
		private TextView titleView;
		private TextView artistView;
        private RelativeLayout menuLayout;
		private TextView menuIcon;
	}
}
