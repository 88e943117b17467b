/*
 * Handles a tap on a quality button. When both storage permissions are held, it copies the episode
 * name and the tapped row's URL into QualityAdapter fields, then starts the adapter's
 * CheckLimitTask with the stored user id. The adapter's tasks read those fields later, so they
 * must be set before the task starts. Without the permissions, the tap only requests them.
 */
package app.download.episodes;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import watch.allanime.online.AnimeInfoPage;

public class DownloadClickListener implements View.OnClickListener {
    public final QualityAdapter adapter;
    /**
     * Row index fixed when onBindViewHolder builds the listener; it indexes qualities at click
     * time.
     */
    public final int position;

    @Override
    public void onClick(View v) {
        // Both storage permissions must be granted. Otherwise the click only asks for them and
        // nothing is downloaded.
        if(ContextCompat.checkSelfPermission(adapter.context,
                Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
                &&ContextCompat.checkSelfPermission(adapter.context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
            adapter.downloadTitle=adapter.episodeName;
            // An empty name falls back to "Episode", which becomes the saved file name
            // "Episode.mp4". episodeName must not be null here.
            if(adapter.downloadTitle.length()==0) {
                adapter.downloadTitle = "Episode";
            }

            // If the udata prefs file is not on disk, or it holds no "user" entry, the tap ends
            // here and shows no message.
            File f = new File(adapter.context.getApplicationInfo().dataDir + "/shared_prefs/udata.xml");
            if(f.exists()) {
                SharedPreferences preferences = adapter.context.getSharedPreferences("udata", Context.MODE_PRIVATE);
                String userId = preferences.getString("user", null);
                if(userId!=null) {
                    adapter.downloadUrl=adapter.qualities.get(position);
                    adapter.new CheckLimitTask().execute(new String[]{userId});
                }
            }
        }
        else
        {
            // The context is cast to AnimeInfoPage, so the adapter must have been built with that
            // activity. The request code is 1.
            ActivityCompat.requestPermissions((AnimeInfoPage)adapter.context,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
    }

    public DownloadClickListener(QualityAdapter adapter, int position) {
        this.adapter=adapter;
        this.position=position;
    }
}
