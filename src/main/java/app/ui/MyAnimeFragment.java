/*
 * Shows the user's saved anime in a three-column grid. Four parallel lists are passed to
 * AnimeAdapter at construction and are later filled from the view model's response, followed by a
 * data-changed notification. The user id is read from the "udata" preferences only when that file
 * exists on disk. Otherwise a login prompt replaces the grid.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.io.File;
import java.util.ArrayList;

import app.anime.ui.AnimeListViewModel;
import app.download.episodes.AnimeAdapter;
import app.download.episodes.AnimeListResponse;

import core.text.builder.util.PathBuilder;

import watch.allanime.online.R;

public class MyAnimeFragment extends Fragment {


    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    /**
     * These are parallel lists: index i of each describes the same entry, so all four must be
     * appended together and in the same order.
     */
    public ArrayList<String> titles,images,ids,animeIds;
    public AnimeAdapter adapter;
    public String userId;
    public AnimeListViewModel viewModel;
    public TextView loginPrompt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View view = inflater.inflate(R.layout.myanimefragment, container, false);

        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        titles = new ArrayList<>();
        images = new ArrayList<>();
        ids = new ArrayList<>();
        animeIds = new ArrayList<>();




        recyclerView = view.findViewById(R.id.recyclerview);
        loginPrompt = view.findViewById(R.id.tv);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        adapter = new AnimeAdapter(getActivity(), titles, images, ids, animeIds);

        recyclerView.setAdapter(adapter);

       // The existence of the preferences XML on disk serves as the logged-in test. When the file
       // exists, userId is the stored "user" value, or null if that key is absent.
       File  profileFile = new File(PathBuilder.create(getActivity().getApplicationInfo().dataDir)
               .append("/shared_prefs/udata.xml").toString());
       if(profileFile.exists()){
           SharedPreferences preferences = getActivity().getSharedPreferences("udata", Context.MODE_PRIVATE);
           userId = preferences.getString("user", null);
       }
       else{
           // In this branch userId stays null and is passed unchanged to fetchUserList below.
           loginPrompt.setVisibility(View.VISIBLE);
           recyclerView.setVisibility(View.GONE);
       }



        // ViewModelProviders.of(this) scopes the view model to this fragment rather than to its
        // activity.
        viewModel = ViewModelProviders.of(this).get(AnimeListViewModel.class);

        // The observer is bound to the fragment's lifecycle, not its view's. Each emitted response
        // is appended to the current lists, so a repeated emission adds its items again rather
        // than replacing them.
        viewModel.fetchUserList(userId).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                AnimeListResponse response = (AnimeListResponse) o;

                titles.addAll(response.titles);
                images.addAll(response.imageUrls);
                animeIds.addAll(response.animeIds);
                ids.addAll(response.sourceIds);
                recyclerView.getAdapter().notifyDataSetChanged();

            }
        });

    }
}
