package app.ui;

import d.a.n;

import watch.allanime.online.MainActivity$DialogListener;

public class ActivityResultCallback implements n.a_2 {

    public ActivityResultCallback(MainActivity$DialogListener dialogListener){

    }

    @Override
    public void a(n source) {
        source.l();
    }
}
