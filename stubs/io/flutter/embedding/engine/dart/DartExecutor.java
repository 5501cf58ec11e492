package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flutter's DartExecutor. A run plays the Dart side with it: callFromDart sends a call
 * on a channel and returns its reply, and invokedOnDart holds the calls Java sent to Dart.
 */
public class DartExecutor implements BinaryMessenger {
   private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
   public final List<MethodCall> invokedOnDart = new ArrayList<>();

   @Override
   public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
      handlers.put(channel, handler);
   }

   @Override
   public void send(String channel, MethodCall call) {
      invokedOnDart.add(call);
   }

   public Reply callFromDart(String channel, MethodCall call) {
      Reply reply = new Reply();
      MethodChannel.MethodCallHandler handler = handlers.get(channel);
      // With no handler the reply stays unreceived here, whereas Flutter answers Dart with an
      // empty reply.
      if (handler != null) {
         handler.onMethodCall(call, reply);
      }
      return reply;
   }

   // What Dart got back: nothing until success or error is called.
   public static class Reply implements MethodChannel.Result {
      public boolean received;
      public Object value;
      public String errorCode;

      @Override
      public void success(Object result) {
         received = true;
         value = result;
      }

      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
         received = true;
         this.errorCode = errorCode;
      }
   }
}
