/*
 * Routes the app's calls to the backend API through one manager. Factory.create builds a
 * BackendManager over an iShiftApiService. Each method either returns an Observable for the caller
 * to subscribe to, or subscribes itself and reports through a listener. Authenticated calls build
 * a "Bearer" header from the access token held in SPManager, which refreshToken, doAutoLogin and
 * loginHttpClient keep up to date. Every chain subscribes on the io scheduler and delivers on a
 * new thread, so results do not arrive on the Android main thread unless the caller re-schedules
 * them. Subscriptions the class starts itself share one CompositeDisposable, and their failures go
 * through logToServer, which writes Logcat and also posts the line to the server.
 */
package com.selnenix.shiftapp.core.backend;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.core.listeners.IForgotPasswordListener;
import com.selnenix.shiftapp.core.listeners.IRefreshTokenListener;
import com.selnenix.shiftapp.core.listeners.ISendBatteryLevelListener;
import com.selnenix.shiftapp.core.listeners.ISendGpsStateListener;
import com.selnenix.shiftapp.core.listeners.IUserInfoFetchListener;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.ConnectionUtils;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.CompositeError;
import com.selnenix.shiftapp.model.entities.Address;
import com.selnenix.shiftapp.model.enums.AuthGrantType;
import com.selnenix.shiftapp.model.enums.RoleType;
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
import com.selnenix.shiftapp.model.services.iShiftApiService;
import com.selnenix.shiftapp.modules.change.create.model.CreateChangeResponse;
import com.selnenix.shiftapp.modules.chat.ChatService;
import com.selnenix.shiftapp.modules.monitoring.listeners.IMonitoringTaskListener;
import com.selnenix.shiftapp.modules.monitoring.model.BatteryLevelRequest;
import com.selnenix.shiftapp.modules.monitoring.model.GpsStateRequest;
import com.selnenix.shiftapp.modules.monitoring.model.MonitoredPaths;
import com.selnenix.shiftapp.modules.monitoring.model.MonitoringCoordinate;
import com.selnenix.shiftapp.modules.monitoring.model.ResponseMonitoringPath;
import com.selnenix.shiftapp.modules.monitoring.model.StopMonitoringRequest;
import com.selnenix.shiftapp.modules.onesignal.OneSignalService;
import com.selnenix.shiftapp.modules.reservation.model.army.ArmyReservationDates;
import com.selnenix.shiftapp.modules.reservation.model.army.ArmyReservationInitialData;
import com.selnenix.shiftapp.modules.reservation.model.army.ArmyReservationTime;
import com.selnenix.shiftapp.modules.reservation.model.army.ReservationArmy;
import com.selnenix.shiftapp.modules.rides.model.RideComment;
import com.selnenix.shiftapp.modules.screensharing.ScreenSharingService;
import com.selnenix.shiftapp.notify.impl.SelectedDateEventService;
import com.selnenix.shiftapp.planhat.connection.PlanhatConnector;
import com.selnenix.shiftapp.utils.CommonUtils;
import com.selnenix.shiftapp.utils.DateTimeUtils;
import com.selnenix.shiftapp.view.ShiftApplication;

import hirondelle.date4j.DateTime;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.http.Body;

/**
 * Contract for every backend call. The nested BackendManager implements it, and the nested Factory
 * hands out instances, so callers only ever see this interface type.
 */
public interface IBackendManager {

    /**
     * BackendManager's constructor has no access modifier, so code outside this package must get
     * an instance through this factory.
     */
    class Factory {

        /**
         * Each call builds a fresh BackendManager with its own API service and its own
         * CompositeDisposable. Nothing here caches an instance, so whether one manager is shared
         * is up to the caller.
         */
        public static IBackendManager create(ShiftApplication context) {
            return new BackendManager(context);
        }
    }

    /**
     * Implements each endpoint the same way: read the token from SPManager, call the matching
     * shiftApiService method, and attach the io/newThread schedulers. Methods that return void
     * also subscribe at once and report through a listener or the log.
     */
    class BackendManager implements IBackendManager {

        /**
         * Tag used for every server log written from the error and monitoring paths below.
         */
        private static final String TAG = "BackendManager";
        /**
         * Held for the manager's whole lifetime. SPManager lookups, device-id reads, battery reads
         * and the location system service all go through it.
         */
        private Context context;
        /**
         * Created once in the constructor; every request method delegates to this instance.
         */
        private iShiftApiService shiftApiService;
        /**
         * Stays null until defaultSubscribeScheduler() first runs, so always read it through that
         * method rather than directly.
         */
        private Scheduler defaultSubscribeScheduler;
        /**
         * Holds only the subscriptions this class starts itself: logToServer, fetchUserInfo,
         * refreshToken with its fallback login, forgotUserPassword, and the monitoring, battery
         * and GPS calls. Observables returned to callers are not added, so disposing them is the
         * subscriber's job.
         */
        private CompositeDisposable compositeDisposable;

        /**
         * The API service and the disposable container must exist before any method runs, so both
         * are built here. The scheduler is left for lazy creation.
         */
        BackendManager(ShiftApplication context) {
            this.context = context;
            shiftApiService = iShiftApiService.Factory.create(context);
            compositeDisposable = new CompositeDisposable();
        }

        /**
         * Caches the io scheduler on first use. Schedulers.io() already returns a shared instance,
         * so the cache only saves repeating the lookup.
         */
        private Scheduler defaultSubscribeScheduler() {
            if (defaultSubscribeScheduler == null) {
                defaultSubscribeScheduler = Schedulers.io();
            }
            return defaultSubscribeScheduler;
        }

        /**
         * Reads the token fresh on every call. For a stored token "abc123" the result is "Bearer
         * abc123". If the getter returned null, String.format would write "Bearer null". Because
         * the value is read at call time, a token saved by refreshToken reaches every request
         * method called after it.
         */
        private String getAuthToken() {
            return String.format("Bearer %s", SPManager.getInstance(context).getTokenAuthorization());
        }

        /**
         * Used by getMonitoringTasks. The other methods call CommonUtils.getDeviceId themselves
         * with the same context, so they all send the same id.
         */
        private String getDeviceId() {
            return CommonUtils.getDeviceId(context);
        }

        /*Common*/
        @Override
        public void logToServer(String tagName, String message) {
            // Defaults to LogLevel.Debug. The success logs in sendMonitoringCoordinate,
            // stopMonitoring and getMonitoringTasks use this form.
            logToServer(tagName, LogLevel.Debug, message);
        }

