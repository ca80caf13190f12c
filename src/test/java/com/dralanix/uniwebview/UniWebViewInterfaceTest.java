/*
 * Drives the web view plugin through UniWebViewInterface's static calls, each keyed by a view
 * name, and checks the messages recorded in UnityPlayer.sent as "name.Event(argument)" strings.
 * open() creates a view with init and takes it out of the activity's content view. The tests then
 * use Robolectric shadows to fire client callbacks, dialog buttons, animation frames and intents
 * by hand. When the main looper is idled decides when posted work runs, so asserts made before and
 * after idling show what happens at once and what is deferred. A local HttpServer serves the
 * download test and is stopped in tearDown.
 */
package com.dralanix.uniwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.browser.customtabs.CustomTabsSessionToken;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import stubs.checkout.CheckoutBench;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The plugin driven the way the game engine drives it: through UniWebViewInterface's statics. */
@RunWith(RobolectricTestRunner.class)
public class UniWebViewInterfaceTest {
    private Activity activity;
    private HttpServer server;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // The list is shared by all tests, so it is emptied here; the fresh activity is made
        // current first so the plugin adds its views to it.
        UnityPlayer.sent.clear();
    }

    @After
    public void tearDown() {
        // Only the download test starts a server; the other tests leave the field null.
        if (server != null) {
            server.stop(0);
        }
    }

    private UniWebViewWebView open(String name) {
        // The view starts 320 wide, which animatedMoveAppliesTheFrameAtItsEnd reads back before
        // its animation runs.
        UniWebViewInterface.init(name, 0, 0, 320, 480);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // init adds a ContentLayout as the content view's last child, with the web view as its
        // first child; this lookup depends on that order and so must run right after init.
        ContentLayout layout = (ContentLayout) content.getChildAt(content.getChildCount() - 1);
        return (UniWebViewWebView) layout.getChildAt(0);
    }

    @Test
    public void loadSendsPageEventsToTheGame() {
        UniWebViewWebView webView = open("page");
        // The shadow runs a successful load's client callbacks for each later loadUrl.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        UniWebViewInterface.load("page", "http://127.0.0.1:1/index.html");
        // The shadow only runs the load's callbacks once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        String url = "http://127.0.0.1:1/index.html";
        // Progress 10 comes before PageStarted, and PageFinished only after progress 100.
        assertEquals("[page.PageProgressChanged(10), page.PageStarted(" + url + "), page.PageProgressChanged(40), "
                + "page.PageProgressChanged(80), page.PageProgressChanged(100), page.PageFinished(" + url + ")]",
                UnityPlayer.sent.toString());
    }

    @Test
    public void errorPageSendsTheErrorAndNoFinish() {
        UniWebViewWebView webView = open("broken");
        String url = "http://127.0.0.1:1/missing.html";
        UniWebViewInterface.load("broken", url);
        UniWebViewClient client = (UniWebViewClient) shadowOf(webView).getWebViewClient();
        // The client's callbacks are called directly, in the order a failed main-frame load
        // produces them; load itself sends nothing here.
        client.onPageStarted(webView, url, null);
        client.onReceivedError(webView, request(url, true), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -6;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_CONNECTION_REFUSED";
            }
        });
        // Once an error has been reported, finishing the page sends no PageFinished, which the
        // assert below checks.
        client.onPageFinished(webView, url);

        // The error goes out as JSON: an empty domain, the code as the string "-6", and the
        // failing URL under extra, with each slash escaped by a backslash, hence the replace.
        assertEquals("[broken.PageStarted(" + url + "), broken.PageErrorReceived({\"domain\":\"\",\"code\":\"-6\","
                + "\"message\":\"net::ERR_CONNECTION_REFUSED\",\"extra\":{\"failingURL\":\"" + url.replace("/", "\\/") + "\"}})]",
                UnityPlayer.sent.toString());
    }

    @Test
    public void settingsApplyToTheirView() {
        UniWebViewWebView webView = open("settings");
        // A second view shows that each setting reaches only the view it names.
        UniWebViewWebView other = open("other");
        // The plugin's cache mode 2 is mapped, not passed through: WebSettings' own value 2 is
        // LOAD_NO_CACHE, while the assert expects LOAD_CACHE_ELSE_NETWORK.
        UniWebViewInterface.setCacheMode("settings", 2);
        UniWebViewInterface.setDefaultFontSize("settings", 22);
        // The components run 0 to 1 with alpha last; 0.5 × 255 = 127.5 ends up as 0x7F, so the
        // conversion does not round up, giving 0xFFFF7F00.
        UniWebViewInterface.setBackgroundColor("settings", 1f, 0.5f, 0f, 1f);
        UniWebViewInterface.addUrlScheme("settings", "game");
        // Sets the cookie "visits=1" for that URL, which CookieManager returns below.
        UniWebViewInterface.setDomainPair("settings", "http://127.0.0.1:1/", "visits=1");

        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
        assertNotEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, other.getSettings().getCacheMode());
        assertEquals(22, webView.getSettings().getDefaultFontSize());
        assertEquals(0xFFFF7F00, shadowOf(webView).getBackgroundColor());
        assertEquals("visits=1", CookieManager.getInstance().getCookie("http://127.0.0.1:1/"));

        UniWebViewClient client = (UniWebViewClient) shadowOf(webView).getWebViewClient();
        // A URL with the registered "game" scheme is held back from the view and sent as
        // MessageReceived; an http URL is left to the view and sends nothing, so the list holds
        // one message.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("game://buy?item=1", true)));
        assertFalse(client.shouldOverrideUrlLoading(webView, request("http://127.0.0.1:1/next.html", true)));
        assertEquals(Collections.singletonList("settings.MessageReceived(game://buy?item=1)"), UnityPlayer.sent);
    }

    /** Runs the main looper's frames for a second: the view's animations run their course. */
    private static void runAnimations() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showAndHideRunTheirTransitionBeforeTheEvent() {
        View layout = (View) open("shown").getParent();
        assertEquals(View.INVISIBLE, layout.getVisibility());

        UniWebViewInterface.show("shown", true, 3, 0.3f, "in");
        // show makes the layout visible at once, but ShowTransitionFinished is sent only when the
        // animation ends.
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertTrue(UnityPlayer.sent.isEmpty());
        runAnimations();
        assertEquals(Collections.singletonList("shown.ShowTransitionFinished(in)"), UnityPlayer.sent);

        UniWebViewInterface.hide("shown", false, 2, 0.3f, "out");
        // hide keeps the layout visible until its transition ends; only then is it set INVISIBLE
        // and HideTransitionFinished sent.
        assertEquals(View.VISIBLE, layout.getVisibility());
        runAnimations();
        assertEquals("shown.HideTransitionFinished(out)", UnityPlayer.sent.get(1));
        assertEquals(View.INVISIBLE, layout.getVisibility());
    }

    @Test
    public void animatedMoveAppliesTheFrameAtItsEnd() {
        UniWebViewWebView webView = open("moving");
        // An instant show first, so the view is visible before it moves.
        UniWebViewInterface.show("moving", false, 0, 0f, "");
        UniWebViewInterface.animateTo("moving", 10, 20, 110, 220, 2f, 2f, 0.5f, 0.2f, "moved");
        // animateTo has changed nothing yet: the width is still init's 320, and only one earlier
        // message has been sent.
        assertEquals(320, webView.getLayoutParams().width);
        assertEquals(1, UnityPlayer.sent.size());

        runAnimations();
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // After the frames have run, the layout params hold left margin 20, top 40, width 200 and
        // height 400, and AnimateToFinished follows as the second message.
        assertEquals(List.of(20, 40, 200, 400), List.of(frame.leftMargin, frame.topMargin, frame.width, frame.height));
        assertEquals("moving.AnimateToFinished(moved)", UnityPlayer.sent.get(1));
    }

    @Test
    public void animationsCancelledBeforeTheirFirstFrameEndAtOnce() {
        View layout = (View) open("quick").getParent();
        UniWebViewInterface.show("quick", true, 0, 0.3f, "in");
        // No idling separates the three calls, so none has run a frame when the next starts; all
        // three events still arrive once each, in call order, and the layout ends invisible.
        UniWebViewInterface.animateTo("quick", 10, 20, 110, 220, 1f, 1f, 0.3f, 0f, "moved");
        UniWebViewInterface.hide("quick", false, 0, 0f, "out");
        runAnimations();
        assertEquals(List.of("quick.ShowTransitionFinished(in)", "quick.AnimateToFinished(moved)",
                "quick.HideTransitionFinished(out)"), UnityPlayer.sent);
        assertEquals(View.INVISIBLE, layout.getVisibility());
    }

    @Test
    public void spinnerShowsWhileAPageLoads() {
        UniWebViewWebView webView = open("spinner");
        UniWebViewClient client = (UniWebViewClient) shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "http://127.0.0.1:1/", null);
        // The spinner is off by default, so starting a page opens no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());

        UniWebViewInterface.setShowSpinnerWhileLoading("spinner", true);
        client.onPageStarted(webView, "http://127.0.0.1:1/", null);
        NonCancelableProgressDialog spinner = (NonCancelableProgressDialog) ShadowDialog.getLatestDialog();
        // A back press leaves the spinner showing; only onPageFinished dismisses it.
        spinner.onBackPressed();
        assertTrue(spinner.isShowing());
        client.onPageFinished(webView, "http://127.0.0.1:1/");
        assertFalse(spinner.isShowing());
    }

    @Test
    public void keyboardShrinksTheViewToTheVisibleFrame() {
        View layout = (View) open("keys").getParent();
        // Lets the first layout pass run, so the height changes below are measured against a view
        // that has already been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // The keyboard covers the foot of the window: the visible frame (the display here) is 200 px
        // shorter, and the view is cut to it; once the keyboard is gone it gets the window's height back.
        Display display = ShadowDisplay.getDefaultDisplay();
        int height = display.getHeight();
        shadowOf(display).setHeight(height - 200);
        // The new display height only takes effect on the next layout pass, hence requestLayout
        // and an idle before each height check.
        layout.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(height - 200, layout.getHeight());

        shadowOf(display).setHeight(height);
        layout.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(height, layout.getHeight());
    }

    @Test
    public void permissionDialogDeniesOnCancel() {
        UniWebViewWebView webView = open("camera");
        List<String> answers = new ArrayList<>();
        // The request opens a dialog instead of being answered at once; the answer comes from the
        // dialog's buttons.
        shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("http://127.0.0.1:1/"); }
            @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { answers.add("grant"); }
            @Override public void deny() { answers.add("deny"); }
        });
        // The negative button denies the request, and grant is never called; the list is checked
        // after idling, so an answer posted to the main looper is counted as well.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("deny"), answers);
    }

    @Test
    public void javaScriptResultGoesToTheGame() {
        UniWebViewWebView webView = open("js");
        UniWebViewInterface.evaluateJavaScript("js", "document.title");
        // The script reaches the view unchanged.
        assertEquals("document.title", shadowOf(webView).getLastEvaluatedJavascript());
        // The callback is fired by hand with the JSON-encoded value, which reaches the game
        // verbatim, quotes included.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Local page\"");
        assertEquals(Collections.singletonList("js.EvalJavaScriptFinished(\"Local page\")"), UnityPlayer.sent);
    }

    @Test
    public void jsPromptIsAnsweredWithTheTextTyped() {
        UniWebViewWebView webView = open("prompt");
        String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult done) {
                answer[0] = ((JsPromptResult) done).getStringResult();
            }
        });
        // Returning true means the plugin takes over the prompt and must complete the result
        // itself, which it does from the dialog.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "http://127.0.0.1:1/", "Your name?", "guest", result));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is the text field, prefilled with the prompt's default "guest".
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("guest", input.getText().toString());
        input.setText("Alex");
        // The positive button completes the result with the typed text, not the default.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alex", answer[0]);
    }

    @Test
    public void downloadSavesTheFileWhenAllowed() throws Exception {
        byte[] body = "report body".getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report.txt", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report.txt";
        UniWebViewWebView webView = open("files");

        // Downloads are off by default, so this first start sends nothing.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "text/plain", body.length);
        assertTrue(UnityPlayer.sent.isEmpty());

        UniWebViewInterface.setAllowFileDownload("files", true);
        // The saved file's name comes from the Content-Disposition header and is sent as
        // FileDownloadStarted at once.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "attachment; filename=\"report.txt\"", "text/plain", body.length);
        assertEquals("files.FileDownloadStarted(report.txt)", UnityPlayer.sent.get(0));
        // The file is fetched off the main thread: this loop polls up to 500 × 10 ms, about 5 s,
        // and idles the looper each time so the posted finish message is delivered.
        for (int i = 0; i < 500 && UnityPlayer.sent.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String finished = UnityPlayer.sent.get(1);
        assertTrue(finished, finished.startsWith("files.FileDownloadFinished("));
        // The finish message carries the saved path between its prefix and the closing
        // parenthesis.
        File saved = new File(finished.substring("files.FileDownloadFinished(".length(), finished.length() - 1));
        assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void authSessionOpensItsPageAndSendsTheRedirect() {
        UniWebViewInterface.authenticationInit("auth", "https://127.0.0.1:1/login", "mygame");
        UniWebViewInterface.authenticationStart("auth");
        // authenticationStart opens UniWebViewAuthenticationActivity instead of loading the page
        // in a web view.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UniWebViewAuthenticationActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<UniWebViewAuthenticationActivity> auth =
                Robolectric.buildActivity(UniWebViewAuthenticationActivity.class, started).setup();
        // That activity opens the login URL with an ACTION_VIEW intent.
        Intent tab = shadowOf(auth.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://127.0.0.1:1/login", tab.getDataString());

        // The redirect with the registered "mygame" scheme arrives as a new intent: the full URL
        // is sent as AuthFinished, the activity finishes, and PendingHandlers keeps no handler for
        // the session.
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://done?code=42")));
        assertEquals(Collections.singletonList("auth.AuthFinished(mygame://done?code=42)"), UnityPlayer.sent);
        assertTrue(auth.get().isFinishing());
        assertTrue(PendingHandlers.INSTANCE.getHandlers().isEmpty());
    }

    @Test
    public void safeBrowsingOpensACustomTabAndEndsWhenTheTabCloses() {
        // Installs a browser package, so the custom tab intent can target CheckoutBench.BROWSER.
        CheckoutBench.INSTANCE.installBrowser(activity.getApplication());
        UniWebViewInterface.safeBrowsingInit("browse", "https://127.0.0.1:1/help");
        UniWebViewInterface.safeBrowsingShow("browse");
        // The tab's intent is only found after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://127.0.0.1:1/help", tab.getDataString());
        assertEquals(CheckoutBench.BROWSER, tab.getPackage());

        // The browser reports its tab hidden (navigation event 6) on the session the tab carries.
        CustomTabsSessionToken.getSessionTokenFromIntent(tab).getCallback().onNavigationEvent(6, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the tab ends the session with SafeBrowsingFinished and an empty argument.
        assertEquals(Collections.singletonList("browse.SafeBrowsingFinished()"), UnityPlayer.sent);
    }

    /**
     * A minimal GET request with no headers and a user gesture that is not a redirect; only the
     * URL and the main-frame flag vary.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
