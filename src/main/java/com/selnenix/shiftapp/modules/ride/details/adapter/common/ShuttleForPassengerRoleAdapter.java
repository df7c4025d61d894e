/*
 * Builds the shuttle section of a ride's details screen for the passenger role as one or two rows.
 * An accompanying person comes first when present, followed by either the driver row or an
 * unassigned shuttle-company row. The constructor chooses the rows and sets each item type: 3 for
 * a single-line row and 4 for the driver row. getItemViewType returns that type, and
 * onCreateViewHolder inflates DriverItemViewHolder or SingleLineItemViewHolder from it. A fallback
 * company name is written into the shared RideDetails before any holder reads it.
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

public class ShuttleForPassengerRoleAdapter extends RecyclerView.Adapter<GeneralParticipantViewHolder> {

    private List<Participants> participantItems = new ArrayList<>();
    private RideDetails rideDetails;

    public ShuttleForPassengerRoleAdapter(RideDetails rideDetails, Context context) {
        this.rideDetails = rideDetails;

        Participants driverItem = null, accompany = null;
        // Each active match overwrites the earlier one until both roles have been found, so the
        // pick is not always the first match: active drivers D1 and D2 followed by accompany A
        // yield D2 and A.
        for (Participants it : rideDetails.getParticipants()) {
            if (it.getType() == Common.RideParticipantType.Driver.getKey() && it.isActive()) {
                driverItem = it;
            }
            if (it.getType() == Common.RideParticipantType.Accompany.getKey() && it.isActive()) {
                accompany = it;
            }
            if (accompany != null && driverItem != null) {
                break;
            }
        }
        String shuttleCompanyName = rideDetails.getShuttleCompanyName();
        UserInfo user = SPManager.getInstance(context).getUserInfo();
        // If checkString rejects the ride's company name and the signed-in customer is a transport
        // company, the customer's name is used and also stored on rideDetails.
        // DriverItemViewHolder.setSC reads getShuttleCompanyName() at bind time, so it shows the
        // same name.
        if (!StringCustomUtils.checkString(rideDetails.getShuttleCompanyName())
                && user.getCustomerType() == CategoryType.TransportCompany.getValue()) {
            shuttleCompanyName = user.getCustomerName();
            this.rideDetails.setShuttleCompanyName(shuttleCompanyName);
        }
        // With no usable company name, a single unassigned company row takes the place of the
        // driver row.
        if (!StringCustomUtils.checkString(shuttleCompanyName)) {
            Participants sc = new Participants(Common.RideParticipantType.SC, context.getString(R.string.unassigned));
            sc.setItemType(3);
            participantItems.add(sc);
        } else {
            // If there is a company but no active driver, an unassigned driver placeholder keeps
            // the driver row visible.
            if (driverItem == null) {
                driverItem = new Participants(Common.RideParticipantType.Driver, context.getString(R.string.unassigned));
            }
            driverItem.setItemType(4);
            participantItems.add(driverItem);
        }
        // The accompany row uses the single-line layout, has removeAddress called on it, and is
        // inserted at index 0 so it comes before the other row; e.g. [driver] becomes [accompany,
        // driver].
        if (accompany != null) {
            accompany.setItemType(3);
            accompany.removeAddress();
            participantItems.add(0, accompany);
        }
    }

    @Override
    public GeneralParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only 3 and 4 come from the constructor's setItemType calls.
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
