/*
 * Singleton bridge between Android and a Unity game: init stores an activity, a context and a
 * default callback target that the other methods read. Messages reach Unity by looking up
 * UnityPlayer.UnitySendMessage at run time through reflection, so every failure there is caught
 * and only logged. The other helpers restart or exit the process, open the app's notification
 * settings, and report whether the app may post notifications. init has to run before any instance
 * method that reads the stored fields.
 */
package com.valvito.utility;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.safedk.android.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Utility{

    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private Activity unityActivity;
    private Context unityContext;
    private String callbackObjectName;
    private String callbackFuncName;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static Utility instance=null;

    private Utility(){

    }

    /**
     * The lock is taken only while instance is still null, and the second check stops two racing
     * threads from both creating one.
     */
    public static Utility getInstance() {
        if(instance==null){
            synchronized(Utility.class){
                if(instance==null){
                    instance=new Utility();
                }
            }
        }

        return instance;
    }

    /**
     * Nothing here rejects null, and calling it again simply replaces all four stored values.
     */
    public void init(Activity activity, Context context,String objectName,String funcName){
        this.unityActivity=activity;
        this.unityContext = context;
        this.callbackObjectName=objectName;
        this.callbackFuncName=funcName;
    }

    /**
     * Before init both names are null and are passed on unchanged.
     */
    public void commonCallbackToUnity(String message){
        callbackToUnity(this.callbackObjectName,this.callbackFuncName,message);
    }

    public void callbackToUnity(String objectName, String method, String jsonStr) {
        try {
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            if (classtype != null) {
                try {
                    Method unitySendMessage = classtype.getMethod("UnitySendMessage", String.class, String.class, String.class);
                    unitySendMessage.setAccessible(true);
                    // The target is static, so invoke gets null as its receiver; objectName and
                    // method pick the Unity object and the function that receives jsonStr.
                    unitySendMessage.invoke(null, objectName, method, jsonStr);
                    Log.d("callbackToUnity", "unitySendMessage.invoke:" + jsonStr);
                } catch (Exception e) {
                    Log.d("callbackToUnity", "UnityPlayer exception e:" + e.toString());
                }

            }
        } catch (Exception e) {
            Log.d("callbackToUnity", "Unity callback exception e:" + e.toString());
        }
    }

    public void restartApp(){
        // The new thread relaunches the app with FLAG_ACTIVITY_CLEAR_TOP and then kills the
        // current process, while the calling thread finishes the activity at the same time.
        Thread thread=new Thread(){
            public void run(){
                Intent i = Utility.this.unityActivity.getPackageManager().getLaunchIntentForPackage(Utility.this.unityActivity.getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Utility.this.unityActivity, i);
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            public void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
                Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");

                // A null intent is silently ignored instead of being started.
                if(intent == null)return;
                    activity.startActivity(intent);
            }
        };
        thread.start();
        this.unityActivity.finish();
    }

    public void openNotify() {
        try {
            Intent intent = new Intent();
            // The package and uid are given under both the provider extra keys and the plain
            // "app_package"/"app_uid" keys, so the page can read them under either name.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", this.unityContext.getPackageName());
            intent.putExtra("android.provider.extra.CHANNEL_ID", this.unityContext.getApplicationInfo().uid);
            intent.putExtra("app_package", this.unityContext.getPackageName());
            intent.putExtra("app_uid", this.unityContext.getApplicationInfo().uid);
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this.unityContext, intent);
        } catch (Exception e) {
            e.printStackTrace();
                // If the notification settings page can't be started, the app's general details
                // page in system settings is opened instead.
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", this.unityContext.getPackageName(), null));
                safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(this.unityContext, intent);
        }
    }



    public boolean checkNotifySetting() {
        // From API 26 on, importance NONE means notifications are off, so false is returned at
        // once; otherwise the AppOps check below still runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) this.unityContext.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = manager.getImportance();
            if (importance == NotificationManager.IMPORTANCE_NONE) {
                //关闭通知
                return false;
            }
        }
        // Ask AppOpsManager through reflection whether posting notifications is allowed
        AppOpsManager mAppOps = (AppOpsManager) this.unityContext.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = this.unityContext.getApplicationInfo();
        String pkg = this.unityContext.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the object passed to get is ignored and the constant's int
            // value is read.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // True only when the mode is MODE_ALLOWED; any reflection failure falls through to
            // false below.
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The activity is finished first, and then the process is ended by both killProcess and
     * System.exit.
     */
    public void exitGame() {
        this.unityActivity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Static helper used by openNotify: it logs the call, ignores a null intent, and otherwise
     * starts the activity from the given context.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        
        if(intent == null)return;
            context.startActivity(intent);
    }
}
