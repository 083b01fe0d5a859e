/*
 * Creates interference simulations in the PLM database and reads them back, using the user's
 * object factory, the semantic-relation service and direct queries. Creation builds a simulation
 * reference and attaches three branches under it: a model, whose connection object is linked to
 * the simulation and to the simulated product and may carry a root filter; a scenario with its
 * specification representation; and a result. The reading and filter-changing methods walk the
 * same structure back: simulation, category instances, category references of a given type, and
 * then the connection or specification representation below them. All methods share the context,
 * factory and dictionary fields set by the constructor. Public methods report problems as "error"
 * entries in the returned DMUResult, while the private query helpers throw MatrixException for the
 * callers to catch.
 */
package com.lanvebex.pim.authoring.impl;

import com.lanvebex.authoring.itf.DMUIObjectFactory;
import com.lanvebex.authoring.services.DMUAuthoringServices;
import com.lanvebex.authoring.utils.DMUConsts;
import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUSRService;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.lanvebex.pim.authoring.itf.PLMIPIMAuthoring;
import com.lanvebex.pim.authoring.services.PLMPIMServices;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipQueryParams;
import matrix.db.RelationshipWithSelect;
import matrix.util.List;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Each instance is bound to the one user context given at construction, and no method reassigns
 * the fields below afterwards.
 */
public class PLMPIMAuthoring implements PLMIPIMAuthoring {
    private static final XLogger _xLogger = XLoggerFactory.getXLogger(PLMPIMAuthoring.class);

    /**
     * Factory obtained for the user context and used for every reference, instance, representation
     * and connection created here, and for generated names.
     */
    private DMUIObjectFactory _objectFactory = null;
    private DMUUserContext _dmuUserContext = null;
    /**
     * Database context taken from the user context, used for every query and existence check.
     */
    private Context _context = null;
    /**
     * Knowledge dictionary used to resolve type names and to test type inheritance with isaKindOf.
     */
    private IKweDictionary _kweDico=null;
    

    /**
     * Field order matters only in that _context is read from _dmuUserContext, which must be set
     * first.
     */
    public PLMPIMAuthoring(DMUUserContext iContext) {
        _objectFactory = DMUAuthoringServices.getObjectFactory(iContext);
        _dmuUserContext = iContext;
        _context=_dmuUserContext.get();
        _kweDico=KweInterfacesServices.getKweDictionary();
    }

    /**
     * Resolves the simulation type, creates the simulation reference, then adds the model,
     * scenario and result branches in that order; iType must be non-null because equals is called
     * on it directly.
     */
    @Override
    public DMUResult createInterferenceSimulation(String iType, String iSimulatedProductRootId, String iRootFilterId, String iRefName, String iRefExternalID, String iRefDescription)
    {
        // Fallback type used whenever the requested type is empty, unknown or not derived from it.
        String itype_default = "SIMItfSimulation";
        String itypename = itype_default ;

        IKweType itypekwe=null;

        // The default name and an empty string skip the dictionary lookup and leave itypekwe null,
        // which selects the default below.
        if ( iType.equals(itype_default) || iType.isEmpty())
            itypekwe=null;
        else
            itypekwe=_kweDico.findType(_context,iType);

        // A type that is found but does not derive from SIMItfSimulation is also replaced; for
        // example an unknown "Foo" gives a null lookup and "SIMItfSimulation" is used.
        if ( itypekwe == null || !itypekwe.isaKindOf(_kweDico.findType(_context,itype_default)) )
            itypename = itype_default;
        else
            itypename = iType;


        // A failed reference creation is returned as is, before anything else has been created.
        DMUResult orefid = createSimItfReference(itypename,iRefName,iRefExternalID,iRefDescription);
        if(!orefid.isOK()) return orefid; // KO exit

        // Physical id of the new reference, or null when the response has no "pId".
        String srefid =  (orefid.getResponse().containsKey("pId") ? orefid.getResponse().getString("pId") : null);

        // Wraps the reference as a knowledge instance so the branches below can be instantiated
        // under it.
        IKweInstance iSimRef = DMUAuthoringServices.getLWCKweKernelObjectWrapper(srefid,_dmuUserContext);

        // Add model
        DMUResult oResult = addModel(iSimRef,srefid,iSimulatedProductRootId, iRootFilterId, null,null);
        // On failure the caller gets the reference's response with an added error; objects created
        // before the failing step are left in place.
        if(!oResult.isOK()) {  orefid.append("error",oResult.getErrorMessage()); return orefid;} // KO exit

        // Add Scenario
        oResult = addScenario(iSimRef,null,null);
        // The scenario branch is added only after the model branch succeeded.
        if(!oResult.isOK()) {  orefid.append("error",oResult.getErrorMessage()); return orefid;} // KO exit

        // addScenario returns the specification representation's result, so "specID" carries that
        // representation's physical id, or an empty string when no "pId" is present.
        String sSpecId =  (oResult.getResponse().containsKey("pId") ? oResult.getResponse().getString("pId") : "");
        orefid.append("specID",sSpecId);
        
        // Add Result
        oResult = addResult(iSimRef,null,null);
        // A failed result branch still returns the reference response, now with an error entry,
        // through the same final return.
        if(!oResult.isOK()) { orefid.append("error",oResult.getErrorMessage());} // KO exit

         // The response holds the reference fields from createSimItfReference, "specID" and any
         // appended error.
         return  orefid;

    }




    /*
      Create Model Reference for simulation, with Connection Env and root filter
      Create Model instance under the simulation reference
    */
    private DMUResult addModel(IKweInstance iSimRef,String iSimRefId, String iSimulatedProductId,String iRootFilterId,String instatus,String indescription)
     {


        // Builds the model branch: category reference, instance under the simulation, connection
        // with its two links, then the root filter; the model reference's result is what is
        // returned.
        DMUResult oResult;
        // getConnectionEnv later recognises the model branch by this reference type.
        String smodelcategorytype = "dsc_Model_Category_Ref" ;

        //
        // Reference creation
        //
        oResult =  createSimObjectReference(smodelcategorytype,Integer.toString(1));

        // The category code passed above is "1"; scenario and result branches use "4" and "6",
        // each stored in V_SimObj_CategoryType.
        if(!oResult.isOK()) return oResult; // KO exit

        // Null when the factory response has no "pId".
        String srefid =  (oResult.getResponse().containsKey("pId") ? oResult.getResponse().getString("pId") : null);

        IKweInstance iRef = DMUAuthoringServices.getLWCKweKernelObjectWrapper(srefid,_dmuUserContext);

        //
        // Instance creation
        //
        DMUResult oResult2 = createInstance(iSimRef, iRef, "Model");
        // This instance links the simulation reference to the model reference; getConnectionEnv
        // and getClashRep navigate through instances of its type.
        if(!oResult2.isOK()) {  oResult.append("error",oResult2.getErrorMessage()); return oResult;} // KO exit

        //  Create Env Connection
        oResult2 =   addConnexionEnv(iRef, iSimRefId,iSimulatedProductId);
        // The connection is created under the model reference and also tied to the simulation
        // reference and the product.
        if(!oResult2.isOK()) { oResult.append("error",oResult2.getErrorMessage()); return oResult; } // KO exit

        // A null id here makes setRootFilter return its "ConnexionEnvPid is null" error.
        String sEnvConnPid =  (oResult2.getResponse().containsKey("pId") ? oResult2.getResponse().getString("pId") : null);

        // Add filter on env
         oResult2 = setRootFilter(sEnvConnPid, iRootFilterId);
         // On a fresh connection the current filter reads as empty, so a null or empty
         // iRootFilterId matches it and only reports "Input filter is already set"; a non-empty id
         // is connected through a new semantic relation.
         if(!oResult2.isOK()) { oResult.append("error",oResult2.getErrorMessage());} // KO exit


        // Returns the model reference's response, not the connection's; callers in this class use
        // it only for success or failure.
        return oResult;

    }

