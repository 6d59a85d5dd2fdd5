/*
 * Plays a sound resource through a SoundPool, after a short vibration, on a pool thread after a
 * one-second wait. A lazily created shared instance holds the context, the current pool and the
 * map of loaded sample ids. Static volume, stream count and quality settings are read when each
 * new pool is built and at each play. release() frees the pool and clears the shared instance, so
 * the next getSoundManager call builds a fresh one.
 */
package com.IXTATIX.OLALib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.Log;

import java.util.HashMap;

/**
 * 声音管理类
 */
public class OLASoundManager
	{
	/**
	 * Key under which each loaded sample id is stored in soundMap; soundId holds the same key, so
	 * the play step fetches the sample loaded by the latest call.
	 */
	public final static int SOUND_BMG_FIR = 5;
	// SoundPool对象
	private SoundPool soundPool;
	// 上下文
	private Context context;
	// 音频资源索引表
	private HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();

	private static OLASoundManager soundManager;

	private static int maxStreams = 5;
	private static int srcQuality = 10;

	private static int soundId = SOUND_BMG_FIR;

	private static float leftVolume = 1.0f;
	private static float rightVolume = 1.0f;

	public int id;
	private static AudioManager audioManager = null;

	// 构造函数
	public OLASoundManager(Context context)
		{
		this.context = context;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		audioManager.getRingerMode();
		}

	/**
	 * Creates the instance on the first call only; contexts passed on later calls are ignored
	 * until release() clears it.
	 */
	public static OLASoundManager getSoundManager(Context context)
		{
		if (soundManager == null)
			{
			soundManager = new OLASoundManager(context);
			}
		return soundManager;
		}

	/**
	 * 新建SoundPool对象 加载资源后在新的线程中延时播放
	 * 
	 *  @param loop
	 *  int值
	 *  播放次数
	 */
	public void playSoundPool(final int loop, int resID)
		{
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits 50 ms, vibrates 400 ms, waits 50 ms and vibrates 400 ms; -1 means it
		// is not repeated.
		vib.vibrate(new long[] {50, 400, 50, 400}, -1);
		try
			{
			// A new pool is built on every call, so maxStreams and srcQuality changes apply from
			// the next call on. The pool of the call before is released first.
			if (soundPool != null)
				soundPool.release();
			soundPool = new SoundPool(maxStreams,
					AudioManager.STREAM_MUSIC, srcQuality);

			id = soundPool.load(context, resID, 1);
			soundMap.put(SOUND_BMG_FIR, id);

			ThreadPoolUtil.execute(new Runnable()
				{

				@Override
				public void run()
					{
					try
						{
						// SoundPool loads samples asynchronously, so the wait gives the load time
						// to finish before play is called.
						Thread.sleep(1000);
						}
					catch (InterruptedException e)
						{
						e.printStackTrace();
						}
					// SoundPool counts repeats after the first play, so loop 3 becomes 2 repeats
					// and three plays in all, loop 1 plays once, and loop 0 becomes -1, which
					// SoundPool treats as endless looping.
					soundPool.play(soundMap.get(soundId), leftVolume,
							rightVolume, 0, loop - 1, 0f);
					soundPool.setVolume(id, leftVolume, rightVolume);
					}
				});
			}
		catch (Exception e)
			{
			e.printStackTrace();
			Log.i("SoundManager", "文件格式最好为ogg");
			}
		}

	/**
	 * 释放SoundPool中的资源以及自身;
	 */
	public static void release()
		{
		if (soundManager != null && soundManager.soundPool != null)
			{
			soundManager.soundPool.release();
			}
		soundManager = null;
		}

	public static void setLeftVolume(float leftVolume)
		{
		// Values outside 0..1 are ignored and the previous volume stays; the same rule holds for
		// the right channel.
		if (leftVolume >= 0 && leftVolume <= 1)
			OLASoundManager.leftVolume = leftVolume;
		}

	public static void setRightVolume(float rightVolume)
		{
		if (rightVolume >= 0 && rightVolume <= 1)
			OLASoundManager.rightVolume = rightVolume;
		}

	public static void setMaxStreams(int maxStreams)
		{
		// Zero or negative counts are ignored; a change takes effect when the next playSoundPool
		// builds its pool.
		if (maxStreams > 0)
			OLASoundManager.maxStreams = maxStreams;
		}

	public static void setSrcQuality(int srcQuality)
		{
		OLASoundManager.srcQuality = srcQuality;
		}
	}
