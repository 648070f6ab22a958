package com.solvavex.solitaire.cdn.pojo;

import com.solvavex.build.Feature;

import java.util.List;

/**
 * The CDN control file (update.json) as Gson reads it. Its "update" block names the newest app
 * version and may carry feature flags ("config", entries as Feature reads them), which win over
 * the top-level "features" flags. The local time (when it was saved, ms) is not part of the file.
 */
public class Config {

    private Update update;
    private transient long localTime;

    public static class Update {
        private String version;
        private List<Feature> config;

        /** The newest app version name, null when the file names none. */
        public String getVersion() {
            return version;
        }

        public List<Feature> getConfig() {
            return config;
        }
    }

    public Update getUpdate() {
        return update;
    }

    public boolean hasUpdateConfig() {
        return update != null && update.config != null;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    @Override
    public String toString() {
        return "Config{update=" + (update == null ? null : "{version=" + update.version + ", config=" + update.config + "}")
                + ", localTime=" + localTime + "}";
    }
}
