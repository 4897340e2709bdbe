/*
 * Static helpers that send HTTP requests and return the response body as one string. getResponse
 * issues a GET through HttpURLConnection; the POST helpers use the Apache DefaultHttpClient and
 * differ in where the form data goes (form entity, URL-encoded body, raw body, appended to the
 * URL, or none) and in what they return for HTTP 200. Each method reads the body line by line and
 * joins the lines with no separator, so line breaks in the response are lost. Failures are caught
 * inside each method and turned into a return value, mostly the empty responseObject, so callers
 * detect errors by inspecting the returned string.
 */
package com.org.euroapp.Utility;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class APICall {

    /**
     * Separator placed between key=value pairs by createQueryString, and between the URL and the
     * query in postURLForCarpanter.
     */
    static String PARAMETER_DELIMITER = "&";
    static String PARAMETER_EQULE_CHAR = "=";

    /**
     * Returned on failure by every method except postHttpUrl, which returns its own literal; the
     * shown code never reassigns it, so it stays empty.
     */
    static String responseObject = "";

    static HttpURLConnection conn;
    /**
     * Returns the body on success; on a connection or read error, on an HTTP error status
     * (HttpURLConnection's getInputStream throws for those) or on a blank body, it returns
     * responseObject.
     */
    public static String getResponse(String serviceUrl) {

        try {
            // Logs only the text before the first '&', so query parameters after the request name
            // do not reach the log.
            Log.e("EURO_APP", "strURL: "+serviceUrl.split("&")[0]);
            URL url = new URL(serviceUrl);
            String line;
            StringBuffer outputString = new StringBuffer();



            //open a URL connection
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // Connect and read each get 60 000 ms, so one stalled call can block its background
            // thread for up to two minutes.
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("GET");

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            while ((line=reader.readLine())!=null){
                outputString.append(line);
            }

            reader.close();
            Log.v("Result", "length " + outputString.length());

            // A body that is only whitespace falls through to responseObject, so callers see an
            // empty string for it.
            if(!outputString.toString().trim().equalsIgnoreCase("")){

                Log.v("getresponse", "length " + outputString.length());

                return outputString.toString();
            }

        } catch(Exception e) {
            System.out.println("Exception Name : " + e.getMessage());
            System.out.println("Exception cuase : "+ e.getCause());
            e.printStackTrace();
        }
        return responseObject;
    }



    /**
     * Sends postData as a UTF-8 form entity; on HTTP 200 returns the literal "success" and
     * discards the body, otherwise returns the body, and on an exception returns responseObject.
     */
    public static String postRequest(String websiteLink, HashMap<String, String> postData)  {
        try{

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(websiteLink);

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            Set<String> keys = postData.keySet();
            JSONObject obj = new JSONObject();
            for (String key : keys) {
                nameValuePairs.add(new BasicNameValuePair(key,postData.get(key)));
            }
            Log.e("TAH","posrt data: "+obj.toString());
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse httpResp = httpClient.execute(httpPost);
            BufferedReader in = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));
            StringBuffer response =  new StringBuffer("") ;
            String inputLine = "";
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            Log.e("Http Response:", response.toString());
            Log.e("Http Response:", ""+httpResp.getStatusLine().toString());
            if(httpResp.getStatusLine().getStatusCode() == 200)
                return "success";
            else
                return response.toString();
        }catch (Exception e) {
            System.out.println("Exception Name : " + e.getMessage());
            System.out.println("Exception cuase : "+ e.getCause());
            e.printStackTrace();
            return responseObject;
        }
    }

    /**
     * Puts the encoded data in the URL after '&' instead of the request body, so websiteLink must
     * already contain a query string; returns the body on 200 and the status line otherwise.
     */
    public static String postURLForCarpanter(String websiteLink, HashMap<String, String> postData)  {
        try{
            Log.e("TAG","Request Url:"+ websiteLink);
            BasicHttpParams basicHttpParams = new BasicHttpParams();
            DefaultHttpClient httpClient = new DefaultHttpClient(basicHttpParams);
            String queryString = createQueryString(postData);
            Log.e("API CALL","queryString: "+queryString);
            StringEntity stringEntity = new StringEntity(queryString);
            HttpPost httpPost = new HttpPost(websiteLink+PARAMETER_DELIMITER+queryString);
            // createQueryString above already returned an empty string for a null map, so this
            // check only chooses the Content-Type header.
            if(postData != null){
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            }else{
                httpPost.setHeader("Content-Type", "application/form-data");
            }
            HttpResponse httpResp = httpClient.execute(httpPost);
            BufferedReader in = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));
            StringBuffer response =  new StringBuffer("") ;
            String inputLine = "";
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            Log.e("Http Response:123", response.toString());
            Log.e("Http Response:122", ""+httpResp.getStatusLine().toString());
            if(httpResp.getStatusLine().getStatusCode() == 200)
                return response.toString();
            else
                return httpResp.getStatusLine().toString();
        }catch (Exception e) {
            System.out.println("Exception Name : " + e.getMessage());
            System.out.println("Exception cuase : "+ e.getCause());
            e.printStackTrace();
            return responseObject;
        }
    }
    /**
     * Sends postData as an x-www-form-urlencoded body built by createQueryString; with a null map
     * no body is sent. Returns the body on 200, the status line on other codes, and responseObject
     * on an exception.
     */
    public static String postURL(String websiteLink, HashMap<String, String> postData)  {
        try{
            Log.e("TAG","Request Url:"+ websiteLink);
            BasicHttpParams basicHttpParams = new BasicHttpParams();
            DefaultHttpClient httpClient = new DefaultHttpClient(basicHttpParams);
            HttpPost httpPost = new HttpPost(websiteLink);

            if(postData != null){
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                String queryString = createQueryString(postData);
                Log.e("API CALL","queryString keys: "+postData.keySet());
                StringEntity stringEntity = new StringEntity(queryString);

                httpPost.setEntity(stringEntity);

            }else{
                httpPost.setHeader("Content-Type", "application/form-data");
            }

            HttpResponse httpResp = httpClient.execute(httpPost);
            BufferedReader in = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));
            StringBuffer response =  new StringBuffer("") ;
            String inputLine = "";
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            Log.e("Http Response:123", "length " + response.length());
            Log.e("Http Response:122", ""+httpResp.getStatusLine().toString());
            if(httpResp.getStatusLine().getStatusCode() == 200)
                return response.toString();
            else
                return httpResp.getStatusLine().toString();
        }catch (Exception e) {
            System.out.println("Exception Name : " + e.getMessage());
            System.out.println("Exception cuase : "+ e.getCause());
            e.printStackTrace();
            return responseObject;
        }
    }

    /**
     * Sends the caller's string as the form body without any encoding, so it must already be in
     * key=value&key=value form.
     */
    public static String postURL(String websiteLink, String strRequestBody){

        try{
            Log.e("TAG","Request Url:"+ websiteLink);
            BasicHttpParams basicHttpParams = new BasicHttpParams();
            DefaultHttpClient httpClient = new DefaultHttpClient(basicHttpParams);
            HttpPost httpPost = new HttpPost(websiteLink);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            Log.e("API CALL","queryString: "+strRequestBody);
            StringEntity stringEntity = new StringEntity(strRequestBody);

            httpPost.setEntity(stringEntity);

            HttpResponse httpResp = httpClient.execute(httpPost);
            BufferedReader in = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));
            StringBuffer response =  new StringBuffer("") ;
            String inputLine = "";
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            Log.e("Http Response:123", response.toString());
            Log.e("Http Response:122", ""+httpResp.getStatusLine().toString());
            if(httpResp.getStatusLine().getStatusCode() == 200)
                return response.toString();
            else
                return httpResp.getStatusLine().toString();
        }catch (Exception e) {
            System.out.println("Exception Name : " + e.getMessage());
            System.out.println("Exception cuase : "+ e.getCause());
            e.printStackTrace();
            return responseObject;
        }

    }


    /**
     * Posts with no body; returns "success" on 200, the status line on other codes and an empty
     * string on an exception.
     */
    public static String postHttpUrl(String websiteLink){
        Log.e("TAG","Request Url:"+ websiteLink);
        BasicHttpParams basicHttpParams = new BasicHttpParams();
        DefaultHttpClient httpClient = new DefaultHttpClient(basicHttpParams);
        try{
            HttpPost httpPost = new HttpPost(websiteLink);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            HttpResponse httpResp = httpClient.execute(httpPost);
            BufferedReader in = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));
            StringBuffer response =  new StringBuffer("") ;
            String inputLine = "";
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            Log.e("Http Response:123", response.toString());
            Log.e("Http Response:122", ""+httpResp.getStatusLine().toString());
            if(httpResp.getStatusLine().getStatusCode()==200){
                return "success";
            }else{
                return ""+httpResp.getStatusLine().toString();
            }

        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds key=value pairs joined by '&'; only values are URL-encoded as UTF-8, keys go in as
     * given, and pair order follows HashMap iteration order.
     */
    public static String createQueryString(HashMap<String, String> hMapData){

        StringBuilder postData = new StringBuilder();

        // A null map yields an empty string rather than an exception.
        if(null != hMapData){
            boolean isFirst = true;
            for (String key : hMapData.keySet()) {
                if(!isFirst){
                    postData.append(PARAMETER_DELIMITER);
                }

                try {
                    // String.valueOf turns a null value into the text "null", and URLEncoder turns
                    // spaces into '+', so {"a": "x y"} becomes "a=x+y".
                    postData.append(key).append(PARAMETER_EQULE_CHAR).append(URLEncoder.encode(String.valueOf(hMapData.get(key)), "UTF-8"));
                } catch (Exception e) {
                    // If encoding fails, that pair is skipped but isFirst is still cleared, so the
                    // next pair still gets its '&'.
                    e.printStackTrace();
                }
                isFirst = false;
            }
        }
        return postData.toString();
    }

}
