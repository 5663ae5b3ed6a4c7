package com.evlavel.util;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;

/**
 * Dynamic Class Loader
 *
 * Allows for the loading of classes from a set of URLs.
 *
 * e.g.
 * <code>
 * Class myClass = (new LClassLoader(urls)).getDynamicClass("com.example.Poet");
 * </code>
 *
 * is equivalent to getting a ClassLoader using a CLASSPATH of the given urls and loading
 * class com.example.Poet
 *
 *
 */
public class LClassLoader {
    /** Logger */
    private Logger logger = Logger.getLogger("com.evlavel.util.LClassLoader");

    /** Table of loaded classes */
    private Hashtable classTable;

    /** Dynamic ClassLoader we'll use to load classes */
    private URLClassLoader loader = null;


    /**
     * Construct a Dynamic Class Loader using the given URLs
     *
     */
    public LClassLoader(URL[] urls) {
        classTable = new Hashtable();
        // The parent is the loader of this class, so under standard parent-first delegation a
        // class it can see is loaded from there, not from the URLs.
        loader = new URLClassLoader(urls, this.getClass().getClassLoader());
    }

    /**
     * return a dynamic Class using className
     *
     * @param className Fully Qualified Class Name to load
     * @return Class class which implements the 'className'
     * @throws ClassNotFoundException if a class for 'className' cannot be
     *                                loaded and returned
     */
    public Class getDynamicClass(String className)
            throws ClassNotFoundException {
        // Each name is loaded once and then served from the table. loadClass throws
        // ClassNotFoundException rather than returning null, so a failed load leaves no entry.
        if (!classTable.containsKey(className)) {
            logger.finest("loading class: " + className);
            Class c = loader.loadClass(className);
            if (c != null) {
                classTable.put(className, c);
            }
        }

        // A null className fails with NullPointerException, because Hashtable rejects null keys.
        return (Class) classTable.get(className);
    }

    /**
     * return the ClassLoader used internally by LClassLoader
     *
     * @return ClassLoader
     */
    public URLClassLoader getClassLoader() {
        return loader;
    }

    /**
     * Demonstration: loads naming client classes from a jar through the dynamic loader, builds an
     * InitialContext reflectively and prints the entries at the root of the context.
     */
    public static void main(String[] args) {
        try {
            URL[] urls = new URL[1];
            urls[0] = (new File("C:\\apps\\jboss-3.2.3\\client\\jbossall-client.jar")).toURL();
            LClassLoader cl = new LClassLoader(urls);
            Class c = cl.getDynamicClass("javax.naming.InitialContext");
            Class jbossncf = cl.getDynamicClass("org.jboss.naming.NamingContextFactory");
            System.out.println("jbossncf: " + jbossncf.newInstance());
            // Looks up the InitialContext(Hashtable) constructor, which takes the environment
            // built below.
            Constructor constructor = c.getConstructor(new Class[]{
                    (new Hashtable()).getClass()});
            System.out.println("constructor: " + constructor);
            Hashtable env = new Hashtable();
            env.put(Context.PROVIDER_URL, "jnp://localhost:1099");
            env.put(Context.INITIAL_CONTEXT_FACTORY, "org.jboss.naming.NamingContextFactory");
            System.out.println("getting initial context with environment: " + env);

            ClassLoader originalcl = Thread.currentThread().getContextClassLoader();
            // The naming factory class is resolved through the thread context class loader. The
            // context loader is switched to the dynamic loader while the context is created, then
            // set back.
            Thread.currentThread().setContextClassLoader(cl.getClassLoader());
            Context ctx = (Context) constructor.newInstance(new Object[]{env});
            Thread.currentThread().setContextClassLoader(originalcl);
            NamingEnumeration lenum = ctx.list("");
            while (lenum.hasMore()) {
                Object pair = lenum.next();
                System.out.println("> " + pair);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
