// Stand-in for the AwesomeDialog library (JitPack only, not served): see AwesomeDialogBuilder.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

public class AwesomeSuccessDialog extends AwesomeDialogBuilder {
  public AwesomeSuccessDialog(Context context) {
    super(context, android.R.drawable.checkbox_on_background);
  }
}
