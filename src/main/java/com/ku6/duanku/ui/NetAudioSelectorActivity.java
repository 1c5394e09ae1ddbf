/*
 * Lets the user pick an audio file from two pages in a tabbed pager, using one shared search box.
 * Text changes are posted on the default EventBus as MessageEvents whose type code marks a search
 * from page 0, a search from page 1, or a cancel. viewFlag records which page is showing and is
 * updated on each page change. setActivityResult(Object) returns a chosen DownloadEntry's file
 * path under "path". The Cancel button and the back key return an empty path and clear the
 * application's selected URL.
 */
package com.ku6.duanku.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ku6.client.entity.MessageEvent;
import com.ku6.client.tools.Ku6Log;
import com.ku6.client.ui.BasePage;
import com.ku6.duanku.R;
import com.ku6.duanku.common.MyApplication;
import com.ku6.duanku.util.Tools;

import downloadlibrary.entities.DownloadEntry;

import org.greenrobot.eventbus.EventBus;

public class NetAudioSelectorActivity extends BasePage implements View.OnClickListener{

    /**
     * Type codes carried in each MessageEvent so that subscribers can tell a search, a local
     * search and a cancel apart.
     */
    public static final int SEARCH_TYPE = 0;
    public static final int SEARCH_LOCAL_TYPE = 1;
    public static final int SEARCH_RESULT_TYPE = 2;
    public static final int SEARCH_CANCEL_TYPE = 3;
    public static final int HOT_CANCEL_TYPE = 4;
    private EditText edtSearch;
    private ImageView IvSearch;
    private ImageView IvSearchCancel;
    private TextView Cancel;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * 0 while the first page is showing and 1 for the second; it picks the type code, and the
     * cancel text, of each event.
     */
    private int viewFlag = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_net_audio_selector);

        edtSearch = (EditText) findViewById(R.id.edt_search);
        IvSearchCancel = findViewById(R.id.iv_cancel_content);
        IvSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel event carries the current page index as its text, "0" or "1", to mark
                // which page it is meant for.
                if (viewFlag == 0) {
                    edtSearch.setText("");
                    EventBus.getDefault().post(new MessageEvent("0", SEARCH_CANCEL_TYPE));
                } else {
                    edtSearch.setText("");
                    EventBus.getDefault().post(new MessageEvent("1", SEARCH_CANCEL_TYPE));
                }
            }
        });
        Cancel = findViewById(R.id.cancel);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActivityResult();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                Ku6Log.e("afterTextChanged","afterTextChanged1111111");
                if (!Tools.isNullOrEmpty(s.toString())) {
                    if (viewFlag == 0) {
                        Ku6Log.e("afterTextChanged","afterTextChanged22222222222222");
                        EventBus.getDefault().post(new MessageEvent(s.toString(), SEARCH_TYPE));
                    } else if (viewFlag == 1){
                        Ku6Log.e("afterTextChanged","afterTextChanged33333333333");
                        EventBus.getDefault().post(new MessageEvent(s.toString(), SEARCH_LOCAL_TYPE));
                    }
                } else {
                    if (viewFlag == 0) {
                        Ku6Log.e("afterTextChanged","afterTextChanged44444444444");
                        EventBus.getDefault().post(new MessageEvent("0", SEARCH_CANCEL_TYPE));
                    } else if (viewFlag == 1){
                        Ku6Log.e("afterTextChanged","afterTextChanged55555555555555555");
                        EventBus.getDefault().post(new MessageEvent("1", SEARCH_CANCEL_TYPE));
                    }
                }
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.fragment_viewpager);
        mTabLayout = (TabLayout)findViewById(R.id.fragment_layout);
        MyPagerAdapter mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Pages within two positions of the current one are kept alive rather than destroyed when
        // off screen.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mAdapter);
        //监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Ku6Log.e("onPageSelected","onPageSelected======"+position);
                // viewFlag is updated before the box is cleared, so any text event from the clear
                // is tagged with the newly shown page.
                if (position == 0 ) {
                    viewFlag = 0;
                    edtSearch.setText("");
                } else {
                    viewFlag = 1;
                    edtSearch.setText("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * data must be a DownloadEntry, or the cast throws ClassCastException. Its file path is
     * returned under "path" with RESULT_OK, and the screen closes.
     */
    public void setActivityResult (Object data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        DownloadEntry entry = (DownloadEntry) data;
        String path = entry.getFilePath();
        bundle.putString("path", path);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    public void onClick(View v) {
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press (repeat count 0) is consumed and returns an empty result; held-key
        // repeats and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            setActivityResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    public void setActivityResult () {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String path = "";
        ((MyApplication) getApplicationContext()).setSelecturl("");
        bundle.putString("path", path);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
