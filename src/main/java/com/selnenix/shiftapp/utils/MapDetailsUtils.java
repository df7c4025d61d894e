/*
 * Map helpers cover several jobs: route and distance lookups through the Google Directions and
 * Distance Matrix web services, rules for who sees whom on a ride map, camera moves and marker
 * icon rendering. getWayRoute and getDistanceToAddress both build their request context with
 * getGeoContext, and on any failure they yield an empty list or null. ifShowWhoSeeWho decides from
 * the ride times whether locations are shown, and initIdForWhoSeeWho picks which participant ids,
 * each mapped to a role, the active user role may see. The marker helpers draw a drawable onto an
 * ARGB_8888 bitmap at its intrinsic size and wrap it as a BitmapDescriptor.
 */
package com.selnenix.shiftapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.DirectionsApi;
import com.google.maps.DirectionsApiRequest;
import com.google.maps.DistanceMatrixApi;
import com.google.maps.GeoApiContext;
import com.google.maps.android.PolyUtil;
import com.google.maps.model.DirectionsResult;
import com.google.maps.model.Distance;
import com.google.maps.model.DistanceMatrix;
import com.google.maps.model.TravelMode;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.ConnectionUtils;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.location.LocationServiceLastLocation;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.response.ride_details.Coordinates;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.Waypoint;
import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.view.ShiftApplication;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class MapDetailsUtils {

    private static final String TAG = "MapDetailsUtils";


    /**
     * Resolves the color resource to an int and uses a fixed line width of 8 pixels.
     */
    public static PolylineOptions drawPolyline(Context context, List<LatLng> polyline, int resColor) {
        return new PolylineOptions()
                .color(context.getResources().getColor(resColor)).width(8)
                .addAll(polyline);
    }

    /**
     * Returns the decoded overview polyline of the first driving route through all waypoints, in
     * their given order. An empty or null input, a failed request or a result with no routes all
     * give an empty list.
     */
    public static List<LatLng> getWayRoute(Context context, List<Waypoint> wayPoints) {
        if (wayPoints == null || wayPoints.isEmpty()) {
            return new ArrayList<>();
        }


        DirectionsResult res;
        try {
            // permitAll lets the blocking await below do network I/O on whatever thread calls
            // this, even the main thread, without StrictMode throwing.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // The first waypoint is the origin and the last is the destination.
            // optimizeWaypoints(false) keeps the list order instead of letting the service reorder
            // stops.
            DirectionsApiRequest directionsRequest = DirectionsApi.newRequest(getGeoContext(context))
                    .mode(TravelMode.DRIVING)
                    .origin(new com.google.maps.model.LatLng(wayPoints.get(0).getLatitude(),
                            wayPoints.get(0).getLongitude()).toString())
                    .destination(new com.google.maps.model.LatLng(wayPoints.get(wayPoints.size() - 1).getLatitude()
                            , wayPoints.get(wayPoints.size() - 1).getLongitude())).optimizeWaypoints(false);


            // Every waypoint, first and last included, is also passed as an intermediate point.
            // Those whose getStopover is false get a "via:" prefix so the route passes through
            // them without stopping. For example, A (stop), B (no stop), C gives "A", "via:B",
            // "C".
            String[] waypoints = new String[wayPoints.size()];
            for (int i = 0; i < wayPoints.size(); i++) {
                waypoints[i] = String.format("%s%s", (!wayPoints.get(i).getStopover()) ? "via:" : "", new com.google.maps.model.LatLng(wayPoints.get(i).getLatitude(),
                        wayPoints.get(i).getLongitude()));
            }
            directionsRequest.waypoints(waypoints);
            res = directionsRequest.await();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are sent to the backend log with their message and stack trace before
            // falling back to an empty route.
            ShiftApplication.get(context).getBackendManager().logToServer(TAG, String.format("getWayRoute -> wayPoints empty error: %s %s", e.getMessage(), ConnectionUtils.getStackTraceOfError(e)));
            return new ArrayList<>();
        }

        // Only the first route is used; alternatives, if any, are ignored.
        if (res.routes.length > 0) {
            return PolyUtil.decode(res.routes[0].overviewPolyline.getEncodedPath());
        }
        return new ArrayList<>();

    }


    /**
     * Reports through the callback the shortest walking distance from the user's last known
     * location to destination. The callback receives null when no location is available, the
     * request throws, or no element has a distance. Each path shown calls it exactly once, from
     * inside the location callback.
     */
    public static void getDistanceToAddress(Context context, com.google.maps.model.LatLng destination, @Nonnull iOnFinishGetDistance onFinishGetDistance) {
        LocationServiceLastLocation.getInstance().getUserLastLocationOnce(context, location -> {
            if (location == null) {
                onFinishGetDistance.finishGetDistance(null);
                return;
            }
            Distance shortestDistance;
            DistanceMatrix distanceMatrix;
            try {
                distanceMatrix = DistanceMatrixApi.newRequest(getGeoContext(context))
                        .mode(TravelMode.WALKING)
                        .origins(new com.google.maps.model.LatLng(location.getLatitude(), location.getLongitude()))
                        .destinations(destination)
                        .await();
                // Long.MAX_VALUE marks that no distance has been found yet. If it is still there
                // after the scan, null is reported instead of a fake distance.
                shortestDistance = new Distance();
                shortestDistance.inMeters = Long.MAX_VALUE;

                // Scans every row and element and keeps the smallest non-null distance. With one
                // origin and one destination this is normally a single element.
                for (int i = 0; i < distanceMatrix.rows.length; i++) {
                    for (int j = 0; j < distanceMatrix.rows[i].elements.length; j++) {
                        if (distanceMatrix.rows[i].elements[j].distance != null && distanceMatrix.rows[i].elements[j].distance.inMeters < shortestDistance.inMeters) {
                            shortestDistance = distanceMatrix.rows[i].elements[j].distance;
                        }
                    }
                }

                onFinishGetDistance.finishGetDistance(shortestDistance.inMeters == Long.MAX_VALUE ? null : shortestDistance);
            } catch (Exception e) {
                e.printStackTrace();
                onFinishGetDistance.finishGetDistance(null);
            }
        });
    }


    /**
     * True when the ride starts within 10 minutes (600000 ms) from now, or has started and either
     * has not ended or ended, or will end, within 15 minutes (900000 ms). For a ride from 10:00 to
     * 11:00: at 09:55 the start is 300000 ms away, so true. At 11:10 the end is 600000 ms away,
     * below 900000, so true. At 11:20 the gap is 1200000, so false.
     */
    public static boolean ifShowWhoSeeWho(DateTime startDate, DateTime endDate) {
        DateTime currentDate = DateTime.now(TimeZone.getDefault());

        // lteq makes sure the start is not in the past before the difference is compared, so a
        // past start cannot pass as a negative difference.
        if (currentDate.lteq(startDate) && startDate.getMilliseconds(TimeZone.getDefault()) - currentDate.getMilliseconds(TimeZone.getDefault()) < 600000) {
            return true;
        }

        // Absolute gap from the end, so the same 15-minute window counts before and after the end
        // time.
        long millisFromEnd = Math.abs(endDate.getMilliseconds(TimeZone.getDefault()) - currentDate.getMilliseconds(TimeZone.getDefault()));

        if (currentDate.gteq(startDate) && (currentDate.lteq(endDate) || (millisFromEnd < 900000))) {
            return true;
        }

        return false;
    }


    /**
     * Fills a map from participant item id to role with the entries the active role may see. Each
     * setter checks the single participant's type, so the result holds at most that participant
     * plus, when the driver/car setter runs, the key 0 for the car. No permission for the role
     * leaves the map empty.
     */
    public static HashMap<Integer, RoleType> initIdForWhoSeeWho(Context context, Participants participants) {
        RoleType selectedRole = RoleType.getByValue(SPManager.getInstance(context).getActiveRoleId());
        HashMap<Integer, RoleType> permittedId = new HashMap<>();

        // Driver sees the accompanying person and passengers. Accompany sees car, driver and
        // passengers. Passenger sees accompanying person, car and driver, and sees passengers too
        // only with sub-customers. Any other role sees all of them only when it counts as a
        // manager role.
        switch (selectedRole) {
            case Driver:
                setAccId(participants, permittedId);
                setPassengerId(participants, permittedId);
                break;
            case Accompany:
                setDriverAndCarId(participants, permittedId);
                setPassengerId(participants, permittedId);
                break;
            case Passenger:
                UserInfo userInfo = SPManager.getInstance(context).getUserInfo();
                // Needs both a non-empty children list and a non-empty parent customer list;
                // either one alone is not enough.
                boolean haveSubCustomer = (userInfo.getChildren() != null &&
                        !userInfo.getChildren().isEmpty()) && (userInfo.getParentInfo().getParentCustomers() != null &&
                        !userInfo.getParentInfo().getParentCustomers().isEmpty());
                if (haveSubCustomer) {
                    setAccId(participants, permittedId);
                    setDriverAndCarId(participants, permittedId);
                    setPassengerId(participants, permittedId);
                } else {
                    setAccId(participants, permittedId);
                    setDriverAndCarId(participants, permittedId);
                }
                break;
            default:
                if (Common.isRoleTypeAsManager(context)) {
                    setAccId(participants, permittedId);
                    setDriverAndCarId(participants, permittedId);
                    setPassengerId(participants, permittedId);
                }
                break;
        }

        return permittedId;

    }

    /**
     * Key 0 is kept for the car and added only once. Real participant ids must be positive to be
     * added, so they never collide with it.
     */
    private static void setDriverAndCarId(Participants participants, HashMap<Integer, RoleType> permittedId) {
        if (!permittedId.containsKey(0)) {
            permittedId.put(0, RoleType.Car);
        }

        // Adds the participant only when its type is the driver type and its id is positive.
        int driverId = participants.getItemId();
        if (driverId > 0 && participants.getType() == Common.RideParticipantType.Driver.getKey()) {
            permittedId.put(driverId, RoleType.Driver);
        }
    }

    /**
     * Same check as for the driver, but for the passenger type.
     */
    private static void setPassengerId(Participants participants, HashMap<Integer, RoleType> permittedId) {
        int passengerId = participants.getItemId();
        if (passengerId > 0 && participants.getType() == Common.RideParticipantType.Passenger.getKey()) {
            permittedId.put(passengerId, RoleType.Passenger);
        }
    }

    /**
     * Same check again, for the accompanying type.
     */
    private static void setAccId(Participants participants, HashMap<Integer, RoleType> permittedId) {
        int accId = participants.getItemId();
        if (accId > 0 && participants.getType() == Common.RideParticipantType.Accompany.getKey()) {
            permittedId.put(accId, RoleType.Accompany);
        }
    }


    /**
     * Builds a new context on each call, with the API key from resources, at most 3 queries per
     * second and 1-second connect, read and write timeouts, so slow responses fail fast into the
     * callers' fallbacks.
     */
    public static GeoApiContext getGeoContext(Context context) {
        return new GeoApiContext()
                .setQueryRateLimit(3)
                .setApiKey(context.getString(R.string.google_api_key))
                .setConnectTimeout(1, TimeUnit.SECONDS)
                .setReadTimeout(1, TimeUnit.SECONDS)
                .setWriteTimeout(1, TimeUnit.SECONDS);
    }

    /**
     * context must be an Activity, because of the cast. With no known location the camera stays
     * where it is.
     */
    public static void setCameraToMyLocation(Context context, float zoomValue, GoogleMap googleMap) {
        LocationServiceLastLocation.getInstance().getUserLastLocationOnce((Activity) context, (location) -> {
            if (location != null) {
                MapDetailsUtils.animateCameraToLocation(location, googleMap, zoomValue);
            }
        });
    }


    /**
     * Positions the marker at the participant's coordinates and uses their name as the title.
     */
    public static MarkerOptions getMarkerOptions(Participants participants, BitmapDescriptor bitmapDescriptor, float zIndex) {
        return new MarkerOptions()
                .position(new LatLng(participants.getLat(), participants.getLng()))
                .title(participants.getName())
                .zIndex(zIndex)
                .icon(bitmapDescriptor);
    }

    /**
     * The marker title is the hour and minute of the point's located time, so path markers show
     * when each point was recorded.
     */
    public static MarkerOptions getMarkerOptionsForPath(Coordinates coordinates, BitmapDescriptor bitmapDescriptor, float zIndex) {
        return new MarkerOptions()
                .position(new LatLng(coordinates.getLatitude(), coordinates.getLongitude()))
                .title(DateTimeUtils.getHourAndMinuteFromDateWithTimeZone(coordinates.getLocatedAt()))
                .zIndex(zIndex)
                .icon(bitmapDescriptor);
    }

    /**
     * Does nothing on a null map, so a map that is not ready yet can be passed safely.
     */
    private static void animateCameraToLocation(Location myLocation, GoogleMap googleMap, float zoomValue) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()))
                .zoom(zoomValue).build();

        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Fits the camera around all markers plus the optional start and end points. With no points at
     * all, build throws IllegalStateException and the camera is left alone.
     */
    public static void setCameraToMarkers(ArrayList<LatLng> markerList, LatLng start, LatLng end, GoogleMap googleMap) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : markerList) {
            builder.include(latLng);
        }
        if (start != null) {
            builder.include(start);
        }
        if (end != null) {
            builder.include(end);
        }

        LatLngBounds bounds;
        try {
            bounds = builder.build();
        } catch (IllegalStateException e) {
            return;
        }
        // This offset is in pixels, not dp, so it is the same size on every screen density.
        int padding = 150; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        // Waits for the map load callback, since a bounds update needs a laid-out map. Each call
        // sets a new callback on the map.
        googleMap.setOnMapLoadedCallback(() -> {
            if (googleMap != null)
                googleMap.animateCamera(cu);
        });
    }


    /**
     * Maps the role to its marker drawable and renders it at its intrinsic size. Roles without a
     * drawable give null.
     */
    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, RoleType roleType) {
        int res = 0;
        switch (roleType) {
            case Driver:
                res = R.drawable.ic_driver_map;
                break;
            case Accompany:
                res = R.drawable.ic_accom_map;
                break;
            case Passenger:
                // Below API 25 (N_MR1) a PNG is used instead of the vector drawable.
                res = Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ? R.drawable.png_passenger_map : R.drawable.ic_passenger_map;
                break;
            case Car:
                res = R.drawable.ic_bus_map;
                break;
        }

        if (res != 0) {
            Drawable vectorDrawable = ContextCompat.getDrawable(context, res);
            vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.draw(canvas);
            return BitmapDescriptorFactory.fromBitmap(bitmap);
        }
        return null;
    }

    /**
     * Renders any drawable resource to a marker icon. If the drawable cannot be loaded, the NPE is
     * caught and a blank 10x10 transparent bitmap is returned, so callers always get a descriptor.
     */
    public static BitmapDescriptor bitmapDescriptorFromVector(Context context, int drawableId) {
        try {
            Drawable vectorDrawable = ContextCompat.getDrawable(context, drawableId);
            Objects.requireNonNull(vectorDrawable).setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
            Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.draw(canvas);
            return BitmapDescriptorFactory.fromBitmap(bitmap);

        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        return BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
    }

    /**
     * Scales the station marker to 50x70 px and draws count in white, centered horizontally.
     */
    public static Bitmap getStationWithText(int count, Context context) {
        BitmapDrawable bitmapdraw = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.station_marker);
        Bitmap b = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(), 50, 70, false);
        // The scaled bitmap is copied as a mutable ARGB_8888 bitmap because a Canvas can only draw
        // on a mutable one.
        Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.white));
        paint.setTextSize(context.getResources().getDimension(R.dimen.textSize));

        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);
        // Stroke width defaults to 0, so x is 25, half of the 50 px width. Align CENTER centers
        // the text on that x.
        int x = (int) (canvas.getWidth() / 2 - paint.getStrokeWidth() / 2);
        // Integer height/4 gives 17 for 70 px. If the text size resolves to 30 px, y = (int)(17 +
        // 10) + 15 = 42, which is the text baseline.
        int y = (int) (canvas.getHeight() / 4 + paint.getTextSize() / 3) + 15;
        canvas.drawText(String.valueOf(count), x, y, paint);

        return bitmap;
    }

    /**
     * Tints the path marker drawable with the given color resource before rendering it at its
     * intrinsic size.
     */
    public static BitmapDescriptor pathMarker(Context context, int colorId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, R.drawable.tab_map_show_path_marker);
        vectorDrawable.setTint(ContextCompat.getColor(context, colorId));
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);

    }

}
