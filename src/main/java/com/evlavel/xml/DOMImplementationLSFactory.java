/*
 * Builds a DOM Load and Save implementation through the standard DOM bootstrap registry, after
 * pointing the registry at the Xerces implementation source. A missing-class error while doing so
 * is logged as a warning and rethrown as an XMLException; other failures from the registry pass
 * straight to the caller.
 */
package com.evlavel.xml;

import com.evlavel.exception.XMLException;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;

    public class DOMImplementationLSFactory implements Serializable {
	
		private static final String CLASS_NAME = "evlavel.DOMImplementationLSFactory";
	
		/**
		 * Returns a DOMImplementationLS instance.
		 * 
		 * @return a DOMImplementationLS instance
		 */
		public static DOMImplementationLS getDOMImplementationLS() throws Exception{
		    DOMImplementationLS impl = null;
		    
			// The JVM-wide property is set on every call, before the registry is created, so that
			// the registry looks up implementations from the Xerces source class.
			System.setProperty(
				"org.w3c.dom.DOMImplementationSourceList", 
				"org.apache.xerces.dom.DOMImplementationSourceImpl");
			
			try {
				DOMImplementationRegistry registry = 
					DOMImplementationRegistry.newInstance();
				// The registry returns null when no implementation supports the requested
				// features, so callers can receive null here.
				impl = (DOMImplementationLS) registry.getDOMImplementation("XML 1.0 Traversal Events 2.0");
			}catch(java.lang.NoClassDefFoundError ex){
				Logger.getLogger(CLASS_NAME).log(Level.WARNING,
					"NoClassDefFoundError getting DOMImplementationRegistry", ex);
				throw new XMLException("NoClassDefFoundError: " + ex.getMessage() +
					". Check your xercesImpl.jar version", ex);
			}
		    return impl;
		}
	
    }
