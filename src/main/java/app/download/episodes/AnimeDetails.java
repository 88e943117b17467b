package app.download.episodes;

import java.util.ArrayList;

/**
 * One anime's details as AnimeDetailsCallback reads them. studios, description, alias and genre
 * are null when the server sends them empty.
 */
public class AnimeDetails {
    public String name;
    public String type;
    public String dateAired;
    public String status;
    public String quality;
    public String duration;
    public String url;
    public String studios;
    public String description;
    public String alias;
    public String genre;
    public String img;
    public ArrayList<EpisodeList> episodes;

    public String getStatus() {
        return status;
    }

    public String getStudio() {
        return studios;
    }

    public String getDescription() {
        return description;
    }

    public String getAlias() {
        return alias;
    }

    public String getGenre() {
        return genre;
    }
}
