/*
 * Opens the MLoading screen for one server link when its button is tapped. onClick sends the link
 * at the stored position as "videolink" and the position as "spos", and starts the screen for a
 * result with request code 89. The adapter's context must be an AnimeInfoPage, or the cast throws
 * ClassCastException.
 */
package app.download.episodes;

import android.content.Intent;
import android.view.View;

import watch.allanime.online.AnimeInfoPage;
import watch.allanime.online.MLoading;

public class ServerClickListener implements View.OnClickListener {
    public final ServerListAdapter adapter;
    public final int position;

    public ServerClickListener(ServerListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, MLoading.class);
        intent.putExtra("videolink", adapter.links.get(position));
        intent.putExtra("spos", position);
        ((AnimeInfoPage) adapter.context).startActivityForResult(intent, 89);
    }
}
