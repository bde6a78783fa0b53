/*
 * Runs a student assessment screen. onCreate notes whether state is being restored and hands off
 * to init. init loads the stored school and its running academic year and finishes the activity if
 * either is missing. Otherwise it sets up the action bar and a ViewPager with a single entry page,
 * whose listener tracks currentViewIndex. Each resume reloads app settings when absent and opens
 * date-time settings while automatic time is off.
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
import org.ralnorix.app.android.digisis.fragments.StudentAssessmentConfigFragment;
import org.ralnorix.app.android.digisis.fragments.StudentAssessmentEntryFragment;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.utility.SystemUtility;

public class StudentAssesmentActivity extends AppCompatActivity  implements View.OnClickListener {


    /**
     * Holds 1, the same as the single fragment the pager adapter receives.
     */
    static  final  int  NUM_ITEMS=1;


    int currentViewIndex=0;
    ViewPager pager;
    ViewPagerAdapter pageAdapter;

    StudentAssessmentConfigFragment studentAssessmentConfigFragment;
    /**
     * Assigned in initializePagerAdapter. The fragment added at start-up is a local variable of
     * the same name, so this field keeps the pager's instance.
     */
    StudentAssessmentEntryFragment studentAssessmentEntryFragment;

    AcademicYearInfo academicYearInfo;

    boolean addNewFragment=true;

    School school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_assesment);

        // Saved state means the fragment manager already holds the earlier fragments, so init must
        // not add another entry fragment.
        if( savedInstanceState!=null)
            addNewFragment=false;

        init();

    }

    /**
     * Runs once from onCreate. It must run after setContentView, because it looks up the pager
     * view.
     */
    void init(){

        App.loadApplicationData(this);

        school=App.getInstance().getDBManager().getSchool();

        academicYearInfo=school!=null ? App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId()) : null;

        // A missing school or academic year ends the screen, and the return skips the pager setup.
        if(!(school!=null && academicYearInfo !=null)){
            finish();
            return;
        }

        ActivityUtils.setActionBarColor(this,getResources().getColor(R.color.app_primary_color));


        ActivityUtils.setActionBarTitle(this,getString(R.string.title_activity_student_assessment));
        ActivityUtils.hideInput(this);


        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With only one page in the adapter, position is 0 here.
                currentViewIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        initializePagerAdapter();

        if (addNewFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            StudentAssessmentEntryFragment  studentAssessmentEntryFragment = new StudentAssessmentEntryFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Adds an entry fragment straight into the pager container under a fixed tag, on a
            // fresh start only.
            fragmentTransaction.add(R.id.viewpager,  studentAssessmentEntryFragment, "Fragment Instance State");
            fragmentTransaction.commit();
        }

    }

    /**
     * The casts require Button views. The selected tab takes the primary color and the other turns
     * gray.
     */
    private void selectCurrentTab(View selectedTab,View otherTab){

        ((Button) selectedTab).setTextColor(getResources().getColor(R.color.app_primary_color));
        ((Button) otherTab).setTextColor(Color.GRAY);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){


        }

    }


    @Override
    protected void onResume() {


        super.onResume();
        // Settings are read only when none are loaded, so later resumes keep the ones already in
        // memory.
        if (App.getInstance().getAppSettings() == null) {
            App.getInstance().readAppSettings(this);
        }

        // This runs on every resume, so the user is sent to date-time settings each time while
        // automatic time stays off.
        if (SystemUtility.isAutoTimeEnabled(this) == false) {
            SystemUtility.openDateTimeSettingsActivity(this);
        }
    }



    @Override
    protected void onPause() {



        super.onPause();
    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Creates a new entry fragment, stores it in the field, and hands a one-item list to a new
     * adapter that replaces the pager's adapter.
     */
    private void initializePagerAdapter() {

        List<Fragment> fragments = new ArrayList<Fragment>();

        studentAssessmentEntryFragment= new StudentAssessmentEntryFragment();

        fragments.add(studentAssessmentEntryFragment);


        pageAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);

        pager.setAdapter(pageAdapter);
    }



}
