/*
 * Backs a list of keyword-filter rows built from a JSON array, where each row is either a header
 * or a checkable item. The constructor loads the saved checked keywords of four categories into
 * the lists held in mapChecked. setType picks which category's list getView checks against, and
 * saveCheckedKeywords writes all four lists back under the same keys.
 */
package cneb.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cneb.app.R;
import cneb.app.utils.LogTools;
import cneb.app.utils.SharePersistent;
import cneb.app.utils.Tools;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KepuClassifyAdapter extends BaseAdapter
{

	private static final String TAG = KepuClassifyAdapter.class.getSimpleName();

	private Context context;
	private JSONArray list;

	private SharePersistent persistent = SharePersistent.getInstance();

	/**
	 * Maps each category name to its checked-keyword list; getKeyWordsList returns these same list
	 * objects, so edits made through it are what saveCheckedKeywords persists.
	 */
	private Map<String, List<String>> mapChecked = new HashMap<>();

	private List<String> checkedList1 = new ArrayList<>();
	private List<String> checkedList2 = new ArrayList<>();
	private List<String> checkedList3 = new ArrayList<>();
	private List<String> checkedList4 = new ArrayList<>();

	/**
	 * Must name one of the four mapChecked keys before rows are bound, since getKeyWordsList looks
	 * the list up by it.
	 */
	private String type = "";

	public KepuClassifyAdapter(Context context, JSONArray list)
	{
		this.context = context;
		this.list = list;

		initClassData();
	}

	/**
	 * The default "," splits to a zero-length array because split drops trailing empty strings, so
	 * a category with nothing stored starts empty; a stored "a,b" gives [a, b].
	 */
	private void initClassData()
	{
		checkedList1.clear();
		checkedList2.clear();
		checkedList3.clear();
		checkedList4.clear();

		String str1 = persistent.getString(context, "KP_FIRST_CLASS自然灾害", ",");
		String str2 = persistent.getString(context, "KP_FIRST_CLASS事故灾难", ",");
		String str3 = persistent.getString(context, "KP_FIRST_CLASS公共卫生", ",");
		String str4 = persistent.getString(context, "KP_FIRST_CLASS社会安全", ",");

		String[] str1arr = str1.split(",");
		String[] str2arr = str2.split(",");
		String[] str3arr = str3.split(",");
		String[] str4arr = str4.split(",");

		for (int i = 0; i < str1arr.length; i++)
		{
			checkedList1.add(str1arr[i]);
		}
		for (int i = 0; i < str2arr.length; i++)
		{
			checkedList2.add(str2arr[i]);
		}
		for (int i = 0; i < str3arr.length; i++)
		{
			checkedList3.add(str3arr[i]);
		}

		for (int i = 0; i < str4arr.length; i++)
		{
			checkedList4.add(str4arr[i]);
		}

		// Keys are the stored keys minus the KP_FIRST_CLASS prefix, which saveCheckedKeywords adds
		// back.
		mapChecked.put("自然灾害", checkedList1);
		mapChecked.put("事故灾难", checkedList2);
		mapChecked.put("公共卫生", checkedList3);
		mapChecked.put("社会安全", checkedList4);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public JSONObject getItem(int i)
	{
		return list.getJSONObject(i);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup)
	{
		view = LayoutInflater.from(context).inflate(R.layout.kepu_adapter_item, null);

		LinearLayout mItemRoot = (LinearLayout) view.findViewById(R.id.itemRoot);
		TextView mKepuClassify = (TextView) view.findViewById(R.id.kepu_item_text);
		CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
		View lineView = view.findViewById(R.id.line);

		JSONObject data = getItem(position);

		// Type 1 draws a centred bold header without a checkbox; any other value draws a checkable
		// item.
		int type = data.getIntValue("type");

		String classify = data.getString("classify");
		String parentClassify = data.getString("parentClassify");

		mKepuClassify.setText(classify);

		String typeStr = "";

		// A row with a parent category takes the parent's checked state, so all children of one
		// parent show alike; names are URL-encoded to match how keywords are kept.
		if (!TextUtils.isEmpty(parentClassify))
		{
			typeStr = encode(parentClassify);
		}
		else
		{
			typeStr = encode(classify);
		}

		// An empty encoded name, which encode returns on failure, leaves the box unchecked.
		if (!TextUtils.isEmpty(typeStr) && getKeyWordsList().contains(typeStr))
		{
			mCheckBox.setChecked(true);
		}
		else
		{
			mCheckBox.setChecked(false);
		}

		if (type == 1)
		{
			// 1 灰色大标题头
			mItemRoot.setBackgroundColor(context.getResources().getColor(R.color.pageBg));
			mKepuClassify.getPaint().setFakeBoldText(true);
			mCheckBox.setVisibility(View.GONE);
			mKepuClassify.setGravity(Gravity.CENTER);
			mKepuClassify.setPadding(0, Tools.dip2px(context, 3), 0, Tools.dip2px(context, 3));
			lineView.setVisibility(View.VISIBLE);
		}
		else
		{
			// 2 白色item条目
			mItemRoot.setBackgroundColor(context.getResources().getColor(R.color.itemFilterBg));
			lineView.setVisibility(View.INVISIBLE);
			mKepuClassify.setGravity(Gravity.CENTER_VERTICAL);
			mKepuClassify.getPaint().setFakeBoldText(false);
			mCheckBox.setVisibility(View.VISIBLE);
		}

		return view;
	}

	private class ViewHolder
	{

	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getType()
	{
		return type;
	}

	public List<String> getKeyWordsList()
	{
		return mapChecked.get(getType());
	}

	/**
	 * Each list is joined by commas: [a, b] prints as "[a, b]" and is stored as "a,b"; a list [,
	 * a] with a leading empty entry gives ",a", cut to "a"; an empty list gives an empty string.
	 */
	public void saveCheckedKeywords()
	{
		for (Map.Entry<String, List<String>> entry : mapChecked.entrySet())
		{
			String key = "KP_FIRST_CLASS" + entry.getKey();

			String value = entry.getValue().toString().replace(", ", ",").replace("[", "").replace("]", "");

			if (value.indexOf(",") == 0)
			{
				value = value.substring(1);
			}

			LogTools.d(TAG, key, value);
			persistent.putString(context, key, value);

		}
	}

	/**
	 * URLEncoder turns commas into %2C, so encoded keywords never clash with the separator used
	 * when saving; an empty string comes back if the charset is rejected.
	 */
	public String encode(String str)
	{
		String retStr = "";
		try
		{
			retStr = URLEncoder.encode(str, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		return retStr;
	}
}
