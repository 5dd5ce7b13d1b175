/*
 * Turns a viewed or favourited item into a footprint (HistoryEntity) or favourite (DetailEntity)
 * row, and picks an alert-colour tag background from a title. Each save method copies fields from
 * its source entity and normalises the sex code, then calls save. save deletes any row of the same
 * class with the same id before inserting, so a revisited item is stored once and as the newest.
 * saveDetailType records only TRACKS_TYPE requests and ignores every other type.
 */
package cneb.app.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cneb.app.Consts;
import cneb.app.R;
import cneb.app.entity.ChildLostEntity;
import cneb.app.entity.DetailEntity;
import cneb.app.entity.EmergencyDetailEntity;
import cneb.app.entity.HistoryEntity;
import cneb.app.entity.IndexEntity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

/**
 * 详情页相关：记录足迹（HistoryEntity）、寻人收藏（DetailEntity），预警标签背景
 */
public class PageTools {
    private static final String TAG = PageTools.class.getSimpleName();

    /**
     * 打开详情页前记录，type 为 Consts.saveDetailType.TRACKS_TYPE 时存入足迹
     */
    public static void saveDetailType(Context context, IndexEntity entity, int type) {
        // A null entity or any other type returns before anything is written.
        if (entity == null || type != Consts.saveDetailType.TRACKS_TYPE) {
            return;
        }
        HistoryEntity history = new HistoryEntity();
        history.setId(entity.getId());
        history.setTitle(entity.getTitle());
        history.setBrief(entity.getBrief());
        history.setPublishdate(entity.getPublishdate());
        history.setUrl(entity.getUrl());
        history.setImgurl(entity.getImgUrl());
        history.setType(entity.getType());
        history.setBigImg(entity.isBigImg());
        history.setPageId(entity.getPageId());
        save(context, history, history.getId());
    }

    /** 紧急寻人详情的足迹 */
    public static void saveEmergencyDetailTracks(Context context, EmergencyDetailEntity entity) {
        HistoryEntity history = new HistoryEntity();
        history.setId(entity.getId());
        history.setPageId(entity.getChannelId());
        // Only the id, page id and the emergency fields are assigned here; the title, url and
        // brief setters are not called for this record.
        history.emergencyPid = entity.getPid();
        history.emergencyName = entity.getPName();
        history.emergencySex = sex(entity.getPSex());
        history.emergencyHeadPhoto = entity.getHeadPhoto();
        history.emergencyLostTime = entity.getLostTime();
        history.emergencyLostAddress = entity.getLostAddress();
        history.emergencyBirthdate = entity.getBirthdate();
        save(context, history, history.getId());
    }

    /** 紧急寻人详情的收藏，取消收藏时按同一 id 删除 */
    public static void saveEmergencyDetailCollect(Context context, EmergencyDetailEntity entity) {
        DetailEntity detail = new DetailEntity();
        detail.setId(entity.getId());
        detail.setPageId(entity.getChannelId());
        detail.emergencyPid = entity.getPid();
        detail.emergencyName = entity.getPName();
        detail.emergencySex = sex(entity.getPSex());
        detail.emergencyHeadPhoto = entity.getHeadPhoto();
        detail.emergencyLostTime = entity.getLostTime();
        detail.emergencyLostAddress = entity.getLostAddress();
        detail.emergencyBirthdate = entity.getBirthdate();
        save(context, detail, detail.getId());
    }

    /**
     * 儿童走失条目的足迹，足迹页用 url 重新打开与列表页相同的 h5 详情
     */
    public static void saveChildLostDetailTracks(Context context, ChildLostEntity.DatasBean bean) {
        HistoryEntity history = new HistoryEntity();
        history.setId(bean.getId());
        history.setPageId(bean.getChannelPageId());
        // replaceAll takes regular expressions and rewrites every match, so a detail url such as
        // detail.php?id=7 becomes detail_h5.html?keyId=7 before the fixed prefix is joined.
        history.setUrl("http://findchild.cneb.gov.cn/findChild/" + bean.getDetailurl()
                .replaceAll("detail.php", "detail_h5.html").replaceAll("id", "keyId"));
        history.emergencyName = bean.getChild_name();
        // 足迹页按数字解析性别：1 男，其余女；走失数据中 F 为女
        history.emergencySex = "F".equals(bean.getChild_sex()) ? "2" : "1";
        history.emergencyLostTime = bean.getLostTime();
        history.emergencyLostAddress = bean.getLostLocation();
        // Only the first image of the list is used; a null or empty list leaves the head photo
        // unset.
        if (bean.getChild_img_url() != null && !bean.getChild_img_url().isEmpty()) {
            history.emergencyHeadPhoto = "http://igongyiad.cnr.cn/daguai/" + bean.getChild_img_url().get(0);
        }
        save(context, history, history.getId());
    }

    /** 按标题中的预警颜色设置标签背景，没有颜色时不变 */
    public static void setYuJinTabsBg(String title, View view) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // The checks run from red down to blue and the first hit wins, so a title naming both red
        // and yellow gets the red background.
        if (title.contains(Consts.YuJinTitleType.sRed)) {
            view.setBackgroundResource(R.drawable.news_type_red);
        } else if (title.contains(Consts.YuJinTitleType.sOrange)) {
            view.setBackgroundResource(R.drawable.news_type_orange);
        } else if (title.contains(Consts.YuJinTitleType.sYellow)) {
            view.setBackgroundResource(R.drawable.news_type_yellow);
        } else if (title.contains(Consts.YuJinTitleType.sBlue)) {
            view.setBackgroundResource(R.drawable.news_type_blue);
        }
    }

    // 空的性别按男（1）处理，与列表页一致
    private static String sex(String pSex) {
        // Any non-empty value, not only "1" or "2", is passed through unchanged.
        return TextUtils.isEmpty(pSex) ? "1" : pSex;
    }

    // 同一 id 先删后存，重新浏览的条目排到最新
    private static void save(Context context, Object entity, String id) {
        // If deleteById throws, the save is skipped as well; either failure is only logged, and
        // the caller is not told.
        DbUtils dbUtils = DbUtils.create(context);
        try {
            // Deleting by the entity's own class lets one helper serve both the HistoryEntity and
            // DetailEntity tables.
            dbUtils.deleteById(entity.getClass(), id);
            dbUtils.save(entity);
        } catch (DbException e) {
            LogTools.e(TAG, "保存失败", e);
        }
    }
}
