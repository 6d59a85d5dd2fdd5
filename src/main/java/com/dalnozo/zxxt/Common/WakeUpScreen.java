package com.dalnozo.zxxt.Common;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * 唤醒手机屏幕并解锁
 * 
 */
public class WakeUpScreen {
    private static KeyguardManager mKeyguardManager;  
	private static KeyguardManager.KeyguardLock mKeyguardLock;   
	private static PowerManager mPowerManager;  
	private static PowerManager.WakeLock mWakeLock;   
	
	/**
	 * Each call first releases the locks of the call before, then makes new ones. The wake lock
	 * has no timeout and is held until releaseScreen.
	 */
	public static void wakeUpScreen(Context context){   
		    releaseScreen();
		    mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
		    mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);  
	        mWakeLock = mPowerManager.newWakeLock(  
	        		PowerManager.SCREEN_DIM_WAKE_LOCK  
	                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");  
	        mWakeLock.acquire();   
	        mKeyguardLock = mKeyguardManager.newKeyguardLock("");  
	        mKeyguardLock.disableKeyguard(); //解锁  
	}  
	 /**
	  * The keyguard reference is kept, so each later call re-enables it again.
	  */
	 public static void releaseScreen(){
		 if(mWakeLock!=null){
			 mWakeLock.release();  
		     mWakeLock=null;
		 }
		 if(mKeyguardLock!=null)
		     mKeyguardLock.reenableKeyguard();  
	 } 
}
