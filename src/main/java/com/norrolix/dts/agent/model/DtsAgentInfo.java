/*
 * Models one agent node: its address, port, key, status flags and an optional back-end process
 * given by processPort and processParams. One shared LOCAL instance, built through the private
 * constructor, stands for the local node. The static array helpers find it by the isLocal flag,
 * not by identity. copyAgent and getProcessAgent build new instances for other nodes, but return
 * an existing instance for the local node and, in getProcessAgent, for a node without a back-end
 * process. checkProcessParam validates a whitespace-separated JVM-style option string before it is
 * stored.
 */
package com.norrolix.dts.agent.model;

import com.norrolix.common.cutil.CStringUtil;
import com.norrolix.common.util.CryptFieldModel;
import com.norrolix.dts.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class DtsAgentInfo extends BaseModel {
    private static final long serialVersionUID = 8925094463688369559L;
    private String ip;
    private int port;
    /**
     * The key is kept inside a CryptFieldModel and read and written as a plain string only through
     * getFieldStr and setFieldStr.
     */
    private CryptFieldModel key = new CryptFieldModel();
    private boolean success;
    private SystemInfo systemInfo;
    private boolean analyze = false;
    private boolean isLocal = false;
    /**
     * Any value of zero or below means no back-end process, because isUseProcess only tests
     * processPort > 0.
     */
    private int processPort = -1;// 节点后端所占的端口,默认-1
    private String processParams;
    /**
     * The shared local node: its ip is null, port 0 and key unset, and copyAgent hands back this
     * same instance rather than a copy.
     */
    public static DtsAgentInfo LOCAL = new DtsAgentInfo(true);

    public DtsAgentInfo() {}
    /**
     * The only place isLocal can become true; there is no setter, so the flag is fixed when the
     * object is built.
     */
    private DtsAgentInfo(boolean isLocal) {
        this.isLocal = isLocal;
    }
    public DtsAgentInfo(String ip, int port, String key) {
        super();
        this.ip = ip;
        this.port = port;
        setKey(key);
    }
    public String getIp() {
        return ip;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }
    public int getPort() {
        return port;
    }
    public void setPort(int port) {
        this.port = port;
    }
    public boolean isSuccess() {
        return success;
    }
    public void setSuccess(boolean success) {
        this.success = success;
    }
    public String getKey() {
        return key.getFieldStr();
    }
    public void setKey(String key) {
        this.key.setFieldStr(key);
    }
    public SystemInfo getSystemInfo() {
        return systemInfo;
    }
    public void setSystemInfo(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }

    @Override
    public String toString() {
        // Renders "ip:port"; String.valueOf keeps a null ip from throwing, so LOCAL prints as
        // "null:0".
        return new StringBuilder(String.valueOf(ip)).append(":").append(port).toString();
    }
    public boolean isAnalyze() {
        return analyze;
    }
    public void setAnalyze(boolean analyze) {
        this.analyze = analyze;
    }
    public boolean isLocal() {
        return isLocal;
    }
    public int getProcessPort() {
        return processPort;
    }
    public void setProcessPort(int processPort) {
        this.processPort = processPort;
    }
    public String getProcessParams() {
        return processParams;
    }
    public void setProcessParams(String processParams) {
        this.processParams = processParams;
    }
    /**
     * Prepends LOCAL without checking whether it is already present, e.g. [a, b] becomes [LOCAL,
     * a, b], and null or empty becomes [LOCAL]; calling it twice yields two local entries.
     */
    public static DtsAgentInfo[] addLocal(DtsAgentInfo[] agentInfos) {
        if (agentInfos == null || agentInfos.length == 0) {
            return new DtsAgentInfo[] {LOCAL};
        }
        DtsAgentInfo[] newAgentInfos = new DtsAgentInfo[agentInfos.length + 1];
        newAgentInfos[0] = LOCAL;
        for (int i = 1; i < newAgentInfos.length; i++) {
            newAgentInfos[i] = agentInfos[i - 1];
        }
        return newAgentInfos;
    }
    public static boolean containLocal(DtsAgentInfo[] agentInfos) {
        if (agentInfos == null || agentInfos.length == 0) {
            return false;
        }
        for (int i = 0; i < agentInfos.length; i++) {
            // Elements must be non-null, since the flag is read directly from each entry.
            if (agentInfos[i].isLocal) {
                return true;
            }
        }
        return false;
    }
    /**
     * Null or empty input is returned as the same reference; otherwise a new array drops every
     * local entry, e.g. [LOCAL, a] becomes [a].
     */
    public static DtsAgentInfo[] removeLocal(DtsAgentInfo[] agentInfos) {
        if (agentInfos == null || agentInfos.length == 0) {
            return agentInfos;
        }
        List<DtsAgentInfo> newAgents = new ArrayList<>();
        for (int i = 0; i < agentInfos.length; i++) {
            if (!agentInfos[i].isLocal) {
                newAgents.add(agentInfos[i]);
            }
        }
        return newAgents.toArray(new DtsAgentInfo[0]);
    }
    /**
     * 复制节点，主要用于复制节点的基本信息。
     * @return DtsAgentInfo 返回复制的节点信息。
     */
    public DtsAgentInfo copyAgent() {
        // The local node is returned as the shared instance, so changes to the result also change
        // LOCAL.
        if (isLocal) {
            return LOCAL;
        }
        // Copies every field except systemInfo; the key travels as its string form.
        DtsAgentInfo processAgentInfo = new DtsAgentInfo();
        processAgentInfo.setIp(ip);
        processAgentInfo.setPort(port);
        processAgentInfo.setKey(getKey());
        processAgentInfo.setSuccess(success);
        processAgentInfo.setAnalyze(analyze);
        processAgentInfo.setProcessPort(processPort);
        processAgentInfo.setProcessParams(processParams);
        return processAgentInfo;
    }
    /**
     * 获取进程节点，主要获取用于控制进程的节点。如果节点不为本地节点，并且有后端进程，则清空端口号及运行参数，并将端口号设置为后端进程的端口号。否则返回本节点。
     * @return DtsAgentInfo 返回控制进程的节点。
     */
    public DtsAgentInfo getProcessAgent() {
        // Returns this node itself when it is local or has no back-end process.
        if (isLocal() || !isUseProcess()) {
            return this;
        }
        DtsAgentInfo processAgentInfo = new DtsAgentInfo();
        processAgentInfo.setIp(ip);
        // The result targets the back-end process port, and its own processPort stays -1, so
        // calling getProcessAgent on it returns it unchanged.
        processAgentInfo.setPort(processPort);
        processAgentInfo.setKey(getKey());
        processAgentInfo.setSuccess(success);
        processAgentInfo.setAnalyze(analyze);
        return processAgentInfo;
    }

    public boolean isUseProcess() {
        if(processPort > 0)
            return true;
        return false;
    }

    /**
     * Returns true when CStringUtil.isEmpty reports the string empty; otherwise every token must
     * be "-" followed by D or X. For example, "-Xmx512m -Dk=v" passes, while "-server", "-" and
     * "Xmx1g" fail. A leading space yields an empty first token and also fails.
     */
    public static boolean checkProcessParam(String processParams) {
        if (CStringUtil.isEmpty(processParams)) {
            return true;
        }
        String[] params = processParams.split("\\s+");
        for (String param : params) {
            if (!param.startsWith("-") || param.length() <= "-".length()) {
                return false;
            }
            if (param.charAt("-".length()) != 'D' && param.charAt("-".length()) != 'X') {
                return false;
            }
        }
        return true;
    }
}
