/*
 * Realm transaction that deletes every stored object from the Realm it executes on.
 */
package app.ui;

import androidx.lifecycle.Observer;

import io.realm.Realm;

public class DeleteAllTransaction implements Realm.Transaction {

    public DeleteAllTransaction(Observer observer){

    }

    @Override
    public void execute(Realm source) {
        source.deleteAll();
    }
}
