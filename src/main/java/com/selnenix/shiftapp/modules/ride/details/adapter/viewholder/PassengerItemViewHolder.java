/*
 * Binds one passenger into a row with its text fields, a walking distance looked up by the
 * passenger's station, a pick-up checkbox and a call button. The checkbox reports through
 * ParticipantsPresenter.markPassenger, and the call button hands the contacts and parents to
 * ParticipantCallUtils. The presenter, ride id and the cancelled and today flags come from the
 * adapter at construction and are shared by every row. bindType runs per position and sets every
 * view again, so a recycled row shows only the current passenger.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.request.ride_details.MarkPassengerRequest;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.adapter.utils.ParticipantCallUtils;
import com.selnenix.shiftapp.presenter.ParticipantsPresenter;
import com.selnenix.shiftapp.utils.StringCustomUtils;

import java.util.Map;

/**
 * A passenger row: number, name, pickup address, "not coming" label and the call button (own
 * contacts and parents). On a ride active today that is not cancelled, a presenter lets the row
 * mark the passenger picked up or not.
 */
public class PassengerItemViewHolder extends GeneralParticipantViewHolder {

    private final TextView tvNumber;
    private final TextView tvName;
    private final TextView tvAddress;
    private final TextView tvWalkingDistance;
    private final TextView tvStatus;
    private final CheckBox cbMark;
    private final TextView btCall;
    private final ImageView ivArrow;

    /**
     * Null when marking is not allowed; canMark tests it, so the checkbox is hidden in that case.
     */
    private final ParticipantsPresenter presenter;
    private final long rideId;
    private final boolean isCancelled;
    private final boolean isActiveToday;
    private final iOnArrowsClickListener onArrowsClickListener;
    private final Map<Integer, Integer> walkingDistance;

    /**
     * presenter may be null (no marking). walkingDistance (metres by station id) may be null.
     * closestStationId is not used by passenger rows.
     */
    public PassengerItemViewHolder(View itemView, RideDetails rideDetails, ParticipantsPresenter presenter, long rideId,
                                   boolean isCancelled, boolean isActiveToday, iOnArrowsClickListener onArrowsClickListener,
                                   Map<Integer, Integer> walkingDistance, int closestStationId) {
        super(itemView, rideDetails);
        tvNumber = itemView.findViewById(R.id.tv_station_number);
        tvName = itemView.findViewById(R.id.tv_participant_name);
        tvAddress = itemView.findViewById(R.id.tv_participant_address);
        tvWalkingDistance = itemView.findViewById(R.id.tv_walking_distance);
        tvStatus = itemView.findViewById(R.id.tv_passenger_status);
        cbMark = itemView.findViewById(R.id.cb_mark_passenger);
        btCall = itemView.findViewById(R.id.bt_call_participant);
        ivArrow = itemView.findViewById(R.id.iv_participant_arrow);
        this.presenter = presenter;
        this.rideId = rideId;
        this.isCancelled = isCancelled;
        this.isActiveToday = isActiveToday;
        this.onArrowsClickListener = onArrowsClickListener;
        this.walkingDistance = walkingDistance;
    }

    @Override
    public void bindType(Participants obj, int position) {
        tvNumber.setText(obj.getStationNumber() > 0 ? String.valueOf(obj.getStationNumber()) : "");
        tvName.setText(obj.getName());
        tvAddress.setText(obj.getAddress());
        tvAddress.setVisibility(StringCustomUtils.checkString(obj.getAddress()) ? View.VISIBLE : View.GONE);
        // A passenger flagged as not coming gets the status label, and the same flag takes the
        // checkbox away below.
        tvStatus.setVisibility(obj.isNotComing() ? View.VISIBLE : View.GONE);

        // Unlike station rows, the lookup key is the passenger's station id, so every passenger
        // boarding at one station shows that station's distance.
        Integer distance = walkingDistance != null ? walkingDistance.get(obj.getStationId()) : null;
        tvWalkingDistance.setVisibility(distance != null ? View.VISIBLE : View.GONE);
        if (distance != null) {
            tvWalkingDistance.setText(itemView.getContext().getString(R.string.walking_distance, String.valueOf(distance)));
        }

        // Marking is offered only when every condition holds: a presenter, a ride starting today,
        // a ride not cancelled, and a passenger who is coming. For example, a passenger on
        // tomorrow's ride, or one marked not coming, gets no checkbox.
        boolean canMark = presenter != null && isActiveToday && !isCancelled && !obj.isNotComing();
        cbMark.setVisibility(canMark ? View.VISIBLE : View.GONE);
        // The checked state comes from the model on each bind, so a recycled row never shows the
        // previous passenger's tick. Only STATUS_PICKED counts as checked.
        cbMark.setChecked(obj.getPickedStatus() == MarkPassengerRequest.STATUS_PICKED);
        // The CheckBox has already toggled when its click listener runs, so isChecked gives the
        // new state. A tick sends STATUS_PICKED and an untick sends STATUS_NOT_PICKED, with the
        // ride id fixed at construction.
        cbMark.setOnClickListener(v -> presenter.markPassenger(rideId, obj,
                cbMark.isChecked() ? MarkPassengerRequest.STATUS_PICKED : MarkPassengerRequest.STATUS_NOT_PICKED));

        // The button appears when the passenger has non-empty own contacts or at least one parent,
        // so a passenger reachable only through a parent still gets it.
        boolean hasContacts = !ParticipantCallUtils.contactIsEmpty(obj.getContacts()) || !obj.getParents().isEmpty();
        btCall.setVisibility(hasContacts ? View.VISIBLE : View.GONE);
        // The type is fixed to Passenger rather than read from the item, and the parents are
        // passed alongside the passenger's own contacts.
        btCall.setOnClickListener(v -> ParticipantCallUtils.getInstance().callParticipantWithAdditionalContacts(itemView.getContext(),
                obj.getContacts(), obj.getParents(), obj.getName(), Common.RideParticipantType.Passenger));

        ivArrow.setVisibility(onArrowsClickListener != null ? View.VISIBLE : View.GONE);
        // The position is read when the tap happens, so it stays correct after the list shifts.
        ivArrow.setOnClickListener(v -> onArrowsClickListener.onArrowsClick(obj, getAdapterPosition()));
    }
}
