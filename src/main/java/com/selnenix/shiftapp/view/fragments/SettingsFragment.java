/*
 * Reads the stored UserInfo through SPManager and shows the user's name, the active customer and
 * role, and one spinner each for customers and roles. Picking a customer in its spinner refills
 * the role spinner from that customer's roles. The switch button sends the chosen ids through
 * Common.switchCustomerRole; on success the screen is refilled from storage and the activity is
 * asked to rebuild its bottom bar. The language radio group sends the choice to the server and
 * then applies it locally, and the logout button clears the stored token and opens the login
 * screen.
 */
package com.selnenix.shiftapp.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.core.listeners.IUserInfoFetchListener;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.request.LogLevel;
import com.selnenix.shiftapp.model.response.user_info.Customer;
import com.selnenix.shiftapp.model.response.user_info.Role;
import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.modules.chat.ChatService;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.utils.HandlerUtils;
import com.selnenix.shiftapp.utils.Language;
import com.selnenix.shiftapp.utils.LocaleHelper;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.activities.login.SelectLoginActivity;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;
import com.selnenix.shiftapp.view.mvpview.iHomeMvpView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Settings tab: the signed-in user, switching customer and role, the language, the chat and
 * logging out.
 */
public class SettingsFragment extends BaseFragment<EmptyPresenter> implements iEmptyMvpView {

    /**
     * Tag sent with the language request's server log lines.
     */
    private static final String TAG = "SettingsFragment";

    /**
     * Holds the switch request so onDestroyView can cancel it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private TextView tvUserName;
    private TextView tvCustomer;
    private TextView tvRole;
    private Spinner spCustomer;
    private Spinner spRole;
    private RadioGroup rgLanguage;

    /**
     * Items of the customer spinner in the same order, so a spinner position indexes this list
     * directly.
     */
    private List<Customer> customers = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        tvUserName = view.findViewById(R.id.tv_user_name_settings);
        tvCustomer = view.findViewById(R.id.tv_customer_settings);
        tvRole = view.findViewById(R.id.tv_role_settings);
        spCustomer = view.findViewById(R.id.sp_customer_settings);
        spRole = view.findViewById(R.id.sp_role_settings);
        rgLanguage = view.findViewById(R.id.rg_language_settings);

        spCustomer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Each customer selection rebuilds the role choice for that customer.
                setRolesOfCustomer(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.findViewById(R.id.bt_switch_role_settings).setOnClickListener(v -> switchCustomerRole());
        view.findViewById(R.id.bt_chat_settings).setOnClickListener(v -> {
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_CHAT);
            ChatService.getInstance().openMessenger();
        });
        view.findViewById(R.id.bt_logout_settings).setOnClickListener(v -> logout());

