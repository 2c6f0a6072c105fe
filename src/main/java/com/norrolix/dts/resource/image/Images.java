/*
 * Holds classpath resource paths for the application's PNG icons. Each path is a prefix derived
 * from this class's package plus a file name, and tree nodes return these strings from
 * getCollapseImage.
 */
package com.norrolix.dts.resource.image;

public class Images {
    /**
     * The package name is read from the class at runtime, so moving the class to another package
     * moves where every icon is looked up. The PNG files must sit in the matching resource folder.
     */
    private static final String PACKAGE_NAME = Images.class.getPackage().getName();

    /**
     * PREFIX must stay below PACKAGE_NAME and above the constants that use it, because a forward
     * reference by simple name would not compile. For example, package
     * com.norrolix.dts.resource.image gives "/com/norrolix/dts/resource/image/".
     */
    private static final String PREFIX = "/" + PACKAGE_NAME.replace(".", "/") + "/";

    /**
     * The leading slash makes each path absolute on the classpath; for example, DTS resolves to
     * /com/norrolix/dts/resource/image/dts.png.
     */
    public static final String DTS = PREFIX + "dts.png";
    public static final String DTS_ABOUT = PREFIX + "dts_about.png";
    public static final String WELCOME = PREFIX + "welcome.png";
    public static final String DB_TO_DB = PREFIX + "db_to_db.png";
    public static final String DB_TO_FILE = PREFIX + "db_to_file.png";
    public static final String FILE_TO_DB = PREFIX + "file_to_db.png";
    public static final String PROJECT = PREFIX + "project.png";
    public static final String TRANSFORM = PREFIX + "transform.png";
    public static final String SOURCE_DB = PREFIX + "sourceDB.png";
    public static final String DEST_DB = PREFIX + "destDB.png";
    public static final String JOB = PREFIX + "job.png";
    /**
     * Some constant names differ from their files: START uses run.png and START_DISABLEED uses
     * run_disabled.png, so search by file name when replacing an icon.
     */
    public static final String START = PREFIX + "run.png";
    public static final String START_DISABLEED = PREFIX + "run_disabled.png";
    public static final String STOP = PREFIX + "stop.png";
    public static final String STOP_DISABLEED = PREFIX + "stop_disabled.png";
    public static final String SAVE = PREFIX + "save.png";
    public static final String MESSAGE = PREFIX + "message.png";
    /**
     * SCHEDULE points to timer.png; ScheduleNode uses it as its collapsed image.
     */
    public static final String SCHEDULE = PREFIX + "timer.png";
    public static final String EXPORT = PREFIX + "export.png";
    public static final String IMPORT = PREFIX + "import.png";
    public static final String REFRESH = PREFIX + "refresh.png";
    public static final String COMPARE = PREFIX + "compare.png";
    public static final String ESTIMATE = PREFIX + "estimate.png";
    public static final String CONVERT = PREFIX + "convert.png";
    /**
     * INFO maps to information.png, another name that differs from its file.
     */
    public static final String INFO = PREFIX + "information.png";
    public static final String CHANGELOG = PREFIX + "changelog.png";
    public static final String DIFF = PREFIX + "diff.png";
    public static final String SAME = PREFIX + "same.png";
    public static final String UNKNOWN = PREFIX + "unknown.png";
    public static final String ONLY_SOURCE = PREFIX + "only_source.png";
    public static final String ONLY_DEST = PREFIX + "only_dest.png";
    public static final String REPORT = PREFIX + "report.png";
    public static final String LOG = PREFIX + "log.png";
    public static final String ERROR_DATA = PREFIX + "error_data.png";
    public static final String AGENT = PREFIX + "agent.png";
    /**
     * CONFIG_TEMPLATE is the image StrategyTemplateNode shows for each template.
     */
    public static final String CONFIG_TEMPLATE = PREFIX + "config_template.png";
    public static final String DATA_CONVERT_TEMPLATE = PREFIX + "data_convert_template.png";
}
