/*
 * Generates Java source files from one Velocity template. It writes a class named by the function,
 * based on AbstractFunction, plus one class per element with child elements, based on
 * AbstractField, all into the package directory under the source directory. Callers set the source
 * directory, package, function and element metadata, then call build(). build validates the three
 * strings, creates the directory, initializes Velocity from a classpath properties file and fills
 * a shared context. The import list in that context depends on the elements' Java types. Existing
 * files are kept unless overwrite is set, and each failure is logged and thrown as BuildException.
 */
package com.evlavel.builder;

import com.evlavel.util.LoggerFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

public class ClassBuilder implements Serializable {
    private static final String CLASS_NAME = "com.evlavel.builder.ClassBuilder";
    private static final Logger logger = LoggerFactory.getLogger(ClassBuilder.CLASS_NAME);

    private String function = null;
    private String packageName = null;
    /**
     * Top-level elements for the function class; addElementData keeps repeated entries out.
     */
    private Collection elementData = new LinkedList();

    private String sourceDir = null;
    /**
     * When false, a generated file that already exists is left untouched.
     */
    private boolean overwrite = false;

    public ClassBuilder() {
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

    public void build() throws BuildException {
        logger.entering(ClassBuilder.CLASS_NAME, "build");
        Template template = null;

        // The checks run in this order: source directory, then package name, then function. A null
        // or empty value throws from the matching else branch at the end of the method.
        if((this.sourceDir != null) && (this.sourceDir.length() != 0)) {
            if((this.packageName != null) && (this.packageName.length() != 0)) {
                if((this.function != null) && (this.function.length() != 0)) {
                    // if the last character is a '.' strip it off
                    if(this.packageName.charAt(this.packageName.length() - 1) == '.') {
                        // Only one trailing dot is removed, so "com.acme." becomes "com.acme". The
                        // field itself is changed, so later calls see the stripped name.
                        this.packageName = this.packageName.substring(0, this.packageName.length() - 1);
                    }

                    // For example, source directory "src" and package "com.acme" give
                    // "src/com/acme" when the separator is '/'.
                    String classDir = this.sourceDir +
                            File.separator + this.packageName.replace('.', File.separatorChar);
                    File file = new File(classDir);

                    // mkdirs is only attempted when the directory is missing; if it fails, the key
                    // "dir_create_error" is thrown.
                    if((!file.exists()) && (!file.mkdirs())) {
                        BuildException be = new BuildException("dir_create_error");
                        logger.throwing(ClassBuilder.CLASS_NAME, "build", be);
                        throw(be);
                    }

                    try {
                        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("velocity.properties");

                        // set up main class
                        Properties prop = new Properties();
                        prop.load(in);

                        // Velocity here is the static, process-wide engine, configured from the
                        // properties just loaded.
                        Velocity.init(prop);
                        // This one template produces both the function class and every field
                        // class; only the context values differ.
                        template = Velocity.getTemplate("templates/ClassTemplate.vm");

                        VelocityContext context = new VelocityContext();
                        context.put("packageName", this.packageName);
                        context.put("className", this.function);
                        context.put("javaTypes", JavaTypes.getInstance());
                        // Tells the template which base class to use; it is switched to
                        // AbstractField further down.
                        context.put("abstractClass", "AbstractFunction");

                        // set up import list
                        Collection pkgList = new TreeSet();
                        pkgList.add("com.evlavel.builder.ElementMetaData");
                        pkgList.add("com.evlavel.builder.AbstractFunction");

                        if(this.elementData.size() > 0) {
                            Iterator itr = this.elementData.iterator();

                            while(itr.hasNext()) {
                                ElementMetaData mData = (ElementMetaData) itr.next();

                                // COLLECTION adds three java.util imports and DATE adds one; other
                                // type codes add none.
                                if(mData.getJavaType() == JavaTypes.COLLECTION) {
                                    pkgList.add("java.util.Collection");
                                    pkgList.add("java.util.LinkedList");
                                    pkgList.add("java.util.Iterator");
                                } else if(mData.getJavaType() == JavaTypes.DATE) {
                                    pkgList.add("java.util.Date");
                                }
                            }

                            // The "elements" key is only set when at least one element exists.
                            context.put("elements", this.elementData);
                        }

                        context.put("pkgList", pkgList);

                        // existing sources are kept unless overwrite is set
                        BufferedWriter writer = null;
                        // If the main file exists and overwrite is off, only the main class is
                        // skipped; the field classes below are still processed.
                        if(this.overwrite || !new File(file, this.function + ".java").exists()) {
                            writer = new BufferedWriter(new OutputStreamWriter(new
                                    FileOutputStream(file.getAbsolutePath() +
                                    File.separator + this.function + ".java")));
                            template.merge(context, writer);
                            writer.flush();
                            writer.close();
                        }

                        // iterate through and create all the other fields
                        Iterator iterator = this.elementData.iterator();
                        // The same context is reused. packageName and javaTypes carry over, while
                        // className, elements and pkgList are replaced for each field class.
                        context.put("abstractClass", "AbstractField");

                        while(iterator.hasNext()) {
                            ElementMetaData element = (ElementMetaData) iterator.next();

                            // hasChildElements tests only for null, so an element with an empty
                            // child collection still gets a class. Each file's existence is
                            // checked separately.
                            if(element.hasChildElements() &&
                                    (this.overwrite || !new File(file, element.getClassName() + ".java").exists())) {
                                // set up import list
                                pkgList = new TreeSet();
                                pkgList.add("com.evlavel.builder.ElementMetaData");
                                pkgList.add("com.evlavel.builder.AbstractField");

                                // Imports for a field class come from its child elements, not from
                                // the element itself.
                                Iterator itr = element.getChildElements().iterator();

                                while(itr.hasNext()) {
                                    ElementMetaData mData = (ElementMetaData) itr.next();

                                    if(mData.getJavaType() == JavaTypes.COLLECTION) {
                                        pkgList.add("java.util.Collection");
                                        pkgList.add("java.util.LinkedList");
                                        pkgList.add("java.util.Iterator");
                                    } else if(mData.getJavaType() == JavaTypes.DATE) {
                                        pkgList.add("java.util.Date");
                                    }
                                }

                                context.put("pkgList", pkgList);

                                writer = new BufferedWriter(new OutputStreamWriter(new
                                        FileOutputStream(file.getAbsolutePath() +
                                        File.separator + element.getClassName() + ".java")));

                                // If two elements share a class name and overwrite is off, the
                                // second finds the first one's file and is skipped.
                                context.put("className", element.getClassName());
                                context.put("elements", element.getChildElements());

                                template.merge(context, writer);
                                writer.flush();
                                writer.close();
                            }
                        }
                    } catch(ResourceNotFoundException re) {
                        logger.throwing(ClassBuilder.CLASS_NAME, "build", re);
                        throw(new BuildException(re.getMessage(), re));
                    } catch(ParseErrorException pe) {
                        logger.throwing(ClassBuilder.CLASS_NAME, "build", pe);
                        throw(new BuildException(pe.getMessage(), pe));
                    } catch(Exception ee) {
                        logger.throwing(ClassBuilder.CLASS_NAME, "build", ee);
                        throw(new BuildException(ee.getMessage(), ee));
                    }
                } else {
                    BuildException be = new BuildException("function_name_required");
                    logger.throwing(ClassBuilder.CLASS_NAME, "build", be);
                    throw(be);
                }
            } else {
                BuildException be = new BuildException("package_name_required");
                logger.throwing(ClassBuilder.CLASS_NAME, "build", be);
                throw(be);
            }
        } else {
            BuildException be = new BuildException("invalid_source_dir");
            logger.throwing(ClassBuilder.CLASS_NAME, "build", be);
            throw(be);
        }
    }

    /**
     * Returns the internal collection itself, so changes made by the caller affect the next build.
     */
    public Collection getElementDatas() {
        return(this.elementData);
    }

    /**
     * Adds to the existing elements rather than replacing them. A null argument is ignored, and
     * each item is cast to ElementMetaData.
     */
    public void setElementDatas(Collection elementData) {
        if(elementData != null) {
            Iterator iterator = elementData.iterator();

            while(iterator.hasNext()) {
                addElementData((ElementMetaData) iterator.next());
            }
        }
    }

    public void addElementData(ElementMetaData elementData) {
        // ElementMetaData does not override equals, so this only skips the very same instance
        // added twice.
        if(!this.elementData.contains(elementData)) {
            this.elementData.add(elementData);
        }
    }

    public void removeElementData(ElementMetaData elementData) {
        this.elementData.remove(elementData);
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

    /**
     * Get the CVS version information for this resource
     *
     * @return String
     */
    public String getCVSVersion() {
        return("$Id: ClassBuilder.java,v 1.1.1.1 2007/09/01 01:53:48 builder Exp $");
    }
}