        @Override
        public void logToServer(String tagName, LogLevel logLevel, String message) {
            // Empty or null messages are dropped before both the Logcat write and the upload.
            // TextUtils.isEmpty treats null as empty.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            // Levels are compared by getValue(), not by reference. Any level whose value matches
            // none of the four checks ends in Log.d.
            if (logLevel.getValue() == LogLevel.Verbose.getValue()) {
                Log.v(tagName, message);

            } else if (logLevel.getValue() == LogLevel.Information.getValue()) {
                Log.i(tagName, message);

            } else if (logLevel.getValue() == LogLevel.Warning.getValue()) {
                Log.w(tagName, message);

            } else if (logLevel.getValue() == LogLevel.Error.getValue()) {
                Log.e(tagName, message);

            } else {
                Log.d(tagName, message);
            }

            // The header is read before the upload is built. The log is still sent when no token
            // is stored, with whatever header getAuthToken produces.
            String authToken = getAuthToken();

            SPManager manager = SPManager.getInstance(context);
            String userName = manager.getUserName();
            // When no user name is stored but user info is, the member id identifies the sender:
            // memberId 42 gives "42". getUserName() is called with isEmpty() straight away, so it
            // must not return null at this point.
            if (userName.isEmpty() && manager.getUserInfo() != null) {
                userName = String.valueOf(manager.getUserInfo().getMemberInfo().getMemberId());
            }
            // Prefixes the line with the app version, tag and user, separated by spaces. For
            // version V, tag BackendManager, user 42 and message "x", the server receives "V
            // BackendManager 42 x".
            String logMessage = String.format("%s %s %s %s",  CommonUtils.getVersionName(context), tagName, userName, message);
            WriteLogRequest request = new WriteLogRequest(logLevel, logMessage);
            // Fire-and-forget. Both outcomes of the upload go only to Log.d, so a failed upload
            // never calls logToServer again and cannot start a loop of log requests.
            compositeDisposable.add(this.shiftApiService.writeLog(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler())
                    .subscribe(result -> Log.d(tagName, "Write log to server success"), throwable -> Log.d(tagName, "Write log to server failed")));
        }

        @Override
        public void fetchUserInfo(UserInfoRequest request, IUserInfoFetchListener listener) {
            // The token is captured now. Both handlers below run on the new thread chosen by
            // observeOn, so a listener that touches views must post back to the main thread
            // itself.
            String authToken = getAuthToken();
            compositeDisposable.add(this.shiftApiService.fetchUserInfo(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler())
                    .subscribe(result -> {
                        // User info is saved first, so the role lookup, the service updates and
                        // the listener can all read the new data from SPManager. The active role
                        // is derived from the member's role value through RoleType.getByValue.
                        SPManager.getInstance(context).saveUserInfo(result.getUserInfo());
                        Common.setActiveRole(context, RoleType.getByValue(result.getUserInfo().getMemberInfo().getRole()));
                        // Hands the same user info to analytics and to the connector, chat, push
                        // and screen-sharing singletons before the listener fires. Under RxJava 2,
                        // an exception thrown in this success block is passed to the error handler
                        // below, so the listener then receives onUserInfoFetchFailed instead.
                        AnalyticsPortal.getInstance().identifyUser(result.getUserInfo());
                        PlanhatConnector.getInstance().updateEndUser(result.getUserInfo());
                        ChatService.getInstance().identifyUser(context, result.getUserInfo());
                        OneSignalService.getInstance().identifyUser(context, result.getUserInfo());
                        ScreenSharingService.getInstance().setUserData(context, result.getUserInfo().getMemberInfo());
                        listener.onUserInfoFetchSuccess();
                    }, (Throwable error) -> {
                        // Logs at Error level, which also uploads the line, then gives the
                        // listener the original throwable.
                        logToServer(TAG, LogLevel.Error, String.format("fetchUserInfo: error name: %s, error: %s", error.getMessage(), ConnectionUtils.getStackTraceOfError(error)));
                        listener.onUserInfoFetchFailed(error);
                    }));
        }

        @Override
        public void refreshToken(IRefreshTokenListener listener, String clientId) {
            // The refresh token is read when this method runs. The request uses the refresh-token
            // grant with the caller's clientId and this device's id.
            String refreshToken = SPManager.getInstance(context).getRefreshToken();
            String grantType = AuthGrantType.REFRESH_TOKEN.toString();
            String deviceId = CommonUtils.getDeviceId(context);
            compositeDisposable.add(this.shiftApiService.refreshToken(clientId, grantType, refreshToken, deviceId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler())
                    .subscribe(result -> {
                        // Both tokens are saved before the listener is told, so any request the
                        // listener makes already uses the new pair.
                        SPManager.getInstance(context).setTokenAuthorization(result.getAccessToken());
                        SPManager.getInstance(context).setRefreshToken(result.getRefreshToken());
                        listener.onRefreshTokenSuccess();
                    }, (Throwable error) -> {
                        logToServer(TAG, LogLevel.Error, String.format("refreshToken: error name: %s, error: %s", error.getMessage(), ConnectionUtils.getStackTraceOfError(error)));
                        // Only an HttpException, meaning the server sent an error response, leads
                        // to the password fallback. Any other error goes straight to
                        // onRefreshTokenFailed.
                        if (error instanceof HttpException) {
                            // On HTTP error, try logging in again with the stored credentials.
                            String userName = SPManager.getInstance(context).getUserName();
                            String userPassword = SPManager.getInstance(context).getUserPassword();
                            // Both the stored name and the stored password must be non-empty for
                            // the fallback. If either is empty, the original HTTP error is
                            // reported.
                            if (!(userName.isEmpty() || userPassword.isEmpty())) {
                                // doLogin already carries its schedulers and sends its own fixed
                                // client id, not the clientId passed to refreshToken. Its
                                // subscription joins the same compositeDisposable.
                                compositeDisposable.add(doLogin(userName, userPassword)
                                        .subscribe(result -> {
                                            // Tokens are saved exactly as on the refresh path, so
                                            // the listener cannot tell whether the refresh or the
                                            // fallback login produced them.
                                            SPManager.getInstance(context).setTokenAuthorization(result.getAccessToken());
                                            SPManager.getInstance(context).setRefreshToken(result.getRefreshToken());
                                            listener.onRefreshTokenSuccess();
                                        }, (Throwable er) -> {
                                            logToServer(TAG, LogLevel.Error, String.format("refreshToken -> doLogin: error name: %s, error: %s", er.getMessage(), ConnectionUtils.getStackTraceOfError(er)));
                                            // Reports the login error, not the earlier refresh
                                            // error.
                                            listener.onRefreshTokenFailed(er);
                                        }));
                            } else {
                                listener.onRefreshTokenFailed(error);
                            }

                        } else {
                            listener.onRefreshTokenFailed(error);
                        }
                    }));
        }

