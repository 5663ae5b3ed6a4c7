package com.evlavel.ra.sap.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlavel.common.Property;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.services.EISServices;
import com.evlavel.ra.cci.JDOMRecord;
import com.evlavel.ra.sap.factory.SAPServicesFactory;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.sap.mw.jco.StandInSAP;

import java.io.StringReader;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * Calls through the factory's EISServices, with the logon taken from a repository descriptor.
 */
public class SAPServicesTest {

  private final SAPServicesFactory factory = new SAPServicesFactory();
  private final EISServices services = factory.getEISServices();

  /** a repository descriptor whose logon properties are set as a tool sets them */
  private RepositoryDesc repository(String password) throws Exception {
    RepositoryDesc desc = factory.createRepositoryDescriptor();
    String[][] values = {{"userName", StandInSAP.DEFAULT_USER}, {"password", password}, {"client", "800"},
        {"language", "EN"}, {"server", "localhost"}, {"systemNumber", "00"}};
    // Names the descriptor lacks are passed over.
    for (Property p : desc.getProperties()) {
      for (String[] v : values) {
        if (p.getName().equals(v[0])) {
          p.setValue(v[1]);
        }
      }
    }
    return desc;
  }

  private static SAPRuntimeInteractionSpec spec(String functionName) {
    SAPRuntimeInteractionSpec spec = new SAPRuntimeInteractionSpec();
    spec.setFunctionName(functionName);
    return spec;
  }

  /** a connection from the descriptor's logon, a call through it; a wrong password is refused. */
  @Test
  public void executesAFunctionOnTheDescriptorsConnection() throws Exception {
    Connection connection = services.getConnection(repository(StandInSAP.DEFAULT_PASSWORD));
    // Closed in finally so that a failing assertion does not leave the connection open.
    try {
      Document request = new SAXBuilder().build(new StringReader(
          "<REQUEST><STFC_CONNECTION><INPUT><REQUTEXT>hello services</REQUTEXT></INPUT></STFC_CONNECTION></REQUEST>"));
      // STFC_CONNECTION echoes REQUTEXT from INPUT into ECHOTEXT under OUTPUT.
      JDOMRecord response = (JDOMRecord) services.execute(connection, spec("STFC_CONNECTION"), new JDOMRecord(request));
      Element function = response.getDocument().getRootElement().getChild("STFC_CONNECTION");
      assertEquals("hello services", function.getChild("OUTPUT").getChildText("ECHOTEXT"));
    } finally {
      connection.close();
    }

    try {
      // close() is reached only if the logon was accepted.
      services.getConnection(repository("wrong")).close();
      fail("a wrong password must be refused");
    } catch (ResourceException expected) {
    }
  }

  /** the function's request and response XSD; with the IDoc flags the spec's IDoc models too. */
  @Test
  public void buildsSchemasAndIDocModels() throws Exception {
    RepositoryDesc desc = repository(StandInSAP.DEFAULT_PASSWORD);
    SAPRuntimeInteractionSpec rfc = spec("STFC_CONNECTION");
    Document request = services.getRequestSchema(desc, rfc);
    Document response = services.getResponseSchema(desc, rfc);
    assertEquals("schema", request.getRootElement().getName());
    assertTrue(new org.jdom.output.XMLOutputter().outputString(request).contains("REQUTEXT"));
    assertTrue(new org.jdom.output.XMLOutputter().outputString(response).contains("ECHOTEXT"));
    // Without the IDoc flags, no IDoc model is built.
    assertNull(rfc.getRequestIDocModel());

    SAPRuntimeInteractionSpec idoc = spec(StandInSAP.IDOC_TYPE);
    idoc.setSapIDocument(true);
    idoc.setExpandIDocument(true);
    // The schema calls also set the request and response IDoc models on the spec.
    assertEquals("schema", services.getRequestSchema(desc, idoc).getRootElement().getName());
    assertNotNull(idoc.getRequestIDocModel());
    assertEquals("schema", services.getResponseSchema(desc, idoc).getRootElement().getName());
    assertNotNull(idoc.getResponseIDocModel());
  }
}
