/*
 * Serves the REST endpoints under /service that create interference simulations, update their
 * content, check in stream info, read checkout and content info, and generate names. Each endpoint
 * reads a JSON body and gets a matrix.db.Context from getAuthenticatedContext, which for
 * transactional requests also needs a reserved license for an entry of TPs. It wraps that context
 * in a DMUUserContext, starts it, gets a PLMIPIMAuthoring from PLMPIMServices, makes one call, and
 * stops the context in a finally block. The two simulation endpoints share the same steps: fill
 * defaults for absent keys, collect missing and invalid fragments, then send a filtered settings
 * object as simuContent. Every reply is HTTP 200, and success or failure is carried in an
 * infos.status of OK or KO.
 */
package com.lanvebex.pim.authoring.services;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.enovia.e6wv2.foundation.util.LicenseUtil;
import com.lanvebex.pim.authoring.impl.PLMPIMConsts;
import com.lanvebex.pim.authoring.itf.PLMIPIMAuthoring;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.servlet.Framework;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.util.Map;

/**
 * The resource is mounted at /service and inherits RestService. Its override of
 * getAuthenticatedContext, at the end of the class, adds a license check for transactional
 * requests only.
 */
@Path("/service")
public class PLMPIMAuthoringService extends RestService {

    /**
     * This toolset id is the only entry of TPs, so it alone decides the license check in
     * getAuthenticatedContext.
     */
    public static final String InterferenceWebService_TP = "ENOI3SX_TP";
    
