/*
 * Builds the stop list a passenger sees for a ride, in one of two forms chosen by the constructor.
 * Both forms keep only active passengers, stations and destinations. They turn other passengers
 * into station entries through transformPassToStation, sort the list and number stations and
 * destinations separately. The constructor that takes a Context also marks the signed-in member's
 * own passenger entry as a type 5 station row, drawn with the smallest distance to that station.
 * The other constructor instead passes a closest station id to the standard and passenger holders,
 * and both hand walking distances to the holders.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.maps.model.Distance;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.DriverItemViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.GeneralParticipantViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.ParticipantItemViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.PassengerItemViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.PassengerOwnStationViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.SingleLineItemViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.iOnArrowsClickListener;
import com.selnenix.shiftapp.presenter.ParticipantsPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PassengerRoleParticipantsAdapter extends RecyclerView.Adapter<GeneralParticipantViewHolder>
{

    /**
     * Fixed after construction; indices in it are the adapter positions.
     */
    private List<Participants> itemsParticipants;
    /**
     * Set only by the Context constructor; it is null with the other one, which creates no type 5
     * rows.
     */
    private Distance smallestDistanceToOwnStation;
    /**
     * Always null here, so passenger holders built for view type 2 receive no presenter.
     */
    private ParticipantsPresenter participantsPresenter;
    private long rideId;
    private boolean isActiveToday, isCancelled;
    private iOnArrowsClickListener onArrowsClickListener;
    private RideDetails rideDetails;
    private Map<Integer, Integer> walkingDistance;
    /**
     * Given only by the second constructor; it stays 0 when the Context constructor is used.
     */
    private int closestStationId;

    public PassengerRoleParticipantsAdapter(Context context, RideDetails details, long rideId, boolean isActiveToday,
                                            boolean isCancelled, Map<Integer, Integer> walkingDistance, Distance smallestDistanceToOwnStation, iOnArrowsClickListener onArrowsClickListener)
    {

        List<Participants> participantsItemsTmp = new ArrayList<>();
        this.rideDetails = details;

        for (Participants participant : details.getParticipants())
        {
            if ((participant.getType() == Common.RideParticipantType.Passenger.getKey()) && participant.isActive())
            {
                // The current member is read from the SPManager singleton for each passenger; a
                // match on item id makes that entry the user's own station row.
                if (participant.getItemId() == SPManager.getInstance(context).getUserInfo().getMemberInfo().getMemberId())
                {
                    participant.setItemType(5); //Current user's own station
                    // Setting the type to Station means calculateStationDestinationNumbers numbers
                    // this row too when it has coordinates.
                    participant.setType(Common.RideParticipantType.Station.getKey());
                } else
                {
                    // Other passengers are converted by calling transformPassToStation on the
                    // objects taken from the ride details.
                    participant.transformPassToStation();
                }

                participantsItemsTmp.add(participant);
            } else if (participant.isActive() && (participant.getType() == Common.RideParticipantType.Station.getKey() || participant.getType() == Common.RideParticipantType.Destination.getKey()))
            {
                participantsItemsTmp.add(participant);
            }
        }

        Collections.sort(participantsItemsTmp);

        // Numbering runs after sorting, so the numbers follow the displayed order.
        calculateStationDestinationNumbers(participantsItemsTmp);

        itemsParticipants = new ArrayList<>();
        itemsParticipants.addAll(participantsItemsTmp);

        this.participantsPresenter = null;
        this.rideId = rideId;
        this.isActiveToday = isActiveToday;
        this.isCancelled = isCancelled;
        this.onArrowsClickListener = onArrowsClickListener;
        this.smallestDistanceToOwnStation = smallestDistanceToOwnStation;
        this.walkingDistance = walkingDistance;
    }

    /**
     * Unlike the Context constructor, every active passenger is converted to a station entry with
     * no check for the current member, so no type 5 rows arise.
     */
    public PassengerRoleParticipantsAdapter(RideDetails details, long rideId, boolean isActiveToday,
                                            boolean isCancelled, Map<Integer, Integer> walkingDistance, iOnArrowsClickListener onArrowsClickListener, int closestStationId)
    {

        List<Participants> participantsItemsTmp = new ArrayList<>();
        this.rideDetails = details;

        for (Participants participant : details.getParticipants())
        {
            if ((participant.getType() == Common.RideParticipantType.Passenger.getKey()) && participant.isActive())
            {
                participant.transformPassToStation();
                participantsItemsTmp.add(participant);
            } else if (participant.isActive() && (participant.getType() == Common.RideParticipantType.Station.getKey() || participant.getType() == Common.RideParticipantType.Destination.getKey()))
            {
                participantsItemsTmp.add(participant);
            }
        }

        Collections.sort(participantsItemsTmp);

        calculateStationDestinationNumbers(participantsItemsTmp);

        itemsParticipants = new ArrayList<>();
        itemsParticipants.addAll(participantsItemsTmp);

        this.participantsPresenter = null;
        this.rideId = rideId;
        this.isActiveToday = isActiveToday;
        this.isCancelled = isCancelled;
        this.smallestDistanceToOwnStation = null;
        this.walkingDistance = walkingDistance;

        this.onArrowsClickListener = onArrowsClickListener;
        this.closestStationId = closestStationId;
    }

    /**
     * Only entries whose type is Station at this point advance the station counter, unlike
     * ParticipantsAdapter, where passengers count too; e.g. Station, own-station row, Destination,
     * Destination gives 1, 2, 1, 2 when all have coordinates.
     */
    private void calculateStationDestinationNumbers(List<Participants> participantsItemsTmp)
    {
        int stationNumber = 1;
        int destinationNumber = 1;

        for (Participants participant : participantsItemsTmp)
        {
            // An entry with lat or lng equal to 0 gets no number and does not advance either
            // counter.
            boolean hasLocation = participant.getLat() != 0 && participant.getLng() != 0;

            if (participant.getType() == Common.RideParticipantType.Station.getKey() && participant.getLat() != 0 && participant.getLng() != 0)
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
    }

    @NonNull
    @Override
    public GeneralParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        if (viewType == 1)
        {//Normal passenger/Station
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_participant, parent, false);
            // closestStationId reaches only the type 1 and type 2 holders, while walkingDistance
            // also goes to the own-station holder.
            return new ParticipantItemViewHolder(view, rideDetails, onArrowsClickListener, walkingDistance, closestStationId);
        } else if (viewType == 2)
        {//Passenger
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_participant_passenger_item, parent, false);
            return new PassengerItemViewHolder(view, rideDetails, participantsPresenter, rideId, isCancelled, isActiveToday,
                    onArrowsClickListener, walkingDistance, closestStationId);
        } else if (viewType == 4)
        {//Driver
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_participant_driver, parent, false);
            return new DriverItemViewHolder(view, rideDetails);
        } else if (viewType == 3)
        {//Single text line
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_participant_single_line, parent, false);
            return new SingleLineItemViewHolder(view, rideDetails);
        } else if (viewType == 5)
        { //Passenger's station
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_participant_passengers_own_station, parent, false);
            // Type 5 rows come only from the Context constructor, which is also the only one that
            // sets smallestDistanceToOwnStation.
            return new PassengerOwnStationViewHolder(view, rideDetails, smallestDistanceToOwnStation, onArrowsClickListener, walkingDistance);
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
        // Returns the type stored on the participant, which is 5 for the user's own station and
        // otherwise whatever getItemType already reports.
        return itemsParticipants.get(position).getItemType();
    }

    @Override
    public int getItemCount()
    {
        return itemsParticipants != null ? itemsParticipants.size() : 0;
    }
}
