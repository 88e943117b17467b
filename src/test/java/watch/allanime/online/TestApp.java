package watch.allanime.online;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;

import io.realm.Realm;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.anime.ui.SubFragment;
import app.anime.ui.DubFragment;
import app.anime.ui.AllFragment;
import app.network.AnimeRepository;
import stubs.server.ApiServer;

/**
 * What every test shares: the API stand-in, started once and named by api.url, and a reset of
 * what the app keeps in static fields and in its local store between screens.
 */
public class TestApp {
    public static ApiServer server;

    public static ApiServer reset() {
        if (server == null) {
            server = ApiServer.start();
            System.setProperty("api.url", server.baseUrl());
        }
        AnimeRepository.topAnimes = AnimeRepository.recentAnimes = AnimeRepository.popularAnimes = null;
        AnimeRepository.allAnimes = AnimeRepository.dubAnimes = AnimeRepository.subAnimes = null;
        AnimeRepository.subSearchResults = AnimeRepository.searchResults = AnimeRepository.userList = null;
        SubFragment.isSearching = AllFragment.isSearching = DubFragment.searchActive = false;
        MainActivity.isAdShown = false;
        AccessToken.setCurrentAccessToken(null);
        Realm.getDefaultInstance().executeTransaction(realm -> realm.deleteAll());
        forgetSnackbars();
        return server;
    }

    /** A snackbar left showing by an earlier test would keep the next one queued. */
    static void forgetSnackbars() {
        try {
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's network threads answer. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Asks the API stand-in as another client would: a GET, or a POST of the JSON body. */
    public static String http(String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews under root, buttons included. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
