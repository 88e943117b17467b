/*
 * Shows one anime's details and its episode list. The episodes come either from
 * AnimeDetailsViewModel or, when that returns none, from a hidden WebView whose PageWebViewClient
 * polls the loaded page with scriptSource until parseServers receives its server markup.
 * allEpisodes and filteredEpisodes are shared by the details observer, parseServers, the search
 * listener and the sort button. filterMode tells the sort button which list the current adapter
 * shows. The heart button toggles this anime's id among the Realm StringHolder records once a user
 * is stored in the "udata" preferences. Otherwise it starts a Facebook login, and the
 * LoginViewModel result fills those records and the preferences.
 */
package watch.allanime.online;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import app.ui.DeleteAllTransaction;
import app.ui.FacebookLoginCallback;
import app.account.AnimeDetailsViewModel;
import app.account.LoginViewModel;
import app.crypto.StringDecryptor;
import app.download.episodes.AnimeDetails;
import app.download.episodes.ApiResponse;
import app.download.episodes.EpisodeAdapter;
import app.download.episodes.EpisodeList;
import app.model.StringHolder;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * This class is responsible for handling event of AnimeInfoPage.
 *
 * */
public class AnimeInfoPage extends AppCompatActivity implements SearchView.OnQueryTextListener {

    public Button expandButton;
    public ExpandableLayout expandableLayout;
    public RecyclerView recyclerView;
    public SearchView searchView;
    /**
     * JavaScript text read from the "GooglePlay" preferences (default "0"), run in webView by each
     * EvaluateScriptRunnable.
     */
    public String scriptSource;
    public TextView nameView;
    public TextView statusView;
    public TextView descriptionView;
    public TextView typeView;
    public TextView genreView;
    public TextView studioView;
    public TextView aliasView;
    public TextView qualityView;
    public TextView durationView;
    public ImageView coverImage;
    public TextView dateAiredView;
    public RelativeLayout studioLayout;
    public RelativeLayout descriptionLayout;
    public RelativeLayout genreLayout;
    public RelativeLayout alsoLayout;
    /**
     * From the "anime_id" extra; used for favourites and passed to every EpisodeAdapter, unlike
     * sourceAnimeId.
     */
    public String animeId;
    public String serverUrl;
    public ProgressBar progressBar;
    public RelativeLayout contentLayout;
    public ProgressBar loadingBar;
    public AnimeDetailsViewModel detailsViewModel;
    public LoginViewModel loginViewModel;
    public WebView webView;
    /**
     * Set by PageWebViewClient to the runnable it posts, so EvaluateScriptCallback can post the
     * same runnable again when a poll finds no server markup.
     */
    public Runnable pollRunnable;
    public String animeName;
    public FloatingActionButton favButton;
    public Button sortButton;
    /**
     * 0 means the next sort press orders by descending first number; 1 means ascending. It is
     * shared by both lists, so after a search it continues from the last state.
     */
    public int sortOrder = 0;
    public CallbackManager callbackManager;
    /**
     * 0 while the adapter shows allEpisodes, 1 while it shows a search result held in
     * filteredEpisodes.
     */
    public int filterMode  = 0;
    public Realm realm;
    public Toolbar toolbar;

    /**
     * Replaced by a new list on each non-empty search that has episodes to search, so the sort
     * button must read the field, not a saved reference.
     */
    public ArrayList<EpisodeList> filteredEpisodes;
    /**
     * Complete episode list; the first adapter keeps this object, so it is only cleared and
     * refilled, never reassigned.
     */
    public ArrayList<EpisodeList> allEpisodes;
    public EpisodeAdapter episodeAdapter;
    /**
     * From the "a_id" extra; keys the details view model and the list uploaded by parseServers.
     */
    public String sourceAnimeId;


