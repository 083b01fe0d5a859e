/*
 * Defines the fixed type, interface, attribute, relationship and select-expression name strings
 * that the authoring code uses in queries and attribute maps. It also has two helpers that read a
 * version property from the server and build a default attribute map. Many attribute names take
 * the form "Interface.Attribute" and are built by joining an interface constant with a suffix, so
 * changing an interface constant changes every name built from it. GetSimitf_defaults calls
 * Version3DExplore, which runs an MQL command through the given Context, so both need a connected
 * context.
 */
package com.lanvebex.pim.authoring.impl;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Only static members, plus a private constructor, so the class acts as a namespace and is never
 * instantiated.
 */
public final class PLMPIMConsts
{

    public static final String SIMItfSimulation = "SIMItfSimulation";

    public static final String dsc_Scenario_CLASH_Rep = "dsc_Scenario_CLASH_Rep";
    public static final String dsc_Model_Category_Ref    = "dsc_Model_Category_Ref";
    public static final String dsc_Scenario_Category_Ref = "dsc_Scenario_Category_Ref";
    public static final String dsc_Result_Category_Ref   = "dsc_Result_Category_Ref";

    public static final String PLMPIMMetricFromSCAToOccurences = "PLMPIMMetricFromSCAToOccurences";
    public static final String PLMPIMMetricReference = "PLMPIMMetricReference";
    public static final String SIMObjSimulationSystem = "SIMObjSimulationSystem";
    public static final String SIMItfContextOfInterference =  "SIMItfContextOfInterference";
    public static final String SIMObjSimulationCategoryInstance = "SIMObjSimulationCategoryInstance";
    public static final String SIMObjSimulationV5RepInstanceGeneric = "SIMObjSimulationV5RepInstanceGeneric";
    public static final String ConnexionEnv = "ConnexionEnv";
    public static final String SIM_ByPassImpact = "SIM_ByPassImpact";
    public static final String SIM_SimulatedProduct = "SIM_SimulatedProduct";
    public static final String SIM_RootContext = "SIM_RootContext";
    public static final String PIM_InterferingOccs = "PIM_InterferingOccs";
    public static final String PIM_SCA = "PIM_SCA";
    public static final String PIM_Probe = "PIM_Probe";
    public static final String PIM_Metric = "PIM_Metric";
    public static final String Reference2 = "Reference2";
    public static final String Reference4 = "Reference4";
    public static final String Model = "Model";
    public static final String Scenario = "Scenario";
    public static final String Result = "Result";
    public static final String Simulation_Category_Instance = "Simulation Category Instance";
    /**
     * These names are qualified by an interface prefix, the same "Interface.Attribute" form that
     * the concatenated constants below produce.
     */
    public static final String PLMInstanceExternalID = "PLMInstance.PLM_ExternalID";
    public static final String PLMRepInstanceExternalID = "PLMRepInstance.PLM_ExternalID";
    public static final String PLMInstanceName = "PLMInstance.V_Name";
    public static final String RepInstance = "RepInstance";
    public static final String V_SimObj_CategoryType = "SIMObjSimulationCategoryReference.V_SimObj_CategoryType";
    public static final String Context = "Context";
    public static final String Specs = "Specs";


    public static final String PLMPIMModelItfLinkToSCA = "PLMPIMModelItfLinkToSCA";


    public static final String PLMPIMMetricReferenceContact =   "PLMPIMMetricReferenceContact";
    public static final String PLMPIMMetricReferenceClashContact = "PLMPIMMetricReferenceClashContact";
    public static final String PLMPIMMetricReferenceClearance = "PLMPIMMetricReferenceClearance";

    public static final String SIM_Abbreviation = "ISR";

    public static final String AdvancedFilter = "ENOStrRefinementSpecification";
    /**
     * A select expression rather than a type name; it reads the Title attribute of the selected
     * object.
     */
    public static final String AdvancedFilterTitle =  "attribute[Title]";
    public static final String PVSFilter = "PLMWspPVS";
    public static final String PVSFilterSpec = "PLMWspSpecPVS";
    /**
     * The select expressions from here on are passed as query selects; the file-name, file-format
     * and has-file selects are the ones PLMPIMStreamCheckoutManager.isEditable queries together.
     */
    public static final String SELECT_OWNER          = "owner";
    /**
     * This select runs a program method against the owner when the query runs, so each object
     * selected with it costs a server-side call.
     */
    public static final String SELECT_FULLNAME       = "execute[emxPerson -method getFullName 'owner']";
    public static final String SELECT_FILE_NAME = "format.file.name";
    public static final String SELECT_FILE_FORMAT = "format.file.format";
    public static final String SELECT_FORMAT_HASFILE = "format.hasfile";
    public static final String PATH_ROLE = "attribute[RoleSemantics]";
    public static final String SR_ELEMENT_PID = "element.physicalid";
    public static final String SR_ELEMENT_TYPE = "element.type";

