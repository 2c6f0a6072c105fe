/*
 * Stores and edits a shared XML configuration document. It holds projects together with their
 * schedules, jobs, plugin groups, plugins, agents, transform-to-schedule mappings and per-type
 * config entries, and it also packs project folders into zip archives and unpacks them. Most reads
 * and writes go through parseDocument, which parses the file once and keeps the tree in the
 * document field until destroy clears it. Each mutator edits that cached tree in place and then
 * writes the whole tree back with saveDocument. The add methods that take a File parse and rewrite
 * that file instead, leaving the cache alone. Model objects are rebuilt from attributes on every
 * read, so a Project, Job or Plugin returned earlier does not track later edits.
 */
package com.norrolix.dts.rcp.service;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.JsonUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.common.xml.XMLException;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.config.IConfigurationListener;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Template;
import com.norrolix.dts.core.model.TemplateType;
import com.norrolix.dts.core.template.DataConvertTemplateService;
import com.norrolix.dts.core.template.StrategyTemplateService;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.util.CompatibleUtil;
import com.norrolix.dts.rcp.model.Agent;
import com.norrolix.dts.rcp.model.Group;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.model.TransformScheduleMapping;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Single shared instance whose methods all work through one cached document, so an edit made by
 * one method is visible to every later read through this instance before and after it is saved.
 */
public class TransformService {
	/**
	 * When true, projects whose non-empty creator attribute differs from the current OS user name
	 * are hidden from getProjects and isProjectExist, and they are ignored by the name check in
	 * addProject.
	 */
	private boolean checkUser = true;
	/**
	 * Resolved once when the class loads, so parse and save always use this path even if Globals
	 * would later report another one.
	 */
	private static String dtsConfigFile = Globals.getDtsXmlPath();

	/**
	 * Elements and documents are handled only as plain Object values, so every lookup and edit in
	 * this class goes through this reader and writer pair from XMLHandlerFactory.
	 */
	private XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
	private XMLWriter xmlWriter = XMLHandlerFactory.getXMLWriter();

	/**
	 * Cached parsed configuration, null until init or the first parseDocument call. Every method
	 * that does not get its own document reads and mutates this tree, and saveDocument persists
	 * it.
	 */
	private Object document;

	private TransformService() {
	}

	private static TransformService instance = null;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static TransformService getInstance() {
		if (instance == null) {
			instance = new TransformService();
		}
		return instance;
	}

	/**
	 * Because parseDocument returns the cached tree when one exists, calling init again does not
	 * reload from disk; call destroy first to force a fresh parse.
	 */
	public void init() {
		document = this.parseDocument();
	}

	public void setCheckUser(boolean checkUser) {
		this.checkUser = checkUser;
	}

	/**
	 * Drops the cached tree so that the next parseDocument call reads the file from disk again.
	 * Edits that were never saved are discarded.
	 */
	public void destroy() {
		document = null;
	}

	/**
	 * Parses through CompatibleUtil only when nothing is cached; otherwise it returns the same
	 * object, so all callers share and mutate one tree.
	 */
	private Object parseDocument() {
		if (document == null) {
			document = CompatibleUtil.parse(this.xmlReader, new File(dtsConfigFile));
		}
		return document;
	}

	/**
	 * Writes whichever document it is given to the configured path in UTF-8. The add methods
	 * therefore call it only in their no-file branch, and write to the supplied file themselves
	 * otherwise.
	 */
	private void saveDocument(Object document) {
		this.xmlWriter.write(document, new File(dtsConfigFile), "UTF-8");
	}

