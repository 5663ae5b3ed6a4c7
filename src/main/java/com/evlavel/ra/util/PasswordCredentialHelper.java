/*
 * Picks the PasswordCredential for opening a connection on a given managed connection factory. A
 * non-null Subject is searched for a matching private credential, and only when there is no
 * Subject does the request info supply a user name and password for a new credential. Null comes
 * back when neither source yields one.
 */
package com.evlavel.ra.util;

import com.evlavel.eis.spi.EISConnectionRequestInfo;

import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/**
 * PasswordCredentialHelper helps in getting the PasswordCredential. This 
 * Password Credential should correspond to the ManagedConnectionFactory 
 * on which we are trying to get a connection.
 *
 * A Subject can have multiple PasswordCredential objects.
 */

public class PasswordCredentialHelper {
  private static final String CLASS_NAME = "PasswordCredentialHelper";
  private static final Logger logger = Logger.getLogger(CLASS_NAME);

  /**
   * Gets password credential info
   */
  public static PasswordCredential getPasswordCredential (Subject subject,
                                                        ConnectionRequestInfo info,
                                                        ManagedConnectionFactory mcf)
                                                        throws ResourceException
  {
    // The entry log records the subject and info but not mcf.
    logger.entering (CLASS_NAME, "getPasswordCredential", new Object[]{subject, info});

    PasswordCredential credential = null;

    // Security Info has a higher precendence than ConnectionRequestInfo
    if (subject != null) {
      PasswordCredential tempCred = null;
      Set credentialSet = subject.getPrivateCredentials(PasswordCredential.class);

      // The first credential whose factory equals mcf wins; when none matches, null is returned
      // and the request info is not consulted.
      Iterator iterator = credentialSet.iterator();
      while(iterator.hasNext()){
        tempCred = (PasswordCredential)iterator.next();
        if (tempCred.getManagedConnectionFactory().equals(mcf)) {
          credential = tempCred;
          break;
        }
      }
    } else if (info != null) {
      // Request info of any other type yields no credential.
      if (info instanceof EISConnectionRequestInfo) {
        EISConnectionRequestInfo myinfo = (EISConnectionRequestInfo) info;
        char[] passwordArray = null;
        if (myinfo.getPassword() != null) {
          passwordArray = myinfo.getPassword().toCharArray();
        }
        // A null password gives no credential, whatever the user name.
        if (passwordArray != null) {
          credential = new PasswordCredential (myinfo.getUserName(),
                                               passwordArray);
          // Binds the new credential to mcf, as the Subject branch expects of the credentials it
          // accepts.
          credential.setManagedConnectionFactory(mcf);
        }
      }
    }

    logger.exiting (CLASS_NAME, "getPasswordCredential", credential);
    return credential;
  }

}
