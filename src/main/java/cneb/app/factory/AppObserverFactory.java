/*
 * A single process-wide instance keeps the observer list. Pages attach and detach themselves, and
 * any code calls notifyAppObservers with a type code and optional data.
 */
package cneb.app.factory;

import cneb.app.interfaces.IAppObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用内通知中心：页面 attach/detach 观察者，notifyAppObservers 在调用线程上依次通知
 */
public class AppObserverFactory {
    private static final AppObserverFactory sInstance = new AppObserverFactory();
    // 通知过程中允许 attach/detach
    private final CopyOnWriteArrayList<IAppObserver> mObservers = new CopyOnWriteArrayList<>();

    private AppObserverFactory() {
    }

    public static AppObserverFactory getInstance() {
        return sInstance;
    }

    public void attach(IAppObserver observer) {
        // addIfAbsent keeps one entry per observer, so attaching twice still delivers each
        // notification only once.
        mObservers.addIfAbsent(observer);
    }

    public void detach(IAppObserver observer) {
        mObservers.remove(observer);
    }

    public void notifyAppObservers(int type, Object data) {
        // The loop iterates a snapshot, so an observer attached during the loop waits for the next
        // notify. An exception thrown from update stops delivery to the remaining observers.
        for (IAppObserver observer : mObservers) {
            observer.update(type, data);
        }
    }
}
