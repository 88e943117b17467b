package app.network;

import app.api.AnimeApi;
import app.download.episodes.AnimeListResponse;

/**
 * The static holders are shared by every instance. The list callbacks publish into topDubAnimes
 * and recentDubAnimes.
 */
public class AnimeRepository {
    public AnimeApi api;
    public b.o.p<AnimeListResponse> dubResults;
    public b.o.p<AnimeListResponse> subResults;


    public static b.o.p<AnimeListResponse> topAnimes;

    public static b.o.p<AnimeListResponse> recentAnimes;

    public static b.o.p<AnimeListResponse> popularAnimes;

    public static b.o.p<AnimeListResponse> dubAnimes;

    public static b.o.p<AnimeListResponse> subAnimes;

    public static b.o.p<AnimeListResponse> topDubAnimes;

    public static b.o.p<AnimeListResponse> recentDubAnimes;

    public static b.o.p<AnimeListResponse> searchAnimes;

    public static  int topPage;

    public static int recentPage;

    public static int searchPage;

    /**
     * Belongs to one instance and is overwritten by each callback that uses this repository.
     */
    public String lastResponse = null;


}
