/*
 * Runs one ride search and lists what comes back. The request arrives as a Serializable extra
 * built by newIntent. onCreate wires the views and the adapter, then passes the request to the
 * presenter, which answers through initRideList. RidesAdapter keeps its own copy of the rides and
 * reports row taps through iOnRideClick to openRideDetails, which logs the tap and opens the ride
 * details.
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
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.model.request.army.RequestSearchRideListArmy;
import com.selnenix.shiftapp.model.request.army.SearchRideArmy;
import com.selnenix.shiftapp.modules.ride.details.activity.RideDetailsActivity;
import com.selnenix.shiftapp.presenter.SearchRideArmyResultPresenter;
import com.selnenix.shiftapp.view.mvpview.iSearchRideArmyResultMvpView;

import java.util.ArrayList;
import java.util.List;

import hirondelle.date4j.DateTime;

/**
 * Shows the rides found by the army passenger search. A row opens the ride details.
 */
public class SearchRideArmyResultActivity extends BaseActivity<SearchRideArmyResultPresenter> implements iSearchRideArmyResultMvpView {

    /**
     * Key of the search request extra, written by newIntent and read in onCreate.
     */
    public static final String SEARCH_REQUEST = "SEARCH_REQUEST";

    private RidesAdapter adapter;
    private TextView tvNoRides;

    public static Intent newIntent(Context context, RequestSearchRideListArmy request) {
        Intent intent = new Intent(context, SearchRideArmyResultActivity.class);
        intent.putExtra(SEARCH_REQUEST, request);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_ride_army_result);

        smallHeader(findViewById(R.id.l_main_header), findViewById(R.id.l_header));
        findViewById(R.id.bt_back_search_ride_army_result).setOnClickListener(v -> onBackPressed());

        tvNoRides = findViewById(R.id.tv_no_rides_search_ride_army_result);

        // The adapter is a static class and cannot reach the activity itself, so the activity
        // passes openRideDetails in as its tap callback.
        adapter = new RidesAdapter(this::openRideDetails);
        RecyclerView recyclerView = findViewById(R.id.rv_search_ride_army_result);
        recyclerView.setAdapter(adapter);

        // The adapter and tvNoRides are already set up at this point because the presenter's
        // answer lands in initRideList, which uses both.
        RequestSearchRideListArmy request = (RequestSearchRideListArmy) getIntent().getSerializableExtra(SEARCH_REQUEST);
        presenter.searchRides(request);
    }

    @Override
    public void initRideList(List<SearchRideArmy> rides) {
        // setRides copies the entries into the adapter's own list, so later changes to rides do
        // not reach the shown rows.
        adapter.setRides(rides);
        // A null or empty result shows the "no rides found" text instead of the list.
        tvNoRides.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void openRideDetails(SearchRideArmy ride) {
        // The tap is logged before the details screen starts, and the ride object itself goes to
        // RideDetailsActivity.newIntent.
        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.IDF_RIDE_CLICKED);
        startActivity(RideDetailsActivity.newIntent(this, ride));
    }

    @Override
    public String analyticsScreenName() {
        return null;
    }

    /**
     * Callback the static adapter uses for row taps; the activity supplies it as a method
     * reference.
     */
    private interface iOnRideClick {
        void onRideClick(SearchRideArmy ride);
    }

    /**
     * One row per ride: name, start time and distance.
     */
    private static class RidesAdapter extends RecyclerView.Adapter<RidesAdapter.RideViewHolder> {

        private final List<SearchRideArmy> rides = new ArrayList<>();
        private final iOnRideClick listener;

        RidesAdapter(iOnRideClick listener) {
            this.listener = listener;
        }

        /**
         * Clearing first means a null list leaves the adapter empty, which initRideList then shows
         * as the no-rides text.
         */
        void setRides(List<SearchRideArmy> newRides) {
            rides.clear();
            if (newRides != null) {
                rides.addAll(newRides);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_ride_army, parent, false);
            return new RideViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RideViewHolder holder, int position) {
            SearchRideArmy ride = rides.get(position);
            Context context = holder.itemView.getContext();

            holder.tvName.setText(ride.getName());
            DateTime startTime = ride.getStartTime();
            // A ride without a start time shows an empty time instead of calling format on null.
            holder.tvTime.setText(startTime != null ? startTime.format("hh:mm") : "");
            // The distance is turned into text with String.valueOf and placed into the _km string
            // resource as its format argument.
            holder.tvDistance.setText(context.getString(R.string._km, String.valueOf(ride.getDistance())));

            // Set on every bind because recycled holders must report the ride now at this
            // position.
            holder.itemView.setOnClickListener(v -> listener.onRideClick(ride));
        }

        @Override
        public int getItemCount() {
            return rides.size();
        }

        static class RideViewHolder extends RecyclerView.ViewHolder {
            final TextView tvName;
            final TextView tvTime;
            final TextView tvDistance;

            RideViewHolder(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name_item_ride_army);
                tvTime = itemView.findViewById(R.id.tv_time_item_ride_army);
                tvDistance = itemView.findViewById(R.id.tv_distance_item_ride_army);
            }
        }
    }
}
