/*
 * Supplies the pages of a tabbed view: position 0 is a SosListFragment and position 1 a
 * MsgListFragment. Titles and the page count come from tabTitles. getItem builds a new fragment
 * each time it is called.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cneb.app.fragment.MsgListFragment;
import cneb.app.fragment.PageListFragment;
import cneb.app.fragment.SosListFragment;
import cneb.app.utils.LogTools;

public class SosMessageFragmentPagerAdapter extends FragmentPagerAdapter {
	private static final String TAG = KepuFragmentPagerAdapter.class
			.getSimpleName();

	public String[] tabTitles = new String[] { "我 的 求 救", "我 的 消 息" };
	/**
	 * Holds the fragment that getItem built last, which getFragment returns. FragmentPagerAdapter
	 * calls getItem only for pages its manager does not yet hold, so this need not be the page now
	 * shown.
	 */
	private Fragment fragment;
	private boolean mIsEdit;
	private Context mContext;

	public SosMessageFragmentPagerAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		this.mContext = ctx;
	}

	@Override
	public Fragment getItem(int position) {
		LogTools.d(TAG, position, tabTitles[position]);
		// Fragments use a 1-based index: position 0 gives index 1 with the first title, and
		// position 1 gives index 2 with the fixed name "myMsg".
		int index = position + 1;
		if (index == 1) {
			fragment = SosListFragment.newInstance(index, tabTitles[position]);
		} else if (index == 2) {
			fragment = MsgListFragment.newInstance(index, "myMsg");
		} else {
			fragment = new PageListFragment();
		}
		return fragment;
	}

	public Fragment getFragment() {
		if (fragment == null) {

		}
		return fragment;
	}

	@Override
	public int getCount() {
		return tabTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitles[position];
	}

}
