/*
 * The start command's host part (not app code): with the server stand-in running on the port the
 * app's server setting names, Robolectric creates MoxApplication from the manifest and this launches
 * MainActivity from the launcher intent, the way a person taps the icon (granting the permissions
 * asked for). It prints the texts the main screen shows and writes target/main-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
package stubs.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ApiServer;
import ua.lorlatec.mox.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ApiServer.start(Uri.parse(app.getString(R.string.default_server_url)).getPort());
    try {
      // The device: a real one has an ANDROID_ID, Robolectric's has none until set.
      Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e2b7d4c60");
      shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
          Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
      Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      Activity main = Robolectric.buildActivity(
          Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
      // Let the app's background requests to the server come back and reach the screen.
      for (int i = 0; i < 30; i++) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
      }
      View screen = main.getWindow().getDecorView();
      System.out.println("== " + main.getClass().getSimpleName() + " shows:");
      printTexts(screen);
      Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(bitmap));
      try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("== screen written to target/main-screen.png");
    } finally {
      ApiServer.stop();
    }
  }

  private static void printTexts(View view) {
    if (!view.isShown()) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
  }
}
