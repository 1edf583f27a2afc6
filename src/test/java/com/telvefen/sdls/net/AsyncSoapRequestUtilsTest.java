/*
 * Calls AsyncSoapRequestUtils and checks what its callback receives and what reaches the server.
 * send wraps one request in a handler that stores either the reply or the FAILED marker, then
 * polls until one arrives. call turns key/value pairs into an ordered map for the three-argument
 * asyncSoapRequest used with the default stub servers. The other tests use the four-argument form,
 * with namespace, method and full URL, against a recording SoapServer or one already stopped.
 */
package com.telvefen.sdls.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.encrypt.AES;
import com.telvefen.sdls.TestApp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.SoapServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncSoapRequestUtilsTest {
    /**
     * Key shared with the recorder below. The recorder encrypts its reply with it, and onSuccess
     * gets plain JSON, so the client decrypts with the same key.
     */
    private static final String KEY = "AES_KEY_PLACEHOLDER";
    /**
     * A value that no JSON reply can equal, marking an onFailure call.
     */
    private static final String FAILED = "<onFailure>";

    /** Sends one request and returns what the callback got: the decrypted reply, or FAILED. */
    private static String send(Consumer<AsyncSoapRequestUtils> request) {
        // An AtomicReference because the callback may run on a thread other than the test's.
        AtomicReference<String> got = new AtomicReference<>();
        request.accept(new AsyncSoapRequestUtils(new SoapHandlerResponseInterface() {
            @Override
            public void onSuccess(String response) {
                got.set(response);
            }

            @Override
            public void onFailure() {
                got.set(FAILED);
            }
        }));
        // "no answer" is the failure message when neither callback ran before until gave up.
        assertTrue("no answer", TestApp.until(() -> got.get() != null));
        return got.get();
    }

    private static String call(String method, String service, String... params) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Reads params as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return send(r -> r.asyncSoapRequest(method, service, map));
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        TestApp.servers();
        JSONObject refused = new JSONObject(call("login", "UserService",
                "uname", "zhangwei", "password", "Wrong@2026", "parnt", "10", "androidnum", "dev1"));
        // A result of "1" means refused, and "0" means accepted.
        assertEquals("1", refused.getString("result"));

        JSONObject user = new JSONObject(call("login", "UserService",
                "uname", "zhangwei", "password", "Lawyer@2026", "parnt", "10", "androidnum", "dev1"));
        assertEquals("0", user.getString("result"));
        assertEquals("zhangwei", user.getString("username"));
        assertEquals("10", user.getString("parnt"));
        assertEquals("1", user.getString("status"));
    }

    @Test
    public void lawyerSearchFindsTwo() throws Exception {
        TestApp.servers();
        JSONObject found = new JSONObject(call("searchLawyer", "UserService",
                "lawname", "王", "pageNo", "0", "size", "10"));
        assertEquals("0", found.getString("result"));
        assertEquals(2, found.getInt("count"));
        JSONArray content = found.getJSONArray("content");
        assertEquals(2, content.length());
        assertEquals("王明", content.getJSONObject(0).getString("lawname"));
        assertEquals("王丽", content.getJSONObject(1).getString("lawname"));
    }

    /** What reaches the server: the encrypted auth header, login values encrypted, other values plain. */
    @Test
    public void sendsTheAuthHeaderAndEncryptsLoginValues() throws Exception {
        Map<String, String> header = new HashMap<>(), params = new HashMap<>();
        // Port 0 lets the server pick a free port. handle records the headers and replaces the
        // params on each request, so each assertion sees only the latest request.
        SoapServer recorder = new SoapServer(0) {
            @Override
            protected String handle(String path, String method, Map<String, String> p, Map<String, String> h)
                    throws Exception {
                header.putAll(h);
                params.clear();
                params.putAll(p);
                return AES.encryptToBase64("{\"method\":\"" + path + "." + method + "\"}", KEY);
            }
        }.start();
        try {
            // Routes the fake host name to the recorder's local port.
            SoapServer.mapHost("recorder.example", recorder.port());
            HashMap<String, String> map = new HashMap<>();
            map.put("uname", "zhangwei");
            map.put("password", "Lawyer@2026");
            String reply = send(r -> r.asyncSoapRequest("http://ws.vendor.example", "login",
                    "http://recorder.example/services/UserService", map));
            assertEquals("{\"method\":\"UserService.login\"}", reply);
            // The header's Username and Password values arrive AES-encrypted with KEY.
            assertEquals("admin", AES.decryptFromBase64(header.get("Username"), KEY));
            assertEquals("SOAP_PASSWORD_PLACEHOLDER", AES.decryptFromBase64(header.get("Password"), KEY));
            // For login, every param value is sent encrypted and decrypts back to the original.
            assertNotEquals("Lawyer@2026", params.get("password"));
            assertEquals("Lawyer@2026", AES.decryptFromBase64(params.get("password"), KEY));
            assertEquals("zhangwei", AES.decryptFromBase64(params.get("uname"), KEY));

            send(r -> r.asyncSoapRequest("http://ws.vendor.example", "searchLawyer",
                    "http://recorder.example/services/UserService", map));
            // The same map sent with method searchLawyer arrives in plain text, so encryption
            // depends on the method name.
            assertEquals("Lawyer@2026", params.get("password"));
        } finally {
            recorder.stop();
        }
    }

    @Test
    public void faultsAndDeadServersReachOnFailure() throws Exception {
        TestApp.servers();
        // the server answers a SOAP fault for a method it does not have
        assertEquals(FAILED, call("noSuchMethod", "UserService", "uid", "1"));

        // Started only to get a port; it is mapped and then stopped, so the request finds nothing
        // listening and the connection failure reaches onFailure.
        SoapServer down = new SoapServer(0) {
            @Override
            protected String handle(String path, String method, Map<String, String> p, Map<String, String> h) {
                return "";
            }
        }.start();
        SoapServer.mapHost("down.example", down.port());
        down.stop();
        HashMap<String, String> map = new HashMap<>();
        assertEquals(FAILED, send(r -> r.asyncSoapRequest("http://ws.vendor.example", "getUserInfo",
                "http://down.example/services/UserService", map)));
    }
}
