/*
 * Integer ids for data-binding properties, numbered 0 to 13 in alphabetical order of their names;
 * DataBinderMapperImpl maps the same numbers back to these names.
 */
package com.garrara.oksavingbank;

public class BR {
  /**
   * Each value must match the key paired with its name in InnerBrLookup inside
   * DataBinderMapperImpl.
   */
  public static final int _all = 0;

  public static final int album = 1;

  public static final int buttonGravity = 2;

  public static final int buttonText = 3;

  public static final int isSelected = 4;

  public static final int items = 5;

  public static final int media = 6;

  public static final int selectType = 7;

  public static final int selectedAlbum = 8;

  public static final int selectedNumber = 9;

  public static final int showButton = 10;

  public static final int showZoom = 11;

  public static final int text = 12;

  public static final int uri = 13;
}
