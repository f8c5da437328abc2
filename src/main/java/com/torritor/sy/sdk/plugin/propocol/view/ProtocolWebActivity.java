/*
 * Full-screen web page for viewing a protocol document; skip starts it with the address in the
 * "url" extra, and the close button finishes it.
 */
package com.torritor.sy.sdk.plugin.propocol.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class ProtocolWebActivity extends Activity {


    public static void skip(Context context, String url) {
        Intent intent = new Intent(context, ProtocolWebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name at runtime, so they must exist in the app's
        // resources under exactly these names.
        setContentView(getResources().getIdentifier("iyw_lib_view_protocol_web", "layout", getPackageName()));
        WebView webView = findViewById(getResources().getIdentifier("yw_mi_web_view", "id", getPackageName()));
        ImageButton btn = findViewById(getResources().getIdentifier("mi_btn_close", "id", getPackageName()));

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.w("sy-ProtocolWebActivity","wxProtocolPrivate1: \n"+url);
                view.loadUrl(url);
                return true;
            }
        });

        // If the intent carries no extras, getExtras() returns null, and the resulting exception
        // closes the activity instead of showing an empty page.
        try {
            Intent intent = getIntent();
            String url = intent.getExtras().getString("url");
            Log.w("sy-ProtocolWebActivity","wxProtocolPrivate:\n"+url);
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        btn.setOnClickListener(v -> finish());
    }

}
