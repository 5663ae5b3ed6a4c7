/*
 * Describes one application server setup (name, display name, connection settings, credentials,
 * home directory, library paths and per-version variants) and reads and writes it as a JDOM
 * "appserver" element. fillFromElement parses the base settings first, then builds each "version"
 * child as a clone of the base with only the overridden fields replaced, storing the copies in a
 * map keyed by version number. toElement does the reverse: it writes the base and, for each
 * version, only the values that differ from the base, so a written element reads back to the same
 * structure. Shared named constants identify the known server kinds, and equality is by name
 * alone, ignoring case.
 */
package com.evlavel.common;

import com.evlavel.xml.XMLSerializable;
import com.evlavel.xml.XMLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import org.jdom.Element;

public class AppServer implements XMLSerializable {

  public static final String CLASS_NAME = "com.evlavel.common.AppServer";
  public static final Logger logger = Logger.getLogger(CLASS_NAME);

  private int type = 0;

  /**
   * Shared instances that carry only a name. getInstance returns these, and the is* checks compare
   * against them through equals, so any instance whose name matches counts as that kind.
   */
  public static AppServer BLANK        = new AppServer("");
  public static AppServer UNDEFINED    = new AppServer("Undefined");
  public static AppServer WEBLOGIC     = new AppServer("WebLogic");
  public static AppServer JBOSS        = new AppServer("JBoss");
  public static AppServer WEBSERVER    = new AppServer("WebServer");
  public static AppServer WEBSPHERE    = new AppServer("WebSphere");
  public static AppServer SUNONE       = new AppServer("Sun ONE");
  public static AppServer ORACLE9IAS   = new AppServer("Oracle");
  public static AppServer JONAS        = new AppServer("JOnAS");
  public static AppServer BORLAND      = new AppServer("Borland");

  private String name                 = null;
  private String displayName          = null;
  private String providerURL          = null;
  private String initialContextFactory= null;
  private String principal            = null;
  private String credentials          = null;
  
  private String version              = null;
  /**
   * Keyed by the "number" attribute of each version element; each value is a full AppServer copy.
   * It is null until fillFromElement runs, and getVersions then returns an empty array.
   */
  private Map versions                = null;

  /**
   * Library paths as strings, kept in document order.
   */
  private ArrayList libraries         = new ArrayList();

  private boolean connectAtStartup    = false;
  protected File homedir;
  private boolean deployOnBuild       = false;

  /**
   * A fixed-order list of eight of the constants.
   */
  public static AppServer[] TYPES = { UNDEFINED, WEBLOGIC, JBOSS, WEBSERVER, 
                                              WEBSPHERE, SUNONE, ORACLE9IAS, JONAS };

  /**
   * Maps a name to a shared constant after trimming and lower-casing it, so surrounding spaces and
   * letter case are ignored. SUNONE is matched by two spellings, with and without the space. A
   * null input and any name not listed, including "undefined" and the empty string, give null;
   * unlisted names are also logged as a warning.
   */
  public static AppServer getInstance(String name) {
    AppServer as = null;

    if (name == null) {
      logger.fine("getInstance called with null param");
    } else {
      name = name.trim().toLowerCase();
      if (name.equals("jboss")) {
        as = AppServer.JBOSS;
      } else if (name.equals("weblogic")) {
        as = AppServer.WEBLOGIC;
      } else if (name.equals("websphere")) {
        as = AppServer.WEBSPHERE;
      } else if (name.equals("sunone") || name.equals("sun one")) {
        as = AppServer.SUNONE;
      } else if (name.equals("oracle")) {
        as = AppServer.ORACLE9IAS;
      } else if (name.equals("jonas")) {
        as = AppServer.JONAS;
      } else if (name.equals("webserver")) {
        as = AppServer.WEBSERVER;
      } else if (name.equals("borland")) {
        as = AppServer.BORLAND;
      } else {
        logger.warning("unknown app server: "+name);
      }
    }
    
    logger.exiting(CLASS_NAME, "getInstance", as);
    return as;
  }

