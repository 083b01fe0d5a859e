/*
 * Tests the interference-simulation authoring interface in-process, with no HTTP server. Each test
 * makes its own products, filters and simulations through PimTestData and calls one operation on
 * PLMIPIMAuthoring or on the checkout manager. It then checks the JSON answer, or reads the
 * simulation back with readItfSimulationInfos. The read and create helpers shorten the read-back
 * step and the create-then-check-in step. Objects are found only by the ids their creation
 * returned. UNKNOWN_PID is well formed but never created, so it drives the "does not exist" paths.
 */
package com.lanvebex.pim.authoring;

import static com.lanvebex.pim.authoring.PimTestData.CONTEXT;
import static com.lanvebex.pim.authoring.PimTestData.UNKNOWN_PID;
import static com.lanvebex.pim.authoring.PimTestData.USER;
import static com.lanvebex.pim.authoring.PimTestData.authoring;
import static com.lanvebex.pim.authoring.PimTestData.checkIn;
import static com.lanvebex.pim.authoring.PimTestData.filter;
import static com.lanvebex.pim.authoring.PimTestData.object;
import static com.lanvebex.pim.authoring.PimTestData.product;
import static com.lanvebex.pim.authoring.PimTestData.putFile;
import static com.lanvebex.pim.authoring.PimTestData.simulation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.pim.authoring.impl.PLMPIMConsts;
import com.lanvebex.pim.authoring.itf.PLMIPIMAuthoring;
import com.lanvebex.pim.authoring.services.PLMPIMServices;

import jakarta.json.JsonObject;

import org.junit.jupiter.api.Test;

/** The licensed jobs, run behind the licence check as the service joins them, and the rules they rest on. */
class PLMPIMAuthoringJobsTest
{
    /**
     * Gives only the JSON answer and drops the DMUResult's OK flag. A failed read therefore
     * carries an "error" key instead of "input" and "output", and the caller fails at its first
     * lookup of those members.
     */
    private static JsonObject read(String simulationPid)
    {
        return authoring().readItfSimulationInfos(simulationPid).getResponse();
    }

    /**
     * The isOK assertion comes before checkIn because checkIn reads "specID" and "pId" from the
     * answer. On failure the whole answer, with its "error", becomes the assertion message.
     */
    private static String create(String filterPid)
    {
        DMUResult created = simulation(product("Engine"), filterPid);
        assertTrue(created.isOK(), created.toString());
        return checkIn(created.getResponse());
    }

    /**
     * One created simulation is checked from both sides: the creation answer echoes the title and
     * name passed by PimTestData.simulation, and the read-back links the product, filter and spec
     * by physicalid.
     */
    @Test
    void createsASimulationThatReadsBackWithItsProductFilterAndSpec()
    {
        String productPid = product("Engine");
        String filterPid = filter("Front half");

        JsonObject created = simulation(productPid, filterPid).getResponse();
        // Check-in puts the scenario content on the spec. The HTTP test shows a spec without it
        // answering "Simulation has no specification data", so the isEditable check below depends
        // on this call.
        checkIn(created);

        // The id must be exactly 32 upper-case letters or digits, the same shape as UNKNOWN_PID.
        assertTrue(created.getString("pId").matches("^[A-Z0-9]{32}$"));
        assertEquals("Engine clash", created.getString("title"));
        assertEquals("ISR-ENGINE-01", created.getString("name"));
        JsonObject read = read(created.getString("pId"));
        JsonObject input = read.getJsonObject("input");
        assertEquals("SIMItfSimulation", input.getString("ds6w:type"));
        assertEquals("Engine clash", input.getString("ds6w:label"));
        assertEquals("first check", input.getString("ds6w:description"));
        assertEquals(USER, input.getString("owner"));
        JsonObject output = read.getJsonObject("output");
        assertEquals(productPid, output.getJsonObject("prd").getString("physicalid"));
        assertEquals("Engine", output.getJsonObject("prd").getString("ds6w:label"));
        assertEquals(filterPid, output.getJsonObject("filter").getString("physicalid"));
        assertEquals("Front half", output.getJsonObject("filter").getString("ds6w:label"));
        // The spec in the read-back must be the one the creation answer named as specID.
        assertEquals(created.getString("specID"), output.getJsonObject("spec").getString("physicalid"));
        assertTrue(output.getJsonObject("spec").getBoolean("isEditable"));
    }

