/*
 * Inflates the photo_item layout and looks up its image view once, so callers reach it as a field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ua.lorlatec.mox.R;

/**
 * View binding of res/layout/photo_item.xml, written by hand (the build runs no binding generator).
 */
public final class PhotoItemBinding {

  private final View root;
  public final ImageView image;

  private PhotoItemBinding(View root) {
    this.root = root;
    image = root.findViewById(R.id.image);
  }

  public View getRoot() {
    return root;
  }

  public static PhotoItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so the layout params come from parent, then adds the root when
   * asked. With attachToParent true, a null parent throws.
   */
  public static PhotoItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.photo_item, parent, false);
    if (attachToParent) parent.addView(root);
    return new PhotoItemBinding(root);
  }
}
