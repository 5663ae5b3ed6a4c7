package com.evlavel.ra.sap.interaction.designtime;

import com.evlavel.castor.SchemaFactory;
import com.evlavel.eis.exception.EISException;
import com.evlavel.ra.cci.CciXSDRecord;
import com.evlavel.ra.sap.connection.SAPConnection;
import com.evlavel.ra.sap.util.SAPConnectionUtil;
import com.evlavel.ra.sap.util.SAPConstants;
import com.evlavel.util.LoggerFactory;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.JCO;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Record;

import org.exolab.castor.types.AnyNode;
import org.exolab.castor.xml.schema.Annotation;
import org.exolab.castor.xml.schema.AppInfo;
import org.exolab.castor.xml.schema.ComplexType;
import org.exolab.castor.xml.schema.Documentation;
import org.exolab.castor.xml.schema.ElementDecl;
import org.exolab.castor.xml.schema.Facet;
import org.exolab.castor.xml.schema.Form;
import org.exolab.castor.xml.schema.Group;
import org.exolab.castor.xml.schema.Order;
import org.exolab.castor.xml.schema.Schema;
import org.exolab.castor.xml.schema.SchemaException;
import org.exolab.castor.xml.schema.SimpleType;
import org.exolab.castor.xml.schema.XMLType;

/**
 * Base for the builders that turn SAP JCO function metadata into a Castor XML Schema wrapped in a
 * CciXSDRecord. Subclasses supply execute and decide which parameter lists are passed to
 * generateSchemaRecord.
 */
abstract class SAPBaseSchemaBuilder implements SAPConstants
{
    protected Logger logger = null;
    private String className = null;
    
    /**
     * When set, tables named EDI_DD40 are replaced by one complex type per IDoc segment. This
     * requires idocType to be non-null.
     */
    protected boolean expandIDocument = false;
    /**
     * Name of the IDoc type to which it is to be resolved.
     */
    protected String idocType = null;
    
    /** Name of the default SAP-JCO Repository to be used */
    private static final String DEFAULT_REPOSITORY_NAME = "EVLAVEL";

    /** XML Schema Decimal type */
    public static final String SCHEMA_DECIMAL = "decimal";

    /** XML Schema Byte type */
    public static final String SCHEMA_BYTE = "byte";
    
    // Holds the connection provided by the Interaction
    protected Connection connection = null;
    
    /**
     * Sets only the logger. Instances are created through the constructor that also takes the
     * connection.
     */
    private SAPBaseSchemaBuilder(String className)
    {
        this.className = className;
        logger = LoggerFactory.getLogger(className, "sap-bundle");
    }
    
    /**
     * The connection is used for every JCO call, both template lookups and the IDoc segment reads.
     */
    SAPBaseSchemaBuilder(String className, Connection connection)
    {
        this(className);
        this.connection = connection;
    }
    
    /**
     * Generated the Record containing the XSD corresponding
     * to the Function that is represented by the function name.
     * 
     * @param functionName Name of the function for which the schema has to
     *        be built.
     * @param idocType Type of the IDoc.
     * @param expandIDocument Indicates whether the IDocument Modelled as a
     *        Custom Table, to be resolved as IDoc Document in the Type Metadata.
     * @return Generated Schema Document as Record object.
     * @exception EISException Thrown if the schema cannot be built.
     */
    abstract Record execute(String functionName, String idocType,
        boolean expandIDocument)
        throws EISException;
    
