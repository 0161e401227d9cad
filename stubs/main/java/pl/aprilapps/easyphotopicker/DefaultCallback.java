// Stand-in for EasyImage (pl.aprilapps.easyphotopicker; JitPack only, not served): the picker's
// result callback.
package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

public abstract class DefaultCallback {

  public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);

  public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {}
}