	/**
	 * Returns true when checking is off, when the creator is null or empty, or when it equals the
	 * current OS user name; only a non-empty creator that names a different user gives false.
	 */
	private boolean checkUser(String user) {
		if (!checkUser) {
			return true;
		}

		if (!StringUtil.isEmpty(user)) {
			if (!StringUtil.equals(user, SystemUtil.getCurrentOSUserName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取所有的项目
	 * 
	 * @return 项目列表
	 */
	public List<Project> getProjects(Object doc) {

		// A null doc selects the cached configuration. Any other value is read as a separate
		// parsed document, which lets a caller list projects from an archive's config file.
		Object document = null;
		if (doc == null) {
			document = parseDocument();
		}
		else {
			document = doc;
		}
		Object rootElement = this.xmlReader.getRootElement(document);

		List<Object> projectElements = this.xmlReader.getNodeList(rootElement, "project");
		List<Project> projects = new ArrayList<Project>();
		// The reader may return null instead of an empty list, so that case is mapped to an empty
		// result.
		if (projectElements == null) {
			return projects;
		}

		for (Object projectElement : projectElements) {
			Project project = new Project();
			project.setCreator(this.xmlReader.getAttributeValue(projectElement, "creator"));
			// The visibility check runs before the id is parsed, so a hidden project never reaches
			// Long.parseLong.
			if (!this.checkUser(project.getCreator())) {
				continue;
			}

			// The id attribute must be a decimal long; a missing or non-numeric value throws
			// NumberFormatException and aborts the whole listing.
			project.setId(Long.parseLong(this.xmlReader.getAttributeValue(projectElement, "id")));
			project.setName(this.xmlReader.getAttributeValue(projectElement, "name"));
			project.setDescription(this.xmlReader.getElementValue(projectElement, "description"));

			projects.add(project);
		}
		return projects;
	}

	/**
	 * 添加项目
	 * 
	 * @param project
	 *            项目对象
	 */
	public void addProject(Project project, File file, Boolean isOverride) {
		// With a file, the project is merged into that separately parsed file and written back to
		// it; without one, the cached configuration is edited and saved.
		Object document = null;
		if (file != null) {
			document = CompatibleUtil.parse(this.xmlReader, file);
		}
		else {
			document = this.parseDocument();
		}
		Object rootElement = this.xmlReader.getRootElement(document);
		List<Object> projectElements = this.xmlReader.getNodeList(rootElement, "project");
		// Set when some other project (different name or hidden creator) already uses the new
		// project's id; it is checked only after the loop.
		boolean existSameId = false;
		if (projectElements != null) {
			for (Object projectElement : projectElements) {
				String name = this.xmlReader.getAttributeValue(projectElement, "name");
				String creator = this.xmlReader.getAttributeValue(projectElement, "creator");
				// A name clash counts only for projects visible to the current user. A null
				// isOverride throws XMLException. True removes the old element and carries on to
				// append the new one. False copies the new id onto the existing element and
				// returns before anything is written.
				if (name.equals(project.getName()) && checkUser(creator)) {
					if (isOverride != null) {
						if (isOverride.booleanValue()) {
							this.xmlWriter.removeNode(projectElement);
						}
						else {
							this.xmlWriter.setAttribute(projectElement, "id", String.valueOf(project.getId()));
							return;
						}
					}
					else {
						throw new XMLException(Messages.getMessage("error.project.name.same"));
					}
				}
				else {
					// Ids are compared as strings, so the project's long id is rendered with
					// String.valueOf before matching the attribute.
					String id = this.xmlReader.getAttributeValue(projectElement, "id");
					if (id.equals(String.valueOf(project.getId()))) {
						existSameId = true;
					}
				}
			}
		}
		// On an id clash the caller's Project object is given a fresh id from the current time in
		// milliseconds. For example, an imported project with id 100 whose id is already taken
		// gets the clock value instead, and the caller can read that id back afterward.
		if (existSameId) {
			project.setId(System.currentTimeMillis());
		}
		Object projectElement = this.xmlWriter.addChildElement(rootElement, "project");
		this.xmlWriter.setAttribute(projectElement, "id", String.valueOf(project.getId()));
		this.xmlWriter.setAttribute(projectElement, "name", project.getName());
		// The creator is always the current OS user, whatever value the Project object carries.
		this.xmlWriter.setAttribute(projectElement, "creator", SystemUtil.getCurrentOSUserName());

		Object descElement = this.xmlWriter.addChildElement(projectElement, "description");
		this.xmlWriter.setElementValue(descElement, project.getDescription());

		// Empty container elements are created up front because later lookups such as addSchedule
		// and addJob search for project/schedules and project/jobs and append into them.
		this.xmlWriter.addChildElement(projectElement, "schedules");
		this.xmlWriter.addChildElement(projectElement, "transforms");
		this.xmlWriter.addChildElement(projectElement, "jobs");

		if (file != null) {
			this.xmlWriter.write(document, file, "UTF-8");
		}
		else {
			this.saveDocument(document);
		}
	}

	/**
	 * 判断项目是否已存在
	 * 
	 * @param projectName
	 *            项目名
	 * @return 是否存在
	 */
	public boolean isProjectExist(String projectName) {
		// Uses the same visibility rule as getProjects, so a same-named project owned by another
		// user is not reported when checking is on.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		List<Object> projectElements = this.xmlReader.getNodeList(rootElement, "project");
		if (projectElements == null || projectElements.size() == 0) {
			return false;
		}

		for (Object projectElement : projectElements) {
			String name = this.xmlReader.getAttributeValue(projectElement, "name");
			String creator = this.xmlReader.getAttributeValue(projectElement, "creator");
			if (StringUtil.equals(projectName, name) && this.checkUser(creator)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 修改项目
	 * 
	 * @param project
	 *            项目对象
	 */
	public void modifyProject(Project project) {
		// Locates the project by id through an XPath predicate. The description child must already
		// exist because its first match is taken with get(0).
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object projectElement = this.xmlReader.getNode(rootElement,
				"project[@id='" + project.getId() + "']");

		this.xmlWriter.setAttribute(projectElement, "name", project.getName());
		this.xmlWriter.setElementValue(this.xmlReader.getNodeList(projectElement, "description")
				.get(0), project.getDescription());
		String creator = this.xmlReader.getAttributeValue(projectElement, "creator");
		// A project entry without a creator gets the current OS user on its first edit; an
		// existing creator is left unchanged.
		if (StringUtil.isEmpty(creator)) {
			this.xmlWriter.setAttribute(projectElement, "creator", SystemUtil.getCurrentOSUserName());
		}

		this.saveDocument(document);
	}

	/**
	 * 删除项目
	 * 
	 * @param project
	 *            项目对象
	 */
	public void deleteProject(Project project) {
		// Mappings are cleared before the project element is removed, because the transform ids
		// are read from the elements that are about to be deleted.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object projectElement = this.xmlReader.getNode(rootElement,
				"project[@id='" + project.getId() + "']");

		// The descendant step matches only elements named transform, at any depth under the
		// project, including inside nested groups.
		List<Object> transformElementList = this.xmlReader.getNodeList(rootElement,
				"project[@id='" + project.getId() + "']//transform");
		if (transformElementList != null) {
			for (Object transformElement : transformElementList) {
				this.deleteTransformMapping(rootElement,
						Long.parseLong(this.xmlReader.getAttributeValue(transformElement, "id")));
			}
		}

		if (projectElement != null) {
			this.xmlWriter.removeNode(projectElement);
		}

		this.saveDocument(document);
		// The folder is deleted only after the configuration has been saved, and any failure is
		// swallowed, so the saved config never depends on the folder removal succeeding.
		try {
			FileUtil.delete(new File(project.getPath()));
		}
		catch (Exception e) {
		}
	}

	/**
	 * 获取项目下的所有调度
	 * 
	 * @param project
	 *            项目
	 * @param valid
	 *            是否生效
	 * @return 调度列表
	 */
	public List<Schedule> getSchedules(Project project, Boolean valid) {
		// A Project that carries its own document is read from that tree, for example one parsed
		// from an import file, instead of from the cached configuration.
		Object document = null;
		if (project.getDocument() == null) {
			document = this.parseDocument();
		}
		else {
			document = project.getDocument();
		}
		Object rootElement = this.xmlReader.getRootElement(document);

		// A null valid lists every schedule. Boolean.TRUE appends the predicate [@valid='true'];
		// for project 7 the path becomes project[@id='7']/schedules/schedule[@valid='true'].
		List<Object> scheduleElements = this.xmlReader.getNodeList(rootElement, "project[@id='"
				+ project.getId()
				+ "']/schedules/schedule"
				+ (valid != null ? "[@valid='" + Boolean.toString(valid.booleanValue()) + "']" : ""));
		List<Schedule> schedules = new ArrayList<Schedule>();
		if (scheduleElements == null) {
			return schedules;
		}
		for (Object scheduleElement : scheduleElements) {
			Schedule schedule = new Schedule();
			schedule.setId(this.xmlReader.getAttributeValue(scheduleElement, "id"));
			schedule.setName(this.xmlReader.getAttributeValue(scheduleElement, "name"));
			schedule.setCreateDate(this.xmlReader.getAttributeValue(scheduleElement, "createDate"));
			// The numeric attributes type and the three freqence intervals must be present and
			// parse as int, or the listing throws.
			schedule.setType(Integer.parseInt(this.xmlReader.getAttributeValue(scheduleElement,
					"type")));
			schedule.setFreqenceInterval(Integer.parseInt(this.xmlReader.getAttributeValue(
					scheduleElement, "freqenceInterval")));
			schedule.setFreqenceSubInterval(Integer.parseInt(this.xmlReader.getAttributeValue(
					scheduleElement, "freqenceSubInterval")));
			schedule.setFreqenceMinuteInterval(Integer.parseInt(this.xmlReader.getAttributeValue(
					scheduleElement, "freqenceMinuteInterval")));
			schedule.setDuringStartDate(this.xmlReader.getAttributeValue(scheduleElement,
					"duringStartDate"));
			schedule.setDuringEndDate(this.xmlReader.getAttributeValue(scheduleElement,
					"duringEndDate"));
			schedule.setStartTime(this.xmlReader.getAttributeValue(scheduleElement, "startTime"));
			schedule.setEndTime(this.xmlReader.getAttributeValue(scheduleElement, "endTime"));
			schedule.setEnable(Boolean.parseBoolean(this.xmlReader.getAttributeValue(scheduleElement,
					"valid")));
			schedule.setDescription(this.xmlReader.getElementValue(scheduleElement, "description"));
			schedule.setProjectId(project.getId());
			schedules.add(schedule);
		}
		return schedules;
	}

	/**
	 * 获取一个调度
	 * 
	 * @param project
	 *            项目
	 * @param scheduleID
	 *            调度id
	 * @return 调度对象
	 */
	public Schedule getSchedule(Project project, String scheduleID) {
		// Returns null when no schedule with that id exists under the project; doGetJob relies on
		// this to skip stale references.
		Object document = null;
		if (project.getDocument() == null) {
			document = this.parseDocument();
		}
		else {
			document = project.getDocument();
		}
		Object rootElement = this.xmlReader.getRootElement(document);
		Object scheduleElement = this.xmlReader.getNode(rootElement, "project[@id='"
				+ project.getId() + "']/schedules/schedule[@id='" + scheduleID + "']");
		Schedule schedule = null;
		if (scheduleElement != null) {
			schedule = new Schedule();
			schedule.setId(this.xmlReader.getAttributeValue(scheduleElement, "id"));
			schedule.setName(this.xmlReader.getAttributeValue(scheduleElement, "name"));
			schedule.setCreateDate(this.xmlReader.getAttributeValue(scheduleElement, "createDate"));
			schedule.setType(Integer.parseInt(this.xmlReader.getAttributeValue(scheduleElement,
					"type")));
			schedule.setFreqenceInterval(Integer.parseInt(this.xmlReader.getAttributeValue(
					scheduleElement, "freqenceInterval")));
			schedule.setFreqenceSubInterval(Integer.parseInt(this.xmlReader.getAttributeValue(
					scheduleElement, "freqenceSubInterval")));
			schedule.setFreqenceMinuteInterval(Integer.parseInt(this.xmlReader.getAttributeValue(
					scheduleElement, "freqenceMinuteInterval")));
			schedule.setDuringStartDate(this.xmlReader.getAttributeValue(scheduleElement,
					"duringStartDate"));
			schedule.setDuringEndDate(this.xmlReader.getAttributeValue(scheduleElement,
					"duringEndDate"));
			schedule.setStartTime(this.xmlReader.getAttributeValue(scheduleElement, "startTime"));
			schedule.setEndTime(this.xmlReader.getAttributeValue(scheduleElement, "endTime"));
			schedule.setEnable(Boolean.parseBoolean(this.xmlReader.getAttributeValue(scheduleElement,
					"valid")));
			schedule.setDescription(this.xmlReader.getElementValue(scheduleElement, "description"));
			schedule.setProjectId(project.getId());
		}

		return schedule;
	}

	/**
	 * 添加调度
	 * 
	 * @param schedule
	 *            调度对象
	 */
	public void addSchedule(Schedule schedule, File file, Boolean isOverride) {
		// Duplicate names are checked only among schedules of the same project. Unlike addProject
		// there is no id clash check, so the schedule id is written exactly as given.
		Object document = null;
		if (file != null) {
			document = CompatibleUtil.parse(this.xmlReader, file);
		}
		else {
			document = this.parseDocument();
		}
		Object rootElement = this.xmlReader.getRootElement(document);
		// Expects the project to already have a schedules child, which addProject always creates.
		Object schedulesElement = this.xmlReader.getNode(rootElement, "project[@id='"
				+ schedule.getProjectId() + "']/schedules");
		List<Object> schedulesElements = this.xmlReader.getNodeList(schedulesElement, "schedule");
		if (schedulesElements != null) {
			for (Object scheuleElement : schedulesElements) {
				String name = this.xmlReader.getAttributeValue(scheuleElement, "name");
				if (name.equals(schedule.getName())) {
					if (isOverride != null) {
						if (isOverride.booleanValue()) {
							this.xmlWriter.removeNode(scheuleElement);
						}
						else {
							return;
						}
					}
					else {
						throw new XMLException(Messages.getMessage("error.schedule.name.same"));
					}
				}
			}
		}
		Object scheduleElement = this.xmlWriter.addChildElement(schedulesElement, "schedule");
		this.xmlWriter.setAttribute(scheduleElement, "id", schedule.getId());
		this.xmlWriter.setAttribute(scheduleElement, "name", schedule.getName());
		this.xmlWriter.setAttribute(scheduleElement, "createDate", schedule.getCreateDate());
		this.xmlWriter.setAttribute(scheduleElement, "type", String.valueOf(schedule.getType()));
		this.xmlWriter.setAttribute(scheduleElement, "freqenceInterval",
				String.valueOf(schedule.getFreqenceInterval()));
		this.xmlWriter.setAttribute(scheduleElement, "freqenceSubInterval",
				String.valueOf(schedule.getFreqenceSubInterval()));
		this.xmlWriter.setAttribute(scheduleElement, "freqenceMinuteInterval",
				String.valueOf(schedule.getFreqenceMinuteInterval()));
		this.xmlWriter.setAttribute(scheduleElement, "duringStartDate",
				schedule.getDuringStartDate());
		this.xmlWriter.setAttribute(scheduleElement, "duringEndDate", schedule.getDuringEndDate());
		this.xmlWriter.setAttribute(scheduleElement, "startTime", schedule.getStartTime());
		this.xmlWriter.setAttribute(scheduleElement, "endTime", schedule.getEndTime());
		this.xmlWriter.setAttribute(scheduleElement, "valid", Boolean.toString(schedule.isEnable()));

		Object descElement = this.xmlWriter.addChildElement(scheduleElement, "description");
		this.xmlWriter.setElementValue(descElement, schedule.getDescription());

		if (file != null) {
			this.xmlWriter.write(document, file, "UTF-8");
		}
		else {
			this.saveDocument(document);
		}
	}

	/**
	 * 判断调度是否已存在
	 * 
	 * @param newName
	 *            调度名
	 * @return 是否存在
	 */
	public boolean isSchedulesExist(long projectID, String newName) {

		// Checks for an exact name among the project's schedules in the cached tree, with no
		// creator filter.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object scheduleElement = this.xmlReader.getNode(rootElement, "project[@id='" + projectID
				+ "']/schedules/schedule[@name='" + newName + "']");
		if (scheduleElement == null) {
			return false;
		}
		return true;
	}

	/**
	 * 修改调度
	 * 
	 * @param schedule
	 *            调度对象
	 */
	public void modifySchedule(Schedule schedule) {
		// Every stored attribute except id is overwritten from the Schedule. The description must
		// already exist as a child because it is updated through get(0).
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object scheduleElement = this.xmlReader.getNode(rootElement, "project[@id='"
				+ schedule.getProjectId() + "']/schedules/schedule[@id='" + schedule.getId() + "']");
		this.xmlWriter.setAttribute(scheduleElement, "name", schedule.getName());
		this.xmlWriter.setAttribute(scheduleElement, "createDate", schedule.getCreateDate());
		this.xmlWriter.setAttribute(scheduleElement, "type", String.valueOf(schedule.getType()));
		this.xmlWriter.setAttribute(scheduleElement, "freqenceInterval",
				String.valueOf(schedule.getFreqenceInterval()));
		this.xmlWriter.setAttribute(scheduleElement, "freqenceSubInterval",
				String.valueOf(schedule.getFreqenceSubInterval()));
		this.xmlWriter.setAttribute(scheduleElement, "freqenceMinuteInterval",
				String.valueOf(schedule.getFreqenceMinuteInterval()));
		this.xmlWriter.setAttribute(scheduleElement, "duringStartDate",
				schedule.getDuringStartDate());
		this.xmlWriter.setAttribute(scheduleElement, "duringEndDate", schedule.getDuringEndDate());
		this.xmlWriter.setAttribute(scheduleElement, "startTime", schedule.getStartTime());
		this.xmlWriter.setAttribute(scheduleElement, "endTime", schedule.getEndTime());
		this.xmlWriter.setAttribute(scheduleElement, "valid", Boolean.toString(schedule.isEnable()));
		this.xmlWriter.setElementValue(this.xmlReader
				.getNodeList(scheduleElement, "description").get(0), schedule.getDescription());
		this.saveDocument(document);
	}

	/**
	 * 删除调度
	 * 
	 * @param schedule
	 *            调度对象
	 */
	public void deleteSchedule(Schedule schedule) {
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object node = this.xmlReader.getNode(rootElement, "project[@id='" + schedule.getProjectId()
				+ "']/schedules/schedule[@id='" + schedule.getId() + "']");
		// Mappings that reference the schedule id are removed too. Job references in job_schedules
		// are left in place, and doGetJob later drops ids that no longer resolve.
		this.xmlWriter.removeNode(node);
		this.deleteScheduleMapping(rootElement, schedule.getId());
		this.saveDocument(document);
	}

	/***************************************** job *****************************************/

	/**
	 * 获取所有job
	 * 
	 * @param project
	 *            项目
	 * @return 作业列表
	 */
	public List<Job> getJobs(Project project) {
		// Reads from the project's own document when it has one, otherwise from the cached
		// configuration; plugins and schedules referenced by each job are resolved the same way.
		Object document = null;
		if (project.getDocument() == null) {
			document = this.parseDocument();
		}
		else {
			document = project.getDocument();
		}

		Object rootElement = this.xmlReader.getRootElement(document);
		List<Object> jobElements = this.xmlReader.getNodeList(rootElement, "project[@id='"
				+ project.getId() + "']/jobs/job");
		List<Job> jobs = new ArrayList<Job>();
		if (jobElements == null) {
			return jobs;
		}
		for (Object jobElement : jobElements) {
			Job job = doGetJob(project, jobElement);
			if (job == null) {
				continue;
			}
			jobs.add(job);
		}
		return jobs;
	}

	/**
	 * Builds the path from the type names, so TRANSFORM gives job_transforms/job_transform. Each
	 * stored id is looked up as a plugin of that type in the project, and ids that no longer
	 * resolve are dropped.
	 */
	private List<Plugin> getJobPlugin(Project project, Object jobElement, PluginType type) {
		List<Plugin> plugins = new ArrayList<Plugin>();
		if (jobElement == null) {
			return plugins;
		}

		List<Object> transformElements = this.xmlReader.getNodeList(jobElement, "job_"
				+ this.getPluginsName(type) + "/job_" + this.getPluginName(type));
		if (transformElements == null) {
			return plugins;
		}
		for (Object transformElement : transformElements) {
			Long transformID = Long.parseLong(this.xmlReader.getAttributeValue(transformElement,
					"id"));
			Plugin transform = this.getPlugin(project, type, transformID.longValue());
			if (transform != null) {
				plugins.add(transform);
			}
		}
		return plugins;
	}

	/**
	 * Returns null for a null element. The plugin list concatenates transforms, then estimates,
	 * then compares, which is the same order modifyJobPlugin is called in when writing.
	 */
	private Job doGetJob(Project project, Object jobElement) {
		if (jobElement == null) {
			return null;
		}
		Job job = new Job();
		job.setId(Long.parseLong(this.xmlReader.getAttributeValue(jobElement, "id")));
		job.setName(this.xmlReader.getAttributeValue(jobElement, "name"));
		job.setEnable(Boolean.parseBoolean(this.xmlReader.getAttributeValue(jobElement, "enable")));
		List<Plugin> plugins = new ArrayList<Plugin>();
		plugins.addAll(getJobPlugin(project, jobElement, PluginType.TRANSFORM));
		plugins.addAll(getJobPlugin(project, jobElement, PluginType.ESTIMATE));
		plugins.addAll(getJobPlugin(project, jobElement, PluginType.COMPARE));
		job.setTransforms(plugins);
		List<Object> scheduleElements = this.xmlReader.getNodeList(jobElement,
				"job_schedules/job_schedule");
		List<Schedule> schedules = new ArrayList<Schedule>();

		if (scheduleElements != null) {
			for (Object scheduleElement : scheduleElements) {
				String scheduleID = this.xmlReader.getAttributeValue(scheduleElement, "id");
				// Each referenced schedule is read again by id, so a schedule deleted since the
				// job was saved simply disappears from the result.
				Schedule schedule = this.getSchedule(project, scheduleID);
				if (schedule != null) {
					schedules.add(schedule);
				}
			}
		}
		job.setSchedules(schedules);
		job.setDescription(this.xmlReader.getElementValue(jobElement, "description"));
		job.setProjectId(project.getId());
		job.setProjectName(project.getName());
		return job;
	}

	/**
	 * Returns null when the job id is not found under the project, because doGetJob turns a null
	 * element into null.
	 */
	public Job getJob(Project project, long jobID) {
		Object document = null;
		if (project.getDocument() == null) {
			document = this.parseDocument();
		}
		else {
			document = project.getDocument();
		}

		Object rootElement = this.xmlReader.getRootElement(document);
		Object jobElement = this.xmlReader.getNode(rootElement, "project[@id='" + project.getId()
				+ "']/jobs/job[@id='" + jobID + "']");
		return this.doGetJob(project, jobElement);
	}

	/**
	 * 添加作业
	 * 
	 * @param job
	 *            作业对象
	 */
	public void addJob(Job job, File file, Boolean isOverride) {
		// Name clashes are checked only among jobs of the same project, with the same isOverride
		// rules as the other add methods.
		Object document = null;
		if (file != null) {
			document = CompatibleUtil.parse(this.xmlReader, file);
		}
		else {
			document = this.parseDocument();
		}

		Object rootElement = this.xmlReader.getRootElement(document);
		Object jobsElement = this.xmlReader.getNode(rootElement, "project[@id='"
				+ job.getProjectId() + "']/jobs");
		List<Object> jobElements = this.xmlReader.getNodeList(jobsElement, "job");
		if (jobElements != null) {
			for (Object jobElement : jobElements) {
				String name = this.xmlReader.getAttributeValue(jobElement, "name");
				if (name.equals(job.getName())) {
					if (isOverride != null) {
						if (isOverride.booleanValue()) {
							this.xmlWriter.removeNode(jobElement);
						}
						else {
							return;
						}
					}
					else {
						throw new XMLException(Messages.getMessage("error.job.name.same"));
					}
				}
			}
		}

		Object jobElement = this.xmlWriter.addChildElement(jobsElement, "job");
		this.xmlWriter.setAttribute(jobElement, "id", String.valueOf(job.getId()));
		this.xmlWriter.setAttribute(jobElement, "name", job.getName());
		this.xmlWriter.setAttribute(jobElement, "enable", String.valueOf(job.isEnable()));
		// Adds the three plugin lists and the schedule list before the description. modifyJob
		// later rebuilds them after it, so readers locate children by name rather than by
		// position.
		this.modifyJobPluginAndSchedule(jobElement, job);

		Object descElement = this.xmlWriter.addChildElement(jobElement, "description");
		this.xmlWriter.setElementValue(descElement, job.getDescription());
		if (file != null) {
			this.xmlWriter.write(document, file, "UTF-8");
		}
		else {
			this.saveDocument(document);
		}
	}

	/**
	 * 判断作业是否已存在
	 * 
	 * @param newName
	 *            作业名
	 * @return 是否存在
	 */
	public boolean isJobExist(long projectId, String newName) {

		// Checks for an exact name among the project's jobs in the cached tree.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object jobElement = this.xmlReader.getNode(rootElement, "project[@id='" + projectId
				+ "']/jobs/job[@name='" + newName + "']");
		if (jobElement == null) {
			return false;
		}
		return true;
	}

	/**
	 * Replaces the job's container for one plugin type. The first existing container is removed
	 * and a new one is appended, then an id element is written for each plugin in the job's mixed
	 * list whose type matches.
	 */
	private void modifyJobPlugin(Object jobElement, PluginType type, Job job) {
		List<Object> transformsElements = this.xmlReader.getNodeList(jobElement,
				"job_" + getPluginsName(type));
		// Only the first matching container is removed; the reader returns the container list, and
		// get(0) picks the one this method created earlier.
		if ((transformsElements != null) && (transformsElements.size() > 0)) {
			this.xmlWriter.removeNode(transformsElements.get(0));
		}
		Object transformsElement = this.xmlWriter.addChildElement(jobElement,
				"job_" + getPluginsName(type));

		List<Plugin> transforms = job.getTransforms();
		if (transforms != null) {
			for (Plugin transform : transforms) {
				if (transform.getType() != type) {
					continue;
				}
				Object transformElement = this.xmlWriter.addChildElement(transformsElement,
						"job_" + getPluginName(type));
				this.xmlWriter.setAttribute(transformElement, "id",
						String.valueOf(transform.getId()));
			}
		}
	}

	/**
	 * Rewrites all three plugin lists and the schedule list from the Job object, so references
	 * missing from the Job are dropped from the saved job.
	 */
	private void modifyJobPluginAndSchedule(Object jobElement, Job job) {
		this.modifyJobPlugin(jobElement, PluginType.TRANSFORM, job);
		this.modifyJobPlugin(jobElement, PluginType.ESTIMATE, job);
		this.modifyJobPlugin(jobElement, PluginType.COMPARE, job);
		List<Object> schedulesElements = this.xmlReader.getNodeList(jobElement, "job_schedules");
		if ((schedulesElements != null) && (schedulesElements.size() > 0)) {
			this.xmlWriter.removeNode(schedulesElements.get(0));
		}
		Object schedulesElement = this.xmlWriter.addChildElement(jobElement, "job_schedules");

		List<Schedule> schedules = job.getSchedules();
		if (schedules != null) {
			for (Schedule schedule : schedules) {
				Object scheduleElement = this.xmlWriter.addChildElement(schedulesElement,
						"job_schedule");
				this.xmlWriter.setAttribute(scheduleElement, "id", schedule.getId());
			}
		}
	}

	/**
	 * 修改作业
	 * 
	 * @param job
	 *            作业对象
	 */
	public void modifyJob(Job job) {
		// The job must already exist under its project; name and enable are overwritten, and
		// description is updated through its first match.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object jobElement = this.xmlReader.getNode(rootElement, "project[@id='" + job.getProjectId()
				+ "']/jobs/job[@id='" + job.getId() + "']");

		this.xmlWriter.setAttribute(jobElement, "name", job.getName());
		this.xmlWriter.setAttribute(jobElement, "enable", String.valueOf(job.isEnable()));

		this.modifyJobPluginAndSchedule(jobElement, job);

		this.xmlWriter.setElementValue(this.xmlReader.getNodeList(jobElement, "description")
				.get(0), job.getDescription());
		this.saveDocument(document);
	}

	/**
	 * The job element is found in the cached configuration, but the plugins and schedules it
	 * references are resolved through the given project's document when it has one. The fresh
	 * values are copied into the caller's Job object in place, so existing references to it see
	 * them; id and project fields are not touched.
	 */
	public void refreshJob(Project project, Job job) {
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object jobElement = this.xmlReader.getNode(rootElement, "project[@id='" + job.getProjectId()
				+ "']/jobs/job[@id='" + job.getId() + "']");

		Job newJob = doGetJob(project, jobElement);

		job.setDescription(newJob.getDescription());
		job.setEnable(newJob.isEnable());
		job.setName(newJob.getName());
		job.setSchedules(newJob.getSchedules());
		job.setTransforms(newJob.getTransforms());
	}

	/**
	 * 删除作业
	 * 
	 * @param job
	 *            作业对象
	 */
	public void deleteJob(Job job) {
		// Removes the job if present and saves in either case. Mappings and referenced schedules
		// are not touched.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object node = this.xmlReader.getNode(rootElement, "project[@id='" + job.getProjectId()
				+ "']/jobs/job[@id='" + job.getId() + "']");
		if (node != null) {
			this.xmlWriter.removeNode(node);
		}
		this.saveDocument(document);
	}

	/*****************************************
	 * transformGroup
	 *****************************************/

	private String getPluginsName(PluginType type) {
		// Lower-cases the enum name and appends s, so TRANSFORM becomes transforms; this names the
		// per-type container under a project.
		return type.name().toLowerCase() + "s";
	}

	private String getPluginName(PluginType type) {
		// Lower-cased enum name, for example TRANSFORM becomes transform; used for plugin element
		// names and job reference names.
		return type.name().toLowerCase();
	}

	/**
	 * 获取数据同步组下的子组
	 * 
	 * @param transformGroup
	 *            父数据同步组
	 * @return 数据组列表
	 */
	public List<Group> getGroups(Group transformGroup, PluginType type) {

		// A group with id 0 stands for the top of the type container. A project 5, id 0 TRANSFORM
		// query reads project[@id='5']/transforms/group, while a non-zero id finds that group at
		// any depth and returns only its direct child groups.
		Object document = null;
		if (transformGroup.getDocument() == null) {
			document = this.parseDocument();
		}
		else {
			document = transformGroup.getDocument();
		}

		Object rootElement = this.xmlReader.getRootElement(document);
		List<Object> groupElements = null;
		String pluginsName = getPluginsName(type);
		if (transformGroup.getId() == 0) {
			groupElements = this.xmlReader.getNodeList(rootElement, "project[@id='"
					+ transformGroup.getProjectId() + "']/" + pluginsName + "/group");
		}
		else {
			groupElements = this.xmlReader.getNodeList(rootElement, "project[@id='"
					+ transformGroup.getProjectId() + "']/" + pluginsName + "//group[@id='"
					+ transformGroup.getId() + "']/group");
		}
		List<Group> transformGroups = new ArrayList<Group>();
		if (groupElements == null) {
			return transformGroups;
		}
		for (Object groupElement : groupElements) {
			Group group = new Group(type);
			group.setId(Long.parseLong(this.xmlReader.getAttributeValue(groupElement, "id")));
			group.setName(this.xmlReader.getAttributeValue(groupElement, "name"));
			group.setProjectId(transformGroup.getProjectId());
			// Each child records the queried group as its parent, so 0 marks groups sitting
			// directly in the type container.
			group.setParentId(transformGroup.getId());
			transformGroups.add(group);
		}

		return transformGroups;
	}

	/**
	 * groupId 0 selects the type container itself; any other value selects that group at any depth
	 * inside it. With create set and nothing found, a new type container is appended to the
	 * project, even when a non-zero group was asked for.
	 */
	private Object getPluginsElement(PluginType type, Object rootElement, long projectId,
			long groupId, boolean create) {
		Object parentElement = null;
		String pluginsName = getPluginsName(type);
		Object projectElement = xmlReader.getNode(rootElement, "project[@id='" + projectId + "']");
		if (groupId == 0) {
			parentElement = xmlReader.getNode(projectElement, pluginsName);
		}
		else {
			parentElement = xmlReader.getNode(projectElement,
					pluginsName + "//group[@id='" + groupId + "']");
		}
		if (!create) {
			return parentElement;
		}
		else {
			if (parentElement == null) {
				parentElement = xmlWriter.addChildElement(projectElement, getPluginsName(type));
			}
		}

		return parentElement;
	}

	/**
	 * 新增数据同步组
	 * 
	 * @param transformGroup
	 *            数据同步组
	 */
	public void addGroup(Group transformGroup, PluginType type, File file, Boolean isOverride) {
		// New groups are placed under the parent named by parentId, which the container lookup
		// creates on demand, so the first group of a type also creates the container.
		Object document = null;
		if (file != null) {
			document = CompatibleUtil.parse(this.xmlReader, file);
		}
		else {
			document = this.parseDocument();
		}
		Object rootElement = this.xmlReader.getRootElement(document);
		Object parentElement = getPluginsElement(type, rootElement,
				transformGroup.getProjectId(), transformGroup.getParentId(), true);

		// Name clashes are checked only among the parent's direct child groups, so the same name
		// may exist under another parent.
		List<Object> transformGroupElements = this.xmlReader.getNodeList(parentElement, "group");
		if (transformGroupElements != null) {
			for (Object transformGroupElement : transformGroupElements) {
				String name = this.xmlReader.getAttributeValue(transformGroupElement, "name");
				if (name.equals(transformGroup.getName())) {
					if (isOverride != null) {
						if (isOverride.booleanValue()) {
							this.xmlWriter.removeNode(transformGroupElement);
						}
						else {
							return;
						}
					}
					else {
						throw new XMLException(Messages.getMessage("error.schedule.group.same"));
					}
				}
			}
		}
		Object groupElement = this.xmlWriter.addChildElement(parentElement, "group");
		this.xmlWriter.setAttribute(groupElement, "id", String.valueOf(transformGroup.getId()));
		this.xmlWriter.setAttribute(groupElement, "name", transformGroup.getName());
		if (file != null) {
			this.xmlWriter.write(document, file, "UTF-8");
		}
		else {
			this.saveDocument(document);
		}
	}

	/**
	 * 判断数据同步组是否已存在
	 * 
	 * @param newName
	 *            数据同步组名
	 * @return 是否存在
	 */
	public boolean isGroupExist(long projectId, PluginType type, String newName) {

		// Unlike addGroup, this searches every depth of the type container, so a name used
		// anywhere in the type's group tree counts as existing.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object groupElement = this.xmlReader.getNode(rootElement, "project[@id='" + projectId
				+ "']/" + getPluginsName(type) + "//group[@name='" + newName + "']");
		if (groupElement == null) {
			return false;
		}
		return true;
	}

	/**
	 * 修改数据同步组
	 * 
	 * @param transformGroup
	 *            数据同步组
	 */
	public void modifyGroup(Group transformGroup, PluginType type) {
		// Only the name is rewritten; the group's id and position in the tree stay as they are.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object groupElement = this.xmlReader.getNode(rootElement, "project[@id='"
				+ transformGroup.getProjectId() + "']/" + getPluginsName(type) + "//group[@id='"
				+ transformGroup.getId() + "']");
		this.xmlWriter.setAttribute(groupElement, "name", transformGroup.getName());
		this.saveDocument(document);
	}

