package app.network;

import g.f0;

import java.util.ArrayList;

import k.d0;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download.episodes.AnimeListResponse;

/**
 * Appends one row per array element to the caller's four lists and posts them to
 * owner.searchAnimes. The lists are never cleared, so reusing them accumulates results.
 */
public class AnimeSearchCallback implements k.d_2<f0> {

        public final AnimeRepository owner;
        public final ArrayList titles;
        public final ArrayList images;
        public final ArrayList ids;
        public final ArrayList animeIds;

        public AnimeSearchCallback(AnimeRepository animeRepository, ArrayList titles, ArrayList images, ArrayList ids, ArrayList animeIndexes) {
            this.owner = animeRepository;
            this.titles = titles;
            this.images = images;
            this.ids = ids;
            this.animeIds = animeIndexes;
        }

        @Override
        public void a(k.b_2<f0> call, d0<f0> response) {
            try{
                owner.lastResponse = response.b.l();
                if (owner.lastResponse != null) {
                    JSONArray jsonArray = new JSONArray(owner.lastResponse);
                    // A missing key throws partway through a row, so earlier lists can end up one
                    // longer than later ones.
                    for (int i = 0; i< jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        this.titles.add(jsonObject.getString("anime_name"));
                        this.images.add(jsonObject.getString("img"));
                        this.ids.add(jsonObject.getString("a_id"));
                        this.animeIds.add(jsonObject.getString("anime_id"));
                    }
                    AnimeListResponse animeListResponse = new AnimeListResponse(this.titles, this.images, this.ids, this.animeIds);
                    owner.searchAnimes.a(animeListResponse);
                }
            } catch (Exception e) {
                // Partial lists are still posted on any parse error. A null body or a network
                // failure posts nothing.
                AnimeListResponse animeListResponse = new AnimeListResponse(this.titles, this.images, this.ids, this.animeIds);
                owner.searchAnimes.a(animeListResponse);
            }
        }

        @Override
        public void a(k.b_2<f0> call, Throwable t) {
            // Do nothing
        }
    }
