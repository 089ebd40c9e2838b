/*
 * Shows the top-level user settings screen: back closes it, two rows open the user-info editor and
 * the system settings screen, and the logout row asks for confirmation. Confirming clears the
 * stored user-info preferences and the in-memory login user, then passes the device IMEI to
 * XmppManager and jumps to the main screen. Cancelling runs nothing.
 */
package com.ixberix.solralin.htyx.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralin.xutils.view.annotation.ViewInject;
import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.base.BaseApplication;
import com.ixberix.solralin.common.CommonData;
import com.ixberix.solralin.common.JumpTools;
import com.ixberix.solralin.push.manager.XmppManager;
import com.ixberix.solralin.tools.PhoneTools;
import com.ixberix.solralin.tools.UtilTools;
import com.ixberix.solralin.tools.ViewTools;
import com.ixberix.htyx.R;

public class UserSettingsActivity extends BaseActivity {
    @ViewInject(R.id.ivBack)
    private ImageView ivBack;
    @ViewInject(R.id.tvCenterHint)
    private TextView tvCenterHint;
    @ViewInject(R.id.rlEditUserInfo)
    private RelativeLayout rlEditUserInfo;
    @ViewInject(R.id.rlAppSettings)
    private RelativeLayout rlAppSettings;
    @ViewInject(R.id.rlLogout)
    private RelativeLayout rlLogout;
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The click listeners dereference the injected views, so those views must be bound by the
        // time super.onCreate returns.
        super.onCreate(savedInstanceState);
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                aContext.finish();
            }
        });
        rlEditUserInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpTools.JumpToUserInfo(aContext);
            }
        });
        rlAppSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpTools.JumpToUserSettingsSystem(aContext);
            }
        });
        rlLogout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userLogout();
            }
        });
    }

    @Override
    protected void initData() {
       
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_user_settings);
    }

    @Override
    protected void LoadData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void initViewVisible() {
        tvCenterHint.setText("设置");
    }
    /**
     * 退出账号
     */
    public void userLogout(){
        // The title is empty and only the confirm listener does any work. The cancel listener has
        // an empty body, so declining leaves the session untouched.
        ViewTools.showConfirm(aContext, "", "您确定退出登录吗？", "确定",
                "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清空个人信息
                        UtilTools.clearSharedPreferences(aContext,
                                CommonData.SP_USERINFO);
                        // Sets the in-memory login user to null right after the stored copy is
                        // cleared, so neither source still holds the old account when the main
                        // screen opens.
                        BaseApplication.setLoginUserBean(null);
                        notifyDataSetChanged();

                        // Runs only after the user data is cleared and before the jump, handing
                        // the device IMEI from PhoneTools to XmppManager.addXmmpTokenUser.
                        XmppManager.addXmmpTokenUser(aContext, PhoneTools.getPhoneInfo()
                                .getPhoneIMEI());
                        JumpTools.JumpToMain(aContext);
                    }

                    private void notifyDataSetChanged() {

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

}
