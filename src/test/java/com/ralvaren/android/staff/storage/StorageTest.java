/*
 * Checks the storage helpers against Robolectric SharedPreferences and a local MockWebServer. The
 * cookie stores are checked for persistence and for matching by host and path, then for carrying
 * cookies through the download helper. The domain and URL helpers, the web view's keyboard action
 * and the message history are also covered. Stores are reopened from the same preferences name to
 * show that values survive a new instance instead of living only in memory.
 */
package com.ralvaren.android.staff.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;

import com.ralvaren.android.staff.AppTestBase;
import com.ralvaren.android.staff.model.Message;
import com.ralvaren.android.staff.network.AliceWebView;
import com.ralvaren.android.staff.network.UrlUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Set;

import e.a.b;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

public class StorageTest extends AppTestBase {

    /**
     * Calls with the same name reach the same backing preferences, which is how reloading is
     * tested.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void cookieStoreMatchesHostAndPathAndPersists() {
        URI app = URI.create("https://auth.staffhub.example/app");
        PersistentCookieStore store = new PersistentCookieStore(prefs("test-cookies"));
        HttpCookie session = new HttpCookie("sid", "1");
        store.add(app, session);
        // A cookie with max age 0 is added too; the reloaded store must return only the session
        // cookie.
        store.add(app, expired());

        PersistentCookieStore reloaded = new PersistentCookieStore(prefs("test-cookies"));
        // Paths match by segment: /app covers /app/x but not /apps, and another host gets nothing.
        assertEquals(List.of(session), reloaded.get(URI.create("https://auth.staffhub.example/app/x")));
        assertTrue(reloaded.get(URI.create("https://auth.staffhub.example/apps")).isEmpty());
        assertTrue(reloaded.get(URI.create("https://other.example/app")).isEmpty());

        // Removal goes through the reloaded instance; removeAll through the first one must then
        // empty the preferences file completely.
        assertTrue(reloaded.remove(app, session));
        assertTrue(reloaded.get(app).isEmpty());
        store.add(app, session);
        assertTrue(store.removeAll());
        assertTrue(prefs("test-cookies").getAll().isEmpty());
    }

    private static HttpCookie expired() {
        HttpCookie cookie = new HttpCookie("old", "x");
        cookie.setMaxAge(0);
        return cookie;
    }

    @Test
    public void serializableCookieRoundTrip() {
        HttpCookie cookie = new HttpCookie("sid", "abc");
        cookie.setDomain(".staffhub.example");
        cookie.setPath("/mobile");
        // Encoding and then decoding must keep name, value, domain and path.
        HttpCookie back = new SerializableCookie().decodeCookie(new SerializableCookie().encodeCookie(cookie));
        assertEquals("sid=abc", back.getName() + "=" + back.getValue());
        assertEquals(".staffhub.example", back.getDomain());
        assertEquals("/mobile", back.getPath());
    }

    @Test
    public void appDownloadsSendTheCookiesTheServerSet() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Only the first response sets sid, on path /, so only the second request can carry
            // it.
            server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/").setBody("a"));
            server.enqueue(new MockResponse().setBody("b"));
            String base = "http://127.0.0.1:" + server.getPort() + "/";
            String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
            download(base + "login", dir, "first");
            download(base + "file.pdf", dir, "second");
            // Requests come back in arrival order: the login request went out before any cookie
            // was known.
            assertNull(server.takeRequest().getHeader("Cookie"));
            assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"));
        }
        // The cookie set by the server must end up persisted in the preferences named cookies.
        assertEquals(1, new PersistentCookieStore(prefs("cookies")).getCookies().size());
    }

    private static void download(String url, String dir, String name) throws InterruptedException {
        // The f_2 stub fetches on a background thread and posts the outcome to the main looper; a
        // failure becomes an AssertionError carrying the status or exception message.
        e.a.f_2.a(url, dir, name).a().G(new b() {
            public void a() {
            }

            public void b(e.a.a error) {
                throw new AssertionError(error.a());
            }
        });
        // Both enqueued bodies are non-empty, so waiting for content keeps the second download
        // from starting before the first is written.
        await(() -> new File(dir, name).length() > 0);
    }

    @Test
    public void domainStoreKeepsWhitelistedDomains() {
        DomainStore store = new DomainStore(prefs("domains"));
        store.addDomain("auth.staffhub.example");
        store.addDomain("evil.example");
        store.addDomain(null);
        // Only the subdomain of staffhub.example is kept, as an https URL; the other domain and
        // null leave nothing, even after reloading.
        assertEquals(Set.of("https://auth.staffhub.example"), new DomainStore(prefs("domains")).getUrls());
    }

    @Test
    public void urlAndFileNameRules() {
        // The host is cut to its last two labels, so app.example.com gives example.com; a URI
        // without a host, or null, gives null.
        assertEquals("example.com", UrlUtils.extractHost(Uri.parse("https://app.example.com/mobile")));
        assertEquals("example.com", UrlUtils.extractHost(Uri.parse("https://example.com")));
        assertNull(UrlUtils.extractHost(Uri.parse("mailto:staff")));
        assertNull(UrlUtils.extractHost(null));
        assertEquals("staffhub.example", UrlUtils.getLoginHost());

        // The query string is not part of the extension; no dot, or a dot at the end, gives null.
        assertEquals("pdf", FileExtensions.getFileExtension("https://a.example/b.pdf?x=1"));
        assertNull(FileExtensions.getFileExtension("no-dot"));
        assertNull(FileExtensions.getFileExtension("trailing."));
    }

    @Test
    public void webViewKeyboardOffersDone() {
        EditorInfo info = new EditorInfo();
        // The EditorInfo passed in must come back with a Done label and the Done action id.
        new AliceWebView(RuntimeEnvironment.getApplication(), null).onCreateInputConnection(info);
        assertEquals("Done", info.actionLabel);
        assertEquals(EditorInfo.IME_ACTION_DONE, info.actionId);
    }

    @Test
    public void messageHistoryKeepsOrderUntilCleared() {
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.addMessage(new Message("one", "09:00 AM", "u1"));
        prefs.addMessage(new Message("two", "09:01 AM", "u2"));
        List<Message> messages = prefs.getMessages();
        // Messages are read back in the order they were added.
        assertEquals("one two", messages.get(0).getText() + " " + messages.get(1).getText());
        prefs.clearMessages();
        assertTrue(prefs.getMessages().isEmpty());
    }
}
