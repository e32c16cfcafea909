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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvania.nhactrutinh.R;
import com.lanvania.nhactrutinh.activity.PlaylistActivity;
import com.lanvania.nhactrutinh.adapter.PlaylistAdapter;
import com.lanvania.nhactrutinh.customview.ListViewAnimation;
import com.lanvania.nhactrutinh.database.DatabaseHelper;
import com.lanvania.nhactrutinh.model.KeyValue;
import com.lanvania.nhactrutinh.until.AppConfig;

import java.util.List;

/**
 * Drawer entry "PlayList": the playlists stored in the database. A tap opens PlaylistActivity on
 * that playlist; each row's menu plays, queues or deletes it.
 */
public class PlaylistFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListViewAnimation listView;
    private ProgressBar progressBar;
    private RelativeLayout noConnectLayout;
    private Button retryButton;
    private TextView emptyLabel;
    private PlaylistAdapter adapter;
    private DatabaseHelper databaseHelper;

    /**
     * PlaylistAdapter sends DELETE_PLAYLIST after deleting a playlist from its row menu, so the
     * list is read again.
     */
    private BroadcastReceiver deletePlaylistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadPlaylists();
        }
    };

    public PlaylistFragment() {
    }

    /**
     * Reads the playlists from the database. With none, the no-content panel shows a message
     * instead of the list.
     */
    private void loadPlaylists() {
        List<KeyValue> playlists = databaseHelper.getPlaylists(getActivity());
        if (playlists == null || playlists.size() == 0) {
            emptyLabel.setText("Chưa có playlist nào");
            noConnectLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            adapter = new PlaylistAdapter(getActivity(), playlists, 1);
            listView.setAdapter(adapter);
            noConnectLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews(View view) {
        listView = (ListViewAnimation) view.findViewById(R.id.lvSong);
        progressBar = (ProgressBar) view.findViewById(R.id.pgSong);
        noConnectLayout = (RelativeLayout) view.findViewById(R.id.rlNoConnect);
        retryButton = (Button) view.findViewById(R.id.btnRetry);
        emptyLabel = (TextView) view.findViewById(R.id.lblRetry);
        // The playlists are local, so there is nothing to retry or wait for.
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        listView.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_song, container, false);
        databaseHelper = new DatabaseHelper(getActivity());
        bindViews(view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        KeyValue playlist = adapter.getPlaylists().get(position);
        AppConfig.getInstance().setPlaylistInfo(playlist);
        Intent intent = new Intent(getActivity(), PlaylistActivity.class);
        startActivity(intent);
    }

    /**
     * Loads on every resume, which also covers the first display and a playlist created on
     * another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPlaylists();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vnstudio.nhackhongloi.DELETE_PLAYLIST");
        getActivity().registerReceiver(deletePlaylistReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(deletePlaylistReceiver);
    }
}