	/**
	 * block towards the ITF_TP list
	 * 
	 */
	protected static final String[] TPs = new String[] {InterferenceWebService_TP}; 


	
	//
	//createInterferenceSimulation Rest service
	//
	@POST
	@Path("/createInterferenceSimulation")
	@Produces({ "application/json", "application/ds-json" })
	public Response createInterferenceSimulation(@Context HttpServletRequest servletRequest) throws Exception {
		
		// Only this endpoint tests the login up front. When the request is not logged in, no body
		// is read and the reply is a plain-text 200 instead of the JSON envelope.
		if(Framework.isLoggedIn(servletRequest)) {
			
			// The audit tag is "Rest:" plus the simple class name, which here gives
			// "Rest:PLMPIMAuthoringService".
			String auditInfo = "Rest:" +this.getClass().getSimpleName();
			// getSession(false) returns the existing session or null and never creates one. The
			// context this call returns is not kept; the database context used below comes from
			// getAuthenticatedContext.
			Framework.getContext(servletRequest.getSession(false), auditInfo);
			
			// The reader opens first and the context second, and try-with-resources closes them in
			// reverse order. Passing true makes the license check run, so a 401 can be thrown
			// before the body is parsed; the reader is still closed in that case.
			try (JsonReader reader = Json.createReader(servletRequest.getInputStream()); matrix.db.Context ctx = this.getAuthenticatedContext(servletRequest, true)) {
		
				// missing and invalid collect comma-prefixed fragments. For example, with no title
				// and no name, missing becomes ",title,name" and the error reads "missing from
				// payload ,title,name.". Any missing entry skips all the type checks.
				String missing = "";
				String invalid = "";
				String defaulted = "";

				
				JsonObject objectIn = null;
				JsonObject objectOut = null;
				
				
				// Get quick inputs
				JsonObject payload = reader.readObject();
				
				JsonArray groups = null;
				

				// filters on payload content and add default values when required
				JsonObject newPayload = null;

				if(!payload.containsKey("title")) {
					missing += ",title";
				}
				if(!payload.containsKey("name")) {
					missing += ",name";
				}

				// The builder gets a default only for keys the client left out, and the client's
				// own entries are copied in afterwards. So apart from groups, a key never holds
				// both a default and a client value.
				JsonObjectBuilder newPayloadB = Json.createObjectBuilder();
				if(!payload.containsKey("version")) {
					defaulted += ",version";
					// The version default is the double 1.0. The later check only asks for a
					// JsonNumber, so it does not matter that this value is not integral.
					newPayloadB.add("version", (double) 1);
				}
				if(!payload.containsKey("creationLevel")) {
					defaulted += ",creationLevel";
					// The default creationLevel comes from PLMPIMConsts.Version3DExplore for this
					// context. Like a client value, it must still be an integral JsonNumber of at
					// least 42500 to pass the check further down.
					newPayloadB.add("creationLevel", PLMPIMConsts.Version3DExplore(ctx));
				}
				if(!payload.containsKey("type")) {
					defaulted += ",type";
					newPayloadB.add("type", "SIMItfSimulation");
				}
				if(!payload.containsKey("policy")) {
					defaulted += ",policy";
					newPayloadB.add("policy", "VPLM_SMB_Evaluation");
				}
				if(!payload.containsKey("description")) {
					defaulted += ",description";
					newPayloadB.add("description", "");
				}
				if(!payload.containsKey("groupMode")) {
					defaulted += ",groupMode";
					newPayloadB.add("groupMode", "betweenAllComponents");
				}
				if(!payload.containsKey("appendInterRep")) {
					defaulted += ",appendInterRep";
					newPayloadB.add("appendInterRep", false);
				}
				if(!payload.containsKey("computeInterRep")) {
					defaulted += ",computeInterRep";
					newPayloadB.add("computeInterRep", false);
				}
				if(!payload.containsKey("specStd")) {
					defaulted += ",specStd";
					newPayloadB.add("specStd", "ClashContact");
				}
				if(!payload.containsKey("specMCX")) {
					defaulted += ",specMCX";
					newPayloadB.add("specMCX", "off");
				}
				if(!payload.containsKey("specRule")) {
					defaulted += ",specRule";
					newPayloadB.add("specRule", "off");
				}
				if(!payload.containsKey("value_of_clearance")) {
					defaulted += ",value_of_clearance";
					// The clearance default is 0.01. It only has to be a JsonNumber, with no range
					// check.
					newPayloadB.add("value_of_clearance", 0.01);
				}
				if(!payload.containsKey("clashQuantifier")) {
					defaulted += ",clashQuantifier";
					newPayloadB.add("clashQuantifier", false);
				}
				if(!payload.containsKey("clearQuantifier")) {
					defaulted += ",clearQuantifier";
					newPayloadB.add("clearQuantifier", false);
				}
				if(!payload.containsKey("volumeQuantifier")) {
					defaulted += ",volumeQuantifier";
					newPayloadB.add("volumeQuantifier", false);
				}
				if(!payload.containsKey("checkFasteners")) {
					defaulted += ",checkFasteners";
					newPayloadB.add("checkFasteners", false);
				}
				if(!payload.containsKey("checkFasteneds")) {
					defaulted += ",checkFasteneds";
					newPayloadB.add("checkFasteneds", false);
				}
				if(!payload.containsKey("electricalItfs")) {
					defaulted += ",electricalItfs";
					newPayloadB.add("electricalItfs", false);
				}
				if(!payload.containsKey("pathwayItfs")) {
					defaulted += ",pathwayItfs";
					newPayloadB.add("pathwayItfs", false);
				}
				if(!payload.containsKey("clashGeometryStorage")) {
					defaulted += ",clashGeometryStorage";
					// The geometry storage defaults are the integer 0, because these keys must
					// pass the isIntegral checks later.
					newPayloadB.add("clashGeometryStorage", 0);
				}
				if(!payload.containsKey("contactGeometryStorage")) {
					defaulted += ",contactGeometryStorage";
					newPayloadB.add("contactGeometryStorage", 0);
				}
				if(!payload.containsKey("clearanceGeometryStorage")) {
					defaulted += ",clearanceGeometryStorage";
					newPayloadB.add("clearanceGeometryStorage", 0);
				}
				if(!payload.containsKey("clearanceAreaGeometryAccuracy")) {
					defaulted += ",clearanceAreaGeometryAccuracy";
					newPayloadB.add("clearanceAreaGeometryAccuracy", 0.01);
				}
				if(!payload.containsKey("geometryDetail")) {
					defaulted += ",geometryDetail";
					newPayloadB.add("geometryDetail", 1);
				}
				if(!payload.containsKey("destroyOutOfScope")) {
					defaulted += ",destroyOutOfScope";
					newPayloadB.add("destroyOutOfScope", false);
				}
				if(!payload.containsKey("compare")) {
					defaulted += ",compare";
					newPayloadB.add("compare", true);
				}
				// if missing, context will be null
				JsonObject context = null;
				// get returns null for an absent key, and null fails instanceof. So an absent
				// context and a context sent as a string, array or number are both reported as
				// ",context".
				if(!(payload.get("context") instanceof JsonObject)) {
					missing += ",context";
				} else {
					context = payload.getJsonObject("context");
				}
				// rootRefID and filterID are checked only when context is an object. A missing
				// context therefore adds ",context" alone, not three entries.
				if(context != null && !context.containsKey("rootRefID")) {
					missing += ",rootRefID";
				}
				if(context != null && !context.containsKey("filterID")) {
					missing += ",filterID";
				}
				// if missing, groups is empty
				if(!(payload.get("groups") instanceof JsonArray)) {
					// An absent or non-array groups key gets an empty array in the rebuilt
					// payload, but the local groups stays null, so the per-group checks below are
					// skipped.
					newPayloadB.add("groups", Json.createArrayBuilder());
				} else {
					groups = payload.getJsonArray("groups");
					// Each group must be an object whose content is an array or a string and that
					// has a mode key. For example, [{}, 5] adds ",group0Content,group0Mode,group1"
					// to missing.
					for(int i = 0; i < groups.size() ; i++) {
						if(!(groups.get(i) instanceof JsonObject)) {
							missing += ",group" + i;
						} else {
							objectIn = groups.getJsonObject(i);
							if(objectIn != null) {
								if(!(objectIn.get("content") instanceof JsonArray)) {
									if(!(objectIn.get("content") instanceof JsonString)) {
										missing += ",group" + i + "Content";
									}
								}
								if(!objectIn.containsKey("mode")) {
									missing += ",group" + i + "Mode";
								}
							}
						}
					}
				}
				// Client entries are copied after the defaults. JsonObjectBuilder.add replaces an
				// existing name, so the client's value wins for any key both hold.
				for(Map.Entry<String, JsonValue> entry : payload.entrySet()) {
					newPayloadB.add(entry.getKey(), entry.getValue());
				}
				// build new payload with defaulted values
				newPayload = newPayloadB.build();
				// check types and values
				if(missing.isEmpty()) {
					if(!(newPayload.get("version") instanceof JsonNumber)) {
						invalid += ",version is not a JsonNumber";
					}
					// creationLevel must be an integral JsonNumber. isIntegral depends on the
					// BigDecimal scale being zero, so 42500 passes, 42499 is too low, and 42500.0
					// or 42500.5 is reported as not an integer.
					if((newPayload.get("creationLevel") instanceof JsonNumber)
						&& newPayload.getJsonNumber("creationLevel").isIntegral()) {
						if(newPayload.getJsonNumber("creationLevel").intValue() < 42500) {
							invalid += ",creationLevel value is lower than the 425 level on which this attribut first appeared";
						}
					} else {
						invalid += ",creationLevel is not an integer";
					}
					if(!(newPayload.get("value_of_clearance") instanceof JsonNumber)) {
						invalid += ",value_of_clearance is not a JsonNumber";
					}
					if(!(newPayload.get("clearanceAreaGeometryAccuracy") instanceof JsonNumber)) {
						invalid += ",clearanceAreaGeometryAccuracy is not a JsonNumber";
					}
					// The four storage and detail fields need a scale-zero number: 0 or 2 pass,
					// while 1.5 or 2.0 fail. The version and clearance fields above accept any
					// JsonNumber.
					if(!(newPayload.get("clashGeometryStorage") instanceof JsonNumber)
						|| !newPayload.getJsonNumber("clashGeometryStorage").isIntegral()
						) {
						invalid += ",clashGeometryStorage is not an Integer";
					}
					if(!(newPayload.get("contactGeometryStorage") instanceof JsonNumber)
							|| !newPayload.getJsonNumber("contactGeometryStorage").isIntegral()
							) {
							invalid += ",contactGeometryStorage is not an Integer";
					}
					if(!(newPayload.get("clearanceGeometryStorage") instanceof JsonNumber)
							|| !newPayload.getJsonNumber("clearanceGeometryStorage").isIntegral()
							) {
							invalid += ",clearanceGeometryStorage is not an Integer";
					}
					if(!(newPayload.get("geometryDetail") instanceof JsonNumber)
							|| !newPayload.getJsonNumber("geometryDetail").isIntegral()
							) {
							invalid += ",geometryDetail is not an Integer";
					}
					if(!(newPayload.get("title") instanceof JsonString)) {
						invalid += ",title is not a JsonString";
					}
					if(!(newPayload.get("name") instanceof JsonString)) {
						invalid += ",name is not a JsonString";
					}
					if(!(newPayload.get("policy") instanceof JsonString)) {
						invalid += ",policy is not a JsonString";
					}
					if(!(newPayload.get("type") instanceof JsonString)) {
						invalid += ",type is not a JsonString";
					}
					if(!(newPayload.get("description") instanceof JsonString)) {
						invalid += ",description is not a JsonString";
					}
					if(!(newPayload.get("groupMode") instanceof JsonString)) {
						invalid += ",groupMode is not a JsonString";
					} else 
					if(!newPayload.getString("groupMode").matches("betweenAllComponents|insideGroups|groupsAgainstGroups|groupsAgainstContext")) {
						invalid += ",groupMode doesn't match betweenAllComponents|insideGroups|groupsAgainstGroups|groupsAgainstContext";
					}
					if(!(newPayload.get("specStd") instanceof JsonString)) {
						invalid += ",specStd is not a JsonString";
					} else
					if(!newPayload.getString("specStd").matches("Clash|ClashContact|ClashContactClearance") && !newPayload.getString("specStd").isEmpty()) {
						invalid += ",specStd doesn't match Clash|ClashContact|ClashContactClearance|\"\"";
					}
					if(!(newPayload.get("specMCX") instanceof JsonString)) {
						invalid += ",specMCX is not a JsonString";
					} else {
						// The value is split on a literal pipe. For example,
						// "on|MCX_Ignore|MCX_Check_Contact" gives three parts: the first must be
						// on or off, and each later part one of the four MCX names. split drops
						// trailing empty parts, so "on|" becomes the single part "on" and passes.
						// An empty string gives one empty part and fails, and more than five parts
						// hit default.
						String[] onoff = newPayload.getString("specMCX").split("\\|");
						switch(onoff.length) {
							case 1 :
								if(!onoff[0].matches("off|on")) {
									invalid += ",specMCX doesn't match \"off||on\"+\"|\"+\"MCX_Ignore|MCX_Check_NoClash|MCX_Check_Contact|MCX_Check_Clearance\"";
								}
								break;
							case 2,3,4,5 :
								if(!onoff[0].matches("on|off")) {
									invalid += ",specMCX doesn't match \"off||on\"+\"|\"+\"MCX_Ignore|MCX_Check_NoClash|MCX_Check_Contact|MCX_Check_Clearance\"";
								} else {
									// The loop stops at the first bad part, so one bad specMCX
									// adds its message only once.
									for(int i=1; i < onoff.length ; i++) {
										if(!onoff[i].matches("MCX_Ignore|MCX_Check_NoClash|MCX_Check_Contact|MCX_Check_Clearance")) {
											invalid += ",specMCX doesn't match \"off||on\"+\"|\"+\"MCX_Ignore|MCX_Check_NoClash|MCX_Check_Contact|MCX_Check_Clearance\"";
											break;
										}
									}
								}
								break;
							default:
								invalid += ",specMCX doesn't match \"off||on\"+\"|\"+\"MCX_Ignore|MCX_Check_NoClash|MCX_Check_Contact|MCX_Check_Clearance\"";
								break;
						}
					}
					if(!(newPayload.get("specRule") instanceof JsonString)) {
						invalid += ",specRule is not a JsonString";
					} else {
						// specRule is "off", "on", or on/off followed by a pipe and a 32-character
						// id. For example, "on|" plus 32 uppercase letters or digits splits into
						// two parts and passes, while three parts go to default.
						String[] onoff = newPayload.getString("specRule").split("\\|");
						switch(onoff.length) {
							case 1 :
								if(!onoff[0].matches("off|on")) {
									invalid += ",specRule doesn't match \"off||on\" +\"|\" + \"ruleSetPid\"";
								}
								break;
							case 2 :
								if(!onoff[0].matches("on|off")) {
									invalid += ",specRule doesn't match \"off||on\" +\"|\" + \"ruleSetPid\"";
								} else 
								if(!onoff[1].matches("^[A-Z0-9]{32}$")) {
									invalid += ",specRule \"ruleSetPid\" isn't a physicalId";
								}
								break;
							default :
								invalid += ",specRule doesn't match \"off||on\" +\"|\" + \"ruleSetPid\"";
								break;
						}
					}
					// These checks compare references with the JsonValue.TRUE and JsonValue.FALSE
					// constants. A JSON string "true" or the number 1 is reported as not a
					// boolean.
					if((newPayload.get("appendInterRep") != JsonValue.TRUE)
						&& (newPayload.get("appendInterRep") != JsonValue.FALSE)) {
						invalid += ",appendInterRep is not a boolean";
					}
					if((newPayload.get("computeInterRep") != JsonValue.TRUE)
						&& (newPayload.get("computeInterRep") != JsonValue.FALSE)) {
						invalid += ",computeInterRep is not a boolean";
					}
					if((newPayload.get("clashQuantifier") != JsonValue.TRUE)
						&& (newPayload.get("clashQuantifier") != JsonValue.FALSE)) {
						invalid += ",clashQuantifier is not a boolean";
					}
					if((newPayload.get("clearQuantifier") != JsonValue.TRUE)
						&& (newPayload.get("clearQuantifier") != JsonValue.FALSE)) {
						invalid += ",clearQuantifier is not a boolean";
					}
					if((newPayload.get("volumeQuantifier") != JsonValue.TRUE)
						&& (newPayload.get("volumeQuantifier") != JsonValue.FALSE)) {
						invalid += ",volumeQuantifier is not a boolean";
					}
					if((newPayload.get("checkFasteners") != JsonValue.TRUE)
						&& (newPayload.get("checkFasteners") != JsonValue.FALSE)) {
						invalid += ",checkFasteners is not a boolean";
					}
					if((newPayload.get("checkFasteneds") != JsonValue.TRUE)
						&& (newPayload.get("checkFasteneds") != JsonValue.FALSE)) {
						invalid += ",checkFasteneds is not a boolean";
					}
					if((newPayload.get("electricalItfs") != JsonValue.TRUE)
						&& (newPayload.get("electricalItfs") != JsonValue.FALSE)) {
						invalid += ",electricalItfs is not a boolean";
					}
					if((newPayload.get("pathwayItfs") != JsonValue.TRUE)
						&& (newPayload.get("pathwayItfs") != JsonValue.FALSE)) {
						invalid += ",pathwayItfs is not a boolean";
					}
					if((newPayload.get("destroyOutOfScope") != JsonValue.TRUE)
						&& (newPayload.get("destroyOutOfScope") != JsonValue.FALSE)) {
						invalid += ",destroyOutOfScope is not a boolean";
					}
					if((newPayload.get("compare") != JsonValue.TRUE)
						&& (newPayload.get("compare") != JsonValue.FALSE)) {
						invalid += ",compare is not a boolean";
					}
					
					
					// context is not null here because nothing is missing. rootRefID must be
					// exactly 32 characters drawn from A-Z and 0-9, so lowercase letters or 31
					// characters fail.
					if(!(context.get("rootRefID") instanceof JsonString)) {
						invalid += ",rootRefID is not a JsonString";
					} else
					if(!context.getString("rootRefID").matches("^[A-Z0-9]{32}$")) {
						invalid += ",rootRefID isn't a physicalId";
					}
					if(!(context.get("filterID") instanceof JsonString)) {
						invalid += ",filterID is not a JsonString";
					} else
					if(!context.getString("filterID").matches("^[A-Z0-9]{32}$") && !context.getString("filterID").isEmpty()) {
						invalid += ",filterID isn't a physicalId nor \"\"";
					}
					
					// groups is null when it was defaulted, which ends the loop at once. The break
					// at the end stops after the first group that has errors, so at most one group
					// is reported.
					for(int i = 0; groups != null && i < groups.size() ; i++) {
						String newInvalid = "";
						objectIn = groups.getJsonObject(i);
						// When mode is not a string, the content of that group is not inspected at
						// all.
						if(!(objectIn.get("mode") instanceof JsonString)) {
							newInvalid += ",group" + i + " mode is not a JsonString";
						} else
						if(objectIn.get("content") instanceof JsonArray) {
							JsonArray content = objectIn.getJsonArray("content");
							if(content != null) {
								for(int j = 0; j < content.size(); j++) {
									if(!(content.get(j) instanceof JsonArray)) {
										newInvalid += ",group" + i + " occurrence" + j + " is not a JsonArray";
										// The first non-array occurrence ends the scan of this
										// group's content.
										break;
									}
									JsonArray occurrence = content.getJsonArray(j);
									if(occurrence != null) {
										for(int k = 0 ; k < occurrence.size() ; k++) {
											if(!(occurrence.get(k) instanceof JsonString)) {
												newInvalid += ",group" + i + " occurrence" + j + " element" + k + " is not a JsonString";
												// These breaks end only the current occurrence's
												// scan, so later occurrences in the same group are
												// still checked and can add their own fragment.
												break;
											} else
											if(!occurrence.getString(k).matches("^[A-Z0-9]{32}$")) {
												newInvalid += ",group" + i + " occurrence" + j + " element" + k + "is not a physicalId";
												break;
											}
										}
									}
								}
							}
							if(!objectIn.getString("mode").equals("occurrence")) {
								newInvalid += ",group" + i + " mode doesn't match occurrence";
							}
						} else
						if(objectIn.get("content") instanceof JsonString) {
							if(!objectIn.getString("content").matches("^[A-Z0-9]{32}$")) {
								newInvalid += ",group" + i + " element0is not a physicalId";
							}
							if(!objectIn.getString("mode").equals("filter")) {
								newInvalid += ",group" + i + " mode doesn't match filter";
							}
						}
						if(!newInvalid.isEmpty()) {
							invalid += newInvalid;
							break;
						}
					}
				}
				
				JsonObjectBuilder infosB = Json.createObjectBuilder();
				
				objectOut = null;
				// The simulation is created only when both missing and invalid are empty.
				if(missing.isEmpty() && invalid.isEmpty()) {

					String rootRefId = null;
					String filterId = null;

					// These keys were all required to be strings by the checks above, so getString
					// does not meet a wrong type here.
					String name = newPayload.getString("name");
					String title = newPayload.getString("title");
					String description = newPayload.getString("description");
					String type = newPayload.getString("type");
					
					if(context != null) {
						rootRefId = context.getString("rootRefID");
						filterId = context.getString("filterID");
					}
					
					JsonObjectBuilder simuContentB = Json.createObjectBuilder();
					// matches needs a whole-key match, so only the listed keys go into
					// simuContent. For example, a payload with title, name and specStd yields
					// specStd and the defaulted settings, while name, title, description, type,
					// policy and context are dropped.
					for(Map.Entry<String, JsonValue> entry : newPayload.entrySet()) {
						// only keep non static attributs (modifiable) 
						if(entry.getKey().matches("version|creationLevel|groupMode|appendInterRep|computeInterRep|specStd|specMCX|specRule|value_of_clearance|clashQuantifier|clearQuantifier|volumeQuantifier|checkFasteners|checkFasteneds|electricalItfs|pathwayItfs|clashGeometryStorage|contactGeometryStorage|clearanceGeometryStorage|clearanceAreaGeometryAccuracy|geometryDetail|destroyOutOfScope|compare|groups|content|mode")) {
							simuContentB.add(entry.getKey(), entry.getValue());
						}
					}
					JsonObject simuContent = simuContentB.build();

					
					
					JsonObject res1 = null;
					JsonObject res2 = null;

					// The user context wraps ctx. It is started before the interface is obtained
					// and stopped in finally even when a call throws.
					DMUUserContext uctx = new DMUUserContext(ctx);
					try {
	
						uctx.start();
						
						PLMIPIMAuthoring iPIM = PLMPIMServices.getPIMAuthoringItf(uctx);
		
						//
						// create the SimulationItfObject from specifications
						//
						String pid = null;
						// Creation uses type, the root reference, the filter, title, name and
						// description. The settings in simuContent are not part of this call.
						DMUResult res = iPIM.createInterferenceSimulation(type, rootRefId, filterId, title, name, description);
						res1 = res.getResponse();
					
						//
						// update the content of the created simulation
						//
						if(res.isOK()) {
							// The new object's id is read from the pId key of the creation
							// response. When that key is absent, pid stays null and is passed to
							// the update as it is.
							if(res1 != null) {
								if(res1.containsKey("pId")) {
									pid = res1.getString("pId");
								}
							}
							// The update runs only after the creation reports isOK, with the same
							// filterId. The filtered settings are added as a JSON string under
							// simuContent only when the update itself reports isOK.
							res = iPIM.updateItfSimulationContent(pid, filterId);
							if(res.isOK()) {
								// append Changes
								res.append("simuContent", simuContent.toString());
							}
							res2 = res.getResponse();
						}
					} finally {
						uctx.stop();	
					}
					
					//
					// create infos and answer objects
					//
					JsonObjectBuilder answerB = Json.createObjectBuilder();
					if(answerB != null && (null != res1 || null != res2)) {
						if(0 != res1.entrySet().size() || 0 != res2.entrySet().size()) {
							if(res1 != null) {
								// The creation response is copied first and the update response
								// second. The builder replaces names it already holds, so res2
								// wins on shared keys, and the merged object becomes output with
								// status OK.
								for(Map.Entry<String, JsonValue> entry : res1.entrySet()) {
									answerB.add(entry.getKey(), entry.getValue());
								}
							}
							if(res2 != null) {
								for(Map.Entry<String, JsonValue> entry : res2.entrySet()) {
									answerB.add(entry.getKey(), entry.getValue());
								}
							}
							objectOut = answerB.build();
							infosB.add("status", "OK");
						} else {
							// Both responses held no entries, so the call is reported as KO with a
							// fixed message and no output.
							infosB.add("status", "KO");							
							infosB.add("error", "no results from simulation create and update");							
						}
					} else {
						infosB.add("status", "KO");							
						infosB.add("error", "no results from simulation create and update");							
					}
					
				} else {
					// invalid only gains entries when missing is empty, so at most one of the two
					// error adds below runs and error holds a single message.
					infosB.add("status", "KO");
					// messages are already formatted
					if(!missing.isEmpty()) {
						infosB.add("error", "missing from payload " + missing + ".");
					}
					if(!invalid.isEmpty()) {
						infosB.add("error", "invalid values in payload " + invalid + ".");
					}
				}

				//
				// prepare answer
				//
				JsonObjectBuilder newObjectB = Json.createObjectBuilder();
				// The reply has the shape {"infos":{"status":...,"error":...},"output":{...}}, and
				// output is left out when objectOut is null. The HTTP status is 200 even for KO.
				newObjectB.add("infos", infosB.build());
				if(objectOut != null) {
					newObjectB.add("output", objectOut);
				}
				return Response.ok(newObjectB.build().toString()).build();
			}
		}

		// This reply is plain text, not the JSON envelope the other branch returns.
		return Response.ok("Framework.isLoggedIn     FALSE").build();
		
	}



