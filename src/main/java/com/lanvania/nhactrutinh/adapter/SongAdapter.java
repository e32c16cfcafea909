/*
 * Supplies song rows (name, singer, image, optional menu button) to a list widget and drives a
 * per-row popup menu whose contents depend on displayMode. Two QuickAction menus are built once in
 * the constructor and shared by all rows. A row's button click shows one of them and then installs
 * a click listener that captures that row's position, so each menu choice acts on the song last
 * tapped. Menu actions call AppPreferences, PlaylistManager and a broadcast to queue, add,
 * download or remove the chosen song. Row views are recycled through a holder kept in the view
 * tag.
 */
package com.lanvania.nhactrutinh.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.database.DatabaseHelper;
import com.lanvania.nhactrutinh.database.PlaylistManager;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.popup.QuickAction;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.AppPreferences;
import com.lanvania.nhactrutinh.until.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class SongAdapter extends BaseAdapter {
    //---------------------------------------------------------------------------------------------
    // Variables
    //---------------------------------------------------------------------------------------------
    private Context context;

    private List<Song> songs;

    private int displayMode; // mode: 0: no menu, 1: play menu, 2: playlist menu

    private ImageLoader imageLoader;

    /**
     * Popup used when displayMode is 1; one instance serves every row.
     */
    private QuickAction menu;
    /**
     * Popup used when displayMode is 2, built from the playlist menu items.
     */
    private QuickAction playlistMenu;

    //---------------------------------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------------------------------
    public SongAdapter(Context context, List<Song> songs, int displayMode) {
        this.context = context;
        this.songs = songs;
        this.displayMode = displayMode;

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));

        // Menus must exist before any getView call, since the button click handlers use them
        // directly.
        initMenus();
    }

    //---------------------------------------------------------------------------------------------
    // Methods
    //---------------------------------------------------------------------------------------------
    private void showMenu(final int position) {
        // The listener is replaced on every call so it holds the position of the row just tapped.
        // An earlier row's listener is discarded, so a choice always acts on songs.get(position)
        // for the latest tap.
        menu.setOnItemClickListener(new QuickAction.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // pos is the item's index in the menu, so these cases must follow the order
                // fillAddSongMenu adds items.
                switch (pos) {
                    case 0:
                        AppPreferences.getInstance().addSongToPlayQueue(context, songs.get(position));
                        break;
                    case 1:
                        AppPreferences.getInstance().showAddToPlaylistDialog(context, songs.get(position));
                        break;
                    case 2:
                        // Network type 0 is treated as no connection: a short toast is shown and
                        // nothing is queued.
                        if (AppPreferences.getInstance().getNetworkType(context) == 0) {
                            Toast.makeText(context, "Kh\u00f4ng c\u00f3 k\u1ebft n\u1ed1i Internet b\u1ea1n vui l\u00f2ng th\u1eed l\u1ea1i", Toast.LENGTH_SHORT).show();
                        } else {
                            // The current queue membership is looked up first and passed along, so
                            // addToDownloadQueue receives whether the song is already queued.
                            boolean isInDownloadQueue = AppPreferences.getInstance().isInDownloadQueue(songs.get(position));
                            AppPreferences.getInstance().addToDownloadQueue(context, isInDownloadQueue, songs.get(position));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Each menu is filled once here; the item order they receive fixes the index values the click
     * switches test.
     */
    private void initMenus() {
        menu = new QuickAction(this.context);
        AppPreferences.getInstance().fillAddSongMenu(this.context, menu);

        playlistMenu = new QuickAction(this.context);
        AppPreferences.getInstance().fillPlaylistMenu(this.context, playlistMenu);
    }

    private void showPlaylistMenu(final int position) {
        // Same approach as showMenu: the shared playlist popup gets a fresh listener bound to the
        // tapped row's position.
        playlistMenu.setOnItemClickListener(new QuickAction.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Cases follow item indexes in playlistMenu; any index beyond 2 does nothing.
                switch (pos) {
                    case 0:
                        AppPreferences
                                .getInstance()
                                .addSongToPlayQueue(context, songs.get(position));
                        break;
                    case 1:
                        // Removes by the current playlist's key and the song name, using a new
                        // DatabaseHelper built from the context.
                        PlaylistManager.getInstance().removeSongFromPlaylist(context,
                                AppConfig.getInstance().getPlaylistInfo().getKey(),
                                songs.get(position).getSongName(),
                                new DatabaseHelper(context));
                        // The broadcast is sent after the removal call returns, so receivers
                        // registered for this action can reload the playlist.
                        Intent intent = new Intent("com.vnstudio.nhackhongloi.DELETE_SONG_PLAYLIST");
                        context.sendBroadcast(intent);
                        break;
                    case 2:
                        // Same offline check as in showMenu: network type 0 shows the toast and
                        // skips queuing.
                        if (AppPreferences.getInstance().getNetworkType(context) == 0) {
                            Toast.makeText(context, "Kh\u00f4ng c\u00f3 k\u1ebft n\u1ed1i Internet b\u1ea1n vui l\u00f2ng th\u1eed l\u1ea1i", Toast.LENGTH_SHORT).show();
                        } else {
                            boolean isInDownloadQueue = AppPreferences.getInstance().isInDownloadQueue(songs.get(position));
                            AppPreferences.getInstance().addToDownloadQueue(context, isInDownloadQueue, songs.get(position));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------
    // Methods | Public
    //---------------------------------------------------------------------------------------------
    public List<Song> getSongs() {
        return songs;
    }

    //---------------------------------------------------------------------------------------------
    // Methods | Override
    //---------------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        // One row per song; an empty list gives an empty list view.
        return this.songs.size();
    }

    @Override
    public Object getItem(int i) {
        return this.songs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    class SongHolder {
        private ImageView image;
        private TextView name;
        private TextView singer;
        private RelativeLayout menuButton;
        private TextView menuLabel;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SongHolder holder;

        LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Song song = this.songs.get(position);
        // The icon font is loaded from assets on each bind but applied only to newly inflated
        // rows.
        Typeface awesomeFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Awesome.ttf");

        if (view == null) {
            holder = new SongHolder();
            view = mInflater.inflate(R.layout.item_general, null);

            holder.image = (ImageView) view.findViewById(R.id.imgSong);
            holder.name = (TextView) view.findViewById(R.id.lblName);
            holder.singer = (TextView) view.findViewById(R.id.lblSinger);

            // menu button
            holder.menuButton = (RelativeLayout) view.findViewById(R.id.rlMenu);
            holder.menuLabel = (TextView) view.findViewById(R.id.lblMenu);
            // The menu label is drawn with the icon font, so its text is rendered as an icon
            // glyph.
            holder.menuLabel.setTypeface(awesomeFont);

            // Visibility is chosen only at inflation. displayMode never changes after
            // construction, so recycled views already have the right state.
            if (this.displayMode == 0) {
                holder.menuButton.setVisibility(View.GONE);
            } else {
                holder.menuButton.setVisibility(View.VISIBLE);
            }

            view.setTag(holder);

        } else {
            holder = (SongHolder) view.getTag();
        }

        // always replace components when we re-use view from child-view
        holder.name.setText(song.getSongName());
        holder.singer.setText(song.getSinger());
        imageLoader.displayImage("", holder.image, ImageOptions.getOptions());

        // The click listener is reattached on every bind because the recycled button would
        // otherwise keep the position of the row it last showed.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 opens the play menu and mode 2 the playlist menu. Mode 0 hides the
                // button, and any other value leaves the click doing nothing.
                if (displayMode == 1) {
                    menu.showAt(v);
                    menu.setAnimationStyle(2);
                    showMenu(position);
                } else if (displayMode == 2) {
                    playlistMenu.showAt(v);
                    playlistMenu.setAnimationStyle(2);
                    showPlaylistMenu(position);
                }
            }
        });

        return view;
    }
}
