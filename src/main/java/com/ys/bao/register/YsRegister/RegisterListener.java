/*
 * Receives the HTTP status and the buffered response body, which may be null.
 */
package com.ys.bao.register.YsRegister;

import java.io.ByteArrayOutputStream;

public interface RegisterListener {
	public void onHttpResponse(Integer result, ByteArrayOutputStream outputStream);
}
