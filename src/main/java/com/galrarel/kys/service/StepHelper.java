/*
 * Turns single steps into stored step records and into daily and monthly totals. oneStep() raises
 * the day count and feeds a CacheStepTask. A Timer runs that task every 2 seconds to make a
 * StepIn2s bucket with kcal and distance, then saves the buckets, day count and time through
 * DataKeeper. record() folds the pending buckets into one StepBean and updates the day and month
 * rows through the DAO helpers. init() must come before oneStep or record, and unInit() stops the
 * timer and saves state.
 */
package com.galrarel.kys.service;

import android.content.Context;
import android.text.TextUtils;

import com.galrarel.common.utils.DataKeeper;
import com.galrarel.common.utils.LogUtils;
import com.galrarel.common.utils.StringUtils;
import com.galrarel.kys.UserInfo;
import com.galrarel.kys.db.sport.StepBeanDaoHelper;
import com.galrarel.kys.db.sport.StepOfDayBeanDaoHelper;
import com.galrarel.kys.db.sport.StepOfMonthBeanDaoHelper;
import com.galrarel.kys.db.sport.dao.StepBean;
import com.galrarel.kys.db.sport.dao.StepOfDayBean;
import com.galrarel.kys.db.sport.dao.StepOfMonthBean;
import com.galrarel.kys.utils.DateUtils;
import com.galrarel.kys.utils.KysUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

/**
 * 计步过程辅助类，用于计算运动数据，存储数据库
 */
class StepHelper {
	/**
	 * 同步操作锁对象
	 */
	private final Object lock = new Object();

	private DataKeeper dataKeeper;
	private java.util.Timer timer;
	private CacheStepTask cacheStepTask;
	/**
	 * Pending 2-second buckets, guarded by lock. saveRecord clears them each time it turns them
	 * into a record, and they are saved as a serialized string under step_list.
	 */
	private List<StepIn2s> stepIn2sList = new ArrayList<>();
	/**
	 * Restored by init() only when the last save was today, and set back to 0 by record() when a
	 * record falls on a different day than the last save.
	 */
	private int stepCountOfDay;// 当天运动计步总数
	private int gender;// 性别
	private float height;// 身高
	private float weight;// 体重

	public StepHelper(int gender, float height, float weight) {
		this.gender = gender;
		this.height = height;
		this.weight = weight;

		// There is one Timer per instance; once unInit() cancels it, it cannot take new tasks.
		timer = new java.util.Timer();
	}

	public void init(Context context) {
		String uid = UserInfo.getUid(context);
		// The store name includes the uid, so each user's saved state is kept apart.
		dataKeeper = new DataKeeper(context, "step_service_" + uid);

		initDataFromTemp();

		cacheStepTask = new CacheStepTask();
		// The first run is immediate; the task only makes a bucket and saves when steps arrived in
		// that window.
		timer.schedule(cacheStepTask, 0, 2000);// 每隔2s缓存一次计步记录
	}

	public void unInit() {
		if (null != timer) {
			timer.cancel();
		}
		// Saves after cancelling, so the count, the pending buckets and the current time are there
		// for the next init().
		saveDataToTemp();
	}

	public int getStepCountOfDay() {
		return stepCountOfDay;
	}

	public void setStepCountOfDay(int stepCountOfDay) {
		this.stepCountOfDay = stepCountOfDay;
	}

	public void oneStep() {
		++stepCountOfDay;
		// Steps from 23:57 on still raise the day count but stay out of the buckets, so they
		// appear in no record.
		if (null != cacheStepTask && isValidTime()) {
			cacheStepTask.step();
		}
	}

	public StepBean record() {
		StepBean stepBean = saveRecord();
		// The record's date is now. If it is not the same calendar day as the last saved
		// step_date, the day count restarts at 0. If either date is empty, it counts as the same
		// day.
		if (!isToday(stepBean.getDate())) {
			stepCountOfDay = 0;
		}
		return stepBean;
	}

	/**
	 * 是否是23:57:00分以前的时间
	 * @return true/false
	 */
	private boolean isValidTime() {
		Calendar calendar = Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// False only from 23:57:00 through 23:59:59.
		return hourOfDay != 23 || (minute < 57);
	}

