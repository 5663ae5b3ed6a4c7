/*
 * Describes one element for ClassBuilder: its name, EIS name and type, Java type code, generated
 * class name, description and optional child elements. When children exist, ClassBuilder generates
 * a separate class named by className from them. Helper methods derive Java identifiers from the
 * name.
 */
package com.evlavel.builder;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;

public class ElementMetaData implements Serializable {
    private String name = null;
    private String EISName = null;
    /**
     * -1 marks a type code that was never set; javaType is compared against JavaTypes constants.
     */
    private short EISType = -1;
    private short javaType = -1;
    private String className = null;
    private String description = null;
    /**
     * Null, not an empty collection, means no children; hasChildElements tests only for null.
     */
    private Collection childElements = null;

    public ElementMetaData() {
        // do nothing
    }

    /**
     * In the parameters, javaType comes before EISType.
     */
    public ElementMetaData(String name, String EISName, short javaType, short EISType, String className) {
        this();

        this.name = name;
        this.EISName = EISName;
        this.EISType = EISType;
        this.javaType = javaType;
        this.className = className;
    }

    public ElementMetaData(String name, String EISName, short javaType, short EISType, String className, String description) {
        this();

        this.name = name;
        this.EISName = EISName;
        this.EISType = EISType;
        this.javaType = javaType;
        this.className = className;
        this.description = description;
    }

    public String getName() {
        return(this.name);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The stored short is widened to int here.
     */
    public int getEISType() {
        return(this.EISType);
    }

    public void setEISType(short type) {
        this.EISType = type;
    }

    public short getJavaType() {
        return(this.javaType);
    }

    public void setJavaType(short javaType) {
        this.javaType = javaType;
    }

    public String getEISName() {
        return(this.EISName);
    }

    public void setEISName(String EISName) {
        this.EISName = EISName;
    }

    public String getClassName() {
        return(this.className);
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDescription() {
        return(this.description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Collection getChildElements() {
        return(this.childElements);
    }

    public void setChildElements(Collection collection) {
        this.childElements = collection;
    }

    public void addChildElement(ElementMetaData childElement) {
        // The list is created on the first add.
        if(this.childElements == null) {
            this.childElements = new LinkedList();
        }

        this.childElements.add(childElement);
    }

    public boolean hasChildElements() {
        return(this.childElements != null);
    }

    // Helper Methods
    public String getJavaVariableName() {
        StringBuffer sb = new StringBuffer();
        // A null name throws NullPointerException. For example, "OrderId" becomes "orderid" and
        // "Class" becomes "class", then "class1" after the lookup.
        sb.append(this.name.toLowerCase());

        return(KeywordLookup.lookup(sb.toString()));
    }

    public String getMethodName() {
        String methodName = this.getJavaVariableName();
        // Upper-cases the first character, so "orderid" gives "Orderid" and "class1" gives
        // "Class1". An empty name throws StringIndexOutOfBoundsException.
        methodName = Character.toString(methodName.charAt(0)).toUpperCase() + methodName.substring(1);

        return(methodName);
    }
}
