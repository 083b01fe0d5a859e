/*
 * Serves the REST endpoints from an embedded Jetty server, started once for the class on a free
 * port, and posts JSON to them with java.net.http. Test data is still made in-process through
 * PimTestData, so only the call under test goes over HTTP. The results helper requires status 200
 * and "OK" under infos.status, then returns the "result" array. The index of each entry is what
 * the tests assert against.
 */
package com.lanvebex.pim.authoring;

import static com.lanvebex.pim.authoring.PimTestData.UNKNOWN_PID;
import static com.lanvebex.pim.authoring.PimTestData.USER;
import static com.lanvebex.pim.authoring.PimTestData.authoring;
import static com.lanvebex.pim.authoring.PimTestData.checkIn;
import static com.lanvebex.pim.authoring.PimTestData.filter;
import static com.lanvebex.pim.authoring.PimTestData.product;
import static com.lanvebex.pim.authoring.PimTestData.simulation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.platform.PlatformHost;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The endpoints over HTTP on the host stand-in, with the data made in-process behind the licence check. */
class PLMPIMAuthoringServiceHttpTest
{
    /**
     * Both fields are set once in startHost before any test and shared by all of them. server is
     * stopped in stopHost.
     */
    private static Server server;
    private static String base;

    @BeforeAll
    static void startHost() throws Exception
    {
        server = PlatformHost.start(0);
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/resources/pimauthoring/service/";
    }

    @AfterAll
    static void stopHost() throws Exception
    {
        server.stop();
    }

    /**
     * Each call builds a new HttpClient and always sends a JSON POST. signedIn decides whether any
     * credentials go with it.
     */
    private static HttpResponse<String> post(String endpoint, String body, boolean signedIn) throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + endpoint))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body));
        if (signedIn) {
            // Basic credentials are "user:password" in Base64. The password is empty here, so only
            // USER followed by a colon is encoded.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((USER + ":").getBytes(StandardCharsets.UTF_8)));
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static JsonArray results(String endpoint, String body) throws Exception
    {
        HttpResponse<String> response = post(endpoint, body, true);
        // The response body is the failure message, so a refused or failing endpoint shows its own
        // text.
        assertEquals(200, response.statusCode(), response.body());
        JsonObject answer = Json.createReader(new StringReader(response.body())).readObject();
        assertEquals("OK", answer.getJsonObject("infos").getString("status"));
        return answer.getJsonArray("result");
    }

    /**
     * Four mixed inputs each get an entry at the same index: a checked-in spec, the JSON number
     * 12, an unknown id and a spec that was never checked in.
     */
    @Test
    void getCheckoutInfosAnswersEachInput() throws Exception
    {
        String specPid = simulation(product("Engine"), filter("Front half")).getResponse().getString("specID");
        // Only the first spec is checked in, so emptySpecPid stays without a file and yields the
        // "no specification data" error at index 3.
        authoring().checkinStreamInfo(specPid, "receipt", "{}");
        String emptySpecPid = simulation(product("Engine"), filter("Front half")).getResponse().getString("specID");

        JsonArray results = results("getCheckoutInfos", "[\"" + specPid + "\", 12, \"" + UNKNOWN_PID + "\", \"" + emptySpecPid + "\"]");

        assertEquals(specPid, results.getJsonObject(0).getString("specID"));
        assertEquals("json", results.getJsonObject(0).getString("format"));
        assertEquals("WebIsrScenarioContent.json", results.getJsonObject(0).getString("fileName"));
        assertEquals("Input is not an array of physicalids", results.getJsonObject(1).getString("error"));
        assertEquals("input iRepRefPid object does not exist", results.getJsonObject(2).getString("error"));
        assertEquals("matrix.util.MatrixException: Simulation has no specification data", results.getJsonObject(3).getString("error"));
    }

    /**
     * Unknown ids are left out of the answer rather than given an error entry, so two inputs give
     * one result.
     */
    @Test
    void readItfSimulationContentAnswersTheSimulationsThatExist() throws Exception
    {
        String simulationPid = checkIn(simulation(product("Engine"), filter("Front half")).getResponse());

        JsonArray results = results("readItfSimulationContent", "[\"" + simulationPid + "\", \"" + UNKNOWN_PID + "\"]");

        assertEquals(1, results.size());
        JsonObject read = results.getJsonObject(0);
        assertEquals(simulationPid, read.getJsonObject("input").getString("physicalid"));
        JsonObject output = read.getJsonObject("output");
        assertEquals("Engine", output.getJsonObject("prd").getString("ds6w:label"));
        assertEquals("Front half", output.getJsonObject("filter").getString("ds6w:label"));
        // The read-back says only that the spec carries an isEditable key. Its value is not
        // checked here.
        assertTrue(output.getJsonObject("spec").containsKey("isEditable"));
    }

    /**
     * LicenseUtil.checkLicenseReserved always throws. Here the two licensed endpoints answer 401
     * even when signed in.
     */
    @Test
    void theLicensedEndpointsAreRefused() throws Exception
    {
        String payload = "{\"title\":\"Engine clash\",\"name\":\"ISR-ENGINE-01\",\"context\":{\"rootRefID\":\"" + UNKNOWN_PID + "\",\"filterID\":\"\"}}";

        assertEquals(401, post("createInterferenceSimulation", payload, true).statusCode());
        assertEquals(401, post("generateName", "{\"type\":\"SIMItfSimulation\"}", true).statusCode());
        HttpResponse<String> notSignedIn = post("createInterferenceSimulation", payload, false);
        // Without an Authorization header the body is exactly this text, spacing included.
        assertEquals("Framework.isLoggedIn     FALSE", notSignedIn.body());
    }
}
