/*
 * Runs one manager change to a ride as a short wizard inside a single container. onCreate reads
 * the ride, the change kind and an optional passenger id from the intent, sets the title and adds
 * the first step. The steps then call back into this activity to enable Save, to move on with
 * replaceFragment and to submit with performChange. After the period step replaces the first step,
 * the first step is found again by its tag, so it must be the fragment that was added with that
 * tag. Server answers end either in showSuccessMessage, which closes the screen with RESULT_OK, or
 * in handleResponseErrors, which keeps it open.
 */
package com.selnenix.shiftapp.view.activities.create_change;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.CompositeServerError;
import com.selnenix.shiftapp.model.request.create_change.BaseCreateChange;
import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;
import com.selnenix.shiftapp.modules.change.create.model.CreateChangeError;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.utils.iCreateChangeHelper;
import com.selnenix.shiftapp.utils.iManagerCreateChangePersonHelper;
import com.selnenix.shiftapp.view.activities.BaseActivity;
import com.selnenix.shiftapp.view.activities.FindSelectObjActivity;
import com.selnenix.shiftapp.view.fragments.create_change.AccompanyCreateChangeFragment;
import com.selnenix.shiftapp.view.fragments.create_change.CreateChangePeriodFragment;
import com.selnenix.shiftapp.view.fragments.create_change.HourCreateChangeFragment;
import com.selnenix.shiftapp.view.fragments.create_change.PassengerCreateChangeFragment;
import com.selnenix.shiftapp.view.fragments.create_change.ScDriverCarCreateChangeFragment;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of a manager's route change. It shows the first step of the change kind (time, passenger,
 * accompany, shuttle company) and, when that step's Save is tapped, the period step; the first
 * step stays in the back stack and builds the final request in performChange. Cancel-ride and
 * passenger-not-coming have the period step only. Requests 1654 (FindSelectObjActivity) and 1854
 * (CreatePersonActivity) are started by the steps through this activity and handed back to the
 * current step.
 */
public class ManagerCreateChangeActivity extends BaseActivity<EmptyPresenter> implements iEmptyMvpView {

    /**
     * Intent extra keys read back in onCreate. RIDE and CHANGE_TYPE hold Serializable values, and
     * PASS_NOT_COME_ID holds a primitive long.
     */
    public static final String RIDE = "RIDE";
    public static final String CHANGE_TYPE = "CHANGE_TYPE";
    public static final String PASS_NOT_COME_ID = "PASS_NOT_COME_ID";

    /**
     * Request codes the steps pass when they start screens through this activity; onActivityResult
     * routes each result by its code.
     */
    public static final int REQUEST_CODE_FIND_SELECT = 1654;
    public static final int REQUEST_CODE_CREATE_PERSON = 1854;

    /**
     * Tags of the two steps. TAG_FIRST_STEP is how performChange reaches the first step after it
     * has been replaced and sits in the back stack.
     */
    private static final String TAG_FIRST_STEP = "FIRST_STEP";
    private static final String TAG_PERIOD = "PERIOD";

    private Ride ride;
    private Common.ManagerChangeType changeType;
    /**
     * Set only when the intent carries PASS_NOT_COME_ID, and null otherwise.
     */
    @Nullable
    private Long passNotComeId;

    private Button btSave;
    private TextView tvError;

    public static Intent newIntent(Context context, Ride ride, Common.ManagerChangeType type, @Nullable Long passNotComeId) {
        Intent intent = new Intent(context, ManagerCreateChangeActivity.class);
        intent.putExtra(RIDE, ride);
        intent.putExtra(CHANGE_TYPE, type);
        // The extra is written only for a non-null id, so on the reading side a missing extra, not
        // a sentinel value, means null.
        if (passNotComeId != null)
            intent.putExtra(PASS_NOT_COME_ID, passNotComeId.longValue());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps read the ride and the change kind while they are created, which may happen
        // inside super.onCreate when the activity is restored.
        ride = (Ride) getIntent().getSerializableExtra(RIDE);
        changeType = (Common.ManagerChangeType) getIntent().getSerializableExtra(CHANGE_TYPE);
        // hasExtra decides between null and a value, so an id of 0 that was actually passed stays
        // 0 and is not read as missing.
        passNotComeId = getIntent().hasExtra(PASS_NOT_COME_ID) ? getIntent().getLongExtra(PASS_NOT_COME_ID, 0) : null;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_create_change);

