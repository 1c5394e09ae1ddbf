/*
 * Turns java.util.Observer calls into typed callbacks: update passes only DownloadEntry arguments
 * to notifyUpdate and drops anything else, including null.
 */
package downloadlibrary.notify;

import java.util.Observable;
import java.util.Observer;

import downloadlibrary.entities.DownloadEntry;

/**
 * 观察者对象，实现类需外部自行实现
 */
public abstract class DataWatcher implements Observer {

	public void update(Observable observable, Object data) {
		if (data instanceof DownloadEntry)
			notifyUpdate((DownloadEntry) data);
	}

	/**
	 * 通知UI状态更新函数，在发送状态的线程(服务主线程)上调用
	 */
	public abstract void notifyUpdate(DownloadEntry entry);
}
