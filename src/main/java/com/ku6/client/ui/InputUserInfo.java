/*
 * Collects a password and nickname to finish a phone registration. onCreate takes mobile,
 * countrycode and the code typed on the previous screen (capcha) from the intent. The header's
 * done action checks the fields in order, fills password and nick, and after a network check calls
 * register(). register() calls UserService in a background task. On success it clears the login
 * screens, stores the login and returns to HomeActivity; on a non-success status it shows the
 * server message and opens DuanKuUserPhoneLogin.
 */
package com.ku6.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.data.ConstValue;
import com.ku6.client.data.SharedPreference;
import com.ku6.client.entity.LoginEntity;
import com.ku6.client.http.DefaultClient;
import com.ku6.client.http.HttpUtils;
import com.ku6.client.http.MyAsyncTask;
import com.ku6.duanku.R;
import com.ku6.duanku.ui.HomeActivity;
import com.ku6.duanku.util.StringUtil;
import com.ku6.duanku.util.Tools;
import com.ku6.duanku.webservice.UserService;

public class InputUserInfo extends Activity {

	private String mobile;
	private String countryCode;
	private EditText passwordEditText;
	private EditText rePasswordEditText;
	private EditText nickEditText;
	private String capcha;

	/**
	 * Set only after the checks pass, and read by register()'s background task.
	 */
	private String password;
	private String nick;

	private DefaultClient client;
	private UserService userService;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_input_userinfo);
		initView();
		mobile = getIntent().getStringExtra("mobile");
		countryCode = getIntent().getStringExtra("countrycode");
		capcha = getIntent().getStringExtra("capcha");
		passwordEditText = (EditText) findViewById(R.id.password_edittext);
		rePasswordEditText = (EditText) findViewById(R.id.repassword_edittext);
		nickEditText = (EditText) findViewById(R.id.nick_edittext);
		// Joins the same ConstValue.LoginPageStack list as InputCapcha, so a successful
		// registration can clear both screens.
		ConstValue.LoginPageStack.add(this);
	}

	/* 初始化头部样式 */
	private void initView() {
		TextView mTxtTitle = (TextView) findViewById(R.id.header_middleText);
		mTxtTitle.setText("完善个人信息");
		mTxtTitle.setTextColor(Color.parseColor(getString(R.color.grey)));
		TextView mTxtRight = (TextView) findViewById(R.id.header_rightText);
		mTxtRight.setText("完成");
		mTxtRight.setTextColor(this.getResources().getColor(R.color.green));
		RelativeLayout mRightHome = (RelativeLayout) findViewById(R.id.header_right_layout);
		mRightHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure with a toast: password
				// present, password length, confirmation present, confirmation equal, then
				// nickname length.
				if((passwordEditText.getText()!=null)&&!StringUtil.isEmpty(passwordEditText.getText().toString())	){

					// Length is counted in Java chars with inclusive bounds: "abc12" (5) is
					// rejected, while "abc123" (6) and any 16-char password pass.
					if(passwordEditText.getText().toString().length()<6||passwordEditText.getText().toString().length()>16){
						Toast.makeText(InputUserInfo.this, "密码长度在6-16位之间",Toast.LENGTH_SHORT).show();
						return;
					}

					if((rePasswordEditText.getText()!=null)&&!StringUtil.isEmpty(rePasswordEditText.getText().toString())	){

						if(!rePasswordEditText.getText().toString().equals(passwordEditText.getText().toString())){
							Toast.makeText(InputUserInfo.this, "两次输入的密码不一致，请重新输入",Toast.LENGTH_SHORT).show();
							return ;
						}else	
							password = passwordEditText.getText().toString();

						// The nickname is optional; when given, it is trimmed and measured with
						// Tools.getStringLength, which must return 4 to 16.
						if((nickEditText.getText()!=null)&&!StringUtil.isEmpty(nickEditText.getText().toString())	){
							nick = nickEditText.getText().toString().trim();
							int nickLength  = Tools.getStringLength(nick);
							if(nickLength < 4 || nickLength > 16){
								Toast.makeText(InputUserInfo.this,"昵称长度不正确",Toast.LENGTH_SHORT).show();
								return;
							}
						}
						else{
							// Without a nickname, the mobile number is used as nick, and no length
							// check applies to it.
							nick = mobile;
						}
					}
					else{
						Toast.makeText(InputUserInfo.this, "请重新输入密码确认",Toast.LENGTH_SHORT).show();
						return ;
					}
				}
				else{
					Toast.makeText(InputUserInfo.this, "密码不能为空",Toast.LENGTH_SHORT).show();
					return;
				}
				// register() runs only when the network check succeeds; otherwise the tap does
				// nothing more here.
				if (HttpUtils.checkNetWorkStatus(v.getContext(), 0)) {
					register();
				}
			}
		});

		RelativeLayout mRlBackHome = (RelativeLayout) findViewById(R.id.header_left_layout);
		mRlBackHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputUserInfo.this.finish();
			}
		});
	}

	private void register() {
		MyAsyncTask<LoginEntity> task = new MyAsyncTask<LoginEntity>(this) {
			@Override
			protected LoginEntity run() throws Exception {
				// Created on first use and kept, so a retry reuses the same client and service.
				if (client == null) {
					client = new DefaultClient("passport.service.example/v3-mobileRegister.htm", -1, "https");
				}
				if (userService == null) {
					userService = new UserService(client);
				}
				// The code typed on InputCapcha is sent here as capcha, with the chosen password
				// and nick.
				return userService.register(mobile, countryCode, password, capcha, nick);
			}

			@Override
			protected void onSuccess(LoginEntity t) throws Exception {
				super.onSuccess(t);
				// On status 1, the login screens are cleared through UserLogin.clearLoginStack and
				// the returned LoginEntity is saved as logged in. HomeActivity is then started
				// with FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities above an existing
				// HomeActivity in the task.
				if (t.getStatus() == 1) {
					Toast.makeText(InputUserInfo.this, "恭喜您注册成功",
							Toast.LENGTH_LONG).show();
					UserLogin.clearLoginStack();
					SharedPreference.setLogin(InputUserInfo.this, true, true, t);
					Intent i = new Intent();
					i.setClass(InputUserInfo.this, HomeActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					// Any other status shows the server's message and opens DuanKuUserPhoneLogin;
					// this screen is not finished.
					Toast.makeText(InputUserInfo.this, t.getMsgInfo(),	Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.setClass(InputUserInfo.this, DuanKuUserPhoneLogin.class);
					startActivity(intent);
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				// Failures in run() only show a toast; the entered fields stay, so the user can
				// tap done again.
				Toast.makeText(InputUserInfo.this, "注册出错,请重试",
						Toast.LENGTH_LONG).show();
			}
		};
		task.execute();
	}

}
