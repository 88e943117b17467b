package app.ui;

import androidx.lifecycle.Observer;

import io.realm.Realm;

public class DialogResultCallback implements Realm.Transaction {


    public DialogResultCallback(Observer dialogListener){

    }

    @Override
    public void execute(Realm source) {
        source.deleteAll();
    }
}
