/*
 * Holds the parts of a database login and prints them as user/pwd@host:port, adding :dbName and
 * ?urlParams only when each is non-empty.
 */
package com.norrolix.dts.cmd.parse;

import com.norrolix.common.cutil.CStringUtil;

public class Userid {
    public String user;
    public String pwd;
    public String host;
    public String port;
    public String dbName;
    public String urlParams;
    @Override
    public String toString() {
        String str = user + "/" + pwd + "@" + host + ":" + port;
        if (CStringUtil.isNotEmpty(dbName)) {
            str += ":" + dbName;
        }
        if (CStringUtil.isNotEmpty(urlParams)) {
            str += "?" + urlParams;
        }
        return str;
    }
}
