/*
 * Shows the current school's meetings for the running academic year in a scrolling list, and
 * reloads them on pull-to-refresh. onCreateView reads the school and year, asks the database for
 * the meeting records as a JSON array and hands that array to a list adapter. The refresh listener
 * calls rearrangeItems, which repeats the same query and swaps in a new adapter. rearrangeItems
 * relies on fields set in onCreateView, so it must only run after the view has been created.
 */
package org.ralnorix.app.android.digisis.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.adapter.MeetingListAdapter;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.MeetingInfo;
import org.ralnorix.app.android.digisis.model.School;
import org.json.JSONArray;

public class MeetingReportFragment extends Fragment {
    LinearLayout llRowContainer;
    MeetingListAdapter meetingListAdapter;
    RecyclerView meetingRecyclerView;
    JSONArray jsonArray = null;
    School school;
    AcademicYearInfo academicYearInfo;
    private ArrayList<MeetingInfo> meetingInfoArrayList = new ArrayList();
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The academic year starts empty and is filled from the app settings each time the view is
     * created.
     */
    public MeetingReportFragment() {
        // Required public no-argument constructor
        academicYearInfo = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_report, container, false);
        llRowContainer = (LinearLayout)view.findViewById(R.id.ll_row_container);
        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = App.getInstance().getAppSettings().getRunningAcademicYearInfo();

        meetingRecyclerView = (RecyclerView) view.findViewById(R.id.rv_metting_info);

        school = App.getInstance().getDBManager().getSchool();
        academicYearInfo = App.getInstance().getAppSettings().getRunningAcademicYearInfo();

        // The query is keyed by the school id and the year id read just above; if either the
        // school or the year is null, this line throws a NullPointerException.
        jsonArray = App.getInstance().getDBManager().getMeetingInfos(school.getSchId(),academicYearInfo.getYearId());


        meetingListAdapter = new MeetingListAdapter(getContext(),jsonArray);
        meetingRecyclerView.setAdapter(meetingListAdapter);

        meetingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Adding Listener
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared first because the reload below returns its data directly,
                // and no other code stops the refresh indicator.
                swipeRefreshLayout.setRefreshing(false);
                rearrangeItems();
            }
        });


        return  view;
    }
    /**
     * Reloads using the school and year captured in onCreateView rather than fresh values. It
     * replaces the whole adapter instead of updating the old one, so the list redraws from
     * scratch.
     */
    public  void  rearrangeItems()
    {
        jsonArray = App.getInstance().getDBManager().getMeetingInfos(school.getSchId(),academicYearInfo.getYearId());

        meetingListAdapter = new MeetingListAdapter(getContext(),jsonArray);
        meetingRecyclerView.setAdapter(meetingListAdapter);
    }
}