	/**
	 * 删除数据同步组
	 * 
	 * @param transformGroup
	 *            数据同步组
	 */
	public void deleteGroup(Group transformGroup, PluginType type) {
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object groupElement = this.xmlReader.getNode(rootElement, "project[@id='"
				+ transformGroup.getProjectId() + "']/" + getPluginsName(type) + "//group[@id='"
				+ transformGroup.getId() + "']");

		// This path starts at the document root, so it finds groups with this id in any project
		// and collects plugin elements of the type at any depth inside them.
		List<Object> transformElementList = this.xmlReader.getNodeList(rootElement, "//group[@id='"
				+ transformGroup.getId() + "']//" + getPluginName(type));
		if (transformElementList != null) {
			for (Object transformElement : transformElementList) {
				this.deleteTransformMapping(rootElement,
						Long.parseLong(this.xmlReader.getAttributeValue(transformElement, "id")));
			}
		}

		if (groupElement != null) {
			this.xmlWriter.removeNode(groupElement);
		}

		this.saveDocument(document);
	}

	/*****************************************
	 * Plugin
	 *****************************************/
	public List<Plugin> getPlugins(Project project) {
		// Concatenates transforms, estimates and compares in that order, each read from the cached
		// configuration.
		List<Plugin> allPlugins = new ArrayList<Plugin>();

		allPlugins.addAll(getPlugins(project, PluginType.TRANSFORM));
		allPlugins.addAll(getPlugins(project, PluginType.ESTIMATE));
		allPlugins.addAll(getPlugins(project, PluginType.COMPARE));

		return allPlugins;
	}

