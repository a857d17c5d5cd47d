/*
 * Lists the theme names from resources as checkable rows, each painted in its theme's colour. One
 * row is checked, at the index given when the adapter is built. Views are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.zenvirix.avinash.loadsheddingnepal.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.R;

public class ThemeAdapter extends BaseAdapter {
    private final Context mContext;
    private final String[] themeString;
    /**
     * Index of the checked theme, fixed for the adapter's life. A value outside the list checks no
     * row.
     */
    private final int mPosition;

    public ThemeAdapter(Context context, int checkedPos) {
        this.mContext = context;
        this.mPosition = checkedPos;
        themeString = context.getResources().getStringArray(R.array.theme);
    }

    public int getCount() {
        return themeString.length;
    }

    public Object getItem(int position) {
        return themeString[position];
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.theme_select_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Constants.theme_colors is indexed by the same position as the name array, so it needs at
        // least as many entries or this throws ArrayIndexOutOfBoundsException.
        viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(Constants.theme_colors[position]));
        viewHolder.textView.setChecked(mPosition == position);
        viewHolder.textView.setText(themeString[position]);
        return convertView;
    }

    static class ViewHolder {
        CheckedTextView textView;
        LinearLayout layout;

        public ViewHolder(View view) {
            this.layout = (LinearLayout) view.findViewById(R.id.llTheme);
            // The check mark belongs to the platform's android.R.id.text1 view inside the row
            // layout.
            this.textView = (CheckedTextView) view.findViewById(android.R.id.text1);
        }
    }
}
