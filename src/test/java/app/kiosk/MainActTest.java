/*
 * Robolectric tests that play Dart against a live MainAct: each test gets a freshly set-up
 * activity, sends method calls on KioskPlugin's channel through the stub DartExecutor, and checks
 * the reply, the lock task state, started intents and what DeviceSdk logged.
 */
package app.kiosk;

import static android.app.ActivityManager.LOCK_TASK_MODE_NONE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.wt.jpcc_user_plate_end.ui.MainAct;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {
   static final String PKG = "com.wt.jpcc_user_plate_end";
   ActivityController<MainAct> controller;
   MainAct act;
   DartExecutor dart;

   @Before
   public void start() {
      // setup() drives the activity to resumed, so the getSn receiver and the plugin's handler are
      // both registered before any send.
      controller = Robolectric.buildActivity(MainAct.class).setup();
      act = controller.get();
      dart = act.getFlutterEngine().getDartExecutor();
   }

   DartExecutor.Reply send(String method, Object arguments) {
      return dart.callFromDart(KioskPlugin.CHANNEL_NAME, new MethodCall(method, arguments));
   }

   int lockTaskState() {
      return act.getSystemService(ActivityManager.class).getLockTaskModeState();
   }

   String deviceLog() {
      // Joins each DeviceSdk message with a trailing semicolon: one logged pair gives "a/b;", and
      // none gives "".
      return ShadowLog.getLogsForTag("DeviceSdk").stream().map(l -> l.msg).reduce("", (a, b) -> a + b + ";");
   }

   // The start command runs this test: a call from Dart reaches KioskPlugin through MainAct.
   @Test
   public void openBpEntersKiosk() {
      assertEquals(true, send("openBp", null).value);
      assertNotEquals(LOCK_TASK_MODE_NONE, lockTaskState());
      // openBp handed DeviceSdk this package and MainAct's full class name exactly once.
      assertEquals(PKG + "/" + PKG + ".ui.MainAct;", deviceLog());
   }

   @Test
   public void closeBpLeavesKioskAndBlocksOpenBp() {
      send("openBp", null);
      assertEquals(true, send("closeBp", null).value);
      assertEquals(LOCK_TASK_MODE_NONE, lockTaskState());
      // closeBp finishes the activity; a later openBp on the same instance is refused with false,
      // and lock task stays off.
      assertTrue(act.isFinishing());
      DartExecutor.Reply again = send("openBp", null);
      assertEquals(false, again.value);
      assertEquals(LOCK_TASK_MODE_NONE, lockTaskState());
      // Exactly two DeviceSdk entries across the three calls: the pair, then one with both values
      // null.
      assertEquals(PKG + "/" + PKG + ".ui.MainAct;null/null;", deviceLog());
   }

   @Test
   public void deviceOwnerLeavesDeviceUntouched() {
      // With this package as device owner, lock task still works, but DeviceSdk is never called
      // and the log stays empty.
      shadowOf(act.getSystemService(DevicePolicyManager.class)).setDeviceOwner(new ComponentName(PKG, "X"));
      assertEquals(true, send("openBp", null).value);
      assertNotEquals(LOCK_TASK_MODE_NONE, lockTaskState());
      assertEquals(true, send("closeBp", null).value);
      assertEquals("", deviceLog());
   }

   @Test
   public void closeBpFailureRepliesError() {
      DartExecutor.Reply reply = new DartExecutor.Reply();
      // A plugin with no activity makes closeBp fail, and the failure comes back as an error reply
      // with this code rather than as a thrown exception.
      new KioskPlugin(null).onMethodCall(new MethodCall("closeBp", null), reply);
      assertEquals("CLOSE_KIOSK_FAILED", reply.errorCode);
   }

   @Test
   public void openAndroidAppStartsItsLaunchIntent() {
      ComponentName other = new ComponentName("com.other", "com.other.Main");
      PackageManager pm = act.getPackageManager();
      // The other package needs a MAIN/LAUNCHER activity so PackageManager can build a launch
      // intent for it.
      shadowOf(pm).addActivityIfNotPresent(other);
      IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
      filter.addCategory(Intent.CATEGORY_LAUNCHER);
      shadowOf(pm).addIntentFilterForActivity(other, filter);
      assertEquals(true, send("openAndroidApp", Map.of("package", "com.other")).value);
      assertEquals(other, shadowOf(act).getNextStartedActivity().getComponent());
   }

   @Test
   public void backHomeDesktopStartsHome() {
      assertEquals(true, send("backHomeDesktop", null).value);
      Intent home = shadowOf(act).getNextStartedActivity();
      assertEquals(Intent.ACTION_MAIN, home.getAction());
      assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
      // Compared with equals, so NEW_TASK must be the only flag set.
      assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
   }

   @Test
   public void getSnSendsSerialToDartWhileMainActLives() {
      ShadowBuild.setSerial("SN1");
      // The reply arrives at once, but the serial only shows up in invokedOnDart after the main
      // looper delivers the pending broadcast.
      assertTrue(send("getSn", null).received);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, dart.invokedOnDart.size());
      assertEquals("getSn", dart.invokedOnDart.get(0).method);
      assertEquals("SN1", dart.invokedOnDart.get(0).arguments);
      controller.destroy();
      // onDestroy unregistered the receiver, so this broadcast adds nothing and the count stays 1.
      act.sendBroadcast(new Intent("getSn"));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, dart.invokedOnDart.size());
   }

   @Test
   public void unknownMethodGetsNoReply() {
      // The plugin calls neither success nor error for an unknown method, so the reply stays
      // unreceived.
      assertFalse(send("nothing", null).received);
   }
}
