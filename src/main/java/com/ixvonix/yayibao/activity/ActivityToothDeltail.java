/*
 * Shows the two symptom lists received from ActivityTooth, dan and suan, each in its own ListView,
 * and opens a web page for a tapped symptom. initUI unpacks the serialized map from the "info"
 * extra and hides the section of any list that is empty. regUIEvent then binds each list to an
 * adapter, so it depends on initUI having set both lists. A tap appends the item's id to the base
 * URL and passes the result, together with a title, to ActivityWebView.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.adapter.ToothInfoDelAdapter;
import com.valdalio.test.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/** 单牙详细显示
 * 
 *
 */
public class ActivityToothDeltail extends BaseActivity{
	private ListView listView1,listView2;
	HashMap<String, ArrayList<HashMap<String, String>>> dataHashMap = new HashMap<String, ArrayList<HashMap<String, String>>>();
	private ArrayList<HashMap<String, String>> danList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> suanList = new ArrayList<HashMap<String, String>>();
	/**
	 * This is the base URL ending in "id="; for example, an item with id 12 opens
	 * …symptom_one?id=12.
	 */
	private String url = StringUtils.urlString1()+"question/symptom_one?id=";
	@Override
	public void undateUI(Message msg)
	{

	}

	@Override
	public void initUI()
	{
		setContentView(R.layout.activity_tooth_detail);
		setTitle("牙齿详情"); //标题

		// The extra is expected to hold both the "dan" and "suan" keys; if the extra or either key
		// is missing, the list stays null and the size checks below throw.
		dataHashMap = (HashMap<String, ArrayList<HashMap<String, String>>>) getIntent().getSerializableExtra("info");
		danList = dataHashMap.get("dan");
		suanList = dataHashMap.get("suan");

		listView1 = (ListView) findViewById(R.id.tooth_detail_only);
		listView2 = (ListView) findViewById(R.id.tooth_detail_double);
		if (danList.size() < 1)
		{
			aq.id(R.id.tooth_info_dan).getView().setVisibility(View.GONE);
		}
		if (suanList.size() < 1)
		{
			aq.id(R.id.tooth_info_quan).getView().setVisibility(View.GONE);
		}
	}

	@Override
	public void regUIEvent()
	{
		ToothInfoDelAdapter adapter1 = new ToothInfoDelAdapter(danList, getApplicationContext());
		listView1.setAdapter(adapter1);

		ToothInfoDelAdapter adapter2 = new ToothInfoDelAdapter(suanList, getApplicationContext());
		listView2.setAdapter(adapter2);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// position indexes danList directly because adapter1 was built from the same list
				// object.
				String itemUrl = url + danList.get(position).get("id");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", itemUrl);
				map.put("title", "单牙症状");
				// Only the url and title keys are sent, so ActivityWebView finds no s_title and
				// uses title alone for the page title.
				startActivity(new Intent(getApplicationContext(), ActivityWebView.class).putExtra("data", map));
			}
		});

		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				String itemUrl = url + suanList.get(position).get("id");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("url", itemUrl);
				map.put("title", "全牙症状");
				startActivity(new Intent(getApplicationContext(), ActivityWebView.class).putExtra("data", map));
			}
		});
	}

	public void ask(View v)
	{
	   startActivity(new Intent(getApplicationContext(), ActivityWenWen.class));
	}
}
