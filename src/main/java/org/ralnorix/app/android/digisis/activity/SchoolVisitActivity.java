/*
 * Runs a two-tab school visit screen. onCreate loads the stored school and its running academic
 * year, and closes the activity if either is missing. It then wires two tab buttons and a
 * ViewPager holding an entry page and a report page. Button clicks and page swipes both go through
 * selectCurrentTab, which colors the active tab and grays the other, while currentViewIndex
 * follows the shown page. Each resume reloads app settings when absent and opens date-time
 * settings while automatic time is off.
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
import org.ralnorix.app.android.digisis.fragments.VisitEntryFragment;
import org.ralnorix.app.android.digisis.fragments.VisitReportFragment;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.utility.SystemUtility;

public class SchoolVisitActivity extends AppCompatActivity  implements View.OnClickListener {

    /**
     * Index of the page on screen, 0 for visit entry and 1 for visit report, kept in step by
     * onClick and onPageSelected.
     */
    int currentViewIndex=0;
    ViewPager pager;
    ViewPagerAdapter pageAdapter;
    AcademicYearInfo academicYearInfo;
    /**
     * Stays true on a fresh start and turns false when the activity is recreated from saved state,
     * so the extra entry fragment is not added again.
     */
    boolean addNewFragment=true;
    School school;
    Button btn_visit_entry,btn_visit_report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_visit);
        App.loadApplicationData(this);

        school=App.getInstance().getDBManager().getSchool();

        // The running academic year is looked up only when a school exists; otherwise it stays
        // null and the check below fails.
        academicYearInfo=school!=null ? App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId()) : null;

        // If either value is missing the screen closes, and the return stops the view setup below
        // from running on a finishing activity.
        if(!(school!=null && academicYearInfo !=null)){

           finish();
            return;
        }

        ActivityUtils.setActionBarColor(this,getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this,getString(R.string.title_activity_school_visit));

        ActivityUtils.hideInput(this);

        if( savedInstanceState!=null)
            addNewFragment=false;

        btn_visit_entry=(Button)findViewById(R.id.btn_visit_entry);
        btn_visit_entry.setOnClickListener(this);


        btn_visit_report=(Button)findViewById(R.id.btn_visit_report);
        btn_visit_report.setOnClickListener(this);


        pager = (ViewPager) findViewById(R.id.viewpager);

        // Page 0 shows first, so the entry tab is highlighted before any page change has fired.
        selectCurrentTab(btn_visit_entry,btn_visit_report);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentViewIndex = position;
                // Positions follow the fragment order in initializePagerAdapter; any other
                // position leaves the tab colors as they are.
                switch (position) {

                    case 0:

                        selectCurrentTab(btn_visit_entry,btn_visit_report);

                        break;

                    case 1:

                        selectCurrentTab(btn_visit_report,btn_visit_entry);

                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // The listener is attached before the adapter is set.
        initializePagerAdapter();

        if (addNewFragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            VisitEntryFragment visitEntryFragment = new VisitEntryFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Adds a separate VisitEntryFragment straight into the pager container under a fixed
            // tag, alongside the adapter's own pages.
            fragmentTransaction.add(R.id.viewpager, visitEntryFragment, "Fragment Instance State");
            fragmentTransaction.commit();
        }

    }

    /**
     * Both views are cast to Button, so callers must pass buttons. The selected one takes the
     * primary color and the other turns gray.
     */
    private void selectCurrentTab(View selectedTab,View otherTab){

        ((Button) selectedTab).setTextColor(getResources().getColor(R.color.app_primary_color));
        ((Button) otherTab).setTextColor(Color.GRAY);

    }



    @Override
    protected void onResume() {
        super.onResume();
        if (App.getInstance().getAppSettings() == null) {
            App.getInstance().readAppSettings(this);
        }

        // This runs on every resume, so the date-time settings screen opens each time the user
        // returns while automatic time is off.
        if (SystemUtility.isAutoTimeEnabled(this) == false) {
            SystemUtility.openDateTimeSettingsActivity(this);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Each call creates new fragment instances in the fixed order entry then report, and replaces
     * the pager's adapter with them.
     */
    private void initializePagerAdapter() {

        List<Fragment> fragments = new ArrayList<Fragment>();

        fragments.add(new VisitEntryFragment());
        fragments.add(new VisitReportFragment());

        pageAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);

        pager.setAdapter(pageAdapter);
    }

    /**
     * Rebuilds the adapter from fresh fragments and then notifies it, so both pages are recreated
     * with current data.
     */
    public void dataReferece() {
        initializePagerAdapter();
        pageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            // When setCurrentItem actually changes the page, onPageSelected also fires and sets
            // the same index and colors again.
            case R.id.btn_visit_entry: pager.setCurrentItem(0, true); currentViewIndex=0; selectCurrentTab(btn_visit_entry,btn_visit_report);
                break;

            case R.id.btn_visit_report: currentViewIndex=1; pager.setCurrentItem(1, true);selectCurrentTab(btn_visit_report,btn_visit_entry);
                break;
        }

    }
}
