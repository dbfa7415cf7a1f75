/*
 * Displays the app's open-source notices as HTML in a WebView, with a loading dialog shown while
 * the page loads. SetView shows the dialog, configures the WebView and calls GetLicenseText.
 * GetLicenseText parses the raw notices XML through getNotices, turns it into HTML through getText
 * and loads the result. MyWebViewClient closes the dialog once the page reports full progress, and
 * onDestroy closes it too. The shared open-ad flag is cleared when the screen opens and set again
 * when it is left with back.
 */
package com.obmetra.globle.tracesketch.rp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.NoticesHtmlBuilder;
import de.psdev.licensesdialog.NoticesXmlParser;
import de.psdev.licensesdialog.model.Notices;

public class LicenseActivity extends Activity {

    protected WebView license_web_view;

    /**
     * Holds the raw resource id of the notices XML, assigned inside the GetLicenseText call that
     * passes it on.
     */
    private Integer mRawNoticesId;

    String dialog_message = "Fetching License";

    /**
     * Static, so the dialog reference is shared by every instance of this screen and can outlive
     * one.
     */
    private static Dialog loading_dialog;
    private static TextView loading_dialog_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //REMOVE TITLE...
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Window features must be requested before content is set, so the title removal has to run
        // before SetView calls setContentView.
        SetView();

    }

    private void SetView(){

        setContentView(R.layout.activity_license);

        EUGeneralHelper.is_show_open_ad = false;

        // The dialog is shown before the WebView starts loading, so it covers the whole load.
        ShowLoadingDialog(dialog_message);

        license_web_view = (WebView) findViewById(R.id.license_web_view);
        license_web_view.setWebViewClient(new MyWebViewClient());
        // Passing true also clears cached files on disk, not just memory.
        license_web_view.clearCache(true);
        license_web_view.getSettings().setUseWideViewPort(false);
        license_web_view.getSettings().setLoadWithOverviewMode(true);

        //TO CHANGE AND SET THE ZOOM FEATURE...
        license_web_view.getSettings().setSupportZoom(true);
        license_web_view.getSettings().setBuiltInZoomControls(true);

        //SETUP LICENSES...
        GetLicenseText();

    }

    private void GetLicenseText() {
        // The two false flags build summaries only, without full license texts or the library's
        // own notice; the style comes from a string resource.
        String data = getText(
                this, getNotices(
                        this, mRawNoticesId = R.raw.notices), false, false,
                getResources().getString(R.string.notices_default_style));

        // Loads the HTML with no base URL and no history URL, declared as UTF-8.
        license_web_view.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * Turns any failure into an IllegalStateException. That covers an id that is not a raw
     * resource and any parse error, so a bad notices file crashes the screen during onCreate.
     */
    private static Notices getNotices(final Context context, final int rawNoticesResourceId)
    {
        try {
            final Resources resources = context.getResources();
            if (!"raw".equals(resources.getResourceTypeName(rawNoticesResourceId)))
                throw new IllegalStateException("not a raw resource");

            return NoticesXmlParser.parse(resources.openRawResource(rawNoticesResourceId));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String getText(final Context context, final Notices notices,
                                  final boolean showFullLicenseText, final boolean addLicensesDialogNotice, final String stylePath)
    {
        try {

            // Off on this screen's only call, so the parsed notice list is left unchanged.
            if (addLicensesDialogNotice)
                notices.getNotices().add(LicensesDialog.LICENSES_DIALOG_NOTICE);

            return NoticesHtmlBuilder
                    .create(context)
                    .setShowFullLicenseText(showFullLicenseText)
                    .setNotices(notices)
                    .setStyle(stylePath)
                    .build();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links load inside the same WebView, and returning true stops the system from opening
            // them elsewhere.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Only a complete load closes the dialog; a page that finishes at lower progress
            // leaves it open until onDestroy.
            if (license_web_view.getProgress() == 100) {
                DismissLoadingDialog();
            }

        }
    }


    /**
     * Each call builds a new dialog and replaces the static reference.
     */
    private void ShowLoadingDialog(String message) {

        //OPEN LOADING DIALOG...
        loading_dialog = new Dialog(this, R.style.TransparentBackground);

        //REMOVE TITLE...
        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading_dialog.setContentView(R.layout.dialog_loading);

        //TO SET MESSAGE OF THE DIALOG...
        loading_dialog_message = (TextView) loading_dialog
                .findViewById(R.id.dialog_loading_txt_message);
        loading_dialog_message.setText(message);
        loading_dialog.show();

    }

    @Override
    protected void onDestroy() {
        // A screen closed before the page finished takes its dialog with it.
        DismissLoadingDialog();
        super.onDestroy();
    }

    private void DismissLoadingDialog() {
        // Safe when no dialog was ever made or it is already closed, so onPageFinished and
        // onDestroy may both call it.
        if (loading_dialog != null && loading_dialog.isShowing()) {
            loading_dialog.dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        // Skips the default back handling and lets BackScreen close the screen.
        BackScreen();//BACK SCREEN...
    }

    private void BackScreen(){

        // Restores the flag that SetView cleared before the screen finishes.
        EUGeneralHelper.is_show_open_ad = true;

        finish();
    }

}
