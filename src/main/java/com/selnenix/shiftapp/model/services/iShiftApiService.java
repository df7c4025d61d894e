/*
 * Declares the REST endpoints the app calls as a Retrofit interface and builds the client that
 * runs them. The endpoints cover rides, route changes, persons, reservations, the idffood section
 * and report calls, monitoring and login tokens. Factory.create reads the active environment's API
 * URL, pairs it with an OkHttp client and a Gson converter, and returns a generated implementation
 * of the interface. All methods but two return RxJava 2 Observables; loginHttpClient and autoLogin
 * return Calls. Callers pass the Authorization header into each call. The client's interceptor
 * answers any 401 by running the backend manager's auto-login, reading the new token from
 * SPManager and retrying once with a Bearer header, or by opening the login screen when that
 * fails.
 */
package com.selnenix.shiftapp.model.services;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.selnenix.shiftapp.config.EnvironmentsHelper;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.entities.Address;
import com.selnenix.shiftapp.model.kitchen_manager.KMBranch;
import com.selnenix.shiftapp.model.kitchen_manager.Report;
import com.selnenix.shiftapp.model.kitchen_manager.Section;
import com.selnenix.shiftapp.model.request.LogLevel;
import com.selnenix.shiftapp.model.request.ResetPushTokenRequest;
import com.selnenix.shiftapp.model.request.SetPasswordRequest;
import com.selnenix.shiftapp.model.request.UserInfoRequest;
import com.selnenix.shiftapp.model.request.WriteLogRequest;
import com.selnenix.shiftapp.model.request.army.RequestSearchRideListArmy;
import com.selnenix.shiftapp.model.request.army.SearchArmyRideListResponse;
import com.selnenix.shiftapp.model.request.create_change.RequestCreateChange;
import com.selnenix.shiftapp.model.request.create_person.PersonAccompany;
import com.selnenix.shiftapp.model.request.create_person.PersonDriver;
import com.selnenix.shiftapp.model.request.hugim_reservation.EditHugimReservation;
import com.selnenix.shiftapp.model.request.hugim_reservation.SaveHugimReservation;
import com.selnenix.shiftapp.model.request.ride_details.ApprovalParams;
import com.selnenix.shiftapp.model.request.ride_details.CheckInRequest;
import com.selnenix.shiftapp.model.request.ride_details.MarkPassengerRequest;
import com.selnenix.shiftapp.model.request.ride_details.SaveAccEndTimeRequest;
import com.selnenix.shiftapp.model.response.GenericResponse;
import com.selnenix.shiftapp.model.response.NewPasswordResponse;
import com.selnenix.shiftapp.model.response.WriteLogResponse;
import com.selnenix.shiftapp.model.response.create_change.Driver;
import com.selnenix.shiftapp.model.response.create_change.ResponseCarPersons;
import com.selnenix.shiftapp.model.response.create_change.ResponseShortPersons;
import com.selnenix.shiftapp.model.response.find_person.FindMemberResponse;
import com.selnenix.shiftapp.model.response.find_person.FindPersonResponse;
import com.selnenix.shiftapp.model.response.find_person.ResponseCreateAcc;
import com.selnenix.shiftapp.model.response.login.TokenResponse;
import com.selnenix.shiftapp.model.response.login.ValidateCodeResponse;
import com.selnenix.shiftapp.model.response.reservation.BranchId;
import com.selnenix.shiftapp.model.response.reservation.BranchesResponse;
import com.selnenix.shiftapp.model.response.reservation.CreateReservation;
import com.selnenix.shiftapp.model.response.reservation.ReservationInformation;
import com.selnenix.shiftapp.model.response.reservation.ReservationListResponse;
import com.selnenix.shiftapp.model.response.reservation.ReservationUserInformation;
import com.selnenix.shiftapp.model.response.reservation.Shift;
import com.selnenix.shiftapp.model.response.reservation.TimeOverlappingResponse;
import com.selnenix.shiftapp.model.response.reservation.ValidateTimeRequest;
import com.selnenix.shiftapp.model.response.reservation.army.ReservationArmyListResponse;
import com.selnenix.shiftapp.model.response.reservation.hugim.HugimActivities;
import com.selnenix.shiftapp.model.response.reservation.hugim.HugimActivityCenter;
import com.selnenix.shiftapp.model.response.reservation.hugim.HugimAddressInitialData;
import com.selnenix.shiftapp.model.response.reservation.hugim.HugimAvailableDate;
import com.selnenix.shiftapp.model.response.reservation.hugim.HugimMunicipalityInitialData;
import com.selnenix.shiftapp.model.response.reservation.hugim.HugimStations;
import com.selnenix.shiftapp.model.response.reservation.hugim.ShiftId;
import com.selnenix.shiftapp.model.response.reservation.hugim.StationId;
import com.selnenix.shiftapp.model.response.ride_details.ClosestStationResponse;
import com.selnenix.shiftapp.model.response.ride_details.RideDetailsResponse;
import com.selnenix.shiftapp.model.response.ride_details.RidePassengersResponse;
import com.selnenix.shiftapp.model.response.ride_details.RouteAuditResponse;
import com.selnenix.shiftapp.model.response.ride_info.Department;
import com.selnenix.shiftapp.model.response.ride_info.GetRidesResponse;
import com.selnenix.shiftapp.model.response.ride_info.SearchRidesResponse;
import com.selnenix.shiftapp.model.response.user_info.UserInfoResponse;
import com.selnenix.shiftapp.modules.change.create.model.CreateChangeResponse;
import com.selnenix.shiftapp.modules.core.model.enums.Configuration;
import com.selnenix.shiftapp.modules.monitoring.model.BatteryLevelRequest;
import com.selnenix.shiftapp.modules.monitoring.model.BatteryLevelResponse;
import com.selnenix.shiftapp.modules.monitoring.model.CoordinateSourceType;
import com.selnenix.shiftapp.modules.monitoring.model.GpsStateRequest;
import com.selnenix.shiftapp.modules.monitoring.model.GpsStateResponse;
import com.selnenix.shiftapp.modules.monitoring.model.MonitoredPaths;
import com.selnenix.shiftapp.modules.monitoring.model.MonitoringCoordinate;
import com.selnenix.shiftapp.modules.monitoring.model.MonitoringTaskResponse;
import com.selnenix.shiftapp.modules.monitoring.model.ResponseMonitoringPath;
import com.selnenix.shiftapp.modules.monitoring.model.StopMonitoringRequest;
import com.selnenix.shiftapp.modules.reservation.model.army.ArmyReservationDates;
import com.selnenix.shiftapp.modules.reservation.model.army.ArmyReservationInitialData;
import com.selnenix.shiftapp.modules.reservation.model.army.ArmyReservationTime;
import com.selnenix.shiftapp.modules.reservation.model.army.ReservationArmy;
import com.selnenix.shiftapp.modules.rides.model.RideComment;
import com.selnenix.shiftapp.utils.gson.CoordinateSourceTypeSerializer;
import com.selnenix.shiftapp.utils.gson.DateDeserializer;
import com.selnenix.shiftapp.utils.gson.DateTimeSerializer;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.activities.login.SelectLoginActivity;

