package com.lanvania.nhactrutinh.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.adapter.SongAdapter2;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.service.PlayService;
import com.lanvania.nhactrutinh.until.AppConfig;

import java.util.List;

/**
 * One page of PlayActivity's pager. Type 0 lists the play queue with the playing row marked; type
 * 1 shows the name and singer of the current song. Both follow CHANGE_SONG broadcasts.
 */
public class PlayMusicFragment extends Fragment {

    public static final int TYPE_QUEUE = 0;
    public static final int TYPE_SONG = 1;
    private static final String ARG_TYPE = "type";

    private int type;
    private ListView queueList;
    private SongAdapter2 queueAdapter;
    /** The queue list the adapter was built on, to notice when AppConfig holds a new one. */
    private List<Song> shownQueue;
    private TextView songNameText;
    private TextView singerText;

    private BroadcastReceiver songChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public PlayMusicFragment() {
    }

    public static PlayMusicFragment newInstance(int type) {
        PlayMusicFragment fragment = new PlayMusicFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        type = getArguments().getInt(ARG_TYPE);
        View view;
        if (type == TYPE_QUEUE) {
            view = inflater.inflate(R.layout.fragment_play_queue, container, false);
            queueList = (ListView) view.findViewById(R.id.lvPlayQueue);
            // A new list view needs the adapter set again.
            queueAdapter = null;
        } else {
            view = inflater.inflate(R.layout.fragment_play_song, container, false);
            songNameText = (TextView) view.findViewById(R.id.lblPlaySongName);
            singerText = (TextView) view.findViewById(R.id.lblPlaySongSinger);
        }
        refresh();
        return view;
    }

    /**
     * Type 0: a new adapter when the queue in AppConfig is another list than the one shown
     * (SongAdapter2 reads the list it holds, so a queue changed in place only needs a redraw), then
     * the row at PlayService.currentIndex is marked. Type 1: the current song's name and singer,
     * empty when there is none.
     */
    private void refresh() {
        if (type == TYPE_QUEUE) {
            List<Song> queue = AppConfig.getInstance().getPlayQueue();
            if (queueAdapter == null || queue != shownQueue) {
                shownQueue = queue;
                queueAdapter = new SongAdapter2(getActivity(), queue);
                queueList.setAdapter(queueAdapter);
            }
            queueAdapter.setPlayingPosition(PlayService.currentIndex);
            queueAdapter.notifyDataSetChanged();
        } else {
            Song song = AppConfig.getInstance().getCurrentSong();
            songNameText.setText(song != null ? song.getSongName() : "");
            singerText.setText(song != null ? song.getSinger() : "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The song may have changed while the screen was away.
        refresh();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvania.nhactrutinh.CHANGE_SONG");
        getActivity().registerReceiver(songChangeReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(songChangeReceiver);
    }
}