	//
	//checkinStreamInfo Rest service
	//
	@POST
	@Path("/checkinStreamInfo")
	@Produces({ "application/json", "application/ds-json" })
	public Response checkinStreamInfo(@Context HttpServletRequest servletRequest) throws Exception {
		
			
		// A transactional context is requested, so the license check in getAuthenticatedContext
		// applies before the body is read.
		try (JsonReader jsonReader = Json.createReader(servletRequest.getInputStream()); matrix.db.Context clContext = this.getAuthenticatedContext(servletRequest, true)) {

			String repRefId = "";
			String simuContent = "";
			String receipt = "";
			
			DMUUserContext context = new DMUUserContext(clContext);

			DMUResult res = new DMUResult();
			
			JsonObject jinputObject = jsonReader.readObject();

			// Each of the three fields must be present and a JSON string. Any other case appends
			// an error to res, and the value stays the empty string.
			if(jinputObject.containsKey("repRefId") && jinputObject.get("repRefId") instanceof JsonString) {
				repRefId = jinputObject.getString("repRefId");
			} else {
				res.append("error", "repRefId missing from payload");
			}
			if(jinputObject.containsKey("receipt") && jinputObject.get("receipt") instanceof JsonString) {
				receipt = jinputObject.getString("receipt");
			} else {
				res.append("error", "receipt missing from payload");
			}
			if(jinputObject.containsKey("simuContent") && jinputObject.get("simuContent") instanceof JsonString) {
				simuContent = jinputObject.getString("simuContent");
			} else {
				res.append("error", "simuContent missing from payload");
			}
			
			
			DMUResult resBack;
			try {
	
				context.start();

				PLMIPIMAuthoring iPIM = PLMPIMServices.getPIMAuthoringItf(context);
				
				// The interface is called only when res reports isOK. Otherwise res itself,
				// carrying the errors, becomes the output. The user context is started and stopped
				// in both cases.
				resBack = res.isOK() ? iPIM.checkinStreamInfo(repRefId, receipt, simuContent) : res;
			} finally {
	
				context.stop();
			}
				
			JsonObjectBuilder infosB = Json.createObjectBuilder();
			// The status comes from the validation result res, not from resBack, which is placed
			// as the output.
			infosB.add("status", res.isOK() ? "OK" : "KO");
			
			JsonObjectBuilder jOutputObjectB = Json.createObjectBuilder();
			jOutputObjectB.add("infos", infosB.build());
			jOutputObjectB.add("output", resBack.getResponse());
			
			return Response.ok(jOutputObjectB.build().toString()).build(); 
			
		}
	}


