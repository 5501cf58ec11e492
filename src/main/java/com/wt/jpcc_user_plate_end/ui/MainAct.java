/*
 * Flutter host activity that listens for the getSn broadcast only between onCreate and onDestroy,
 * and attaches a KioskPlugin bound to itself to the engine's Dart executor.
 */
package com.wt.jpcc_user_plate_end.ui;

import android.content.IntentFilter;
import android.os.Bundle;

import app.kiosk.KioskPlugin;
import app.kiosk.SnReceiver;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainAct extends FlutterActivity {
   private final SnReceiver snReceiver = new SnReceiver();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Not exported, so broadcasts from other apps are not delivered to it.
      registerReceiver(snReceiver, new IntentFilter("getSn"), RECEIVER_NOT_EXPORTED);
   }

   @Override
   public void configureFlutterEngine(FlutterEngine flutterEngine) {
      new KioskPlugin(this).register(flutterEngine.getDartExecutor());
   }

   @Override
   protected void onDestroy() {
      // After this, getSn broadcasts no longer reach Dart.
      unregisterReceiver(snReceiver);
      super.onDestroy();
   }
}
