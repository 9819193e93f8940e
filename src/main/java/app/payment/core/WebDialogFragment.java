package app.payment.core;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.payment.sdk.web.WebProcess;
import app.payment.ui.PaymentViewModel;

/** Shows the payment view model's current web process in a web view until it ends. */
public final class WebDialogFragment extends DialogFragment {
    private WebProcess process;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        process = new ViewModelProvider(requireActivity()).get(PaymentViewModel.class).webProcess;
        WebView webView = new WebView(requireContext());
        if (process == null) {
            // recreated after the process it belonged to was lost
            dismissAllowingStateLoss();
            return webView;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return finishAt(request.getUrl().toString());
            }
        });
        webView.loadUrl(process.url);
        return webView;
    }

    /** Ends the process when the page leads to one of its return addresses. */
    private boolean finishAt(String address) {
        WebProcess.Result result = process.resultFor(address);
        if (result == null) {
            return false;
        }
        process.finish(result);
        dismissAllowingStateLoss();
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (process != null) {
            process.finish(WebProcess.Result.CANCEL);
        }
    }
}
