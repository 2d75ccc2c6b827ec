// Stand-in for the host IDE (not the real one).
package com.intellij.openapi.actionSystem;

import java.util.HashMap;
import java.util.Map;

/** A data context holding given values, as the host builds one for an action. */
public final class MapDataContext implements DataContext {
  private final Map<DataKey<?>, Object> myData = new HashMap<>();

  public <T> MapDataContext put(DataKey<T> key, T value) { myData.put(key, value); return this; }

  @SuppressWarnings("unchecked")
  @Override public <T> T getData(DataKey<T> key) { return (T)myData.get(key); }
}
