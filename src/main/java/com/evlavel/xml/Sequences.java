package com.evlavel.xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.logging.Logger;

/**
 * Class loader that falls back to the native library to define classes
 * whose byte codes are not available as resources.
 */ 
public class Sequences extends ClassLoader {
    private ClassLoader cl;

    private static final String CLASS_NAME = "Sequences";
    private static final Logger logger = Logger.getLogger(CLASS_NAME);
    private static boolean foundLibrary = false;

    static {
        try {
            System.loadLibrary("evlavel");
            foundLibrary = true;
        } catch (UnsatisfiedLinkError ule) {
            logger.fine("no evlavel.dll (win32) or liblibrados.so (Linux/Unix) in library path");
        }
    }

    public ClassLoader getCl() {
        return cl;
    }

    public void setCl(ClassLoader cl) {
        this.cl = cl;
    }

    private byte[] getBytes(String filename) throws Throwable {

        if (cl == null) {
            return null;
        }

        InputStream fin = cl.getResourceAsStream(filename);

        if (fin == null) {
            return null;
        }

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int read;
        while ((read = fin.read(buff, 0, 1024)) != -1) {
            b.write(buff, 0, read);
        }
        byte[] raw = b.toByteArray();
        fin.close();
        return raw;
    }

    private native Class ee(String name);

    @Override
    public Class findClass(String name) throws ClassNotFoundException {
        Class clas = null;
        byte[] raw = null;

        String fileStub = name.replace('.', '/');
        //converts to "com/xxx/xxx/CardReader"

        //load the binary (.class) byte codes
        String classFilename = fileStub + ".class";
        //converts to "com/xxx/xxx/CardReader.class"

        if (!foundLibrary) {
            clas = Class.forName(name);
        }

        if (foundLibrary && clas == null)
        {
            try {
                raw = getBytes(classFilename);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (raw == null) //try native
            {
                try {
                    clas = ee(name);
                } catch (Throwable native_e) {
                    native_e.printStackTrace();
                }
            } else
            {
                clas = cl.loadClass(name); //fall back
            }
        }

        if (clas == null) {
            throw new ClassNotFoundException(name);
        }

        return clas;
    }

}
