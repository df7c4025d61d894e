/*
 * Lists the customers from the stored user info and leads on to Home once one is chosen. onCreate
 * builds the list once. A tap goes through onUnitSelected, which either goes straight to openHome
 * or first switches the active customer and role through Common.switchCustomerRole. The switch is
 * tracked in disposables so onDestroy can dispose it. Progress stays visible from the switch
 * request until openHome or the failure path hides it.
 */
package com.selnenix.shiftapp.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.core.listeners.IUserInfoFetchListener;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.general.SPManager;
import com.selnenix.shiftapp.model.response.user_info.Customer;
import com.selnenix.shiftapp.model.response.user_info.UserInfo;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Unit picker shown after login: lists the user's customers. A tap on the active one goes on to
 * Home; a tap on another switches to it (its first role) first.
 */
public class SelectUnitActivity extends BaseActivity<EmptyPresenter> implements iEmptyMvpView {

    /**
     * Holds each customer-role switch started by a tap; cleared in onDestroy so a pending switch
     * is disposed along with the screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static Intent newIntent(Context context) {
        return new Intent(context, SelectUnitActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_unit);

        UserInfo userInfo = SPManager.getInstance(this).getUserInfo();
        // Missing user info or a missing customer list gives an empty list, so the screen shows no
        // rows instead of failing.
        List<Customer> customers = userInfo != null && userInfo.getCustomers() != null
                ? userInfo.getCustomers() : new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.rv_units_select_unit);
        recyclerView.setAdapter(new UnitAdapter(customers));
    }

    private void onUnitSelected(Customer customer) {
        SPManager spManager = SPManager.getInstance(this);
        // A tap on the active customer needs no switch, and a customer with no roles has no role
        // id to switch to, so both cases go straight to Home.
        if (customer.getCustomerId() == spManager.getActiveCustomerId()
                || customer.getRoles() == null || customer.getRoles().isEmpty()) {
            openHome();
            return;
        }
        // The first role in the customer's list is the one switched to; any other roles the user
        // holds there are not offered.
        int roleId = customer.getRoles().get(0).getRoleId();
        setProgressVisibility(true);
        disposables.add(Common.switchCustomerRole(this, customer.getCustomerId(), roleId, new IUserInfoFetchListener() {
            @Override
            public void onUserInfoFetchSuccess() {
                // The success callback is moved onto the UI thread before Home is started.
                runOnUiThread(() -> openHome());
            }

            @Override
            public void onUserInfoFetchFailed(Throwable t) {
                setProgressVisibility(false);
                showErrorHttp(t);
            }
        }));
    }

    private void openHome() {
        setProgressVisibility(false);
        startActivity(HomeActivity.newIntent(this));
        // Finishing removes the picker from the back stack, so Back from Home does not return
        // here.
        finish();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public String analyticsScreenName() {
        return "Select unit page";
    }

    private class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.ViewHolder> {

        private final List<Customer> customers;

        UnitAdapter(List<Customer> customers) {
            this.customers = customers;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_unit, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Customer customer = customers.get(position);
            holder.tvName.setText(customer.getCustomerName());
            holder.itemView.setOnClickListener(v -> onUnitSelected(customer));
        }

        @Override
        public int getItemCount() {
            return customers.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvName;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name_select_unit);
            }
        }
    }
}
