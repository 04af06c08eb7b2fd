package jp.co.galmemex.biz.util.rfid;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "jp.co.galmemex.biz.util.rfid.denso";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "densoSP2";
    public static final int VERSION_CODE = 26011601;
    public static final String VERSION_NAME = "1.3.0_r26011601_SP2";
    public static final String FLAVOR_vendor = "denso";
    public static final String FLAVOR_variation = "SP2";
}
