package com.calrelor.im.droid.presentation.extensions.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrelor.im.droid.domian.rnsupport.IMDReactBridgeEvent;
import com.calrelor.im.droid.presentation.extensions.client.MiddlewareChromeClient;
import com.calrelor.im.droid.presentation.extensions.common.CommonWebChromeClient;
import com.calrelor.im.droid.presentation.extensions.common.FragmentKeyDown;
import com.calrelor.im.droid.presentation.extensions.common.UIController;
import com.calrelor.im.droid.presentation.helper.WebViewCacheManager;
import com.calrelor.im.droid.presentation.utilities.Constants;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;

/**
 * Shows the page under the "url" argument in an AgentWeb filling this fragment's view. The back
 * key first goes back in the page history; the host's lifecycle is passed on to the WebView. The
 * title bar shows the "title" argument, or else each page's title, and is hidden with "hiddenNav".
 * Pages call the app as window.android.H5BridgeAction(param); the React side's answer
 * (Constants.RNToH5Bridge) is run in the page as script.
 */
public class AgentWebFragment extends Fragment implements FragmentKeyDown {

    /** Argument key of the page to load; the hosts write the same literal. */
    private static final String URL_KEY = "url";

    /**
     * Told the URL of every page that finishes loading. Hosts may set it after getInstance, and
     * it is read at each page end, so null means nobody listens.
     */
    public LoadUrlListener loadUrlListener;

    private AgentWeb mAgentWeb;

    /** The host's "title" argument; when empty, page titles go to the title bar. */
    private String mTitle;

    /** Runs the "params" of each RNToH5Bridge broadcast (the bridge's H5BridgeAction) in the page. */
    private final BroadcastReceiver mRNToH5Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String script = intent.getStringExtra("params");
            if (mAgentWeb != null && !TextUtils.isEmpty(script)) {
                mAgentWeb.getWebCreator().getWebView().evaluateJavascript(script, null);
            }
        }
    };

    /** Reports each finished page to {@link #loadUrlListener}. */
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (loadUrlListener != null) {
                loadUrlListener.loadFinish(url);
            }
        }
    };

    /**
     * Keeps {@code bundle} itself as the arguments, so entries the caller puts into it before the
     * transaction runs are seen by the fragment.
     */
    public static AgentWebFragment getInstance(Bundle bundle) {
        AgentWebFragment fragment = new AgentWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No layout file: a plain FrameLayout is the parent AgentWeb puts its WebView into.
        FrameLayout root = new FrameLayout(requireContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        String url = arguments == null ? null : arguments.getString(URL_KEY);
        mTitle = arguments == null ? null : arguments.getString("title");
        // The page is loaded only after the cache policy is set. A null or empty url loads nothing.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((ViewGroup) view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new CommonWebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        if (TextUtils.isEmpty(mTitle) && getActivity() != null) {
                            getActivity().setTitle(title);
                        }
                    }
                })
                .setWebViewClient(mWebViewClient)
                .setAgentWebUIController(new UIController(requireActivity()))
                .useMiddlewareWebChrome(new MiddlewareChromeClient())
                .createAgentWeb()
                .ready()
                .go(null);
        WebViewCacheManager.applyCachePolicy(mAgentWeb.getWebCreator().getWebView().getSettings(),
                WebViewCacheManager.CachePolicy.DEFAULT, requireContext());
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new Object() {
            @JavascriptInterface
            public void H5BridgeAction(String param) {
                IMDReactBridgeEvent.H5BridgeAction(param);
            }
        });
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(mRNToH5Receiver, new IntentFilter(Constants.RNToH5Bridge));
        if (!TextUtils.isEmpty(mTitle)) {
            requireActivity().setTitle(mTitle);
        }
        if (arguments != null && arguments.getBoolean("hiddenNav") && requireActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) requireActivity()).getSupportActionBar().hide();
        }
        mAgentWeb.getUrlLoader().loadUrl(url);
    }

    /**
     * Uses the back key to go one page back in the WebView's history; true when it did, false for
     * any other key or when there is no earlier page.
     */
    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        return mAgentWeb != null && mAgentWeb.handleKeyEvent(keyCode, event);
    }

    /**
     * Called by the hosts after their own back handling: goes one page back unless the activity
     * is already finishing.
     */
    public void onBackPressed() {
        Activity activity = getActivity();
        if (mAgentWeb != null && activity != null && !activity.isFinishing()) {
            mAgentWeb.back();
        }
    }

    /**
     * Loads {@code url} as a new page in the history. May be called off the main thread; does
     * nothing once the fragment has left its activity.
     */
    public void pushUrl(String url) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (mAgentWeb != null) {
                mAgentWeb.getUrlLoader().loadUrl(url);
            }
        });
    }

    /**
     * Goes one page back in the history, or closes the hosting activity when there is no earlier
     * page. May be called off the main thread (the React bridge's navigationPop does).
     */
    public void pop() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (mAgentWeb == null || !mAgentWeb.back()) {
                activity.finish();
            }
        });
    }

    @Override
    public void onResume() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The WebView lives in this fragment's view, so it is destroyed with it.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mRNToH5Receiver);
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
            mAgentWeb = null;
        }
        super.onDestroyView();
    }

    /**
     * Hears about pages that finished loading.
     */
    public interface LoadUrlListener {
        void loadFinish(String url);
    }
}
