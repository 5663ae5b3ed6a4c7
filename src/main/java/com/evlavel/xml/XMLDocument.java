package com.evlavel.xml;

import java.io.Serializable;

public class XMLDocument implements Serializable
{
    protected org.w3c.dom.Document document = null;  
    protected org.exolab.castor.xml.schema.Schema xsdSchema = null;
    
    public XMLDocument()
    {}

    public XMLDocument(org.w3c.dom.Document document)
    { this.document = document; }

    public XMLDocument(org.w3c.dom.Document document, org.exolab.castor.xml.schema.Schema xsdSchema)
    {
        this.document = document;
        this.xsdSchema = xsdSchema;
    }

    public org.w3c.dom.Document getDOMDocument()
    { return document; }

    public void setDOMDocument(org.w3c.dom.Document document)
    { this.document = document; }

    public org.exolab.castor.xml.schema.Schema getXSDSchema()
    { return xsdSchema; }

    public void setXSDSchema(org.exolab.castor.xml.schema.Schema xsdSchema)
    { this.xsdSchema = xsdSchema; }
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        if (document != null)
        {
            java.io.StringWriter stringWriter = null;
            try {
                stringWriter = new java.io.StringWriter();    
                org.dom4j.io.XMLWriter xmlWriter = new org.dom4j.io.XMLWriter(stringWriter);
                xmlWriter.write(new org.dom4j.io.DOMReader().read(document));
                sb.append(":XMLDocument=" + stringWriter.toString());
            }
            catch (java.io.IOException ie) {}
            finally
            {
                if (stringWriter != null)
                {
                    try { stringWriter.close(); } catch (java.io.IOException i) {}
                }
            }
        }
        if (xsdSchema != null)
        {
            java.io.StringWriter stringWriter = null;
            try
            {
                stringWriter = new java.io.StringWriter();
                org.exolab.castor.xml.schema.writer.SchemaWriter schemaWriter = new org.exolab.castor.xml.schema.writer.SchemaWriter(stringWriter);
                schemaWriter.write(xsdSchema);
                sb.append(":XSDDocument=" + stringWriter.toString());
            } catch (java.io.IOException ie)
            {
                ie.printStackTrace();
            } catch (org.xml.sax.SAXException se)
            {
                se.printStackTrace();
            } finally
            {
                if (stringWriter != null)
                {
                    try { stringWriter.close(); } catch (java.io.IOException io) {}
                }
            }
        }
        return sb.toString();
    }
}
