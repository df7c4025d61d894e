/*
 * Binds the driver row of the shuttle section. The row holds three sub-rows (driver, shuttle
 * company and vehicle), each inside its own container and sharing the same child ids. bindType
 * fills all three on every bind. Only the driver sub-row uses the bound participant; the company
 * and vehicle sub-rows read the RideDetails passed to the constructor. Call buttons go through
 * ParticipantCallUtils, which either dials or shows a contact dialog.
 */
package com.selnenix.shiftapp.modules.ride.details.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.enums.RoleType;
import com.selnenix.shiftapp.model.response.ride_details.Participants;
import com.selnenix.shiftapp.model.response.ride_details.RideDetails;
import com.selnenix.shiftapp.modules.ride.details.adapter.utils.ParticipantCallUtils;
import com.selnenix.shiftapp.utils.StringCustomUtils;

public class DriverItemViewHolder extends GeneralParticipantViewHolder {

    // participant driver
    private TextView tvTypeDriver;
    private ImageView ivTypeDriver;
    private TextView tvDriver;
    private TextView tvCallDriver;
    // participant sc
    private ImageView ivTypeSC;
    private TextView tvSC;
    private TextView tvTypeSC;
    private TextView tvCallSC;
    // participant car
    private ImageView ivTypeCar;
    private TextView tvCar;
    private TextView tvTypeCar;
    private TextView tvCallCar;

    /**
     * Read by setSC and setCar at bind time; it is the object the adapter passed in.
     */
    private RideDetails rideDetails;

    public DriverItemViewHolder(View itemView, RideDetails rideDetails) {
        super(itemView, rideDetails);
        // participant driver
        View viewDriver = itemView.findViewById(R.id.lay_participant_driver);
        tvTypeDriver = viewDriver.findViewById(R.id.tv_type_participant);
        ivTypeDriver = viewDriver.findViewById(R.id.iv_type_participant);
        tvDriver = viewDriver.findViewById(R.id.tv_name_participant);
        tvCallDriver = viewDriver.findViewById(R.id.bt_call_participant);
        // participant sc
        View viewSC = itemView.findViewById(R.id.lay_participant_sc);
        ivTypeSC = viewSC.findViewById(R.id.iv_type_participant);
        tvSC = viewSC.findViewById(R.id.tv_name_participant);
        tvTypeSC = viewSC.findViewById(R.id.tv_type_participant);
        tvCallSC = viewSC.findViewById(R.id.bt_call_participant);
        // participant car
        View viewCar = itemView.findViewById(R.id.lay_participant_car);
        ivTypeCar = viewCar.findViewById(R.id.iv_type_participant);
        tvCar = viewCar.findViewById(R.id.tv_name_participant);
        tvTypeCar = viewCar.findViewById(R.id.tv_type_participant);
        tvCallCar = viewCar.findViewById(R.id.bt_call_participant);

        this.rideDetails = rideDetails;
    }

    @Override
    public void bindType(Participants obj, int position) {
        // Runs on every bind, so a recycled holder has all its texts, icons, visibilities and
        // click listeners refilled.
        setSC(tvTypeSC, tvSC, ivTypeSC, tvCallSC);
        setDriver(tvTypeDriver, tvDriver, obj, ivTypeDriver, tvCallDriver);
        setCar(tvTypeCar, tvCar, ivTypeCar, tvCallCar);
    }

    private void setSC(TextView tvTypeSC, TextView tvSC, ImageView ivTypeSC, TextView tvCallSC) {
        String shuttleCompanyName = rideDetails.getShuttleCompanyName();
        // Shows the unassigned text when checkString rejects the company name.
        tvSC.setText(!StringCustomUtils.checkString(shuttleCompanyName)
                ? tvSC.getContext().getString(R.string.unassigned) : shuttleCompanyName);
        tvTypeSC.setText(tvSC.getContext().getString(R.string.company_item_driver));
        ivTypeSC.setImageDrawable(ContextCompat.getDrawable(tvSC.getContext(), R.drawable.ic_shuttle_company));
        // The call button is hidden when contactIsEmpty holds for the company's contacts. The
        // listener is still set, and it reads contacts and name from rideDetails at tap time.
        tvCallSC.setVisibility(ParticipantCallUtils.contactIsEmpty(rideDetails.getShuttleCompanyContacts()) ? View.GONE : View.VISIBLE);
        tvCallSC.setOnClickListener(view -> ParticipantCallUtils.getInstance().callParticipant(tvSC.getContext(), rideDetails.getShuttleCompanyContacts(),
                rideDetails.getShuttleCompanyName(), Common.RideParticipantType.SC));
    }

    private void setCar(TextView tvTypeCar, TextView tvCar, ImageView ivTypeCar, TextView tvCallCar) {
        tvTypeCar.setText(tvCar.getContext().getString(R.string.vehicle_big));
        // A number of five characters or more is split 2, 3 and the rest: "1234567" shows as
        // "12-345-67". A shorter one shows as it is.
        if (StringCustomUtils.checkString(rideDetails.getCarNumber())) {
            String carNumber = rideDetails.getCarNumber();
            tvCar.setText(carNumber.length() < 5 ? carNumber :
                    String.format("%s-%s-%s",
                            carNumber.substring(0, 2),
                            carNumber.substring(2, 5),
                            carNumber.substring(5))
            );
        } else {
            tvCar.setText(tvCar.getContext().getString(R.string.unassigned));
        }
        ivTypeCar.setImageDrawable(ContextCompat.getDrawable(tvCar.getContext(), R.drawable.ic_car));
        // The vehicle sub-row never offers a call.
        tvCallCar.setVisibility(View.GONE);
    }

    private void setDriver(TextView tvTypeDriver, TextView tvDriver, Participants obj, ImageView ivTypeDriver, TextView tvCallDriver) {
        // The active role is read from stored preferences on each bind, so a role change shows the
        // next time the row binds.
        RoleType activeRole = RoleType.getByValue(SPManager.getInstance(tvCallDriver.getContext()).getActiveRoleId());
        tvTypeDriver.setText(tvDriver.getContext().getString(R.string.driver));
        tvDriver.setText(obj.getName());
        ivTypeDriver.setImageDrawable(ContextCompat.getDrawable(tvDriver.getContext(), R.drawable.ic_driver_details));
        // The driver call button is shown only when the active role is not Driver and
        // contactIsEmpty is false for the bound participant's contacts.
        boolean isVisible = activeRole != RoleType.Driver && !ParticipantCallUtils.contactIsEmpty(obj.getContacts());
        tvCallDriver.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // The lambda captures obj, so a tap calls the participant most recently bound to this
        // holder.
        tvCallDriver.setOnClickListener(view -> ParticipantCallUtils.getInstance().callParticipant(tvDriver.getContext(), obj.getContacts(),
                obj.getName(), Common.RideParticipantType.Driver));
    }

}
