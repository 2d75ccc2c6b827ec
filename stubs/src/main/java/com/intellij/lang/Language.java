// Stand-in for the host IDE (not the real one).
package com.intellij.lang;

public class Language {
  public static final Language ANY = new Language("any");
  private final String myId;
  public Language(String id) { myId = id; }
  public String getID() { return myId; }
  @Override public String toString() { return myId; }
}
