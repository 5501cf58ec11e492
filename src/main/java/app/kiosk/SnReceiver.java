/*
 * Forwards any broadcast it receives to Dart as a getSn call carrying Build.getSerial(), through
 * KioskPlugin's static methodChannel, which must already be set.
 */
package app.kiosk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the getSn broadcast that KioskPlugin sends and hands the device serial to Dart.
 */
public class SnReceiver extends BroadcastReceiver {
   @Override
   public void onReceive(Context context, Intent intent) {
      KioskPlugin.methodChannel.invokeMethod("getSn", Build.getSerial());
   }
}