    /**
     * Obtains the Function Template corresponding to the function name.
     * 
     * @param functionName Name of the function for which the Template
     *        has to be obtained.
     * @return Function Template corresponding to the function name
     *         specified as argument of this method.
     * @exception EISException Thrown if there is any error in obtaining
     *            the function template.
     */
    protected IFunctionTemplate getFunctionTemplate(String functionName)
        throws EISException
    {
        JCO.Client jcoClient = null;		
        SAPConnection sapConnection = SAPConnectionUtil.getConnection(connection);
        IFunctionTemplate funcTemplate = null;

        // A null name is rejected before any client is obtained, so no release is needed on this
        // path.
        if(functionName == null)
        {
            EISException ee = null;
            if("".equals(functionName))
                ee = new EISException("function_name_empty");
            else
                ee = new EISException("function_name_null");
            logger.throwing(className, "getFunctionTemplate", ee);
            throw ee;
        }
        try
        {

            jcoClient = sapConnection.getJCOClient();
            // A new repository is built over the client just obtained on every call. The name is
            // trimmed, so surrounding blanks do not change the lookup.
            JCO.Repository repository = new JCO.Repository(DEFAULT_REPOSITORY_NAME,
                jcoClient);

            // Obtain the JCO Function Template from the JCO Repository
            funcTemplate = repository.getFunctionTemplate(functionName.trim());
            sapConnection.releaseClient();

            // An unknown function yields a null template and is reported as "func_template_null".
            // That exception is not a JCO.Exception, so it passes the catch below.
            if(funcTemplate == null)
            {
                EISException ee = new EISException("func_template_null");
                logger.throwing(className, "getFunctionTemplate", ee);
                throw ee;
            }

        }
        // Throw JCO exceptions as EIS exceptions
        catch(JCO.Exception je)
        {
            // The JCO exception is linked so that callers still have the original cause.
            logger.throwing(className, "getFunctionTemplate", je);
            EISException ee = new EISException(je.getMessage());
            ee.setLinkedException(je);
            throw ee;
        }
        finally
        {
            if(jcoClient != null)
            {
                sapConnection.releaseClient();
            }
        }
        return funcTemplate;
    }
    
    /**
     * Generates a <code>Record</code>, which contains the Schema Description
     * derived from the SAP Java Connector (JCO).
     *
     * @param schemaType Type of the schema for which the XML
     *        schema has to be built.
     * @param functionName Name of the function for which the XML
     *        schema has to be built.
     * @param params ParameterList that corresponds to the
     *        input or output parameters, that is to be transformed
     *        to corresponding XML Element or Type.
     * @param tables ParameterList that corresponds to the
     *        Tables that is involved in the Input or Output of
     *        the function, that is to be transformed to corresponding
     *        XML Element or Type.
     * @return XSD Document wrapped inside the Record
     * @exception SchemaException If there is any error in building the Schema
     *            from the Function template.
     */
    protected Record generateSchemaRecord(short schemaType, String functionName,
        JCO.ParameterList params, JCO.ParameterList tables)
        throws SchemaException
    {
        logger.entering(className, "generateSchemaRecord",
            new Object[]{new Short(schemaType), functionName, params, tables});

        // Expanding an IDoc needs idocType, because generateDataSegmentElements sends it as
        // PI_IDOCTYP. The check runs before any schema object is built.
        if((idocType == null) && (expandIDocument == true))
        {
            SchemaException sc = new SchemaException("invalid_argument");
            logger.throwing(className, "generateSchemaRecord", sc);
            throw sc;
        }
        Record xsdRecord = null;
        ElementDecl rootElement = null;
        // The type helpers look up built-in types as "xsd:string", "xsd:decimal" and so on. The
        // prefix given here must match those lookups.
        Schema schema = SchemaFactory.getInstance("xsd",
                "http://www.w3.org/2001/XMLSchema");
                
        schema.setElementFormDefault(Form.Qualified);
        // Schema type 0 builds a REQUEST root element and 1 builds a RESPONSE root element.
        if(schemaType == 0)
        {
            rootElement = new ElementDecl(schema, "REQUEST");
            schema.addElementDecl(rootElement);
        }
        else if(schemaType == 1)
        {
            rootElement = new ElementDecl(schema, "RESPONSE");
            schema.addElementDecl(rootElement);
        }
        
        // The function type is named after the function, so "Z_READ" gives "Z_READType".
        ComplexType funcCmplxType = schema.createComplexType(functionName + "Type");
        Group group = new Group();
        // The group may be absent, so a function element with neither parameters nor tables is
        // still valid.
        group.setMinOccurs(0);
        group.setMaxOccurs(1);
        funcCmplxType.addGroup(group);
        
        //add the inputs and outputs
        if(params != null)
        {
            String refName = null;
            if(schemaType == 0)
                refName = "INPUT";
            else if(schemaType == 1)
                refName = "OUTPUT";
            // generateElement returns null when the list yields no particles, and then no INPUT or
            // OUTPUT element is added. The returned element carries the type registered as refName
            // + "Type", for example "INPUTType", and a fresh element of the same name reuses that
            // type.
            ElementDecl paramElement = generateElement(schema, schemaType, params, refName);
            if (paramElement!= null){
                ElementDecl element = new ElementDecl(schema, refName);
                element.setType(paramElement.getType());
                group.addElementDecl(element);
            }
        }
        
        //add the tables
        if(tables != null)
        {
            ElementDecl paramElement = generateElement(schema, schemaType, tables, "TABLES");
            if (paramElement!= null){
                ElementDecl element = new ElementDecl(schema, "TABLES");
                element.setType(paramElement.getType());
                group.addElementDecl(element);
            }
        }
        schema.addComplexType(funcCmplxType);

        // The root element holds an anonymous type with one element named after the function. That
        // element in turn holds the optional INPUT or OUTPUT and TABLES elements.
        ComplexType funcRefComplexType = new ComplexType(schema);
        Group funcRefGroup = new Group();
        ElementDecl funcElement = new ElementDecl(schema, functionName);
        funcElement.setType(funcCmplxType);
        funcRefGroup.addElementDecl(funcElement);
        funcRefComplexType.addGroup(funcRefGroup);

        rootElement.setType(funcRefComplexType);
        
        xsdRecord = new CciXSDRecord();
        ((CciXSDRecord) xsdRecord).setXSDDocument(schema);
        logger.exiting(className, "generateSchemaRecord");
        return xsdRecord;
    }


