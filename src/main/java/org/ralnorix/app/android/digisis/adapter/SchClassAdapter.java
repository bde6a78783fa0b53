/*
 * Lists KeyValue items as checkboxes labelled with each value and keeps the static selection list
 * in VisitEntryFragment in step with them. Checking a box adds the item unless its key is already
 * selected. Unchecking removes it, and if exactly one entry then remains while the unchecked key
 * is "0", that entry is removed too, leaving the list empty. Each row's checked state is read back
 * from that list whenever the row is drawn.
 */
package org.ralnorix.app.android.digisis.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

import org.ralnorix.app.android.digisis.R;
import org.ralnorix.app.android.digisis.fragments.VisitEntryFragment;
import org.ralnorix.app.android.digisis.model.KeyValue;

public class SchClassAdapter extends ArrayAdapter<KeyValue> {
    public SchClassAdapter(Context context, ArrayList<KeyValue> itemList) {
        // Resource id 0 is passed because getView inflates its own layout instead of relying on
        // ArrayAdapter's default view.
        super(context, 0, itemList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.custom_list_item_sch_class, parent, false);
        }

        final KeyValue currentItem = getItem(position);
        // Set the data for each view based on the position

        if (currentItem != null) {
            final CheckBox checkBox = itemView.findViewById(R.id.checkbox);
            checkBox.setText(currentItem.getValue());

            // The listener is replaced before setChecked below, so on a recycled row the old
            // listener for the previous item cannot fire; the new one fires with a state matching
            // the list, and its guards make that call change nothing.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Item is checked
                        if (!VisitEntryFragment.isSelected(currentItem.getKey())) {
                            VisitEntryFragment.isSelectedItemList.add(currentItem);
                        }
                    } else {
                        // Item is unchecked
                        if (VisitEntryFragment.isSelected(currentItem.getKey())) {
                            VisitEntryFragment.isSelectedItemList.remove(currentItem);
                            // Example: with keys "0" and "5" selected, unchecking "0" removes it,
                            // one entry remains, and index 0 ("5") is removed as well.
                            if (VisitEntryFragment.isSelectedItemList.size() == 1 && currentItem.getKey().equalsIgnoreCase("0")) {
                                VisitEntryFragment.isSelectedItemList.remove(0);
                            }
                            Log.e("ddddd", "sssssssssss");
                        }
                    }
                }
            });
            // Set the checkbox state based on the current selection list
            checkBox.setChecked(VisitEntryFragment.isSelected(currentItem.getKey()));
        }
        return itemView;
    }

    private void disableAllCheckboxes() {
        for (int i = 0; i < getCount(); i++) {
            View itemViews = getView(i, null, null);
            if (itemViews != null) {
                CheckBox checkBox = itemViews.findViewById(R.id.checkbox);
                checkBox.setEnabled(false);
            }
        }
    }
}
