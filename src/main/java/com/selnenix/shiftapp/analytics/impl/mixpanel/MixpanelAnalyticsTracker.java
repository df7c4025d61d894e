/*
 * Sends the app's analytics events and user-profile properties to Mixpanel through a single
 * MixpanelAPI instance created in the constructor. trackEvent drops events that are gated off,
 * builds a property Bundle from the portal's default bundle plus the caller's params, and converts
 * it to JSON. It maps the event enum to a display name via getNameForEvent, then tracks and
 * flushes at once. identifyUser ties later events to the stored username, writes profile fields
 * drawn from UserInfo and device state, and can switch off all later tracking when a contact email
 * matches the block rules. The eventsEnabled flag is the state shared between these two paths.
 */
package com.selnenix.shiftapp.analytics.impl.mixpanel;

import android.content.Context;
import android.os.Bundle;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.ITracker;
import com.selnenix.shiftapp.analytics.events.IAnalyticEvents;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.config.ConfigHelper;
import com.selnenix.shiftapp.config.EnvironmentsHelper;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.response.user_info.Contact;
import com.selnenix.shiftapp.model.response.user_info.MemberInfo;
import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.model.response.user_info.UserTag;
import com.selnenix.shiftapp.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the tracker that receives events and the source of event naming. Every outgoing
 * call goes through the one mixpanel field.
 */
public class MixpanelAnalyticsTracker implements ITracker, IAnalyticEvents {

    /**
     * Kept so that the per-call lookups (environment, shared preferences, config, device
     * utilities, role names) can run long after construction.
     */
    private Context context;

    /**
     * Starts true, and only identifyUser sets it to false, when a contact email matches a block
     * rule. Nothing in this class sets it back to true, so once a user is blocked, trackEvent
     * returns early for the rest of this instance's life.
     */
    private boolean eventsEnabled = true;
    /**
     * The one Mixpanel client used for event tracking, profile updates and flushing.
     */
    private MixpanelAPI mixpanel;

    /**
     * Builds the Mixpanel client eagerly, so trackEvent and identifyUser can be called straight
     * away with no separate setup step.
     */
    public MixpanelAnalyticsTracker(Context context) {
        this.context = context;
        // MixpanelAPI.getInstance is keyed by context and project token. This client therefore
        // sends to whatever project that token string names.
        mixpanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
    }