    /**
     * This method recursively traverses the given parameter list, 
     * and add elements of type from the base types available.
     */
    private ElementDecl generateElement(Schema schema, short schemaType, JCO.Record params, String refName)
        throws SchemaException
    {
        logger.entering(className, "generateParameterElement",
            new Object[]{schema, new Short(schemaType), params, refName});
        
        logger.finest("Params name:" + params.getName());
        
        // This stays null when no field produces a particle, for example with an empty list.
        // Callers test for null before using it.
        ElementDecl element = null;
        Group group = new Group();        
        
        for(int index = 0; index < params.getFieldCount(); ++index)
        {     
            if(params.isStructure(index))
            {
                JCO.Structure structure = params.getStructure(index);
                // The structure's own type is registered under its structure name plus "Type". The
                // element placed here is named after the field instead.
                ElementDecl structureRef = generateElement(schema, schemaType, structure, structure.getName());
                if (structureRef != null){
                    ElementDecl structureElement = new ElementDecl(schema, params.getName(index));
                    structureElement.setType(structureRef.getType());
                    group.addElementDecl(structureElement);
                }
            }
            // Create the XML Simple Type for JCO Table and it's members.
            else if(params.isTable(index))
            {
                JCO.Table table = params.getTable(index);
                /*
                 When the IDocument is expanded, the table with the name
                 "EDI_DD40" is resolved into its data segments.
                 */
                if(expandIDocument && params.getTable(index).getName().equals("EDI_DD40"))
                {
                    try
                    {
                        ElementDecl docRef = generateElement(schema, schemaType, table, table.getName());
                        // A null list means the syntax table was empty or the row type was not
                        // complex. In that case the table adds nothing to the group.
                        Collection segmentList = generateDataSegmentElements(schema, docRef);

                        if(segmentList != null)
                        {
                            // The type name comes from the row element's name, which is the table
                            // name, so it becomes "EDI_DD40Item".
                            ComplexType sComplexType = schema.createComplexType(docRef.getName() + "Item");
                            Group sGroup = new Group();
                            
                            // With Order.all, each segment element may appear at most once, in any
                            // order.
                            sGroup.setOrder(Order.all);
                            
                            sComplexType.addGroup(sGroup);
                            Iterator iterator = segmentList.iterator();
                            while(iterator.hasNext())
                            {
                                String name = (String)iterator.next();
                                ElementDecl elem = new ElementDecl(schema, name);
                                // This relies on generateDataSegmentElements having registered a
                                // complex type named after each returned segment name plus "Type".
                                elem.setType(schema.getComplexType(name + "Type"));
                                sGroup.addElementDecl(elem);
                            }
                            
                            schema.addComplexType(sComplexType);
                            ElementDecl tableElement = new ElementDecl(schema, params.getName(index));
                            tableElement.setType(sComplexType);
                            group.addElementDecl(tableElement);
                        }
                    }
                    catch (ResourceException e)
                    {
                        logger.throwing(className, "generateElement", e);
                        throw new SchemaException(e.getMessage(), e);
                    }
                }
                else
                {
                    try
                    {
                        ElementDecl tableRef = generateElement(schema, schemaType, table, table.getName());
                        if (tableRef!= null){
                        // Ordinary tables become a wrapper element named after the table field
                        // that holds any number of "item" elements, since -1 is Castor's unbounded
                        // value. For example, field "ITEMS" gives type "ITEMSItem".
                        ElementDecl itemElement = new ElementDecl(schema, "item");
                        itemElement.setMaxOccurs(-1);
                        ComplexType cType = schema.createComplexType(params.getName(index) + "Item");
                        Group cGroup = new Group();
                        itemElement.setType(tableRef.getType());
                        cGroup.addElementDecl(itemElement);
                        cType.addGroup(cGroup);
                        schema.addComplexType(cType);
                        
                        ElementDecl tableElement = new ElementDecl(schema, params.getName(index));
                        tableElement.setType(cType);
                        group.addElementDecl(tableElement);
                      }
                    }
                    catch(JCO.Exception je)
                    {
                        /*
                         * JCO Exceptions with this group code means that an Issue with SAP JCO API.
                         * This issue is dealt seperately here and ignored.
                         */
                        if(je.getGroup() != 106)
                        {
                            logger.throwing(className, "createSquence", je);
                            throw je;
                        }
                        logger.info("ignoring_jco_resource_exception");
                    }
                }
            }
            // Create the XML Simple Type for the different JCO Field Types.
            else
            {
                // The JCO field description is carried as the element's documentation. Type codes
                // not matched in getSAPToXMLType leave the element without a type.
                ElementDecl elementDecl = new ElementDecl(schema, params.getName(index));
                Annotation annotation = new Annotation();
                Documentation documentation = new Documentation();
                documentation.setSource(params.getDescription(index));
                annotation.addDocumentation(documentation);
                
                elementDecl.addAnnotation(annotation);
                elementDecl.setType(getSAPToXMLType(schema, params, index));
                group.addElementDecl(elementDecl);
            }
            //add the group to element only if particles exist in the group
            //coz we dont want empty elements to creep in
            if (group.getParticleCount() > 0){
               element = new ElementDecl(schema, refName);
               element.setMaxOccurs(1);
               ComplexType cplxType = schema.createComplexType(refName + "Type");
               cplxType.addGroup(group);
               element.setType(cplxType);
	       if(schema.getComplexType(refName+"Type") == null){
                     schema.addComplexType(cplxType);
                   }
            }
        }
        logger.exiting(className, "generateParameterElement");
        return element;
    }
    
