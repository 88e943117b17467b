/*
 * Feeds AnimeDetailsCallback a successful retrofit response built from a JSON body and reads what
 * it posts to ResponseHolder.animeLiveData. Each test supplies only the episodes array. The
 * details object is fixed, with empty studios and alias.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

import app.download.episodes.AnimeDetails;

/** The details reply's parsing, fed a real retrofit response. */
@RunWith(RobolectricTestRunner.class)
public class AnimeDetailsCallbackTest {

    AnimeDetails parse(String episodes) {
        // A fresh LiveData on each call, so a test whose reply posts nothing reads null rather
        // than an earlier test's value.
        ResponseHolder.animeLiveData = new MutableLiveData<>();
        String body = "[{\"details\":{\"anime_id\":\"x\",\"anime_name\":\"X\",\"type\":\"TV\",\"date_aired\":\"2020\",\"status\":\"Ongoing\","
                + "\"quality\":\"HD\",\"duration\":\"24m\",\"url\":\"u\",\"studios\":\"\",\"description\":\"D\",\"alias\":\"\",\"genre\":\"G\",\"img\":\"i\"},"
                + "\"episodes\":" + episodes + "}]";
        // The call argument is null; only the response is used here.
        new AnimeDetailsCallback(new ResponseHolder()).onResponse(null,
                Response.success(ResponseBody.create(MediaType.parse("application/json"), body)));
        // postValue delivers through the main looper, so the looper is drained before the value is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ResponseHolder.animeLiveData.getValue();
    }

    @Test
    public void emptyRowsBecomeNullAndEachLinkCarriesItsEpisodeNumber() {
        AnimeDetails details = parse("[{\"ep_name\":\"Episode 12\",\"ep_url\":[\"a\",\"b\"]},{\"ep_name\":\"Episode 13\",\"ep_url\":[\"c\"]}]");
        assertNull(details.getStudio());
        assertNull(details.getAlias());
        assertEquals("D", details.getDescription());
        // Example: "Episode 12" with links a and b gives numbers [12, 12], one number per link.
        assertEquals(Arrays.asList(12, 12), details.episodes.get(0).numbers);
        assertEquals(Arrays.asList("a", "b"), details.episodes.get(0).links);
        assertEquals(Arrays.asList(13), details.episodes.get(1).numbers);
    }

    @Test
    public void anEpisodeNameWithoutItsNumberPostsNothing() {
        // A name with no episode number posts no value at all, so the fresh LiveData still reads
        // null.
        assertNull(parse("[{\"ep_name\":\"Special\",\"ep_url\":[\"a\"]}]"));
    }
}
