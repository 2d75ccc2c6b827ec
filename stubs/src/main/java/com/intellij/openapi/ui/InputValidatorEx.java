// Stand-in for the host IDE (not the real one).
package com.intellij.openapi.ui;

public interface InputValidatorEx {
  boolean checkInput(String inputString);
  String getErrorText(String inputString);
}
