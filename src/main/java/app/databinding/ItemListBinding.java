/*
 * Holds the views of one transport list row and fills them from a TransportRecord. setItem only
 * stores the record. Nothing is shown until executePendingBindings, which sets the texts, the
 * formatted date, the send status and the lock icon with its tint.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.models.TransportRecord;
import ua.lorlatec.mox.R;

/**
 * Data binding of res/layout/transport_guard_list_item.xml, written by hand (the build runs no binding generator):
 * setItem takes a transport record, executePendingBindings shows it (lock icon by its state).
 */
public final class ItemListBinding {

  private final View root;
  public final ImageView photoImage;
  public final TextView idText;
  public final TextView typeText;
  public final TextView pointText;
  public final TextView driverText;
  public final TextView stampText;
  public final TextView dateText;
  public final TextView statusText;
  /**
   * Set by setItem and read only when executePendingBindings runs.
   */
  private TransportRecord item;

  private ItemListBinding(View root) {
    this.root = root;
    photoImage = root.findViewById(R.id.photoImage);
    idText = root.findViewById(R.id.idText);
    typeText = root.findViewById(R.id.typeText);
    pointText = root.findViewById(R.id.pointText);
    driverText = root.findViewById(R.id.driverText);
    stampText = root.findViewById(R.id.stampText);
    dateText = root.findViewById(R.id.dateText);
    statusText = root.findViewById(R.id.statusText);
  }

  public View getRoot() {
    return root;
  }

  public TransportRecord getItem() {
    return item;
  }

  public void setItem(TransportRecord item) {
    this.item = item;
  }

  public void executePendingBindings() {
    // With no record, the views keep whatever they showed before.
    if (item == null) return;
    idText.setText(item.getTranStateNum());
    typeText.setText(item.getTranName());
    pointText.setText(item.getTranOrg());
    driverText.setText(item.getDriverName());
    stampText.setText(item.getStampNo());
    // A new formatter is made on each call, in the device's default locale. It gives
    // day.month.two-digit year, then the hour and minute on a 24-hour clock.
    dateText.setText(new SimpleDateFormat("dd.MM.yy, HH:mm", Locale.getDefault()).format(item.getDateR()));
    // A sync of 0 shows waiting for send; any other value shows completed.
    statusText.setText(item.getSync() == 0 ? R.string.waiting_for_send : R.string.completed);
    // A state of 1 gives a closed lock tinted red; any other state gives an open lock tinted
    // primary dark.
    boolean locked = item.getState() == 1;
    photoImage.setImageResource(locked ? R.drawable.ic_lock_outline : R.drawable.ic_lock_open);
    // The colour is resolved through ContextCompat against the row view's own context.
    photoImage.setColorFilter(ContextCompat.getColor(root.getContext(), locked ? R.color.red : R.color.primary_dark));
  }

  public static ItemListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout params come from parent. A null parent with
    // attachToParent true throws.
    View root = inflater.inflate(R.layout.transport_guard_list_item, parent, false);
    if (attachToParent) parent.addView(root);
    return new ItemListBinding(root);
  }
}
