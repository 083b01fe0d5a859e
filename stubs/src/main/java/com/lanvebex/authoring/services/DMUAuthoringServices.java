// Stand-in for the platform's authoring layer (com.lanvebex.authoring): its entry points.
package com.lanvebex.authoring.services;

import com.lanvebex.authoring.itf.DMUIObjectFactory;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.knowledge_itfs.IKweInstance;

public final class DMUAuthoringServices
{
    private DMUAuthoringServices() {}

    public static DMUIObjectFactory getObjectFactory(DMUUserContext userContext)
    {
        return new DMUObjectFactory(userContext);
    }

    public static IKweInstance getLWCKweKernelObjectWrapper(String pid, DMUUserContext userContext)
    {
        return () -> pid;
    }

    public static DMUCheckinManager getCheckinManager(DMUUserContext userContext)
    {
        return new DMUCheckinManager();
    }
}
