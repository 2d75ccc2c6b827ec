// Stand-in for the host IDE (not the real one).
package com.intellij.openapi.util;

import java.lang.annotation.*;

public interface NlsContexts {
  @Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE_USE}) @interface DialogMessage {}
  @Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE_USE}) @interface DialogTitle {}
  @Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE_USE}) @interface RadioButton {}
}
