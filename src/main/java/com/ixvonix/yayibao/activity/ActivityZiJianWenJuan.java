/*
 * Runs a symptom self-check questionnaire: it downloads a list of questions, shows them one at a
 * time with up to five options, and sends the chosen answers for a result page. getInfo parses the
 * response into the parallel lists listdata and optionList, and firstQuestion then shows index 0.
 * Each press of the left or right button first calls GetTag, which stores the current choice in
 * setdata under the current index, and only then moves Num_question. Judge fills the option labels
 * for the new index. commit joins the stored answers, saves the result URL, opens it in
 * ActivityWebView and closes this screen.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.util.PreferenceUtil;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.StringUtils;
import com.valdalio.test.utils.UnitUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityZiJianWenJuan extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private RadioButton rb_answer1;
	private RadioButton rb_answer2;
	private RadioButton rb_answer3;
	private RadioButton rb_answer4;
	private RadioButton rb_answer5;

	private Button bt_last;
	private Button bt_next;
	private ProgressBar progressBar;
	private RadioGroup group;
	/**
	 * A single 30 by 20 dp layout-params object, reused each time the percentage label slides
	 * along the bar.
	 */
	private RelativeLayout.LayoutParams lp;
	/**
	 * width is the screen width in pixels, read once in initUI. text_progress is the label's left
	 * margin, derived from width and the current index.
	 */
	private int width, text_progress;
	private TextView progress_text;
	/**
	 * listdata and optionList are parallel lists filled in the same loop. Index i holds the id and
	 * numbered title of question i in one list and its option arrays in the other.
	 */
	private ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, JSONArray>> optionList = new ArrayList<HashMap<String, JSONArray>>();
	private int data_lengh = 0; // 存储总的问题
	private int Num_question = 0; // 存储已经回答问题的序号 从0开始
	private String Tag = ""; // 每次都是反映了点击了哪个RadioButton
	/**
	 * Maps a question index, written as a decimal string such as "0", to element 0 of the chosen
	 * option's array. commit reads the entries back in index order.
	 */
	private HashMap<String, String> setdata = new HashMap<String, String>();
	/**
	 * Accumulates the answer string that commit puts into the result URL.
	 */
	private String option = "";
	/**
	 * 问卷来源标记，为"1"时加载 questionnaire1 问卷，否则加载 questionnaire 问卷
	 * */
	private String Flag = "";

	@Override
	public void undateUI(Message msg) {

	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_zijian_wenjuan);
		setTitle("症状自检");
		showProgressDialog("正在加载问题！", true);
		WindowManager wm = getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		lp = new RelativeLayout.LayoutParams(UnitUtil.dip2px(context, 30),
				UnitUtil.dip2px(context, 20)); // 设置进度圈的样式
		tv_title = (TextView) findViewById(R.id.zijian_question_title);
		group = (RadioGroup) findViewById(R.id.zijian_group);
		progress_text = getTextView(R.id.progress_text);
		rb_answer1 = (RadioButton) findViewById(R.id.zijian_rb1);
		rb_answer2 = (RadioButton) findViewById(R.id.zijian_rb2);
		rb_answer3 = (RadioButton) findViewById(R.id.zijian_rb3);
		rb_answer4 = (RadioButton) findViewById(R.id.zijian_rb4);
		rb_answer5 = (RadioButton) findViewById(R.id.zijian_rb5);
		bt_last = (Button) findViewById(R.id.zijian_last);
		bt_next = (Button) findViewById(R.id.zijian_next);
		progressBar = (ProgressBar) findViewById(R.id.zijian_seekbar);

		if (getIntent().getStringExtra("Flag") != null) {
			Flag = getIntent().getStringExtra("Flag");
		}

		// data_lengh is still 0 when initUI runs, so the question views always start hidden and
		// only firstQuestion shows them once questions arrive.
		if (data_lengh < 1) {
			viewMethod(View.GONE);
		}
		getInfo();

	}

	private void viewMethod(int view) {
		tv_title.setVisibility(view);
		rb_answer1.setVisibility(view);
		rb_answer2.setVisibility(view);
		rb_answer3.setVisibility(view);
		rb_answer4.setVisibility(view);
		rb_answer5.setVisibility(view);

		bt_last.setVisibility(view);
		bt_next.setVisibility(view);
	}

	/**
	 * 加载第一个问题
	 * 
	 * @param data_lengh
	 */
	private void firstQuestion(int data_lengh) {
		this.data_lengh = data_lengh;
		if (data_lengh >= 1) {
			viewMethod(View.VISIBLE);
		}
		// Option A is preselected, so every question starts with an answer already chosen.
		rb_answer1.setChecked(true);
		bt_last.setText("返回");
		// With a single question the right button reads 提交 at once, so the first press submits.
		if (data_lengh == 1) {
			bt_next.setText("提交");
		}
		// Num_question is still 0 here, so this shows the first question.
		HashMap<String, String> map = listdata.get(Num_question);
		tv_title.setText(map.get("title"));
		HashMap<String, JSONArray> options = optionList.get(Num_question);
		Judge(options);
	}

	private void getInfo() {

		String url;
		if (Flag.equals("1")) {
			// The uid parameter carries the stored session id, not the stored uid.
			url = StringUtils.urlString1() + "question/questionnaire1" + "?uid="
					+ getUsershare("session_id");
		} else {
			url = StringUtils.urlString1() + "question/questionnaire" + "?uid="
					+ getUsershare("session_id");
		}

		Log.e("url", url);
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				dimissProgressDialog();
				if (json != null) {

					try {
						// Status "1" carries the question list. Status "0" carries a ready answer
						// string, which is submitted at once without showing any question. Any
						// other status shows info as a toast.
						if (json.getString("status").equals("1")) {
							JSONArray questionArray = json
									.getJSONArray("info");
							Log.e("info", questionArray.toString());
							for (int i = 0; i < questionArray.length(); i++) {
								HashMap<String, JSONArray> options = new HashMap<String, JSONArray>();
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject jsonObject = questionArray
										.getJSONObject(i);
								map.put("id", jsonObject.getString("id"));
								// Titles get their 1-based position, so the question at index 0
								// displays as "1." followed by its title.
								map.put("title", (i + 1) + "."
										+ jsonObject.getString("title"));
								// Each of the five letters gets an entry, with null when the
								// question lacks it, so Judge can hide unused buttons. Element 0
								// of each array is the submitted value and element 1 is the label.
								GetAnswer(options, jsonObject, "A");
								GetAnswer(options, jsonObject, "B");
								GetAnswer(options, jsonObject, "C");
								GetAnswer(options, jsonObject, "D");
								GetAnswer(options, jsonObject, "E");
								listdata.add(map);
								optionList.add(options);
							}
							data_lengh = listdata.size();
							System.out.println(data_lengh);
							System.out.println("data_lengh" + data_lengh);
							firstQuestion(data_lengh);
							dimissProgressDialog();
						} else if (json.getString("status").equals("0")) {
							String option = json.getString("info");
							commit(option);
						} else {
							Toast.makeText(getApplicationContext(),
									json.getString("info"), Toast.LENGTH_SHORT)
									.show();
							dimissProgressDialog();
						}

					} catch (Exception e) {
						e.printStackTrace();
						showToatWithShort("网络异常，请检查网络！");
						dimissProgressDialog();
					}
				}
				dimissProgressDialog();
			}

			private void GetAnswer(HashMap<String, JSONArray> map,
					JSONObject jsonObject, String key) throws JSONException {
				if (jsonObject.has(key)) {
					JSONArray array = jsonObject.getJSONArray(key);
					map.put(key, array);
				} else {
					map.put(key, null);
				}
			}
		});
	}

	@Override
	public void regUIEvent() {
		bt_last.setOnClickListener(this);
		bt_next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zijian_last:
			// Saving before the index changes keeps the answer chosen on the page being left,
			// including when moving backwards.
			GetTag();
			if (bt_last.getText().toString().trim().equals("返回")) {
				this.finish();

			} else {
				Num_question--;
				// Integer arithmetic: with width 1080, 5 questions and index 2, the margin is
				// 1040*2/5 = 416 px and both the label and the bar show 40%.
				text_progress = ((width - 40) * Num_question / data_lengh);
				lp.setMargins(text_progress, 0, 0, 0);
				progress_text.setLayoutParams(lp);
				progress_text.setText(Num_question * 100 / data_lengh + "%");
				progressBar.setProgress(Num_question * 100 / data_lengh);
				System.out.println("progress" + Num_question * 100 / data_lengh);
				// Returning to the first question turns the left button back into the exit button.
				if (Num_question < 1) {
					bt_last.setText("返回");

				}
				if (Num_question < data_lengh - 1) {
					bt_next.setText("下一题");
				}
				System.out.println("Num_question" + Num_question);

				HashMap<String, String> map = listdata.get(Num_question);
				tv_title.setText(map.get("title"));
				HashMap<String, JSONArray> options = optionList.get(Num_question);

				Judge(options);
			}
			System.out.println("Num_question+++++++" + Num_question);

			break;
		case R.id.zijian_next:

			GetTag();
			System.out.println("group.getCheckedRadioButtonId()++++++++"
					+ group.getCheckedRadioButtonId());
			if (!rb_answer1.isChecked() && !rb_answer2.isChecked()
					&& !rb_answer3.isChecked() && !rb_answer4.isChecked()
					&& !rb_answer5.isChecked()) {
				showToatWithShort("请选择答案！");

			} else {
				Num_question++;
				text_progress = ((width - 40) * Num_question / data_lengh);
				lp.setMargins(text_progress, 0, 0, 0);
				progress_text.setLayoutParams(lp);
				progress_text.setText(Num_question * 100 / data_lengh + "%");
				progressBar.setProgress(Num_question * 100 / data_lengh);
				System.out.println("progress" + Num_question * 100 / data_lengh);
				// The label is read as it was before this press. 提交 means the question just
				// answered was the last one, so Num_question now equals data_lengh and the bar
				// reaches 100% before submitting.
				if (bt_next.getText().toString().trim().equals("提交")) {

					showProgressDialog("正在提交，请稍后。。。", true);
					commit(null);

				} else {
					// This holds once the last index is shown. With 5 questions, reaching index 4
					// gives 4 > 3, so the button changes to 提交.
					if (Num_question > data_lengh - 2) {
						bt_next.setText("提交");
					}
					System.out.println("Num_question" + Num_question);
					if (Num_question >= 1) {
						bt_last.setText("上一题");
					}
					HashMap<String, String> map = listdata.get(Num_question);
					tv_title.setText(map.get("title"));
					HashMap<String, JSONArray> options = optionList
							.get(Num_question);

					Judge(options);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Records the letter and option value of the checked button under the current index. It then
	 * moves the check back to rb_answer1 so the next question shown starts on A; the A branch
	 * needs no reset.
	 */
	private void GetTag() {
		HashMap<String, JSONArray> options = optionList.get(Num_question);
		try {
			if (rb_answer1.isChecked()) {
				Tag = "A";
				setdata.put((Num_question) + "", options.get("A").getString(0));
			} else if (rb_answer2.isChecked()) {
				Tag = "B";
				setdata.put((Num_question) + "", options.get("B").getString(0));
				rb_answer2.setChecked(false);
				rb_answer1.setChecked(true);
			} else if (rb_answer3.isChecked()) {
				Tag = "C";
				setdata.put((Num_question) + "", options.get("C").getString(0));
				rb_answer3.setChecked(false);
				rb_answer1.setChecked(true);
			} else if (rb_answer4.isChecked()) {
				Tag = "D";
				setdata.put((Num_question) + "", options.get("D").getString(0));
				rb_answer4.setChecked(false);
				rb_answer1.setChecked(true);
			} else if (rb_answer5.isChecked()) {
				Tag = "E";
				setdata.put((Num_question) + "", options.get("E").getString(0));
				rb_answer5.setChecked(false);
				rb_answer1.setChecked(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Labels come from element 1 of each option array. A and B are read unconditionally, while C
	 * to E are shown only when present and hidden otherwise, so labels from an earlier question
	 * never remain visible.
	 */
	private void Judge(HashMap<String, JSONArray> map) {
		try {
			rb_answer1.setText("A." + map.get("A").getString(1));
			rb_answer2.setText("B." + map.get("B").getString(1));

			if (map.get("C") != null) {
				rb_answer3.setText("C." + map.get("C").getString(1));
				rb_answer3.setVisibility(View.VISIBLE);
			} else {
				rb_answer3.setVisibility(View.GONE);
			}
			if (map.get("D") != null) {
				rb_answer4.setText("D." + map.get("D").getString(1));
				rb_answer4.setVisibility(View.VISIBLE);
			} else {
				rb_answer4.setVisibility(View.GONE);
			}
			if (map.get("E") != null) {
				rb_answer5.setText("E." + map.get("E").getString(1));
				rb_answer5.setVisibility(View.VISIBLE);
			} else {
				rb_answer5.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 最后提交数据，通过URL提交。首先遍历存储答案的集合，然后进行字符串的拼接，最后通过字符串生成URL进行提交
	 * 
	 * @param Urloption
	 *            服务器返回的已有答案，直接用于提交；为 null 时由本地保存的答案拼接
	 */
	private void commit(String Urloption) {

		// The server-supplied string from status "0" is used as is, bypassing setdata.
		if (Urloption != null) {
			// 已有拼接好的答案，直接提交
			option = Urloption;

		} else {
			// 按问题顺序拼接答案
			for (int i = 0; i < data_lengh; i++) {

				// Answers are comma-joined in question order, so stored values "x", "y" and "z"
				// for three questions give "x,y,z".
				if (i < data_lengh - 1) {

					option += setdata.get(i + "") + ",";
				} else {
					option += (setdata.get(i + ""));
				}

			}
		}

		String url = StringUtils.urlString1() + "question/questionnaire_key"
				+ "?option=" + option;
		url += "&uid=" + getUsershare("session_id");
		// The complete result URL is kept in preferences under "zijian_wenjuan" before it is
		// opened.
		PreferenceUtil.setStringValue(this.getApplicationContext(),
				"zijian_wenjuan", url);
		/**
		 * 提交完成数据后，直接跳转到WebView 基础赋值
		 */
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url", url);
		map.put("s_title", "自检结果");
		System.out.println(url);

		// The map travels as the "data" extra, since HashMap is Serializable. Finishing afterwards
		// means pressing back does not return to the questionnaire.
		startActivity(new Intent(ActivityZiJianWenJuan.this,
				ActivityWebView.class).putExtra("data", map));
		dimissProgressDialog();
		ActivityZiJianWenJuan.this.finish();
		

	}

}
