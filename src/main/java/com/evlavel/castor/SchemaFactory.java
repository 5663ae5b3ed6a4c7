package com.evlavel.castor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.exolab.castor.xml.schema.Schema;

/**
 * This class returns a schema from what ever version of castor is
 * being used. If argument constructor is not available then the
 * constructorless method will be used.
 *  
 *
 */
public class SchemaFactory {

  private static boolean initialized = false;
  private static boolean newConstructor = false;
  private static Constructor constructor = null;

  /**
   * Returns an instance of the schema. This class will do
   * whatever is neccessary to return an object properly.
   */
  public static Schema getInstance(String prefix, String schemaNS) {
    Schema schema = null;
    
    // initialize the schema that will be returned.
    // Check so we know which style of schema constructor
    // we should use.
    try {
      // The two-argument Schema constructor is looked up only once; later calls reuse the outcome
      // held in the static fields.
      if (initialized == false) {
        constructor = Schema.class.getConstructor(new Class[] {String.class, String.class});
        initialized = true;
        newConstructor = true;
      }
    } catch(SecurityException e) {
      // If the constructor is missing or not accessible, probing is still marked done and
      // newConstructor stays false, so every call uses the no-arg constructor with addNamespace.
      initialized = true;
    } catch(NoSuchMethodException e) {
      initialized = true;
    }
    
    // Now we get the schema using what ever methode proper.
    if (newConstructor) {
      try {
        schema = (Schema)constructor.newInstance(new Object[] {prefix, schemaNS});
      } catch(IllegalArgumentException e) {
        throw new IllegalStateException("cannot create schema", e);
      } catch(InstantiationException e) {
        throw new IllegalStateException("cannot create schema", e);
      } catch(IllegalAccessException e) {
        throw new IllegalStateException("cannot create schema", e);
      } catch(InvocationTargetException e) {
        // Passes on the constructor's own exception rather than the reflection wrapper.
        throw new IllegalStateException("cannot create schema", e.getTargetException());
      }
    } else {
      schema = new Schema();
      schema.addNamespace(prefix, schemaNS);
    }
    
    // Remove the default namespace.
    schema.removeNamespace(null);
      
    return schema;
  }
}