	//
	//updateItfSimulationContent Rest service
	//
	@POST
	@Path("/updateItfSimulationContent")
	@Produces({ "application/json", "application/ds-json" })
	public Response updateItfSimulationContent(@Context HttpServletRequest servletRequest) throws Exception {
		
			
		// This endpoint validates like the creation endpoint, but it needs isrPid and
		// context.filterID instead of title, name and rootRefID. creationLevel gets no default
		// here.
		try (JsonReader jsonReader = Json.createReader(servletRequest.getInputStream()); matrix.db.Context clContext = this.getAuthenticatedContext(servletRequest, true)) {

			
			
			DMUUserContext context = new DMUUserContext(clContext);
	
			DMUResult res = null;

			String missing = "";
			String invalid = "";
			String defaulted = "";
	
			
			JsonObject objectIn = null;
			JsonObject objectOut = null;
			
			
			// Get quick inputs
			JsonObject payload = jsonReader.readObject();
			
			JsonObject payloadContext = null;
			
			JsonArray groups = null;

			// filters on payload content and add default values when required
			JsonObject newPayload = null;

			// isrPid is the only top-level key whose absence counts as missing; the other settings
			// get defaults.
			if(!payload.containsKey("isrPid")) {
				missing += ",isrPid";
			}

			JsonObjectBuilder newPayloadB = Json.createObjectBuilder();
			if(!payload.containsKey("version")) {
				defaulted += ",version";
				newPayloadB.add("version", (double) 1);
			}
			if(!payload.containsKey("groupMode")) {
				defaulted += ",groupMode";
				newPayloadB.add("groupMode", "betweenAllComponents");
			}
			if(!payload.containsKey("appendInterRep")) {
				defaulted += ",appendInterRep";
				newPayloadB.add("appendInterRep", false);
			}
			if(!payload.containsKey("computeInterRep")) {
				defaulted += ",computeInterRep";
				newPayloadB.add("computeInterRep", false);
			}
			if(!payload.containsKey("specStd")) {
				defaulted += ",specStd";
				newPayloadB.add("specStd", "ClashContact");
			}
			if(!payload.containsKey("specMCX")) {
				defaulted += ",specMCX";
				newPayloadB.add("specMCX", "off");
			}
			if(!payload.containsKey("specRule")) {
				defaulted += ",specRule";
				newPayloadB.add("specRule", "off");
			}
			if(!payload.containsKey("value_of_clearance")) {
				defaulted += ",value_of_clearance";
				newPayloadB.add("value_of_clearance", 0.01);
			}
			if(!payload.containsKey("clashQuantifier")) {
				defaulted += ",clashQuantifier";
				newPayloadB.add("clashQuantifier", false);
			}
			if(!payload.containsKey("clearQuantifier")) {
				defaulted += ",clearQuantifier";
				newPayloadB.add("clearQuantifier", false);
			}
			if(!payload.containsKey("volumeQuantifier")) {
				defaulted += ",volumeQuantifier";
				newPayloadB.add("volumeQuantifier", false);
			}
			if(!payload.containsKey("checkFasteners")) {
				defaulted += ",checkFasteners";
				newPayloadB.add("checkFasteners", false);
			}
			if(!payload.containsKey("checkFasteneds")) {
				defaulted += ",checkFasteneds";
				newPayloadB.add("checkFasteneds", false);
			}
			if(!payload.containsKey("electricalItfs")) {
				defaulted += ",electricalItfs";
				newPayloadB.add("electricalItfs", false);
			}
			if(!payload.containsKey("pathwayItfs")) {
				defaulted += ",pathwayItfs";
				newPayloadB.add("pathwayItfs", false);
			}
			if(!payload.containsKey("clashGeometryStorage")) {
				defaulted += ",clashGeometryStorage";
				newPayloadB.add("clashGeometryStorage", 0);
			}
			if(!payload.containsKey("contactGeometryStorage")) {
				defaulted += ",contactGeometryStorage";
				newPayloadB.add("contactGeometryStorage", 0);
			}
			if(!payload.containsKey("clearanceGeometryStorage")) {
				defaulted += ",clearanceGeometryStorage";
				newPayloadB.add("clearanceGeometryStorage", 0);
			}
			if(!payload.containsKey("clearanceAreaGeometryAccuracy")) {
				defaulted += ",clearanceAreaGeometryAccuracy";
				newPayloadB.add("clearanceAreaGeometryAccuracy", 0.01);
			}
			if(!payload.containsKey("geometryDetail")) {
				defaulted += ",geometryDetail";
				newPayloadB.add("geometryDetail", 1);
			}
			if(!payload.containsKey("destroyOutOfScope")) {
				defaulted += ",destroyOutOfScope";
				newPayloadB.add("destroyOutOfScope", false);
			}
			if(!payload.containsKey("compare")) {
				defaulted += ",compare";
				newPayloadB.add("compare", true);
			}
			// if missing, context will be null
			if(!(payload.get("context") instanceof JsonObject)) {
				missing += ",context";
			} else {
				payloadContext = payload.getJsonObject("context");
			}
			if(payloadContext != null && !payloadContext.containsKey("filterID")) {
				missing += ",filterID";
			}
			// if missing, groups is empty
			if(!(payload.get("groups") instanceof JsonArray)) {
				newPayloadB.add("groups", Json.createArrayBuilder());
			} else {
				groups = payload.getJsonArray("groups");
				for(int i = 0; i < groups.size() ; i++) {
					if(!(groups.get(i) instanceof JsonObject)) {
						missing += ",group" + i;
					} else {
						objectIn = groups.getJsonObject(i);
						if(objectIn != null) {
							if(!(objectIn.get("content") instanceof JsonArray)) {
								if(!(objectIn.get("content") instanceof JsonString)) {
									missing += ",group" + i + "Content";
								}
							}
							if(!objectIn.containsKey("mode")) {
								missing += ",group" + i + "Mode";
							}
						}
					}
				}
			}
			for(Map.Entry<String, JsonValue> entry : payload.entrySet()) {
				newPayloadB.add(entry.getKey(), entry.getValue());
			}
			// build new payload with defaulted values
			newPayload = newPayloadB.build();
			// check types and values
			if(missing.isEmpty()) {
				// These checks run only when nothing is missing, so payloadContext is an object
				// with a filterID key and every group is an object with content and mode.
				if(!(newPayload.get("version") instanceof JsonNumber)) {
					invalid += ",version is not a JsonNumber";
				}
				if(!(newPayload.get("value_of_clearance") instanceof JsonNumber)) {
					invalid += ",value_of_clearance is not a JsonNumber";
				}
				if(!(newPayload.get("clearanceAreaGeometryAccuracy") instanceof JsonNumber)) {
					invalid += ",clearanceAreaGeometryAccuracy is not a JsonNumber";
				}
				if(!(newPayload.get("clashGeometryStorage") instanceof JsonNumber)
					|| !newPayload.getJsonNumber("clashGeometryStorage").isIntegral()
					) {
					invalid += ",clashGeometryStorage is not an Integer";
				}
				if(!(newPayload.get("contactGeometryStorage") instanceof JsonNumber)
						|| !newPayload.getJsonNumber("contactGeometryStorage").isIntegral()
						) {
						invalid += ",contactGeometryStorage is not an Integer";
				}
				if(!(newPayload.get("clearanceGeometryStorage") instanceof JsonNumber)
						|| !newPayload.getJsonNumber("clearanceGeometryStorage").isIntegral()
						) {
						invalid += ",clearanceGeometryStorage is not an Integer";
				}
				if(!(newPayload.get("geometryDetail") instanceof JsonNumber)
						|| !newPayload.getJsonNumber("geometryDetail").isIntegral()
						) {
						invalid += ",geometryDetail is not an Integer";
				}
				// isrPid must be a string of exactly 32 characters drawn from A-Z and 0-9.
				if(!(newPayload.get("isrPid") instanceof JsonString)) {
					invalid += ",isrPid is not a JsonString";
				} else
				if(!newPayload.getString("isrPid").matches("^[A-Z0-9]{32}$")) {
					invalid += ",isrPid is not a physicalId";
				}
				if(!(newPayload.get("groupMode") instanceof JsonString)) {
					invalid += ",groupMode is not a JsonString";
				} else 
				if(!newPayload.getString("groupMode").matches("betweenAllComponents|insideGroups|groupsAgainstGroups|groupsAgainstContext")) {
					invalid += ",groupMode doesn't match betweenAllComponents|insideGroups|groupsAgainstGroups|groupsAgainstContext";
				}
				if(!(newPayload.get("specStd") instanceof JsonString)) {
					invalid += ",specStd is not a JsonString";
				} else
				if(!newPayload.getString("specStd").matches("Clash|ClashContact|ClashContactClearance") && !newPayload.getString("specStd").isEmpty()) {
					invalid += ",specStd doesn't match Clash|ClashContact|ClashContactClearance|\"\"";
				}
				if(!(newPayload.get("specMCX") instanceof JsonString)) {
					invalid += ",specMCX is not a JsonString";
				} else {
					String[] onoff = newPayload.getString("specMCX").split("\\|");
					switch(onoff.length) {
						case 1 :
							if(!onoff[0].matches("off|on")) {
								invalid += ",specMCX doesn't match \"off||on\"+\"|\"+\"MCX_Ignore|MCX_Check_NoClash|MCX_Check_Contact|MCX_Check_Clearance\"";
							}
							break;
						case 2,3,4,5 :
							if(!onoff[0].matches("on|off")) {
								invalid += ",specMCX doesn't match \"off||on\"+\"|\"+\"MCX_Ignore|MCX_Check_NoClash|MCX_Check_Contact|MCX_Check_Clearance\"";
							} else {
								for(int i=1; i < onoff.length ; i++) {
									if(!onoff[i].matches("MCX_Ignore|MCX_Check_NoClash|MCX_Check_Contact|MCX_Check_Clearance")) {
										invalid += ",specMCX doesn't match \"off||on\"+\"|\"+\"MCX_Ignore|MCX_Check_NoClash|MCX_Check_Contact|MCX_Check_Clearance\"";
										break;
									}
								}
							}
							break;
						default:
							invalid += ",specMCX doesn't match \"off||on\"+\"|\"+\"MCX_Ignore|MCX_Check_NoClash|MCX_Check_Contact|MCX_Check_Clearance\"";
							break;
					}
				}
				if(!(newPayload.get("specRule") instanceof JsonString)) {
					invalid += ",specRule is not a JsonString";
				} else {
					String[] onoff = newPayload.getString("specRule").split("\\|");
					switch(onoff.length) {
						case 1 :
							if(!onoff[0].matches("off|on")) {
								invalid += ",specRule doesn't match \"off||on\" +\"|\" + \"ruleSetPid\"";
							}
							break;
						case 2 :
							if(!onoff[0].matches("on|off")) {
								invalid += ",specRule doesn't match \"off||on\" +\"|\" + \"ruleSetPid\"";
							} else 
							if(!onoff[1].matches("^[A-Z0-9]{32}$")) {
								invalid += ",specRule \"ruleSetPid\" isn't a physicalId";
							}
							break;
						default :
							invalid += ",specRule doesn't match \"off||on\" +\"|\" + \"ruleSetPid\"";
							break;
					}
				}
				if((newPayload.get("appendInterRep") != JsonValue.TRUE)
					&& (newPayload.get("appendInterRep") != JsonValue.FALSE)) {
					invalid += ",appendInterRep is not a boolean";
				}
				if((newPayload.get("computeInterRep") != JsonValue.TRUE)
					&& (newPayload.get("computeInterRep") != JsonValue.FALSE)) {
					invalid += ",computeInterRep is not a boolean";
				}
				if((newPayload.get("clashQuantifier") != JsonValue.TRUE)
					&& (newPayload.get("clashQuantifier") != JsonValue.FALSE)) {
					invalid += ",clashQuantifier is not a boolean";
				}
				if((newPayload.get("clearQuantifier") != JsonValue.TRUE)
					&& (newPayload.get("clearQuantifier") != JsonValue.FALSE)) {
					invalid += ",clearQuantifier is not a boolean";
				}
				if((newPayload.get("volumeQuantifier") != JsonValue.TRUE)
					&& (newPayload.get("volumeQuantifier") != JsonValue.FALSE)) {
					invalid += ",volumeQuantifier is not a boolean";
				}
				if((newPayload.get("checkFasteners") != JsonValue.TRUE)
					&& (newPayload.get("checkFasteners") != JsonValue.FALSE)) {
					invalid += ",checkFasteners is not a boolean";
				}
				if((newPayload.get("checkFasteneds") != JsonValue.TRUE)
					&& (newPayload.get("checkFasteneds") != JsonValue.FALSE)) {
					invalid += ",checkFasteneds is not a boolean";
				}
				if((newPayload.get("electricalItfs") != JsonValue.TRUE)
					&& (newPayload.get("electricalItfs") != JsonValue.FALSE)) {
					invalid += ",electricalItfs is not a boolean";
				}
				if((newPayload.get("pathwayItfs") != JsonValue.TRUE)
					&& (newPayload.get("pathwayItfs") != JsonValue.FALSE)) {
					invalid += ",pathwayItfs is not a boolean";
				}
				if((newPayload.get("destroyOutOfScope") != JsonValue.TRUE)
					&& (newPayload.get("destroyOutOfScope") != JsonValue.FALSE)) {
					invalid += ",destroyOutOfScope is not a boolean";
				}
				if((newPayload.get("compare") != JsonValue.TRUE)
					&& (newPayload.get("compare") != JsonValue.FALSE)) {
					invalid += ",compare is not a boolean";
				} else
				if(!(payloadContext.get("filterID") instanceof JsonString)) {
					invalid += ",filterID is not a JsonString";
				} else
				if(!payloadContext.getString("filterID").matches("^[A-Z0-9]{32}$") && !payloadContext.getString("filterID").isEmpty()) {
					invalid += ",filterID isn't a physicalId nor \"\"";
				}

				// The group rules match the creation endpoint, and the loop stops after the first
				// group that reports errors.
				for(int i = 0; groups != null && i < groups.size() ; i++) {
					String newInvalid = "";
					objectIn = groups.getJsonObject(i);
					if(!(objectIn.get("mode") instanceof JsonString)) {
						newInvalid += ",group" + i + " mode is not a JsonString";
					} else
					if(objectIn.get("content") instanceof JsonArray) {
						JsonArray content = objectIn.getJsonArray("content");
						if(content != null) {
							for(int j = 0; j < content.size(); j++) {
								if(!(content.get(j) instanceof JsonArray)) {
									newInvalid += ",group" + i + " occurrence" + j + " is not a JsonArray";
									break;
								}
								JsonArray occurrence = content.getJsonArray(j);
								if(occurrence != null) {
									for(int k = 0 ; k < occurrence.size() ; k++) {
										if(!(occurrence.get(k) instanceof JsonString)) {
											newInvalid += ",group" + i + " occurrence" + j + " element" + k + " is not a JsonString";
											break;
										} else
										if(!occurrence.getString(k).matches("^[A-Z0-9]{32}$")) {
											newInvalid += ",group" + i + " occurrence" + j + " element" + k + "is not a physicalId";
											break;
										}
									}
								}
							}
						}
						if(!objectIn.getString("mode").equals("occurrence")) {
							newInvalid += ",group" + i + " mode doesn't match occurrence";
						}
					} else
					if(objectIn.get("content") instanceof JsonString) {
						if(!objectIn.getString("content").matches("^[A-Z0-9]{32}$")) {
							newInvalid += ",group" + i + " element0is not a physicalId";
						}
						if(!objectIn.getString("mode").equals("filter")) {
							newInvalid += ",group" + i + " mode doesn't match filter";
						}
					}
					if(!newInvalid.isEmpty()) {
						invalid += newInvalid;
						break;
					}
				}

				// check creationLevel if present
				if(newPayload.containsKey("creationLevel")) {
					if((newPayload.get("creationLevel") instanceof JsonNumber)
						&& newPayload.getJsonNumber("creationLevel").isIntegral()) {
						if(newPayload.getJsonNumber("creationLevel").intValue() < 42500) {
							invalid += ",creationLevel value is lower than the 425 level on which this attribut first appeared";
						}
					} else {
						invalid += ",creationLevel is not an integer";
					}
				}

			}
			
			JsonObjectBuilder infosB;
			
			objectOut = null;
			if(missing.isEmpty() && invalid.isEmpty()) {

				// Both reads match checked types: isrPid was required to be a string, and filterID
				// is only reached as a string when invalid is empty.
				String isrId = newPayload.getString("isrPid");
				String filterId = payloadContext.getString("filterID");
				
				JsonObjectBuilder simuContentB = Json.createObjectBuilder();
				for(Map.Entry<String, JsonValue> entry : newPayload.entrySet()) {
					// only keep modifiable attributs
					if(entry.getKey().matches("version|creationLevel|groupMode|appendInterRep|computeInterRep|specStd|specMCX|specRule|value_of_clearance|clashQuantifier|clearQuantifier|volumeQuantifier|checkFasteners|checkFasteneds|electricalItfs|pathwayItfs|clashGeometryStorage|contactGeometryStorage|clearanceGeometryStorage|clearanceAreaGeometryAccuracy|geometryDetail|destroyOutOfScope|compare|groups|content|mode")) {
						simuContentB.add(entry.getKey(), entry.getValue());
					}
				}
				// The settings are kept to the same whitelist as in creation and serialized to a
				// string before the update call.
				String simuContent = simuContentB.build().toString();

				try {
		
					context.start();
			
					PLMIPIMAuthoring iPIM = PLMPIMServices.getPIMAuthoringItf(context);

					// The update uses the given simulation id and filter. On isOK the settings
					// string is appended under simuContent, and the response becomes output.
					res = iPIM.updateItfSimulationContent(isrId, filterId);

					if(res.isOK()) {
						// append the simulation content
						res.append("simuContent", simuContent);
					}
					objectOut = res.getResponse();
				
				} finally {
		
					context.stop();
				}

			}	else {
				// On validation failure a fresh DMUResult carries the single error message.
				// invalid only grows when missing is empty.
				res = new DMUResult();
				// messages are already formatted
				if(!missing.isEmpty()) {
					res.append("error", "missing from payload " + missing + ".");
				}
				if(!invalid.isEmpty()) {
					res.append("error", "invalid values in payload " + invalid + ".");
				}
				objectOut = res.getResponse();
			}

			//
			// prepare answer
			//
			infosB = Json.createObjectBuilder();
			// The status reflects only the validation. A failed update with valid input still
			// reports OK, and its response is placed in output.
			infosB.add("status", missing.isEmpty() && invalid.isEmpty() ? "OK" : "KO");
			
			JsonObjectBuilder jOutputObjectB = Json.createObjectBuilder();
			jOutputObjectB.add("infos", infosB.build());
			jOutputObjectB.add("output", objectOut);
				
			return Response.ok(jOutputObjectB.build().toString()).build();
		}

	}
	

