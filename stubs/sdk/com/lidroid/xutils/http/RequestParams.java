// Stand-in for xUtils 2 (com.lidroid.xutils): form fields that the HttpUtils replacement sends as a url-encoded body.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    public final List<String[]> bodyParams = new ArrayList<>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }
}
