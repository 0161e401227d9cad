/*
 * Maps the one data-bound layout, transport_guard_list_item, to its binding class and back by way
 * of its view tag. Layouts it does not handle are left to the base adapters mapper, which it
 * returns as a dependency. A layout id is first turned into a local index, and index 0 means the
 * layout is not handled here.
 */
package ua.lorlatec.mox;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import bindings.TransportGuardListItemBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray layoutIds = new SparseIntArray(1);

  static {
    layoutIds.put(R.layout.transport_guard_list_item, 1);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, so an unmapped layout id skips straight to
    // the null return.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A handled layout must carry a tag. Any tag other than "layout/transport_guard_list_item_0"
      // fails with IllegalArgumentException below.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/transport_guard_list_item_0".equals(tag)) {
            return new TransportGuardListItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for transport_guard_list_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout has a multi-view case, so even a known layout whose first view is tagged returns
      // null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reverse lookup by tag: any other tag, including null, gives 0.
    return "layout/transport_guard_list_item_0".equals(tag) ? R.layout.transport_guard_list_item : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No binding declares variables; 0 is the "_all" id.
    return localId == 0 ? "_all" : null;
  }
  }
