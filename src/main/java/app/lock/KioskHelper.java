/*
 * Static helpers over one Activity: a device-owner check through DevicePolicyManager, entering and
 * leaving lock task, and a per-activity exit mark that callers consult before starting lock task
 * again.
 */
package app.lock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Lock task for the kiosk activity. An activity marked exiting may not start kiosk again; the mark
 * goes with the activity, so a new launch is allowed.
 */
public class KioskHelper {
   /**
    * Held weakly, so a marked activity can still be garbage collected; marking it twice keeps one
    * entry.
    */
   private static final Set<Activity> exiting = Collections.newSetFromMap(new WeakHashMap<>());

   public static boolean isDeviceOwner(Activity activity) {
      DevicePolicyManager dpm = activity.getSystemService(DevicePolicyManager.class);
      return dpm.isDeviceOwnerApp(activity.getPackageName());
   }

   public static void startKiosk(Activity activity) {
      activity.startLockTask();
   }

   public static void stopKiosk(Activity activity) {
      activity.stopLockTask();
   }

   public static void markExiting(Activity activity) {
      exiting.add(activity);
   }

   public static boolean isKioskAllowed(Activity activity) {
      return !exiting.contains(activity);
   }
}
