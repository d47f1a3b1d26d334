/*
 * Shows a drop-down grid of the districts of the current or given city and routes the pick to a
 * follow-up screen. showMsg loads the GBK-encoded city.json asset through readTxtFile and GetData
 * into static maps shared by every instance: province to city names, and city to area names. It
 * resolves the city from the "location" preferences or the constructor argument, fills the grid
 * from the matching map, and on a pick or on the change link starts another activity and finishes
 * the host, which must therefore be an Activity. The one-argument constructor only stores the
 * context for GetCity and GetProvince.
 */
package com.ixvonix.yayibao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.CityAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySelect {
	private Context context;
	private String[] city;
	private String s_city, local_city;
	private PopupWindow dialog;
	private View showview;
	private GridView gv_city;
	private TextView tv_change, tv_local_city;
	/**
	 * Static, so the parsed tables outlive any instance and each GetData call writes into the same
	 * collections.
	 */
	private static String[] mProvinceDatas;
	private static HashMap<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	private static HashMap<String, String[]> mAreaDatasMap = new HashMap<String, String[]>();
	private static ArrayList<String> citydata = new ArrayList<String>();

	private static ArrayList<String> data = new ArrayList<String>();

	

	public CitySelect(Context context, View view, String s_city) {
		this.context = context;
		this.showview = view;
		this.s_city = s_city;
		showMsg();
	}

	public CitySelect(Context context) {
		this.context = context;
		
	}

	@SuppressLint("NewApi")
	private void showMsg() {
		GetData();

		SharedPreferences shared = context.getSharedPreferences("location",
				Context.MODE_PRIVATE);
		local_city = shared.getString("weizhi", "0");
		// Drops the final character of the stored location name before it is used as a map key.
		local_city = local_city.substring(0, local_city.length() - 1);

		// A caller-given city overrides the located one unless it equals the literal shown, in
		// which case the located city is kept.
		if (!this.s_city.equals("全城")) {
			local_city = this.s_city;
		}

		// For the listed names the province entry itself is used, whose value is its city list;
		// every other name is looked up among cities for its area list.
		if (local_city.equals("北京") || local_city.equals("天津")
				|| local_city.equals("上海") || local_city.equals("重庆")
				|| local_city.equals("台湾") || local_city.equals("香港")
				|| local_city.equals("澳门")) {
			city = mCitisDatasMap.get(local_city);
		} else {

			city = mAreaDatasMap.get(local_city);
		}

		View view = LayoutInflater.from(context).inflate(
				R.layout.city_selectdiag, null);
		dialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setFocusable(true);
		dialog.setOutsideTouchable(true);
		dialog.update();
		dialog.setBackgroundDrawable(new BitmapDrawable());

		gv_city = (GridView) view.findViewById(R.id.city_gridview);
		tv_change = (TextView) view.findViewById(R.id.tv_city_change);
		tv_local_city = (TextView) view.findViewById(R.id.tv_city_local);
		//防止city为空有异常
		if (city==null) {
			tv_local_city.setText("定位失败！");
		} else {
			tv_local_city.setText("当前城市：" + local_city);
			CityAdapter cityAdapter = new CityAdapter(context, city);
			gv_city.setAdapter(cityAdapter);
		}

		gv_city.setItemChecked(0, true);

		dialog.showAsDropDown(showview);

		gv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				dialog.dismiss();
				TextView current = (TextView) itemView.findViewById(R.id.city_item);
				SharedPreferences preferences = context.getSharedPreferences(
						"Select_city", Context.MODE_PRIVATE);
				String state = preferences.getString("city", null);
				// The "city" flag in the "Select_city" preferences picks the target: "1" opens
				// ActivityNearTooth and any other value ActivityYuYue, each given the tapped
				// cell's trimmed text as "borough".
				if (state.equals("1")) {
					context.startActivity(new Intent(context,
							ActivityNearTooth.class).putExtra("borough", current
							.getText().toString().trim()));
				} else {
					context.startActivity(new Intent(context, ActivityYuYue.class)
							.putExtra("borough",
									current.getText().toString().trim()));
				}
				// context is cast to Activity, so this class must be built with an activity rather
				// than an application context.
				Activity activity = (Activity) context;
				activity.finish();
			}

		});
		tv_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				context.startActivity(new Intent(context, ActivityCityAll.class)
						.putExtra("city", local_city));

				Activity activity = (Activity) context;
				activity.finish();
			}
		});

	}

	public String readTxtFile() {
		String cityJson = "";
		try {
			String encoding = "GBK";
			InputStreamReader read = new InputStreamReader(context
					.getResources().getAssets().open("city.json"), encoding);// 考虑到编码格式
			BufferedReader bufferedReader = new BufferedReader(read);
			String lineTxt = "";
			while ((lineTxt = bufferedReader.readLine()) != null) {
				// Each line overwrites the previous one, so only the file's final line is parsed,
				// and the JSON must sit on a single line.
				cityJson = lineTxt;
			}
			read.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On a read error the text read so far, possibly empty, is returned, and GetData's JSON
		// parse then fails inside its catch, leaving the maps unchanged.
		return cityJson;
	}

	public void GetData() {
		// These four names are appended on every call, so the list grows with repeated calls.
		data.add("北京");
		data.add("上海");
		data.add("重庆");
		data.add("天津");

		String cityJson = readTxtFile();

		try {

			JSONObject jsonObject = new JSONObject(cityJson);
			JSONArray jsonArray = jsonObject.getJSONArray("citylist");
			mProvinceDatas = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
				String province = jsonP.getString("p");// 省名字

				mProvinceDatas[i] = province;

				JSONArray jsonCs = null;
				try {
					// A province without a "c" array is kept in mProvinceDatas but gets no
					// city-map entry.
					jsonCs = jsonP.getJSONArray("c");
				} catch (Exception e1) {
					continue;
				}
				String[] mCitiesDatas = new String[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {
					JSONObject jsonCity = jsonCs.getJSONObject(j);
					String city = jsonCity.getString("n");// 市名字
					mCitiesDatas[j] = city;
					JSONArray jsonAreas = null;
					try {
						// A city without an "a" array keeps its slot in the province's city list
						// but gets no area entry and is not added to citydata.
						jsonAreas = jsonCity.getJSONArray("a");
					} catch (Exception e) {
						continue;
					}

					String[] mAreasDatas = new String[jsonAreas.length()];// 当前市的所有区
					for (int k = 0; k < jsonAreas.length(); k++) {
						String area = jsonAreas.getJSONObject(k).getString("s");// 区域的名称
						mAreasDatas[k] = area;
					}
					mAreaDatasMap.put(city, mAreasDatas);
					citydata.add(city);
				}

				mCitisDatasMap.put(province, mCitiesDatas);
				// The listed province names are also added to citydata, so they appear beside
				// ordinary cities.
				if (province.equals("北京") || province.equals("上海")
						|| province.equals("天津") || province.equals("重庆")
						|| province.equals("香港") || province.equals("台湾")
						|| province.equals("澳门")) {
					citydata.add(province);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public HashMap<String, String[]> GetCity() {
		// Each getter reparses the asset before returning the shared static map or array.
		GetData();
		return mCitisDatasMap;
	}

	public String[] GetProvince() {
		GetData();
		return mProvinceDatas;
	}

}
