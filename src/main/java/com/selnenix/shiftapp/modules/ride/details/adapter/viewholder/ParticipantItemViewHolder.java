/*
 * Binds one station or destination participant into row views that the constructor looks up once.
 * The adapter calls bindType for each position. It reads the participant it is given, plus the
 * walking-distance map and closest-station id passed in at construction, which are the same for
 * every row. Each bind sets text, visibility and background on every view, so a recycled row never
 * keeps anything from the item it showed before.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.utils.StringCustomUtils;

import java.util.Map;

/**
 * A station or destination row: number, name, address, the walking distance to it when known, and
 * a highlight when it is the closest station. The arrow hands the row to the listener.
 */
public class ParticipantItemViewHolder extends GeneralParticipantViewHolder {

    private final TextView tvNumber;
    private final TextView tvName;
    private final TextView tvAddress;
    private final TextView tvWalkingDistance;
    private final ImageView ivArrow;

    /**
     * When null, the arrow is hidden, so the row offers no arrow tap.
     */
    private final iOnArrowsClickListener onArrowsClickListener;
    private final Map<Integer, Integer> walkingDistance;
    private final int closestStationId;

    /**
     * walkingDistance (metres by station id) may be null. closestStationId 0 or -1 means none.
     */
    public ParticipantItemViewHolder(View itemView, RideDetails rideDetails, iOnArrowsClickListener onArrowsClickListener,
                                     Map<Integer, Integer> walkingDistance, int closestStationId) {
        super(itemView, rideDetails);
        tvNumber = itemView.findViewById(R.id.tv_station_number);
        tvName = itemView.findViewById(R.id.tv_participant_name);
        tvAddress = itemView.findViewById(R.id.tv_participant_address);
        tvWalkingDistance = itemView.findViewById(R.id.tv_walking_distance);
        ivArrow = itemView.findViewById(R.id.iv_participant_arrow);
        this.onArrowsClickListener = onArrowsClickListener;
        this.walkingDistance = walkingDistance;
        this.closestStationId = closestStationId;
    }

    @Override
    public void bindType(Participants obj, int position) {
        // A station number of 0 or less gives an empty label; 3 gives "3".
        tvNumber.setText(obj.getStationNumber() > 0 ? String.valueOf(obj.getStationNumber()) : "");
        // Destination rows get a purple number and every other type gets blue, so a destination
        // can be told from the stations at a glance.
        tvNumber.setTextColor(ContextCompat.getColor(itemView.getContext(),
                obj.getType() == Common.RideParticipantType.Destination.getKey() ? R.color.purple : R.color.newBlue));
        tvName.setText(obj.getName());
        tvAddress.setText(obj.getAddress());
        tvAddress.setVisibility(StringCustomUtils.checkString(obj.getAddress()) ? View.VISIBLE : View.GONE);

        // The map is keyed by the participant's item id. For example, item id 12 with the entry
        // 12→250 shows the walking_distance text with "250". A missing key or a null map hides the
        // line.
        Integer distance = walkingDistance != null ? walkingDistance.get(obj.getItemId()) : null;
        tvWalkingDistance.setVisibility(distance != null ? View.VISIBLE : View.GONE);
        if (distance != null) {
            tvWalkingDistance.setText(itemView.getContext().getString(R.string.walking_distance, String.valueOf(distance)));
        }

        // Three tests must all pass: a positive closest id, a Station type and a matching item id.
        // A closestStationId of 0 or -1 fails the first test, and a destination with the same id
        // fails the second.
        boolean isClosest = closestStationId > 0 && obj.getType() == Common.RideParticipantType.Station.getKey()
                && obj.getItemId() == closestStationId;
        // The else branch resets the background to transparent because rows are recycled; without
        // it the highlight would stay on whichever station reuses this view.
        itemView.setBackgroundColor(isClosest ? ContextCompat.getColor(itemView.getContext(), R.color.green_light) : Color.TRANSPARENT);

        ivArrow.setVisibility(onArrowsClickListener != null ? View.VISIBLE : View.GONE);
        // getAdapterPosition is read when the tap happens, not when the row is bound, so the
        // listener gets the row's current place even if the list has changed since.
        ivArrow.setOnClickListener(v -> onArrowsClickListener.onArrowsClick(obj, getAdapterPosition()));
    }
}
