package cneb.app;

/**
 * 缓存、下载文件的存放路径
 */
public class CachePath
{
    /** 升级包在外部下载目录下的子路径，以 "/" 结尾，后接 apk 文件名 */
    public static final String SAVE_APK_PATH = "cneb/apk/";
}
