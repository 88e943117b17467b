/*
 * Client for the page's hidden WebView. Each loaded resource whose URL contains "episode"
 * schedules a script poll 2000 ms later and stores it as page.pollRunnable, so polls repeat until
 * server markup appears.
 */
package watch.allanime.online;

import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PageWebViewClient extends WebViewClient {
    public final AnimeInfoPage page;
    public PageWebViewClient(AnimeInfoPage activity) {
        this.page = activity;
    }
    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Log.e("Loaddata",url);
        if (url.contains("episode")) {

            // Each match creates its own Handler on the calling thread and its own runnable, so
            // several such resources start several poll chains.
            Handler handler = new Handler();
            handler.postDelayed((page.pollRunnable =
                    new EvaluateScriptRunnable(this, handler)), 2000);


        }
    }

    @Override
    public void onPageFinished (WebView view, String url) {
        super.onPageFinished(view, url);


    }
}
