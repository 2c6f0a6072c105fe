/*
 * Carries the details of a failure as plain data rather than as a throwable: plugin kind, plugin
 * id, task type, error code, message and advice. toString builds one readable line from these.
 */
package com.norrolix.dts.core.model;

public class DtsException extends BaseModel {

    private static final long serialVersionUID = -2980372716926838265L;

    private PluginType type;

    /**
     * pluginId and errCode start at sentinels (PluginId.NONE and -1) that toString treats as
     * absent. taskType also starts at -1 but is never printed.
     */
    private int pluginId = PluginId.NONE;

    private int taskType = -1;

    private int errCode = -1;

    private String message;

    private String advise;

    public DtsException() {
        super();
    }

    public DtsException(PluginType type, int pluginId, int taskType, int errCode, String message, String advise) {
        super();
        this.type = type;
        this.pluginId = pluginId;
        this.taskType = taskType;
        this.errCode = errCode;
        this.message = message;
        this.advise = advise;
    }

    public PluginType getType() {
        return type;
    }

    public void setType(PluginType type) {
        this.type = type;
    }

    public int getPluginId() {
        return pluginId;
    }

    public void setPluginId(int pluginId) {
        this.pluginId = pluginId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAdvise() {
        return advise;
    }

    public void setAdvise(String advise) {
        this.advise = advise;
    }

    @Override
    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append(type.name);
        if (pluginId != PluginId.NONE) {
            str.append(PluginId.getName(type, pluginId));
            str.append(",");
        }
        if (errCode != -1) {
            str.append("错误码为");
            str.append(errCode);
            str.append(",");
        }
        if (message != null) {
            str.append("错误信息包含\"");
            str.append(message);
            str.append("\",");
        }
        str.append("建议:").append(advise);
        return str.toString();
    }

}
