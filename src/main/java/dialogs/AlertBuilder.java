/*
 * Title, message and cancelable go straight into a platform AlertDialog.Builder, while button
 * texts and actions are held in fields until show attaches them. The short-named methods delegate
 * to the set-prefixed ones. show should be the last call: it builds and displays the dialog, so
 * button texts set after it do not appear.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builds and shows an alert dialog: title, message, a positive and a negative button, each with
 * its action. setButtonListener sets the action of the button whose text was set last. A dialog
 * given no button gets an OK button that closes it.
 */
public class AlertBuilder {

  private final Context context;
  private final AlertDialog.Builder builder;
  private CharSequence positiveText;
  private CharSequence negativeText;
  private Runnable onPositive;
  private Runnable onNegative;
  /**
   * True after setNegativeText and false after setPositiveText; it starts false, so
   * setButtonListener called before any text sets the positive action.
   */
  private boolean lastIsNegative;

  public AlertBuilder(Context context) {
    this.context = context;
    builder = new AlertDialog.Builder(context);
  }

  public AlertBuilder setTitle(int titleRes) {
    builder.setTitle(titleRes);
    return this;
  }

  public AlertBuilder setTitle(CharSequence title) {
    builder.setTitle(title);
    return this;
  }

  public AlertBuilder setMessage(int messageRes) {
    builder.setMessage(messageRes);
    return this;
  }

  public AlertBuilder setMessage(CharSequence message) {
    builder.setMessage(message);
    return this;
  }

  public AlertBuilder setCancelable(boolean cancelable) {
    builder.setCancelable(cancelable);
    return this;
  }

  public AlertBuilder setPositiveText(CharSequence text) {
    positiveText = text;
    lastIsNegative = false;
    return this;
  }

  public AlertBuilder setNegativeText(CharSequence text) {
    negativeText = text;
    lastIsNegative = true;
    return this;
  }

  public AlertBuilder setButtonListener(Runnable action) {
    if (lastIsNegative) onNegative = action;
    else onPositive = action;
    return this;
  }

  /**
   * Always targets the positive button, whichever button text was set last.
   */
  public AlertBuilder setOnPositiveClick(Runnable action) {
    onPositive = action;
    return this;
  }

  public AlertBuilder title(int titleRes) {
    return setTitle(titleRes);
  }

  public AlertBuilder message(int messageRes) {
    return setMessage(messageRes);
  }

  public AlertBuilder cancelable(boolean cancelable) {
    return setCancelable(cancelable);
  }

  public AlertBuilder positiveText(CharSequence text) {
    return setPositiveText(text);
  }

  public AlertBuilder onPositive(Runnable action) {
    return setOnPositiveClick(action);
  }

  public AlertDialog show() {
    // Example: with neither text set, the dialog gets one button reading the platform OK string,
    // running onPositive if one was given.
    if (positiveText == null && negativeText == null) positiveText = context.getString(android.R.string.ok);
    // The lambda reads the action field at click time, so an action set after show still runs.
    if (positiveText != null) builder.setPositiveButton(positiveText, (d, w) -> run(onPositive));
    if (negativeText != null) builder.setNegativeButton(negativeText, (d, w) -> run(onNegative));
    return builder.show();
  }

  private static void run(Runnable action) {
    // The platform closes the alert on any button click; with no action, the click only closes it.
    if (action != null) action.run();
  }
}