    /**
     * Creates the connection object under the model reference and adds two semantic relations from
     * it: one to the simulation reference and one to the simulated product.
     */
    private DMUResult addConnexionEnv(IKweInstance iRef, String iSimRefId,  String iSimulatedProduct)
    {


        DMUResult oResult = new DMUResult();

        // A null product id stops before anything is created.
        if (null == iSimulatedProduct) {
            oResult.append("error","iSimulatedProduct is null");
            return  oResult;
        }

        String tConnxEnv = "SIMObjSimulationSystem";

        // Collaborative-space constant passed to the connection factory, distinct from the one
        // used for references.
        String lCollabSpace = DMUConsts.VPLM_SMB_CX_Evaluation;


        // Init Connexion attributes
        AttributeList lAttributeEnvConnList = new AttributeList(2);

        // Set attributes for the connexion to create
        lAttributeEnvConnList.add(new Attribute(new AttributeType("PLMEntity.V_Name"),("ConnexionEnv")));
        // A random UUID suffix gives every connection a distinct external ID while the visible
        // name stays "ConnexionEnv".
        String tConnxEnvExternalID = "ConnexionEnv"+ UUID.randomUUID().toString();
        lAttributeEnvConnList.add(new Attribute(new AttributeType("PLMEntity.PLM_ExternalID"),tConnxEnvExternalID));

        _xLogger.debug("Creating connextionEnv" + tConnxEnv + ", SimulationRefID:" + iSimRefId +", simulated product id : "+iSimulatedProduct);

        // Creation of the connexion
        DMUResult responseExpRef = _objectFactory.createConnectionWithBL(tConnxEnv,lCollabSpace ,lAttributeEnvConnList,iRef);

        // When the connection cannot be created, no relation is attempted.
        if (!responseExpRef.isOK()) {
            oResult.append("error",responseExpRef.getErrorMessage());
            return oResult;
        }

        // Empty string when the factory response has no "pId"; that value is still passed to
        // createSR below.
        String sisenvid =  (responseExpRef.getResponse().containsKey("pId") ? responseExpRef.getResponse().getString("pId") : "");
        // Published before the relations are made, so a later failure still reports the connection
        // id alongside the error.
        oResult.append("pId",sisenvid);


        //Create by pass
        _xLogger.debug("Creating " + tConnxEnv + " source relation with simulation reference id: "+ iSimRefId);
        // Create SR source relation with SIM_ByPassImpact
        DMUResult oResult2 = DMUSRService.createSR(sisenvid,iSimRefId,"Reference5","SIM_ByPassImpact",_dmuUserContext,"");
        _xLogger.debug(" Result create SR : " + oResult2.toString());
        // The first relation joins the connection to the simulation reference with role
        // SIM_ByPassImpact and the "Reference5" argument; its failure skips the product relation.
        if (!oResult2.isOK()){
            oResult.append("error",oResult2.getErrorMessage());
            return oResult;
        }


        _xLogger.debug("Creating " + tConnxEnv + " target relation with root product id" + iSimulatedProduct);

        // The second relation joins the connection to the product with role SIM_SimulatedProduct;
        // getContext reads this link back by matching the RoleSemantics value
        // SIM_SimulatedProductReference3.
        oResult2 = DMUSRService.createSR(sisenvid,iSimulatedProduct,"Reference3","SIM_SimulatedProduct",_dmuUserContext,"");
        _xLogger.debug(" Result create SR : " + oResult2.toString());
        if (!oResult2.isOK()){
            oResult.append("error",oResult2.getErrorMessage());
            return oResult;
        }

        // On success the response holds only the connection's "pId".
        return  oResult;

    }

    /**
     * set the filter on an existing simulation if needed
     * @param iSimPid
     * @param iRootFilterId
     * @return
     */
    @Override
    public DMUResult  setRootFilterOnSimu(String iSimPid, String iRootFilterId)
    {
        // Validates both ids, finds the simulation's single connection and delegates the change to
        // setRootFilter, then appends the filter's details when a "result" string was produced.
        BusinessObject boSim = null;
        BusinessObject boFilter = null;
        String sEnvConnPid = "";
        DMUResult oResult =  new DMUResult();
        String stemp="";
        // Messages are concatenated so both problems are reported at once, for example "input
        // iSimPid is null, input iRootFilterId is null".
        if (null == iSimPid)
            stemp+="input iSimPid is null";
        if (null == iRootFilterId)
            if(stemp.isEmpty())
                stemp+="input iRootFilterId is null";
            else
                stemp+=", input iRootFilterId is null";
        if (!stemp.isEmpty()) {
            oResult.append("error", stemp);
            return oResult;
        }
        try {
            boSim = new BusinessObject(iSimPid);
            // exists is checked against the shared context; any MatrixException, thrown here or by
            // the library, becomes the same "does not exist" error.
            if (boSim == null || !boSim.exists(_context)) throw (new MatrixException("boSim==null"));
        } catch (MatrixException e) {
            oResult.append("error", "input iSimPid object does not exist");
            return  oResult;
        }

        // get fiter Object
        try {
            // The expression reads as null test OR (non-empty AND not existing), so an empty id
            // skips the existence check and is accepted as a request to remove the filter.
            boFilter = new BusinessObject(iRootFilterId);
            // "" removes the filter
            if (boFilter == null || !iRootFilterId.isEmpty() && !boFilter.exists(_context)) throw (new MatrixException("boFilter==null"));
        } catch (MatrixException e) {
            oResult.append("error", "input iRootFilterId object does not exist");
            return  oResult;
        }


        // Get env connection
        try {
            // getConnectionEnv throws unless exactly one connection is found, so zero or several
            // connections end in the error below.
            sEnvConnPid = getConnectionEnv(iSimPid);
            if (sEnvConnPid == null) throw (new MatrixException("sEnvConnPid==null"));
        } catch (MatrixException e) {
            oResult.append("error", "failed to retrieve the env connection physicalID");
            return  oResult;
        }
        // set the filter
        DMUResult oResult2 = setRootFilter(sEnvConnPid, iRootFilterId);
        if(!oResult2.isOK()) { oResult.append("error",oResult2.getErrorMessage()); return oResult; } // KO exit
        oResult.append(oResult2.getResponse());

        // A string "result" is appended on the unchanged, removed and changed paths; for an empty
        // filter id getFilterInfo returns an empty response, so nothing is added.
        if(oResult2.getResponse().get("result") instanceof JsonString) {
            // get the filter infos and write them in the answer
            try {
                // Reads type, owner and label of the filter so the caller sees what is now set.
                DMUResult filterRes = getFilterInfo(iRootFilterId);
                oResult.append(filterRes.getResponse());
            } catch (MatrixException e) {
                oResult.append("error", "failed to retrieve root filter infos");
                return oResult;
            }
        }
        
        return oResult;
    }



