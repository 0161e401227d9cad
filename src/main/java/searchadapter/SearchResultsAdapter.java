/*
 * Shows titled items as single TextView rows. setQuery only stores the query: rows show a new
 * highlight when they are rebound, which setItems triggers through notifyDataSetChanged. The click
 * listener and dialog are read when a row is tapped, so they can be set or replaced at any time,
 * and with no listener a tap does nothing.
 */
package searchadapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.filterlist.FilterableListDialog;
import app.filterlist.ItemClickListener;
import app.filterlist.Titled;
import app.search.ColorResIds;

/**
 * Rows of a search dialog: each item's title, the part matching the query in bold and
 * the primary text colour, the rest in the secondary;
 * a tap goes to the item click listener with the dialog.
 */
public class SearchResultsAdapter<T extends Titled> extends RecyclerView.Adapter<SearchResultsAdapter.Holder> {

  private final Context context;
  private final int itemLayoutId;
  private List<T> items;
  /**
   * Starts empty, which turns highlighting off. It must not be null, because onBindViewHolder
   * calls isEmpty on it.
   */
  private String query = "";
  private ItemClickListener<T> itemClickListener;
  private FilterableListDialog dialog;

  public SearchResultsAdapter(Context context, int itemLayoutId, List<T> items) {
    this.context = context;
    this.itemLayoutId = itemLayoutId;
    // Copied, so later changes to the caller's list do not alter the rows.
    this.items = new ArrayList<>(items);
  }

  public SearchResultsAdapter<T> setQuery(String query) {
    this.query = query;
    return this;
  }

  /** Shows a copy of items, so later changes to the given list don't reach the rows. */
  public SearchResultsAdapter<T> setItems(List<T> items) {
    this.items = new ArrayList<>(items);
    notifyDataSetChanged();
    return this;
  }

  public void setItemClickListener(ItemClickListener<T> itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public void setDialog(FilterableListDialog dialog) {
    this.dialog = dialog;
  }

  @NonNull
  @Override
  public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The item layout's root must itself be a TextView, or this cast throws ClassCastException.
    return new Holder((TextView) LayoutInflater.from(context).inflate(itemLayoutId, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull Holder holder, int position) {
    T item = items.get(position);
    String title = item.getTitle();
    SpannableString text = new SpannableString(title);
    // Only the first match is highlighted, found case-insensitively: title "Main Gate" with query
    // "gate" gives start 5, so both spans cover 5 to 9.
    int start = query.isEmpty() ? -1 : title.toLowerCase().indexOf(query.toLowerCase());
    if (start >= 0) {
      text.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, ColorResIds.primaryTextColorId)),
          start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    // The whole row takes the secondary colour; the foreground span overrides it only over the
    // matched part.
    holder.text.setTextColor(ContextCompat.getColor(context, ColorResIds.secondaryTextColorId));
    holder.text.setText(text);
    holder.text.setOnClickListener(v -> {
      // getBindingAdapterPosition gives the row's position at tap time, which can differ from the
      // bound position after list changes, or -1 if the row is no longer bound.
      if (itemClickListener != null) itemClickListener.onItemClick(dialog, item, holder.getBindingAdapterPosition());
    });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  static class Holder extends RecyclerView.ViewHolder {
    final TextView text;

    Holder(TextView text) {
      super(text);
      this.text = text;
    }
  }
}
