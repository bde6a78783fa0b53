/*
 * Lists the promotion status of the stored school's classes from the last academic year, and lets
 * the user choose what happens to a class in the running year. init reads the school, both
 * academic years and the highest class id. Any exception during init ends the activity with an
 * error toast. onResume fills the list from getPromotionStatus. Tapping a row opens a radio dialog
 * of options and then a confirmation dialog; a Next tap launches StudentEnrollmentActivity with
 * the class, section, both years and the chosen option.
 */
package org.ralnorix.app.android.digisis.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.AppToast;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.adapter.StudentPromotionStatusListAdapter;
import org.ralnorix.app.android.digisis.customview.DialogView;
import org.ralnorix.app.android.digisis.listener.OnDialogButtonClick;
import org.ralnorix.app.android.digisis.model.AcademicYearInfo;
import org.ralnorix.app.android.digisis.model.School;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.ralnorix.app.android.digisis.utility.SystemUtility;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONObject;

public class EnrollmentStatusListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private School school;
    private TextView tvYear, tvSchool;
    private ListView listView;
    /**
     * Screen title taken from the "name" extra. It stays empty when the intent has no extras, and
     * it is forwarded to the next activity.
     */
    private String name = "";
    /**
     * lastAcademicYear holds the last year and newAcademicYear the running one; goNextView
     * sends them as the last_ and current_ extras.
     */
    private AcademicYearInfo newAcademicYear, lastAcademicYear;
    /**
     * Highest class id of the school in the last academic year. Only a row with this class id is
     * offered the schooling-complete option. It is -1 until init sets it.
     */
    private long maxClassId = -1;

    /**
     * Rows backing the list adapter. onItemClick reads the tapped row by its position, so this
     * must be the same array the adapter shows.
     */
    private JSONArray datas = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_promotion);
        // A missing school or last academic year surfaces as an exception from init. It is caught
        // here to show the error and close the screen.
        try {
            init();
        }catch (Exception e){
            AppToast.showError(this, "Enrollment is not enabled for this school and teacher.");
            finish();

        }
    }

    private void init(){
        if (getIntent().getExtras() != null)
            name = getIntent().getExtras().getString("name");

        ActivityUtils.setActionBarColor(this, getResources().getColor(R.color.app_primary_color));
        ActivityUtils.setActionBarTitle(this, name);
        ActivityUtils.hideInput(this);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        school = App.getInstance().getDBManager().getSchool();
        newAcademicYear = App.getInstance().getDBManager().getAcademicYearInfoRunning(school.getSchId());
        lastAcademicYear = App.getInstance().getDBManager().getLastAcademicYearInfo(school.getSchId());
        maxClassId = App.getInstance().getDBManager().getMaxClassInSchool(school.getSchId(), lastAcademicYear.getYearId());


        tvYear = (TextView) findViewById(R.id.tvYear);
        // The year label names the last academic year, because the listed classes belong to that
        // year.
        tvYear.setText("Academic Year : " + lastAcademicYear.getYearName());
        tvSchool = (TextView) findViewById(R.id.tvSchool);
        tvSchool.setText(school.getSchName());

    }

    private void showStudentList(){
        // Each call detaches the old adapter and re-reads the statuses. Since onResume calls it,
        // returning from the enrollment screen shows updated data.
        listView.setAdapter(null);
        this.datas = App.getInstance().getDBManager().getPromotionStatus(lastAcademicYear.getYearId(), newAcademicYear.getYearId(), school.getSchId());
        StudentPromotionStatusListAdapter adapter = new StudentPromotionStatusListAdapter(EnrollmentStatusListActivity.this, datas);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {

        super.onResume();

        if(!SystemUtility.isAutoTimeEnabled(EnrollmentStatusListActivity.this)){
            SystemUtility.openDateTimeSettingsActivity(EnrollmentStatusListActivity.this);
        }

        if(newAcademicYear != null && lastAcademicYear != null) {
            showStudentList();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        // The class id and the class and section names are read by key from the tapped row's JSON
        // object.
        final JSONObject data = JsonUtils.getJsonObject(datas, position);
        final long classId = Utility.parseLong(JsonUtils.getString(data, "class_id"));
        final String className = JsonUtils.getString(data, "class_name");
        final String sectionName = JsonUtils.getString(data, "section_name");

        // Keys and values are both string resource ids. The OK handler below parses the chosen
        // option's id from the button's tag and matches it against these same ids.
        HashMap<Integer, Object> radioButtonMap = new HashMap<>();
        radioButtonMap.put(R.string.next_academic_year_enrollment, R.string.next_academic_year_enrollment);

        // For example, if maxClassId is 10, a row with class_id 10 offers three options and any
        // other row offers two.
        if(maxClassId == classId){
            radioButtonMap.put(R.string.schooling_complete, R.string.schooling_complete);
        }

        radioButtonMap.put(R.string.left_out, R.string.left_out);
        HashMap<Integer, Object> buttonMap = new HashMap<>();
        buttonMap.put(R.string.common_ok, R.string.common_ok);
        buttonMap.put(R.string.common_cancel, R.string.common_cancel);
        // The section is appended in parentheses only when it is non-blank; otherwise an empty
        // string follows the class name.
        String msg = String.format("Select an option as action for next academic year -%s %s", className, (sectionName != null && sectionName.trim().length() > 0) ? "(" + sectionName + ")" : "");
        DialogView exitDialog = DialogView.getInstance().setProperties(EnrollmentStatusListActivity.this, R.string.system_message, msg, Color.BLACK, R.drawable.information, buttonMap);
        exitDialog.setOnDialogButtonClick(new OnDialogButtonClick(){
            @Override
            public void onDialogButtonClick(View v){
                // Only the OK button leads on to the confirmation dialog.
                if(v.getId() == R.string.common_ok) {
                    try {
                        // The tag holds the selected option's resource id as text. A missing tag
                        // or a non-numeric value throws, and the empty catch below swallows it, so
                        // nothing further happens.
                        final int selectedOptionId = Integer.parseInt(v.getTag().toString());
                        switch (selectedOptionId) {
                            case R.string.left_out:
                            case R.string.next_academic_year_enrollment:
                            case R.string.schooling_complete:
                                // The confirmation buttons use plain ids 1 for Back and 2 for Next
                                // rather than resource ids.
                                HashMap<Integer, Object> buttonMap = new HashMap<>();
                                buttonMap.put(1, R.string.common_back);
                                buttonMap.put(2, R.string.common_next);
                                // A leading "Section : " label is stripped before display, so
                                // "Section : A" becomes "(A) ".
                                String section = (sectionName != null && sectionName.trim().length() > 0) ? "(" + sectionName.replace("Section : ", "") + ") " : "";
                                // The option's resource id is turned back into its label text, and
                                // the whole message is HTML that Html.fromHtml renders on the next
                                // line.
                                String massage = String.format("<p style='font-size:20pt'>You've selected <b>%s %s</b> for <b>'%s'</b>.<br> If it's correct, then tap <b>'Next'</b>; or tap <b>'Back'</b> for selection change.</p>", className, section, EnrollmentStatusListActivity.this.getResources().getString(selectedOptionId));
                                DialogView dlog = DialogView.getInstance().setProperties(EnrollmentStatusListActivity.this, R.string.system_message, Html.fromHtml(massage), Color.BLACK, R.drawable.information, buttonMap);
                                dlog.setOnDialogButtonClick(new OnDialogButtonClick() {
                                    @Override
                                    public void onDialogButtonClick(View v) {
                                        // 2 is the "Next" button
                                        if (v.getId() == 2){
                                            goNextView(classId, data, selectedOptionId);
                                        }
                                    }
                                });
                                dlog.show();
                                break;

                            default://It will never happen
                                break;
                        }
                    }catch (Exception ex){

                    }
                }
            };
        });

        exitDialog.setDataSet1(radioButtonMap);
        exitDialog.showRadioInputDialog();
    }

    private void goNextView(long classId, JSONObject data, int flag){
        // The section id is read from the row data, while the class id is the value captured when
        // the row was tapped.
        long sectionId = Utility.parseLong(JsonUtils.getString(data, "section_id"));
        String className = JsonUtils.getString(data, "class_name");
        String sectionName = JsonUtils.getString(data, "section_name");
        if(data != null) {
            Intent intent = new Intent(EnrollmentStatusListActivity.this, StudentEnrollmentActivity.class);
            // Extras prefixed last_ describe the class in the last academic year and current_ the
            // running year. flag carries the resource id of the chosen option.
            intent.putExtra("last_class_id", classId);
            intent.putExtra("last_section_id", sectionId);
            intent.putExtra("last_year_id", lastAcademicYear.getYearId());
            intent.putExtra("last_year_name", lastAcademicYear.getYearName());
            intent.putExtra("current_year_id", newAcademicYear.getYearId());
            intent.putExtra("current_year_name", newAcademicYear.getYearName());
            intent.putExtra("last_class_name", className);
            intent.putExtra("last_section_name", sectionName);
            intent.putExtra("flag", flag);
            intent.putExtra("name", name);
            // If a StudentEnrollmentActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
            // clears the activities above it instead of stacking another instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still held by the shared DialogView, whether the option dialog or the
        // confirmation, before the activity is destroyed.
        DialogView.getInstance().closeDialog();
        super.onDestroy();
    }
}