	/**
	 * Searches every project for the first plugin of this type with the given id, and returns null
	 * when none matches.
	 */
	public Plugin getPlugin(PluginType type, String id) {
		Object document = this.parseDocument();

		Object rootElement = this.xmlReader.getRootElement(document);
		Object pluginElement = this.xmlReader.getNode(rootElement,
				"project//" + getPluginsName(type) + "//" + getPluginName(type) + "[@id='" + id
						+ "']");
		return doGetPlugin(pluginElement, type);
	}

	/*****************************************
	 * Transform
	 *****************************************/
	/**
	 * 获取项目下全部数据同步
	 * 
	 * @param project
	 *            项目
	 * @return 数据同步列表
	 */
	public List<Plugin> getPlugins(Project project, PluginType type) {
		// Always reads the cached configuration, even when the Project carries its own document.
		Object document = this.parseDocument();

		Object rootElement = this.xmlReader.getRootElement(document);
		// The descendant steps accept the type container and the plugin elements at any depth, so
		// plugins inside nested groups are included.
		List<Object> pluginElements = this.xmlReader.getNodeList(rootElement, "project[@id='"
				+ project.getId() + "']//" + getPluginsName(type) + "//" + getPluginName(type));
		List<Plugin> plugins = new ArrayList<Plugin>();
		if (pluginElements == null) {
			return plugins;
		}

		for (Object pluginElement : pluginElements) {
			Plugin plugin = doGetPlugin(pluginElement, type);
			plugins.add(plugin);
		}
		return plugins;
	}