import hirondelle.date4j.DateTime;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface iShiftApiService {

    /**
     * Retrofit leaves a null approvalStatus out of the URL, so only the date is sent and no status
     * filter is applied; a value of 2 adds approvalStatus=2. Because the return type is the bare
     * response class, a non-2xx status reaches the subscriber as an HttpException in onError
     * rather than as an item.
     */
    @GET("/api/Mobile/Ride/GetRides")
    Observable<GetRidesResponse> getRides(@Header("Authorization") String authorization,
                                          @Query("date") String date,
                                          @Nullable
                                          @Query("approvalStatus") Integer approvalStatus);

    /**
     * The primitive long rideId is always written into the query, even when it is 0.
     */
    @GET("/api/Mobile/Ride/GetRideDetails")
    Observable<RideDetailsResponse> getRideDetails(@Header("Authorization") String authorization,
                                                    @Query("rideId") long rideId);

    /**
     * With Response<Void> the subscriber gets an item for every status, 4xx and 5xx included, and
     * the body is discarded. Callers must check isSuccessful() themselves; the same holds for
     * every other Response<Void> method below.
     */
    @POST("/api/Mobile/Manage/ResetPushToken")
    Observable<Response<Void>> resetPushToken(@Header("Authorization") String authorization,
                                              @Body ResetPushTokenRequest resetPushTokenRequest);

    /**
     * The check-in data travels as a JSON body, and the reply is parsed as a GenericResponse.
     */
    @POST("/api/Mobile/Monitoring/CheckInPassenger")
    Observable<GenericResponse> checkInPassenger(@Header("Authorization") String authorization,
                                                  @Body CheckInRequest checkInRequest);

    /**
     * The search parameters are posted as a JSON body to the GetClosestRides path, and the reply
     * is parsed into SearchArmyRideListResponse.
     */
    @POST("/api/Mobile/Ride/GetClosestRides")
    Observable<SearchArmyRideListResponse> getRideListArmy(
            @Header("Authorization") String authorization,
            @Body RequestSearchRideListArmy requestSearchRideListArmy);

    /**
     * The free-text query goes in q; like approvalStatus, a null query is dropped from the URL
     * instead of being sent empty.
     */
    @GET("/api/Mobile/Ride/SearchRides")
    Observable<SearchRidesResponse> searchRides(@Header("Authorization") String authorization,
                                                @Query("date") String date,
                                                @Query("q") String query,
                                                @Nullable
                                                @Query("approvalStatus") Integer approvalStatus);

    /**
     * Both this call and getCoordinates below are keyed by the same long rideId, but they read
     * different paths and response types.
     */
    @GET("/api/Mobile/Ride/GetRideMonitoredPaths")
    Observable<ResponseMonitoringPath> getMonitoredPath(
            @Header("Authorization") String authorization,
            @Query("rideId") long rideId);

    /**
     * Retrofit expands the array into one p parameter per element, so rideId 5 with memberIds {3,
     * 7} sends ?rideId=5&p=3&p=7. An empty or null array adds no p parameter at all. The generic
     * List type is kept, so Gson builds MonitoredPaths elements.
     */
    @GET("/api/Coordinates/Get")
    Observable<List<MonitoredPaths>> getCoordinates(
            @Header("Authorization") String authorization,
            @Query("rideId") long rideId,
            @Query("p") int[] memberIds
    );

    /**
     * routeId fills the {routeId} segment and is URL-encoded there. Retrofit throws
     * IllegalArgumentException for a null path value, so a null Integer fails before any request
     * is sent. removeFavoriteRoute uses the same path and differs only in the DELETE verb.
     */
    @POST("/api/Mobile/Route/Favorite/{routeId}")
    Observable<Response<Void>> saveFavoriteRoute(@Header("Authorization") String authorization,
                                                 @Path("routeId") Integer routeId);

    @DELETE("/api/Mobile/Route/Favorite/{routeId}")
    Observable<Response<Void>> removeFavoriteRoute(@Header("Authorization") String authorization,
                                                   @Path("routeId") Integer routeId);

    /**
     * This call and the eight that follow, through changeShuttleCompany, all PUT the same
     * RequestCreateChange body and parse a CreateChangeResponse. Only the path selects the kind of
     * change, so one body builder can feed any of them. Paths are sent with their letter case as
     * written.
     */
    @PUT("/api/mobile/Route/Change/Accompany/SetRequired")
    Observable<CreateChangeResponse> changeAccRequiredCreateChange(
            @Header("Authorization") String authorization,
            @Body RequestCreateChange requestCreateChange);

    @PUT("/api/Mobile/Route/Change/AccompanyReset")
    Observable<CreateChangeResponse> changeAccRemoveCreateChange(
            @Header("Authorization") String authorization,
            @Body RequestCreateChange requestCreateChange);

    @PUT("/api/Mobile/Route/Change/CancelRide")
    Observable<CreateChangeResponse> changeCancelRideCreateChange(
            @Header("Authorization") String authorization,
            @Body RequestCreateChange requestCreateChange);

    @PUT("/api/Mobile/Route/Change/Time")
    Observable<CreateChangeResponse> changeTimeCreateChange(
            @Header("Authorization") String authorization,
            @Body RequestCreateChange requestCreateChange);

    @PUT("/api/Mobile/Route/Change/AddPassenger")
    Observable<CreateChangeResponse> changePassengerAddCreateChange(
            @Header("Authorization") String authorization,
            @Body RequestCreateChange requestCreateChange);

    @PUT("/api/Mobile/Route/Change/RemovePassenger")
    Observable<CreateChangeResponse> changePassengerRemoveCreateChange(
            @Header("Authorization") String authorization,
            @Body RequestCreateChange requestCreateChange);

    @PUT("/api/Mobile/Route/Change/Accompany")
    Observable<CreateChangeResponse> changeAccompanyCreateChange(
            @Header("Authorization") String authorization,
            @Body RequestCreateChange requestCreateChange);

    @PUT("/api/Mobile/Route/Change/RemoveShuttleCompany")
    Observable<CreateChangeResponse> removeShuttleCompany(
            @Header("Authorization") String authorization,
            @Body RequestCreateChange requestCreateChange);

    @PUT("/api/Mobile/Route/Change/ShuttleSettings")
    Observable<CreateChangeResponse> changeShuttleCompany(
            @Header("Authorization") String authorization,
            @Body RequestCreateChange requestCreateChange);

    /**
     * contact and identity are both named parameters, and either one is left out of the URL when
     * null.
     */
    @GET("/api/Mobile/Persons/FindPerson")
    Observable<FindPersonResponse> findPerson(@Header("Authorization") String authorization,
                                              @Query("contact") String contact,
                                              @Query("identity") String identity);

    /**
     * findMember and findMemberWithCustomerId hit the same FindMember path. The second only adds
     * customerId, which is a primitive long and so is always sent, even as 0; role is likewise
     * always present.
     */
    @GET("/api/Mobile/Persons/FindMember")
    Observable<FindMemberResponse> findMember(@Header("Authorization") String authorization,
                                              @Query("contact") String contact,
                                              @Query("identity") String identity,
                                              @Query("role") int role);

    @GET("/api/Mobile/Persons/FindMember")
    Observable<FindMemberResponse> findMemberWithCustomerId(@Header("Authorization") String authorization,
                                              @Query("contact") String contact,
                                              @Query("identity") String identity,
                                              @Query("role") int role,
                                              @Query("customerId") long customerId);

    /**
     * The shuttle company list takes no parameters beyond the header. Its reply type
     * ResponseShortPersons is shared with getAccList and getPassListByCustomer.
     */
    @GET("/api/Mobile/ShuttleCompany/GetList")
    Observable<ResponseShortPersons> getShuttleList(@Header("Authorization") String authorization);

    /**
     * getCarList and getDriverList both filter by the shuttle company id as a long query. Cars are
     * parsed into a wrapper type, while drivers arrive as a bare JSON array read into
     * List<Driver>.
     */
    @GET("/api/Mobile/Cars/GetList")
    Observable<ResponseCarPersons> getCarList(@Header("Authorization") String authorization
            , @Query("shuttleCompanyId") long shuttleCompanyId);

    @GET("/api/Mobile/Driver/GetList")
    Observable<List<Driver>> getDriverList(@Header("Authorization") String authorization
            , @Query("shuttleCompanyId") long shuttleCompanyId);

    @GET("/api/Mobile/Accompany/GetList")
    Observable<ResponseShortPersons> getAccList(@Header("Authorization") String authorization);

    @GET("/api/Mobile/Passengers/List")
    Observable<ResponseShortPersons> getPassListByCustomer(@Header("Authorization") String authorization);

    /**
     * The new accompany's data is posted as JSON, and the reply is parsed into ResponseCreateAcc
     * rather than echoed back.
     */
    @POST("/api/Mobile/Accompany/Save")
    Observable<ResponseCreateAcc> createAccompany(@Header("Authorization") String authorization,
                                                  @Body PersonAccompany personAccompany);

    /**
     * The PersonDriver is posted and the reply is parsed into a new instance of the same type, so
     * callers take server-filled fields from the emitted object, not from the one they sent.
     */
    @POST("/api/Mobile/Driver/CreateDriver")
    Observable<PersonDriver> createDriver(@Header("Authorization") String authorization,
                                          @Body PersonDriver personDriver);

    /**
     * The passengers on a ride are read with a GET keyed by the long rideId.
     */
    @GET("/api/Mobile/Passengers/OnRide")
    Observable<RidePassengersResponse> getPassengersOnRide(@Header("Authorization") String authorization,
                                                     @Query("rideId") long rideId);

    /**
     * This call mixes a date query parameter with a JSON array body of ride ids, for example [12,
     * 15]. An empty list is written as [] and the request is still sent.
     */
    @POST("/api/Mobile/RoutesAudit/Get")
    Observable<RouteAuditResponse> getRoutesAudit(
            @Header("Authorization") String authorization,
            @Query("date") String date,
            @Body ArrayList<Long> rideIDs);


    /**
     * The approval is posted as a JSON body, and only the HTTP status comes back.
     */
    @POST("/api/mobile/Approval/Save")
    Observable<Response<Void>> approveChange(@Header("Authorization") String authorization,
                                             @Body ApprovalParams approvalParams);

    //KM
    @GET("/api/idffood/Sections/Branches")
    Observable<List<KMBranch>> getBranches(@Header("Authorization") String authorization);

    //KM
    @GET("/api/idffood/Sections/List")
    Observable<List<Section>> getSectionsList(@Header("Authorization") String authorization,
                                              @Query("startDate") String startDate);

    //KM
    @GET("/api/idffood/Sections")
    Observable<Section> getSection(@Header("Authorization") String authorization,
                                   @Query("sectionId") int sectionId);

    //KM
    @POST("/api/idffood/Sections")
    Observable<Section> addSection(@Header("Authorization") String authorization,
                                   @Body Section section);

    //KM
    @PUT("/api/idffood/Sections")
    Observable<Section> updateSection(@Header("Authorization") String authorization,
                                      @Body Section section);

    //KM
    @DELETE("/api/idffood/Sections")
    Observable<Response<Void>> deleteSection(@Header("Authorization") String authorization,
                                             @Query("sectionId") int sectionId);

    //KM
    @POST("/api/idffood/Reports/PlansSummary/Excel")
    Observable<Response<ResponseBody>> getPlansSummary(@Header("Authorization") String authorization,
                                                       @Body Report report);

    //KM
    @GET("/api/idffood/Reports/FirstUnavailableWeek")
    Observable<String> getReportsFirstUnavailableWeek(@Header("Authorization") String authorization);

    @POST("/api/Mobile/AccompanyTime/Start/{id}")
    Observable<Response<Void>> saveAccompanyStartTime(@Header("Authorization") String authorization,
                                                      @Path("id") long rideId);

    /**
     * The mark is posted as a JSON body, and only the status comes back.
     */
    @POST("/api/Mobile/Monitoring/MarkPassenger")
    Observable<Response<Void>> markedPassengerAcc(@Header("Authorization") String authorization,
                                                  @Body MarkPassengerRequest markPassengerRequest);

    /**
     * The end time goes as a JSON body, unlike the start time above, which carries only the ride
     * id in the path.
     */
    @POST("/api/Mobile/AccompanyTime/End")
    Observable<Response<Void>> saveAccompanyEndTime(@Header("Authorization") String authorization,
                                                    @Body SaveAccEndTimeRequest saveAccTime);

    /**
     * getReservation, getReservationById and getReservationArmy all pass the id as a String query
     * named id. Each reads its own path and response type, and the matching PUT calls below send
     * those same types back.
     */
    @GET("/api/Mobile/Reservation")
    Observable<ReservationInformation> getReservation(@Header("Authorization") String authorization,
                                                      @Query("id") String reservationId);

    @GET("/api/Mobile/Reservation/Municipality")
    Observable<EditHugimReservation> getReservationById(@Header("Authorization") String authorization,
                                                        @Query("id") String reservationId);

    @GET("/api/Mobile/Reservation/Army")
    Observable<ReservationArmy> getReservationArmy(@Header("Authorization") String authorization,
                                                   @Query("id") String reservationId);

    /**
     * The whole ReservationInformation is sent back as JSON, so fields the caller leaves null are
     * omitted by Gson's default serialization rather than written as null.
     */
    @PUT("/api/Mobile/Reservation")
    Observable<Response<Void>> editReservation(@Header("Authorization") String authorization,
                                               @Body ReservationInformation reservationInformation);

    /**
     * The same object type returned by getReservationById is PUT back to the Municipality path.
     */
    @PUT("/api/Mobile/Reservation/Municipality")
    Observable<Response<Void>> editHugimReservation(@Header("Authorization") String authorization,
                                                    @Body EditHugimReservation editHugimReservation);
    /**
     * One DELETE with the id as a query parameter serves this reservation path; the army and
     * municipality variants have no delete call here.
     */
    @DELETE("/api/Mobile/Reservation")
    Observable<Response<Void>> deleteReservation(@Header("Authorization") String authorization,
                                                 @Query("id") String reservationId);

    /**
     * editReservationArmy and createReservationArmy share the path and the ReservationArmy body;
     * only PUT versus POST tells the server to update or create.
     */
    @PUT("/api/Mobile/Reservation/Army")
    Observable<Response<Void>> editReservationArmy(@Header("Authorization") String authorization,
                                                   @Body ReservationArmy reservationArmy);

    @POST("/api/Mobile/Reservation/Army")
    Observable<Response<Void>> createReservationArmy(@Header("Authorization") String authorization,
                                                     @Body ReservationArmy reservationArmy);

    /**
     * branchId is a primitive int and is always sent.
     */
    @GET("/api/Mobile/Reservation/Army/Dates")
    Observable<ArmyReservationDates> getArmyReservationDates(@Header("Authorization") String authorization,
                                                             @Query("branchId") int branchId);

    /**
     * The army initial data is fetched with no parameters beyond the Authorization header.
     */
    @GET("/api/Mobile/Reservation/Army/Initial")
    Observable<ArmyReservationInitialData> getArmyReservationInitialData(@Header("Authorization") String authorization);

    /**
     * All three parameters are always present, since direction and branchId are primitives; the
     * JSON array is read into an ArrayList.
     */
    @GET("/api/Mobile/Reservation/Army/Times")
    Observable<ArrayList<ArmyReservationTime>> getArmyReservationTimes(@Header("Authorization") String authorization,
                                                                       @Query("date") String date,
                                                                       @Query("direction") int direction,
                                                                       @Query("branchId") int branchId);

    /**
     * This call and getInitialDataAboutAddress read the same path into two different types. Gson
     * fills only the fields each type declares and ignores the rest of the JSON, so both can parse
     * one reply.
     */
    @GET("/api/Mobile/Reservation/Addresses")
    Observable<ReservationUserInformation> getReservationUserAddresses(@Header("Authorization") String authorization);

    @GET("/api/Mobile/Reservation/Addresses")
    Observable<HugimAddressInitialData> getInitialDataAboutAddress(@Header("Authorization") String authorization);

    /**
     * The address to remove is named by a primitive int id in the query, while saving posts a full
     * Address body.
     */
    @DELETE("/api/Mobile/Reservation/FavoriteAddress")
    Observable<Response<Void>> deleteFavouriteAddress(@Header("Authorization") String authorization,
                                                      @Query("id") int addressId);
    /**
     * Saving a favourite address posts the whole Address object as JSON.
     */
    @POST("/api/Mobile/Reservation/FavoriteAddress")
    Observable<Response<Void>> saveFavouriteAddress(@Header("Authorization") String authorization,
                                                    @Body Address address);


    /**
     * Both Integer parameters use the name directions, so Retrofit repeats it: 1 and 2 send
     * ?directions=1&directions=2, and a null second value sends only directions=1. If both are
     * null, no directions parameter goes out at all.
     */
    @GET("/api/Mobile/Reservation/Shifts")
    Observable<List<Shift>> getShifts(@Header("Authorization") String authorization,
                                      @Query("directions") Integer firstDirection,
                                      @Query("directions") Integer secondDirection,
                                      @Query("branchId") int branchId);
    /**
     * A favourite shift is saved with a ShiftId JSON body but deleted with a shiftId query
     * parameter. A null Integer in the delete call drops that parameter entirely.
     */
    @POST("/api/Mobile/Reservation/FavoriteShifts")
    Observable<Response<Void>> saveFavoriteShift(@Header("Authorization") String authorization,
                                                   @Body ShiftId shiftId);

    /**
     * The reservation is posted as a CreateReservation body, and only the HTTP status is returned.
     */
    @POST("/api/Mobile/Reservation")
    Observable<Response<Void>> createReservation(@Header("Authorization") String authorization,
                                                    @Body CreateReservation reservation);
    /**
     * Deleting a favourite shift sends the shiftId as a query parameter, not as a body.
     */
    @DELETE("/api/Mobile/Reservation/FavoriteShifts")
    Observable<Response<Void>> deleteFavoriteShift(@Header("Authorization") String authorization,
                                                  @Query("shiftId") Integer shiftId);

    /**
     * The JSON array of dates is parsed through the Date adapter registered in getGson.
     * getHugimAvailableDates hits the same path but passes directions as a List; Retrofit turns
     * both forms into the same repeated directions parameters.
     */
    @GET("/api/Mobile/Reservation/AvailableDates")
    Observable<List<Date>> getAvailableDatesForShift(@Header("Authorization") String authorization,
                                                             @Query("shiftId") long shiftId,
                                                             @Query("directions") Integer firstDirection,
                                                             @Query("directions") Integer secondDirection);

    /**
     * This call and createHugimReservationValidateTime are identical requests, with the same path,
     * body type and response type.
     */
    @POST("/api/Mobile/Reservation/ValidateTime")
    Observable<TimeOverlappingResponse> createReservationValidateTime(@Header("Authorization") String authorization,
                                                                         @Body ValidateTimeRequest validateReservationTime);

    @POST("/api/Mobile/Reservation/ValidateTime")
    Observable<TimeOverlappingResponse> createHugimReservationValidateTime(@Header("Authorization") String authorization,
                                                                      @Body ValidateTimeRequest validateReservationTime);

    /**
     * The reservation list is fetched with only the Authorization header.
     */
    @GET("/api/Mobile/Reservation/List")
    Observable<ReservationListResponse> getReservationList(@Header("Authorization") String authorization);

    /**
     * The army reservation list comes from its own path and parses into its own response type.
     */
    @GET("/api/Mobile/Reservation/Army/List")
    Observable<ReservationArmyListResponse> getReservationListArmy(@Header("Authorization") String authorization);

//    hugim
    @GET("api/Mobile/Reservation/Stations")
    Observable<HugimStations> getBusinessReservationStations(@Header("Authorization") String authorization);
    /**
     * The municipality stations parse into the same HugimStations type as the business stations
     * call just above.
     */
    @GET("/api/Mobile/Reservation/Municipality/Stations")
    Observable<HugimStations> getHugimStations(@Header("Authorization") String authorization);
    /**
     * The new municipality reservation is posted as JSON, and only the status is returned.
     */
    @POST("/api/Mobile/Reservation/Municipality")
    Observable<Response<Void>> saveHugimReservation(@Header("Authorization") String authorization,
                                               @Body SaveHugimReservation saveHugimReservation);
    /**
     * branchId is an Integer, so null drops it from the URL rather than sending 0.
     */
    @GET("/api/Mobile/Reservation/Municipality/Shifts")
    Observable<HugimActivities> getHugimActivities(@Header("Authorization") String authorization,
                                                   @Query("branchId") Integer branchId);
    /**
     * A favourite station is saved with a StationId body but deleted with a stationId query value.
     */
    @POST("/api/Mobile/Reservation/FavoriteStations")
    Observable<Response<Void>> saveFavoriteStation(@Header("Authorization") String authorization,
                                                   @Body StationId stationId);

    /**
     * A null stationId removes the parameter, so the DELETE goes out with no station named.
     */
    @DELETE("/api/Mobile/Reservation/FavoriteStations")
    Observable<Response<Void>> deleteFavoriteStation(@Header("Authorization") String authorization,
                                                  @Query("stationId") Integer stationId);

    //  hugim
    @GET("/api/Mobile/Reservation/Initial")
    Observable<Response<JsonObject>> initialBusinessReservation(@Header("Authorization") String authorization);
    /**
     * The directions list is expanded into repeated parameters: [1, 2] gives
     * directions=1&directions=2. Retrofit skips null elements, and an empty list adds none.
     */
    @GET("/api/Mobile/Reservation/Municipality/AvailableDates")
    Observable<HugimAvailableDate> getHugimAvailableDate(@Header("Authorization") String authorization,
                                                                          @Query("shiftId") Integer shiftId,
                                                                          @Query("directions") List<Integer> directions);
    /**
     * The reply here is a plain JSON array of dates, unlike the wrapper object of
     * getHugimAvailableDate above, even though both take the same parameters.
     */
    @GET("/api/Mobile/Reservation/AvailableDates")
    Observable<List<Date>> getHugimAvailableDates(@Header("Authorization") String authorization,
                                                           @Query("shiftId") Integer shiftId,
                                                           @Query("directions") List<Integer> directions);
    /**
     * The municipality initial data is fetched with only the Authorization header.
     */
    @GET("/api/Mobile/Reservation/Municipality/Initial")
    Observable<HugimMunicipalityInitialData> getInitialDataAboutMunicipality(@Header("Authorization") String authorization);


//    HUGIM activity center
    @GET("/api/Mobile/Reservation/Branches")
    Observable<HugimActivityCenter> getActivityCenters(@Header("Authorization") String authorization);

    /**
     * This call uses the same Branches path as getActivityCenters but parses the reply as
     * BranchesResponse, keeping only the fields that type declares.
     */
    @GET("/api/Mobile/Reservation/Branches")
    Observable<BranchesResponse> getAllBranches(@Header("Authorization") String authorization);

    /**
     * Deleting a favourite branch sends a primitive int query, so a branchId parameter is always
     * present, while saving posts a BranchId body.
     */
    @DELETE("/api/Mobile/Reservation/FavoriteBranch")
    Observable<Response<Void>> deleteFavouriteBranch(@Header("Authorization") String authorization,
                                                      @Query("branchId") int branchId);
    /**
     * Saving a favourite branch posts the BranchId as a JSON body.
     */
    @POST("/api/Mobile/Reservation/FavoriteBranch")
    Observable<Response<Void>> saveFavouriteBranch(@Header("Authorization") String authorization,
                                                    @Body BranchId branchId);



    /**
     * WriteLog sits at the host root, outside /api, and a leading slash keeps it there whatever
     * path the base URL has.
     */
    @POST("/WriteLog")
    Observable<WriteLogResponse> writeLog(@Header("Authorization") String authorization,
                                          @Body WriteLogRequest writeLog);

    /**
     * GPS state is posted as JSON and answered with a parsed GpsStateResponse rather than a bare
     * status.
     */
    @POST("/api/Mobile/Monitoring/GpsState")
    Observable<GpsStateResponse> saveGpsState(@Header("Authorization") String authorization,
                                                @Body GpsStateRequest gpsStateRequest);

    /**
     * The battery level is posted as JSON and answered with a parsed BatteryLevelResponse.
     */
    @POST("/api/Mobile/Monitoring/BatteryLevel")
    Observable<BatteryLevelResponse> saveBatteryLevel(@Header("Authorization") String authorization,
                                           @Body BatteryLevelRequest batteryLevelRequest);

    /**
     * These token calls send x-www-form-urlencoded fields, not JSON. loginHttpClient and autoLogin
     * return a Call, which the caller can run on its own thread with execute() and read at once.
     * The Observable methods, by contrast, run only when subscribed.
     */
    @POST("/token")
    @FormUrlEncoded
    Call<TokenResponse> loginHttpClient(@Field("userName") String userName,
                                                 @Field("password") String password,
                                                 @Field("client_id") String clientId,
                                                 @Field("grant_type") String grantType,
                                                 @Field("device_id") String deviceId);

    /**
     * retrieveToken sends the same five form fields as loginHttpClient and emits the result
     * through an Observable.
     */
    @POST("/token")
    @FormUrlEncoded
    Observable<TokenResponse> retrieveToken(@Field("userName") String userName,
                                           @Field("password") String password,
                                           @Field("client_id") String clientId,
                                           @Field("grant_type") String grantType,
                                           @Field("device_id") String deviceId);

    /**
     * The refresh token replaces the user name and password, and no Authorization header is sent.
     */
    @POST("/token")
    @FormUrlEncoded
    Call<TokenResponse> autoLogin(@Field("client_id") String clientId,
                                      @Field("grant_type") String grantType,
                                      @Field("refresh_token") String refreshToken,
                                      @Field("device_id") String deviceId);

    /**
     * refreshToken carries the same fields as autoLogin but returns an Observable instead of a
     * Call.
     */
    @POST("/token")
    @FormUrlEncoded
    Observable<TokenResponse> refreshToken(@Field("client_id") String clientId,
                                      @Field("grant_type") String grantType,
                                      @Field("refresh_token") String refreshToken,
                                      @Field("device_id") String deviceId);

    /**
     * This call carries the current Authorization header and sends customer_id and role_id as form
     * fields. Unlike switchChild, it sends no device_id.
     */
    @POST("/token")
    @FormUrlEncoded
    Observable<TokenResponse> switchCustomerRole(@Header("Authorization") String authorization,
                                               @Field("client_id") String clientId,
                                               @Field("grant_type") String grantType,
                                               @Field("customer_id") String customerId,
                                               @Field("role_id") String roleId);

    /**
     * This call carries the current Authorization header along with device_id and child_id as form
     * fields.
     */
    @POST("/token")
    @FormUrlEncoded
    Observable<TokenResponse> switchChild(@Header("Authorization") String authorization,
                                              @Field("client_id") String clientId,
                                              @Field("grant_type") String grantType,
                                              @Field("device_id") String deviceId,
                                              @Field("child_id") String childId);

    /**
     * No Authorization header is sent here. The client's interceptor still applies to every call,
     * though, so a 401 on this call triggers auto-login and a retry that adds a Bearer header.
     */
    @GET("/api/Mobile/User/ForgotPassword")
    Observable<Response<Void>> forgotUserPassword(@Query("userName") String username);

    /**
     * The password request carries no Authorization header, and the reply is parsed into
     * NewPasswordResponse.
     */
    @POST("/api/Mobile/User/SetNewPassword")
    Observable<NewPasswordResponse> setupUserPassword(@Body SetPasswordRequest setPasswordRequest);

    /**
     * The language is sent as a query parameter on a POST that has no body.
     */
    @POST("/api/Mobile/Manage/UserLanguage")
    Observable<Response<Void>> sendUserLanguage(@Header("Authorization") String authorization,
                                                @Query("language") String language);

    /**
     * The UserInfoRequest body is posted, and the reply is parsed into UserInfoResponse.
     */
    @POST("/api/Mobile/Manage/UserInfo")
    Observable<UserInfoResponse> fetchUserInfo(@Header("Authorization") String authorization,
                                                             @Body UserInfoRequest userInfoRequest);

    @POST("/api/Mobile/HealthStatement/Save")
    Observable<Response<Void>> saveHealthStatement(@Header("Authorization") String authorization);

    /**
     * The doubles are written with their string form, so lat 32.1 goes out as lat=32.1. All three
     * values are always present.
     */
    @GET("/api/Coordinates/GetClosestStation")
    Observable<ClosestStationResponse> getClosestStation(@Header("Authorization") String authorization,
                                                         @Query("rideId") long rideId,
                                                         @Query("lat") double lat,
                                                         @Query("lng") double lng);

    /**
     * The reply is a bare JSON array read into List<Department>.
     */
    @GET("/api/Mobile/Branch/GetList")
    Observable<List<Department>> getDepartmentList(@Header("Authorization") String authorization);

    /**
     * routeId is always sent, while activeDate is dropped from the URL when null.
     */
    @GET("/api/Mobile/Activities/GetTempComments")
    Observable<List<RideComment>> getTempComments(@Header("Authorization") String authorization
            , @Query("routeId") long routeId,
                                                  @Query("activeDate") String activeDate);

    /**
     * The tasks are looked up by the deviceId string, and a null deviceId leaves that parameter
     * out.
     */
    @GET("/api/Mobile/Monitoring/GetMonitoringTasks")
    Observable<MonitoringTaskResponse> getMonitoringTasks(@Header("Authorization") String authorization,
                                                          @Query("deviceId") String deviceId);

    /**
     * No Authorization header is sent; the user name, code and device id all go in the query
     * string.
     */
    @GET("/api/Mobile/User/ValidateCode")
    Observable<ValidateCodeResponse> validateConfirmationCode(@Query("userName") String userName,
                                                             @Query("code") String code,
                                                             @Query("deviceId") String deviceId);

    /**
     * Like WriteLog, SaveCoordinates and StopMonitoring are root paths outside /api, and each
     * posts a JSON body.
     */
    @POST("/SaveCoordinates")
    Observable<Response<Void>> saveCoordinates(@Header("Authorization") String authorization,
                                               @Body MonitoringCoordinate monitoringCoordinate);

    /**
     * The stop request is posted as JSON, and only the status comes back.
     */
    @POST("/StopMonitoring")
    Observable<Response<Void>> stopMonitoring(@Header("Authorization") String authorization,
                                          @Body StopMonitoringRequest stopMonitoringRequest);

    /**
     * Factory builds the service and exposes the Gson setup and base URL that other code can
     * reuse.
     */
    class Factory {


        /**
         * The tag labels the retry error sent through logToServer.
         */
        private static final String TAG = "iShiftApiService";

        /**
         * Each call builds a fresh Retrofit and OkHttpClient, so services from separate calls
         * share no connection pool. The base URL is read at this moment, so a service made before
         * an environment switch keeps using the old host.
         */
        public static iShiftApiService create(Context context) {

            // The Gson converter is the only one, so every body and response type, String
            // included, goes through Gson. RxJava2CallAdapterFactory.create() gives Observables
            // that run the request on the subscribing thread, while the Call methods use
            // Retrofit's built-in adapter.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl(context))
                    .client(getHttpClient(context))
                    .addConverterFactory(GsonConverterFactory.create(getGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            // The returned proxy checks each method's annotations the first time that method is
            // invoked, so a bad annotation fails at the call, not here.
            return retrofit.create(iShiftApiService.class);
        }

        /**
         * Returns a new Gson instance on every call; the same configuration serves the converter
         * and any other caller.
         */
        public static Gson getGson() {
            return new GsonBuilder()
                    .disableHtmlEscaping()
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .registerTypeAdapter(DateTime.class, new DateTimeSerializer())
                    .registerTypeAdapter(CoordinateSourceType.class, new CoordinateSourceTypeSerializer())
                    .create();
        }

        /**
         * Retrofit's baseUrl throws IllegalArgumentException for a malformed URL or one whose path
         * does not end in "/". The environment's API URL must therefore meet that, or create
         * fails.
         */
        public static String getBaseUrl(Context context) {
            return EnvironmentsHelper.getInstance(context).getActiveEnvironment().getApiUrl();
        }

        /**
         * Returns a client with request logging, 120-second timeouts and the 401 recovery
         * interceptor.
         */
        private static OkHttpClient getHttpClient(Context context) {
            try {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                // Request and response lines only; headers and bodies carry tokens and passwords
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                // Interceptors run in the order they are added.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                // Because it runs first, the logger records the original request and whatever the
                // 401 interceptor finally returns, including a retried response. It does not log
                // the retried request line separately.
                builder.addInterceptor(loggingInterceptor);
                // The read timeout applies to each socket read, not to the whole response, so a
                // slow but steady download can take longer than 120 seconds in total.
                builder.readTimeout(120, TimeUnit.SECONDS);
                builder.connectTimeout(120, TimeUnit.SECONDS);

                builder.addInterceptor(chain -> {
                    // Every request first goes out unchanged, with whatever Authorization value
                    // the caller passed.
                    Request originalRequest = chain.request();
                    okhttp3.Response response = chain.proceed(originalRequest);
                    // Only status 401 starts recovery; every other code, 403 included, passes
                    // through untouched.
                    if (response.code() == 401) {
                        //  if unauthorized request
                        Request newRequest = originalRequest.newBuilder()
                                .build();
                        // clientId is used only by the auto-login call below.
                        String clientId;
                        if (Configuration.KitchenManager.toString().equals("KitchenManager")){
                            clientId = "YOUR_KITCHEN_MANAGER_CLIENT_ID";
                        } else {
                            clientId = "YOUR_CLIENT_ID";
                        }
                        // The interceptor blocks on doAutoLogin on the thread carrying the failed
                        // request, and the boolean it returns chooses between a retry and the
                        // login screen.
                        boolean loggedIn = ShiftApplication.get(context).getBackendManager().doAutoLogin(context, clientId);
                        // .header() replaces any Authorization value the caller set, and adds one
                        // when the call had none.
                        if (loggedIn) {
                            //  if succeed login generate new Authorization
                            String tokenAuthorization = SPManager.getInstance(context).getTokenAuthorization();
                            //  request with new Authorization
                            newRequest = newRequest.newBuilder()
                                    .header("Authorization", String.format("Bearer %s", tokenAuthorization))
                                    .build();
                            try {
                                // The 401 is closed (OkHttp 4 refuses a new request while it is
                                // open) and the retried response replaces it.
                                response.close();
                                // chain.proceed sends newRequest downstream, not back through this
                                // interceptor, so the retry happens at most once. A second 401 is
                                // returned to the caller as it is.
                                response = chain.proceed(newRequest);
                            } catch (IOException e) {
                                // On a network error during the retry, the error is logged, the
                                // login screen is opened and the original 401 response, already
                                // closed, is returned, so the caller gets an error.
                                ShiftApplication.get(context).getBackendManager().logToServer(TAG, LogLevel.Error
                                    , String.format("retry request error: %s", e.getMessage()));
                                // The caller still receives the failed response while the login
                                // screen opens.
                                ShiftApplication.get(context).startActivity(SelectLoginActivity.newIntent(context));
                            }
                        } else {
                            // When auto-login fails, the 401 response is returned unclosed and
                            // unchanged, and the login screen is started.
                            ShiftApplication.get(context).startActivity(SelectLoginActivity.newIntent(context));
                        }
                    }
                    // The response returned is either the first one, for any non-401 or when
                    // auto-login failed, or the retried one.
                    return response;
                });

                return builder.build();

            } catch (Exception e) {
                // Any exception while building is wrapped as unchecked, so create fails with a
                // RuntimeException instead of declaring a checked one.
                throw new RuntimeException(e);
            }
        }
    }
}
