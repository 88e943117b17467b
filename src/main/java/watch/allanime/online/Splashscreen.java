/*
 * Waits for an AppConfig from AppConfigViewModel. For code 0 it stores the ad IDs, the store link
 * and the URL set, then either opens MainActivity, blocks with an update dialog, or shows the
 * config's message. Any other code shows an indefinite error snackbar, and the splash stays on
 * screen.
 */
package watch.allanime.online;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import app.download.episodes.AppConfig;
import app.account.AppConfigViewModel;
import app.ui.MarketClickListener;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.snackbar.Snackbar;

import java.util.Set;

public class Splashscreen extends AppCompatActivity {

    public AppConfigViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        viewModel = ViewModelProviders.of(this).get(AppConfigViewModel.class);
        viewModel.getConfig().observe(this, new Observer<AppConfig>() {
            @Override
            public void onChanged(AppConfig config) {
                // config is dereferenced directly, so the observer needs a non-null value. Code 0
                // is the only success case.
                if (config.code == 0) {
                    String facebookAdId = config.facebookAdId;
                    // Each value goes into its own preferences file, named the same as its key.
                    // For example, file "Facebookad" holds key "Facebookad".
                    SharedPreferences.Editor facebookAdEditor = getSharedPreferences("Facebookad", MODE_PRIVATE).edit();
                    facebookAdEditor.putString("Facebookad", facebookAdId);
                    facebookAdEditor.apply();
                    String startAppAdId = config.startAppAdId;
                    SharedPreferences.Editor startAppAdEditor = getSharedPreferences("StartAppad", MODE_PRIVATE).edit();
                    startAppAdEditor.putString("StartAppad", startAppAdId);
                    startAppAdEditor.apply();
                    String googlePlayLink = config.googlePlayLink;
                    SharedPreferences.Editor googlePlayEditor = getSharedPreferences("GooglePlay", MODE_PRIVATE).edit();
                    googlePlayEditor.putString("GooglePlay", googlePlayLink);
                    googlePlayEditor.apply();

                    //url
                    Set<String> urls = config.urls;
                    SharedPreferences.Editor urlEditor = getSharedPreferences("url", MODE_PRIVATE).edit();
                    urlEditor.putStringSet("urls", urls);
                    urlEditor.apply();

                    //checkversions
                    int currentVersion = config.currentVersion;
                    int latestVersion = config.latestVersion;
                    String updateVersion = config.updateVersion;
                    // Equal versions open MainActivity. For example, current 5 and latest 5
                    // continue. Current 4 and latest 5 show the update dialog. Latest 0 with any
                    // other current shows config.message. Because equality is checked first, 0 and
                    // 0 continue.
                    if (currentVersion == latestVersion) {
                        Intent intent =
                                new Intent(Splashscreen.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the splash from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    } else if (latestVersion != 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Splashscreen.this, R.style.MyDialogTheme));
                        builder.setTitle("Alert");

                        builder.setMessage("Please update to latest version " + updateVersion + " to continue");
                        // The dialog cannot be cancelled and its only button goes to
                        // MarketClickListener, so this path never reaches MainActivity.
                        builder.setCancelable(false);
                        builder.setPositiveButton("Update", new MarketClickListener(Splashscreen.this));
                        builder.show();
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), config.message, Snackbar.LENGTH_INDEFINITE)
                                .show();
                    }
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Something went wrong. Please try again later!", Snackbar.LENGTH_INDEFINITE)
                            .show();
                }
            }
        });
    }
}
