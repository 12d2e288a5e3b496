/*
 * Appends a map of query parameters to a URL as UTF-8 form-encoded key=value pairs joined by "&".
 */
package com.calrelor.im.droid.presentation.utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class URLModifier {

    /**
     * A "?" is always added, so an empty map gives url + "?". Double values are rounded to the
     * nearest whole number: 3.0 becomes "3" and 2.5 becomes "3". A null value becomes "null".
     * Pairs follow the map's iteration order.
     */
    public static String addParamsToUrl(String url, Map<String, Object> params) {
        StringBuilder urlBuilder = new StringBuilder(url);

        urlBuilder.append("?");

        try {
            boolean first = true;
            for(Map.Entry<String,Object> entry : params.entrySet()){
                if (!first) {
                    urlBuilder.append('&');
                } else {

                    first = false;
                }

                String key = entry.getKey();
                Object value = entry.getValue();

                String encodeKey = URLEncoder.encode(key, "UTF-8");
                String encodeValue = null;
                if (value instanceof Double) {
                    double digital =  ((Double) value) ;
                    long integer =   Math.round(digital);
                    encodeValue =  URLEncoder.encode(String.valueOf(integer), "UTF-8");
                }else {
                    encodeValue =  URLEncoder.encode(String.valueOf(value), "UTF-8");
                }


                urlBuilder.append(encodeKey);
                urlBuilder.append('=');
                urlBuilder.append(encodeValue);
            }
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return urlBuilder.toString();
    }
}
