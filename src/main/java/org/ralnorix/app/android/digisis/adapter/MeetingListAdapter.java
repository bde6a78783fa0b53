/*
 * Shows a JSONArray of meeting records as RecyclerView rows, one JSONObject per position. Each row
 * reads the meeting type, the date and the male, female and total attendee counts as strings. It
 * also loads an image whose path is the app data directory joined to the record's image_path.
 * Tapping the image area opens a dialog that loads the same path at full size, with a cancel
 * button to close it.
 */
package org.ralnorix.app.android.digisis.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.utility.JsonParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingListAdapter extends RecyclerView.Adapter<MeetingListAdapter.Viewholder> {

    private Context context;
    /**
     * Held by reference; both getItemCount and onBindViewHolder index into it, so position n
     * always binds the n-th object of the array.
     */
    private JSONArray meetingInfoArrayList;


    public MeetingListAdapter(Context context, JSONArray meetingInfoArrayList) {
        this.context = context;
        this.meetingInfoArrayList = meetingInfoArrayList;
    }

    //inflating the item layout
    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout parameters but not attached, since
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.meeting_row_layout, parent, false);
        return new Viewholder(view);
    }

    //assigning values to the views of the meeting row layout on the basis of the position of the recycler view
    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        try {
            JSONObject meetingInfo = meetingInfoArrayList.getJSONObject(position);
            String meetingType = JsonParser.getString(meetingInfo, "meeting_type");
            // Prefixing with an empty string turns the value into a String for setText; a null
            // result would display as the text null.
            holder.tvMeetingType.setText(""+meetingType);
            holder.tvMeetingDate.setText(""+JsonParser.getString(meetingInfo, "meeting_date"));
            holder.tvTotalMale.setText(""+JsonParser.getString(meetingInfo, "male_attendee"));
            holder.tvTotalFemale.setText(""+JsonParser.getString(meetingInfo, "female_attendee"));
            holder.tvTotalAttended.setText(""+JsonParser.getString(meetingInfo, "total_attendee"));


            // The stored image_path is appended straight onto the app data directory with nothing
            // inserted between the two parts.
            String meetingInfoImageDir = App.getInstance().getAppDataDir()+JsonParser.getString(meetingInfo, "image_path");


            // The app drawable is shown as a placeholder while Glide loads the file.
            Glide.with(context).load(meetingInfoImageDir).placeholder(R.drawable.digisis).into(holder.imgHolder);
            // A new listener is set on every bind, so a recycled row opens the image of the
            // meeting it now shows rather than the one it showed before.
            holder.llImageClick.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDialog(meetingInfoImageDir);
                }
            }));



        } catch (JSONException e) {
            // A JSONException stops binding at the failing step; views not yet set keep their
            // earlier text, which for a recycled row belongs to another meeting.
            e.printStackTrace();
        }


    }

    /**
     * Each call builds a new dialog; nothing is cached between taps.
     */
    private void openDialog(String meetingInfoImageDir) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("");
        dialog.setContentView(R.layout.image_preview_dialog);
        // The animation style is set on the window attributes before show, so it applies when the
        // dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ImageView ivImage = dialog.getWindow().findViewById(R.id.iv_image);
        ImageView btnDismiss = dialog.getWindow().findViewById(R.id.btn_cancel);
        Glide.with(context).load(meetingInfoImageDir).into(ivImage);
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //the class is holding the views of one meeting row
    public class Viewholder extends RecyclerView.ViewHolder {
        public ImageView imgHolder;
        public TextView tvMeetingType, tvMeetingClass, tvMeetingSection, tvMeetingDate, tvTotalMale, tvTotalFemale, tvTotalAttended;
        LinearLayout llImageClick;

        public Viewholder(View itemView) {
            super(itemView);

            imgHolder = itemView.findViewById(R.id.imgHolder);
            tvMeetingType = itemView.findViewById(R.id.tvMeetingType);
            tvMeetingDate = itemView.findViewById(R.id.tvMeetingDate);
            tvTotalMale = itemView.findViewById(R.id.tvTotalMale);
            tvTotalFemale = itemView.findViewById(R.id.tvTotalFemale);
            tvTotalAttended = itemView.findViewById(R.id.tvTotalAttended);
            llImageClick= itemView.findViewById(R.id.llImageClick);

        }
    }

    @Override
    public int getItemCount() {
        return meetingInfoArrayList.length();
    }
}
