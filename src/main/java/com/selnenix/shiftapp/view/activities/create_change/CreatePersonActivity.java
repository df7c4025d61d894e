/*
 * Collects a first and last name, with an optional phone and identity number, and sends them to
 * the backend as a new driver or a new accompany, depending on the person type in the intent. save
 * checks the form, disables the save button, shows progress, then subscribes to the backend call
 * with results delivered on the main thread. Success goes to returnPerson, which finishes with the
 * new person as the result. Failure goes to onSaveError, which restores the form for another try.
 * Pending calls live in compositeDisposable and are disposed in onDestroy.
 */
package com.selnenix.shiftapp.view.activities.create_change;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.core.backend.IBackendManager;
import com.selnenix.shiftapp.general.Common;
import com.selnenix.shiftapp.model.request.create_person.PersonAccompany;
import com.selnenix.shiftapp.model.request.create_person.PersonDriver;
import com.selnenix.shiftapp.model.response.ride_details.ShortPerson;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.view.activities.BaseActivity;
import com.selnenix.shiftapp.view.ShiftApplication;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Creates a new accompany, or a new driver of a shuttle company, from a small form and returns
 * it as a ShortPerson (name, new id) with RESULT_OK; read it with getCreatedPerson(Intent).
 */
public class CreatePersonActivity extends BaseActivity<EmptyPresenter> implements iEmptyMvpView {

    /**
     * Extra keys: PERSON_TYPE and SHUTTLE_COMPANY_ID are read in onCreate, and CREATED_PERSON is
     * written by returnPerson and read by getCreatedPerson.
     */
    public static final String PERSON_TYPE = "PERSON_TYPE";
    public static final String SHUTTLE_COMPANY_ID = "SHUTTLE_COMPANY_ID";
    public static final String CREATED_PERSON = "CREATED_PERSON";

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    private Common.CreatePersonTypes personType;
    /**
     * Used only for drivers; it stays 0 when the intent was built without a shuttle company id.
     */
    private long shuttleCompanyId;

    private EditText etFirstName, etLastName, etPhone, etIdentity;
    private TextView tvError;
    private Button btSave;

    public static Intent newIntent(Context context, Common.CreatePersonTypes type) {
        Intent intent = new Intent(context, CreatePersonActivity.class);
        intent.putExtra(PERSON_TYPE, type);
        return intent;
    }

    /**
     * The overload for drivers, carrying the shuttle company the new driver is created under.
     */
    public static Intent newIntent(Context context, Common.CreatePersonTypes type, long shuttleCompanyId) {
        Intent intent = newIntent(context, type);
        intent.putExtra(SHUTTLE_COMPANY_ID, shuttleCompanyId);
        return intent;
    }

    public static ShortPerson getCreatedPerson(Intent data) {
        return data == null ? null : (ShortPerson) data.getSerializableExtra(CREATED_PERSON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_person);

        personType = (Common.CreatePersonTypes) getIntent().getSerializableExtra(PERSON_TYPE);
        // An intent without a type creates an accompany.
        if (personType == null)
            personType = Common.CreatePersonTypes.Accompany;
        shuttleCompanyId = getIntent().getLongExtra(SHUTTLE_COMPANY_ID, 0);

        TextView tvTitle = findViewById(R.id.tv_title_create_person);
        tvTitle.setText(personType == Common.CreatePersonTypes.Driver ? R.string.new_driver_title : R.string.new_accompany_title);

        etFirstName = findViewById(R.id.et_first_name_create_person);
        etLastName = findViewById(R.id.et_last_name_create_person);
        etPhone = findViewById(R.id.et_phone_create_person);
        etIdentity = findViewById(R.id.et_identity_create_person);
        tvError = findViewById(R.id.tv_error_create_person);
        btSave = findViewById(R.id.bt_save_create_person);

        findViewById(R.id.bt_close_create_person).setOnClickListener(v -> finish());
        btSave.setOnClickListener(v -> save());
    }

    private void save() {
        String firstName = etFirstName.getText().toString().trim();
        String lastName = etLastName.getText().toString().trim();
        // Phone and identity number are optional and are sent as null when left empty.
        String phone = emptyToNull(etPhone.getText().toString().trim());
        String identity = emptyToNull(etIdentity.getText().toString().trim());

        // Both names are required after trimming, and the check runs before any request, so a
        // blank name never reaches the backend.
        if (firstName.isEmpty() || lastName.isEmpty()) {
            tvError.setText(R.string.create_person_fill_fields);
            tvError.setVisibility(View.VISIBLE);
            return;
        }
        tvError.setVisibility(View.GONE);
        // Disabling the button keeps a second tap from sending another create request while this
        // one is pending; onSaveError enables it again.
        btSave.setEnabled(false);
        setProgressVisibility(true);

        // The two names are joined with one space to form the returned person's name.
        String fullName = firstName + " " + lastName;
        IBackendManager backend = ShiftApplication.get(this).getBackendManager();

        if (personType == Common.CreatePersonTypes.Driver) {
            // The driver's name is built locally from the form, and only the id comes from the
            // response; observeOn moves both callbacks to the main thread, where returnPerson and
            // onSaveError touch views.
            compositeDisposable.add(backend.createDriver(new PersonDriver(shuttleCompanyId, firstName, lastName, identity, phone))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(driver -> returnPerson(new ShortPerson(fullName, driver.getDriverId())),
                            this::onSaveError));
        } else {
            // For an accompany, the name in the response is used when it is non-empty; otherwise
            // the locally joined full name is used.
            compositeDisposable.add(backend.createAccompany(new PersonAccompany(firstName, lastName, identity, phone))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> returnPerson(new ShortPerson(
                                    response.getName() != null && !response.getName().isEmpty() ? response.getName() : fullName,
                                    response.getAccompanyId())),
                            this::onSaveError));
        }
    }

    private static String emptyToNull(String text) {
        return text.isEmpty() ? null : text;
    }

    private void returnPerson(ShortPerson person) {
        setProgressVisibility(false);
        Intent data = new Intent();
        data.putExtra(CREATED_PERSON, person);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Hides progress and re-enables save, leaving the form as typed so the user can retry.
     */
    private void onSaveError(Throwable throwable) {
        setProgressVisibility(false);
        btSave.setEnabled(true);
        showErrorHttp(throwable);
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }

    @Override
    public String analyticsScreenName() {
        return null;
    }
}
