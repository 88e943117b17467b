/*
 * Drives MainActivity under Robolectric through its drawer, night-mode switch, header sign-in and
 * logout, the Home tab's banner and rows, the three category grids with search, and the favourites
 * list. Each test starts from TestApp.reset; start() runs the lifecycle and idles the main looper
 * so posted work has run before any assertion. serverUser signs a profile in through TestApp.http
 * and adds favourites, returning the u_id that tests write into the "udata" preferences or expect
 * header login to store. shown and tab look fragments up in the activity's fragment managers, and
 * stored reads the StringHolder rows that sign-in writes to the default Realm.
 */
package watch.allanime.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static watch.allanime.online.TestApp.await;
import static watch.allanime.online.TestApp.http;
import static watch.allanime.online.TestApp.texts;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;

import io.realm.Realm;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.anime.ui.SubFragment;
import app.anime.ui.DubFragment;
import app.anime.ui.AllFragment;
import app.download.episodes.AnimeAdapter;
import app.model.StringHolder;
import app.network.AnimeRepository;
import app.ui.HomeFragment;
import app.ui.MyAnimeFragment;
import watch.allanime.online.ui.MainFragment;

/** The main screen: drawer, night mode, header sign-in, Home tab, grids and favourites. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        // Gives every test a fresh app state; the return value is unused here, and the server is
        // reached later through TestApp.server and TestApp.http.
        TestApp.reset();
    }

    MainActivity start() {
        return start(Robolectric.buildActivity(MainActivity.class)).get();
    }

    /**
     * setup runs create, start and resume; idling afterwards drains work the activity posted
     * during them.
     */
    ActivityController<MainActivity> start(ActivityController<MainActivity> controller) {
        controller.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Signs the user in on the server, with the given favourites, and returns its u_id. */
    String serverUser(String fbId, String... favourites) throws Exception {
        // The JSON body is built by concatenation, so fbId must not contain a quote; the u_id is
        // read from the signin reply.
        String uId = new JSONObject(http("signin.php", "{\"fb_id\":\"" + fbId + "\",\"name\":\"N\",\"email\":\"\"}")).getString("u_id");
        for (String animeId : favourites) {
            // Each favourite is added in its own request, in argument order.
            http("add_to_fav.php", "{\"u_id\":\"" + uId + "\",\"anime_id\":\"" + animeId + "\"}");
        }
        return uId;
    }

    void select(MainActivity activity, int itemId) {
        // performIdentifierAction goes through the navigation view's listener as a tap would, then
        // idling lets the fragment transaction and drawer close run.
        activity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment shown(MainActivity activity) {
        // The fragment currently in the main_fragment container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
        for (Fragment fragment : shown(activity).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    List<String> titles(RecyclerView.Adapter adapter) {
        // Copies the titles so later appends to the adapter do not change the list under test.
        return new ArrayList<>(((AnimeAdapter) adapter).titles);
    }

    boolean udataExists(MainActivity activity) {
        // Checks the file on disk, since logout is expected to remove the preference file itself.
        return new File(activity.getApplicationInfo().dataDir + "/shared_prefs/udata.xml").exists();
    }

    List<String> stored() {
        List<String> ids = new ArrayList<>();
        // Each StringHolder row holds one anime id;
        // headerLoginShowsTheProfileAndStoresTheUsersFavourites expects the user's favourites
        // here.
        for (StringHolder holder : Realm.getDefaultInstance().where(StringHolder.class).findAll()) {
            ids.add(holder.getText());
        }
        return ids;
    }

    @Test
    public void drawerOpensHomeAndFavouritesAndExits() throws Exception {
        String uId = serverUser("fb-drawer");
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof HomeFragment);
        // The user is stored after start, so the first screen is Home and only the favourites item
        // sees a signed-in user.
        activity.getSharedPreferences("udata", 0).edit().putString("user", uId).commit();
        select(activity, R.id.fav);
        assertTrue(shown(activity) instanceof MyAnimeFragment);
        // Selecting an item also closes the drawer.
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        select(activity, R.id.home);
        assertTrue(shown(activity) instanceof HomeFragment);
        select(activity, R.id.exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouritesWithoutSignInPressesTheLoginButton() {
        MainActivity activity = start();
        boolean[] pressed = {false};
        // A flag listener shows that selecting favourites while signed out clicks the header login
        // button.
        activity.headerView.findViewById(R.id.login_button).setOnClickListener(v -> pressed[0] = true);
        select(activity, R.id.fav);
        assertTrue(pressed[0]);
        // Favourites does not open for a signed-out user; Home stays.
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    /** A token Graph refuses (expired or revoked) signs nobody in: at start, on favourites or from the header. */
    @Test
    public void aTokenGraphRefusesSignsNobodyIn() {
        AccessToken.setCurrentAccessToken(new AccessToken(null, "Old", "Token", null));
        MainActivity activity = start();
        // The header name before any sign-in attempt, compared at the end to show nothing changed.
        String name = activity.nameText.getText().toString();
        select(activity, R.id.fav);
        activity.headerView.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(udataExists(activity));
        assertEquals(name, activity.nameText.getText().toString());
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void backClosesTheOpenDrawerFirstAndSearchHidesWhileItIsOpen() {
        MainActivity activity = start();
        ((HomeFragment) shown(activity)).viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem search = activity.toolbar.getMenu().findItem(R.id.action_search);
        activity.drawerLayout.openDrawer(Gravity.START, false);
        assertFalse(search.isVisible());
        activity.onBackPressed();
        // The drawer closes by animation: each frame advances the clock 20 ms and calls
        // computeScroll, for at most 100 frames, until it is shut.
        for (int frame = 0; frame < 100 && activity.drawerLayout.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.drawerLayout.computeScroll();
        }
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertTrue(search.isVisible());
        assertFalse(activity.isFinishing());
        // With the drawer shut, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nightModeSwitchStoresTheModeAndRestarts() {
        ActivityController<MainActivity> controller = start(Robolectric.buildActivity(MainActivity.class));
        assertFalse(controller.get().nightModeSwitch.isChecked());
        // The switch stores the mode in InitApplication and finishes the activity, which restart
        // then replaces.
        controller.get().nightModeSwitch.performClick();
        assertTrue(InitApplication.getInstance().isNightMode());
        ActivityController<MainActivity> night = restart(controller);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(night.get().nightModeSwitch.isChecked());
        night.get().nightModeSwitch.performClick();
        ActivityController<MainActivity> day = restart(night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertFalse(day.get().nightModeSwitch.isChecked());
    }

    /** What Android does for a finished activity that started its own intent again. */
    ActivityController<MainActivity> restart(ActivityController<MainActivity> controller) {
        // The switch must have finished the activity and started its own intent again before the
        // next screen is built from that intent.
        assertTrue(controller.get().isFinishing());
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause().stop().destroy();
        // create is enough to read the switch state and the default night mode.
        return Robolectric.buildActivity(MainActivity.class, intent).create();
    }

    @Test
    public void headerLoginShowsTheProfileAndStoresTheUsersFavourites() throws Exception {
        String uId = serverUser("fb-header", "velvet-orbit");
        MainActivity activity = start();
        // The token is set after start, so sign-in happens only on the header button press.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-header", "Mina", "Kuro", "mina@example.com"));
        activity.headerView.findViewById(R.id.login_button).performClick();
        SharedPreferences udata = activity.getSharedPreferences("udata", 0);
        await(() -> udata.getString("user", null) != null);
        assertEquals("Mina Kuro", activity.nameText.getText().toString());
        // Name, u_id and token id are stored under name, user and id.
        assertEquals(Arrays.asList("Mina Kuro", uId, "fb-header"),
                Arrays.asList(udata.getString("name", null), udata.getString("user", null), udata.getString("id", null)));
        // The one favourite added for this user is copied into Realm.
        assertEquals(Arrays.asList("velvet-orbit"), stored());
    }

    @Test
    public void headerLoginAfterADetailsPageClosedReportsToTheMainScreen() throws Exception {
        String uId = serverUser("fb-after-page");
        MainActivity activity = start();
        Intent intent = new Intent(activity, AnimeInfoPage.class)
                .putExtra("a_id", "104").putExtra("anime_id", "cinder-post-office").putExtra("anime_name", "Cinder Post Office");
        // A details page runs its full lifecycle and is destroyed before login, and the sign-in
        // result must still reach the main screen.
        Robolectric.buildActivity(AnimeInfoPage.class, intent).setup().pause().stop().destroy();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-after-page", "Ida", "Vale", null));
        activity.headerView.findViewById(R.id.login_button).performClick();
        SharedPreferences udata = activity.getSharedPreferences("udata", 0);
        await(() -> udata.getString("user", null) != null);
        assertEquals("Ida Vale", activity.nameText.getText().toString());
        assertEquals(uId, udata.getString("user", null));
    }

    @Test
    public void signInErrorShowsTheSnackbarAndStoresNothing() {
        MainActivity activity = start();
        // An empty id is refused by the server, so a snackbar with the error text appears and
        // nothing is stored.
        AccessToken.setCurrentAccessToken(new AccessToken("", "No", "Id", null));
        activity.headerView.findViewById(R.id.login_button).performClick();
        await(() -> texts(activity.getWindow().getDecorView()).contains("Something is going wrong. Please  try again later!"));
        assertNull(activity.getSharedPreferences("udata", 0).getString("user", null));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void pictureTapAsksToConfirmAndYesLogsOut() {
        MainActivity activity = start();
        AccessToken.setCurrentAccessToken(new AccessToken("fb-logout", "Lee", "Out", null));
        // The stored user and header name set by hand stand for a signed-in state.
        activity.getSharedPreferences("udata", 0).edit().putString("user", "1").commit();
        activity.nameText.setText("Lee Out");
        activity.profileImage.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Are you sure you want to logout?"));
        // Pressing Yes clears the token, resets the header to Anonymous, hides the email and
        // removes the preference file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Anonymous", activity.nameText.getText().toString());
        assertEquals(View.INVISIBLE, activity.emailText.getVisibility());
        assertFalse(udataExists(activity));
    }

    @Test
    public void homeTabShowsBannerAndRowsAndOpensTheDetailsOfATappedItem() {
        MainActivity activity = start();
        MainFragment home = tab(activity, MainFragment.class);
        // Waits for the banner pager and both rows, which fill independently.
        await(() -> home.pagerAdapter.getCount() > 0 && home.firstRowAdapter.getItemCount() > 0 && home.secondRowAdapter.getItemCount() > 0);
        assertFalse(MainActivity.isAdShown);
        assertEquals(Arrays.asList("Starfall Academy", "Seven Stars of Koru", "Tidecaller Mina", "Velvet Orbit", "Frostline Couriers", "Nightmarket Alchemist"), home.pagerTitles);
        assertEquals(TestApp.server.baseUrl() + "img/101-cover.png", home.pagerCovers.get(0));
        // Six dots for six banner titles.
        assertEquals(6, ((ViewGroup) home.dotsIndicator.getChildAt(0)).getChildCount());
        assertEquals(Arrays.asList("Starfall Academy", "Velvet Orbit"), titles(home.firstRowAdapter).subList(0, 2));
        assertEquals(Arrays.asList("Tidecaller Mina", "Starfall Academy"), titles(home.secondRowAdapter).subList(0, 2));

        // Tapping banner page 0 opens the details of the first banner title for a result.
        home.viewPager.getChildAt(0).performClick();
        Intent banner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AnimeInfoPage.class.getName(), banner.getComponent().getClassName());
        assertEquals(Arrays.asList("101", "starfall-academy", "Starfall Academy"),
                Arrays.asList(banner.getStringExtra("a_id"), banner.getStringExtra("anime_id"), banner.getStringExtra("anime_name")));

        // The tap goes to adapterlayout inside the row item, the view that opens the details.
        home.secondRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adapterlayout).performClick();
        Intent row = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList("110", "tidecaller-mina", "Tidecaller Mina"),
                Arrays.asList(row.getStringExtra("a_id"), row.getStringExtra("anime_id"), row.getStringExtra("anime_name")));
    }

    /** A home view made again while the fragment lives, as the tab pager does, adds a later list once. */
    @Test
    public void recreatedHomeViewAppendsALaterListOnce() {
        MainActivity activity = start();
        MainFragment home = tab(activity, MainFragment.class);
        await(() -> home.firstRowAdapter.getItemCount() > 0);
        FragmentManager manager = home.getParentFragmentManager();
        // Detaching and attaching recreates the fragment's view while the fragment lives.
        manager.beginTransaction().detach(home).commitNow();
        manager.beginTransaction().attach(home).commitNow();
        int shown = home.firstRowAdapter.getItemCount();
        // Posting the same list again appends it once, so with shown at 10 the count becomes 20; a
        // view that observed twice would append it twice.
        AnimeRepository.popularAnimes.postValue(AnimeRepository.popularAnimes.getValue());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2 * shown, home.firstRowAdapter.getItemCount());
    }

    @Test
    public void eachGridShowsItsCategoryAndAppendsTheNextPageNearTheEnd() {
        MainActivity activity = start();
        // Dub, Sub and All grids, matched by index with the expected titles and totals below.
        RecyclerView[] grids = {tab(activity, DubFragment.class).recyclerView, tab(activity, SubFragment.class).recyclerView, tab(activity, AllFragment.class).recyclerView};
        String[] second = {"Blade of the Quiet River", "The Lantern Keeper of Miro", "The Lantern Keeper of Miro"};
        String[] sixteenth = {"Nightmarket Alchemist", "Skyward Noodle Stand", "Echoes of Amberfield"};
        int[] totals = {16, 16, 22};
        for (int i = 0; i < grids.length; i++) {
            RecyclerView grid = grids[i];
            int total = totals[i];
            // Waits until each grid holds its full total, including pages appended near the end.
            await(() -> grid.getAdapter().getItemCount() == total);
            assertEquals(second[i], titles(grid.getAdapter()).get(1));
            assertEquals(sixteenth[i], titles(grid.getAdapter()).get(15));
        }
    }

    @Test
    public void searchSwapsInTheResultsAndCollapsingRestoresTheGrid() {
        MainActivity activity = start();
        HomeFragment home = (HomeFragment) shown(activity);
        RecyclerView[] grids = {tab(activity, DubFragment.class).recyclerView, tab(activity, SubFragment.class).recyclerView, tab(activity, AllFragment.class).recyclerView};
        // Count of titles containing "star" in each grid, in the same order.
        int[] starMatches = {2, 3, 3};
        int[] totals = {16, 16, 22};
        for (int i = 0; i < grids.length; i++) {
            RecyclerView grid = grids[i];
            int total = totals[i];
            await(() -> grid.getAdapter().getItemCount() == total);
            RecyclerView.Adapter gridAdapter = grid.getAdapter();
            // The test puts grid i on pager page i + 1 before opening search.
            home.viewPager.setCurrentItem(i + 1);
            shadowOf(Looper.getMainLooper()).idle();
            MenuItem search = activity.toolbar.getMenu().findItem(R.id.action_search);
            search.expandActionView();
            // Expanding search empties the grid until a query is submitted.
            assertEquals(0, grid.getAdapter().getItemCount());
            ((SearchView) search.getActionView()).setQuery("star", true);
            int matches = starMatches[i];
            await(() -> grid.getAdapter().getItemCount() == matches);
            assertTrue(titles(grid.getAdapter()).contains("Starfall Academy"));
            ((SearchView) search.getActionView()).setQuery("zzz", true);
            // A query with no matches leaves the grid empty.
            await(() -> grid.getAdapter().getItemCount() == 0);
            search.collapseActionView();
            // Collapsing restores the very same adapter with its full count.
            assertSame(gridAdapter, grid.getAdapter());
            assertEquals(total, grid.getAdapter().getItemCount());
        }
    }

    @Test
    public void favouritesListShowsTheUsersFavouritesAndTheMessageWhenSignedOut() throws Exception {
        String uId = serverUser("fb-favlist", "pebble-knight", "hollow-bell-tower");
        MainActivity activity = start();
        // Signed in by storing the u_id before opening favourites.
        activity.getSharedPreferences("udata", 0).edit().putString("user", uId).commit();
        select(activity, R.id.fav);
        MyAnimeFragment favourites = (MyAnimeFragment) shown(activity);
        await(() -> favourites.adapter.getItemCount() == 2);
        assertEquals(Arrays.asList("Pebble Knight", "Hollow Bell Tower"), favourites.titles);
        assertEquals(View.VISIBLE, favourites.recyclerView.getVisibility());

        // Deleting the file signs the user out for a freshly created favourites fragment, which
        // then shows the login prompt and hides the list.
        new File(activity.getApplicationInfo().dataDir + "/shared_prefs/udata.xml").delete();
        MyAnimeFragment signedOut = new MyAnimeFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, signedOut).commitNow();
        assertEquals(View.VISIBLE, signedOut.loginPrompt.getVisibility());
        assertEquals(View.GONE, signedOut.recyclerView.getVisibility());
    }
}
