/*
 * Abstract serializable base that stores the ElementMetaData array given by a subclass and hands
 * the same reference back from getElements.
 */
package com.evlavel.builder;

import java.io.Serializable;

public abstract class AbstractFunction implements Serializable {
    protected ElementMetaData []elements = null;

    protected AbstractFunction(ElementMetaData []e) {
        this.elements = e;
    }

    public ElementMetaData [] getElements() {
        return(this.elements);
    }
}