	//
	//getCheckoutInfos Rest service
	//
	@POST
	@Path("/getCheckoutInfos")
	@Produces({ "application/json", "application/ds-json" })
	public Response getCheckoutInfos(@Context HttpServletRequest servletRequest) throws Exception {
		
			
		// A non-transactional context is requested, so no license check runs. readArray throws
		// when the body is not a JSON array, and the exception leaves the method.
		try (JsonReader jsonReader = Json.createReader(servletRequest.getInputStream()); matrix.db.Context clContext = this.getAuthenticatedContext(servletRequest, false)) {
			
			DMUUserContext context = new DMUUserContext(clContext);
	
			JsonArray jinputArray = jsonReader.readArray();
			JsonObjectBuilder infosB = null;
			JsonArrayBuilder resultsB = Json.createArrayBuilder();

			// Each element gives one entry in result, in input order. A non-string element gets an
			// error object at its position instead of a call.
			for(int i=0 ; i<jinputArray.size() ; i++) {
				
				
				if(!(jinputArray.get(i) instanceof JsonString)) {
					resultsB.add(Json.createObjectBuilder().add("error", "Input is not an array of physicalids"));
				} else {
					try {
			
						// The user context is started and stopped once for each element rather
						// than once for the whole array.
						context.start();
			
						
						PLMIPIMAuthoring iSIMItf = PLMPIMServices.getPIMAuthoringItf(context);
						
						String pid = jinputArray.getString(i);
						DMUResult res = iSIMItf.getCheckoutInfo(pid);
						JsonObject obj = res.getResponse();
						JsonObjectBuilder oneResult = Json.createObjectBuilder();
						// When the response carries a string error, only that error is copied.
						// Otherwise every entry of the response is copied.
						if(obj.get("error") instanceof JsonString) {
							oneResult.add("error", obj.getString("error"));
							resultsB.add(oneResult.build());						
						} else {
							for(Map.Entry<String, JsonValue> entry : obj.entrySet()) {
								oneResult.add(entry.getKey(), entry.getValue());
							}
							resultsB.add(oneResult.build());						
						}

					} finally {
						context.stop();
					}
				}
			}

			infosB = Json.createObjectBuilder();
			// The status is always OK. Failures for single ids appear only as error objects inside
			// result.
			infosB.add("status", "OK");
			
			JsonObjectBuilder jOutputObjectB = Json.createObjectBuilder();
			jOutputObjectB.add("infos", infosB.build());
			jOutputObjectB.add("result", resultsB.build());
				
			return Response.ok(jOutputObjectB.build().toString()).build();
		}

	}

	

