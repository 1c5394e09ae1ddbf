/*
 * Shows the captcha step of a phone sign-up or password-reset flow. onCreate reads mobile,
 * countrycode and from from the launching intent and shows the number. It then starts a 30-second
 * countdown that keeps the resend button disabled. Tapping resend restarts the countdown and, if
 * the network check passes, runs capchaTask, which asks UserService to send a code. The header's
 * next action passes the number and the typed code on to ResetPassword or InputUserInfo, depending
 * on from.
 */
package com.ku6.client.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.data.ConstValue;
import com.ku6.client.http.DefaultClient;
import com.ku6.client.http.HttpUtils;
import com.ku6.client.http.MyAsyncTask;
import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.R;
import com.ku6.duanku.util.StringUtil;
import com.ku6.duanku.webservice.UserService;
import com.ku6.duanku.webservice.bean.PhoneLoginResult;

public class InputCapcha extends Activity {

	private String mobile;
	private String countryCode;
	private EditText capchaEdittext;
	private Button recapchaButton;
	private String capcha;
	private DefaultClient client;
	private UserService userService;
	/**
	 * Seconds left in the resend countdown; it is reset to 30 before every start of task, which
	 * counts it down to 0.
	 */
	private int count = 30;
	private Handler handler = new Handler();
	private String from;
	// 每一秒执行一次UI更新
	private Runnable task = new Runnable() {
		public void run() {
			if (count != 0) {
				handler.postDelayed(this, 1000);
				recapchaButton.setText(count + "秒后重新获取");
				count--;
			} else {
				recapchaButton.setClickable(true);
				recapchaButton.setText("重新获取");
			}
		}
	};

	// 获取验证码任务
	private MyAsyncTask<PhoneLoginResult> capchaTask = new MyAsyncTask<PhoneLoginResult>(
			this) {

		@Override
		protected void onPreExecute() throws Exception {
			super.onPreExecute();

		}

		@Override
		protected PhoneLoginResult run() throws Exception {

			// The client and service are created on first use and kept in fields, so later sends
			// reuse them.
			if (client == null) {
				client = new DefaultClient("passport.service.example/v3-mobilePostCode.htm", -1, "https");
				Ku6Log.e("MyAsyncTask", "111111111111111" + client.toString());
			}
			if (userService == null) {
				userService = new UserService(client);
			}
			// from selects the status flag sent to the server: "0" for the password-reset flow,
			// and "1" for registration or any other value, including null.
			String status = "1";
			if ("findpassword".equals(from)) {
				status = "0";
			}
			return userService.sendUserCaptcha(mobile, countryCode, status);
		}

		@Override
		protected void onSuccess(PhoneLoginResult t) throws Exception {
			super.onSuccess(t);
			// Status 1 means the code was sent, and the message info is then kept in capcha; any
			// other status shows the server's message unchanged.
			if (t.getStatus() == 1) {
				capcha = t.getMsgInfo();
				Toast.makeText(InputCapcha.this, "验证码已经发送,请等待接收",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(InputCapcha.this, t.getMsgInfo(),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onException(Exception e) throws RuntimeException {
			super.onException(e);
			Toast.makeText(InputCapcha.this, "发送验证码出错,请重试",
					Toast.LENGTH_LONG).show();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_input_capcha);
		initView();
		mobile = getIntent().getStringExtra("mobile");
		countryCode = getIntent().getStringExtra("countrycode");
		from = getIntent().getStringExtra("from");
		TextView mobileText = (TextView) findViewById(R.id.capcha_mobile_textView);
		mobileText.setText("+" + countryCode + " " + mobile);
		capchaEdittext = (EditText) findViewById(R.id.capcha_edittext);
		recapchaButton = (Button) findViewById(R.id.recapcha_button);
		recapchaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled before the network check, so the countdown runs even when
				// no request goes out.
				count = 30;
				handler.post(task);
				recapchaButton.setClickable(false);
				if (HttpUtils.checkNetWorkStatus(v.getContext(), 0)) {
					sendCapcha();
				}
			}
		});
		// Entering the screen starts the countdown and locks the resend button, but no request is
		// sent from here.
		count = 30;
		handler.post(task);
		recapchaButton.setClickable(false);
		// Adds this screen to the shared ConstValue.LoginPageStack list, which InputUserInfo also
		// joins.
		ConstValue.LoginPageStack.add(this);
	}

	/* 初始化头部样式 */
	private void initView() {
		TextView mTxtTitle = (TextView) findViewById(R.id.header_middleText);
		mTxtTitle.setText("填写验证码");
		mTxtTitle.setTextColor(Color.parseColor(getString(R.color.grey)));
		TextView mTxtRight = (TextView) findViewById(R.id.header_rightText);
		mTxtRight.setText("下一步");
		mTxtRight.setTextColor(this.getResources().getColor(R.color.green));
		RelativeLayout mRightHome = (RelativeLayout) findViewById(R.id.header_right_layout);
		mRightHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The typed code is required; it is sent onward as the capcha extra together with
				// mobile and countrycode.
				if((capchaEdittext.getText()!=null)&&!StringUtil.isEmpty(capchaEdittext.getText().toString())	){
					Intent intent = new Intent();
					intent.putExtra("mobile", mobile);
					intent.putExtra("countrycode", countryCode);
					intent.putExtra("capcha", capchaEdittext.getText().toString());
					// "register", null and any unknown value of from all lead to InputUserInfo;
					// only "findpassword" goes to ResetPassword.
					if ("findpassword".equals(from)) {
						intent.setClass(InputCapcha.this, ResetPassword.class);
					} else if ("register".equals(from)) {
						intent.setClass(InputCapcha.this, InputUserInfo.class);
					} else {
						intent.setClass(InputCapcha.this, InputUserInfo.class);
					}
					startActivity(intent);
				}
				else
					Toast.makeText(InputCapcha.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}
		});

		RelativeLayout mRlBackHome = (RelativeLayout) findViewById(R.id.header_left_layout);
		mRlBackHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputCapcha.this.finish();
			}
		});
	}

	private void sendCapcha() {
		capchaTask.execute();
	}

}
