/*
 * Collects a mobile number and country code, confirms them with the user, then asks the passport
 * service for a token and, once that succeeds, for a verification code, before moving on to
 * InputCapcha. The same screen serves registration and password recovery. The "from" extra sets
 * the title, shows the capcha tip for recovery and picks the register flag sent with the code
 * request. Country codes come back from CountryCodeActivity through onActivityResult. The two
 * network calls are chained, so sendCapcha runs only after sendToken has stored ConstValue.TOKEN.
 */
package com.ku6.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.data.ConstValue;
import com.ku6.client.http.DefaultClient;
import com.ku6.client.http.HttpUtils;
import com.ku6.client.http.MyAsyncTask;
import com.ku6.client.tools.Ku6Log;
import com.ku6.duanku.R;
import com.ku6.duanku.webservice.UserService;
import com.ku6.duanku.webservice.bean.PhoneLoginResult;
import com.ku6.duanku.webservice.bean.TokenResult;

public class PhoneRegister extends BasePage {
	private UserService userService;
	private DefaultClient client;
	private DuanKuUserLogin mUserLogin;
	private EditText mobileEdit;
	private TextView countryCodeText;
	private Button countryCodeButton;
	private ImageView countryCodeImage;
	private String mobile;
	private String countryCode;
	private String from;
	/**
	 * Request code shared by the three country pickers and matched in onActivityResult to
	 * recognise their reply.
	 */
	private static int PICK_COUNTRY = 1000;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_phone_register);
		// Read before initView, which branches on it. If it is neither "register" nor
		// "findpassword", the title keeps its layout text and the tip keeps its layout visibility.
		from = getIntent().getStringExtra("from");
		initView();
		countryCodeButton = (Button) findViewById(R.id.country_code_button);
		countryCodeImage = (ImageView) findViewById(R.id.ccode_image);
		
		countryCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setClass(PhoneRegister.this, CountryCodeActivity.class);
				startActivityForResult(intent, PICK_COUNTRY);
			}
		});
		
		countryCodeImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setClass(PhoneRegister.this, CountryCodeActivity.class);
				startActivityForResult(intent, PICK_COUNTRY);
			}
		});
		// Adds this activity to ConstValue.LoginPageStack, the same shared list ResetPassword
		// joins.
		ConstValue.LoginPageStack.add(this);
	}

	private void initView() {
		mobileEdit = (EditText) findViewById(R.id.login_user_edittext);
		mobileEdit.requestFocus();
		countryCodeText = (TextView) findViewById(R.id.country_code_edittext);

		
		countryCodeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setClass(PhoneRegister.this, CountryCodeActivity.class);
				startActivityForResult(intent, PICK_COUNTRY);
			}
		});
		
		// 修改标题名称
		TextView headerMiddleText = (TextView) findViewById(R.id.header_middleText);
		if("register".equals(from)){
			headerMiddleText.setText("使用手机号注册");
		}else if("findpassword".equals(from)){
			headerMiddleText.setText("验证手机号");
		}
		headerMiddleText.setTextColor(Color.parseColor(getString(R.color.grey))); 
		if("findpassword".equals(from)){
			findViewById(R.id.capcha_tip_textview).setVisibility(View.VISIBLE);
		}
		TextView headerRightText = (TextView) findViewById(R.id.header_rightText);
		headerRightText.setText("下一步");
		headerRightText.setTextColor(getResources().getColor(R.color.green));
		// 右侧下一步按钮
		RelativeLayout mRightHome = (RelativeLayout) findViewById(R.id.header_right_layout);
		mRightHome.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Activity act = (Activity) v.getContext();
				if (mobileEdit.getText() == null
						|| mobileEdit.getText().toString().trim().equals("")) {
					Toast.makeText(act, "手机号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Trimmed here and kept in a field, because sendCapcha and the confirmation
					// dialog read it later rather than the edit text.
					mobile = mobileEdit.getText().toString().trim();
					// A blank country field falls back to 86, so the number is sent with that code
					// when the user never picks one.
					if (countryCodeText.getText() == null||countryCodeText.getText().toString().trim().equals("")) {
						countryCode = "86";
					}else{
						countryCode = countryCodeText.getText().toString();
					}
					// A minimum length is enforced only for code 86: a 10-character entry is
					// rejected here, while any non-empty entry passes under another code. Longer
					// entries are not capped.
					if ("86".equals(countryCode)) {
						if (mobile.length() < 11) {
							Toast.makeText(act, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// The network is checked before the dialog and again on confirmation, so a
					// connection lost while the dialog is open still stops the request.
					if (HttpUtils.checkNetWorkStatus(PhoneRegister.this,0)) {
						AlertDialog.Builder confirmBuilder =new AlertDialog.Builder(PhoneRegister.this); 
						confirmBuilder.setTitle("确认手机号码"); 
					       //设置对话框消息 
						confirmBuilder.setMessage("我们将向这个号码发送验证码:\n+"+countryCode+" " + mobile); 
					       //添加按钮，setPositiveButton方法在BUILDER类中 
						confirmBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() { 
					       @Override 
					       public void onClick(DialogInterface dialog, int which) { 
					               dialog.dismiss(); 
					              if (HttpUtils.checkNetWorkStatus(PhoneRegister.this, 0)) {
									// Starts the chain: the token request runs first, and only its
									// success triggers the code request.
									sendToken();
								}
					       } 
					       }); 
					       //添加按钮，setNegativeButton 方法在BUILDER类中 
					       confirmBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() { 
					       @Override 
					       public void onClick(DialogInterface dialog, int which) { 
					               dialog.dismiss(); 
					       } 
					       }); 
					       //创建对话框并显示 
					       confirmBuilder.show(); 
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
	
	private void sendCapcha(){
		final MyAsyncTask<PhoneLoginResult> task = new MyAsyncTask<PhoneLoginResult>(this) {

			@Override
			protected PhoneLoginResult run() throws Exception {
				// Each request builds the client for its own endpoint.
				client = new DefaultClient("passport.example/v3-mobilePostCode.htm", -1, "https");
				Ku6Log.e("requestMobilecodeParResult",
						"111111111111111" + client.toString());
				userService = new UserService(client);
				// Register flag is "1" for registration and any other origin, and "0" only when
				// the screen was opened for password recovery.
				String register="1";
				if("findpassword".equals(from)){
					register="0";
				}
				// Uses the mobile and countryCode fields set by the next-button handler before the
				// dialog was shown.
				return userService.sendUserCaptcha(mobile,countryCode,register);
			}

			@Override
			protected void onSuccess(PhoneLoginResult result) throws Exception {
				super.onSuccess(result);
				Ku6Log.e("onSuccess","1111111111111=="+result.getMsgInfo());
				Ku6Log.e("onSuccess","2222222222222=="+result.getStatus());
				// Status 1 means the code was sent. The next screen receives mobile, countrycode
				// and from so it can continue the same flow. Any other status shows the server's
				// own message and stays here.
				if(result.getStatus()==1){
					Toast.makeText(PhoneRegister.this,"验证码已经发送,请等待接收", Toast.LENGTH_LONG).show();
					Intent intent = new Intent();
					intent.putExtra("mobile", mobile);
					intent.putExtra("countrycode", countryCode);
					intent.putExtra("from", from);
					intent.setClass(PhoneRegister.this, InputCapcha.class);
					startActivity(intent);
				}else {
					Toast.makeText(
							PhoneRegister.this, result.getMsgInfo(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				Toast.makeText(
						PhoneRegister.this, "发送验证码出错,请重试", Toast.LENGTH_LONG).show();
			}
		};
		task.execute();
	}
	
	private void sendToken() {
		final MyAsyncTask<TokenResult> task = new MyAsyncTask<TokenResult>(this) {

			@Override
			protected TokenResult run() throws Exception {
				client = new DefaultClient("passport.example/v3-mobileGetToken.htm", -1, "https");
				Ku6Log.e("requestMobilecodeParResult",
						"222222222222222" + client.toString());
				userService = new UserService(client);
				return userService.sendToken();
			}

			@Override
			protected void onSuccess(TokenResult result) throws Exception {
				super.onSuccess(result);
				Ku6Log.e("onSuccess","2222222222222=="+result.getStatus());
				if(result.getStatus()==1){
					// Stored globally before sendCapcha runs, which is why the token request comes
					// first. A status other than 1 ends the chain with a toast.
					ConstValue.TOKEN = result.getToken();
					sendCapcha();
				}else {
					Toast.makeText(PhoneRegister.this, "网络不给力", Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				Toast.makeText(PhoneRegister.this, "发送验证码出错,请重试",
						Toast.LENGTH_LONG).show();
			}
		};
		task.execute();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks and other request codes leave both fields unchanged.
		if (requestCode == PICK_COUNTRY && resultCode == RESULT_OK) {
			String code = data.getStringExtra("code");
			code = code.trim();
			// The extra is read as a name and a code separated by a space. For example, "Name 86"
			// puts "Name" on the button and "86" in the field, which the next button then reads as
			// countryCode.
			String[] nameAndCode = code.split(" ");
			countryCodeText.setText(nameAndCode[1].trim());
			countryCodeButton.setText(nameAndCode[0].trim());
		}
	}
}
