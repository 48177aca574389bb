/*
 * Runs as a JMeter Java sampler that times calls to the PingID SDK helper. setupTest reads the GUI
 * parameters, loads the PingID properties into a static Properties and builds the SDK helper. It
 * then sets up the mobile automation API and a device emulator, which is cached in the thread's
 * JMeter variables. runTest reads the parameters again and picks a handler by request type. Each
 * handler wraps one helper call in sampleStart and sampleEnd, and handleResponse records success
 * or failure with a message. If setup fails, sdkHelper stays null and every sample reports the
 * stored setup error.
 */
package com.teltatec.pingidsdk.testing.performance.pingID4Consumer.integration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.teltatec.pingidsdk.PingIDSdkConfiguration;
import com.teltatec.pingidsdk.PingIDSdkHelper;
import com.teltatec.pingidsdk.api.Device;
import com.teltatec.pingidsdk.api.UserWithDevices;
import com.teltatec.pingidsdk.testing.performance.pingID4Consumer.util.RequestType;
import com.teltatec.pingidsdk.utils.APIUtils;
import com.pingidsdk.dao.ConnectionCreator;
import com.pingidsdk.dao.SimpleConnectionCreator;
import com.pingidsdk.mobile.api.MobileAutomationAPI;
import com.pingidsdk.mobile.api.MobileAutomationApiParams;
import com.pingidsdk.mobile.core.DeviceHelper;
import com.pingidsdk.mobile.core.Onboarding;
import com.pingidsdk.mobile.emulator.PidcDeviceEmulator;
import com.pingidsdk.utils.ParamsLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.threads.JMeterContextService;
import org.apache.jmeter.threads.JMeterVariables;

/**
 * JMeter calls getDefaultParameters to build the GUI, setupTest once per thread before sampling,
 * and runTest for each sample.
 */
public class PingIDSDK4ConsumerSampler extends AbstractJavaSamplerClient implements Serializable {

	private static final long serialVersionUID = 34803639263280171L;

	// setting the name for the JMeter GUI
	private static final String PINGID_PROPS = "PingID Properties File";
	private static final String MOBILE_PROPS = "Mobile Properties File";
	private static final String USERNAME = "Username";
	private static final String REQUEST_TYPE = "Request Type";
	private static final String JSON_PAYLOAD = "JSON Payload";
	private static final String EXPAND_PARAMS = "Expand Params";

	/**
	 * These parameter fields are overwritten by getParamValues at both setup and each sample.
	 */
	private String pingIDPropFilePath = "";
	private String mobilePropFilePath = "";
	private String username = "";
	private RequestType apiReqType;
	private String jsonPayload ="";
	private String expandParams = "";
	/**
	 * Read only when sdkHelper is null, to explain why a sample failed.
	 */
	private String initFailure;
	private PingIDSdkHelper sdkHelper;
	private MobileAutomationAPI mobileAutomationApi;
	private MobileAutomationApiParams mobileAutomationApiParams;
	private ConnectionCreator connectionCreator;
	/**
	 * One emulator per JMeter thread, shared through the "emulator" variable.
	 */
	private PidcDeviceEmulator emulator = null;
	/**
	 * Static, so every sampler instance in the JVM shares it; each load adds or replaces keys.
	 * initMobileConnection reads "app_id" from here.
	 */
	private static Properties pingIDProps = new Properties();

	/**
	 * Do any initialization required by this client.
	 *
	 * @param context the context to run with this can be used to find the JavaSamplerClient configuration parameters
	 *
	 */
	public void setupTest(JavaSamplerContext context) {
		// Must run first, because both properties paths come from the parameters.
		getParamValues(context);
		try {
			// The REST helper is built before the mobile side, because initMobileConnection needs
			// "app_id", which initRestConnection loads.
			sdkHelper = new PingIDSdkHelper(initRestConnection(pingIDPropFilePath));
			initMobileConnection(mobilePropFilePath);
		} catch (Exception e) {
			// Clearing the helper also covers a failure in initMobileConnection after the helper
			// was built, so runTest never samples with half-built state.
			sdkHelper = null;
			// The message reads like "class java.io.FileNotFoundException occured: <detail>",
			// because Class.toString adds the "class " prefix.
			initFailure = e.getClass().toString() + " occured: " + e.getMessage();
		}
	}

