/*
 * Supplies the home tabs: getItem creates each page's fragment by position, and getPageTitle gives
 * each tab an icon instead of text. The same position indexes both iconIds and the switch in
 * getItem, so the order of icons and the order of fragments must agree.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.anime.ui.SubFragment;
import app.anime.ui.DubFragment;
import app.anime.ui.AllFragment;

import watch.allanime.online.R;
import watch.allanime.online.ui.MainFragment;

/**
 *  Pager adapter for the home tabs; each tab title is shown as an icon.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    public int count;
    public Context context;
    /**
     * This array is indexed by position in getPageTitle, so a count above 4 would throw
     * ArrayIndexOutOfBoundsException there.
     */
    public int[] iconIds =
            {
                    R.mipmap.ic_menu_home,
                    R.mipmap.ic_dub_bottom,
                    R.mipmap.ic_sub_bottom,
                    R.mipmap.ic_all_bottom

            };


    public HomePagerAdapter(FragmentManager fm, int count, Context context) {
        super(fm);
        this.count = count;
        this.context = context;
    }

    @Override
    public int getCount() {
        return count;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        Drawable image = context.getResources().getDrawable(iconIds[position]);
        // ImageSpan measures and draws the drawable by its bounds, so the icon is given its
        // intrinsic size here. Without bounds it would have no size.
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());

        // A one-space string gives the span a single character to cover, so the tab shows only the
        // image.
        SpannableString sb = new SpannableString(" ");
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }

    // One fragment per tab, in the order of the icons: Home, Dub, Sub, All.
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new DubFragment();
            case 2:
                return new SubFragment();
            case 3:
                return new AllFragment();
            default:
                // Position 0, and any position outside 1 to 3, gets the main fragment.
                return new MainFragment();
        }
    }


}
