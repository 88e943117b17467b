package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import core.text.builder.util.PathBuilder;

import watch.allanime.online.Splashscreen;

public class MarketClickListener implements DialogInterface.OnClickListener {

    public final Splashscreen host;

    public MarketClickListener(Splashscreen host){
        this.host = host;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // The package name is read from the running app, so the link always follows the installed
        // app's id.
        final String appPackageName = host.getPackageName();
        host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PathBuilder.create("market://details?id=").append(appPackageName).toString())));
        dialogInterface.cancel();
    }
}
