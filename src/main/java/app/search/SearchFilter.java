/*
 * An Android Filter that narrows its own copy of Titled items by a case-insensitive substring
 * match on the title. It tells listeners when each run starts, passes the matching list to the
 * ResultsListener, and then tells them it has finished.
 */
package app.search;

import java.util.ArrayList;
import java.util.List;

import app.filterlist.ListenerFilter;
import app.filterlist.ResultsListener;
import app.filterlist.Titled;

public class SearchFilter<T extends Titled> extends ListenerFilter {

  private ResultsListener resultListener;
  private ArrayList<T> items;

  public SearchFilter(List<T> items, ResultsListener listener) {
    resultListener = listener;
    this.items = new ArrayList<>();
    synchronized (this) {
      // The elements are copied, so later changes to the caller's list do not change what is
      // filtered.
      this.items.addAll(items);
    }
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {
    notifyFilterStarted();

    String query = constraint.toString().toLowerCase();

    FilterResults filterResults = new FilterResults();
    // Example: query "Ab" becomes "ab", so the title "Cab" matches. An empty query returns the
    // stored list itself, not a copy.
    if (query.length() > 0) {
      final ArrayList<T> matches = new ArrayList<T>();
      for (final T item : items) {
        if (item.getTitle().toLowerCase().contains(query)) matches.add(item);
      }
      filterResults.values = matches;
      filterResults.count = matches.size();
      return filterResults;
    } else {
      synchronized (this) {
        filterResults.values = items;
        filterResults.count = items.size();
      }
    }
    return filterResults;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
    ArrayList<T> filteredList = (ArrayList<T>) results.values;
    resultListener.onResults(filteredList);
    // Finish is signalled only after the results are delivered, so listeners get the new list
    // before the loading state ends.
    notifyFilterFinished();
  }
}
