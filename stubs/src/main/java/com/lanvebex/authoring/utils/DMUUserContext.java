// Stand-in for the platform's authoring layer (com.lanvebex.authoring): the user's session as the authoring layer uses it.
package com.lanvebex.authoring.utils;

import matrix.db.Context;

public class DMUUserContext
{
    private final Context _context;

    public DMUUserContext(Context context)
    {
        _context = context;
    }

    public Context get()
    {
        return _context;
    }

    public void start()
    {
        // the in-memory database applies each change as it is made: no transaction is opened
    }

    public void stop()
    {
        // nothing to commit: see start()
    }
}
