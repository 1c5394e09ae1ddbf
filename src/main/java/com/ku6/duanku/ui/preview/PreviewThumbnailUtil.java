/*
 * Pre-renders preview images for every picture in a scene list on a background thread and writes
 * them as PNG files into a "tmp" folder under the app's SD-card directory. Each file is named by
 * the MD5 of the source path. A centre-cropped "_bg" copy or an "_of" copy is also made when the
 * animMap entry for the scene's template flags background or originalpic as 1. Files that already
 * exist are skipped, so a later run reuses earlier output. Other threads poll the volatile state:
 * START at launch, ONETHIRD once about a third of the scenes are done, and NOAVAILABLEBLOCKS when
 * there is no SD-card directory.
 */
package com.ku6.duanku.ui.preview;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ku6.duanku.bean.json.UserSelectImage;
import com.ku6.duanku.multimedia.MMScene;
import com.ku6.duanku.util.BitmapUtilities;
import com.ku6.duanku.util.InitResource;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.MD5Util;
import com.ku6.duanku.util.SDCardUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 预览thumbnail管理类
 */
public class PreviewThumbnailUtil {
    private final static String TAG = PreviewThumbnailUtil.class.getSimpleName();
    private static PreviewThumbnailUtil mUtil = null;
    private volatile GenerateThumbnailState state;
    private GenerateThumbnailThread mGenerateThumbnailThread = null;

    /**
     * Creates the single instance lazily on the first call.
     */
    public static PreviewThumbnailUtil getInstance() {
        if (mUtil == null) {
            mUtil = new PreviewThumbnailUtil();
        }
        return mUtil;
    }

    /**
     * 启动线程，解析当前选择的模板，生成预览缩略图；
     * 当background==1时，另生成居中裁剪图
     * 当originalpic==1时，另生成_of图
     */
    public void createThumbnail(List<MMScene> sceneList, int previewWidth, int previewHeight) {
        // Each call resets the state and replaces the thread field, so later cancel calls and the
        // interrupt checks in run refer to the most recently started thread.
        state = GenerateThumbnailState.START;
        mGenerateThumbnailThread = new GenerateThumbnailThread(sceneList, previewWidth, previewHeight);
        mGenerateThumbnailThread.start();
    }

    /**
     * Requires createThumbnail to have run, since the field is dereferenced without a check. The
     * interrupt is seen only at the next per-scene or per-image check, so an image already being
     * written still finishes.
     */
    public void CancelGenerateThumbnailThread() {
        mGenerateThumbnailThread.interrupt();
    }

    public GenerateThumbnailState getGenerateThumbnailState() {
        return state;
    }

    private class GenerateThumbnailThread extends Thread {
        private List<MMScene> mSceneList;
        private int mPreviewWidth;
        private int mPreviewHeight;

        GenerateThumbnailThread(List<MMScene> sceneList, int previewWidth, int previewHeight) {
            mSceneList = sceneList;
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
        }

