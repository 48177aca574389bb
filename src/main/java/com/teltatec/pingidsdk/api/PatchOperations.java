package com.teltatec.pingidsdk.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.github.fge.jsonpatch.JsonPatch;

/**
 * The JSON Patch operations of a PATCH request, written as the JSON Patch array
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PatchOperations extends BaseResource {

	private static final long serialVersionUID = 1L;

	/**
	 * Null unless set; it is then written as JSON null.
	 */
	private JsonPatch operations;

	public JsonPatch getOperations() {
		return operations;
	}

	public void setOperations(JsonPatch operations) {
		this.operations = operations;
	}
}
