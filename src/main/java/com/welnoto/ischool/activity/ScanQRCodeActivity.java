/*
 * Asks for the camera permission as soon as the screen starts, then opens the capture screen for a
 * scan; on denial a warning dialog is shown and its OK closes this activity. onActivityResult
 * takes the scanned text from the "result" extra and passes it to SchemeParserManager with a title
 * extra. An http or https link whose host is in neither the deployment domain nor the second fixed
 * domain is rewritten to a server address that carries the scanned text as the qrstr parameter.
 * The activity finishes after every result it receives.
 */
package com.welnoto.ischool.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.dtr.zxing.activity.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.ischool.R;
import com.welnoto.ischool.scheme.SchemeParserManager;
import com.welnoto.ischool.util.DeployHelper;
import com.welnoto.ischool.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class ScanQRCodeActivity extends ActivityBase {

    @Override
    protected void init(Bundle savedInstanceState) {
        scanGraphicCode();
    }

    private void scanGraphicCode() {
        new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(isAllow -> {
            if (isAllow) {
                Intent intent = new Intent(ScanQRCodeActivity.this, CaptureActivity.class);
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0);
            } else {
                showWarningDialogBase(getString(R.string.permission_camera));
            }
        });
    }

    @Override
    protected void clickOK() {
        super.clickOK();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            if (data != null) {
                if (data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String urlOrString = bundle.getString("result");
                        // A missing or empty scan result becomes an empty string and is still
                        // passed to the scheme parser.
                        String target = TextUtils.isEmpty(urlOrString) ? "" : urlOrString;

                        Map<String, Object> extra = new HashMap<>();
                        extra.put("title", ResourceHelper.getString(R.string.view_title, false));
                        // The lowercase copy only tests the scheme; the original text is used for
                        // parsing and encoding.
                        String one = target.toLowerCase();
                        if (one.startsWith("http://") || one.startsWith("https://")) {
                            Uri uri = Uri.parse(target);
                            String host = uri.getHost();
                            // Scanned links outside the app's own domains are routed through the server
                            if (!isHostInDomain(host, DeployHelper.getDomain()) && !isHostInDomain(host, "campus-app.example")) {
                                target = DeployHelper.getAPI() + "/webview/onQRScaned?qrstr=" + Uri.encode(target);
                            }
                        }
                        SchemeParserManager.showScheme(ScanQRCodeActivity.this, target, extra);
                    }
                }
            }
        }

        // Runs for any result, including a cancelled scan with null data, so the user returns to
        // the previous screen.
        finish();
    }

    /**
     * Case-insensitive, with one leading dot dropped from the domain: for domain
     * ".school.example", "school.example" and "app.school.example" match but "myschool.example"
     * does not. An empty host or domain returns false, so a link without a host is rewritten.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
            return false;
        }
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        return h.equals(d) || h.endsWith("." + d);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_scan_qrcode;
    }
}
