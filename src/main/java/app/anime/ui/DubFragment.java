/*
 * onCreateView builds four main and four search string lists, wraps each set in an AnimeAdapter,
 * and observes the LiveData returned by the first fetchDubPage(0); every emission appends to the
 * main lists and moves offset on by 15. Submitting a query replaces the search lists from
 * searchDub. The menu item's expand and collapse callbacks decide which adapter the RecyclerView
 * holds. The static searchActive flag they set stops scroll paging during a search.
 */
package app.anime.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.EndlessScrollListener;
import app.download.episodes.AnimeAdapter;
import app.download.episodes.AnimeListResponse;

import watch.allanime.online.R;

/**
 * Shows a three-column grid fed by fetchDubPage. A separate adapter is swapped in while the
 * search action view is expanded.
 */
public class DubFragment extends Fragment implements SearchView.OnQueryTextListener {
    public AnimeListViewModel viewModel;
    public ArrayList<String> titles,searchImages,searchTitles,searchIds,searchAnimeIds;
    public ArrayList<String> ids;
    public ArrayList<String> animeIds;
    public ArrayList<String> images;
    public AnimeAdapter adapter,searchAdapter;
    public RecyclerView recyclerView;
    /**
     * Index of the next page to request; it starts at 0 in onCreateView and grows by 15 per
     * received page, so after two pages it is 30.
     */
    public int offset;
    public GridLayoutManager layoutManager;
    public EndlessScrollListener scrollListener;
    public String searchQuery="";
    /**
     * Static, so every DubFragment instance shares it; the expand listener sets it, the collapse
     * listener clears it, and onLoadMore reads it.
     */
    public static boolean searchActive=false;
    @Override
    public boolean onQueryTextSubmit(String query) {
        searchQuery=query;
        // Observed with the fragment itself as owner rather than the view lifecycle. Each result
        // clears the four search lists before adding, so they hold only the latest query's
        // entries.
        viewModel.searchDub(searchQuery).observe(this, new Observer<AnimeListResponse>() {
                    @Override
                    public void onChanged(final AnimeListResponse listResponse) {
                        searchTitles.clear();
                        searchIds.clear();
                        searchAnimeIds.clear();
                        searchImages.clear();
                        searchTitles.addAll(listResponse.titles);
                        searchImages.addAll(listResponse.imageUrls);
                        searchAnimeIds.addAll(listResponse.animeIds);
                        searchIds.addAll(listResponse.sourceIds);
                        // Only searchAdapter is notified, as it is the adapter attached while the
                        // search view is expanded.
                        searchAdapter.notifyDataSetChanged();

                    }
                });
        // Returning false lets SearchView carry out its default submit action as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text edits start no search; only a submitted query does.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only the inflated search menu shows.
        menu.clear();
        inflater.inflate(R.menu.searchmenus, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // Opens the search field at once instead of showing it as a collapsed icon.
        searchView.onActionViewExpanded();

        searchView.setOnQueryTextListener(this);

        // Lets the expanded field take the toolbar's full width instead of the default cap.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        MenuItem searchItem=menu.findItem(R.id.action_search);
        // MenuItem.setOnActionExpandListener exists from API 14, so on older releases the adapter
        // swap is not wired.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    searchActive=true;
                    // Remembers whichever adapter is attached so the collapse callback can put it
                    // back.
                    adapter=(AnimeAdapter) recyclerView.getAdapter();
                    recyclerView.setAdapter(searchAdapter);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    searchActive=false;
                    searchIds.clear();
                    searchTitles.clear();
                    searchImages.clear();
                    searchAdapter.notifyDataSetChanged();
                    // setAdapter rebinds the grid, so main-list pages that arrived during the
                    // search appear now.
                    recyclerView.setAdapter(adapter);
                    return true;
                }
            });
        }
        super.onCreateOptionsMenu(menu,inflater);
    }
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root= inflater.inflate(R.layout.dubfragment, container, false);
        setHasOptionsMenu(true);
        viewModel= ViewModelProviders.of(this).get(AnimeListViewModel.class);
        titles=new ArrayList<>();
        images=new ArrayList<>();
        ids=new ArrayList<>();
        animeIds=new ArrayList<>();

        searchTitles=new ArrayList<>();
        searchImages=new ArrayList<>();
        searchIds=new ArrayList<>();
        searchAnimeIds=new ArrayList<>();

        recyclerView=root.findViewById(R.id.recyclerview);
        // Three cells per row.
        layoutManager=new GridLayoutManager(getActivity(),3);

        recyclerView.setLayoutManager(layoutManager);

        offset=0;
        // Each adapter is built over its own lists, which later code fills in place before calling
        // notifyDataSetChanged.
        adapter= new AnimeAdapter(getActivity(), titles, images, ids, animeIds);
        searchAdapter=new AnimeAdapter(getActivity(),searchTitles,searchImages,searchIds,searchAnimeIds);
        recyclerView.setAdapter(adapter);
        scrollListener=new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Paging stops while a search is shown. The LiveData this call returns is not
                // observed here.
                if(!searchActive)viewModel.fetchDubPage(offset);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Observed with the view lifecycle owner, so the observer goes away when the fragment's
        // view is destroyed.
        viewModel.fetchDubPage(offset).observe(getViewLifecycleOwner(), new Observer<AnimeListResponse>() {
            @Override
            public void onChanged(final AnimeListResponse listResponse) {
                titles.addAll(listResponse.titles);
                images.addAll(listResponse.imageUrls);
                animeIds.addAll(listResponse.animeIds);
                ids.addAll(listResponse.sourceIds);
                offset+=15;
                // Notifies whichever adapter is attached, which is searchAdapter while a search is
                // expanded.
                recyclerView.getAdapter().notifyDataSetChanged();

            }
        });

        return root;
    }

}
