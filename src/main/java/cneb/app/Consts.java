/*
 * Shared constants: preference and extra keys, codes for successful actions, empty-view kinds,
 * cache file suffixes, fixed page ids, alert color names, and detail or save type codes. The
 * string keys are used to save and read data, so renaming one leaves values stored under the old
 * string unreachable. The numeric codes within each group are distinct, and a new entry needs an
 * unused value.
 */
package cneb.app;

public class Consts
{
    /**
     * 判断用户身份的key 值 是否设置头像,名字，电话，紧急联系人
     */
    public static final String IS_SLEFHELP_ENTER     = "is_slefhelp_enter";
    /**
     * Keys for the saved identity profile. NAME_n and PHONE_n form three numbered pairs, 1 to 3.
     */
    public static final String IDENTITY_IS_SAVE      = "is_setup";
    public static final String IDENTITY_HEAD_PHOTO   = "head_path";
    public static final String IDENTITY_FINAL_PHOTO  = "identity_final_photo";
    public static final String IDENTITY_NAME         = "name";
    public static final String IDENTITY_PHONE        = "phone";
    public static final String IDENTITY_OTHER_PHONE  = "other_phone";
    public static final String NAME_1 = "name_1";
    public static final String NAME_2 = "name_2";
    public static final String NAME_3 = "name_3";
    public static final String PHONE_1 = "phone_1";
    public static final String PHONE_2 = "phone_2";
    public static final String PHONE_3 = "phone_3";



    public static final String URL_KEY               = "DETAIL_URL";
    public static final String sCITY_LIST_KEY        = "sCITY_LIST_KEY";  // 城市列表

    /** 成功行为 **/
    public static final int    sUpadteCitySuc        = 0x01;
    /**
     * The codes run from 0x01 to 0x09 and are all distinct, so a new code needs an unused value.
     */
    public static final int    sUpadteKepuFilterSuc  = 0x02;
    public static final int    sSelfHelpSFSound      = 0x03;
    public static final int    sTO_TAB_INDEX         = 0x04;
    public static final int    sREGIST_SUC           = 0x05;
    public static final int    sNET_CHANGE           = 0x06;
    public static final int    sSET_LOCA             = 0x07;
    public static final int    sTO_TAB_SELF          = 0x08;
    public static final int    sUPDATE_RECOM_CONCERN_TAG = 0x09;

    /**
     * Prefixes for the Sina and Baidu short-link services.
     */
    public static final String sSINA_SHORT_URL       = "http://t.cn/";
    public static final String sBAIDU_SHORT_URL      = "http://dwz.cn/";
    public static final String TO_CITY_LIST          = "to_city_list";
    public static final String MY_Loco_City          = "loca_city";
    public static final String CURR_CITY_NAME        = "curr_city_name";
    public static final String QQPhotoeKey           = "figureurl_qq_1";

    /** c端 头像key **/
    public static String USR_HEAD_KEY = "user_head_url";

    //显示emptyview类型

    public interface EmptyType {
        /**
         * Def, 0, is the default; the other kinds run from 1 to 4.
         */
        int Def = 0;
        /*无网络*/
        int NO_NET = 1;
        /*有网数据加载失败*/
        int NET_NO_SHOW_DATA = 2;
        /*无数据或当前城市没有数据*/
        int NET_NO_DATA = 3;
        /*没有定位权限*/
        int NO_LOC_PAGE = 4;

    }


    //保存搜索历史
    public static final String SAVE_SEARCH_HISTORY="search_history";
    // 选（切换）城市页到主页标识
    public static final String TO_TAB_INDEX_PAGE = "to_tab_indext_page";

    public interface TAG {
        String sIsFirstUseApp = "sIsFirstUseApp"; // 是否第一次进入app
        String sFromPage = "sFromPage"; // 主动分发广播的页面
        String sISV3_1_3FcousRecomChannel = "V3_1_3FCOUSRECOMCHANNEL"; // 是否第一次修改了recom 频道
    }

    public interface  Suffix{
        /**
         * File name suffixes; all but THIRDLOGIN end in .json.
         */
        String THIRDLOGIN = "thirdLogin";
        String USR_RECOM_CONCERN_CHANNEL ="USR_RECOM_CONCERN_CHANNEL.json";
        String USR_NEWS_CHANNEL = "USR_NEWS_CHANNEL.json";
        String OTHER_NEWS_CHANNEL = "OTHER_NEWS_CHANNEL.json";
        String LIST_ITEM = "list_item.json";
    }

    public interface TabType{
        /**
         * Fixed page ids, compared as exact strings.
         */
        String sYujin = "PAGE1409368873582889";
        String sLocalTufa = "PAGE1409368985486924";
        String sNationTufa = "PAGE1409369001114938";

        String sAccident = "PAGE1446255552328891";
        String sNatural = "PAGE1446188697537187";
        String sWelfare = "PAGE1446256449922875";
        String sPublicHealth  = "PAGE1446256179934398";
    }

    public interface YuJinTitleType{
        /**
         * Chinese names of the four alert colors: red, orange, yellow and blue.
         */
        String sRed = "红色";
        String sOrange = "橙色";
        String sYellow = "黄色";
        String sBlue = "蓝色";
    }

    public interface  detailType{
        /**
         * Every code is four letters, so AUDIO is "audi" and VIDEO is "vide".
         */
        String ARTI = "arti";
        String PHOA = "phoa";
        String AUDIO = "audi";
        String VIDEO = "vide";
    }

    public interface  saveDetailType{
        /**
         * TRACKS_TYPE is 1; collect and download follow as 2 and 3.
         */
        int TRACKS_TYPE = 1;
//        收藏
        int COLLECT_TYPE = 2;
        //下载
        int DOWNLOAD_TYPE = 3;
    }
    public static final String PAGE_TITLE = "pageTitle";
    public static final String PAGE = "page";
    public static final String TYPE = "TYPE";
    public static final String SIZE = "size";
    public static final String JSONP = "jsonp";
    public static final String START = "start";
    public static final String DOWNLOAD_APK_PATH="downloadApkPath";
    //点击紧急联系人推送跳转标签
    public static final String EMERGENCY_LIST_FRAGMENT_SKIP="pid";

    public static final String KEY_TRANS_PHONE  = "key_trans_phone";
    public static final String INIT_NEWS_TABLE = "init_news_tab";//是否向数据库添加模块
}
