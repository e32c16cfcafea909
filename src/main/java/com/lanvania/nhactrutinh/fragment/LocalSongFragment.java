package com.lanvania.nhactrutinh.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.adapter.SongAdapter;
import com.lanvania.nhactrutinh.database.DatabaseHelper;
import com.lanvania.nhactrutinh.customview.ListViewAnimation;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.service.PlayService;
import com.lanvania.nhactrutinh.until.AppConfig;

import java.util.List;

/**
 * Fragment showing downloaded songs.
 */
public class LocalSongFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * A listview display downloaded songs.
     */
    private ListViewAnimation listView;
    /**
     * A progressbar display pending state
     */
    private ProgressBar progressBar;
    /**
     * Button display when path connect unstable
     */
    private Button retryButton;
    /**
     * Display no song message
     */
    private RelativeLayout noConnectLayout;
    /**
     * An adapter inject into listview.
     */
    private SongAdapter adapter;

    /**
     * Text view display when no song has been downloaded
     */
    private TextView emptyLabel;
    /**
     * Created in onCreateView before bindViews, which reads the downloads through it straight
     * away.
     */
    private DatabaseHelper songProvider;

    /**
     * Instantiates a new local song fragment.
     */
    public LocalSongFragment() {
    }

    /**
     * Load data downloaded song from database.
     */
    private void loadLocalSongs() {
        progressBar.setVisibility(View.VISIBLE);
        List<Song> songs = songProvider.getDownloads(getActivity());
        // A null or empty result shows a fixed message in the shared no-connect layout instead of
        // the list.
        if (songs == null || songs.size() == 0) {
            emptyLabel.setText("Chưa có bài hát nào được tải");
            noConnectLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            adapter = new SongAdapter(getActivity(), songs, 0);
            listView.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
        }


    }

    /**
     * Play song
     *
     * @param position position of song in list adapter
     */
    private void playSong(int position) {

        // The shown list becomes the playlist first, so the POSITION extra is an index into that
        // same list.
        AppConfig.getInstance().setPlayQueue(adapter.getSongs());

        Intent i = new Intent(getActivity(), PlayService.class);
        // The service must recognise this action string and the "POSITION" key. The value is the
        // tapped row.
        i.setAction("com.lanvania.nhactrutinh.ACTION_PLAY_POSITION");
        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        i.putExtras(bundle);
        getActivity().startService(i);
    }

    /**
     * Bind controls.
     *
     * @param view the view
     */
    private void bindViews(View view) {

        listView = (ListViewAnimation) view.findViewById(R.id.lvSong);
        progressBar = (ProgressBar) view.findViewById(R.id.pgSong);
        noConnectLayout = (RelativeLayout) view.findViewById(R.id.rlNoConnect);
        retryButton = (Button) view.findViewById(R.id.btnRetry);
        // Nothing here is fetched over the network, so the retry button is hidden. The layout only
        // carries the empty message.
        retryButton.setVisibility(View.GONE);
        emptyLabel = (TextView) view.findViewById(R.id.lblRetry);
        loadLocalSongs();
        listView.setOnItemClickListener(this);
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
        View view = inflater.inflate(R.layout.fragment_song, null);
        // Must come before bindViews, which loads songs synchronously through songProvider.
        songProvider = new DatabaseHelper(getActivity());
        /*
          find widget
         */
        bindViews(view);

        return view;

    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.
     * AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // There is no connectivity check here, unlike the screens that fetch songs over the
        // network.
        playSong(position);

    }

}
