package cneb.app.interfaces;

/**
 * 应用内通知的观察者，由 AppObserverFactory 分发，type 见 Consts 中的 s*** 行为码
 */
public interface IAppObserver {
    void update(int type, Object data);
}
