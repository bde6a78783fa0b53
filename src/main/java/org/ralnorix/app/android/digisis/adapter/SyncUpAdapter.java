/*
 * Lists pending sync records in a row per record, showing each one's table name, its action as
 * Create or Update, its last update time and its try count. Rows are reused through a tag-held
 * ViewHolder, so the views are looked up only when a row is first inflated.
 */
package org.ralnorix.app.android.digisis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.model.SyncUp;
import org.ralnorix.app.android.digisis.utility.Utility;

public class SyncUpAdapter extends BaseAdapter {


    /**
     * Backing list, read directly on every call, so changes to it show after the adapter is
     * notified.
     */
    private ArrayList<SyncUp> syncUps;
    /**
     * Static, so it is shared by all instances, and each construction replaces it with an inflater
     * from the newest context.
     */
    private static LayoutInflater inflater = null;
    private Context context;

    public SyncUpAdapter(Context context, ArrayList<SyncUp> asyncInfo) {
        syncUps = asyncInfo;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public int getCount() {
        return syncUps.size();
    }

    @Override
    public Object getItem(int position) {
        return syncUps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View vi = convertView;
        // A null convertView means no recycled row is available, so one is inflated and its views
        // are cached in a holder kept as the row's tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.row_sync_up, null);
            holder = new ViewHolder();
            holder.tvTableName = (TextView) vi.findViewById(R.id.tvTableName);
            holder.tvType = (TextView) vi.findViewById(R.id.tvCreateType);
            holder.tvDate = (TextView) vi.findViewById(R.id.tvCleanSchoolAnnounceDate);
            holder.tvNoOfTry = (TextView) vi.findViewById(R.id.tvNOT);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Underscores become spaces and, when the result is longer than two characters, only the
        // first letter stays upper case: "SCHOOL_INFO" becomes "School info", while "AB" is left
        // as it is.
        String tblName = syncUps.get(position).getTableName().replace("_", " ");
        if (tblName.length() > 2) {
            tblName = tblName.substring(0, 1).toUpperCase() + tblName.substring(1).toLowerCase();
        }
        holder.tvTableName.setText(tblName);
        // Only the flag "I" counts as a create, and every other flag is shown as an update.
        if (syncUps.get(position).getActionFlag().equals("I")) {

            holder.tvType.setText("Create");

        } else {
            holder.tvType.setText("Update");
        }

        // The stored millisecond time is formatted with millisecond precision.
        holder.tvDate.setText(Utility.getDateTimeFromMillisecond(syncUps.get(position).getLastUpdateTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")));
        holder.tvNoOfTry.setText("" + syncUps.get(position).getNoOfTry());

        return vi;
    }

    public static class ViewHolder {
        public TextView tvTableName, tvType, tvDate, tvNoOfTry;

    }
}