	private boolean isToday(String date) {
		String tempDate = dataKeeper.getString("step_date", "");
		return isSameToday(tempDate, date);
	}

	private boolean isSameToday(String tempDate, String date) {
		if (!TextUtils.isEmpty(tempDate) && !TextUtils.isEmpty(date)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(DateUtils.stringToDate(tempDate));
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			Calendar today = Calendar.getInstance();
			today.setTime(DateUtils.stringToDate(date));
			int todayYear = today.get(Calendar.YEAR);
			int todayMonth = today.get(Calendar.MONTH);
			int todayDay = today.get(Calendar.DAY_OF_MONTH);
			return (year == todayYear) && (month == todayMonth) && (day == todayDay);
		}
		return true;
	}

	/**
	 * 从临时文件取出上次退出时的缓存数据
	 */
	private void initDataFromTemp() {
		String oldDate = dataKeeper.getString("step_date", "");
		if(!TextUtils.isEmpty(oldDate)){
			// 跟上次退出时比较是否同一天
			if (!TextUtils.isEmpty(oldDate) && DateUtils.isToday(oldDate)) {
				stepCountOfDay = dataKeeper.getInt("step_count_of_day", 0);
			}
			try {
				String oldListStr = dataKeeper.getString("step_list", "");
				if (!TextUtils.isEmpty(oldListStr)) {
					List<StepIn2s> list = (List<StepIn2s>) StringUtils.string2List(oldListStr);
					// Buckets are restored whatever their day and are added to any already in the
					// list.
					stepIn2sList.addAll(list);
					LogUtils.i("old date=" + oldDate + ", now date=" + DateUtils.dateToString(new Date())
							+ ", size=" + list.size());
					Date date = DateUtils.stringToDate(oldDate);

					// 若不是同一记录点，则上次退出时的临时缓存数据要先保存为一条记录
					if (!isSameRecordPoint(date)) {
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(getRecordPoint(date));
						String recordDate = format.format(calendar.getTime());
						saveRecord(recordDate);
						// 保存后，清空缓存数据
						dataKeeper.putString("step_list", "");
					}
				}
			} catch (IOException | ClassNotFoundException e) {
				// On a read failure no buckets are added, but the restored day count stays.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 运动数据缓存到临时文件
	 */
	private void saveDataToTemp() {
		if (null != dataKeeper) {
			dataKeeper.putInt("step_count_of_day", stepCountOfDay);
			try {
				// 转化成字符串，序列化存储
				String listStr = StringUtils.list2String(stepIn2sList);
				dataKeeper.putString("step_list", listStr);
				// step_date holds the time of the last save, which initDataFromTemp and record()
				// compare against.
				String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
				dataKeeper.putString("step_date", date);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private StepBean saveRecord() {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		return saveRecord(date);
	}

	private StepBean saveRecord(String date) {
		StepBean stepBean = null;
		synchronized (lock) {
			// With no buckets nothing is written. A zero-valued bean for date is built below and
			// returned without being stored.
			if (stepIn2sList.size() > 0) {
				float kcal = 0f;
				int count = 0;
				float distance = 0f;
				int validTime = 0;// 运动有效时长(S)
				for (StepIn2s stepIn2s : stepIn2sList) {
					count += stepIn2s.getCount();
					kcal += stepIn2s.getKcal();
					distance += stepIn2s.getDistance();
					if (stepIn2s.getCount() > 0) {
						// Buckets exist only for windows with steps, so this adds 2 s per bucket:
						// three buckets give a validTime of 6.
						validTime += 2;
					}
				}
				// Clearing inside the lock means a bucket added by the timer is either counted
				// here or kept for the next record, never lost or counted twice.
				stepIn2sList.clear();// 生成一条记录时，就把临时记录清除
				stepBean = addStepRecord(date, count, kcal, distance, validTime);
			}
		}
		if (null == stepBean) {
			stepBean = new StepBean();
			stepBean.setDate(date);
			stepBean.setCount(0);
			stepBean.setDistance(0f);
			stepBean.setKcal(0f);
			stepBean.setValidKcal(0);
			stepBean.setValidTime(0);
			stepBean.setUpload(0);
			stepBean.setStatus(0);
		}
		return stepBean;
	}

	private StepBean addStepRecord(String date, int stepCount, float kcal, float distance, int validTime) {
		LogUtils.i("date=" + date + ", step count=" + stepCount + ", step kcal=" + kcal
				+ ", distance=" + distance);
		StepBean stepBean = new StepBean();
		stepBean.setDate(date);
		stepBean.setCount(stepCount);
		stepBean.setDistance(distance);

		// 每条记录的卡路里最多记为18kcal
		float afterLimitKcal = kcal > 18 ? 18 : kcal;
		stepBean.setKcal(afterLimitKcal);
		int validKcal = KysUtils.isValidKcal(gender, weight, kcal) ? 1 : 0;
		stepBean.setValidKcal(validKcal);// 有效卡路里
		// 有效时长(s)
		stepBean.setValidTime(validTime);
		stepBean.setUpload(0);
		stepBean.setStatus(0);

		StepBeanDaoHelper.getInstance().addData(stepBean);

		float tempKcal = kcal;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(DateUtils.stringToDate(date));
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, so this gives 1 to 12 for the day and month keys and their
		// date strings.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		StepOfDayBean stepOfDay = updateStepOfDay(stepCount, tempKcal, validKcal != 0,
				distance, validTime, year, month, day);
		// 按当天累计计步数计算星星数
		int iCount = stepOfDay.getCount();
		// Stars follow the day's running total. Only a rise is stored, and the same rise is added
		// to the month: day stars going from 1.0 to 1.5 add 0.5 to the month.
		float lastStarCount = KysUtils.getStarCount(iCount);
		// 星星增加=新增后星星-旧星星
		float addStarCount = lastStarCount - stepOfDay.getStarCount();
		if (addStarCount > 0) {
			stepOfDay.setStarCount(lastStarCount);
		}
		StepOfDayBeanDaoHelper.getInstance().addData(stepOfDay);

		StepOfMonthBean stepOfMonth = updateStepOfMonth(stepCount, tempKcal, validKcal != 0,
				distance, validTime, year, month);
		// 星星增加了
		if (addStarCount > 0) {
			// 本来的星星数+增加数=新的星星数
			stepOfMonth.setStarCount(stepOfMonth.getStarCount() + addStarCount);
		}
		StepOfMonthBeanDaoHelper.getInstance().addData(stepOfMonth);
		return stepBean;
	}

	private StepOfDayBean updateStepOfDay(int stepCount, float kcal, boolean isValidKcal,
										  float distance, int validTime, int year, int month, int day) {
		// Loads the row for that day, or builds a new one holding just this record. isValidKcal
		// decides whether kcal also goes into validKcal.
		StepOfDayBean stepOfDay = StepOfDayBeanDaoHelper.getInstance().getDataByDay(year, month, day);
		if (null == stepOfDay) {
			stepOfDay = new StepOfDayBean();
			String stringBuilder = String.format("%1$04d-%2$02d-%3$02d", year, month, day);
			stepOfDay.setDate(stringBuilder);// 年、月、日
			stepOfDay.setCount(stepCount);// 计步数
			stepOfDay.setDistance(distance);// 距离
			stepOfDay.setKcal(kcal);// 卡路里
			stepOfDay.setValidKcal(isValidKcal ? kcal : 0f);// 有效卡路里
			stepOfDay.setValidTime(validTime);// 有效时长
			stepOfDay.setStarCount(0f);// 星星数
		} else {
			// 计步数
			stepOfDay.setCount(stepOfDay.getCount() + stepCount);
			stepOfDay.setKcal(stepOfDay.getKcal() + kcal);// 卡路里
			stepOfDay.setDistance(stepOfDay.getDistance() + distance);// 距离
			if (isValidKcal) {
				stepOfDay.setValidKcal(stepOfDay.getValidKcal() + kcal);// 有效卡路里
			}
			stepOfDay.setValidTime(stepOfDay.getValidTime() + validTime);// 有效时长
		}
		return stepOfDay;
	}

	private StepOfMonthBean updateStepOfMonth(int stepCount, float kcal, boolean isValidKcal,
											  float distance, int validTime, int year, int month) {
		// Works like the day row but is keyed by year and month, and sets yearOfDate and
		// monthOfDate when created.
		StepOfMonthBean stepOfMonth = StepOfMonthBeanDaoHelper.getInstance().getDataList(year, month);
		if (null == stepOfMonth) {
			stepOfMonth = new StepOfMonthBean();
			String stringBuilder = String.format("%1$04d-%2$02d", year, month);
			stepOfMonth.setDate(stringBuilder);// 年、月
			stepOfMonth.setYearOfDate(year);
			stepOfMonth.setMonthOfDate(month);
			stepOfMonth.setCount(stepCount);// 计步数
			stepOfMonth.setDistance(distance);// 距离
			stepOfMonth.setKcal(kcal);// 卡路里
			stepOfMonth.setValidKcal(isValidKcal ? kcal : 0f);// 有效卡路里
			stepOfMonth.setValidTime(validTime);// 有效时长
			stepOfMonth.setStarCount(0f);// 星星数
		} else {
			// 计步数
			stepOfMonth.setCount(stepOfMonth.getCount() + stepCount);
			stepOfMonth.setKcal(stepOfMonth.getKcal() + kcal);// 卡路里
			stepOfMonth.setDistance(stepOfMonth.getDistance() + distance);// 距离
			if (isValidKcal) {
				stepOfMonth.setValidKcal(stepOfMonth.getValidKcal() + kcal);// 有效卡路里
			}
			stepOfMonth.setValidTime(stepOfMonth.getValidTime() + validTime);// 有效时长
		}
		return stepOfMonth;
	}

	/**
	 * 是否在同一个记录点内(2分钟)
	 * @return
	 */
	private boolean isSameRecordPoint(Date date) {
		long curTimeMillis = getRecordPoint(new Date());
		long recordTimeMillis = getRecordPoint(date);
		// Both values are even-minute boundaries, so they differ by multiples of 120000 ms. A
		// difference under 60000 means the same boundary, or a saved date later than now.
		return (curTimeMillis - recordTimeMillis) < 60000;
	}

	/**
	 * 获取指定日期的下一个计步点（每2分钟）
	 *
	 * @return 指定计步点
	 */
	private long getRecordPoint(Date date) {
		// Uses the same rule as RecordHelper: the next even minute strictly after date, with
		// seconds and millis zeroed.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MINUTE, (calendar.get(Calendar.MINUTE) % 2) == 1 ? 1 : 2);// 偶数分钟，则+2
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * Collects the steps of the current 2-second window; on each timer run it turns them into a
	 * StepIn2s bucket.
	 */
	private class CacheStepTask extends TimerTask {
		// 2s内运动的状态：每2s统计一次归0
		private int mCount = 0;

		void step() {
			synchronized (lock) {
				++mCount;
			}
		}

		@Override
		public void run() {
			synchronized (lock) {
				// 大于0：表示2s内有计步
				if (mCount > 0) {
					// kcal and distance for the window come from KysUtils, using the step count
					// with height and weight.
					float kcal = KysUtils.calKcalIn2s(mCount, height, weight);
					StepIn2s stepIn2s = new StepIn2s();
					stepIn2s.setCount(mCount);
					stepIn2s.setKcal(kcal);
					stepIn2s.setDistance(KysUtils.calDistanceIn2s(mCount, height));
					stepIn2sList.add(stepIn2s);
					// Resetting and saving inside the lock means the saved list always includes
					// this new bucket.
					mCount = 0;
					// 每隔2s运动数据，缓存一次到临时保存
					saveDataToTemp();
				}
			}
		}
	}

	/**
	 * One 2-second window that had steps. It is Serializable so the list can be stored as a string
	 * through StringUtils.
	 */
	private static class StepIn2s implements Serializable {
		private int count;
		private float kcal;
		private float distance;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public float getKcal() {
			return kcal;
		}

		public void setKcal(float kcal) {
			this.kcal = kcal;
		}

		public float getDistance() {
			return distance;
		}

		public void setDistance(float distance) {
			this.distance = distance;
		}
	}
}
