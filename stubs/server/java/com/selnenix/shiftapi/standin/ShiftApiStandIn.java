/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A small working replacement of the Shift API server, run in-process on a loopback port. It
 * answers the endpoints of the app's iShiftApiService from a {@link StandInStore} seeded from
 * /shift_api_seed.json; writes change the store so later reads show them.
 *
 * <pre>
 * ShiftApiStandIn api = ShiftApiStandIn.start();
 * String baseUrl = api.baseUrl();     // "http://127.0.0.1:PORT/"-style, ends with "/"
 * StandInStore store = api.store();   // seed data, what the app wrote, expireAccessTokens()
 * api.shutdown();
 * </pre>
 */
public final class ShiftApiStandIn {

    private final MockWebServer server = new MockWebServer();
    private final StandInStore store;
    private final Router router = new Router();

    private ShiftApiStandIn(StandInStore store) {
        this.store = store;
        Push.Sender pushes = new Push.Sender(store);
        AccountHandlers.register(router, store);
        RideHandlers.register(router, store);
        ChangeHandlers.register(router, store, pushes);
        Reservations.register(router, store);
        KitchenHandlers.register(router, store);
        MiscHandlers.register(router, store, pushes);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
    }

    /** Starts a stand-in with the seed data on a free loopback port. */
    public static ShiftApiStandIn start() {
        return start(StandInStore.fromSeed());
    }

    /** Starts a stand-in serving the given store. */
    public static ShiftApiStandIn start(StandInStore store) {
        ShiftApiStandIn standIn = new ShiftApiStandIn(store);
        try {
            standIn.server.start(InetAddress.getLoopbackAddress(), 0);
        } catch (IOException e) {
            throw new IllegalStateException("The Shift API stand-in could not start", e);
        }
        return standIn;
    }

    /**
     * The base URL for the app's Retrofit client, ending with "/". The host is the loopback
     * address itself (not "localhost"), so no name lookup can pick another address.
     */
    public String baseUrl() {
        return server.url("/").newBuilder().host(InetAddress.getLoopbackAddress().getHostAddress()).build().toString();
    }

    public StandInStore store() {
        return store;
    }

    public void shutdown() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
            // already down
        }
    }

    private MockResponse handle(RecordedRequest request) {
        try {
            Req req = new Req(request);
            synchronized (store) {
                if (store.failingPaths.contains(req.path.toLowerCase())) throw new IllegalStateException("Failing " + req.path);
                return router.dispatch(req, store);
            }
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            return Http.compositeError(500, "500", "Stand-in error: " + trace);
        }
    }
}
