/*
 * Binds the signed-in passenger's own station row and chooses between two distance sources. One is
 * the Distance passed in, the distance from the user's location; the other is the per-station
 * walking-distance map. Both are fixed at construction, while bindType runs per position, reads
 * only the participant it is given and sets every view, so recycled rows carry nothing over.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.maps.model.Distance;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.utils.StringCustomUtils;

import java.util.Map;

/**
 * The signed-in passenger's own pickup row, with the walking distance from the user's last known
 * location to it (or, without one, the distance known for the station).
 */
public class PassengerOwnStationViewHolder extends GeneralParticipantViewHolder {

    private final TextView tvNumber;
    private final TextView tvName;
    private final TextView tvAddress;
    private final TextView tvWalkingDistance;
    private final ImageView ivArrow;

    /**
     * A google-maps-services Distance; when present it wins over the map even if the map also has
     * this station.
     */
    private final Distance smallestDistanceToOwnStation;
    private final iOnArrowsClickListener onArrowsClickListener;
    private final Map<Integer, Integer> walkingDistance;

    /**
     * smallestDistanceToOwnStation and walkingDistance may be null.
     */
    public PassengerOwnStationViewHolder(View itemView, RideDetails rideDetails, Distance smallestDistanceToOwnStation,
                                         iOnArrowsClickListener onArrowsClickListener, Map<Integer, Integer> walkingDistance) {
        super(itemView, rideDetails);
        tvNumber = itemView.findViewById(R.id.tv_station_number);
        tvName = itemView.findViewById(R.id.tv_participant_name);
        tvAddress = itemView.findViewById(R.id.tv_participant_address);
        tvWalkingDistance = itemView.findViewById(R.id.tv_walking_distance);
        ivArrow = itemView.findViewById(R.id.iv_participant_arrow);
        this.smallestDistanceToOwnStation = smallestDistanceToOwnStation;
        this.onArrowsClickListener = onArrowsClickListener;
        this.walkingDistance = walkingDistance;
    }

    @Override
    public void bindType(Participants obj, int position) {
        tvNumber.setText(obj.getStationNumber() > 0 ? String.valueOf(obj.getStationNumber()) : "");
        tvName.setText(obj.getName());
        tvAddress.setText(obj.getAddress());
        tvAddress.setVisibility(StringCustomUtils.checkString(obj.getAddress()) ? View.VISIBLE : View.GONE);

        // A Long holds either source: inMeters is a long, and the map's Integer is widened by the
        // cast. Example: with no Distance and the map entry 7→420 for station 7, it shows 420. A
        // Distance of 300 m shows 300 whatever the map holds. With neither, it stays null and the
        // line is hidden.
        Long meters = null;
        if (smallestDistanceToOwnStation != null) {
            meters = smallestDistanceToOwnStation.inMeters;
        } else if (walkingDistance != null && walkingDistance.get(obj.getStationId()) != null) {
            // The map is read twice, once to test for null and once for the value, so the Integer
            // is unboxed only after the test and a missing key never throws.
            meters = (long) walkingDistance.get(obj.getStationId());
        }
        tvWalkingDistance.setVisibility(meters != null ? View.VISIBLE : View.GONE);
        if (meters != null) {
            // Uses the distance_to_station text, not the walking_distance text used by the other
            // participant rows.
            tvWalkingDistance.setText(itemView.getContext().getString(R.string.distance_to_station, String.valueOf(meters)));
        }

        ivArrow.setVisibility(onArrowsClickListener != null ? View.VISIBLE : View.GONE);
        ivArrow.setOnClickListener(v -> onArrowsClickListener.onArrowsClick(obj, getAdapterPosition()));
    }
}
