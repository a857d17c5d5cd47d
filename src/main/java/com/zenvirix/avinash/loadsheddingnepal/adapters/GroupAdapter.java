/*
 * Pages through seven groups, each page a GroupFragment whose list comes from GroupListAdapter,
 * with the page title taken from the group string array at the same index. The group number
 * reaches the fragment only through its arguments bundle. FragmentStatePagerAdapter may destroy
 * and recreate fragments, and the bundle comes back with them.
 */
package com.zenvirix.avinash.loadsheddingnepal.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenvirix.avinash.loadsheddingnepal.R;

/**
 * One page per group, each the group's week.
 */
public class GroupAdapter extends FragmentStatePagerAdapter {

	private Context mContext;

	public GroupAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;
	}

	@Override
	public Fragment getItem(int position) {
		return GroupFragment.getInstance(position);
	}

	@Override
	public int getCount() {
		// The page count is fixed, so the group string array must have at least seven entries or
		// getPageTitle throws for the last pages.
		return 7;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContext.getResources().getStringArray(R.array.group)[position];
	}

	/**
	 * Lists one group's week through GroupListAdapter.
	 */
	public static class GroupFragment extends Fragment {

		public static GroupFragment getInstance(int group) {
			GroupFragment fragment = new GroupFragment();
			Bundle bundle = new Bundle();
			// Read back under the same key in onCreateView; a fragment created without getInstance
			// has no arguments there.
			bundle.putInt("group", group);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ListView listView = new ListView(getActivity());
			listView.setAdapter(new GroupListAdapter(getActivity(), getArguments().getInt("group")));
			return listView;
		}
	}
}
