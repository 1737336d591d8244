package com.braviria.ypdq.bean;

/**
 * 在线升级: the newest version on the server (version = version code, url = the apk).
 */
public class UpdateAppBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String version;
        private String url;
        private boolean is_force;

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        public boolean isIs_force() {
            return is_force;
        }
    }
}
