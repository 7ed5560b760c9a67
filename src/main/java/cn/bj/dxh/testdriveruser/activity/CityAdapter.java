/*
 * Adapts a list of City objects for a filterable text input, with one city name per row. getFilter
 * creates a single CityFilter on first use. Its performFiltering builds a new list of cities whose
 * names contain the typed text, and publishResults swaps that list in as filterList, which
 * getCount, getItem and getView all read. The full list is never changed, and since filterList
 * starts as that same list, every city shows before any filtering.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市搜索框的适配器，按输入的文字过滤城市
 */
public class CityAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private List<City> list;// 全部城市
	private List<City> filterList;// 过滤后的城市
	private CityFilter filter;

	public CityAdapter(Context context, List<City> list) {
		this.context = context;
		this.list = list;
		// Shares the full list until the first filter result replaces it.
		this.filterList = list;
	}

	@Override
	public int getCount() {
		return filterList.size();
	}

	/** 返回过滤后的城市 */
	@Override
	public Object getItem(int position) {
		return filterList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.check_city_adapter, null);
			holder = new CityViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.check_city_textview);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		holder.tv.setText(filterList.get(position).getName());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new CityFilter();
		}
		return filter;
	}

	/**
	 * 名称包含输入文字的城市
	 */
	private class CityFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<City> result = new ArrayList<City>();
			for (City city : list) {
				// A null or empty constraint keeps every city. Otherwise the match is a
				// case-sensitive substring test, so "an" keeps "Xian" but not "XIAN".
				if (TextUtils.isEmpty(constraint) || city.getName().contains(constraint.toString())) {
					result.add(city);
				}
			}
			FilterResults results = new FilterResults();
			results.values = result;
			results.count = result.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			filterList = (List<City>) results.values;
			// An empty result invalidates the data set instead of only reporting a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		// 选中后搜索框显示城市名称
		@Override
		public CharSequence convertResultToString(Object resultValue) {
			// Without this, choosing a suggestion would put the City object's toString text into
			// the box.
			return ((City) resultValue).getName();
		}
	}
}
