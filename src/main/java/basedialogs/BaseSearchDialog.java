package basedialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

/**
 * A dialog built from its own layout: onCreate inflates getLayoutResId() and hands the view to
 * initViews, which sets it as the content.
 */
public abstract class BaseSearchDialog extends AppCompatDialog {

  public BaseSearchDialog(Context context) {
    super(context);
  }

  protected abstract int getLayoutResId();

  protected abstract void initViews(View view);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews(getLayoutInflater().inflate(getLayoutResId(), null));
  }
}
