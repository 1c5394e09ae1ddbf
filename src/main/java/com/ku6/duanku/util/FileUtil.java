/*
 * Two independent helpers with no shared state. The first finds a packaged resource by name and
 * type and copies it byte for byte to a file path. The second deep-copies a list by writing it to
 * an in-memory object stream and reading it back.
 */
package com.ku6.duanku.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 文件工具类
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * 把资源文件（如 raw 下的 music_0.mp3）复制到 destPath，成功返回true
	 */
	public static boolean copyResToSdCard(Context ctx, String resType, String fileName, String destPath) {
		// The resource is looked up by the file name without its extension: music_0.mp3 with type
		// raw becomes raw/music_0, and a name with no dot is used whole.
		int dot = fileName.lastIndexOf(".");
		String name = dot == -1 ? fileName : fileName.substring(0, dot);
		int resId = ctx.getResources().getIdentifier(name, resType, ctx.getPackageName());
		// getIdentifier returns 0 when no such resource exists; that case returns false without
		// opening any file.
		if (resId == 0) {
			LogUtil.e(TAG, "copyResToSdCard--->no resource:" + resType + "/" + name);
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = ctx.getResources().openRawResource(resId);
			// FileOutputStream creates or truncates destPath. Its parent directory must already
			// exist, otherwise the IOException makes the method return false.
			out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通过序列化深拷贝列表，元素须可序列化
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> deepCopy(List<T> src) throws IOException, ClassNotFoundException {
		// An element that is not Serializable makes writeObject throw NotSerializableException,
		// which is an IOException. The returned list and its elements are new objects rebuilt from
		// the bytes.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);
		out.close();
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
		return (List<T>) in.readObject();
	}
}