	/**
	 * read the pingIDSDKConfiguration
	 * 
	 * @param fileName pingID sdk properties path
	 * @return {@link PingIDSdkConfiguration} instance
	 * @throws Exception
	 */
	public static PingIDSdkConfiguration initRestConnection(String fileName) throws Exception{
		File pidPropsFile = new File(fileName);
		// The same file is read twice: once into the shared Properties for "app_id", and once by
		// APIUtils to build the SDK configuration.
		try (FileInputStream propsStream = new FileInputStream(pidPropsFile)) {
			pingIDProps.load(propsStream);
		}
		return APIUtils.readPingIDSdkConfigurationFromFile(pidPropsFile.getAbsolutePath());
	}

	/**
	 * init MobileAutomationApiParams with properties, create connections, and instantiate the emulator
	 *
	 * @param fileName mobile properties path
	 * @throws Exception
	 */
	private void initMobileConnection(String fileName) throws Exception{
		File mobileFile = new File(fileName);
		// The DB URL and credentials in the loaded mobile parameters feed the connection creator.
		mobileAutomationApiParams = ParamsLoader.load(mobileFile.getAbsolutePath());
		connectionCreator = new SimpleConnectionCreator(mobileAutomationApiParams.getDbUrl(),
				mobileAutomationApiParams.getDbUsername(),
				mobileAutomationApiParams.getDbPassword());
		mobileAutomationApi = new MobileAutomationAPI(mobileAutomationApiParams, connectionCreator);
		// The JMeter context belongs to the current thread, so a thread that already stored an
		// emulator reuses it instead of onboarding a new device.
		JMeterVariables variables = JMeterContextService.getContext().getVariables();
		emulator = (PidcDeviceEmulator)variables.getObject("emulator");
		if (emulator == null){
			String deviceFp = DeviceHelper.generateDeviceFingerPrint();
			// A new random fingerprint is onboarded with the pushless flow. If "app_id" is missing
			// from the properties, null is passed on.
			emulator = PingIDSdkHelper.createDeviceEmulator(pingIDProps.getProperty("app_id"), deviceFp, mobileAutomationApi, Onboarding.OnboardingType.PUSHLESS_AND_UPDATE_REG_ID);
			variables.putObject("emulator", emulator);
			// Stores the variables back so later lookups in this thread find the emulator.
			JMeterContextService.getContext().setVariables(variables);
		}
	}

	/**
	 * Perform a single sample. In this case we call a method in PingIDSdkHelper based on the request type
	 *
	 * @param context the context to run with. This provides access to initialization parameters
	 *
	 * @return a SampleResult giving the results of this sample.
	 */
	@Override
	public SampleResult runTest(JavaSamplerContext context) {
		// Reading again per sample means each sample uses the values the context holds now, not
		// those seen in setup.
		getParamValues(context);

		SampleResult result = new SampleResult();
		// A missing request type still records a zero-length sample, marked failed with "Invalid
		// Request Type".
		if (sdkHelper != null && apiReqType == null) {
			result.sampleStart();
			result.sampleEnd();
			handleResponse(false, result, "Invalid Request Type", null);
		} else if (sdkHelper != null) {
			switch (apiReqType) {
				case USER_GET_AUTH_HEADER:
					getUser(result);
					break;
				case USER_POST_PAYLOAD:
					getUserPostParam(result);
					break;
				case USER_POST_AUTH_HEADER:
					getAuthHeaderForUserPost(result);
					break;
				case AUTHENTICATE_POST_PAYLOAD:
					getAuthenticatePayload(result);
					break;
				case AUTHENTICATE_POST_AUTH_HEADER:
					getAuthHeaderForAuthenticatePost(result);
					break;
				case AUTHENTICATE_GET_AUTH_HEADER:
					getAuthHeaderForAuthenticateGet(result);
					break;
				case REGTOKEN_POST_PAYLOAD:
					getRegistrationTokenPayload(result);
					break;
				case REGTOKEN_POST_AUTH_HEADER:
					getAuthHeaderForRegistrationTokenPost(result);
					break;
				case PAIR_DEVICE_WITH_REGTOKEN:
					pairDevice(result);
					break;
				// Reached by any request type constant that has no case above.
				default:
					result.sampleStart();
					result.sampleEnd();
					handleResponse(false, result, "Invalid Request Type", null);
					break;
			}
		} else {
			// Setup failed: no timing is started, and the sample carries the setup error message
			// with code 500.
			handleResponse(false, result, initFailure, null);
		}
		return result;
	}

