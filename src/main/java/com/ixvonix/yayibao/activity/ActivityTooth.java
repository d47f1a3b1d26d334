/*
 * Shows the info list for one tooth region and, when an item is tapped, fetches the symptom lists
 * from the server and opens the detail screen with them. initUI sets the layout and a default
 * string array, then GetIteminfo reads the numeric Tag extra to choose the region's array, its
 * image and the adult/child type Flags. regUIEvent builds the adapter from info, so it relies on
 * initUI having run first. LoadData sends Flags as the request type, parses the dan and suan
 * arrays into lists of maps, and passes both lists to ActivityToothDeltail in one intent extra.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.ToothInfoAdapter;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.valdalio.test.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 牙齿详细显示
 * 
 *
 */
public class ActivityTooth extends BaseActivity
{
	/**
	 * 控件
	 */
	private ImageView tooth_info; //牙齿信息
	private ListView listView; // ListView
	/**
	 * 自定义listView 牙齿信息Adapter
	 */
	private ToothInfoAdapter adapter;
	
	/**
	 * 获取数组信息
	 */
	private String[] info;
	
	/**
	 * Tag 值
	 */
	private String Tag = null;
	
	/**
	 * 成人 或 儿童
	 */
	private String Flags = "1";
	
	@Override
	public void undateUI(Message msg)
	{
		
	}

	@Override
	public void initUI() 
	{
		setContentView(R.layout.activity_adult_maxillary_left);
		setTitle("牙齿信息"); //标题
		listView = (ListView) findViewById(R.id.tooth_info_listview);
		tooth_info = (ImageView) findViewById(R.id.tooth_info_img);
		// This is the default array for region 1; GetIteminfo replaces it for the region named by
		// Tag and keeps it when Tag falls outside 1–8.
		info = getResources().getStringArray(R.array.adult_maxillary_left);
		GetIteminfo(); //数据赋值
	}

	/**
	 * 根据不同的Tag 给listview 加载相应的数据
	 * 
	 */
	private void GetIteminfo() 
	{
		Tag = getIntent().getStringExtra("Tag");
		// Integer.valueOf throws NumberFormatException if the Tag extra is absent or not numeric.
		// Values 1–4 are adult regions with Flags "1" and 5–8 are child regions with Flags "0";
		// for example, Tag "6" loads the child upper-right array and image.
		switch (Integer.valueOf(Tag)) 
		{
		case 1://成人 上牙 左侧				
			Flags = "1";
			info = getResources().getStringArray(R.array.adult_maxillary_left);
			tooth_info.setImageResource(R.drawable.adult_maxillary_left);
			break;
		case 2://成人 上牙 右侧	
			Flags = "1";
			info = getResources().getStringArray(R.array.adult_maxillary_right);
			tooth_info.setImageResource(R.drawable.adult_maxillary_right);
			break;
		case 3://成人 下牙 左侧	
			Flags = "1";
			info = getResources().getStringArray(R.array.adult_minillary_left);
			tooth_info.setImageResource(R.drawable.adult_mandible_left);
			break;
	case 4://成人 下牙 右侧
		Flags = "1";
		info = getResources().getStringArray(R.array.adult_minillary_right);
		tooth_info.setImageResource(R.drawable.adult_mandible_right);
		break;
	case 5://幼儿 上牙 左侧	
		Flags = "0";
			info = getResources().getStringArray(R.array.child_maxillary_left);
			tooth_info.setImageResource(R.drawable.child_maxillary_left);
			break;
	case 6://幼儿 上牙 右侧
		Flags = "0";
		info = getResources().getStringArray(R.array.child_maxillary_right);
		tooth_info.setImageResource(R.drawable.child_maxillary_right);
		break;
	case 7://幼儿 下牙 左侧
		Flags = "0";
		info = getResources().getStringArray(R.array.child_minillary_left);
		tooth_info.setImageResource(R.drawable.child_mandible_left);
		break;
	case 8://幼儿 下牙 右侧
		Flags = "0";
		info = getResources().getStringArray(R.array.child_minillary_right);
		tooth_info.setImageResource(R.drawable.child_mandible_right);
		break;
		default:
			break;
		}
	}

	@Override
	public void regUIEvent() 
	{
		adapter = new ToothInfoAdapter(ActivityTooth.this, info); //listview 数据处理
		listView.setAdapter(adapter);
		
		/**
		 * 点击事件
		 * 跳转到 牙齿 详细 信息 界面
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// The tapped position is not used, so every item fetches the same symptom lists
				// for the current type.
				LoadData(); //获取数据
			}			
		});
	}
	
	/**
	 * Both lists are cleared at the start of each non-null response, so a repeated tap replaces
	 * their contents rather than appending to them.
	 */
	private ArrayList<HashMap<String, String>> danList = new ArrayList<HashMap<String,String>>(); // 牙齿单特征
	private ArrayList<HashMap<String, String>> suanList = new ArrayList<HashMap<String,String>>(); // 牙齿全特征
	private void LoadData()
	{
		// The dialog is dismissed at the top of the callback, before the response is examined, so
		// a null or failed response also closes it.
		showProgressDialog("正在获取详细信息", false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", Flags);
		String url = StringUtils.urlString1()+"question/symptom_list?type="+Flags;
		System.out.println("url"+url);
		aq.ajax(url, params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							System.out.println(String.valueOf(json));
							dimissProgressDialog();
							if (json != null) {
								danList.clear();
								suanList.clear();
								// A status of "1" means success; any other status shows the
								// server's info string as a toast and opens nothing.
								if (json.getString("status").trim()
										.equals("1")) {
									JSONObject data = json
											.getJSONObject("info");
									if (data.has("dan")) {
										HashMap<String, String> map = null;
										JSONArray array = data
												.getJSONArray("dan");
										// Each element becomes a map with its type, id, symptom
										// and name. getString throws if any of these keys is
										// missing, and the catch below swallows that, leaving the
										// entries already added and opening no screen.
										for (int i = 0; i < array.length(); i++) {
											map = new HashMap<String, String>();
											JSONObject object = array
													.getJSONObject(i);
											
											map.put("type", object.getString("type"));
											map.put("id", object.getString("id"));
											map.put("symptom", object.getString("symptom"));
											map.put("name", object.getString("name"));
											danList.add(map);
										}
									}
									if (data.has("suan")) {
										HashMap<String, String> map = null;
										JSONArray array = data
												.getJSONArray("suan");
										for (int i = 0; i < array.length(); i++) {
											map = new HashMap<String, String>();
											JSONObject object = array
													.getJSONObject(i);
											map.put("type", object.getString("type"));
											map.put("id", object.getString("id"));
											map.put("symptom", object.getString("symptom"));
											map.put("name", object.getString("name"));
											suanList.add(map);
										}
									}
									// HashMap and ArrayList are Serializable, so the whole nested
									// structure can travel as one intent extra;
									// ActivityToothDeltail reads it back under "info".
									HashMap<String, ArrayList<HashMap<String, String>>> dataHashMap = new HashMap<String, ArrayList<HashMap<String, String>>>();
									dataHashMap.put("dan", danList);
									dataHashMap.put("suan", suanList);
									startActivity(new Intent(
											getApplicationContext(),
											ActivityToothDeltail.class)
											.putExtra("info", dataHashMap));
								} else {
									Toast.makeText(getApplicationContext(),
											json.getString("info"), Toast.LENGTH_SHORT).show();
									System.out.println("json" + json);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
