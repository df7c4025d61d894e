/*
 * Builds the one-row participant list for the shuttle section of a ride's details screen and
 * creates a holder for that row. The constructor chooses the row once. It is either an unassigned
 * shuttle-company placeholder with item type 3, or the ride's driver (or an unassigned driver
 * placeholder) with item type 4. getItemViewType returns the stored type, onCreateViewHolder maps
 * 4 to DriverItemViewHolder and 3 to SingleLineItemViewHolder, and onBindViewHolder passes the
 * participant to the holder's bindType. Both holders get the same RideDetails and read it while
 * binding.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.enums.CategoryType;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.DriverItemViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.GeneralParticipantViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.SingleLineItemViewHolder;
import com.selnenix.shiftapp.utils.StringCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class ShuttleAdapter extends RecyclerView.Adapter<GeneralParticipantViewHolder> {

    /**
     * After construction this list always holds exactly one item, and getItemCount and
     * getItemViewType read from it.
     */
    private List<Participants> participantItems = new ArrayList<>();
    private RideDetails rideDetails;

    public ShuttleAdapter(RideDetails rideDetails, Context context) {
        this.rideDetails = rideDetails;

        Participants driverItem = null;
        // Takes the first participant that has the driver key and is active; any later active
        // driver is ignored.
        for (Participants it : rideDetails.getParticipants()) {
            if (it.getType() == Common.RideParticipantType.Driver.getKey() && it.isActive()) {
                driverItem = it;
                break;
            }
        }
        UserInfo user = SPManager.getInstance(context).getUserInfo();
        String shuttleCompanyName = rideDetails.getShuttleCompanyName();
        // When checkString rejects the ride's company name and the signed-in customer is a
        // transport company, the customer's own name is used for the choice below.
        if (!StringCustomUtils.checkString(shuttleCompanyName)
                && user.getCustomerType() == CategoryType.TransportCompany.getValue()) {
            shuttleCompanyName = user.getCustomerName();
        }
        // With no usable company name, a single-line placeholder row replaces the driver row.
        if (!StringCustomUtils.checkString(shuttleCompanyName)) {
            Participants sc = new Participants(Common.RideParticipantType.SC, context.getString(R.string.unassigned));
            sc.setItemType(3);
            participantItems.add(sc);
        } else {
            if (driverItem == null) {
                driverItem = new Participants(Common.RideParticipantType.Driver, context.getString(R.string.unassigned));
            }
            // When a driver was found, setItemType is called on the element taken from
            // getParticipants(), not on a new object.
            driverItem.setItemType(4);
            participantItems.add(driverItem);
        }
    }

    @Override
    public GeneralParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the item type set in the constructor, so only 3 or 4 arrives here.
        if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_participant_driver, parent, false);
            return new DriverItemViewHolder(v, rideDetails);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_item_participant_single_line, parent, false);
            return new SingleLineItemViewHolder(v, rideDetails);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull GeneralParticipantViewHolder holder, int position) {
        holder.bindType(participantItems.get(position), position);

    }

    @Override
    public int getItemCount() {
        return participantItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.participantItems.get(position).getItemType();
    }

}
