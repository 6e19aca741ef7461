/*
 * Reads and writes a field by name through reflection, overriding Java access checks. Both methods
 * swallow every exception after printing its stack trace.
 */
package com.lorleza.wifi.sdk.util;

import java.lang.reflect.Field;

public class ReflectUtils {
  private static final String TAG = ReflectUtils.class.getName();

  /**
   * Looks only at fields declared directly on cls, not inherited ones; a null return means either
   * a failure or a field that really holds null. For a static field, object may be null.
   */
  public static Object getFieldValue(Class<?> cls, String fieldName, Object object) {
    try {
      Field field = cls.getDeclaredField(fieldName);
      field.setAccessible(true);

      return field.get(object);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * A missing field or a value of the wrong type fails silently apart from the printed stack
   * trace.
   */
  public static void setFieldValue(Class<?> cls, String fieldName, Object object, Object value) {
    try {
      Field field = cls.getDeclaredField(fieldName);
      field.setAccessible(true);

      field.set(object, value);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
