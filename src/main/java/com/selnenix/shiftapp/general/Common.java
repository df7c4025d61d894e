package com.selnenix.shiftapp.general;

import android.content.Context;

import androidx.annotation.StringRes;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.core.listeners.IUserInfoFetchListener;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.request.UserInfoRequest;
import com.selnenix.shiftapp.utils.CommonUtils;
import com.selnenix.shiftapp.view.ShiftApplication;

import java.io.IOException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * App-wide constants, the active role helpers and the small enums shared by screens, models and the
 * backend layer.
 */
public class Common {

    /**
     * Stores the active role id; SPManager.getActiveRoleId reads it back. A null role (an id that
     * RoleType does not know) leaves the stored value unchanged.
     */
    public static void setActiveRole(Context context, RoleType roleType) {
        if (roleType == null) {
            return;
        }
        SPManager.getInstance(context).setActiveRoleId(roleType.getValue());
    }

    /**
     * Switches to the customer and role: stores the new tokens, then fetches the user info, which
     * makes them the active ones. The listener gets the fetch's answer, or the switch's error (on
     * the main thread).
     */
    public static Disposable switchCustomerRole(Context context, int customerId, int roleId, IUserInfoFetchListener listener) {
        IBackendManager backendManager = ShiftApplication.get(context).getBackendManager();
        return backendManager.switchCustomerRole(String.valueOf(customerId), String.valueOf(roleId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tokenResponse -> {
                    SPManager.getInstance(context).setTokenAuthorization(tokenResponse.getAccessToken());
                    SPManager.getInstance(context).setRefreshToken(tokenResponse.getRefreshToken());
                    backendManager.fetchUserInfo(new UserInfoRequest(CommonUtils.getDeviceId(context)), listener);
                }, listener::onUserInfoFetchFailed);
    }

    public static RoleType getActiveRoleType(Context context) {
        return RoleType.getByValue(SPManager.getInstance(context).getActiveRoleId());
    }

    /**
     * True for the roles that manage rides of others (transportation managers, travel directors,
     * bouncers and section commanders).
     */
    public static boolean isRoleTypeAsManager(Context context) {
        RoleType roleType = getActiveRoleType(context);
        return roleType == RoleType.BusinessTransportationManager
                || roleType == RoleType.ArmyTransportationManager
                || roleType == RoleType.TravelDirector
                || roleType == RoleType.TravelDirector2
                || roleType == RoleType.Bouncer
                || roleType == RoleType.SectionCommander;
    }

    /**
     * Gson writes an enum that implements this through IntEnumAdapter as its int value.
     */
    interface iIntValue {
        int getValue();
    }

    /**
     * Writes the enum's int value and reads it back by value.
     */
    static abstract class IntEnumAdapter<E extends Enum<E> & iIntValue> extends TypeAdapter<E> {

        private final E[] values;

        IntEnumAdapter(E[] values) {
            this.values = values;
        }

        @Override
        public void write(JsonWriter out, E value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.getValue());
            }
        }

        @Override
        public E read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            int value = in.nextInt();
            for (E e : values) {
                if (e.getValue() == value) {
                    return e;
                }
            }
            return null;
        }
    }

    /**
     * Approval status filter of the rides list (query parameter approvalStatus).
     */
    public enum ApprovalType {
        WaitingForApproval(1),
        Approved(2),
        Rejected(3);

        private final int value;

        ApprovalType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Date patterns. ServerDateTime is a date4j pattern (for hirondelle.date4j.DateTime.format),
     * the others are java.text.SimpleDateFormat patterns.
     */
    public enum DateFormatKinds {
        ServerDateFormat("yyyy-MM-dd'T'HH:mm:ss"),
        ServerDateTime("YYYY-MM-DDThh:mm:ss"),
        ShortDateAudit("yyyy-MM-dd"),
        RegularDate("dd/MM/yyyy");

        private final String pattern;

        DateFormatKinds(String pattern) {
            this.pattern = pattern;
        }

        public String getPattern() {
            return pattern;
        }
    }

    /**
     * Server codes of a contact's type (Contact.getType()).
     */
    public enum ContactMethodType {
        Mobile(1),
        Phone(2),
        Mail(3);

        private final int value;

        ContactMethodType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The kind of route change a manager (or a passenger, for NotCome) creates.
     */
    public enum ManagerChangeType {
        TimeChange,
        PassengerChange,
        AccompanyChange,
        ShuttleCompanyChange,
        CancelTrackChange,
        NotCome
    }

    /**
     * Period kind of a change; sent as 1 (temporary) or 2 (fixed).
     */
    @JsonAdapter(ChangeType.Adapter.class)
    public enum ChangeType implements iIntValue {
        Temporary(1),
        Fixed(2);

        private final int value;

        ChangeType(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        public static class Adapter extends IntEnumAdapter<ChangeType> {
            public Adapter() {
                super(ChangeType.values());
            }
        }
    }

    /**
     * Participant kinds of a ride: getKey() is the server participant type, getValue() the label.
     */
    public enum RideParticipantType {
        Station(0, R.string.participant_type_station),
        Destination(1, R.string.participant_type_destination),
        Driver(2, R.string.participant_type_driver),
        Passenger(3, R.string.participant_type_passenger),
        Accompany(4, R.string.participant_type_accompany),
        SC(5, R.string.participant_type_shuttle_company);

        private final int key;
        @StringRes
        private final int value;

        RideParticipantType(int key, @StringRes int value) {
            this.key = key;
            this.value = value;
        }

        public int getKey() {
            return key;
        }

        @StringRes
        public int getValue() {
            return value;
        }
    }

    /**
     * Request codes of the runtime permission requests.
     */
    public enum PermissionsNames {
        MY_PERMISSIONS_LOCATION(3101),
        MY_PERMISSIONS_BACKGROUND_LOCATION(3102),
        MY_PERMISSIONS_CALL(3103),
        MY_PERMISSIONS_BATTERY(3104);

        private final int value;

        PermissionsNames(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The steps of ManagerCreateChangeActivity: the first step of each change kind, then Period.
     */
    public enum CreateChangeFragmentType {
        Period,
        Hour,
        Passenger,
        Accompany,
        ScDriverCar
    }

    public enum CreatePersonTypes {
        Accompany,
        Driver
    }

    /**
     * Which ride time a time change applies to: 1 = start time, 2 = end time.
     */
    @JsonAdapter(CalculationTimeType.Adapter.class)
    public enum CalculationTimeType implements iIntValue {
        StartTime(1),
        EndTime(2);

        private final int value;

        CalculationTimeType(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        public static CalculationTimeType getByValue(int value) {
            for (CalculationTimeType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }

        public static class Adapter extends IntEnumAdapter<CalculationTimeType> {
            public Adapter() {
                super(CalculationTimeType.values());
            }
        }
    }

    /**
     * Forward = from the user's place to the base, Back = from the base. Sent as 1 and 2.
     */
    @JsonAdapter(RideDirection.Adapter.class)
    public enum RideDirection implements iIntValue {
        Forward(1),
        Back(2);

        private final int value;

        RideDirection(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }

        public static class Adapter extends IntEnumAdapter<RideDirection> {
            public Adapter() {
                super(RideDirection.values());
            }
        }
    }
}
