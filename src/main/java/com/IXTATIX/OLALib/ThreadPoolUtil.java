/*
 * Runs tasks on one shared static ThreadPoolExecutor whose core size, maximum size and keep-alive
 * can be changed at runtime. Each setter updates both the static field and the live pool.
 */
package com.IXTATIX.OLALib;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil
	{
	/**
	 * The unit is seconds, so 1000 lets idle threads above the core size live about 16 minutes.
	 */
	private static int KEEP_ALIVE_TIME = 1000;
	private static int CORE_POOL_SIZE = 5;
	private static int MAX_POOL_SIZE = 100;
	/**
	 * With capacity 10, tasks queue once the 5 core threads are busy; extra threads up to 100
	 * start only when the queue is full, and past that execute throws RejectedExecutionException.
	 */
	private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(
			10);
	private static ThreadFactory threadFactory = new ThreadFactory()
		{
		private final AtomicInteger integer = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r)
			{
			// Threads are numbered from 1 in creation order.
			Thread thread = new Thread(r, "myThreadPool thread:"
					+ integer.getAndIncrement());
			// Priority is one below normal, so these threads yield to normal-priority work.
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
			}
		};

	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
			TimeUnit.SECONDS, workQueue, threadFactory);

	public static void execute(Runnable runnable)
		{
		threadPool.execute(runnable);
		}

	public static void setCore_POOL_SIZE(int corePoolSize)
		{
		CORE_POOL_SIZE = corePoolSize;
		threadPool.setCorePoolSize(corePoolSize);
		}

	public static void setMAX_POOL_SIZE(int maxPoolSize)
		{
		MAX_POOL_SIZE = maxPoolSize;
		threadPool.setMaximumPoolSize(maxPoolSize);
		}

	public static void setKEEP_ALIVE_TIME(int keepAliveTime)
		{
		KEEP_ALIVE_TIME = keepAliveTime;
		threadPool.setKeepAliveTime(keepAliveTime, TimeUnit.SECONDS);
		}
	}
