/*
 * Shows a full-screen alarm for one stored reminder, over the lock screen. It reads the reminder
 * id and time from the launching intent and may schedule the alarm again. It then vibrates and
 * loops the reminder's alarm ringtone until the screen closes. The screen closes after one minute,
 * or when the user swipes the panel up far enough; a shorter swipe springs the panel back.
 * onDestroy stops the sound, the vibration and the pending timeout.
 */
package com.galrarel.kys.account;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrarel.common.utils.ViewUtils;
import com.galrarel.kys.R;
import com.galrarel.kys.db.remind.RemindDaoHelper;
import com.galrarel.kys.db.remind.dao.Remind;
import com.galrarel.kys.utils.RemindUtils;

import java.lang.reflect.Field;
import java.util.List;

public class MyRemindingActivity extends AppCompatActivity {

	private Remind remind;
	
	private Vibrator mVibrator;
	
	private Ringtone mRingtone;
	
	/**
	 * Swipe threshold in pixels, set from 64 dp in initBase. Four times this distance is the drag
	 * length over which the white mask fades fully in.
	 */
	private int mDistance;
	
	/**
	 * Finger y at ACTION_DOWN. Each later event measures the drag from here.
	 */
	private float y;
	
	private Handler mHandler = new Handler();
	
	private TextView tvRemindTime;
	
	private TextView tvRemindContent;
	
	private LinearLayout llReminding;
	
	private String time;

	private View mask;
	/**
	 * Posted with a 60000 ms delay in initData and removed in onDestroy, so it cannot call finish
	 * on a destroyed activity.
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Turns the screen on, keeps it on and dismisses the keyguard, so the alarm shows on a
		// locked device.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		setContentView(R.layout.activity_my_reminding);
		
		// Order matters: initBase loads remind and time, which initView shows and initData uses to
		// pick the ringtone.
		initBase();
		initView();
		initData();
	}
	
	private void initBase(){
		mDistance = ViewUtils.dip2px(this, 64);
		
		Intent intent = getIntent();
		// The id defaults to 0 without the extra. If no record is found, remind stays null: the
		// texts are not set and only vibration runs.
		int id = intent.getIntExtra("remind_id", 0);
		time = intent.getStringExtra("time");
		// When the intent carries a reminder list, the alarm is scheduled again with that list and
		// the repeat value before the record is read.
		if(intent.hasExtra("remind_list")){
			List alarmList = (List) intent.getSerializableExtra("remind_list");
			int repeat = intent.getIntExtra("repeat", 0);
			RemindUtils.setRemind(this, id, alarmList, repeat);
		}
		remind = RemindDaoHelper.getInstance().getDataById(id);
	}
	
	private void initView(){
		llReminding = (LinearLayout) findViewById(R.id.ll_reminding);
		tvRemindTime = (TextView) findViewById(R.id.tv_remind_time);
		tvRemindContent = (TextView) findViewById(R.id.tv_remind_content);
		mask = (View) findViewById(R.id.mask);
		if(remind != null){
			tvRemindTime.setText(time);
			tvRemindContent.setText(remind.getName());
		}
	}
	
	private void initData(){
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);  
        long[] pattern = { 100, 400, 100, 400 };   // 停止 开启 停止 开启  
        // Repeat index 0 loops the whole pattern (100 ms pause, 400 ms vibrate, twice) until
        // cancel is called in onDestroy.
        mVibrator.vibrate(pattern, 0);   
        
        if(remind != null && !TextUtils.isEmpty(remind.getMusicPath())){
			RingtoneManager rm = new RingtoneManager(this);
	        rm.setType(RingtoneManager.TYPE_ALARM);
	        // 需先加载铃声列表，才能按位置查找
	        rm.getCursor();
	        // Turns the stored music path into the matching row position in the alarm ringtone
	        // list, then fetches the ringtone at that position.
	        mRingtone = rm.getRingtone(rm
	                .getRingtonePosition(Uri.parse(remind.getMusicPath())));
	        setRingtoneRepeat(mRingtone);
	        mRingtone.play();
        }
        //1分钟后自动关闭
        mHandler.postDelayed(runnable, 60000);
	}
	
	/**
     * 设置重复播放
     */
    private void setRingtoneRepeat(Ringtone ringtone) {
        try {
            // Looping is set on the private MediaPlayer found by reflection. If the field is
            // absent or not accessible, the stack trace is printed and the ringtone plays without
            // looping.
            Field mAudio = Ringtone.class.getDeclaredField("mAudio");
            mAudio.setAccessible(true);
            MediaPlayer player = (MediaPlayer) mAudio.get(ringtone);
            player.setLooping(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
    	// mRingtone stays null when the reminder has no music path, hence the check.
    	if(mRingtone != null && mRingtone.isPlaying()){
    		mRingtone.stop();
    	}
    	if(mVibrator != null){
    		mVibrator.cancel();
    	}
    	mHandler.removeCallbacks(runnable);
    	super.onDestroy();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if(event.getAction() == MotionEvent.ACTION_DOWN){
    		y = event.getY();
    		return true;
    	}else if(event.getAction() == MotionEvent.ACTION_MOVE){
    		// Upward drag distance: positive only when the finger is above the touch-down point.
    		float oy = y - event.getY();
    		if(oy > 0){
    			// A positive scroll moves the content up, so the panel follows the finger.
    			llReminding.scrollTo(0, (int)oy);
    			if(oy < mDistance * 4){//透明度变化
    				// Example: with mDistance = 128 px the fade spans 512 px, so oy = 256 gives
    				// alpha 256*256/512 = 128, a half-opaque white mask.
    				int alpha = (int) (oy * 256/ (mDistance * 4));
    				mask.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
    			}
    			return true;
    		}
    	}else if(event.getAction() == MotionEvent.ACTION_UP){
    		float oy = y - event.getY();
    		if(oy > 0){
    			// Releasing more than mDistance above the touch-down point closes the screen.
    			// Anything less resets the mask and slides the panel back.
    			if(oy > mDistance){//如果大于一定长度，则关闭页面，否则恢复原状
    				mHandler.post(new Runnable() {
    					
    					@Override
    					public void run() {
    						finish();
    					}
    				});
    			}else{
    				int scrollY = llReminding.getScrollY();
    				mask.setBackgroundColor(Color.argb(0, 255, 255, 255));//恢复透明度
    				llReminding.scrollTo(0, 0);
    				// The scroll is zeroed first. The animation then starts scrollY higher, where
    				// the panel was drawn, and slides it down to rest over 500 ms.
    				TranslateAnimation animation = new TranslateAnimation(0,0, 0-scrollY, 0);
    				animation.setDuration(500);
    				animation.setFillAfter(true);
    				llReminding.startAnimation(animation);
    			}
    			return true;
    		}
    	}
    	// ACTION_DOWN always returns true so that move and up events keep arriving. Downward drags
    	// fall through to the default handling.
    	return super.onTouchEvent(event);
    }
}
