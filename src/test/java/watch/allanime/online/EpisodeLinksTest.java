/*
 * Drives the episode list of AnimeInfoPage under Robolectric: each test opens the page for anime
 * 101 through open(), taps an episode row, then works the server dialog and quality dialog that
 * EpisodeAdapter keeps in static fields. setUp takes a fresh ApiServer from TestApp.reset and
 * clears both static dialogs, so awaits in one test never match a dialog left by another. Sign-in
 * state lives in the "udata" shared preferences, written directly by signIn or produced from a
 * current AccessToken. Outcomes are read from the shadow DownloadManager, the shadow toast record,
 * permission requests and the next started activity.
 */
package watch.allanime.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static watch.allanime.online.TestApp.await;
import static watch.allanime.online.TestApp.texts;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.download.episodes.EpisodeAdapter;
import stubs.server.ApiServer;

/** Episode links and downloads from AnimeInfoPage's episode list, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeLinksTest {
    /**
     * Toast text expected at the daily quota; dailyLimitStopsEveryDownload checks it on the sixth
     * quality press and on both download buttons after that.
     */
    static final String LIMIT = "You have exhausted your daily limit. You can download only 5 videos per day.";
    /**
     * Set in setUp from TestApp.reset; its baseUrl builds every expected link and file URL.
     */
    ApiServer server;
    AnimeInfoPage page;

    @Before
    public void setUp() {
        server = TestApp.reset();
        // Both dialogs are static and outlive the activity, so without clearing them tapEpisode's
        // await could return at once with a dialog from an earlier test.
        EpisodeAdapter.serverDialog = EpisodeAdapter.qualityDialog = null;
    }

    /**
     * Only the display name varies; a_id and anime_id are fixed, and a name such as "No Such Show"
     * gives links the server has no episodes for.
     */
    void open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnimeInfoPage.class)
                .putExtra("a_id", "101").putExtra("anime_id", "starfall-academy").putExtra("anime_name", name);
        page = Robolectric.buildActivity(AnimeInfoPage.class, intent).setup().get();
        // Waits until row 1 is bound, so tests can tap position 0 or 1 straight away; position 2
        // is used only after this point too.
        await(() -> page.recyclerView.findViewHolderForAdapterPosition(1) != null);
    }

    /**
     * Clicks the row and blocks until the server dialog is showing; the row at position must
     * already be bound or findViewHolderForAdapterPosition returns null.
     */
    AlertDialog tapEpisode(int position) {
        page.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        await(() -> EpisodeAdapter.serverDialog != null && EpisodeAdapter.serverDialog.isShowing());
        return EpisodeAdapter.serverDialog;
    }

    String signIn() {
        // The nanoTime suffix gives each call its own user value, so nothing stored for one test's
        // user is shared with another.
        String user = "ep6-" + System.nanoTime();
        // commit writes synchronously, so the adapter sees the user on the very next click.
        page.getSharedPreferences("udata", Context.MODE_PRIVATE).edit().putString("user", user).commit();
        return user;
    }

    static void grantStorage() {
        // Grants both storage permissions on the application shadow; without this a quality press
        // asks for them and downloads nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static List<String> buttons(Dialog dialog) {
        return texts(dialog.findViewById(R.id.recyclerview));
    }

    /**
     * Searches only the laid-out children of the list and throws AssertionError when no child's
     * texts contain the label.
     */
    static View button(Dialog dialog, String text) {
        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    static void awaitToast(String text) {
        // Compares with the latest toast only, so a toast of the same text left from an earlier
        // press would satisfy it; tests call ShadowToast.reset before awaiting the same text
        // twice.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 1: a tapped episode loads the first ad, waits for url_list.php and lists its servers. */
    @Test
    public void tappedEpisodeShowsItsServers() {
        open("Starfall Academy");
        // Clicks without tapEpisode so the "Please wait..." dialog can be checked before the
        // server dialog replaces it.
        page.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(texts(wait.getWindow().getDecorView()).contains("Please wait..."));
        // A "No fill" entry under the Ad tag shows an ad load was tried and failed before the
        // server list arrived.
        assertTrue(ShadowLog.getLogsForTag("Ad").stream().anyMatch(l -> l.msg.contains("No fill")));
        await(() -> EpisodeAdapter.serverDialog != null && EpisodeAdapter.serverDialog.isShowing());
        AlertDialog dialog = EpisodeAdapter.serverDialog;
        assertFalse(wait.isShowing());
        // Position 1 yields three servers, labelled from Server 0.
        assertEquals(Arrays.asList("Server 0", "Server 1", "Server 2"), buttons(dialog));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.download).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.download1).getVisibility());
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Links the server does not know give a dialog without servers or download buttons. */
    @Test
    public void unknownEpisodeHidesBothDownloadButtons() {
        open("No Such Show");
        // Position 0 is bound by open's await as well, so the tap is safe here.
        AlertDialog dialog = tapEpisode(0);
        assertEquals(Arrays.asList(), buttons(dialog));
        assertEquals(View.GONE, dialog.findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.download1).getVisibility());
    }

    /** An unreachable server closes the wait dialog and shows no server dialog, not the last episode's. */
    @Test
    public void unreachableServerShowsNoDialog() {
        open("Starfall Academy");
        // The first tap fills serverDialog; dismissing and nulling it lets the final assertNull
        // tell a new dialog from the old one.
        tapEpisode(1).dismiss();
        EpisodeAdapter.serverDialog = null;
        // Port 1 on the loopback address is expected to refuse the connection, making the url_list
        // request fail.
        page.episodeAdapter.serverUrl = "http://127.0.0.1:1/";
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // The wait dialog must close even though the request failed.
        await(() -> !wait.isShowing());
        assertNull(EpisodeAdapter.serverDialog);
    }

    /** Job 2: a server button plays that server's link in MLoading. */
    @Test
    public void serverButtonPlaysItsLink() {
        open("Starfall Academy");
        AlertDialog dialog = tapEpisode(1);
        button(dialog, "Server 2").performClick();
        // The player is started for a result; the test fixes the request code at 89.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(89, started.requestCode);
        assertEquals(MLoading.class.getName(), started.intent.getComponent().getClassName());
        // Worked trace: row position 1 maps to ep-2 and the "Server 2" button to path s3, while
        // spos carries the button index 2.
        String link = server.baseUrl() + "watch/101/ep-2/s3";
        assertEquals(link, started.intent.getStringExtra("videolink"));
        assertEquals(2, started.intent.getIntExtra("spos", -1));
        // Building MLoading from the same intent checks the player passes videolink to its WebView
        // unchanged.
        MLoading player = Robolectric.buildActivity(MLoading.class, started.intent).setup().get();
        assertEquals(link, shadowOf(player.webView).getLastLoadedUrl());
    }

    /** Job 3: signed in, the download button lists the qualities and a quality press downloads it. */
    @Test
    public void qualityPressDownloadsTheFile() {
        open("Starfall Academy");
        signIn();
        grantStorage();
        AlertDialog dialog = tapEpisode(1);
        dialog.findViewById(R.id.download).performClick();
        await(() -> EpisodeAdapter.qualityDialog != null && EpisodeAdapter.qualityDialog.isShowing());
        AlertDialog qualities = EpisodeAdapter.qualityDialog;
        assertEquals(Arrays.asList("360p", "720p"), buttons(qualities));
        button(qualities, "720p").performClick();
        awaitToast("Downloading Started");
        DownloadManager manager = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one DownloadManager request is queued for one press.
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(server.baseUrl() + "files/101-ep2-720p.mp4", shadowOf(request).getUri().toString());
        // The file lands in the Download directory as Episode.mp4 whatever the quality.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/Episode.mp4"));
    }

    /** Labels name the quality found in the link, the first match winning, else Unknown. */
    @Test
    public void qualityLabelsComeFromTheLinks() {
        open("Starfall Academy");
        // Sets the links directly and calls showQualityDialog, bypassing the server, to trace
        // labelling: "a-360p-720p.mp4" gives 360p as the first match, "a.mp4" matches nothing and
        // gives Unknown.
        page.episodeAdapter.videoUrls = new ArrayList<>(Arrays.asList("a-1080p.mp4", "a-orginalP.mp4",
                "a.mp4", "a-480p.mp4", "a-360p-720p.mp4"));
        page.episodeAdapter.showQualityDialog();
        await(() -> EpisodeAdapter.qualityDialog.isShowing());
        assertEquals(Arrays.asList("1080p", "orginalP", "Unknown", "480p", "360p"), buttons(EpisodeAdapter.qualityDialog));
    }

    /** Without storage permissions a quality press asks for them and downloads nothing. */
    @Test
    public void qualityPressWithoutPermissionsAsksForThem() {
        open("Starfall Academy");
        signIn();
        // No grantStorage here, so the press must end in a permission request.
        tapEpisode(0).findViewById(R.id.download).performClick();
        await(() -> EpisodeAdapter.qualityDialog != null && EpisodeAdapter.qualityDialog.isShowing());
        button(EpisodeAdapter.qualityDialog, "360p").performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        DownloadManager manager = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing is queued while permissions are missing.
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    /** Each quality press counts one download; at the daily limit no button goes on. */
    @Test
    public void dailyLimitStopsEveryDownload() {
        open("Starfall Academy");
        signIn();
        grantStorage();
        AlertDialog dialog = tapEpisode(2);
        dialog.findViewById(R.id.download).performClick();
        await(() -> EpisodeAdapter.qualityDialog != null && EpisodeAdapter.qualityDialog.isShowing());
        View quality = button(EpisodeAdapter.qualityDialog, "360p");
        // Each of five presses waits for its own toast before the next, so presses never overlap
        // and the count n reaches exactly i.
        for (int i = 1; i <= 5; i++) {
            quality.performClick();
            int n = i;
            await(() -> ShadowToast.shownToastCount() == n);
        }
        // The sixth press is over the limit and must toast LIMIT instead of downloading.
        quality.performClick();
        await(() -> ShadowToast.shownToastCount() == 6);
        assertEquals(LIMIT, ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        // Five queued requests: the refused sixth adds none.
        assertEquals(5, shadowOf(manager).getRequestCount());
        // Nulled so the later assertNull proves the download button at the limit opened no new
        // quality dialog.
        EpisodeAdapter.qualityDialog = null;
        dialog.findViewById(R.id.download).performClick();
        await(() -> ShadowToast.shownToastCount() == 7);
        assertEquals(LIMIT, ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.download1).performClick();
        await(() -> ShadowToast.shownToastCount() == 8);
        assertEquals(LIMIT, ShadowToast.getTextOfLatestToast());
        assertNull(EpisodeAdapter.qualityDialog);
        // download1 at the limit starts no activity either.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /** Job 4: signed in, the download-page button opens DownloadPage on the first page link. */
    @Test
    public void downloadPageButtonOpensThePage() {
        open("Starfall Academy");
        signIn();
        // Set to 3 beforehand so the assertion below shows the button reset it to 0.
        DownloadPage.adLoadCount = 3;
        tapEpisode(1).findViewById(R.id.download1).performClick();
        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(DownloadPage.class.getName(), started.getComponent().getClassName());
        assertEquals(0, DownloadPage.adLoadCount);
        // Position 1 maps to page 2.html for anime 101.
        String link = server.baseUrl() + "download/101/2.html";
        assertEquals(link, started.getStringExtra("url"));
        // The title extra carries the anime_id, not the display name.
        assertEquals("starfall-academy", started.getStringExtra("title"));
        DownloadPage downloadPage = Robolectric.buildActivity(DownloadPage.class, started).setup().get();
        assertEquals(link, shadowOf(downloadPage.webView).getLastLoadedUrl());
    }

    /** An unreadable quota reply ends in the error toast. */
    @Test
    public void unreadableQuotaReplyShowsTheErrorToast() {
        open("Starfall Academy");
        signIn();
        AlertDialog dialog = tapEpisode(0);
        // Moves the adapter's base URL to a path where the quota reply cannot be read, so both
        // buttons must fall through to the error toast.
        page.episodeAdapter.serverUrl = server.baseUrl() + "nowhere/";
        dialog.findViewById(R.id.download).performClick();
        // The message contains two spaces before "try"; awaitToast compares the whole text.
        awaitToast("Something is going wrong. Please  try again later!");
        // Cleared so the second await cannot be met by the first button's toast.
        ShadowToast.reset();
        dialog.findViewById(R.id.download1).performClick();
        awaitToast("Something is going wrong. Please  try again later!");
    }

    /** Job 5: not signed in but with a token, a download press signs in and asks to try again. */
    @Test
    public void downloadPressWithTokenSignsIn() {
        open("Starfall Academy");
        String fbId = "fb6-" + System.nanoTime();
        // A current token with no stored user makes the download press sign in through the token
        // instead of downloading.
        AccessToken.setCurrentAccessToken(new AccessToken(fbId, "Ann", "Lee", "ann@example.com"));
        tapEpisode(0).findViewById(R.id.download).performClick();
        awaitToast("Successfully logged in. Please! try again.");
        SharedPreferences udata = page.getSharedPreferences("udata", Context.MODE_PRIVATE);
        // The stored name is first and last name joined by one space.
        assertEquals("Ann Lee", udata.getString("name", null));
        assertEquals(fbId, udata.getString("id", null));
        assertTrue(udata.getString("user", "").length() > 0);
    }

    /** A profile that shares no email signs in from either button. */
    @Test
    public void profileWithoutEmailSignsInFromEitherButton() {
        open("Starfall Academy");
        AccessToken.setCurrentAccessToken(new AccessToken("fb14-" + System.nanoTime(), "Bo", "Ng", null));
        AlertDialog dialog = tapEpisode(0);
        // The preference file on disk; the test waits for it after the first sign-in and deletes
        // it so the second button starts again without it.
        File udata = new File(page.getApplicationInfo().dataDir + "/shared_prefs/udata.xml");
        dialog.findViewById(R.id.download).performClick();
        awaitToast("Successfully logged in. Please! try again.");
        await(udata::exists);
        udata.delete();
        ShadowToast.reset();
        dialog.findViewById(R.id.download1).performClick();
        awaitToast("Successfully logged in. Please! try again.");
    }

    /** A token Graph refuses (expired or revoked) signs nobody in from either button. */
    @Test
    public void aTokenGraphRefusesSignsNobodyIn() {
        open("Starfall Academy");
        // A token with a null user id; the doc comment treats this as one Graph refuses.
        AccessToken.setCurrentAccessToken(new AccessToken(null, "Old", "Token", null));
        AlertDialog dialog = tapEpisode(0);
        dialog.findViewById(R.id.download).performClick();
        dialog.findViewById(R.id.download1).performClick();
        // No toast is awaited here; idling the main looper lets any sign-in callbacks run before
        // checking nothing was stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.getSharedPreferences("udata", Context.MODE_PRIVATE).contains("user"));
    }

    /** A profile without an id is refused by the server and shows the error toast, on either button. */
    @Test
    public void refusedSignInShowsTheErrorToast() {
        open("Starfall Academy");
        // An empty id, which the server refuses, so each button shows the error toast and stores
        // no user.
        AccessToken.setCurrentAccessToken(new AccessToken("", "Ann", "Lee", "ann@example.com"));
        AlertDialog dialog = tapEpisode(0);
        dialog.findViewById(R.id.download).performClick();
        awaitToast("Something is going wrong. Please  try again later!");
        ShadowToast.reset();
        dialog.findViewById(R.id.download1).performClick();
        awaitToast("Something is going wrong. Please  try again later!");
        assertFalse(page.getSharedPreferences("udata", Context.MODE_PRIVATE).contains("user"));
    }

    /** With neither token nor stored user, or a udata file without user, both buttons press login. */
    @Test
    public void withoutUserTheLoginButtonIsPressed() {
        open("Starfall Academy");
        AlertDialog dialog = tapEpisode(0);
        int[] presses = {0};
        // Replaces the real login listener with a counter, so the test sees the adapter pressing
        // login without starting a login flow.
        dialog.findViewById(R.id.login_button).setOnClickListener(v -> presses[0]++);
        dialog.findViewById(R.id.download).performClick();
        dialog.findViewById(R.id.download1).performClick();
        assertEquals(2, presses[0]);
        // A udata file that holds a name but no user still counts as signed out, so both buttons
        // press login again, taking the count to 4.
        page.getSharedPreferences("udata", Context.MODE_PRIVATE).edit().putString("name", "Ann").commit();
        dialog.findViewById(R.id.download).performClick();
        dialog.findViewById(R.id.download1).performClick();
        assertEquals(4, presses[0]);
    }
}
