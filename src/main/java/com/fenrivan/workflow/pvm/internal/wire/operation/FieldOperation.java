/*
 * Sets one named field of a target object to a value built from a descriptor through the wire
 * context. The field is found by reflection on the first apply with a non-null target, then cached
 * and reused by later calls, whatever the class of later targets. A null target makes apply do
 * nothing.
 */
package com.fenrivan.workflow.pvm.internal.wire.operation;

import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.util.ReflectUtil;
import com.fenrivan.workflow.pvm.internal.wire.Descriptor;
import com.fenrivan.workflow.pvm.internal.wire.WireContext;
import com.fenrivan.workflow.pvm.internal.wire.WireException;

import java.lang.reflect.Field;

public class FieldOperation extends AbstractOperation {

  private static final long serialVersionUID = 1l;

  String fieldName = null;
  Descriptor descriptor = null;

  /**
   * Transient, so it is not serialized and is looked up again on the first apply after
   * deserialization.
   */
  transient Field field = null;

  public void apply(Object target, WireContext wireContext) {
    if (target != null) {
      // Locks on the same monitor as the setters, so fieldName cannot change during the one-time
      // lookup.
      synchronized (this) {
        if (field == null) {
          Class<?> clazz = target.getClass();
          field = ReflectUtil.findField(clazz, fieldName);
        }
      }

      // A fresh value is created from the descriptor on every apply, even though the field itself
      // is cached.
      Object value = wireContext.create(descriptor, true);
      try {
        ReflectUtil.set(field, target, value);
      } catch (Exception e) {
        throw new WireException("couldn't set " + fieldName + " to " + value, e);
      }
    }
  }

  public String getFieldName() {
    return fieldName;
  }

  public synchronized void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public Descriptor getDescriptor() {
    return descriptor;
  }

  public synchronized void setDescriptor(Descriptor valueDescriptor) {
    this.descriptor = valueDescriptor;
  }

  private static Log log = Log.getLog(FieldOperation.class.getName());
}
