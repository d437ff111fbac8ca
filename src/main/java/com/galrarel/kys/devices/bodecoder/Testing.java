/*
 * Runs a step-by-step measurement exchange with a body composition device and gathers its results.
 * startTesting must be called first: it sends the device-info request, sets testStep to 1 and arms
 * a TIME_OUT_TEST message on the handler. Each reply then goes to testingReceiveData, which checks
 * its first STATUS byte against the status the current step expects. A match advances testStep,
 * sends the next request and re-arms the timeout with a new delay. A mismatch resets testStep to 0
 * and stores a stage code in TestingFialFlag. At step 8 the payload is decoded by
 * NewAnalyticalTestData into the public result fields and the text in str, using the static
 * big-endian helpers.
 */
package com.galrarel.kys.devices.bodecoder;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

public class Testing {
	
	
    /*****************************测试结果****************************************************/
	
	public int FBODYAGE;///身体年龄
	/**
	 * Result fields are assigned only by NewAnalyticalTestData and keep their last values between
	 * runs.
	 */
	public double FWEIGHT;////体重
	public double FBMITESTV;//BMI
	public double FTBFTESTV;//体脂率 body fat rate
	public double FVFITESTV;//内脂(estimate visceral fat area)
	public double FTBWTESTV;//体水分率(total body water)
	public double FSMTESTV;//骨骼肌(skeletal muscle)
	public double FBMCTESTV;//骨矿物质(bone mineral content)
	public double FBMRTESTV;//基础代谢 BMR（Basal Metabolic Rate）
	   
	 public double FBLANCEUP;//上肢平衡比
	 public double FBLANCETOTAL;//全身平衡比
	 public double FBLANCEDOWN;//下肢平衡比
	 public double FZHPF;// 综合评分
	/*----------------------------------------------------------------------------------------------*/
	
    
    /*****************************插件内部参数******************************************************/
    private final int TIME_OUT_TEST = 12;
    private final int INIT_TEST = 13;
    public Activity mAct = null;
    /**
     * Text of the previous reply's STATUS and RELY arrays, used to drop a reply identical to the
     * one before it.
     */
    private String lastReadData = null;
    /**
     * Stage code of the last failure, from 1 to 8; no method here clears it, so a value can remain
     * from an earlier run.
     */
    public int TestingFialFlag = 0;
    
    /**
     * Progress code: 1 after a start, 2 when a start is asked for during a run, and 3 to 7 as
     * statuses 0x11, 0x12 or 0x10, 0x13, 0x16 and 0x14 arrive.
     */
    public int TestingStateFlag = 0;
    public boolean isMeasureFinish = false;
    /**
     * 0 means idle; 1 to 8 is the reply the exchange is waiting for.
     */
    public int testStep = 0;
    public String[] deviceInfo = null;
    String infos ="";
    public float weight = 0;
    /**
     * Summary text; only += writes to it, so each finished run appends to the earlier ones.
     */
    public String str ="";
    /**
     * Carries the TIME_OUT_TEST delayed messages and the delayed runnable from step 5; each re-arm
     * first removes the pending timeout so only one stays queued.
     */
    private MyHandler handler = new MyHandler() { 
        @Override
        public void handleMessage(Message msg) { 
        } 
    }; 
    /*--------------------------------------------------------------------------------------------------*/
    
    public void onCreate(Activity activity) {
    	mAct = activity;
    }
    
    
 
    /**
	* 开始测量：读取设备信息并启动超时计时
	*/
    public void startTesting(){
   	 // A run can start only from idle, so a second call cannot restart an exchange in progress.
   	 if(testStep==0){
   		 
   		 TestingStateFlag=1;
   		 testStep =1;
   		 weight =0;
   		 // Cleared so the first reply of a new run is not dropped as a repeat of the last reply of
   		 // the previous run.
   		 lastReadData = null;
   		
   		 Device.getInstance().initReadData();
   		Device.getInstance().sendData(DataPackageWrite.testingDeviceInfo());
   		
   		handler.removeMessages(TIME_OUT_TEST) ;
   		handler.sendEmptyMessageDelayed(TIME_OUT_TEST,10*1000);
         
   	 }else{
   		 
   		 // The current run is left untouched; only the state flag reports that the start request
   		 // was refused.
   		 Log.d("test", "devlog>> 已正在测量中！testStep: "+testStep);
   		 TestingStateFlag =2;
   	 }
    
    	
    }
    
