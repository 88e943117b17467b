/*
 * Runs the subbed-anime grid the same way. onCreateView creates main and search lists with an
 * AnimeAdapter over each and pages through fetchSubPage from offset 0. Each emitted page is
 * appended to the main lists before offset advances by 15. A submitted query fills the search
 * lists from searchSub, replacing their previous contents. Expanding the search item stores the
 * current adapter and attaches searchAdapter. Collapsing clears the search lists and reattaches
 * the stored adapter, and the static isSearching flag these callbacks set stops scroll paging in
 * between.
 */
package app.anime.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;

import app.ui.EndlessScrollListener;
import app.download.episodes.AnimeAdapter;
import app.download.episodes.AnimeListResponse;

import watch.allanime.online.R;

/**
 * Acts as the SearchView's query listener, registered in onCreateOptionsMenu.
 */
public class SubFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * Static, so every SubFragment instance shares it. AllFragment keeps its own flag.
     */
    public static boolean isSearching;
    public AnimeListViewModel viewModel;
    public ArrayList<String> titles;
    public ArrayList<String> images;
    public ArrayList<String> ids;
    public ArrayList<String> animeIds;
    public GridLayoutManager layoutManager;
    /**
     * Next page offset sent to fetchSubPage: 0 at creation, then 15, 30 and so on as pages arrive.
     */
    public int offset;
    public AnimeAdapter adapter;
    public AnimeAdapter searchAdapter;
    /**
     * Holds the most recently submitted query; it starts empty.
     */
    public String searchQuery = "";
    public ArrayList<String> searchTitles;
    public ArrayList<String> searchImages;
    public ArrayList<String> searchIds;
    public ArrayList<String> searchAnimeIds;
    public RecyclerView recyclerView;

    public EndlessScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dubfragment, container, false);
        setHasOptionsMenu(true);
        viewModel = ViewModelProviders.of(this).get(AnimeListViewModel.class);
        titles = new ArrayList<>();
        images = new ArrayList<>();
        ids = new ArrayList<>();
        animeIds = new ArrayList<>();
        searchTitles = new ArrayList<>();
        searchImages = new ArrayList<>();
        searchIds = new ArrayList<>();
        searchAnimeIds = new ArrayList<>();
        recyclerView = root.findViewById(R.id.recyclerview);

        // Three items per row.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        offset = 0;
        adapter = new AnimeAdapter(getActivity(), titles, images, ids, animeIds);
        // The adapters wrap these list objects, which the observers below fill in place before
        // calling notifyDataSetChanged.
        searchAdapter = new AnimeAdapter(getActivity(), searchTitles, searchImages, searchIds, searchAnimeIds);
        recyclerView.setAdapter(adapter);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener's own page argument is ignored and the offset field is sent
                // instead. The value fetchSubPage returns here is discarded; only the one returned at
                // creation has an observer.
                if(!isSearching) {
                    viewModel.fetchSubPage(offset);
                }
            }

        };
        recyclerView.addOnScrollListener(scrollListener);
        androidx.lifecycle.MutableLiveData<AnimeListResponse> response =
                viewModel.fetchSubPage(offset);
        // Tied to the view lifecycle owner. Worked case: a first page of 15 entries lands in empty
        // lists, offset goes from 0 to 15, and the attached adapter redraws 15 cells.
        response.observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {

                // The raw Observer receives Object, so the value is cast back; anything other than
                // an AnimeListResponse posted here would throw ClassCastException.
                AnimeListResponse result = (AnimeListResponse) o;
                titles.addAll(result.titles);
                images.addAll(result.imageUrls);
                animeIds.addAll(result.animeIds);
                ids.addAll(result.sourceIds);

                // offset of the next page to request
                offset += 15;
                // Goes to the currently attached adapter, which is searchAdapter while searching;
                // the main grid shows the new rows when collapse calls setAdapter.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        return root;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        searchQuery = s;
        androidx.lifecycle.MutableLiveData<AnimeListResponse> response =
                viewModel.searchSub(searchQuery);
        // Observed with the fragment itself as owner. Each result clears all four search lists
        // first, so earlier matches never mix with new ones.
        response.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                AnimeListResponse result = (AnimeListResponse) o;
                searchTitles.clear();
                searchIds.clear();
                searchAnimeIds.clear();
                searchImages.clear();
                searchTitles.addAll(result.titles);
                searchImages.addAll(result.imageUrls);
                searchAnimeIds.addAll(result.animeIds);
                searchIds.addAll(result.sourceIds);
        searchAdapter.notifyDataSetChanged();
            }

        });
        // False leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // No search runs while typing, only on submit.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes existing menu items so the fragment shows only the inflated search menu.
        menu.clear();
        inflater.inflate(R.menu.searchmenus, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Starts the search view expanded rather than iconified.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(this);
        // Removes the width cap so the field can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

       MenuItem searchItem = menu.findItem(R.id.action_search);
       // Both callbacks return true, which lets the item actually expand and collapse.
       searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
           @Override
           public boolean onMenuItemActionCollapse(MenuItem item) {
               isSearching = false;
               searchIds.clear();
               searchTitles.clear();
               searchImages.clear();
               searchAdapter.notifyDataSetChanged();
               // Reattaches the adapter saved on expand; setAdapter rebinds, so pages loaded
               // during the search show now.
               recyclerView.setAdapter(adapter);

               return true;
           }

           @Override
           public boolean onMenuItemActionExpand(MenuItem item) {
               isSearching = true;
               // Saves the attached adapter before the swap so collapse can restore it.
               adapter = (AnimeAdapter) recyclerView.getAdapter();
               // Logs the new flag value at error level under the tag Seess.
               Log.e("Seess", isSearching +"");
               recyclerView.setAdapter(searchAdapter);

               return true;
           }

       });

        super.onCreateOptionsMenu(menu, inflater);
    }
}