	//
	//readItfSimulationContent Rest service
	//
	@POST
	@Path("/readItfSimulationContent")
	@Produces({ "application/json", "application/ds-json" })
	public Response readItfSimulationContent(@Context HttpServletRequest servletRequest) throws Exception {
		
			
		// This works like getCheckoutInfos: it needs a non-transactional context and a JSON array
		// body of id strings.
		try (JsonReader jsonReader = Json.createReader(servletRequest.getInputStream()); matrix.db.Context clContext = this.getAuthenticatedContext(servletRequest, false)) {
			
			DMUUserContext context = new DMUUserContext(clContext);
	
			JsonArray jinputArray = jsonReader.readArray();
			JsonObjectBuilder infosB = null;
			JsonArrayBuilder resultsB = Json.createArrayBuilder();

			for(int i=0 ; i<jinputArray.size() ; i++) {
				
				
				if(!(jinputArray.get(i) instanceof JsonString)) {
					resultsB.add(Json.createObjectBuilder().add("error", "Input is not an array of physicalids"));
				} else {
					try {
			
						context.start();
			
						
						PLMIPIMAuthoring iSIMItf = PLMPIMServices.getPIMAuthoringItf(context);
						
						String pid = jinputArray.getString(i);
						DMUResult res = iSIMItf.readItfSimulationInfos(pid);
						JsonObject obj = res.getResponse();
						if(obj.get("error") instanceof JsonString) {
							JsonObjectBuilder oneResult = Json.createObjectBuilder();
							oneResult.add("error", obj.getString("error"));
							resultsB.add(oneResult.build());						
						} else {
							// nb counts the copied entries. A response with no entries adds
							// nothing, so result can be shorter than the input and positions
							// shift. For example, input [A,B] where A returns {} yields a single
							// result for B.
							int nb = 0;
							JsonObjectBuilder oneResult = Json.createObjectBuilder();
							for(Map.Entry<String, JsonValue> entry : obj.entrySet()) {
								nb ++;
								oneResult.add(entry.getKey(), entry.getValue());
							}
							if(nb > 0) {
								resultsB.add(oneResult.build());						
							}
						}

					} finally {
						context.stop();
					}
				}
			}

			// The status is always OK, even when some ids returned errors or no data.
			infosB = Json.createObjectBuilder();
			infosB.add("status", "OK");
			
			JsonObjectBuilder jOutputObjectB = Json.createObjectBuilder();
			jOutputObjectB.add("infos", infosB.build());
			jOutputObjectB.add("result", resultsB.build());
				
			return Response.ok(jOutputObjectB.build().toString()).build();
			
		}

	}
	

