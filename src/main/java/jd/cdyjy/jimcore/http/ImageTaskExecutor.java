/*
 * Runs submitted tasks in order on one lazily created background thread. execute builds the
 * single-thread executor on first use, and clearInstance stops it and drops the singleton. If
 * handing a task to the executor throws, the task runs on a plain new thread and the executor is
 * rebuilt on the next call.
 */
package jd.cdyjy.jimcore.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageTaskExecutor {
	private ExecutorService mExecThreadTool;
	
	/**
	 * Threads are named "Database task runner-0", "-1", and so on, as count rises.
	 */
	final ThreadFactory threadFactory = new WorkerThreadFactory("Database task runner");
	
	private static ImageTaskExecutor sInstance = null;
	
	private ImageTaskExecutor() {
	}
	
	public static ImageTaskExecutor getInstance() {
		if (sInstance == null) {
			synchronized (ImageTaskExecutor.class) {
				if (sInstance == null) {
					sInstance = new ImageTaskExecutor();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * shutdownNow interrupts the running task and discards queued ones; a later getInstance builds
	 * a new instance.
	 */
	public void clearInstance() {
		if (mExecThreadTool != null) {
			mExecThreadTool.shutdownNow();
		}
		mExecThreadTool = null;
		sInstance = null;
	}
	
	public class WorkerThreadFactory implements ThreadFactory {
		private int count = 0;
		private String prefix = "";
		
		public WorkerThreadFactory(String name) {
			prefix = name;
		}
		
		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, prefix + "-" + (count++)); 
		}
	}
	
	public void execute(Runnable runnable) {
	    if (runnable == null) {
	    	throw new NullPointerException();
	    }
	    if (mExecThreadTool == null) {
	    	synchronized (ImageTaskExecutor.class) {
	    		if (mExecThreadTool == null) {
	    			mExecThreadTool = Executors.newSingleThreadExecutor(threadFactory);
	    		}
	    	}
	    }
	    try {
	    	mExecThreadTool.execute(runnable);
	    } catch (Throwable t) {
	    	// Clearing the field makes the next execute call create a fresh executor.
	    	mExecThreadTool = null;
	    	try {
	    		// This fallback thread is unnamed and outside the executor, so it may run
	    		// alongside queued tasks. Any error starting it is swallowed.
	    		new Thread(runnable).start();
	    	} catch (Throwable t2) {
	    	}
	    }
	  }

}
