/*
 * Starts a phone call to a ride participant, or opens a dialog that lists their contacts to choose
 * from. callParticipant dials at once when there is exactly one contact and otherwise opens the
 * dialog. callParticipantWithAdditionalContacts first weighs the participant's own contacts
 * against a list of parents, and falls back to callParticipant when there are own contacts but no
 * parents. Both dialog paths build the same dialog through getDialogSeveralContacts and
 * initDialogSevContactsCommonData; the parents variant then fills and shows a second list.
 * Choosing an entry in either list dismisses the dialog.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.response.ride_details.Contacts;
import com.selnenix.shiftapp.model.response.ride_details.Parents;
import com.selnenix.shiftapp.modules.ride.details.adapter.common.ContactDetailsParentViewAdapter;
import com.selnenix.shiftapp.modules.ride.details.adapter.common.ContactDetailsRecyclerViewAdapter;
import com.selnenix.shiftapp.utils.CallHelperUtils;

import java.util.List;
import java.util.Objects;

public class ParticipantCallUtils {

    /**
     * Created lazily by getInstance; the class has no other fields, so all callers share one
     * stateless instance.
     */
    private static ParticipantCallUtils callUtils;

    private ParticipantCallUtils() {
    }

    public static ParticipantCallUtils getInstance() {
        if (callUtils == null) {
            callUtils = new ParticipantCallUtils();
        }
        return callUtils;
    }

    public static boolean contactIsEmpty(List<Contacts> contactsRemote) {
        // Only the first contact's address is checked: a list whose first address is empty counts
        // as empty even if later addresses are set.
        return contactsRemote == null || contactsRemote.isEmpty() || contactsRemote.get(0).getAddress().equals("");
    }

    public void callParticipant(Context context, List<Contacts> contactsRemote, String subtitle, Common.RideParticipantType type) {
        // A list of size zero also goes to the dialog, where initDialogSevContactsCommonData hides
        // the contacts list.
        if (contactsRemote.size() == 1) {
            String phone = contactsRemote.get(0).getAddress();
            // A blank single number ends the method without dialing and without opening a dialog.
            if (phone == null || phone.trim().equals("")) {
                return;
            }
            CallHelperUtils.call(context, phone);
        } else {
            showDialogCallSeveralParticipantContacts(context, contactsRemote, subtitle, type);
        }
    }

    public void callParticipantWithAdditionalContacts(Context context, List<Contacts> contactsRemote, List<Parents> parentsList,
                                                      String subtitle, Common.RideParticipantType type) {
        boolean hasOwnContacts = !ParticipantCallUtils.contactIsEmpty(contactsRemote);
        // && binds tighter than ||, so this branch runs when there are parents or when own
        // contacts are empty. For example, own contacts plus two parents opens the dialog with
        // both lists.
        if (parentsList != null && !parentsList.isEmpty() || !hasOwnContacts) {
            // Dials directly only when there are no own contacts and exactly one parent with
            // exactly one contact. Without a parents list the dialog opens.
            if (!hasOwnContacts && parentsList != null && parentsList.size() == 1 && parentsList.get(0).getContacts().size() == 1) {
                String phone = parentsList.get(0).getContacts().get(0).getAddress();
                if (phone == null || phone.trim().equals("")) return;
                CallHelperUtils.call(context, phone);
            } else {
                showDialogCallSeveralParticipantAdditionalContacts(context, contactsRemote, parentsList, subtitle, type);
            }
        } else {
            callParticipant(context, contactsRemote, subtitle, type);
        }
    }

    private void showDialogCallSeveralParticipantContacts(Context context, List<Contacts> contactsData, String subtitle, Common.RideParticipantType type) {
        Dialog dialogSeveralContacts = getDialogSeveralContacts(context);
        initDialogSevContactsCommonData(context, dialogSeveralContacts, contactsData, subtitle, type);
        dialogSeveralContacts.show();
    }

    private void showDialogCallSeveralParticipantAdditionalContacts(Context context, List<Contacts> contactsData, List<Parents> parentsList, String subtitle, Common.RideParticipantType type) {
        Dialog dialogSeveralContacts = getDialogSeveralContacts(context);
        initDialogSevContactsCommonData(context, dialogSeveralContacts, contactsData, subtitle, type);
        // This parents list is shown in addition to the own-contacts list set up above, which may
        // itself be hidden.
        RecyclerView contactsRecyclerView = dialogSeveralContacts.findViewById(R.id.contactsListParents);
        contactsRecyclerView.setNestedScrollingEnabled(false);
        // Tapping a parent entry dismisses the dialog through the callback.
        contactsRecyclerView.setAdapter(new ContactDetailsParentViewAdapter(parentsList, context, (parent, position) -> dialogSeveralContacts.dismiss()));
        contactsRecyclerView.setVisibility(View.VISIBLE);
        dialogSeveralContacts.show();
    }

    private Dialog getDialogSeveralContacts(Context context) {
        Dialog dialogSeveralContacts = new Dialog(context, R.style.DialogMachParent);
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        dialogSeveralContacts.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Removes the dim behind the dialog, and the next line makes the window background
        // transparent so only the layout's own shapes show.
        Objects.requireNonNull(dialogSeveralContacts.getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogSeveralContacts.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogSeveralContacts.setContentView(R.layout.dialog_contact_details);
        return dialogSeveralContacts;
    }

    private void initDialogSevContactsCommonData(Context context, Dialog dialogSeveralContacts, List<Contacts> contactsRemote, String subtitle, Common.RideParticipantType type) {
        dialogSeveralContacts.findViewById(R.id.close_dialog_embed)
                .setOnClickListener(v -> dialogSeveralContacts.dismiss());
        RecyclerView contactsRecyclerView = dialogSeveralContacts.findViewById(R.id.contactsList);
        contactsRecyclerView.setNestedScrollingEnabled(false);
        TextView subtitleText = dialogSeveralContacts.findViewById(R.id.subtitleText);
        subtitleText.setText(subtitle);
        // The own-contacts list is shown only when contactIsEmpty is false; otherwise it is
        // hidden, so a parents-only dialog shows just the second list.
        if (!ParticipantCallUtils.contactIsEmpty(contactsRemote)) {
            contactsRecyclerView.setAdapter(new ContactDetailsRecyclerViewAdapter(contactsRemote, type, subtitle, context,
                    (contact, position) -> dialogSeveralContacts.dismiss()));
            contactsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            contactsRecyclerView.setVisibility(View.GONE);
        }
        // Besides the close button, tapping outside the dialog or pressing back also closes it.
        dialogSeveralContacts.setCanceledOnTouchOutside(true);
        dialogSeveralContacts.setCancelable(true);
    }

}
