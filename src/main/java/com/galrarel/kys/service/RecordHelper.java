/*
 * Calls every registered RecordListener at each even-minute boundary of the clock. start() runs
 * one background thread that sleeps until the next boundary from getRecordPoint and then notifies
 * the listeners; stop() ends that loop.
 */
package com.galrarel.kys.service;

import com.galrarel.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 计步记录助手，用于计算计步记录计时点，记录计时点开始计步
 */
public class RecordHelper {
	private volatile Thread thread;
	private volatile boolean isCancel = false;
	private List<RecordListener> listeners = new CopyOnWriteArrayList<>();

	public void start() {
		if (null == thread) {
			isCancel = false;
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					long curTime;
					// 未取消点记录线程，则一直执行
					while (!isCancel) {
						curTime = System.currentTimeMillis();
						Date curDate = new Date();
						long pointTime = getRecordPoint(curDate);
						long diffTime = pointTime - curTime;
						try {
							Thread.sleep(diffTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// stop() does not interrupt the sleep. If start() has since made a new
						// thread and reset isCancel, this identity check still keeps the old
						// thread from notifying.
						if (isCancel || thread != Thread.currentThread()) {
							LogUtils.i("cancel");
							break;
						}
						notifyRecord();
					}
				}
			});
			thread.start();
		}
	}

	public void stop() {
		isCancel = true;
		thread = null;
	}

	/**
	 * 计算下一个记录计时点
	 * <p>以每次记录时长为2分钟作为计时点计算，当目前时间大于或等于下一个计时点，则记录计步</p>
	 * @param date
	 */
	public long getRecordPoint(Date date) {
		// Returns the next even minute strictly after date, with seconds and millis zeroed:
		// 10:05:30 gives 10:06:00, and 10:04:00 also gives 10:06:00.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// 偶数分钟，则下个计时节点+2；奇数分钟，则+1
		calendar.add(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) % 2) == 1 ? 1 : 2);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	public boolean addListener(RecordListener listener) {
		if (null != listener) {
			// A duplicate is not added a second time but still reports true; null reports false.
			if (listeners.contains(listener)) {
				return true;
			}
			return listeners.add(listener);
		}
		return false;
	}

	public void removeListener(RecordListener listener) {
		if (null != listener) {
			listeners.remove(listener);
		}
	}

	private void notifyRecord() {
		for (RecordListener listener : listeners) {
			if (null != listener) {
				listener.onRecord();
			}
		}
	}

	public interface RecordListener {
		void onRecord();
	}
}