	/**
	 * Every handler follows this pattern: the timed span covers only the helper call, and
	 * sampleEnd is called on both the success and the exception path before handleResponse, so
	 * reporting is not timed.
	 */
	public void getUser(SampleResult result) {
		result.sampleStart();
		try {
			// The generated header itself becomes the response body, with expandParams passed
			// through.
			String authHeader = sdkHelper.generateAuthHeaderForUserGetRequest(username, expandParams);
			result.sampleEnd();
			handleResponse(true, result, authHeader, null);
		} catch (Exception e) {
			result.sampleEnd();
			handleResponse(false, result, "", e);
		}
	}

	public void getUserPostParam(SampleResult result) {
		result.sampleStart();
		try {
			// The response body is the user POST parameter built for the username.
			String authHeader = sdkHelper.generateUserPostParam(username);
			result.sampleEnd();
			handleResponse(true, result, authHeader, null);
		} catch (Exception e) {
			result.sampleEnd();
			handleResponse(false, result, "", e);
		}
	}

	public void getAuthHeaderForUserPost(SampleResult result) {
		result.sampleStart();
		try {
			// Here the JSON payload parameter is the request body to sign; the username is not
			// used.
			String authHeader = sdkHelper.generateAuthHeaderForUserPostRequest(jsonPayload);
			result.sampleEnd();
			handleResponse(true, result, authHeader, null);
		} catch (Exception e) {
			result.sampleEnd();
			handleResponse(false, result, "", e);
		}
	}

	public void getRegistrationTokenPayload(SampleResult result) {
		result.sampleStart();
		try {
			// Uses the thread's emulator from setup, so it needs setupTest to have finished.
			String registrationTokenPayload = sdkHelper.generateRegistrationTokenPostParam(emulator);
			result.sampleEnd();
			handleResponse(true, result, registrationTokenPayload, null);
		} catch (Exception e) {
			result.sampleEnd();
			handleResponse(false, result, "", e);
		}
	}

	public void getAuthHeaderForRegistrationTokenPost(SampleResult result) {
		result.sampleStart();
		try {
			// Needs the mobile automation API as well as the username and the payload.
			String authHeader = sdkHelper.generateAuthHeaderForRegistrationToken(mobileAutomationApi, username, jsonPayload);
			result.sampleEnd();
			handleResponse(true, result, authHeader, null);
		} catch (Exception e) {
			result.sampleEnd();
			handleResponse(false, result, "", e);
		}
	}

	public void pairDevice(SampleResult result) {
		result.sampleStart();
		try {
			// A false result is a failure without an exception, and it gets its own message rather
			// than the exception text.
			boolean success =  sdkHelper.pairUserDevice(mobileAutomationApi, jsonPayload, emulator);
			result.sampleEnd();
			if (success) {
				handleResponse(success, result, "Pairing User Device Suceeded", null);
			} else {
				handleResponse(success, result, "Pairing User Device Failed", null);
			}
		} catch (Exception e) {
			result.sampleEnd();
			handleResponse(false, result, "", e);
		}
	}

