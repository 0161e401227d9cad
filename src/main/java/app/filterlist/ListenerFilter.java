package app.filterlist;

import android.widget.Filter;

/**
 * A Filter that reports the start and the end of each run to its listener.
 */
public abstract class ListenerFilter extends Filter {

  private FilterCallback listener;

  public void setListener(FilterCallback listener) {
    this.listener = listener;
  }

  protected void notifyFilterStarted() {
    if (listener != null) listener.onFilterStarted();
  }

  protected void notifyFilterFinished() {
    if (listener != null) listener.onFilterFinished();
  }
}
