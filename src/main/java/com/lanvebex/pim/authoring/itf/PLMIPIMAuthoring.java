package com.lanvebex.pim.authoring.itf;

import com.lanvebex.authoring.utils.DMUResult;

public interface PLMIPIMAuthoring {

   	public DMUResult createInterferenceSimulation(String selected_product_id, String simulation_name, String simulation_group_id, String scene, String associated_cgr, String selected_cgr_choice );    	   
	public DMUResult updateItfSimulationContent(String itf_simu_id, String results);
	public DMUResult checkinStreamInfo(String itf_simu_id, String repr_ref_id, String results );
	public DMUResult setRootFilterOnSimu(String itf_simu_id, String filtering_action );
	public DMUResult getCheckoutInfo(String simulation_id);
	public DMUResult readItfSimulationInfos(String simulation_id);	
	public DMUResult generateName(String suffix );
		
}