	//
	//generateName Rest service
	//
	@POST
	@Path("/generateName")
	@Produces({ "application/json", "application/ds-json" })
	public Response generateName(@Context HttpServletRequest servletRequest) throws Exception {
		
			
		// A transactional context is requested, so the license check runs before the body is read.
		try (JsonReader jsonReader = Json.createReader(servletRequest.getInputStream()); matrix.db.Context clContext = this.getAuthenticatedContext(servletRequest, true)) {
			
			DMUUserContext context = new DMUUserContext(clContext);
	
			JsonObject jinputObject = jsonReader.readObject();

			JsonObjectBuilder infosB = null;
			DMUResult res = new DMUResult();
			
			// type must be a JSON string. Otherwise the interface is not called and the result
			// holds only the error.
			if(!(jinputObject.get("type") instanceof JsonString)) {
				res.append("error", "type is not a JsonString");
			} else {
				try {
		
					context.start();
		
					
					PLMIPIMAuthoring iSIMItf = PLMPIMServices.getPIMAuthoringItf(context);
					
					res = iSIMItf.generateName(jinputObject.getString("type"));

				} finally {
					context.stop();
				}
			}

			infosB = Json.createObjectBuilder();
			// The status is OK even when type was rejected, so callers must look for error inside
			// result.
			infosB.add("status", "OK");
			
			JsonObjectBuilder jOutputObjectB = Json.createObjectBuilder();
			jOutputObjectB.add("infos", infosB.build());
			jOutputObjectB.add("result", res.getResponse());
				
			return Response.ok(jOutputObjectB.build().toString()).build();
			
		}

	}
	


