package jp.co.galmemex.biz.lib.externalserviceprotocolstack;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 2131558440;

        private string() {}
    }
}
