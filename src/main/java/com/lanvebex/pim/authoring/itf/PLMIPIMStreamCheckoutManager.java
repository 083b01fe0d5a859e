/*
 * Declares checkout queries on one stream, each keyed by stream id and returning a DMUResult.
 */
package com.lanvebex.pim.authoring.itf;

import com.lanvebex.authoring.utils.DMUResult;

public interface PLMIPIMStreamCheckoutManager {

  public DMUResult getCheckOutInfo(String streamId);
  public DMUResult isEditable(String streamId);
      
}
