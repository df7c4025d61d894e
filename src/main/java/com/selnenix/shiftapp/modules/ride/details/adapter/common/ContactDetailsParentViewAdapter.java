/*
 * Shows a passenger's parents as contact rows, each with the full name, a localized relation label
 * and the first contact address. Tapping a row dials that address. Rows reuse
 * ContactDetailsRecyclerViewAdapter's view holder and the shared contact_details_item layout; the
 * holder's views are looked up once in onCreateViewHolder and filled in onBindViewHolder.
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
import com.selnenix.shiftapp.model.response.ride_details.Contacts;
import com.selnenix.shiftapp.model.response.ride_details.Parents;
import com.selnenix.shiftapp.utils.CallHelperUtils;

import java.util.List;

public class ContactDetailsParentViewAdapter extends RecyclerView.Adapter<ContactDetailsRecyclerViewAdapter.ViewHolder>
{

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

    /**
     * May be null; getItemCount then reports 0, and binding and clicks do nothing.
     */
    private List<Parents> parents;
    private Context mContext;
    private OnItemClickListener<Parents> onItemClickListener;

    public ContactDetailsParentViewAdapter(List<Parents> parents, Context context, OnItemClickListener<Parents> onItemClickListener)
    {
        this.parents = parents;
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ContactDetailsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contactView = inflater.inflate(R.layout.contact_details_item, parent, false);
        final ContactDetailsRecyclerViewAdapter.ViewHolder viewHolder = new ContactDetailsRecyclerViewAdapter.ViewHolder(contactView);

        // Views are found once per holder here, so binding a recycled row does not repeat
        // findViewById.
        viewHolder.nameText = contactView.findViewById(R.id.nameText);
        viewHolder.roleText = contactView.findViewById(R.id.roleText);
        viewHolder.numberText = contactView.findViewById(R.id.numberText);

        // The lambda captures the holder, so itemSelected reads the row's position at click time
        // rather than the position it was bound at.
        contactView.setOnClickListener(view -> itemSelected(viewHolder));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ContactDetailsRecyclerViewAdapter.ViewHolder viewHolder, int position)
    {
        // An out-of-range position leaves the row untouched, so a recycled view would keep its
        // earlier text.
        if (parents != null && !parents.isEmpty() && parents.size() > position)
        {
            Parents parent = parents.get(position);

            viewHolder.nameText.setVisibility(View.VISIBLE);
            // Produces the first and last name separated by one space; String.format prints a null
            // part as the text null.
            viewHolder.nameText.setText(String.format("%s %s", parent.getFirstName(), parent.getLastName()));
            viewHolder.roleText.setVisibility(View.VISIBLE);
            // getIdStringName supplies a string resource id, which is resolved against the
            // adapter's context.
            viewHolder.roleText.setText(mContext.getResources().getString(parent.getRelativeType().getIdStringName()));
            viewHolder.numberText.setVisibility(View.VISIBLE);
            // Reads the parent's first contact, so each parent needs at least one contact entry.
            viewHolder.numberText.setText(parent.getContacts().get(0).getAddress());
        }
    }

    private void itemSelected(ContactDetailsRecyclerViewAdapter.ViewHolder viewHolder)
    {
        int adapterPosition = viewHolder.getAdapterPosition();

        // NO_POSITION is reported while the row is being removed or is not yet laid out; that case
        // and indices past the list end are ignored.
        if (parents != null && !parents.isEmpty() && adapterPosition != RecyclerView.NO_POSITION && parents.size() > adapterPosition)
        {
            this.onItemClickListener.onItemClick(parents.get(adapterPosition), adapterPosition);

            // The listener is notified first, and the call is placed only when the address has a
            // non-whitespace character; e.g. an address of two spaces is not dialled.
            String address = parents.get(adapterPosition).getContacts().get(0).getAddress();
            if (address != null && !address.trim().equals(""))
            {
                CallHelperUtils.call(mContext, address);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return parents == null ? 0 : parents.size();
    }
}
