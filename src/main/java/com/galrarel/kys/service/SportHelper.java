/*
 * Counts steps and walking distance for one sport session. onOneStep counts steps only while
 * sporting is true. A StepThread wakes every 2 seconds and turns the steps gathered since its last
 * pass into distance through KysUtils.calDistanceIn2s. Pausing leaves the thread running but stops
 * the counting.
 */
package com.galrarel.kys.service;

import com.galrarel.kys.utils.KysUtils;

import java.util.Calendar;

/**
 * 运动助手
 */
public class SportHelper implements StepListener {
	private float height;
	private boolean sporting;
	private final Object lock = new Object();
	private StepThread stepThread;
	private float stepDistance = 0f;
	private int stepCountOfSport = 0;

	public SportHelper(float height) {
		this.height = height;
	}

	@Override
	public void onOneStep() {
		if (isSporting()) {
			++stepCountOfSport;// 记录运动计步
			if (null != stepThread) {
				stepThread.step();
			}
		}
	}

	public void startSport() {
		stepCountOfSport = 0;
		stepDistance = 0f;
		sporting = true;
		start();
	}

	public void pauseSport() {
		sporting = false;
	}

	public void continueSport() {
		sporting = true;
	}

	public void stopSport() {
		sporting = false;
		stop();
	}

	public void start() {
		stepThread = new StepThread();
		stepThread.start();
	}

	public void stop() {
		if (null != stepThread) {
			stepThread.cancel();
			stepThread = null;
		}
	}

	public boolean isSporting() {
		return sporting;
	}

	public int getStepCountOfSport() {
		return stepCountOfSport;
	}

	public float getStepDistanceOfSport() {
		return stepDistance;
	}

	private class StepThread extends Thread {
		private volatile boolean isCancel = false;

		private int count = 0;

		StepThread() {
		}

		void step() {
			// Uses the same lock as run(), so no increment can land between reading count and
			// resetting it to zero.
			synchronized (lock) {
				++count;
			}
		}

		public void cancel() {
			isCancel = true;
		}

		@Override
		public void run() {
			// Steps are drained before the sleep, so each pass converts the steps from the
			// previous 2-second window. After cancel() the thread still finishes its current
			// sleep.
			while (!isCancel) {
				synchronized (lock) {
					if (count > 0) {
						stepDistance += KysUtils.calDistanceIn2s(count, height);
						count = 0;
					}
				}
				Calendar calendar = Calendar.getInstance();
				long fromTime = calendar.getTimeInMillis();
				calendar.add(Calendar.SECOND, 2);
				long diffTime = calendar.getTimeInMillis() - fromTime;
				try {
					Thread.sleep(diffTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
