/*
 * Lets the user choose a new password, checks it locally and submits it with the mobile number and
 * capcha passed in through the intent. The header's right button runs the checks in order:
 * non-empty, length, confirmation present, confirmation equal. Only after all four pass, and with
 * a network connection, does it start the asynchronous reset. The left button just closes the
 * screen. The fields client and userService are created on the first request and reused on later
 * retries.
 */
package com.ku6.client.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.data.ConstValue;
import com.ku6.client.http.DefaultClient;
import com.ku6.client.http.HttpUtils;
import com.ku6.client.http.MyAsyncTask;
import com.ku6.duanku.R;
import com.ku6.duanku.util.StringUtil;
import com.ku6.duanku.webservice.UserService;
import com.ku6.duanku.webservice.bean.PhoneLoginResult;

/**
 * 填写密码界面
 */
public class ResetPassword extends Activity {
	private UserService userService;
	private DefaultClient client;
	private EditText passwordEditText;
	private EditText rePasswordEditText;
	private String mobile;
	private String password;
	private String capcha;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reset_password);
		// initView runs before the edit texts are looked up. This works because its click listener
		// reads passwordEditText and rePasswordEditText only when clicked, after onCreate has
		// assigned them.
		initView();
		// Both extras come from the caller and are sent unchanged in the reset request.
		mobile = getIntent().getStringExtra("mobile");
		capcha = getIntent().getStringExtra("capcha");
		passwordEditText = (EditText) findViewById(R.id.password_edittext);
		rePasswordEditText = (EditText) findViewById(R.id.repassword_edittext);
		ConstValue.LoginPageStack.add(this);
	}

	private void initView() {

		// 修改标题名称
		TextView headerMiddleText = (TextView) findViewById(R.id.header_middleText);
		headerMiddleText.setText("重置密码");
		headerMiddleText.setTextColor(Color.parseColor(getString(R.color.grey)));
		TextView headerRightText = (TextView) findViewById(R.id.header_rightText);
		headerRightText.setText("完成");
		headerRightText.setTextColor(getResources().getColor(R.color.green));
		// 右侧完成按钮
		RelativeLayout mRightHome = (RelativeLayout) findViewById(R.id.header_right_layout);
		mRightHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (passwordEditText.getText() == null
						|| StringUtil.isEmpty(passwordEditText.getText().toString())) {
					Toast.makeText(ResetPassword.this, "密码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if(passwordEditText.getText().toString().length()<6||passwordEditText.getText().toString().length()>16){
					Toast.makeText(ResetPassword.this, "密码长度在6-16位之间", Toast.LENGTH_SHORT).show();
				}else{
					//判断两次输入是否相同
					if(rePasswordEditText.getText()==null||StringUtil.isEmpty(rePasswordEditText.getText().toString())){
						Toast.makeText(ResetPassword.this, "请重新输入密码确认", Toast.LENGTH_SHORT).show();
					}else if(!rePasswordEditText.getText().toString().equals(passwordEditText.getText().toString())){
						Toast.makeText(ResetPassword.this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
					}else {
						password = passwordEditText.getText().toString();
						if (HttpUtils.checkNetWorkStatus(v.getContext(), 0)) {
							resetPassword();
						}
					}
					
				}
			}
		});
		// 左返回按钮
		RelativeLayout mRlBackHome = (RelativeLayout) findViewById(R.id.header_left_layout);
		mRlBackHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Sends mobile, password and capcha through UserService.resetPassword and shows the server's
	 * message; on success the login stack closes, back to the login screen. Failure shows a retry
	 * toast.
	 */
	private void resetPassword(){
		final MyAsyncTask<PhoneLoginResult> task = new MyAsyncTask<PhoneLoginResult>(this) {

			@Override
			protected PhoneLoginResult run() throws Exception {
				// Created only once per activity, so a retry after a failure reuses the same
				// client and service.
				if (client == null) {
					client = new DefaultClient("passport.example/v3-mobilePostCode.htm", -1, "https");
				}
				if (userService == null) {
					userService = new UserService(client);
				}
				return userService.resetPassword(mobile,password,capcha);
			}

			@Override
			protected void onSuccess(PhoneLoginResult result) throws Exception {
				super.onSuccess(result);
				// The server message is shown whatever the status, and only status 1 clears the
				// login stack.
				Toast.makeText(ResetPassword.this, result.getMsgInfo(), Toast.LENGTH_LONG).show();
				if (result.getStatus() == 1) {
					UserLogin.clearLoginStack();
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				Toast.makeText(
						ResetPassword.this, "重置密码出错,请重试", Toast.LENGTH_LONG).show();
			}
		};
		task.execute();
	}
}