	/**
	 * Uses the project's own document when present, and returns null when no plugin of this type
	 * has the id.
	 */
	public Plugin getPlugin(Project project, PluginType type, long pluginId) {
		Object document = null;
		if (project.getDocument() == null) {
			document = this.parseDocument();
		}
		else {
			document = project.getDocument();
		}

		Object rootElement = this.xmlReader.getRootElement(document);
		Object pluginElement = this.xmlReader.getNode(rootElement, "project[@id='"
				+ project.getId() + "']//" + getPluginsName(type) + "//" + getPluginName(type)
				+ "[@id='" + pluginId + "']");
		return doGetPlugin(pluginElement, type);
	}

	/**
	 * 获取全部数据同步
	 * 
	 * @param group
	 *            数据同步组
	 * @param recursive
	 *            是否递归
	 * @return 数据同步列表
	 */
	public List<Plugin> getPlugins(Group group, PluginType type, boolean recursive) {
		// A group id of 0 means the type container. recursive switches the last step between / for
		// direct children and // for any depth; for group 3 with TRANSFORM in project 5 and
		// recursive set, the path is project[@id='5']/transforms//group[@id='3']//transform.
		Object document = null;
		if (group.getDocument() == null) {
			document = this.parseDocument();
		}
		else {
			document = group.getDocument();
		}

		Object rootElement = this.xmlReader.getRootElement(document);
		List<Object> pluginsElements = null;

		String pluginsName = getPluginsName(type);
		String pluginName = getPluginName(type);

		if (group.getId() == 0) {
			if (recursive) {
				pluginsElements = this.xmlReader.getNodeList(rootElement, "project[@id='"
						+ group.getProjectId() + "']/" + pluginsName + "//" + pluginName);
			}
			else {
				pluginsElements = this.xmlReader.getNodeList(rootElement, "project[@id='"
						+ group.getProjectId() + "']/" + pluginsName + "/" + pluginName);
			}
		}
		else {
			if (recursive) {
				pluginsElements = this.xmlReader.getNodeList(rootElement, "project[@id='"
						+ group.getProjectId() + "']/" + pluginsName + "//group[@id='"
						+ group.getId() + "']//" + pluginName);
			}
			else {
				pluginsElements = this.xmlReader.getNodeList(rootElement, "project[@id='"
						+ group.getProjectId() + "']/" + pluginsName + "//group[@id='"
						+ group.getId() + "']/" + pluginName);
			}
		}

		List<Plugin> plugins = new ArrayList<Plugin>();
		if (pluginsElements == null) {
			return plugins;
		}
		for (Object pluginElement : pluginsElements) {
			Plugin plugin = doGetPlugin(pluginElement, type);
			// Project and group ids come from the queried group, so with recursive set a plugin
			// from a nested subgroup still reports the queried group id rather than the id of its
			// own group.
			plugin.setProjectId(group.getProjectId());
			plugin.setGroupId(group.getId());
			plugins.add(plugin);
		}
		return plugins;
	}

	/**
	 * Returns null for a null element. maxSaveHisCount is optional and keeps the Plugin default
	 * when empty, and valid must equal true ignoring case to enable the plugin.
	 */
	private Plugin doGetPlugin(Object pluginElement, PluginType type) {
		if (pluginElement == null) {
			return null;
		}
		Plugin plugin = new Plugin();
		plugin.setType(type);
		plugin.setId(Long.parseLong(this.xmlReader.getAttributeValue(pluginElement, "id")));
		plugin.setName(this.xmlReader.getAttributeValue(pluginElement, "name"));
		String maxSaveHisCount = this.xmlReader.getAttributeValue(pluginElement,
				"maxSaveHisCount");
		if (StringUtil.isNotEmpty(maxSaveHisCount)) {
			plugin.setMaxSaveHistoryCount(Integer.parseInt(maxSaveHisCount));
		}
		plugin.setDescription(this.xmlReader.getElementValue(pluginElement, "description"));
		plugin.setEnabled("true".equalsIgnoreCase(this.xmlReader.getAttributeValue(pluginElement,
				"valid")));
		// Climbs parents until an element named project is reached, since plugins can sit inside
		// any depth of groups; each plugin element is expected to have a project ancestor.
		Object parentNode = this.xmlReader.getParentNode(pluginElement);
		while (!"project".equals(this.xmlReader.getElementName(parentNode))) {
			parentNode = this.xmlReader.getParentNode(parentNode);
		}
		plugin.setProjectId(Long.parseLong(this.xmlReader.getAttributeValue(parentNode, "id")));
		plugin.setProjectName(this.xmlReader.getAttributeValue(parentNode, "name"));

		return plugin;
	}

	/**
	 * 新增数据同步
	 * 
	 * @param plugin
	 *            数据同步
	 */
	public void addPlugin(Plugin plugin, File file, Boolean isOverride) {
		// The plugin is placed under its group, or under the type container when groupId is 0; the
		// container is created when missing.
		Object document = null;
		if (file != null) {
			document = CompatibleUtil.parse(this.xmlReader, file);
		}
		else {
			document = this.parseDocument();
		}

		Object rootElement = this.xmlReader.getRootElement(document);
		Object parentElement = this.getPluginsElement(plugin.getType(), rootElement,
				plugin.getProjectId(), plugin.getGroupId(), true);
		// Duplicate names are checked only among direct children of that parent, so a plugin with
		// the same name in another group is allowed.
		List<Object> transformElements = this.xmlReader.getNodeList(parentElement,
				this.getPluginName(plugin.getType()));
		if (transformElements != null) {
			for (Object tranElement : transformElements) {
				String name = this.xmlReader.getAttributeValue(tranElement, "name");
				if (name.equals(plugin.getName())) {
					if (isOverride != null) {
						if (isOverride.booleanValue()) {
							this.xmlWriter.removeNode(tranElement);
						}
						else {
							return;
						}
					}
					else {
						throw new XMLException(Messages.getMessage("error.plugin.same",
								new Object[] { Globals.getPluginTypeName(plugin.getType()) }));
					}
				}
			}
		}
		Object transformElement = this.xmlWriter.addChildElement(parentElement,
				this.getPluginName(plugin.getType()));

		this.xmlWriter.setAttribute(transformElement, "id", String.valueOf(plugin.getId()));
		this.xmlWriter.setAttribute(transformElement, "name", plugin.getName());
		// maxSaveHisCount is always written, so a value read back later overrides whatever default
		// the Plugin class holds.
		this.xmlWriter.setAttribute(transformElement, "maxSaveHisCount",
				String.valueOf(plugin.getMaxSaveHistoryCount()));
		this.xmlWriter.setAttribute(transformElement, "valid",
				Boolean.toString(plugin.isEnabled()));

		Object descElement = this.xmlWriter.addChildElement(transformElement, "description");
		this.xmlWriter.setElementValue(descElement, plugin.getDescription());
		if (file != null) {
			this.xmlWriter.write(document, file, "UTF-8");
		}
		else {
			this.saveDocument(document);
		}
	}

