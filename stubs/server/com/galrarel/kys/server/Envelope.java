// Stand-in for the app's server: the answer envelope {"c": code, "m": message, "d": data} that the app's models read.
package com.galrarel.kys.server;

import java.util.LinkedHashMap;

/** An answer in the server's envelope; with(...) adds the extra keys some models read (maxPage, version ...). */
public class Envelope extends LinkedHashMap<String, Object> {

    public static final int OK = 2000000;
    public static final int NOT_LOGGED_IN = 2000001;
    /** A refusal (wrong password, bad value ...): any code but OK; the app shows "m". */
    public static final int FAILED = 2000002;

    public static Envelope of(int c, String m, Object d) {
        Envelope e = new Envelope();
        e.put("c", c);
        e.put("m", m);
        e.put("d", d);
        return e;
    }

    public static Envelope ok(Object d) {
        return of(OK, "ok", d);
    }

    public static Envelope fail(String m) {
        return of(FAILED, m, null);
    }

    public Envelope with(String key, Object value) {
        put(key, value);
        return this;
    }
}
