/*
 * Resolves data-binding layouts and property ids for the app module, and lists two library mappers
 * as its dependencies. The app's own layout tables are empty, so both getDataBinder overloads end
 * with null and getLayoutId answers 0 for any tag. convertBrIdToString reads an id-to-name table
 * that mirrors the constants in BR.
 */
package com.garrara.oksavingbank;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.DataBindingComponent;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Empty, so get falls back to its default of 0 for every layout id.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    // The base adapters mapper and the image picker's mapper are returned together as this
    // module's dependencies.
    result.add(new  androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new gun0912.tedimagepicker.DataBinderMapperImpl());
    return result;
  }

  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    int tag = localizedLayoutId;
    // Only a positive mapped id needs the view's tag; with the empty lookup this branch is skipped
    // and null is returned.
    if(tag > 0) {
      final Object tagObj = view.getTag();
      if(tagObj == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    int tag = localizedLayoutId;
    if(tag > 0) {
      final Object tagObj = views[0].getTag();
      if(tagObj == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag gets null from the empty map, which the next line turns into 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get yields null for any id outside 0 to 13.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    /**
     * Keys 0 to 13 match the constants in BR; capacity 14 holds them all.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(14);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "album");
      sKeys.put(2, "buttonGravity");
      sKeys.put(3, "buttonText");
      sKeys.put(4, "isSelected");
      sKeys.put(5, "items");
      sKeys.put(6, "media");
      sKeys.put(7, "selectType");
      sKeys.put(8, "selectedAlbum");
      sKeys.put(9, "selectedNumber");
      sKeys.put(10, "showButton");
      sKeys.put(11, "showZoom");
      sKeys.put(12, "text");
      sKeys.put(13, "uri");
    }
  }

  private static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
