/*
 * Settings screen: each tap is routed by view id in setclick to another screen, to a timed
 * progress dialog, or to login or logout. Whether a stored uid is null or empty decides both the
 * button label and what that button does. For update and clear, a non-cancelable dialog is shown
 * and a message is posted 4000 ms later; handler then dismisses it and shows a toast. Logout
 * clears the UserInfo preferences, starts an asynchronous chat logout, then opens the home screen
 * and finishes.
 */
package com.ixvonix.yayibao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.view.AppProgressDialog;
import com.easemob.EMCallBack;
import com.easemob.chat.ApplicationContext;

/**
 * 设置
 */
public class ActivitySet extends BaseActivity {

    /**
     * Distinct message codes let handler tell which delayed task has ended.
     */
    private int UPDATE = 0x111;
    private int CLEAR = 0x112;

    private Button button;
    private SharedPreferences shared;

    @Override
    public void initUI() {
        setContentView(R.layout.activity_set);
        setTitle("更多");
        // Because the dialog is not cancelable, only handler closes it, once the delayed message
        // arrives.
        pd = new AppProgressDialog(this);
        pd.setCancelable(false);
        button = (Button) findViewById(R.id.set_outlogin);
    }

    @Override
    public void regUIEvent() {
        //退出登录
        if (getUsershare("uid") == null || getUsershare("uid").equals("")) {
            button.setText("登录");
        } else {
            button.setText("退出登录");
        }
    }

    public void setclick(View view) {
        // Ids not listed fall to default and do nothing.
        switch (view.getId()) {
            case R.id.set_yijiang://意见建议
                startActivity(new Intent(getApplicationContext(), ActivityYiJian.class));
                break;
            case R.id.set_fujin://附近活动

                //关闭原有的activity跳转到附近活动
                startActivity(new Intent(getApplicationContext(), ActivityNearHuoDonng.class));
                finish();

                break;
            case R.id.set_about://关于我们
                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
                break;
            case R.id.set_gengxin://版本

                pd.setMessage("正在更新，请稍后...");
                pd.show();
                // The dialog stays up for 4000 ms, until handler receives UPDATE.
                handler.sendEmptyMessageDelayed(UPDATE, 4000);
                break;
            case R.id.set_qingchu://清除
                pd.setMessage("正在清除缓存，请稍后...");
                pd.show();
                handler.sendEmptyMessageDelayed(CLEAR, 4000);
                break;
            case R.id.set_outlogin://退出登陆
                //判断用户如果是登陆状态才退出
                if (getUsershare("uid") == null || getUsershare("uid").equals("")) {
                    //跳转登录页面
                    startActivity(new Intent(getApplicationContext(), ActivityPhoneLogin.class));
                    finish();
                } else {
                    //清除旧的用户信息
                    spf_Clear("UserInfo");
                    //同时异步退出环信
                    ApplicationContext.getInstance().logout(new EMCallBack() {

                        @Override
                        public void onSuccess() {
                            showToatWithShort("聊天成功退出！");
                        }

                        @Override
                        public void onProgress(int arg0, String arg1) {

                        }

                        @Override
                        public void onError(int arg0, String arg1) {
                            showToatWithShort("聊天退出失败！");
                        }
                    });

                    //退出到首页
                    startActivity(new Intent(getApplicationContext(), ActivityShouYe.class));
                    finish();
                }
                break;
            default:
                break;
        }
    }


//更新检测

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Two separate checks; since UPDATE and CLEAR differ, a message matches at most one.
            if (msg.what == UPDATE) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "已是最新版本！", Toast.LENGTH_SHORT).show();

            }
            if (msg.what == CLEAR) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "清除完成！", Toast.LENGTH_SHORT).show();

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void undateUI(Message msg) {

    }
}
