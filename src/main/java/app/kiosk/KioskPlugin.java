/*
 * Handles calls arriving on a Flutter method channel and answers each recognised method name
 * through the supplied Result. register builds the channel on the given messenger, keeps it in the
 * static field and attaches a new instance that shares this instance's activity. Every branch acts
 * on that activity: turning kiosk mode on or off through KioskHelper, launching another app or the
 * home screen, or broadcasting a request for the serial number.
 */
package app.kiosk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.log.LogUtils;

import app.device.DeviceSdk;

import app.lock.KioskHelper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class KioskPlugin implements MethodChannel.MethodCallHandler {
   /**
    * Static, so the channel set by the latest register call is shared by every instance.
    */
   static MethodChannel methodChannel;
   public static String CHANNEL_NAME = "com.example.jump/plugin";
   private Activity activity;

   public KioskPlugin(Activity activity) {
      this.activity = activity;
   }

   @Override
   public void onMethodCall(MethodCall call, MethodChannel.Result result) {
      LogUtils.info("TAG", ">>>>>>接收消息>>>>>>>>>>" + call.method);
      if (call.method.equals("openAndroidApp")) {
         launchApp(call, result);
      } else if (call.method.equals("closeBp")) {
         try {
            // If any step up to finishAndRemoveTask throws, the later steps are skipped and Dart
            // gets CLOSE_KIOSK_FAILED with the exception message; success is reported only after
            // the task has been asked to close.
            KioskHelper.stopKiosk(activity);
            if (!KioskHelper.isDeviceOwner(activity)) {
               DeviceSdk.getInstance().putSharedValue(null, null);
            }
            KioskHelper.markExiting(activity);
            activity.finishAndRemoveTask();
            result.success(true);
            LogUtils.info("TAG", ">>>>>>执行取消霸屏成功>>>>>>>>>>");
         } catch (Exception e) {
            LogUtils.error("TAG", ">>>>>>执行取消霸屏失败>>>>>>>>>>" + e.getMessage());
            result.error("CLOSE_KIOSK_FAILED", e.getMessage(), null);
         }
      } else if (call.method.equals("openBp")) {
         // When KioskHelper.isKioskAllowed refuses, the call still succeeds but with false, so a
         // skipped start is not reported as an error.
         if (!KioskHelper.isKioskAllowed(activity)) {
            result.success(false);
            LogUtils.info("TAG", ">>>>>>忽略退出过程中的自动开启霸屏>>>>>>>>>>");
         } else {
            KioskHelper.startKiosk(activity);
            // Only a device that is not the device owner gets the shared value set, matching
            // closeBp, which clears it with nulls under the same condition.
            if (!KioskHelper.isDeviceOwner(activity)) {
               DeviceSdk.getInstance().putSharedValue(activity.getPackageName(),
                     "com.wt.jpcc_user_plate_end.ui.MainAct");
            }
            result.success(true);
            LogUtils.info("TAG", ">>>>>>执行开启霸屏>>>>>>>>>>");
         }

      } else if (call.method.equals("backHomeDesktop")) {
         LogUtils.info("TAG", ">>>>>>执行返回桌面>>>>>>>>>>");
         Intent home = new Intent(Intent.ACTION_MAIN);
         home.addCategory(Intent.CATEGORY_HOME);
         home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         activity.startActivity(home);
         result.success(true);
      } else if (call.method.equals("getSn")) {
         Intent intent = new Intent("getSn");
         activity.sendBroadcast(intent);
         // The serial reaches Dart later, as a getSn call from SnReceiver.
         result.success(null);
      }

   }

   public void register(BinaryMessenger messenger) {
      methodChannel = new MethodChannel(messenger, CHANNEL_NAME);
      // The handler is a new instance built on this one's activity, not this object itself.
      KioskPlugin instance = new KioskPlugin(activity);
      methodChannel.setMethodCallHandler(instance);
      LogUtils.info("TAG", ">>>>>>注册接收>>>>>>>>>>");
   }

   private void launchApp(MethodCall call, MethodChannel.Result result) {
      String packageName = call.argument("package");
      Log.e("TAG", "打开指定APP:" + packageName);
      // A missing package argument and a package with no launchable activity both end in
      // OPEN_APP_FAILED, and startActivity is not reached.
      Intent launch = packageName == null ? null
            : activity.getPackageManager().getLaunchIntentForPackage(packageName);
      if (launch == null) {
         result.error("OPEN_APP_FAILED", "No launch intent for " + packageName, null);
         return;
      }
      activity.startActivity(launch);
      result.success(true);
   }

}
