// Stand-in for the AwesomeDialog library (JitPack only, not served): see AwesomeDialogBuilder.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

public class AwesomeErrorDialog extends AwesomeDialogBuilder {
  public AwesomeErrorDialog(Context context) {
    super(context, android.R.drawable.ic_dialog_alert);
  }
}
