/*
 * Wraps an XML document as a CCI record that holds it as a JDOM Document, as text, or both, and
 * converts lazily between the two. Setting one form clears the other so they cannot disagree.
 * getDocument parses cached text on first use, and getDocumentString serialises the document with
 * two-space indentation and caches the result. read and write move the record to and from byte
 * streams. Custom Java serialization writes only the name, the description and the text, so
 * readObject rebuilds the record from the text.
 */
package com.evlavel.ra.cci;

import com.evlavel.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class JDOMRecord
extends CciBaseRecord
implements LibraJDOMRecord
{
    private final static String NAME = "JDOMRecord";
    private final static String SHORT_DESCRIPTION = "JDOM XML Record";
    private final static String CLASS_NAME =
            "com.evlavel.ra.cci.JDOMRecord";
    /**
     * Two forms of the same record; either may be null, and a missing form is rebuilt from the
     * other on demand.
     */
    private Document document = null;
    private String documentString = null;

    public JDOMRecord()
    {
        super(NAME, SHORT_DESCRIPTION);
    }

    public JDOMRecord( Document document_ )
    {
        super(NAME, SHORT_DESCRIPTION);
        setDocument(document_);
    }

    /**
     * Clearing documentString drops text that would no longer match the new document.
     */
    public void setDocument(Document doc_)
    {
        document = doc_;
        documentString = null;
    }

    public Document getDocument()
    {
        // Parses only when text is held but no document is; a parse error prints its trace and
        // leaves document null, so null is returned.
        if( (document == null) && (documentString != null ) )
        {
            try
            {
                document = XMLUtil.getJDOMDocument(documentString);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return document;
    }

    public void setDocumentString(String docString_)
    {
       documentString = docString_;
       // a null string only drops the cached text; the document stays
       if( docString_ != null )
       {
           document = null;
       }
    }

    public String getDocumentString()
    {
        // The text is built from the document once and cached, and later calls reuse it until
        // setDocument or read clears it.
        if(documentString == null)
        {
            if( document != null )
            {
                XMLOutputter outputter =
                     new XMLOutputter("  ", true);
                documentString = outputter.outputString(document);
            }
        }
        return documentString;
    }

    /**
     * Replaces the document with the parsed stream and drops any cached text; a JDOM parse error
     * is rethrown as an IOException carrying only its message.
     */
    public void read(InputStream inp_) throws IOException
    {
        SAXBuilder builder = new SAXBuilder();
        // keep external entities and DTDs out of parsed input
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        try
        {
            document = builder.build(inp_);
            documentString = null;
        }
        catch (JDOMException je)
        {
            throw new IOException(je.getMessage());
        }
    }

    public void write(OutputStream out_) throws IOException
    {
        // Calling getDocument first parses a text-only record; output then uses a default
        // XMLOutputter, unlike the indented one used for the text.
        if ( getDocument() != null )
        {
            XMLOutputter outp = new  XMLOutputter();
            outp.output(document, out_);
        }
        else
        {
            throw new IOException("The document is null.");
        }
    }

    /**
     * Reads in the order writeObject writes: the flag, the name, the description, and then the
     * text only when the flag is true; document stays null until getDocument parses the text.
     */
    private void readObject(ObjectInputStream ois)
    throws IOException, ClassNotFoundException
    {
        boolean containsDocument = ois.readBoolean();
        setRecordName((String)ois.readObject());
        setRecordShortDescription((String)ois.readObject());
        if( containsDocument )
        {
            documentString = (String)ois.readObject();
        }
    }

    private void writeObject(ObjectOutputStream oos)
    throws IOException
    {
        // The flag tells readObject whether a text object follows, so it must match the branches
        // below or the stream falls out of step.
        if( (documentString == null) && (document == null) )
        {
            oos.writeBoolean(false);
        }
        else
        {
            oos.writeBoolean(true);
        }
        oos.writeObject(getRecordName());
        oos.writeObject(getRecordShortDescription());
        // Existing text is preferred; otherwise the document is serialised with the same indented
        // settings, without caching the result.
        if( documentString != null)
        {
            oos.writeObject(documentString);
        }
        else if(document != null)
        {
            XMLOutputter outputter =
                    new XMLOutputter("  ", true);
            oos.writeObject(outputter.outputString(document));
        }
        oos.flush();
    }


    /**
     * Returns null when neither form is set.
     */
    public String toString()
    {
        return getDocumentString();
    }

    public static String getCVSVersion()
    {
        return "$Id: JDOMRecord.java,v 1.1.1.1 2007/09/01 01:53:50 twaldrep Exp $";
    }
}
