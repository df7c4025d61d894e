/*
 * Binds a one-line participant row with no number, distance or arrow. bindType sets the name,
 * shows the address only when it has one and offers a call through ParticipantCallUtils when there
 * are contacts.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.adapter.utils.ParticipantCallUtils;
import com.selnenix.shiftapp.utils.StringCustomUtils;

/**
 * A one-line row with the participant's name (for example "Unassigned" or the accompany), its
 * address when it has one, and a call button when it has contacts.
 */
public class SingleLineItemViewHolder extends GeneralParticipantViewHolder {

    private final TextView tvName;
    private final TextView tvAddress;
    private final TextView btCall;

    public SingleLineItemViewHolder(View itemView, RideDetails rideDetails) {
        super(itemView, rideDetails);
        tvName = itemView.findViewById(R.id.tv_single_line);
        tvAddress = itemView.findViewById(R.id.tv_participant_address);
        btCall = itemView.findViewById(R.id.bt_call_participant);
    }

    @Override
    public void bindType(Participants obj, int position) {
        tvName.setText(obj.getName());
        tvAddress.setText(obj.getAddress());
        tvAddress.setVisibility(StringCustomUtils.checkString(obj.getAddress()) ? View.VISIBLE : View.GONE);
        // The button is hidden when contactIsEmpty reports no contacts; unlike passenger rows,
        // parents are not taken into account.
        btCall.setVisibility(ParticipantCallUtils.contactIsEmpty(obj.getContacts()) ? View.GONE : View.VISIBLE);
        // The participant type is read from the item rather than fixed, because this layout serves
        // several kinds of participant.
        btCall.setOnClickListener(v -> ParticipantCallUtils.getInstance().callParticipant(itemView.getContext(),
                obj.getContacts(), obj.getName(), obj.getParticipantType()));
    }
}
