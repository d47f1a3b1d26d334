/*
 * Tooth chart screen: four region views open ActivityTooth with a Tag string naming the region,
 * and a switch button flips between the adult and child charts. Flag holds the current mode and
 * shifts the Tag by four for children; for example, region 2 sends "2" in adult mode and "6" in
 * child mode, matching ActivityTooth's cases.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.ixvonix.yayibao.R;

/**牙齿信息
 * 牙齿信息显示
 */
public class ActivityToothInfo extends BaseActivity
{
	/**
	 * 控件获取
	 */
	private ImageView bag_Img;
	private ImageView tooth_Img;
	
	/**
	 * 成人/儿童标志
	 */
	private boolean Flag = true;
	
	/**
	 * 标记值
	 */
	private String Tag = "";
	@Override
	public void undateUI(Message msg) 
	{

		
	}

	@Override
	public void initUI() 
	{
		setContentView(R.layout.activity_tooth_info);
		tooth_Img = (ImageView) findViewById(R.id.tooth_btn);
		bag_Img = (ImageView) findViewById(R.id.tooth_bag);
		
		
	}

	@Override
	public void regUIEvent() 
	{

	}

	/**
	 * Each region case sets the Tag field before calling startactivity, which reads that field
	 * when it builds the intent.
	 */
	public void toothclick(View v)
	{
		System.out.println(v.getId());
		switch (v.getId()) 
		{
		case R.id.tooth_view1:
			if (Flag) 
			{
				Tag = "1";
				startactivity();
			}else
			{
				Tag = "5";
				startactivity();
			}
			break;
		case R.id.tooth_view2:
			if (Flag) 
			{
				Tag = "2";
				startactivity();
			}else
			{
				Tag = "6";
				startactivity();
			}
			break;
		case R.id.tooth_view3:
			if (Flag) 
			{
				Tag = "3";
				startactivity();
			}else
			{
				Tag = "7";
				startactivity();
			}
			break;
		case R.id.tooth_view4:
			if (Flag) 
			{
				Tag = "4";
				startactivity();
			}else
			{
				Tag = "8";
				startactivity();
			}
			break;
		case R.id.tooth_btn://牙齿切换事件
			if (Flag) 
			{
				// Switching replaces both images and toggles Flag, so later region taps send the
				// Tag values for the other mode.
				bag_Img.setBackgroundResource(R.drawable.tooth_info_child);
				tooth_Img.setBackgroundResource(R.drawable.tooth_child);
				Flag = false;
			}else
			{
				bag_Img.setBackgroundResource(R.drawable.tooth_info);
				tooth_Img.setBackgroundResource(R.drawable.tooth_adult1);
				
				Flag = true;
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 启动切换下一个窗口
	 */
	private void startactivity()
	{
		startActivity(new Intent(ActivityToothInfo.this, ActivityTooth.class).putExtra("Tag", Tag)); //进入牙齿详细信息
	}
}
