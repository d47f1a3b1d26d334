/*
 * Returns the user's choice to the calling activity as a "Flag" extra: "1" for uploadimg_ok and
 * "0" for uploadimg_no.
 */
package com.ixvonix.yayibao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvonix.yayibao.R;

public class UpLoadImg extends Activity{
	
	private String Flag = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadimage);
	}

	public void upclick(View view){
		switch(view.getId()){
			case R.id.uploadimg_ok:
				Flag = "1";
				Intent intent=new Intent(UpLoadImg.this,ActivityMyInfo.class);
				intent.putExtra("Flag", Flag);
				// Both choices return RESULT_OK, so the caller must read Flag; leaving with Back
				// gives RESULT_CANCELED without it.
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.uploadimg_no:
				Flag = "0";
				Intent intent2=new Intent(UpLoadImg.this,ActivityMyInfo.class);
				intent2.putExtra("Flag", Flag);
				setResult(RESULT_OK, intent2);
				finish();
			break;
			default:break;
		}
	}
	
}
