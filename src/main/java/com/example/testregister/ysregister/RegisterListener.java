/*
 * Callback given the HTTP status code and buffered response body by RegisterRequest.start.
 */
package com.example.testregister.ysregister;

import java.io.ByteArrayOutputStream;

public interface RegisterListener {
	public void onHttpResponse(Integer response,ByteArrayOutputStream message);
}
