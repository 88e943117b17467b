/*
 * Receives each poll's script result, a JSON-encoded string. If it contains "widget servers", it
 * is unescaped and handed to parseServers; otherwise the page's poll runnable is posted again
 * after 2000 ms.
 */
package watch.allanime.online;

import android.webkit.ValueCallback;

public class EvaluateScriptCallback implements ValueCallback {
    public final EvaluateScriptRunnable runnable;
    public EvaluateScriptCallback(EvaluateScriptRunnable runnable) {
        this.runnable = runnable;
    }
    @Override
    public void onReceiveValue(Object obj) {
        String value = (String)obj;
        if (value.contains("widget servers")) {
            // Turns the escaped "<" back into "<", removes newline escapes and backslashes, then
            // strips the surrounding quotes.
            value = value.replace("\\u003C","<").replace("\\n","").replace("\\","");
            String html = value.substring(1, value.lastIndexOf("\""));
            runnable.client.page.parseServers(html);
        } else {
            runnable.handler.postDelayed(runnable.client.page.pollRunnable, 2000);
        }
    }
}
