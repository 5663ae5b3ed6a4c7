package com.evlavel.xml;

import com.evlavel.jce.JCEException;
import com.evlavel.jce.JCEWrapper;
import com.evlavel.util.LoggerFactory;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Builds an object graph from a JDOM document. Each element names a class, bean properties are set
 * through their setters, and String values may be decrypted with JCEWrapper.
 */
public class XMLDecoder implements Serializable{
    
   private static final String CLASS_NAME = "com.evlavel.xml.XMLDecoder";
   private static final Logger logger = LoggerFactory.getLogger(CLASS_NAME);
               
   private URL url = null;
   private InputStream in = null;
   private boolean decrypt = false;
   private JCEWrapper jceWrapper = null;
   private Class[] types = { Object.class };
   
   private ClassLoader cLoader;
   private ClassLoader cLoader2;
   private ClassLoader cLoader3;
   private ClassLoader cLoader4;
   private ClassLoader cLoader5;
   
   public XMLDecoder(URL url)
   {
       this.url = url;
   }

   public XMLDecoder(File file) throws MalformedURLException, FileNotFoundException
   {
      this(new FileInputStream(file));
   }
   
   public XMLDecoder(InputStream in)
   {
      this.in = in;
   }
       
   public XMLDecoder(URL url, boolean decrypt)
   {
       this.url = url;
       this.decrypt = decrypt;
   }   
   
   public XMLDecoder(File file, boolean decrypt) throws MalformedURLException, FileNotFoundException
   {
      this(new FileInputStream(file));
      this.decrypt = decrypt;
   }
      
   public XMLDecoder(InputStream in, boolean decrypt)
   {
      this.in = in;
      this.decrypt = decrypt;
   }
   
   public Object toObject()
   throws InstantiationException,
          ClassNotFoundException,
          IllegalAccessException,
          IntrospectionException,
          InvocationTargetException,
          NoSuchMethodException,
          IOException
   {
       logger.entering(CLASS_NAME, "toObject()", new Boolean(decrypt));
       
       cLoader = this.getClass().getClassLoader();
       cLoader2 = this.getClass().getClassLoader();
       cLoader3 = this.getClass().getClassLoader();
       cLoader4 = this.getClass().getClassLoader();
       cLoader5 = this.getClass().getClassLoader();
       
       Object object = null;
       Document document = null;
       
       if (decrypt)
       {
           jceWrapper = new JCEWrapper();
       }
       
       SAXBuilder builder = new SAXBuilder(false);   // Note: false means DTD validation is turned OFF.
       builder.setEntityResolver(new NoOpEntityResolver());
       if (url != null)
       {
           try  
           {
               document = builder.build(url);
           }
           catch (org.jdom.JDOMException je)
           {
               throw new IOException("JDOMException:" + je.getMessage() + " accessing url: " + url);
           }
       }
       else if (in != null)
       {
           try
           {
               document = builder.build(in);
           }
           catch (org.jdom.JDOMException je)
           {
               throw new IOException("JDOMException:" + je.getMessage() + " accessing InputStream: " + in);
           }
       }
       
       // With neither a url nor a stream, document is still null and this throws
       // NullPointerException.
       Element rootElement = document.getRootElement();
       if (rootElement != null)
       {
           Attribute attr = rootElement.getAttribute("encryption");
           if (attr != null)
           {
               logger.finer("found encryption attribute with value: '"+attr.getValue()+"'");
               try {
                   // The document's flag overrides the constructor's in both directions and stays
                   // on this decoder for later calls. It must be settled before createObject,
                   // since String values read it.
                   decrypt = attr.getBooleanValue();
                   if (decrypt && jceWrapper==null)
                   {
                       // if we are decrypting but the JCE wrapper wasn't created we need to create it else it won't decrypt.
                       logger.warning("jceWrapper was null.  eics.xml probably has encryption off but the repository is still encrypted.");
                       // Created here when the document turns decryption on although the
                       // constructor did not.
                       jceWrapper = new JCEWrapper();
                   }
               }
               catch (org.jdom.DataConversionException e) {
                   // if the attribute is not a boolean, the current setting is kept
                   logger.finer("Using default decryption");
               }
           }
           object = createObject(rootElement, null);
       }
       logger.exiting(CLASS_NAME, "toObject()");
       return object;
   }

