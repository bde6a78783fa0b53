/*
 * Shows the school's visit records for the running academic year in a RecyclerView; the records
 * are read from the local database as JSON rows and turned into SchoolVisitInfo objects by
 * parseJsonArray. The same query and conversion run when the view is created and again on each
 * pull-to-refresh, which swaps in a new adapter rather than updating the old one.
 */
package org.ralnorix.app.android.digisis.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.adapter.VisitListAdapter;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.ImageVault;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.model.SchoolVisitInfo;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VisitReportFragment extends Fragment {

    School school;
    AcademicYearInfo academicYearInfo = null;

    RecyclerView visitRV;
    VisitListAdapter visitListAdapter;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_school_visit_report, container, false);
        visitRV = view.findViewById(R.id.visitRV);

        school = App.getInstance().getDBManager().getSchool();
        // The running year comes from app settings; its year id and the school id key both the
        // first load and every refresh.
        academicYearInfo = App.getInstance().getAppSettings().getRunningAcademicYearInfo();
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        visitListAdapter = new VisitListAdapter(getContext(), parseJsonArray(App.getInstance().getDBManager().getSchoolVisitInfos(school.getSchId(), academicYearInfo.getYearId())));
        visitRV.setAdapter(visitListAdapter);

        visitRV.setLayoutManager(new LinearLayoutManager(getContext()));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is cleared before reloading; the reload runs on this thread, so
                // the list is rebuilt before the callback returns.
                swipeRefreshLayout.setRefreshing(false);
                rearrangeItems();
            }
        });

        return view;
    }

    /**
     * Runs the same query as onCreateView and replaces the adapter, so the list reflects the
     * database at refresh time.
     */
    public void rearrangeItems(){

        visitListAdapter = new VisitListAdapter(getContext(), parseJsonArray(App.getInstance().getDBManager().getSchoolVisitInfos(school.getSchId(), academicYearInfo.getYearId())));
        visitRV.setAdapter(visitListAdapter);
    }

    /**
     * Returns an empty list for null or empty input. Each row is parsed in its own try block, so a
     * row that fails, such as one with a non-numeric section_id, is printed and dropped while the
     * others are kept.
     */
    public ArrayList<SchoolVisitInfo> parseJsonArray(JSONArray datas){
        ArrayList<SchoolVisitInfo> schoolVisitInfoArrayListData = new ArrayList<SchoolVisitInfo>();
        if (datas != null && datas.length() > 0) {
            for (int i = 0; i < datas.length(); i++) {
                try {
                    JSONObject data = datas.getJSONObject(i);
                    SchoolVisitInfo schoolVisitInfo = new SchoolVisitInfo();
                    schoolVisitInfo.setVisitDate(JsonUtils.getString(data, "visit_date"));
                    schoolVisitInfo.setVisitorName(JsonUtils.getString(data, "visitor_name"));
                    schoolVisitInfo.setVisitorType(JsonUtils.getString(data, "visitor_type"));
                    schoolVisitInfo.setVisitorDesignation(JsonUtils.getString(data, "visitor_designation"));
                    // Concatenating with an empty string turns a null class id into the text
                    // "null", so the value passed in is never null.
                    schoolVisitInfo.setClassId(""+JsonUtils.getString(data, "class_id"));
                    // An absent or null section_id gives section 0.
                    if(data.has("section_id") && JsonUtils.getString(data, "section_id") != null)
                        schoolVisitInfo.setSectionId(Long.parseLong(JsonUtils.getString(data, "section_id")));
                    else
                        schoolVisitInfo.setSectionId(0L);

                    // Class id "0" shows the name Overall instead of the row's class_name.
                    if(schoolVisitInfo.getClassId().equalsIgnoreCase("0"))
                        schoolVisitInfo.setClassName("Overall");
                    else
                        schoolVisitInfo.setClassName(JsonUtils.getString(data, "class_name"));

                    schoolVisitInfo.setSectionName(JsonUtils.getString(data, "section_name"));
                    schoolVisitInfo.setTotalPresent(JsonUtils.getString(data, "total_present"));
                    // Only the image path is copied into the ImageVault.
                    ImageVault imageVault = new ImageVault();
                    imageVault.setImagePath(JsonUtils.getString(data, "image_path"));
                    schoolVisitInfo.setImageVault(imageVault);
                    schoolVisitInfoArrayListData.add(schoolVisitInfo);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return schoolVisitInfoArrayListData;
    }
}
