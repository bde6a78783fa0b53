/*
 * Hosts a two-page swipe view for meetings, with an entry page at index 0 and a report page at
 * index 1, switched either by swiping or by two buttons above the pager. On creation it loads app
 * data and looks up the school and its running academic year, and closes at once if either is
 * absent. Swipes and button clicks both end in selectCurrentTab, which colors the active button
 * with the primary color and the other gray, so the buttons mirror the visible page. On each
 * resume it reloads app settings if none are held, and it sends the user to the system date-time
 * settings when automatic time is off.
 */
package org.ralnorix.app.android.digisis.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.adapter.ViewPagerAdapter;
import org.ralnorix.app.android.digisis.fragments.MeetingEntryFragment;
import org.ralnorix.app.android.digisis.fragments.MeetingReportFragment;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.utility.SystemUtility;

public class MeetingInfoActivity extends AppCompatActivity implements View.OnClickListener {
    ViewPagerAdapter pageAdapter;
    ViewPager pager;
    School school;
    AcademicYearInfo academicYearInfo;
    /**
     * Index of the page last shown, kept in step with the pager by onPageSelected and onClick.
     */
    int currentViewIndex = 0;
    /**
     * Starts true and becomes false when the activity is rebuilt from saved state.
     */
    boolean addNewFragment = true;

    Button btn_meeting_entry;
    Button btn_meeting_report;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_info);
        App.loadApplicationData(this);
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = school == null ? null
                : App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());
        // Without a school or a running academic year there is nothing to show, so the activity
        // finishes and none of the views below are bound.
        if (school == null || academicYearInfo==null) {
            finish();
        } else {
            ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
            ActivityUtils.setActionBarTitle(this, getString(R.string.title_activity_meeting_info));
            ActivityUtils.hideInput(this);
            if (savedInstanceState != null) {
                addNewFragment = false;
            }
            btn_meeting_entry=findViewById(R.id.btn_meeting_entry);
            btn_meeting_entry.setOnClickListener(this);

            btn_meeting_report=findViewById(R.id.btn_meeting_report);
            btn_meeting_report.setOnClickListener(this);

            pager = (ViewPager) findViewById(R.id.viewpager);

            // The pager opens on page 0, so the entry button is highlighted before any page event
            // arrives.
            selectCurrentTab(btn_meeting_entry, btn_meeting_report);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    currentViewIndex = position;
                    // Only indices 0 and 1 exist, matching the two fragments the adapter is given;
                    // any other position would leave the button colors unchanged.
                    switch (position) {
                        case 0:
                            selectCurrentTab(btn_meeting_entry, btn_meeting_report);
                            break;
                        case 1:
                            selectCurrentTab(btn_meeting_report, btn_meeting_entry);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            initializePagerAdapter();
        }
    }
    /**
     * Casts both views to Button, so callers must pass the two tab buttons; the first gets the
     * primary color and the second gets gray.
     */
    private void selectCurrentTab(View currentTab, View otherTab) {
        ((Button)currentTab).setTextColor(getResources().getColor(R.color.app_primary_color));
        ((Button)otherTab).setTextColor(Color.GRAY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(App.getInstance().getAppSettings() == null){
            App.getInstance().readAppSettings(this);
        }
        // Checked on every resume, so returning from settings with automatic time still off opens
        // the settings screen again.
        if (!SystemUtility.isAutoTimeEnabled(MeetingInfoActivity.this)) {
            SystemUtility.openDateTimeSettingsActivity(MeetingInfoActivity.this);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a fresh entry fragment and report fragment in that order, which fixes page 0 as entry
     * and page 1 as report for the button handlers.
     */
    private void initializePagerAdapter() {
        // Get fragments and set the adapter
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MeetingEntryFragment());
        fragments.add(new MeetingReportFragment());
        pageAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pageAdapter);
    }

    /**
     * Replaces the adapter with one holding new fragment instances and then notifies it, so both
     * pages are rebuilt.
     */
    public void dataReferece(){
        initializePagerAdapter();
        pageAdapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btn_meeting_entry:
                // Smooth-scrolls to the entry page; the index and button colors are also set here
                // directly, not only through onPageSelected.
                pager.setCurrentItem(0,true);
                currentViewIndex = 0;
                selectCurrentTab(btn_meeting_entry, btn_meeting_report);
                break;

            case R.id.btn_meeting_report:
                currentViewIndex = 1;
                pager.setCurrentItem(1,true);
                selectCurrentTab(btn_meeting_report, btn_meeting_entry);
                break;
        }
    }
}