   /**
    * Like toObject(), for a document not under the caller's control: the root object and the
    * objects in its collections and maps are built only of classes assignable to one of the
    * given types. Property values are always built only of the property's declared type.
    */
   public Object toObject(Class[] types)
   throws InstantiationException,
          ClassNotFoundException,
          IllegalAccessException,
          IntrospectionException,
          InvocationTargetException,
          NoSuchMethodException,
          IOException
   {
       // The types stay on this decoder, so a later plain toObject() call is still limited by
       // them.
       this.types = types;
       return toObject();
   }

   
    
   //////////////////
   //
   // Private Methods
   // 
   ////////////////////
   private Object createObject(Element element, Class expected)
   throws InstantiationException,
          ClassNotFoundException,
          IllegalAccessException,
          IntrospectionException,
          InvocationTargetException,
          NoSuchMethodException
   {
      Object object = null;
      HashMap pdsMap = null;

      // Every element that reaches here needs a class attribute, even a typed or value element, or
      // a NullPointerException is thrown before any branch runs.
      String className = element.getAttribute(XMLConstants.CLASS).getValue();
      // Elements with a type attribute yield null here. Only a bean property reads them, through
      // createPrimitiveObject.
      if (!hasType(element))
      { 
         if (hasValue(element))
         {
            object = createValueObject(element);
         }
         else if (isCollection(element))
         {
            object = createCollection(element, expected);
         }
         else if (isMap(element))
         {
            object = createMap(element, expected);
         }
         else if (isArray(element))
         {
            object = createArray(element);
         }
         else
         {
            // Needs a public no-arg constructor. The class is checked against the property's
            // declared type or, at the top level, against the caller's types.
            object = getExpectedClass(className, expected).newInstance();
            
         // Stopping at Object leaves out the getClass() pseudo-property.
         BeanInfo bean = Introspector.getBeanInfo(object.getClass(), Object.class);
         PropertyDescriptor[] pds = bean.getPropertyDescriptors();
         pdsMap = new HashMap();
         for (int i = 0; i < pds.length; i++)
         {
            pdsMap.put(pds[i].getName(), pds[i]);
         }

         Iterator iterator = element.getChildren().iterator();
         while (iterator.hasNext())
         {
            Object attributeObject = null;

            Element subElem = (Element)iterator.next();
            // Each child needs a name attribute, or getName throws NullPointerException.
            PropertyDescriptor pd = (PropertyDescriptor)pdsMap.get(getName(subElem));
            if (hasType(subElem))
            {
               attributeObject = createPrimitiveObject(subElem);
            }
            else if (pd != null)
            {
               attributeObject = createObject(subElem, pd.getPropertyType());
            }

            // A child with no matching property, or one without a setter, is ignored. A typed
            // child is still parsed first, so a bad number fails even then. A null result is
            // passed to the setter as is.
            if (pd != null && pd.getWriteMethod() != null)
            {
               Object[] objArray = { attributeObject };
               logger.finest("Invoking '"
                                + "setter"
                                + "' for '"
                                + pd.getName()
                                + "' on '"
                                + object.getClass().getName()
                				+ "' with '"
                				+ objArray
                				+ "' properties.");
               pd.getWriteMethod().invoke(object, objArray);
            }
         }
         }
      }

      return object;
   }

