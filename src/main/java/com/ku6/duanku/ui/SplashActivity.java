/*
 * Splash screen. It loads channel metadata into ConstValue statics, records an "app_active"
 * Countly event and prepares the logo and border animations. Each onResume checks the permissions
 * first. If any are missing it launches PermissionsActivity; otherwise it initialises CrashHandler
 * and starts both animations. The end of the logo animation opens HomeActivity, so the app goes on
 * only after permissions are granted.
 */
package com.ku6.duanku.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ku6.client.data.ConstValue;
import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.R;
import com.ku6.duanku.common.CrashHandler;
import com.ku6.duanku.util.PermissionsChecker;

import ly.count.android.api.Countly;

public class SplashActivity extends CountlyActivity {
    //开启一个Activity，请求用户授权
    private static final int REQUEST_CODE = 0;

    /**
     * Checked on every onResume, so returning from PermissionsActivity re-checks them.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private ImageView mIvBorder1, mIvLogo;
    private Animation mAnimBorder, mAnimLogo;
    private PermissionsChecker mPermissionsChecker; // 权限检测器



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide);
        mPermissionsChecker = new PermissionsChecker(this);

        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // The "UMENG_CHANNEL" meta-data is split on "_". For example, "a_b_c" sets CLIENTNAME
            // "a", CHANNELNAME "b" and CHANNELID "c". Any exception is only printed, and fields
            // assigned before the failure keep their new values.
            String msg=appInfo.metaData.getString("UMENG_CHANNEL");
            String []data=msg.split("_");
            ConstValue.CLIENTNAME=data[0];
            ConstValue.CHANNELNAME=data[1];
            ConstValue.CHANNELID=data[2];
            // The device's ANDROID_ID, prefixed with "ksid:".
            ConstValue.ksid = "ksid:" + Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            Ku6Log.d("lhc", "ksid = " + ConstValue.ksid);
            Ku6Log.d("lhc", "msg = " + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }


        mIvBorder1 = (ImageView) findViewById(R.id.img_border1);
        mIvBorder1.setVisibility(View.VISIBLE);
        mAnimBorder = AnimationUtils.loadAnimation(this, R.anim.border_in);
        mIvBorder1.setAnimation(mAnimBorder);

        mIvLogo = (ImageView) findViewById(R.id.img_logo);
        mIvLogo.setVisibility(View.VISIBLE);
        mAnimLogo = AnimationUtils.loadAnimation(this, R.anim.logo_in);
        mIvLogo.setAnimation(mAnimLogo);
        Countly.sharedInstance(this);

        Countly.sharedInstance(this).recordEvent("app_active", 1);
        // The fill flags make the views keep the animations' end state instead of snapping back
        // once they finish.
        mAnimBorder.setFillEnabled(true);
        mAnimBorder.setFillBefore(false);
        mAnimBorder.setFillAfter(true);

        mAnimLogo.setFillEnabled(true);
        mAnimLogo.setFillBefore(false);
        mAnimLogo.setFillAfter(true);

        mAnimLogo.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishing first removes the splash from the back stack, so Back from
                // HomeActivity does not return here.
                finish();
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, HomeActivity.class);
                SplashActivity.this.startActivity(intent);
            }
        });
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from PermissionsActivity ends the app flow here. For any other result, the
        // onResume that follows checks again and relaunches PermissionsActivity while permissions
        // are still missing.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAnimBorder.cancel();
        // The listener is cleared before cancelling, so a cancelled logo animation cannot reach
        // onAnimationEnd and start HomeActivity from a destroyed splash.
        mAnimLogo.setAnimationListener(null);
        mAnimLogo.cancel();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The animations, and with them the move to HomeActivity, start only when every permission
        // is held. CrashHandler is initialised on every resume that passes this check.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        } else {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
            mAnimLogo.start();
            mAnimBorder.start();
        }
    }

}
