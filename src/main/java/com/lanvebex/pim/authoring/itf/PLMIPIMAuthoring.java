/*
 * Declares the interference-simulation authoring operations. Each takes string ids and returns a
 * DMUResult, and callers get an implementation from PLMPIMServices.getPIMAuthoringItf for one user
 * context.
 */
package com.lanvebex.pim.authoring.itf;

import com.lanvebex.authoring.utils.DMUResult;

public interface PLMIPIMAuthoring {

   	/**
   	 * Takes the simulation type, the ids of the simulated product root and root filter, and the
   	 * new reference's name, external ID and description.
   	 */
   	public DMUResult createInterferenceSimulation(String iType, String iSimulatedProductRootId, String iRootFilterId, String iRefName, String iRefExternalID, String iRefDescription );    	   
	public DMUResult updateItfSimulationContent(String iSimuPid, String inRootFilterId);
	public DMUResult checkinStreamInfo(String iRepRefId, String iReceipt, String iSimuContent );
	public DMUResult setRootFilterOnSimu(String iSimPid, String iRootFilterId );
	public DMUResult getCheckoutInfo(String iRepRefPid);
	public DMUResult readItfSimulationInfos(String iSimPid);	
	public DMUResult generateName(String inType );
		
}
