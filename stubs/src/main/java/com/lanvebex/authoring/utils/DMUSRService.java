// Stand-in for the platform's authoring layer (com.lanvebex.authoring): semantic relations, kept by the in-memory database.
// A relation's RoleSemantics is its semantics followed by its role.
package com.lanvebex.authoring.utils;

import matrix.db.Database;
import matrix.util.MatrixException;

public final class DMUSRService
{
    private DMUSRService() {}

    public static DMUResult createSR(String ownerPid, String targetPid, String role, String semantics, DMUUserContext context, String comment)
    {
        DMUResult result = new DMUResult();
        try {
            Database.get().addSemanticRelation(ownerPid, semantics + role, targetPid);
        } catch (MatrixException e) {
            result.append("error", e.getMessage());
        }
        return result;
    }

    public static DMUResult deleteSR(String ownerPid, String roleSemantics, DMUUserContext context)
    {
        DMUResult result = new DMUResult();
        try {
            Database.get().removeSemanticRelations(ownerPid, roleSemantics);
        } catch (MatrixException e) {
            result.append("error", e.getMessage());
        }
        return result;
    }
}
