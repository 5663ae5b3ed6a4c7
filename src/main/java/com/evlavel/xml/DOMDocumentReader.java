package com.evlavel.xml;

import java.io.Serializable;

import org.dom4j.Document;
import org.dom4j.dom.DOMDocument;

    /**
     * Reader for DOM4J {@link org.dom4j.Document} instances.
     *
     */
    public class DOMDocumentReader implements Serializable {

		/**
		 * Reads the given {@link org.dom4j.Document}.
		 * 
		 * @param documentSource
		 *            the DOM4J document
		 * @return always <code>null</code>; no conversion is performed
		 */
		public DOMDocument read(Document documentSource) {
            return null;
        }
        
    }
