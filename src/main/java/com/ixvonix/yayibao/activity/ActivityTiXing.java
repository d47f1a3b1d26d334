/*
 * Reminder settings screen with four toggle buttons, each tied to a row made of a number badge and
 * an event text. A tap flips the button between 关 and 开 and swaps its drawable and padding. SetOn
 * and SetOff also store the row's badge drawable, text colour and tag in fields, which toggleclick
 * then passes to SetBackground, so each SetOn or SetOff call must come before its SetBackground
 * call. The first toggle switches all four rows at once, and regUIEvent must run before any tap
 * because it fills the button arrays.
 */
package com.ixvonix.yayibao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvonix.yayibao.R;

/** 刷牙提醒
*
*/
public class ActivityTiXing  extends BaseActivity
{
	/**
	 * 全局 上下文
	 */
	private Context context = this;  
    
	/**
	 * 控件
	 */
	private Button button,btn1,btn2,btn3,btn4;
	/**
	 * 按钮控件集合
	 */
	private int[] buttonid = {R.id.tixing_plan_togglebutton1,R.id.tixing_plan_togglebutton2,
							R.id.tixing_plan_togglebutton3,R.id.tixing_plan_togglebutton4};
		
	/**
	 * 背景数字编号集合
	 */
	private int[] textnumid = {R.id.tixing_num1,R.id.tixing_num2,R.id.tixing_num3,R.id.tixing_num4};
	
	/**
	 * 显示文字集合
	 */
	private int[] textevent = {R.id.tixing_event1,R.id.tixing_event2,R.id.tixing_event3,R.id.tixing_event4};
		
	/**
	 * 显示背景 编号
	 */
	private int textnum;
	
	/**
	 * 显示文字颜色
	 */
	private int textColor;
	
	/**
	 * 定义标记
	 */
	private int Tag;
	
	/**
	 * 定义标记集合
	 */
	private int[] Flag = {1,0,1,0,0,1};
	
	/**
	 * 定义button数组
	 */
	private View[] view = new View[]{btn1,btn2,btn3,btn4};
	/**
	 * Both arrays start out holding nulls and regUIEvent fills them from buttonid in order, so
	 * index i in view, buttons, buttonid, textnumid and textevent all refer to the same row.
	 */
	private Button[] buttons = new Button[]{btn1,btn2,btn3,btn4};
	
	private TextView textView;
	
	@Override
	public void undateUI(Message msg) 
	{

	}
	
	@Override
	public void initUI() 
	{
		setContentView(R.layout.activity_tixing);
		setTitle("提醒设置"); //标题
	}

	
	@Override
	public void regUIEvent() 
	{
		//初始化控件操作
		for (int i = 0; i < view.length; i++) 
		{
			view[i] = (Button) findViewById(buttonid[i]);
			buttons[i]= (Button) findViewById(buttonid[i]);
		}	
		textView = (TextView) findViewById(R.id.tixing_event1);
	}
	
	
	public void toggleclick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.tixing_perfect_plan_ok: //点击 开启 btn
			break;
		case R.id.zhuli_method:
			//跳转到首页
			startActivity(new Intent(context,ActivityShouYe.class));
			break;
		default:  //刷牙提醒点击事件
			button = (Button) findViewById(v.getId());
			// The state is read from the label text: 关 means the button is off, so this tap turns
			// it on, and any other text turns it off.
			if (button.getText().equals("关")) // 判断按钮状态
			{	
				// The first toggle acts as a master switch: tapping it while it reads 关 sets all
				// four rows to 开, with green badges and black event text.
				if (v.getId() == buttonid[0])
				{	
					textView.setText("打开全部");
					for (int i = 0; i < view.length; i++) { //遍历所有控件并处理				
						SetOn(buttons[i]);
						//背景操作
						SetBackground(view[i], textnum, textColor, Tag);
					}
				}else
				{
					SetOn(button);
					//背景操作
					SetBackground(v, textnum, textColor, Tag);
				}
			}else 
			{
				if (v.getId() == buttonid[0]) 
				{
					textView.setText("关闭全部");
					for (int i = 0; i < view.length; i++) { //遍历所有控件并处理	
						SetOff(buttons[i]);
						//背景操作
						SetBackground(view[i], textnum, textColor, Tag);
					}					
				}else 
				{
					SetOff(button);
					//背景操作
					SetBackground(v, textnum, textColor, Tag);
				}
			}	
			break;
		}		
	}
	
	/**
	 * button  关
	 */
	private void SetOff(Button v)
	{
		v.setBackgroundResource(R.drawable.toggle_off);
		v.setPadding(23, 0, 0, 0);
		v.setText("关");
		textnum = R.drawable.num_background_gray;
		textColor = Color.GRAY;
		Tag = 0;
	}
	
	/**
	 * button 开
	 */
	private void SetOn(Button v)
	{
		v.setBackgroundResource(R.drawable.toggle_on);
		v.setPadding(0, 0, 23, 0);
		v.setText("开");
		textnum = R.drawable.num_background_green;
		textColor = Color.BLACK;
		Tag = 1;
	}
	
	/**
	 * 背景操作
	 * @param v 控件 view 
	 * @param textnum 按钮状态 on/off 背景
	 * @param textColor 按钮状态 文字颜色
	 * @param Tag 按钮状态 值
	 */
	private void SetBackground(View v,int textnum,int textColor,int Tag)
	{
		// The row is found by matching the view's id against the four toggle ids, and a view that
		// matches none of them changes nothing.
		for (int i = 0; i < buttonid.length; i++) 
		{
			if (v.getId() == buttonid[i] ) 
			{
				// Flag[i] records the row's state, 1 for on and 0 for off; only indexes 0–3 are
				// ever written because buttonid has four entries.
				Flag[i] = Tag;
				TextView textView = (TextView) findViewById(textnumid[i]);
				textView.setBackgroundResource(textnum);
				TextView textView1 = (TextView) findViewById(textevent[i]);
				textView1.setTextColor(textColor);
			}
		}	
	}
}
