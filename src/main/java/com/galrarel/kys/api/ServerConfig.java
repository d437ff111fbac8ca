package com.galrarel.kys.api;

/**
 * The server's address: the one setting that every URL of the app takes its host from.
 * Unset, each URL keeps the host that the code gives; set (system property "kys.server",
 * e.g. "http://127.0.0.1:8080"), each URL keeps its path and goes to that server.
 */
public final class ServerConfig {

    public static final String PROPERTY = "kys.server";

    private ServerConfig() {
    }

    public static String url(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + path;
    }
}
