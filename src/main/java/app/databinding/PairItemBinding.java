/*
 * Inflates the pair_item layout and looks up its icon and text views once, so callers reach them
 * as fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ua.lorlatec.mox.R;

/**
 * View binding of res/layout/pair_item.xml, written by hand (the build runs no binding generator).
 */
public final class PairItemBinding {

  private final View root;
  public final ImageView icon;
  public final TextView text;

  private PairItemBinding(View root) {
    this.root = root;
    icon = root.findViewById(R.id.icon);
    text = root.findViewById(R.id.text);
  }

  public View getRoot() {
    return root;
  }

  public static PairItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so the layout params come from parent, then adds the root when
   * asked. With attachToParent true, a null parent throws.
   */
  public static PairItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pair_item, parent, false);
    if (attachToParent) parent.addView(root);
    return new PairItemBinding(root);
  }
}
