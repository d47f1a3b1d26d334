/*
 * Shows a list in which each freshly inflated row holds a nickname and a rounded picture taken
 * from one map of strings.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.view.RoundAngleImageView;
import com.androidquery.AQuery;
import com.valdalio.test.utils.ImageUtil;
import com.valdalio.test.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DocListAdapter extends BaseAdapter{
	private ArrayList<HashMap<String, String>> ListData = new ArrayList<HashMap<String, String>>();
	private Context context;
	AQuery aq = new AQuery(context);
	public DocListAdapter(Context context, ArrayList<HashMap<String, String>> ListData){
		this.context=context;
		this.ListData=ListData;
	}
	
	@Override
	public int getCount() {
		// ListData must not be null; the constructor replaces the empty default list with the
		// caller's.
		return ListData.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v= LayoutInflater.from(context).inflate(R.layout.activity_doc_listitem, null);
		TextView doc_name= (TextView) v.findViewById(R.id.doc_name);
		RoundAngleImageView doc_image=(RoundAngleImageView) v.findViewById(R.id.doc_image);
		HashMap<String, String> map=ListData.get(position);
		doc_name.setText(map.get("nickname"));
		// The map holds only the tail of the address; the full one is StringUtils.ImageURL()
		// followed by the map's image value.
		ImageUtil.loadImageByURL(StringUtils.ImageURL()+map.get("image"), doc_image, R.drawable.loading,
				R.drawable.loading, 300, 400, context);
		return v;
	}
	
}