	/**
	 * 判断数据同步是否已存在
	 * 
	 * @param newName
	 *            数据同步名
	 * @return 是否存在
	 */
	public boolean isPluginExist(long projectId, long groupId, PluginType pluginType, String newName) {
		// groupId 0 searches the whole type container at any depth; otherwise only plugins at any
		// depth under that group are matched.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object pluginElement = null;
		String pluginsName = getPluginsName(pluginType);
		String pluginName = getPluginName(pluginType);
		if (groupId == 0) {
			pluginElement = this.xmlReader.getNode(rootElement, "project[@id='" + projectId + "']/"
					+ pluginsName + "//" + pluginName + "[@name='" + newName + "']");
		}
		else {
			pluginElement = this.xmlReader.getNode(rootElement, "project[@id='" + projectId + "']/"
					+ pluginsName + "//group[@id='" + groupId + "']//" + pluginName + "[@name='"
					+ newName + "']");
		}
		if (pluginElement == null) {
			return false;
		}
		return true;
	}

	/**
	 * 修改数据同步
	 * 
	 * @param plugin
	 *            数据同步
	 */
	public void modifyPlugin(Plugin plugin) {
		// The plugin is found by project, type and id at any depth, so its group placement is
		// unaffected by the edit.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object transformElement = this.xmlReader.getNode(rootElement, "project[@id='"
				+ plugin.getProjectId() + "']/" + this.getPluginsName(plugin.getType()) + "//"
				+ this.getPluginName(plugin.getType()) + "[@id='" + plugin.getId() + "']");

