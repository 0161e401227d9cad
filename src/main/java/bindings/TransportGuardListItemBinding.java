/*
 * Holds references to the eight views of a row, each looked up once by id in the constructor. The
 * binding observes no fields and accepts no variables, so every data-binding hook does nothing.
 * Values reach the views only through the public fields.
 */
package bindings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ua.lorlatec.mox.R;

/**
 * Binding of layout/transport_guard_list_item: its views, no variables.
 */
public class TransportGuardListItemBinding extends ViewDataBinding {
  public final TextView idText;
  public final TextView stampText;
  public final TextView driverText;
  public final TextView dateText;
  public final TextView pointText;
  public final TextView typeText;
  public final TextView statusText;
  public final ImageView photoImage;

  public TransportGuardListItemBinding(DataBindingComponent bindingComponent, View root) {
    // The trailing 0 is the count of observed local fields, which is why onFieldChange never
    // reports a change.
    super(bindingComponent, root, 0);
    // findViewById returns null if the inflated layout lacks that id, so a field can be null.
    idText = root.findViewById(R.id.idText);
    stampText = root.findViewById(R.id.stampText);
    driverText = root.findViewById(R.id.driverText);
    dateText = root.findViewById(R.id.dateText);
    pointText = root.findViewById(R.id.pointText);
    typeText = root.findViewById(R.id.typeText);
    statusText = root.findViewById(R.id.statusText);
    photoImage = root.findViewById(R.id.photoImage);
    // The layout tag is only for the mapper; the root is then tagged with this binding.
    root.setTag(null);
    setRootTag(root);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object value) {
    // Returning false tells the caller that no variable with that id exists here.
    return false;
  }

  @Override
  protected void executeBindings() {
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    // Nothing ever becomes pending, so executing pending bindings has no work to do.
    return false;
  }
}