    /**
     * Returns a <code>Collection</code>, which contains the names of all the
     * segments of the IDocument. As each IDocument contains different set of
     * segments, the same is retrieved by executing the JCO Function.
     *
     * @param schema Schema to which the segment types are added.
     * @param docElementRef Element that contains the IDoc Control Information(Syntax)
     * @return <code>Collection</code> containing the names of the segments.
     */
    private Collection generateDataSegmentElements(Schema schema, ElementDecl docElementRef)
        throws ResourceException, SchemaException
    {        
        // Runs EDI_IDOC_SYNTAX_GET for idocType, then SEGMENT_READ_COMPLETE once per syntax row.
        // For each segment that has fields, it adds a complex type to the schema.
        JCO.Client jcoClient = null;        
        SAPConnection sapConnection = SAPConnectionUtil.getConnection(connection);        
        Collection segmentList = null;        

        try
        {        
            // If the EDI_DD40 row type is not complex, no function is executed and null is
            // returned, so the table contributes no element.
            if(docElementRef.getType() instanceof ComplexType)
            {               
                ComplexType cDocElementRef = (ComplexType)docElementRef.getType();
                // This assumes the first particle of the row type is the group that
                // generateElement attached.
                Group cDocElementGroup = (Group)cDocElementRef.getParticle(0);          
                // Both templates are looked up before this method takes its own client. Each
                // lookup obtains and releases a client of its own.
                IFunctionTemplate idocFunctionTemplate = getFunctionTemplate("EDI_IDOC_SYNTAX_GET");
                IFunctionTemplate segFunctionTemplate = getFunctionTemplate("SEGMENT_READ_COMPLETE");
                JCO.Function iDocFunction = new JCO.Function(idocFunctionTemplate);
                JCO.ParameterList idocIParams = iDocFunction.getImportParameterList();
                
                if(idocIParams != null)
                {               	        
                    idocIParams.setValue(idocType, "PI_IDOCTYP");
                    // PI_CIMTYP is always sent as a single blank.
                    idocIParams.setValue(" ", "PI_CIMTYP");
                }                
                jcoClient = sapConnection.getJCOClient();
                jcoClient.execute(iDocFunction);               
                JCO.ParameterList idocTParams = iDocFunction.getTableParameterList();
                JCO.Table iDocTable = idocTParams.getTable("PT_SYNTAX_TABLE");

                if(iDocTable!=null && iDocTable.getNumRows() > 0)
                {
                    iDocTable.firstRow();
                    segmentList = new LinkedList();                    
                    do
                    {
                        JCO.Function segFunction = new JCO.Function(segFunctionTemplate);
                        JCO.ParameterList segIParams  = segFunction.getImportParameterList();
                        segIParams.setValue(iDocTable.getValue("SEGTYP").toString(), "PI_SEGTYP");
                        // Every segment is read with the same fixed release and version values,
                        // whatever IDoc type is requested.
                        segIParams.setValue("46C", "PI_RELEASE");
                        segIParams.setValue("3", "PI_VERSION");
                        jcoClient.execute(segFunction);                        
                        JCO.ParameterList segEParams = segFunction.getExportParameterList();                        
                        JCO.ParameterList segTParams = segFunction.getTableParameterList();
                        JCO.Structure segEStructure = segEParams.getStructure("PE_HEADER");                 
                        JCO.Table segTable = segTParams.getTable("PT_FIELDS");
                        segTable.firstRow();
                        
                        if(segTable!=null && segTable.getNumRows() > 0)
                        {                            
                            // Segments whose PT_FIELDS table has no rows get no type and are left
                            // out of the list. Every name the caller receives therefore has a
                            // matching SEGMENTDEF + "Type" complex type in the schema.
                            segmentList.add(segEStructure.getString("SEGMENTDEF"));
                            ComplexType cType = schema.createComplexType(
                                segEStructure.getString("SEGMENTDEF") + "Type");
                            
                            Annotation annotation = new Annotation();
                            Documentation documentation = new Documentation();
                            documentation.setSource(segEStructure.getString("DESCRP"));
                            annotation.addDocumentation(documentation);
                            cType.addAnnotation(annotation);
                            Group grp = new Group();
                            cType.addGroup(grp);
                                                            
                            // Each segment type receives the control elements of the EDI_DD40 row
                            // type, except SDATA. These are the same ElementDecl objects, shared
                            // by every segment type rather than copied.
                            for(Enumeration elementEnum = cDocElementGroup.enumerate();
                                elementEnum.hasMoreElements() ; )
                            {                                
                                ElementDecl elemDecl = (ElementDecl)elementEnum.nextElement();
                                if(!elemDecl.getName().equals("SDATA"))
                                {
                                    grp.addElementDecl(elemDecl);
                                }                                
                            }                            
                                                        
                            // SDATA is rebuilt for each segment as an anonymous complex type whose
                            // children are that segment's fields. For example, a segment with
                            // three PT_FIELDS rows gets an SDATA with three child elements.
                            ElementDecl sData = new ElementDecl(schema, "SDATA");
                            ComplexType sDataCType = new ComplexType(schema);
                            sData.setType(sDataCType);
                            Group sDataGrp = new Group();
                            sDataCType.addGroup(sDataGrp);
                                                                   
                            do
                            {                                
                                ElementDecl element = new ElementDecl(schema, segTable.getString("FIELDNAME"));
                                Annotation fieldAnnotation = new Annotation();
                                Documentation fieldDocumentation = new Documentation();
                                fieldDocumentation.setSource(segTable.getString("DESCRP"));
                                fieldAnnotation.addDocumentation(fieldDocumentation);
                                element.addAnnotation(fieldAnnotation);                                
                                // INTLEN is parsed as a decimal int. A non-numeric value raises
                                // NumberFormatException, which is not caught here and leaves this
                                // method.
                                XMLType type = getFieldType2XMLType(schema, segTable.getString("DATATYPE"),
                                    Integer.parseInt(segTable.getString("INTLEN")));                                
                                element.setType(type);
                                sDataGrp.addElementDecl(element);                                
                            }while(segTable.nextRow());
                                                        
                            grp.addElementDecl(sData);
                            schema.addComplexType(cType);
                        }
                    }while(iDocTable.nextRow());
                }                
                sapConnection.releaseClient();
            }               
        }        
        finally
        {
            /*
             * Release the client if one was obtained
             */
            
            if (jcoClient != null)
            {
                sapConnection.releaseClient();
            }            
        }               
        return segmentList;
    }