		this.xmlWriter.setAttribute(transformElement, "name", plugin.getName());
		this.xmlWriter.setAttribute(transformElement, "maxSaveHisCount",
				String.valueOf(plugin.getMaxSaveHistoryCount()));
		this.xmlWriter.setAttribute(transformElement, "valid",
				Boolean.toString(plugin.isEnabled()));
		this.xmlWriter.setElementValue(this.xmlReader
				.getNodeList(transformElement, "description").get(0), plugin.getDescription());
		this.saveDocument(document);
	}

	/**
	 * 删除数据同步
	 * 
	 * @param projectPath
	 *            项目目录
	 * @param plugin
	 *            数据同步
	 */
	public void deletePlugin(String projectPath, Plugin plugin) {
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object transformElement = this.xmlReader.getNode(rootElement, "project[@id='"
				+ plugin.getProjectId() + "']/" + this.getPluginsName(plugin.getType()) + "//"
				+ this.getPluginName(plugin.getType()) + "[@id='" + plugin.getId() + "']");
		// Mappings are cleared even when the plugin element is not found, so stale mappings for
		// the id are still removed.
		this.deleteTransformMapping(rootElement, plugin.getId());

		if (transformElement != null) {
			this.xmlWriter.removeNode(transformElement);
		}

		this.saveDocument(document);
		// After saving, both the id.xml file and a folder named after the id are removed from the
		// project directory; each removal ignores its own failure independently.
		if (StringUtil.isNotEmpty(projectPath)) {
			try {
				FileUtil.delete(new File(projectPath, plugin.getId() + ".xml"));
			}
			catch (Exception e) {
			}
			try {
				FileUtil.delete(new File(projectPath, String.valueOf(plugin.getId())));
			}
			catch (Exception e) {
			}
		}
	}

	/***************************************** Mapping *****************************************/
	/**
	 * 获取数据同步与工作计划的映射
	 * 
	 * @return 映射列表
	 */
	public List<TransformScheduleMapping> getTransformScheduleMappings() {
		// Reads every mapping in the document, across all projects; both ids must parse as long,
		// so schedule ids used in mappings must be numeric.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		List<Object> mappingElements = this.xmlReader.getNodeList(rootElement, "mappings/mapping");
		List<TransformScheduleMapping> mappings = new ArrayList<TransformScheduleMapping>();
		if (mappingElements == null) {
			return mappings;
		}
		for (Object mappingElement : mappingElements) {
			TransformScheduleMapping mapping = new TransformScheduleMapping();
			mapping.setTransformId(Long.parseLong(this.xmlReader.getAttributeValue(mappingElement,
					"transformId")));
			mapping.setScheduleId(Long.parseLong(this.xmlReader.getAttributeValue(mappingElement,
					"scheduleId")));
			mappings.add(mapping);
		}

		return mappings;
	}

	/**
	 * 新建数据同步与工作计划的映射
	 * 
	 * @param transformScheduleMapping
	 *            映射
	 */
	public void addTransformScheduleMapping(TransformScheduleMapping transformScheduleMapping) {
		// Appends without a duplicate check, so the same pair can be stored twice. The mappings
		// element must already exist at the root.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object mappingsElement = this.xmlReader.getNode(rootElement, "mappings");
		Object mappingElement = this.xmlWriter.addChildElement(mappingsElement, "mapping");
		this.xmlWriter.setAttribute(mappingElement, "transformId",
				String.valueOf(transformScheduleMapping.getTransformId()));
		this.xmlWriter.setAttribute(mappingElement, "scheduleId",
				String.valueOf(transformScheduleMapping.getScheduleId()));

		this.saveDocument(document);
	}

	/**
	 * 删除数据同步与工作计划的映射
	 * 
	 * @param transformScheduleMapping
	 *            映射
	 */
	public void deleteTransformScheduleMapping(TransformScheduleMapping transformScheduleMapping) {
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		// Matches on both ids, and removes and saves only when the pair is found, although the
		// save runs either way.
		Object mappingElement = this.xmlReader.getNode(rootElement, "mappings/mapping[@transformId='"
				+ transformScheduleMapping.getTransformId()
				+ "' and @scheduleId='"
				+ transformScheduleMapping.getScheduleId() + "']");
		if (mappingElement != null) {
			this.xmlWriter.removeNode(mappingElement);
		}

		this.saveDocument(document);
	}

	/**
	 * Removes every mapping for the transform id without saving; the callers save the document
	 * after their own edits.
	 */
	private void deleteTransformMapping(Object rootElement, long transformId) {
		List<Object> mappingElements = this.xmlReader.getNodeList(rootElement,
				"mappings/mapping[@transformId='" + transformId + "']");
		if (mappingElements != null) {
			for (Object mappingElement : mappingElements) {
				this.xmlWriter.removeNode(mappingElement);
			}
		}
	}

	/**
	 * Schedule ids are compared as strings, the same form in which Schedule stores them.
	 */
	private void deleteScheduleMapping(Object rootElement, String scheduleId) {
		List<Object> mappingElements = this.xmlReader.getNodeList(rootElement,
				"mappings/mapping[@scheduleId='" + scheduleId + "']");
		if (mappingElements != null) {
			for (Object mappingElement : mappingElements) {
				this.xmlWriter.removeNode(mappingElement);
			}
		}
	}

	/**
	 * Edits only the cached tree, so the removal reaches disk only when a later call saves the
	 * document.
	 */
	public void deleteTransformMapping(long transformId) {
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		this.deleteTransformMapping(rootElement, transformId);
	}

	/*****************************************
	 * ConfigurationListener
	 *****************************************/
	private List<IConfigurationListener> listeners = new ArrayList<IConfigurationListener>();

	/**
	 * No duplicate check, so a listener added twice is notified twice per event.
	 */
	public void addConfigurationListener(IConfigurationListener listener) {
		listeners.add(listener);
	}

	public void removeConfigurationListener(IConfigurationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notifies in registration order. A listener that adds or removes listeners from inside
	 * configChanged would change the list during iteration, which ArrayList rejects.
	 */
	public void fireConfigChanged() {
		for (IConfigurationListener listener : listeners) {
			listener.configChanged();
		}
	}

	/*****************************************
	 * Import & Export
	 *****************************************/
	public void exportProject(String zipfileName, File dtsxmlFile, List<String> projectDirs,
			List<String> transformFiles, Map<String, List<Map<String, String>>> dataMappings) {
		// The config file is always stored as dts.xml at the archive root, whatever its file name,
		// and each project folder becomes a top-level folder entry. The helpers catch their own
		// exceptions, so only opening or closing the streams can raise UncheckedIOException here.
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		try {
			fos = new FileOutputStream(zipfileName);
			zos = new ZipOutputStream(fos);

			this.writeFileToZip(dtsxmlFile, "", zos, "dts.xml");
			for (String projectDir : projectDirs) {
				this.writeFolderToZip(projectDir, "", zos, transformFiles, dataMappings);
			}
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		finally {
			// Closing the zip stream finishes the archive and also closes the file stream, so the
			// second close only repeats work already done.
			try {
				if (zos != null) {
					zos.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
			catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void importProject(String zipfileName, List<String> transformFiles,
			Map<String, List<Map<String, String>>> dataMappings, Boolean isOverride) {
		// Entries are extracted relative to the project root directory, with each entry name used
		// as a relative path.
		File zipFile = new File(zipfileName);
		String rootDir = Globals.getProjectRootDirPath();
		ZipInputStream zin = null;

		try {
			zin = new ZipInputStream(new FileInputStream(zipFile));
			// One encoding is detected for the whole archive file, and its index picks the charset
			// name from EncodingDetector.javaname that is used to decode buffered template and
			// datatype content.
			EncodingDetector sinodetector = new EncodingDetector();
			int encoding = sinodetector.detectEncoding(zipFile);
			String rootPath = new File(rootDir, ".").getCanonicalPath();
			ZipEntry entry = null;
			byte[] buf = new byte[1024];
			while ((entry = zin.getNextEntry()) != null) {
				String name = entry.getName();
				// The archive's config file is never extracted here; projects reach the
				// configuration through the add methods instead.
				if (name.equalsIgnoreCase("dts.xml")) {
					continue;
				}

				// The check below appends File.separator to the root, so a sibling folder whose
				// name merely starts with the root's name does not pass.
				File file = new File(rootDir, name);
				// 跳过会写到项目根目录之外的条目
				if (!file.getCanonicalPath().startsWith(rootPath + File.separator)) {
					continue;
				}
				// When the target exists and isOverride is false, known merge files are merged and
				// every other file is left as it is. When isOverride is true, the existing file is
				// deleted and the entry is then copied like a new one.
				if (file.exists()) {
					if (!isOverride) {
						if (file.getName().equalsIgnoreCase("datatype.xml")) {
							DataTypeMappingService dataTypeMappingService = DataTypeMappingService
									.getInstance();
							// The mapping list is keyed by the name of the entry's parent folder,
							// so proj/datatype.xml looks up key proj. Each map holds one source
							// and destination pair, and only its first key is read.
							List<Map<String, String>> maps = dataMappings.get(new File(file
									.getParent()).getName());
							if (maps != null && maps.size() > 0) {
								// Reads the rest of the current entry into memory, since zin only
								// yields the bytes of the entry it is positioned on. Every mapping
								// pair then decodes the same bytes through a fresh reader.
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								int length;
								while ((length = zin.read(buffer)) > 0) {
									baos.write(buffer, 0, length);
								}
								for (Map<String, String> map : maps) {
									String sourceDbType = map.keySet().iterator().next();
									String destDbType = map.get(sourceDbType);
									InputStreamReader is = new InputStreamReader(new ByteArrayInputStream(
											baos.toByteArray()), EncodingDetector.javaname[encoding]);
									dataTypeMappingService.saveDataTypeMapping(file, sourceDbType,
											destDbType, dataTypeMappingService.getDataTypeMappings(is, sourceDbType, destDbType));
								}
							}
						}
						// Templates from the archive are added only when no template of the same
						// name already exists in the target file, so local templates always win.
						if (file.getName().equalsIgnoreCase(
								Paths.getTemplateXmlFileName(PluginType.TRANSFORM,
										TemplateType.STRATEGY_CONFIG))
								|| file.getName().equalsIgnoreCase(
										Paths.getTemplateXmlFileName(PluginType.ESTIMATE,
												TemplateType.STRATEGY_CONFIG))
								|| file.getName().equalsIgnoreCase(
										Paths.getTemplateXmlFileName(PluginType.COMPARE,
												TemplateType.STRATEGY_CONFIG))) {
							StrategyTemplateService service = new StrategyTemplateService();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024];
							int length;
							while ((length = zin.read(buffer)) > 0) {
								baos.write(buffer, 0, length);
							}
							InputStreamReader is = new InputStreamReader(new ByteArrayInputStream(
									baos.toByteArray()), EncodingDetector.javaname[encoding]);
							List<Template> templates = service.getTemplates(is);
							templates.forEach(importMode -> {
								if (service.getTemplate(file.getPath(), importMode.getName()) == null) {
									service.addTemplate(new File(file.getPath()), importMode);
								}
							});
						}
						// The name check here is case-sensitive, unlike the strategy template
						// check above.
						if (file.getName().equals(
								Paths.getTemplateXmlFileName(PluginType.TRANSFORM,
										TemplateType.DATA_CONVERT))) {
							DataConvertTemplateService service = new DataConvertTemplateService();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] buffer = new byte[1024];
							int length;
							while ((length = zin.read(buffer)) > 0) {
								baos.write(buffer, 0, length);
							}
							InputStreamReader is = new InputStreamReader(new ByteArrayInputStream(
									baos.toByteArray()), EncodingDetector.javaname[encoding]);
							List<Template> templates = service.getTemplates(is);
							templates.forEach(importMode -> {
								if (service.getTemplate(file.getPath(), importMode.getName()) == null) {
									service.addTemplate(new File(file.getPath()), importMode);
								}
							});
						}
						continue;
					}
					else {
						FileUtil.delete(file);
					}
				}

				// Files are copied only when their name is a requested id plus .xml, when their
				// parent folder has that id as its name, or when they are datatype.xml or one of
				// the template files. With transformFiles holding 123, proj/123.xml and
				// proj/123/run.log are both copied.
				if (!entry.isDirectory()) {
					boolean isCopy = false;
					if (transformFiles != null) {
						for (String transformFile : transformFiles) {
							if (new StringBuilder(String.valueOf(transformFile)).append(".xml")
									.toString().equalsIgnoreCase(file.getName())) {
								isCopy = true;
								break;
							}
							if (transformFile.equalsIgnoreCase(file.getParentFile().getName())) {
								isCopy = true;
								break;
							}
						}
					}

					if ("datatype.xml".equalsIgnoreCase(file.getName())) {
						isCopy = true;
					}

					if (file.getName().equalsIgnoreCase(
							Paths.getTemplateXmlFileName(PluginType.TRANSFORM,
									TemplateType.STRATEGY_CONFIG))
							|| file.getName().equalsIgnoreCase(
									Paths.getTemplateXmlFileName(PluginType.ESTIMATE,
											TemplateType.STRATEGY_CONFIG))
							|| file.getName().equalsIgnoreCase(
									Paths.getTemplateXmlFileName(PluginType.COMPARE,
											TemplateType.STRATEGY_CONFIG))) {
						isCopy = true;
					}
					if (file.getName().equals(
							Paths.getTemplateXmlFileName(PluginType.TRANSFORM,
									TemplateType.DATA_CONVERT))) {
						isCopy = true;
					}
					if (!isCopy) {
						continue;
					}

					// The content is read through a separately opened ZipFile looked up by entry
					// name, rather than from zin. The parent folder must already exist, which
					// holds because the export writes each folder entry before the files inside
					// it.
					try (OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
							ZipFile zf = new ZipFile(zipfileName);
							InputStream is = new BufferedInputStream(zf.getInputStream(entry))) {
						int readlen = 0;
						while ((readlen = is.read(buf, 0, 1024)) != -1) {
							os.write(buf, 0, readlen);
						}
					}
				}
				else {
					// Creates only the last path level, relying on folder entries arriving
					// parent-first, as writeFolderToZip writes them.
					file.mkdir();
				}

				// Skips whatever remains of the entry so that getNextEntry starts at the next
				// header.
				zin.closeEntry();
			}
			zin.close();
		}
		catch (IOException e) {
		}
		finally {
			if (zin != null) {
				try {
					zin.close();
				}
				catch (IOException e) {
				}
			}
		}

	}

	/**
	 * 将文件写入zip压缩包
	 * 
	 * @param file
	 *            原始文件
	 * @param base
	 *            要存放的路径
	 * @param zos
	 *            压缩包流
	 */
	private void writeFileToZip(File file, String base, ZipOutputStream zos, String entryName) {
		// The entry name is base followed by either entryName or the file's own name; base already
		// ends with a slash when it comes from writeFolderToZip. Errors are printed, not thrown.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file); // 文件输入流
			ZipEntry zip = null;
			String enName = "";
			if (StringUtil.isEmpty(entryName)) {
				enName = file.getName();
			}
			else {
				enName = entryName;
			}
			if (!StringUtil.isEmpty(base)) {
				zip = new ZipEntry(base + enName);
			}
			else {
				zip = new ZipEntry(enName);
			}
			// The entry is opened before any bytes are written, and closeEntry in the finally
			// block ends it even after a failed copy, so the next putNextEntry starts cleanly. The
			// zip stream itself stays open for the caller.
			zos.putNextEntry(zip);

			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) > 0) {
				zos.write(buffer, 0, len);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (zos != null) {
					zos.closeEntry();
				}
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 * zip文件夹;
	 * 
	 * @param folderPath
	 *            文件夹目录
	 * @param base
	 *            要存放的路径
	 * @param zos
	 *            压缩包流
	 */
	private void writeFolderToZip(String folderPath, String base, ZipOutputStream zos,
			List<String> transformFiles, Map<String, List<Map<String, String>>> dataMappings) {
		// The base path grows by one folder name plus a slash at each level, so a call with an
		// empty base and /x/proj gives proj/, and its subfolder data gives proj/data/.
		File srcPath = new File(folderPath); // 需要压缩的文件夹目录
		try {
			base = new StringBuilder(String.valueOf(StringUtil.isEmpty(base) ? "" : base))
					.append(
							srcPath.getName()).append("/").toString(); // 在压缩包中为该文件夹创建目录条目
			ZipEntry ze = new ZipEntry(base);
			// The folder entry is written before its files, which importProject relies on to
			// create folders before copying into them.
			zos.putNextEntry(ze);
			int length = srcPath.listFiles().length;
			File[] files = srcPath.listFiles();
			for (int i = 0; i < length; i++) {
				if (files[i].isFile()) {
					boolean include = false;
					// With a null or empty transformFiles no plugin files are included; only
					// datatype.xml and template files can still be written.
					if (transformFiles != null && transformFiles.size() > 0) {
						for (String transformFile : transformFiles) {
							if (new StringBuilder(String.valueOf(transformFile)).append(".xml")
									.toString().equalsIgnoreCase(files[i].getName())) {
								include = true;
								break;
							}
							if (transformFile.equalsIgnoreCase(files[i].getParentFile().getName())) {
								include = true;
								break;
							}
						}
					}

					if (include) {
						writeFileToZip(files[i], base, zos, null);
					}

					DataTypeMappingService dataTypeMappingService = DataTypeMappingService
							.getInstance();
					// When mappings exist for this folder, a filtered copy holding only the
					// selected source and destination pairs is zipped under the name datatype.xml;
					// otherwise the original is included only if it matched transformFiles.
					if (files[i].getName().equalsIgnoreCase("datatype.xml")) {
						List<Map<String, String>> maps = dataMappings.get(new File(files[i]
								.getParent()).getName());
						if(maps != null && maps.size() > 0){
							// The temp file starts as an empty mappings root in UTF-8 and receives
							// one saved mapping set per pair before it is zipped and deleted.
							File tempDataTypeFile = File.createTempFile("datatype", ".xml");
							FileUtil.writeText(
									tempDataTypeFile,
									new StringBuilder(
											"<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
											.append(SystemUtil.LINE_SEPARATOR)
											.append("<mappings></mappings>").toString(), "UTF-8");
							for (Map<String, String> map : maps) {
								String sourceDbType = map.keySet().iterator().next();
								String destDbType = map.get(sourceDbType);
								dataTypeMappingService
										.saveDataTypeMapping(tempDataTypeFile, sourceDbType,
												destDbType, dataTypeMappingService
														.getDataTypeMappings(files[i], sourceDbType, destDbType));
							}
							writeFileToZip(tempDataTypeFile, base, zos, "datatype.xml");
							tempDataTypeFile.delete();
						}
					}
					// Template files are always included, with case-sensitive name checks,
					// whatever transformFiles selects.
					if (files[i].getName().equals(
							Paths.getTemplateXmlFileName(PluginType.TRANSFORM,
									TemplateType.STRATEGY_CONFIG))
							|| files[i].getName().equals(
									Paths.getTemplateXmlFileName(PluginType.ESTIMATE,
											TemplateType.STRATEGY_CONFIG))
							|| files[i].getName().equals(
									Paths.getTemplateXmlFileName(PluginType.COMPARE,
											TemplateType.STRATEGY_CONFIG))
							|| files[i].getName().equals(
									Paths.getTemplateXmlFileName(PluginType.TRANSFORM,
											TemplateType.DATA_CONVERT))) {
						writeFileToZip(files[i], base, zos, null);
					}
				}
				else {
					// Recurses with the base extended by this folder's name, so nesting in the
					// archive mirrors nesting on disk.
					writeFolderToZip(files[i].getPath(), base, zos, transformFiles, dataMappings); // 递归压缩文件夹
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads from the project's own document when present; a project without an agents element
	 * yields an empty list.
	 */
	public List<Agent> getAgents(Project project) {
		Object document = null;
		if (project.getDocument() == null) {
			document = this.parseDocument();
		}
		else {
			document = project.getDocument();
		}

		Object rootElement = this.xmlReader.getRootElement(document);
		List<Object> agentElements = this.xmlReader.getNodeList(rootElement, "project[@id='"
				+ project.getId() + "']/agents/agent");
		List<Agent> agents = new ArrayList<Agent>();
		if (agentElements == null) {
			return agents;
		}
		for (Object agentElement : agentElements) {
			Agent agent = doGetAgent(project, agentElement);
			if (agent == null) {
				continue;
			}
			agents.add(agent);
		}
		return agents;
	}

	/**
	 * port must parse as int, and the stored key is passed through StringUtil.decrypt, which
	 * mirrors the StringUtil.encrypt call made when adding or modifying an agent.
	 */
	private Agent doGetAgent(Project project, Object agentElement) {
		if (agentElement == null) {
			return null;
		}
		Agent agent = new Agent();
		agent.setId(Long.parseLong(this.xmlReader.getAttributeValue(agentElement, "id")));
		agent.setName(this.xmlReader.getAttributeValue(agentElement, "name"));
		agent.setHost(this.xmlReader.getAttributeValue(agentElement, "host"));
		agent.setPort(Integer.parseInt(this.xmlReader.getAttributeValue(agentElement, "port")));
		agent.setKey(StringUtil.decrypt(this.xmlReader.getAttributeValue(agentElement, "key")));
		agent.setDescription(this.xmlReader.getElementValue(agentElement, "description"));
		agent.setProjectId(project.getId());
		agent.setProjectName(project.getName());

		return agent;
	}

	public void addAgent(Agent agent, File file, Boolean isOverride) {
		Object document = null;
		if (file != null) {
			document = CompatibleUtil.parse(this.xmlReader, file);
		}
		else {
			document = this.parseDocument();
		}

		Object rootElement = this.xmlReader.getRootElement(document);
		Object projectElement = this.xmlReader.getNode(rootElement, "project[@id='"
				+ agent.getProjectId() + "']");
		// addProject does not create an agents element, so it is created on first use.
		Object agentsElement = this.xmlReader.getNode(projectElement, "agents");
		if (agentsElement == null) {
			agentsElement = this.xmlWriter.addChildElement(projectElement, "agents");
		}

		List<Object> agentElements = this.xmlReader.getNodeList(agentsElement, "agent");
		if (agentElements != null) {
			for (Object agentElement : agentElements) {
				String name = this.xmlReader.getAttributeValue(agentElement, "name");
				if (name.equals(agent.getName())) {
					if (isOverride != null) {
						if (isOverride.booleanValue()) {
							this.xmlWriter.removeNode(agentElement);
						}
						else {
							return;
						}
					}
					else {
						throw new XMLException(Messages.getMessage("error.job.name.same"));
					}
				}
			}
		}

		// The key is never stored as given; it is written through StringUtil.encrypt and read back
		// through decrypt.
		Object agentElement = this.xmlWriter.addChildElement(agentsElement, "agent");
		this.xmlWriter.setAttribute(agentElement, "id", String.valueOf(agent.getId()));
		this.xmlWriter.setAttribute(agentElement, "name", agent.getName());
		this.xmlWriter.setAttribute(agentElement, "host", agent.getHost());
		this.xmlWriter.setAttribute(agentElement, "port", String.valueOf(agent.getPort()));
		this.xmlWriter.setAttribute(agentElement, "key", StringUtil.encrypt(agent.getKey()));
		Object descElement = this.xmlWriter.addChildElement(agentElement, "description");
		this.xmlWriter.setElementValue(descElement, agent.getDescription());
		if (file != null) {
			this.xmlWriter.write(document, file, "UTF-8");
		}
		else {
			this.saveDocument(document);
		}
	}

	/**
	 * 判断agent是否已存在
	 * 
	 * @param newName
	 *            agent名
	 * @return 是否存在
	 */
	public boolean isAgentExist(long projectId, String newName) {

		// Checks for an exact name among the project's agents in the cached tree.
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object agentElement = this.xmlReader.getNode(rootElement, "project[@id='" + projectId
				+ "']/agents/agent[@name='" + newName + "']");
		if (agentElement == null) {
			return false;
		}
		return true;
	}

	/**
	 * All fields except id are overwritten; the key is encrypted again on each save, and
	 * description is updated through its first match.
	 */
	public void modifyAgent(Agent agent) {
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object agentElement = this.xmlReader.getNode(rootElement, "project[@id='"
				+ agent.getProjectId() + "']/agents/agent[@id='" + agent.getId() + "']");

		this.xmlWriter.setAttribute(agentElement, "name", agent.getName());
		this.xmlWriter.setAttribute(agentElement, "host", agent.getHost());
		this.xmlWriter.setAttribute(agentElement, "port", String.valueOf(agent.getPort()));
		this.xmlWriter.setAttribute(agentElement, "key", StringUtil.encrypt(agent.getKey()));
		this.xmlWriter.setElementValue(this.xmlReader.getNodeList(agentElement, "description")
				.get(0), agent.getDescription());
		this.saveDocument(document);
	}

	public void deleteAgent(Agent agent) {
		Object document = this.parseDocument();
		Object rootElement = this.xmlReader.getRootElement(document);
		Object node = this.xmlReader.getNode(rootElement, "project[@id='" + agent.getProjectId()
				+ "']/agents/agent[@id='" + agent.getId() + "']");
		// Removes the agent and saves, without touching any other element.
		this.xmlWriter.removeNode(node);
		this.saveDocument(document);
	}

	/***************************************** project & config *****************************************/

	public Project getProjectByName(String projectName) {
		// Goes through getProjects, so the same creator filter applies and the first visible
		// project with that name is returned, or null when there is none.
		List<Project> projects = this.getProjects(null);
		if (projects == null) {
			return null;
		}
		for (Project project : projects) {
			if (StringUtil.equals(projectName, project.getName())) {
				return project;
			}
		}
		return null;
	}

	public void addConfig(String projectName, PluginType type, List<StrategyConfig> configs) {
		Project project = getProjectByName(projectName);
		if (project == null) {
			return;
		}
		long projectId = project.getId();
		Object document = parseDocument();
		Object rootElement = xmlReader.getRootElement(document);
		// Config entries are stored directly under the type container with groupId 0, which is
		// created when missing.
		Object parentElement = getPluginsElement(type, rootElement, projectId, 0, true);
		// The whole configs element is replaced, so entries missing from the new list are dropped;
		// a null list leaves an empty configs element.
		Object configsElement = xmlReader.getNode(parentElement, "configs");
		if (configsElement != null) {
			xmlWriter.removeNode(configsElement);
		}
		configsElement = xmlWriter.addChildElement(parentElement, "configs");
		if (configs != null) {
			for (StrategyConfig config : configs) {
				Object configElement = xmlWriter.addChildElement(configsElement, "config");
				xmlWriter.addAttribute(configElement, "name", config.getName());
				if (config.getValue() != null) {
					// Values are stored as JSON text, and a null value leaves out the value
					// attribute entirely.
					xmlWriter.addAttribute(configElement, "value", JsonUtil.toJson(config.getValue()));
				}
			}
		}
		saveDocument(document);
	}

	/**
	 * Returns name-to-value pairs, with values still as JSON text; a config without a value maps
	 * to null. An unknown project or a missing configs element gives an empty map.
	 */
	public Map<String, String> getConfigs(String projectName, PluginType type) {
		Map<String, String> configs = new HashMap<String, String>();

		Project project = getProjectByName(projectName);
		if (project == null) {
			return configs;
		}
		long projectId = project.getId();

		Object document = parseDocument();
		Object rootElement = xmlReader.getRootElement(document);
		// Passing create as true means a missing type container is appended to the cached tree
		// here, but it is not saved by this read.
		Object parentElement = getPluginsElement(type, rootElement, projectId, 0, true);
		Object configsElement = xmlReader.getNode(parentElement, "configs");
		if (configsElement == null) {
			return configs;
		}
		List<Object> configElements = xmlReader.getNodeList(configsElement, "config");
		if (configElements == null) {
			return configs;
		}
		for (Object configElement : configElements) {
			// Duplicate names are resolved by HashMap.put, so the later element wins.
			configs.put(xmlReader.getAttributeValue(configElement, "name"),
					xmlReader.getAttributeValue(configElement, "value"));
		}
		return configs;
	}

}