    public void testingReceiveData(DataPackage data,char sex,char unit,int height,int age) {
   	 // Arrays.toString gives a value-based key, so two replies with equal bytes compare equal even
   	 // though they are different arrays.
   	 String readData = Arrays.toString(data.STATUS)+Arrays.toString(data.RELY);
   	 if(lastReadData!=null&&lastReadData.equals(readData)){
   		 return;
   	 }
   	 lastReadData = readData;
   	 
   	 if(testStep==1){
   		 // Step 1 expects status 0x01 with the device info in RELY; the info fields are joined
   		 // with '&' into infos for the summary.
   		 if(data.STATUS[0]==0x01){
       		 testStep++;
       		 deviceInfo = analysisDeviceInfo(data.RELY);
       		 infos="";
       		 for(String s:deviceInfo){
       			 infos+=s+"&";
       		 }
       	
       		handler.removeMessages(TIME_OUT_TEST) ;
       		handler.sendEmptyMessageDelayed(TIME_OUT_TEST,10*1000);
       		 
       		
       		handler.removeMessages(TIME_OUT_TEST) ;
       		// The second re-arm replaces the 10 second timeout just set, so 35 seconds are allowed
       		// for the reply to the user data packet.
       		handler.sendEmptyMessageDelayed(TIME_OUT_TEST,35*1000);
       		 //发送用户信息
       		Device.getInstance().sendData(DataPackageWrite.bodyEL(sex, unit, height,age));
       		
       	 }else{
       		 // Any other status ends the run: the timeout is cancelled and the failing stage is
       		 // recorded.
       		 testStep=0;
       		handler.removeMessages(TIME_OUT_TEST) ;
       		TestingFialFlag=1;//设备信息 & 用户信息
       	 }
       	 
   	 }else if(testStep==2){
   		 if(data.STATUS[0]==0x01){
       		 testStep++;
       		 
       		handler.removeMessages(TIME_OUT_TEST) ;
       		handler.sendEmptyMessageDelayed(TIME_OUT_TEST,10*1000);
       		 
       	 }else{
       		 testStep=0;
       		handler.removeMessages(TIME_OUT_TEST) ;
       		TestingFialFlag=2;////获取设备信息 & 用户信息
       		 
       	 }
   	 }else if(testStep==3){
   		// Status 0x12 advances to step 4 with 30 seconds allowed for weighing.
   		if (data.STATUS[0] == 0x12) {
   			TestingStateFlag=4;
			// 进入后台测量模式成功
			testStep++;
			
			handler.removeMessages(TIME_OUT_TEST) ;
       		handler.sendEmptyMessageDelayed(TIME_OUT_TEST,30*1000);
		} else if (data.STATUS[0] == 0x11) {
			//设备即将进入测量体重状态
			
			TestingStateFlag=3;
			// Status 0x11 keeps testStep at 3 and cancels the timeout, so the exchange waits for
			// the later 0x12 without a time limit.
			handler.removeMessages(TIME_OUT_TEST) ;
		} else {
			 testStep=0;
			handler.removeMessages(TIME_OUT_TEST) ;
			TestingFialFlag=3; //进入后台测量模式
			 
		 }
  	 } else if(testStep==4){
  		// Status 0x03 advances to step 5; status 0x10 keeps step 4 and only refreshes the live
  		// weight.
  		if (data.STATUS[0] == 0x03) {
			// 测量体重清教状态指令
			testStep++;
		}  else if(data.STATUS[0] ==0x10){
			//这个指令是设备已经测量到体重上报的指令
			TestingStateFlag=4;
			if(data.RELY!=null&&data.RELY.length==2){
				// Tenths of a kilogram in two big-endian bytes: {0x02, 0x58} is 600, giving 60.0.
				weight = (float) UtilDigit.byte2Integer(data.RELY)/10f;
			}
			 
		 }else{
			
			testStep=0;
			handler.removeMessages(TIME_OUT_TEST) ;
			TestingFialFlag=4; //测量体重状态
			weight=0;
		 }
  	 } else if(testStep==5){
  		// Status 0x13 gives the final weight; the next request is sent 4500 ms later from the
  		// handler rather than at once.
  		if (data.STATUS[0] == 0x13) {
			// 这个指令上报体重
			TestingStateFlag=5;
			testStep++;
			weight = (float) UtilDigit.byte2Integer(data.RELY)/10f;
			handler.removeMessages(TIME_OUT_TEST) ;
			handler.sendEmptyMessageDelayed(TIME_OUT_TEST,35*1000);
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Device.getInstance().sendData(DataPackageWrite.connectPole());
				}
			}, 4500);
				
		}else{

			testStep=0;
			handler.removeMessages(TIME_OUT_TEST) ;
			TestingFialFlag=4; //测量体重状态
			 
		 }
  	 }else if(testStep==6){
  		 // Status 0x01 acknowledges the packet sent from step 5, and the testingBIA packet follows
  		 // at once with no new timeout.
  		 if(data.STATUS[0]==0x01)
  		   {
  			   testStep++;
  			   Device.getInstance().sendData(DataPackageWrite.testingBIA());
  		   }else{
  			 testStep=0;
  			 handler.removeMessages(TIME_OUT_TEST) ;
  			 TestingFialFlag=5;//连接状态测量
  		   }
  	 }else if(testStep==7){
  		 if(data.STATUS[0]==0x16)///成功进入连接测量状态
  		 {
  			TestingStateFlag=6;
  			testStep++;
  			handler.removeMessages(TIME_OUT_TEST) ;
    		handler.sendEmptyMessageDelayed(TIME_OUT_TEST,30*1000);
  		 }else{
  			 testStep=0;
 			handler.removeMessages(TIME_OUT_TEST) ;
 			TestingFialFlag=6; //连接测量状态 未成功
  		 }
  	 }else if(testStep==8){
  		 // Status 0x14 carries the full result payload; the exit packet is sent only when decoding
  		 // succeeds.
  		 if(data.STATUS[0]==0x14)///接受测量数据
  		 {
  			 TestingStateFlag=7;
  			 testStep++;
  			isMeasureFinish = true;
            if(NewAnalyticalTestData(data.RELY)==true)
            {
            	 Device.getInstance().sendData(DataPackageWrite.testingExit());
            }else{
            	TestingFialFlag=8; //连接测量 数据分析失败退出
            }
  			 
  		 }else{
  			TestingFialFlag=7; //退出状态
  		 }
  		 // Step 8 always ends the run, on success or failure, so testStep returns to idle and the
  		 // timeout is cancelled.
  		 testStep=0;
			handler.removeMessages(TIME_OUT_TEST) ;
  	 }
   }

    
    /**
 * 解析测量数据，并把结果追加到 str
 *@param  data 测量数据
 *@return true表示解析结果正确 false表示错误
 *
 */
  public boolean NewAnalyticalTestData(byte[] data) {
	boolean result = false;
	// The payload needs at least 63 bytes because the last field read starts at index 61. Most
	// fields are tenths: bytes 0x01, 0x2C at index 14 give 300, so a fat rate of 30.0.
	if(data!=null && data.length >= 63){
		
	
		/*===============================================================================================*/
		
		
		FTBFTESTV=(double) getShort(data, 14)*1.0/10.0;
		
		FTBWTESTV=(double)getShort(data, 16)*1.0/10.0;
		
		FSMTESTV=(double) getShort(data, 18)*1.0/10.0;
		
		FVFITESTV=(double) getShort(data, 20)*1.0/10.0;
		
		FBMITESTV=(double)getShort(data, 22)*1.0/10.0;
		
		// Basal metabolism is stored unscaled.
		FBMRTESTV=getShort(data, 24);
		
		FBMCTESTV=(double)getShort(data, 26)*1.0/10.0;
		
		FWEIGHT=(double)getShort(data, 28)*1.0/10.0;
		
		FZHPF=(double)getShort(data, 32)*1.0/10.0;
		
		// Integer division drops the fraction, so 255 gives a body age of 25.
		FBODYAGE=getShort(data, 34)/10;
		
		// Balance ratios are in thousandths: 0x03E8 is 1000, giving 1.0.
		FBLANCEUP=(double)getShort(data, 57)*1.0/1000.0;
		
		FBLANCETOTAL=(double)getShort(data, 59)*1.0/1000.0;
		
		FBLANCEDOWN=(double)getShort(data, 61)*1.0/1000.0;
		
		result = true;
		}
		
		//汇总测量结果
		str+="体重:"+FWEIGHT+"kg\n";
		// The summary is appended even when result is false, using whatever values the fields
		// already hold.
		str+="体格指数:"+FBMITESTV+"(kg/m²)\n";
		str+="体脂肪率:"+FTBFTESTV+"%\n";
		str+="内脂指数:"+FVFITESTV+"\n";
		str+="体水分率:"+FTBWTESTV+"%\n";
		str+="骨骼肌率:"+FSMTESTV+"%\n";
		str+="骨矿含量:"+FBMCTESTV+"kg\n";
		str+="基础代谢:"+FBMRTESTV+"千卡/天\n";
		str+="    \n";
		str+="评价总分:"+FZHPF+"\n";
		str+="身体年龄:"+FBODYAGE+"\n";
		str+="上肢平衡比"+FBLANCEUP+"\n";
		str+="全身平衡比"+FBLANCETOTAL+"\n";
		str+="下肢平衡比"+FBLANCEDOWN+"\n";
		str+="  \n";
		str+="设备信息"+infos+"\n";
		
		return result;
  }
  
  
  /**
	 * 测量数据转换：两个字节按大端合成一个无符号数
	 *@param  b 测量数据
	 *@param index 高字节位置
	 *@return 转换后的数据
	 *
	 */
	 public static int getShort(byte[] b, int index) {
		  // Masking with 0xff stops sign extension, so bytes 0xFF, 0xFF give 65535 rather than -1;
		  // index + 1 must be inside the array.
		  return (int) (((b[index] & 0xff) << 8) | b[index + 1] & 0xff);
		 }
	/**
		 * 解析设备信息
		 *@param  data 设备返回的数据
		 *@return 解析后的设备信息
		 *
		 */
	public static String[] analysisDeviceInfo(byte[] data){
		// Five slots default to empty strings, and each slot is filled only when the array reaches
		// the length its bytes need.
		String[] result = {"","","","",""};
		if(data!=null){
			
			if(data.length>=6){
				String s = "";
				try {
					// The first byte is an offset from 1900; the next four bytes are printed as
					// plain numbers for the other date and time parts.
					s = String.valueOf(data[0]+1900);
				} catch (Exception e) {
					e.printStackTrace();
				}
				result[0] = String.format("%s-%s-%s %s:%s", s,""+data[1],""+data[2],""+data[3],""+data[4]);
				
			}
			
			if(data.length>=10){
				// Bytes 6 to 9 are read as one big-endian unsigned 32-bit value.
				result[1] = ""+byte2Integer(new byte[]{data[6],data[7],data[8],data[9]});
			}
			
			if(data.length>=20){
				String s = "";
				for(int i=0;i<10;i++){
					char c = (char) byte2Integer(new byte[]{data[i+10]});
					// A 0xFF byte is skipped as padding, so shorter text in the fixed 10-, 8- and
					// 12-byte fields comes out trimmed.
					if(c!=0xff){
						s+=String.valueOf(c);
					}
				}
				result[2] = s;
			}
			
			
			if(data.length>=28){
				String s = "";
				for(int i=0;i<8;i++){
					char c = (char) byte2Integer(new byte[]{data[i+20]});
					if(c!=0xff){
						s+=String.valueOf(c);
					}
				}
				result[3] = s;
			}
			
			if(data.length>=40){
				String s = "";
				for(int i=0;i<12;i++){
					char c = (char) byte2Integer(new byte[]{data[i+28]});
					if(c!=0xff){
						s+=String.valueOf(c);
					}
				}
				result[4] = s;
				
			}
		}
		return result;
	}
	/**
		 * @param b
		 *            二进制数据
		 * @return 返回int数据
		 */
		public static int byte2Integer(byte[] b) {
			int value = 0;
			// Arrays longer than 4 bytes, empty arrays and null all give 0, because more bytes
			// would not fit in an int.
			if(b!=null&&b.length>0&&b.length<=4){
				for (int i = b.length - 1; i >= 0; i--) {
					// Big-endian: the last byte gets shift 0, so {0x01, 0x02} gives 0x0102 = 258.
					value = value | (((int)b[i] & 0xff)<<((b.length-1-i)*8));
				}
			}
			return value;
		}
    
    
    public void receiveData(byte[] data) {
   	String str = "";
   	if(data!=null){
   	for(int i=0;i<data.length;i++){
   		// Each byte is logged as two lowercase hex digits, so 10 becomes 0x0a.
   		String s = Integer.toHexString(data[i]&0xff);
   		if(s.length()==1){
   			s="0"+s;
   		}
   		str+="0x"+s+" ";
   	}
   	}
   	Log.d("test", "devlog>> notifyData: "+str);
   	
   }
    
   
}
