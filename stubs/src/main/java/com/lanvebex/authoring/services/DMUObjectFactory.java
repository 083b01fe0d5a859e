// Stand-in for the platform's authoring layer (com.lanvebex.authoring): the object factory, which writes
// to the in-memory database. Types are checked against the stand-in type dictionary.
package com.lanvebex.authoring.services;

import com.lanvebex.authoring.itf.DMUIObjectFactory;
import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.Database;
import matrix.util.MatrixException;

public class DMUObjectFactory implements DMUIObjectFactory
{
    private static final String CONNECTION_OWNER = "VPLMrel/PLMConnection/V_Owner";
    private static final String V_NAME = "PLMEntity.V_Name";

    private final DMUUserContext _userContext;

    DMUObjectFactory(DMUUserContext userContext)
    {
        _userContext = userContext;
    }

    private static Map<String, String> values(AttributeList attributes)
    {
        Map<String, String> values = new LinkedHashMap<>();
        for (Attribute attribute : attributes) {
            values.put(attribute.getName(), attribute.getValue());
        }
        return values;
    }

    private void checkType(String type) throws MatrixException
    {
        if (KweInterfacesServices.getKweDictionary().findType(_userContext.get(), type) == null) {
            throw new MatrixException("Type '" + type + "' is not known");
        }
    }

    private String createObject(String type, String policy, Map<String, String> values, DMUResult result) throws MatrixException
    {
        checkType(type);
        String name = values.get(V_NAME) != null ? values.get(V_NAME) : newName(type);
        String pid = Database.get().createObject(type, name, _userContext.get().getUser(), policy, values);
        result.append("pId", pid);
        result.append("name", name);
        return pid;
    }

    private DMUResult createObject(String type, String policy, AttributeList attributes)
    {
        DMUResult result = new DMUResult();
        try {
            createObject(type, policy, values(attributes), result);
        } catch (MatrixException e) {
            result.append("error", e.getMessage());
        }
        return result;
    }

    private DMUResult connect(String type, IKweInstance parent, IKweInstance child, AttributeList attributes)
    {
        DMUResult result = new DMUResult();
        try {
            checkType(type);
            result.append("pId", Database.get().connect(type, parent.getPhysicalId(), child.getPhysicalId(), values(attributes)));
        } catch (MatrixException e) {
            result.append("error", e.getMessage());
        }
        return result;
    }

    private static String newName(String type)
    {
        String name;
        int counter = 0;
        do {
            name = String.format("%s-%08d", type, ++counter);
        } while (Database.get().isNameUsed(name));
        return name;
    }

    @Override
    public DMUResult createReferenceWithBL(String type, String policy, AttributeList attributes)
    {
        return createObject(type, policy, attributes);
    }

    @Override
    public DMUResult createRepresentationWithBL(String type, String policy, AttributeList attributes)
    {
        return createObject(type, policy, attributes);
    }

    @Override
    public DMUResult createInstanceWithBL(String type, IKweInstance parent, IKweInstance child, AttributeList attributes)
    {
        return connect(type, parent, child, attributes);
    }

    @Override
    public DMUResult createRepInstanceWithBL(String type, IKweInstance parent, IKweInstance child, AttributeList attributes)
    {
        return connect(type, parent, child, attributes);
    }

    @Override
    public DMUResult createConnectionWithBL(String type, String policy, AttributeList attributes, IKweInstance owner)
    {
        DMUResult result = new DMUResult();
        try {
            if (!Database.get().exists(owner.getPhysicalId())) {
                throw new MatrixException("Owner '" + owner.getPhysicalId() + "' does not exist");
            }
            String pid = createObject(type, policy, values(attributes), new DMUResult());
            Database.get().connect(CONNECTION_OWNER, owner.getPhysicalId(), pid, new LinkedHashMap<>());
            result.append("pId", pid);
        } catch (MatrixException e) {
            result.append("error", e.getMessage());
        }
        return result;
    }

    @Override
    public DMUResult generateName(String type)
    {
        DMUResult result = new DMUResult();
        result.append("name", newName(type));
        return result;
    }
}
