// Stand-in for the platform's file server checkin: tickets, and files put on representations of the in-memory database.
package com.lanvebex.authoring.services;

import com.lanvebex.authoring.utils.DMUResult;

import java.util.UUID;

import matrix.db.Database;
import matrix.util.MatrixException;

public class DMUCheckinManager
{
    private static final String STORE = "STORE";

    DMUCheckinManager() {}

    /** A fresh checkin ticket for a file of that type. */
    public DMUResult getCheckinTicket(String type)
    {
        DMUResult result = new DMUResult();
        result.append("ticket", type + ":" + UUID.randomUUID());
        return result;
    }

    /** Puts the file on the representation, replacing a file of the same name. */
    public DMUResult checkinStreamInfo(String repId, String receipt, String content, String unused, String fileName, String format, String externalName)
    {
        DMUResult result = new DMUResult();
        try {
            Database.get().putFile(repId, format, fileName, content, STORE);
        } catch (MatrixException e) {
            result.append("error", e.getMessage());
        }
        return result;
    }
}
