/*
 * Supplies a seven-page pager in which each position becomes a DayFragment built for that
 * position, and titles each page with a weekday name derived from the Nepal-time (GMT+05:45) day
 * of week, which is read once when the adapter is built.
 */
package com.zenvirix.avinash.loadsheddingnepal.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zenvirix.avinash.loadsheddingnepal.fragments.DayFragment;
import com.zenvirix.avinash.loadsheddingnepal.utils.DateUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class DayAdapter extends FragmentStatePagerAdapter {

	private Context mContext;
	private int day;
	public DayAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext=context;
		day=Calendar.getInstance(TimeZone.getTimeZone("GMT+0545")).get(Calendar.DAY_OF_WEEK);
	}

	@Override
	public Fragment getItem(int position) {
		return DayFragment.getInstance(position);
	}

	@Override
	public int getCount() {
		return 7;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
			// Position 1 is today, as in DayFragment. For example, Tuesday (day 3) at position 2
			// passes 3 - 1 + 7 + 1 = 10.
			return DateUtils.getDayOfWeek(mContext, day - 1 + 7 + (position-1));
	}
	
	
}