   /**
    * Replaces the connection's root filter: reads the current one, returns early if it already
    * matches, removes a different one, re-reads, and connects the new one only when none remains.
    */
   private DMUResult  setRootFilter(String iConnexionEnvPid, String iRootFilterId)
   {
       DMUResult oResult =  new DMUResult();
       BusinessObject   boFilter = null;

       // Without a connection id nothing can be read or changed.
       if (null == iConnexionEnvPid) {
           oResult.append("error","ConnexionEnvPid is null");
           return oResult;

       }

       // getFilter returns null when no SIM_RootContextReference2 link exists; the null is turned
       // into "" below.
       String currentFilterPid="";

       // get Current Filter Id / Manage exception
      try { currentFilterPid = getFilter(iConnexionEnvPid); }
      catch (MatrixException e){
          oResult.append("error", "failed to retrieve the root filter physicalID");
          return oResult;
      }
      _xLogger.debug(" currentFilterPid : " + currentFilterPid + "   getFilter succeeded : "+ oResult.isOK());

      // A null request is treated like "", which means remove without connecting anything.
      String filterId = (null == iRootFilterId ) ? "" : iRootFilterId;
      currentFilterPid = (null == currentFilterPid) ? "" : currentFilterPid;

      // Nothing has been appended to oResult on this path yet, so this check sees its initial
      // state.
      if (oResult.isOK()) {

           // Physical ids are compared case-insensitively; for example current "" and requested ""
           // need no change.
           if (currentFilterPid.equalsIgnoreCase(filterId)) {
               //there is nothing to do
               oResult.append("result","Input filter is already set");

           }else{
               // delete simRoot filter if not empty
               if ( !currentFilterPid.isEmpty()) {
                   //  delete filter :
                   DMUResult oResult2 = DMUSRService.deleteSR(iConnexionEnvPid, "SIM_RootContextReference2", _dmuUserContext);
                   // The relation is removed by role on the connection, and the outcome is
                   // recorded as "result" or "error".
                   oResult.append( (oResult2.isOK() ? "result" : "error") ,
                           (oResult2.isOK() ? "Removed filter : " + currentFilterPid : oResult2.getErrorMessage()));

                   // get Current Filter Id / Manage exception
                   try { currentFilterPid = getFilter(iConnexionEnvPid); }
                   catch (MatrixException e){
                       oResult.append("error", "failed to retrieve the root filter physicalID");
                       return oResult;
                   }
                   // Re-reading after the delete decides the next step: if a filter is still
                   // found, the new one is not connected.
                   if (null == currentFilterPid) currentFilterPid = "";

                   _xLogger.debug(" Result delete RootFilter SR  succeeded: " + oResult.isOK());
               }

               // Worked case: current "A", requested "B" gives "Removed filter : A", a re-read of
               // "", then a new link to "B" with "Filter changed to : B".
               if(! filterId.isEmpty()) {
                   // The new link uses role SIM_RootContext with "Reference2"; getFilter and the
                   // delete above look for SIM_RootContextReference2.
                   if (currentFilterPid.isEmpty() ) {
                       //  Connect filter:
                       DMUResult oResult2 = DMUSRService.createSR(iConnexionEnvPid, filterId, "Reference2", "SIM_RootContext", _dmuUserContext, "");
                       _xLogger.debug(" Result create RootFilter SR : " + oResult2.getResponse().toString());
                       oResult.append( (oResult2.isOK() ? "result" : "error"),
                               (oResult2.isOK() ? "Filter changed to : "+  iRootFilterId : oResult2.getErrorMessage()));


                   }
               }

           }


       }


      return oResult;

   }
    




    /**
     * create Objects for  Scenario
     * @param iSimRef
     * @param iSimRefPid
     * @return
     */
    private DMUResult addScenario(IKweInstance iSimRef,String iSimRefPid, String inDescription)
    {
        // Builds the scenario branch: category reference with code "4", instance under the
        // simulation, specification representation, and a representation instance under the
        // scenario reference.
        DMUResult oResult =  new DMUResult();
        String scategorytype = "dsc_Scenario_Category_Ref" ;

        _xLogger.debug("Creating " + scategorytype );

        //
        // Reference creation
        //
        DMUResult oResult2  =  createSimObjectReference(scategorytype,Integer.toString(4));

        // Failures before the representation is created are reported through this otherwise empty
        // result.
        if(!oResult2.isOK()) { oResult.append("error",oResult2.getErrorMessage()); return oResult; } // KO exit

        String srefid =  (oResult2.getResponse().containsKey("pId") ? oResult2.getResponse().getString("pId") : null);

        IKweInstance iRef = DMUAuthoringServices.getLWCKweKernelObjectWrapper(srefid,_dmuUserContext);

        //
        // Instance creation
        //
        DMUResult oResult3  = createInstance(iSimRef, iRef, "Scenario");
        // The instance external ID "Scenario" is only a label; getClashRep selects the branch by
        // the reference type.
        if(!oResult3.isOK()) { oResult.append("error",oResult3.getErrorMessage()); return oResult; } // KO exit

        // spec..
        oResult2 = createSpecificationRep();
        // From here on oResult2 holds the specification representation's result, which becomes the
        // method's return value on success or failure.
        if(!oResult2.isOK()) return oResult2; // KO exit
        //
        // Representation instance creation
        //


        DMUResult oResult4  = createRepInstance(iRef,DMUAuthoringServices.getLWCKweKernelObjectWrapper((oResult2.getResponse().containsKey("pId") ? oResult2.getResponse()
                .getString("pId") : null),_dmuUserContext));
        // A failed representation instance leaves the representation created and adds the error to
        // its result.
        if(!oResult4.isOK()) oResult2.append("error",oResult4.getErrorMessage());
        // Returning the representation result is what lets createInterferenceSimulation report its
        // "pId" as "specID".
        return oResult2;

    }

    /**
     * create Objects for result
     * @param iSimRef
     * @param iSimRefPid
     * @return
     */
    private DMUResult addResult(IKweInstance iSimRef,String iSimRefPid, String inDescription) {

        // Builds the result branch: category reference with code "6" and an instance under the
        // simulation reference, with no further objects.
        String scategorytype = "dsc_Result_Category_Ref" ;

        _xLogger.debug("Creating " + scategorytype );

        //
        // Reference creation
        //
        DMUResult oResult1 =  createSimObjectReference(scategorytype,Integer.toString(6));
        // A failed reference creation is returned unchanged.
        if(!oResult1.isOK()) return oResult1; // KO exit

        String srefid =  (oResult1.getResponse().containsKey("pId") ? oResult1.getResponse().getString("pId") : null);

        IKweInstance iRef = DMUAuthoringServices.getLWCKweKernelObjectWrapper(srefid,_dmuUserContext);

        //
        // Instance creation
        //

        DMUResult oResult2 =createInstance(iSimRef, iRef, "Result");
        // The reference result is returned even when the instance fails, carrying the instance
        // error.
        if(!oResult2.isOK()) oResult1.append("error",oResult2.getErrorMessage());
        return oResult1;

    }