	/**
	 * Adds a license gate on top of RestService for transactional requests. Read-only endpoints,
	 * which pass false, get the inherited context unchanged.
	 */
	@Override
	protected matrix.db.Context getAuthenticatedContext(HttpServletRequest servletRequest, boolean isTransactional) {
		matrix.db.Context ctx = super.getAuthenticatedContext(servletRequest, isTransactional);
		// The license loop runs only when the inherited call returned a context and the request is
		// transactional.
		if(ctx != null && isTransactional) {
			boolean knowOne = false;
			// Each toolset is tried in order, and the first one whose checkLicenseReserved does
			// not throw ends the loop. With the single entry in TPs, that one check decides the
			// result.
			for (String tp : TPs) {
				try {
					LicenseUtil.checkLicenseReserved(ctx, tp);
					knowOne = true;
					break;
				} catch (Exception e) {
					// this TP is not retained, try next toolset
					continue;
				}
			}
			if (knowOne == false) {
				// When no toolset passed, the request fails with HTTP 401 through a
				// WebApplicationException instead of returning a context.
				throw new WebApplicationException(Response.Status.UNAUTHORIZED);
			}
		} else {
			// A null context or a non-transactional request is returned as the inherited call
			// produced it, with no license check.
			return ctx;
		}
		return ctx;
	}		
}