        @Override
        public void run() {
            LogUtil.e2(TAG, "11111111111111111");
            String SDpath = SDCardUtil.getDuankuSDCardDir();
            if (null != SDpath) {
                LogUtil.e2(TAG, "11111111111111111SDpath =" + SDpath);
                String path = SDpath + "tmp";
                File pathFile = new File(path);
                if (!pathFile.exists()) {
                    pathFile.mkdirs();
                }
                LogUtil.e2(TAG, "222222222222222222");
                // Marks progress after the scene at index size / 3. For example, 7 scenes give 2,
                // so ONETHIRD is set after the third scene. An empty list never reaches it, and
                // the state stays START.
                int oneThird = mSceneList.size() / 3;
                LogUtil.e2(TAG, "3333333333333333333");
                for (int i = 0; i < mSceneList.size(); i++) {
                    MMScene scene = mSceneList.get(i);
                    // Reads the interrupt flag of the shared field, which is the most recently
                    // started thread, rather than the thread running this loop.
                    if (mGenerateThumbnailThread.isInterrupted()) {
                        return;
                    }
                    LogUtil.e2(TAG, "4444444444444444444444444");
                    for (int j = 0; j < scene.imageArray.size(); j++) {
                        if (mGenerateThumbnailThread.isInterrupted()) {
                            return;
                        }
                        UserSelectImage usi = scene.imageArray.get(j);
                        String imgPath = usi.getPath();
                        // Only non-empty paths containing a slash are rendered; other entries are
                        // skipped without changing the state.
                        if (!TextUtils.isEmpty(imgPath) && imgPath.indexOf("/") >= 0) {
                            String template = scene.templateMarker + scene.animationInID;
                            LogUtil.e2(TAG, "选择的模板是--->" + template);
                            create(path, usi, null);
                            Map<String, Integer> animTempletRelationMap = InitResource.animMap.get(template);
                            if (animTempletRelationMap != null) {
                                Integer background = animTempletRelationMap.get("background");
                                if (background != null && background.intValue() == 1) {
                                    create(path, usi, "_bg");
                                }
                                Integer originalPic = animTempletRelationMap.get("originalpic");
                                if (originalPic != null && originalPic.intValue() == 1) {
                                    create(path, usi, "_of");
                                }
                            }
                        }
                    }
                    if (i == oneThird) {
                        state = GenerateThumbnailState.ONETHIRD;
                    }
                }
                LogUtil.e2(TAG, "GenerateThumbnailThread--->mSceneList size11111111111 == 0");
                if (mSceneList != null && mSceneList.size() == 0) {
                    LogUtil.e2(TAG, "GenerateThumbnailThread--->mSceneList size == 0");
                }
            } else {
                LogUtil.e2(TAG, "11111111111111111SDpath =null");
                state = GenerateThumbnailState.NOAVAILABLEBLOCKS;
            }
        }

        /**
         * The suffix picks both the file name and how the image is scaled: none gives zoomBitmap,
         * "_bg" a centre crop, and "_of" zoomBitmapOneHalf, all at the preview size. The name is
         * path + separator + MD5(source path) + suffix.
         */
        private void create(String path, UserSelectImage usi, String param) {
            Bitmap bm = null;
            String imgPath = usi.getPath();
            String fileName = MD5Util.MD5(imgPath);
            String targetPath = path + File.separator + fileName;
            if (!TextUtils.isEmpty(param)) {
                if (param.equals("_bg")) {
                    targetPath += "_bg";
                } else if (param.equals("_of")) {
                    targetPath += "_of";
                }
            }
            File targetFile = new File(targetPath);
            /**
             * 如果磁盘已经存在，不在创建
             */
            if (!targetFile.exists()) {
                if (TextUtils.isEmpty(param)) {
                    LogUtil.i(TAG, "zoomBitmap--->imgPath:" + imgPath);
                    bm = BitmapUtilities.zoomBitmap(imgPath, mPreviewWidth, mPreviewHeight);
                } else if (param.equals("_bg")) {
                    bm = BitmapUtilities.getCropCenter(imgPath, mPreviewWidth, mPreviewHeight);
                } else if (param.equals("_of")) {
                    bm = BitmapUtilities.zoomBitmapOneHalf(imgPath, mPreviewWidth, mPreviewHeight);
                }

                if (null != bm) {
                    LogUtil.e2(TAG, "file not exist--->targetPath:" + targetPath);
                    // Write failures are only printed and not rethrown, so the thread goes on to
                    // the next image and the state is not changed.
                    try (FileOutputStream out = new FileOutputStream(targetPath)) {
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                        LogUtil.e2(TAG, "--->path:" + imgPath + ";targetPath:" + targetPath + ";state:" + state + ";" + "mPreviewWidth:" + mPreviewWidth + ";mPreviewHeight:" + mPreviewHeight + ";" + "bm.getWidth():" + bm.getWidth() + ";bm.getHeight():" + bm.getHeight());
                        out.flush();
                        out.close();
                        if (null != bm && !bm.isRecycled()) {
                            bm.recycle();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (!bm.isRecycled()) {
                            bm.recycle();
                        }
                    }
                }
            }
        }
    }

    public enum GenerateThumbnailState {
        START, NOAVAILABLEBLOCKS, ONETHIRD, ONEHALF,
    }
}
