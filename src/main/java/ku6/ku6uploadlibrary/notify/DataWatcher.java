/*
 * Turns Observer callbacks into a typed callback: a notification carrying an UploadEntry goes to
 * notifyUpdate, and any other payload is dropped.
 */
package ku6.ku6uploadlibrary.notify;

import java.util.Observable;
import java.util.Observer;

import ku6.ku6uploadlibrary.entities.UploadEntry;

/**
 * 观察者对象，实现类需外部自行实现
 */
public abstract class DataWatcher implements Observer {
	public void update(Observable observable, Object data) {
		// 判断数据对象是否为UploadEntry类型，若是则提取相关的数据信息并通知外部UI更新
		if (data instanceof UploadEntry)
			notifyUpdate((UploadEntry) data);
	}

	/**
	 * 通知UI状态更新函数
	 */
	public abstract void notifyUpdate(final UploadEntry entry);
}