    /**
     * Creates a category reference whose category code goes into
     * SIMObjSimulationCategoryReference.V_SimObj_CategoryType.
     */
    private DMUResult createSimObjectReference(String iReferenceType, String iSimObjCategoryType)
    {
        DMUResult oResult;

        _xLogger.debug("Creating " + iReferenceType );

        AttributeList lAttributeList = new AttributeList() ;

        // Every caller in this class passes a non-null code produced by Integer.toString.
        if( null != iSimObjCategoryType) lAttributeList.add(new Attribute(new AttributeType("SIMObjSimulationCategoryReference.V_SimObj_CategoryType"),(iSimObjCategoryType)));

        oResult = createReference(iReferenceType, lAttributeList);

        // Logs the whole factory response, including any error it holds.
        _xLogger.debug("Create reference result" + oResult.getResponse().toString());

        return oResult;
    }

    /**
     * Thin wrapper that creates a reference in the DMUConsts.VPLM_SMB_Evaluation space with the
     * given attributes.
     */
    private DMUResult createReference(String iReferenceType, AttributeList iAttributeList) {

        _xLogger.debug("Creating " + iReferenceType);

        return _objectFactory.createReferenceWithBL(iReferenceType, DMUConsts.VPLM_SMB_Evaluation, iAttributeList);

    }

    /**
     * Assembles attributes for the simulation reference, creates it, and rewrites "title" and
     * "name" in the response when the factory returned a name.
     */
    private DMUResult createSimItfReference(String iSimType, String iRefName, String iRefExternalID, String iRefDescription)
    {
        DMUResult oResult;

        _xLogger.debug("Creating " + iSimType);

        AttributeList lAttributeList = new AttributeList();
        // A supplied external ID is kept only when longer than four characters; "AB12" has length
        // 4 and is replaced by "ISR" followed by a random UUID.
        String tRefExternalID = (null != iRefExternalID ) && (iRefExternalID.length() > 4) ? iRefExternalID : "ISR"+UUID.randomUUID().toString();

        // tRefExternalID is never null at this point, so this attribute is added on every call.
        if( null != tRefExternalID) lAttributeList.add(new Attribute(new AttributeType("PLMEntity.PLM_ExternalID"),(tRefExternalID)));
        // The name attribute is added only when a name is supplied.
        if( null != iRefName) lAttributeList.add(new Attribute(new AttributeType("PLMEntity.V_Name"),(iRefName)));
        // Descriptions longer than 256 characters are cut to their first 255; one of exactly 256
        // is kept whole, and null is passed through as the attribute value.
        String tRefDescription = null != iRefDescription && iRefDescription.length() > 256 ? iRefDescription.substring(0, 255) : iRefDescription;
        lAttributeList.add(new Attribute(new AttributeType("PLMEntity.V_description"), tRefDescription));


        // Policy defaults for the simulation type are appended after the caller's values, one
        // attribute per map entry.
        Map<String,String> lhmPolicyAttr = PLMPIMConsts.GetSimitf_defaults(_context);
        for (Map.Entry<String, String> entry : lhmPolicyAttr.entrySet()) {
            lAttributeList.add(new Attribute(new AttributeType(entry.getKey()), entry.getValue()));
        }

       // Builds a JSON copy of the attribute names and values solely for the debug log below.
       DMUResult lDMUResult = new DMUResult();
        for ( Iterator<Attribute> jj = lAttributeList.iterator(); jj.hasNext();){
            Attribute attr = jj.next();
            lDMUResult.append(attr.getName(), attr.getValue());
        }
        _xLogger.debug("AttributeList passed to Create reference result : " + lDMUResult.getResponse().toString());


        oResult = _objectFactory.createReferenceWithBL(iSimType, DMUConsts.VPLM_SMB_Evaluation, lAttributeList);
        JsonObject jo = oResult.getResponse();
        // When the factory reports a string "name", it is exposed as "title" and "name" is set to
        // the external ID chosen above.
        if(jo.get("name") instanceof JsonString) {
            oResult.append("title", jo.getString("name"));
            oResult.append("name", tRefExternalID);
        }

        _xLogger.debug("Create reference result" + oResult.getResponse().toString());

        return oResult;
    }

    /**
     * Creates the scenario's specification representation; its type string doubles as the
     * V_discipline value.
     */
    private DMUResult createSpecificationRep() {

        // The same type name is used by updateItfSimulationContent for the check-in ticket and by
        // getClashRep to recognise the representation.
        String iRepType = "dsc_Scenario_CLASH_Rep";

        AttributeList lAttributeList = new AttributeList();
        lAttributeList.add(new Attribute(new AttributeType("PLMEntity.V_discipline"),iRepType));
        // Creation of the representation
        return _objectFactory.createRepresentationWithBL(iRepType,DMUConsts.VPLM_SMB_Evaluation,lAttributeList);

    }

    // Instance Creation
    private DMUResult createInstance(IKweInstance iRef1, IKweInstance iRef2, String indesc)
    {

        
        // Creates an instance of iRef2 under iRef1; the fixed type is what getClashRep and
        // getConnectionEnv follow from the simulation.
        String  iInstanceType = "SIMObjSimulationCategoryInstance";

        _xLogger.debug("Creating "+ iInstanceType);

        AttributeList lAttributeList = new AttributeList();
        // Every category instance gets the same V_Name, and indesc ("Model", "Scenario" or
        // "Result") goes into the external ID.
        lAttributeList.add(new Attribute(new AttributeType("PLMInstance.V_Name"),("Simulation Category Instance")));
        lAttributeList.add(new Attribute(new AttributeType("PLMInstance.PLM_ExternalID"),indesc));

        return _objectFactory.createInstanceWithBL(iInstanceType, iRef1, iRef2, lAttributeList);

    }

    // RepresentationInstance Creation
    private DMUResult createRepInstance(IKweInstance iRef1, IKweInstance iRef2)
    {

        // Creates the representation instance of iRef2 under iRef1; getClashRep reaches the
        // representation through this instance type.
        String  iInstanceType = "SIMObjSimulationV5RepInstanceGeneric";

        _xLogger.debug("Creating "+ iInstanceType);

        AttributeList lAttributeList = new AttributeList();

        // Random UUID suffix keeps each representation instance's external ID distinct.
        String tRepInstExternalID = "RepInstance"+UUID.randomUUID().toString();

        lAttributeList.add(new Attribute(new AttributeType("PLMInstance.PLM_ExternalID"),tRepInstExternalID));

        return _objectFactory.createRepInstanceWithBL(iInstanceType, iRef1, iRef2, lAttributeList);

        
    }

    /**
     * Changes the root filter first, then requests a check-in ticket for the specification
     * representation type.
     */
    @Override
    public DMUResult updateItfSimulationContent(String iSimuPid, String inRootFilterId)
    {
        DMUResult oResult = new DMUResult();
        DMUResult oResult1 = setRootFilterOnSimu(iSimuPid, inRootFilterId);
        // The filter outcome is nested under "filter" whether or not it succeeded.
        oResult.append("filter",oResult1.getResponse());
        // On a filter failure no ticket is requested.
        if(!oResult1.isOK()) { oResult.append("error",oResult1.getErrorMessage()); return oResult; } // KO exit

        String stype = "dsc_Scenario_CLASH_Rep";

        // Check In the internal format checkin ticket
        DMUResult checkinRepTicket = DMUAuthoringServices.getCheckinManager(_dmuUserContext).getCheckinTicket(stype);

        // Ticket entries are merged at the top level next to "filter".
        oResult.append (checkinRepTicket.getResponse());

        return oResult;
    }