    /**
     * Generates SimpleType for the given Schema and the JCO
     * Parameter List and the index
     */
    private XMLType getSAPToXMLType(Schema schema, JCO.Record record, int index)
    {
        // Maps a JCO field type to an anonymous simple type. Long names are matched ignoring case,
        // while single-letter codes are case-sensitive, so "b" and "s" match only in lower case.
        // Unlisted types return null.
        String type = record.getTypeAsString(index);
        int length = record.getLength(index);
        
        XMLType xmlType = null;
        if(type.equalsIgnoreCase("CHAR") || type.equals("C")
            || type.equals("STRING") || type.equals("XSTRING"))
        {
            xmlType = getStringType(schema, length, type);
        }
        else if(type.equalsIgnoreCase("NUM") || type.equals("N"))
        {
            xmlType = getStringType(schema, length, type);
        }
        else if (type.equalsIgnoreCase("FLOAT") || type.equals("F")
            ||type.equalsIgnoreCase("BCD") || type.equals("P"))
        {
            xmlType = getDecimalType(schema, length, type);
        }
        else if(type.equalsIgnoreCase("INT1") || type.equals("b") ||
            type.equalsIgnoreCase("INT2") || type.equals("s") || 
			 type.equalsIgnoreCase("INT")  ||   type.equals("I"))
        {
            xmlType = getIntegerType(schema, length, type);
        }
        else if(type.equalsIgnoreCase("DATE") || type.equals("D"))
        {
            xmlType = getDateType(schema, type);
        }
        else if(type.equalsIgnoreCase("TIME") || type.equals("T"))
        {
            xmlType = getTimeType(schema, type);
        }
        else if(type.equalsIgnoreCase("BYTE") || type.equals("X"))
        {
            xmlType = getByteType(schema, type);
        }
        return xmlType;
    }
    
