/*
 * Supplies artist rows to a list widget: a name and an image loaded from the artist's image URL,
 * sized as a square half the screen wide. Row views are recycled through a holder kept in each
 * view's tag, so child lookups and sizing happen only once per inflated view. A progress bar marks
 * the single row whose index was given to setSelectedPosition. The artist list is held by
 * reference from the caller.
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
import com.lanvania.nhactrutinh.model.Artist;
import com.lanvania.nhactrutinh.until.AppPreferences;
import com.lanvania.nhactrutinh.until.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ArtistAdapter extends BaseAdapter {

    //---------------------------------------------------------------------------------------------
    // Variables
    //---------------------------------------------------------------------------------------------
    private int selectedPosition = -1;
    /**
     * Needed as an Activity, because getView casts it to read the screen width; any other Context
     * type makes that cast throw.
     */
    private Context context;

    private List<Artist> artists;

    /**
     * Shared singleton loader, configured with defaults in the constructor before any row is
     * bound.
     */
    private ImageLoader imageLoader ;

    //---------------------------------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------------------------------
    public ArtistAdapter(Context context, List<Artist> artists) {
        this.context = context;
        this.artists = artists;

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
    }

    //---------------------------------------------------------------------------------------------
    // Methods | Public
    //---------------------------------------------------------------------------------------------
    public List<Artist> getArtists() {
        // Returns the same list the adapter reads from, not a copy.
        return artists;
    }

    /**
     * Stores the highlighted index only. The list must be refreshed for rows to pick it up, and -1
     * leaves every row without a bar.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    //---------------------------------------------------------------------------------------------
    // Methods | Override
    //---------------------------------------------------------------------------------------------
    @Override
    public int getCount() {
        // One row per artist; an empty list yields no rows.
        return this.artists.size();
    }

    @Override
    public Object getItem(int i) {
        // Throws for an index outside the list, following the List contract.
        return this.artists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    class ArtistHolder {
        private ImageView image;
        private TextView name;
        private ProgressBar progress;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ArtistHolder holder;

        LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Artist artist = this.artists.get(i);
        // Width of the screen in pixels, used only when a new row is inflated.
        int screenWidth = AppPreferences.getInstance().getScreenWidth((Activity) this.context);

        if (view == null) {
            holder = new ArtistHolder();
            view = mInflater.inflate(R.layout.item_artist, null);

            holder.image = (ImageView) view.findViewById(R.id.imgArtist);
            holder.name = (TextView) view.findViewById(R.id.lblName);
            holder.progress = (ProgressBar) view.findViewById(R.id.pg_artist);

            // The image becomes a square with a side of screenWidth / 2, truncated. For example,
            // 720 px gives 360 by 360. Recycled rows keep this size.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 2, screenWidth / 2);

            holder.image.setLayoutParams(layoutParams);

            view.setTag(holder);

        } else {
            // Reused view: the holder saved by setTag at inflation is read back instead of
            // searching the hierarchy again.
            holder = (ArtistHolder) view.getTag();
        }

        String name = artist.getName();

        holder.name.setText(name);

        // Loads the artist's own image URL into the cached view with the shared display options,
        // replacing what the recycled row last showed.
        imageLoader.displayImage(artist.getImageUrl(), holder.image, ImageOptions.getOptions());

        // Visibility is set in both cases so a recycled row never keeps the bar from its previous
        // position. Only index i equal to selectedPosition shows it.
        if(selectedPosition ==  i)
        {
            holder.progress.setVisibility(View.VISIBLE);
        } else
        {
            holder.progress.setVisibility(View.GONE);
        }

        return view;

    }
}