    /**
     * Checks in the scenario content as a JSON stream on an existing representation.
     */
    @Override
    public DMUResult checkinStreamInfo( String iRepRefId, String iReceipt, String iSimuContent)
    {
        DMUResult oResult =  new DMUResult();
        _xLogger.debug("checkinStreamInfo  iRepRefId : "+iRepRefId);

        // A null id is rejected before any database access.
        if (iRepRefId == null) {oResult.append("error","input iRepRefId is null"); return oResult; }

        try
        { BusinessObject  boRepRef= new BusinessObject(iRepRefId);
        // Any MatrixException, thrown here or by the library, is reported as a missing object.
        if (boRepRef == null || ! boRepRef.exists(_context)) throw new MatrixException("boRepRef==null");
        }
        catch (MatrixException  e) { oResult.append("error","input iRepRefId object does not exist");  return oResult; }

        String iStreamFormat = "json";
        String external="WebIsrScenarioContent";
        // The stream is named "WebIsrScenarioContent.json" with format "json" and external name
        // "WebIsrScenarioContent".
        String iStreamNewName = external + "." + iStreamFormat;

        DMUResult checkinRes = DMUAuthoringServices.getCheckinManager(_dmuUserContext).checkinStreamInfo(iRepRefId,iReceipt, iSimuContent,null, iStreamNewName ,iStreamFormat,external);
        // On success the returned result is empty; only an error is copied from the check-in
        // response.
        if(!checkinRes.isOK()) oResult.append("error",checkinRes.getErrorMessage());
          return oResult;

    }

    /**
     * Checks that the representation exists, then returns the checkout manager's response
     * unchanged.
     */
    @Override
    public DMUResult getCheckoutInfo( String iRepRefPid) {
        DMUResult oResult =  new DMUResult();
        _xLogger.debug("getCheckoutInfo iRepRefPid : "+iRepRefPid);

        // A null id is rejected before any database access.
        if (iRepRefPid == null) {oResult.append("error","input iRepRefPid is null"); return oResult; }

        try
        { BusinessObject  boRep= new BusinessObject(iRepRefPid);
        if (boRep == null || ! boRep.exists(_context)) throw new MatrixException("boRep==null");
        }
        catch (MatrixException  e) { oResult.append("error","input iRepRefPid object does not exist");  return oResult; }

        // No fields are added or removed from the checkout manager's result.
        return PLMPIMServices.getCheckoutManager(_dmuUserContext).getCheckOutInfo(iRepRefPid);
    }


    /**
     * Reads the interference simulation infos.
     * iSimPid: simulation physical id
     * ret DMUResult:
     //   {
     //            "input":
     //            {
     //                "physicalid":"..."
     //            	"ds6w:type":"..."
     //            	"ds6w:label":"..."
     //            	"owner":"..."
     //            	"ds6w:responsible":"..."
     //            	"ds6w:description":"..."
     //            },
     //
     //		"output":
     //			{
     //				"prd":
     //				{
     //					"physicalid":"..."
     //					"ds6w:type":"..."
     //					"ds6w:label":"..."
     //					"owner":"..."
     //					"ds6w:responsible":"..."
     //				},
     //				"filter": { ... },
     //				"spec":
     //				{
     //					"physicalid":"..."
     //					"isEditable":true/false
     //				}
     //			}
     //	 }
     */
    @Override
    public DMUResult readItfSimulationInfos(String iSimPid) {

        // Gathers the simulation's own fields as "input" and its product, filter and specification
        // representation as "output"; each failing step returns what was gathered so far with an
        // error.
        BusinessObject boSim = null;
        DMUResult oResult =  new DMUResult();
        DMUResult dmuResultInput =  new DMUResult();
        DMUResult dmuResultOutput =  new DMUResult();
        DMUResult dmuResultOutputSpec =  new DMUResult();

        _xLogger.debug("readItfSimulationInfos iSimPid : "+iSimPid);

        // A null id is reported as an error.
        if (iSimPid == null) {oResult.append("error","input iSimPid is null"); return oResult; }

        try
        { boSim= new BusinessObject(iSimPid);
          // A simulation that does not exist returns the empty result with no error entry.
          if (boSim == null || ! boSim.exists(_context)) throw new MatrixException("boSim==null");
        }
        catch (MatrixException  e) { return  oResult; }

        //get InputInfos
        try
         { dmuResultInput= getSimuInfo(iSimPid); }
         catch (MatrixException e){
             // The error is added to the input part, which is merged at the top level rather than
             // under "input".
             dmuResultInput.append("error", "failed to retrieve the input simulation information");
             oResult.append(dmuResultInput.getResponse());
             return oResult;
         }
        //get OutputInfos
        try
        { String sEnvConnPid = getConnectionEnv(iSimPid);
           dmuResultOutput =  getContext(sEnvConnPid);

        }
        catch (MatrixException e){
            dmuResultOutput.append("error", "failed to retrieve the context information");
            oResult.append(dmuResultOutput.getResponse());
            return oResult;
        }

        //get ClashRepPid
        String sClashRepPid="";
        // getClashRep returns one id or throws; the throwing case is reported inside the output
        // part.
        try
            { sClashRepPid =  getClashRep(iSimPid);
              dmuResultOutputSpec.append( "physicalid",sClashRepPid);
            }
        catch (MatrixException e){
                dmuResultOutput.append("error", "failed to retrieve the clash rep physicalID");
                oResult.append(dmuResultOutput.getResponse());
                return oResult;
            }
        if (sClashRepPid == null ) {
            dmuResultOutput.append("error", "failed to retrieve the clash rep physicalID");
            return oResult;

        }
        //get IsEditavbleinfo
        DMUResult dmuResultIsEditable = PLMPIMServices.getCheckoutManager(_dmuUserContext).isEditable(sClashRepPid);
        if(!dmuResultIsEditable.isOK()) {
            dmuResultOutput.append("error", dmuResultIsEditable.getErrorMessage());
            oResult.append(dmuResultOutput.getResponse());
            return oResult;
        }

        JsonObject joIsEditable = dmuResultIsEditable.getResponse();
        // A response without "isEditable" is read as not editable.
        Boolean isEditable =  joIsEditable.containsKey("isEditable") ? joIsEditable.getBoolean("isEditable") : Boolean.FALSE;
        JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
        jsonObjectBuilder.add("isEditable",isEditable ? JsonValue.TRUE : JsonValue.FALSE);

        dmuResultOutputSpec.append(jsonObjectBuilder.build());

        // Final shape: output holds "prd", "filter" and "spec", where "spec" carries the
        // representation's physicalid and isEditable.
        dmuResultOutput.append("spec", dmuResultOutputSpec.getResponse());
        oResult.append("input", dmuResultInput.getResponse()) ;
        oResult.append("output", dmuResultOutput.getResponse());

        return oResult;
    }

    /**
     * get Generated name
     * @param inType
     * @return
     */
    @Override
    public DMUResult generateName(String inType){

        // Delegates name generation for the given type to the object factory.
        _xLogger.debug("generateName  iType : "+inType);
        return _objectFactory.generateName(inType);
    }