    /**
     * The same update call both swaps and removes the filter. A filter id replaces it, and an
     * empty id removes it.
     */
    @Test
    void updatingTheContentReplacesThenRemovesTheFilter()
    {
        String simulationPid = create(filter("Front half"));
        String newFilterPid = filter("Back half");

        JsonObject changed = authoring().updateItfSimulationContent(simulationPid, newFilterPid).getResponse();

        JsonObject filter = changed.getJsonObject("filter");
        // The result text ends with the new filter's id. The answer also carries a "ticket" key,
        // which the unknown-simulation case below lacks.
        assertEquals("Filter changed to : " + newFilterPid, filter.getString("result"));
        assertEquals("Back half", filter.getString("ds6w:label"));
        assertTrue(changed.containsKey("ticket"));
        assertEquals(newFilterPid, read(simulationPid).getJsonObject("output").getJsonObject("filter").getString("physicalid"));

        // An empty string, not null, asks for removal. The result then names the filter that was
        // removed, not the new one.
        JsonObject removed = authoring().updateItfSimulationContent(simulationPid, "").getResponse();

        assertEquals("Removed filter : " + newFilterPid, removed.getJsonObject("filter").getString("result"));
        assertFalse(read(simulationPid).getJsonObject("output").containsKey("filter"));
    }

    @Test
    void updatingAnUnknownSimulationGivesNoCheckinTicket()
    {
        DMUResult updated = authoring().updateItfSimulationContent(UNKNOWN_PID, filter("Front half"));
        JsonObject answer = updated.getResponse();

        // The same message appears twice: as the DMUResult error and nested under "filter". So
        // isOK is false, and callers reading only the filter member still see it.
        assertEquals("input iSimPid object does not exist", updated.getErrorMessage());
        assertEquals("input iSimPid object does not exist", answer.getJsonObject("filter").getString("error"));
        assertFalse(answer.containsKey("ticket"));
    }

    @Test
    void checkingInTheScenarioContentMakesTheSpecEditable()
    {
        String specPid = simulation(product("Engine"), filter("Front half")).getResponse().getString("specID");

        // The content is passed as a JSON string, here with one groupMode setting. The helper
        // checkIn passes an empty object instead.
        DMUResult checkedIn = authoring().checkinStreamInfo(specPid, "receipt", "{\"groupMode\":\"insideGroups\"}");

        assertTrue(checkedIn.isOK(), checkedIn.toString());
        JsonObject editable = PLMPIMServices.getCheckoutManager(CONTEXT).isEditable(specPid).getResponse();
        assertTrue(editable.getBoolean("isEditable"));
        // After check-in the checkout manager reports the native file and format, not only the
        // flag.
        assertEquals("WebIsrScenarioContent.json", editable.getString("fileName"));
        assertEquals("json", editable.getString("fileFormat"));
        // This error names the parameter iRepRefId. The HTTP getCheckoutInfos error for the same
        // case says iRepRefPid.
        assertEquals("input iRepRefId object does not exist", authoring().checkinStreamInfo(UNKNOWN_PID, "receipt", "{}").getErrorMessage());
    }

    @Test
    void generatesANameForASimulation()
    {
        // Only a non-empty name is required. Its form is not checked.
        DMUResult generated = authoring().generateName("SIMItfSimulation");

        assertTrue(generated.isOK());
        assertFalse(generated.getResponse().getString("name").isEmpty());
    }

