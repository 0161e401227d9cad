package app.filterlist;

import java.util.ArrayList;

/**
 * Receives a filter's results on the thread that started the filtering.
 */
public interface ResultsListener {
  void onResults(ArrayList<?> items);
}
