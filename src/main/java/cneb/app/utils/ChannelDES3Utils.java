package cneb.app.utils;

/**
 * 渠道信息的 3DES 解密。密钥不在本项目中，这里不解密：调用即抛出异常，
 * ChannelTools 捕获后使用默认渠道。
 */
class ChannelDES3Utils {

    static byte[] decryptMode(byte[] src) {
        throw new UnsupportedOperationException("channel key is not available");
    }
}
