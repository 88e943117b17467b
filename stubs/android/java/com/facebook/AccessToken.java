// Stand-in for the Facebook SDK's AccessToken used by this app; holds the profile it was made for,
// only the members the app calls. There is no current token unless a caller sets one.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String userId;
    private final String firstName;
    private final String lastName;
    private final String email;

    /**
     * A token for the given profile; {@code email} may be null (not shared), and a null
     * {@code userId} makes a token that Graph refuses, as an expired or revoked one.
     */
    public AccessToken(String userId, String firstName, String lastName, String email) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    String getFirstName() {
        return firstName;
    }

    String getLastName() {
        return lastName;
    }

    String getEmail() {
        return email;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
