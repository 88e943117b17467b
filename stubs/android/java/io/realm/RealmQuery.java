// Stand-in for Realm's RealmQuery used by this app; in-memory, only the members the app calls.
package io.realm;

public class RealmQuery<E extends RealmModel> {
    private final Class<E> clazz;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /** Returns a snapshot of every stored object of the queried class. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(Realm.snapshot(clazz));
    }
}
