/*
 * Publishes PLMPIMAuthoringService as the only REST service under the /resources/pimauthoring
 * application path, through ModelerBase's getServices hook.
 */
package com.lanvebex.pim.authoring.services;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/pimauthoring")
public class PLMPIMAuthoringServiceModeler extends ModelerBase
{
	public PLMPIMAuthoringServiceModeler() {}
		  
	@Override
	public Class<?>[] getServices()
	{
	      return new Class<?>[] { PLMPIMAuthoringService.class };
	}
	
}
