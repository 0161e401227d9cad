/*
 * Inflates the text_item layout and looks up its text view once, so callers reach it as a field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ua.lorlatec.mox.R;

/**
 * View binding of res/layout/text_item.xml, written by hand (the build runs no binding generator).
 */
public final class TextItemBinding {

  private final View root;
  public final TextView text;

  private TextItemBinding(View root) {
    this.root = root;
    text = root.findViewById(R.id.text);
  }

  public View getRoot() {
    return root;
  }

  public static TextItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so the layout params come from parent, then adds the root when
   * asked. With attachToParent true, a null parent throws.
   */
  public static TextItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.text_item, parent, false);
    if (attachToParent) parent.addView(root);
    return new TextItemBinding(root);
  }
}
