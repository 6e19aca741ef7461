/*
 * Sends one HTTP or HTTPS request per call and returns its status code, body text and connection
 * in a Response. The shorter request overloads fill in a null body, an empty header map or GET,
 * then hand off to the six-argument version that does the work. For https URLs that version
 * installs a TLS socket factory as the process-wide HttpsURLConnection default before opening the
 * connection, so it also affects later HTTPS connections that use the default. buildQuery joins a
 * map into key=value pairs separated by ampersands, in the form the data argument of request
 * expects.
 */
package com.lorleza.wlan.sdk.net;

import com.lorleza.lib.util.ServerUrl;
import com.lorleza.wlan.sdk.config.Keys;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {
   
    /**
     * Sends no body and no query string, and passes the method through unchanged.
     */
    public static Response request(String urlString, String method, String userAgent, boolean followRedirect)
    		throws IOException, KeyManagementException, NoSuchAlgorithmException {
    	 return request(urlString, method, null, userAgent, new HashMap<String, String>(), followRedirect);
	}
    
    public static Response request(String urlString, String method, String data, String userAgent, boolean followRedirect)
    		throws IOException, KeyManagementException, NoSuchAlgorithmException{
    	return request(urlString, method, data, userAgent, new HashMap<String, String>(), followRedirect);
    }
    
    /**
     * Always a GET with no query data; the caller's header map is sent as it is.
     */
    public static Response request(String urlString, String ua, HashMap<String, String> headers, boolean followRedirect)
    		throws IOException, KeyManagementException, NoSuchAlgorithmException{
    	return request(urlString, Keys.METHOD_GET, null, ua, headers, followRedirect);
    }
    
    public static Response request(String urlString, String method, String data, String userAgent, HashMap<String, String> headers, boolean followRedirect)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        Response response = new Response();
        HttpURLConnection connection = null;
        // The URL is resolved through ServerUrl first, so every prefix check below sees the
        // resolved form.
        urlString = ServerUrl.resolve(urlString);
        
        // For GET the data becomes the query string: data "a=1&b=2" on ".../x" gives
        // ".../x?a=1&b=2". Null or blank data adds nothing, and method must not be null.
        if(method.equals(Keys.METHOD_GET) && data != null && data.trim().length() > 0)
        {
        	urlString += "?" + data;
        }

        // The https test must come first, because every https URL also starts with http. Callers
        // must pass a URL that resolves to one of these two prefixes, otherwise connection stays
        // null and setRequestMethod throws.
        if(urlString.startsWith("https"))
        {
    		// Initialising with nulls makes the context use the platform's default key managers,
    		// trust managers and random source.
    		SSLContext ctx = SSLContext.getInstance("TLS");
    		ctx.init(null, null, null);
    		// Each https call wraps the current default factory in a new CustomSocketFactory and
    		// installs it as the default, so this is shared state for the whole process.
    		HttpsURLConnection.setDefaultSSLSocketFactory(new CustomSocketFactory(ctx));
            
            URL url = new URL(urlString);
        	connection = (HttpsURLConnection)url.openConnection();
        }
        else if(urlString.startsWith("http"))
        {
        	URL url = new URL(urlString);
        	connection = (HttpURLConnection)url.openConnection();
        }
        
        connection.setRequestMethod(method);
        connection.setUseCaches(false);
        // Both values are in milliseconds: 10 s to wait for data and 20 s to connect.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(20000);
        if (userAgent != null)
            connection.setRequestProperty("User-Agent", userAgent);
        // Applied after User-Agent, so a "User-Agent" entry in headers replaces the userAgent
        // argument.
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // Set after the caller's headers, so it overrides any Accept-Encoding they passed and asks
        // the server for an uncompressed body.
        connection.setRequestProperty("Accept-Encoding", "identity");
        connection.setInstanceFollowRedirects(followRedirect);
        // Only POST writes a body. setDoOutput must come before getOutputStream, and getBytes
        // encodes with the platform default charset.
        if (method.equals(Keys.METHOD_POST) && data != null && data.trim().length() > 0) {
            connection.setDoOutput(true);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(data.getBytes());
            outputStream.flush();
            outputStream.close();
        }

        // An error status has its body on the error stream, and getInputStream would throw.
        response.statusCode = connection.getResponseCode();
        InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
        String responseString = in == null ? "" : JsonUtils.readStream(in);
        response.body = responseString;
        // Nothing here disconnects the connection, so callers can still read the response headers
        // from it.
        response.connection = connection;
        return response;
    }

    public static String buildQuery(Map<String, ?> params) throws UnsupportedEncodingException {
        return buildQuery(params, false);
    }

    /**
     * Entries appear in the map's iteration order, and each value is cast to String, so a value of
     * any other type throws ClassCastException. With encodeValue, values go through URLEncoder in
     * UTF-8 but keys are never encoded: {a="x y", b="1"} gives "a=x+y&b=1". A null or empty map
     * gives an empty result.
     */
    public static String buildQuery(Map<String, ?> params, boolean encodeValue) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (encodeValue) {
                    builder.append(entry.getKey()).append("=").append(URLEncoder.encode((String) entry.getValue(), "UTF-8")).append("&");
                } else {
                    builder.append(entry.getKey()).append("=").append((String) entry.getValue()).append("&");
                }
            }
            // Removes the ampersand left after the last entry; this is reached only when at least
            // one entry was appended.
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
	}
    
    /**
     * Plain holder that request fills in; body is empty rather than null when the connection
     * offers no stream.
     */
    public static final class Response {
		
		public int statusCode = 0;
		public String body = "";
		public HttpURLConnection connection = null;
	}

	/**
	 * Answers cipher-suite queries from the factory that was the default when it was built, but
	 * creates every socket from the given SSLContext.
	 */
	private static final class CustomSocketFactory extends SSLSocketFactory {
		private SSLContext sc;
		private SSLSocketFactory delegate;
		/**
		 * A constructor with the sslcontext
		 * @param sc
		 */
		public CustomSocketFactory(SSLContext sc) {
			this.sc = sc;
			// Read before request installs this factory, so it holds the previous default, which
			// may itself be an earlier CustomSocketFactory.
			delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
		}
		
		@Override
		public String[] getDefaultCipherSuites() {
			return delegate.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return delegate.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket(Socket s, String host, int port,
				boolean autoClose) throws IOException {
			return sc.getSocketFactory().createSocket(s, host, port, autoClose);
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return sc.getSocketFactory().createSocket(host, port);
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost,
				int localPort) throws IOException {
			return sc.getSocketFactory().createSocket(host, port, localHost,
					localPort);
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return sc.getSocketFactory().createSocket(host, port);
		}

		@Override
		public Socket createSocket(InetAddress address, int port,
				InetAddress localAddress, int localPort) throws IOException {
			return sc.getSocketFactory().createSocket(address, port,
					localAddress, localPort);
		}
		
	}
}
