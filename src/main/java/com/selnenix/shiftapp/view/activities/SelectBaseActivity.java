/*
 * Shows a searchable list of departments (bases) and returns the one the user taps. newIntent
 * wraps the list in ListDepartment so it can be passed as one Serializable extra. onCreate unwraps
 * it, treating a missing extra as an empty list, and hands the items to the find-and-select view,
 * which does the filtering. A tap sets RESULT_SET_DATA with the department under SELECTED_BASE and
 * finishes, while back sets RESULT_CANCELLED. Callers read the choice with
 * getBaseFromIntentResult.
 */
package com.selnenix.shiftapp.view.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.example.shiftuilib.adapters_lib.GeneralAdapterULIB;
import com.example.shiftuilib.custom_view_lib.FindSelectItemCustomViewULIB;
import com.example.shiftuilib.helpers_lib.iItemToBeFilteredULIB;
import com.selnenix.shiftapp.R;
import com.selnenix.shiftapp.model.entities.ListDepartment;
import com.selnenix.shiftapp.model.response.ride_info.Department;
import com.selnenix.shiftapp.presenter.EmptyPresenter;
import com.selnenix.shiftapp.view.mvpview.iEmptyMvpView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for searching and selecting a base.
 */
public class SelectBaseActivity extends BaseActivity<EmptyPresenter> implements iEmptyMvpView {

    // Find and select item custom view
    private FindSelectItemCustomViewULIB<iItemToBeFilteredULIB> findSelectItemCustomViewULIB;

    // data
    private List<Department> departments;

    // adapter
    private GeneralAdapterULIB<Department> adapter;


    // ---------------------------------------- intent extra ---------------------------------------------

    public static final String DEPARTMENT_LIST = "DEPARTMENT_LIST";


    // ---------------------------------------- request code ---------------------------------------------

    public static final int REQUEST_CODE = 1235;

    // ------------------------------------------ result code ---------------------------------------------

    // result cancelled, to know from where the result come from.
    public static final int RESULT_CANCELLED = 14;

    // result set data
    public static final int RESULT_SET_DATA = 15;

    // ---------------------------------------- result extra ---------------------------------------------

    public static final String SELECTED_BASE = "SELECTED_BASE";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_base);

        /* Light bar on header  */
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        getWindow().setNavigationBarColor(getResources().getColor(R.color.footer));


        smallHeader(findViewById(R.id.l_main_header), findViewById(R.id.l_header));

        findViewById(R.id.bt_back_search_base).setOnClickListener(v -> onBackPressed());


        // A missing extra gives an empty list, so the view shows no items instead of failing.
        ListDepartment listDepartment = (ListDepartment) getIntent().getSerializableExtra(DEPARTMENT_LIST);
        if (listDepartment != null) {
            departments = listDepartment.getDepartmentList();
        } else {
            departments = new ArrayList<>();
        }

        // Copies the list into the view's item type, which Department must implement for this to
        // compile.
        ArrayList<iItemToBeFilteredULIB> itemsToFilter = new ArrayList<>(departments);

        // The custom view does the text filtering; this activity only supplies the items and
        // reacts to a selection.
        findSelectItemCustomViewULIB = findViewById(R.id.v_find_select_base);
        findSelectItemCustomViewULIB.setItemsToFilter(itemsToFilter);


        // set listener
        findSelectItemCustomViewULIB.setOnSelectedItemClickListener((item, position) -> {
            // Every item comes from departments, so the cast back to Department holds.
            setResultBase((Department) item);
            finish();
        });


        // set title and hint
        findSelectItemCustomViewULIB.setEtTitle(getString(R.string.search_small_title));
        findSelectItemCustomViewULIB.setHintEt(getString(R.string.type_base_to_search));
    }


    /**
     * Wrapping in ListDepartment lets the whole list travel as a single Serializable extra.
     */
    public static Intent newIntent(Context context, List<Department> departmentList) {
        Intent intent = new Intent(context, SelectBaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(DEPARTMENT_LIST, new ListDepartment(departmentList));
        return intent;
    }

    /**
     * This intent is never started; it only carries the selected department back through
     * setResult.
     */
    private static Intent newIntentResult(Context context, Department department) {
        Intent intent = new Intent(context, SelectBaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(SELECTED_BASE, department);
        return intent;
    }

    public static Department getBaseFromIntentResult(Intent data) {
        return (Department) data.getSerializableExtra(SELECTED_BASE);
    }

    private void setResultCancelled() {
        // Result code 14, which matches no branch in HomeActivity's onActivityResult.
        setResult(RESULT_CANCELLED);
    }

    private void setResultBase(Department department) {
        setResult(RESULT_SET_DATA, newIntentResult(this, department));
    }

    /**
     * Sets the cancelled result before going back
     */
    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, because it is delivered when
        // the activity finishes.
        setResultCancelled();
        super.onBackPressed();
    }


    @Override
    public String analyticsScreenName() {
        return null;
    }
}
