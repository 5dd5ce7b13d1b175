// Stand-in for xUtils 2 (com.lidroid.xutils): the checked error thrown by the DbUtils replacement.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause);
    }
}
