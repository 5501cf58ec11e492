package app.device;

import android.util.Log;

/**
 * Stand-in for the kiosk device maker's SDK (a device, not rebuilt here): it logs the pair it is
 * told under the tag DeviceSdk.
 */
public class DeviceSdk {
   private static final DeviceSdk instance = new DeviceSdk();

   public static DeviceSdk getInstance() {
      return instance;
   }

   public void putSharedValue(String packageName, String activityName) {
      Log.i("DeviceSdk", packageName + "/" + activityName);
   }
}
