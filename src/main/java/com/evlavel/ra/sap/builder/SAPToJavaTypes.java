package com.evlavel.ra.sap.builder;

public class SAPToJavaTypes
{
  // Maps a JCo metadata type code to the java type code used by ElementMetaData
  public static short SAPToJava(int type)
  {
    short javaType = -1;

    switch (type)
    {
       case 0:
       case 2:
       case 6:
       case 29:
             javaType = 1;
           break;
       case 1:
       case 3:
             javaType = 2;
           break;
       case 4:
       case 30:
             javaType = 7;
           break;
       case 7:
             javaType = 6;
           break;
       case 8:
       case 9:
       case 10:
           javaType = 0;
           break;
       case 17:
           javaType = 4;
           break;
       case 99:
           javaType = 3;
           break;
       default:
          throw new IllegalArgumentException("type:" + type);
    }
    return javaType;
  }

}
