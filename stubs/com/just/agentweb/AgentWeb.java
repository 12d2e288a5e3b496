// Stand-in for AgentWeb (not served): puts a real android.webkit.WebView into a given parent,
// chains the app's chrome-client middlewares and clients, shows a progress bar, and hands JS alerts
// and links to other apps to the UI controller.
package com.just.agentweb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AgentWeb {
    private final Activity activity;
    private final FrameLayout container;
    private final WebView webView;
    private boolean destroyed;

    private AgentWeb(Activity activity, FrameLayout container, WebView webView) {
        this.activity = activity;
        this.container = container;
        this.webView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    /** Uses the fragment's activity, which must be attached. */
    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.requireActivity());
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    public IUrlLoader getUrlLoader() {
        return new IUrlLoader() {
            @Override
            public void loadUrl(String url) {
                if (!destroyed && url != null && !url.isEmpty()) webView.loadUrl(url);
            }

            @Override
            public void reload() {
                if (!destroyed) webView.reload();
            }
        };
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder() {
            @Override
            public JsInterfaceHolder addJavaObject(String name, Object object) {
                if (!destroyed && name != null && object != null) webView.addJavascriptInterface(object, name);
                return this;
            }
        };
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onResume() {
                if (!destroyed) webView.onResume();
            }

            @Override
            public void onPause() {
                if (!destroyed) webView.onPause();
            }

            @Override
            public void onDestroy() {
                if (destroyed) return;
                destroyed = true;
                webView.stopLoading();
                ViewGroup parent = (ViewGroup) container.getParent();
                if (parent != null) parent.removeView(container);
                container.removeAllViews();
                webView.destroy();
            }
        };
    }

    /** Goes one page back in the WebView's history; returns whether it could. */
    public boolean back() {
        if (!destroyed && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Handles KEYCODE_BACK as {@link #back()}; returns whether the key was used. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    void applyDefaultSettings() {
        if (destroyed) return;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
    }

    /** Collects the parts of an AgentWeb; every step returns the same builder. */
    public static final class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private int index = -1;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private Integer indicatorColor;
        private int indicatorHeightDp = 2;
        private android.webkit.WebChromeClient chromeClient;
        private android.webkit.WebViewClient webViewClient;
        private AgentWebUIControllerImplBase uiController;
        private final List<MiddlewareWebChromeBase> chromeMiddlewares = new ArrayList<>();

        AgentBuilder(Activity activity) {
            if (activity == null) throw new NullPointerException("activity");
            this.activity = activity;
        }

        /** The WebView goes at the end of {@code parent}; null params fill it. */
        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            return setAgentWebParent(parent, -1, lp);
        }

        /** The WebView goes at {@code index} of {@code parent} (-1: at the end). */
        public AgentBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams lp) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = lp;
            return this;
        }

        /** A thin progress bar at the top of the WebView, in the theme's color. */
        public AgentBuilder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        /** A progress bar of the given color and height in dp (the default height when not positive). */
        public AgentBuilder useDefaultIndicator(int color, int heightDp) {
            indicator = true;
            indicatorColor = color;
            if (heightDp > 0) indicatorHeightDp = heightDp;
            return this;
        }

        /** Called after the middlewares; may be a plain android.webkit.WebChromeClient. */
        public AgentBuilder setWebChromeClient(android.webkit.WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public AgentBuilder setWebViewClient(android.webkit.WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public AgentBuilder setAgentWebUIController(AgentWebUIControllerImplBase controller) {
            uiController = controller;
            return this;
        }

        /** Adds a middleware after those added before; the same one twice counts once. */
        public AgentBuilder useMiddlewareWebChrome(MiddlewareWebChromeBase middleware) {
            if (middleware != null && !containsSame(chromeMiddlewares, middleware)) chromeMiddlewares.add(middleware);
            return this;
        }

        /** Creates the WebView, puts it into the parent and wires the clients. */
        public PreAgentWeb createAgentWeb() {
            if (parent == null) throw new IllegalStateException("setAgentWebParent was not called");
            AgentWebUIControllerImplBase controller =
                    uiController != null ? uiController : new AgentWebUIControllerImplBase();
            controller.bindActivity(activity);

            WebView webView = new WebView(activity);
            FrameLayout container = new FrameLayout(activity);
            container.addView(webView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ProgressBar bar = null;
            if (indicator) {
                bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                bar.setVisibility(ProgressBar.GONE);
                if (indicatorColor != null) bar.setProgressTintList(ColorStateList.valueOf(indicatorColor));
                float density = activity.getResources().getDisplayMetrics().density;
                container.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        Math.max(1, Math.round(indicatorHeightDp * density)), Gravity.TOP));
            }
            parent.addView(container, index, layoutParams != null ? layoutParams
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Chrome chain: root -> middlewares in order -> the app's client.
            List<android.webkit.WebChromeClient> chain = new ArrayList<>(chromeMiddlewares);
            if (chromeClient != null && !containsSame(chain, chromeClient)) chain.add(chromeClient);
            for (int i = 0; i < chain.size(); i++) {
                if (chain.get(i) instanceof WebChromeClient) {
                    ((WebChromeClient) chain.get(i)).setNext(i + 1 < chain.size() ? chain.get(i + 1) : null);
                }
            }
            RootChromeClient rootChrome = new RootChromeClient(bar, controller);
            rootChrome.setNext(chain.isEmpty() ? null : chain.get(0));
            RootWebViewClient rootClient = new RootWebViewClient(activity, controller);
            rootClient.setNext(webViewClient);
            webView.setWebChromeClient(rootChrome);
            webView.setWebViewClient(rootClient);
            return new PreAgentWeb(new AgentWeb(activity, container, webView));
        }

        private static boolean containsSame(List<?> list, Object o) {
            for (Object item : list) {
                if (item == o) return true;
            }
            return false;
        }
    }

    /**
     * Set on the WebView: updates the indicator, then asks the chain; a JS alert nobody in the
     * chain handled goes to the UI controller.
     */
    private static final class RootChromeClient extends WebChromeClient {
        private final ProgressBar bar;
        private final AgentWebUIControllerImplBase controller;

        RootChromeClient(ProgressBar bar, AgentWebUIControllerImplBase controller) {
            this.bar = bar;
            this.controller = controller;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (bar != null) {
                bar.setProgress(newProgress);
                bar.setVisibility(newProgress >= 100 ? ProgressBar.GONE : ProgressBar.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (super.onJsAlert(view, url, message, result)) return true;
            controller.onJsAlert(view, url, message);
            result.confirm();
            return true;
        }
    }

    /**
     * Set on the WebView: asks the app's client first; a link to a non-web scheme it did not take
     * is offered to the apps that open it, and a main-page load error is shown as a message.
     */
    private static final class RootWebViewClient extends WebViewClient {
        private static final List<String> WEB_SCHEMES =
                Arrays.asList("http", "https", "file", "about", "data", "javascript", "blob", "content");
        private final Activity activity;
        private final AgentWebUIControllerImplBase controller;

        RootWebViewClient(Activity activity, AgentWebUIControllerImplBase controller) {
            this.activity = activity;
            this.controller = controller;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request)
                    || openInOtherApp(view, request.getUrl().toString());
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url) || openInOtherApp(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                controller.onShowMessage(String.valueOf(error.getDescription()), "onReceivedError");
            }
        }

        /** Returns false for web schemes; otherwise handles the link and returns true. */
        private boolean openInOtherApp(WebView view, String url) {
            String scheme = url == null ? null : Uri.parse(url).getScheme();
            if (scheme == null || WEB_SCHEMES.contains(scheme.toLowerCase())) return false;
            Intent intent;
            try {
                if ("intent".equalsIgnoreCase(scheme)) {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            } catch (URISyntaxException e) {
                controller.onShowMessage("Cannot open this link", "shouldOverrideUrlLoading");
                return true;
            }
            PackageManager pm = activity.getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
            if (apps == null || apps.isEmpty()) {
                controller.onShowMessage("No app can open this link", "shouldOverrideUrlLoading");
                return true;
            }
            String[] labels = new String[apps.size()];
            for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(apps.get(i).loadLabel(pm));
            controller.onSelectItemsPrompt(view, url, labels, msg -> {
                if (msg.what < 0 || msg.what >= apps.size()) return true;
                ActivityInfo info = apps.get(msg.what).activityInfo;
                start(activity, new Intent(intent).setClassName(info.packageName, info.name));
                return true;
            });
            return true;
        }

        private void start(Context context, Intent intent) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                controller.onShowMessage("No app can open this link", "shouldOverrideUrlLoading");
            }
        }
    }
}
