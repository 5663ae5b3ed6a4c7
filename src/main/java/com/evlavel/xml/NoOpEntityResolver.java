/*
 * Answers every entity lookup with empty input, so no external entity or DTD content is read.
 */
package com.evlavel.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

    public class NoOpEntityResolver implements EntityResolver {
	
	public InputSource resolveEntity (String publicId, String systemId)	{
	    return new InputSource(new StringReader(""));
	}
	
    }
