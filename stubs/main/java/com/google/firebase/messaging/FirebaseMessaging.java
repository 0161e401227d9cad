// Stand-in for the Firebase Cloud Messaging client, whose server can't be had here: the token is a
// per-install random id kept in SharedPreferences; FirebaseMessagingService.deliver brings messages.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  /** The install's token; the first call makes it and hands it to the app's service (onNewToken). */
  public synchronized Task<String> getToken() {
    try {
      Context context = (Context) Class.forName("android.app.ActivityThread")
          .getMethod("currentApplication").invoke(null);
      SharedPreferences prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
      String token = prefs.getString("token", null);
      if (token == null) {
        token = UUID.randomUUID().toString();
        prefs.edit().putString("token", token).apply();
        FirebaseMessagingService.newToken(context, token);
      }
      return Tasks.forResult(token);
    } catch (Exception e) {
      return Tasks.forException(e);
    }
  }
}
