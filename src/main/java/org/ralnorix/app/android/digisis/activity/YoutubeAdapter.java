/*
 * Backs a grid of video links with a list of DataSetList entries. getCount and getItem read the
 * list, and getItemId is just the position. getView puts an entry's URL into a one-line row,
 * reusing the row the grid hands back when it has one, and a tap on the row opens that URL with
 * ACTION_VIEW through the stored context.
 */
package org.ralnorix.app.android.digisis.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid cells of the support screen: each shows a video link and opens it when tapped.
 */
public class YoutubeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DataSetList> dataSetLists;

    public YoutubeAdapter(Context context, ArrayList<DataSetList> dataSetLists) {
        this.context = context;
        this.dataSetLists = dataSetLists;
    }

    @Override
    public int getCount() {
        return dataSetLists.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSetLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new simple_list_item_1 row is inflated only when no row is handed back. The text and
        // click listener are set again on every call, so a reused row shows and opens this
        // position's URL, not the one it showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        final DataSetList dataSetList = dataSetLists.get(position);
        TextView tvLink = (TextView) convertView.findViewById(android.R.id.text1);
        tvLink.setText(dataSetList.getUrl());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(dataSetList.getUrl())));
            }
        });
        return convertView;
    }
}
