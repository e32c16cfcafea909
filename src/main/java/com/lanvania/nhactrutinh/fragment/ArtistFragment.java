/*
 * Shows a grid of artists fetched from the music API and plays an artist's songs when one is
 * tapped. onCreateView inflates the layout and passes it to bindViews, which reattaches an adapter
 * kept from an earlier view, shows the offline message, or calls loadArtists. The retry button
 * reruns loadArtists once the network check passes. A tap highlights the cell and calls loadSongs
 * with the "singer" category. The song callback clears the highlight, and on a non-empty result it
 * records the artist name as the playlist name and starts the play service from the first song.
 */
package com.lanvania.nhactrutinh.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.adapter.ArtistAdapter;
import com.lanvania.nhactrutinh.client.ApiClient;
import com.lanvania.nhactrutinh.customview.GridViewAnimation;
import com.lanvania.nhactrutinh.model.Artist;
import com.lanvania.nhactrutinh.model.CollectionListResponse;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.model.SongListResponse;
import com.lanvania.nhactrutinh.until.AppConfig;
import com.lanvania.nhactrutinh.until.AppPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/**
 * The Class ArtistFragment.
 */
public class ArtistFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * A gridview display artist.
     */
    private GridViewAnimation gridView;
    /**
     * A progressbar display pending state
     */
    private ProgressBar progressBar;
    /**
     * Button display when path connect unstable
     */
    private Button retryButton;
    /**
     * Display no network error message
     */
    private RelativeLayout noConnectLayout;
    /**
     * An adapter inject into gridview.
     */
    private ArtistAdapter adapter;
    /**
     * Artists for gridview
     */
    private List<Artist> artists;

    /**
     * Text view display when no connect
     */
    private TextView retryLabel;

    /**
     * Instantiates a new artist fragment.
     */
    public ArtistFragment() {
    }

    /**
     * Load data artist.
     */
    private void loadArtists() {
        // The spinner stays visible until one of the two callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance(getActivity()).getMusicApi().fetchSinger("artist").enqueue(new Callback<CollectionListResponse>() {

            @Override
            public void onResponse(Call<CollectionListResponse> call, Response<CollectionListResponse> response) {
                progressBar.setVisibility(View.GONE);
                // Returning here keeps a null activity from being passed to the ArtistAdapter
                // constructor below.
                if (getActivity() == null)
                    return;
                CollectionListResponse artistResponse = response.body();
                // With an error status (no body), a null or an empty list the grid keeps no
                // adapter, and bindViews has already hidden the retry layout.
                artists = artistResponse == null ? null : artistResponse.getItems();

                if (artists != null && artists.size() != 0) {
                    // Kept in a field so that bindViews can reattach it when the view is
                    // recreated, without fetching again.
                    adapter = new ArtistAdapter(getActivity(), artists);
                    gridView.setAdapter(adapter);
                }

            }

            @Override
            public void onFailure(Call<CollectionListResponse> call, Throwable t) {
                // onFailure runs when no HTTP response is obtained or it cannot be converted. The
                // layout it shows holds the retry button that triggers onClick.
                progressBar.setVisibility(View.GONE);
                retryLabel.setText(R.string.no_connect_app);
                noConnectLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Bind controls.
     *
     * @param view the view
     */
    private void bindViews(View view) {
        gridView = (GridViewAnimation) view.findViewById(R.id.gvArtist);
        progressBar = (ProgressBar) view.findViewById(R.id.pgArtist);
        noConnectLayout = (RelativeLayout) view.findViewById(R.id.rlNoConnect);
        retryButton = (Button) view.findViewById(R.id.btnRetry);
        retryLabel = (TextView) view.findViewById(R.id.lblRetry);
        // The adapter field belongs to the fragment and outlives its view, so a rebuilt view is
        // refilled without a network call and both status views are hidden.
        if (adapter != null) {
            gridView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            noConnectLayout.setVisibility(View.GONE);
        } else if (AppPreferences.getInstance().getNetworkType(getActivity()) == 0) {
            retryLabel.setText(getActivity().getResources().getString(R.string.no_connect_app));
            noConnectLayout.setVisibility(View.VISIBLE);
        } else {
            noConnectLayout.setVisibility(View.GONE);
            loadArtists();
        }
        // Listeners are attached in every branch, so retry and taps work whichever state the view
        // starts in.
        retryButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Load song of collection which have been selected .
     *
     * @param category category of colection
     * @param name     name of collection
     */

    private void loadSongs(String category, String name) {
        ApiClient.getInstance(getActivity()).getMusicApi().fetchDetail(category, name).enqueue(new Callback<SongListResponse>() {

            @Override
            public void onResponse(Call<SongListResponse> call, Response<SongListResponse> response) {
                List<Song> songs = response.body() == null ? null : response.body().getItems();
                if (songs != null && songs.size() != 0 && getActivity() != null) {
                    // Set before playSongs, so the name is already in AppConfig when the play
                    // service starts.
                    AppConfig.getInstance().setPlaylistName(name);
                    playSongs(songs);
                }
                // Runs for every response, including error statuses and empty lists, so the
                // highlight from onItemClick is cleared either way.
                adapter.setSelectedPosition(-1);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(Call<SongListResponse> call, Throwable t) {
                adapter.setSelectedPosition(-1);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Play list song
     *
     * @param songs list song need to play
     */
    private void playSongs(List<Song> songs) {

        // Playback starts at index 0, the first song of the fetched list.
        AppPreferences.getInstance().startPlayService(getActivity(), songs, 0);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
     * , android.view.ViewGroup, android.os.Bundle)
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_artist, null);

        /*
          find widget
         */
        bindViews(view);

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Retry does nothing while offline, which leaves the message visible.
        if (AppPreferences.getInstance().getNetworkType(getActivity()) != 0) {
            noConnectLayout.setVisibility(View.GONE);
            loadArtists();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.
     * AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter is non-null here because grid items exist only after an adapter was set.
        if (AppPreferences.getInstance().getNetworkType(getActivity()) == 0) {
            Toast.makeText(getActivity(), "Không có kết nối Internet bạn vui lòng thử lại", Toast.LENGTH_SHORT).show();
        } else {
            // The request is queued before the cell is highlighted. Retrofit delivers the callback
            // later on the main thread, so the callback clears this highlight rather than being
            // overwritten by it.
            loadSongs("singer", adapter.getArtists().get(position).getName());
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

}
