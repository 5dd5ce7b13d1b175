package cneb.app.entity;

/**
 * 用途：“我的下载”表（xUtils DbUtils，主键 id）
 */
public class DownloadEntity {

    private String id;
    private String title;
    private String brief;
    private String publishdate;
    private String url;
    private String imgUrl;
    private String type;
    private boolean bigImg;
    private String pageId;
    private String loginUserId;
    private boolean checked;//本地属性，是否选择





















}
