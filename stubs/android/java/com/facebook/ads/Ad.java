// Stand-in for Facebook Audience Network's Ad interface used by this app.
package com.facebook.ads;

public interface Ad {
}
