/*
 * Backs a ListView of ring names. Each row shows the map's "ring_name" entry and is marked
 * selected when that name equals the one given at construction or through updateSelection.
 */
package com.snail.clock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrolix.iclock.timemanager.R;

import java.util.List;
import java.util.Map;

/**
 * Rings as maps of "ring_name" and "ring_url"; the row of the selected name is marked.
 */
public class RingSelectAdapter extends BaseAdapter {

    private final Context context;
    private final List<Map<String, String>> rings;
    private String selectedName;

    public RingSelectAdapter(Context context, List<Map<String, String>> rings, String selectedName) {
        this.context = context;
        this.rings = rings;
        this.selectedName = selectedName;
    }

    /**
     * Only stores the name; rows already on screen change only after the caller calls
     * notifyDataSetChanged.
     */
    public void updateSelection(String selectedName) {
        this.selectedName = selectedName;
    }

    @Override
    public int getCount() {
        return rings.size();
    }

    @Override
    public Object getItem(int position) {
        return rings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so both the text and the selected state are set on every call, not
        // only when a row is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ring_select_item, parent, false);
        }
        String name = rings.get(position).get("ring_name");
        TextView nameView = (TextView) convertView.findViewById(R.id.ring_name);
        nameView.setText(name);
        // A row with no name is never selected, even when the selected name is also null.
        nameView.setSelected(name != null && name.equals(selectedName));
        return convertView;
    }
}
