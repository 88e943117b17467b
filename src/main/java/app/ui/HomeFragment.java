/*
 * Hosts the home screen's swipeable tabs. The inflated layout supplies a pager and a tab strip,
 * HomePagerAdapter provides the pages, and a listener on each side keeps the selected tab and the
 * visible page in step. The soft keyboard is asked to stay hidden whenever this view is created.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import watch.allanime.online.R;
import watch.allanime.online.ViewPagerCustomDuration;

public class HomeFragment extends Fragment {

    public TabLayout tabLayout;
    public ViewPagerCustomDuration viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the soft keyboard hidden when this screen's window gains focus, even if an earlier
        // screen left it open.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View view = inflater.inflate(R.layout.home, container, false);

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tablayout);
        // The child fragment manager owns the pages because they are nested inside this fragment.
        // The count of 4 must not exceed the adapter's icon array, which getPageTitle indexes by
        // position.
        HomePagerAdapter adapter = new HomePagerAdapter(getChildFragmentManager(),4,getActivity());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);
        // With four tabs, a limit of 4 on each side keeps every page attached, so switching tabs
        // does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float v, int s) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
}
