/*
 * Holds a service key's format version, engine name and plain key, which ServiceKeyUtil writes to
 * and reads from the key file; toString prints the three fields on three lines.
 */
package com.norrolix.dts.agent;

import com.norrolix.common.util.LineBuilder;

public class ServiceKey {

    /**
     * installKey stamps new keys with this value; decodeKey keeps whatever version it reads,
     * without checking it.
     */
    public static final int VERSION = 1;

    private int version;

    private String engine;

    private String plainKey;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getPlainKey() {
        return plainKey;
    }

    public void setPlainKey(String plainKey) {
        this.plainKey = plainKey;
    }

    @Override
    public String toString() {
        LineBuilder lb = new LineBuilder();
        lb.append("version: ").appendLine(version);
        lb.append("engine: ").appendLine(engine);
        lb.append("plainKey: ").append(plainKey);
        return lb.toString();
    }

}
