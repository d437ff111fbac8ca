// Stand-in for the app's server: an answer sent as is (a page, a file, JSON not in the envelope).
package com.galrarel.kys.server;

import java.nio.charset.StandardCharsets;

public class Raw {

    final int status;
    final String contentType;
    final byte[] body;

    public Raw(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Raw html(String html) {
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** JSON text as is (e.g. a model that is not in the {c, m, d} envelope); objects: json(AppServer.GSON.toJson(o)). */
    public static Raw json(String json) {
        return new Raw(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
