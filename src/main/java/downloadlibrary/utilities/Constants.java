/*
 * Timeouts in milliseconds; 30000 is 30 seconds each.
 */
package downloadlibrary.utilities;

public class Constants {
    /**
     * 连接超时(毫秒)
     */
    public static final int CONNECT_TIME = 30000;
    /**
     * 读取超时(毫秒)
     */
    public static final int READ_TIME = 30000;
}
