// Stand-in for the AwesomeDialog library (JitPack only, not served): the builder members the app
// calls, showing a plain android.app.AlertDialog with an icon for each kind.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.AlertDialog;
import android.content.Context;

public abstract class AwesomeDialogBuilder {

  protected final AlertDialog.Builder builder;
  private CharSequence positiveText;
  private Runnable positiveClick;

  AwesomeDialogBuilder(Context context, int iconRes) {
    builder = new AlertDialog.Builder(context);
    if (iconRes != 0) builder.setIcon(iconRes);
  }

  public AwesomeDialogBuilder setTitle(CharSequence title) {
    builder.setTitle(title);
    return this;
  }

  public AwesomeDialogBuilder setTitle(int titleRes) {
    builder.setTitle(titleRes);
    return this;
  }

  public AwesomeDialogBuilder setMessage(CharSequence message) {
    builder.setMessage(message);
    return this;
  }

  public AwesomeDialogBuilder setMessage(int messageRes) {
    builder.setMessage(messageRes);
    return this;
  }

  public AwesomeDialogBuilder setCancelable(boolean cancelable) {
    builder.setCancelable(cancelable);
    return this;
  }

  public AwesomeDialogBuilder setPositiveButtonText(CharSequence text) {
    positiveText = text;
    return this;
  }

  public AwesomeDialogBuilder setPositiveButtonClick(Runnable click) {
    positiveClick = click;
    return this;
  }

  /** Shows the dialog and returns it, so the caller can dismiss it later. */
  public AlertDialog show() {
    if (positiveText != null) {
      builder.setPositiveButton(positiveText, (dialog, which) -> {
        if (positiveClick != null) positiveClick.run();
      });
    }
    return builder.show();
  }
}
