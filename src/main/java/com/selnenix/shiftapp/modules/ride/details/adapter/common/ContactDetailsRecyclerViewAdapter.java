/*
 * Lists the contact addresses of one ride participant and labels every row with the same role
 * name. Tapping a row notifies the click listener and then calls that address. The holder's three
 * text views are found in onCreateViewHolder; binding shows the role and address and hides the
 * role line.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.adapter.OnItemClickListener;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.response.ride_details.Contacts;
import com.selnenix.shiftapp.utils.CallHelperUtils;

import java.util.List;

public class ContactDetailsRecyclerViewAdapter extends RecyclerView.Adapter<ContactDetailsRecyclerViewAdapter.ViewHolder>
{

    /**
     * Package-private holder with package-private fields, which ContactDetailsParentViewAdapter in
     * the same package also creates and fills.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {

        TextView nameText;
        TextView roleText;
        TextView numberText;

        ViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    private List<Contacts> contacts;
    /**
     * Its getValue() is used as a string resource id for the name line of every row.
     */
    private Common.RideParticipantType role;
    private String name;
    private Context mContext;
    private OnItemClickListener<Contacts> onItemClickListener;

    public ContactDetailsRecyclerViewAdapter(List<Contacts> contacts, Common.RideParticipantType role, String name, Context context,
                                             OnItemClickListener<Contacts> onItemClickListener)
    {
        this.contacts = contacts;
        this.name = name;
        this.role = role;
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView = inflater.inflate(R.layout.contact_details_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(contactView);

        viewHolder.nameText = contactView.findViewById(R.id.nameText);
        viewHolder.roleText = contactView.findViewById(R.id.roleText);
        viewHolder.numberText = contactView.findViewById(R.id.numberText);

        /*
         * ClickListeners
         * */
        contactView.setOnClickListener(view -> itemSelected(viewHolder));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position)
    {

        // Out-of-range positions leave a recycled row's earlier content in place.
        if (contacts != null && !contacts.isEmpty() && contacts.size() > position)
        {
            // INVISIBLE hides the role line but keeps the space it takes in the layout, unlike
            // GONE.
            viewHolder.roleText.setVisibility(View.INVISIBLE);
            viewHolder.nameText.setVisibility(View.VISIBLE);
            // Every row shows the same role label, resolved through the text view's own context.
            viewHolder.nameText.setText(viewHolder.nameText.getContext().getString(role.getValue()));

            String address = contacts.get(position).getAddress();
            viewHolder.numberText.setVisibility(View.VISIBLE);
            viewHolder.numberText.setText(address);
        }
    }

    private void itemSelected(ViewHolder viewHolder)
    {
        int adapterPosition = viewHolder.getAdapterPosition();

        // Clicks are ignored for NO_POSITION or an index past the list end, which can happen while
        // the list changes.
        if (contacts != null && !contacts.isEmpty() && adapterPosition != RecyclerView.NO_POSITION && contacts.size() > adapterPosition)
        {
            this.onItemClickListener.onItemClick(contacts.get(adapterPosition), adapterPosition);

            String address = contacts.get(adapterPosition).getAddress();
            // A null or blank address is still passed to the listener but is never dialled.
            if (address != null && !address.trim().equals(""))
            {
                CallHelperUtils.call(mContext, address);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return contacts == null ? 0 : contacts.size();
    }
}
