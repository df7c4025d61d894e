/*
 * Builds the stop list for an army-route ride view. The constructor filters the ride's
 * participants and collapses active passengers into one entry per station. It then sorts the
 * result and gives stations and destinations separate running numbers. The same pass records the
 * list index of the entry whose station id equals stationArmyId, which scrollToClosestStation
 * later uses to move the RecyclerView there. Each row is drawn by
 * ParticipantItemForArmyPassViewHolder, which gets the ride details, station id, distance and
 * arrow listener when created and the participant when bound.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.army;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.GeneralParticipantViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.army.ParticipantItemForArmyPassViewHolder;
import com.selnenix.shiftapp.modules.ride.details.adapter.viewholder.iOnArrowsClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PassengerArmyRouteParticipantsAdapter extends RecyclerView.Adapter<GeneralParticipantViewHolder>
{

    /**
     * Display list in sorted order; filled only by filterList, and indices in it are the adapter
     * positions.
     */
    private List<Participants> participantsItems = new ArrayList<>();
    private RideDetails rideDetails;
    private long stationArmyId;
    private int distanceToStation;
    /**
     * Stays 0 when stationArmyId is not positive or no entry matches, so scrolling then goes to
     * the top of the list.
     */
    private int positionOfClosestStation;
    private iOnArrowsClickListener onArrowsClickListener;

    public PassengerArmyRouteParticipantsAdapter(RideDetails details, long stationArmyId, int distanceToStation,
                                                 iOnArrowsClickListener onArrowsClickListener)
    {
        this.stationArmyId = stationArmyId;
        this.distanceToStation = distanceToStation;
        this.rideDetails = details;
        this.onArrowsClickListener = onArrowsClickListener;

        // Runs after the fields are assigned because filterList reads stationArmyId to find the
        // closest-station position.
        filterList(rideDetails);
    }

    private void filterList(RideDetails details)
    {
        participantsItems.clear();

        List<Participants> participantsItemsTmp = new ArrayList<>();

        for (Participants participant : details.getParticipants())
        {
            // Only active Station, Destination and Passenger participants are kept; every other
            // type, and any inactive participant, is dropped.
            if ((participant.getType() == Common.RideParticipantType.Station.getKey() || participant.getType() == Common.RideParticipantType.Destination.getKey()
                    || participant.getType() == Common.RideParticipantType.Passenger.getKey()) && participant.isActive())
            {
                // The duplicate check also matches a Station entry already added with the same
                // station id, so a passenger is skipped when its station came earlier in the
                // source order.
                if (participant.getType() == Common.RideParticipantType.Passenger.getKey())
                {
                    // Passengers are shown as their station, once per station
                    if (!containsParticipantStation(participantsItemsTmp, participant.getStationId()))
                    {
                        // These calls act on the participant objects returned by the ride details,
                        // so the conversion and the cleared contacts are made on those objects.
                        participant.transformPassToStation();
                        participant.setContacts(null);

                        participantsItemsTmp.add(participant);
                    }
                } else
                {
                    participantsItemsTmp.add(participant);
                }
            }
        }

        // Sorting uses the participants' natural order and runs before numbering, so the numbers
        // follow the sorted sequence.
        Collections.sort(participantsItemsTmp);
        participantsItems.addAll(participantsItemsTmp);

        // Stations and destinations are counted separately, and entries whose lat or lng is 0 get
        // no number and do not advance a counter; e.g. Station, Station with lat 0, Station,
        // Destination gives 1, none, 2, 1.
        int stationNumber = 1;
        int destinationNumber = 1;

        for (Participants participant : participantsItems)
        {
            if (stationArmyId > 0)
            {
                // The loop does not stop at a match, so a later entry with the same station id
                // overwrites the stored position.
                if (participant.getStationId() == stationArmyId)
                    positionOfClosestStation = participantsItems.indexOf(participant);
            }

            if (participant.getType() == Common.RideParticipantType.Station.getKey() && participant.getLat() != 0 && participant.getLng() != 0)
            {
                participant.setStationNumber(stationNumber);
                stationNumber++;
            } else if (participant.getType() == Common.RideParticipantType.Destination.getKey() && participant.getLat() != 0 && participant.getLng() != 0)
            {
                participant.setStationNumber(destinationNumber);
                destinationNumber++;
            }
        }
    }

    /**
     * Linear scan for an entry with the given station id; null elements are skipped, and an empty
     * collection returns false.
     */
    public boolean containsParticipantStation(Collection<Participants> c, int stationId)
    {
        for (Participants participant : c)
        {
            if (participant != null)
            {
                if (participant.getStationId() == stationId)
                    return true;
            }
        }

        return false;
    }

    public void scrollToClosestStation(RecyclerView recyclerView)
    {
        recyclerView.scrollToPosition(positionOfClosestStation);
    }

    @NonNull
    @Override
    public GeneralParticipantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Only view type 1 is inflated here; the type comes from each participant's getItemType
        // through getItemViewType.
        if (viewType == 1)
        {//Normal passenger/Station
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_participant_army_pass, parent, false);
            return new ParticipantItemForArmyPassViewHolder(view, rideDetails, stationArmyId, distanceToStation, onArrowsClickListener);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull GeneralParticipantViewHolder holder, int position)
    {
        holder.bindType(participantsItems.get(position), position);
    }

    @Override
    public int getItemCount()
    {
        return participantsItems.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return participantsItems.get(position).getItemType();
    }
}
