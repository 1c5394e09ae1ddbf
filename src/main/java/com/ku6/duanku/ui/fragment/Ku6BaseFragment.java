/*
 * Base for the app's fragments. onCreateView inflates the layout from getContentViewId, stores the
 * activity in context and passes its application context to NetWorkEngine. It then calls
 * initAllMembersView with the root view before returning it, so subclasses find their views and
 * start loading there.
 */
package com.ku6.duanku.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ku6.duanku.net.NetWorkEngine;

public abstract class Ku6BaseFragment extends Fragment{
    protected View mRootView;
    protected Context context;
    /**
     * Set from getActivity in onCreate; subclasses may set it earlier in onAttach.
     */
    protected Context mContext;

    /**
     * 获得xml界面id
     *
     * @return
     */
    public abstract int getContentViewId();

    /**
     * 把所有的控件进行实例化
     *
     */
    protected abstract void initAllMembersView(View view);

    /**
     * 判断当前的界面
     *
     * @return
     */
    public boolean isDestroyed() {
        // True once the fragment is detached or while its activity is finishing, so callers can
        // check it before touching views.
        return getActivity() == null || getActivity().isFinishing();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * 点击了系统的返回键
     *
     * @return
     */
    public boolean onBackPressed() {
        // Returning false reports that the back press was not handled.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getContentViewId(), container, false);
        context = getActivity();
        NetWorkEngine.setContext(context.getApplicationContext());
        initAllMembersView(mRootView);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
