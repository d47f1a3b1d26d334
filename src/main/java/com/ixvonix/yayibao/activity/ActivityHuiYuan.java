/*
 * Lets a user book a doctor for the id passed in the intent extra hid. The doctor list is fetched
 * from doctor/h_doctor and fills a spinner. A bottom date dialog writes the chosen day into
 * huiyuan_week. yuyue then checks the name and date, maps the selected nickname back to a uid
 * through the doctors list, and posts the booking to doctor/user_reserve. On status 1 it starts
 * ActivityYuyuechengGong and finishes. regUIEvent relies on initUI having already set hid and the
 * time array.
 */
package com.ixvonix.yayibao.activity;

import android.app.Dialog;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约医生
 * 
 */
public class ActivityHuiYuan extends BaseActivity implements View.OnClickListener {
	private EditText  name	 			;//姓名
	private Spinner spinner_time		;//时间
	private Spinner spinner_doctor		;//预约医生
	TextView huiyuan_week				;//预约时间
	/**
	 * Shared by both spinners; setspinner overwrites it on each call, so it holds whichever
	 * adapter was built last.
	 */
	private ArrayAdapter arrayAdapter	;//适配器
	private String[] week				;//周
	/**
	 * Time slot labels; yuyue maps two of them to the day codes 0 and 1.
	 */
	private String[] time				;//时段
	/**
	 * doctors holds one map per doctor with uid and nickname; doc_name lists the nicknames in the
	 * same order for the doctor spinner.
	 */
	ArrayList<HashMap<String, String>> doctors = new ArrayList<HashMap<String, String>>();;//医生
	String doc_name[]					;//医生名字
	/**
	 * Read from the intent in initUI; sent as hid when listing doctors and as re_hid when booking.
	 */
	String hid ;
	DatePicker datePicker;
	TextView dbtok, dbtcal;				// ok取消
	/**
	 * Rebuilt on every dateedit call; onClick dismisses whichever dialog was built last.
	 */
	private Dialog dialog;
	@Override
	public void undateUI(Message msg) {

	}

	/**
	 * Loads hid and the string arrays that regUIEvent and both requests read.
	 */
	@Override
	public void initUI() {
		// 设置Activity视图内容
		setContentView(R.layout.activity_huiyuan);
		setTitle("\u9884\u7ea6");
		week = getResources().getStringArray(R.array.huiyuan_week);
		time = getResources().getStringArray(R.array.huiyuan_time);
		hid = getIntent().getStringExtra("hid");
	}

