/*
 * Shows one ride on a Google MapView: the planned route with stop markers, the recorded car and
 * driver paths, live participant positions and arrows for the direction of travel. onCreateView
 * reads the ride, wires the controls, observes the shared ride details and starts both the map and
 * a 5-second polling loop. onMapReady stores the map, draws the route and asks the presenter for
 * recorded paths, which return through initMonitoredPathData; while the fragment is resumed,
 * single pushed points arrive through addMonitoredPath. Polled positions return through
 * showWhoSeeWho. The map field, the person-id table filled while drawing the route, and the path
 * lists kept in the activity's view model are shared by all these steps.
 */
package com.selnenix.shiftapp.modules.ride.details.fragment.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.ConnectionUtils;
import com.selnenix.shiftapp.general.LatLngInterpolator;
import com.selnenix.shiftapp.general.MarkerAnimation;
import com.selnenix.shiftapp.model.entities.iBaseRide;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.response.ride_details.Coordinates;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.Waypoint;
import com.selnenix.shiftapp.modules.monitoring.model.CoordinateSourceType;
import com.selnenix.shiftapp.modules.monitoring.model.MonitoredPaths;
import com.selnenix.shiftapp.modules.monitoring.model.SignalRMonitoredPaths;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.notify.EventService;
import com.selnenix.shiftapp.notify.impl.SignalRMonitoredService;
import com.selnenix.shiftapp.presenter.MapPresenter;
import com.selnenix.shiftapp.utils.HandlerUtils;
import com.selnenix.shiftapp.utils.MapDetailsUtils;
import com.selnenix.shiftapp.view.activities.view_model.RideDetailsViewModel;
import com.selnenix.shiftapp.view.fragments.BaseFragment;
import com.selnenix.shiftapp.view.mvpview.iMapMvpView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class MapDetailsFragment extends BaseFragment<MapPresenter> implements iMapMvpView, OnMapReadyCallback {
    /**
     * Null until onMapReady runs and again after finishMapFragment, so the drawing methods check
     * it before use.
     */
    private GoogleMap map;
    private iBaseRide ride;
    /**
     * Holds one marker per member id, so a later position for the same member moves the existing
     * marker instead of adding another.
     */
    private HashMap<Integer, Marker> markerListRole = new HashMap<>();
    /**
     * Member id to role, built from the participants in setDataToMap; its keys are the ids polled
     * for positions, and a member with no role here is never drawn.
     */
    private HashMap<Integer, RoleType> personIds = new HashMap<>();
    private ImageView myLocationIv;
    private Handler handler = new Handler();
    private RideDetailsViewModel viewModel;
    /**
     * Arrow markers drawn for the current zoom level, removed before the arrows are redrawn.
     */
    private List<Marker> listMarkersDirection = new ArrayList<>();
    /**
     * Whole zoom level the arrows were last drawn for; it is reset to 0 with each new view, so the
     * first camera idle at level 1 or above draws them.
     */
    private int lastCameraZoom;
    private ConstraintLayout mapKey;
    /**
     * Gate checked by the polling runnable; set by startCoordinates and cleared by
     * stopGetCoordinates.
     */
    private boolean startedCheckCoordinates;
    private SignalRMonitoredService signalRMonitoredService;
    private MapView mapView;

    /*******************************************************************************************
     |                                      Life Cycle                                          |
     ******************************************************************************************/
    public static MapDetailsFragment newInstance(iBaseRide ride) {
        MapDetailsFragment mapDetailsFragment = new MapDetailsFragment();
        Bundle args = new Bundle();
        // The ride travels as a Serializable under "RIDE" and is read back in onCreateView.
        args.putSerializable("RIDE", ride);
        mapDetailsFragment.setArguments(args);
        return mapDetailsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        // Scoped to the activity, so the ride details and recorded paths are shared with the
        // activity instead of held by this fragment.
        viewModel = ViewModelProviders.of(getActivity()).get(RideDetailsViewModel.class);
        try {
            Bundle args = getArguments();
            // Missing arguments make requireNonNull throw, and the catch finishes the host
            // activity; the rest of the method still runs.
            ride = (iBaseRide) Objects.requireNonNull(args).getSerializable("RIDE");
        } catch (NullPointerException e) {
            e.printStackTrace();

            ((RideDetailsActivity) Objects.requireNonNull(getActivity())).finishActivity();
        }

        // Requires the host to be RideDetailsActivity, which owns the push service used in
        // onResume and onPause.
        signalRMonitoredService = ((RideDetailsActivity) getActivity()).getSignalRMonitoredService();

        mapKey = rootView.findViewById(R.id.map_key);
        // Hidden until either recorded path has at least one point; see mapKeyVisible.
        mapKey.setVisibility(View.GONE);
        myLocationIv = rootView.findViewById(R.id.m_aimImg);
        myLocationIv.setOnClickListener(v -> MapDetailsUtils.setCameraToMyLocation(getContext(), 16, map));
        // Forces the arrows to be drawn on the first camera idle of this view, since no zoom level
        // has been recorded yet.
        lastCameraZoom = 0;

        CheckBox checkBox = rootView.findViewById(R.id.check_box_traffic_map);
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // Toggles made before the map is ready are ignored and not applied once it arrives.
            if (map != null) {
                if (isChecked) {
                    AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_DETAILS_TURN_ON_TRAFFIC);
                } else {
                    AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_DETAILS_TURN_OFF_TRAFFIC);
                }
                map.setTrafficEnabled(isChecked);
            }
        });

        // setDataToMap returns early until the map exists, and onMapReady calls it too, so
        // whichever of the map and the details comes second draws the route.
        viewModel.getRideDetailsObservable().observe(getViewLifecycleOwner(), rideDetails -> {
            setDataToMap();
        });

        try {
            mapView = rootView.findViewById(R.id.map_view_details);
            // MapView needs its lifecycle forwarded by hand. It is resumed at once so the map
            // loads, and paused and destroyed with the view.
            mapView.onCreate(savedInstanceState);
            mapView.onResume();
            mapView.getMapAsync(this);

            //if started checking coordinates, continue checking. If not, start
            fetchUsersCoordinates();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pushed points are received only while the fragment is resumed; they arrive off the UI
        // thread, so each one is passed to the UI thread before it is drawn.
        signalRMonitoredService.subscribeOnMonitoredPathListener(new EventService<SignalRMonitoredPaths>() {
            @Override
            public void notifyAllListeners(SignalRMonitoredPaths data) {
                super.notifyAllListeners(data);

                HandlerUtils.runOnUiThread(() -> {
                    addMonitoredPath(data);
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        signalRMonitoredService.removeSubscribeOnMonitoredPathListener();
    }

    @Override
    public void onDestroyView() {
        // The polling and the map go with the view; a new view starts them again.
        stopGetCoordinates();
        // Polling is stopped before the MapView is torn down.
        mapView.onPause();
        mapView.onDestroy();
        super.onDestroyView();
    }

    private void fetchUsersCoordinates() {
        boolean isRide = ride instanceof Ride;
        // Rides that are not a Ride count as having passengers; a Ride with zero passengers is not
        // polled.
        boolean hasPassengers = !isRide || ((Ride) ride).getNumberOfPassengers() > 0;

        // Polling runs only inside the time window checked by ifShowWhoSeeWho, for a status that
        // is not cancelled (compared case-insensitively with the localized text) and with
        // passengers. Both branches stop first, so calling this again never leaves two pending
        // runnables.
        if (!MapDetailsUtils.ifShowWhoSeeWho(ride.getStartTime(), ride.getEndTime())
                || ride.getStatus(myLocationIv.getContext()).equalsIgnoreCase(getString(R.string.status_cancelled))
                || !hasPassengers) {
            stopGetCoordinates();
        } else {
            //restart checking
            stopGetCoordinates();
            startCoordinates();
        }
    }

    public void finishMapFragment() {
        // With the map set to null, later route, path and new-marker drawing returns early.
        stopGetCoordinates();
        map = null;
    }

    /*******************************************************************************************
     |                                      Map Setup & Data                                    |
     ******************************************************************************************/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            map = googleMap;
            // requireNonNull throws when no context is attached; the catch below then skips all
            // later setup, including the route and the path request.
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(Objects.requireNonNull(getContext()), R.raw.style_json));

            map.getUiSettings().setMyLocationButtonEnabled(false);
            myLocationIv.setVisibility(View.GONE);

            // The my-location button and the aim image stay hidden unless fine or coarse location
            // permission has been granted.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.getUiSettings().setMyLocationButtonEnabled(true);

                myLocationIv.setVisibility(View.VISIBLE);
            }
            setDataToMap();
            // The presenter's reply comes back through initMonitoredPathData.
            mPresenter.getMonitoredPath(ride.getRideId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initMonitoredPathData(List<MonitoredPaths> data) {
        // Car paths go to the car list and Driver paths to the driver list; other source types are
        // ignored, and a later path of the same type replaces an earlier one.
        for (MonitoredPaths monitoredPath : data) {
            if (monitoredPath.getSourceType() == CoordinateSourceType.Car.getValue()){
                viewModel.setMonitoredPathsCar(monitoredPath.getCoordinates());
            }
            if (monitoredPath.getSourceType() == CoordinateSourceType.Driver.getValue()){
                viewModel.setMonitoredPathsDriver(monitoredPath.getCoordinates());
            }
        }

        HandlerUtils.runOnUiThread(() -> {
            mapKeyVisible();

            setMonitoringPath(viewModel.getMonitoredPathsCar(), CoordinateSourceType.Car.getValue());
            setMonitoringPath(viewModel.getMonitoredPathsDriver(), CoordinateSourceType.Driver.getValue());
        });
    }

    /**
     * Adds one pushed point to the car list when its source is Car and to the driver list for any
     * other source, then redraws that list.
     */
    public void addMonitoredPath(SignalRMonitoredPaths data){
        List<Coordinates> coordinatesList;

        if (data.getSourceType() == CoordinateSourceType.Car.getValue()){
            if(viewModel.getMonitoredPathsCar() == null){
                coordinatesList = new ArrayList<>();
            }else {
                coordinatesList = viewModel.getMonitoredPathsCar();
            }
        }else {
            if(viewModel.getMonitoredPathsDriver() == null){
                coordinatesList = new ArrayList<>();
            }else {
                coordinatesList = viewModel.getMonitoredPathsDriver();
            }
        }

        // The point is skipped only when both presenter checks find a match in the list, one for
        // position and one for time.
        if (!mPresenter.hasLatLngInCoordinateList(coordinatesList, data.getLatitude(), data.getLongitude())
                || !mPresenter.hasDateInCoordinateList(coordinatesList, data.getLocatedAt())){

            Coordinates coordinates = new Coordinates();
            coordinates.setLatitude(data.getLatitude());
            coordinates.setLongitude(data.getLongitude());
            coordinates.setLocatedAt(data.getLocatedAt());
            coordinatesList.add(coordinates);

            if (data.getSourceType() == CoordinateSourceType.Car.getValue()){
                // Storing through the setter is what keeps a freshly created list in the view
                // model.
                viewModel.setMonitoredPathsCar(coordinatesList);
            }else {
                viewModel.setMonitoredPathsDriver(coordinatesList);
            }

            mapKeyVisible();

            setMonitoringPath(coordinatesList, data.getSourceType());
        }
    }

    /**
     * Shows the key once either list has points; nothing here hides it again.
     */
    private void mapKeyVisible() {
        if((viewModel.getMonitoredPathsCar() != null
                && viewModel.getMonitoredPathsCar().size() != 0)
                ||  (viewModel.getMonitoredPathsDriver() != null
                && viewModel.getMonitoredPathsDriver().size() != 0)){
            mapKey.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A member id of 0 is taken as the car entry. When both that entry and a driver entry
     * are present, the driver entry is removed from the caller's list so only one is drawn. Each
     * remaining item must hold at least one coordinate, because its last one is used.
     */
    @Override
    public void showWhoSeeWho(List<MonitoredPaths> data) {
        MonitoredPaths car = null;
        MonitoredPaths driver = null;
        for (MonitoredPaths item: data) {
            if (item.getMemberId() == 0){
                car = item;
            }

            // Ids missing from personIds give null, which never equals Driver.
            if (personIds.get(item.getMemberId()) == RoleType.Driver){
                driver = item;
            }
        }

        if(car != null && driver != null){
            data.remove(driver);
        }

        for (MonitoredPaths item:data) {
            // The newest position of each member is its last coordinate; drawMarkersForRole skips
            // members whose role is null.
            drawMarkersForRole(personIds.get(item.getMemberId()), item.getCoordinates().get(item.getCoordinates().size() - 1), item.getMemberId());
        }
    }

    private void setDataToMap() {
        try {
            // Needs both the ride details and the map; onMapReady and the details observer each
            // call this, so it runs once both are present.
            if (viewModel.getRideDetails() != null && map != null) {
                final List<LatLng> listWayPoint = new ArrayList<>();
                // The encoded polyline field holds a JSON list of encoded strings, decoded and
                // joined in order. Without it the waypoints JSON is split into chunks of 25 and a
                // route is fetched for each, e.g. 60 waypoints give chunks of 25, 25 and 10 and
                // three calls.
                if (viewModel.getRideDetails().getEncodedPolyline() != null
                && !viewModel.getRideDetails().getEncodedPolyline().isEmpty()) {

                    List<String> listForPolyline = ConnectionUtils.dataFromString(viewModel.getRideDetails().getEncodedPolyline(), new TypeToken<List<String>>() {
                    }.getType());
                    for (String codePolyline : listForPolyline) {
                        listWayPoint.addAll(PolyUtil.decode(codePolyline));
                    }
                } else {

                    List<Waypoint> listForDrawRoute = ConnectionUtils.dataFromString(viewModel.getRideDetails().getWaypoints(),
                            new TypeToken<List<Waypoint>>() {
                            }.getType());
                    for (int i = 0; i < Lists.partition(listForDrawRoute, 25).size(); i++) {
                        listWayPoint.addAll(MapDetailsUtils.getWayRoute(myLocationIv.getContext(), Lists.partition(listForDrawRoute, 25).get(i)));
                    }
                }

                // Markers and polylines are added on the UI thread.
                HandlerUtils.runOnUiThread(() -> {
                    ArrayList<LatLng> listMarkersPoint = new ArrayList<>();
                    map.addPolyline(MapDetailsUtils.drawPolyline(myLocationIv.getContext(), listWayPoint, R.color.newBlue));
                    LatLng school = null;
                    LatLng accompany = null;

                    for (Participants part : viewModel.getRideDetails().getParticipants()) {
                        // A passenger who is not coming gets no marker and no person id.
                        if (part.getType() == Common.RideParticipantType.Passenger.getKey() && part.isNotComing()) {
                            continue;
                        }
                        // A latitude or longitude of exactly 0 is treated as no location, and that
                        // marker is skipped.
                        if (part.getType() == Common.RideParticipantType.Destination.getKey() && part.getLat() != 0 && part.getLng() != 0) {
                            map.addMarker(MapDetailsUtils.getMarkerOptions(part, BitmapDescriptorFactory.fromResource(R.drawable.school_marker), 3));
                            school = new LatLng(part.getLat(), part.getLng());
                        }

                        if (part.getType() == Common.RideParticipantType.Accompany.getKey() && part.getLat() != 0 && part.getLng() != 0) {
                            // The vector icon is drawn onto an ARGB bitmap at its intrinsic size
                            // so it can serve as a marker icon.
                            Drawable vectorDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_accompany_blue, null);
                            vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
                            Bitmap bm = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bm);
                            vectorDrawable.draw(canvas);

                            map.addMarker(MapDetailsUtils.getMarkerOptions(part, BitmapDescriptorFactory.fromBitmap(bm), 1f));
                            accompany = new LatLng(part.getLat(), part.getLng());
                        }

                        if ((part.getType() == Common.RideParticipantType.Station.getKey() || part.getType() == Common.RideParticipantType.Passenger.getKey())
                                && part.getLat() != 0 && part.getLng() != 0) {
                            // Stations and passengers with a location are numbered in order: the
                            // label is the count so far, so the third located stop shows 3, and
                            // stops without a location use no number.
                            listMarkersPoint.add(new LatLng(part.getLat(), part.getLng()));
                            map.addMarker(MapDetailsUtils.getMarkerOptions(part, BitmapDescriptorFactory.fromBitmap(MapDetailsUtils.getStationWithText(listMarkersPoint.size(), getContext())), 2));
                        }
                        // Ids are taken from every participant that was not skipped above, even
                        // one without a location.
                        personIds.putAll(MapDetailsUtils.initIdForWhoSeeWho(myLocationIv.getContext(), part));
                    }
                    MapDetailsUtils.setCameraToMarkers(listMarkersPoint, school, accompany, map);
                    // The map keeps one camera idle listener, so a later call in setMonitoringPath
                    // replaces this one and the arrows then follow that path.
                    map.setOnCameraIdleListener(() -> drawDrivingDirection(listWayPoint, 0));
                });
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void setMonitoringPath(List<Coordinates> monitoredPaths, int sourceType){
        try {
            // Null or empty paths and a missing map draw nothing.
            if (monitoredPaths != null && monitoredPaths.size() != 0 &&  map != null) {
                final List<LatLng> monitoringPathList = new ArrayList<>();

                for (Coordinates item : monitoredPaths) {
                    LatLng latLng = new LatLng(item.getLatitude(), item.getLongitude());
                    monitoringPathList.add(latLng);
                }

                HandlerUtils.runOnUiThread(() -> {
                    // Car paths use green and every other source purple; the same source type
                    // picks the arrow colour in drawDrivingDirection.
                    map.addPolyline(MapDetailsUtils.drawPolyline(myLocationIv.getContext(), monitoringPathList, sourceType == CoordinateSourceType.Car.getValue() ? R.color.green_light : R.color.purple_light));
                    for (Coordinates item:monitoredPaths) {
                        map.addMarker(MapDetailsUtils.getMarkerOptionsForPath(item, MapDetailsUtils.pathMarker(myLocationIv.getContext(), sourceType == CoordinateSourceType.Car.getValue() ? R.color.green : R.color.purple), 0));
                    }

                    map.setOnCameraIdleListener(() -> drawDrivingDirection(monitoringPathList, sourceType));
                });
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Type 0 means the planned route with blue arrows; Car gives green arrows and anything else
     * purple. Arrows are redrawn only when the whole zoom level changes, so panning alone does
     * nothing. Below level 9 they are cleared, and lastCameraZoom is left as is, so each idle
     * there clears again.
     */
    private void drawDrivingDirection(List<LatLng> listDirection, int type) {
        GoogleMap googleMap;
        try {
            googleMap = map;
            if(googleMap == null) return;

            if (lastCameraZoom == (int) googleMap.getCameraPosition().zoom) return;

        } catch (NullPointerException e) {
            return;
        }
        clearDrivingDirection();
        if ((int)googleMap.getCameraPosition().zoom < 9) {
            return; //When zoom is less than 9 no need to draw the direction on the map
        }

        if (listDirection != null && !listDirection.isEmpty()) {
            // The shared list is reversed in place to walk it from its end and reversed back at
            // the end; the camera listener reuses the same list, so the restore is needed.
            Collections.reverse(listDirection);
            List<LatLng> listCurrentDirectionPoints = new ArrayList<>();
            Location startPointLocation = new Location("");
            Location endPointLocation = new Location("");
            startPointLocation.setLatitude(listDirection.get(0).latitude);
            startPointLocation.setLongitude(listDirection.get(0).longitude);
            lastCameraZoom = (int) googleMap.getCameraPosition().zoom;
            // Arrow spacing in metres is the path length over the zoom times (22 - zoom) / 10. For
            // a 20000 m path: zoom 12 gives 20000 / 12 × 1.0 ≈ 1667 m, zoom 17 gives 20000 / 17 ×
            // 0.5 ≈ 588 m, so arrows grow denser when zoomed in.
            double distance = ((SphericalUtil.computeLength(listDirection) / googleMap.getCameraPosition().zoom) * ((22.0 - googleMap.getCameraPosition().zoom) / 10.0));
            // A point gets an arrow once it is more than the spacing, in straight-line metres,
            // from the last chosen point; the walk starts at the first point of the reversed list,
            // which gets no arrow itself, and never reaches the final one.
            for (int i = 0; i < (listDirection.size() - 1); i++) {
                endPointLocation.setLatitude(listDirection.get(i).latitude);
                endPointLocation.setLongitude(listDirection.get(i).longitude);

                if (startPointLocation.distanceTo(endPointLocation) > distance) {
                    listCurrentDirectionPoints.add(new LatLng(endPointLocation.getLatitude(), endPointLocation.getLongitude()));
                    startPointLocation.setLatitude(endPointLocation.getLatitude());
                    startPointLocation.setLongitude(endPointLocation.getLongitude());
                }
            }
            try {
                for (int i = 0; i < listCurrentDirectionPoints.size(); i++) {
                    LatLng lastPoint = listCurrentDirectionPoints.get(i);
                    // Each arrow's heading points at the point two places earlier in the reversed
                    // list, which is two places later in the original order, so it faces the
                    // direction of travel; indexOf finds the first equal point.
                    listMarkersDirection.add(googleMap.addMarker(new MarkerOptions()
                            .position(lastPoint)
                            .icon(MapDetailsUtils.bitmapDescriptorFromVector(myLocationIv.getContext(),
                                    type == 0 ? R.drawable.ic_arrow_driving_direction
                                            : type == CoordinateSourceType.Car.getValue() ? R.drawable.ic_arrow_driving_direction_green
                                            : R.drawable.ic_arrow_driving_direction_purple))
                            .rotation((float) SphericalUtil.computeHeading(lastPoint, listDirection.get(listDirection.indexOf(lastPoint) - 2)))
                            .flat(true)));
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            Collections.reverse(listDirection);
        }
    }

    private void clearDrivingDirection() {
        for (Marker marker : listMarkersDirection) {
            // Removes each arrow from the map.
            marker.remove();
        }
    }

    private void stopGetCoordinates() {
        startedCheckCoordinates = false;
        // Drops any pending run, so no poll fires after this.
        handler.removeCallbacks(runnableWhoSeeWho);
    }

    private void startCoordinates() {
        startedCheckCoordinates = true;
        // The first poll comes 5000 ms after the start, not at once.
        handler.postDelayed(runnableWhoSeeWho, 5000);
    }

    /*******************************************************************************************
     |                                     Task Runners                                         |
     ******************************************************************************************/
    private void drawMarkersForRole(RoleType role, Coordinates coordinates, int memberId) {
        if (role != null) {
            LatLng latLng = new LatLng(coordinates.getLatitude(),
                    coordinates.getLongitude());

            // A member that already has a marker is animated to the new position along a spherical
            // path; a new member gets a marker on the UI thread, which is then stored under its
            // id.
            if (markerListRole.containsKey(memberId)) {
                HandlerUtils.runOnUiThread(() -> {
                    MarkerAnimation.animateMarkerToGB(Objects.requireNonNull(markerListRole.get(memberId)), latLng, new LatLngInterpolator.Spherical());
                });

            } else {
                HandlerUtils.runOnUiThread(() -> {
                    if (map == null) {
                        return;
                    }
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(latLng).icon(MapDetailsUtils.bitmapDescriptorFromVector(myLocationIv.getContext(), role)));
                    markerListRole.put(memberId, marker);
                });
            }
        }
    }

    /**
     * Reschedules itself at the end of every run, so once started the loop repeats every 5 s until
     * stopGetCoordinates removes it. A request is made only while the gate is set, the fragment is
     * added and visible to the user, and at least one person id is known.
     */
    private Runnable runnableWhoSeeWho = () -> {
        if (startedCheckCoordinates && isAdded() && getUserVisibleHint()) {
            if (!personIds.isEmpty()) {
                mPresenter.getCoordinates(ride.getRideId(), personIds.keySet());
            }
        }
        startCoordinates();
    };

}
