package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import core.text.builder.util.PathBuilder;

import watch.allanime.online.Splashscreen$UpdateDialogListener;

public class MarketClickListener implements DialogInterface.OnClickListener {

    public final Splashscreen$UpdateDialogListener host;

    public MarketClickListener(Splashscreen$UpdateDialogListener host){
        this.host = host;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        final String appPackageName = host.this$0.getPackageName();
        host.this$0.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PathBuilder.create("market://details?id=").append(appPackageName).toString())));
        dialogInterface.cancel();
    }
}
