/*
 * Applies the stored day/night mode, then builds the main screen: a fragment container that starts
 * on HomeFragment, a navigation drawer whose header shows the Facebook profile, and an
 * interstitial ad. A Facebook Graph "me" request feeds LoginViewModel.login. The observed login
 * result replaces the Realm StringHolder entries with the returned anime IDs and writes the
 * "udata" preferences. The favourites menu entry reads the udata.xml file, plus its "user" key, as
 * the logged-in state, and logout deletes that file. Realm and the ad are opened in onCreate and
 * released in onDestroy.
 */
package watch.allanime.online;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.ui.DeleteAllTransaction;
import app.ui.FacebookProfileCallback;
import app.ui.HomeFragment;
import app.ui.MyAnimeFragment;
import app.account.LoginViewModel;
import app.crypto.StringDecryptor;
import app.download.episodes.ApiResponse;
import app.model.StringHolder;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import io.realm.Realm;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen that hosts the main_fragment container, the navigation drawer with its profile
 * header and night-mode switch, one interstitial ad and Facebook login. onNavigationItemSelected is its
 * navigation item listener.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so the flag outlives this activity instance for the whole process. After the first
     * display it stays true, and ads loaded by later instances, such as the one recreated by the
     * night-mode switch, are never shown.
     */
    public static boolean isAdShown = false;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public View headerView;
    public Toolbar toolbar;
    public SwitchCompat nightModeSwitch;
    public CallbackManager callbackManager;
    public ImageView profileImage;
    public TextView nameText;
    public TextView emailText;
    public Realm realm;
    public LoginViewModel loginViewModel;
    /**
     * Application context, set in onCreate. The interstitial ad and the Glide profile picture load
     * use it.
     */
    public Context mContext;
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView. The mode is MODE_NIGHT_YES when night mode is stored and
        // MODE_NIGHT_NO otherwise. The switch further down treats MODE_NIGHT_YES as on.
        if (InitApplication.getInstance().isNightMode()) {

            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {

            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // The layout is inflated only after the default night mode is set, so its views take the
        // chosen theme on first draw.
        setContentView(R.layout.activity_main);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Realm.init(this) is called before getDefaultInstance() is taken as realm. The login observer below writes
        // entries through that instance.
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        StringDecryptor.getInstance().decrypt();
        mContext = getApplicationContext();

        // The SDK is initialized before the ad is created and before the later AccessToken and
        // LoginManager calls read the login state.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        interstitialAd = new InterstitialAd(mContext, "YOUR_PLACEMENT_ID");
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                if (!isAdShown) {
                    interstitialAd.show();
                    isAdShown = true;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Interstitial ad was clicked.
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Interstitial ad impression logged
            }
        });

        // Loading is asynchronous. Nothing appears here, because the listener's onAdLoaded does
        // the showing.
        interstitialAd.loadAd();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment is replaced on every onCreate, including a restart from the night-mode
        // switch, so the screen always comes back on a new HomeFragment.
        fragmentTransaction.replace(R.id.main_fragment, new HomeFragment());
        fragmentTransaction.commit();



        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

        // Header view 0 holds the profile image, name, email and the login_button used later.
        headerView = navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list leaves the menu icons in their own colors instead of the default tint.
        navigationView.setItemIconTintList(null);
        profileImage = headerView.findViewById(R.id.profile_image);
        nameText = headerView.findViewById(R.id.profile_name);
        emailText = headerView.findViewById(R.id.profile_email);

        // The switch sits inside the action view of the "setting" menu item. The cast needs that
        // view to be a SwitchCompat.
        nightModeSwitch = (SwitchCompat) navigationView.getMenu().findItem(
                R.id.setting).getActionView().findViewById(
                R.id.switchForActionBar);
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            // The switch is checked before its listener is attached, so this initial state does
            // not trigger the restart below.
            nightModeSwitch.setChecked(true);
        }

        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new mode, then recreates the activity from its own intent. For
                // example, turning the switch on stores true, finish() ends this instance, and the
                // new onCreate sets MODE_NIGHT_YES and shows the switch checked.
                if (isChecked) {
                    InitApplication.getInstance().setNightMode(true);
                } else {
                    InitApplication.getInstance().setNightMode(false);
                }
                final Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                startActivity(intent);

            }
        });

        // The toggle, added as a drawer listener, drives the toolbar's drawer icon. The call to
        // syncState further down matches it to the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // onDrawerOpened hides the search action and onDrawerClosed shows it again. Both skip silently while the
        // toolbar menu has no action_search item.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (toolbar.getMenu().findItem(R.id.action_search) != null){
                toolbar.getMenu().findItem(R.id.action_search).setVisible(false);}

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (toolbar.getMenu().findItem(R.id.action_search) != null){
                toolbar.getMenu().findItem(R.id.action_search).setVisible(true);}

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }
        });
        // sync the drawer indicator with the current drawer state
        actionBarDrawerToggle.syncState();
        // The ViewModel is scoped to this activity. Observing with the activity as lifecycle owner
        // delivers results only while it is active and drops the observer on destroy.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        loginViewModel.getLoginResult().observe(this, new Observer<ApiResponse>() {

            @Override
            public void onChanged(ApiResponse apiResponse) {
                // A null response is ignored without any message.
                if (apiResponse != null) {
                    try {
                        Log.e("Responsedata", apiResponse.user + "");

                        // A status of 1 shows an indefinite error and stores nothing, so neither
                        // realm nor udata changes.
                        if (apiResponse.status == 1) {
                            Snackbar.make(findViewById(android.R.id.content), "Something is going wrong. Please  try again later!", Snackbar.LENGTH_INDEFINITE)
                                    .show();
                            return;
                        }


                        // store the response
                        String user = apiResponse.user;
                        String id = apiResponse.getId();
                        String username = apiResponse.getName();


                        // Runs DeleteAllTransaction as one Realm transaction before the new
                        // entries are added. If it throws, executeTransaction cancels and
                        // rethrows, and the outer catch shows the error snackbar without touching
                        // udata.
                        realm.executeTransaction(new DeleteAllTransaction(this));

                        // If getAnimeList returns null, length() throws, and the outer catch shows
                        // the error snackbar. In that case udata is not written.
                        JSONArray animeIds = apiResponse.getAnimeList();
                        for (int i = 0; i < animeIds.length(); i++) {
                            try {
                                // Each entry gets its own begin/commit pair, so one failing entry is
                                // logged and the loop goes on with the rest.
                                realm.beginTransaction();
                                realm.createObject(StringHolder.class).setText(animeIds.getString(i));
                                realm.commitTransaction();
                            } catch (Exception e) {
                                Log.d("RError", e.toString());
                                // The check matters because the failure may come before
                                // beginTransaction took effect or after it. Cancelling only an
                                // open transaction leaves realm ready for the next entry.
                                if (realm.isInTransaction()) realm.cancelTransaction();
                            }
                        }

                        // udata is written only after the entries. Elsewhere it serves as the
                        // login marker: onNavigationItemSelected checks that the file exists and has a "user"
                        // key, and logout deletes it. apply() writes asynchronously.
                        SharedPreferences.Editor editor = getSharedPreferences("udata", MODE_PRIVATE).edit();
                        editor.putString("name", username);
                        editor.putString("user", user);
                        editor.putString("id", id);
                        editor.apply();

                    } catch (Exception e) {
                        Log.e("Exc", e.getMessage());
                        Snackbar.make(findViewById(android.R.id.content), "Something is going wrong. Please  try again later!", Snackbar.LENGTH_INDEFINITE)
                                .show();
                    }

                }
            }
        });


        //FACEBOOK SIGNIN

        callbackManager = CallbackManager.Factory.create();
        // Facebook login results reach this callback through callbackManager, which
        // onActivityResult feeds for every result code other than 555. On success, a Graph "me"
        // request is handed to FacebookProfileCallback with this activity.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new FacebookProfileCallback(MainActivity.this)
                        );
                        Bundle parameters = new Bundle();
                        // Limits the Graph response to these fields. The callbacks below read
                        // first_name, last_name, id and, in the menu path, email.
                        parameters.putString("fields", "id,name,email,first_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {

                        Log.e("ErrorCoder", exception.getMessage());

                    }
                });
        // When a token is already stored at startup, the profile is fetched and
        // LoginViewModel.login runs again. This happens on every onCreate, including night-mode
        // restarts.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            Log.v("LoginActivity", response.toString());
                            if (object == null) return;


                            try {
                                // The email stays "" on this path. The header shows an empty
                                // email, and login is called with "", while the favourites path
                                // reads the real email with optString.
                                String email = "";
                                // getString throws JSONException when first_name or last_name is
                                // absent. The header is then left unchanged and login is not
                                // called. Example: "Ann" and "Lee" give "Ann Lee".
                                String userName = object.getString("first_name") + " " + object.getString("last_name");
                                String userId = object.getString("id");
                                Log.e("Email", userId + "--");
                                nameText.setText(userName);
                                emailText.setText(email);
                                emailText.setVisibility(View.VISIBLE);
                                // The picture URL is built from userId alone.
                                Glide.with(mContext).load("https://graph.facebook.com/" + userId + "/picture?type=large").into(profileImage);

                                loginViewModel.login(userId, userName, "");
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
            // Without a token, only the picture is reset. The name and email views keep whatever
            // the layout defines.
            profileImage.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
        }
        // Tapping the picture with a token asks to confirm logout. Without a token it removes any
        // leftover udata and starts login by clicking the header's login_button.
        profileImage.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                      if (accessToken != null) {
                                          AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogTheme);
                                          builder.setTitle("Logout");
                                          builder.setMessage("Are you sure you want to logout?");
                                          builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int id) {

                                                  // Clears the Facebook session and the header fields.
                                                  // The StringHolder entries in Realm are left as they
                                                  // are.
                                                  LoginManager.getInstance().logOut();
                                                  profileImage.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
                                                  nameText.setText("Anonymous");
                                                  emailText.setText("");
                                                  emailText.setVisibility(View.INVISIBLE);
                                                  // Removing udata.xml is what onNavigationItemSelected reads as
                                                  // the logged-out state.
                                                  File file = new File(new StringBuilder(getApplicationInfo().dataDir).append("/shared_prefs/udata.xml").toString());
                                                  if (file.exists()) {
                                                      file.delete();
                                                  }
                                              }
                                          });


                                          // A null listener for "No" just dismisses the dialog.
                                          builder.setNegativeButton("No", null);
                                          builder.create().show();
                                      } else {
                                          // Deleting udata before login makes favourites treat the
                                          // user as logged out until the login observer writes the
                                          // file again.
                                          File file = new File(new StringBuilder(getApplicationInfo().dataDir).append("/shared_prefs/udata.xml").toString());
                                          if (file.exists()) {
                                              file.delete();
                                          }
                                          LoginButton loginButton = headerView.findViewById(R.id.login_button);
                                          loginButton.performClick();

                                      }


                                  }

                              }
        );


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // One transaction is started for every item. It is committed after the switch even when
        // nothing was replaced, as on the login and exit paths.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (menuItem.getItemId()) {
            case R.id.fav:
                // The path points to the XML file that the "udata" SharedPreferences are stored
                // in. Its existence is checked directly instead of reading the preferences.
                File userFile = new File(new StringBuilder(getApplicationInfo().dataDir).append("/shared_prefs/udata.xml").toString());
                if (!(userFile.exists())) {
                    // Without udata, a stored token leads to a profile fetch and
                    // LoginViewModel.login, but no fragment change now. The observer writes udata,
                    // so a later tap on favourites opens MyAnimeFragment. Without a token, login
                    // is started instead.
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {
                        GraphRequest request = GraphRequest.newMeRequest(

                                accessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject object,
                                            GraphResponse response) {
                                        Log.v("LoginActivity", response.toString());
                                        if (object == null) return;


                                        try {
                                            // Accounts whose profile has no email log in with "".
                                            String email = object.optString("email");
                                            String userName = object.getString("first_name") + " " + object.getString("last_name");
                                            String userId = object.getString("id");
                                            Log.e("Email", userId + "--" + email);
                                            loginViewModel.login(userId, userName, email);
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


                } else {
                    // The file can exist without a "user" key, for example when it holds other
                    // keys only. That case is sent to login as well.
                    if (getSharedPreferences("udata", MODE_PRIVATE).getString("user", null) != null) {
                        Fragment fragment = new MyAnimeFragment();
                        fragmentTransaction.replace(R.id.main_fragment, fragment);
                    } else {
                        LoginButton loginButton = findViewById(R.id.login_button);
                        loginButton.performClick();
                    }
                }
                break;

            case R.id.home:

                Fragment fragment = new HomeFragment();
                fragmentTransaction.replace(R.id.main_fragment, fragment);
                break;

            case R.id.exit:
                // finish() does not stop the code below, so the empty transaction is still
                // committed and the drawer closed.
                finish();
                break;

        }
        fragmentTransaction.commit();
        // The drawer is closed after every selection, whichever branch ran.
        drawerLayout.closeDrawer(Gravity.START);
        // Returning false tells NavigationView not to mark the item as selected.
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Result", "" + requestCode + resultCode);
        // 555 is a custom result code. Its data must be non-null and carry a "name" extra. It
        // reopens the drawer and enables the home button, which onBackPressed disables again when
        // it closes the drawer.
        if (resultCode == 555) {

            String name = data.getStringExtra("name");
            Log.e("Result", name);
            getSupportActionBar().setHomeButtonEnabled(true);
            drawerLayout.openDrawer(Gravity.START);

        } else {

            // Every other result goes to the Facebook CallbackManager. This is how LoginButton
            // results reach the callback registered in onCreate.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onDestroy() {
        // Releases the ad and the Realm instance opened in onCreate before the framework's own
        // teardown.
        interstitialAd.destroy();
        realm.close();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {

        // Back closes an open drawer first. Only with the drawer closed does it fall through to
        // the default back behaviour.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            getSupportActionBar().setHomeButtonEnabled(false);
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
}
