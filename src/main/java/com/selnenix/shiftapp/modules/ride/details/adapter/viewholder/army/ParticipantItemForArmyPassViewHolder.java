/*
 * Binds one station of an army route found by search. The searched station id and its distance
 * come from the fragment through the adapter at construction and are the same for every row.
 * bindType compares each row's station id with that id: only a matching row is highlighted and
 * shows the distance, and every other row gets a transparent background and no distance line.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.army;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.GeneralParticipantViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.iOnArrowsClickListener;
import com.selnenix.shiftapp.utils.StringCustomUtils;

/**
 * A station row of an army search result. The station closest to the searched point
 * (stationArmyId) is highlighted and shows the distance to it in metres.
 */
public class ParticipantItemForArmyPassViewHolder extends GeneralParticipantViewHolder {

    private final TextView tvNumber;
    private final TextView tvName;
    private final TextView tvAddress;
    private final TextView tvDistance;
    private final ImageView ivArrow;

    /**
     * Zero or less means no station was matched, so no row is highlighted.
     */
    private final long stationArmyId;
    /**
     * Metres to the searched station, shown only on the highlighted row.
     */
    private final int distanceToStation;
    private final iOnArrowsClickListener onArrowsClickListener;

    public ParticipantItemForArmyPassViewHolder(View itemView, RideDetails rideDetails, long stationArmyId, int distanceToStation,
                                                iOnArrowsClickListener onArrowsClickListener) {
        super(itemView, rideDetails);
        tvNumber = itemView.findViewById(R.id.tv_station_number);
        tvName = itemView.findViewById(R.id.tv_participant_name);
        tvAddress = itemView.findViewById(R.id.tv_participant_address);
        tvDistance = itemView.findViewById(R.id.tv_walking_distance);
        ivArrow = itemView.findViewById(R.id.iv_participant_arrow);
        this.stationArmyId = stationArmyId;
        this.distanceToStation = distanceToStation;
        this.onArrowsClickListener = onArrowsClickListener;
    }

    @Override
    public void bindType(Participants obj, int position) {
        tvNumber.setText(obj.getStationNumber() > 0 ? String.valueOf(obj.getStationNumber()) : "");
        tvName.setText(obj.getName());
        tvAddress.setText(obj.getAddress());
        tvAddress.setVisibility(StringCustomUtils.checkString(obj.getAddress()) ? View.VISIBLE : View.GONE);

        // Compares the station id, not the item id that the non-army station rows use. Example:
        // stationArmyId 15 highlights the row of station 15 and, with distanceToStation 800, shows
        // the distance_to_station text with "800".
        boolean isClosest = stationArmyId > 0 && obj.getStationId() == stationArmyId;
        // The transparent background is set again on every bind, so a recycled row does not keep
        // the green highlight.
        itemView.setBackgroundColor(isClosest ? ContextCompat.getColor(itemView.getContext(), R.color.green_light) : Color.TRANSPARENT);
        tvDistance.setVisibility(isClosest ? View.VISIBLE : View.GONE);
        if (isClosest) {
            tvDistance.setText(itemView.getContext().getString(R.string.distance_to_station, String.valueOf(distanceToStation)));
        }

        ivArrow.setVisibility(onArrowsClickListener != null ? View.VISIBLE : View.GONE);
        // The position is read at tap time, so it matches the row's current place in the list.
        ivArrow.setOnClickListener(v -> onArrowsClickListener.onArrowsClick(obj, getAdapterPosition()));
    }
}
