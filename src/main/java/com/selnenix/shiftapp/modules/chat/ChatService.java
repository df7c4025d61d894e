/*
 * Wraps the Intercom SDK in a lazily created singleton. setup initializes Intercom and registers
 * an unidentified user tagged with the app name. identifyUser switches to an identified user built
 * from UserInfo plus the active customer and role ids stored in SPManager. logout returns to
 * unidentified mode. setup has to run before the other methods, because each of them calls
 * Intercom.client().
 */
package com.selnenix.shiftapp.modules.chat;

import android.app.Application;
import android.content.Context;

import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.response.user_info.Contact;
import com.selnenix.shiftapp.model.response.user_info.Customer;
import com.selnenix.shiftapp.model.response.user_info.MemberInfo;
import com.selnenix.shiftapp.model.response.user_info.Role;
import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.utils.CommonUtils;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.util.List;

public class ChatService {

    private static ChatService instance;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static ChatService getInstance() {
        if (null == instance) {
            instance = new ChatService();
        }
        return instance;
    }

    private ChatService() {

    }

    /**
     * Also sets the app_name attribute on the unidentified user, so sessions carry it even before
     * identifyUser runs.
     */
    public void setup(Application application) {
        Intercom.initialize(application, "INTERCOM_API_KEY", "INTERCOM_APP_ID");

        //Start by using Unidentified User mode and then you can call the registerIdentifiedUser method to switch into Identified User mode.
        Intercom.client().registerUnidentifiedUser();

        UserAttributes.Builder userAttributes = new UserAttributes.Builder();
        userAttributes.withCustomAttribute("app_name", "Harborline App");
        Intercom.client().updateUser(userAttributes.build());
    }

    /**
     * Unboxes isVisible, so a null argument throws NullPointerException. true shows the launcher
     * and false hides it.
     */
    public void applyLauncher(Boolean isVisible) {
        Intercom.client().setLauncherVisibility(isVisible ? Intercom.Visibility.VISIBLE : Intercom.Visibility.GONE);
    }

    public void openMessenger() {
        Intercom.client().displayMessenger();
    }

    /**
     * Does nothing when userInfo is null. userInfo.getCustomers() must not be null, since size()
     * is called on it. Intercom is updated only when member info is present.
     */
    public void identifyUser(Context context, UserInfo userInfo) {
        SPManager spManager = SPManager.getInstance(context);
        Customer currentCustomer = null;
        Role currentRole = null;
        if (null != userInfo) {
            MemberInfo memberInfo = userInfo.getMemberInfo();
            List<Customer> customers = userInfo.getCustomers();


            if (customers.size() > 0) {
                // The saved ids pick the customer and role, and the first entry is used when none
                // matches. Example: a stored id of 7 with customers 3 and 5 falls back to customer
                // 3.
                int activeCustomerId = spManager.getActiveCustomerId();
                int roleId = spManager.getActiveRoleId();

                // get customer:
                for (Customer customer : customers) {
                    if (activeCustomerId == customer.getCustomerId()) {
                        currentCustomer = customer;
                        break;
                    }
                }
                if (currentCustomer == null) currentCustomer = customers.get(0);

                // get role:
                for (Role role : currentCustomer.getRoles()) {
                    if (roleId == role.getRoleId()) {
                        currentRole = role;
                        break;
                    }
                }
                // The chosen customer needs at least one role, or get(0) throws on an empty list.
                if (currentRole == null) currentRole = currentCustomer.getRoles().get(0);
            }

            if (null != memberInfo) {
                // The numeric member id, converted to a string, becomes the Intercom user id.
                Registration registration = Registration.create().withUserId(String.valueOf(memberInfo.getMemberId()));
                Intercom.client().registerIdentifiedUser(registration);

                UserAttributes.Builder userAttributes = new UserAttributes.Builder();
                userAttributes.withName(memberInfo.getFirstName() + " " + memberInfo.getLastName());
                // Later contacts overwrite earlier ones. The last Mobile or Phone contact becomes
                // the phone and the last Mail contact becomes the email.
                for (Contact contact : memberInfo.getContacts()) {
                    if (contact.getType() == Common.ContactMethodType.Mobile.getValue() || contact.getType() == Common.ContactMethodType.Phone.getValue()) {
                        userAttributes.withPhone(contact.getValue());
                    }
                    if (contact.getType() == Common.ContactMethodType.Mail.getValue()) {
                        userAttributes.withEmail(contact.getValue());
                    }
                }

                // Customer and role attributes are sent only when the customer list was non-empty.
                if (null != currentCustomer) {
                    userAttributes.withCustomAttribute("customer_name", currentCustomer.getCustomerName());
                    userAttributes.withCustomAttribute("customer_id", currentCustomer.getCustomerId());
                }
                if (null != currentRole) {
                    userAttributes.withCustomAttribute("role_name", currentRole.getRoleName());
                    userAttributes.withCustomAttribute("role_id", currentRole.getRoleId());
                }

                userAttributes.withCustomAttribute("device_id", CommonUtils.getDeviceId(context));
                userAttributes.withCustomAttribute("app_name", "Harborline App");
                Intercom.client().updateUser(userAttributes.build());
            }
        }
    }

    /**
     * Clears the identified user, then registers an unidentified one, which puts Intercom back in
     * the mode setup leaves it in.
     */
    public void logout() {
        Intercom.client().logout();

        //Switch off Identifed User mode and back into Unidentified User mode.
        Intercom.client().registerUnidentifiedUser();
    }

    public void hideMessenger() {

    }
}
