/*
 * Static helpers send HTTP requests and return the response body as text, or the literal
 * "network_error" when the status isn't 200 or when one of the catches fires. httpRequest builds a
 * GET URL from URL-encoded parameters. When a "token" parameter is present, it also adds a
 * millisecond timestamp a_t and a sign computed by Tools.decodeToHMAC over the other parameters.
 * getJSONObject and getJSONArray wrap httpRequest and parse its text with Parser. httpsRequest is
 * an unsigned GET over HttpsURLConnection. The two postData methods send the same signed fields
 * plus optional files as a multipart/form-data POST, and stream in chunks once the files total at
 * least 50 MiB.
 */
package com.zenvarex.qunawan.http;

import android.os.Handler;
import android.util.Log;

import com.zenvarex.qunawan.util.DateTime;
import com.zenvarex.qunawan.util.FormFile;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.util.Tools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClient {
	private static final String TAG = "HttpClient";
	/**
	 * Milliseconds, used by httpRequest for both the connect timeout and the socket read timeout;
	 * the other methods set their own 20 * 1000 literals.
	 */
	private static int TIMEOUT = 20 * 1000;
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes; isBigFile compares the summed file lengths against
	 * this.
	 */
	private static int bigFileSize =50*1024*1024;

	/**
	 * get json request result and get json object
	 * 
	 * @param handler
	 * @param url
	 * @param parmas
	 * @return
	 */
	public static JSONObject getJSONObject(Handler handler, String url,
			HashMap<String, String> parmas) {
		// Stays null when the request returns the "network_error" sentinel or when parsing throws,
		// so callers must null-check the result.
		JSONObject jsonObj = null;
		try {
			String jsonString = httpRequest(url, parmas);
			// The sentinel comparison ignores case. Any other text, including a server body that
			// isn't JSON, goes on to the parser.
			if(!jsonString.equalsIgnoreCase("network_error"))
			jsonObj = Parser.asJSONObject(jsonString);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * get json request result and get json array
	 * 
	 * @param handler
	 * @param url
	 * @param parmas
	 * @return
	 */
	public static JSONArray getJSONArray(Handler handler, String url,
			HashMap<String, String> parmas) {
		// Same flow as getJSONObject, except the text is parsed as a JSON array; the result is
		// null on the sentinel or on a parse failure.
		JSONArray jsonArr = null;
		try {
			String jsonString = httpRequest(url, parmas);
			if(!jsonString.equalsIgnoreCase("network_error"))
			jsonArr = Parser.asJSONArray(jsonString);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return jsonArr;
	}

	/**
	 * get request result by get
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 */
	public static String httpRequest(String url,
			HashMap<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		String strBeginTime="";
		String strFinishTime="";
		String httpUrl="";
		String logUrl="";
		DefaultHttpClient httpClient = null;
		String token="";
		String a_t="";
		String sign="";
		String paraStringData="";
		try {		
			// Start time for the log entry written on success or in any catch.
			strBeginTime=DateTime.getTimeInMillis2(System.currentTimeMillis());
			StringBuffer paraStr = new StringBuffer();
			StringBuffer logParaStr = new StringBuffer();
			// A null or empty map skips this block, so the request carries no parameters of its
			// own.
			if (params != null && !params.isEmpty()) {
				// One pass builds three things in the same map iteration order: the real query
				// string, a log copy with the token masked, and paraStringData ("name=value|"
				// pairs without the token), which is the input to the signature.
				for (String name : params.keySet()) {
					paraStr.append("&").append(name).append("=")
							.append(URLEncoder.encode(params.get(name)));
					if(name.equalsIgnoreCase("token")){
						token=URLEncoder.encode(params.get(name));
						// the token is the signing secret, keep it out of the logs
						logParaStr.append("&").append(name).append("=***");
						continue;
					}
					logParaStr.append("&").append(name).append("=")
							.append(URLEncoder.encode(params.get(name)));
					// Values are URL-encoded here exactly as in paraStr, so the signed text
					// matches what the server receives. The token pair was skipped by the continue
					// above and never reaches this line.
					paraStringData=paraStringData+name+"="+URLEncoder.encode(params.get(name))+"|";
				}
				// Each pair was written with a leading "&", so removing index 0 drops only the
				// first one. With a null or empty map, this block is skipped and both buffers stay
				// empty.
				paraStr.deleteCharAt(0);
				logParaStr.deleteCharAt(0);
			}
			
			// Without a token, a_t and sign stay empty, yet they are still appended to the URL
			// below as "&a_t=&sign=".
			if(token.trim().length()>0){					
				a_t=String.valueOf(System.currentTimeMillis());
				// Example: params {id=5, token=abc} with a_t "1000" give paraStringData "id=5|",
				// authData "id=5|a_t=1000|" and secret "|^abc^|". Here the token enters the secret
				// URL-encoded, because it was encoded when it was read.
				String secret = "|^" + token + "^|";
				String authData = paraStringData+"a_t=" + URLEncoder.encode(a_t) + "|";
				sign = Tools.decodeToHMAC(authData, secret);
				//authData就是参数。是所有的参数，
				//参数名称1=参数值(url编码后字符串)|参数名称2=参数值(url编码后字符串)|参数名称3=参数值(url编码后字符串).......
			}
			// The log URL carries the masked token but the real a_t and sign, so it differs from
			// httpUrl only in the token value.
			logUrl= url + "?" + logParaStr.toString()+"&a_t="+a_t+"&sign="+sign;
			Log.d(TAG, "httpRequest url:" + logUrl);
			
			// For {id=5, token=abc} this gives base?id=5&token=abc&a_t=1000&sign=..., and with no
			// parameters base?&a_t=&sign=.
			httpUrl= url + "?" + paraStr.toString()+"&a_t="+a_t+"&sign="+sign;
			
			// A fresh client per call; its connection manager is shut down in the finally block,
			// which runs even after the early returns.
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
			HttpGet httpRequest = new HttpGet(httpUrl);		
			// Blocks the calling thread until the response arrives or a timeout fires, so this
			// must run off the Android main thread.
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			int stateCode = httpResponse.getStatusLine().getStatusCode();
			// The finish time is taken once the status line arrives, before the body is read.
			strFinishTime=DateTime.getTimeInMillis2(System.currentTimeMillis());
			if (stateCode == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				// A 200 response with a blank or whitespace-only body is treated the same as a
				// failure.
				if(strResult.trim().length()==0)
				{
					return "network_error";
				}
				sb.append(strResult);
				Tools.writeLog("\r\n >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>begin:"+strBeginTime+";finish:"+strFinishTime
						+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + logUrl
					+"\r\n>>>>>>>>>>>>>>>>result:" + sb.toString());
			} else {
				return "network_error";
			}
		} catch (MalformedURLException e) {
			// Every catch writes the same log record with the exception message and returns the
			// sentinel. strFinishTime is still empty if the failure came before a response.
			Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + logUrl
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
			e.printStackTrace();
			return "network_error";
		} catch (ConnectException e) {
			// ConnectException is a subclass of SocketException, so its catch has to stay above
			// that one or the class will not compile.
			Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + logUrl
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
			e.printStackTrace();
			return "network_error";
		} catch (SocketTimeoutException e) {
			Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + logUrl
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
			e.printStackTrace();
			return "network_error";
		} catch (UnknownHostException e) {
			Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + logUrl
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
			e.printStackTrace();
			return "network_error";
		} catch (SocketException e) {
			Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + logUrl
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
			e.printStackTrace();
			return "network_error";
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error rather than an Exception, so the final catch would not
			// handle it; it gets its own branch and returns the sentinel like the others.
			Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + logUrl
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
			e.printStackTrace();
			return "network_error";
		} catch (Exception e) {
			Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + logUrl
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
			e.printStackTrace();
			return "network_error";
		} finally {
			// httpClient is null only if something failed before it was constructed.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return sb.toString();
	}

	// checks the host name with the platform's default verifier
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		// Delegates each check to whatever default verifier HttpsURLConnection holds at call time.
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * get request result over https
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 */
	public static String httpsRequest(String url,
			HashMap<String, String> params) throws IOException {
		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		InputStream content = null;
		URL request = null;
		StringBuilder sb = new StringBuilder();
		try {
			StringBuffer paraStr = new StringBuffer();
			// Unlike httpRequest, values are appended as given, with no URL encoding, and no a_t
			// or sign is added.
			if (params != null && !params.isEmpty()) {
				for (String name : params.keySet()) {
					paraStr.append("&").append(name).append("=")
							.append(params.get(name));
				}
				// As in httpRequest, this drops the leading "&" from the first pair.
				paraStr.deleteCharAt(0);
			}
			// With no parameters, this produces url + "?" with an empty query.
			request = new URL(url + "?" + paraStr.toString());
			Log.d(TAG, "httpRequest url:" + url + "?" + paraStr.toString());
			connection = (HttpsURLConnection) request.openConnection();
			// Applies the delegating verifier above to this connection only.
			connection.setHostnameVerifier(DO_NOT_VERIFY);
			connection.setRequestProperty("Accept-Language", "zh-cn,zh;q=0.5");
			connection.setRequestProperty("User-Agent",
					"Android Application:2.1");
			connection.setRequestProperty("Connection", "close");
			connection.setConnectTimeout(20 * 1000);
			connection.setReadTimeout(20 * 1000);
			// The header name is sent exactly as spelled here.
			connection.setRequestProperty("Charsert", "UTF-8");
			connection.connect();
			// Any status other than 200 returns the sentinel without reading the body.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				content = connection.getInputStream();
				reader = new BufferedReader(
						new InputStreamReader(content, "UTF-8"));
				// read the result from server
				String line = null;
				// Each line gets "\r\n" appended, so the result always ends with a line break, and
				// the server's own line endings are normalized to CRLF.
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\r\n");
				}
			} else {
				return "network_error";
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "network_error";
		} catch (ConnectException e) {
			e.printStackTrace();
			return "network_error";
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return "network_error";
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return "network_error";
		} catch (SocketException e) {
			e.printStackTrace();
			return "network_error";
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return "network_error";
		} catch (Exception e) {
			e.printStackTrace();
			return "network_error";
		} finally {
			// Closes the reader, then the raw stream, then the connection. These close calls are
			// outside any try, so an IOException from them leaves the method through its throws
			// clause.
			if (reader != null) {
				reader.close();
			}
			if (content != null) {
				content.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return sb.toString();
	}


    /**
     * Returns true when the summed lengths of all files reach bigFileSize; it returns false for a
     * null array, and for an empty array the sum is 0.
     */
    private static boolean isBigFile(FormFile[] files){
        if(files!=null){
            int fileAllLength=0;
            for (int i = 0; i < files.length; i++) {
            	// Each length is turned into text and parsed back as an int before being added to
            	// the running total.
            	fileAllLength+=Integer.parseInt(String.valueOf(files[i].getFileLength()));              
			}
            // The comparison is >=, so files totalling exactly 52,428,800 bytes count as big.
            if(fileAllLength>=bigFileSize){
            	return true;
            }else {
				return false;
            }
        }else {
        	return false;
        }
    }
    
	/**
	 * post data
	 * 
	 * @param url
	 * @param params
	 * @param files
	 * @return
	 */
	public static String postData(Handler handler, String url,
            Map<String, String> params, FormFile[] files) {
        // Same multipart flow as the overload without a Handler, but with no timing log record.
        Log.d(TAG, "Send Url:" + url);
		// The boundary separates every part of the body and must also appear in the Content-Type
		// header below; the two uses share this variable.
		String BOUNDARY = "--------743520vjdk4e"; // Certainly not a normal String,
														// though could be!
        String MULTIPART_FROM_DATA = "multipart/form-data";
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        FileInputStream fs = null;
        BufferedReader bufferReader = null;
        String returnData = null;
        String token="";
    	String a_t="";
    	String sign="";
    	String paraStringData="";
        try {
            URL targetUrl = new URL(url);
            conn = (HttpURLConnection) targetUrl.openConnection();
            // setChunkedStreamingMode has to be called before connect(). Without a streaming mode,
            // HttpURLConnection buffers the whole body in memory to compute Content-Length.
            if(isBigFile(files)){
            	Log.d(TAG, "isBigFile>>>>>>>>>>>>>>>>>>>>>>>>true");
                conn.setChunkedStreamingMode(4096);
        	}
            conn.setReadTimeout(20 * 1000);
        	conn.setConnectTimeout(20 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "close");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
                    + "; boundary=" + BOUNDARY);
            // All request properties and the streaming mode must be set before this call, because
            // they can't be changed once the connection is open.
            conn.connect();           
            outStream = new DataOutputStream(conn.getOutputStream());
            
            StringBuilder paramsString = new StringBuilder();
            // A null params map throws here; the final Exception catch turns that into the
            // sentinel.
            Iterator<Entry<String, String>> iter = params.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                // Each field part is written as --BOUNDARY, a Content-Disposition line with the
                // name, a blank line, the raw value and CRLF.
                paramsString.append("--");
                paramsString.append(BOUNDARY);
                paramsString.append("\r\n");
                paramsString.append("Content-Disposition:form-data;name=\"");
                paramsString.append(entry.getKey());
                paramsString.append("\"");
                paramsString.append("\r\n\r\n");
                paramsString.append(entry.getValue());
                paramsString.append("\r\n");
                
                // The token is still sent as a form field, since its part was appended above, but
                // it is left out of the signed text. Here it enters the secret without URL
                // encoding.
                if(entry.getKey().equalsIgnoreCase("token")){
					token=params.get(entry.getKey());
					continue;
				}
				// Only the signed text is URL-encoded; the form field above carries the raw value.
				paraStringData=paraStringData+entry.getKey()+"="+URLEncoder.encode(entry.getValue())+"|";
                
            }
            
            // Same signing as httpRequest. With a token "abc" and a single field id=5, authData is
            // "id=5|a_t=<millis>|" and the secret is "|^abc^|".
            if(token.trim().length()>0){					
				a_t=String.valueOf(System.currentTimeMillis());
				String secret = "|^" + token + "^|";
				String authData = paraStringData+"a_t=" + URLEncoder.encode(a_t)+"|";
				sign = Tools.decodeToHMAC(authData, secret);
				//authData就是参数。是所有的参数，
				//参数名称1=参数值(url编码后字符串)|参数名称2=参数值(url编码后字符串)|参数名称3=参数值(url编码后字符串).......
			}
            // The a_t and sign parts are always written, even when both are empty because no token
            // was given.
            paramsString.append("--");
            paramsString.append(BOUNDARY);
            paramsString.append("\r\n");
            paramsString.append("Content-Disposition:form-data;name=\"");
            paramsString.append("a_t");
            paramsString.append("\"");
            paramsString.append("\r\n\r\n");
            paramsString.append(a_t);
            paramsString.append("\r\n");           

            paramsString.append("--");
            paramsString.append(BOUNDARY);
            paramsString.append("\r\n");
            paramsString.append("Content-Disposition:form-data;name=\"");
            paramsString.append("sign");
            paramsString.append("\"");
            paramsString.append("\r\n\r\n");
            paramsString.append(sign);
            paramsString.append("\r\n");  
            // All field parts go out as one write using the platform default charset, before any
            // file part.
            outStream.write(paramsString.toString().getBytes());       
            // A null or empty files array sends only the fields and the closing boundary.
            if (files != null && files.length != 0) {
                for (FormFile file : files) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition:form-data;name=\"");
                    sb.append(file.formName);
                    sb.append("\";filename=\"");
                    sb.append(file.fileFullName);
                    sb.append("\"\r\n");
                    sb.append("Content-Type:");
                    sb.append(file.contentType);
                    sb.append("\r\n\r\n");
                    outStream.write(sb.toString().getBytes());
                    // fileFullName serves both as the filename in the header and as the local path
                    // opened here.
                    fs = new FileInputStream(file.fileFullName);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = fs.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                        // sendByte is a running counter on the FormFile, increased per 1024-byte
                        // read, that other code can poll to track upload progress.
                        file.sendByte += len;
                    }
                    // Closed per file inside the loop. The finally block closes fs again to cover
                    // a failure partway through a file; a second close has no effect.
                    fs.close();
                    outStream.write("\r\n".getBytes());
                }
            }

            // The closing boundary has a trailing "--", which ends the multipart body.
            byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
            outStream.write(end_data);
            outStream.flush();
            
            // getResponseCode completes the request, so the whole body must already be written and
            // flushed.
            int responseCode = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                StringBuffer inputString = new StringBuffer();
                bufferReader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                String inputLine = "";
                while ((inputLine = bufferReader.readLine()) != null) {
                    // Lines are joined with "\n" here, unlike the "\r\n" that httpsRequest uses.
                    inputString.append(inputLine).append("\n");
                }
                returnData = inputString.toString();
            } else {
                return "network_error";
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return "network_error";
        } catch (ConnectException e) {// connect http exception
            e.printStackTrace();
            return "network_error";
        } catch (UnknownHostException e) {// unknown host
            e.printStackTrace();
            return "network_error";
        } catch (SocketException e) {// connect server exception
            e.printStackTrace();
            return "network_error";
        } catch (IOException e) {
            e.printStackTrace();
            return "network_error";
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return "network_error";
        } catch (Exception e) {
            e.printStackTrace();
            return "network_error";
        } finally {
            try {
                // Each resource is closed only if it was opened. One IOException here stops the
                // later closes in this block, and it is printed but not rethrown.
                if (fs != null) {
                    fs.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (bufferReader != null) {
                    bufferReader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This is reached only after a 200 response, so the value is the read body and never null.
        return returnData;
    }

	/**
	 * post data
	 * 
	 * @param url
	 * @param params
	 * @param files
	 * @return
	 */
	public static String postData(String url,
            Map<String, String> params, FormFile[] files) {
        // Same multipart flow as the Handler overload, plus null-value handling and a timing log
        // record.
        Log.d(TAG, "Send Url:" + url);
		String BOUNDARY = "--------743520vjdk4e"; // Certainly not a normal String,
														// though could be!
        String MULTIPART_FROM_DATA = "multipart/form-data";
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        FileInputStream fs = null;
        BufferedReader bufferReader = null;
        String returnData = null;
        String token="";
    	String a_t="";
    	String sign="";
    	String paraStringData="";

    	String strBeginTime="";
		String strFinishTime="";
		
        try {
        	// The start time is taken before the connection opens, so the logged duration covers
        	// the upload as well.
        	strBeginTime=DateTime.getTimeInMillis2(System.currentTimeMillis());
            URL targetUrl = new URL(url);
            conn = (HttpURLConnection) targetUrl.openConnection();
            // Big uploads switch to 4096-byte chunks, the same as in the other overload.
            if(isBigFile(files)){
            	Log.d(TAG, "isBigFile>>>>>>>>>>>>>>>>>>>>>>>>true");
                conn.setChunkedStreamingMode(4096);
        	}
            conn.setReadTimeout(20 * 1000);
        	conn.setConnectTimeout(20 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "close");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
                    + "; boundary=" + BOUNDARY);
            conn.connect();           
            outStream = new DataOutputStream(conn.getOutputStream());
            
            StringBuilder paramsString = new StringBuilder();
            Iterator<Entry<String, String>> iter = params.entrySet()
                    .iterator();
            // Builds the field parts and the signed text as in the other overload; only the null
            // handling below differs.
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                paramsString.append("--");
                paramsString.append(BOUNDARY);
                paramsString.append("\r\n");
                paramsString.append("Content-Disposition:form-data;name=\"");
                paramsString.append(entry.getKey());
                paramsString.append("\"");
                paramsString.append("\r\n\r\n");
                paramsString.append(entry.getValue());
                paramsString.append("\r\n");
                
                
                // URLEncoder.encode throws on null, so null values take the else branch. A
                // null-valued "token" key also goes there, so it is not treated as the signing
                // key.
                if(entry.getValue()!=null){
                	 if(entry.getKey().equalsIgnoreCase("token")){
						token=params.get(entry.getKey());
						continue;
					}
					paraStringData=paraStringData+entry.getKey()+"="+URLEncoder.encode(entry.getValue())+"|";
                }else {
                	// String concatenation turns a null value into the text "null", so {k=null}
                	// signs as "k=null|".
                	paraStringData=paraStringData+entry.getKey()+"="+entry.getValue()+"|";
				}
               
            }
            
            if(token.trim().length()>0){					
				a_t=String.valueOf(System.currentTimeMillis());
				String secret = "|^" + token + "^|";
				String authData = paraStringData+"a_t=" + URLEncoder.encode(a_t)+"|";
				sign = Tools.decodeToHMAC(authData, secret);
				//authData就是参数。是所有的参数，
				//参数名称1=参数值(url编码后字符串)|参数名称2=参数值(url编码后字符串)|参数名称3=参数值(url编码后字符串).......
			}
            paramsString.append("--");
            paramsString.append(BOUNDARY);
            paramsString.append("\r\n");
            paramsString.append("Content-Disposition:form-data;name=\"");
            paramsString.append("a_t");
            paramsString.append("\"");
            paramsString.append("\r\n\r\n");
            paramsString.append(a_t);
            paramsString.append("\r\n");           

            paramsString.append("--");
            paramsString.append(BOUNDARY);
            paramsString.append("\r\n");
            paramsString.append("Content-Disposition:form-data;name=\"");
            paramsString.append("sign");
            paramsString.append("\"");
            paramsString.append("\r\n\r\n");
            paramsString.append(sign);
            paramsString.append("\r\n");  
            // Field parts (including a_t and sign) are written in full before any file part, as in
            // the other overload.
            outStream.write(paramsString.toString().getBytes());       
            if (files != null && files.length != 0) {
                for (FormFile file : files) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition:form-data;name=\"");
                    sb.append(file.formName);
                    sb.append("\";filename=\"");
                    sb.append(file.fileFullName);
                    sb.append("\"\r\n");
                    sb.append("Content-Type:");
                    sb.append(file.contentType);
                    sb.append("\r\n\r\n");
                    outStream.write(sb.toString().getBytes());
                    fs = new FileInputStream(file.fileFullName);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = fs.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                        file.sendByte += len;
                    }
                    fs.close();
                    outStream.write("\r\n".getBytes());
                }
            }

            byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
            outStream.write(end_data);
            outStream.flush();
            
            int responseCode = conn.getResponseCode();
        	// The finish time is taken right after the status arrives, before the body is read;
        	// the success log record below uses it.
        	strFinishTime=DateTime.getTimeInMillis2(System.currentTimeMillis());
            if (HttpURLConnection.HTTP_OK == responseCode) {
                StringBuffer inputString = new StringBuffer();
                bufferReader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                String inputLine = "";
                while ((inputLine = bufferReader.readLine()) != null) {
                    inputString.append(inputLine).append("\n");
                }
                returnData = inputString.toString();
                // The success record logs the plain URL, since the fields travel in the body
                // rather than the query string.
                Tools.writeLog("\r\n >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>begin:"+strBeginTime+";finish:"+strFinishTime
    					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + url
    				+"\r\n>>>>>>>>>>>>>>>>result:" + returnData);
            } else {
                return "network_error";
            }

        } catch (SocketTimeoutException e) {
        	// Each catch writes the timing record with the exception message before returning the
        	// sentinel. strFinishTime stays empty if the failure came before a status code.
        	Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + url
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
            e.printStackTrace();
            return "network_error";
        } catch (ConnectException e) {// connect http exception
        	Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + url
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
            e.printStackTrace();
            return "network_error";
        } catch (UnknownHostException e) {// unknown host
        	Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + url
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
            e.printStackTrace();
            return "network_error";
        } catch (SocketException e) {// connect server exception
        	Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + url
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
            e.printStackTrace();
            return "network_error";
        } catch (IOException e) {
        	Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + url
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
            e.printStackTrace();
            return "network_error";
        } catch (OutOfMemoryError e) {
        	Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + url
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
            e.printStackTrace();
            return "network_error";
        } catch (Exception e) {
        	Tools.writeLog("begin:"+strBeginTime+";finish:"+strFinishTime
					+"\r\n>>>>>>>>>>>>>>>>httpRequest url:" + url
				+"\r\n>>>>>>>>>>>>>>>>result:" + e.getMessage());
            e.printStackTrace();
            return "network_error";
        } finally {
            try {
                if (fs != null) {
                    fs.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (bufferReader != null) {
                    bufferReader.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Non-null here, because every failure path returns the sentinel from inside a catch or
        // the non-200 branch.
        return returnData;
    }


}
