// Stand-in for the platform's authoring layer (com.lanvebex.authoring): the policy names used to create objects.
package com.lanvebex.authoring.utils;

public final class DMUConsts
{
    public static final String VPLM_SMB_Evaluation = "VPLM_SMB_Evaluation";
    public static final String VPLM_SMB_CX_Evaluation = "VPLM_SMB_CX_Evaluation";

    private DMUConsts() {}
}
