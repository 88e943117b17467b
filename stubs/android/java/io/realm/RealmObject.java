// Stand-in for Realm's RealmObject used by this app; in-memory, only the members the app calls.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** Removes this object from the shared in-memory store. */
    public void deleteFromRealm() {
        Realm.remove(this);
    }
}
