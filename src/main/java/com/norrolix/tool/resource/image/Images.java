/*
 * Holds class-path resource paths for the icons the tools share. Each constant is PREFIX followed
 * by a lower-case file name, so the leading slash makes it an absolute path that any loader
 * resolving class-path resources can take. Because PREFIX is computed at run time, none of these
 * fields is a compile-time constant. Other classes therefore read the values from this class when
 * it initializes, rather than copying the text into their own class files, and a package rename
 * changes every path at once.
 */
package com.norrolix.tool.resource.image;

/**
 * Paths of the 16x16 PNG images shared by the tools, for ImageFactory.getImage and
 * getImageDescriptor. Each file is named after its constant in lower case, e.g. FIRST_PAGE is
 * first_page.png, and sits in this package's directory.
 */
public class Images {

	/**
	 * Read from this class at run time, so the paths follow the package if it moves.
	 */
	private static final String PACKAGE_NAME = Images.class.getPackage().getName();

	/**
	 * Must stay above the constants that use it. For this package it is
	 * "/com/norrolix/tool/resource/image/".
	 */
	private static final String PREFIX = "/" + PACKAGE_NAME.replace(".", "/") + "/";

	/**
	 * The constants are kept in alphabetical order. A new image needs both a constant here and a
	 * PNG of the matching lower-case name in this package's directory; otherwise the path names no
	 * resource on the class path.
	 */
	public static final String ADD = PREFIX + "add.png";
	public static final String AGENT = PREFIX + "agent.png";
	public static final String CANCEL = PREFIX + "cancel.png";
	public static final String CHECKED = PREFIX + "checked.png";
	/**
	 * Names ending in _DISABLED pair with the name before them, e.g. CHECKED and CHECKED_DISABLED,
	 * and their paths differ only by the _disabled suffix of the file.
	 */
	public static final String CHECKED_DISABLED = PREFIX + "checked_disabled.png";
	public static final String CLASS = PREFIX + "class.png";
	public static final String CLEAR = PREFIX + "clear.png";
	public static final String CONTEXT = PREFIX + "context.png";
	public static final String COPY = PREFIX + "copy.png";
	public static final String DELETE = PREFIX + "delete.png";
	public static final String DIFF = PREFIX + "diff.png";
	public static final String DIRECTORY = PREFIX + "directory.png";
	public static final String DOWN = PREFIX + "down.png";
	public static final String EDIT = PREFIX + "edit.png";
	public static final String ERROR = PREFIX + "error.png";
	public static final String EXECUTING = PREFIX + "executing.png";
	public static final String EXPORT = PREFIX + "export.png";
	public static final String FILE = PREFIX + "file.png";
	public static final String FINISH = PREFIX + "finish.png";
	public static final String FIRST_PAGE = PREFIX + "first_page.png";
	public static final String FIRST_PAGE_DISABLED = PREFIX + "first_page_disabled.png";
	public static final String FUNCTION = PREFIX + "function.png";
	public static final String IMPORT = PREFIX + "import.png";
	public static final String JOB = PREFIX + "job.png";
	public static final String LAST_PAGE = PREFIX + "last_page.png";
	public static final String LAST_PAGE_DISABLED = PREFIX + "last_page_disabled.png";
	public static final String LOCK = PREFIX + "lock.png";
	public static final String LOCK_OPEN = PREFIX + "lock_open.png";
	public static final String MATERIALIZED_VIEW = PREFIX + "materialized_view.png";
	public static final String NEXT_PAGE = PREFIX + "next_page.png";
	public static final String NEXT_PAGE_DISABLED = PREFIX + "next_page_disabled.png";
	public static final String ONLY_DEST = PREFIX + "only_dest.png";
	public static final String ONLY_SOURCE = PREFIX + "only_source.png";
	public static final String PACKAGE = PREFIX + "package.png";
	public static final String PREVIOUS_PAGE = PREFIX + "previous_page.png";
	public static final String PREVIOUS_PAGE_DISABLED = PREFIX + "previous_page_disabled.png";
	public static final String PROCEDURE = PREFIX + "procedure.png";
	public static final String PROFILE = PREFIX + "profile.png";
	public static final String PROGRAM = PREFIX + "program.png";
	public static final String PROPERTY = PREFIX + "property.png";
	public static final String REFRESH = PREFIX + "refresh.png";
	public static final String REVERT = PREFIX + "revert.png";
	public static final String ROLE = PREFIX + "role.png";
	public static final String SAME = PREFIX + "same.png";
	public static final String SCHEDULE = PREFIX + "schedule.png";
	public static final String SCHEMA = PREFIX + "schema.png";
	public static final String SEQUENCE = PREFIX + "sequence.png";
	public static final String SQL = PREFIX + "sql.png";
	public static final String SYNONYM = PREFIX + "synonym.png";
	public static final String TABLE = PREFIX + "table.png";
	/**
	 * Multi-word names keep the underscore in the file name, so TABLE_SPACE is table_space.png and
	 * MATERIALIZED_VIEW is materialized_view.png.
	 */
	public static final String TABLE_SPACE = PREFIX + "table_space.png";
	public static final String TRIGGER = PREFIX + "trigger.png";
	public static final String TYPE = PREFIX + "type.png";
	public static final String UNCHECKED = PREFIX + "unchecked.png";
	public static final String UNCHECKED_DISABLED = PREFIX + "unchecked_disabled.png";
	public static final String UNKNOWN = PREFIX + "unknown.png";
	public static final String UP = PREFIX + "up.png";
	public static final String USER = PREFIX + "user.png";
	public static final String VIEW = PREFIX + "view.png";
	public static final String VIEW_DETAIL_INFO = PREFIX + "view_detail_info.png";
	/**
	 * The _EN variant has its own file, view_detail_info_en.png; choosing between it and
	 * VIEW_DETAIL_INFO is left to the caller.
	 */
	public static final String VIEW_DETAIL_INFO_EN = PREFIX + "view_detail_info_en.png";
	public static final String VIEW_HISTORY = PREFIX + "view_history.png";
	public static final String VIEW_WARNING_INFO = PREFIX + "view_warning_info.png";
	public static final String WAITING = PREFIX + "waiting.png";

	/**
	 * Private, so no code outside this class can create an instance; every member is static.
	 */
	private Images() {
	}
}
