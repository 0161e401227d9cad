// Stand-in for EasyImage (pl.aprilapps.easyphotopicker; JitPack only, not served): opens a picker
// (the gallery, with the camera offered beside it) and hands the chosen picture back as a file in
// the app's files folder.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public final class EasyImage {

  public enum ImageSource { GALLERY, CAMERA }

  /** Request code of the picker; its low byte carries the caller's type. */
  private static final int REQUEST = 0x3700;

  private EasyImage() {}

  /** Opens the picker from an activity; type comes back to the callback. */
  public static void k(Activity activity, int type) {
    activity.startActivityForResult(pickerIntent(activity), REQUEST | (type & 0xff));
  }

  /** Opens the picker from a fragment; the result reaches the fragment's onActivityResult. */
  public static void l(Fragment fragment, int type) {
    fragment.startActivityForResult(pickerIntent(fragment.requireContext()), REQUEST | (type & 0xff));
  }

  private static Intent pickerIntent(Context context) {
    Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        .addCategory(Intent.CATEGORY_OPENABLE);
    Intent chooser = Intent.createChooser(gallery, null);
    Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (camera.resolveActivity(context.getPackageManager()) != null) {
      chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {camera});
    }
    return chooser;
  }

  /** Hands a picked picture to callback; other requests and cancelled picks are ignored. */
  public static void handleActivityResult(int requestCode, int resultCode, Intent data,
                                          Activity activity, DefaultCallback callback) {
    if ((requestCode & ~0xff) != REQUEST || resultCode != Activity.RESULT_OK) return;
    int type = requestCode & 0xff;
    ImageSource source = data != null && data.getData() != null ? ImageSource.GALLERY : ImageSource.CAMERA;
    File file = new File(activity.getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
    try (OutputStream out = new FileOutputStream(file)) {
      if (source == ImageSource.GALLERY) {
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
          if (in == null) throw new IOException("cannot open " + data.getData());
          byte[] buf = new byte[8192];
          for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
      } else {
        Bundle extras = data == null ? null : data.getExtras();
        Object bitmap = extras == null ? null : extras.get("data");
        if (!(bitmap instanceof Bitmap)) throw new IOException("the camera returned no picture");
        ((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
      }
    } catch (Exception e) {
      file.delete();
      callback.onImagePickerError(e, source, type);
      return;
    }
    callback.onImagesPicked(Collections.singletonList(file), source, type);
  }
}
