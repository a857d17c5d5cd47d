/*
 * Renders one pager page for a day relative to today in Nepal time: position 0 is yesterday, 1 is
 * today, 2 is tomorrow, and higher positions are later weekdays. onActivityCreated turns the
 * position, the user's group and today's weekday into an index into the application's schedule
 * lists. It then fills either the static slot view or, on the today page, the live view with
 * countdown, bulb and Nepal clock. Only the today page posts a runnable each second while resumed,
 * which refreshes the countdown and restarts MainActivity when the Nepal weekday changes.
 */
package com.zenvirix.avinash.loadsheddingnepal.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zenvirix.avinash.loadsheddingnepal.BattiAayoApplication;
import com.zenvirix.avinash.loadsheddingnepal.Constants;
import com.zenvirix.avinash.loadsheddingnepal.R;
import com.zenvirix.avinash.loadsheddingnepal.activity.MainActivity;
import com.zenvirix.avinash.loadsheddingnepal.utils.DateUtils;

import java.util.Calendar;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class DayFragment extends Fragment {


	View rootView;
	/**
	 * Shared by all instances, so whichever page last ran onCreate, onResume or a tick owns its
	 * value. onActivityCreated reads it for the date and the weekday.
	 */
	private static Calendar nepaliCalendar;
	TextView dayView,dateView,remainingHr,remainingMin,todayTime1,todayTime2,todayTime3,mTime1,mTime2,mTime3;
	private TextView tvTimeNST,remaining;
	private int pos;
	private int dayIndex;
	private BattiAayoApplication app;
	private View todayView,normalView;
	private ImageView bulb;
	/**
	 * The order is the reverse of the list adapter: index 1 (the light bulb) when isLightOn is
	 * true, and 0 when power is off.
	 */
	int[] bulbImage={R.drawable.ic_bulb_black,R.drawable.ic_bulb_light};
	private static final int period=1000;
    /**
     * Nepal hour and minute, written only by the runnable. Both are 0 until its first tick, and
     * onActivityCreated passes them to the schedule as they stand.
     */
    private int hr;
    private int min;
    /**
     * The Nepal day of week this page was built for; the runnable restarts the screen once it
     * differs.
     */
    private int day;
    private View viewLine1,viewLine2;
	Handler handler=new Handler();
 
	/**
	 * The position travels in the arguments bundle under "pos" so it survives fragment recreation.
	 * onCreate reads it back, so pages must be built through this method.
	 */
	public static DayFragment getInstance(int pos){
		DayFragment fragment=new DayFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("pos", pos);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Reads its own fresh Nepal-time calendar rather than the shared field.
	 */
	public static String getAmPm(){
		Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
		if (cal.get(Calendar.AM_PM)==Calendar.AM) {
			return "AM";
		}else {
			return "PM";
		}

	}




	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set at attach so it is ready before onActivityCreated and the runnable use it.
		app= BattiAayoApplication.getInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nepaliCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
		pos=getArguments().getInt("pos");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_week, container, false);
        todayView=rootView.findViewById(R.id.todayView);
        normalView=rootView.findViewById(R.id.normalView);
        //today views
		dayView=(TextView)rootView.findViewById(R.id.dayView);
		dateView=(TextView)rootView.findViewById(R.id.dateView);
		tvTimeNST=(TextView)rootView.findViewById(R.id.tvTimeNST);
		remaining=(TextView)rootView.findViewById(R.id.Remaining);
		remainingHr=(TextView)rootView.findViewById(R.id.remainingHr);
		TextView Hr= (TextView) rootView.findViewById(R.id.Hr);
		Hr.setText(getString(R.string.hr));
		TextView Min= (TextView) rootView.findViewById(R.id.Min);
		Min.setText(getString(R.string.min));
		remainingMin=(TextView)rootView.findViewById(R.id.remainingMin);
		bulb=(ImageView)rootView.findViewById(R.id.bulb);
		todayTime1=(TextView)rootView.findViewById(R.id.todayTime1);
		todayTime2=(TextView)rootView.findViewById(R.id.todayTime2);
		todayTime3=(TextView)rootView.findViewById(R.id.todayTime3);
		viewLine1=rootView.findViewById(R.id.imageViewLine1);
		viewLine2=rootView.findViewById(R.id.imageViewLine2);
		//other day view
		mTime1=(TextView)rootView.findViewById(R.id.time1);
		mTime2=(TextView)rootView.findViewById(R.id.time2);
		mTime3=(TextView)rootView.findViewById(R.id.time3);
		return  rootView;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//setting the second and third load shedding times for this page's day
		dateView.setText(DateUtils.getNepaliDate(getActivity(), nepaliCalendar.getTime(),pos - 1 ));
		day=nepaliCalendar.get(Calendar.DAY_OF_WEEK);
		// Combines the weekday offset with a rotation by group. For example, pos 1, group 2 and
		// Wednesday (day 4) give (0 + 7 - 2 + 3) % 7 = 8 % 7 = 1. With group in 0..6 the sum never
		// goes negative, so the index stays in 0..6 and matches GroupListAdapter's row for that
		// weekday.
		dayIndex=(pos-1+7-app.getSelectedGroup()+(day-1))%7;
		// More than two periods shows the third slot and its separator. Exactly two fills the
		// second slot. Fewer than two hides the second slot and the first separator, leaving the
		// third slot in its layout state.
		if (app.getList(dayIndex).getLoadSheddingCount()>2) {
			todayTime3.setVisibility(View.VISIBLE);
			todayTime3.setText(app.getList(dayIndex).getDefaultTime(Constants.is24Hr, 2));
			mTime3.setText(app.getList(dayIndex).getDefaultTime(Constants.is24Hr, 2));
			mTime3.setVisibility(View.VISIBLE);
			viewLine2.setVisibility(View.VISIBLE);
			todayTime2.setText(app.getList(dayIndex).getDefaultTime(Constants.is24Hr, 1));
			mTime2.setText(app.getList(dayIndex).getDefaultTime(Constants.is24Hr, 1));
        }else if (app.getList(dayIndex).getLoadSheddingCount()>1){
            todayTime2.setText(app.getList(dayIndex).getDefaultTime(Constants.is24Hr, 1));
            mTime2.setText(app.getList(dayIndex).getDefaultTime(Constants.is24Hr, 1));

        }else {
			todayTime2.setVisibility(View.GONE);
			viewLine1.setVisibility(View.GONE);
            mTime2.setVisibility(View.GONE);
        }

	
		//setting time for today
		if(pos  == 1){
            // The today page swaps in the live layout. Its countdown starts from hr and min, and
            // the runnable posted in onResume recomputes it every second.
            todayView.setVisibility(View.VISIBLE);
            normalView.setVisibility(View.GONE);
			app.getList(dayIndex).calcLeftForLight(hr, min);
			dayView.setText(getString(R.string.today));
            // The Nepal clock label appears only when the device's zone ID is not Asia/Katmandu.
            if (!TimeZone.getDefault().getID().equals("Asia/Katmandu")) {
                tvTimeNST.setVisibility(View.VISIBLE);
                tvTimeNST.setText(DateFormat.format(Constants.is24Hr?"HH:mm":"hh:mm", nepaliCalendar).toString() + " " + getAmPm() + " NST");
            }
			remainingHr.setText(app.getList(dayIndex).getDoubleDigitHrLeft());
			remainingMin.setText(app.getList(dayIndex).getDoubleDigitMinLeft());
			bulb.setImageResource(bulbImage[app.getList(dayIndex).isLightOn(hr, min)?1:0]);
            todayTime1.setText(app.getList(dayIndex).getDefaultTime(Constants.is24Hr,0));
			remaining.setText(app.getList(dayIndex).isLightOn(hr, min)?getString(R.string.to_light_off):getString(R.string.to_light_on));
		}else {
			// Pages 0 and 2 get relative labels. Other pages get the weekday name, using the same
			// index formula as DayAdapter's titles.
			dayView.setText(pos==0 ? getString(R.string.yesterday): pos == 2 ?getString(R.string.tomorrow):DateUtils.getFullDayOfWeek(getActivity(), day - 1 + 7 + (pos - 1)));
			mTime1.setText(app.getList(dayIndex).getDefaultTime(Constants.is24Hr,0));
		}
	}

	/**
	 * Ticks once a second on the today page and reposts itself at the end of each tick, so it
	 * keeps running until onPause removes it.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			nepaliCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
            hr=nepaliCalendar.get(Calendar.HOUR_OF_DAY);
            min=nepaliCalendar.get(Calendar.MINUTE);
            // At Nepal midnight, clear cached dates and restart MainActivity so all pages
            // recompute their day and schedule; the first tick of the new day does it.
            if(nepaliCalendar.get(Calendar.DAY_OF_WEEK) != day){
				DateUtils.nepDates.clear();
				MainActivity.mainActivity.finish();
				MainActivity.mainActivity.overridePendingTransition(0, 0);
				startActivity(MainActivity.mainActivity.getIntent());
				MainActivity.mainActivity.overridePendingTransition(0, 0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					dateView.setText(DateUtils.getNepaliDate(getActivity(), nepaliCalendar.getTime(), true));
				} else {
					dateView.setText(DateUtils.getNepaliDate(getActivity(), nepaliCalendar.getTime(), false));
				}


			}
			// The countdown is recomputed from the fresh hour and minute before the labels read
			// it.
			app.getList(dayIndex).calcLeftForLight(hr, min);
            if (!TimeZone.getDefault().getID().equals("Asia/Katmandu")) {
                // Unlike in onActivityCreated, the formatted time is lower-cased before the AM/PM
                // suffix is added.
                tvTimeNST.setText(DateFormat.format(Constants.is24Hr ? "HH:mm" : "hh:mm", nepaliCalendar).toString().toLowerCase() + " " + getAmPm() + " NST");

            }
			remainingHr.setText(app.getList(dayIndex).getDoubleDigitHrLeft());
			remainingMin.setText(app.getList(dayIndex).getDoubleDigitMinLeft());
			bulb.setImageResource(bulbImage[app.getList(dayIndex).isLightOn(hr, min)?1:0]);
            remaining.setText(app.getList(dayIndex).isLightOn(hr, min) ? getString(R.string.to_light_off) : getString(R.string.to_light_on));

			handler.postDelayed(runnable, period);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		nepaliCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
		// Only the today page starts the ticker, matching the check in onPause.
		if (pos==1) {
			handler.post(runnable);
		}
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}


	@Override
	public void onPause() {
		super.onPause();
		if(pos==1){
			// Removes any pending tick so the page stops updating while paused. The next onResume
			// posts a fresh one.
			handler.removeCallbacks(runnable);
		}
	}
}
