/*
 * Global switch for debug toast logging, mutable and false by default.
 */
package cneb.app;

public class Config
{
                               // 日志
    public static boolean      isOpenDebugToastLog  = false;


}
