package com.evlavel.xml;

public interface XMLConstants
{
  public final String CLASS = "class";
  public final String COLLECTION = "Collection";
  public final String VALUE = "value";
  public final String TYPE = "type";
  public final String NAME = "name";
  public final String ARRAY = "Array";
  public final String MAP = "Map";
  public final String ITEM = "Item";
  public final String KEY = "Key";
  public final String NULL = "Null";
}
