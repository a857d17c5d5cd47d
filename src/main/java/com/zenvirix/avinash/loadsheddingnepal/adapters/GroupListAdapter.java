/*
 * Fills a seven-row list, one row per weekday, with a fixed group's load-shedding slots and a bulb
 * showing whether power is on right now. Each row maps its weekday position and the group to an
 * index into the application's schedule lists. It reads up to three time slots from that entry and
 * highlights the row for today's weekday. Rows are recycled through a ViewHolder stored as the
 * view tag, so each bind resets visibility and background instead of relying on the inflated
 * state.
 */
package com.zenvirix.avinash.loadsheddingnepal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class GroupListAdapter extends BaseAdapter {
    Context mContext;
    private int group;
    private final int day;
    private final BattiAayoApplication app;
    /**
     * Bulb drawables indexed by isLightOn: 0 (the light bulb) when power is on, 1 (the black bulb)
     * when it is off.
     */
    int[] image = {R.drawable.ic_bulb_light, R.drawable.ic_bulb_black};

    public GroupListAdapter(Context c, int group) {
        this.mContext = c;
        this.group = group;
        // Today's weekday in the device's default time zone, read once at construction. Sunday is
        // 1, so row 0 lines up with Sunday.
        day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        app = BattiAayoApplication.getInstance();
    }

    public int getCount() {
        return 7;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_group_list, parent,
                    false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Schedule index for this weekday and group, where Calendar.SATURDAY is 7. Group 2 at
        // position 0 gives (7 - 2 + 0) % 7 = 5, and position 3 gives 8 % 7 = 1. With both inputs
        // in 0..6, the result stays in 0..6.
        int pos= (Calendar.SATURDAY-group+position)%Calendar.SATURDAY;
        viewHolder.weekView.setText(mContext.getResources().getStringArray(R.array.days)[position]);
        viewHolder.time1View.setText(app.getList(pos).getDefaultTime(Constants.is24Hr, 0));
        viewHolder.time2View.setText(app.getList(pos).getDefaultTime(Constants.is24Hr, 1));
        // More than two periods shows the third slot; fewer than two hides the second; exactly two
        // shows the first two. A reused row is first reset to the laid-out state.
        viewHolder.time2View.setVisibility(View.VISIBLE);
        viewHolder.time3View.setVisibility(View.GONE);
        if (app.getList(pos).getLoadSheddingCount() > 2) {
            viewHolder.time3View.setVisibility(View.VISIBLE);
            viewHolder.time3View.setText(app.getList(pos).getDefaultTime(Constants.is24Hr, 2));
        } else if (app.getList(pos).getLoadSheddingCount() < 2) {
            viewHolder.time2View.setVisibility(View.GONE);
        }
        // The current hour and minute in the device's default zone choose the bulb for every row.
        Calendar cal = GregorianCalendar.getInstance();
        int hr = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        viewHolder.imageView.setImageResource(image[app.getList(pos).isLightOn(hr, min)?0:1]);
        // Only the row whose position equals today's DAY_OF_WEEK minus one gets the overlay. Other
        // rows clear it with resource 0, because a recycled row may still carry it.
        if (position == day-1) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.black_overlay));
        } else {
            convertView.setBackgroundResource(0);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView weekView, time1View, time2View, time3View;
        ImageView imageView;

        public ViewHolder(View view) {
            this.weekView = (TextView) view.findViewById(R.id.week);
            this.time1View = (TextView) view.findViewById(R.id.timeTextView1);
            this.time2View = (TextView) view.findViewById(R.id.timeTextView2);
            this.time3View = (TextView) view.findViewById(R.id.timeTextView3);
            this.imageView=(ImageView)view.findViewById(R.id.image);
        }
    }


}
