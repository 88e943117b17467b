package app.download.episodes;

import android.view.View;

import java.util.ArrayList;

public class EpisodeClickListener implements View.OnClickListener {
    public final EpisodeAdapter adapter;
    public final int position;

    @Override
    public void onClick(View view) {
        // Loading here makes FirstAdListener show the ad once ready, while the URL lookup runs.
        adapter.firstAd.loadAd();
        adapter.vurls=new ArrayList<>();
        adapter.episodeLinks=new ArrayList<>();
        // Iterates over numbers.size() but reads links, so links must be at least as long as
        // numbers. Both lists receive the same links.
        for(int i=0;i<adapter.episodes.get(position).numbers.size();i++)
        {
            adapter.vurls.add(adapter.episodes.get(position).links.get(i));
            adapter.episodeLinks.add(adapter.episodes.get(position).links.get(i));
        }
        // numbers must not be empty, since its first value names the episode: number 3 gives
        // "Episode 3".
        adapter.new FetchLinksTask().execute(new String[]{position+"","Episode "+adapter.episodes.get(position).numbers.get(0)});
    }

    public EpisodeClickListener(EpisodeAdapter adapter, int position) {
        this.adapter=adapter;
        this.position=position;
    }
}
