/*
 * Carries what a design time interaction needs: the function code, the function name, two IDoc
 * flags and the class metadata for class generation. setFunction checks the code's range before
 * storing it, while the other setters store their values as given. function and translatorClass
 * are fields inherited from DesignTimeInteractionSpec.
 */
package com.evlavel.ra.sap.interaction;

import com.evlavel.builder.ClassMetaData;
import com.evlavel.ra.interaction.DesignTimeInteractionSpec;
import com.evlavel.ra.interaction.InvalidFunctionException;

/**
 * The design time interaction spec of the SAP adapter. The function code
 * selects what SAPDesignTimeInteraction builds for the named function:
 * 0 request schema, 1 response schema, 2 request class, 3 response class,
 * 4 request IDoc model, 5 response IDoc model.
 */
public class SAPDesignTimeInteractionSpec extends DesignTimeInteractionSpec
{
    private String functionName = null;
    private boolean sapIDocument = false;
    private boolean expandIDocument = false;
    /**
     * Null until set; nothing here checks that it is present.
     */
    private ClassMetaData classMetaData = null;

    public SAPDesignTimeInteractionSpec()
    {
        super();
    }

    public void setFunction(short function) throws InvalidFunctionException
    {
        // Example: 3 is stored, while 6 throws InvalidFunctionException with the message
        // "invalid_function:6", and the previous code is kept.
        if (function < 0 || function > 5)
        {
            throw new InvalidFunctionException("invalid_function:" + function);
        }
        this.function = function;
    }

    public void setTranslatorClass(String className)
    {
        // The class name is stored without checking that such a class exists.
        this.translatorClass = className;
    }

    public String getFunctionName()
    {
        return functionName;
    }

    public void setFunctionName(String functionName)
    {
        this.functionName = functionName;
    }

    public boolean isSapIDocument()
    {
        return sapIDocument;
    }

    public void setSapIDocument(boolean sapIDocument)
    {
        this.sapIDocument = sapIDocument;
    }

    public boolean isExpandIDocument()
    {
        return expandIDocument;
    }

    public void setExpandIDocument(boolean expandIDocument)
    {
        this.expandIDocument = expandIDocument;
    }

    public ClassMetaData getClassMetaData()
    {
        return classMetaData;
    }

    public void setClassMetaData(ClassMetaData classMetaData)
    {
        this.classMetaData = classMetaData;
    }
}
