package com.selnenix.shiftapp.modules.ride.details.adapter.viewholder;

import com.selnenix.shiftapp.model.response.ride_details.Participants;

/**
 * Tap on the arrow of a participant row. position is the row's adapter position.
 */
public interface iOnArrowsClickListener {

    void onArrowsClick(Participants item, int position);
}
