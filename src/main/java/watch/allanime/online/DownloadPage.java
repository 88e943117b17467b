package watch.allanime.online;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows an episode's download page, the "url" extra, in a WebView, under the "title" extra.
 */
public class DownloadPage extends AppCompatActivity {
    /**
     * Static, so EpisodeAdapter can reset it before each launch.
     */
    public static int adLoadCount = 0;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloadpage);
        setTitle(getIntent().getStringExtra("title"));
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
