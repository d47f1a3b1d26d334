/*
 * A screen that lists public transit routes from a start coordinate to a hospital, using the Baidu
 * map route search. initUI reads the point map from the intent, shows the hospital name, shows a
 * progress dialog and starts the transit search. onGetTransitRouteResult closes the dialog and
 * then either shows a toast or fills the list with the route lines.
 */
package com.ixvonix.yayibao.baiduroute;

import android.os.Message;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.BaseActivity;

import java.util.HashMap;

/**
 * 到医院的公交路线：从point里的起点（当前位置）到终点（医院）搜索公交方案，用RouteAdapter列出
 */
public class RouteDemo extends BaseActivity implements OnGetRoutePlanResultListener {
	private RoutePlanSearch search;
	private ListView listView;

	@Override
	public void undateUI(Message msg) {
	}

	@Override
	public void initUI() {
		setContentView(R.layout.activity_route_demo);
		setTitle("公交路线");
		listView = getListView(R.id.route_listview);
		// The extra must carry hospitalname, start_lat, start_lng, end_lat, end_lng and
		// local_city. Coordinates are parsed as decimal text, so a missing or non-numeric value
		// throws before the search begins.
		HashMap<String, String> point = (HashMap<String, String>) getIntent().getSerializableExtra("point");
		getTextView(R.id.route_end).setText("终点：" + point.get("hospitalname"));
		search = RoutePlanSearch.newInstance();
		// The listener is registered before the search is sent so the result reaches this
		// activity.
		search.setOnGetRoutePlanResultListener(this);
		showProgressDialog("正在查找路线...", true);
		search.transitSearch(new TransitRoutePlanOption()
				.from(PlanNode.withLocation(new LatLng(Double.parseDouble(point.get("start_lat")),
						Double.parseDouble(point.get("start_lng")))))
				.city(point.get("local_city"))
				.to(PlanNode.withLocation(new LatLng(Double.parseDouble(point.get("end_lat")),
						Double.parseDouble(point.get("end_lng"))))));
	}

	@Override
	public void regUIEvent() {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
		dimissProgressDialog();
		// A null result, any error code and an empty route list all lead to the same not-found
		// message.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getRouteLines().isEmpty()) {
			showToatWithShort("抱歉，未找到结果");
			return;
		}
		listView.setAdapter(new RouteAdapter(this, result.getRouteLines()));
	}

	@Override
	protected void onDestroy() {
		// Releases the search object created in initUI.
		search.destroy();
		super.onDestroy();
	}
}
