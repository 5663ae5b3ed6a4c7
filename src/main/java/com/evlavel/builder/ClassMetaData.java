package com.evlavel.builder;

import java.io.Serializable;

/**
 * What ClassBuilder needs beside the elements to write a class:
 * the function (class) name, the package, the source directory and
 * whether existing sources may be overwritten.
 */
public class ClassMetaData implements Serializable {
    private String function = null;
    private String packageName = null;
    private String sourceDir = null;
    private boolean overwrite = false;

    public ClassMetaData() {
    }

    public String getFunction() {
        return(this.function);
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getPackageName() {
        return(this.packageName);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSourceDir() {
        return(this.sourceDir);
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public boolean isOverwrite() {
        return(this.overwrite);
    }

    public void setOverwrite(boolean b) {
        this.overwrite = b;
    }
}
