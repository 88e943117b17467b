/*
 * Robolectric tests that drive AnimeInfoPage against the stub ApiServer that TestApp.reset returns
 * before each test. Results are read from the page's views, the shadow of its WebView, the default
 * Realm, and the stub's endpoints through TestApp.http. Pages come from an intent carrying a_id,
 * anime_id and anime_name; open also waits for the name view to fill, while the parsing tests call
 * build and feed parseServers directly. Scraped HTML is passed to the page's evaluateJavascript
 * callback in the JSON-string form asScriptResult produces. Favourite tests switch between the
 * "udata" user preference, Realm StringHolder rows and Facebook access tokens.
 */
package watch.allanime.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static watch.allanime.online.TestApp.await;
import static watch.allanime.online.TestApp.http;
import static watch.allanime.online.TestApp.texts;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.facebook.AccessToken;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.StringHolder;
import stubs.server.ApiServer;

/** The details page: details, episodes, episodes scraped from the anime's page, and the favourite. */
@RunWith(RobolectricTestRunner.class)
public class AnimeInfoPageTest {
    /**
     * Expected rows for a four-episode anime in ascending order, compared before filtering and
     * again after the filter and the sort are undone.
     */
    static final List<String> ONE_TO_FOUR = List.of("Episode 1", "Episode 2", "Episode 3", "Episode 4");
    ApiServer server;

    @Before
    public void setUp() {
        // Each test gets a fresh stub server, and its baseUrl is used to build the expected cover
        // and page links.
        server = TestApp.reset();
    }

    /** A snackbar left showing here would keep a later test's snackbar queued. */
    @After
    public void tearDown() {
        TestApp.forgetSnackbars();
    }

