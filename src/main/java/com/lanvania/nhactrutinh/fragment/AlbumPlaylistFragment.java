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
import com.lanvania.nhactrutinh.adapter.AlbumAdapter;
import com.lanvania.nhactrutinh.client.ApiClient;
import com.lanvania.nhactrutinh.customview.GridViewAnimation;
import com.lanvania.nhactrutinh.model.Album;
import com.lanvania.nhactrutinh.model.CategoryListResponse;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.model.SongListResponse;
import com.lanvania.nhactrutinh.until.AppPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/**
 * Fragment showing albums or playlists.
 */
public class AlbumPlaylistFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * A gridview display album.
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
    private AlbumAdapter adapter;
    /**
     * Albums or playlists for gridview
     */
    private List<Album> items;

    /**
     * Read from the "IS_ALBUM" argument in onCreateView. It decides whether loadData asks for
     * albums or playlists.
     */
    private boolean isAlbum=false;
    /**
     * Empty until loadData runs. It is set before each request and reused by onItemClick, so
     * tapping an item queries the same category the grid came from.
     */
    private String type="";
    /**
     * Text view display when no connect
     */
    private TextView retryLabel;

    /**
     * Instantiates a new album playlist fragment.
     */
    public AlbumPlaylistFragment() {
    }

    /**
     * new instances
     *
     * @param isAlbum true to show albums, false to show playlists
     * @return the album playlist fragment
     */
    public static AlbumPlaylistFragment newInstance(boolean isAlbum) {
        AlbumPlaylistFragment fragment = new AlbumPlaylistFragment();
        Bundle bundle=new Bundle();
        // The key must match the one onCreateView reads back through getArguments(), since the flag arrives
        // only through this bundle.
        bundle.putBoolean("IS_ALBUM",isAlbum);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Load albums or playlists.
     */
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        if (isAlbum){
            type="album";
        }else {
            type="playlist";
        }
        // The same string is sent as both arguments, e.g. ("album", "album") or ("playlist",
        // "playlist").
        ApiClient.getInstance(getActivity()).getMusicApi().fetchItems(type, type).enqueue(new Callback<CategoryListResponse>() {

            @Override
            public void onResponse(Call<CategoryListResponse> call, Response<CategoryListResponse> response) {
                progressBar.setVisibility(View.GONE);
                if (getActivity() == null)
                    return;
                CategoryListResponse albumResponse = response.body();
                items = albumResponse == null ? null : albumResponse.getItems();
                // An error status (no body), a null or an empty list shows the no-data text inside
                // the retry layout instead of leaving an empty grid.
                if (items != null && items.size() != 0) {
                    adapter = new AlbumAdapter(getActivity(), items);
                    gridView.setAdapter(adapter);
                } else {
                    retryLabel.setText(getActivity().getResources().getString(R.string.no_data));
                    noConnectLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(Call<CategoryListResponse> call, Throwable t) {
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
        // An adapter kept from an earlier view of this fragment is reused, so no new request is
        // made.
        if (adapter != null) {
            gridView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
            noConnectLayout.setVisibility(View.GONE);
        } else if (AppPreferences.getInstance().getNetworkType(getActivity()) == 0) {
            retryLabel.setText(getActivity().getResources().getString(R.string.no_connect_app));
            noConnectLayout.setVisibility(View.VISIBLE);
        } else {
            noConnectLayout.setVisibility(View.GONE);
            loadData();
        }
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
                    playSongs(songs);
                }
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
        // Clears the highlight set in onItemClick once songs have arrived. Playback always starts
        // at index 0.
        adapter.setSelectedPosition(-1);
        adapter.notifyDataSetChanged();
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
        // Must run before bindViews, which may call loadData, and loadData chooses its type from
        // isAlbum.
        isAlbum=getArguments().getBoolean("IS_ALBUM");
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
        // A retry does nothing while the network type is still 0.
        if (AppPreferences.getInstance().getNetworkType(getActivity()) != 0) {
            noConnectLayout.setVisibility(View.GONE);
            loadData();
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
        if (AppPreferences.getInstance().getNetworkType(getActivity()) == 0) {
            Toast.makeText(getActivity(), "Không có kết nối Internet bạn vui lòng thử lại", Toast.LENGTH_SHORT).show();
        } else {
            if (isAlbum){
                loadSongs(type,adapter.getAlbums().get(position).getName());
            }else {
                loadSongs(type,adapter.getAlbums().get(position).getName());
            }
            // Highlights the tapped cell while its songs load. playSongs resets the highlight to
            // -1.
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
