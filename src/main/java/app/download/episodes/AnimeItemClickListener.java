/*
 * Opens the detail screen for one tapped anime: on click it puts the source id, anime id and title
 * at its position into an intent. It shares the row's image under two transition names and starts
 * the screen for a result with request code 555. The adapter's context must be a MainActivity, or
 * the casts throw ClassCastException.
 */
package app.download.episodes;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.util.Pair;
import android.view.View;

import watch.allanime.online.AnimeInfoPage;
import watch.allanime.online.MainActivity;

public class AnimeItemClickListener implements View.OnClickListener {
    public final AnimeAdapter.AnimeViewHolder holder;
    public final int position;
    public final AnimeAdapter adapter;
    public AnimeItemClickListener(AnimeAdapter adapter, int position,AnimeAdapter.AnimeViewHolder holder) {
        super();
        this.holder = holder;
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, AnimeInfoPage.class);
        // sourceIds, animeIds and titles are parallel lists indexed by position; each must hold at
        // least position + 1 entries.
        intent.putExtra("a_id",adapter.sourceIds.get(position));
        intent.putExtra("anime_id",adapter.animeIds.get(position));
        intent.putExtra("anime_name",adapter.titles.get(position));

        Pair[] pairs = new Pair[2];

        // Both pairs use the same image view, so one view carries both the cover and the name
        // transition.
        pairs[0] = new Pair<View,String>(holder.image,"coverTransition");
        pairs[1] = new Pair<View,String>(holder.image,"nameTransition");

        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) adapter.context, pairs);

        ((MainActivity) adapter.context).startActivityForResult(intent, 555,options.toBundle());
    }
}
