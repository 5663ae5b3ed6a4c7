package com.evlavel.xml;

import java.util.logging.Logger;

import org.jdom.Document;

public class SchemaTemplateFactory
{ 
    private static final String CLASS_NAME = "com.evlavel.xml.SchemaTemplateFactory";
    private static final Logger logger = Logger.getLogger(CLASS_NAME);
    
    public static Document getTemplateFromSchema(org.w3c.dom.Document schemadoc, String rootElement)
    {
        logger.entering(CLASS_NAME, "getTemplateFromSchema", "rootElement: " + rootElement);
        
        JDOMSchemaTemplateHandler templateHandler = new JDOMSchemaTemplateHandler();
        Schema schema = new Schema(schemadoc, templateHandler);
        schema.handle(rootElement);
        return templateHandler.getDefaultDoc();
    }
}
