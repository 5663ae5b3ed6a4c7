package com.evlavel.ra.siebel.eai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.cci.DocumentRecord;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.siebel.eai.cci.SiebelInteractionSpec;
import com.evlavel.ra.siebel.eai.spi.SiebelManagedConnectionFactory;
import com.evlavel.stubs.siebel.SiebelEAIServer;

import java.io.StringReader;
import java.net.ServerSocket;
import java.util.List;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.Record;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Each test runs against a fresh SiebelEAIServer that accepts user sadmin with password secret.
 */
public class SiebelAdapterTest {

  private static final String TWO_CONTACTS = "<REQUEST><ListOfContact>"
      + "<Contact><FirstName>Ann</FirstName><LastName>Lee</LastName></Contact>"
      + "<Contact><FirstName>Bob</FirstName><LastName>Kim</LastName></Contact>"
      + "</ListOfContact></REQUEST>";
  private static final String ANY_CONTACT = "<REQUEST><ListOfContact><Contact/></ListOfContact></REQUEST>";

  /**
   * Bounds tests that would otherwise hang on a socket.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(30);

  private SiebelEAIServer server;

  @Before
  public void startServer() throws Exception {
    server = new SiebelEAIServer("sadmin", "secret");
    server.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /**
   * Logs in during getConnection, as the login count in getConnectionLogsInAndOff shows.
   */
  private Connection connect(String serverUrl, String password) throws ResourceException {
    SiebelManagedConnectionFactory mcf = new SiebelManagedConnectionFactory();
    mcf.setUserName("sadmin");
    mcf.setPassword(password);
    mcf.setServerUrl(serverUrl);
    return ((ConnectionFactory) mcf.createConnectionFactory()).getConnection();
  }

  private static SiebelInteractionSpec spec(String operation) {
    SiebelInteractionSpec spec = new SiebelInteractionSpec();
    spec.setIntObjectName("Contact");
    spec.setOperationType(operation);
    return spec;
  }

  private static DocumentRecord documentRecord(String xml) {
    DocumentRecord record = new DocumentRecord();
    record.setDocumentString(xml);
    return record;
  }

  private static JDOMRecord jdomRecord(String xml) throws Exception {
    return new JDOMRecord(new SAXBuilder().build(new StringReader(xml)));
  }

