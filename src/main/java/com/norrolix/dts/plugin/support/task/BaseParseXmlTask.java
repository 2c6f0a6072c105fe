/*
 * Task that loads a plugin's XML configuration. It reports the plugin type, its name or id and the
 * XML file, points the transformer at the project's data type mapping path, sets the decrypt flag,
 * and then asks the configuration to fill the transformer. doRun uses paths, type and xmlFile,
 * which only the seven-argument constructor sets.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;

public class BaseParseXmlTask extends BaseTask {

    private Paths paths;
    private long id;
    private String name;
    private String xmlFile;
    private PluginType type;
    private boolean descrypt = false;

    public BaseParseXmlTask(IPluginer pluginer) {
        super(pluginer);
    }

    public BaseParseXmlTask(IPluginer pluginer, PluginType type, long id, String name, String xmlFile, Paths paths, boolean descrypt) {
        this(pluginer);
        this.type = type;
        this.id = id;
        this.name = name;
        this.xmlFile = xmlFile;
        this.paths = paths;
        this.descrypt = descrypt;
    }

    @Override
    public int getTaskType() {
        return TaskType.PARSE_XML;
    }

    @Override
    public String getTaskName() {
        return Messages.getMessage("tasktype.name.parse_xml");
    }

    protected void doRun() throws Throwable {
        this.taskUpdated(Messages.getMessage("schedule.transform.message.analy", new Object[]{Globals.getPluginTypeName(type), getName(), this.xmlFile}));
        // The mapping path and the decrypt flag are both set before fill is called, and fill is
        // the last step.
        transformer.setData("dataTypeMapFile", paths.getProjectDatatypeMappingPath());
        transformer.getConfiguration().setDescrypt(descrypt);
        transformer.getConfiguration().fill(transformer);
    }

    /**
     * Gives the label used in the progress message. When name is null or empty it falls back to
     * the numeric id, so id 42 gives "42".
     */
    private String getName() {
        if (StringUtil.isNotEmpty(name)) {
            return name;
        }
        return String.valueOf(id);
    }

}
