/*
 * Wraps the app's backend HTTP API. Each public method builds an OkHttp URL, adds a form, JSON or
 * multipart body where the route needs one, and passes it to BaseAPICall.GET, POST or PUT. That
 * call also carries the shared client, the stored auth token (or null), the app version code and
 * the user's operator, and the method parses the returned string with org.json. The constructor
 * must run first: it reads the token and user from default SharedPreferences, loads host names
 * from string resources into static fields, and reads the package version code. Most routes sit
 * under api/v1 or api/v2, or go through the tonic-core path, whose real target route and inner
 * query travel in one encoded endpoint query parameter. A response that isn't valid JSON, or lacks
 * the expected array key, comes back as null, while any IOException from the BaseAPICall helpers
 * reaches the caller.
 */
package com.dorvevik.tonicapp.shared.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.readystatesoftware.chuck.ChuckInterceptor;
import com.dorvevik.tonicapp.R;
import com.dorvevik.tonicapp.feature.payment.model.PaymentGeneral;
import com.dorvevik.tonicapp.shared.Constant.K;
import com.dorvevik.tonicapp.shared.model.User;
import com.dorvevik.tonicapp.shared.model.claim.ClaimDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance builds its own OkHttpClient and rereads preferences. Each construction also
 * overwrites the static host fields, which every instance shares.
 */
public class TonicAPICall {
    /**
     * Path prefixes go to addPathSegments, which splits on '/'. For example, "api/v1" +
     * "/send-otp" becomes the three segments api, v1 and send-otp under the host.
     */
    private static String url_segment = "api/v1";
    /**
     * A single path for the core proxy routes. Those methods put the real target route, with any
     * query of its own, into the endpoint query parameter instead of the path.
     */
    private static String url_segment_core = "api/v1/tonic-core";
    /**
     * The v2 prefix, used only by checkMNP and authenticateMSISDN.
     */
    private static String url_segment_new = "api/v2";
    /**
     * A fixed host read only by buildDevURL, which loginWith3G uses instead of base_url.
     */
    private static String dev_url = "dev.portal.example";
    /**
     * Static, yet assigned in every constructor from the tonicapp_url resource. It is null until
     * the first instance exists and afterwards holds whatever the latest constructor's Context
     * returned. HttpUrl.Builder refuses to build without a host.
     */
    private static String base_url;
    /**
     * The host for the doctor-chat service, read only by getChatSessionStatus. Like base_url, it
     * is static and reset by every constructor.
     */
    private static String doctorChatBaseUrl;
    /**
     * Sent with every request through BaseAPICall. It keeps "0" when the package lookup in the
     * constructor fails.
     */
    private String versionCode = "0";
    private String url_scheme = "http";
    private String url_scheme_https = "https";
    /**
     * The operator of the stored user, passed with every request. It stays empty when no user is
     * stored or the stored user has a null operator.
     */
    private String operator = "";
    /**
     * Built once per instance in the constructor and handed to every BaseAPICall helper, so all
     * requests from one instance share its timeouts and interceptor.
     */
    private OkHttpClient client;
    /**
     * Default SharedPreferences of the constructing Context. They are read only during
     * construction.
     */
    private SharedPreferences preferences;
    /**
     * Copied from preferences once, at construction, and empty when nothing is stored. Because it
     * is public, a caller can replace it. Otherwise a token saved later, for example after
     * authenticateMSISDN, is only picked up by a new instance.
     */
    public String auth_token;
    public String current_language;
    /**
     * Kept for resource and package lookups: the version code in the constructor and the content
     * host in getUrlData.
     */
    private Context mContext;


