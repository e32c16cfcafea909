/*
 * Shows saved playlists as list rows, each a KeyValue of playlist key and display name, with an
 * optional options button. One QuickAction menu is built in the constructor and shared by all
 * rows; tapping a row's button shows it at that button and rebinds its item listener to that row's
 * position. The chosen action loads the playlist's songs from the database and then starts
 * playback, appends them to the shared play queue, or deletes the playlist and sends a broadcast.
 * With menuMode 0 the button is hidden on every row.
 */
package com.lanvania.nhactrutinh.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.database.DatabaseHelper;
import com.lanvania.nhactrutinh.database.PlaylistManager;
import com.lanvania.nhactrutinh.model.KeyValue;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.popup.QuickAction;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.AppPreferences;

import java.util.List;

/**
 * Adapter for PlayList
 */
public class PlaylistAdapter extends BaseAdapter {
    private Context context;
    private List<KeyValue> playlists;

    private QuickAction optionsMenu;
    /**
     * 0 hides every row's options button; any other value shows it.
     */
    private int menuMode;

    public PlaylistAdapter(Context context, List<KeyValue> rowItems, int menuMode) {
        this.context = context;
        this.playlists = rowItems;
        this.menuMode = menuMode;
        initMenu();
    }

    /**
     * Replaces the shared menu's listener, so the row that opened the menu last decides which
     * playlist the actions apply to.
     */
    private void showPlaylistMenu(final int position) {
        // Handle the play menu actions
        optionsMenu.setOnItemClickListener(new QuickAction.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                DatabaseHelper databaseHelper = new DatabaseHelper(context);
                // Songs are loaded on each pick, before the switch, so the play and queue actions
                // see the playlist's current contents.
                List<Song> listsongs = databaseHelper.getSongsInPlaylist(context, playlists.get(position).getKey());
                switch (index) {
                    case 0:
                        // Playback starts only when the network type is not 0 and the playlist has
                        // at least one song, and it begins at index 0.
                        if (AppPreferences.getInstance().getNetworkType(context) == 0) {
                            Toast.makeText(context, "Không có kết nối Internet bạn vui lòng thử lại", Toast.LENGTH_SHORT).show();
                        } else if (listsongs == null || listsongs.size() == 0) {
                            Toast.makeText(context, "Không có bài hát nào trong playlist", Toast.LENGTH_SHORT).show();
                        } else {
                            AppPreferences.getInstance().startPlayService(context, listsongs, 0);
                        }
                        break;
                    case 1:
                        // The queue list is extended in place and then set back; adding a playlist
                        // of 3 songs to a queue of 5 leaves 8 entries.
                        List<Song> playqueue = AppConfig.getInstance().getPlayQueue();
                        if (listsongs != null && listsongs.size() != 0) {
                            for (int i = 0; i < listsongs.size(); i++) {
                                playqueue.add(listsongs.get(i));
                            }
                            AppConfig.getInstance().setPlayQueue(playqueue);
                        }
                        break;

                    case 2:
                        // The playlist's songs are removed before the playlist itself; this
                        // adapter's list is not changed here, so the broadcast is how the deletion
                        // is announced.
                        PlaylistManager.getInstance().deletePlaylistSongs(context, playlists.get(position).getKey(),
                                new DatabaseHelper(context));
                        PlaylistManager.getInstance().deletePlaylist(context, playlists.get(position).getKey(),
                                new DatabaseHelper(context));
                        Intent intent = new Intent("com.vnstudio.nhackhongloi.DELETE_PLAYLIST");
                        context.sendBroadcast(intent);
                        break;
                }
            }
        });
    }

    private void initMenu() {
        optionsMenu = new QuickAction(context);
        AppPreferences.getInstance().fillPlayMenu(context, optionsMenu);
    }

    public List<KeyValue> getPlaylists() {
        return playlists;
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @Override
    public Object getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        KeyValue rowItem = playlists.get(position);
        Typeface icon = Typeface.createFromAsset(this.context.getAssets(), "fonts/Awesome.ttf");
        ViewHolder viewHolder;
        // Views are inflated and wired only for a new row; a recycled row reuses the ViewHolder
        // kept in its tag. Visibility is set only here, which holds because menuMode does not
        // change after construction.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_playlist, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.lblNamePlaylist);
            viewHolder.menuLayout = (RelativeLayout) convertView.findViewById(R.id.rlMenu);
            viewHolder.menuIcon = (TextView) convertView.findViewById(R.id.lblMenu);
            viewHolder.menuIcon.setTypeface(icon);
            if (menuMode == 0) {
                viewHolder.menuLayout.setVisibility(View.GONE);
            } else {
                viewHolder.menuLayout.setVisibility(View.VISIBLE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Name and click listener are rebound on every call, since a recycled row may have shown
        // another playlist.
        viewHolder.nameView.setText(rowItem.getValue());
        viewHolder.menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsMenu.showAt(v);
                optionsMenu.setAnimationStyle(2);
                showPlaylistMenu(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView nameView;
        private RelativeLayout menuLayout;
        private TextView menuIcon;
    }
}
