/*
 * Sends a form POST to the host given at construction and stores the reply through the shared
 * HttpQuery machinery. execute picks a plain or TLS connection; each open method writes the
 * url-encoded params as the request body, then reads the status code and hands either the normal
 * or the error stream to readResponse. Unlike the GET query, the params never touch the URL and
 * url stays empty, while any IOException propagates to the background task, which turns it into
 * status 408 or -2.
 */
package com.eldelin.fuugo.utils.http;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpPostQuery extends HttpQuery {

	public HttpPostQuery(String url) {
		super(url);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("PostQuery@host=");
		sb.append(host);
		sb.append(", params={");
		// Params are joined with ", " and no separator follows the last; with no params the result
		// ends in "params={}".
		if(params.size()>0){
			for(int i=0;i<params.size();i++){
				sb.append(params.get(i).toString());
				if(i!=params.size()-1){
					sb.append(", ");
				}
			}			
		}
		sb.append("}");
		return sb.toString();
	}	
	
	@Override
	protected void execute() throws IOException {

		/////////////////////////////////////////////////////
		// decide which transport mode is needed..
		if(host.contains("https")){
			openHttps(new URL(host));
		}
		else {
			openHttp(new URL(host));
		}
	}	
	
	private void openHttp(URL url) throws IOException {
		
		Log.i("PostQuery", "openHttp() - "+ url.toString());
		HttpURLConnection http = (HttpURLConnection)url.openConnection();
		
		// prepare
		http.setDoInput(true);
		http.setDoOutput(true);
		http.setRequestMethod("POST");

		// timeout
		if(timeout>0){
			http.setConnectTimeout(timeout);
		}
		
		// form params
		StringBuffer sb = new StringBuffer();
		appendParams(sb);
		
		// msg params
		http.setRequestProperty("Content-Length", ""+Integer.toString(sb.toString().getBytes().length));
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		DataOutputStream ds = new DataOutputStream(http.getOutputStream());
		ds.writeBytes(sb.toString());
		ds.flush();
		ds.close();

		Log.i("PostQuery", "openHttp() - form params: "+ params.size());
		
		// The body must be fully written and closed before asking for the status, since reading
		// the response completes the request.
		statusCode = http.getResponseCode();

		InputStream is = null;

		if(statusCode == HttpURLConnection.HTTP_OK){
			
			is = http.getInputStream();
		}
		else {
			Log.e("PostQuery", "... - ERROR - "+statusCode);
			is = http.getErrorStream();
		}

		readResponse(is);
		http.disconnect();
	}	
	
	private void openHttps(URL url) throws IOException {

		Log.i("PostQuery", "openHttps() - "+ url.toString());
		HttpsURLConnection https = (HttpsURLConnection)url.openConnection();

		// prepare
		https.setDoInput(true);
		https.setDoOutput(true);
		https.setRequestMethod("POST");

		// timeout
		if(timeout>0){
			https.setConnectTimeout(timeout);
		}
		
		/////////////////////////////////////////
		// build requestBody from the params
		StringBuffer sb = new StringBuffer();
		appendParams(sb);
		OutputStream os = https.getOutputStream();
		// This path encodes the body as UTF-8 and sets no Content-Type or Content-Length header.
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		writer.write(sb.toString());
		writer.flush();
		writer.close();
		os.flush();
		os.close();
		Log.i("PostQuery", "openHttps() - form params: "+ params.size());
		
		statusCode = https.getResponseCode();
		
		InputStream is = null;
		if(statusCode == HttpURLConnection.HTTP_OK){
			is = https.getInputStream();
		}
		else {
			Log.e("PostQuery", "... - ERROR - "+statusCode);
			is = https.getErrorStream();
		}

		readResponse(is);
		https.disconnect();
	}
}
