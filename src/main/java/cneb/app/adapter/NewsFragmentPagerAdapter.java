/*
 * Maps each channel in a list to a page fragment for a FragmentStatePagerAdapter, choosing the
 * fragment class by channel id. getItem returns the fragment cached under the channel id in
 * mFragmentLists, or creates and caches one; the offline list is the one id left uncached.
 * destroyItem drops the cache entry for the page being torn down. Count and titles are read live
 * from the channel list, and setData only swaps that list reference without notifying.
 */
package cneb.app.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cneb.app.BaseFragment;
import cneb.app.entity.NewsChannelTable;
import cneb.app.fragment.AudioListFragment;
import cneb.app.fragment.ChildLostFragment;
import cneb.app.fragment.KepuFragment;
import cneb.app.fragment.OffLineKepuFragment;
import cneb.app.fragment.PageListFragment;
import cneb.app.fragment.RecomListFragment;
import cneb.app.fragment.VideoListFragment;
import cneb.app.fragment.YuJinListFragment;
import cneb.app.utils.LogTools;

import java.util.HashMap;
import java.util.List;

/**
 * 类描述：Viewpager的适配器
 */
public class NewsFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private final static String TAG = NewsFragmentPagerAdapter.class.getSimpleName();
	private Context mContext;
	private List<NewsChannelTable> mNewsChannelTables;
	/**
	 * Keyed by channel id, so two positions with the same id would share one fragment.
	 */
	public HashMap<String, BaseFragment> mFragmentLists = new HashMap<String, BaseFragment>();

	public NewsFragmentPagerAdapter(FragmentManager fm, Context context, List<NewsChannelTable> newsChannelTables) {
		super(fm);
		this.mContext = context;
		this.mNewsChannelTables = newsChannelTables;
	}

	public void setData(List<NewsChannelTable> newsChannelTables) {
		mNewsChannelTables = newsChannelTables;
	}

	/**
	 * Lets the base class detach the fragment first, then removes the cache entry for the id at
	 * this position in the current list. It returns early when the cache or the list is empty.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		if(mFragmentLists.isEmpty() || mNewsChannelTables == null || mNewsChannelTables.isEmpty()) {
			return;
		}
		
		if(mFragmentLists.get(mNewsChannelTables.get(position).getId()) != null) {
			mFragmentLists.remove(mNewsChannelTables.get(position).getId());
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	/**
	 * The cache is checked before the id switch, and any id not listed falls through to
	 * PageListFragment. The index passed to newInstance is one-based: position 0 becomes 1.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		
		final String pageChannelId = mNewsChannelTables.get(position).getId();
		
		LogTools.d(TAG, (position + 1), pageChannelId);
		
		
		if(mFragmentLists.get(pageChannelId) != null) {
			fragment = mFragmentLists.get(pageChannelId);
		} else if (pageChannelId.equals("T1348647909107")) {// 首页
			fragment = RecomListFragment.newInstance(position + 1, mNewsChannelTables.get(position));
			mFragmentLists.put(pageChannelId, (RecomListFragment) fragment);
			
		} else if (pageChannelId.equals("T1348650839000") || pageChannelId.equals("T1379038288239")) {// 视频
			fragment = VideoListFragment.newInstance(position + 1, mNewsChannelTables.get(position));
			mFragmentLists.put(pageChannelId, (VideoListFragment) fragment);
			
		} else if (pageChannelId.equals("T1370583240249")) {// 音频
			// The raw HashMap cast lets a plain Fragment go into the BaseFragment-valued map
			// without a compile-time type check.
			fragment = AudioListFragment.newInstance(position + 1, mNewsChannelTables.get(position));
			((HashMap) mFragmentLists).put(pageChannelId, fragment);
			
		} else if (pageChannelId.equals("T1348649145984")) {// 音频
			fragment = AudioListFragment.newInstance(position + 1, mNewsChannelTables.get(position));
			((HashMap) mFragmentLists).put(pageChannelId, fragment);
			
		}else if (pageChannelId.equals("T1399700447917")) {// 寻亲
			fragment = ChildLostFragment.newInstance(position + 1, mNewsChannelTables.get(position));
			mFragmentLists.put(pageChannelId, (ChildLostFragment) fragment);
			
		} else if (pageChannelId.equals("T1348649079062")) {// 预警
			fragment = YuJinListFragment.newInstance(position + 1, mNewsChannelTables.get(position));
			mFragmentLists.put(pageChannelId, (YuJinListFragment) fragment);	
			
		} else if (pageChannelId.equals("T1348654151579") || pageChannelId.equals("T1348650593803") || pageChannelId.equals("TK1348654225495")// 科普
				|| pageChannelId.equals("TK1349837670307")) {
			// These fragments receive only the channel name and false, not the whole channel
			// entity.
			fragment = KepuFragment.newInstance(position + 1, mNewsChannelTables.get(position).getName(), false);
			mFragmentLists.put(pageChannelId, (KepuFragment) fragment);
			
		} else if (pageChannelId.equals("TK1348649776727")) {// 离线科普文章列表，不缓存
			fragment = OffLineKepuFragment.newInstance(position + 1, mNewsChannelTables.get(position).getName(), false);
		}  else {// 其他频道
			fragment = PageListFragment.newInstance(position + 1, mNewsChannelTables.get(position));
			mFragmentLists.put(pageChannelId, (PageListFragment) fragment);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return mNewsChannelTables.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mNewsChannelTables.get(position).getName();
	}
}
