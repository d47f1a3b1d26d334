/*
 * Lists the user's brushing reminders and lets them add, delete or switch one on or off. The
 * reminder rows come from ShareData.GetDBRiCheng2. After every change, ChangeAdapter reloads the
 * rows, builds a new adapter and calls ShareData.updateRiCheng. New reminders are written to the
 * remind table from a dialog. That dialog holds a name field and a time field filled by a 24-hour
 * picker. The date part of a new reminder is always the date this screen was opened.
 */
package com.ixvonix.yayibao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.PerfectPlanAdapter;
import com.ixvonix.yayibao.activity.alarm.ShareData;
import com.ixvonix.yayibao.activity.interfacepage.OnButtonCallback2;
import com.ixvonix.yayibao.activity.view.ListViewForScrollView;
import com.ixvonix.yayibao.timepicker.RadialPickerLayout;
import com.ixvonix.yayibao.timepicker.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ActivityPerfectPlan2 extends BaseActivity {
	private PerfectPlanAdapter adapter;
	private ArrayList<HashMap<String, String>> data;
	private Dialog AddDialog;
	/**
	 * Today's year, month and day, parsed once in intiview; every reminder saved from this screen
	 * uses this date, even if the day changes while it stays open.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	/**
	 * Full "year-MM-dd HH:mm" string, set only by the time picker's callback and read when OK is
	 * pressed.
	 */
	private String time;
	private String currentDate = "";
	private final Calendar mCalendar = Calendar.getInstance();
	/**
	 * Taken from ShareData.db when the activity object is built, so it is the database held there
	 * at that moment.
	 */
	private SQLiteDatabase db = ShareData.db;
	private ListViewForScrollView list;

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_perfect_plan);
		setTitle("刷牙助理");
		intiview();
		InitDialog();
	}

	private void intiview() {
		Date date = new Date();
		// Month and day are unpadded here, for example 3 and 7 rather than 03 and 07, so the split
		// parts parse as plain integers; pad restores the zeros later.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		data = new ArrayList<HashMap<String, String>>();
		list = (ListViewForScrollView) findViewById(R.id.perfect_plan_list);

	}

	@Override
	public void regUIEvent() {
		findViewById(R.id.plan_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityPerfectPlan2.this,
						ActivityFangfa.class));

			}
		});
		// A long press on a row opens the delete_naozhong menu; onContextItemSelected handles its
		// choice.
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				getMenuInflater().inflate(R.menu.delete_naozhong, menu);
			}
		});
		ChangeAdapter();

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean result = true;
		// The item with id edit_name removes the pressed reminder by its "id" column and then
		// rebuilds the list.
		if (item.getItemId() == R.id.edit_name) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

			// menuInfo.position indexes data, which must be the same list the current adapter
			// shows; ChangeAdapter replaces both together to keep them matched.
			HashMap<String, String> item_cq = data.get(menuInfo.position);
			ShareData.DeleteAlarm(Integer.valueOf(item_cq.get("id")));
			ChangeAdapter();
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Reloads rows into data, builds a fresh adapter whose button callback updates a row's status
	 * and calls this method again, then attaches it and refreshes ShareData's schedule.
	 */
	private void ChangeAdapter() {
		data = ShareData.GetDBRiCheng2();
		adapter = new PerfectPlanAdapter(context, data,
				new OnButtonCallback2() {

					@Override
					public void onClick(String id, String statu) {
						ShareData.setRiChengClose(Integer.valueOf(id),
								Integer.valueOf(statu));
						ChangeAdapter();

					}
				});
		list.setAdapter(adapter);
		ShareData.updateRiCheng(this);
	}

	/**
	 * Without a stored uid the user is sent to login instead of achievements; this screen finishes
	 * in both cases.
	 */
	public void chengjiu(View v) {
		if (getUsershare("uid") == null || getUsershare("uid").equals("")) {
			showToatWithShort("请先登录！");
			startActivity(new Intent(context, ActivityPhoneLogin.class));
			finish();
		} else {
			startActivity(new Intent(context, ActivityAchieve.class));
			finish();
		}
	}

	/**
	 * Shows the dialog built by InitDialog, so initUI must already have run.
	 */
	public void jihua(View v) {
		AddDialog.show();
	}

	public void InitDialog() {
		AddDialog = new Dialog(this, R.style.dialog_style);
		AddDialog.setContentView(R.layout.dialog_for_baoming);
		AddDialog.setCanceledOnTouchOutside(false);
		Button ok = (Button) AddDialog.findViewById(R.id.btn_ok);
		final EditText name = (EditText) AddDialog.findViewById(R.id.name);
		final EditText phone = (EditText) AddDialog.findViewById(R.id.phone);
		// The picker opens at the hour and minute of mCalendar, which is fixed when the activity
		// is created, and works in 24-hour mode.
		final TimePickerDialog timePickerDialog24h = TimePickerDialog
				.newInstance(new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(RadialPickerLayout view,
							int hourOfDay, int minute) {
						// With hour 9 and minute 5 this gives the stored date, zero-padded, plus "
						// 09:05".
						time = year_c + "-" + pad(month_c) + "-"
								+ pad(day_c) + " " + pad(hourOfDay) + ":"
								+ pad(minute);
						// The phone field shows only "HH:mm"; the OK check tests this text, while
						// the stored value comes from time.
						phone.setText(pad(hourOfDay) + ":" + pad(minute));
						ShareData.showLog(time);
					}
				}, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar
						.get(Calendar.MINUTE), true);
		phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				timePickerDialog24h.show(getFragmentManager(), "");
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(name.getText().toString())) {
					showToatWithShort("提醒事情不能为空！");
					name.requestFocus();
				} else if (TextUtils.isEmpty(phone.getText().toString())) {
					showToatWithShort("时间不能为空！");
					phone.requestFocus();
				} else {

					// ShareData.richengdb runs before every insert.
					db.execSQL(ShareData.richengdb);
					// First column is NULL, then the name, the time converted by
					// ShareData.formarttime, and status 1.
					db.execSQL("INSERT INTO remind VALUES (NULL, ?, ?, ?)",
							new Object[] {
									getEditTextString(name),
									ShareData.formarttime(time),
									1 });
					ChangeAdapter();
					AddDialog.dismiss();
				}
			}
		});
		Button cancel = (Button) AddDialog.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddDialog.dismiss();

			}
		});
	}

	/**
	 * Adds a leading zero to any value below 10, so 7 becomes "07" and 12 stays "12".
	 */
	public static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

}
