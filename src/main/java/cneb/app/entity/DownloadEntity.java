package cneb.app.entity;

/**
 * 用途：“我的下载”表（xUtils DbUtils，主键 id），字段与详情页实体相同，另成一表
 */
public class DownloadEntity extends DetailEntity {
}
