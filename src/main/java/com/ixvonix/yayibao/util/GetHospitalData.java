/*
 * Fetches one hospital's details by hid and opens the hospital detail screen with them. LoadData
 * builds the request URL from the server root, the hid and the saved location, shows the progress
 * dialog and sends an AQuery JSON request. The callback always dismisses the dialog first. It then
 * copies the info object's fields into a HashMap and passes it as the "data" extra. Nothing opens
 * on a failed request, on a status other than "1", or when a field is missing.
 */
package com.ixvonix.yayibao.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixvonix.yayibao.activity.ActivityHospitalDel;
import com.valdalio.test.utils.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 按hid取一家医院（new/hospital_id），成功后打开医院详情
 */
public class GetHospitalData {
	/**
	 * pd and aq are supplied by the caller; LoadData shows pd before the request and dismisses it
	 * in the callback.
	 */
	private ProgressDialog pd;
	private AQuery aq;
	private String hid;
	private Context context;

	public GetHospitalData(ProgressDialog pd, AQuery aq, String hid, Context context) {
		this.pd = pd;
		this.aq = aq;
		this.hid = hid;
		this.context = context;
	}

	/**
	 * Loads one hospital by hid and opens its detail screen on success. If no location was saved,
	 * lat and lng are sent as the text "null".
	 */
	public void LoadData() {
		SharedPreferences shared = context.getSharedPreferences("location", Context.MODE_PRIVATE);
		String lat = shared.getString("lat", null);
		String lng = shared.getString("lng", null);

		// urlString1 ends in index.php/home/, so the path becomes index.php/home/new/hospital_id
		// followed by the hid, lat and lng query values as plain text.
		String url = StringUtils.urlString1() + "new/hospital_id?hid=" + hid
				+ "&lat=" + lat + "&lng=" + lng;
		pd.show();
		aq.ajax(url, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// The dialog is dismissed before any checks, so it closes on every
						// outcome, including a null json from a failed request.
						pd.dismiss();
						if (json != null) {
							try {
								Log.e("url", url);
								Log.e("info", json.toString());
								// getString throws if status is absent; that and any other JSON
								// error land in the catch below, which only prints the trace.
								if (json.getString("status").equals("1")) {
									JSONObject hospital = json
											.getJSONObject("info");
									// Every field is read with getString, so a single missing key
									// aborts before the intent is built. Numeric values such as
									// lat and distance are stored as their text.
									HashMap<String, String> hashMap = new HashMap<String, String>();
									hashMap.put("telphone",
											hospital.getString("telphone"));
									hashMap.put("addr",
											hospital.getString("addr"));
									hashMap.put("worktime",
											hospital.getString("worktime"));
									hashMap.put("hospitalname",
											hospital.getString("hospitalname"));
									hashMap.put("borough",
											hospital.getString("borough"));
									hashMap.put("distance",
											hospital.getString("distance"));
									hashMap.put("evaluate",
											hospital.getString("evaluate"));
									hashMap.put("hospitalimage",
											hospital.getString("hospitalimage"));
									hashMap.put("lat",
											hospital.getString("lat"));
									hashMap.put("lng",
											hospital.getString("lng"));
									hashMap.put("order",
											hospital.getString("order"));
									hashMap.put("hid",
											hospital.getString("hid"));
									hashMap.put("city",
											hospital.getString("city"));
									hashMap.put("introduction",
											hospital.getString("introduction"));

									Intent intent = new Intent(context,
											ActivityHospitalDel.class);
									intent.putExtra("data", hashMap);
									// 应用的Context不是Activity，要在新任务里打开
									if (!(context instanceof Activity)) {
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									}
									context.startActivity(intent);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
