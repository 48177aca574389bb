package com.teltatec.pingidsdk.api;

import java.io.Serializable;

/**
 * Base of the resources that the PingID SDK REST API sends and receives.
 */
public abstract class BaseResource implements Serializable {

	/**
	 * Holds no fields and serves as the common Serializable supertype of the resources.
	 */
	private static final long serialVersionUID = 1L;
}