    /**
     * setup() runs create, start and resume, but details arriving over the network may not be
     * shown yet when this returns.
     */
    static AnimeInfoPage build(String aId, String animeId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimeInfoPage.class)
                .putExtra("a_id", aId).putExtra("anime_id", animeId).putExtra("anime_name", name);
        return Robolectric.buildActivity(AnimeInfoPage.class, intent).setup().get();
    }

    static AnimeInfoPage open(String aId, String animeId, String name) {
        AnimeInfoPage page = build(aId, animeId, name);
        // A non-empty name view is taken as the sign that the details reply has been applied.
        await(() -> page.nameView.getText().length() > 0);
        return page;
    }

    static String signIn(String fbId) throws Exception {
        // Signs a Facebook id in on the stub and returns the u_id it assigns; a later test calls
        // it again with the same id to look up that user's u_id.
        return new JSONObject(http("signin.php", "{\"fb_id\":\"" + fbId + "\",\"name\":\"Fan\"}")).getString("u_id");
    }

    /** HTML as evaluateJavascript hands it over: a JSON string, "<" escaped as \u003C. */
    static String asScriptResult(String html) {
        return "\"" + html.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("<", "\\u003C") + "\"";
    }

    static void idle() {
        // Runs what is queued on the main looper without advancing the clock; delayed posts such
        // as the scrape poll need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rows(AnimeInfoPage page) {
        List<String> rows = new ArrayList<>();
        // Only the children currently laid out are read, so this is what the RecyclerView shows,
        // in display order.
        for (int i = 0; i < page.recyclerView.getChildCount(); i++) {
            rows.add(((TextView) page.recyclerView.getChildAt(i).findViewById(R.id.episode)).getText().toString());
        }
        return rows;
    }

    static int resId(Drawable drawable) {
        // Drawables are compared by the resource id Robolectric records they were created from.
        return shadowOf(drawable).getCreatedFromResId();
    }

    static ShadowWebView web(AnimeInfoPage page) {
        return shadowOf(page.webView);
    }

    static List<String> stored() {
        List<String> ids = new ArrayList<>();
        // Each StringHolder in the default Realm holds one anime_id stored as a favourite on the
        // device.
        for (Object holder : Realm.getDefaultInstance().where(StringHolder.class).findAll()) {
            ids.add(((StringHolder) holder).getText());
        }
        return ids;
    }

    static boolean shows(AnimeInfoPage page, String text) {
        // texts collects strings from the whole decor view, so snackbar messages and expanded text
        // count as shown.
        return texts(page.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void showsTheDetailsExpandsTheDescriptionAndCloses() throws Exception {
        AnimeInfoPage page = open("101", "starfall-academy", "Starfall Academy");
        assertEquals("Starfall Academy", page.nameView.getText().toString());
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(List.of("Type: TV", "Aired: Apr 4, 2023 to ?", "Status: Ongoing",
                "Quality: HD", "Duration: 24 min", "Studio: Studio Kitebird", "Hoshiochi Gakuen", "Fantasy, School")));
        // Glide keeps its request on the view under this tag; its private model field is the URL
        // it was asked to load, read by reflection.
        Object request = page.coverImage.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(server.baseUrl() + "img/101.png", model.get(request));
        String description = "Students of a floating school learn to catch falling stars before they reach the sea.";
        // The description stays hidden until the expandable layout opens, and the button text
        // flips between More and Less on each click.
        assertFalse(shows(page, description));
        page.expandButton.performClick();
        assertTrue(page.expandableLayout.isExpanded());
        assertEquals("Less", page.expandButton.getText().toString());
        assertTrue(shows(page, description));
        page.expandButton.performClick();
        assertFalse(page.expandableLayout.isExpanded());
        assertEquals("More", page.expandButton.getText().toString());
        assertFalse(shows(page, description));
        // The home (up) menu item finishes the activity.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void emptyStudioDescriptionAliasAndGenreHideTheirRows() {
        AnimeInfoPage page = open("106", "moss-and-marrow", "Moss and Marrow");
        assertEquals("Type: TV", page.typeView.getText().toString());
        // Anime 106 has an empty studio, description, alias and genre, so each of those rows is
        // GONE rather than shown blank.
        for (View row : List.of(page.studioLayout, page.descriptionLayout, page.alsoLayout, page.genreLayout)) {
            assertEquals(View.GONE, row.getVisibility());
        }
    }

    @Test
    public void listsSearchesAndSortsTheEpisodes() {
        AnimeInfoPage page = open("107", "paper-crane-detective", "Paper Crane Detective");
        assertEquals(ONE_TO_FOUR, rows(page));
        for (int i = 0; i < 4; i++) {
            // Rows alternate backgrounds by position: even indices use button_shape and odd
            // indices use strip_shape.
            assertEquals(i % 2 == 0 ? R.drawable.button_shape : R.drawable.strip_shape,
                    resId(page.recyclerView.getChildAt(i).findViewById(R.id.relative_adapter).getBackground()));
        }
        // setQuery with submit false still filters, so the list follows the typed text, and an
        // empty query restores all four rows.
        page.searchView.setQuery("3", false);
        idle();
        assertEquals(List.of("Episode 3"), rows(page));
        page.searchView.setQuery("", false);
        idle();
        assertEquals(ONE_TO_FOUR, rows(page));
        page.sortButton.performClick();
        idle();
        assertEquals(List.of("Episode 4", "Episode 3", "Episode 2", "Episode 1"), rows(page));
        // In descending order the sort button shows strip_shape with aes_arrow; ascending order
        // restores button_shape with des_arrow.
        assertEquals(R.drawable.strip_shape, resId(page.sortButton.getBackground()));
        assertEquals(R.mipmap.aes_arrow, resId(page.sortButton.getCompoundDrawables()[0]));
        page.sortButton.performClick();
        idle();
        assertEquals(ONE_TO_FOUR, rows(page));
        assertEquals(R.drawable.button_shape, resId(page.sortButton.getBackground()));
        assertEquals(R.mipmap.des_arrow, resId(page.sortButton.getCompoundDrawables()[0]));
    }

    @Test
    public void submittedSearchKeepsNumbersContainingTheQueryAndSortTurnsTheShownList() {
        // Placeholder ids: the episodes come from parsing the stub's anime/119.html page directly
        // instead of through the WebView.
        AnimeInfoPage page = build("999", "none", "None");
        page.parseServers(http("anime/119.html", null));
        idle();
        assertEquals(12, rows(page).size());
        // A submitted "2" keeps every episode number containing that digit, here 2 and 12 out of 1
        // to 12, and sorting then reverses only the filtered list.
        page.searchView.setQuery("2", true);
        idle();
        assertEquals(List.of("Episode 2", "Episode 12"), rows(page));
        page.sortButton.performClick();
        idle();
        assertEquals(List.of("Episode 12", "Episode 2"), rows(page));
        // Clearing the query brings back all twelve episodes starting from Episode 1, even though
        // descending order was chosen while the list was filtered.
        page.searchView.setQuery("", true);
        idle();
        assertEquals(12, rows(page).size());
        assertEquals("Episode 1", rows(page).get(0));
    }

    @Test
    public void scrapesTheEpisodesFromThePageAndStoresThem() throws Exception {
        // The "GooglePlay" preference holds the script the page evaluates to fetch its HTML, and
        // it is set here so the evaluated script can be compared.
        RuntimeEnvironment.getApplication().getSharedPreferences("GooglePlay", 0).edit()
                .putString("GooglePlay", "document.documentElement.outerHTML").commit();
        AnimeInfoPage page = open("114", "velvet-orbit", "Velvet Orbit");
        assertEquals(server.baseUrl() + "anime/114.html", web(page).getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, page.progressBar.getVisibility());
        // A resource such as episode-list.js starts a poll, and after two seconds the page
        // evaluates the script; style.css in the next test starts nothing.
        web(page).getWebViewClient().onLoadResource(page.webView, server.baseUrl() + "watch/114/episode-list.js");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("document.documentElement.outerHTML", web(page).getLastEvaluatedJavascript());
        // Robolectric runs no scripts, so the test answers the callback itself with the stub
        // page's HTML in script-result form.
        web(page).getLastEvaluatedJavascriptCallback().onReceiveValue(asScriptResult(http("anime/114.html", null)));
        idle();
        List<String> six = List.of("Episode 1", "Episode 2", "Episode 3", "Episode 4", "Episode 5", "Episode 6");
        assertEquals(six, rows(page));
        assertEquals(View.GONE, page.progressBar.getVisibility());
        // The scraped episodes are also sent to the server, and single_details then lists them,
        // with three links for episode 1.
        await(() -> http("single_details.php", "{\"a_id\":\"114\"}").contains("Episode 6"));
        JSONArray episodes = new JSONArray(http("single_details.php", "{\"a_id\":\"114\"}")).getJSONObject(0).getJSONArray("episodes");
        assertEquals(3, episodes.getJSONObject(0).getJSONArray("ep_url").length());
        // A second opening gets the stored episodes along with the details, so the WebView loads
        // no page.
        AnimeInfoPage again = open("114", "velvet-orbit", "Velvet Orbit");
        assertEquals(six, rows(again));
        assertEquals(null, web(again).getLastLoadedUrl());
    }

    @Test
    public void onlyEpisodeResourcesPollAResultWithoutServersPollsAgainAndAListlessPageShowsTheError() {
        AnimeInfoPage page = open("106", "moss-and-marrow", "Moss and Marrow");
        // A resource that is not an episode list schedules no evaluation, even after three
        // seconds.
        web(page).getWebViewClient().onLoadResource(page.webView, server.baseUrl() + "style.css");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, web(page).getLastEvaluatedJavascriptCallback());
        web(page).getWebViewClient().onLoadResource(page.webView, server.baseUrl() + "episodes.js");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ValueCallback<String> first = web(page).getLastEvaluatedJavascriptCallback();
        // HTML without a servers widget is not accepted and a new evaluation is scheduled, which
        // shows up as a different callback.
        first.onReceiveValue(asScriptResult("<html><body>loading</body></html>"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotSame(first, web(page).getLastEvaluatedJavascriptCallback());
        // A servers widget that holds no servers ends the polling with the error snackbar and an
        // empty list.
        web(page).getLastEvaluatedJavascriptCallback().onReceiveValue(asScriptResult("<div class=\"widget servers\"></div>"));
        await(() -> shows(page, "Something went wrong. Please contact developer via email"));
        assertEquals(0, rows(page).size());
    }

    @Test
    public void parsingGroupsEachServersLinksByEpisodeOnlyOnce() {
        AnimeInfoPage page = build("999", "none", "None");
        // With no episodes loaded, search and sort change nothing, and the sort button keeps the
        // same background.
        Object background = page.sortButton.getBackground();
        page.searchView.setQuery("1", true);
        page.sortButton.performClick();
        assertSame(background, page.sortButton.getBackground());
        // Three servers: the first, not marked hidden, has episodes 1 to 3, the second has only
        // episode 1, and the third has episodes 1 to 4.
        String html = "<div class=\"widget servers\"><div class=\"server\"><a href=\"/a1\" data-base=\"1\"></a><a href=\"/a2\" data-base=\"2\"></a>"
                + "<a href=\"/a3\" data-base=\"3\"></a></div><div class=\"server hidden\"><a href=\"/b1\" data-base=\"1\"></a></div>"
                + "<div class=\"server hidden\"><a href=\"/c1\" data-base=\"1\"></a><a href=\"/c2\" data-base=\"2\"></a>"
                + "<a href=\"/c3\" data-base=\"3\"></a><a href=\"/c4\" data-base=\"4\"></a></div></div>";
        // Parsing twice must not duplicate links. Episodes come from the first server, 1 to 3, and
        // links are gathered from every server: episode 1 gets a1, b1 and c1, episodes 2 and 3 get
        // two each, and c4 is dropped.
        page.parseServers(html);
        page.parseServers(html);
        idle();
        assertEquals(List.of("Episode 1", "Episode 2", "Episode 3"), rows(page));
        List<Integer> links = new ArrayList<>();
        page.allEpisodes.forEach(episode -> links.add(episode.links.size()));
        assertEquals(List.of(3, 2, 2), links);
    }

    @Test
    public void signedInUserTogglesTheFavouriteLocallyAndOnTheServer() throws Exception {
        String uId = signIn("fb-favourite-toggle");
        // A user id stored in udata marks a signed-in user, so the heart toggles without the login
        // flow.
        RuntimeEnvironment.getApplication().getSharedPreferences("udata", 0).edit().putString("user", uId).commit();
        AnimeInfoPage page = open("112", "sundown-bakery-club", "Sundown Bakery Club");
        page.favButton.performClick();
        // The toggle reaches Realm and the icon at once, while the server-side add or remove is
        // awaited.
        assertEquals(List.of("sundown-bakery-club"), stored());
        assertEquals(R.mipmap.floating_active_heart_ico, resId(page.favButton.getDrawable()));
        await(() -> http("myanimes.php", "{\"u_id\":\"" + uId + "\"}").contains("sundown-bakery-club"));
        page.favButton.performClick();
        assertEquals(List.of(), stored());
        assertEquals(R.mipmap.floating_heart_ico, resId(page.favButton.getDrawable()));
        await(() -> http("myanimes.php", "{\"u_id\":\"" + uId + "\"}").equals("[]"));
    }

    @Test
    public void aStoredFavouriteLightsTheHeartOnlyForASignedInUser() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.createObject(StringHolder.class).setText("starfall-academy");
        realm.commitTransaction();
        AnimeInfoPage guest = open("101", "starfall-academy", "Starfall Academy");
        // A favourite stored for a guest: without a udata user the heart stays unlit.
        assertTrue(resId(guest.favButton.getDrawable()) != R.mipmap.floating_active_heart_ico);
        // Any stored user value, even "0", counts as signed in for lighting the heart.
        RuntimeEnvironment.getApplication().getSharedPreferences("udata", 0).edit().putString("user", "0").commit();
        AnimeInfoPage page = open("101", "starfall-academy", "Starfall Academy");
        assertEquals(R.mipmap.floating_active_heart_ico, resId(page.favButton.getDrawable()));
    }

    @Test
    public void aSignInTokenSignsInStoresTheFavouritesAndTheNextPressToggles() throws Exception {
        String uId = signIn("fb-favourite-token");
        // The server already holds this favourite, so signing in with the token must bring it into
        // Realm.
        http("add_to_fav.php", "{\"u_id\":\"" + uId + "\",\"anime_id\":\"cinder-post-office\"}");
        // A current Facebook token with no udata user makes the heart press sign in instead of
        // toggling, and the snackbar asks the user to press again.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-favourite-token", "Ann", "Lee", "ann@example.com"));
        AnimeInfoPage page = open("104", "cinder-post-office", "Cinder Post Office");
        page.favButton.performClick();
        await(() -> shows(page, "Please! try again to add or remove."));
        assertEquals(uId, page.getSharedPreferences("udata", 0).getString("user", null));
        assertEquals("Ann Lee", page.getSharedPreferences("udata", 0).getString("name", null));
        assertEquals(List.of("cinder-post-office"), stored());
        assertEquals(R.mipmap.floating_active_heart_ico, resId(page.favButton.getDrawable()));
        // Waits until udata has reached disk before the second press, which then removes the
        // favourite locally and on the server.
        await(() -> new File(page.getApplicationInfo().dataDir + "/shared_prefs/udata.xml").exists());
        page.favButton.performClick();
        assertEquals(R.mipmap.floating_heart_ico, resId(page.favButton.getDrawable()));
        await(() -> http("myanimes.php", "{\"u_id\":\"" + uId + "\"}").equals("[]"));
    }

    @Test
    public void withoutAUserTheHeartPressesTheLoginButtonWhichSignsInWithAToken() throws Exception {
        AnimeInfoPage page = open("104", "cinder-post-office", "Cinder Post Office");
        List<String> pressed = new ArrayList<>();
        // The login button's listener is replaced to count presses, because without a user or a
        // token the heart only presses it.
        page.findViewById(R.id.login_button).setOnClickListener(v -> pressed.add("login"));
        page.favButton.performClick();
        assertEquals(1, pressed.size());
        // With a stored name and a token set, the next press clicks the login button and also
        // signs in.
        page.getSharedPreferences("udata", 0).edit().putString("name", "Fan").commit();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-favourite-button", "Bo", "Ng", null));
        page.favButton.performClick();
        assertEquals(2, pressed.size());
        await(() -> shows(page, "Please! try again to add or remove."));
        assertEquals(signIn("fb-favourite-button"), page.getSharedPreferences("udata", 0).getString("user", null));
    }

    @Test
    public void aRefusedSignInShowsTheErrorAndWritesNoUser() {
        // A token with an empty id is refused by sign-in, which shows an error snackbar and writes
        // no user.
        AccessToken.setCurrentAccessToken(new AccessToken("", "No", "Id", null));
        AnimeInfoPage page = open("104", "cinder-post-office", "Cinder Post Office");
        page.favButton.performClick();
        await(() -> shows(page, "Something is going wrong. Please  try again later!"));
        assertEquals(null, page.getSharedPreferences("udata", 0).getString("user", null));
    }

    /** A token Graph refuses (expired or revoked) signs nobody in, asked directly or through the login button. */
    @Test
    public void aTokenGraphRefusesSignsNobodyIn() {
        // A null id stands for a token that Graph refuses, and no user is written on either path.
        AccessToken.setCurrentAccessToken(new AccessToken(null, "Old", "Token", null));
        AnimeInfoPage page = open("104", "cinder-post-office", "Cinder Post Office");
        page.favButton.performClick();
        idle();
        page.getSharedPreferences("udata", 0).edit().putString("name", "Fan").commit();
        page.favButton.performClick();
        idle();
        assertEquals(null, page.getSharedPreferences("udata", 0).getString("user", null));
    }
}
