/*
 * Lets a manager change the accompany of a ride held by ManagerCreateChangeActivity. onCreateView
 * reads the ride from the host, observes the shared selection and seeds it from the ride, and
 * setDataFromRide asks the presenter for the accompany list, which comes back through setAccList.
 * Tapping the field opens FindSelectObjActivity with that list, and a pick arrives through
 * setSelectedPerson, or through setCreatePerson for a newly created person. The host's save button
 * is enabled only when the selection's id differs from the ride's current one, and performChange
 * turns the selected id into one of the presenter's change requests.
 */
package com.selnenix.shiftapp.view.fragments.create_change;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.example.shiftuilib.custom_view_lib.TitleDescriptionTextViewULIB;
import com.example.shiftuilib.custom_view_lib.TitleEditTextULIB;
import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.analytics.AnalyticsPortal;
import com.selnenix.shiftapp.analytics.model.AnalyticEvent;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.CompositeServerError;
import com.selnenix.shiftapp.model.entities.FindObjAttr;
import com.selnenix.shiftapp.model.request.create_change.AccompanyCreateChange;
import com.selnenix.shiftapp.model.request.create_change.AccompanyRemoveWithoutRequiredCreateChange;
import com.selnenix.shiftapp.model.request.create_change.BaseCreateChange;
import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;
import com.selnenix.shiftapp.modules.rides.model.Ride;
import com.selnenix.shiftapp.presenter.AccompanyCreateChangePresenter;
import com.selnenix.shiftapp.utils.iCreateChangeHelper;
import com.selnenix.shiftapp.utils.iManagerCreateChangePersonHelper;
import com.selnenix.shiftapp.view.activities.FindSelectObjActivity;
import com.selnenix.shiftapp.view.activities.create_change.CreatePersonActivity;
import com.selnenix.shiftapp.view.activities.create_change.ManagerCreateChangeActivity;
import com.selnenix.shiftapp.view.fragments.BaseFragment;
import com.selnenix.shiftapp.view.mvpview.iAccompanyCreateChangeMvpView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class AccompanyCreateChangeFragment extends BaseFragment<AccompanyCreateChangePresenter>
        implements iAccompanyCreateChangeMvpView, iCreateChangeHelper, iManagerCreateChangePersonHelper{

    /**
     * These ids share one id space with real people, because every check compares ids alone, so
     * any entry carrying one of them is handled as that option.
     */
    private static final int removeId = 2;
    private static final int withoutId = 3;
    private static final int requiredId = 4;
    private static final int addAcc = 5;
    private static final int anonymousId = 6;

    private AccompanyChangeViewModel accompanyChangeViewModel;
    private Ride ride;

    private TitleDescriptionTextViewULIB tvAcc;
    private TitleEditTextULIB etReasonOfChange;

    /**
     * This starts empty and is replaced wholesale by setAccList.
     */
    private List<ShortPerson> accList = new ArrayList<>();


    public static AccompanyCreateChangeFragment newInstance(){ return new AccompanyCreateChangeFragment();}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set adjustResize to view
        try{
            // adjustResize makes the keyboard shrink the layout instead of covering the reason
            // field; with no activity attached the exception is only logged.
            Objects.requireNonNull(getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        ManagerCreateChangeActivity activity = null;
        // The ride and the save listener are taken only when the host is
        // ManagerCreateChangeActivity.
        if (getActivity() instanceof ManagerCreateChangeActivity)
             activity = (ManagerCreateChangeActivity) getActivity();
        if (activity != null) {
            ride = activity.getRide();
            // On the host, save moves on to the Period fragment rather than sending the change
            // itself.
            activity.setOnClickListenerToSaveButton(v -> ((ManagerCreateChangeActivity)getActivity()).replaceFragment(Common.CreateChangeFragmentType.Period));
        }

        // Scoped to this fragment, so the selection survives view recreation, and setDataFromRide
        // relies on that.
        accompanyChangeViewModel = ViewModelProviders.of(this).get(AccompanyChangeViewModel.class);

        View v = inflater.inflate(R.layout.fragment_create_change_accompany, container, false);


        tvAcc = v.findViewById(R.id.tvd_select_acc_change);
        etReasonOfChange = v.findViewById(R.id.et_reason_of_change_acc);

        // Each change refreshes the shown name, with a null showing the select prompt, and
        // re-evaluates the save button.
        accompanyChangeViewModel.getAccSelected().observe(getViewLifecycleOwner(), shortPerson -> {
            tvAcc.setDescription(shortPerson == null ? getString(R.string.select) : shortPerson.getName());
            checkButtonSave();
        });

        setDataFromRide();

        // The same listener is set on the end icon and on the whole field, so either one opens the
        // picker.
        View.OnClickListener onClickListener = v1 -> openPageSelectAcc();

        tvAcc.setOnClickListenerDrawableEnd(onClickListener);
        tvAcc.setOnClick(onClickListener);

        return v;
    }

    private void setDataFromRide(){

        // A selection already in the ViewModel means the view was recreated. The user's choice is
        // kept then, and the list is fetched either way, since a recreated fragment starts empty.
        if(accompanyChangeViewModel.getAccSelectedPerson() == null)
            accompanyChangeViewModel.setAccSelected(getAccFromRide());

        mPresenter.getAccompanyList();
    }

    /**
     * An accompany id of 0 means no named person, so the flags choose the option. For example, id
     * 0 with hasAccompany false and needAccompany true gives required (4), while a non-zero id
     * gives the ride's own name and id. Remove and new accompany are never returned.
     */
    private ShortPerson getAccFromRide(){
        if (ride.getRideInfo().getAccompanyId() == 0)
            if (ride.getRideInfo().isHasAccompany())
                return new ShortPerson(getString(R.string.anonymous_acc), anonymousId);
            else if (ride.getRideInfo().isNeedAccompany())
                return new ShortPerson(getString(R.string.required), requiredId);
            else
                return new ShortPerson(getString(R.string.without), withoutId);
        else
            return new ShortPerson(ride.getRideInfo().getAccompany(), ride.getRideInfo().getAccompanyId());
    }


    @Override
    public void setSelectedPerson(iItemToBeFilteredULIB item) {
        // This assumes every picked item is a ShortPerson.
        ShortPerson sp = (ShortPerson) item;

        // The new accompany entry never becomes the selection; it opens the create screen, and the
        // created person returns through setCreatePerson.
        if (sp.getId() == addAcc){
            AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_CHANGE_CREATE_NEW_ACCOMPANY);
            openPageCreateAcc();
            return;
        }

        // When contains does not find the pick, for example a just-created person, the list is
        // fetched again so the person shows up next time.
        if (!accList.contains(item))
            mPresenter.getAccompanyList();

        AnalyticsPortal.getInstance().trackEvent(AnalyticEvent.RIDE_CHANGE_SELECT_ACCOMPANY);
        accompanyChangeViewModel.setAccSelected(sp);
        checkButtonSave();

    }

    @Override
    public void setCreatePerson(ShortPerson sp) {
        // A created person goes through the same path, so it is selected and also triggers a list
        // refresh.
        setSelectedPerson(sp);
    }

    /**
     * Save is enabled only for this host, with a selection whose id differs from the ride's own.
     * For example, a ride with no accompany but needAccompany set maps to id 4: picking required
     * (4) keeps save disabled, while picking a person with id 57 enables it, and so does remove
     * (2).
     */
    private void checkButtonSave(){
        try {
            boolean canSave = false;
            if (getActivity() instanceof ManagerCreateChangeActivity){
                if (accompanyChangeViewModel.getAccSelectedPerson() != null)
                    if (accompanyChangeViewModel.getAccSelectedPerson().getId() != getAccFromRide().getId())
                        canSave = true;
            }
            // With another host or none, the cast or the null check throws and is only logged.
            ManagerCreateChangeActivity activity = (ManagerCreateChangeActivity) Objects.requireNonNull(getActivity());
            activity.setEnableBtSave(canSave);
            activity.hideErrorMessage();
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void performChange(BaseCreateChange create) {
        // The reason text is attached before branching, so every request type carries it.
        create.setComment(etReasonOfChange.getText());
        ShortPerson personSelected = accompanyChangeViewModel.getAccSelectedPerson();
        // This relies on a selection existing, which is also the only case in which
        // checkButtonSave enables save. Remove sends false and without sends true to the same
        // presenter call, anonymous sends a null person id, and required uses its own call.
        if(personSelected.getId() == removeId)
            mPresenter.createRemoveWithoutAccompany(
                    ride.getRouteId(),
                    new AccompanyRemoveWithoutRequiredCreateChange(create, false));
        else if (personSelected.getId() == anonymousId)
            mPresenter.createChangeAccompany(ride.getRouteId(),
                    new AccompanyCreateChange(create, null));
        else if (personSelected.getId() == requiredId)
            mPresenter.createRequiredAccompany(ride.getRouteId(),
                    new AccompanyRemoveWithoutRequiredCreateChange(create, true));
        else if (personSelected.getId() == withoutId)
            mPresenter.createRemoveWithoutAccompany(ride.getRouteId(),
                    new AccompanyRemoveWithoutRequiredCreateChange(create, true));
        else
            mPresenter.createChangeAccompany(ride.getRouteId(),
                    new AccompanyCreateChange(create, personSelected.getId()));
    }

    @Override
    public void showSuccessMessage() {
        // This forwards to the host; if there is no host, or a host of another type, the message
        // is dropped after logging.
        try{
            ((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity())).showSuccessMessage();
        }
        catch (NullPointerException | ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void handleResponseErrors(List<CompositeServerError> errors) {
        // Errors are passed to the host in the same way, and are dropped under the same
        // conditions.
        try{
            ((ManagerCreateChangeActivity) Objects.requireNonNull(getActivity())).handleResponseErrors(errors);
        }
        catch (NullPointerException | ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setAccList(List<ShortPerson> accList) {
        // The passed list is kept and modified, so it must be mutable. Each insert at index 0
        // pushes the earlier ones down, so the final order is remove, without, required, new
        // accompany, anonymous, and then the fetched people.
        this.accList = accList;
        this.accList.add(0 ,new ShortPerson(getString(R.string.anonymous_acc), anonymousId));
        this.accList.add(0 ,new ShortPerson(getString(R.string.new_accompany_small), addAcc));
        this.accList.add(0 ,new ShortPerson(getString(R.string.required), requiredId));
        this.accList.add(0 ,new ShortPerson(getString(R.string.without), withoutId));
        this.accList.add(0 ,new ShortPerson(getString(R.string.remove), removeId));
    }

    private void openPageSelectAcc(){
        // The list is copied into an ArrayList, which the intent factory requires.
        ArrayList<ShortPerson> acc = new ArrayList<>(accList);
        List<String> actions = Arrays.asList(getResources().getStringArray(R.array.acc_actions_arr));
        try {
            // This is started from the activity rather than from the fragment, so the result is
            // delivered to the host under REQUEST_CODE_FIND_SELECT.
            Objects.requireNonNull(getActivity()).startActivityForResult(
                    FindSelectObjActivity.newIntent(getContext(), acc, actions,
                            new FindObjAttr(R.string.select_accompany, R.string.search_accompany, R.string.search_n), false),
                    ManagerCreateChangeActivity.REQUEST_CODE_FIND_SELECT);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    private void openPageCreateAcc(){
        try {
            // The result is likewise delivered to the host activity, under
            // REQUEST_CODE_CREATE_PERSON.
            Objects.requireNonNull(getActivity()).startActivityForResult(CreatePersonActivity.newIntent(getContext(), Common.CreatePersonTypes.Accompany), ManagerCreateChangeActivity.REQUEST_CODE_CREATE_PERSON);
        } catch (NullPointerException | ClassCastException e) {
            e.printStackTrace();
        }
    }
}
