/*
 * Builds list rows for UserSchedule objects, with the isNew flag fixed at construction choosing
 * what text a row shows. New schedules show a "Valid till" time computed as the schedule date plus
 * its validity in days. Others show reason, finding, schedule date and attended date. Rows are
 * recycled through a ViewHolder kept in the view's tag, and each row also carries the schedule id
 * and description as keyed tags.
 */
package org.ralnorix.app.android.digisis.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.Constants;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.model.UserSchedule;
import org.ralnorix.app.android.digisis.utility.Utility;

public class ScheduleListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<UserSchedule> schedules;
    /**
     * Static, so every instance shares one inflater, replaced by each constructor call.
     */
    private static LayoutInflater inflater = null;
    private boolean isNew;

    public ScheduleListAdapter(Context context, ArrayList<UserSchedule> schedules, boolean isNew) {
        this.schedules = schedules;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isNew = isNew;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        UserSchedule schedule = schedules.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // With a null root, the layout parameters declared on the row layout's root are not
            // applied.
            vi = inflater.inflate(R.layout.row_schedule_list, null);
            holder = new ViewHolder();
            holder.imgSchedule = vi.findViewById(R.id.imgSchedule);
            holder.tvDesc = vi.findViewById(R.id.tvDesc);
            holder.tvReason = vi.findViewById(R.id.tvReason);
            holder.tvFinding = vi.findViewById(R.id.tvFinding);
            holder.tvValidTime = vi.findViewById(R.id.tvValidTime);

            // The unkeyed tag holds the holder; the keyed tags set at the end sit alongside it
            // without replacing it.
            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
        }


        // Falls back to the human drawable both when no path is stored and when the joined file
        // path does not exist.
        if (schedule.getImgPath() != null && schedule.getImgPath().trim().length() > 0) {
            String path = App.getInstance().getAppDataDir() + schedule.getImgPath();
            if (new File(path).exists()) {
                holder.imgSchedule.setImageBitmap(Utility.decodeImageFile(path, 100));
            } else
                holder.imgSchedule.setImageResource(R.drawable.human);
        } else {
            holder.imgSchedule.setImageResource(R.drawable.human);
        }

        holder.tvDesc.setText(schedule.getSchedDesc());
        if (isNew == false) {
            holder.tvReason.setText("Reason: " + schedule.getReason());
            holder.tvFinding.setText("Finding: " + schedule.getFinding());

        }

        if (isNew == true) {
            long timemili;
            try {
                timemili = Utility.getMillisecondFromDate(schedule.getSchedDate(), Constants.DATE_FORMAT_YYYY_MM_DD_HH_MM_SS_SSS);
                // validity is given in days
                timemili += (long) schedule.getSchedValidity() * 60 * 60 * 1000 * 24;

                String tillDate = Utility.getDateTimeFromMillisecond(timemili, new SimpleDateFormat("d MMM,yy\nhh:mm aaa"));
                holder.tvValidTime.setText(Html.fromHtml("<p>Valid till<br/>" + tillDate + "</p>"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            holder.tvValidTime.setText(Html.fromHtml("<p>Schedule<br/>" + schedule.getSchedDate() + "<br/>Attended<br/>" + schedule.getAttendedDate() + "</p>"));
        }
        // Keyed by resource ids, so code holding only the row view can read back the schedule id
        // and description.
        vi.setTag(R.string.sched_id, schedule.getSchedId());
        vi.setTag(R.id.tvDesc, schedule.getSchedDesc());
        return vi;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public Object getItem(int position) {
        return schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids follow list order, not schedule identity.
        return position;
    }

    public static class ViewHolder {
        public TextView tvDesc, tvReason, tvFinding, tvValidTime;
        public ImageView imgSchedule;
    }
}
