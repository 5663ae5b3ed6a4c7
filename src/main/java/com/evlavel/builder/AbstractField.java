/*
 * Serializable base that keeps the ElementMetaData array passed in by subclasses and returns that
 * same array from getElements.
 */
package com.evlavel.builder;

import java.io.Serializable;

public class AbstractField implements Serializable {
    protected ElementMetaData[] elements = null;

    protected AbstractField(ElementMetaData []e) {
        this.elements = e;
    }

    public ElementMetaData [] getElements() {
        return(this.elements);
    }
}