   /**
    * Loads the named class, without initialising it, if it is assignable to the expected type, or
    * where that is unknown or Object, to one of the types the caller allows.
    */
   private Class getExpectedClass(String className, Class expected)
   throws InstantiationException,
          ClassNotFoundException
   {
      // Loads without initialising, so static initialisers of a class that is then rejected never
      // run. Example: with expected List, java.util.ArrayList is returned but java.util.HashMap
      // throws InstantiationException.
      Class clazz = Class.forName(className, false, this.getClass().getClassLoader());
      // A concrete expected type takes precedence. With no expected type, or Object, the caller's
      // types apply, and the default { Object.class } lets any class through.
      Class[] allowed = (expected != null && expected != Object.class) ? new Class[] { expected } : types;
      for (int i = 0; i < allowed.length; i++)
      {
         if (allowed[i].isAssignableFrom(clazz))
         {
            return clazz;
         }
      }
      throw new InstantiationException("class not expected here: " + className);
   }

   private boolean hasType(Element element)
   {
      Attribute attribute = element.getAttribute(XMLConstants.TYPE);
      return (attribute != null) ? true : false;
   }

   private boolean hasValue(Element element)
   {
      Attribute attribute = element.getAttribute(XMLConstants.VALUE);
      return (attribute != null) ? true : false;
   }

   private boolean isCollection(Element element)
   {
      String name = element.getName();
      return (name.equals(XMLConstants.COLLECTION)) ? true : false;
   }

   private boolean isMap(Element element)
   {
      String name = element.getName();
      return (name.equals(XMLConstants.MAP)) ? true : false;
   }

   private boolean isArray(Element element)
   {
      String name = element.getName();
      return (name.equals(XMLConstants.ARRAY)) ? true : false;
   }

   private String getName(Element element)
   {
      return element.getAttribute(XMLConstants.NAME).getValue();
   }

   private Object createPrimitiveObject(Element element)
   {
      Object object = null;

      // Needs a value attribute. An unknown type name yields null, and a malformed number throws
      // NumberFormatException.
      String type = element.getAttribute(XMLConstants.TYPE).getValue();
      String value = element.getAttribute(XMLConstants.VALUE).getValue();

      if (type.equals("int"))
      {
         object = new Integer(value);
      }
      else if (type.equals("boolean"))
      {
         // Any text other than "true", in any case, gives false.
         object = new Boolean(value);
      }
      else if (type.equals("float"))
      {
         object = new Float(value);
      }
      else if (type.equals("double"))
      {
         object = new Double(value);
      }
      else if (type.equals("short"))
      {
         object = new Short(value);
      }
      else if (type.equals("long"))
      {
         object = new Long(value);
      }
      else if (type.equals("byte"))
      {
         object = new Byte(value);
      }
      else if (type.equals("char"))
      {
         if (value != null)
         {
            object = new Character(value.charAt(0));
         }
      }

      return object;
   }

   private Object createValueObject(Element element)
   {
      Object object = null;

      String className = element.getAttribute(XMLConstants.CLASS).getValue();
      String value = element.getAttribute(XMLConstants.VALUE).getValue();
      
      if (className.equals("java.lang.String"))
      {
         if (decrypt)
         {
             try
             {
                 // Only java.lang.String values are decrypted. On failure the raw text is kept.
                 object = jceWrapper.decrypt(value);
            }
            catch (JCEException je)
            {
                logger.severe("exception decrypting '"+value+"' with: "+ jceWrapper );
                logger.log(Level.FINEST,"full trace", je);
                // In this case going to set the value as is since it was a best attempt.
                object = new String(value);
            }
         }
         else
         {
            object = new String(value);
         }
      }
      else if (className.equals("java.lang.Integer"))
      {
         object = new Integer(value);
      }
      else if (className.equals("java.lang.Boolean"))
      {
         object = new Boolean(value);
      }
      else if (className.equals("java.lang.Byte"))
      {
         object = new Byte(value);
      }
      else if (className.equals("java.lang.Double"))
      {
         object = new Double(value);
      }
      else if (className.equals("java.lang.Float"))
      {
         object = new Float(value);
      }
      else if (className.equals("java.lang.Long"))
      {
         object = new Long(value);
      } 
      else if (className.equals("java.lang.Short"))
      {
         object = new Short(value);
      } 
      else if (className.equals("java.lang.Character"))
      {
         // An empty value throws StringIndexOutOfBoundsException.
         object = new Character(value.charAt(0));
      }
      else if (className.equals("java.math.BigDecimal"))
      {
         object = new java.math.BigDecimal(value);
      }

      // Unlisted class names yield null, which collections and map keys drop.
      return object;
   }

