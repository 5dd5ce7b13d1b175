/*
 * Supplies the fragments and titles for a five-tab pager: the first tab gets an
 * OffLineKepuFragment and the other four a KepuFragment each, built through newInstance with a
 * 1-based page number and the tab title. Created fragments are cached by position in mFragmentSp
 * until destroyItem drops them.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import cneb.app.BaseFragment;
import cneb.app.fragment.KepuFragment;
import cneb.app.fragment.OffLineKepuFragment;
import cneb.app.utils.LogTools;

public class KepuFragmentPagerAdapter extends FragmentStatePagerAdapter
{

	private static final String TAG = KepuFragmentPagerAdapter.class.getSimpleName();

	public String[] tabTitles = new String[] 
			{ "离线科普", "自然灾害", "事故灾难", "公共卫生", "社会安全" };

	private Context mContext;

	public String mTitleType;

	private SparseArray<BaseFragment> mFragmentSp = new SparseArray<BaseFragment>();

	public KepuFragmentPagerAdapter(FragmentManager fm, Context context)
	{
		super(fm);
		this.mContext = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Only clears the cache entry, so the next getItem for that position builds a new
		// fragment.
		if (mFragmentSp.size() > 0)
		{
			mFragmentSp.remove(position);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		return super.instantiateItem(container, position);
	}

	@Override
	public Fragment getItem(int index)
	{
		LogTools.d(TAG, index, tabTitles[index]);

		// Pages count from 1, so index 0 becomes page 1.
		int page = index + 1;

		Fragment fragment = null;

		if (tabTitles[index].equals("离线科普"))
		{
			if (mFragmentSp.get(index) != null)
			{
				fragment = mFragmentSp.get(index);
			}
			else
			{
				fragment = OffLineKepuFragment.newInstance(page, tabTitles[index], true);
				mFragmentSp.put(index, (BaseFragment) fragment);
			}

		}
		else
		{
			if (mFragmentSp.get(index) != null)
			{
				fragment = mFragmentSp.get(index);
			}
			else
			{
				fragment = KepuFragment.newInstance(page, tabTitles[index], true);
				mFragmentSp.put(index, (BaseFragment) fragment);
			}

		}

		return fragment;
	}

	@Override
	public int getCount()
	{
		return tabTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// Each title request also records that title, so getCurrTitleType returns whichever
		// position was asked for or set last, not necessarily the page on screen.
		mTitleType = tabTitles[position];
		return mTitleType;
	}

	public String getCurrTitleType()
	{
		return mTitleType;
	}

	public void setCurrTitleType(int position)
	{
		mTitleType = tabTitles[position];
	}

}
