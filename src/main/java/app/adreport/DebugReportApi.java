/*
 * Defines the debug-report contract. DebugReport is a read-only value that can only be made
 * through DebugReportBuilder.build(). The builder's setters ignore null, or a negative duration,
 * and return the builder so calls can be chained. build() refuses to produce a report without a
 * non-empty unit ID and software version. reportDebug sends one report with a callback, and
 * setServiceId selects the target environment.
 */
package app.adreport;

import com.normedex.lib.data.callback.DataCallback;

public interface DebugReportApi {

    /**
     * The constructor is private, so every instance comes from DebugReportBuilder.build() with the
     * unit ID and software version already checked.
     */
    public static class DebugReport {

        private String unitId = "";
        private String adSystem = "";
        private int duration = 0;
        private String swver = "";
        private String clickUrl = "";
        private String mediaUrl = "";
        private String dataUrl = "";

        /**
         * Copies each builder field, so changing the builder after build() does not affect this
         * report.
         */
        private DebugReport(DebugReportBuilder builder) {
            this.unitId = builder.unitId;
            this.adSystem = builder.adSystem;
            this.duration = builder.duration;
            this.swver = builder.swver;
            this.clickUrl = builder.clickUrl;
            this.mediaUrl = builder.mediaUrl;
            this.dataUrl = builder.dataUrl;
        }

        public String getAdSystem() {
            return adSystem;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public int getDuration() {
            return duration;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }

        public String getSwver() {
            return swver;
        }

        public String getUnitId() {
            return unitId;
        }

        /**
         * Fields start as empty strings and 0, so an unset optional field is sent as "" or 0
         * rather than null.
         */
        public static class DebugReportBuilder {
            private String unitId = "";
            private String adSystem = "";
            private int duration = 0;
            private String swver = "";
            private String clickUrl = "";
            private String mediaUrl = "";
            private String dataUrl = "";

            public DebugReportBuilder setAdSystem(String name) {
                if(name == null) return this;
                adSystem = name;
                return this;
            }

            /**
             * Throws IllegalStateException if unitId or swver is empty. equalsIgnoreCase("") is
             * only an emptiness test, and the null checks never fire because the setters refuse
             * null.
             */
            public DebugReport build() {
                if(unitId == null || unitId.equalsIgnoreCase("")) {
                    throw new IllegalStateException(" IllegalStateException, unitId is null or empty string, unitId = " + unitId);
                }

                if(swver == null || swver.equalsIgnoreCase("")) {
                    throw new IllegalStateException(" IllegalStateException, swver is null or empty string, swver = " + swver);
                }

                return new DebugReport(this);
            }

            /**
             * A negative time is ignored and the previous value kept; 0 is accepted.
             */
            public DebugReportBuilder setDuration(int time) {
                if(time < 0) return this;
                duration = time;
                return this;
            }

            public DebugReportBuilder setMediaUrl(String url) {
                if(url == null) return this;
                mediaUrl = url;
                return this;
            }

            public DebugReportBuilder setDataUrl(String url) {
                if(url == null) return this;
                dataUrl = url;
                return this;
            }

            public DebugReportBuilder setSwver(String ver) {
                if(ver == null) return this;
                swver = ver;
                return this;
            }

            public DebugReportBuilder setUnitId(String id) {
                if(id == null) return this;
                unitId = id;
                return this;
            }
        }
    }




    /*

     送交除錯內容

        unit_id, ad_system, duration, swver, click_url, media_url
     */
    public void reportDebug(DebugReport reportItem, DataCallback dataCallback);

    /**
     * ReportDebugApiImpl accepts only "S" or "P" and ignores anything else.
     */
    public void setServiceId(String id);

}
