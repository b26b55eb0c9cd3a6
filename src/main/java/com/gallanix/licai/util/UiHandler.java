/*
 * Runs Runnables later on the Looper the static Handler is bound to. Each task is wrapped in a
 * Message tagged WHAT_RUNNABLE, which RunnableHandler unpacks and runs.
 */
package com.gallanix.licai.util;

import android.os.Handler;
import android.os.Message;

public class UiHandler {
	
	public static final int DEFAULT_DELAY_MS=16;//60帧图像
	private static final int WHAT_RUNNABLE=1000;
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that first loads
	 * UiHandler, so that first use must be on a thread with a Looper.
	 */
	private static final Handler handler=new RunnableHandler();

	private UiHandler() {
		throw new UnsupportedOperationException();
	}

	public static void post(Runnable task) {
		Message msg=new Message();
		msg.what=WHAT_RUNNABLE;
		msg.obj=task;
		// Even post waits 16 ms, about one frame at 60 fps, instead of running the task at once.
		handler.sendMessageDelayed(msg, DEFAULT_DELAY_MS);
	}

	public static void postDelayed(Runnable task,long delayMs) {
		Message msg=new Message();
		msg.what=WHAT_RUNNABLE;
		msg.obj=task;
		handler.sendMessageDelayed(msg, delayMs);
	}

	private static class RunnableHandler extends Handler{

		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			case WHAT_RUNNABLE:
				if (m.obj!=null) {
					((Runnable)m.obj).run();
				}
				break;
			default:
				break;
			}
		}
	}
}
