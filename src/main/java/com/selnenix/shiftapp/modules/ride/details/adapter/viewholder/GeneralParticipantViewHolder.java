/*
 * Base holder for rows in a ride's participant lists; adapters create its subclasses and call
 * bindType with each row's participant and position.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;

/*
 *
 * Base View Holder for Participants List
 *
 **/
public abstract class GeneralParticipantViewHolder extends RecyclerView.ViewHolder {

    public GeneralParticipantViewHolder(View itemView, RideDetails rideDetails) {
        super(itemView);
    }

    /**
     * Does nothing by default; subclasses override it to fill their views.
     */
    public void bindType(Participants obj, int position) {
    }

}
