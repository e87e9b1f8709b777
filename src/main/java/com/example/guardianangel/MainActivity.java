/*
 * Keeps one other app's process running by relaunching it. On creation the activity moves its task
 * to the background, then polls once a second. Each poll asks ActivityManager for the running
 * processes, and when none carries the watched package name it launches that package's splash
 * activity with an explicit intent. Polling continues while the static flag is true, and a failed
 * launch is logged without ending the loop.
 */
package com.example.guardianangel;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.List;

public class MainActivity extends AppCompatActivity  {

    private static final String TAG = "sun";

    private static boolean isDeamon = true;

    private Application application = this.getApplication();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing true moves the whole task back even when this activity is not the task's root.
        moveTaskToBack(true);
        super.onCreate(savedInstanceState);

        //每秒检查一次被守护的进程，不在运行时重新启动它
        while (isDeamon) {
            try {
                Thread.sleep(1000);

                if (!isExist()) {
                    awakenApp();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Log.d(TAG, "onCreate: 未安装守护app");
            }
        }


    }


    public void awakenApp() {
        // Package and activity class together make the intent explicit, so only that one activity
        // can receive it.
        final ComponentName componentName = new ComponentName("com.valritia.productions.gardenworld.attendance", "com.valritia.productions.gardenworld.attendance.ui.SplashActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(componentName);
        startActivity(intent);

    }


    // 判断被守护的进程是否正在运行
    public Boolean isExist() {
        boolean b = isProcessExists("com.valritia.productions.gardenworld.attendance");
        Log.d(TAG, "isExist:processExists " + b);
        return b;
    }


    private boolean isProcessExists(String processName) {

        boolean flag = false;
        //通过ActicityManager 获取所有正在运行的进程
        ActivityManager am = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        //遍历判断手机中是否有我们传入的进程的名字
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // The name must match exactly, and the loop does not stop at a match.
            if (info.processName.equals(processName)) {
                flag = true;
            }

        }
        return flag;
    }


    private boolean isActivityForeground(String name){
        ActivityManager am = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent one.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo info:runningTaskInfos) {
            Log.d(TAG, "isActivityForeground:info "+info);
        }
        // Returns false whatever the task list holds; the loop only logs it.
        return false;
    }

}