        @Override
        public Boolean doAutoLogin(Context context, String clientId) {
            // Synchronous: both possible requests use execute(), so the calling thread waits on
            // the network. On Android this must run off the main thread.
            Boolean loginSuccess = false;
            String refreshToken = SPManager.getInstance(context).getRefreshToken();
            // A null or empty refresh token skips the refresh request and goes straight to the
            // stored-credential login.
            if (refreshToken == null || refreshToken.isEmpty()) {
               //If you don't have refreshToken go another way
                loginSuccess = loginHttpClient(context, clientId);

            } else {
                String grantType = AuthGrantType.REFRESH_TOKEN.toString();
                String deviceId = CommonUtils.getDeviceId(this.context);

                TokenResponse responseAutoLogin = null;
                try {
                    // A non-2xx reply gives a null body(), and an IOException leaves
                    // responseAutoLogin null as well. Both cases fall through to the password
                    // login below.
                    responseAutoLogin = this.shiftApiService.autoLogin(clientId, grantType, refreshToken, deviceId).execute().body();
                } catch (IOException e) {
                    logToServer(TAG, LogLevel.Error, String.format("doAutoLogin -> IOException: %s", e.getMessage()));
                }
                if (responseAutoLogin != null) {
                    String accessToken = responseAutoLogin.getAccessToken();
                    String newRefreshToken = responseAutoLogin.getRefreshToken();
                    // These SPManager calls use the context argument, while the device id above
                    // came from the field. Both tokens are stored before success is reported.
                    SPManager.getInstance(context).setTokenAuthorization(accessToken);
                    SPManager.getInstance(context).setRefreshToken(newRefreshToken);
                    loginSuccess = true;
                } else {
                    // A refused or failed refresh still gets one password-login attempt, so the
                    // method returns true if either step stored a token pair.
                    loginSuccess = loginHttpClient(context, clientId);
                }
            }
            return loginSuccess;
        }

