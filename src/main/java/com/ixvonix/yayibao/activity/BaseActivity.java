/*
 * Supplies the shared groundwork for the app's screens: onCreate registers the activity with
 * AppManager, builds the handler, AQuery helper and progress dialog, then calls the subclass's
 * initUI and regUIEvent in that order. Background work reports back by sending messages to the
 * handler, which forwards them to undateUI only while the activity can still be reached. The rest
 * are convenience wrappers: typed findViewById casts, visibility and enable toggles that ignore
 * null views, one reused toast, SharedPreferences helpers keyed by file name, and JPush resume and
 * pause hooks.
 */
package com.ixvonix.yayibao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.androidquery.AQuery;
import com.gdswww.library.activity.AppManager;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends Activity {

	public LayoutInflater inflater;
	public Context context;
	public Resources res;
	public AQuery aq;
	public MyHandler handler;
	public Message msg;
	public AppProgressDialog pd;
	private String TAG;
	private SharedPreferences shared;

	private Toast toast;

	/**
	 * 显示进度对话框
	 * @param message
	 * @param isCancelable
	 *
	 */
	 public void showProgressDialog(String message,boolean isCancelable) {
	 // onCreate already creates pd, so the outside-touch and centre-gravity settings below run
	 // only when pd has been set to null since then.
	 if (pd == null) {
		 pd= new AppProgressDialog(this);
	 pd.setCanceledOnTouchOutside(false);
	 pd.getWindow().setGravity(Gravity.CENTER);
	 }
	  // Cancelable and message are reapplied on every call, so one dialog instance serves every
	  // caller.
	  pd.setCancelable(isCancelable);
	 this.pd.setMessage(message);
	 this.pd.show();
	 
	 }

	 /**
	  * 取消进度对话框
	  *
	  */
	 public void dimissProgressDialog() {
	 if (this.pd != null && this.pd.isShowing()) {
	 this.pd.dismiss();
	 }
	 }

	 
	  /**
	   * Overloads rather than overrides the no-argument Activity.getIntent(), so getIntent() still
	   * returns the launching intent.
	   */
	  public Intent getIntent(Class<?> clazz) {
	  return new Intent(this.getApplicationContext(), clazz);
	  }
	  
	  public String getUsershare(String key){
		    shared = this.getSharedPreferences("UserInfo",
			Context.MODE_PRIVATE);
			// Returns an empty string when the key is absent; the preferences file is reopened on
			// every call.
			return shared.getString(key, "");
		}
	 
	 /**
	 * 设置标题
	 * 
	 * @param title
	 */
	 public void setTitle(String title) {
	 // For String arguments this overload is chosen over Activity.setTitle, and it writes to the
	 // tv_title view in the layout instead of the window title.
	 this.aq.id(R.id.tv_title).text(title);
	 }

	 /**
	 * 取消对话框
	 * 
	 * 
	 */
	 public void cancelProgressDialog() {
	 if (this.pd != null && this.pd.isShowing()) {
	 // Unlike dimissProgressDialog, cancel() also fires the dialog's cancel listener, if one is
	 // set.
	 this.pd.cancel();
	 }
	 }

	public abstract void initUI();

	public abstract void regUIEvent();

	public abstract void undateUI(Message msg);

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * in memory.
	 */
	static class MyHandler extends Handler {
		WeakReference<BaseActivity> mActivity;

		MyHandler(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A message still queued when the activity has been collected finds no one to update.
			BaseActivity activity = mActivity.get();
			if (activity != null) {
				activity.undateUI(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = this.getClass().getName();
	    AppManager.getAppManager().addActivity(this);
		handler = new MyHandler(this);
		msg = handler.obtainMessage();
		aq = new AQuery(this);
		pd= new AppProgressDialog(this);
		res = this.getResources();
		
		// context holds the application context, not the activity, so it cannot be used where an
		// activity context is required, such as showing dialogs.
		context = this.getApplicationContext();
		inflater=getLayoutInflater();
		// initUI and regUIEvent run last, after aq, handler, msg, pd and inflater exist, so
		// subclasses can use them there; initUI runs first, so views are found before listeners
		// are attached.
		initUI();
		regUIEvent();
	}

	public void printError(String Message) {
		if (Message != null) {
			Log.e(TAG, Message);
		}
	}

	public String getResStr(int id) {
		String str = "";
		try {
			// A missing id yields an empty string and a stack trace instead of an exception.
			str = getResources().getString(id);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return str;
	}

	public void back(View view) {
		this.finish();
	}
	
	public ExpandableListView getExpandableListView(int id){
		return (ExpandableListView) findViewById(id);
	}
	public TextView getTextView(int id) {
		return (TextView) findViewById(id);
	}

	public RadioButton getRadioButton(int id) {
		return (RadioButton) findViewById(id);
	}
	
	public RadioGroup getRadioGroup(int id) {
		return (RadioGroup) findViewById(id);
	}

	public EditText getEditText(int id) {
		return (EditText) findViewById(id);
	}

	public Button getButton(int id) {
		return (Button) findViewById(id);
	}

	public WebView getWebView(int id) {
		return (WebView) findViewById(id);
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(getApplicationContext(), cls));
	}

	public ImageButton getImageButton(int id) {
		return (ImageButton) findViewById(id);
	}

	public ImageView getImageView(int id) {
		return (ImageView) findViewById(id);
	}

	public ListView getListView(int id) {
		return (ListView) findViewById(id);
	}

	public ViewPager getViewPager(int id) {
		return (ViewPager) findViewById(id);
	}

	public LinearLayout getLinearLayout(int id) {
		return (LinearLayout) findViewById(id);
	}
	
	public RelativeLayout getRelativeLayout(int id) {
		return (RelativeLayout) findViewById(id);
	}

	public String getEditTextString(EditText e) {
		// A null field reads as an empty string; leading and trailing whitespace is trimmed.
		return e == null ? "" : e.getText().toString().trim();
	}

	public void hideView(View v) {
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}
	/**
	 * 隐藏控件有空白 
	 * */
	public void hideViewHasSpace(View v){
		if(v!=null){
			v.setVisibility(View.INVISIBLE);	
		}
		
	}
	/**
	 * 显示控件 
	 * */
	public void showView(View v){
		if(v!=null){
			v.setVisibility(View.VISIBLE);	
		}
		
	}
/*	启用和禁用*/
	public void enableView(View v){
		if(v!=null){
			v.setEnabled(true);	
		}
		
	}
	public void disableView(View v){
		if(v!=null){
			v.setEnabled(false);
		}
	}
	public void showToatWithShort(String s) {
		// One toast is reused so a new message replaces the one on screen; its duration is fixed
		// when it is first made, so whichever of the two show methods runs first sets the duration
		// for both.
		if (toast == null) {
			toast = Toast.makeText(this.getApplicationContext(), "",
					Toast.LENGTH_SHORT);
		}
		toast.setText(s);
		toast.show();
	}

	public void showToatWithLong(String s) {
		if (toast == null) {
			toast = Toast.makeText(this.getApplicationContext(), "",
					Toast.LENGTH_LONG);
		}
		toast.setText(s);
		toast.show();
	}

	/**
	 * True for a null field or one holding only whitespace, since getEditTextString trims.
	 */
	public boolean checkEditContentIsNull(EditText et) {
		if (et == null) {
			return true;
		} else {
			String str = this.getEditTextString(et);
			if (str.equals("")) {
				return true;
			}
			return false;
		}
	}
	
	public void spf_Clear(String spf_name){//清空所有键值 
		SharedPreferences settings= getSharedPreferences(spf_name, MODE_PRIVATE);   
			SharedPreferences.Editor editor=settings.edit();   
			editor.clear();   
			// commit() writes synchronously, so the cleared file is on disk when this returns.
			editor.commit();     	
	}
	public void spf_Save(String spf_name,String spf_key,String spf_value){	
		SharedPreferences prference = getSharedPreferences(spf_name, Context.MODE_PRIVATE);
		prference.edit().putString(spf_key, spf_value).commit();
	}
	public void spf_Save(String spf_name,String spf_key,int spf_value){	
		SharedPreferences prference = getSharedPreferences(spf_name, Context.MODE_PRIVATE);
		prference.edit().putInt(spf_key, spf_value).commit();
	}
	
	public String spf_Get(String spf_name,String spf_key){
		
	 SharedPreferences prference=getSharedPreferences(spf_name,MODE_PRIVATE);  
		// Missing keys read as the string "0", unlike getUsershare, which returns an empty string.
		return  prference.getString(spf_key, "0");
		
	}
	public int spf_Getint(String spf_name,String spf_key){
		SharedPreferences prference=getSharedPreferences(spf_name,MODE_PRIVATE);
		return prference.getInt(spf_key, 0);
		
	}
	public String spf_Del(String spf_name,String spf_key){
		SharedPreferences prference=getSharedPreferences(spf_name,MODE_PRIVATE); 		
		prference.edit().remove(spf_key).commit();
		// Always returns null, so callers get nothing from the result.
		return null;
		
	}
	@Override
	protected void onResume() {
		// JPush is told of resume and pause on the application context before the superclass runs.
		JPushInterface.onResume(getApplicationContext());
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(getApplicationContext());
		super.onPause();
	}

    /** 
     * 
     * @return 当前应用的版本号 
     */  
    public int getVersion(final Context context) {  
        try {  
            PackageInfo info = context.getPackageManager().getPackageInfo(  
                    context.getPackageName(), 0);  
            return info.versionCode;  
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        // Falls back to version code 1 when the package lookup fails.
        return 1;  
    } 

}
