/*
 * Shows one row per class and section from a JSON array of promotion summaries. Each row gives
 * last year's total, how many were processed, promoted and not promoted, and how many finished
 * schooling or left. Text colour marks progress: red when nothing has been processed, orange when
 * some students are still waiting, and green when the processed count equals the total. Every
 * getView call builds a fresh row from the JSON object at that position, and the ViewHolder is
 * used only to apply one colour to all six text views.
 */
package org.ralnorix.app.android.digisis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.utility.JsonUtils;
import org.ralnorix.app.android.digisis.utility.Utility;
import org.json.JSONArray;
import org.json.JSONObject;

public class StudentPromotionStatusListAdapter extends BaseAdapter {

    /**
     * Static and shared by all instances; each constructor replaces it with the inflater of its
     * own context.
     */
    private static LayoutInflater inflater = null;
    private JSONArray datas;
    private Context context;

    public StudentPromotionStatusListAdapter(Context context, JSONArray datas) {
        this.datas = datas;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // each row is fully built on inflation, so a recycled view is not reused
        {
            view = inflater.inflate(R.layout.list_promotion_class, null);
            JSONObject data = JsonUtils.getJsonObject(datas, position);
            // Each count is read as a string field and parsed to long before it is displayed or
            // compared.
            long lastTotal = Utility.parseLong(JsonUtils.getString(data, "last_year_total"));
            long actionComplete = Utility.parseLong(JsonUtils.getString(data, "action_complete"));
            long schoolingComplete = Utility.parseLong(JsonUtils.getString(data, "schooling_complete"));
            long leftOut = Utility.parseLong(JsonUtils.getString(data, "left_out"));
            long not_promoted_class = Utility.parseLong(JsonUtils.getString(data, "not_promoted_class"));
            long promotedClass = Utility.parseLong(JsonUtils.getString(data, "promoted_class"));

            StudentPromotionStatusListAdapter.ViewHolder holder = new ViewHolder();
            holder.tvClassName = (TextView) view.findViewById(R.id.tvClassName);
            holder.tvClassName.setText(JsonUtils.getString(data, "class_name"));
            holder.tvSectionName = (TextView) view.findViewById(R.id.tvSectionName);
            holder.tvSectionName.setText(JsonUtils.getString(data, "section_name"));
            holder.tvCurrentTotal = (TextView) view.findViewById(R.id.tvCurrentTotal);
            // The processed count is shown next to the total, so a row reads for example Last Year
            // Students : 40  ( Processed: 25).
            holder.tvCurrentTotal.setText("Last Year Students : " + lastTotal + "  ( Processed: " + actionComplete + ")");
            holder.tvPromoted = (TextView) view.findViewById(R.id.tvPromoted);
            holder.tvPromoted.setText("Promoted : " + promotedClass);
            holder.tvSameClass = (TextView) view.findViewById(R.id.tvSameClass);
            holder.tvSameClass.setText("Not Promoted : " + not_promoted_class);
            holder.tvSchoolingComplete = (TextView) view.findViewById(R.id.tvSchoolingComplete);

            // The fourth line lists only the nonzero counts. With 3 completed and 0 left out it
            // reads Schooling Completed : 3, and when both are zero the line is hidden.
            if (schoolingComplete > 0 && leftOut > 0) {
                holder.tvSchoolingComplete.setText("Schooling Completed : " + schoolingComplete + ", Left Out : " + leftOut);
            } else if (schoolingComplete > 0) {
                holder.tvSchoolingComplete.setText("Schooling Completed : " + schoolingComplete);
            } else if (leftOut > 0) {
                holder.tvSchoolingComplete.setText("Left Out : " + leftOut);
            } else {
                holder.tvSchoolingComplete.setVisibility(View.GONE);
            }
            // For a total of 40, 0 processed gives red, 25 gives orange and 40 gives green. A
            // processed count above the total matches no branch and keeps the layout's own
            // colours.
            if (actionComplete < 1) {
                holder.changeTextColor(R.color.material_red_500);
            } else if (actionComplete < lastTotal) {
                holder.changeTextColor(R.color.material_orange_500);
            } else if (actionComplete == lastTotal) {
                holder.changeTextColor(R.color.material_green_500);
            }
            // Tags the row with the JSON object it was built from.
            view.setTag(data);
        }
        return view;
    }

    @Override
    public int getCount() {
        return datas.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the same JSON object that getView uses to fill the row at this position.
        return JsonUtils.getJsonObject(datas, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Non-static so that changeTextColor can reach the adapter's context to resolve colour
     * resources.
     */
    class ViewHolder {
        TextView tvClassName, tvSectionName, tvCurrentTotal, tvSchoolingComplete, tvPromoted, tvSameClass;

        /**
         * Takes a colour resource id, not a colour value, and applies it to all six text views, so
         * every field must be found before this is called.
         */
        void changeTextColor(int color) {
            tvClassName.setTextColor(
                    context.getResources().getColor(color));
            tvSectionName.setTextColor(
                    context.getResources().getColor(color));
            tvCurrentTotal.setTextColor(
                    context.getResources().getColor(color));
            tvSchoolingComplete.setTextColor(
                    context.getResources().getColor(color));
            tvPromoted.setTextColor(
                    context.getResources().getColor(color));
            tvSameClass.setTextColor(
                    context.getResources().getColor(color));
        }
    }
}
