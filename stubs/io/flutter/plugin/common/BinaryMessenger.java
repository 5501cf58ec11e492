package io.flutter.plugin.common;

/**
 * Stand-in for Flutter's BinaryMessenger: no codec, calls pass as MethodCall objects.
 */
public interface BinaryMessenger {
   void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

   // Java to Dart.
   void send(String channel, MethodCall call);
}
