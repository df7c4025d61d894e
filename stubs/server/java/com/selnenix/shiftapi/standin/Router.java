/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * Maps "METHOD /path" to a handler. Paths compare case-insensitively (the app sends both
 * /api/Mobile and /api/mobile). A path ending in "/{}" takes one trailing segment as the path
 * parameter. Routes marked authorized need "Bearer &lt;valid access token&gt;", else 401.
 */
final class Router {

    interface Endpoint {
        MockResponse handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final String path;
        final boolean withParam;
        final boolean authorized;
        final Endpoint endpoint;

        Route(String method, String path, boolean authorized, Endpoint endpoint) {
            this.method = method;
            this.withParam = path.endsWith("/{}");
            this.path = (withParam ? path.substring(0, path.length() - 3) : path).toLowerCase();
            this.authorized = authorized;
            this.endpoint = endpoint;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** Registers an endpoint that needs a valid bearer token. */
    void auth(String method, String path, Endpoint endpoint) {
        routes.add(new Route(method, path, true, endpoint));
    }

    /** Registers an endpoint that the app calls without a token. */
    void open(String method, String path, Endpoint endpoint) {
        routes.add(new Route(method, path, false, endpoint));
    }

    MockResponse dispatch(Req req, StandInStore store) throws Exception {
        String path = req.path.toLowerCase();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        boolean pathKnown = false;
        for (Route route : routes) {
            String param = null;
            if (route.withParam) {
                if (!path.startsWith(route.path + "/")) continue;
                param = req.path.substring(route.path.length() + 1);
                if (param.isEmpty() || param.contains("/")) continue;
            } else if (!path.equals(route.path)) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(req.method)) continue;
            req.pathParam = param;
            req.session = store.sessionForAuthorization(req.authorization);
            if (route.authorized && req.session == null) {
                return Http.oauthError(401, "invalid_token", "Authorization has been denied for this request.");
            }
            return route.endpoint.handle(req);
        }
        return pathKnown ? Http.status(405) : Http.notFound("Endpoint " + req.method + " " + req.path);
    }
}