	@Override
	public void regUIEvent() {
		// 获取控件
		name = (EditText) findViewById(R.id.name);
		huiyuan_week = (TextView) findViewById(R.id.huiyuan_week);
		spinner_time = (Spinner) findViewById(R.id.huiyuan_time);
		spinner_doctor = (Spinner) findViewById(R.id.huiyuan_doctor);
		// The doctor request is asynchronous, so the doctor spinner gets its adapter only when the
		// reply arrives, while the time spinner is filled at once.
		getDoctorData();
		setspinner(spinner_time,time);
	}
	/**
	 * 获取医生数据
	 */
	private void getDoctorData(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("hid", hid);
		pd.setMessage("\u6b63\u5728\u9884\u7ea6\uff0c\u8bf7\u7a0d\u540e...");
		pd.show();
		// Posts hid as a form field through the shared progress dialog; json is null when the
		// request or its parsing fails.
		aq.progress(pd).ajax(StringUtils.URL()+"doctor/h_doctor", params, JSONObject.class,new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				super.callback(url, json, status);
				try {
					if (json != null) {
						// A missing info key throws JSONException, which is only printed; an empty
						// array shows the no-doctors message and leaves the doctor spinner without an
						// adapter.
						JSONArray jsonArray = json.getJSONArray("info");
						if (jsonArray != null) {
							// Each entry must carry uid and nickname, or getString throws; the
							// loop then stops, the doctors read so far stay in the list, and the
							// spinner is not set.
							for(int i=0;i<jsonArray.length();i++){
								JSONObject obj=jsonArray.getJSONObject(i);
								HashMap<String, String> hash=new HashMap<String, String>();
								hash.put("uid", obj.getString("uid"));
								hash.put("nickname", obj.getString("nickname"));
								doctors.add(hash);
							}
							if(doctors.size()>0){
								// doc_name[j] is the nickname of doctors[j], so a spinner position
								// and a list index refer to the same doctor.
								doc_name=new String[doctors.size()];
								for (int j = 0; j < doctors.size(); j++) {
									doc_name[j]=doctors.get(j).get("nickname");
								}
								setspinner(spinner_doctor,doc_name);
							}else{
								showToatWithShort("\u6ca1\u6709\u53ef\u4ee5\u9884\u7ea6\u7684\u533b\u751f\u4e86");
							}
						}
					}else{
						Toast.makeText(getApplicationContext(), "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 设置下拉框
	 * @param spinner
	 * @param dropDownResource
	 */
	private void setspinner(Spinner spinner,String[] dropDownResource) {
		// The doctor spinner gets its own item layout and every other spinner gets
		// simple_spinner_item; both share the platform dropdown layout.
		if(spinner.getId()==R.id.huiyuan_doctor){
			arrayAdapter = new ArrayAdapter<String>(this,
					R.layout.simple_spinner_item_for_doctor, dropDownResource);
		}else{
			arrayAdapter = new ArrayAdapter<String>(this,
					R.layout.simple_spinner_item, dropDownResource);
		}
		// 设置适配器
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 加载适配器
		spinner.setAdapter(arrayAdapter);
		// Visibility is switched on only here, so a spinner keeps its layout visibility until its
		// data is set.
		spinner.setVisibility(spinner.VISIBLE);
	}
	/**
	 * 预约事件
	 */
	public void yuyue(View v) {
		// Checks run in order and stop at the first failure: a blank name (trimmed) first, then
		// the date.
		if (name.getText().toString().trim().equals("")) {
			showToatWithLong("\u8bf7\u8f93\u5165\u60a8\u7684\u59d3\u540d");
			name.requestFocus();
			return;
		} else if (huiyuan_week.getText().toString().trim().equals("\u8bf7\u9009\u62e9\u65e5\u671f")) {
			showToatWithLong("\u8bf7\u8f93\u5165\u9884\u7ea6\u65f6\u95f4");
			return;
		} else {
			HashMap<String, String> params=new HashMap<String, String>();
			// Linear search by nickname: with duplicate nicknames the last match's uid wins, and
			// with no match re_did is not sent.
			for (int i = 0; i < doctors.size(); i++) {
				if(spinner_doctor.getSelectedItem().toString().equals(doctors.get(i).get("nickname"))){
					params.put("re_did", doctors.get(i).get("uid"));
				}
			}
			params.put("re_hid", hid);
			// uid comes from spf_Get with UserInfo and session_id.
			params.put("uid", spf_Get("UserInfo", "session_id"));
			params.put("r_time", huiyuan_week.getText().toString());
			// Only two fixed slot labels map to a day code, 0 or 1; any other selection sends no
			// day field.
			if(spinner_time.getSelectedItem().toString().equals("\u4e0a\u5348")){
				params.put("day", "0");
			}else if(spinner_time.getSelectedItem().toString().equals("\u4e0b\u5348")){
				params.put("day", "1");
			}
			// Sent untrimmed, even though the check above trimmed it.
			params.put("r_name", name.getText().toString());
			pd.show();
			// The params map goes as the form, each value encoded, so the server gets the name as typed.
			aq.progress(pd).ajax(StringUtils.URL()+"doctor/user_reserve", params, JSONObject.class, new AjaxCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					super.callback(url, json, status);
					try {
						Log.e("jsonstring", String.valueOf(json));
						 if (json != null) {	
							// On status 1 the server's info text is shown, ActivityYuyuechengGong
							// starts and this activity finishes; any other status only shows info.
							if (json.getInt("status") == 1) {
								showToatWithShort(json.getString("info"));
								startActivity(ActivityYuyuechengGong.class);
								finish();
							} else {
								showToatWithShort(json.getString("info"));
							}
						} else {
							Toast.makeText(getApplicationContext(), "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25", 1000).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * 日期选择
	 * 
	 */
	public void dateedit(View v) {
		dialog = new Dialog(this, R.style.my_dialog_style);
		LayoutInflater factory = LayoutInflater.from(getApplicationContext());
		final View	 textEntryView = factory.inflate(R.layout.dialog_data, null);
		dialog.setContentView(textEntryView);
		dialog.getWindow().setGravity(Gravity.BOTTOM);

		dbtok = (TextView) textEntryView.findViewById(R.id.dbtok);
		dbtcal = (TextView) textEntryView.findViewById(R.id.dbtcal);
		dbtok.setOnClickListener(this);
		dbtcal.setOnClickListener(this);
		datePicker = (DatePicker) textEntryView
				.findViewById(R.id.datepicker);
		// setCalendarViewShown exists only from Honeycomb on, hence the version check; it leaves
		// only the spinner-style picker.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			datePicker.setCalendarViewShown(false);
		}
		// The picker starts at today and offers no earlier day. The month argument is zero-based,
		// which is why onClick adds one when formatting the picked date.
		Calendar today = Calendar.getInstance();
		datePicker.setMinDate(today.getTimeInMillis());
		datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), null);

		//经过WM得到一个默认Display对象，即为当前屏幕
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Stretches the dialog to the full display width, so with bottom gravity it spans the
		// lower edge of the screen.
		params.width = display.getWidth();
		dialog.getWindow().setAttributes(params);

		dialog.setCancelable(true);
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.dbtok:
			// Builds year-month-day with the zero-based month raised by one and no zero padding:
			// month index 0 and day 7 end in -1-7.
			String date =  datePicker.getYear() + "-" + (datePicker.getMonth() + 1)
					+ "-" + datePicker.getDayOfMonth();
			huiyuan_week.setText(date);
			if (dialog.isShowing() && dialog != null) {
				dialog.dismiss();
			}
			break;
		// Cancel dismisses the dialog without touching huiyuan_week, so an earlier pick stays.
		case R.id.dbtcal:
			if (dialog.isShowing() && dialog != null) {
				dialog.dismiss();
			}
			break;

		default:
			break;
		}
	}
}
