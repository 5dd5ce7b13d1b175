// Replacement for xUtils 2's multipart entity (com.lidroid.xutils): Apache httpmime's MultipartEntity.
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