    /**
     * Generates SimpleType for the given Schema, data type
     * and the length.
     * This is used to construct the XML Data type corresponding
     * to the data type offered by the IData Elements of SAP.
     */
    private XMLType getFieldType2XMLType(Schema schema, String type, int length)
    {        
        // Maps IDoc DATATYPE codes. Any unlisted code falls back to a string type annotated
        // "UnKnown", so this never returns null. Decimal, date and time types are annotated with a
        // fixed name rather than the code.
        XMLType xmlType = null;        
        
        if(type.equalsIgnoreCase("CHAR") || type.equals("LANG") ||
                type.equals("UNIT"))
        {
            xmlType = getStringType(schema, length, type);
        }
        else if(type.equalsIgnoreCase("CURR") || type.equals("NUMC") ||
                type.equalsIgnoreCase("QUAN") || type.equals("INT4") ||
                type.equals("FLTP"))
        {
            xmlType = getDecimalType(schema, length, "Decimal");
        }
        else if(type.equalsIgnoreCase("DATS"))
        {
            xmlType = getIDocDateType(schema, "Date");
        }
        else if(type.equalsIgnoreCase("TIMS"))
        {
            xmlType = getIDocTimeType(schema, "Time");
        }
        else
        {
            xmlType = getStringType(schema, length, "UnKnown");
        }       
        return xmlType;
    }
    