        btSave = findViewById(R.id.bt_save_create_change);
        tvError = findViewById(R.id.tv_error_create_change);
        TextView tvTitle = findViewById(R.id.tv_title_create_change);
        tvTitle.setText(getTitleRes(changeType));

        findViewById(R.id.bt_close_create_change).setOnClickListener(v -> onCloseClick());
        // Save starts disabled and stays so until a step calls setEnableBtSave(true).
        setEnableBtSave(false);

        // On restore the FragmentManager brings back the steps and the back stack itself, so
        // adding here again would stack a second first step. commitNow makes the step present
        // before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container_create_change, createFirstStep(changeType), TAG_FIRST_STEP)
                    .commitNow();
        }
    }

    /**
     * Cancel-ride, not-coming and any unlisted kind start directly at the period step. That period
     * fragment is still tagged TAG_FIRST_STEP by onCreate.
     */
    private static Fragment createFirstStep(Common.ManagerChangeType type) {
        switch (type) {
            case TimeChange:
                return HourCreateChangeFragment.newInstance();
            case PassengerChange:
                return PassengerCreateChangeFragment.newInstance();
            case AccompanyChange:
                return AccompanyCreateChangeFragment.newInstance();
            case ShuttleCompanyChange:
                return ScDriverCarCreateChangeFragment.newInstance();
            case CancelTrackChange:
            case NotCome:
            default:
                return CreateChangePeriodFragment.newInstance();
        }
    }

    /**
     * Unlisted kinds fall back to the not-coming title, which matches the period-step fallback in
     * createFirstStep.
     */
    private static int getTitleRes(Common.ManagerChangeType type) {
        switch (type) {
            case TimeChange:
                return R.string.change_title_time;
            case PassengerChange:
                return R.string.change_title_passenger;
            case AccompanyChange:
                return R.string.change_title_accompany;
            case ShuttleCompanyChange:
                return R.string.change_title_shuttle;
            case CancelTrackChange:
                return R.string.change_title_cancel_ride;
            case NotCome:
            default:
                return R.string.change_title_not_come;
        }
    }

    public Ride getRide() {
        return ride;
    }

    public Common.ManagerChangeType getChangeType() {
        return changeType;
    }

    @Nullable
    public Long getPassNotComeId() {
        return passNotComeId;
    }

    /**
     * One Save button serves every step, so the last listener set wins. A step that never sets one
     * keeps the previous step's handler.
     */
    public void setOnClickListenerToSaveButton(View.OnClickListener listener) {
        btSave.setOnClickListener(listener);
    }

    public void setEnableBtSave(boolean enable) {
        // runOnUiThread lets this be called from any thread. A disabled button is drawn at 40%
        // opacity.
        runOnUiThread(() -> {
            btSave.setEnabled(enable);
            btSave.setAlpha(enable ? 1f : 0.4f);
        });
    }

    /**
     * Moves to the given step. The current step goes to the back stack, so it keeps its choice
     * for performChange and Back returns to it.
     */
    public void replaceFragment(Common.CreateChangeFragmentType type) {
        Fragment fragment;
        String tag;
        switch (type) {
            case Period:
                fragment = CreateChangePeriodFragment.newInstance();
                tag = TAG_PERIOD;
                break;
            default:
                // Every other step is a first step, which onCreate already shows.
                return;
        }
        // The new step starts with no error shown and Save disabled, as the first step does in
        // onCreate.
        hideErrorMessage();
        setEnableBtSave(false);
        // commit is asynchronous, so the new step becomes the current one only once the
        // transaction has run.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container_create_change, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Called by the period step with the period part of the change. Cancel-ride and not-coming
     * are sent by the period step itself, every other kind by its first step.
     */
    public void performChange(BaseCreateChange baseCreateChange) {
        hideErrorMessage();
        // For cancel-ride and not-coming, the current step is the period step, which is also the
        // first step. For the other kinds the first step is looked up by tag in the back stack.
        // Example: a TimeChange arrives here from the period step, and the
        // HourCreateChangeFragment tagged FIRST_STEP receives the period data.
        Fragment target = (changeType == Common.ManagerChangeType.CancelTrackChange || changeType == Common.ManagerChangeType.NotCome)
                ? getCurrentStep()
                : getSupportFragmentManager().findFragmentByTag(TAG_FIRST_STEP);
        // When the lookup finds nothing, or the target does not implement iCreateChangeHelper,
        // nothing is sent and only a generic server-error toast is shown.
        if (target instanceof iCreateChangeHelper)
            ((iCreateChangeHelper) target).performChange(baseCreateChange);
        else
            Toast.makeText(this, R.string.save_fail_server_error, Toast.LENGTH_LONG).show();
    }

    @Nullable
    private Fragment getCurrentStep() {
        return getSupportFragmentManager().findFragmentById(R.id.fl_container_create_change);
    }

    public void showSuccessMessage() {
        runOnUiThread(() -> {
            Toast.makeText(this, R.string.change_saved_successfully, Toast.LENGTH_LONG).show();
            // onCloseClick finishes without setting a result, so the caller receives
            // RESULT_CANCELED there and RESULT_OK only after a save.
            setResult(Activity.RESULT_OK);
            finish();
        });
    }

    public void showSuccessMessageWithoutCloseActivity() {
        // Same toast, but the screen stays open and no result is set.
        runOnUiThread(() -> Toast.makeText(this, R.string.change_saved_successfully, Toast.LENGTH_LONG).show());
    }

    /**
     * Shows each error's text under the step; a locked route (1300) gets its own message.
     */
    public void handleResponseErrors(List<CompositeServerError> errors) {
        runOnUiThread(() -> {
            List<String> lines = new ArrayList<>();
            if (errors != null)
                for (CompositeServerError error : errors) {
                    // Null entries are skipped and add no line.
                    if (error == null)
                        continue;
                    // Codes arrive as strings, so the RouteLocked value is turned into its decimal
                    // text before comparing. This check comes first, so a locked route shows the
                    // fixed text even when it has a description.
                    if (String.valueOf(CreateChangeError.RouteLocked.getValue()).equals(error.getCode()))
                        lines.add(getString(R.string.route_locked_error));
                    else if (!TextUtils.isEmpty(error.getDescription()))
                        lines.add(error.getDescription());
                    else
                        lines.add(getString(R.string.save_fail_server_error));
                }
            // A null list, an empty list or a list of only nulls still shows one generic line, so
            // the error view never appears blank. Example: [null, RouteLocked, error with empty
            // description] gives the route-locked text followed by the generic text.
            if (lines.isEmpty())
                lines.add(getString(R.string.save_fail_server_error));

            tvError.setText(TextUtils.join("\n", lines));
            tvError.setVisibility(View.VISIBLE);
        });
    }

    public void hideErrorMessage() {
        runOnUiThread(() -> tvError.setVisibility(View.GONE));
    }

    public void onCloseClick() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results and results without data are dropped, so the step keeps its current
        // selection.
        if (resultCode != RESULT_OK || data == null)
            return;

        // Each result goes to whichever step is in the container when it arrives.
        Fragment current = getCurrentStep();
        if (requestCode == REQUEST_CODE_FIND_SELECT) {
            iItemToBeFilteredULIB item = FindSelectObjActivity.getResult(data);
            // If the item is null, or the current step is not an iCreateChangeHelper, the result
            // is ignored without any message.
            if (item != null && current instanceof iCreateChangeHelper)
                ((iCreateChangeHelper) current).setSelectedPerson(item);
        } else if (requestCode == REQUEST_CODE_CREATE_PERSON) {
            ShortPerson person = CreatePersonActivity.getCreatedPerson(data);
            if (person != null && current instanceof iManagerCreateChangePersonHelper)
                ((iManagerCreateChangePersonHelper) current).setCreatePerson(person);
        }
    }

    @Override
    public String analyticsScreenName() {
        return null;
    }
}
