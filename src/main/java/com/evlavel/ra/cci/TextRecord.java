/*
 * A CciBaseRecord holding a single string, null until setText stores one.
 */
package com.evlavel.ra.cci;

public class TextRecord
extends CciBaseRecord
{
    private String text = null;

    public TextRecord()
    {
    }

    public void setText(String txt_)
    {
        text = txt_;
    }

    public String getText()
    {
        return text;
    }
}
