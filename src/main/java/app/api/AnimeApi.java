package app.api;

import g.c0;
import g.f0;

import k.b_2;
import k.j0.e_2;
import k.j0.l_2;

import app.crypto.StringDecryptor;

public interface AnimeApi {
    String baseUrl = StringDecryptor.getInstance().decrypt();

    @e_2("recent_added.php")
    b_2<f0> getRecentlyAdded();

    @e_2("popular.php")
    b_2<f0> getPopular();

    @e_2("ongoing.php")
    b_2<f0> getOngoing();

    @e_2("ver1.php")
    b_2<f0> getVersion();

    @l_2("store_episode.php")
    b_2<f0> storeEpisode(@k.j0.a_2 c0 body);

    @l_2("signin.php")
    b_2<f0> signIn(@k.j0.a_2 c0 body);

    @l_2("single_details.php")
    b_2<f0> getDetails(@k.j0.a_2 c0 body);

    @l_2("grid_page.php")
    b_2<f0> getGrid(@k.j0.a_2 c0 body);

    @l_2("search_page.php")
    b_2<f0> search(@k.j0.a_2 c0 body);

    @l_2("dub_search_page.php")
    b_2<f0> searchDub(@k.j0.a_2 c0 body);

    @l_2("sub_search_page.php")
    b_2<f0> searchSub(@k.j0.a_2 c0 body);

    @l_2("dub_grid_page.php")
    b_2<f0> getDubGrid(@k.j0.a_2 c0 body);

    @l_2("sub_grid_page.php")
    b_2<f0> getSubGrid(@k.j0.a_2 c0 body);

    @l_2("add_to_fav.php")
    b_2<f0> addToFavorites(@k.j0.a_2 c0 body);

    @l_2("myanimes.php")
    b_2<f0> getMyAnimes(@k.j0.a_2 c0 body);
}
