/*
 * Shows a terms-of-use HTML page from the app's bundled assets in a web view, and lets the user
 * move on only after ticking a checkbox. onCreateView wires both the checkbox and the continue
 * text to onClick, then setTermsOfUseTxt chooses which asset to load. Ticking or clearing the
 * checkbox records an accept or decline analytics event and recolours the continue text. Pressing
 * continue while ticked records an approval and calls nextPage on the host, but only if the host
 * is LoginActivity or SetPasswordActivity; pressing it while unticked shows a long toast instead.
 */
package com.selnenix.shiftapp.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.modules.chat.ChatService;
import com.selnenix.shiftapp.modules.core.model.enums.Configuration;
import com.selnenix.shiftapp.view.activities.login.LoginActivity;
import com.selnenix.shiftapp.view.activities.login.SetPasswordActivity;

public class TermsOfUseFragment extends Fragment implements View.OnClickListener {

    private CheckBox confirmCB;
    private TextView continueTxt;
    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_terms_of_use, container, false);

        webView = view.findViewById(R.id.su_termsOfUseWebView);
        webView.setHorizontalScrollBarEnabled(false);
        confirmCB = view.findViewById(R.id.su_agreeCB);
        continueTxt = view.findViewById(R.id.su_continueTxt);
        confirmCB.setOnClickListener(this);
        // This finds the same view that is stored in continueTxt, so both registered clicks land
        // in onClick, which tells them apart by view id.
        view.findViewById(R.id.su_continueTxt).setOnClickListener(this);
        setTermsOfUseTxt();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not only the first display, so it is reapplied after
        // returning from another screen.
        ChatService.getInstance().applyLauncher(false);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.su_agreeCB:
                if (confirmCB.isChecked()) {
                    AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_TAC_ACCEPT);
                    // Only the text colour shows whether continue is usable; the background is set
                    // to the same colour in both branches.
                    continueTxt.setTextColor(getResources().getColor(R.color.blue_mvp));
                    continueTxt.setBackgroundColor(getResources().getColor(R.color.no_color));
                } else {
                    AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_TAC_DECLINE);
                    continueTxt.setTextColor(getResources().getColor(R.color.blackGray));
                    continueTxt.setBackgroundColor(getResources().getColor(R.color.no_color));
                }
                break;

            case R.id.su_continueTxt:
                if (confirmCB.isChecked()) {

                    // A host of any other activity type makes a ticked continue do nothing at all,
                    // with no analytics event.
                    if (getActivity() instanceof LoginActivity) {
                        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_TAC_APPROVE);
                        ((LoginActivity) getActivity()).nextPage();
                    } else if (getActivity() instanceof SetPasswordActivity) {
                        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.GENERAL_TAC_APPROVE);
                        ((SetPasswordActivity) getActivity()).nextPage();
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.approveEULA, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void setTermsOfUseTxt(){

        // Each configuration constant's string form is compared with the same literal in turn; the
        // first match picks the asset, and if none matches the default terms_shift page loads.
        if (Configuration.Mashcal.toString().equals("KitchenManager")) {
            // The active role is looked up again for each comparison; any of the six listed roles
            // gets privacy_tm, and every other role gets privacy_ppa.
            if (Common.getActiveRoleType(getContext()) == RoleType.Bouncer
                    || Common.getActiveRoleType(getContext()) == RoleType.TravelDirector
                    || Common.getActiveRoleType(getContext()) == RoleType.TravelDirector2
                    || Common.getActiveRoleType(getContext()) == RoleType.BusinessTransportationManager
                    || Common.getActiveRoleType(getContext()) == RoleType.Driver
                    || Common.getActiveRoleType(getContext()) == RoleType.Accompany) {
                webView.loadUrl("file:///android_asset/privacy_tm.html");
            }
            else
                webView.loadUrl("file:///android_asset/privacy_ppa.html");
        }
        else if (Configuration.Army.toString().equals("KitchenManager")) {
            webView.loadUrl("file:///android_asset/terms_idf.html");
        } else if (Configuration.ShiftNY.toString().equals("KitchenManager")) {
            webView.loadUrl("file:///android_asset/terms_shiftny.html");
        } else {
            webView.loadUrl("file:///android_asset/terms_shift.html");
        }

    }


}