    //////////////////////////////////////////////////////////////private methods////////////////////////////////////////////////////////////
    /*
     *  get clash rep associated with the simu
     *  @param  iSimPid : input simulation pid
     *  @return  spec rep pid
     *  @throws MatrixException: will return Exception in case of error
     */
    private String  getClashRep(String iSimPid) throws MatrixException {


        // get the instances
        StringList instPids = new  StringList();
        // Finds the single scenario specification representation of a simulation by four query
        // hops, each feeding its id list to the next; an empty list at any hop skips the remaining
        // hops.
        StringList refIds = new  StringList();
        StringList repInstPids = new  StringList();
        StringList repRefIds = new  StringList();

        _xLogger.debug("getClashRep  iSimPid : "+iSimPid);
        // ---------------------------------------------------
        // Get Instances
        if (iSimPid != null)
        {
            // Hop one: ids listed under the SIMObjSimulationCategoryInstance select key on the
            // simulation.
            try (QueryIterator itro = QueryParams.getParams()
                    .setIds(StringList.create(iSimPid))
                    .setSelectStatements( StringList.create("from.physicalid") ).exec(_context) ) {
                for (BusinessObjectWithSelect binst : itro) {
                    if (binst != null) {
                        if (binst.getSelectKeys().contains("from[SIMObjSimulationCategoryInstance].physicalid"))
                            instPids.addAll(binst.getSelectDataList("from[SIMObjSimulationCategoryInstance].physicalid"));
                    }
                }
            }
        }

        _xLogger.debug("getClashRep::instPids : "+instPids.toString());
        // ---------------------------------------------------
        // get Specification Ref
        if (instPids.size() > 0)
        {
            // Hop two: for each instance relationship, the "to" ids are kept only when its "to"
            // types include dsc_Scenario_Category_Ref, which leaves out model and result branches.
            try (RelationshipQueryIterator itro = RelationshipQueryParams.getParams()
                    .setIds(instPids)
                    .setSelectStatements( StringList.create("to.physicalid","to.type") ).exec(_context) ) {

                for (RelationshipWithSelect binst : itro) {
                    if (binst != null) {
                        if ( binst.getSelectKeys().contains("to.physicalid") && binst.getSelectKeys().contains("to.type") )
                            if (binst.getSelectDataList("to.type").contains("dsc_Scenario_Category_Ref"))
                                refIds.addAll(binst.getSelectDataList("to.physicalid"));

                    }
                }
            }

        }
        _xLogger.debug("getClashRep::refIds : "+refIds.toString());

        //---------------------------------------------------
        //Get Spec Representation Instance to get specification rep
        if (refIds.size() > 0) {
            // Hop three: representation instances hanging from the scenario references.
            try (QueryIterator itro = QueryParams.getParams()
                    .setIds(refIds)
                    .setSelectStatements(StringList.create("from.physicalid")).exec(_context)) {

                for (BusinessObjectWithSelect binst : itro) {
                    if (binst != null) {
                        if (binst.getSelectKeys().contains("from[SIMObjSimulationV5RepInstanceGeneric].physicalid"))
                            repInstPids.addAll(binst.getSelectDataList("from[SIMObjSimulationV5RepInstanceGeneric].physicalid"));

                    }
                }
            }
        }
        _xLogger.debug("getClashRep::repInstPids : "+repInstPids.toString());

        //---------------------------------------------------
        //Get Spec Representation
        if (repInstPids.size() > 0) {
            // Hop four: the "to" ids of those instances whose types include
            // dsc_Scenario_CLASH_Rep.
            try (RelationshipQueryIterator itro = RelationshipQueryParams.getParams()
                    .setIds(repInstPids)
                    .setSelectStatements( StringList.create("to.physicalid","to.type") ).exec(_context) ) {

                for (RelationshipWithSelect binst : itro) {
                    if (binst != null) {
                        if ( binst.getSelectKeys().contains("to.physicalid") && binst.getSelectKeys().contains("to.type") )
                            if (binst.getSelectDataList("to.type").contains("dsc_Scenario_CLASH_Rep"))
                                repRefIds.addAll(binst.getSelectDataList("to.physicalid"));

                    }
                }
            }

        }

        // Only a list of size one is accepted; for example two matching representations give no id
        // and the exception below.
        _xLogger.debug("getClashRep::repRefIds : "+repRefIds.toString());

        // Check  repRefId size = 1
        String repRefId=(repRefIds.size() == 1) ? repRefIds.get(0) :null ;

        // Callers rely on this throw instead of a null return.
        if  (repRefId == null) throw(new MatrixException("repRefId==null"));

        return  repRefId;

    }


    /*
     * get Associated connextian env
     */
    private String  getConnectionEnv(String iSimPid) throws MatrixException {


        // get the instances
        StringList instPids = new  StringList();
        // Finds the single connection of a simulation: instances, then the model reference, then
        // its owner connection relationships, then their SIMObjSimulationSystem targets.
        StringList relConnEnvPids = new  StringList();
        StringList refIds = new  StringList();
        StringList ConnEnvIds = new  StringList();

        _xLogger.debug("getConnectionEnv  iSimPid : "+iSimPid);
        // ---------------------------------------------------
        // Get Instances
        if (iSimPid != null)
        {
            // Hop one mirrors getClashRep: category instance ids from the simulation.
            try (QueryIterator itro = QueryParams.getParams()
                    .setIds(StringList.create(iSimPid))
                    .setSelectStatements( StringList.create("from.physicalid") ).exec(_context) ) {
                for (BusinessObjectWithSelect binst : itro) {
                    if (binst != null) {
                        if (binst.getSelectKeys().contains("from[SIMObjSimulationCategoryInstance].physicalid"))
                            instPids.addAll(binst.getSelectDataList("from[SIMObjSimulationCategoryInstance].physicalid"));
                    }
                }
            }
        }

        _xLogger.debug("getConnectionEnv::instPids : "+instPids.toString());
        // ---------------------------------------------------
        // get Model Ref
        if (instPids.size() > 0)
        {
           // Hop two keeps only targets of type dsc_Model_Category_Ref, the model branch created
           // by addModel.
           try (RelationshipQueryIterator itro = RelationshipQueryParams.getParams()
                    .setIds(instPids)
                    .setSelectStatements( StringList.create("to.physicalid","to.type") ).exec(_context) ) {

               for (RelationshipWithSelect binst : itro) {
                   if (binst != null) {
                       if ( binst.getSelectKeys().contains("to.physicalid") && binst.getSelectKeys().contains("to.type") )
                           if (binst.getSelectDataList("to.type").contains("dsc_Model_Category_Ref"))
                                refIds.addAll(binst.getSelectDataList("to.physicalid"));

                   }
               }
           }

        }
        _xLogger.debug("getConnectionEnv::refIds : "+refIds.toString());

        //---------------------------------------------------
        //Get Realtionships with target including SimulationSystem
        if (refIds.size() > 0) {
            // Hop three collects the VPLMrel/PLMConnection/V_Owner relationships leaving the model
            // reference.
            try (QueryIterator itro = QueryParams.getParams()
                    .setIds(refIds)
                    .setSelectStatements(StringList.create("from.physicalid")).exec(_context)) {

                for (BusinessObjectWithSelect binst : itro) {
                    if (binst != null) {
                        if (binst.getSelectKeys().contains("from[VPLMrel/PLMConnection/V_Owner].physicalid"))
                            relConnEnvPids.addAll(binst.getSelectDataList("from[VPLMrel/PLMConnection/V_Owner].physicalid"));

                    }
                }
            }
        }

        _xLogger.debug("getConnectionEnv::relConnEnvPids : "+relConnEnvPids.toString());

        //---------------------------------------------------
        //Get Simulation System
        if (relConnEnvPids.size() > 0) {
            // Hop four keeps targets of type SIMObjSimulationSystem, the type addConnexionEnv
            // creates.
            try (RelationshipQueryIterator itro = RelationshipQueryParams.getParams()
                    .setIds(relConnEnvPids)
                    .setSelectStatements( StringList.create("to.physicalid","to.type") ).exec(_context) ) {

                for (RelationshipWithSelect binst : itro) {
                    if (binst != null) {
                        if ( binst.getSelectKeys().contains("to.physicalid") && binst.getSelectKeys().contains("to.type") )
                            if (binst.getSelectDataList("to.type").contains("SIMObjSimulationSystem"))
                                ConnEnvIds.addAll(binst.getSelectDataList("to.physicalid"));

                    }
                }
            }

        }

        _xLogger.debug("getConnectionEnv::ConnEnvIds : "+ConnEnvIds.toString());

        // Check  connI size = 1
        String ConnEnvId=(ConnEnvIds.size() == 1) ? ConnEnvIds.get(0) :null ;

        if  (ConnEnvId == null) throw(new MatrixException("ConnEnvId==null"));

        return  ConnEnvId;


    }

