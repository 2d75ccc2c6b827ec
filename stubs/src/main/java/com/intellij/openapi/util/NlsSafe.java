// Stand-in for the host IDE (not the real one).
package com.intellij.openapi.util;

import java.lang.annotation.*;

@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE_USE, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface NlsSafe {}