    /**
     * Returns the XML Data type corresponding to the JCO String Data type.
     *
     * @param schema Schema Object in which the constructed Data type has to be attached to.
     * @param length Length attribute that has to be attached to the annotation
     * @param type String that indicates the corresponding SAP Data type
     * @return XMLType instance for this Data type.
     */
    private static XMLType getStringType(Schema schema, int length, String type)
    {        
        // Each call creates a new simple type with a null name, so types are never shared between
        // elements.
        XMLType xmlType = null;        
        SimpleType baseType = schema.getSimpleType("xsd:string");                      
        xmlType = schema.createSimpleType(null, baseType);
        ((SimpleType)xmlType).addFacet(new Facet("maxLength", Integer.toString(length)));                      
        xmlType.addAnnotation(createAnnotation(type, "length", length));
        return xmlType;
    }
    
    /**
     * Returns the XML Data type corresponding to the JCO Decimal Data type.
     *
     * @param schema Schema Object in which the constructed Data type has to be attached to.
     * @param length Length attribute that has to be attached to the annotation
     * @param type String that indicates the corresponding SAP Data type
     * @return XMLType instance for this Data type.
     */
    private static XMLType getDecimalType(Schema schema, int length, String type)
    {        
        XMLType xmlType = null;                              
        // No facet is added to decimals, so the length is only recorded in the annotation.
        SimpleType baseType = schema.getSimpleType("xsd:decimal");                      
        xmlType = schema.createSimpleType(null, baseType);
        xmlType.addAnnotation(createAnnotation(type, "length", length));
        return xmlType;
    }
    
    /**
     * Returns the XML Data type corresponding to the JCO Integer Data type.
     *
     * @param schema Schema Object in which the constructed Data type has to be attached to.
     * @param length Length attribute that has to be attached to the annotation
     * @param type String that indicates the corresponding SAP Data type
     * @return XMLType instance for this Data type.
     */
    private static XMLType getIntegerType(Schema schema, int length, String type)
    {        
        XMLType xmlType = null;                              
        // No range facet is added, so the length is only recorded in the annotation.
        SimpleType baseType = schema.getSimpleType("xsd:integer");                      
        xmlType = schema.createSimpleType(null, baseType);                      
        xmlType.addAnnotation(createAnnotation(type, "length", length));
        
        return xmlType;
    }
    
    /**
     * Returns the XML Data type corresponding to the JCO Byte Data type.
     * The Schema Byte Datatype is used.
     *
     * @param schema Schema Object in which the constructed Data type has to be attached to.
     * @param type String that indicates the corresponding SAP Data type
     * @return XMLType instance for this Data type.
     */
    private static XMLType getByteType(Schema schema, String type)
    {        
        XMLType xmlType = null;                              
        SimpleType baseType = schema.getSimpleType("xsd:byte");                      
        xmlType = schema.createSimpleType(null, baseType);                                           
        xmlType.addAnnotation(createAnnotation(type));
        
        return xmlType;
    }
    
    /**
     * Returns the XML Data type corresponding to the JCO Date Data type.
     *
     * @param schema Schema Object in which the constructed Data type has to be attached to.
     * @param type String that indicates the corresponding SAP Data type
     * @return XMLType instance for this Data type.
     */
    private static XMLType getDateType(Schema schema, String type)
    {        
        XMLType xmlType = null;                              
        SimpleType baseType = schema.getSimpleType("xsd:date");                      
        xmlType = schema.createSimpleType(null, baseType);                      

        ((SimpleType)xmlType).addFacet(new Facet("pattern", "\\p{Nd}{4}-\\p{Nd}{2}-\\p{Nd}{2}"));
        xmlType.addAnnotation(createAnnotation(type)); 
        return xmlType;
    }

