package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import b.m.a.i_2;
import b.m.a.p;

import watch.allanime.online.R;

/**
 *  Pager adapter for the home tabs; each tab title is shown as an icon.
 */
public class HomePagerAdapter extends p {

    public int count;
    public Context context;
    public int[] iconIds =
            {
                    R.mipmap.ic_menu_home,
                    R.mipmap.ic_dub_bottom,
                    R.mipmap.ic_sub_bottom,
                    R.mipmap.ic_all_bottom

            };


    public HomePagerAdapter(i_2 fm, int count, Context context) {
        super(fm);
        String[] labels = {"Home", "Dub", "Sub","All"};
        this.count = count;
        this.context = context;
    }

    @Override
    public int a() {
        return count;
    }


    @Override
    public CharSequence a(int position) {
        Drawable image = context.getResources().getDrawable(iconIds[position]);
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());

        SpannableString sb = new SpannableString(" ");
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sb;
    }


}
