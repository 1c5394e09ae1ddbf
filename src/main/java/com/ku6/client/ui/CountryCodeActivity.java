/*
 * Lists country and region codes from a string-array resource in an ExpandableListView with an
 * AssortView side index. onCreate first attaches an empty adapter, then starts a MyAsyncTask. Its
 * onPreExecute shows a progress dialog and run builds a new adapter from the array. onSuccess
 * attaches that adapter, expands all groups and wires index touches to jump to a group and show
 * the touched key in a popup. It then dismisses the dialog.
 */
package com.ku6.client.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ku6.client.http.MyAsyncTask;
import com.ku6.duanku.R;
import com.ku6.duanku.util.WidgetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CountryCodeActivity extends Activity {

	private ExpandableListView eListView;
	private AssortView assortView;
	private CountryCodeAdapter adapter;

	private List<String> names;
	private LayoutInflater mInflater;
	private Dialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_countrycode);
		eListView = (ExpandableListView) findViewById(R.id.elist);
		assortView = (AssortView) findViewById(R.id.assort);

		// 预设数据
		names = new ArrayList<String>();
		// An empty adapter keeps the list valid until the loaded one replaces it in onSuccess.
		adapter = new CountryCodeAdapter(this, names);
		eListView.setAdapter(adapter);
		initView();
		MyAsyncTask<Void> task = new MyAsyncTask<Void>(CountryCodeActivity.this) {

			@Override
			protected void onPreExecute() throws Exception {
				mInflater = LayoutInflater.from(CountryCodeActivity.this);
				mProgressDialog = WidgetUtil.customProgressDialog(CountryCodeActivity.this,
						mInflater, false);
			}

			@Override
			protected Void run() throws Exception {
				String[] code = getResources().getStringArray(R.array.countrycode);
				// Arrays.asList gives a fixed-size list backed by the array.
				names = Arrays.asList(code);
				
				adapter = new CountryCodeAdapter(CountryCodeActivity.this, names);
				return null;
			}

			@Override
			protected void onSuccess(Void result) throws Exception {
				super.onSuccess(result);
				eListView.setAdapter(adapter);
				int length = adapter.getGroupCount();
				// Every group is expanded, so no section is hidden when the list first appears.
				for (int i = 0; i < length; i++) {
					eListView.expandGroup(i);
				}
				assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
					PopupWindow popupWindow;
					View layoutView = LayoutInflater.from(CountryCodeActivity.this).inflate(R.layout.dia_menu_layout,
							null);
					TextView text = (TextView) layoutView.findViewById(R.id.content);

					@Override
					public void onTouchAssortListener(String str) {
						// indexOfKey gives -1 for a key with no group; the list then stays put,
						// but the popup still shows the key.
						int index = adapter.getAssort().getHashList().indexOfKey(str);
						if (index != -1) {
							eListView.setSelectedGroup(index);
						}

						if (popupWindow != null) {
							text.setText(str);
						} else {
							// On the first touch a 160x160 popup is centred on the window, and
							// later moves only change its label.
							popupWindow = new PopupWindow(layoutView, 160, 160, false);
							popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
						}
						text.setText(str);
					}

					@Override
					public void onTouchAssortUP() {
						if (popupWindow != null)
							popupWindow.dismiss();
						// Reset to null so the next touch builds and shows a new popup.
						popupWindow = null;
					}
				});
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
			}
		};
		task.execute();
	}

	private void initView() {

		// 标题
		TextView mTvMiddleText = (TextView) findViewById(R.id.header_middleText);
		mTvMiddleText.setText("国家和地区代码");
		// The colour resource is read as a string and parsed, so it must resolve to a form
		// Color.parseColor accepts, such as "#RRGGBB".
		mTvMiddleText.setTextColor(Color.parseColor(getString(R.color.grey)));

		// 左边返回
		RelativeLayout mRlBackHome = (RelativeLayout) findViewById(R.id.header_left_layout);
		mRlBackHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
