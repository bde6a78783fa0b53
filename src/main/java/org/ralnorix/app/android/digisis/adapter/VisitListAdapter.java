/*
 * Binds school visit records to recycler rows showing the visitor, the visit date, the classes
 * visited, the number present and a thumbnail. Class ids are turned into names through the app's
 * database manager while each row binds. The image path is the app data directory joined to the
 * record's stored path. That one path feeds both the thumbnail and a full-size preview dialog,
 * which opens when the image area is tapped.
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

import java.util.ArrayList;

import org.ralnorix.app.android.digisis.App;
import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.model.SchoolVisitInfo;

public class VisitListAdapter extends RecyclerView.Adapter<VisitListAdapter.Viewholder> {


    /**
     * Used for Glide loads and for building the preview dialog, so it must stay valid while rows
     * bind.
     */
    private Context context;
    private ArrayList<SchoolVisitInfo> schoolVisitInfoArrayList;


    public VisitListAdapter(Context applicationContext, ArrayList<SchoolVisitInfo> schoolVisitInfoArrayList) {

        context = applicationContext;
        this.schoolVisitInfoArrayList = schoolVisitInfoArrayList;

    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflating with the parent but without attaching lets the row take its layout params from
        // the RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_school_visit_row, viewGroup, false);
        return new Viewholder(view);

    }

    @Override
    public void onBindViewHolder(Viewholder viewholder, int position) {

        final SchoolVisitInfo schoolVisitInfo = schoolVisitInfoArrayList.get(position);
        // Concatenating with an empty string turns every value into text, so non-string fields
        // such as total present can be set directly.
        viewholder.tvVisitName.setText("" + schoolVisitInfo.getVisitorName());
        viewholder.tvVisitDesignation.setText("" + schoolVisitInfo.getVisitorDesignation());
        viewholder.tvVisitorType.setText("" + schoolVisitInfo.getVisitorType());
        viewholder.tvVisitDate.setText("" + schoolVisitInfo.getVisitDate());

        String classIds = schoolVisitInfo.getClassId();
        // Database lookup that runs on each bind, turning the stored class ids into display names.
        String visitedClass = App.getInstance().getDBManager().getSchoolVisitedClassNames(classIds);
        // With a section, the lookup result is followed by it in parentheses: names "Five" and
        // section "A" show as "Five (A)".
        if (schoolVisitInfo.getSectionName() != null) {
            visitedClass = visitedClass + " (" + schoolVisitInfo.getSectionName() + ")";
        }
        viewholder.tvVisitClass.setText("" + visitedClass);
        viewholder.tvTotalPresent.setText("" + schoolVisitInfo.getTotalPresent());

        // Final so the click listener below can capture the same path the thumbnail uses.
        final String visitImageDir = App.getInstance().getAppDataDir() + schoolVisitInfo.getImageVault().getImagePath();
        Glide.with(context)
                .load(visitImageDir)
                .placeholder(R.drawable.digisis)

                .into(viewholder.imgHolder);

        // A fresh listener is set on every bind, so a recycled row always opens the image of the
        // record it currently shows.
        viewholder.llImageClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog(visitImageDir);
            }
        });

    }

    /**
     * Builds a new dialog on each tap, loads the full image into it, and closes it only from its
     * cancel button or by the usual dialog dismissal.
     */
    private void openDialog(String visitImageDir) {

        Dialog dialog = new Dialog(context);
        dialog.setTitle("");
        dialog.setContentView(R.layout.image_preview_dialog);

        // Changes the attributes object in place so the dialog enters and leaves with the app's
        // animation style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        ImageView ivImage = (ImageView) dialog.getWindow().findViewById(R.id.iv_image);
        ImageView btnDismiss = (ImageView) dialog.getWindow().findViewById(R.id.btn_cancel);

        Glide.with(context).load(visitImageDir).into(ivImage);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public int getItemCount() {
        return schoolVisitInfoArrayList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {

        public TextView tvVisitName, tvVisitDesignation, tvVisitDate, tvVisitClass, tvVisitorType, tvTotalPresent;
        public ImageView imgHolder;
        LinearLayout llImageClick;

        public Viewholder(View itemView) {

            super(itemView);

            imgHolder = (ImageView) itemView.findViewById(R.id.imgHolder);
            tvVisitName = (TextView) itemView.findViewById(R.id.tvVisitName);
            tvVisitDesignation = (TextView) itemView.findViewById(R.id.tvVisitDesignation);
            tvVisitorType = (TextView) itemView.findViewById(R.id.tvVisitorType);
            tvVisitDate = (TextView) itemView.findViewById(R.id.tvVisitDate);
            tvVisitClass = (TextView) itemView.findViewById(R.id.tvVisitClass);
            tvTotalPresent = (TextView) itemView.findViewById(R.id.tvTotalPresent);
            llImageClick = (LinearLayout) itemView.findViewById(R.id.llImageClick);

        }
    }
}
