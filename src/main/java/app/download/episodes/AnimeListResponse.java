package app.download.episodes;

import java.util.ArrayList;

/**
 * Four parallel lists of one anime list reply: the same index names the same anime in each.
 */
public class AnimeListResponse {
    public ArrayList<String> titles;
    public ArrayList<String> imageUrls;
    public ArrayList<String> sourceIds;
    public ArrayList<String> animeIds;

    public AnimeListResponse(ArrayList<String> titles, ArrayList<String> imageUrls, ArrayList<String> sourceIds, ArrayList<String> animeIds) {
        this.titles = titles;
        this.imageUrls = imageUrls;
        this.sourceIds = sourceIds;
        this.animeIds = animeIds;
    }
}
