package app.download.episodes;

import android.view.View;

import java.util.ArrayList;

public class EpisodeClickListener implements View.OnClickListener {
    public final EpisodeAdapter page;
    public final int position;

    @Override
    public void onClick(View view) {
        // Loading here makes FirstAdListener show the ad once ready, while the URL lookup runs.
        page.firstAd.loadAd();
        page.vurls=new ArrayList<>();
        page.episodeExtras=new ArrayList<>();
        // Iterates over numbers.size() but reads titles, so titles must be at least as long as
        // numbers. Both lists receive the same titles.
        for(int ii=0;ii<page.episodes.get(position).numbers.size();ii++)
        {
            page.vurls.add(page.episodes.get(position).titles.get(ii));
            page.episodeExtras.add(page.episodes.get(position).titles.get(ii));
        }
        // numbers must not be empty, since its first value names the episode: number 3 gives
        // "Episode 3".
        page.new FetchLinksTask().execute(new String[]{position+"","Episode "+page.episodes.get(position).numbers.get(0)});
    }

    public EpisodeClickListener(EpisodeAdapter pge, int pos) {
        this.page=pge;
        this.position=pos;
    }
}
