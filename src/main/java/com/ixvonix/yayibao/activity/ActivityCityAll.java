/*
 * Two-level city picker built from CitySelect. Provinces are the groups and their cities are the
 * children, held in the cities list in the same order as the groups. A child tap reads the "city"
 * flag in the Select_city preferences to choose the screen to open, passes the chosen name as
 * s_city, and closes this picker.
 */
package com.ixvonix.yayibao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.ixvonix.yayibao.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部城市：按省份列出city.json里的城市，选中后回到附近牙科或预约挂号（由Select_city的city标记决定），带上s_city
 */
public class ActivityCityAll extends BaseActivity {
	/** 这些省份的下一级就是区县，城市就是省份本身 */
	private static final List<String> MUNICIPALITIES = Arrays.asList("北京", "天津", "上海", "重庆",
			"台湾", "香港", "澳门");
	/**
	 * cities.get(i) holds the children of group i, and the child-click handler finds the tapped
	 * name there.
	 */
	private List<List<Map<String, String>>> cities = new ArrayList<List<Map<String, String>>>();

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_city_all);
		setTitle("选择城市");
		getTextView(R.id.city_all_local).setText("当前城市：" + getIntent().getStringExtra("city"));
		CitySelect select = new CitySelect(this);
		String[] provinces = select.GetProvince();
		HashMap<String, String[]> cityMap = select.GetCity();
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		for (String province : provinces) {
			// Municipalities, and provinces with no entry in the city map, get a single child
			// named after the province itself; for example, 北京 lists only 北京.
			String[] names = MUNICIPALITIES.contains(province) || cityMap.get(province) == null
					? new String[] { province } : cityMap.get(province);
			// Groups and children use the same single-key "name" maps that the adapter binds to
			// text1.
			groups.add(row(province));
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			for (String name : names) {
				children.add(row(name));
			}
			cities.add(children);
		}
		ExpandableListView list = (ExpandableListView) findViewById(R.id.city_all_list);
		list.setAdapter(new SimpleExpandableListAdapter(this, groups,
				android.R.layout.simple_expandable_list_item_1, new String[] { "name" },
				new int[] { android.R.id.text1 }, cities, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 }));
	}

	/**
	 * Wraps one name in the map shape SimpleExpandableListAdapter binds.
	 */
	private static Map<String, String> row(String name) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		return map;
	}

	@Override
	public void regUIEvent() {
		getExpandableListView(R.id.city_all_list).setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int group,
							int child, long id) {
						String city = cities.get(group).get(child).get("name");
						// "1"来自附近牙科，其它来自预约挂号
						String state = getSharedPreferences("Select_city", Context.MODE_PRIVATE)
								.getString("city", "");
						Class<?> target = state.equals("1") ? ActivityNearTooth.class : ActivityYuYue.class;
						startActivity(new Intent(ActivityCityAll.this, target).putExtra("s_city", city));
						finish();
						// Returning true marks the child click as handled.
						return true;
					}
				});
	}
}