    /**
     * An empty query restores the full list. Any other query keeps the episodes whose first
     * number, as text, contains the query, ignoring case: "1" matches 1, 10, 12 and 21. With no
     * episodes loaded nothing changes, not even filterMode. Each entry needs at least one number,
     * and labels and links at least as long as numbers.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (query.length() == 0) {
            episodeAdapter = new EpisodeAdapter(AnimeInfoPage.this, allEpisodes, animeId, animeName, serverUrl);
            recyclerView.setAdapter(episodeAdapter);
            episodeAdapter.notifyDataSetChanged();
            filterMode = 0;
        } else {
            if (allEpisodes.size() != 0) {
                filteredEpisodes = new ArrayList<>();
                for (int i = 0; i < allEpisodes.size(); i++) {
                    // Only the first number of an entry is tested, e.g. query "2" keeps an entry
                    // numbered 12 even if its other numbers differ.
                    if (allEpisodes.get(i).numbers.get(0).toString().toLowerCase().contains(query.toLowerCase())) {
                        ArrayList<String> labels = new ArrayList<>();
                        ArrayList<String> links = new ArrayList<>();
                        ArrayList<Integer> numbers = new ArrayList<>();
                        // Builds a new EpisodeList with its own lists, so the filtered entry
                        // shares no list object with the one in allEpisodes.
                        for (int index = 0; index < allEpisodes.get(i).numbers.size(); index++) {
                            labels.add(allEpisodes.get(i).labels.get(index));
                            links.add(allEpisodes.get(i).links.get(index));
                            numbers.add(allEpisodes.get(i).numbers.get(index));
                        }
                        filteredEpisodes.add(new EpisodeList(labels, links, numbers));
                    }
                }
                // A new adapter is needed because filteredEpisodes is a new object; filterMode 1
                // then points the sort button at it.
                episodeAdapter = new EpisodeAdapter(AnimeInfoPage.this, filteredEpisodes, animeId, animeName, serverUrl);
                recyclerView.setAdapter(episodeAdapter);
                episodeAdapter.notifyDataSetChanged();
                filterMode = 1;
            }
        }
        // false lets the SearchView also run its own default handling of the submit.
        return false;
    }

    /**
     * Same filtering as onQueryTextSubmit, but run on every text change, so the list narrows while typing. The two
     * methods must stay in step.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.length() == 0) {
            episodeAdapter = new EpisodeAdapter(AnimeInfoPage.this, allEpisodes, animeId, animeName, serverUrl);
            recyclerView.setAdapter(episodeAdapter);
            episodeAdapter.notifyDataSetChanged();
            filterMode = 0;
        } else {
            if (allEpisodes.size() != 0) {
                filteredEpisodes = new ArrayList<>();
                for (int i = 0; i < allEpisodes.size(); i++) {
                    if (allEpisodes.get(i).numbers.get(0).toString().toLowerCase().contains(newText.toLowerCase())) {
                        ArrayList<String> labels = new ArrayList<>();
                        ArrayList<String> links = new ArrayList<>();
                        ArrayList<Integer> numbers = new ArrayList<>();
                        for (int index = 0; index < allEpisodes.get(i).numbers.size(); index++) {
                            labels.add(allEpisodes.get(i).labels.get(index));
                            links.add(allEpisodes.get(i).links.get(index));
                            numbers.add(allEpisodes.get(i).numbers.get(index));
                        }
                        filteredEpisodes.add(new EpisodeList(labels, links, numbers));
                    }
                }
                episodeAdapter = new EpisodeAdapter(AnimeInfoPage.this, filteredEpisodes, animeId, animeName, serverUrl);
                recyclerView.setAdapter(episodeAdapter);
                episodeAdapter.notifyDataSetChanged();
                filterMode = 1;
            }
        }
        // false lets the SearchView run its default handling, such as showing suggestions.
        return false;
    }

    /**
     * Builds an AnimeDetailsViewModel with the given id whatever class is asked for, so only
     * AnimeDetailsViewModel may be requested through it.
     */
    public class ViewModelFactory implements ViewModelProvider.Factory {
        public String animeId;

