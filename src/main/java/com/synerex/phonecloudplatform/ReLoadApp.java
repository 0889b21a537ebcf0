/*
 * Crash handler for any non-null throwable. It shows a short toast, waits two seconds, schedules
 * WelcomeActivity to open one second later through AlarmManager, then ends the process with
 * MyApplication.exit. A null throwable is passed on to the previously installed handler.
 */
package com.synerex.phonecloudplatform;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.lang.Thread.UncaughtExceptionHandler;

public class ReLoadApp implements UncaughtExceptionHandler {
    MyApplication application;
    /**
     * The default handler that was in place at construction; it may be null.
     */
    private UncaughtExceptionHandler handler;

    public ReLoadApp(MyApplication application) {
        this.application = application;
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && handler != null) {
            Log.e("hdd", "错误:", ex);
            handler.uncaughtException(thread, ex);
        } else {
            try {
                // Gives the toast thread time to display the message before the process ends.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("hdd", "错误:", e);
            }
            // schedule a restart at the welcome screen, then shut down
            Intent intent = new Intent(application.getApplicationContext(), WelcomeActivity.class);
            PendingIntent restartIntent = PendingIntent.getActivity(application.getApplicationContext(), 0, intent,
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            AlarmManager mgr = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
            application.exit();
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // The toast is shown from a new thread that prepares its own Looper, which Toast requires.
        // loop keeps that thread alive until exit ends the process.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(application.getApplicationContext(), "很抱歉,程序出现异常,即将重启.", Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        return true;
    }

}