  /**
   * Called only by clone, which sets each copied field itself.
   */
  private AppServer() {}
  
  public AppServer(String name) {
    this.name     = name;
  }

  /**
   * All state comes from the element; see fillFromElement.
   */
  public AppServer(Element as) {
    fillFromElement(as);
  }
  

  @Override public String getRootElementName() { return "appserver"; }
  
  /**
   * An override of the clone method.
   */
  @Override protected Object clone() {

    // Copies the base settings field by field. version, versions and type are not copied, so each
    // copy made in fillFromElement is a flat variant with no version map of its own.
    AppServer as = new AppServer();

    as.name = this.name;
    as.displayName = this.displayName;
    as.providerURL = this.providerURL;
    as.initialContextFactory = this.initialContextFactory;
    as.principal = this.principal;
    as.credentials = this.credentials;
    as.homedir = this.homedir;
    as.connectAtStartup = this.connectAtStartup;
    as.deployOnBuild = this.deployOnBuild;

    // The list is cloned, so adding or clearing libraries on the copy leaves this instance's list
    // untouched; the path strings themselves are shared.
    as.libraries = (ArrayList)this.libraries.clone();    
    
    return as;
  }

  /**
   * The array follows the HashMap's key order, not document order.
   */
  public String[] getVersions() {
    if (versions == null) return new String[0];

    return((String[])versions.keySet().toArray(new String[0]));
  }

  public void setVersion(String version) {
    this.version = version;
  }
  
  public String getVersion() {
    return this.version;
  }

  /**
   * After fillFromElement has run, returns the copy stored under that number, or null if that
   * number was not read.
   */
  public AppServer getVersion(String version) {
    return (AppServer)versions.get(version);
  }

  /**
   * Builds a new model from a snapshot of the version numbers, so later changes to the map do not
   * show in it.
   */
  public ComboBoxModel getComboBoxModel() {
    return new DefaultComboBoxModel(this.getVersions());
  }

  public int getType() {
    return this.type;
  }

  /**
   * Matches on name only, ignoring case, so an instance read from XML with the same name in lower
   * case counts as this kind.
   */
  public boolean isWebLogic() {
    return this.equals(AppServer.WEBLOGIC);
  }

  public boolean isJBoss() {
    return this.equals(AppServer.JBOSS);
  }

  public boolean isWebSphere() {
    return this.equals(AppServer.WEBSPHERE);
  }

  public boolean isSunOne() {
    return this.equals(AppServer.SUNONE);
  }

  public boolean isOracle9ias() {
    return this.equals(AppServer.ORACLE9IAS);
  }

  public boolean isJonas() {
    return this.equals(AppServer.JONAS);
  }

  public boolean isWebServer() {
    return this.equals(AppServer.WEBSERVER);
  }
  
  public boolean isBorland() {
    return this.equals(AppServer.BORLAND);
  }

  /**
   * Exact, case-sensitive match against the field set by setVersion; a null argument never
   * matches.
   */
  public boolean isVersion(String version) {
    boolean isversion = false;
    
    if (version == null) {

    } else if (version.equals(this.version)) {
      isversion = true;
    }

    return isversion;
  }

  public boolean isDeployOnBuild() {
    return this.deployOnBuild;
  }

  public void setDeployOnBuild(boolean deployOnBuild) {
    this.deployOnBuild = deployOnBuild;
  }

  /**
   * Two servers are equal when both names are null or the names match ignoring case; all other
   * fields, including versions and libraries, are ignored. A null name on only one side is
   * unequal, because equalsIgnoreCase(null) is false.
   */
  public boolean equals(Object obj) {
    if (obj instanceof AppServer == false) {
      return false;
    }

    AppServer as = (AppServer)obj;
    boolean equal = false;

    if (as == null) {
      return false;
    }

    if ((as.name == null) && (this.name == null)) {
    	return true;
    }
    
    // names are compared case-insensitively
    if (as.name != null && as.name.equalsIgnoreCase(this.name)) {
      equal = true;
    }

    return equal;
  }

