package com.lorleza.geek.ui.sdk.view;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lorleza.stubs.server.StubServer;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric's WebView runs no JavaScript: this plays the page's bridge calls (window.NAME.method("arg"))
 * on the object the activity added, as the page's script or a tapped onclick would.
 */
final class PageScript {
    /** The page the web view loaded last, fetched from the stand-in server. */
    static String page(WebView web) throws Exception {
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** Runs the bridge calls of the page's script elements. */
    static void runScripts(WebView web, String name) throws Exception {
        Matcher script = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL).matcher(page(web));
        while (script.find()) {
            run(web, name, script.group(1));
        }
    }

    /** Runs the onclick of the page's element whose text is label. */
    static void click(WebView web, String name, String label) throws Exception {
        Matcher element = Pattern.compile("onclick=\"([^\"]*)\">" + Pattern.quote(label) + "<").matcher(page(web));
        if (!element.find()) {
            throw new AssertionError("no " + label + " on the page");
        }
        run(web, name, element.group(1));
    }

    private static void run(WebView web, String name, String js) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface(name);
        Matcher call = Pattern.compile("window\\." + Pattern.quote(name) + "\\.(\\w+)\\((?:\"([^\"]*)\")?\\)").matcher(js);
        while (call.find()) {
            if (bridge == null) {
                throw new AssertionError("window." + name + " is undefined");
            }
            for (Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(call.group(1)) && method.isAnnotationPresent(JavascriptInterface.class)) {
                    if (call.group(2) == null) {
                        method.invoke(bridge);
                    } else {
                        method.invoke(bridge, call.group(2));
                    }
                }
            }
        }
    }

    /** The user follows a link: the client lets the web view load it, which records and reports it. */
    static boolean follow(WebView web, String url) {
        if (shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            return false;
        }
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url, false);
        return true;
    }
}