        // The language is checked before the listener is set, so this initial check does not
        // trigger changeLanguage.
        showUserInfo();
        showLanguage();
        rgLanguage.setOnCheckedChangeListener((group, checkedId) ->
                changeLanguage(checkedId == R.id.rb_hebrew_settings ? Language.Hebrew : Language.English));
        return view;
    }

    /**
     * Shows the stored user info again, e.g. after an OTP confirmation changed it.
     */
    public void updateFragmentAfterOTP() {
        showUserInfo();
    }

    private void showUserInfo() {
        // Guards calls made before the view exists or after the fragment is detached, since
        // updateFragmentAfterOTP can arrive at any time.
        if (getContext() == null || tvUserName == null) return;
        SPManager spManager = SPManager.getInstance(getContext());
        UserInfo userInfo = spManager.getUserInfo();
        // Missing data becomes an empty list so the loops and adapters below still work.
        customers = userInfo != null && userInfo.getCustomers() != null ? userInfo.getCustomers() : new ArrayList<>();

        String name = "";
        if (userInfo != null && userInfo.getMemberInfo() != null) {
            // A missing part becomes empty and trim drops the extra space, so a user with only a
            // first name shows just that name.
            name = String.format("%s %s", nonNull(userInfo.getMemberInfo().getFirstName()), nonNull(userInfo.getMemberInfo().getLastName())).trim();
        }
        tvUserName.setText(name);

        Customer activeCustomer = null;
        int activeCustomerPosition = 0;
        List<String> customerNames = new ArrayList<>();
        for (int i = 0; i < customers.size(); i++) {
            customerNames.add(customers.get(i).getCustomerName());
            // If several customers match the active id, the last one wins; with no match
            // activeCustomer stays null and position 0 is used.
            if (customers.get(i).getCustomerId() == spManager.getActiveCustomerId()) {
                activeCustomer = customers.get(i);
                activeCustomerPosition = i;
            }
        }
        // Falls back to the customer name stored on the user info, and then to an empty string.
        String customerName = activeCustomer != null ? activeCustomer.getCustomerName()
                : userInfo != null ? userInfo.getCustomerName() : null;
        tvCustomer.setText(getString(R.string.settings_customer, nonNull(customerName)));

        String roleName = "";
        if (activeCustomer != null && activeCustomer.getRoles() != null) {
            for (Role role : activeCustomer.getRoles()) {
                // With no matching role the label shows an empty role name.
                if (role.getRoleId() == spManager.getActiveRoleId()) {
                    roleName = role.getRoleName();
                }
            }
        }
        tvRole.setText(getString(R.string.settings_role, nonNull(roleName)));

        spCustomer.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, customerNames));
        // With no customers the spinner stays empty and the role spinner keeps whatever it showed
        // before.
        if (!customers.isEmpty()) {
            spCustomer.setSelection(activeCustomerPosition, false);
            setRolesOfCustomer(activeCustomerPosition);
        }
    }

    /**
     * Fills the role choice with the roles of the chosen customer, the active role preselected.
     */
    private void setRolesOfCustomer(int customerPosition) {
        // Ignores positions outside the list, such as the -1 a spinner may report.
        if (getContext() == null || customerPosition < 0 || customerPosition >= customers.size()) return;
        List<Role> roles = customers.get(customerPosition).getRoles() != null
                ? customers.get(customerPosition).getRoles() : new ArrayList<>();
        List<String> roleNames = new ArrayList<>();
        int selected = 0;
        int activeRoleId = SPManager.getInstance(getContext()).getActiveRoleId();
        for (int i = 0; i < roles.size(); i++) {
            roleNames.add(roles.get(i).getRoleName());
            // If the active role is not among this customer's roles, the first role is
            // preselected.
            if (roles.get(i).getRoleId() == activeRoleId) selected = i;
        }
        spRole.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, roleNames));
        if (!roles.isEmpty()) spRole.setSelection(selected, false);
    }

    /**
     * Switches to the chosen customer and role: new tokens, then the user info, then the home bar
     * is rebuilt for the new role.
     */
    private void switchCustomerRole() {
        int customerPosition = spCustomer.getSelectedItemPosition();
        // Returns without feedback when no customer or no valid role is chosen.
        if (customerPosition < 0 || customerPosition >= customers.size()) return;
        Customer customer = customers.get(customerPosition);
        List<Role> roles = customer.getRoles();
        int rolePosition = spRole.getSelectedItemPosition();
        if (roles == null || rolePosition < 0 || rolePosition >= roles.size()) return;
        Role role = roles.get(rolePosition);

        SPManager spManager = SPManager.getInstance(getContext());
        // Choosing the active pair again sends no request.
        if (customer.getCustomerId() == spManager.getActiveCustomerId() && role.getRoleId() == spManager.getActiveRoleId()) {
            return;
        }
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_SWITCH_CUSTOMER_ROLE);
        setProgressVisibility(true);
        disposables.add(Common.switchCustomerRole(getContext(), customer.getCustomerId(), role.getRoleId(), new IUserInfoFetchListener() {
            @Override
            public void onUserInfoFetchSuccess() {
                // The UI work of the success path is posted through HandlerUtils.runOnUiThread;
                // storage is read again by showUserInfo so the labels show the new active customer
                // and role.
                HandlerUtils.runOnUiThread(() -> {
                    setProgressVisibility(false);
                    showUserInfo();
                    // Only an activity that implements iHomeMvpView is told to rebuild its bottom
                    // bar.
                    if (getActivity() instanceof iHomeMvpView) {
                        ((iHomeMvpView) getActivity()).updateBottomNavigationViewAfterSwitchRole();
                    }
                });
            }

            @Override
            public void onUserInfoFetchFailed(Throwable t) {
                // The failure path hides the progress and shows the error directly, without
                // posting to the UI thread.
                setProgressVisibility(false);
                showErrorHttp(t);
            }
        }));
    }

    private void showLanguage() {
        Language language = LocaleHelper.getLanguage(getContext());
        // Any language other than Hebrew checks the English button.
        rgLanguage.check(language == Language.Hebrew ? R.id.rb_hebrew_settings : R.id.rb_english_settings);
    }

    /**
     * Tells the server the new language, then applies it; LocaleHelper notifies the open screens,
     * which recreate.
     */
    private void changeLanguage(Language language) {
        // The same language is ignored, which also covers radio changes that do not change the
        // stored language.
        if (getContext() == null || language == LocaleHelper.getLanguage(getContext())) return;
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_CHANGE_LANGUAGE);
        ShiftApplication application = ShiftApplication.get(getContext());
        // Not tied to this fragment: the screen recreates right after.
        application.getBackendManager().sendUserLanguage(language.getCode())
                .subscribe(response -> application.getBackendManager().logToServer(TAG, "sendUserLanguage: " + response.code()),
                        error -> application.getBackendManager().logToServer(TAG, LogLevel.Error, "sendUserLanguage: " + error.getMessage()));
        // Applied right after the request is sent, without waiting for the server's answer.
        LocaleHelper.setLocale(getContext(), language.getCode());
    }

    private void logout() {
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_LOGOUT);
        // The backend logout is called before the stored token is cleared.
        ShiftApplication.get(getContext()).getBackendManager().logout();
        SPManager.getInstance(getContext()).clearTokenAuthorization();
        startActivity(SelectLoginActivity.newIntent(getContext()));
        // Finishing the current activity removes the home screen, so back does not return to it
        // after logout.
        if (getActivity() != null) getActivity().finish();
    }

    private static String nonNull(String text) {
        return text != null ? text : "";
    }

    @Override
    public void onDestroyView() {
        // Cancels a switch request still in flight so its callback does not reach released views.
        disposables.clear();
        super.onDestroyView();
    }
}