        public ViewModelFactory(String animeId) {
            this.animeId = animeId;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new AnimeDetailsViewModel(animeId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before setContentView inflates the layout, which holds the LoginButton found later
        // by R.id.login_button.
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        setContentView(R.layout.animeinfopage);
        // Realm must be initialised before getDefaultInstance; this instance serves all favourite
        // reads and writes and is closed in onDestroy.
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        // Server address handed to every EpisodeAdapter this page builds.
        serverUrl = StringDecryptor.getInstance().decrypt();

        toolbar = findViewById(R.id.toolbar);
        contentLayout = findViewById(R.id.Linear_layout);
        nameView = findViewById(R.id.name);
        durationView = findViewById(R.id.duration);
        dateAiredView = findViewById(R.id.date_aired);
        qualityView = findViewById(R.id.quality);
        aliasView = findViewById(R.id.alias);
        genreView = findViewById(R.id.genre);
        typeView = findViewById(R.id.type);
        statusView = findViewById(R.id.status);
        studioView = findViewById(R.id.studio_name);
        expandButton = findViewById(R.id.expbtn);
        descriptionView = findViewById(R.id.description);
        searchView = findViewById(R.id.searchView1);
        alsoLayout = findViewById(R.id.also_layout);
        studioLayout = findViewById(R.id.studio_layout);
        descriptionLayout = findViewById(R.id.description_layout);
        genreLayout = findViewById(R.id.genre_layout);
        expandableLayout = findViewById(R.id.expandable_layout);
        sortButton = findViewById(R.id.sort_list);
        progressBar = findViewById(R.id.progress_bar);
        favButton = findViewById(R.id.fav_btn);
        webView = findViewById(R.id.webView);
        // The search field is shown expanded but unfocused, with the keyboard hidden and focus
        // moved to the description, so no keyboard opens with the page.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchView.clearFocus();
        descriptionView.requestFocus();

        // A large 100×100 px spinner is added to contentLayout and hidden at once; progressBar is
        // the one hidden when episodes arrive.
        loadingBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100,
                100);
        contentLayout.addView(loadingBar, params);
        loadingBar.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up button shows a close icon; onOptionsItemSelected finishes the activity for it.
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_action_close);

