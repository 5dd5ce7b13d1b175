/*
 * Maps the reply of the short-link service: a list of entries, each exposing only the expanded
 * long URL.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 用途：短链接还原接口的返回
 */
public class SinaUpdateUrls {

    private List<UrlsBean> urls;

    public List<UrlsBean> getUrls() {
        return urls;
    }

    public static class UrlsBean {

        private String url_long;

        public String getUrl_long() {
            return url_long;
        }
    }
}
