/*
 * Collects schema events into a JDOM document that holds every path the schema defines.
 * foundRootElement must be called first, because the other callbacks write into the document it
 * creates.
 */
package com.evlavel.xml;

    /**
     * Creates JDOM {@link org.jdom.Document} instance with all paths defined in the schema
     *
     */
    public class JDOMDefaulDocSchemaHandler implements SchemaHandler {
	
        /**
         * Stays null until foundRootElement runs, so getDefaultDoc returns null if no root was
         * reported.
         */
        org.jdom.Document doc = null;
		
		public void foundRootElement(String rootElementName) {
			doc = new org.jdom.Document(new org.jdom.Element(rootElementName));
		}
		
		public void foundComplexType(int depth, String name, String xpath ) {
			XMLUtil.setValue(doc, xpath, "", true);
		}

		public void foundAttribute(int depth, String name, String value, String xpath ) {
			XMLUtil.setValue(doc, xpath, value);
		}
		
		public void foundElement(int depth, String name, String value, String xpath ) {
			XMLUtil.setValue(doc, xpath, value, true);
		}
		
	
		public org.jdom.Document getDefaultDoc() {
			return doc;
		}
	
    }
