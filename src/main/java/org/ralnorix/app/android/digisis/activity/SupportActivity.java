/*
 * Builds the support screen: on creation it inflates the support layout, fills a list with four
 * DataSetList entries, each made from a video address, and gives that list to a YoutubeAdapter
 * that backs the grid.
 */
package org.ralnorix.app.android.digisis.activity;

import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.ralnorix.app.android.digisis.R;

public class SupportActivity extends AppCompatActivity {

    /**
     * Stays null until onCreate has inflated the layout and looked the grid up.
     */
    private GridView gridView;
    RecyclerView recyclerView;
    ArrayList<DataSetList> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // Must come after setContentView, since before it the activity has no views to search.
        gridView = (GridView) findViewById(R.id.gridView);
        arrayList = new ArrayList<>();
        DataSetList dataSetList = new DataSetList("https://www.youtube.com/watch?v=9hk8OtxZh34");
        arrayList.add(dataSetList);

        dataSetList = new DataSetList("https://www.youtube.com/watch?v=9hk8OtxZh34");
        arrayList.add(dataSetList);

        dataSetList = new DataSetList("https://www.youtube.com/watch?v=9hk8OtxZh34");
        arrayList.add(dataSetList);

        dataSetList = new DataSetList("https://www.youtube.com/watch?v=9hk8OtxZh34");
        arrayList.add(dataSetList);
        // The list is passed only after all four entries are added, so the adapter receives them
        // in insertion order.
        YoutubeAdapter adapter = new YoutubeAdapter(this, arrayList);
        gridView.setAdapter(adapter);
    }
}
