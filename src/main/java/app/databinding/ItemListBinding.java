package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.models.TransportRecord;
import ua.lorlatec.mox.R;

/**
 * Data binding of res/layout/item_list.xml (a transport record row), written by hand (the build
 * runs no binding generator): executePendingBindings() writes the item's fields into the views.
 */
public final class ItemListBinding {

  private final View root;
  public final TextView idText;
  public final TextView stampText;
  public final TextView driverText;
  public final TextView dateText;
  public final TextView pointText;
  public final TextView typeText;
  public final TextView statusText;
  public final ImageView photoImage;
  private TransportRecord item;

  private ItemListBinding(View root) {
    this.root = root;
    idText = root.findViewById(R.id.idText);
    stampText = root.findViewById(R.id.stampText);
    driverText = root.findViewById(R.id.driverText);
    dateText = root.findViewById(R.id.dateText);
    pointText = root.findViewById(R.id.pointText);
    typeText = root.findViewById(R.id.typeText);
    statusText = root.findViewById(R.id.statusText);
    photoImage = root.findViewById(R.id.photoImage);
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
    if (item == null) return;
    idText.setText(item.getTranName());
    typeText.setText(item.getObjectType());
    pointText.setText(item.getTranStateNum());
    driverText.setText(item.getDriverName());
    stampText.setText(item.getStampNo());
    dateText.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(item.getDateR()));
    statusText.setText(item.getTranOrg());
  }

  public static ItemListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_list, parent, false);
    if (attachToParent) parent.addView(root);
    return new ItemListBinding(root);
  }
}