   private Object createCollection(Element element, Class expected)
   throws InstantiationException,
          ClassNotFoundException,
          IllegalAccessException,
          IntrospectionException,
          InvocationTargetException,
          NoSuchMethodException
   {
      Iterator iterator;

      // Keyed by the child element rather than by value, so equal items from different elements
      // are all kept, in document order.
      HashMap map = new java.util.LinkedHashMap();
      Object object = null;
      String className = element.getAttribute(XMLConstants.CLASS).getValue();

      iterator = element.getChildren().iterator();
      while (iterator.hasNext())
      {
         Element childElement = (Element)iterator.next();
         // Items are built with no expected type, so only the caller's types limit their classes.
         // Typed items come back null and are dropped.
         Object childObject = createObject(childElement, null);

         // Don't put null values in the Collections or Maps
         if (childObject != null)
         {
            map.put(childElement, childObject);
         }
      }

      if (className.equals("java.util.Collection"))
      {
         // This is the map's live values view, not a copy, and adding to it throws
         // UnsupportedOperationException.
         object = map.values();
      }
      else if (className.equals("java.util.List"))
      {
         object = new java.util.ArrayList(map.values());
      }
      else if (className.equals("java.util.Set"))
      {
         // Equal items collapse here, and the first one keeps its position.
         object = new java.util.LinkedHashSet(map.values());
      }
      else
      {
          Class clazz = getExpectedClass(className, expected);
          
          Class[] classArray = { Collection.class };
         // Any other collection class needs a public constructor taking a Collection, or
         // NoSuchMethodException is thrown.
         Constructor constructor = clazz.getConstructor(classArray);
         Object[] objectArray = { map.values() };
         object = constructor.newInstance(objectArray);
      }
      return object;
   }

   private Object createMap(Element element, Class expected)
   throws InstantiationException,
          ClassNotFoundException,
          IllegalAccessException,
          IntrospectionException,
          InvocationTargetException,
          NoSuchMethodException
   {
       Map map = null;
       
       String className = element.getAttribute(XMLConstants.CLASS).getValue();
       Iterator iterator =  element.getChildren().iterator();
       // The plain Map interface becomes an unordered HashMap. Any other class needs a no-arg
       // constructor and must pass getExpectedClass.
       map = className.equals("java.util.Map") ? new HashMap() : (Map)getExpectedClass(className, expected).newInstance();
       while (iterator.hasNext())
       {
           Element item = (Element) iterator.next();
           // An entry counts only when its key and its value each hold exactly one child; anything
           // else is skipped without notice. A null key is skipped, but a null value is stored. A
           // repeated key keeps the last value.
           if (item.getChildren().size() > 0)
           {
               Element keyElement = item.getChild(XMLConstants.KEY);
               if (keyElement != null)
               {
                   
                   List keyList = keyElement.getChildren();
                   if (keyList.size() == 1)
                   {
                       Object keyObject = createObject((Element)keyList.get(0), null);
                       if (keyObject != null)
                       { // value
                           Object valueObject = null; 
                           Element valueElement = item.getChild(XMLConstants.VALUE);
                           if (valueElement != null)
                           {
                               List valueList = valueElement.getChildren();
                               if (valueList.size() == 1)
                               {
                                   valueObject = createObject((Element)valueList.get(0), null);
                                   map.put(keyObject,valueObject);
                               }
                           }
                       }
                   }
               }
           }
           
       }
       return map;
   }

   private Object createArray(Element element)
   {
      // Not implemented
      return null;
   }

}
