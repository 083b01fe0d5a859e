package com.lanvebex.pim.authoring;

import com.lanvebex.authoring.services.DMUAuthoringServices;
import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.pim.authoring.itf.PLMIPIMAuthoring;
import com.lanvebex.pim.authoring.services.PLMPIMServices;

import jakarta.json.JsonObject;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.Context;

/** Products, filters and simulations made as a signed-in user, behind the licence check. */
final class PimTestData
{
    static final String USER = "alice";
    static final String UNKNOWN_PID = "0123456789ABCDEF0123456789ABCDEF";

    /**
     * Every helper acts in this one session as USER.
     */
    static final DMUUserContext CONTEXT = new DMUUserContext(new Context(USER));

    private PimTestData() {}

    static PLMIPIMAuthoring authoring()
    {
        // Gives a new authoring interface over the same Context on each call.
        return PLMPIMServices.getPIMAuthoringItf(new DMUUserContext(CONTEXT.get()));
    }

    /** An object made with the authoring factory, with one attribute. */
    static String object(String type, String attribute, String value)
    {
        AttributeList attributes = new AttributeList();
        attributes.add(new Attribute(new AttributeType(attribute), value));
        // A failed creation leaves no "pId", so getString throws and the test fails here.
        return DMUAuthoringServices.getObjectFactory(CONTEXT).createReferenceWithBL(type, "VPLM_Policy", attributes).getResponse().getString("pId");
    }

    static String product(String name)
    {
        return object("VPMReference", "PLMEntity.V_Name", name);
    }

    static String filter(String title)
    {
        return object("ENOStrRefinementSpecification", "Title", title);
    }

    static DMUResult simulation(String productPid, String filterPid)
    {
        // Every simulation gets the same title, name and description, which the tests assert.
        return authoring().createInterferenceSimulation("SIMItfSimulation", productPid, filterPid, "Engine clash", "ISR-ENGINE-01", "first check");
    }

    /** Checks in the scenario content of a new simulation, as the caller of the service does, and gives its id. */
    static String checkIn(JsonObject created)
    {
        authoring().checkinStreamInfo(created.getString("specID"), "receipt", "{}");
        return created.getString("pId");
    }

    static void putFile(String repPid, String fileName, String format)
    {
        // Writes the file directly with the name and format given, which the authoring checkin
        // used by checkIn does not take.
        DMUAuthoringServices.getCheckinManager(CONTEXT).checkinStreamInfo(repPid, "receipt", "{}", null, fileName, format, fileName);
    }
}