  public String toString() {
    return this.name;
  }

  public String getName() {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }

  public String getDisplayName() {
    return this.displayName;
  }
  
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getInitialContextFactory() {
    return this.initialContextFactory;
  }

  public void setInitialContextFactory(String initialContextFactory) {
    this.initialContextFactory = initialContextFactory;
  }

  public String getProviderURL() {
    return this.providerURL;
  }

  public void setProviderURL(String providerURL) {
    this.providerURL = providerURL;
  }

  public String getCredentials() {
    return this.credentials;
  }

  public void setCredentials(String credentials) {
    this.credentials = credentials;
  }

  public String getPrincipal() {
    return this.principal;
  }

  public void setPrincipal(String principal) {
    this.principal = principal;
  }

  public void setHomeDir(File homedir) {
    this.homedir = homedir;
  }

  public File getHomeDir() {
    return this.homedir;
  }

  /**
   * Returns the live list, so changes made by callers alter this instance and what toElement
   * writes.
   */
  public ArrayList getLibraries() {
    return this.libraries;
  }

  public void addLibrary(String libpath) {
    this.libraries.add(libpath);
  }

  public void clearLibraries() {
    this.libraries.clear();
  }

  public boolean connectAtStartup() {
    return this.connectAtStartup;
  }

  public void setConnectAtStartup(boolean connect) {
    this.connectAtStartup = connect;
  }

  /**
   * Overwrites state from the element in a fixed order. The base fields and libraries must be set
   * before the version loop, because each version starts as a clone of them. A missing
   * connectAtStartup or deployOnBuild attribute gives false, since Boolean parses only "true", in
   * any case, as true.
   */
  @Override public void fillFromElement(Element root) {

    XMLUtil.verify(this, root);

    this.name        = root.getAttributeValue("name");
    this.displayName = root.getChildTextTrim("display-name");
    connectAtStartup = new Boolean(root.getAttributeValue("connectAtStartup")).booleanValue();
    // Replaced on every call, so versions from an earlier read are dropped.
    versions         = new HashMap();
    
    logger.finer("reading AppServer: '"+name+"' from xml element");

    // read the provider URL
    setProviderURL( root.getChildTextTrim("providerURL") );

    // read the initial context factory
    setInitialContextFactory( root.getChildTextTrim("initialContextFactory") );
    
    // read the app server principal
    setPrincipal( root.getChildTextTrim( "principal" ) );
    
    // read the app server credential's
    setCredentials( root.getChildTextTrim( "credentials" ) );
        
    // read the deploy on build setting
    setDeployOnBuild(new Boolean(root.getAttributeValue("deployOnBuild")).booleanValue());
    
    // and any other app server home dir
    if (root.getChildTextTrim("homedir") != null) {
      // homedir is replaced only when the child is present, so an earlier value survives a read
      // whose element lacks it.
      this.homedir = new File(root.getChildTextTrim("homedir"));
    }

    // read in any lib elements
    List libs = root.getChildren("library");

    // nuke the current libraries
    this.libraries = new ArrayList();

    // now we add each entry to the list of libraries
    for (int i=0; i < libs.size(); i++) {
      Element lib = (Element)libs.get(i);
      String path = lib.getAttributeValue("path");
      // A library element without a path attribute adds null to the list.
      this.addLibrary(path);
    }

    // now we read in all versions...
    List kids = root.getChildren("version");

    // each version starts as a copy of this app server
    for (int i=0; i < kids.size(); i++) {
      Element kid = (Element)kids.get(i);
      // The clone carries the base providerURL, initialContextFactory and libraries, so a version
      // that overrides nothing is identical to the base.
      AppServer astemp = (AppServer)this.clone();

      // we will get provider url if supplied
      if (kid.getChild("providerURL") != null) {
        // Whether the child exists decides the override. An empty child sets the value to empty
        // text instead of keeping the base value.
        astemp.setProviderURL(kid.getChildTextTrim("providerURL"));
      }

      // we will get initial context factory if supplied
      if (kid.getChild("initialContextFactory") != null) {
        astemp.setInitialContextFactory(kid.getChildTextTrim("initialContextFactory")); }

      // loop over the set of libraries for the specific version
      List libstemp = kid.getChildren("library");
      
      // test for any and clear if exist
      if (libstemp.size() > 0) {
        // Any library child replaces the whole inherited list instead of adding to it. For
        // example, base libraries [a, b] with one version library c give [c].
        astemp.libraries = new ArrayList();
        
        for (int j=0; j < libstemp.size(); j++) {
          Element libtemp = (Element)libstemp.get(j);
          astemp.addLibrary(libtemp.getAttributeValue("path"));
        }
      }

      String version = kid.getAttributeValue("number");
      logger.finest("adding version: "+version);
      // A repeated number overwrites the earlier entry, so the last one wins.
      versions.put(version, astemp);
    }
  }

