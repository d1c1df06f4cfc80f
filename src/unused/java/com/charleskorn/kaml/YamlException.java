/*
 * Serialization exception whose cause and message are always null; toString looks up the class
 * through qv0 before throwing.
 */
package com.charleskorn.kaml;

import kotlinx.serialization.SerializationException;

import unnamed.qv0;

public class YamlException extends SerializationException {
   /**
    * Protected, so only subclasses and classes in this package can create one.
    */
   protected YamlException() {
      super((String)null);
   }

   @Override
   public final Throwable getCause() {
      return (Throwable)null;
   }

   @Override
   public final String getMessage() {
      return (String)null;
   }

   @Override
   public final String toString() {
      qv0.a(this.getClass()).d();
      throw null;
   }
}
