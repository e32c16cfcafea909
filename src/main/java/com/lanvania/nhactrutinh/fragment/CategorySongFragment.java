/*
 * Lists the songs of one category, taken from the arguments bundle, and plays the tapped song.
 * onCreateView reads the category and calls bindViews, which shows the offline message, shows the
 * no-result message if an earlier load came back empty, or calls loadSongs. loadSongs fills a
 * SongAdapter on a non-empty reply; otherwise it sets noResult and shows the no-result text, and a
 * failed call shows the no-connection text. The retry button reloads once the network check
 * passes. A tap hands the whole list and the tapped index to the play service.
 */
package com.lanvania.nhactrutinh.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.lanvania.nhactrutinh.adapter.SongAdapter;
import com.lanvania.nhactrutinh.client.ApiClient;
import com.lanvania.nhactrutinh.customview.ListViewAnimation;
import com.lanvania.nhactrutinh.model.Song;
import com.lanvania.nhactrutinh.model.SongListResponse;
import com.lanvania.nhactrutinh.until.AppPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/**
 * Fragment showing songs of a category.
 */
public class CategorySongFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * A listview display category song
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
     * Display no network error message
     */
    private RelativeLayout noConnectLayout;
    /**
     * An adapter inject into listview.
     */
    private SongAdapter adapter;
    /**
     * Category of song which need to load.
     */
    private String category;
    /**
     * A text view display no connect message
     */
    private TextView retryLabel;
    /**
     * indicate fragment has no result to show
     */
    private boolean noResult = false;


    /**
     * Instantiates a new category song fragment.
     */
    public CategorySongFragment() {
    }

    /**
     * Stores the category under "CATEGORY_KEY", the key onCreateView reads back through getArguments().
     */
    public static CategorySongFragment newInstance(String category, int type) {
        CategorySongFragment fragment = new CategorySongFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CATEGORY_KEY", category);
        fragment.setArguments(bundle);
        return fragment;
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
        retryLabel = (TextView) view.findViewById(R.id.lblRetry);

        // Offline is checked first: with network type 0 the no-connection text wins even when an
        // earlier load found nothing.
        if (AppPreferences.getInstance().getNetworkType(getActivity()) == 0) {
            retryLabel.setText(getActivity().getResources().getString(R.string.no_connect_app));
            noConnectLayout.setVisibility(View.VISIBLE);
        } else if (noResult) {
            retryLabel.setText(getActivity().getResources().getString(R.string.no_result));
            noConnectLayout.setVisibility(View.VISIBLE);
        } else {
            // A previous non-empty result is not reused, because bindViews never reattaches the
            // adapter, so every new view that passes both checks fetches the list again.
            noConnectLayout.setVisibility(View.GONE);
            loadSongs(category);
        }

        retryButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * Load song by category.
     *
     * @param cate category of song
     */
    private void loadSongs(String cate) {
        // The spinner is hidden by whichever callback runs.
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance(getActivity()).getMusicApi().fetchDetail("cate", cate).enqueue(new Callback<SongListResponse>() {

            @Override
            public void onResponse(Call<SongListResponse> call, Response<SongListResponse> response) {
                progressBar.setVisibility(View.GONE);
                // Skips building the adapter when the fragment no longer has an activity.
                if (getActivity() == null)
                    return;
                List<Song> songs = response.body() == null ? null : response.body().getItems();
                if (songs != null && songs.size() != 0) {
                    Log.e("size", songs.size() + "");
                    adapter = new SongAdapter(getActivity(), songs, 1);
                    listView.setAdapter(adapter);

                } else {
                    // Both a null body (error status) and an empty list end up here.
                    noResult = true;
                    retryLabel.setText(R.string.no_result);
                    noConnectLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<SongListResponse> call, Throwable t) {
                // noResult is left unchanged, so a failed request does not mark the category as
                // empty.
                progressBar.setVisibility(View.GONE);
                retryLabel.setText(R.string.no_connect_app);
                noConnectLayout.setVisibility(View.VISIBLE);
            }
        });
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

        // Must run before bindViews, which may call loadSongs(category) right away; otherwise a
        // null category would be sent.
        category = getArguments().getString("CATEGORY_KEY");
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
        // While offline, retry is ignored and the message stays; otherwise the layout is hidden
        // and loadSongs runs.
        if (AppPreferences.getInstance().getNetworkType(getActivity()) != 0) {
            noConnectLayout.setVisibility(View.GONE);
            loadSongs(category);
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

            // The whole adapter list goes with the tapped index, so tapping the third row passes
            // position 2 together with every listed song.
            AppPreferences.getInstance().startPlayService(getActivity(), adapter.getSongs(), position);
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
