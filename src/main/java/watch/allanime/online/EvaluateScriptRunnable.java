/*
 * Runs the page's scriptSource in its WebView, if one is set. The EvaluateScriptCallback then
 * parses the result or reschedules through the same handler.
 */
package watch.allanime.online;

import android.os.Handler;
import android.webkit.WebView;

public class EvaluateScriptRunnable implements Runnable {
    public final PageWebViewClient client;
    public final Handler handler;
    public EvaluateScriptRunnable(PageWebViewClient client, Handler handler) {
        this.client = client;
        this.handler = handler;
    }
    @Override
    public void run() {
        WebView webView = client.page.webView;
        if (webView != null) {
            webView.evaluateJavascript(client.page.scriptSource, new EvaluateScriptCallback(this));
        }
    }
}
