/*
 * Shows the monthly fee entry screen inside a single-page swipe view. It first loads app data and
 * finds the school and its running academic year, and it finishes at once when either is missing.
 * The pager's adapter holds one MonthlyFeesEntryFragment. On a fresh start, but not on a restore
 * from saved state, another MonthlyFeesEntryFragment is also added by a fragment transaction into
 * the pager's container. Each resume reloads absent app settings and opens the system date-time
 * settings while automatic time is off.
 */
package org.ralnorix.app.android.digisis.activity;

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
import org.ralnorix.app.android.digisis.fragments.MonthlyFeesEntryFragment;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.utility.SystemUtility;

public class MonthlyFeeActivity extends AppCompatActivity implements View.OnClickListener {
    ViewPagerAdapter pageAdapter;
    ViewPager pager;
    School school;
    AcademicYearInfo academicYearInfo;
    int currentViewIndex = 0;
    /**
     * Starts true and is cleared when saved state exists, so the extra fragment transaction runs
     * only on a first creation and not after recreation such as rotation.
     */
    boolean addNewFragment = true;

    Button btn_monthly_fee_entry;
    Button btn_monthly_fee_report;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_fee);
        App.loadApplicationData(this);
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = school == null ? null
                : App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());
        // Both values are required; if either is null, the activity finishes before any view is
        // bound.
        if (school == null || academicYearInfo==null) {
            finish();
        } else {
            ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
            ActivityUtils.setActionBarTitle(this, getString(R.string.title_student_monthly_fees));
            ActivityUtils.hideInput(this);
            if (savedInstanceState != null) {
                addNewFragment = false;
            }

            pager = (ViewPager) findViewById(R.id.viewpager);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Records the page index the pager reports as selected.
                    currentViewIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            initializePagerAdapter();

            // After recreation the fragment manager brings back the fragments it already held, so
            // this add runs only on a first start.
            if (addNewFragment) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // get student monthly fees  entry  fragment instance
                MonthlyFeesEntryFragment monthlyFeesEntryFragment = new MonthlyFeesEntryFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Added directly into the pager's view under a fixed tag string, separate from the
                // fragment that the adapter supplies.
                fragmentTransaction.add(R.id.viewpager, monthlyFeesEntryFragment, "Fragment Instance State");
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(App.getInstance().getAppSettings() == null){
            App.getInstance().readAppSettings(this);
        }
        // Runs on every resume, so the settings screen reopens until automatic time is turned on.
        if (!SystemUtility.isAutoTimeEnabled(MonthlyFeeActivity.this)) {
            SystemUtility.openDateTimeSettingsActivity(MonthlyFeeActivity.this);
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
     * The adapter is given a list of one fragment, so the pager has a single page at index 0.
     */
    private void initializePagerAdapter() {
        // Get fragments and set the adapter
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MonthlyFeesEntryFragment());
        pageAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pageAdapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
        }
    }
}
