// Stand-in for the host IDE (not the real one).
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
  private final String myName;
  private DataKey(String name) { myName = name; }
  public static <T> DataKey<T> create(String name) { return new DataKey<>(name); }
  @Override public String toString() { return myName; }
}
