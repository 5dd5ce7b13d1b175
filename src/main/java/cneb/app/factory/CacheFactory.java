/*
 * Keeps a process-wide, in-memory cache of offline popular-science items and two lists derived
 * from it. The raw list is replaced through saveOffLineKepuData, and reading it while empty
 * triggers a database load. Both page getters split the raw items once into an accident group,
 * titles containing "飞机", and a natural-disaster group, then return their own group.
 */
package cneb.app.factory;

import cneb.app.BaseApplication;
import cneb.app.entity.KePuEntity;
import cneb.app.entity.OffLineKePu;
import cneb.app.utils.DBTools;

import java.util.ArrayList;

/**
 * 用途:缓存管理工厂类
 */
public class CacheFactory {

    private static CacheFactory cf = new CacheFactory();
    private ArrayList<OffLineKePu> mOffLineKePuList = new ArrayList<>();

    private ArrayList<KePuEntity> mAccidentKePuList = new ArrayList<>();
    private ArrayList<KePuEntity> mNatureDisaserKePuList = new ArrayList<>();

    private CacheFactory() {
    }

    public static CacheFactory getInstance() {
        if (cf == null) {
            cf = new CacheFactory();
        }

        return cf;
    }

    /**
     * 保存到内存
     */
    public void saveOffLineKepuData(ArrayList<OffLineKePu> list) {

        // Stores the caller's list itself, not a copy. Passing null would make the next getter
        // throw NullPointerException at isEmpty.
        this.mOffLineKePuList = list;
    }

    /**
     * 获取缓存数据-----科普数据，为空时从数据库初始化
     */
    public ArrayList<OffLineKePu> getOffLineKepuData() {
        if (mOffLineKePuList.isEmpty()) {
            // The load call's result is not used; this method returns the field as it stands
            // afterwards, so it is non-empty only if the field was filled during that call.
            DBTools.initOffLineKepuData(BaseApplication.getInstance());
        }

        return mOffLineKePuList;
    }

    /**
     * 获取事故灾难科普页面数据
     */
    public ArrayList<KePuEntity> getAccidentKepuData(){
        mOffLineKePuList = getOffLineKepuData();
        // The split runs only while both derived lists are empty, so it happens once; a later
        // saveOffLineKepuData does not refresh them. With three items, one titled with "飞机", this
        // gives one accident entry and two nature entries.
        if (mAccidentKePuList.isEmpty() && mNatureDisaserKePuList.isEmpty()){
            for (OffLineKePu oklp : mOffLineKePuList) {
                // 标题里包含“飞机”二字的
                if (oklp.getTitle1().contains("飞机")) {
                    KePuEntity kp = new KePuEntity();
                    kp.setOffLineKePu(oklp);
                    mAccidentKePuList.add(kp);
                } else { // 其余的为自然灾害科普
                    KePuEntity kp = new KePuEntity();
                    kp.setOffLineKePu(oklp);
                    mNatureDisaserKePuList.add(kp);
                }
            }
        }
        return mAccidentKePuList;
    }
    /**
     * 获取自然灾害科普页面数据
     */
    public ArrayList<KePuEntity> getNatureDisasertKepuData(){
        // Repeats the same split as getAccidentKepuData, so whichever getter runs first fills both
        // lists for the other.
        mOffLineKePuList = getOffLineKepuData();
        if (mAccidentKePuList.isEmpty() && mNatureDisaserKePuList.isEmpty()){
            for (OffLineKePu oklp : mOffLineKePuList) {
                // 标题里包含“飞机”二字的
                if (oklp.getTitle1().contains("飞机")) {
                    KePuEntity kp = new KePuEntity();
                    kp.setOffLineKePu(oklp);
                    mAccidentKePuList.add(kp);
                } else { // 其余的为自然灾害科普
                    KePuEntity kp = new KePuEntity();
                    kp.setOffLineKePu(oklp);
                    mNatureDisaserKePuList.add(kp);
                }
            }
        }
        return mNatureDisaserKePuList;
    }

}
