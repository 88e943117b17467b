/*
 * Closes the static EpisodeAdapter.serverDialog on click; the task given to the constructor is
 * ignored.
 */
package app.download.episodes;

import android.view.View;

public class DismissClickListener implements View.OnClickListener{
    public DismissClickListener(EpisodeAdapter.FetchLinksTask task) {
    }

    @Override
    public void onClick(View v) {
        EpisodeAdapter.serverDialog.dismiss();

    }
}
