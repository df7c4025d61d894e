/*
 * Builds the full participant list for a ride details screen. It keeps every non-driver
 * participant that is active, plus passengers marked as not coming, then sorts and numbers them.
 * Passengers get item type 2, so they use the passenger layout, which receives the presenter, ride
 * id and the cancelled and active-today flags. Other entries keep the item type they already
 * carry. onCreateViewHolder maps types 1 to 4 to their layouts and holders, and onBindViewHolder
 * gives each holder its participant and position.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.DriverItemViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.GeneralParticipantViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.ParticipantItemViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.PassengerItemViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.SingleLineItemViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.iOnArrowsClickListener;
import com.selnenix.shiftapp.presenter.ParticipantsPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParticipantsAdapter extends RecyclerView.Adapter<GeneralParticipantViewHolder>
{

    /**
     * Filled once in the constructor and not changed afterwards by this class.
     */
    private List<Participants> itemsParticipants;
    private ParticipantsPresenter participantsPresenter;
    private long rideId;
    /**
     * Passed unchanged to every passenger holder this adapter creates.
     */
    private boolean isActiveToday, isCancelled;
    private iOnArrowsClickListener onArrowsClickListener;
    private RideDetails rideDetails;

    public ParticipantsAdapter(RideDetails details, ParticipantsPresenter participantsPresenter, long rideId, boolean isActiveToday,
                               boolean isCancelled, iOnArrowsClickListener onArrowsClickListener)
    {

        List<Participants> participantsItemsTmp = new ArrayList<>();
        this.rideDetails = details;

        for (Participants participant : details.getParticipants())
        {
            // Drivers are excluded by participant type before any other test.
            if (participant.getParticipantType() != Common.RideParticipantType.Driver)
            {
                // An inactive passenger stays in the list when isNotComing is true; inactive
                // stations and destinations are dropped.
                if (participant.isActive() || (participant.getType() == Common.RideParticipantType.Passenger.getKey() && participant.isNotComing()))
                    participantsItemsTmp.add(participant);
            }
        }

        // The natural ordering of Participants decides the row order and so the numbering below.
        Collections.sort(participantsItemsTmp);

        int stationNumber = 1;
        int destinationNumber = 1;

        for (Participants participant : participantsItemsTmp)
        {
            // The item type set here is what getItemViewType returns, which selects the passenger
            // holder in onCreateViewHolder.
            if (participant.getType() == Common.RideParticipantType.Passenger.getKey())
                participant.setItemType(2); //Passenger

            // A coordinate of exactly 0 in lat or lng counts as no location, so the entry gets no
            // number.
            boolean hasLocation = participant.getLat() != 0 && participant.getLng() != 0;

            // Stations and passengers share one counter and destinations use another; e.g.
            // Station, Passenger, Passenger with lng 0, Destination is numbered 1, 2, none, 1.
            if ((participant.getType() == Common.RideParticipantType.Station.getKey() || participant.getType() == Common.RideParticipantType.Passenger.getKey())
                    && hasLocation)
            {
                participant.setStationNumber(stationNumber);
                stationNumber++;
            }
            if (participant.getType() == Common.RideParticipantType.Destination.getKey() && hasLocation)
            {
                participant.setStationNumber(destinationNumber);
                destinationNumber++;
            }
        }

        itemsParticipants = new ArrayList<>();
        itemsParticipants.addAll(participantsItemsTmp);

        this.participantsPresenter = participantsPresenter;
        this.rideId = rideId;
        this.isActiveToday = isActiveToday;
        this.isCancelled = isCancelled;

        this.onArrowsClickListener = onArrowsClickListener;
    }

    @NonNull
    @Override
    public GeneralParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        if (viewType == 1)
        {//Normal passenger/Station
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_participant, parent, false);
            // Null walking distances and -1 as the closest station id are passed, since this
            // adapter holds neither value.
            return new ParticipantItemViewHolder(view, rideDetails, onArrowsClickListener, null, -1);
        } else if (viewType == 2)
        {//Passenger
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_participant_passenger_item, parent, false);
            return new PassengerItemViewHolder(view, rideDetails, participantsPresenter, rideId, isCancelled, isActiveToday, onArrowsClickListener, null, -1);
        } else if (viewType == 4)
        {//Driver
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_participant_driver, parent, false);
            return new DriverItemViewHolder(view, rideDetails);
        } else if (viewType == 3)
        {//Single text line
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_participant_single_line, parent, false);
            return new SingleLineItemViewHolder(view, rideDetails);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull GeneralParticipantViewHolder holder, int position)
    {
        holder.bindType(itemsParticipants.get(position), position);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returns 2 for passengers; for other entries it returns whatever type the participant
        // already carried, which must be one of 1 to 4 to get a holder.
        return itemsParticipants.get(position).getItemType();
    }

    @Override
    public int getItemCount()
    {
        return itemsParticipants != null ? itemsParticipants.size() : 0;
    }
}
