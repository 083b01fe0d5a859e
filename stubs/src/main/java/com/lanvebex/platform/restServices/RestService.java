// Stand-in for the PLM platform's REST layer: the base of a service, which gives the signed-in user's database Context.
package com.lanvebex.platform.restServices;

import com.matrixone.servlet.Framework;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import matrix.db.Context;

public abstract class RestService
{
    protected Context getAuthenticatedContext(HttpServletRequest servletRequest, boolean isTransactional)
    {
        if (!Framework.isLoggedIn(servletRequest)) {
            throw new WebApplicationException(Response.Status.UNAUTHORIZED);
        }
        return Framework.getContext(servletRequest.getSession(false), "Rest:" + getClass().getSimpleName());
    }
}
