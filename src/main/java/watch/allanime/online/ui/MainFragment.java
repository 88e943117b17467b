/*
 * Builds a home screen with a swipeable banner pager fed by the trending list and two horizontal
 * rows fed by the popular and latest lists, all from one AnimeListViewModel. Each response carries
 * titles, image URLs, anime ids and source ids, kept as four parallel lists per section and
 * matched by index. Observers tied to the view lifecycle copy each response into its section's
 * lists and tell that section's adapter to redraw. Tapping a banner page opens AnimeInfoPage with
 * that page's ids and title and a shared-element transition.
 */
package watch.allanime.online.ui;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.crypto.StringDecryptor;
import app.download.episodes.AnimeAdapter;
import app.download.episodes.AnimeListResponse;
import app.anime.ui.AnimeListViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;

import watch.allanime.online.AnimeInfoPage;
import watch.allanime.online.R;

public class MainFragment extends Fragment {
    public ViewPager viewPager;
    public RecyclerView firstRecyclerView;
    public RecyclerView secondRecyclerView;
    public AnimePagerAdapter pagerAdapter;
    public AnimeAdapter firstRowAdapter;
    public AnimeAdapter secondRowAdapter;
    public SpringDotsIndicator dotsIndicator;
    /**
     * Index i of a section's titles, covers, source ids and anime ids describes the same entry, so
     * the four lists of a section must stay the same length.
     */
    public ArrayList<String> firstTitles,firstCovers,firstAnimeAIds,firstAnimeIds;
    public ArrayList<String> secondTitles,secondCovers,secondAnimeAIds,secondAnimeIds;
    public ArrayList<String> pagerTitles,pagerCovers,pagerAnimeAIds,pagerAnimeIds;
    public AnimeListViewModel viewModel;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lists are created fresh each time the view is created, so a recreated view starts
        // with empty sections until the LiveData delivers again.
        firstTitles=new ArrayList<>();firstCovers=new ArrayList<>();firstAnimeAIds=new ArrayList<>();firstAnimeIds=new ArrayList<>();
        secondTitles=new ArrayList<>();secondCovers=new ArrayList<>();secondAnimeAIds=new ArrayList<>();secondAnimeIds=new ArrayList<>();
        pagerTitles=new ArrayList<>();pagerCovers=new ArrayList<>();pagerAnimeAIds=new ArrayList<>();pagerAnimeIds=new ArrayList<>();
        View root = inflater.inflate(R.layout.mainfragment, container, false);
        dotsIndicator=root.findViewById(R.id.spring_dots_indicator);
        viewPager=root.findViewById(R.id.pager);
        pagerAdapter=new AnimePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        dotsIndicator.setViewPager(viewPager);
        firstRecyclerView=root.findViewById(R.id.recyclerview1);
        firstRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false));
        // The row adapters receive these exact list objects, which is why the popular and latest
        // observers fill them in place with addAll rather than replacing the fields.
        firstRowAdapter=new AnimeAdapter(getActivity(),firstTitles,firstCovers,firstAnimeAIds,firstAnimeIds);
        firstRecyclerView.setAdapter(firstRowAdapter);
        secondRecyclerView=root.findViewById(R.id.recyclerview2);
        secondRecyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false));
        secondRowAdapter=new AnimeAdapter(getActivity(),secondTitles,secondCovers,secondAnimeAIds,secondAnimeIds);
        secondRecyclerView.setAdapter(secondRowAdapter);
        viewModel = ViewModelProviders.of(this).get(AnimeListViewModel.class);
        viewModel.getTrending().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                AnimeListResponse resp=(AnimeListResponse) o;
                // Trending replaces the pager fields outright; this still reaches the pager
                // because AnimePagerAdapter reads the fragment's pager fields on every call
                // instead of holding its own references.
                pagerTitles=resp.titles;
                pagerCovers=resp.imageUrls;
                pagerAnimeIds=resp.animeIds;
                pagerAnimeAIds=resp.sourceIds;
                viewPager.getAdapter().notifyDataSetChanged();
            }
        });
        viewModel.getPopular().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                AnimeListResponse resp=(AnimeListResponse) o;
                // Each emission appends to what is already there, so two emissions of 20 items
                // each leave this row showing 40.
                firstTitles.addAll(resp.titles);
                firstCovers.addAll(resp.imageUrls);
                firstAnimeIds.addAll(resp.animeIds);
                firstAnimeAIds.addAll(resp.sourceIds);
                firstRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        viewModel.getLatest().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object o) {
                AnimeListResponse resp=(AnimeListResponse) o;
                secondTitles.addAll(resp.titles);
                secondCovers.addAll(resp.imageUrls);
                secondAnimeIds.addAll(resp.animeIds);
                secondAnimeAIds.addAll(resp.sourceIds);
                secondRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        return root;
    }
    /**
     * Adds nothing to LinearLayoutManager; both rows use it horizontally and not reversed.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {

        public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }
    }
    /**
     * Makes one banner page per trending title, and the page count comes from pagerTitles, so the
     * pager shows zero pages until the trending response arrives.
     */
    public class AnimePagerAdapter extends PagerAdapter {

        private AnimePagerAdapter(){}

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View pageView=getLayoutInflater().inflate(R.layout.pageranime,null);
            RelativeLayout rellayout=pageView.findViewById(R.id.rel_layout);
            final ImageView coverImg=pageView.findViewById(R.id.coverimg);
            TextView name=pageView.findViewById(R.id.tvname);
            name.setText(pagerTitles.get(position));
            RequestBuilder<Drawable> requestBuilder;
            requestBuilder = Glide.with(getActivity()).load(pagerCovers.get(position));
            // Default banner shown as thumbnail while the cover loads
            requestBuilder.thumbnail(Glide.with(getActivity()).load(StringDecryptor.getInstance().decrypt()+"banner.png"));
            requestBuilder.into(coverImg);
            rellayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), AnimeInfoPage.class);
                    // The two ids and the name are read from the current fields when the click
                    // happens, so a trending update after the page was built changes what a click
                    // sends.
                    intent.putExtra("a_id",pagerAnimeAIds.get(position));
                    intent.putExtra("anime_id",pagerAnimeIds.get(position));
                    intent.putExtra("anime_name",pagerTitles.get(position));
                    // The coverTransition and nameTransition names pair the cover and title with
                    // views of the same transition names in the opened activity.
                    Pair<View, String> p1 = Pair.create(coverImg, "coverTransition");
                    Pair<View, String> p2 = Pair.create(name, "nameTransition");
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),p1,p2);
                    // It is started through the host activity rather than the fragment, so the
                    // result for request code 555 goes to the activity's onActivityResult.
                    getActivity().startActivityForResult(intent,555,options.toBundle());
                }
            });
            container.addView(rellayout);
            return rellayout;
        }

        @Override
        public int getCount() {
            return pagerTitles.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the RelativeLayout returned by instantiateItem, so the cast holds
            // and the view can be removed directly.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own view, so comparing by identity is enough.
            return view ==o;
        }
    }
}
