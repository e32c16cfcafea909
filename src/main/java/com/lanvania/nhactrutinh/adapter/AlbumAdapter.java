/*
 * Supplies album rows to a list widget, each showing an album's name and singer above a square
 * thumbnail half the screen wide. getView inflates a row only when the list has no view to
 * recycle, caches its child views in a holder stored as the view's tag, and reuses them
 * afterwards. A progress bar appears only on the row whose index was last given to
 * setSelectedPosition. The album list is the caller's own object, held by reference and read on
 * every call.
 */
package com.lanvania.nhactrutinh.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.model.Album;
import com.lanvania.nhactrutinh.until.AppPreferences;
import com.lanvania.nhactrutinh.until.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    //---------------------------------------------------------------------------------------------
    // Variables
    //---------------------------------------------------------------------------------------------
    private int selectedPosition = -1;
    /**
     * Used both to inflate rows and, cast to Activity, to read the screen width, so it must be an
     * Activity instance.
     */
    private Context context;

    /**
     * Same list object the caller passed in; getAlbums hands it back, so changes made through
     * either reference show up on the next redraw.
     */
    private List<Album> albums;

    private ImageLoader imageLoader;

    //---------------------------------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------------------------------
    public AlbumAdapter(Context context, List<Album> albums) {
        this.context = context;
        this.albums = albums;

        // The image loader is a process-wide singleton, initialised here with default settings
        // from the context.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
    }

    //---------------------------------------------------------------------------------------------
    // Methods | Public
    //---------------------------------------------------------------------------------------------
    public List<Album> getAlbums() {
        return albums;
    }

    /**
     * Only stores the index and does not redraw anything. Rows change on their next getView call,
     * so the caller must refresh the list. The initial -1 matches no position, so no bar shows
     * until this is called.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    //---------------------------------------------------------------------------------------------
    // Methods | Override
    //---------------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        // Row count follows the list size; an empty list gives zero rows and getView is never
        // asked for a position.
        return this.albums.size();
    }

    @Override
    public Object getItem(int i) {
        return this.albums.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    class AlbumHolder {
        private ImageView thumbnail;
        private TextView name;
        private TextView singer;
        private ProgressBar progress;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        AlbumHolder holder;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Album album = this.albums.get(position);

        // Read on every bind but used only when a new row is inflated.
        int screenWidth = AppPreferences.getInstance().getScreenWidth((Activity) context);

        if (view == null) {
            holder = new AlbumHolder();
            view = mInflater.inflate(R.layout.item_album, null);

            holder.thumbnail = (ImageView) view.findViewById(R.id.imgAlbum);
            holder.name = (TextView) view.findViewById(R.id.lblName);
            holder.singer = (TextView) view.findViewById(R.id.lblSinger);
            holder.progress = (ProgressBar) view.findViewById(R.id.pg_album);

            // Square thumbnail with a side of half the screen width by integer division: 1080 px
            // gives 540 by 540, and 1081 px also gives 540. It is set only at inflation, so
            // recycled rows keep it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 2, screenWidth / 2);

            holder.thumbnail.setLayoutParams(layoutParams);

            // The tag carries the holder, so recycled views skip the findViewById lookups in the
            // else branch below.
            view.setTag(holder);

        } else {
            holder = (AlbumHolder) view.getTag();
        }

        holder.name.setText(album.getName());
        holder.singer.setText(album.getSinger());

        imageLoader.displayImage("", holder.thumbnail, ImageOptions.getOptions());

        // Both branches are needed because a recycled view keeps whatever visibility it last had.
        // With selectedPosition 3, row 3 shows the bar, and a view reused from row 3 for row 10
        // hides it again.
        if(selectedPosition ==  position)
        {
            holder.progress.setVisibility(View.VISIBLE);
        } else
        {
            holder.progress.setVisibility(View.GONE);
        }

        return view;

    }
}