        @Override
        public Observable<Response<Void>> sendUserLanguage(String language) {
            String authToken = getAuthToken();
            return this.shiftApiService.sendUserLanguage(authToken, language)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        /** Http client login. */
        private Boolean loginHttpClient(Context context, String clientId) {
            // Blocking password login, used only by doAutoLogin. It returns false without any
            // request when either stored credential is empty. It returns true only after a token
            // pair has been saved.
            Boolean loginSuccess = false;
            String userName = SPManager.getInstance(context).getUserName();
            String password = SPManager.getInstance(context).getUserPassword();
            if ((password.isEmpty() || userName.isEmpty())) {
                return false;
            } else {
                // Password grant, using the stored user name and password together with the
                // caller's clientId.
                String grantType = AuthGrantType.RASSWORD.toString();
                String deviceId = CommonUtils.getDeviceId(this.context);
                TokenResponse response = null;
                try {
                    // execute() blocks. An IOException is logged and leaves response null, and a
                    // non-2xx reply also yields a null body, so both cases return false.
                    response = this.shiftApiService.loginHttpClient(userName, password, clientId, grantType, deviceId).execute().body();
                } catch (IOException e) {
                    logToServer(TAG, LogLevel.Error, String.format("loginHttpClient -> IOException: %s", e.getMessage()));
                }
                if (response != null) {
                    String accessToken = response.getAccessToken();
                    String refreshToken = response.getRefreshToken();
                    SPManager.getInstance(context).setTokenAuthorization(accessToken);
                    SPManager.getInstance(context).setRefreshToken(refreshToken);
                    loginSuccess = true;
                }
            }
            return loginSuccess;
        }

        @Override
        public Observable<TokenResponse> switchCustomerRole(String customerId, String roleId) {
            // Requests a token for the chosen customer and role using the current access token.
            // The TokenResponse is not saved here, so the subscriber must store it if later calls
            // should use the new identity.
            String authToken = getAuthToken();
            String clientId = "YOUR_CLIENT_ID";
            String grantType = AuthGrantType.SWITCH_CUSTOMER_ROLE.toString();
            return this.shiftApiService.switchCustomerRole(authToken, clientId, grantType, customerId, roleId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<TokenResponse> switchChild(String childId) {
            // Works like switchCustomerRole, but also sends the device id and the child id. Saving
            // the returned tokens is again left to the subscriber.
            String authToken = getAuthToken();
            String clientId = "YOUR_CLIENT_ID";
            String grantType = AuthGrantType.SWITCH_CHILD.toString();
            String deviceId = CommonUtils.getDeviceId(this.context);
            return this.shiftApiService.switchChild(authToken, clientId, grantType, deviceId, childId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        /*One Signal Token */
        @Override
        public Observable<Response<Void>> resetPushToken(String subscriptionId) {
            // Puts this device's id and the given subscription id into one request body, sent with
            // the current token.
            String deviceId = CommonUtils.getDeviceId(this.context);
            String authToken = getAuthToken();
            ResetPushTokenRequest resetPushTokenRequest = new ResetPushTokenRequest(deviceId, subscriptionId);
            return shiftApiService.resetPushToken(authToken, resetPushTokenRequest)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        /*Login*/
        @Override
        public Observable<TokenResponse> doLogin(String userName, String password) {
            // Password-grant login sent without an Authorization header. The tokens are not saved
            // here; refreshToken's fallback path stores them itself when it uses this method.
            String clientId = "YOUR_CLIENT_ID";
            String grantType = AuthGrantType.RASSWORD.toString();
            String deviceId = CommonUtils.getDeviceId(this.context);
            return shiftApiService.retrieveToken(userName, password, clientId, grantType, deviceId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        /*Rides GetRides*/
        @Override
        public Observable<GetRidesResponse> getRides(Date calendarDate, Common.ApprovalType approvalType) {
            // A null date means today at midnight, so getRides(null, type) fetches today's rides.
            Date date = calendarDate;
            //If get ride by id send date null or send current date (default)
            if (date == null) {
                date = DateTimeUtils.getTodayMidnight();
            }
            String dateString = DateTimeUtils.convertDateToFormat(date, Common.DateFormatKinds.ServerDateFormat);
            //Remember the selected date for the event service
            SelectedDateEventService.getInstance().selectedDate = date;
            String authToken = getAuthToken();
            // A null approvalType is forwarded as null rather than replaced by a default.
            return this.shiftApiService.getRides(authToken, dateString, approvalType != null ? approvalType.getValue() : null)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<GenericResponse> checkInPassenger(CheckInRequest request) {
            // Sends the check-in request as given. The reply is the GenericResponse type rather
            // than a bare Response wrapper.
            String authToken = getAuthToken();
            return this.shiftApiService.checkInPassenger(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        //get rides with DateTime
        @Override
        public Observable<GetRidesResponse> getRides(DateTime calendarDate, Common.ApprovalType approvalType) {
            // A null value falls back to today in the device's default time zone. The
            // ServerDateTime format is used instead of ServerDateFormat, and unlike the Date
            // overload this one does not update SelectedDateEventService.
            DateTime dateTime = calendarDate;
            //If get ride by id send date null or send current date (default)
            if (dateTime == null) {
                dateTime = DateTime.today(TimeZone.getDefault());
            }
            String dateTimeString = DateTimeUtils.convertDateTimeToFormat(dateTime, Common.DateFormatKinds.ServerDateTime);
            String authToken = getAuthToken();
            return this.shiftApiService.getRides(authToken, dateTimeString, approvalType != null ? approvalType.getValue() : null)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<SearchRidesResponse> searchRides(Date calendarDate, String token, Common.ApprovalType approvalType) {
            // calendarDate has no null default here, unlike getRides. The search token and the
            // approval value are forwarded as they are.
            String authToken = getAuthToken();
            String dateString = DateTimeUtils.convertDateToFormat(calendarDate, Common.DateFormatKinds.ServerDateFormat);
            return this.shiftApiService.searchRides(authToken, dateString, token, approvalType != null ? approvalType.getValue() : null)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<RideDetailsResponse> getRideDetails(long rideId) {
            // Fetches one ride's details by id with the current token.
            String authToken = getAuthToken();
            return this.shiftApiService.getRideDetails(authToken, rideId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<List<MonitoredPaths>> getCoordinates(long rideId, int[] memberIds) {
            String authToken = getAuthToken();
            // The member id array is forwarded unchanged alongside the ride id.
            return this.shiftApiService.getCoordinates(authToken, rideId, memberIds)
                   .observeOn(Schedulers.newThread())
                   .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ResponseMonitoringPath> getMonitoredPath(long rideId) {
            // Fetches the monitored path for one ride; the reply type differs from the coordinate
            // list returned by getCoordinates.
            String authToken = getAuthToken();
            return this.shiftApiService.getMonitoredPath(authToken, rideId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> markedPassengerAcc(MarkPassengerRequest request) {
            String authToken = getAuthToken();
            // The Response<Void> reply carries only the HTTP status, which the subscriber must
            // check.
            return this.shiftApiService.markedPassengerAcc(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ClosestStationResponse> getClosestStation(int shiftId, double lat, double lng) {
            String authToken = getAuthToken();
            // shiftId and the coordinates are sent as they are; no rounding or range check is done
            // here.
            return this.shiftApiService.getClosestStation(authToken, shiftId, lat, lng)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> saveAccompanyStartTime(long rideId) {
            String authToken = getAuthToken();
            // Sends only the ride id. The end-time counterpart below takes a full request object
            // instead.
            return this.shiftApiService.saveAccompanyStartTime(authToken, rideId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> saveAccompanyEndTime(SaveAccEndTimeRequest request) {
            String authToken = getAuthToken();
            return this.shiftApiService.saveAccompanyEndTime(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> approveChange(ApprovalParams request) {
            String authToken = getAuthToken();
            // Sends the ApprovalParams unchanged; whether the change was approved must be read
            // from the status in the returned Response.
            return this.shiftApiService.approveChange(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<RouteAuditResponse> getRoutesAudit(ArrayList<Long> rideIds, Date date) {
            // Uses the ShortDateAudit format, the same one getTempComments uses, rather than the
            // server date formats used by getRides.
            String dateString = DateTimeUtils.convertDateToFormat(date, Common.DateFormatKinds.ShortDateAudit);
            String authToken = getAuthToken();
            return this.shiftApiService.getRoutesAudit(authToken, dateString, rideIds)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<List<RideComment>> getTempComments(long rideId, Date date) {
            // Here the date is required. It is formatted with ShortDateAudit and sent with the
            // ride id.
            String dateString = DateTimeUtils.convertDateToFormat(date, Common.DateFormatKinds.ShortDateAudit);
            String authToken = getAuthToken();
            return this.shiftApiService.getTempComments(authToken, rideId, dateString)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<CreateChangeResponse> changeTimeCreateChange(RequestCreateChange request) {
            String authToken = getAuthToken();
            return this.shiftApiService.changeTimeCreateChange(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<CreateChangeResponse> changeShuttleCompany(RequestCreateChange request) {
            String authToken = getAuthToken();
            return this.shiftApiService.changeShuttleCompany(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<CreateChangeResponse> removeShuttleCompany(RequestCreateChange request) {
            String authToken = getAuthToken();
            return this.shiftApiService.removeShuttleCompany(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<CreateChangeResponse> changePassengerAddCreateChange(RequestCreateChange request) {
            String authToken = getAuthToken();
            return this.shiftApiService.changePassengerAddCreateChange(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<CreateChangeResponse> changePassengerRemoveCreateChange(RequestCreateChange request) {
            String authToken = getAuthToken();
            return this.shiftApiService.changePassengerRemoveCreateChange(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<CreateChangeResponse> changeAccompanyCreateChange(RequestCreateChange request) {
            String authToken = getAuthToken();
            return this.shiftApiService.changeAccompanyCreateChange(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<CreateChangeResponse> changeAccRemoveCreateChange(RequestCreateChange request) {
            String authToken = getAuthToken();
            return this.shiftApiService.changeAccRemoveCreateChange(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<CreateChangeResponse> changeAccRequiredCreateChange(RequestCreateChange request) {
            String authToken = getAuthToken();
            return this.shiftApiService.changeAccRequiredCreateChange(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<CreateChangeResponse> changeCancelRideCreateChange(RequestCreateChange request) {
            String authToken = getAuthToken();
            return this.shiftApiService.changeCancelRideCreateChange(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<List<Department>> getDepartmentList() {
            String authToken = getAuthToken();
            // Sends only the token and returns the department list.
            return this.shiftApiService.getDepartmentList(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        /*Force requests*/
        @Override
        public Observable<SearchArmyRideListResponse> getRideListArmy(RequestSearchRideListArmy request) {
            // Sends the search request unchanged and returns the ride list response.
            String authToken = getAuthToken();
            return this.shiftApiService.getRideListArmy(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public void forgotUserPassword(String username, IForgotPasswordListener listener) {
            // No token is needed. The Response wrapper lets the success handler see non-2xx
            // replies, which arrive here rather than in the error handler.
            compositeDisposable.add(this.shiftApiService.forgotUserPassword(username)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler())
                    .subscribe(result -> {
                        if (!result.isSuccessful()) {
                            String stringResult;
                            try {
                                // The error body is read as a string and parsed into
                                // CompositeError. An IOException while reading sends the exception
                                // itself to the same failure callback, and the return below skips
                                // the success call.
                                stringResult = result.errorBody().string();
                                CompositeError response = ConnectionUtils.dataFromString(stringResult, new TypeToken<CompositeError>() { }.getType());
                                listener.onForgotPasswordFailed(response);
                            } catch (IOException e) {
                                e.printStackTrace();
                                listener.onForgotPasswordFailed(e);
                            }
                            return;
                        }
                        listener.onForgotPasswordSuccess();
                    }, (Throwable error) -> {
                        // Transport failures log the user name together with the error, then
                        // notify the listener.
                        logToServer(TAG, LogLevel.Error, String.format("forgotUserPassword: username: %s, error name: %s, error: %s", username, error.getMessage(), ConnectionUtils.getStackTraceOfError(error)));
                        listener.onForgotPasswordFailed(error);
                    }));
        }

        @Override
        public Observable<NewPasswordResponse> setupUserPassword(SetPasswordRequest request) {
            // Sent without an Authorization header, like forgotUserPassword, because it runs
            // before any login.
            return this.shiftApiService.setupUserPassword(request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ValidateCodeResponse> validateConfirmationCode(String username, String confirmationCode) {
            String deviceId = CommonUtils.getDeviceId(this.context);
            // No header is sent. The device id travels with the user name and the code.
            return this.shiftApiService.validateConfirmationCode(username, confirmationCode, deviceId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> saveHealthStatement() {
            String authToken = getAuthToken();

            // The request carries only the header; no body or parameters are passed.
            return this.shiftApiService.saveHealthStatement(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ReservationUserInformation> getReservationUserInformation() {
            String authToken = getAuthToken();
            // Calls the service's getReservationUserAddresses, whose name differs from this
            // method's name.
            return this.shiftApiService.getReservationUserAddresses(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> saveFavouriteAddress(Address address) {
            String authToken = getAuthToken();
            // The favourite address is sent as an object, while deleteFavouriteAddress below takes
            // only its int id.
            return this.shiftApiService.saveFavouriteAddress(authToken, address)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> deleteFavouriteAddress(int addressId) {
            String authToken = getAuthToken();
            return this.shiftApiService.deleteFavouriteAddress(authToken, addressId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<List<Shift>> getShifts(Integer customerId, Integer memberId, int shiftType) {
            String authToken = getAuthToken();
            // customerId and memberId are boxed Integers, so null can be passed on to the service.
            // shiftType is a primitive and is always sent.
            return this.shiftApiService.getShifts(authToken, customerId, memberId, shiftType)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<BranchesResponse> getAllBranches() {
            String authToken = getAuthToken();
            return this.shiftApiService.getAllBranches(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> saveFavouriteBranch(BranchId branchId) {
            String authToken = getAuthToken();
            // The branch id is sent as a body object, while deleteFavouriteBranch takes a plain
            // int.
            return this.shiftApiService.saveFavouriteBranch(authToken, branchId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> deleteFavouriteBranch(int branchId) {
            String authToken = getAuthToken();
            return this.shiftApiService.deleteFavouriteBranch(authToken, branchId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ReservationListResponse> getReservationList() {
            String authToken = getAuthToken();
            return this.shiftApiService.getReservationList(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ReservationInformation> getReservationInformation(String referenceId) {
            String authToken = getAuthToken();
            // Calls the service's getReservation with the reference id as given.
            return this.shiftApiService.getReservation(authToken, referenceId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> deleteReservation(String objectId) {
            String authToken = getAuthToken();
            return this.shiftApiService.deleteReservation(authToken, objectId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<List<Date>> getAvailableDatesForShift(long referenceId, Integer fromStationId, Integer toStationId) {
            String authToken = getAuthToken();
            // referenceId is a long. Both station ids are boxed, so either can be null.
            return this.shiftApiService.getAvailableDatesForShift(authToken, referenceId, fromStationId, toStationId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> createReservation(CreateReservation request) {
            String authToken = getAuthToken();
            return this.shiftApiService.createReservation(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<TimeOverlappingResponse> createReservationValidateTime(ValidateTimeRequest request) {
            String authToken = getAuthToken();
            // Checks the time in the ValidateTimeRequest and returns the overlap result; it does
            // not create the reservation.
            return this.shiftApiService.createReservationValidateTime(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> editReservation(ReservationInformation request) {
            String authToken = getAuthToken();
            return this.shiftApiService.editReservation(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ArmyReservationInitialData> getArmyReservationInitialData() {
            String authToken = getAuthToken();
            return this.shiftApiService.getArmyReservationInitialData(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ArmyReservationDates> getArmyReservationDates(int customerId) {
            String authToken = getAuthToken();
            // customerId is a primitive int, so a value must always be given.
            return this.shiftApiService.getArmyReservationDates(authToken, customerId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ArrayList<ArmyReservationTime>> getArmyReservationTimes(String date, int typeId, int customerId) {
            String authToken = getAuthToken();
            // date is passed as a preformatted string, unlike getRides; no conversion happens
            // here.
            return this.shiftApiService.getArmyReservationTimes(authToken, date, typeId, customerId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ReservationArmyListResponse> getReservationListArmy() {
            String authToken = getAuthToken();
            return this.shiftApiService.getReservationListArmy(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ReservationArmy> getReservationArmy(String objectId) {
            String authToken = getAuthToken();
            return this.shiftApiService.getReservationArmy(authToken, objectId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> createReservationArmy(ReservationArmy request) {
            String authToken = getAuthToken();
            return this.shiftApiService.createReservationArmy(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> editReservationArmy(ReservationArmy request) {
            String authToken = getAuthToken();
            return this.shiftApiService.editReservationArmy(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<HugimAddressInitialData> getInitialDataAboutAddress() {
            String authToken = getAuthToken();
            return this.shiftApiService.getInitialDataAboutAddress(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<HugimMunicipalityInitialData> getInitialDataAboutMunicipality() {
            String authToken = getAuthToken();
            return this.shiftApiService.getInitialDataAboutMunicipality(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<HugimActivityCenter> getActivityCenters() {
            String authToken = getAuthToken();
            return this.shiftApiService.getActivityCenters(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> saveHugimReservation(SaveHugimReservation request) {
            String authToken = getAuthToken();
            return this.shiftApiService.saveHugimReservation(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> editHugimReservation(EditHugimReservation request) {
            String authToken = getAuthToken();
            return this.shiftApiService.editHugimReservation(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<EditHugimReservation> getReservationById(String objectId) {
            String authToken = getAuthToken();
            // Returns an EditHugimReservation, the same type editHugimReservation sends, so a
            // fetched reservation can be changed and sent back.
            return this.shiftApiService.getReservationById(authToken, objectId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<HugimActivities> getHugimActivities(Integer addressId) {
            String authToken = getAuthToken();
            return this.shiftApiService.getHugimActivities(authToken, addressId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> saveFavoriteShift(ShiftId request) {
            String authToken = getAuthToken();
            return this.shiftApiService.saveFavoriteShift(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> deleteFavoriteShift(Integer shiftId) {
            String authToken = getAuthToken();
            return this.shiftApiService.deleteFavoriteShift(authToken, shiftId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<HugimAvailableDate> getHugimAvailableDate(Integer shiftId, List<Integer> daysOfWeek) {
            String authToken = getAuthToken();
            // The days-of-week list is forwarded as given, together with the shift id.
            return this.shiftApiService.getHugimAvailableDate(authToken, shiftId, daysOfWeek)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<HugimStations> getHugimStations() {
            String authToken = getAuthToken();
            return this.shiftApiService.getHugimStations(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> saveFavoriteStation(StationId request) {
            String authToken = getAuthToken();
            return this.shiftApiService.saveFavoriteStation(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> deleteFavoriteStation(Integer stationId) {
            String authToken = getAuthToken();
            return this.shiftApiService.deleteFavoriteStation(authToken, stationId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<TimeOverlappingResponse> createHugimReservationValidateTime(ValidateTimeRequest request) {
            String authToken = getAuthToken();
            // Takes the same ValidateTimeRequest type as createReservationValidateTime but calls a
            // separate service method.
            return this.shiftApiService.createHugimReservationValidateTime(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> saveFavoriteRoute(Integer routeId) {
            String authToken = getAuthToken();
            // Sends the route id directly, while saveFavoriteShift and saveFavoriteStation wrap
            // their ids in body objects.
            return this.shiftApiService.saveFavoriteRoute(authToken, routeId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> removeFavoriteRoute(Integer routeId) {
            String authToken = getAuthToken();
            return this.shiftApiService.removeFavoriteRoute(authToken, routeId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        /**
         * Kitchen manager API
         * */
        @Override
        public Observable<List<Section>> getSectionsList(String searchQuery) {
            String authToken = getAuthToken();
            // The search query is forwarded unchanged, so a null or empty query reaches the
            // service as is.
            return this.shiftApiService.getSectionsList(authToken, searchQuery)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<Void>> deleteSection(int sectionId) {
            String authToken = getAuthToken();
            return this.shiftApiService.deleteSection(authToken, sectionId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Section> addSection(Section section) {
            String authToken = getAuthToken();
            // Returns the Section from the reply rather than the one passed in; updateSection
            // below does the same.
            return this.shiftApiService.addSection(authToken, section)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Section> updateSection(Section section) {
            String authToken = getAuthToken();
            return this.shiftApiService.updateSection(authToken, section)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<List<KMBranch>> getBranches() {
            String authToken = getAuthToken();
            return this.shiftApiService.getBranches(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<String> getReportsFirstUnavailableWeek() {
            String authToken = getAuthToken();
            // The result arrives as a plain String; nothing here parses it.
            return this.shiftApiService.getReportsFirstUnavailableWeek(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<ResponseBody>> getPlansSummary(Report request) {
            String authToken = getAuthToken();
            // The reply comes back as a raw ResponseBody inside a Response, so the subscriber
            // reads the status and the bytes itself.
            return this.shiftApiService.getPlansSummary(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Section> getSection(int sectionId) {
            String authToken = getAuthToken();
            return this.shiftApiService.getSection(authToken, sectionId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<Response<JsonObject>> initialBusinessReservation() {
            String authToken = getAuthToken();
            // The reply is left as an unparsed JsonObject inside a Response for the subscriber to
            // read.
            return this.shiftApiService.initialBusinessReservation(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<HugimStations> getBusinessReservationStations() {
            String authToken = getAuthToken();
            // Reuses the HugimStations type for business reservation stations.
            return this.shiftApiService.getBusinessReservationStations(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        /**
         * Shift create change API
         * */
        @Override
        public Observable<ResponseCreateAcc> createAccompany (PersonAccompany request) {
            String authToken = getAuthToken();
            // Returns a ResponseCreateAcc, while createDriver below returns the PersonDriver type
            // it sends.
            return this.shiftApiService.createAccompany(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<PersonDriver> createDriver(PersonDriver request) {
            String authToken = getAuthToken();
            return this.shiftApiService.createDriver(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }


        @Override
        public Observable<FindPersonResponse> findPerson(String token, String criteria) {
            String authToken = getAuthToken();
            return this.shiftApiService.findPerson(authToken, token, criteria)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<FindMemberResponse> findMember(String search, String criteria, RoleType role) {
            String authToken = getAuthToken();
            // role is unwrapped with getValue() as soon as the method runs, so a null role throws
            // NullPointerException before any request is built.
            return this.shiftApiService.findMember(authToken, search, criteria, role.getValue())
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<FindMemberResponse> findMemberWithCustomerId(String search, String criteria, RoleType role, long customerId) {
            String authToken = getAuthToken();
            // Same as findMember with a customer id added. role again must not be null.
            return this.shiftApiService.findMemberWithCustomerId(authToken, search, criteria, role.getValue(), customerId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<RidePassengersResponse> getPassengersOnRide(long rideId) {
            String authToken = getAuthToken();
            return this.shiftApiService.getPassengersOnRide(authToken, rideId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ResponseShortPersons> getPassListByCustomer() {
            String authToken = getAuthToken();
            // getPassListByCustomer, getAccList and getShuttleList all return ResponseShortPersons
            // and take only the token.
            return this.shiftApiService.getPassListByCustomer(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ResponseShortPersons> getAccList() {
            String authToken = getAuthToken();
            return this.shiftApiService.getAccList(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ResponseShortPersons> getShuttleList() {
            String authToken = getAuthToken();
            return this.shiftApiService.getShuttleList(authToken)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<List<Driver>> getDriverList(long rideId) {
            String authToken = getAuthToken();
            // getDriverList and getCarList both look up by ride id and return different reply
            // types.
            return this.shiftApiService.getDriverList(authToken, rideId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public Observable<ResponseCarPersons> getCarList(long rideId) {
            String authToken = getAuthToken();
            return this.shiftApiService.getCarList(authToken, rideId)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler());
        }

        @Override
        public void sendMonitoringCoordinate(MonitoringCoordinate request) {
            // Fire-and-forget upload of one location point. Success and failure each record an
            // analytics event and a server log, and no caller is notified.
            String authToken = getAuthToken();
            this.compositeDisposable.add(this.shiftApiService.saveCoordinates(authToken, request)
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler())
                    .subscribe(response -> {
                        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.MONITORING_SAVE_COORDINATES_SUCCESS);
                        // The success log echoes the fields that were sent, read back from the
                        // request object once the reply arrives.
                        logToServer(TAG, String.format("sendMonitoringCoordinate -> rideId: %s memberId: %s sourceType: %s lat: %s lng: %s locatedAt: %s",
                                request.getRideId(), request.getMemberId(), request.getSourceType().getValue(), request.getLatitude(), request.getLongitude(), request.getLocatedAt()));
                    }, error -> {
                        // The error text goes under the key "save_coordinates_error", so the
                        // failure event carries its cause.
                        Bundle bundle = new Bundle();
                        bundle.putString("save_coordinates_error", error.getMessage());
                        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.MONITORING_SAVE_COORDINATES_FAILED, bundle);
                        logToServer(TAG, LogLevel.Error, String.format("sendMonitoringCoordinate -> error name: %s, error: %s", error.getMessage(), ConnectionUtils.getStackTraceOfError(error)));
                    }));

        }

        @Override
        public void stopMonitoring(long rideId) {
            String authToken = getAuthToken();
            // Wraps rideId in a StopMonitoringRequest. The outcome only goes to logToServer: Debug
            // on success, Error on failure.
            this.compositeDisposable.add(this.shiftApiService.stopMonitoring(authToken, new StopMonitoringRequest(rideId))
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler())
                    .subscribe(response -> logToServer(TAG, "stopMonitoring -> success"), error -> logToServer(TAG, LogLevel.Error, String.format("stopMonitoring -> error name: %s, error: %s", error.getMessage(), ConnectionUtils.getStackTraceOfError(error)))));
        }

        @Override
        public void getMonitoringTasks(IMonitoringTaskListener listener) {
            // The request event is tracked before the call, so analytics records a request even
            // when the call then fails.
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.MONITORING_TASKS_REQUEST);
            String authToken = getAuthToken();
            this.compositeDisposable.add(this.shiftApiService.getMonitoringTasks(authToken, this.getDeviceId())
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler())
                    .subscribe(response -> {
                                // The whole response is serialized to JSON twice, once for the
                                // server log and once for the analytics bundle, before the tasks
                                // reach the listener.
                                logToServer(TAG, String.format("getMonitoringTasks -> monitoring: %s", ConnectionUtils.objectToJson(response)));
                                Bundle bundle = new Bundle();
                                bundle.putString("monitoring_task_response", ConnectionUtils.objectToJson(response));
                                AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.MONITORING_TASKS_RESPONSE, bundle);
                                listener.onGetMonitoringTasksSuccess(response.getTasks());
                            },
                            error -> {
                                // Failures are only logged; onGetMonitoringTasksSuccess is the one
                                // listener callback in this method.
                                logToServer(TAG, LogLevel.Error, String.format("getMonitoringTasks -> error name: %s, error: %s", error.getMessage(), ConnectionUtils.getStackTraceOfError(error)));
                            }));
        }

        @Override
        public void sendBatteryLevel(ISendBatteryLevelListener listener) {
            String authToken = getAuthToken();
            String deviceId = CommonUtils.getDeviceId(this.context);
            // The battery percentage is read when this method runs and sent with the device id.
            int batteryLevel = CommonUtils.getBatteryPercentage(this.context);
            this.compositeDisposable.add(this.shiftApiService.saveBatteryLevel(authToken, new BatteryLevelRequest(deviceId, batteryLevel))
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler())
                    .subscribe(response -> {
                        // A reply that arrives with isSuccess() false counts as a failure, just
                        // like a transport error. Both paths log and call
                        // onBatteryLevelSentFailed, so the listener gets one failure callback
                        // either way.
                        if (response.isSuccess()) {
                            listener.onBatteryLevelSentSuccess();
                        } else {
                            logToServer(TAG, LogLevel.Error, String.format("sendBatteryLevel: failed %s", response.getErrorMessage()));
                            listener.onBatteryLevelSentFailed();
                        }
                    }, error -> {
                        logToServer(TAG, LogLevel.Error, String.format("sendBatteryLevel: %s", error.getMessage()));
                        listener.onBatteryLevelSentFailed();
                    }));
        }

        @Override
        public void sendGpsState(ISendGpsStateListener listener) {
            String authToken = getAuthToken();
            String deviceId = CommonUtils.getDeviceId(this.context);
            LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // GPS is reported as enabled only when both the GPS and the network providers are on.
            // For example, GPS on with network off sends false.
            boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && isNetworkEnabled;
            this.compositeDisposable.add(this.shiftApiService.saveGpsState(authToken, new GpsStateRequest(deviceId, isGpsEnable))
                    .observeOn(Schedulers.newThread())
                    .subscribeOn(defaultSubscribeScheduler())
                    .subscribe(response -> {
                        // Handled like sendBatteryLevel: a reply with isSuccess() false and a
                        // transport error both end in onGpsStateSentFailed.
                        if (response.isSuccess()) {
                            listener.onGpsStateSentSuccess();
                        } else {
                            logToServer(TAG, LogLevel.Error, String.format("sendGpsState: failed %s", response.getErrorMessage()));
                            listener.onGpsStateSentFailed();
                        }
                    }, error -> {
                        logToServer(TAG, LogLevel.Error, String.format("sendGpsState: error %s", error.getMessage()));
                        listener.onGpsStateSentFailed();
                    }));
        }

        //Logout
        public void logout() {
            //Logout in chat service
            ChatService.getInstance().logout();
            //Clear HttpClient refreshToken
            SPManager.getInstance(this.context).clearRefreshToken();
        }
    }


    /**
     * Logs out of ChatService, then clears the stored refresh token.
     */
    void logout();

    /*Common*/
    void logToServer(String tagName, String message);

    /**
     * Writes to Logcat at the matching level and uploads the line with the version, tag and user
     * prefixed. Empty messages are ignored.
     */
    void logToServer(String tagName, LogLevel logLevel, String message);

    /**
     * Asynchronous. On success the user info is saved and the active role set before
     * onUserInfoFetchSuccess runs on a background thread.
     */
    void fetchUserInfo(UserInfoRequest request, IUserInfoFetchListener listener);

    /**
     * Asynchronous. Saves a new token pair from the refresh token or, after an HTTP error, from
     * the stored credentials.
     */
    void refreshToken(IRefreshTokenListener listener, String clientId);

    /**
     * Blocking. Returns true once a new token pair has been stored by either the refresh or the
     * password login.
     */
    Boolean doAutoLogin(Context context, String clientId);

    Observable<Response<Void>> sendUserLanguage(String language);

    /**
     * The implementation does not save the tokens in the emitted TokenResponse.
     */
    Observable<TokenResponse> switchCustomerRole(String customerId, String roleId);

    Observable<TokenResponse> switchChild(String childId);

    /*OneSignal Token*/
    Observable<Response<Void>> resetPushToken(String subscriptionId);

    /*Login*/
    Observable<TokenResponse> doLogin(String userName, String password);

    /*Rides GetRides*/
    Observable<GetRidesResponse> getRides(Date date, Common.ApprovalType approvalType);

    /**
     * Calls the same service method as the Date overload but sends a full date-time string. Null
     * means today in the default time zone.
     */
    Observable<GetRidesResponse> getRides(DateTime date, Common.ApprovalType approvalType);

    Observable<SearchRidesResponse> searchRides(Date date, String token, Common.ApprovalType approvalType);

    Observable<RideDetailsResponse> getRideDetails(long rideId);

    Observable<List<MonitoredPaths>> getCoordinates(long rideId, int[] memberIds);

    Observable<ResponseMonitoringPath> getMonitoredPath(long rideId);

    Observable<Response<Void>> markedPassengerAcc(MarkPassengerRequest request);

    Observable<GenericResponse> checkInPassenger(CheckInRequest request);

    Observable<ClosestStationResponse> getClosestStation(int shiftId, double lat, double lng);

    Observable<Response<Void>> saveAccompanyStartTime(long rideId);

    Observable<Response<Void>> saveAccompanyEndTime(SaveAccEndTimeRequest request);

    Observable<Response<Void>> approveChange(ApprovalParams request);

    /**
     * The date is sent in ShortDateAudit format.
     */
    Observable<RouteAuditResponse> getRoutesAudit(ArrayList<Long> rideIds, Date date);

    Observable<List<RideComment>> getTempComments(long rideId, Date date);

    Observable<CreateChangeResponse> changeTimeCreateChange(RequestCreateChange request);

    Observable<CreateChangeResponse> changeShuttleCompany(RequestCreateChange request);

    Observable<CreateChangeResponse> removeShuttleCompany(RequestCreateChange request);

    Observable<CreateChangeResponse> changePassengerAddCreateChange(RequestCreateChange request);

    Observable<CreateChangeResponse> changePassengerRemoveCreateChange(RequestCreateChange request);

    Observable<CreateChangeResponse> changeAccompanyCreateChange(RequestCreateChange request);

    Observable<CreateChangeResponse> changeAccRemoveCreateChange(RequestCreateChange request);

    Observable<CreateChangeResponse> changeAccRequiredCreateChange(RequestCreateChange request);

    Observable<CreateChangeResponse> changeCancelRideCreateChange(RequestCreateChange request);

    Observable<List<Department>> getDepartmentList();

    /*Force requests*/
    Observable<SearchArmyRideListResponse> getRideListArmy(RequestSearchRideListArmy request);

    /**
     * Asynchronous. A non-2xx reply is parsed into CompositeError and reported through
     * onForgotPasswordFailed.
     */
    void forgotUserPassword(String username, IForgotPasswordListener listener);

    Observable<NewPasswordResponse> setupUserPassword(SetPasswordRequest request);

    Observable<ValidateCodeResponse> validateConfirmationCode(String username, String confirmationCode);

    Observable<Response<Void>> saveHealthStatement();

    Observable<ReservationUserInformation> getReservationUserInformation();

    Observable<Response<Void>> saveFavouriteAddress(Address address);

    Observable<Response<Void>> deleteFavouriteAddress(int addressId);

    Observable<List<Shift>> getShifts(Integer customerId, Integer memberId, int shiftType);

    Observable<BranchesResponse> getAllBranches();

    /**
     * The branch id travels as an object, while deleteFavouriteBranch takes a plain int.
     */
    Observable<Response<Void>> saveFavouriteBranch(@Body BranchId branchId);

    Observable<Response<Void>> deleteFavouriteBranch(int branchId);

    Observable<ReservationListResponse> getReservationList();

    Observable<ReservationInformation> getReservationInformation(String referenceId);

    Observable<Response<Void>> deleteReservation(String objectId);

    Observable<List<Date>> getAvailableDatesForShift(long referenceId, Integer fromStationId, Integer toStationId);

    Observable<Response<Void>> createReservation(CreateReservation request);

    Observable<TimeOverlappingResponse> createReservationValidateTime(ValidateTimeRequest request);

    Observable<Response<Void>> editReservation(ReservationInformation request);

    Observable<ArmyReservationInitialData> getArmyReservationInitialData();

    Observable<ArmyReservationDates> getArmyReservationDates(int customerId);

    Observable<ArrayList<ArmyReservationTime>> getArmyReservationTimes(String date, int typeId, int customerId);

    Observable<ReservationArmyListResponse> getReservationListArmy();

    Observable<ReservationArmy> getReservationArmy(String objectId);

    Observable<Response<Void>> createReservationArmy(ReservationArmy request);

    Observable<Response<Void>> editReservationArmy(ReservationArmy request);

    Observable<HugimAddressInitialData> getInitialDataAboutAddress();

    Observable<HugimMunicipalityInitialData> getInitialDataAboutMunicipality();

    Observable<HugimActivityCenter> getActivityCenters();

    Observable<Response<Void>> saveHugimReservation(SaveHugimReservation request);

    Observable<Response<Void>> editHugimReservation(EditHugimReservation request);

    Observable<EditHugimReservation> getReservationById(String objectId);

    Observable<HugimActivities> getHugimActivities(Integer addressId);

    Observable<Response<Void>> saveFavoriteShift(ShiftId request);

    Observable<Response<Void>> deleteFavoriteShift(Integer shiftId);

    Observable<HugimAvailableDate> getHugimAvailableDate(Integer shiftId, List<Integer> daysOfWeek);

    Observable<HugimStations> getHugimStations();

    Observable<Response<Void>> saveFavoriteStation(StationId request);

    Observable<Response<Void>> deleteFavoriteStation(Integer stationId);

    Observable<TimeOverlappingResponse> createHugimReservationValidateTime(ValidateTimeRequest request);

    Observable<Response<Void>> saveFavoriteRoute(Integer routeId);

    Observable<Response<Void>> removeFavoriteRoute(Integer routeId);

    /**
     * Kitchen manager
     * */
    Observable<List<Section>> getSectionsList(String searchQuery);

    Observable<Response<Void>> deleteSection(int sectionId);

    Observable<Section> addSection(Section request);

    Observable<Section> updateSection(Section request);

    Observable<List<KMBranch>> getBranches();

    Observable<String> getReportsFirstUnavailableWeek();

    /**
     * The caller receives the raw body and the status and must read both itself.
     */
    Observable<Response<ResponseBody>> getPlansSummary(Report request);

    Observable<Section> getSection(int sectionId);

    /**
     * Business reservation module
     */

    Observable<Response<JsonObject>> initialBusinessReservation();

    Observable<HugimStations> getBusinessReservationStations();

    /**
     * Shift create change new API
     */
    Observable<ResponseCreateAcc> createAccompany (PersonAccompany request);

    Observable<PersonDriver> createDriver (PersonDriver request);

    Observable<FindPersonResponse> findPerson(String token, String criteria);

    /**
     * role must not be null; the implementation reads its value before sending.
     */
    Observable<FindMemberResponse> findMember(String search, String criteria, RoleType role);

    Observable<FindMemberResponse> findMemberWithCustomerId(String search, String criteria, RoleType role, long customerId);

    Observable<RidePassengersResponse> getPassengersOnRide(long rideId);

    Observable<ResponseShortPersons> getPassListByCustomer();

    Observable<ResponseShortPersons> getAccList();

    Observable<ResponseShortPersons> getShuttleList();

    Observable<List<Driver>> getDriverList(long rideId);

    Observable<ResponseCarPersons> getCarList(long rideId);

    /**
     * Monitoring
     */
    void sendMonitoringCoordinate(MonitoringCoordinate request);

    /**
     * Fire-and-forget. The outcome is only logged.
     */
    void stopMonitoring(long rideId);

    /**
     * The listener is called only on success, with the task list from the response.
     */
    void getMonitoringTasks(IMonitoringTaskListener listener);

    /**
     * Calls onBatteryLevelSentFailed both for a failed reply and for a transport error.
     */
    void sendBatteryLevel(ISendBatteryLevelListener listener);

    /**
     * GPS counts as enabled only when both the GPS and the network providers are on.
     */
    void sendGpsState(ISendGpsStateListener listener);
}
