// Stand-in for the scene web server: the scene main pages, the service pages and their images that
// geek/ui's web screens and the scene notification load. Pages and images come from
// stubs/server-data/geek_ui/, by the request's path; the query string is ignored.
package com.lorleza.stubs.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class SceneRoutes implements StubServer.Route {
    private static final File DATA = new File("stubs/server-data/geek_ui");

    @Override
    public StubServer.Response answer(StubServer.Request request) throws IOException {
        String path = request.path;
        if (!"GET".equals(request.method) || !(path.startsWith("/scene/") || path.startsWith("/service/"))
                || path.contains("..")) {
            return null;
        }
        File file = new File(DATA, path.substring(1));
        if (!file.isFile()) {
            return null;
        }
        String type = path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
        return new StubServer.Response(200, type, Files.readAllBytes(file.toPath()));
    }
}
