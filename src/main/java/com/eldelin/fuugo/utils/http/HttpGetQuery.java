package com.eldelin.fuugo.utils.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpGetQuery extends HttpQuery {

	public HttpGetQuery(String url) {
		super(url);
	}

	@Override
	public String toString() {
		return "GetQuery@"+url;
	}

	@Override
	protected void execute() throws IOException{
		
		///////////////////////////////////////////////////////
		// now we know the transport and host (url), we can
		// decorate it with params.
		StringBuffer sb = new StringBuffer();
		sb.append(host);
		if(hasParams()){
			sb.append("?");
			appendParams(sb);
		}
		// The built URL replaces any earlier value, so execute() rebuilds from host each time and
		// params are not appended twice.
		url = sb.toString();

		//////////////////////////////////////////
		// start our transport layer operation
		if(url.startsWith("https")){
			openHttps(new URL(url));
		}
		else {
			openHttp(new URL(url));
		}
	}	
	
	private void openHttp(URL reqUrl) throws IOException {
		
		Log.i("GetQuery", "openHttp() - "+ reqUrl.toString());
		HttpURLConnection http = (HttpURLConnection)reqUrl.openConnection();
		
		if(timeout>0){
			http.setConnectTimeout(timeout);
		}
		http.setDoInput(true);
		// A GET sends no body: Android ignores the streaming mode then, the JVM's connection refuses
		// to read a reply with it, so it is only set where there is output.
		if (http.getDoOutput()) http.setChunkedStreamingMode(0);

		// getResponseCode() sends the request and blocks until the status line arrives; everything
		// after reads the reply.
		statusCode = http.getResponseCode();

		InputStream is = null;

		// Any status other than 200 reads the error stream, which can be null when the server sent
		// no body.
		if(statusCode == HttpURLConnection.HTTP_OK){
			is = http.getInputStream();
		}
		else {
			Log.e("GetQuery", "... - ERROR - "+statusCode+", "+reqUrl.toString());
			is = http.getErrorStream();
		}

		readResponse(is);
		http.disconnect();
	}	
	
	private void openHttps(URL url) throws IOException {

		Log.i("GetQuery", "openHttps() - "+ url.toString());
		HttpsURLConnection https = (HttpsURLConnection)url.openConnection();

		/////////////////////////////////////////
		// carry on an optional session cookie
		https.setRequestProperty("Cookie", requestCookie);
		https.setDoInput(true);
		if (https.getDoOutput()) https.setChunkedStreamingMode(0);

		statusCode = https.getResponseCode();

		InputStream is = null;
		if(statusCode == HttpURLConnection.HTTP_OK){
			is = https.getInputStream();
		}
		else {
			Log.e("GetQuery", "... - ERROR - "+statusCode+", "+url.toString());
			is = https.getErrorStream();
		}

		// get the session cookie
		cookie = https.getHeaderField("Set-Cookie");

		readResponse(is);
		https.disconnect();
	}
}
