/*
 * Drives SocialLoginClient's sign-in flow against the AccountService stub. begin, given a provider
 * and a verifier, returns a sign-in URL. browser checks that URL and returns a URI whose fragment
 * carries the flow id. poll, called with the same verifier, returns null until the stub approves
 * the flow and then a username and token pair. A cancelled flow makes poll throw. The stub's
 * address travels through the velvitro.service property, which is cleared after each test.
 */
package com.midavik.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvitro.stub.AccountService;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SocialLoginClientTest {
    @AfterEach void clearService() {
        System.clearProperty("velvitro.service");
    }

    /**
     * getFragment omits the '#', and substring(5) drops the "flow=" prefix. For example, a
     * fragment "flow=abc" gives "abc".
     */
    private static String flow(String url) {
        return SocialLoginClient.browser(url).getFragment().substring(5);
    }

    @Test void approvedSignInHandsOverTheAccount() throws Exception {
        try (var service = new AccountService(0, List.of("google"), 120_000)) {
            System.setProperty("velvitro.service", "127.0.0.1:" + service.port());
            // This stub was built with only google enabled, so beginning a discord flow returns
            // null rather than a URL.
            assertNull(SocialLoginClient.begin("discord", SocialLoginClient.verifier()));
            String verifier = SocialLoginClient.verifier();
            String flow = flow(SocialLoginClient.begin("google", verifier));
            // Before the stub approves the flow, poll returns null, meaning the sign-in is still
            // pending.
            assertNull(SocialLoginClient.poll(flow, verifier));
            service.approve("dave", flow);
            String[] login = SocialLoginClient.poll(flow, verifier);
            assertEquals("dave", login[0]);
            // The token must be sso_ followed by exactly 16 characters from the URL-safe base64
            // alphabet.
            assertTrue(login[1].matches("sso_[A-Za-z0-9_-]{16}"));
        }
    }

    @Test void cancelledFlowEnds() throws Exception {
        try (var service = new AccountService(0, List.of("google", "discord"), 120_000)) {
            System.setProperty("velvitro.service", "127.0.0.1:" + service.port());
            String verifier = SocialLoginClient.verifier();
            String cancelled = flow(SocialLoginClient.begin("discord", verifier));
            SocialLoginClient.cancel(cancelled, verifier);
            // After cancel, polling the same flow with the same verifier ends in an IOException
            // rather than another null.
            var error = assertThrows(IOException.class, () -> SocialLoginClient.poll(cancelled, verifier));
            assertEquals("Sign-in expired", error.getMessage());
        }
    }

    @Test void browserOnlyOpensTheSignInPage() {
        // A fragment of "flow=" followed by 43 characters is the shape that browser accepts; the
        // last rejected URL shortens it.
        String flow = "#flow=" + "a".repeat(43);
        // Each rejected URL differs from the accepted one in a single way: plain http, a host that
        // only begins with the expected name, an explicit non-default port, an added query string,
        // or a flow id that is too short.
        for (String url : new String[] {"http://www.velvitro.online/auth/" + flow,
                "https://www.velvitro.online.evil.example/auth/" + flow, "https://www.velvitro.online:444/auth/" + flow,
                "https://www.velvitro.online/auth/?next=x" + flow, "https://www.velvitro.online/auth/#flow=short"}) {
            assertThrows(SecurityException.class, () -> SocialLoginClient.browser(url), url);
        }
        // The accepted URL comes back unchanged as a URI.
        assertEquals(URI.create("https://www.velvitro.online/auth/" + flow),
                SocialLoginClient.browser("https://www.velvitro.online/auth/" + flow));
    }
}
