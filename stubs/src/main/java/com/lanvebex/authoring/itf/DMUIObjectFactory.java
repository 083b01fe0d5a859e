// Stand-in for the platform's authoring layer (com.lanvebex.authoring): creates objects and links them.
package com.lanvebex.authoring.itf;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.knowledge_itfs.IKweInstance;

import matrix.db.AttributeList;

public interface DMUIObjectFactory
{
    DMUResult createReferenceWithBL(String type, String policy, AttributeList attributes);

    DMUResult createRepresentationWithBL(String type, String policy, AttributeList attributes);

    DMUResult createInstanceWithBL(String type, IKweInstance parent, IKweInstance child, AttributeList attributes);

    DMUResult createRepInstanceWithBL(String type, IKweInstance parent, IKweInstance child, AttributeList attributes);

    DMUResult createConnectionWithBL(String type, String policy, AttributeList attributes, IKweInstance owner);

    DMUResult generateName(String type);
}
