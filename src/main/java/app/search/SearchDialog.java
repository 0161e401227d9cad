/*
 * Shows a cancelable dialog with a title, a query field and a result list over a Filter that must
 * be a ListenerFilter. The filter's start and finish notices show or hide a progress bar in place
 * of the list. They are routed through a Handler so views change only on the handler's thread.
 * Filtered items reach the adapter together with the current query text. Title, hint and listener
 * are stored in the constructor but only applied once initViews has bound the views.
 */
package app.search;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.filterlist.FilterCallback;
import app.filterlist.FilterableListDialog;
import app.filterlist.ItemClickListener;
import app.filterlist.ListenerFilter;
import app.filterlist.Titled;
import searchadapter.SearchResultsAdapter;

public class SearchDialog<T extends Titled> extends FilterableListDialog {

  private String title;
  private String hint;

  private ItemClickListener<T> itemListener;

  private TextView titleView;
  private EditText searchInput;
  private RecyclerView recyclerView;
  private ProgressBar progressBar;

  /**
   * Created in the constructor, so it posts to the looper of the thread that built the dialog.
   */
  private Handler handler;

  public SearchDialog(Context context, String title, String hint, Filter filter,
                      List<T> items, ItemClickListener<T> listener) {
    super(context, items, filter, null, null);
    initialize(context, title, hint, listener);
  }

  private void initialize(Context context, String title, String hint,
                          ItemClickListener<T> listener) {
    this.title = title;
    this.hint = hint;
    this.itemListener = listener;
    // Results passed to this callback go to applyResults, which reads searchInput. They therefore
    // must not arrive before initViews has bound it.
    setCallback(items -> applyResults(items));
    handler = new Handler();
  }

  /**
   * The adapter receives the query text alongside the items. setQuery returns the adapter, so
   * setItems can be chained.
   */
  private void applyResults(ArrayList items) {
    ((SearchResultsAdapter) getAdapter()).setQuery(searchInput.getText().toString()).setItems(items);
  }

  private void applyLoadingState(boolean state) {
    if (progressBar != null) recyclerView.setVisibility(state ? View.GONE : View.VISIBLE);
    if (recyclerView != null) progressBar.setVisibility(state ? View.VISIBLE : View.GONE);
  }

  @Override
  protected int getLayoutResId() {
    return LayoutResIds.layoutId;
  }

  @Override
  protected int getRecyclerViewId() {
    return SearchResIds.recyclerViewId;
  }

  @Override
  protected int getSearchViewId() {
    return SearchResIds.searchInputId;
  }

  @Override
  protected void initViews(View view) {
    setContentView(view);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    setCancelable(true);

    titleView = view.findViewById(SearchResIds.titleId);
    searchInput = view.findViewById(getSearchViewId());
    recyclerView = view.findViewById(getRecyclerViewId());
    progressBar = view.findViewById(SearchResIds.progressBarId);

    titleView.setText(title);
    searchInput.setHint(hint);

    // Hidden until a filter run starts.
    progressBar.setIndeterminate(true);
    progressBar.setVisibility(View.GONE);

    // The adapter starts with the full item list from getItems and keeps a reference to this
    // dialog.
    final SearchResultsAdapter<T> adapter = new SearchResultsAdapter<>(getContext(),
            LayoutResIds.itemLayoutId, getItems());
    adapter.setItemClickListener(itemListener);
    adapter.setDialog(this);

    setCallback(getCallback());
    setAdapter(adapter);

    searchInput.requestFocus();
    ((ListenerFilter)getFilter()).setListener(new FilterCallback() {
      @Override
      public void onFilterFinished() {
        setLoadingState(false);
      }

      @Override
      public void onFilterStarted() {
        setLoadingState(true);
      }
    });
  }

  /**
   * Posts rather than changing visibility directly, so it can be called from any thread. It relies
   * on the handler created in the constructor.
   */
  public void setLoadingState(boolean state) {
    handler.post(() -> applyLoadingState(state));
  }
}