    /**
     * Get Root filter id associalted with ConnEnv
     * @param iConnEnvPid
     * @return
     * @throws MatrixException
     */
    private String getFilter(String iConnEnvPid)  throws MatrixException {

        // Returns the connection's root filter id: the first path whose RoleSemantics is
        // SIM_RootContextReference2, or null when there is none.
        java.util.List<String> targetPIDs = new ArrayList<>();

        _xLogger.debug("getFilter  iConnEnvPid : " + iConnEnvPid);
        // Both selects return one entry per semantic-relation path, and the code reads them as
        // parallel lists.
        try (QueryIterator itro = QueryParams.getParams()
                .setIds(StringList.create(iConnEnvPid))
                .setSelectStatements( StringList.create("paths[SemanticRelation].path.attribute[RoleSemantics].value","paths[SemanticRelation].path.element[0].physicalid") ).exec(_context) ) {
            for (BusinessObjectWithSelect binst : itro) {
                if (binst != null) {
                    if ( binst.getSelectKeys().contains("paths[SemanticRelation].path.attribute[RoleSemantics].value")){
                        // The role's index picks the matching target id, for example roles
                        // [SIM_SimulatedProductReference3, SIM_RootContextReference2] with ids [P,
                        // F] give F.
                        if( binst.getSelectDataList("paths[SemanticRelation].path.attribute[RoleSemantics].value").contains("SIM_RootContextReference2"))
                            targetPIDs.add(binst.getSelectDataList("paths[SemanticRelation].path.element[0].physicalid").get(binst.getSelectDataList("paths[SemanticRelation].path.attribute[RoleSemantics].value").indexOf("SIM_RootContextReference2")));
                    }
                }
            }
        }
        _xLogger.debug("getFilter::targetPIDs : "+targetPIDs.toString());

        // Null, not "", signals that no filter is linked; setRootFilter converts it.
        return targetPIDs.size() > 0 ? targetPIDs.get(0) : null;
    }


    /**
     * get Filter & context from connxtienv
     * @param iConnEnvPid
     * @return
     * @throws MatrixException
     */
    private DMUResult getContext(String iConnEnvPid) throws MatrixException{

        // Reads the connection's product and filter links and returns them as "prd" and "filter"
        // entries, each only when the linked object exists.
        _xLogger.debug("getContext  iConnEnvPid : " + iConnEnvPid);
        DMUResult oResult =  new DMUResult();
        DMUResult dmuResultPrd =  new DMUResult();
        DMUResult dmuResultRoot =  new DMUResult();

        //Variable for product & filter
        String prdPid= null;
        String filterPid= null;


        List<String> targetPIDs ;
        List<String> relationships ;

        //get products & filter Id
        try (QueryIterator itro = QueryParams.getParams()
                .setIds(StringList.create(iConnEnvPid))
                .setSelectStatements( StringList.create("paths[SemanticRelation].path.attribute[RoleSemantics].value","paths[SemanticRelation].path.element[0].physicalid") ).exec(_context) ) {
            for (BusinessObjectWithSelect binst : itro) {
                if (binst != null) {
                    if ( binst.getSelectKeys().contains("paths[SemanticRelation].path.attribute[RoleSemantics].value")){
                        int prdIdx=-1;
                        int filterIdx=-1;
                        targetPIDs=binst.getSelectDataList("paths[SemanticRelation].path.element[0].physicalid");

                        relationships=binst.getSelectDataList("paths[SemanticRelation].path.attribute[RoleSemantics].value");
                        // Roles and ids are matched by position only when both lists have the same
                        // size; otherwise both indexes stay -1 and nothing is read.
                        if (targetPIDs.size() == relationships.size())
                        {
                            // indexOf takes the first path with each role.
                            prdIdx=relationships.indexOf("SIM_SimulatedProductReference3");
                            filterIdx=relationships.indexOf("SIM_RootContextReference2");
                        }
                        if (-1 != prdIdx) prdPid=targetPIDs.get(prdIdx);
                        if (-1 != filterIdx) filterPid=targetPIDs.get(filterIdx);

                    }
                }
            }
        }

        _xLogger.debug("getContext::prdPid  " + prdPid);
        _xLogger.debug("getContext::filterPid  " + filterPid);

        //test s product
        BusinessObject  boRoot;
        // An id whose object does not exist, or whose check throws, is cleared so the product part
        // is skipped.
        try { boRoot   = new BusinessObject(prdPid);
            if (boRoot == null || ! boRoot.exists(_context)) prdPid = null;
        }
        catch (MatrixException  e) { prdPid = null; }


        if (prdPid != null) {
            dmuResultRoot.append( "physicalid",prdPid);
            // let's call get product infos
            _xLogger.debug("Get Product infos of : " + prdPid);
            // The product is queried for type, name, owner and the owner's full name through the
            // emxPerson program.
            _xLogger.debug("setSelectStatements : " + StringList.create("type","attribute[PLMEntity.V_Name]","owner","execute[emxPerson -method getFullName 'owner']") );

            try (QueryIterator itro = QueryParams.getParams()
                    .setIds(StringList.create(prdPid))
                    .setSelectStatements(StringList.create("type", "attribute[PLMEntity.V_Name]","owner","execute[emxPerson -method getFullName 'owner']")).exec(_context)) {
                for (BusinessObjectWithSelect binst : itro) {
                    if (binst != null) {
                        if (binst.getSelectKeys().contains("type")) {
                            dmuResultRoot.append("ds6w:type", binst .getSelectData("type"));
                            _xLogger.debug("getContext::prdType  " + binst.getSelectData("type"));
                        }

                        if (binst.getSelectKeys().contains("attribute[PLMEntity.V_Name]")) {
                            dmuResultRoot.append("ds6w:label", binst .getSelectData("attribute[PLMEntity.V_Name]"));
                            _xLogger.debug("getContext::prdLabel  " + binst.getSelectData("attribute[PLMEntity.V_Name]"));
                        }

                        if (binst.getSelectKeys().contains("owner")) {
                            dmuResultRoot.append("owner", binst .getSelectData("owner"));
                            _xLogger.debug("getContext::prdOwner  " + binst.getSelectData("owner"));
                        }
                        if (binst.getSelectKeys().contains("execute[emxPerson -method getFullName 'owner']")) {
                            dmuResultRoot.append("ds6w:responsible", binst .getSelectData("execute[emxPerson -method getFullName 'owner']"));
                            _xLogger.debug("getContext::responsible  " + binst.getSelectData("execute[emxPerson -method getFullName 'owner']"));

                        }

                    }
                }
            }
            // The product fields are nested under "prd".
            dmuResultPrd.append("prd",dmuResultRoot.getResponse());
        }

        //test filter
        try { boRoot  = new BusinessObject(filterPid);
            // The same existence test is applied to the filter before its details are read.
            if (boRoot == null || ! boRoot.exists(_context)) filterPid = null;
        }
        catch (MatrixException  e) { filterPid = null; }


        if (filterPid != null) {
            // getFilterInfo may throw, and the exception propagates to the caller.
            DMUResult filterRes = getFilterInfo(filterPid);
            dmuResultPrd.append("filter", filterRes.getResponse());
        }
        // The merged result exposes "prd" and "filter" at its top level.
        oResult.append(dmuResultPrd.getResponse());

        return  oResult;

    }

