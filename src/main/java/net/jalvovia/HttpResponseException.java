/*
 * An IOException for an unexpected HTTP status. It records the status code and copies of the
 * request and response headers, and formats all three into the message.
 */
package net.jalvovia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

public class HttpResponseException extends IOException {
	private final int statusCode;
	private final Map requestHeaders;
	private final Map responseHeaders;

	public HttpResponseException(int statusCode, Map requestHeaders, Map responseHeaders) {
		super(FileDownloadUtils.formatString("response code error: %d, \n request headers: %s \n response headers: %s", statusCode,
				requestHeaders, responseHeaders));
		this.statusCode = statusCode;
		this.requestHeaders = HttpResponseException.copyHeaders(requestHeaders);
		this.responseHeaders = HttpResponseException.copyHeaders(responseHeaders);
	}

	private static Map copyHeaders(Map headers) {
		Map map = new HashMap();
		// Each value must be a Collection and each key a String, or the casts throw. Copying the
		// lists keeps later changes by the caller out of this exception.
		for (Iterator<Map.Entry> it = headers.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = it.next();
			Collection values = (Collection) (entry.getValue());
			ArrayList valuesCopy = new ArrayList(values);
			map.put((String) (entry.getKey()), valuesCopy);
		}
		return map;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
