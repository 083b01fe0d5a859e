// Stand-in for the PLM platform's REST layer: a plug-in's application, whose classes are its services.
package com.lanvebex.platform.restServices;

import jakarta.ws.rs.core.Application;

import java.util.Set;

public abstract class ModelerBase extends Application
{
    public abstract Class<?>[] getServices();

    @Override
    public Set<Class<?>> getClasses()
    {
        return Set.of(getServices());
    }
}