    /**
     * The Context must supply the AGGR_TOKEN, USER, tonicapp_url and doctor_chat strings, plus the
     * ChuckInterceptor's own needs. All instance state is set here, so every request method
     * depends on this having completed.
     */
    public TonicAPICall(Context context) {
        // The connect timeout is 100 seconds and the read and write timeouts are 180 seconds each.
        // These long limits leave room for the multipart uploads below, which send full-quality
        // JPEG bytes. ChuckInterceptor records each request and response passing through the
        // client.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(new ChuckInterceptor(context))
                .build();
        // Token and user both come from the app-wide default preferences file, keyed by string
        // resources rather than literals.
        preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // A missing token yields "", not null. Authenticated calls therefore always pass a
        // non-null string to BaseAPICall.
        this.auth_token = preferences
                .getString(context.getString(R.string.AGGR_TOKEN), "");
        this.mContext = context;
        // This reads this.mContext, so the assignment just above must stay before it.
        String userStr = preferences.getString(this.mContext
                .getString(R.string.USER), "");
        // Gson returns null for an empty string, which is what a missing USER entry gives here.
        // The null check below therefore covers the case of no stored user. Malformed stored JSON
        // instead makes Gson throw an unchecked JsonSyntaxException out of the constructor.
        User user = new Gson().fromJson(userStr, User.class);
        if (user != null) {
            if (user.operator != null) {
                this.operator = user.operator;
            }
        }
        // These two assignments change static state, so building an instance with a different
        // Context changes the hosts used by every existing instance.
        base_url = context.getString(R.string.tonicapp_url);
        doctorChatBaseUrl = context.getString(R.string.doctor_chat);
        // getPackageInfo on the app's own package name is expected to succeed. If it throws
        // NameNotFoundException, the failure is ignored and versionCode keeps its "0" default.
        try {
            this.versionCode = String.valueOf(this.mContext
                    .getPackageManager().getPackageInfo(
                            this.mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException ignored) {
        }


    }

    /**
     * Compresses the whole bitmap into memory at the given format and quality, then returns
     * standard Base64 text. With Base64.DEFAULT the output is wrapped with line breaks, so any
     * consumer must accept multi-line text.
     */
    private static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    private HttpUrl buildDevURL(String url_route) {
        return new HttpUrl.Builder()
                .scheme(url_scheme_https)
                .host(dev_url)
                .addPathSegments(url_segment + url_route)
                .build();
    }

    private HttpUrl buildURL(String url_route) {
        return new HttpUrl.Builder()
                .scheme(url_scheme_https)
                .host(base_url)
                .addPathSegments(url_segment + url_route)
                .build();
    }

    /**
     * Unauthenticated GET: null goes where the auth token would be, as in askOtp, verifyOtp and
     * authenticateMSISDN. Unlike those, it targets the dev host through buildDevURL.
     */
    public JSONObject loginWith3G() throws IOException {

        try {
            HttpUrl httpUrl = buildDevURL("/autoauth");
            String response = BaseAPICall.GET(this.client, httpUrl, null, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * GET on the v2 check-mnp route. addQueryParameter encodes msisdn as a real query parameter,
     * so it is not concatenated into the path.
     */
    public JSONObject checkMNP(String msisdn) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_new + "/check-mnp")
                    .addQueryParameter("msisdn", msisdn)
                    .build();
            // Logs both the full URL, including the msisdn, and the raw response at debug level.
            Log.d("checkMNPNumber 1", httpUrl.toString());
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            Log.d("checkMNPNumber 2", response);
            return new JSONObject(response);
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Sends the number as an urlencoded form field with no auth token. sendSecurityQuestionOtp
     * reaches the same api/v1/send-otp route with a JSON body and the stored token instead.
     */
    public JSONObject askOtp(String msisdn) throws IOException {

        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/send-otp")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("msisdn", msisdn)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, null, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Posts the number and the code the user typed, again without the stored token. It is the
     * form-encoded counterpart of securityQuestionOtpVerificaiton.
     */
    public JSONObject verifyOtp(String msisdn, String code) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/otp-verification")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("msisdn", msisdn)
                    .add("code", code)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, null, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * POST to the v2 auth route. The token argument travels as a form field. auth_token is not
     * sent, because null is passed to BaseAPICall.
     */
    public JSONObject authenticateMSISDN(String msisdn, String token, String login_type) throws IOException {
        try {
            Log.i("auth_t", "inside authendicate msisdn");
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_new + "/auth")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("msisdn", msisdn)
                    .add("token", token)
                    .add("loginType", login_type)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, null, versionCode, operator);
            Log.d("authenticateMSISDN", msisdn + " " + login_type);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    public JSONObject addMember(String msisdn) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/members")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();

            // Logs the built proxy URL, which shows how the endpoint value was encoded.
            Log.d("CORE", httpUrl.toString());

            // The channel value is a fixed literal. createActivity and addVerification send the
            // same one.
            RequestBody formBody = new FormBody.Builder()
                    .add("msisdn", msisdn)
                    .add("channel", "METONICAPP")
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The inner query "?msisdn=..." is concatenated into the endpoint string, and the whole string
     * is encoded once as a single parameter value. The '?' and '=' therefore stay inside endpoint
     * and do not become top-level query parameters.
     */
    public JSONObject getProfileDisCountHistory(String msisdn) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/logs/partnershipSMS?msisdn=" + msisdn)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * GET through the proxy with msisdn as the last segment of the inner route
     * /logs/activities/{msisdn}.
     */
    public JSONObject getActivityLog(String msisdn, String dateStart, String dateEnd, String episodeNo) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/logs/activities/" + msisdn)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Posts the activity record through the proxy as five form fields. The lowercase keys
     * activitycode and activityinfo are the names the server receives.
     */
    public JSONObject createActivity(String msisdn, String activity, String activityCode, String activityInfo) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/logs/activities")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("msisdn", msisdn)
                    .add("channel", "METONICAPP")
                    .add("activity", activity)
                    .add("activitycode", activityCode)
                    .add("activityinfo", activityInfo)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * POST to api/v1/change-token with the stored auth token and the number in the form.
     */
    public JSONObject changeToken(String msisdn) throws IOException {

        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/change-token")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("msisdn", msisdn)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The user_id is spliced into the inner route. This call reads /members/{id}, while
     * getMembershipFullProfile reads /members/{id}/profile.
     */
    public JSONObject getMembershipSummaryProfile(String user_id) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/members/" + user_id)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Same route as updateProfile, but read with GET instead of written with PUT.
     */
    public JSONObject getMembershipFullProfile(String user_id) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/members/" + user_id + "/profile")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The campaignCode is appended raw to the inner route. Any '/' or '?' it contains becomes part
     * of the endpoint value rather than of the outer URL.
     */
    public JSONObject getCatalogsCampaign(String campaignCode) throws IOException {

        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/catalogs/campaigns/" + campaignCode)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Returns only the "data" array of the response. A response without that key makes
     * getJSONArray throw JSONException, so it also comes back as null.
     */
    public JSONArray getCatalogs() throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/catalogs?status=all")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response).getJSONArray("data");
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * The path argument follows /catalogs/of/ inside the endpoint value, so it may contain several
     * segments.
     */
    public JSONObject getCatalogsOf(String path) throws IOException {

        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/catalogs/of/" + path)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The endpoint value ends with a slash. Member and partner are identified only through the
     * form body.
     */
    public JSONObject availDiscount(String msisdn, String partnerCode) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/partnerships/discounts/avails/")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("msisdn", msisdn)
                    .add("partnercode", partnerCode)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * PUT through the proxy that always sends auto_renewal=true. This method has no way to send
     * false.
     */
    public JSONObject autoRenew(String user_id) throws IOException {

        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/members/" + user_id + "/autoRenewal")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("auto_renewal", "true")
                    .build();
            String response = BaseAPICall.PUT(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Billing POST with paymentMode fixed to "DOB". The boolean becomes the literal "true" or
     * "false", so autoRenew=false sends "false" and never omits the field.
     */
    public JSONObject makePayment(String msisdn, String productCode, boolean autoRenew) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/billing")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("msisdn", msisdn)
                    .add("paymentMode", "DOB")
                    .add("productCode", productCode)
                    .add("autoRenew", (autoRenew ? "true" : "false"))
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Builds the same form as makePayment and only changes the route to billing/upgrade.
     */
    public JSONObject upgradePackage(String msisdn, String productCode, boolean autoRenew) throws IOException {

        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/billing/upgrade")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("msisdn", msisdn)
                    .add("paymentMode", "DOB")
                    .add("productCode", productCode)
                    .add("autoRenew", (autoRenew ? "true" : "false"))
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * A single form field, membership, posted to api/v1/instantrenew.
     */
    public JSONObject renewNow(String membership) throws IOException {

        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/instantrenew")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("membership", membership)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The body must already be serialized JSON. It is wrapped as-is with a UTF-8 JSON media type
     * and not checked locally, so malformed text only shows up in the server's reply.
     */
    public JSONObject updateProfile(String body, String id) throws IOException {

        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/members/" + id + "/profile")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            RequestBody requestBody = RequestBody.create(JSON, body);
            String response = BaseAPICall.PUT(this.client, httpUrl, requestBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into memory, then uploads it as one multipart
     * file part named avatar with a fixed file name. The whole encoded image is held in a byte
     * array until the request is written.
     */
    public JSONObject updateProfileAvatar(Bitmap image) throws IOException {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            MediaType JPG = MediaType.parse("image/jpeg");
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("avatar", "profile_image.jpg", RequestBody.create(JPG, byteArray))
                    .build();
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/member/avatar")
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, requestBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Posts a caller-serialized JSON body to crm/complain. sendFeedback is identical apart from
     * the crm/feedback route.
     */
    public JSONObject sendReport(String body) throws IOException {
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/crm/complain")
                    .build();
            RequestBody requestBody = RequestBody.create(JSON, body);
            String response = BaseAPICall.POST(this.client, httpUrl, requestBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Same pattern as sendReport. The JSON text is passed through unchanged.
     */
    public JSONObject sendFeedback(String body) throws IOException {
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/crm/feedback")
                    .build();
            RequestBody requestBody = RequestBody.create(JSON, body);
            String response = BaseAPICall.POST(this.client, httpUrl, requestBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Authenticated GET with no parameters. The server identifies the member from the token and
     * operator that BaseAPICall sends.
     */
    public JSONObject checkChatQuota() throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/doctor-chat/check")
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {
        }
        return null;
    }


    /**
     * Another raw-JSON PUT like updateProfile, aimed at /members/{id}/profile/interests through
     * the proxy.
     */
    public JSONObject updateProfileInterests(String body, String id) throws IOException {
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/members/" + id + "/profile/interests")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            RequestBody requestBody = RequestBody.create(JSON, body);
            String response = BaseAPICall.PUT(this.client, httpUrl, requestBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * For member_id "42", type "A", startDate "s" and endDate "e", the endpoint value is
     * "/claims/types/byUser/42?type=A&startDate=s&endDate=e". That whole string is one encoded
     * parameter, so the values are escaped only as part of it.
     */
    public JSONObject getClaim(String member_id, String type, String startDate, String endDate) throws IOException {

        try {
            Log.d("getCashClaimType", startDate);
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/claims/types/byUser/" + member_id + "?type=" + type + "&startDate=" + startDate + "&endDate=" + endDate)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            Log.d("getCashClaimType", httpUrl.toString());
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * GET through the proxy on /claims/claimWallets/{member_id}.
     */
    public JSONObject getClaimBalance(String member_id) throws IOException {

        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/claims/claimWallets/" + member_id)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * The codes are placed after claim_codes= in the inner query exactly as given, so any list
     * separator must already be in the string.
     */
    public JSONObject getClaimTypeCode(String type) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "claims/types/filter?claim_codes=" + type)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException e) {

        }
        return null;
    }



    /**
     * Posts to the v1 tims/claims route. The argument discharge_at is sent under the key
     * discharged_at, and every field is required.
     */
    public JSONObject submitClaims(String hospital, String discharge_at, String admitted_at, String gender, String name, String age) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/tims/claims")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("hospital", hospital)
                    .add("discharged_at", discharge_at)
                    .add("admitted_at", admitted_at)
                    .add("gender", gender)
                    .add("name", name)
                    .add("age", age)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * GET on the same route submitClaims posts to. Only the "results" array is returned, and a
     * missing key gives null.
     */
    public JSONArray getClaimHistory() throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/tims/claims")
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response).getJSONArray("results");
        } catch (JSONException e) {

        }
        return null;
    }


    /**
     * The v3 listing takes status as the category query parameter and page as a string. Both are
     * real query parameters, so the builder encodes them.
     */
    public JSONObject getClaimHistoryNew(String status, String page) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("category", status)
                    .addQueryParameter("page", page)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/tims/v3/claims")
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * The v3 overload of submitClaims. sub_claims and rocket_checksum are passed through as
     * prepared strings, and date_of_birth takes the dob argument.
     */
    public JSONObject submitClaims(String hospital, String gender, String name, String dob, String subclaim_codes, String provider, String rocket_checksum) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/tims/v3/claims")
                    .build();
            FormBody.Builder formBodyBuilder = new FormBody.Builder()
                    .add("gender", gender)
                    .add("name", name)
                    .add("date_of_birth", dob)
                    .add("rocket_checksum", rocket_checksum)
                    .add("sub_claims", subclaim_codes)
                    .add("provider", provider);
            // An empty hospital string leaves the field out of the form. hospital must still be
            // non-null, because length() is called on it.
            if (hospital.length() > 0) {
                formBodyBuilder.add("hospital", hospital);
            }
            String response = BaseAPICall.POST(this.client, httpUrl, formBodyBuilder.build(), this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * GET on tims/claims/{claim_id}/document, logging the raw response before the "results" array
     * is taken out.
     */
    public JSONArray getClaimsDocuments(String claim_id) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/tims/claims/" + claim_id + "/document")
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            JSONObject jsonObject = new JSONObject(response);
            Log.d("getClaimsDocuments", claim_id + "  : " + response);
            return jsonObject.getJSONArray("results");
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * Uses the same route as getClaimsDocuments but with POST. The document is compressed to JPEG
     * at quality 100 and sent with a document_type part. toUpperCase() uses the device's default
     * locale, so the type text can differ between locales.
     */
    public JSONObject submitMoreAttachment(String claim_id, ClaimDocument claimDocument) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/tims/claims/" + claim_id + "/document")
                    .build();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            claimDocument.getImage().compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            MediaType JPG = MediaType.parse("image/jpeg");
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("document_type", claimDocument.getName().toUpperCase())
                    .addFormDataPart("image", "attachment.jpg", RequestBody.create(JPG, byteArray))
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, requestBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * Posts the identity type and number, plus the fixed channel, through the proxy. The msisdn is
     * the last segment of the verificationIds inner route.
     */
    public JSONObject addVerification(String msisdn, String id_type, String id_no) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "verificationIds/" + msisdn)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("id_type", id_type)
                    .add("id_no", id_no)
                    .add("channel", "METONICAPP")
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException e) {

        }
        return null;
    }

    /**
     * Reads the verificationIds route for the number and returns its "data" array, or null when
     * the key is absent.
     */
    public JSONArray getVerification(String msisdn) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/verificationIds/" + msisdn)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);

            return new JSONObject(response).getJSONArray("data");
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The search text goes in the name query parameter, which the builder encodes. The "data"
     * array of the result is returned.
     */
    public JSONArray getMidicineList(String query) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("name", query)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/epharma/list")
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response).getJSONArray("data");
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Paging is driven by the caller's page string. The whole response object is returned, so the
     * caller reads its paging fields itself.
     */
    public JSONObject getMidicineOrderHistory(String page) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("page", page)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/epharma/history")
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Parameterless GET on epharma/settings.
     */
    public JSONObject getMediMartSettings() throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/epharma/settings")
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * orderId becomes the last path part. addPathSegments would split a '/' inside it into extra
     * segments.
     */
    public JSONObject getMedicineOrderStatus(String orderId) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/epharma/order-status/" + orderId)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The order is named in the form body. The route itself carries no id.
     */
    public JSONObject cancelMedicineOrder(String orderId) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/epharma/cancel-status")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("order_id", orderId)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Returns the "data" array from epharma/districts. Its ids are presumably what getMedicineArea
     * takes.
     */
    public JSONArray getMedicineDistrict() throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/epharma/districts")
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);

            return new JSONObject(response).getJSONArray("data");
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The int id is appended as text, so id 7 gives api/v1/epharma/areas/7. The URL and raw
     * response are logged before "data" is extracted.
     */
    public JSONArray getMedicineArea(int id) throws IOException {

        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/epharma/areas/" + id)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            JSONObject jsonObject = new JSONObject(response);

            Log.d("getAreas " + id, httpUrl.toString());
            Log.d("getAreas 1", response);
            return jsonObject.getJSONArray("data");
        } catch (JSONException ignored) {

        }

        return null;
    }

    /**
     * Builds a multipart form in which every string argument becomes its own text part. A null
     * string fails while building the part. products is sent as its compact JSON text, and the
     * bitmaps are appended after the text parts.
     */
    public JSONObject martCheckout(String billing_name, String billing_email, String billing_address, String dob, String gender, String type, String appointment_date, String vendor, String billing_district, String billing_area, String billing_mobile, String cart_total, String order_comment, JSONArray products, String discount_percentage, String payable_value, String discount_value, String delivery_fee, String discount_type, ArrayList<Bitmap> bitmap) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/epharma/checkout")
                    .build();
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("billing_name", billing_name)
                    .addFormDataPart("billing_email", billing_email)
                    .addFormDataPart("billing_address", billing_address)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("type", type)
                    .addFormDataPart("appointment_date", appointment_date)
                    .addFormDataPart("vendor", vendor)
                    .addFormDataPart("billing_district", billing_district)
                    .addFormDataPart("billing_area", billing_area)
                    .addFormDataPart("billing_mobile", billing_mobile)
                    .addFormDataPart("cart_total", cart_total)
                    .addFormDataPart("order_comment", order_comment)
                    .addFormDataPart("products", products.toString())
                    .addFormDataPart("discount_percentage", discount_percentage)
                    .addFormDataPart("payable_value", payable_value)
                    .addFormDataPart("discount_type", discount_type)
                    .addFormDataPart("discount_value", discount_value)
                    .addFormDataPart("delivery_fee", delivery_fee);

            Log.d("martCheckout", builder.toString());
            // Each bitmap is compressed separately to JPEG at quality 100 and added as another
            // part named image with file name "file". The server thus receives repeated image
            // parts in list order, and an empty list sends none. All compressed bytes stay in
            // memory until the body is written.
            for (int i = 0; i < bitmap.size(); i++) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.get(i).compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                MediaType JPG = MediaType.parse("image/jpeg");
                builder.addFormDataPart("image", "file",
                        RequestBody.create(JPG, byteArray));
            }
            RequestBody requestBody = builder.build();
            String response = BaseAPICall.POST(this.client, httpUrl, requestBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Follows the martCheckout pattern on vas/checkout. Its part set has no gender,
     * appointment_date or discount_type fields and ends with type. The images are added in the
     * same loop form below.
     */
    public JSONObject vasOrderCheckout(String billing_name, String billing_email, String billing_address, String dob, String vendor, String billing_district, String billing_area, String billing_mobile, String cart_total, String order_comment, JSONArray products, String discount_percentage, String payable_value, String discount_value, String delivery_fee, ArrayList<Bitmap> bitmaps, String type) throws IOException {

        try {

            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/vas/checkout")
                    .build();
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("billing_name", billing_name)
                    .addFormDataPart("billing_email", billing_email)
                    .addFormDataPart("billing_address", billing_address)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("vendor", vendor)
                    .addFormDataPart("billing_district", billing_district)
                    .addFormDataPart("billing_area", billing_area)
                    .addFormDataPart("billing_mobile", billing_mobile)
                    .addFormDataPart("cart_total", cart_total)
                    .addFormDataPart("vendor", vendor)
                    .addFormDataPart("order_comment", order_comment)
                    .addFormDataPart("products", products.toString())
                    .addFormDataPart("discount_percentage", discount_percentage)
                    .addFormDataPart("payable_value", payable_value)
                    .addFormDataPart("discount_value", discount_value)
                    .addFormDataPart("delivery_fee", delivery_fee)
                    .addFormDataPart("type", type);
            Log.d("martCheckout", vendor);
            // Same per-image handling as in martCheckout: JPEG at quality 100, one image part per
            // bitmap, in list order.
            for (int i = 0; i < bitmaps.size(); i++) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                MediaType JPG = MediaType.parse("image/jpeg");
                builder.addFormDataPart("image", "file",
                        RequestBody.create(JPG, byteArray));
            }
            RequestBody requestBody = builder.build();
            String response = BaseAPICall.POST(this.client, httpUrl, requestBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Copies three PaymentGeneral values into the form. getInvoice_number feeds the
     * payment_invoice key, and order_id is the last path segment.
     */
    public JSONObject updateOrderStatus(String order_id, PaymentGeneral general) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/vas/update-order/" + order_id)
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("status", general.getStatus())
                    .add("payment_method", general.getPayment_method())
                    .add("payment_invoice", general.getInvoice_number())
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The type is fixed to complain, so this returns only complaint categories from crm/types, as
     * the "data" array.
     */
    public JSONArray getReportList() throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("type", "complain")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/crm/types")
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response).getJSONArray("data");
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Registers the push token under fcm_id for the member identified by the auth token.
     */
    public JSONObject registerFcm(String token) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/member/register")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("fcm_id", token)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Posts raw JSON to /members/{id}/submembers through the proxy. getSubMember reads the same
     * inner route.
     */
    public JSONObject addSubmember(String body, String id) throws IOException {

        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/members/" + id + "/submembers")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            RequestBody requestBody = RequestBody.create(JSON, body);
            String response = BaseAPICall.POST(this.client, httpUrl, requestBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * The inner route takes whatever identifier the caller passes, here named msisdn. Only the
     * "data" array is returned.
     */
    public JSONArray getSubMember(String msisdn) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/members/" + msisdn + "/submembers")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response).getJSONArray("data");
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * The form's operator field is the fixed literal "B2C". This is separate from the instance's
     * operator, which still goes to BaseAPICall. auto_renew is always "true" or "false".
     */
    public JSONObject activateCampaign(String msisdn, String paymentID, boolean autoRenew, String campaignCode, String paymentMode) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/activate/campaign")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("msisdn", msisdn)
                    .add("payment_mode", paymentMode)
                    .add("auto_renew", (autoRenew ? "true" : "false"))
                    .add("campaign_code", campaignCode)
                    .add("operator","B2C")
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The campaign code and the number become two segments of the inner isEligible route, campaign
     * first.
     */
    public JSONObject isEligible(String campaignCode, String msisdn) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/activate/isEligible/" + campaignCode + "/" + msisdn)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Inner query example: productCode "P" and campaign_type "T" give
     * "/campaigns?campaign_type=T&status=Active&product_code=P". Only active campaigns are
     * requested, and the "data" array is returned after the raw response is logged.
     */
    public JSONArray getCampaign(String productCode, String campaign_type) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/campaigns?campaign_type=" + campaign_type + "&status=Active&product_code=" + productCode)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            JSONObject jsonObject = new JSONObject(response);
            Log.d("getCampaign", response);
            return jsonObject.getJSONArray("data");
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Posts the card number alone.
     */
    public JSONObject activateScratchCard(String card_no) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/activate/scratchcard")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("card_no", card_no)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Renames arguments into server keys: code is sent as paymentID and charge_amout as
     * charge_amount. autoRenew becomes "true" or "false".
     */
    public JSONObject activateVendorPay(String code, String paymentData, String charge_amout, String campaign, boolean autoRenew, String paymentFrom) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/pay/activate")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("autoRenew", (autoRenew ? "true" : "false"))
                    .add("campaign", campaign)
                    .add("paymentData", paymentData)
                    .add("charge_amount", charge_amout)
                    .add("paymentID", code)
                    .add("paymentFrom", paymentFrom)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Posts only the amount string to pay/ipay/create. The reply is returned as-is for the caller
     * to read.
     */
    public JSONObject requestIpay(String amount) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/pay/ipay/create")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("amount", amount)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * history becomes the history query parameter as "true" or "false". The member is identified
     * by the auth token, since the URL carries no number.
     */
    public JSONObject getMyVideoAppointments(String msisdn, boolean history) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .addQueryParameter("history", history ? "true" : "false")
                    .host(base_url)
                    .addPathSegments(url_segment + "/video/my-appointments")
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Posts the date and cc_id together with organization_code fixed to MLT, the same organization
     * used by the video speciality and doctor lookups.
     */
    public JSONObject getVideoSchedule(String date, String cc_id) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/video/schedules")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("date", date)
                    .add("cc_id", cc_id)
                    .add("organization_code", "MLT")
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * slot_id and room_id are boxed Integers turned into text. A null for either one throws
     * NullPointerException before any request is sent.
     */
    public JSONObject bookVideoAppointment(String msisdn, Integer slot_id, Integer room_id) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/video/schedule/book")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("msisdn", msisdn)
                    .add("slot_id", slot_id.toString())
                    .add("room_id", room_id.toString())
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The form key is spelled appoinment_id, which is the name the server receives.
     * getVideoAppointmentToken and addVideoAppointmentFile use the same spelling.
     */
    public JSONObject unbookVideoAppointment(String appointment_id) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/video/schedule/unbook")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("appoinment_id", appointment_id)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Same form as unbookVideoAppointment, posted to video/schedule/token.
     */
    public JSONObject getVideoAppointmentToken(String appointment_id) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/video/schedule/token")
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("appoinment_id", appointment_id)
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Sends the appointment code as a text part and the bitmap, as a quality-100 JPEG, as the
     * image part. The part's file name is a fixed literal and does not come from appointmentCode.
     */
    public JSONObject addVideoAppointmentFile(String appointmentCode, Bitmap image) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/video/schedule/add-files")
                    .build();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            MediaType JPG = MediaType.parse("image/jpeg");
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("appoinment_id", appointmentCode)
                    .addFormDataPart("image", "appoinment_id`.jpg", RequestBody.create(JPG, byteArray))
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, requestBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * Lists all gifts for the number. The overload below narrows the list by type.
     */
    public JSONObject getGifts(String msisdn) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/gifts/members/" + msisdn)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Adds gift_type taken from the enum's text to the inner query. For example, a type whose text
     * is "X" gives "/gifts/members/{msisdn}?gift_type=X".
     */
    public JSONObject getGifts(String msisdn, K.GiftType giftType) throws IOException {

        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/gifts/members/" + msisdn + "?gift_type=" + giftType.text)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * category is sent as vasTypes, and only products with productStatus Active are requested.
     */
    public JSONObject getVasproducts(String productCode, String category) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/vasProducts?vasTypes=" + category + "&productStatus=Active")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Fetches a single product by appending productCode to /vasProducts/.
     */
    public JSONObject getVasproduct(String productCode) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/vasProducts/" + productCode)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The inner query is fixed, so every call asks for the same MLT speciality list.
     */
    public JSONObject getVideoCallSpeciality() throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/vasProducts/speciality/all?organization_code=MLT")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * speciality is concatenated raw into the inner query, alongside the fixed Active status and
     * the MLT organization.
     */
    public JSONObject getVideoCallAllDoctor(String speciality) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/vasProducts/doctors/all?speciality=" + speciality + "&status=Active&organization_code=MLT")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Reads the saved security answers for the number through the proxy.
     */
    public JSONObject getSavedQuesiton(String msisdn) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/securityAnswers/" + msisdn)
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Reaches the same send-otp route as askOtp, but with a JSON body and the stored auth token.
     * JSONObject.put can throw JSONException, which this method also turns into null.
     */
    public JSONObject sendSecurityQuestionOtp(String msisdn) throws IOException {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msisdn", msisdn);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments("api/v1/send-otp")
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, requestBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Sends the OTP code together with the security answer in one JSON body, typed
     * SECURITY_QUESTION. questionId goes in as a JSON number, not a string.
     */
    public JSONObject securityQuestionOtpVerificaiton(String code, String msisdn, int questionId, String answer) throws IOException {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msisdn", msisdn);
            jsonObject.put("code", code);
            jsonObject.put("type", "SECURITY_QUESTION");
            jsonObject.put("question_id", questionId);
            jsonObject.put("answer", answer);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments("api/v1/otp-verification")
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, requestBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    public JSONObject getChatSessionStatus(String memberId) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(doctorChatBaseUrl)
                    .addPathSegments("has-active-session/"+memberId)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Parameterless proxy GET. The inner route's spelling, sequrityQuestions, is what the server
     * receives.
     */
    public JSONObject getSecurityQuestions() throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/sequrityQuestions")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Saves one answer per call. questionId is sent as decimal text next to the number and the
     * answer.
     */
    public JSONObject setSecurityQuesitons(String answer, int questionId, String msisdn) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .addQueryParameter("endpoint", "/securityAnswers")
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment_core)
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("msisdn", msisdn)
                    .add("answer", answer)
                    .add("question_id", String.valueOf(questionId))
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The epharma counterpart of updateOrderStatus, with the same three PaymentGeneral values
     * under the same keys.
     */
    public JSONObject updateMedicineOrderStatus(String orderId, PaymentGeneral paymentGeneral) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/epharma/update-order/" + orderId)
                    .build();
            RequestBody formBody = new FormBody.Builder()
                    .add("status", paymentGeneral.getStatus())
                    .add("payment_method", paymentGeneral.getPayment_method())
                    .add("payment_invoice", paymentGeneral.getInvoice_number())
                    .build();
            String response = BaseAPICall.POST(this.client, httpUrl, formBody, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * The number is a path segment and the date range goes in real from and to query parameters.
     * Adding them after the path has the same effect as adding them first.
     */
    public JSONObject getPrescriptions(String msisdn, String startDate, String endDate) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(base_url)
                    .addPathSegments(url_segment + "/cc/prescriptions/" + msisdn)
                    .addQueryParameter("from", startDate)
                    .addQueryParameter("to", endDate)
                    .build();
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            return new JSONObject(response);

        } catch (JSONException ignored) {

        }
        return null;
    }

    /**
     * Uses a third host, from the content_url resource, and a fixed English-language path. The
     * alias query selects the content, and the auth token is still attached.
     */
    public JSONObject getUrlData(String alias) throws IOException {
        try {
            HttpUrl httpUrl = new HttpUrl.Builder()
                    .scheme(url_scheme_https)
                    .host(mContext.getString(R.string.content_url))
                    .addPathSegments("en/api/public-content")
                    .addQueryParameter("alias", alias)
                    .build();
            Log.d("getUrlData", httpUrl.url().toString());
            String response = BaseAPICall.GET(this.client, httpUrl, this.auth_token, versionCode, operator);
            Log.d("getUrlData", response);
            return new JSONObject(response);
        } catch (JSONException ignored) {

        }
        return null;
    }
}