    /**
     * Each constant in this group is the metric reference interface name plus a suffix, so
     * V_Itf_Type evaluates to "PLMPIMMetricReference.V_Itf_Type".
     */
    public static final String V_Itf_Type = PLMPIMMetricReference +".V_Itf_Type";
    public static final String V_Itf_User_Type = PLMPIMMetricReference +".V_Itf_User_Type";
    public static final String V_Factory_Visu_Clash = PLMPIMMetricReference +".V_Factory_Visu_Clash";
    public static final String V_Itf_Analysis = PLMPIMMetricReference +".V_Itf_Analysis";
    public static final String V_Itf_Case_Of_Calc = PLMPIMMetricReference +".V_Itf_Case_Of_Calc";
    public static final String V_Itf_Engine_Name = PLMPIMMetricReference +".V_Itf_Engine_Name";
    public static final String V_Itf_Previous_Analysis = PLMPIMMetricReference +".V_Itf_Previous_Analysis";
    public static final String V_Itf_Real_Tolerance_Used_For_Computation = PLMPIMMetricReference +".V_Itf_Real_Tolerance_Used_For_Computation";
    public static final String V_Itf_Real_Tolerance_Used_For_First_Occurence = PLMPIMMetricReference +".V_Itf_Real_Tolerance_Used_For_First_Occurence";
    public static final String V_Itf_Real_Tolerance_Used_For_Second_Occurence = PLMPIMMetricReference +".V_Itf_Real_Tolerance_Used_For_Second_Occurence";
    public static final String V_Itf_Solver_Name = PLMPIMMetricReference +".V_Itf_Solver_Name";
    public static final String V_Itf_Spec_Clearance_value = PLMPIMMetricReference +".V_Itf_Spec_Clearance_value";
    public static final String V_Itf_Status = PLMPIMMetricReference +".V_Itf_Status";
    public static final String V_Itf_Tolerance_Requested = PLMPIMMetricReference +".V_Itf_Tolerance_Requested";
    public static final String DS_PIM_Engine = "DS_PIM_Engine";
    public static final String DS_BVH_Solver = "DS_BVH_Solver";
    
    /**
     * V_Itf_BoundingBox exists on the contact, clash-contact and clearance interfaces, so each
     * interface gets its own constant and the three full names stay distinct.
     */
    public static final String V_Itf_BoundingBox_Contact = PLMPIMMetricReferenceContact +".V_Itf_BoundingBox";
    public static final String V_Itf_Contact_Volume = PLMPIMMetricReferenceContact +".V_Itf_Contact_Volume";
    public static final String V_Itf_FirstPointFoundContact = PLMPIMMetricReferenceContact +".V_Itf_FirstPointFoundContact";
    public static final String V_Itf_SecondPointFoundContact = PLMPIMMetricReferenceContact +".V_Itf_SecondPointFoundContact";

    public static final String V_Itf_BoundingBox_ClashContact = PLMPIMMetricReferenceClashContact +".V_Itf_BoundingBox";
    public static final String V_Itf_Clash_Volume = PLMPIMMetricReferenceClashContact +".V_Itf_Clash_Volume";
    public static final String V_Itf_FirstPointFoundClash = PLMPIMMetricReferenceClashContact +".V_Itf_FirstPointFoundClash";
    public static final String V_Itf_Penetration_Value = PLMPIMMetricReferenceClashContact +".V_Itf_Penetration_Value";
    public static final String V_Itf_SecondPointFoundClash = PLMPIMMetricReferenceClashContact +".V_Itf_SecondPointFoundClash";