    /**
     * Copies each Bundle entry into a JSONObject, because Mixpanel's track call takes JSON
     * properties rather than a Bundle.
     */
    private JSONObject bundleToJson(Bundle bundle){
        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            try {
                // Bundle.get returns the raw Object, and JSONObject.put(String, Object) throws
                // JSONException for a non-finite number. For example, {screen:"home", ratio:NaN}
                // becomes {"screen":"home"}, since the failing key is skipped and the rest are
                // kept. A null value removes the key rather than storing null.
                jsonObject.put(key, bundle.get(key));
            } catch(JSONException ex){}
        }
        return jsonObject;
    }

    @Override
    public void trackEvent(AnalyticEvent event, Bundle params) {

        // Blocked users (see identifyUser) produce no events at all, not even the default
        // properties.
        if(!eventsEnabled){
            return;
        }

        // Coordinate-save success events fire per saved location, and they are dropped unless the
        // active environment enables extended tracking. Every other event, including
        // MONITORING_SAVE_COORDINATES_FAILED, passes this check whatever the environment says.
        if(!EnvironmentsHelper.getInstance(context).getActiveEnvironment().isExtendedTracking() &&
                event == AnalyticEvent.MONITORING_SAVE_COORDINATES_SUCCESS){
            return;
        }

        // The portal's default bundle is the base, and the caller's params are copied over it
        // afterwards. If both hold key k, the caller's value for k is what gets sent.
        Bundle mixpanelBundle = AnalyticsPortal.getInstance().provideDefaultBundle(context);
        // Skipping null or empty params leaves just the defaults. Calling putAll with null is
        // avoided here.
        if(params != null && !params.isEmpty()){
            mixpanelBundle.putAll(params);
        }

        // An enum value that getNameForEvent does not list is still sent, under the name "Unknown
        // event: " followed by its enum name, rather than being dropped.
        mixpanel.track(getNameForEvent(event), bundleToJson(mixpanelBundle));
        // Flushing after every track asks the library to upload queued events now rather than on
        // its own batching schedule. This trades battery and network for delivery latency.
        mixpanel.flush();
    }

    @Override
    public void identifyUser(UserInfo userInfo) {
        // The identity comes from the username stored in shared preferences, not from userInfo. A
        // caller has to store the username before calling this.
        String username = SPManager.getInstance(context).getUserName();
        // With no stored username the method sets nothing, not even device properties, and skips
        // the block check, so eventsEnabled keeps its current value.
        if(username == null || username.isEmpty()){
            return;
        }

        // identify sets the distinct id used on later events, and getPeople().identify sets the
        // profile id. Giving both the same username makes events and profile properties land on
        // the same person.
        mixpanel.identify(username);

        mixpanel.getPeople().identify(username);
        mixpanel.getPeople().set("android_device_id", CommonUtils.getDeviceId(context));

        // When memberInfo is null, every member-derived property below is skipped. The
        // device-state, parent and tag properties further down are still written.
        MemberInfo memberInfo = userInfo.getMemberInfo();
        if(memberInfo != null){

            // A non-empty children list means the signed-in account acts as a parent. The
            // profile's own name then comes from the parent info, and the member's full name is
            // stored separately as passenger_name.
            if(userInfo.getChildren() != null && userInfo.getChildren().size() > 0){
                mixpanel.getPeople().set("$first_name", userInfo.getParentInfo().getFirstName());
                mixpanel.getPeople().set("$last_name", userInfo.getParentInfo().getLastName());

                mixpanel.getPeople().set("passenger_name", memberInfo.getFirstName() + " " + memberInfo.getLastName());

            } else {
                mixpanel.getPeople().set("$first_name", memberInfo.getFirstName());
                mixpanel.getPeople().set("$last_name", memberInfo.getLastName());
            }

            // For email, the first parent contact wins, and the member's first contact is the
            // fallback. If both lists are empty, $email is not set in this call.
            if(userInfo.getParentInfo().getParentContacts() != null && userInfo.getParentInfo().getParentContacts().size() > 0){
                mixpanel.getPeople().set("$email", userInfo.getParentInfo().getParentContacts().get(0).getValue());
            } else if(memberInfo.getContacts().size() > 0){
                mixpanel.getPeople().set("$email", memberInfo.getContacts().get(0).getValue());
            }

            // The member's person id goes under two profile keys, this one and person_id below.
            mixpanel.getPeople().set("$onesignal_user_id", memberInfo.getPersonId());

            mixpanel.getPeople().set("customer_name", userInfo.getCustomerName());
            mixpanel.getPeople().set("customer_id", memberInfo.getCustomerId());
            mixpanel.getPeople().set("customer_guid", memberInfo.getCustomerGuid());

            mixpanel.getPeople().set("person_id", memberInfo.getPersonId());

            // role_type first takes the name of the stored active role. When children are present,
            // the second set overwrites it with the Parent role name, since the last set wins. For
            // example, a stored role id mapping to any role plus two children gives role_type =
            // Parent's name, while role_id stays the stored id.
            mixpanel.getPeople().set("role_type", RoleType.getByValue(SPManager.getInstance(context).getActiveRoleId()).getRoleName(context));
            if(userInfo.getChildren() != null && userInfo.getChildren().size() > 0){
                mixpanel.getPeople().set("role_type", RoleType.Parent.getRoleName(context));
            }
            mixpanel.getPeople().set("role_id", SPManager.getInstance(context).getActiveRoleId());
        }

        // These device-state values are snapshots taken at identify time. They stay as they are on
        // the profile until identifyUser runs again.
        mixpanel.getPeople().set("battery_optimizations_ignored",
                CommonUtils.isIgnoredBatteryOptimizations(context));
        mixpanel.getPeople().set("power_save_mode", CommonUtils.isPowerSaveMode(context));

        mixpanel.getPeople().set("data_roaming", CommonUtils.isDataRoamingEnabled(context));

        // parent_person_id is written only for accounts with children and a positive parent id. A
        // parent id of 0 leaves the key untouched.
        if(userInfo.getChildren() != null && userInfo.getChildren().size() > 0 && userInfo.getParentInfo().getParentPersonId() > 0){
            mixpanel.getPeople().set("parent_person_id", userInfo.getParentInfo().getParentPersonId());
        }
        // parent_name is the parent's first and last names joined by one space, written only when
        // the children list is non-empty.
        if(userInfo.getChildren() != null && userInfo.getChildren().size() > 0){
            mixpanel.getPeople().set("parent_name", userInfo.getParentInfo().getFirstName() + " "
                    + userInfo.getParentInfo().getLastName());
        }

        // Tag names are collected into a list and sent as a single JSONArray.
        if(userInfo.getTags() != null && userInfo.getTags().size() > 0){
            List<String> tags = new ArrayList<>();
            for(UserTag userTag : userInfo.getTags()){
                tags.add(userTag.getName());
            }

            if(tags.size() > 0){
                JSONArray tagsArray = new JSONArray(tags);
                // union adds only values not already in the profile's Tags list and never removes
                // any. A tag dropped from the user on the server therefore stays on the Mixpanel
                // profile.
                mixpanel.getPeople().union("Tags", tagsArray);
            }
        }

        // Blocked users
        if(memberInfo != null){
            // Assumes getContacts() is non-null whenever memberInfo is non-null, because it is
            // iterated directly.
            for(Contact contact : memberInfo.getContacts()){
                String email = contact.getValue();
                // The two fixed substrings are matched against the lowercased email, so case does
                // not matter for them. The configured blocked-users value is checked with the
                // email exactly as stored. Null contact values are skipped.
                if(email != null &&
                        (email.toLowerCase().contains("shiftlive") || email.toLowerCase().contains("mashcal") ||
                                ConfigHelper.getInstance(context).getAnalyticBlockedUsers().contains(email))){
                   // Stops at the first matching contact, since one match is enough. Remaining
                   // contacts are not examined, and nothing after this in the method would run.
                   eventsEnabled = false;
                    return;
                }
            }
        }
    }

    /**
     * Maps each AnalyticEvent to the event name sent to Mixpanel through a chain of identity
     * comparisons, where the first match returns. Mixpanel groups data by event name, so renaming
     * a string here splits that event's history between the old and new names. A new enum value
     * needs its own branch or it falls through to the "Unknown event" name.
     */
    private String getNameForEvent(AnalyticEvent event)
    {
        // IDF
        if (event == AnalyticEvent.IDF_SEARCH_RIDES) {
            // IDF events carry the "Mobile IDF -> " prefix, which keeps them apart from
            // same-sounding events elsewhere. For example, IDF_RIDE_CLICKED sends "Mobile IDF ->
            // Ride clicked" while RIDE_CLICKED sends "Mobile -> Ride clicked".
            return "Mobile IDF -> Search rides";
        } else if (event == AnalyticEvent.IDF_SELECT_SOURCE) {
            return "Mobile IDF -> Select source";
        } else if (event == AnalyticEvent.IDF_SELECT_DESTINATION) {
            return "Mobile IDF -> Select destination";
        } else if (event == AnalyticEvent.IDF_SEARCH_ADDRESS) {
            return "Mobile IDF -> Search address";
        } else if (event == AnalyticEvent.IDF_CHOOSE_CURRENT_LOCATION) {
            return "Mobile IDF -> Choose current location";
        } else if (event == AnalyticEvent.IDF_CHOOSE_BASE) {
            return "Mobile IDF -> Choose base";
        } else if (event == AnalyticEvent.IDF_CLICK_ON_PERIOD) {
            return "Mobile IDF -> Click on period";
        } else if (event == AnalyticEvent.IDF_CLICK_ON_ARRIVAL_TIME) {
            return "Mobile IDF -> Click on arrival time";
        } else if (event == AnalyticEvent.IDF_SELECT_PERIOD) {
            return "Mobile IDF -> Select period";
        } else if (event == AnalyticEvent.IDF_SELECT_ARRIVAL_TIME) {
            return "Mobile IDF -> Select arrival time";
        } else if (event == AnalyticEvent.IDF_DISTANCE_CHANGE) {
            return "Mobile IDF -> Distance change";
        } else if (event == AnalyticEvent.IDF_CHANGE_DIRECTION) {
            return "Mobile IDF -> Change direction";
        } else if (event == AnalyticEvent.IDF_CLICK_ON_SEARCH) {
            return "Mobile IDF -> Click on search";
        } else if (event == AnalyticEvent.IDF_RIDE_CLICKED) {
            return "Mobile IDF -> Ride clicked";
        }
        // Health Statement
        else if (event == AnalyticEvent.HEALTH_STATEMENT_ACCESS) {
            // The three option events each send their own name. This lets the individual answers
            // be counted apart from the final HEALTH_STATEMENT_SEND.
            return "Mobile -> Access health statement";
        } else if (event == AnalyticEvent.HEALTH_STATEMENT_OPTION_1) {
            return "Mobile -> Health: not have chough";
        } else if (event == AnalyticEvent.HEALTH_STATEMENT_OPTION_2) {
            return "Mobile -> Health: fever not higher";
        } else if (event == AnalyticEvent.HEALTH_STATEMENT_OPTION_3) {
            return "Mobile -> Health: not in close contact";
        } else if (event == AnalyticEvent.HEALTH_STATEMENT_SEND) {
            return "Mobile -> Send health statement";
        }
        // General
        else if (event == AnalyticEvent.GENERAL_FIRST_ACTIVITY_TODAY) {
            // General events share the plain "Mobile -> " prefix and are told apart by the rest of
            // the string alone.
            return "Mobile -> First activity today";
        } else if (event == AnalyticEvent.GENERAL_APP_STARTED) {
            return "Mobile -> Application started";
        } else if (event == AnalyticEvent.GENERAL_APP_INSTALLED) {
            return "Mobile -> Application installed";
        } else if (event == AnalyticEvent.GENERAL_APP_UPDATED) {
            return "Mobile -> Application updated";
        } else if (event == AnalyticEvent.GENERAL_OPEN_ACCOUNT) {
            return "Mobile -> Open account";
        } else if (event == AnalyticEvent.GENERAL_OPEN_SEARCH) {
            return "Mobile -> Open search";
        } else if (event == AnalyticEvent.GENERAL_OPEN_AGENDA) {
            return "Mobile -> Open agenda";
        } else if (event == AnalyticEvent.GENERAL_OPEN_RESERVATIONS) {
            return "Mobile -> Open reservations";
        } else if (event == AnalyticEvent.GENERAL_APPLICATION_WILL_ENTER_FOREGROUND) {
            return "Mobile -> Application will enter foreground";
        } else if (event == AnalyticEvent.GENERAL_APPLICATION_DID_ENTER_BACKGROUND) {
            return "Mobile -> Application did enter background";
        } else if (event == AnalyticEvent.GENERAL_LOGIN) {
            return "Mobile -> Login";
        } else if (event == AnalyticEvent.GENERAL_LOGIN_FAILED) {
            return "Mobile -> Login failed";
        } else if (event == AnalyticEvent.GENERAL_AUTOLOGIN) {
            return "Mobile -> Auto login";
        } else if (event == AnalyticEvent.GENERAL_CHAT) {
            return "Mobile -> Chat";
        } else if (event == AnalyticEvent.GENERAL_ACCESS_PRIVACY_POLICY) {
            return "Mobile -> Access privacy policy";
        } else if (event == AnalyticEvent.GENERAL_LOGOUT) {
            return "Mobile -> Logout";
        } else if (event == AnalyticEvent.GENERAL_ENABLE_PUSH_NOTIFICATIONS) {
            return "Mobile -> Enable push notifications";
        } else if (event == AnalyticEvent.GENERAL_DISABLE_PUSH_NOTIFICATIONS) {
            return "Mobile -> Disable push notifications";
        } else if (event == AnalyticEvent.GENERAL_ENABLE_FETCH_LOCATION) {
            return "Mobile -> Enable fetch location";
        } else if (event == AnalyticEvent.GENERAL_DISABLE_FETCH_LOCATION) {
            return "Mobile -> Disable fetch location";
        } else if (event == AnalyticEvent.GENERAL_SUPPORT_CALL) {
            return "Mobile -> Support call";
        } else if (event == AnalyticEvent.GENERAL_SCREEN_SHARE) {
            return "Mobile -> Screen share";
        } else if (event == AnalyticEvent.GENERAL_CHANGE_LANGUAGE) {
            return "Mobile -> Change language";
        } else if (event == AnalyticEvent.GENERAL_CALL) {
            return "Mobile -> Call";
        } else if (event == AnalyticEvent.GENERAL_NAVIGATE) {
            return "Mobile -> Navigate";
        } else if (event == AnalyticEvent.GENERAL_SWITCH_CUSTOMER_ROLE) {
            return "Mobile -> Switch customer role";
        } else if (event == AnalyticEvent.GENERAL_FORGOT_PASSWORD) {
            return "Mobile -> Forgot password";
        } else if (event == AnalyticEvent.GENERAL_FIRST_LOGIN) {
            return "Mobile -> First login";
        } else if (event == AnalyticEvent.GENERAL_TAC_ACCEPT) {
            return "Mobile -> TAC accept";
        } else if (event == AnalyticEvent.GENERAL_TAC_DECLINE) {
            return "Mobile -> TAC decline";
        } else if (event == AnalyticEvent.GENERAL_TAC_APPROVE) {
            return "Mobile -> TAC approve";
        } else if (event == AnalyticEvent.GENERAL_CONFIRMATION_CODE_ACCEPT) {
            return "Mobile -> Confirmation code accept";
        } else if (event == AnalyticEvent.GENERAL_SET_NEW_PASSWORD) {
            return "Mobile -> Set new password";
        } else if (event == AnalyticEvent.GENERAL_OPEN_CALENDAR) {
            return "Mobile -> Open calendar";
        }
        // Ride - General
        else if (event == AnalyticEvent.RIDE_SEARCH) {
            // RIDE_SEARCH sends the bare "Mobile -> Search", with no feature name, unlike the IDF
            // search events above.
            return "Mobile -> Search";
        } else if (event == AnalyticEvent.RIDE_CLICKED) {
            return "Mobile -> Ride clicked";
        } else if (event == AnalyticEvent.RIDE_CHANGE_TIME) {
            return "Mobile -> Change time";
        } else if (event == AnalyticEvent.RIDE_CHANGE_PASSENGER) {
            return "Mobile -> Change passenger";
        } else if (event == AnalyticEvent.RIDE_CHANGE_TRANSPORTATION_COMPANY) {
            return "Mobile -> Change transportation company";
        } else if (event == AnalyticEvent.RIDE_CHANGE_DRIVER) {
            return "Mobile -> Change driver";
        } else if (event == AnalyticEvent.RIDE_CHANGE_CAR) {
            return "Mobile -> Change car";
        } else if (event == AnalyticEvent.RIDE_CHANGE_ACCOMPANY) {
            return "Mobile -> Change accompany";
        } else if (event == AnalyticEvent.RIDE_CANCEL) {
            return "Mobile -> Cancel ride";
        } else if (event == AnalyticEvent.RIDE_USE_FILTER) {
            return "Mobile -> Use ride filter";
        } else if (event == AnalyticEvent.GOT_ON_RIDE) {
            return "Mobile -> Got on ride";
        } else if (event == AnalyticEvent.RIDE_NOT_COMING) {
            return "Mobile -> Ride not coming";
        }
        // Ride change
        else if (event == AnalyticEvent.RIDE_CHANGE_ADD_ACCOMPANY) {
            // Ride change events use short names. RIDE_CHANGE_SELECT_PERIOD sends "Mobile ->
            // Select period", distinct from the IDF and reservation period events only through
            // their prefixes.
            return "Mobile -> Add accompany";
        } else if (event == AnalyticEvent.RIDE_CHANGE_ADD_DRIVER) {
            return "Mobile -> Add driver";
        } else if (event == AnalyticEvent.RIDE_CHANGE_SAVE) {
            return "Mobile -> Save change";
        } else if (event == AnalyticEvent.RIDE_CHANGE_SELECT_PERIOD) {
            return "Mobile -> Select period";
        } else if (event == AnalyticEvent.RIDE_CHANGE_SELECT_CHANGE_TYPE) {
            return "Mobile -> Select change type";
        } else if (event == AnalyticEvent.RIDE_CHANGE_SELECT_START_TIME) {
            return "Mobile -> Select start time";
        } else if (event == AnalyticEvent.RIDE_CHANGE_SELECT_END_TIME) {
            return "Mobile -> Select end time";
        } else if (event == AnalyticEvent.RIDE_CHANGE_SELECT_PASSENGER) {
            return "Mobile -> Select passenger";
        } else if (event == AnalyticEvent.RIDE_CHANGE_SELECT_ACCOMPANY) {
            return "Mobile -> Select accompany";
        } else if (event == AnalyticEvent.RIDE_CHANGE_SELECT_SHUTTLE_COMPANY) {
            return "Mobile -> Select shuttle company";
        } else if (event == AnalyticEvent.RIDE_CHANGE_SELECT_DRIVER) {
            return "Mobile -> Select driver";
        } else if (event == AnalyticEvent.RIDE_CHANGE_SELECT_CAR) {
            return "Mobile -> Select car";
        } else if (event == AnalyticEvent.RIDE_CHANGE_CREATE_NEW_ACCOMPANY) {
            return "Mobile -> Create new accompany";
        } else if (event == AnalyticEvent.RIDE_CHANGE_CREATE_NEW_DRIVER) {
            return "Mobile -> Create new driver";
        }
        // Ride tasks
        else if (event == AnalyticEvent.RIDE_ADD_FAVORITE_ROUTE) {
            return "Mobile -> Add favorite route";
        } else if (event == AnalyticEvent.RIDE_REMOVE_FAVORITE_ROUTE) {
            return "Mobile -> Remove favorite route";
        }
        // Reservations
        else if (event == AnalyticEvent.RESERVATION_CREATE) {
            // Every reservation event name starts with "Mobile -> Reservation ", which groups them
            // under one naming pattern.
            return "Mobile -> Reservation create";
        } else if (event == AnalyticEvent.RESERVATION_EDIT) {
            return "Mobile -> Reservation edit";
        } else if (event == AnalyticEvent.RESERVATION_DELETE) {
            return "Mobile -> Reservation delete";
        } else if (event == AnalyticEvent.RESERVATION_SELECT_DIRECTION) {
            return "Mobile -> Reservation select direction";
        } else if (event == AnalyticEvent.RESERVATION_SELECT_SHIFT) {
            return "Mobile -> Reservation select shift";
        } else if (event == AnalyticEvent.RESERVATION_SELECT_PERIOD) {
            return "Mobile -> Reservation select period";
        } else if (event == AnalyticEvent.RESERVATION_CHANGE_FROM_DATE) {
            return "Mobile -> Reservation change from date";
        } else if (event == AnalyticEvent.RESERVATION_CHANGE_TO_DATE) {
            return "Mobile -> Reservation change to date";
        } else if (event == AnalyticEvent.RESERVATION_CHANGE_ACTIVE_DAYS) {
            return "Mobile -> Reservation change active days";
        } else if (event == AnalyticEvent.RESERVATION_EDIT_PICKUP_ADDRESS) {
            return "Mobile -> Reservation edit pickup address";
        } else if (event == AnalyticEvent.RESERVATION_EDIT_DESTINATION) {
            return "Mobile -> Reservation edit destination";
        } else if (event == AnalyticEvent.RESERVATION_EDIT_DROPOFF_ADDRESS) {
            return "Mobile -> Reservation edit dropoff address";
        } else if (event == AnalyticEvent.RESERVATION_SEARCH_ADDRESS) {
            return "Mobile -> Reservation search address";
        } else if (event == AnalyticEvent.RESERVATION_ADD_FAVORITE_ADDRESS) {
            return "Mobile -> Reservation add favorite address";
        } else if (event == AnalyticEvent.RESERVATION_REMOVE_FAVORITE_ADDRESS) {
            return "Mobile -> Reservation remove favorite address";
        } else if (event == AnalyticEvent.RESERVATION_ADD_FAVORITE_BRANCH) {
            return "Mobile -> Reservation add favorite branch";
        } else if (event == AnalyticEvent.RESERVATION_REMOVE_FAVORITE_BRANCH) {
            return "Mobile -> Reservation remove favorite branch";
        } else if (event == AnalyticEvent.RESERVATION_NEXT) {
            return "Mobile -> Reservation next";
        } else if (event == AnalyticEvent.RESERVATION_SAVE_CHANGES) {
            return "Mobile -> Reservation save changes";
        } else if (event == AnalyticEvent.RESERVATION_SAVE_NEW) {
            return "Mobile -> Reservation save new";
        }
        // Monitoring
        else if (event == AnalyticEvent.MONITORING_LOCATION_PERMISSION_REQUESTED) {
            // These names describe the location-monitoring lifecycle. The
            // MONITORING_SAVE_COORDINATES_SUCCESS name below is only reached when trackEvent's
            // extended-tracking gate lets that event through.
            return "Mobile -> Monitoring location permission requested";
        } else if (event == AnalyticEvent.MONITORING_LOCATION_BACKGROUND_PERMISSION_REQUESTED) {
            return "Mobile -> Monitoring location  background permission requested";
        } else if (event == AnalyticEvent.MONITORING_PERMISSION_NOT_GRANTED_TO_START_MONITORING) {
            return "Mobile -> Monitoring permission not granted to start monitoring";
        } else if (event == AnalyticEvent.MONITORING_SERVICE_STARTED) {
            return "Mobile -> Monitoring service started";
        } else if (event == AnalyticEvent.MONITORING_SERVICE_STOPPED) {
            return "Mobile -> Monitoring service stopped";
        } else if (event == AnalyticEvent.MONITORING_SERVICE_RESTARTED) {
            return "Mobile -> Monitoring service restarted";
        } else if (event == AnalyticEvent.MONITORING_TASKS_REQUEST) {
            return "Mobile -> Monitoring task request";
        } else if (event == AnalyticEvent.MONITORING_TASKS_RESPONSE) {
            return "Mobile -> Monitoring task response";
        } else if (event == AnalyticEvent.MONITORING_SAVE_COORDINATES_SUCCESS) {
            // This event is filtered out in trackEvent unless the active environment has extended
            // tracking enabled.
            return "Mobile -> Save coordinates success";
        } else if (event == AnalyticEvent.MONITORING_SAVE_COORDINATES_FAILED) {
            return "Mobile -> Save coordinates failed";
        }
        // Ride details
        else if (event == AnalyticEvent.RIDE_DETAILS_COMPANY_TAB) {
            // Ride-details events cover tab switches, accompany timers, passenger marking, traffic
            // toggles and change approvals. All of them use the plain "Mobile -> " prefix.
            return "Mobile -> Company tab";
        } else if (event == AnalyticEvent.RIDE_DETAILS_STATIONS_TAB) {
            return "Mobile -> Stations tab";
        } else if (event == AnalyticEvent.RIDE_DETAILS_MAP_TAB) {
            return "Mobile -> Map tab";
        } else if (event == AnalyticEvent.RIDE_DETAILS_PASSENGERS_TAB) {
            return "Mobile -> Passengers tab";
        } else if (event == AnalyticEvent.RIDE_DETAILS_CHANGES_TAB) {
            return "Mobile -> Changes tab";
        } else if (event == AnalyticEvent.RIDE_DETAILS_ACCOMPANY_TIMER_START) {
            return "Mobile -> Accompany timer start";
        } else if (event == AnalyticEvent.RIDE_DETAILS_ACCOMPANY_TIMER_STOP) {
            return "Mobile -> Accompany timer stop";
        } else if (event == AnalyticEvent.RIDE_DETAILS_PASSENGER_PICKED) {
            return "Mobile -> Passenger picked";
        } else if (event == AnalyticEvent.RIDE_DETAILS_PASSENGER_NOT_PICKED) {
            return "Mobile -> Passenger not picked";
        } else if (event == AnalyticEvent.RIDE_DETAILS_PASSENGER_NOT_MARKED) {
            return "Mobile -> Passenger not marked";
        } else if (event == AnalyticEvent.RIDE_DETAILS_PASSENGER_NOT_COMMING) {
            return "Mobile -> Passenger not comming";
        } else if (event == AnalyticEvent.RIDE_DETAILS_TURN_ON_TRAFFIC) {
            return "Mobile -> Turn on traffic";
        } else if (event == AnalyticEvent.RIDE_DETAILS_TURN_OFF_TRAFFIC) {
            return "Mobile -> Turn off traffic";
        } else if (event == AnalyticEvent.RIDE_DETAILS_APPROVE_CHANGE) {
            return "Mobile -> Approve change";
        } else if (event == AnalyticEvent.RIDE_DETAILS_REJECT_CHANGE) {
            return "Mobile -> Reject change";
        }
        // Meal Plans screen:
        else if (event == AnalyticEvent.IDF_KM_CLICK_ON_TRASH_ICON) {
            // Food-plan event names spell out the full screen path and the control clicked, so
            // each one reads as a navigation trail rather than a short label.
            return "Mobile -> IDF food app- Food plans, K.M., Main screen- click on trash icon";
        } else if (event == AnalyticEvent.IDF_KM_CLICK_ON_SECTION_CARD) {
            return "Mobile -> IDF food app- Food plans, K.M., Main screen- click on Section card";
        } else if (event == AnalyticEvent.IDF_KM_CLICK_ON_ADD_BUTTON) {
            return "Mobile -> IDF food app- Food plans, K.M., Main screen- click on + button";
        }
        // Add section screen:
        else if (event == AnalyticEvent.IDF_KM_EDIT_NAME_OF_SECTION_FIELD) {
            return "Mobile -> IDF food app- Food plans, K.M., Add Section- edit Name of Section field";
        } else if (event == AnalyticEvent.IDF_KM_EDIT_NO_OF_SOLDIERS_FIELD) {
            return "Mobile -> IDF food app- Food plans, K.M., Add Section- edit no. of soldiers field";
        } else if (event == AnalyticEvent.IDF_KM_CLICK_ON_LOCATION_OF_MEAL_FIELD) {
            return "Mobile -> IDF food app- Food plans, K.M., Add Section- click on location of meal field";
        } else if (event == AnalyticEvent.IDF_KM_EXPLANATION_BOX_CLICK_ON_CLOSE) {
            return "Mobile -> IDF food app- Food plans, K.M., Add Section- explanation box- click on X";
        } else if (event == AnalyticEvent.IDF_KM_TITLE_CLICK_ON_QUESTION_ICON) {
            return "Mobile -> IDF food app- Food plans, K.M., Add Section- title- click on ? icon";
        } else if (event == AnalyticEvent.IDF_KM_EDIT_VEGETARIAN_FIELD) {
            return "Mobile -> IDF food app- Food plans, K.M., Add Section- edit Vegetarian field";
        } else if (event == AnalyticEvent.IDF_KM_EDIT_VEGAN_FIELD) {
            return "Mobile -> IDF food app- Food plans, K.M., Add Section- edit Vegan field";
        } else if (event == AnalyticEvent.IDF_KM_EDIT_GLAT_KOSHER_FIELD) {
            return "Mobile -> IDF food app- Food plans, K.M., Add Section- edit Glat kosher field";
        } else if (event == AnalyticEvent.IDF_KM_EDIT_CELIAC_FIELD) {
            return "Mobile -> IDF food app- Food plans, K.M., Add Section- edit Celiac field";
        } else if (event == AnalyticEvent.IDF_KM_EDIT_LACTOSE_INTOLERANT_FIELD) {
            return "Mobile -> IDF food app- Food plans, K.M., Add Section- edit Lactose intolerant field";
        } else if (event == AnalyticEvent.IDF_KM_EDIT_TEXT_FIELD) {
            return "Mobile -> IDF food app- Food plans, K.M., comments- edit text field";
        } else if (event == AnalyticEvent.IDF_KM_CLICK_ON_SAVE) {
            return "Mobile -> IDF food app- Food plans, K.M., comments- click on save";
        }
        // Section Food Plan screen:
        else if (event == AnalyticEvent.IDF_KM_CLICK_ON_SPECIAL_MEALS_ICON) {
            return "Mobile -> IDF food app- Food plans, K.M., Section food plan- click on special meals icon";
        } else if (event == AnalyticEvent.IDF_KM_CLICK_ON_ARROW_ICON) {
            return "Mobile -> IDF food app- Food plans, K.M., Section food plan- click on arrow icon";
        } else if (event == AnalyticEvent.IDF_KM_CLICK_ON_DUPLICATE_ICON) {
            return "Mobile -> IDF food app- Food plans, K.M., Section food plan- click on duplicate icon";
        } else if (event == AnalyticEvent.IDF_KM_CLICK_ON_COMMENTS) {
            return "Mobile -> IDF food app- Food plans, K.M., Section food plan- click on comments";
        } else if (event == AnalyticEvent.IDF_KM_CLICK_ON_NEW_ITEM) {
            return "Mobile -> IDF food app- Food plans, K.M., Section food plan- click on new item";
        } else if (event == AnalyticEvent.IDF_KM_CLICK_ON_SAVE_CLOSE) {
            return "Mobile -> IDF food app- Food plans, K.M., Section food plan- click on save & close";
        } else if (event == AnalyticEvent.IDF_KM_CLICK_ON_DOWNLOAD_EXCEL) {
            // IDF_KM_CLICK_ON_DOWNLOAD_EXCEL sits in this group but sends a name under the Reports
            // path, not the section food plan path.
            return "Mobile -> IDF food app- Reports- click on download Excel";
        }
        // Add Item screen:
        else if (event == AnalyticEvent.IDF_KM_ITEM_EDIT_NO_OF_SOLDIERS_FIELD) {
            // Add-item events use "Food plans, Add item-", which keeps them apart from the
            // section-level fields with the same labels above.
            return "Mobile -> IDF food app- Food plans, Add item- edit no. of soldiers field";
        } else if (event == AnalyticEvent.IDF_KM_ITEM_CLICK_ON_MEAL_TYPE_FIELD) {
            return "Mobile -> IDF food app- Food plans, Add item- click on meal type field";
        } else if (event == AnalyticEvent.IDF_KM_ITEM_CLICK_ON_LOCATION_OF_MEAL_FIELD) {
            return "Mobile -> IDF food app- Food plans, Add item- click on location of meal field";
        } else if (event == AnalyticEvent.IDF_KM_ITEM_EDIT_VEGETARIAN_FIELD) {
            return "Mobile -> IDF food app- Food plans, Add item- edit Vegetarian field";
        } else if (event == AnalyticEvent.IDF_KM_ITEM_EDIT_VEGAN_FIELD) {
            return "Mobile -> IDF food app- Food plans, Add item- edit Vegan field";
        } else if (event == AnalyticEvent.IDF_KM_ITEM_EDIT_GLAT_KOSHER_FIELD) {
            return "Mobile -> IDF food app- Food plans, Add item- edit Glat kosher field";
        } else if (event == AnalyticEvent.IDF_KM_ITEM_EDIT_CELIAC_FIELD) {
            return "Mobile -> IDF food app- Food plans, Add item- edit Celiac field";
        } else if (event == AnalyticEvent.IDF_KM_ITEM_EDIT_LACTOSE_INTOLERANT_FIELD) {
            return "Mobile -> IDF food app- Food plans, Add item- edit Lactose intolerant field";
        }
        // Section CMDR- Section food plan screen:
        else if (event == AnalyticEvent.IDF_KM_SECTION_CLICK_ON_SPECIAL_MEALS_ICON) {
            // The section-commander variants repeat the icon and button events of the section food
            // plan screen with a "section cmdr" path, so the two screens stay separate.
            return "Mobile -> IDF food app- Food plans, section cmdr, section food plan- click on special meals icon";
        } else if (event == AnalyticEvent.IDF_KM_SECTION_CLICK_ON_ARROW_ICON) {
            return "Mobile -> IDF food app- Food plans, section cmdr, section food plan- click on arrow icon";
        } else if (event == AnalyticEvent.IDF_KM_SECTION_CLICK_ON_DUPLICATE_ICON) {
            return "Mobile -> IDF food app- Food plans, section cmdr, section food plan- click on duplicate icon";
        } else if (event == AnalyticEvent.IDF_KM_SECTION_CLICK_ON_COMMENTS) {
            return "Mobile -> IDF food app- Food plans, section cmdr, section food plan- click on comments";
        } else if (event == AnalyticEvent.IDF_KM_SECTION_CLICK_ON_NEW_ITEM) {
            return "Mobile -> IDF food app- Food plans, section cmdr, section food plan- click on new item";
        } else if (event == AnalyticEvent.IDF_KM_SECTION_CLICK_ON_SAVE_CLOSE) {
            return "Mobile -> IDF food app- Food plans, section cmdr, section food plan- click on save & close";
        }
        // UNIT CMDR - Special meals screen:
        else if (event == AnalyticEvent.IDF_KM_UNIT_EXPLANATION_BOX_CLICK_ON_CLOSE) {
            // Unit-commander special-meal events mirror the dietary-field events of the other
            // screens under a "Unit cmdr- Special meals-" path.
            return "Mobile -> IDF food app- Food plans, Unit cmdr- Special meals- explanation box- click on X";
        } else if (event == AnalyticEvent.IDF_KM_UNIT_CLICK_ON_QUESTION_ICON) {
            return "Mobile -> IDF food app- Food plans, Unit cmdr- Special meals- click on ? icon";
        } else if (event == AnalyticEvent.IDF_KM_UNIT_EDIT_VEGETARIAN_FIELD) {
            return "Mobile -> IDF food app- Food plans, Unit cmdr- Special meals- edit Vegetarian field";
        } else if (event == AnalyticEvent.IDF_KM_UNIT_EDIT_VEGAN_FIELD) {
            return "Mobile -> IDF food app- Food plans, Unit cmdr- Special meals- edit Vegan field";
        } else if (event == AnalyticEvent.IDF_KM_UNIT_EDIT_GLAT_KOSHER_FIELD) {
            return "Mobile -> IDF food app- Food plans, Unit cmdr- Special meals- edit Glat kosher field";
        } else if (event == AnalyticEvent.IDF_KM_UNIT_EDIT_CELIAC_FIELD) {
            return "Mobile -> IDF food app- Food plans, Unit cmdr- Special meals- edit Celiac field";
        } else if (event == AnalyticEvent.IDF_KM_UNIT_EDIT_LACTOSE_INTOLERANT_FIELD) {
            return "Mobile -> IDF food app- Food plans, Unit cmdr- Special meals- edit Lactose intolerant field";
        }
        // Push notifications
        else if (event == AnalyticEvent.PUSH_NOTIFICATIONS_RECEIVED) {
            // Push notification receipt and click are two separate names, so open rates can be
            // compared against deliveries.
            return "Mobile -> Push received";
        } else if (event == AnalyticEvent.PUSH_NOTIFICATIONS_CLICKED) {
            return "Mobile -> Push clicked";
        } else {
            // This is the fallback for any enum value without a branch. The event is still tracked
            // under a name built from the enum constant's own name.
            return "Unknown event: " + event.name();
        }
    }

    /**
     * Asks the library to upload queued data now. It does not check eventsEnabled, since it only
     * sends what was already queued.
     */
    @Override
    public void flushEvents() {
        mixpanel.flush();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
