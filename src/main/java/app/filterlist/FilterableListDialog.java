/*
 * Subclasses supply the ids of the search field and of the list. onCreate makes every text change
 * rerun the filter. getFilter builds a SearchFilter over the items on first use unless a filter
 * was passed in. setAdapter must come after the content view exists, since it looks the list up by
 * id.
 */
package app.filterlist;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Filter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.search.SearchFilter;
import basedialogs.BaseSearchDialog;

/**
 * A search dialog over a list of titled items: the text typed in the search view runs the filter
 * (SearchFilter unless one is given), whose results go to the callback.
 */
public abstract class FilterableListDialog extends BaseSearchDialog {

  /**
   * Holds the caller's list itself, not a copy.
   */
  private final List items;
  private Filter filter;
  private RecyclerView.Adapter adapter;
  private ResultsListener callback;

  public FilterableListDialog(Context context, List<? extends Titled> items, Filter filter,
                              RecyclerView.Adapter adapter, ResultsListener callback) {
    super(context);
    this.items = items;
    this.filter = filter;
    this.adapter = adapter;
    this.callback = callback;
  }

  protected abstract int getRecyclerViewId();

  protected abstract int getSearchViewId();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((EditText) findViewById(getSearchViewId())).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        // This runs after every edit, so each keystroke starts a filter run on the whole text;
        // cleared text is passed as an empty string.
        getFilter().filter(s.toString());
      }
    });
  }

  public List getItems() {
    return items;
  }

  public Filter getFilter() {
    // Built lazily, once. A filter given to the constructor is used as is, and its results do not
    // pass through callback here.
    if (filter == null) {
      // The unchecked cast holds because the constructor only accepts lists of Titled items.
      filter = new SearchFilter<>((List<Titled>) items, results -> {
        // callback is read when results arrive, so setCallback after creation still takes effect;
        // a null callback drops the results.
        if (callback != null) callback.onResults(results);
      });
    }
    return filter;
  }

  public RecyclerView.Adapter getAdapter() {
    return adapter;
  }

  /** Shows adapter in the dialog's list; call it once the content view is set. */
  public void setAdapter(RecyclerView.Adapter adapter) {
    this.adapter = adapter;
    // findViewById returns null before the content view is set, and the next line would then
    // throw.
    RecyclerView list = findViewById(getRecyclerViewId());
    // A new vertical LinearLayoutManager is set on every call.
    list.setLayoutManager(new LinearLayoutManager(getContext()));
    list.setAdapter(adapter);
  }

  public ResultsListener getCallback() {
    return callback;
  }

  public void setCallback(ResultsListener callback) {
    this.callback = callback;
  }
}
