/*
 * Lazily created singleton that owns one MMProject. The first four-argument getInstance parses the
 * default theme JSON, builds the project at the given frame size and composes it from the picked
 * images. setTheme swaps in a named theme and recomposes. clear drops both the project and the
 * singleton and wipes the preview data in shared preferences.
 */
package com.ku6.duanku.multimedia;

import android.content.Context;

import com.ku6.duanku.bean.json.Theme;
import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.SharedPreferencesUtil;
import com.ku6.duanku.util.json.JsonParseUtil;

import java.util.List;

/**
 * 使用时，通过getInstance()获取单例，使用完该实例后=w=一定要调用clear()来清除缓存！！
 */
public class MMProjectUtil {

	private static final String TAG = MMProjectUtil.class.getSimpleName();

	private static Context mCtx;

	private MMProject mProject;

	private static MMProjectUtil mUtil;

	public static MMProjectUtil getInstance(Context ctx,
			List<UserSelectImage> picList, int frameWidth, int frameHeight) {
		mCtx = ctx;
		// Later calls return the existing instance and ignore picList, frameWidth and frameHeight;
		// only the stored context is replaced.
		if (mUtil == null) {
			mUtil = new MMProjectUtil(ctx, picList, frameWidth, frameHeight);
			LogUtil.e(TAG, "--->MMProjectUtil.getInstance()");
		}
		return mUtil;
	}

	/**
	 * 不实例化
	 * @param ctx
	 * @return
	 */
	public static MMProjectUtil getInstance(Context ctx) {
		mCtx = ctx;
		if (mUtil == null) {
			// This form never builds a project, so it throws before the first four-argument call
			// and again after clear.
			throw new NullPointerException(
					"MMProjectUtil not Instantiation. "
							+ "Important attribute is not set...");
		}
		return mUtil;
	}

	private MMProjectUtil(Context ctx, List<UserSelectImage> picList,
			int frameWidth, int frameHeight) {
		// json数据解析
		JsonParseUtil jpu = new JsonParseUtil(ctx);
		Theme theme = jpu.parse();

		mProject = new MMProject(frameWidth, frameHeight);
		mProject.selectedTheme = theme;

		// 第一次生成编辑决策队列
		mProject.composeEDLFromPicker(picList, true);
		mProject.animationAdapterFromEDL();
	}
	
	/**
	 * 重新进行设置
	 * 设置后会调用readjust() 方法
	 * @param ctx
	 * @param jsonName
	 */
	public void setTheme(Context ctx, String jsonName) {
		JsonParseUtil jpu = new JsonParseUtil(ctx);
		mProject.selectedTheme = jpu.parse(jsonName);	
		readjust();
	}

	/**
	 * 选择不同的主题重新调整项目
	 */
	public void readjust() {
		mProject.composeEDLFromReorg(true);
		mProject.animationAdapterFromReorgEDL();
	}

	/**
	 * 项目返回
	 * 
	 * @return
	 */
	public MMProject getProject() {
		return mProject;
	}

	public void clear() {
		if (mProject != null) {
			mProject.clear();
		}	
		mUtil = null;

		// 清除引擎缓存
		SharedPreferencesUtil.clearPreviewData(mCtx);
	}
}