        coverImage = findViewById(R.id.cover);
        // getExtras() is used without a null check, so the starting intent must carry extras with
        // "a_id", "anime_id" and "anime_name".
        Bundle extras = getIntent().getExtras();
        sourceAnimeId = extras.getString("a_id");
        animeId = extras.getString("anime_id");
        animeName = extras.getString("anime_name");
        recyclerView = findViewById(R.id.recyclerview);
        allEpisodes = new ArrayList<>();
        filteredEpisodes = new ArrayList<>();
        // The adapter keeps this allEpisodes object. Later clear, addAll and sort calls on it show
        // once notifyDataSetChanged() is called.
        episodeAdapter = new EpisodeAdapter(this, allEpisodes, animeId,animeName,serverUrl);
        recyclerView.setAdapter(episodeAdapter);
        // false keeps the list unreversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Text and icon follow the new state: collapsed shows "More" with a plus, expanded
                // shows "Less" with a minus.
                if (expandableLayout.isExpanded()) {
                    expandableLayout.collapse();
                    expandButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_plus_ico, 0, 0, 0);
                    expandButton.setText("More");
                } else {
                    expandableLayout.expand();
                    expandButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_minus_ico, 0, 0, 0);
                    expandButton.setText("Less");
                }
            }
        });


        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);


        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sorts in place and notifies the current adapter, which works because that
                // adapter holds the very list being sorted. With an empty list nothing changes,
                // and sortOrder does not flip.
                if (filterMode == 0) {
                    if (allEpisodes.size() != 0) {
                        if (sortOrder == 0) {
                            // Reversed arguments give descending order: first numbers 1,2,3 become
                            // 3,2,1. sortOrder then becomes 1 and the button takes the strip shape
                            // and aes_arrow icon.
                            Collections.sort(allEpisodes, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return Integer.compare(((EpisodeList) rhs).numbers.get(0), ((EpisodeList) lhs).numbers.get(0));
                                }
                            });
                            sortOrder = 1;
                            recyclerView.getAdapter().notifyDataSetChanged();
                            sortButton.setBackground(getResources().getDrawable(R.drawable.strip_shape));
                            sortButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.aes_arrow), null, null, null);

                        } else {
                            // Normal argument order restores ascending 1,2,3 and the button_shape
                            // background with the des_arrow icon.
                            Collections.sort(allEpisodes, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return Integer.compare(((EpisodeList) lhs).numbers.get(0), ((EpisodeList) rhs).numbers.get(0));
                                }
                            });
                            sortOrder = 0;
                            sortButton.setBackground(getResources().getDrawable(R.drawable.button_shape));
                            sortButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.des_arrow), null, null, null);
                            recyclerView.getAdapter().notifyDataSetChanged();

                        }
                    }
                } else {
                    if (filteredEpisodes.size() != 0) {
                        if (sortOrder == 0) {
                            // Same two-way toggle as above, applied to the search result the
                            // adapter shows in filter mode.
                            Collections.sort(filteredEpisodes, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return Integer.compare(((EpisodeList) rhs).numbers.get(0), ((EpisodeList) lhs).numbers.get(0));
                                }
                            });
                            sortOrder = 1;
                            recyclerView.getAdapter().notifyDataSetChanged();
                            sortButton.setBackground(getResources().getDrawable(R.drawable.strip_shape));
                            sortButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.aes_arrow), null, null, null);

                        } else {
                            Collections.sort(filteredEpisodes, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return Integer.compare(((EpisodeList) lhs).numbers.get(0), ((EpisodeList) rhs).numbers.get(0));
                                }
                            });
                            sortOrder = 0;
                            sortButton.setBackground(getResources().getDrawable(R.drawable.button_shape));
                            sortButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.des_arrow), null, null, null);
                            recyclerView.getAdapter().notifyDataSetChanged();

                        }
                    }
                }
            }
        });
        // Login results reach this manager through onActivityResult. On success, the profile with
        // the listed fields is fetched asynchronously and handed to FacebookLoginCallback with
        // this activity. A cancel is ignored.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new FacebookLoginCallback(AnimeInfoPage.this));

                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e("ErrorCoder", error.getMessage());
                    }
                });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The udata preferences file exists only after the login observer has saved to it,
                // so its presence is used as the signed-in check.
                if ((new File(getApplicationInfo().dataDir + "/shared_prefs/udata.xml")).exists()) {
                    SharedPreferences sp = getSharedPreferences("udata", MODE_PRIVATE);
                    String userId = sp.getString("user", null);

                    if (userId != null) {
                        // The same server call is made whether the local toggle below ends up
                        // adding or removing the id.
                        detailsViewModel.addAnimeToList(userId, animeId);

                        try {

                            // Each stored holder equal to animeId is deleted in its own
                            // transaction and the heart reset. Only when none matched is a new
                            // holder created and the heart lit.
                            boolean found = false;

                            // Query all stored entries
                            RealmResults result = realm.where(StringHolder.class).findAll();

                            Iterator iterator = result.iterator();
                            while (iterator.hasNext()) {
                                StringHolder holder = (StringHolder) iterator.next();

                                if (holder.getText().equals(animeId)) {
                                    // The guard avoids beginning a transaction while one is
                                    // already open.
                                    if (!realm.isInTransaction()) {
                                        realm.beginTransaction();
                                    }
                                    holder.deleteFromRealm();
                                    realm.commitTransaction();
                                    found = true;
                                    favButton.setImageResource(R.mipmap.floating_heart_ico);
                                }
                            }

                            if (!found) {
                                realm.beginTransaction();
                                realm.createObject(StringHolder.class).setText(animeId);
                                realm.commitTransaction();

                                favButton.setImageResource(R.mipmap.floating_active_heart_ico);
                            }

                        } catch (Exception e) {
                            Log.e("Exc", String.valueOf(e.getMessage()));
                            if (realm.isInTransaction()) realm.cancelTransaction();
                            Snackbar.make(findViewById(android.R.id.content), "Something is going wrong. Please  try again later!", Snackbar.LENGTH_INDEFINITE).show();
                        }
                    } else {
                        // A udata file without a "user" value is treated as signed out, so a
                        // Facebook login is started.
                        LoginButton loginButton = findViewById(R.id.login_button);
                        loginButton.performClick();
                    }
                } else {
                    // With no udata file but a live Facebook token, the profile is fetched and
                    // sent to loginViewModel with an empty email. The login observer below then
                    // saves the user.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                accessToken, new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Log.v("LoginActivity", response.toString());
                                        // A failed request gives a null object, and then no login
                                        // is sent.
                                        if (object == null) return;
                                        try {
                                            String firstName = object.getString("first_name");
                                            String lastName = object.getString("last_name");
                                            String name = firstName + " " + lastName;
                                            String email = "";
                                            String id = object.getString("id");

                                            loginViewModel.login(id, name, email);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    } else {
                        LoginButton loginButton = findViewById(R.id.login_button);
                        loginButton.performClick();
                    }
                }
            }
        });

        // Built through ViewModelFactory with sourceAnimeId. It is assigned while onCreate is
        // still running, so it already exists when the heart button's click code uses it.
        detailsViewModel = ViewModelProviders.of(this, new ViewModelFactory(sourceAnimeId)).get(AnimeDetailsViewModel.class);

        detailsViewModel.getAnimeDetails().observe(this, new Observer() {

            @Override
            public void onChanged(Object animeDetails) {

                AnimeDetails details = (AnimeDetails) animeDetails;
                nameView.setText(Html.fromHtml(details.name).toString());
                // Each value is appended to the text the view already holds. Setting it again
                // appends once more.
                typeView.setText(typeView.getText() + details.type);
                dateAiredView.setText(dateAiredView.getText() + details.dateAired);
                statusView.setText(statusView.getText() + details.getStatus());
                qualityView.setText(qualityView.getText() + details.quality);
                durationView.setText(durationView.getText() + details.duration);
                // An empty list from the server hands the page at details.url to the WebView. Its
                // client starts polling, which ends in parseServers; progressBar stays visible
                // until then.
                if (details.episodes.size() == 0) {
                    filteredEpisodes.clear();
                    allEpisodes.clear();
                    webView.loadUrl(details.url);
                } else {
                    filteredEpisodes.clear();
                    allEpisodes.clear();
                    // Both lists receive the same entry objects; the adapter shows allEpisodes.
                    allEpisodes.addAll(details.episodes);
                    filteredEpisodes.addAll(details.episodes);
                    progressBar.setVisibility(View.GONE);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

                // A null optional field hides its whole row instead of showing an empty value.
                if (details.getStudio() != null) {
                    studioView.setText(studioView.getText() + details.getStudio());
                } else {
                    studioLayout.setVisibility(View.GONE);
                }
                if (details.getDescription() != null) {
                    descriptionView.setText(details.getDescription());
                } else {
                    descriptionLayout.setVisibility(View.GONE);
                }
                if (details.getAlias() != null) {
                    aliasView.setText(details.getAlias());
                } else {
                    alsoLayout.setVisibility(View.GONE);
                }
                if (details.getGenre() != null) {

                    genreView.setText(details.getGenre());
                } else {
                    genreLayout.setVisibility(View.GONE);
                }


                // Only when signed in: the heart is lit if any stored id equals animeId, stopping
                // at the first match.
                if ((new File(getApplicationInfo().dataDir + "/shared_prefs/udata.xml")).exists()) {
                    RealmResults result = realm
                            .where(StringHolder.class)
                            .findAll();

                    Iterator iterator = result.iterator();
                    while (iterator.hasNext()) {

                        if (((StringHolder) iterator.next()).getText()
                                .equals(animeId)) {
                            favButton.setImageResource(R.mipmap.floating_active_heart_ico);
                            break;
                        }
                    }
                }
                // Glide is given the application context, not the activity.
                Glide.with(getApplicationContext())
                        .load(details.img)
                        .into(coverImage);
            }

        });

        webView.getSettings().setJavaScriptEnabled(true);

        // scriptSource is read before the client is attached, so it is set before any poll can run
        // it.
        SharedPreferences preferences = this.getSharedPreferences("GooglePlay", MODE_PRIVATE);
        scriptSource = preferences.getString("GooglePlay", "0");
        PageWebViewClient pageWebViewClient = new PageWebViewClient(this);
        webView.setWebViewClient(pageWebViewClient);

        // A null response is ignored, and status 1 shows an error. Any other status stores every
        // anime id from the server locally and lights the heart if this anime is among them. It
        // then saves name, user and id to udata, which creates the file the favourite button
        // checks. Nothing is toggled here, so the user is asked to press again.
        loginViewModel.getLoginResult().observe(AnimeInfoPage.this, new Observer() {
            @Override
            public void onChanged(Object loginResult) {
                ApiResponse apiResponse = (ApiResponse) loginResult;
                if (apiResponse != null) {
                    try {
                        Log.e("Responsedata", apiResponse.user + "");
                        Snackbar snackbar;
                        if (apiResponse.status == 1) {
                            snackbar = Snackbar.make(findViewById(android.R.id.content), "Something is going wrong. Please  try again later!", Snackbar.LENGTH_INDEFINITE);
                        } else {
                            String user = apiResponse.user;
                            String userID = apiResponse.getId();
                            String userName = apiResponse.getName();

                            // DeleteAllTransaction runs before the loop, which then stores the
                            // server's ids.
                            realm.executeTransaction(new DeleteAllTransaction(this));


                            JSONArray userList = apiResponse.getAnimeList();
                            // Each id is written in its own transaction. A failure cancels only
                            // that write, and the loop goes on with the next id.
                            for (int i = 0; i < userList.length(); i++) {
                                try {
                                    if (userList.getString(i).equals(animeId)) {
                                        favButton.setImageResource(R.mipmap.floating_active_heart_ico);
                                    }

                                    realm.beginTransaction();
                                    realm.createObject(StringHolder.class).setText(userList.getString(i));
                                    realm.commitTransaction();

                                } catch (Exception e) {
                                    Log.d("RError", e.toString());
                                    if (realm.isInTransaction()) realm.cancelTransaction();
                                }
                            }
                            SharedPreferences sp = getSharedPreferences("udata", MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putString("name", userName);
                            ed.putString("user", user);
                            ed.putString("id", userID);
                            // apply() updates the preferences in memory at once and writes the
                            // udata file in the background.
                            ed.apply();
                            snackbar = Snackbar.make(findViewById(android.R.id.content), "Please! try again to add or remove.", Snackbar.LENGTH_LONG);
                        }
                        snackbar.show();
                    } catch (Exception e) {
                        Log.e("Exc", e.getMessage());

                        Snackbar.make(findViewById(android.R.id.content), "Something is going wrong. Please  try again later!", Snackbar.LENGTH_INDEFINITE).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home/up button closes this page; the call still goes on to the superclass.
        if (itemId == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result except request code 89 is passed to callbackManager, which routes Facebook
        // login results to the registered callback.
        if (requestCode != 89)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Closes the Realm instance opened in onCreate before the activity is torn down.
        realm.close();
        super.onDestroy();
    }

    /**
     * Called by EvaluateScriptCallback with the unescaped page HTML. The WebView is destroyed
     * first so it loads no more, and the spinner is hidden. A list is built only while
     * filteredEpisodes is empty.
     */
    public void parseServers(String html) {
        webView.destroy();
        progressBar.setVisibility(View.GONE);
        try {
            if (filteredEpisodes.size() == 0) {
                Element doc = Jsoup.parse(html);
                ArrayList<String> labels1 = new ArrayList<>();
                ArrayList<String> links1 = new ArrayList<>();
                ArrayList<Integer> numbers1 = new ArrayList<>();
                ArrayList<String> labels2 = new ArrayList<>();
                ArrayList<String> links2 = new ArrayList<>();
                ArrayList<Integer> numbers2 = new ArrayList<>();
                ArrayList<String> labels3 = new ArrayList<>();
                ArrayList<String> links3 = new ArrayList<>();
                ArrayList<Integer> numbers3 = new ArrayList<>();
                // The first element of class "server" gives server 1. Each link becomes label
                // "Episode " plus its data-base attribute, the site host plus its href, and its
                // 1-based position as the number.
                Elements servers = doc.getElementsByClass("server").first().getElementsByTag("a");
                for (int i = 0; i < servers.size(); i++) {
                    String link = servers.get(i).attr("href");
                    labels1.add("Episode " + servers.get(i).attr("data-base"));
                    links1.add("https://9anime.to" + link);
                    numbers1.add(i + 1);
                }
                // For the elements returned here, the first fills server 2. Every later one is
                // appended to the server 3 lists, so a fourth server's links follow the third's.
                Elements elements = doc.getElementsByClass("server hidden");
                int count = 0;
                for (Element ele : elements) {
                    Elements serverLinks = ele.getElementsByTag("a");
                    if (count == 0) {
                        for (int i = 0; i < serverLinks.size(); i++) {
                            String link = serverLinks.get(i).attr("href");
                            labels2.add("Episode " + serverLinks.get(i).attr("data-base"));
                            links2.add("https://9anime.to" + link);
                            numbers2.add(i + 1);
                        }
                        count = 1;
                    } else {
                        for (int i = 0; i < serverLinks.size(); i++) {
                            String link = serverLinks.get(i).attr("href");
                            labels3.add("Episode " + serverLinks.get(i).attr("data-base"));
                            links3.add("https://9anime.to" + link);
                            numbers3.add(i + 1);
                        }
                    }

                }

                // Group the links of every server by episode
                for (int i = 0; i < labels1.size(); i++) {
                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<String> links = new ArrayList<>();
                    ArrayList<Integer> numbers = new ArrayList<>();
                    if (labels1.size() != i) {
                        labels.add(labels1.get(i));
                        links.add(links1.get(i));
                        numbers.add(numbers1.get(i));
                    }

                    if (labels2.size() > i) {
                        labels.add(labels2.get(i));
                        links.add(links2.get(i));
                        numbers.add(numbers2.get(i));
                    }
                    if (labels3.size() > i) {
                        labels.add(labels3.get(i));
                        links.add(links3.get(i));
                        numbers.add(numbers3.get(i));
                    }
                    filteredEpisodes.add(new EpisodeList(labels, links, numbers));
                    // The two lists get separate EpisodeList objects that share the same inner
                    // lists.
                    allEpisodes.add(new EpisodeList(labels, links, numbers));
                }
                // Only a non-empty result is uploaded under sourceAnimeId and shown.
                if (filteredEpisodes.size() != 0) {
                    detailsViewModel.uploadList(allEpisodes, sourceAnimeId);
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

            }

        } catch (Exception e) {
            // Any parse failure lands here, e.g. when no "server" element exists, since first()
            // then gives null. The snackbar stays until dismissed.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Something went wrong. Please contact developer via email", Snackbar.LENGTH_INDEFINITE);
            View snackbarView = ((ViewGroup) snackbar.getView()).getChildAt(0);
            // The action view inside the snackbar's content layout is hidden and given no click
            // listener, so the message shows with no action.
            TextView snackbarTextView = ((SnackbarContentLayout) snackbarView).getActionView();
            String actionText = "Close";
            if (!TextUtils.isEmpty(actionText)) {
                snackbarTextView.setVisibility(View.GONE);
            }
            snackbarTextView.setOnClickListener(null);
            snackbar.setGestureInsetBottomIgnored(false);
            snackbar.show();
        }
    }

}
