/*
 * Inflates the editable_item layout and looks up its edit field and remove button once, so callers
 * reach them as fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import ua.lorlatec.mox.R;

/**
 * View binding of res/layout/editable_item.xml, written by hand (the build runs no binding generator).
 */
public final class EditableItemBinding {

  private final View root;
  public final EditText editText;
  public final ImageView removeButton;

  private EditableItemBinding(View root) {
    this.root = root;
    editText = root.findViewById(R.id.editText);
    removeButton = root.findViewById(R.id.removeButton);
  }

  public View getRoot() {
    return root;
  }

  public static EditableItemBinding inflate(LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so the layout params come from parent, and adds the root itself
   * when asked. With attachToParent true, a null parent throws.
   */
  public static EditableItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.editable_item, parent, false);
    if (attachToParent) parent.addView(root);
    return new EditableItemBinding(root);
  }
}
