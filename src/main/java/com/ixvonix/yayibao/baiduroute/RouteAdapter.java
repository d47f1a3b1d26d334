package com.ixvonix.yayibao.baiduroute;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvonix.yayibao.R;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep;
import com.baidu.mapapi.search.route.TransitRouteLine.TransitStep.TransitRouteStepType;

import java.util.List;

/**
 * Lists transit routes and labels each row with the bus and subway lines it uses.
 */
public class RouteAdapter extends BaseAdapter {

	private Context context;
	private List<TransitRouteLine> list;

	public RouteAdapter(Context context, List<TransitRouteLine> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the route, so callers read the route from their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String bus_info;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_route_info_item, null);
		TextView route_title = (TextView) view.findViewById(R.id.route_title);
		List<TransitStep> list_steps;// 该方案总步骤内容
		TransitStep step;// 某个步骤
		int times = 0;
		RouteLine line = list.get(position);
		list_steps = line.getAllStep();
		for (int j = 0; j < list_steps.size(); j++) {
			step = list_steps.get(j);

			if (step.getStepType() == TransitRouteStepType.BUSLINE) {
				times++;
				String title = step.getVehicleInfo().getTitle();
				System.out.println("公交路线名称" + position + title);

				// Bus and subway titles are joined in step order. For example, lines A then B give
				// "A     转     B". The first vehicle step of a route restarts the text.
				if (times > 1) {
					bus_info = bus_info + "     " + "转" + "     " + title;
				} else {
					bus_info = title;

				}
				if (bus_info != null) {
					route_title.setText(bus_info);
				}

			} else if (step.getStepType() == TransitRouteStepType.SUBWAY) {
				// A subway step is joined like a bus step, so bus A then subway B reads "A     转     B".
				String title = step.getVehicleInfo().getTitle();

				if (title != null) {
					times++;
					bus_info = times > 1 ? bus_info + "     " + "转" + "     " + title : title;
					route_title.setText(bus_info);
				}
			}
		}

		return view;
	}

}