  /**
   * Writes the base settings, then one version element per map entry that holds only what differs
   * from the base. This matches how fillFromElement fills in values a version leaves out.
   */
  @Override public Element toElement()  {
    logger.entering(CLASS_NAME, "toElement", "this: "+this);
    Element root = new Element("appserver");

    // set the attributes
    root.setAttribute("name", getName());
    if (displayName != null) {
      XMLUtil.addChild(root, "display-name", displayName);
    }
    
    // set the app server to be deployed to
    root.setAttribute("deployOnBuild", ""+isDeployOnBuild());
    
    // Written only when true. On reading, an absent attribute means false, so the value survives a
    // round trip.
    if (this.connectAtStartup) {
      root.setAttribute("connectAtStartup", "true");
    }

    // add the url
    XMLUtil.addChild(root, "providerURL", getProviderURL());

    // Add the initial Context Factory
    XMLUtil.addChild(root, "initialContextFactory", getInitialContextFactory());

    // test the homedir
    if (getHomeDir() != null) {
      XMLUtil.addChild(root, "homedir", getHomeDir().getAbsolutePath()); }
    
    // test the principal and add if not null
    if (this.principal != null) {
      XMLUtil.addChild(root, "principal", getPrincipal()); }
    
    // test the credentials and add if not null
    if (this.credentials != null) {
      XMLUtil.addChild(root, "credentials", getCredentials()); }
    
    // add all libraries to the element
    addLibraryElements(root, getLibraries());

    // now add any versions
    String[] versions = getVersions();

    for (int i=0; i < versions.length; i++) {
      Element temp = new Element("version");
      temp.setAttribute("number", versions[i]);
      AppServer as = getVersion(versions[i]);

      // An override equal to the base value is left out, since reading inherits the base value
      // anyway.
      if (as.getProviderURL() != null) {
        if (!as.getProviderURL().equals(getProviderURL())) {
          XMLUtil.addChild(temp, "providerURL", as.getProviderURL()); }
      }

      if (as.getInitialContextFactory() != null) {
        if (!as.getInitialContextFactory().equals(getInitialContextFactory())) {
          XMLUtil.addChild(temp, "initialContextFactory", as.getInitialContextFactory()); }
      }

      // now we add the versions libraries
      if (!as.getLibraries().equals(libraries)) {
        // List equality compares elements in order, so a reordered list counts as different and is
        // written in full.
        addLibraryElements(temp, as.getLibraries());
      }

      root.addContent(temp);
    }

    return root;
  }

  /** A method to add in any library elements */
  private void addLibraryElements(Element parent, ArrayList libs) {
    // Paths are written in list order, and fillFromElement reads them back in that same order.
    for (int i=0; i < libs.size(); i++) {
      Element libelement = new Element("library");
      libelement.setAttribute("path", (String)libs.get(i));
      parent.addContent(libelement);
    }
  }

}
