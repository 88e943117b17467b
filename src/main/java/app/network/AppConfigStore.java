/*
 * Holds an API handle and the last raw config body, which AppConfigCallback writes.
 */
package app.network;

import app.api.AnimeApi;

public class AppConfigStore {
    public AnimeApi api;

    public String response = null;
}
