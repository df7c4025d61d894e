/*
 * A Retrofit interface for posting an end-user record, together with the record's body class and a
 * factory that builds the client. The factory uses the same base URL and Gson as the main API
 * service. Because updateEndUser emits the raw Response, HTTP error statuses reach onNext, and
 * only transport or conversion failures reach onError.
 */
package com.selnenix.shiftapp.planhat.connection;

import com.selnenix.shiftapp.model.services.iShiftApiService;
import com.selnenix.shiftapp.view.ShiftApplication;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Customer-success (Planhat) end-user updates, sent through the app's API host.
 */
public interface iPlanhatManager {

    /**
     * The path starts with "/", so Retrofit resolves it against the host root and drops any path
     * segment of the base URL.
     */
    @POST("/planhat/enduser")
    Observable<Response<Void>> updateEndUser(@Header("Authorization") String authorization, @Body EndUser endUser);

    /**
     * The end user as Planhat knows it.
     */
    class EndUser {
        /**
         * Gson reads and writes these fields directly, so no getters are needed. The Gson instance
         * comes from iShiftApiService.Factory.getGson.
         */
        private final String externalId;
        private final String name;
        private final String email;
        private final int customerId;
        private final String customerName;

        public EndUser(String externalId, String name, String email, int customerId, String customerName) {
            this.externalId = externalId;
            this.name = name;
            this.email = email;
            this.customerId = customerId;
            this.customerName = customerName;
        }
    }

    /**
     * Builds the client on a plain new OkHttpClient with no interceptors. For that reason the
     * Authorization header must be passed in on each call.
     */
    class Factory {

        public static iPlanhatManager create(ShiftApplication application) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(iShiftApiService.Factory.getBaseUrl(application))
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create(iShiftApiService.Factory.getGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            // Retrofit generates the implementation at runtime from the annotations on this
            // interface.
            return retrofit.create(iPlanhatManager.class);
        }
    }
}
