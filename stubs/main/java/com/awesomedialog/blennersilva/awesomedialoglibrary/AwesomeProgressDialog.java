// Stand-in for the AwesomeDialog library (JitPack only, not served): see AwesomeDialogBuilder.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;
import android.widget.ProgressBar;

public class AwesomeProgressDialog extends AwesomeDialogBuilder {
  public AwesomeProgressDialog(Context context) {
    super(context, 0);
    ProgressBar bar = new ProgressBar(context);
    bar.setIndeterminate(true);
    builder.setView(bar);
  }
}
