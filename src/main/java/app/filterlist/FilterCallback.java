package app.filterlist;

/**
 * Told when a ListenerFilter starts and finishes a run.
 */
public interface FilterCallback {
  void onFilterStarted();

  void onFilterFinished();
}
