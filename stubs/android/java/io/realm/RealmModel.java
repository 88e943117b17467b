// Stand-in for Realm's RealmModel marker interface used by this app.
package io.realm;

public interface RealmModel {
}