    /**
     * get simulation infos
     * @param iSimuPid
     * @return
     * @throws MatrixException
     */

    private DMUResult getSimuInfo(String iSimuPid) throws MatrixException{

        // Returns the simulation's physicalid, type, name, owner, owner's full name and, when not
        // empty, its description; a null id gives an empty result.
        _xLogger.debug("getSimuInfo  iSimuPid : " + iSimuPid);
        DMUResult oResult =  new DMUResult();
        if (iSimuPid !=null)
        {
            oResult.append("physicalid", iSimuPid);
            // let's call get simulation infos
            try (QueryIterator itro = QueryParams.getParams()
                    .setIds(StringList.create(iSimuPid))
                    .setSelectStatements( StringList.create("type","attribute[PLMEntity.V_Name]","owner","execute[emxPerson -method getFullName 'owner']","attribute[PLMEntity.V_description]") ).exec(_context) ) {

                for (BusinessObjectWithSelect binst : itro) {
                    if (binst != null) {

                        if (binst.getSelectKeys().contains("type"))
                        {
                            oResult.append("ds6w:type", binst.getSelectData("type"));
                            _xLogger.debug("getSimuInfo::Type  " + binst.getSelectData("type"));
                        }
                        if (binst.getSelectKeys().contains("attribute[PLMEntity.V_Name]"))
                        {
                            oResult.append("ds6w:label", binst.getSelectData("attribute[PLMEntity.V_Name]"));
                            _xLogger.debug("getSimuInfo::Label  " + binst.getSelectData("attribute[PLMEntity.V_Name]"));

                        }
                        if (binst.getSelectKeys().contains("owner"))
                        {
                            oResult.append("owner", binst.getSelectData("owner"));
                            _xLogger.debug("getSimuInfo::owner  " + binst.getSelectData("owner"));
                        }
                        if (binst.getSelectKeys().contains("execute[emxPerson -method getFullName 'owner']"))
                        {
                            oResult.append("ds6w:responsible", binst.getSelectData("execute[emxPerson -method getFullName 'owner']"));
                            _xLogger.debug("getSimuInfo::responsible  " + binst.getSelectData("execute[emxPerson -method getFullName 'owner']"));
                        }
                        if (binst.getSelectKeys().contains("attribute[PLMEntity.V_description]")) {
                            String tempDes = binst.getSelectData("attribute[PLMEntity.V_description]");
                            // An empty description is logged but not returned.
                            if (!tempDes.isEmpty())
                                oResult.append("ds6w:description", tempDes);
                            _xLogger.debug("getSimuInfo::description  " + tempDes);
                        }
                    }
                }
            }
        }
        return  oResult;
    }

    //Get filter definition and returns it in a DMUResult
    private DMUResult getFilterInfo(String iFilterPid) throws MatrixException {

        // Reads a filter's physicalid, type, owner and owner's full name, and derives its label
        // from the attribute that its type carries.
        _xLogger.debug("getFilterInfo  iFilterPid : " + iFilterPid);
        DMUResult oResult = new DMUResult();
        String sType = "" ;
        String FilterLabel = "";
        String sError = "";

        if (iFilterPid != null){
            // A null or empty id returns an empty result with no query.
            if (iFilterPid.isEmpty())
              return oResult;
            oResult.append("physicalid", iFilterPid);
            // let's call get filter type
            try (QueryIterator itro = QueryParams.getParams()
                    .setIds(StringList.create(iFilterPid))
                    .setSelectStatements( StringList.create("type","owner","execute[emxPerson -method getFullName 'owner']") ).exec(_context) ) {

                for (BusinessObjectWithSelect binst : itro) {
                    if (binst != null) {
                        if (binst.getSelectKeys().contains("type")) {
                            sType = binst.getSelectData("type");
                            oResult.append("ds6w:type", sType);
                            _xLogger.debug("getFilterInfo::type : " + sType );
                        }
                        if (binst.getSelectKeys().contains("owner")) {
                            oResult.append("owner", binst.getSelectData("owner"));
                            _xLogger.debug("getFilterInfo::owner : " +  binst.getSelectData("owner"));
                        }
                        if (binst.getSelectKeys().contains("execute[emxPerson -method getFullName 'owner']")) {
                            oResult.append("ds6w:responsible", binst.getSelectData("execute[emxPerson -method getFullName 'owner']"));
                            _xLogger.debug("getFilterInfo::responsible : " + binst.getSelectData("execute[emxPerson -method getFullName 'owner']"));
                        }

                    }
                }
            }

            IKweType itype = null;
            // The dictionary lookup happens only when the query reported a type.
            if ( !sType.isEmpty() )
                itype =_kweDico.findType(_context,sType);

            if (itype != null)
            {
                // Refinement specifications are labelled by their Title attribute.
                if ( itype.isaKindOf(_kweDico.findType(_context,"ENOStrRefinementSpecification")))
                {
                  try (QueryIterator itro = QueryParams.getParams()
                            .setIds(StringList.create(iFilterPid))
                            .setSelectStatements( StringList.create("attribute[Title]") ).exec(_context) )
                    {
                     for (BusinessObjectWithSelect binst : itro) {
                          if (binst != null) {
                            if (binst.getSelectKeys().contains("attribute[Title]")) {
                                FilterLabel = binst.getSelectData("attribute[Title]");

                            }

                         }
                      }
                   }

                } else if (itype.isaKindOf(_kweDico.findType(_context,"PLMWspPVS")) || itype.isaKindOf(_kweDico.findType(_context,"PLMWspSpecPVS")))
                {
                    try (QueryIterator itro = QueryParams.getParams()
                            .setIds(StringList.create(iFilterPid))
                            .setSelectStatements( StringList.create("attribute[PLMEntity.PLM_ExternalID]") ).exec(_context) )
                    {
                       for (BusinessObjectWithSelect binst : itro) {
                          if (binst != null) {
                            if (binst.getSelectKeys().contains("attribute[PLMEntity.PLM_ExternalID]")) {
                                FilterLabel = binst.getSelectData("attribute[PLMEntity.PLM_ExternalID]");

                            }

                            }
                        }
                    }


                }else
                {
                    // unsupported filter type
                    sError = "input iFilterPid type not supported";
                }

            }
            _xLogger.debug("getFilterInfo::label : " + FilterLabel );
            // When the type is not found in the dictionary no branch runs, so an empty label is
            // returned without an error.
            if (!sError.isEmpty()) {
                oResult.append("error", sError);
            }
            else {
                oResult.append("ds6w:label", FilterLabel);
            }
        }

        return oResult;

    }
   
   
}
