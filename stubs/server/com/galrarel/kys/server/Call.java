// Stand-in for the app's server: one request as a handler sees it (query, form, multipart parts, session user).
package com.galrarel.kys.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call {

    /** One part of a multipart body: a field (filename null) or a file. */
    public static class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private final AppServer server;
    private final String method;
    private final String path;
    private final Map<String, String> query = new LinkedHashMap<>();
    private final Map<String, String> form = new LinkedHashMap<>();
    private final List<Part> parts = new ArrayList<>();
    private final Map<String, String> cookies = new LinkedHashMap<>();
    private final Map<String, List<String>> answerHeaders = new LinkedHashMap<>();
    private final byte[] body;
    private User user;

    Call(AppServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getRawPath();
        decode(exchange.getRequestURI().getRawQuery(), query);
        try (InputStream in = exchange.getRequestBody()) {
            this.body = in.readAllBytes();
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body, StandardCharsets.UTF_8), form);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String c : header.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
    }

    public AppServer server() {
        return server;
    }

    /** "GET" or "POST" */
    public String method() {
        return method;
    }

    /** the path asked, with its leading slash, e.g. "/get/user/basic" */
    public String path() {
        return path;
    }

    /** The logged-in user of this call's session, or null. */
    public User user() {
        return user;
    }

    void setUser(User user) {
        this.user = user;
    }

    /** A query, form or multipart text field; null when absent. */
    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        Part part = part(name);
        return part == null || part.filename != null ? null : part.text();
    }

    public String param(String name, String otherwise) {
        String v = param(name);
        return v == null || v.isEmpty() ? otherwise : v;
    }

    public int intParam(String name, int otherwise) {
        String v = param(name);
        return v == null || v.isEmpty() ? otherwise : (int) Double.parseDouble(v);
    }

    public float floatParam(String name, float otherwise) {
        String v = param(name);
        return v == null || v.isEmpty() ? otherwise : Float.parseFloat(v);
    }

    public Map<String, String> query() {
        return query;
    }

    /** the url-encoded form fields, in order (a copy, fit to keep as a row) */
    public Map<String, String> form() {
        return new LinkedHashMap<>(form);
    }

    public List<Part> parts() {
        return parts;
    }

    public Part part(String name) {
        for (Part part : parts) {
            if (part.name.equals(name)) {
                return part;
            }
        }
        return null;
    }

    public byte[] body() {
        return body;
    }

    public String cookie(String name) {
        return cookies.get(name);
    }

    /** Adds a header to the answer (e.g. Set-Cookie). */
    public void header(String name, String value) {
        answerHeaders.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    Map<String, List<String>> answerHeaders() {
        return answerHeaders;
    }

    private static void decode(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            byte[] chunk = Arrays.copyOfRange(body, start + 2, next - 2); // after CRLF, before CRLF
            int headEnd = indexOf(chunk, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            String head = new String(chunk, 0, Math.max(headEnd, 0), StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(chunk, headEnd + 4, chunk.length);
            String name = headerValue(head, "name");
            String filename = headerValue(head, "filename");
            String type = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            // Retrofit's Gson converter sends a String @Part as a JSON string: keep its text
            if (filename == null && type != null && type.contains("json") && content.length > 1 && content[0] == '"') {
                content = AppServer.GSON.fromJson(new String(content, StandardCharsets.UTF_8), String.class)
                        .getBytes(StandardCharsets.UTF_8);
            }
            parts.add(new Part(name, filename, type, content));
            at = next;
        }
    }

    private static String headerValue(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
