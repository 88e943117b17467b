package app.ui;

import androidx.lifecycle.Observer;

import io.realm.Realm;

public class ActivityResultCallback implements Realm.Transaction {

    public ActivityResultCallback(Observer dialogListener){

    }

    @Override
    public void execute(Realm source) {
        source.deleteAll();
    }
}
