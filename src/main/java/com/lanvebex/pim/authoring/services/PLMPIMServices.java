/*
 * Static factory for the PIM authoring and stream checkout interfaces, binding each new
 * implementation to the caller's user context.
 */
package com.lanvebex.pim.authoring.services;

import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.pim.authoring.impl.PLMPIMAuthoring;
import com.lanvebex.pim.authoring.impl.PLMPIMStreamCheckoutManager;
import com.lanvebex.pim.authoring.itf.PLMIPIMAuthoring;
import com.lanvebex.pim.authoring.itf.PLMIPIMStreamCheckoutManager;

public class PLMPIMServices
{
  public static PLMIPIMAuthoring getPIMAuthoringItf(DMUUserContext user)
  {    
    // Builds a new instance on every call, so nothing is cached or shared between callers or
    // contexts.
    return new PLMPIMAuthoring(user);
  }  
    
  public static PLMIPIMStreamCheckoutManager getCheckoutManager(DMUUserContext user)
  {    
    return new PLMPIMStreamCheckoutManager(user);
  } 
      
}
