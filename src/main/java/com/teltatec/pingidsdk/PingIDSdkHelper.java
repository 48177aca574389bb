/*
 * Wraps a PingIDSdkAPI client bound to one account and application, turning usernames and ids into
 * resource paths from format templates and sending users, registration tokens, authentications and
 * suspension changes. A typical flow looks a user up or creates it, issues a registration token
 * while the user is not active, then authenticates by posting and, while the result is
 * IN_PROGRESS, polling once a second until it settles. Device emulator methods build emulated
 * mobile devices and read pairing results. The generate methods build JSON bodies and auth headers
 * through the same client without sending anything.
 */
package com.teltatec.pingidsdk;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TextNode;
import com.github.fge.jackson.jsonpointer.JsonPointer;
import com.github.fge.jackson.jsonpointer.JsonPointerException;
import com.github.fge.jsonpatch.AddOperation;
import com.github.fge.jsonpatch.JsonPatch;
import com.github.fge.jsonpatch.JsonPatchOperation;
import com.teltatec.pingidsdk.api.Authentication;
import com.teltatec.pingidsdk.api.AuthenticationStatus;
import com.teltatec.pingidsdk.api.AuthenticationType;
import com.teltatec.pingidsdk.api.Device;
import com.teltatec.pingidsdk.api.PatchOperations;
import com.teltatec.pingidsdk.api.RegistrationToken;
import com.teltatec.pingidsdk.api.User;
import com.teltatec.pingidsdk.api.UserStatus;
import com.teltatec.pingidsdk.api.UserSuspension;
import com.teltatec.pingidsdk.api.UserWithDevices;
import com.teltatec.pingidsdk.utils.DefaultPairingStatusNotifier;
import com.teltatec.pingidsdk.utils.DefaultQuestioner;
import com.pingidsdk.mobile.api.MobileAutomationAPI;
import com.pingidsdk.mobile.api.model.EmulatedDevice;
import com.pingidsdk.mobile.core.Onboarding;
import com.pingidsdk.mobile.emulator.DeviceTrustLevel;
import com.pingidsdk.mobile.emulator.PidcDeviceEmulator;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PingIDSdkHelper {

    private final static Logger logger = LoggerFactory.getLogger(PingIDSdkHelper.class);

    /**
     * Each template is filled by String.format in the order account id, application id, username,
     * then authentication id. USERS_POST_URL and USER_SUSPENSION_PUT_URL have no application slot.
     * The authentication GET and PATCH templates are the same path and differ only in the HTTP
     * method used.
     */
    public final static String USERS_GET_URL = "/accounts/%s/applications/%s/users/%s";
    public final static String USERS_POST_URL = "/accounts/%s/users";
    public final static String REGISTRATIONS_TOKENS_POST_URL = "/accounts/%s/applications/%s/users/%s/registrationtokens";
    public final static String AUTHENTICATIONS_POST_URL = "/accounts/%s/applications/%s/users/%s/authentications";
    public final static String AUTHENTICATIONS_GET_URL = "/accounts/%s/applications/%s/users/%s/authentications/%s";
    public final static String AUTHENTICATIONS_PATCH_URL = "/accounts/%s/applications/%s/users/%s/authentications/%s";
    public final static String USER_SUSPENSION_PUT_URL = "/accounts/%s/users/%s/isSuspended";


    /**
     * Built once in the constructor and shared by every request and header method, so settings
     * forwarded to it, such as the tag header, reach all of them.
     */
    private PingIDSdkAPI apiHelper;
    /**
     * The same account id is given to the client and written into every path.
     */
    private String accountId;
    private String applicationId;

    public PingIDSdkHelper(String url, String accountId, String apiKey, String token, String applicationId) {

        this.accountId = accountId;
        this.applicationId = applicationId;

        // The account id reaches the client here, while the application id stays in this class and
        // is used only to fill paths.
        apiHelper = new PingIDSdkAPI(url, accountId, apiKey, token);
    }

    public PingIDSdkHelper(PingIDSdkConfiguration sdkConfiguration) {

        // The configuration's getAppId value becomes the application id used in paths.
        this(sdkConfiguration.getUrl(), sdkConfiguration.getAccountId(), sdkConfiguration.getApiKey(), sdkConfiguration.getToken(), sdkConfiguration.getAppId());
    }

    public void setPingIdTagHeader(String pingIdTagHeader) {
        this.apiHelper.setPingIdTagHeader(pingIdTagHeader);
    }

    public User getUserOrCreateIfUserNotExist(String username) throws PingIdSdkException {

        // A null result is read as "user not found", and only then is a POST sent, so one call
        // makes one or two requests.
        User user = getUserFromPingIDSdk(username);

        if (user == null) { // if user does not exist, add it to PingID SDK
            user = addUserToPingIDSdk(username);
        }

        return user;
    }

    public boolean isUserActive(User user) {

        // A null status counts as not active, so such a user still passes the active-user check
        // before a registration token is created.
        return user.getStatus() != null && user.getStatus().equals(UserStatus.ACTIVE);
    }

    public RegistrationToken createRegistrationTokenForNonActiveUser(User user, String pingIdPayloadMobile) throws PingIdSdkException {
        // The checks run in order (missing user, active user, blank payload), and each logs and
        // throws before any request is sent. isBlank rejects null, empty and whitespace-only
        // payloads.
        if(user == null) {
            logger.error("Cannot create a RegToken without a user");
            throw new PingIdSdkException("Cannot create a RegToken without user");
        }
        if(isUserActive(user)) {
            logger.error("Cannot create a RegToken for a user who is already active");
            throw new PingIdSdkException("Cannot create a RegToken for a user who is already active");
        }

        if(StringUtils.isBlank(pingIdPayloadMobile)) {
            logger.error("Cannot create a RegToken without mobile SDK payload");
            throw new PingIdSdkException("Cannot create a RegToken without mobile SDK payload");
        }

        return createRegistrationToken(user.getUsername(), pingIdPayloadMobile);
    }

    public Authentication authenticate(String username, String pingIdPayloadMobile, String deviceId, String customizedPushTitle, String customizedPushBody, String clientContext) throws PingIdSdkException {

        Authentication authentication = authenticateWithPingIDSdk(username,pingIdPayloadMobile, deviceId, customizedPushTitle, customizedPushBody, clientContext);

        // Only IN_PROGRESS starts polling; any other status from the POST is returned as is. For
        // example, a POST answering IN_PROGRESS with id A leads to GETs on A once a second until
        // the status changes.
        if (authentication.getStatus() == AuthenticationStatus.IN_PROGRESS) {
            authentication = pollPingIDSdkUntilFinalStatus(username, authentication.getId());
        }

        return authentication;
    }

    public UserWithDevices getUserDevices(String username) throws PingIdSdkException {

        // get user devices
        final String url = String.format(USERS_GET_URL, accountId, applicationId, username);

        // Uses the same path as getUserFromPingIDSdk but passes the expand value "devices,
        // seendevices" and maps the reply to UserWithDevices.
        final UserWithDevices userWithDevices = apiHelper.get(UserWithDevices.class, url, "devices, seendevices");
        logger.info(String.format("user with devices: %s",userWithDevices));
        return userWithDevices;
    }

    public PidcDeviceEmulator getUserDevice(String username, List<Device> devices, MobileAutomationAPI mobileAutomationApi) throws PingIdSdkException, ClassNotFoundException, NoSuchAlgorithmException, IOException {

        // Only the first device in the list is used; a null or empty list returns null without
        // building an emulator.
        if (devices != null && !devices.isEmpty()) {
            Device device = devices.get(0);
            return getUserDeviceEmulator(device.getApplicationId(), device.getDeviceFingerprint(), mobileAutomationApi);
        }
        return null;
    }

    /**
     * just build a simple PiD-C device based on an existing PingID SDK device
     * User must have some devices for this to work.
     * @throws ClassNotFoundException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    private PidcDeviceEmulator getUserDeviceEmulator(String applicationId, String deviceFp, MobileAutomationAPI mobileAutomationApi) throws ClassNotFoundException, NoSuchAlgorithmException, IOException {

        // create a default emulated device
        EmulatedDevice emulatedDevice = EmulatedDevice.createDefaultEmulatedDevice(applicationId, null);
        // The default device takes the existing device's fingerprint. The onboarding type is
        // passed as null here, unlike in createDeviceEmulator, and no notifier or questioner is
        // set.
        emulatedDevice.setDeviceFp(deviceFp);

        return new PidcDeviceEmulator(emulatedDevice, mobileAutomationApi);
    }

    /**
     * Static, so it uses no account or application state; the emulator it returns is the one
     * pairUserDevice expects.
     */
    public static PidcDeviceEmulator createDeviceEmulator(String applicationId, String deviceFp, MobileAutomationAPI mobileAutomationApi, Onboarding.OnboardingType onboardingType) throws ClassNotFoundException, NoSuchAlgorithmException, IOException {
        DefaultPairingStatusNotifier pairingStatusNotifier = new DefaultPairingStatusNotifier();

        // create a default emulated device
        EmulatedDevice emulatedDevice = EmulatedDevice.createDefaultEmulatedDevice(applicationId, onboardingType);
        
        // create the emulator for the device
        PidcDeviceEmulator emulator = new PidcDeviceEmulator(emulatedDevice, mobileAutomationApi);
        emulator.setPairingStatusNotifier(pairingStatusNotifier); // set default PairingStatusNotifier that will hold the pairing response.

        DefaultQuestioner.Builder questionerBuilder = DefaultQuestioner.Builder.createQuestionerBuilder();
        questionerBuilder.setAnswer(DeviceTrustLevel.PRIMARY); // set default answer for fast enrollment
        emulator.setQuestioner(questionerBuilder.build()); // set the questioner in case one is needed

        return emulator;
    }

    /**
     * @see #createDeviceEmulator
     * */
    public boolean pairUserDevice(MobileAutomationAPI mobileAutomationApi, String json, PidcDeviceEmulator emulator) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The JSON is read as a RegistrationToken, matching the string
        // generateRegistrationTokenPostParam produces, and only its payload is passed on.
        final RegistrationToken regToken = mapper.readValue(json, RegistrationToken.class);
        
        emulator.setServerPayload(regToken.getPayload());
        // The cast throws ClassCastException unless the emulator holds a
        // DefaultPairingStatusNotifier, as createDeviceEmulator installs.
        DefaultPairingStatusNotifier pairingStatusNotifier = (DefaultPairingStatusNotifier) emulator.getPairingStatusNotifier();
        
        // An error id of zero returns true; any other id returns false.
        if (pairingStatusNotifier.getPairingResponse().getErrorId() == 0l) {
            return true;
        }
        return false;
    }

    /*** PingID SDK API calls ***/

    public User getUserFromPingIDSdk(String username) throws PingIdSdkException {

        // get user
        final String url = String.format(USERS_GET_URL, accountId, applicationId, username);

        // No expand value is passed, so only the user is requested. The result may be null, which
        // getUserOrCreateIfUserNotExist handles by creating the user.
        return apiHelper.get(User.class, url);
    }

    public User addUserToPingIDSdk(String username) throws PingIdSdkException {

        // Users are created on the account path, not under the application.
        final String url = String.format(USERS_POST_URL, accountId);
        final User user = new User();
        user.setUsername(username);
        // The body carries the username with empty first and last names, the same fields
        // generateUserPostParam serializes.
        user.setFirstName("");
        user.setLastName("");

        // The logged and returned user is the server's reply, not the local object.
        final User createdUser = apiHelper.post(User.class, url, user);

        logger.info(String.format("User created in PingID SDK Server. user name: %s", createdUser.getUsername()));

        return createdUser;
    }

    private RegistrationToken createRegistrationToken(String username, String pingIdPayloadMobile) throws PingIdSdkException {

        // The token body carries only the mobile payload; the username appears only in the path.
        final String url = String.format(REGISTRATIONS_TOKENS_POST_URL, accountId, applicationId, username);

        final RegistrationToken regToken = new RegistrationToken();

        regToken.setPayload(pingIdPayloadMobile);

        // The id logged and returned comes from the server's reply.
        final RegistrationToken createdRegToken = apiHelper.post(RegistrationToken.class, url, regToken);

        logger.info(String.format("RegToken: %s created for user: %s", createdRegToken.getId(), username));

        return createdRegToken;
    }

    private Authentication authenticateWithPingIDSdk(String username, String pingIdPayloadMobile, String deviceId, String customizedPushTitle, String customizedPushBody, String clientContext) throws PingIdSdkException {

        final String url = String.format(AUTHENTICATIONS_POST_URL, accountId, applicationId, username);

        // Sets the same fields as generateAuthenticatePostParam, so the sent body and the
        // generated JSON match for the same arguments.
        Authentication authentication = new Authentication();
        authentication.setDeviceId(deviceId);
        authentication.setPayload(pingIdPayloadMobile);
        authentication.setPushMessageTitle(customizedPushTitle);
        authentication.setPushMessageBody(customizedPushBody);
        authentication.setClientContext(clientContext);
        authentication.setAuthenticationType(AuthenticationType.AUTHENTICATE);
        // The server reply replaces the local object, giving the caller the server's id and
        // status, which authenticate uses to decide whether to poll.
        authentication = apiHelper.post(Authentication.class, url, authentication);

        return authentication;
    }

    private Authentication pollPingIDSdkUntilFinalStatus(String username, String authenticationId) throws PingIdSdkException {

        // The path is built once and reused by every poll.
        final String url = String.format(AUTHENTICATIONS_GET_URL, accountId, applicationId, username, authenticationId);

        // Loops with no attempt limit or deadline: it returns only when the server reports a
        // status other than IN_PROGRESS, when a GET throws PingIdSdkException or when the thread is
        // interrupted, so a status stuck at IN_PROGRESS blocks an uninterrupted caller indefinitely.
        while (true) {

            // Each pass sends a fresh GET, so the returned object reflects the latest server
            // state.
            Authentication authentication = apiHelper.get(Authentication.class, url);

            if (authentication.getStatus() != AuthenticationStatus.IN_PROGRESS) {
                return authentication;
            }

            // The pause between polls is one second. An interrupt restores the interrupted flag and
            // ends the polling with a PingIdSdkException.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new PingIdSdkException("Interrupted while polling authentication " + authenticationId);
            }

        }

    }

    public Authentication authenticateOffline(String username, String pingIdPayloadMobile, String authId, String otp) throws PingIdSdkException, JsonPointerException {
        // Sends a PATCH to the authentication path with no polling; the reply is returned as is.
        final String url = String.format(AUTHENTICATIONS_PATCH_URL, accountId, applicationId, username, authId);
        List<JsonPatchOperation> operations = new ArrayList<>();
        // Two JSON Patch add operations, first /offlineOTP with the OTP, then /payload with the
        // mobile payload, applied in list order. The pointers are fixed strings, yet the
        // JsonPointer constructor still declares JsonPointerException.
        operations.add(new AddOperation(new JsonPointer("/offlineOTP"), new TextNode(otp)));
        operations.add(new AddOperation(new JsonPointer("/payload"), new TextNode(pingIdPayloadMobile)));
        JsonPatch jsonPatch = new JsonPatch(operations);
        PatchOperations patchOperations = new PatchOperations();
        patchOperations.setOperations(jsonPatch);
        return apiHelper.patch(Authentication.class, url, patchOperations);
    }

    public UserSuspension changeSuspension(String username, boolean isSuspended) throws PingIdSdkException{
        // The suspension path uses the account and username with no application id; the PUT body
        // holds only the boolean flag.
        final String url = String.format(USER_SUSPENSION_PUT_URL, accountId, username);
        final UserSuspension userSuspension = new UserSuspension();
        userSuspension.setSuspended(isSuspended);
        return apiHelper.put(UserSuspension.class, url, userSuspension);
    }

    public String generateAuthHeaderForUserGetRequest(String username,String expandParams) throws Exception{
        // Builds the header for the same path getUserFromPingIDSdk requests, with the caller's
        // expand value, and sends nothing.
        final String url = String.format(USERS_GET_URL, accountId, applicationId, username);
        return apiHelper.buildAuthHeaderForGet(url,expandParams);
    }

    /**
     * Produces the same body addUserToPingIDSdk posts, as JSON, for a caller that sends the
     * request itself.
     */
    public String generateUserPostParam(String username) throws Exception{

        final User user = new User();
        user.setUsername(username);
        user.setFirstName("");
        user.setLastName("");
        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(user);
    }

    public String generateAuthHeaderForUserPostRequest(String json) throws Exception{
        final String url = String.format(USERS_POST_URL, accountId);
        ObjectMapper mapper = new ObjectMapper();
        // The JSON is parsed back into a User before the header is built, so it must be readable
        // as a User, such as the output of generateUserPostParam.
        User user = mapper.readValue(json, User.class);
        return apiHelper.buildAuthHeaderForPost(url, user);
    }

    public String generateAuthHeaderForAuthenticatePost(String username,String json) throws Exception {

        final String url = String.format(AUTHENTICATIONS_POST_URL, accountId, applicationId, username);
        ObjectMapper mapper = new ObjectMapper();
        // The JSON must map to Authentication, such as the output of
        // generateAuthenticatePostParam; the header is built from the parsed object for the
        // authentications path.
        Authentication authentication = mapper.readValue(json, Authentication.class);
        return apiHelper.buildAuthHeaderForPost(url, authentication);
    }

    public String generateAuthHeaderForAuthenticateGet(String username,String authenticationID,String expandParams) throws Exception {
        // Uses the same path pollPingIDSdkUntilFinalStatus requests, with the caller's expand
        // value.
        final String url = String.format(AUTHENTICATIONS_GET_URL, accountId, applicationId, username,authenticationID);
        return apiHelper.buildAuthHeaderForGet(url,expandParams);
    }

    public String generateAuthenticatePostParam(String username, String pingIdPayloadMobile, String deviceId, String customizedPushTitle, String customizedPushBody, String clientContext) throws JsonProcessingException {
        Authentication authentication = new Authentication();
        authentication.setDeviceId(deviceId);
        authentication.setPayload(pingIdPayloadMobile);
        authentication.setPushMessageTitle(customizedPushTitle);
        authentication.setPushMessageBody(customizedPushBody);
        authentication.setClientContext(clientContext);
        authentication.setAuthenticationType(AuthenticationType.AUTHENTICATE);
        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(authentication);
    }

    public String generateAuthHeaderForRegistrationToken(MobileAutomationAPI mobileAutomationApi, String username, String json)
            throws Exception {
        final String url = String.format(REGISTRATIONS_TOKENS_POST_URL, accountId, applicationId, username);
        ObjectMapper mapper = new ObjectMapper();
        // The JSON must map to RegistrationToken, as generateRegistrationTokenPostParam produces;
        // the header targets the registration token path for the given user.
        final RegistrationToken regToken = mapper.readValue(json, RegistrationToken.class);

        return apiHelper.buildAuthHeaderForPost(url, regToken);
    }

    public String generateRegistrationTokenPostParam(PidcDeviceEmulator emulator) throws Exception {
        // The emulator produces the payload for each call, and the returned JSON is the string
        // pairUserDevice and generateAuthHeaderForRegistrationToken parse.
        String devicePayload = emulator.generateNewPayload();
        final RegistrationToken regToken = new RegistrationToken();
        regToken.setPayload(devicePayload);
        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(regToken);
    }
}
