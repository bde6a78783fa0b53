/*
 * Hosts a ViewPager with two header buttons that act as tabs, switching between page 0 and page 1.
 * In onCreate, init loads app data and finishes the activity when no school or running academic
 * year is stored. Otherwise it styles the action bar, wires the buttons and the pager listener,
 * and builds the pager adapter. Button taps move the pager, and swipes fire the page-change
 * listener; both paths recolour the buttons and update currentViewIndex. onResume reads the app
 * settings again when the App singleton holds none, and sends the user to date-time settings when
 * automatic time is off.
 */
package org.ralnorix.app.android.digisis.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.adapter.ViewPagerAdapter;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.fragments.CleanSchHomeFragment;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.utility.SystemUtility;

public class CleanSchoolCleanHomeActivity extends AppCompatActivity implements View.OnClickListener {

    Button btn_show_clean_school;
    Button btn_show_clean_home;
    static final int NUM_ITEMS = 2;
    ViewPager pager;
    ViewPagerAdapter pageAdapter;
    /**
     * Index of the page last chosen by a tap or a swipe. Index 0 pairs with btn_show_clean_school
     * and index 1 with btn_show_clean_home.
     */
    int currentViewIndex = 0;
    /**
     * Cleared when the activity is recreated from saved state, so init does not add another
     * fragment on top of the ones the fragment manager restores.
     */
    boolean addNewFragment = true;
    School school;
    AcademicYearInfo academicYearInfo;
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_home_clean_visit);
        if(savedInstanceState!=null){
            addNewFragment = false;
        }
        init();
    }

    void init(){
        App.loadApplicationData(this);
        school = App.getInstance().getDBManager().getSchool();
        // The academic-year lookup is skipped when no school is stored. Either missing value ends
        // the activity through finish and return, so none of the setup below runs on absent data.
        academicYearInfo = school != null ? App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId()) : null;
        if(school == null || academicYearInfo == null) {
            finish();
            return;
        }
        ActivityUtils.setActionBarColor(CleanSchoolCleanHomeActivity.this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(CleanSchoolCleanHomeActivity.this, getString(R.string.title_activity_clean_home_clean_visit));
        ActivityUtils.hideInput(CleanSchoolCleanHomeActivity.this);

        btn_show_clean_school = (Button) findViewById(R.id.btn_show_clean_school);
        btn_show_clean_school.setOnClickListener(this);
        btn_show_clean_home = (Button) findViewById(R.id.btn_show_clean_home);
        btn_show_clean_home.setOnClickListener(this);
        pager = (ViewPager) findViewById(R.id.viewpager);
        // Starts with the first button highlighted, to match the pager's initial page 0.
        selectCurrentTab(btn_show_clean_school, btn_show_clean_home);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
            @Override
            public void onPageSelected(int index) {
                // Keeps currentViewIndex and the button colours in step when the user swipes
                // instead of tapping a button.
                currentViewIndex = index;
                switch(index)
                {
                    case 0:
                        selectCurrentTab(btn_show_clean_school, btn_show_clean_home);
                        break;
                    case 1:selectCurrentTab(btn_show_clean_home, btn_show_clean_school);
                        break;
                    default:break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state){}
        });
        initializePagerAdapter();
        if(addNewFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            CleanSchHomeFragment cleanSchoolFragment = new CleanSchHomeFragment("Clean School");
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Adds the fragment into the pager's view under a fixed tag. This only happens on a
            // fresh start, not after recreation.
            fragmentTransaction.add(R.id.viewpager, cleanSchoolFragment, "Fragment Instance State");
            fragmentTransaction.commit();
        }
    }

    /**
     * Shows the selected button in the primary colour and turns the other grey. Both views must be
     * Buttons, or the casts throw ClassCastException.
     */
    private void selectCurrentTab(View current, View prev) {

        ((Button)current).setTextColor(getResources().getColor(R.color.app_primary_color));
        ((Button)prev).setTextColor(Color.GRAY);
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(App.getInstance().getAppSettings() == null){
            App.getInstance().readAppSettings(CleanSchoolCleanHomeActivity.this);
        }
        // Runs on every resume, so turning automatic time off while the screen is in the
        // background opens the system date-time settings on return.
        if (!SystemUtility.isAutoTimeEnabled(this)) {
            SystemUtility.openDateTimeSettingsActivity(this);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Back presses are consumed without calling super, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed(){

    }

    private void initializePagerAdapter() {
        // The list handed to the adapter holds a single CleanSchHomeFragment.
        List<Fragment> fragments = new ArrayList<>();
        CleanSchHomeFragment cleanSchoolFragment = new CleanSchHomeFragment("Clean School");
        fragments.add(cleanSchoolFragment);
        pageAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                fragments);
        pager.setAdapter(pageAdapter);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btn_show_clean_school:
                // The pager also fires onPageSelected for this change, so the button colouring is
                // applied again there with the same result.
                pager.setCurrentItem(0, true);
                currentViewIndex = 0;
                selectCurrentTab(btn_show_clean_school, btn_show_clean_home);
                break;

            case R.id.btn_show_clean_home:
                currentViewIndex = 1;
                pager.setCurrentItem(1, true);
                selectCurrentTab(btn_show_clean_home, btn_show_clean_school);
                break;

            default: break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still held by the shared DialogView before the activity is torn down.
        DialogView.getInstance().closeDialog();
        super.onDestroy();
    }
}
