package app.ui;

import d.a.n;

import watch.allanime.online.AnimeInfoPage$DialogListener;

public class DialogResultCallback implements n.a_2 {


    public DialogResultCallback(AnimeInfoPage$DialogListener dialogListener){

    }

    @Override
    public void a(n source) {
        source.l();
    }
}
