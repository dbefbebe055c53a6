/*
 * Stand-in for the app's modified copy of Volley's StringRequest, which is not served: the app
 * calls a constructor that takes the POST params. It extends the served Volley jar's Request and
 * replaces that jar's StringRequest; everything else comes from the jar.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class StringRequest extends Request<String> {
	private final Map<String, String> params;
	private final Listener<String> listener;

	/** POSTs params to url and hands the answer's text to listener. */
	public StringRequest(String url, Map<String, String> params,
			Listener<String> listener, ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.params = params;
		this.listener = listener;
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// With no charset in the header this decodes UTF-8, whereas Volley's StringRequest
			// defaults to ISO-8859-1.
			parsed = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed,
				HttpHeaderParser.parseCacheHeaders(response));
	}
}