    @Test
    void settingTheRootFilterChecksItsInputs()
    {
        String filterPid = filter("Front half");
        String simulationPid = create(filterPid);
        PLMIPIMAuthoring pim = authoring();

        // Setting the filter the simulation already has is answered in "result", not as an error.
        assertEquals("Input filter is already set", pim.setRootFilterOnSimu(simulationPid, filterPid).getResponse().getString("result"));
        // Two null inputs give one error that lists each null input, joined by ", ".
        assertEquals("input iSimPid is null, input iRootFilterId is null", pim.setRootFilterOnSimu(null, null).getErrorMessage());
        assertEquals("input iSimPid object does not exist", pim.setRootFilterOnSimu(UNKNOWN_PID, filterPid).getErrorMessage());
    }

    /**
     * The filter's label depends on its type: a PLMWspPVS object is labelled by its
     * PLMEntity.PLM_ExternalID value.
     */
    @Test
    void theFilterIsLabelledByItsType()
    {
        String pvsPid = object("PLMWspPVS", "PLMEntity.PLM_ExternalID", "PVS-FRONT");
        JsonObject pvs = read(create(pvsPid)).getJsonObject("output").getJsonObject("filter");
        assertEquals("PVS-FRONT", pvs.getString("ds6w:label"));

        // Creating with a product as the filter still passes create's isOK assertion. The
        // unsupported type shows only on read-back, as an "error" inside the filter member.
        JsonObject other = read(create(product("Gearbox"))).getJsonObject("output").getJsonObject("filter");
        assertEquals("input iFilterPid type not supported", other.getString("error"));
    }

    @Test
    void theNativeStreamIsPreferredAndLegacyDataIsNotEditable()
    {
        String specPid = simulation(product("Engine"), filter("Front half")).getResponse().getString("specID");
        // putFile writes files straight through the checkin manager, bypassing authoring. A file
        // of the same name on that spec is replaced.
        putFile(specPid, "WebIsrScenarioContent.json", "json");
        putFile(specPid, "Scenario.WebFormat", "generic");

        // With both files on the spec, the answer reports Scenario.WebFormat in generic format and
        // marks it not editable.
        JsonObject both = PLMPIMServices.getCheckoutManager(CONTEXT).isEditable(specPid).getResponse();
        assertFalse(both.getBoolean("isEditable"));
        assertEquals("Scenario.WebFormat", both.getString("fileName"));
        assertEquals("generic", both.getString("fileFormat"));

        String legacyPid = simulation(product("Engine"), filter("Front half")).getResponse().getString("specID");
        putFile(legacyPid, "Scenario.cgr", "generic");

        JsonObject legacy = PLMPIMServices.getCheckoutManager(CONTEXT).isEditable(legacyPid).getResponse();
        assertFalse(legacy.getBoolean("isEditable"));
        // A spec holding only a .cgr file gives no fileName at all, just the error text.
        assertFalse(legacy.containsKey("fileName"));
        assertEquals("matrix.util.MatrixException: Simulation is legacy data and not web compatible", legacy.getString("error"));
    }

    @Test
    void creatingChecksTheProductAndFallsBackToTheSimulationType()
    {
        // An unknown product makes creation fail, here with a well-formed id.
        assertFalse(simulation(UNKNOWN_PID, filter("Front half")).isOK());

        // The type passed is VPMReference and the description is empty. The read-back below shows
        // the simulation still stored as SIMItfSimulation.
        String pid = checkIn(authoring().createInterferenceSimulation("VPMReference", product("Engine"), filter("Front half"), "Engine clash", "ISR-ENGINE-02", "").getResponse());

        assertEquals("SIMItfSimulation", read(pid).getJsonObject("input").getString("ds6w:type"));
    }

    @Test
    void theCreationLevelComesFromThePlatformRelease()
    {
        // This pins the value returned for the test user's session at 42500.
        assertEquals(42500, PLMPIMConsts.Version3DExplore(CONTEXT.get()));
    }
}
