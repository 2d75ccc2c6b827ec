// Stand-in for the host IDE (not the real one).
package com.intellij.openapi.actionSystem;

public interface DataContext {
  DataContext EMPTY_CONTEXT = new MapDataContext();

  <T> T getData(DataKey<T> key);
}
