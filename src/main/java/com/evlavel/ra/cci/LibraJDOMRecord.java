/*
 * Declares a record whose content is a JDOM Document, reachable as a Document object, as a string,
 * or by reading from and writing to byte streams, with stream operations able to throw
 * IOException.
 */
package com.evlavel.ra.cci;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Document;

public interface LibraJDOMRecord
{
    public abstract void setDocument(Document doc_);

    public abstract Document getDocument();

    public abstract void setDocumentString(String docString_);

    public abstract String getDocumentString();

    public abstract void read( InputStream inp_ ) throws IOException;

    public abstract void write( OutputStream out_ ) throws IOException;


    public abstract String toString();

}
