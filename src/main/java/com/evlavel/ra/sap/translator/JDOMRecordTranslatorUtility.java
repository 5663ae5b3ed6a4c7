/*
 * Copies values from a JDOM request tree into the parameter lists of a JCO function call and,
 * separately, expands raw IDoc segment data into named fields. The three public setters each read
 * one section of the root element (INPUT, OUTPUT or TABLES) and route each child to a table,
 * structure or single-field writer. All of those writers end in setValue, which converts the
 * element text to the SAP field type. expandIDoc rewrites each selected item's SDATA in place,
 * slicing its fixed-width string by the positions that a model document gives for that segment.
 */
package com.evlavel.ra.sap.translator;

import com.evlavel.xml.XMLUtil;
import com.sap.mw.jco.JCO;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public class JDOMRecordTranslatorUtility implements Serializable {

    /**
     * Reads only the INPUT child of rootElement, and a null root or a missing INPUT leaves params
     * untouched. A child that has children of its own is written as a structure named after the
     * element; a leaf is written as a single field whose text is the value.
     */
    public static void setImportParams(Element rootElement, JCO.ParameterList params) {

        if (rootElement != null) {
            Element importElement = rootElement.getChild("INPUT");
            if (importElement != null) {
                Element paramElement = null;
                for (Iterator iterator = importElement.getChildren().iterator(); iterator.hasNext(); ) {
                    paramElement = (Element) iterator.next();

                    if (paramElement.getChildren().size() > 0) {
                        setStructureParams(paramElement, params);
                    } else {
                        setRecordParams(paramElement, params);
                    }
                }
            }
        }
    }

    /**
     * Same routing as setImportParams, but it reads the OUTPUT child instead of INPUT.
     */
    public static void setExportParams(Element rootElement, JCO.ParameterList params) {

        if (rootElement != null) {
            Element exportElement = rootElement.getChild("OUTPUT");
            if (exportElement != null) {
                Element paramElement = null;
                for (Iterator iterator = exportElement.getChildren().iterator(); iterator.hasNext(); ) {
                    paramElement = (Element) iterator.next();
                    if (paramElement.getChildren().size() > 0) {
                        setStructureParams(paramElement, params);
                    } else {
                        setRecordParams(paramElement, params);
                    }
                }
            }
        }
    }

    /**
     * For each child of TABLES, the parameter list decides whether the name is a table; if not,
     * the child is written as a structure. A JCO.Exception from either path makes the element fall
     * back to a single-field write.
     */
    public static void setTableParameters(Element rootElement, JCO.ParameterList params) {
        if (rootElement != null) {
            Element tableElement = rootElement.getChild("TABLES");
            if (tableElement != null) {
                Element paramElement = null;
                // Declared outside the loop, so when params is null each child reuses the previous
                // child's value; it starts as false.
                boolean isTable = false;
                for (Iterator iterator = tableElement.getChildren().iterator(); iterator.hasNext(); ) {
                    paramElement = (Element) iterator.next();
                    try {
                        if (params != null) {
                            isTable = params.isTable(paramElement.getName());
                        }

                        if (isTable) {
                            setTableParam(paramElement, params);
                        } else {
                            setStructureParams(paramElement, params);
                        }
                    } catch (JCO.Exception je) {
                        // Reached when params does not know the name or a table or structure write
                        // fails part way. Fields written before the failure stay set.
                        setRecordParams(paramElement, params);
                    }
                }
            }
        }
    }

    /**
     * Each child of element is one row, and each grandchild is one column named by its element
     * name. appendRows adds one row per item, firstRow puts the cursor on row 0, and each item
     * fills the current row before nextRow moves on. For example, three items on an empty table
     * fill rows 0 to 2.
     */
    private static void setTableParam(Element element, JCO.ParameterList params) {

        JCO.Table table = params.getTable(element.getName());

        Element[] items = new Element[element.getChildren().size()];
        element.getChildren().toArray(items);

        if (items.length > 0) {
            table.appendRows(items.length);
            table.firstRow();
        }

        for (int i = 0; i < items.length; i++) {
            Element item = items[i];
            Element elem = null;
            for (Iterator iterator = item.getChildren().iterator(); iterator.hasNext(); ) {
                elem = (Element) iterator.next();
                // Missing or empty text leaves the column at its current value instead of writing
                // an empty string.
                if (elem.getText() != null && elem.getText().length() > 0) {
                    setValue(table, table.getType(elem.getName()), elem.getName(), elem.getText());
                }
            }
            table.nextRow();
        }
    }

    /**
     * Writes each non-empty child text into the structure field of the same name. Only the
     * children's text is read, so they are expected to be leaves.
     */
    private static void setStructureParams(Element element, JCO.ParameterList params) {

        JCO.Structure structure = params.getStructure(element.getName());

        Element elem = null;
        for (Iterator iterator = element.getChildren().iterator(); iterator.hasNext(); ) {
            elem = (Element) iterator.next();
            if (elem.getText() != null && elem.getText().length() > 0) {
                setValue(structure, structure.getType(elem.getName()), elem.getName(), elem.getText());
            }
        }

    }

    /**
     * Writes one scalar field straight onto the parameter list. A null element or empty text is
     * skipped without an error.
     */
    private static void setRecordParams(Element element, JCO.ParameterList params) {
        if (element != null && element.getName() != null && element.getText() != null && element.getText().length() > 0) {
            setValue(params, params.getType(element.getName()), element.getName(), element.getText());
        }

    }

    /**
     * Chooses the Java type from the JCO type code. Floats are parsed as double, the three integer
     * codes as int, and every other type is passed as the raw string for JCO to convert. For
     * example, text "12.5" on a TYPE_INT field fails parseInt and surfaces as
     * IllegalArgumentException "number_format_exception:" followed by the field name.
     */
    private static void setValue(JCO.Record record, int paramType, String name, String value) {
        switch (paramType) {
            case JCO.TYPE_FLOAT:
                try {
                    record.setValue(Double.parseDouble(value), name);
                } catch (NumberFormatException ne) {
                    throw new IllegalArgumentException("number_format_exception:" + name, ne);
                }

                break;
            case JCO.TYPE_INT:
            case JCO.TYPE_INT2:
            case JCO.TYPE_INT1:
                try {
                    record.setValue(Integer.parseInt(value), name);
                } catch (NumberFormatException ne) {
                    throw new IllegalArgumentException("number_format_exception:" + name, ne);
                }

                break;
            default:
                record.setValue(value, name);
        }
    }

    /**
     * Does nothing unless all three arguments are non-null. The xpath is evaluated against
     * document and must yield a collection of item elements, each with SEGNAM and SDATA children.
     * The model's root holds one element per segment name, and that element's children carry the
     * length, startpos and endpos attributes.
     */
    public static void expandIDoc(Document document, Document model, String xpath) {

        if (document != null && model != null && xpath != null) {

            Element segmentElements = model.getRootElement();
            Collection items = (Collection) XMLUtil.getXPathValue(xpath, document);

            if (items != null && items.size() != 0) {

                Iterator iterator = items.iterator();
                Element itemElement = null;
                Element childElement = null;

                while (iterator.hasNext()) {

                    itemElement = (Element) iterator.next();
                    String segname = itemElement.getChildText("SEGNAM");
                    String sData = itemElement.getChildText("SDATA");
                    // a segment the model does not know keeps its SDATA as it is
                    if (segmentElements.getChild(segname) == null) {
                        continue;
                    }
                    // The old SDATA is removed before the parsed one is built, so the item ends up
                    // with the new SDATA appended after its other children.
                    itemElement.removeChild("SDATA");

                    Element newSDataElement = new Element("SDATA");
                    Element segElement = segmentElements.getChild(segname);
                    Collection sDataChildren = segElement.getChildren();

                    if (sDataChildren != null) {
                        Iterator sDataIterator = sDataChildren.iterator();

                        while (sDataIterator.hasNext()) {
                            Element child = (Element) sDataIterator.next();

                            // Each of the three attributes must parse as an integer, or the
                            // NumberFormatException ends the whole expansion.
                            Integer.parseInt(child.getAttributeValue("length"));
                            int startpos = Integer.parseInt(child.getAttributeValue("startpos"));
                            int endpos = Integer.parseInt(child.getAttributeValue("endpos"));

                            childElement = new Element(child.getName());
                            String value = null;

                            // endpos is inclusive, hence endpos + 1, and a field that runs past
                            // the data is cut off at the end. Example: with SDATA of length 7,
                            // startpos 3 and endpos 5 give characters 3 to 5, while endpos 9 gives
                            // characters 3 to 6.
                            if (startpos < sData.length()) {

                                if (endpos < sData.length()) {
                                    value = sData.substring(startpos, endpos + 1);
                                } else {
                                    value = sData.substring(startpos, sData.length());
                                }
                            } else {
                                // A field that starts at or past the end of the data stops the
                                // loop, so no later model field of this segment is read. The SDATA
                                // built so far is still added to the item.
                                break;
                            }

                            // Values are trimmed, and all-blank values produce no element, so the
                            // new SDATA holds only fields that have content.
                            if (value != null && value.trim().length() != 0) {
                                childElement.setText(value.trim());
                                newSDataElement.addContent(childElement);
                            }

                        }

                        itemElement.addContent(newSDataElement);
                    }
                }
            }
        }
    }
}
