/*
 * Stands in for the Shift API server (which can't be had here); not part of the app.
 */
package com.selnenix.shiftapi.standin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pushes the real server sends through the notification hub. Here a push is recorded in the
 * store and, when the app runs in the same process, handed to the app's notification stack with
 * NotificationsManager.deliver(Context, Bundle); the Bundle keys are those the app's
 * core.notifications.Push reads (type, rideId, customerId, roleId, title, message). Everything is
 * looked up by reflection, so the stand-in also works without the app.
 */
final class Push {

    static final String TYPE_ROUTE_CHANGE = "RouteChange";

    private Push() {
    }

    static final class Sender {

        private final StandInStore store;
        private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "shift-api-stand-in-push");
            t.setDaemon(true);
            return t;
        });

        Sender(StandInStore store) {
            this.store = store;
        }

        /**
         * Records the push and delivers it to the app off the server thread (so the app's handler
         * may call the stand-in again without waiting on the request being answered).
         */
        void send(String type, long rideId, int customerId, int roleId, String title, String message, String recipients) {
            Map<String, String> push = new LinkedHashMap<>();
            push.put("type", type);
            push.put("rideId", String.valueOf(rideId));
            push.put("customerId", String.valueOf(customerId));
            if (roleId != 0) push.put("roleId", String.valueOf(roleId));
            push.put("title", title);
            push.put("message", message);
            synchronized (store) {
                Map<String, String> recorded = new LinkedHashMap<>(push);
                recorded.put("recipients", recipients);
                store.pushes.add(recorded);
            }
            executor.execute(() -> deliver(push));
        }

        private static void deliver(Map<String, String> push) {
            try {
                Class<?> app = Class.forName("com.selnenix.shiftapp.view.ShiftApplication");
                Object context = app.getMethod("getAppContext").invoke(null);
                if (context == null) return;
                Class<?> bundleClass = Class.forName("android.os.Bundle");
                Object bundle = bundleClass.getConstructor().newInstance();
                Method putString = bundleClass.getMethod("putString", String.class, String.class);
                for (Map.Entry<String, String> e : push.entrySet()) putString.invoke(bundle, e.getKey(), e.getValue());
                Class<?> manager = Class.forName("com.microsoft.windowsazure.notifications.NotificationsManager");
                Method deliver = manager.getMethod("deliver", Class.forName("android.content.Context"), bundleClass);
                deliver.invoke(null, context, bundle);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // No app (or no notification stack) in this process: the push stays recorded only.
            } catch (java.lang.reflect.InvocationTargetException e) {
                if (!(e.getCause() instanceof NullPointerException)) {
                    System.err.println("Shift API stand-in: push delivery failed: " + e.getCause());
                }
                // A NullPointerException: the app object is not created yet, so there is no one to tell.
            } catch (Exception e) {
                System.err.println("Shift API stand-in: push delivery failed: " + e);
            }
        }
    }
}