	public void getAuthenticatePayload(SampleResult result) {
		result.sampleStart();
		try {
			// The mapper is created and the JSON parsed inside the timed span, so parsing counts
			// toward the sample time. The payload must be a user-with-devices document.
			ObjectMapper objectMapper = new ObjectMapper();
			UserWithDevices userWithDevices = objectMapper.readValue(jsonPayload, UserWithDevices.class );
			List<Device> userDevices = userWithDevices.getDevices();
			// This local emulator shadows the field; the device is chosen from the parsed device
			// list, and the thread's cached emulator is left alone.
			PidcDeviceEmulator emulator = sdkHelper.getUserDevice(username, userDevices, mobileAutomationApi);
			String pingIdPayloadMobile = emulator.generateNewPayload();
			// A fresh mobile payload is made on each sample; the four trailing arguments are
			// passed as null.
			String authJSON = sdkHelper.generateAuthenticatePostParam(username, pingIdPayloadMobile, null,null,null,null);
			result.sampleEnd();
			handleResponse(true, result, authJSON, null);
		} catch (Exception e) {
			result.sampleEnd();
			handleResponse(false, result, "", e);
		}
	}

	public void getAuthHeaderForAuthenticatePost(SampleResult result) {
		result.sampleStart();
		try {
			String authHeader = sdkHelper.generateAuthHeaderForAuthenticatePost(username, jsonPayload);
			result.sampleEnd();
			handleResponse(true, result, authHeader, null);
		} catch (Exception e) {
			result.sampleEnd();
			handleResponse(false, result, "", e);
		}
	}

	public void getAuthHeaderForAuthenticateGet(SampleResult result) {
		result.sampleStart();
		try {
			// Uses the JSON payload and expandParams together with the username.
			String authHeader = sdkHelper.generateAuthHeaderForAuthenticateGet(username, jsonPayload, expandParams);
			result.sampleEnd();
			handleResponse(true, result, authHeader, null);
		} catch (Exception e) {
			result.sampleEnd();
			handleResponse(false, result, "", e);
		}
	}

	/**
	 * An exception wins over the success flag and replaces the message with its class and text.
	 * Otherwise success sets the OK code and failure sets "500". The message is written as both
	 * the response message and the response data.
	 */
	private void handleResponse(boolean success, SampleResult results, String message, Exception e) {
		if (e != null) {
			message = e.getClass().toString() + " occured: " + e.getMessage();
			results.setSuccessful(false);
			results.setResponseCode("500");
		} else if (success) {
			results.setSuccessful(true);
			results.setResponseCodeOK();
		} else {
			results.setSuccessful(false);
			results.setResponseCode("500");
		}
		results.setResponseMessage(message);
		results.setResponseData(message, null);
	}

    /**
     *
     * @return a list of parameters to be displayed in the GUI
     */
    @Override
    public Arguments getDefaultParameters() {
        // Each of the six parameters starts empty, and the label strings double as the lookup keys
        // in getParamValues.
        Arguments params = new Arguments();
        params.addArgument(PINGID_PROPS, "");
        params.addArgument(MOBILE_PROPS, "");
        params.addArgument(USERNAME, "");
		params.addArgument(REQUEST_TYPE, "");
        params.addArgument(JSON_PAYLOAD, "");
        params.addArgument(EXPAND_PARAMS, "");
        return params;
    }

    /**
     * Extract values from the parameter list to be used when the request is sent to the PingID API.
     * @param context The Java Sampler context containing parameters values to be extracted.
     */
    public void getParamValues(JavaSamplerContext context)
    {
        pingIDPropFilePath = context.getParameter(PINGID_PROPS);
		mobilePropFilePath = context.getParameter(MOBILE_PROPS);
		username = context.getParameter(USERNAME);
        // runTest treats a null from this conversion as an invalid request type.
        apiReqType = RequestType.fromString(context.getParameter(REQUEST_TYPE));
        jsonPayload =  context.getParameter(JSON_PAYLOAD);
        expandParams = context.getParameter(EXPAND_PARAMS);
    }
}
