package app.network;

import g.f0;

import java.util.ArrayList;

import k.d0;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download.episodes.AnimeListResponse;

/**
 * Parses a JSON array of anime entries into the four lists the caller passes in, then publishes
 * them through AnimeRepository.recentDubAnimes.
 */
public class RecentAnimeCallback implements k.d_2<f0> {
    public final AnimeRepository repository;
    public final ArrayList names;
    public final ArrayList images;
    public final ArrayList aIds;

    public final ArrayList animeIds;

    @Override
    public void a(k.b_2<f0> call, d0<f0> response) {
        try {

            // The raw body is kept on the repository and replaces the previous one. A null body
            // publishes nothing.
            repository.lastResponse = response.b.l();
            if (repository.lastResponse != null) {
                JSONArray arr = new JSONArray(repository.lastResponse);
                // The lists are appended to and never cleared, so reusing the same lists across
                // calls accumulates entries.
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    this.names.add(obj.getString("anime_name"));
                    this.images.add(obj.getString("img"));
                    this.aIds.add(obj.getString("a_id"));
                    this.animeIds.add(obj.getString("anime_id"));
                }
                AnimeListResponse animeListResponse = new AnimeListResponse(names, images, aIds, animeIds);
                AnimeRepository.recentDubAnimes.a(animeListResponse);
            }
        }catch (Exception e){
            // On any parse error, the entries added before it are still published.
            AnimeListResponse animeListResponse = new AnimeListResponse(names, images, aIds, animeIds);
            AnimeRepository.recentDubAnimes.a(animeListResponse);
        }

    }

    /**
     * A failed call publishes nothing.
     */
    @Override
    public void a(k.b_2<f0> call, Throwable t) {
    }

    public RecentAnimeCallback(AnimeRepository repository, ArrayList names, ArrayList images, ArrayList aIds, ArrayList animeIds) {
        this.repository = repository;
        this.names = names;
        this.images = images;
        this.aIds = aIds;
        this.animeIds = animeIds;

    }
}