  /**
   * Joins the FirstName texts in document order with single spaces, so two contacts give "Ann
   * Bob".
   */
  private static String firstNames(Document document) {
    NodeList names = document.getElementsByTagName("FirstName");
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < names.getLength(); i++) {
      text.append(names.item(i).getTextContent()).append(' ');
    }
    return text.toString().trim();
  }

  @Test
  public void getConnectionLogsInAndOff() throws Exception {
    Connection connection = connect(server.getUrl(), "secret");
    assertTrue(server.getLoginCount() > 0);
    // The login session is closed again before getConnection returns.
    assertEquals(0, server.getOpenSessionCount());
    connection.close();
  }

  @Test
  public void wrongPasswordOrUnreachableServerIsRefused() throws Exception {
    try {
      connect(server.getUrl(), "wrong");
      fail("logged in with a wrong password");
    } catch (ResourceException re) {
      assertTrue(re.getMessage(), re.getMessage().contains("Siebel-Error-Symbol-1:LOGIN_FAILED"));
      assertTrue(re.getMessage(), re.getMessage().contains("wrong user name or password"));
    }
    int port;
    // Port 0 lets the system pick a free port. The socket is closed before use, so nothing listens
    // there.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    try {
      connect("http://127.0.0.1:" + port + "/eai/start.swe", "secret");
      fail("connected to a closed port");
    } catch (ResourceException re) {
      assertTrue(re.getMessage(), re.getMessage().contains("Connection refused"));
    }
  }

  @Test
  public void upsertAndQueryWithDocumentRecord() throws Exception {
    Connection connection = connect(server.getUrl(), "secret");
    Interaction interaction = connection.createInteraction();

    // The default translator takes a DocumentRecord. The answer is a SiebelMessage with one Id per
    // upserted Contact.
    Record upserted = interaction.execute(spec("upsert"), documentRecord(TWO_CONTACTS));
    Document answer = ((DocumentRecord) upserted).getDocument();
    assertEquals("SiebelMessage", answer.getDocumentElement().getTagName());
    assertEquals("Contact", answer.getDocumentElement().getAttribute("IntObjectName"));
    assertEquals(2, answer.getElementsByTagName("Id").getLength());

    // An empty Contact matches every contact.
    Record found = interaction.execute(spec("query"), documentRecord(ANY_CONTACT));
    assertEquals("Ann Bob", firstNames(((DocumentRecord) found).getDocument()));
    // Each call logs off again, so no session stays open.
    assertEquals(0, server.getOpenSessionCount());
    connection.close();
  }

  @Test
  public void upsertAndQueryWithJDOMRecord() throws Exception {
    Connection connection = connect(server.getUrl(), "secret");
    Interaction interaction = connection.createInteraction();
    SiebelInteractionSpec upsert = spec("upsert");
    // The JDOM translator takes a JDOMRecord and answers under a RESPONSE root.
    upsert.setTranslatorClass(SiebelInteractionSpec.JDOM_TRANSLATOR);
    interaction.execute(upsert, jdomRecord(TWO_CONTACTS));

    SiebelInteractionSpec query = spec("query");
    query.setTranslatorClass(SiebelInteractionSpec.JDOM_TRANSLATOR);
    JDOMRecord found = (JDOMRecord) interaction.execute(query, jdomRecord(ANY_CONTACT));
    Element root = found.getDocument().getRootElement();
    assertEquals("RESPONSE", root.getName());
    List contacts = root.getChild("ListOfContact").getChildren("Contact");
    assertEquals(2, contacts.size());
    // Contacts come back in the order they were upserted.
    assertEquals("Kim", ((Element) contacts.get(1)).getChildText("LastName"));
    connection.close();
  }

  @Test
  public void serverErrorAnswerEndsInEISExceptionAfterLogoff() throws Exception {
    Connection connection = connect(server.getUrl(), "secret");
    // No contact has Id 9-9, so the server refuses the update.
    String unknown = "<REQUEST><ListOfContact><Contact><Id>9-9</Id><LastName>Lee</LastName></Contact></ListOfContact></REQUEST>";
    try {
      connection.createInteraction().execute(spec("update"), documentRecord(unknown));
      fail("updated a record that does not exist");
    } catch (EISException ee) {
      assertTrue(ee.getMessage(), ee.getMessage().contains("Siebel-Error-Symbol-1:NO_SUCH_RECORD"));
      assertTrue(ee.getMessage(), ee.getMessage().contains("No Contact with Id '9-9' to update"));
    }
    // The session is closed even when the call fails.
    assertEquals(0, server.getOpenSessionCount());
    connection.close();
  }

  @Test
  public void translatorRefusesWhatItCannotSend() throws Exception {
    Connection connection = connect(server.getUrl(), "secret");
    Interaction interaction = connection.createInteraction();
    try {
      // Without a translator class, the spec uses the DocumentRecord translator, which refuses a
      // JDOMRecord.
      interaction.execute(spec("upsert"), jdomRecord(TWO_CONTACTS));
      fail("DOMRecordTranslator took a JDOMRecord");
    } catch (EISException ee) {
      assertTrue(ee.getMessage(), ee.getMessage().contains("requires an instance of com.evlavel.ra.cci.DocumentRecord"));
    }
    SiebelInteractionSpec removeEmpty = spec("upsert");
    removeEmpty.setRemoveEmptyTags(true);
    try {
      interaction.execute(removeEmpty, documentRecord(TWO_CONTACTS));
      fail("removed empty tags");
    } catch (EISException ee) {
      assertTrue(ee.getMessage(), ee.getMessage().contains("not implemented"));
    }
    connection.close();
  }
}
