/*
 * Routes links tapped in a WebView to other apps or the browser, and prefills a mail with device
 * and app details for three fixed contact mailboxes. shouldOverrideUrlLoading first asks
 * GOInternalUrlHelper for an intent. Only when that returns null does it check the scheme: tel and
 * sms become ACTION_VIEW intents, http and https open through GOUrlHelper, mailto is matched
 * against the mail constants, and other URLs open only if the helper accepts them. Any intent
 * still set at the end is started, with a toast if no app can take it.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.util.DeviceUtils;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.modules.journey.FanJourneyManager;

import java.util.Locale;

public class GOHtmlContentWebClient extends WebViewClient {

    public static final String SUPPORT_MAIL = "support@company.example";
    public static final String PRIVACY_MAIL = "privacy@company.example";
    public static final String INFO_MAIL = "info@company.example";
    public static final String ANDROID_SUBJECT = "%s (Android)";
    /**
     * The ten %s slots are filled by position in shouldOverrideUrlLoading, so adding or reordering
     * slots means changing that argument list too.
     */
    public static final String SUPPORT_MAIL_CONTENT = "<br /><br />--<br />%s %s (%s) - %s (%s)<br />App: %s<br />goevent: %s<br />DeviceId: %s<br />%s%s";

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Instantiation and initialisations.
        final GOUrlHelper helper = new GOUrlHelper();
        final Context context = view.getContext();
        // A non-null intent here skips every scheme check below and goes straight to
        // startActivity.
        Intent intent = GOInternalUrlHelper.getIntent(context, url);

        // Internal helper could not handle the URL.
        if (intent == null) {

            // Other links.
            if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("http:") ||
                    url.startsWith("https:")) {

                // Phone and SMS.
                if (url.startsWith("tel:")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else if (url.startsWith("sms:")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    // Generic links.
                    helper.openUrl(context, url);
                }
            }

            // Mail.
            else if (url.startsWith("mailto:")) {
                // Common vars
                final String emailId = url.substring(7);

                // Opening support email pre-formated
                if (emailId.equals(SUPPORT_MAIL) || emailId.equals(PRIVACY_MAIL) || emailId.equals(INFO_MAIL)) {
                    // emailId is the URL with its seven-character "mailto:" prefix cut off, so
                    // only an exact address with no query part matches the three constants.
                    String subject = String.format(Locale.US, ANDROID_SUBJECT, GOAppInfo.INSTANCE.getProjectName(context));

                    // Each empty device field becomes "#". The last two values, data version and
                    // stored user id, sit side by side with no separator. Html.fromHtml turns the
                    // br tags into line breaks in the body.
                    Spanned emailContent = Html.fromHtml(String.format(Locale.US, SUPPORT_MAIL_CONTENT,
                            (TextUtils.isEmpty(android.os.Build.MANUFACTURER) ? "#" : android.os.Build.MANUFACTURER),
                            (TextUtils.isEmpty(android.os.Build.MODEL) ? "#" : android.os.Build.MODEL),
                            (TextUtils.isEmpty(android.os.Build.DEVICE) ? "#" : android.os.Build.DEVICE),
                            (TextUtils.isEmpty(android.os.Build.VERSION.RELEASE) ? "#" : android.os.Build.VERSION.RELEASE),
                            (!TextUtils.isEmpty(android.os.Build.DISPLAY) ? android.os.Build.DISPLAY : "#"),
                            GOAppInfo.INSTANCE.getProjectVersionName(context),
                            GOAppInfo.INSTANCE.getProductVersionName(),
                            DeviceUtils.INSTANCE.getDeviceId(context),
                            GOAppInfo.INSTANCE.getDataVersion(context),
                            new SecureSharedPreferences("goevent", context).getString(GOUtils.getGcUserIdKey(), "")));

                    // When logs are attached, FanJourneyManager starts the send activity itself,
                    // and intent is reset to null so it is not started a second time below. The
                    // cast needs the WebView's context to be a FragmentActivity.
                    if (FanJourneyManager.Companion.from(context).shouldAttachLog()) {
                        intent = new Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse(url));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, emailContent);
                        FanJourneyManager.Companion.from(context).addAttachmentAndStartActivity((FragmentActivity) view.getContext(), intent);
                        intent = null;
                    } else {
                        // Without logs, a plain ACTION_VIEW on the mailto URI carries the subject
                        // and body as extras.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, emailContent);
                    }
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            }
            // Default
            else if (helper.canOpenUrl(url)) {
                // Opens the link in the browser.
                helper.openUrl(context, url);
            }
        }

        if (intent != null) {
            try {
                // Only tel, sms, mailto or internal intents reach this point, because web links
                // were already opened through the helper.
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If there is no compatible app (such as Google Play Store)
                // Display an error message.
                GCToastUtils.showShortToast(context, GOTextManager.from(context).getString(112), "ERROR_DEFAULT");
            }
        }
        // Returning true in every case, including schemes nobody handled, keeps the WebView from
        // ever loading the URL itself.
        return true;
    }

    /**
     * Checks whether the URL is a phone, SMS, mail or web link.
     *
     * @param url WebView's new URL
     * @return {@code true} if the URL starts with one of the tel, sms, mailto, http or https schemes
     */
    public static boolean isOtherLinkAvailable(final String url) {
        // Unlike the tel, sms and web branch in shouldOverrideUrlLoading, this check also accepts
        // mailto, and it returns false for null instead of throwing.
        return url != null && (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:") || url.startsWith("http:") || url.startsWith("https:"));
    }
}
