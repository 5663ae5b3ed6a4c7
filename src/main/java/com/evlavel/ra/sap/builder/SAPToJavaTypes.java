/*
 * Translates a JCo field type code into the JavaTypes code stored in element metadata, with
 * several SAP types sharing one Java type.
 */
package com.evlavel.ra.sap.builder;

import com.evlavel.builder.JavaTypes;
import com.sap.mw.jco.JCO;

public class SAPToJavaTypes
{
  // Maps a JCo metadata type code to the java type code used by ElementMetaData
  public static short SAPToJava(int type)
  {
    // -1 is never returned, because each listed code sets a value and any other code throws; for
    // example, JCO.TYPE_BCD gives JavaTypes.STRING and JCO.TYPE_TIME gives JavaTypes.DATE.
    short javaType = -1;

    switch (type)
    {
       case JCO.TYPE_CHAR:
       case JCO.TYPE_BCD:
       case JCO.TYPE_NUM:
       case JCO.TYPE_STRING:
             javaType = JavaTypes.STRING;
           break;
       case JCO.TYPE_DATE:
       case JCO.TYPE_TIME:
             javaType = JavaTypes.DATE;
           break;
       case JCO.TYPE_BYTE:
       case JCO.TYPE_XSTRING:
             javaType = JavaTypes.BYTE_ARRAY;
           break;
       case JCO.TYPE_FLOAT:
             javaType = JavaTypes.DOUBLE;
           break;
       case JCO.TYPE_INT:
       case JCO.TYPE_INT2:
       case JCO.TYPE_INT1:
           javaType = JavaTypes.INTEGER;
           break;
       case JCO.TYPE_STRUCTURE:
           javaType = JavaTypes.OBJECT;
           break;
       case JCO.TYPE_TABLE:
           javaType = JavaTypes.COLLECTION;
           break;
       default:
          // The message carries the numeric code that had no mapping.
          throw new IllegalArgumentException("type:" + type);
    }
    return javaType;
  }

}