    public static final String V_Itf_BoundingBox_Clearance = PLMPIMMetricReferenceClearance +".V_Itf_BoundingBox";
    public static final String V_Itf_Distance_Min = PLMPIMMetricReferenceClearance +".V_Itf_Distance_Min";
    public static final String V_Itf_Distance_Min_Point1 = PLMPIMMetricReferenceClearance +".V_Itf_Distance_Min_Point1";
    public static final String V_Itf_Distance_Min_Point2 = PLMPIMMetricReferenceClearance +".V_Itf_Distance_Min_Point2";
    public static final String V_Itf_FirstPointFoundClearance = PLMPIMMetricReferenceClearance +".V_Itf_FirstPointFoundClearance";
    public static final String V_Itf_SecondPointFoundClearance = PLMPIMMetricReferenceClearance +".V_Itf_SecondPointFoundClearance";

    /**
     * These names are written as literals instead of being built from SIMItfContextOfInterference,
     * so they do not follow a change to that constant.
     */
    public static final String V_Context_Validity_Status = "SIMItfContextOfInterference.V_Context_Validity_Status";
    public static final String ContextOfItf_V_Itf_Analysis = "SIMItfContextOfInterference.V_Itf_Analysis";
    public static final String V_Itf_Location_In_Context = "SIMItfContextOfInterference.V_Itf_Location_In_Context";
    public static final String V_Itf_NumExecutionAtCreation = "SIMItfContextOfInterference.V_Itf_NumExecutionAtCreation";
    public static final String V_Itf_NumExecutionAtUpdate = "SIMItfContextOfInterference.V_Itf_NumExecutionAtUpdate";
    public static final String V_Itf_Version = "SIMItfContextOfInterference.V_Itf_Version";
    public static final String V_NoShow_Status = "SIMItfContextOfInterference.V_NoShow_Status";
    public static final String PIM_RootContextToSCA = "PIM_RootContextToSCA";
    public static final String SIM_Support = "SIM_Support";

    /**
     * Builds a new mutable HashMap on every call, so callers may change it freely. Each key is
     * SIMItfSimulation plus a suffix, such as "SIMItfSimulation.V_Itf_NumExecution" mapped to "0".
     * Because the version entry triggers a server query each time, callers that need the map
     * repeatedly pay that cost on every call.
     */
    public static final Map<String, String> GetSimitf_defaults(Context context){
        Map<String, String>  default_SIMItfSimulation = new HashMap<String, String>();
        default_SIMItfSimulation.put(SIMItfSimulation+".V_Context_UpdateStamp", "-1");
        default_SIMItfSimulation.put(SIMItfSimulation+".V_Itf_ExecutionStatus", "0");
        default_SIMItfSimulation.put(SIMItfSimulation+".V_Itf_NumExecution", "0");
        // The int from Version3DExplore is turned into a string by concatenation, so a computed
        // 42300 is stored as "42300".
        default_SIMItfSimulation.put(SIMItfSimulation+".V_Itf_Version", Version3DExplore(context) + "");
        default_SIMItfSimulation.put(SIMItfSimulation+".V_Last_Update_Computation", "");
        default_SIMItfSimulation.put(SIMItfSimulation+".V_Was_Uptodate", "false");

        return default_SIMItfSimulation;
    }
    
    /**
     * Returns the version property scaled by 100 when it lies strictly between 421 and 1000, and
     * 99900 in every other case, including a failed query or an unparsable value.
     */
    public static int Version3DExplore(Context context){
        // Starting at 1 means that if the query or parse fails, the value falls outside the
        // accepted range and ends up as 99900.
        int version=1;
        // The $1, $2 and $3 placeholders are filled in order from the argument array below: the
        // program name, the property select, and "|" as the dump separator.
        String mqlCommand = "print program $1 select $2 dump $3";
        String strSplit = "|";
        try {
            String returnedVersion = MQLCommand.exec(context, mqlCommand, new String[] {"eServiceSystemInformation.tcl", "property[appVersion3D Explore].value",strSplit });
            // Removing every non-digit turns a value such as "4.23" into "423". If no digits
            // remain, the empty string makes parseInt throw NumberFormatException, which the catch
            // absorbs.
            returnedVersion = returnedVersion.replaceAll("[^0-9]", "");
            version=Integer.parseInt(returnedVersion);
        }
        catch (MatrixException | NumberFormatException e) {
     
        }
        // Both bounds are exclusive: 423 becomes 42300, while 421, 1000 and the default 1 all
        // become 99900.
        if(version > 421 && version < 1000){
            version=version*100;
        }
        else{
            version=99900;
        }
        return version;
    }
   
    /**
     * Private so the class cannot be instantiated.
     */
    private PLMPIMConsts() {
    }
    
}