    /**
     * Returns the XML Data type corresponding to the JCO Time Data type.
     *
     * @param schema Schema Object in which the constructed Data type has to be attached to.
     * @param type String that indicates the corresponding SAP Data type
     * @return XMLType instance for this Data type.
     */    
    private static XMLType getTimeType(Schema schema, String type)
    {        
        XMLType xmlType = null;
        SimpleType baseType = schema.getSimpleType("xsd:time");                      
        xmlType = schema.createSimpleType(null, baseType);
        ((SimpleType)xmlType).addFacet(new Facet("pattern", "\\p{Nd}{2}:\\p{Nd}{2}:\\p{Nd}{2}"));
        xmlType.addAnnotation(createAnnotation(type));
        return xmlType;
    }

    /**
     * Returns the XML Data type corresponding to the IDocument's Date Data type.
     *
     * @param schema Schema Object in which the constructed Data type has to be attached to.
     * @param type String that indicates the corresponding SAP Data type
     * @return XMLType instance for this Data type.
     */    
    private static XMLType getIDocDateType(Schema schema, String type)
    {        
        XMLType xmlType = null;                              
        SimpleType baseType = schema.getSimpleType("xsd:date");
        xmlType = schema.createSimpleType(null, baseType);                      

        ((SimpleType)xmlType).addFacet(new Facet("pattern", "\\p{Nd}{4}\\p{Nd}{2}\\p{Nd}{2}"));
        xmlType.addAnnotation(createAnnotation(type));
        
        return xmlType;
    }

    /**
     * Returns the XML Data type corresponding to the IDocument's Time Data type.
     *
     * @param schema Schema Object in which the constructed Data type has to be attached to.
     * @param type String that indicates the corresponding SAP Data type
     * @return XMLType instance for this Data type.
     */
    private static XMLType getIDocTimeType(Schema schema, String type)
    {        
        XMLType xmlType = null;                              
        SimpleType baseType = schema.getSimpleType("xsd:time");
        xmlType = schema.createSimpleType(null, baseType);
        ((SimpleType)xmlType).addFacet(new Facet("pattern", "\\p{Nd}{2}\\p{Nd}{2}\\p{Nd}{2}"));
        xmlType.addAnnotation(createAnnotation(type));        
        return xmlType;
    }
    
    /**
     * Returns Annotation corresponding to the arguments provided.
     *
     * @param name SAP Type Name
     * @param attributeName Name of the Additional attribute that has to be added
     *        in the annotation.
     * @param attributeValue Value to be added to the attribute provided.
     * @return Annotation instance for this Data type.
     */
    private static Annotation createAnnotation(String name,
         String attributeName, int attributeValue)
    {        
        // Type "CHAR" with length 10 gives an appinfo of <saptype kind="PREDEFINED" name="CHAR"
        // length="10"/>.
        Annotation annotation = new Annotation();
        AppInfo appInfo = new AppInfo();
        AnyNode sqlTypeNode = new AnyNode(
                AnyNode.ELEMENT, "saptype", null, null, null);
        sqlTypeNode.addAttribute(new AnyNode(
                AnyNode.ATTRIBUTE, "kind", null, null, "PREDEFINED"));
        sqlTypeNode.addAttribute(new AnyNode(
                AnyNode.ATTRIBUTE, "name", null, null, name));                
        sqlTypeNode.addAttribute(new AnyNode(
                AnyNode.ATTRIBUTE, attributeName, null, null, Integer.toString(attributeValue)));
        appInfo.add(sqlTypeNode);               
        annotation.addAppInfo(appInfo);      
        return annotation;      
    }
    
    /**
     * Returns Annotation corresponding to the arguments provided.
     *
     * @param name SAP Type Name.
     * @return Annotation instance for this Data type.
     */
    private static Annotation createAnnotation(String name)
    {        
        // Same as the three-argument form, but without the extra attribute.
        Annotation annotation = new Annotation();
        AppInfo appInfo = new AppInfo();        
        AnyNode sqlTypeNode = new AnyNode(
                AnyNode.ELEMENT, "saptype", null, null, null);
        sqlTypeNode.addAttribute(new AnyNode(
                AnyNode.ATTRIBUTE, "kind", null, null, "PREDEFINED"));
        sqlTypeNode.addAttribute(new AnyNode(
                AnyNode.ATTRIBUTE, "name", null, null, name));
        appInfo.add(sqlTypeNode);               
        annotation.addAppInfo(appInfo);
        return annotation;      
    }
}
