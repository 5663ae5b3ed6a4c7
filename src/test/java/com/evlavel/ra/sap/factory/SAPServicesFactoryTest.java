package com.evlavel.ra.sap.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evlavel.common.Property;
import com.evlavel.eics.descriptor.ConnectionDesc;
import com.evlavel.eics.descriptor.EventInteractionDesc;
import com.evlavel.eics.descriptor.InteractionDesc;
import com.evlavel.eics.descriptor.RepositoryDesc;
import com.evlavel.eics.factory.EISServicesFactory;
import com.evlavel.eics.services.EISServices;
import com.evlavel.ra.sap.catalog.SAPCatalog;
import com.evlavel.ra.sap.cci.SAPEventConnectionSpec;
import com.evlavel.ra.sap.cci.SAPEventInteractionSpec;
import com.evlavel.ra.sap.interaction.SAPRuntimeInteractionSpec;
import com.evlavel.ra.sap.listener.SAPMessageListener;
import com.evlavel.ra.sap.services.SAPServices;
import com.evlavel.ra.sap.spi.SAPConnectionRequestInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SAPServicesFactoryTest {

  /**
   * Keeps the order of the properties, since the tests compare whole ordered lists.
   */
  private static List<String> names(Property[] properties) {
    List<String> names = new ArrayList<String>();
    for (Property p : properties) {
      names.add(p.getName());
    }
    return names;
  }

  /**
   * Sets every property with that name; a name that is absent leaves everything unchanged without
   * error.
   */
  private static void set(Property[] properties, String name, String value) {
    for (Property p : properties) {
      if (p.getName().equals(name)) {
        p.setValue(value);
      }
    }
  }

  /** The factory, as a tool loads it by the adapter's services-factory name. */
  @Test
  public void createsDescriptorsSpecsServicesListenerAndCatalogFromThePropertiesFile() throws Exception {
    // Loaded by class name and its no-argument constructor, as a tool would load it from the
    // adapter descriptor.
    EISServicesFactory factory = (EISServicesFactory) Class.forName(
        "com.evlavel.ra.sap.factory.SAPServicesFactory").getDeclaredConstructor().newInstance();
    // The logon properties, in the order both the connection and the repository descriptor must
    // list them.
    List<String> logon = Arrays.asList("userName", "password", "client", "language", "server", "systemNumber");

    ConnectionDesc cDesc = factory.createConnectionDescriptor();
    assertEquals(logon, names(cDesc.getProperties()));
    set(cDesc.getProperties(), "userName", "DEVELOPER");
    set(cDesc.getProperties(), "systemNumber", "00");
    // The connection object carries the values just set on the descriptor's properties.
    SAPConnectionRequestInfo cri = (SAPConnectionRequestInfo) cDesc.getConnectionObject();
    assertEquals("DEVELOPER", cri.getUserName());
    assertEquals("00", cri.getSystemNumber());

    RepositoryDesc rDesc = factory.createRepositoryDescriptor();
    assertEquals(logon, names(rDesc.getProperties()));
    set(rDesc.getProperties(), "client", "800");
    assertEquals("800", ((SAPConnectionRequestInfo) rDesc.getConnectionObject()).getClient());

    InteractionDesc iDesc = factory.createInteractionDescriptor();
    assertEquals(Arrays.asList("functionName", "commitTransaction", "sapIDocument", "expandIDocument", "trace"),
        names(iDesc.getProperties()));
    set(iDesc.getProperties(), "functionName", "STFC_CONNECTION");
    set(iDesc.getProperties(), "commitTransaction", "true");
    SAPRuntimeInteractionSpec rtSpec = (SAPRuntimeInteractionSpec) iDesc.getInteractionSpec();
    assertEquals("STFC_CONNECTION", rtSpec.getFunctionName());
    assertTrue(rtSpec.isCommitTransaction());

    // Only the values read back are checked here, not the names or order of the event connection
    // properties.
    ConnectionDesc eDesc = factory.createEventConnectionDescriptor();
    set(eDesc.getProperties(), "gatewayHost", "localhost");
    set(eDesc.getProperties(), "gatewayServer", "sapgw00");
    SAPEventConnectionSpec eSpec = (SAPEventConnectionSpec) eDesc.getConnectionObject();
    assertEquals("localhost", eSpec.getGatewayHost());
    assertEquals("sapgw00", eSpec.getGatewayServer());

    EventInteractionDesc eiDesc = factory.createEventInteractionDescriptor();
    assertEquals(Arrays.asList("programId", "functionName", "eventConnectionFactoryName", "eventTopicQueueName"),
        names(eiDesc.getProperties()));
    set(eiDesc.getProperties(), "programId", "EVLAVEL_PRG");
    set(eiDesc.getProperties(), "eventTopicQueueName", "sapEvents");
    SAPEventInteractionSpec eiSpec = (SAPEventInteractionSpec) eiDesc.getEventInteractionSpec();
    assertEquals("EVLAVEL_PRG", eiSpec.getProgramId());
    assertEquals("sapEvents", eiSpec.getEventTopicQueueName());

    assertTrue(factory.createInteractionSpec() instanceof SAPRuntimeInteractionSpec);
    EISServices services = factory.getEISServices();
    assertTrue(services instanceof SAPServices);
    assertTrue(factory.createMessageListener() instanceof SAPMessageListener);
    assertTrue(factory.getCatalog(rDesc, services) instanceof SAPCatalog);
    // The factory needs a repository descriptor, supports events, and reports itself identical.
    assertTrue(factory.requiresRepositoryDescriptor());
    assertTrue(factory.supportEvents());
    assertTrue(factory.isIdentical());
  }
}
