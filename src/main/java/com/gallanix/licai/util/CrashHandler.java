/*
 * Installs itself as the process-wide uncaught exception handler through init on the singleton,
 * keeping the previous default handler. On a crash it shows a toast from a new thread, waits three
 * seconds, then kills the process. init must run before a crash for any of this to apply.
 */
package com.gallanix.licai.util;

import android.content.Context;
import android.os.Looper;
import android.os.Process;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();
    private Context appContext;

    // 系统默认异常处理器
    private Thread.UncaughtExceptionHandler defaultHandler;

    // 必须私有化构造方法
    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 初始化异常处理器
     *
     * @param appContext
     */
    public void init(Context appContext) {
        this.appContext = appContext;
        // The previous handler is used only when handleCrash returns false, which happens only for
        // a null throwable.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 处理崩溃
     *
     * @param throwable
     * @return true 表示处理了该异常信息；否则返回 false
     */
    private boolean handleCrash(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        // 提示用户 程序即将退出
        new Thread() {
            public void run() {
                // Prepares a Looper on this new thread so the toast can be shown from it; loop
                // keeps the thread running to process it.
                Looper.prepare();
                StringUtils.showToast("示例应用睡着了，重新启动一下呗~~");
                Looper.loop();
            }
        }.start();
        return true;
    }

    // 全局异常处理器到时会调用此方法
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        boolean isHandle = handleCrash(throwable);
        if (!isHandle && defaultHandler != null) {
            // 系统默认处理异常
            defaultHandler.uncaughtException(thread, throwable);

        } else {
            try {
                // The pause gives the toast time to appear before the process is killed.
                Thread.sleep(3000); // 给用户3s之后再处理异常
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 自行杀死进程
            Process.killProcess(Process.myPid());
            // 正常情况下，一旦关闭进程，虚拟机也会推出
            System.exit(0);
        }
    }
}
