/*
 * Runs a project's transforms on timers. It loads the project's plugins and schedules from
 * TransformService and joins them through TransformScheduleMapping records. It then registers
 * java.util.Timer tasks whose firings notify the ScheduleListeners once for each mapped transform.
 * start() loads the data and launches a daemon thread running run(), which registers a task for
 * each loaded schedule that has none yet and then waits on stopMonitor. refresh() disables every
 * task, reloads, drops the timer and wakes that thread for a new pass, while stop() ends the loop.
 * Each ScheduleTimerTask, when fired, computes its next time, passes its schedule to
 * scheduleTransform and queues a fresh copy of itself; the scheduleTaskMap monitor is held around
 * the reload, each registration pass and every rescheduling.
 */
package com.norrolix.dts.schedule;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.log.DtsLog;
import com.norrolix.dts.core.log.ILogListener;
import com.norrolix.dts.core.model.DtsLogType;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.model.TransformScheduleMapping;
import com.norrolix.dts.rcp.service.TransformService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Runnable so that start() can run the registration loop of run() on its own daemon
 * thread.
 */
public class ScheduleEngine implements Runnable {
	static private Log log = LogFactory.getLog(ScheduleEngine.class);

	/**
	 * Notified on start, stop and changeState. Worker threads also notify it once per transform
	 * each time a schedule fires.
	 */
	private List<ScheduleListener> scheduleListeners = new ArrayList<ScheduleListener>();

	/**
	 * Every plugin of the project from the latest load. scheduleTransform skips any mapped
	 * transform that is not in this set.
	 */
	private Set<Plugin> allTransforms = new HashSet<Plugin>();
	/**
	 * Maps each schedule to the transforms assigned to it. Its keys are the schedules that run()
	 * registers tasks for.
	 */
	private Map<Schedule, Set<Plugin>> scheduleTransformMap = new HashMap<Schedule, Set<Plugin>>();
	/**
	 * Holds the task currently registered for each schedule. A key being present stops run() from
	 * registering that schedule again. For a weekly schedule the value is a placeholder whose
	 * scheduledExecutionTime() returns Long.MIN_VALUE. Its monitor also guards the timer field.
	 */
	private Map<Schedule, TimerTask> scheduleTaskMap = new HashMap<Schedule, TimerTask>();
	/**
	 * scheduleTransform waits on this monitor while paused; resume() and stop() notify it.
	 */
	private Object pauseMonitor = new Object();
	/**
	 * run() waits on this monitor between passes; refresh() and stop() notify it so that run()
	 * makes a new pass or exits.
	 */
	private Object stopMonitor = new Object();
	/**
	 * Created lazily by run() as a daemon timer. refresh() and stop() cancel it and set it to
	 * null, so the next pass starts a new timer with an empty queue.
	 */
	private Timer timer;

	/**
	 * Set by start() and cleared by stop(). A second start() call while it is set throws, and
	 * refresh() does nothing while it is clear.
	 */
	private boolean start = false;
	/**
	 * Ends the loop in run() and makes any later firing return without running transforms.
	 */
	private boolean stop = false;
	private boolean pause = false;

	private TransformService transformService;
	private List<TransformScheduleMapping> transformScheduleMappings;
	/**
	 * Optional; when null, messages go only to the class log.
	 */
	private ILogListener logListener = null;

	private Project project;

	/**
	 * Only stores the project and the shared TransformService; nothing is loaded until start().
	 */
	public ScheduleEngine(Project project) {
		this.transformService = TransformService.getInstance();
		this.project = project;
	}

	public void addScheduleListener(ScheduleListener listener) {
		scheduleListeners.add(listener);
	}

	public void removeScheduleListener(ScheduleListener listener) {
		scheduleListeners.remove(listener);
	}

	/**
	 * Returns the engine's own map rather than a copy, while the engine itself touches this map
	 * under its monitor.
	 */
	public Map<Schedule, TimerTask> getScheduleTaskMap() {
		return scheduleTaskMap;
	}

	public List<TransformScheduleMapping> getTransformScheduleMappings() {
		return transformScheduleMappings;
	}

	/**
	 * Must be set before start() or refresh() when the project has schedules, because
	 * loadTranforms calls size() on it.
	 */
	public void setTransformScheduleMappings(List<TransformScheduleMapping> transformScheduleMappings) {
		this.transformScheduleMappings = transformScheduleMappings;
	}

	private void logInfo(String message) {
		log.info(message);

		if (logListener != null) {
			logListener.logInfo(new DtsLog(DtsLogType.INFO, message, null, null, null));
		}
	}

	/**
	 * Every caller here passes a null throwable. The message also goes to the optional listener,
	 * together with the throwable.
	 */
	private void logError(String message, Throwable t) {
		log.error(message, t);

		if (logListener != null) {
			logListener.logInfo(new DtsLog(DtsLogType.INFO, message, t, null, null));
		}
	}

	/**
	 * 加载项目下所有的转换信息以及转换对应的调度信息
	 */
	private void loadTranforms() {
		// 加载项目下的所有plugin
		List<Plugin> tranformList = transformService.getPlugins(project);
		// The plugin set is replaced before either early return below, so the scheduleTransform
		// check always uses the latest load.
		allTransforms.clear();
		allTransforms.addAll(tranformList);

		// 加载项目下的所有调度
		List<Schedule> schedules = transformService.getSchedules(project, true);
		// With no schedules, scheduleTransformMap stays empty and run() registers nothing.
		if (schedules == null || schedules.size() == 0) {
			logInfo(Messages.getMessage("dts.scheduleengine.transformScheduleMappings.schedule.isEmpty"));
			return;
		}

		if (transformScheduleMappings.size() == 0) {
			logInfo(Messages.getMessage("dts.scheduleengine.transformScheduleMappings.isEmpty"));
			return;
		}

		// 进行plugin和schedule的对应
		for (TransformScheduleMapping mapping : transformScheduleMappings) {
			Schedule schedule = null;

			// Schedule ids are strings and mapping ids are numbers, so they are matched by decimal
			// text: a mapping id of 42 matches only the schedule id "42". A mapping whose schedule
			// is not found is ignored.
			long scheduleId = mapping.getScheduleId();
			for (Schedule s : schedules) {
				if (s.getId().equals(String.valueOf(scheduleId))) {
					schedule = s;
					break;
				}
			}

			if (schedule != null) {
				// Several mappings for the same schedule add to one set, and the set drops
				// duplicate plugins.
				Set<Plugin> set = scheduleTransformMap.get(schedule);
				if (set == null) {
					set = new HashSet<Plugin>();
					scheduleTransformMap.put(schedule, set);
				}

				// 查询plugin
				for (Plugin transform : tranformList) {
					// Every plugin that carries the mapping's transform id is added, so a mapping
					// can add more than one plugin.
					if (transform.getId() == mapping.getTransformId()) {
						set.add(transform);
					}
				}
			}
		}
	}

	/**
	 * Does nothing unless the engine is started. The rebuild runs under the scheduleTaskMap lock
	 * so that no registration pass or rescheduling overlaps it.
	 */
	public void refresh() {
		if (!isStarted()) {
			return;
		}

		synchronized (scheduleTaskMap) {
			// 停用所有schedule处理逻辑
			for (Map.Entry<Schedule, TimerTask> entry : scheduleTaskMap.entrySet()) {
				// Repeating tasks are only flagged, not cancelled. Their run() then returns at
				// once, and no copy is queued. Cancelling the timer below also drops every queued
				// task.
				if (entry.getValue() instanceof ScheduleTimerTask) {
					ScheduleTimerTask timerTask = (ScheduleTimerTask) entry.getValue();
					// 关闭ScheduleTimerTask
					timerTask.setShouldContinue(false);
				} else {
					// The weekly placeholder cancels the tasks of its weekdays.
					entry.getValue().cancel();
				}
			}

			// 清空数据
			scheduleTransformMap.clear();
			scheduleTaskMap.clear();

			// 重新初始化转换服务的所有数据
			transformService.init();
			loadTranforms();

			// run() creates a new timer on its next pass, after the notify below.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}
		synchronized (stopMonitor) {
			stopMonitor.notify();
		}
	}

	public boolean isStarted() {
		return start;
	}

	/**
	 * Loading happens before the thread starts, so the first pass of run() sees the maps filled.
	 * The start flag is clear after stop(), so the engine can be started again; init() here pairs
	 * with destroy() in stop().
	 */
	public void start() {
		if (start) {
			throw new ScheduleException("Schedule engine is already started!");
		}

		logInfo(Messages.getMessage("scheduleEngine.start"));

		// 清空数据
		scheduleTransformMap.clear();
		scheduleTaskMap.clear();

		// 初始化转换服务的所有数据
		transformService.init();
		loadTranforms();

		start = true;
		stop = false;
		pause = false;

		// As a daemon thread, it does not keep the JVM alive.
		Thread thread = new Thread(this, "DTS ScheduleEngine");
		thread.setDaemon(true);
		thread.start();

		for (ScheduleListener listener : scheduleListeners) {
			listener.scheduleStarted();
		}
	}

	/**
	 * Only sets the flag. Tasks still fire, but scheduleTransform blocks in the timer's single
	 * thread until resume() or stop(). That also delays every other task on the same timer.
	 */
	public void pause() {
		pause = true;
	}

	/**
	 * Only relays the flag to the listeners; the engine's own state is unchanged.
	 */
	public void changeState(boolean hasSchedule) {
		for (ScheduleListener listener : scheduleListeners) {
			listener.changeState(hasSchedule);
		}
	}

	/**
	 * The flag is cleared before the notify, so the waiting loop in scheduleTransform exits
	 * instead of waiting again.
	 */
	public void resume() {
		if (!pause) {
			return;
		}

		pause = false;
		synchronized (pauseMonitor) {
			pauseMonitor.notify();
		}
	}

	/**
	 * Needs no prior start. It clears start, so refresh() becomes a no-op, and it wakes both
	 * waiters: run() sees stop and leaves its loop, and a paused firing sees stop and returns.
	 */
	public void stop() {
		logInfo(Messages.getMessage("scheduleEngine.stop"));

		start = false;
		stop = true;
		pause = false;

		synchronized (pauseMonitor) {
			pauseMonitor.notify();
		}
		synchronized (stopMonitor) {
			stopMonitor.notify();
		}

		// Cancelling the timer drops all queued tasks. Cancelling under the map lock keeps this
		// from racing a rescheduling.
		synchronized (scheduleTaskMap) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		transformService.destroy();

		for (ScheduleListener listener : scheduleListeners) {
			listener.scheduleStopped();
		}
	}

	/**
	 * Runs on the thread started by start().
	 */
	@Override
	public void run() {
		// Each pass registers tasks only for schedules that have no map entry yet. It then blocks
		// until refresh() or stop() notifies stopMonitor; the monitor is held from the pass to the
		// wait, so a notify sent during a pass is not lost.
		synchronized (stopMonitor) {
			while (!stop) {
				if (!stop) {
					synchronized (scheduleTaskMap) {
						// The timer is null after a refresh() or stop() cancelled it, and on the
						// first pass.
						if (timer == null) {
							timer = new Timer("DTS ScheduleEngine Timer", true);
						}

						// 当前时间
						Date now = new Date();

						// 针对所有schedule，分开处理
						for (Schedule schedule : scheduleTransformMap.keySet()) {

							// 执行1次
							if (schedule.getType() == 1) {
								// Type 1 runs once. A schedule whose registration produced no map
								// entry is tried again on every later pass.
								if (!scheduleTaskMap.containsKey(schedule)) {
									// 如果还没有注册过定时任务
									processExecuteOnce(schedule, now);
								}
							}

							else {
								// Every other type, including the weekly type 3, goes through the
								// repeated path.
								if (!scheduleTaskMap.containsKey(schedule)) {
									// 如果还没有注册过定时任务
									processExecuteRepeated(schedule, now);
								}
							}
						}
					}
				}

				// 所有处理都是针对现在的配置，如果配置变化了，应该立即重新获取一遍，所以等待stop信号
				try {
					// wait() releases stopMonitor. A spurious wakeup only causes an extra pass,
					// which adds no task for schedules already in the map. An interrupt is printed
					// and the loop goes on.
					stopMonitor.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 处理执行一次的逻辑
	 * 
	 * @param schedule
	 * @param now
	 */
	private void processExecuteOnce(final Schedule schedule, Date now) {
		// 检查下次执行时间
		Date startTime = checkNextTime(schedule, now, null, null);

		// Null means the start time has passed or could not be parsed; then no entry is added and
		// later passes try again.
		if (startTime != null) {
			// 注册执行一次的定时任务
			ScheduleTimerTask scheduleTimerTask = new ScheduleTimerTask(schedule, null, null, false);
			timer.schedule(scheduleTimerTask, startTime);
			scheduleTaskMap.put(schedule, scheduleTimerTask);
		}
	}

	public void setLogListener(ILogListener logListener) {
		this.logListener = logListener;
	}

	/**
	 * 处理重复执行的逻辑
	 * 
	 * @param schedule
	 * @param now
	 * @return
	 */
	private TimerTask processExecuteRepeated(final Schedule schedule, Date now) {
		// 首先检查起始和结束日期
		Date[] duringDates = checkDuringDates(schedule, now);
		// 如果返回null，则说明出错或者该schedule不能用了
		if (duringDates == null) {
			// Null comes back for an unparseable date or an end date before today.
			return null;
		}

		// 两个日期可能都存在，或者截止日期为null
		Date startDate = duringDates[0];
		Date endDate = duringDates[1];
		// A start date after the end date is rejected.
		if (endDate != null && DateUtil.isAfter(startDate, endDate)) {
			// 起始日期需要比截止日期小
			logError(Messages.getMessage("error.startTime.lessThan.endTime", new Object[] { schedule.getName() }), null);
			return null;
		}

		// 处理每周
		if (schedule.getType() == 3) {
			// 周重复，从开始日期算起属于周几
			long startDateTime = startDate.getTime();
			// 周间隔
			int weekInterval = schedule.getFreqenceInterval();
			// 几天
			int weeks = schedule.getFreqenceSubInterval();

			// DAY_OF_WEEK is 1 for Sunday whatever the first day of week is, so startWeekIndex
			// runs from 0 for Sunday to 6 for Saturday.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startDate);
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			int startWeekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;

			int weekIndex = 0;
			List<Date> startDateList = new ArrayList<Date>();

			// 生成每天的转化
			while (true) {
				// 没了
				if (weeks == 0)
					break;

				// 计算第几位
				if ((weeks & 0x01) == 0x01) {
					if (weekIndex < startWeekIndex) {
						// Bit i of the sub-interval selects weekday i, with bit 0 for Sunday. Take
						// mask 34 (bits 1 and 5) and a Wednesday start (index 3): Monday, index 1,
						// comes before 3, so it lands 1+7-3 = 5 days later. Friday, index 5, lands
						// 5-3 = 2 days later.
						startDateList.add(new Date(startDateTime + (weekIndex + 7 - startWeekIndex) * 86400000l));
					} else {
						startDateList.add(new Date(startDateTime + (weekIndex - startWeekIndex) * 86400000l));
					}
				}

				// Shifting consumes one weekday bit per loop. A mask of 0 yields an empty list, so
				// the placeholder is removed below and null is returned.
				weeks >>= 1;
				weekIndex++;
			}

			// 新的task保存对应关系
			final List<TimerTask> timerTasks = new ArrayList<TimerTask>();
			// The placeholder is never put on the timer. Its cancel() cancels each per-weekday
			// task, so refresh() and checkNextTime can stop all of them through one map entry. The
			// Long.MIN_VALUE time marks it, and the checks before each later put skip replacing an
			// entry that carries this mark.
			TimerTask tempTimerTask = new TimerTask() {
				@Override
				public void run() {
				}

				@Override
				public boolean cancel() {
					// 取消下面所有的task
					for (TimerTask timerTask : timerTasks) {
						timerTask.cancel();
					}
					return true;
				}

				@Override
				public long scheduledExecutionTime() {
					return Long.MIN_VALUE;
				}
			};

			// 一旦关闭，之后不再有机会重新注册
			// 同时也防止该方法之后再被调用
			scheduleTaskMap.put(schedule, tempTimerTask);

			// 开始注册
			for (Date tempStartDate : startDateList) {
				// Each selected weekday becomes a type-2 copy that repeats every weekInterval*7
				// days from that weekday's date, and the copy goes through the type-2 path of this
				// method. For example, weekInterval 2 gives every 14 days.
				Schedule newSchedule = schedule.clone();
				newSchedule.setType(2);
				newSchedule.setFreqenceInterval(weekInterval * 7);
				newSchedule.setDuringStartDate(DateUtil.getDate(tempStartDate, "yyyy-MM-dd"));
				TimerTask timerTask = processExecuteRepeated(newSchedule, now);
				// A child comes back null when its first time falls after the end date or cannot
				// be computed.
				if (timerTask != null) {
					timerTasks.add(timerTask);
				}
			}

			// If no child was registered, the entry is removed, so a later pass of run() tries
			// this schedule again.
			if (timerTasks.size() > 0) {
				return tempTimerTask;
			} else {
				scheduleTaskMap.remove(schedule);
				return null;
			}
		}

		// 其它各种情形的处理
		Date nextTime = checkNextTime(schedule, now, startDate, endDate);
		if (nextTime != null) {
			// 注册定时任务
			TimerTask timerTask = new ScheduleTimerTask(schedule, startDate, endDate, true);
			timer.schedule(timerTask, nextTime);
			// 放入数据结构（此时可能已经刷新过数据了，需要考虑对scheduleTaskMap的锁！）
			TimerTask oldTimerTask = scheduleTaskMap.get(schedule);
			// An entry carrying the weekly placeholder mark is kept, so refresh() can still reach
			// the children through the placeholder.
			if (oldTimerTask == null || oldTimerTask.scheduledExecutionTime() != Long.MIN_VALUE) {
				// 如果不可能被周schedule构造出来，或者以前就有了，则可以放入
				scheduleTaskMap.put(schedule, timerTask);
			}
			// The task is returned so that the weekly caller can collect it as a child of the
			// placeholder.
			return timerTask;
		}

		return null;
	}

	/**
	 * 检查并更新下次执行时间
	 * 
	 * @param schedule
	 *            检查的任务
	 * @param now
	 *            当前时间
	 * @param startDate
	 *            起始日期
	 * @param endDate
	 *            截止日期
	 * @return
	 */
	private Date checkNextTime(Schedule schedule, Date now, Date startDate, Date endDate) {
		// 计算下次执行的时间
		// 首先统计执行时间间隔
		final Date nextTime = computeNextTime(schedule, now, startDate, endDate);

		// 如果结束日期不为null并且下次注册的时间在结束日期后，则不注册任务
		if (endDate != null) {
			// 结束时间应该加一天，才是在此之前都执行调度
			long endTime = endDate.getTime() + 24 * 3600 * 1000l;
			// The end date counts inclusively, because the limit is the midnight after it. Any
			// time at or past that limit, or a missing time, ends the schedule.
			if (nextTime == null || DateUtil.isNotBefore(nextTime, new Date(endTime))) {
				// 注册过的task要取消
				final TimerTask timerTask = scheduleTaskMap.get(schedule);
				if (timerTask != null) {
					timerTask.cancel();
				}
				// 结束了就不去触发了
				logInfo(Messages.getMessage("dts.scheduleengine.transformScheduleMappings.checkNextTime.notbeforeEndDate", new Object[] { schedule.getName() }));
				return null;
			}
		}

		// Without an end date, a missing next time is logged here too, and the null goes back to
		// the caller.
		if (nextTime == null) {
			logInfo(Messages.getMessage("dts.scheduleengine.transformScheduleMappings.checkNextTime.notbeforeEndDate", new Object[] { schedule.getName() }));
		}

		return nextTime;
	}

	/**
	 * 根据当前时间计算下次触发调度的时间
	 * 
	 * @param schedule
	 * @param now
	 *            当前时间
	 * @param startDate
	 *            schedule的开始时间
	 * @param endDate
	 *            schedule的结束时间
	 * @return
	 */
	private Date computeNextTime(Schedule schedule, Date now, Date startDate, Date endDate) {

		// 注意下面的所有计算都需要本地的时区！

		if (schedule.getType() == 1) {
			// Type 1 yields a single date, or null once that date has passed.
			Date startTime = null;

			String startDateText = schedule.getDuringStartDate();
			String startTimeText = schedule.getStartTime();

			// Without a start time the schedule fires as soon as it is registered.
			if (StringUtil.isEmpty(startTimeText)) {
				startTime = now;
			} else {
				startTime = DateUtil.parse(startDateText + " " + startTimeText, "yyyy-MM-dd HH:mm:ss");
				if (startTime == null) {
					// 如果为空，返回，不需要注册
					// error.exeTime.format
					logError(Messages.getMessage("error.exeTime.format", new Object[] { schedule.getName() }), null);
					return null;
				}
			}

			// A start time equal to now still counts as not yet passed.
			if (DateUtil.isNotBefore(startTime, now)) {
				// 尚未到执行时间，返回该时间
				return startTime;
			}

			return null;
		} else if (schedule.getType() == 2) {
			// 每天
			String startTimeText = schedule.getStartTime();
			// Type 2 needs a start time; without one, no time is returned.
			if (StringUtil.isEmpty(startTimeText)) {
				// time.format
				logError(Messages.getMessage("error.time.format", new Object[] { schedule.getName() }), null);
				return null;
			}

			// 每天的间隔
			int dayInterval = schedule.getFreqenceInterval();
			// 分钟间隔
			int timeInterval = schedule.getFreqenceMinuteInterval();

			// 计算第一次执行时间
			if (startDate != null) {
				// startDate is only passed on first registration. Later firings pass null and take
				// the period path further below.
				long startDateZeroTime = DateUtil.parse(startDate, "yyyy-MM-dd").getTime();
				long todayZeroTime = DateUtil.parse(now, "yyyy-MM-dd").getTime();
				long startTime = DateUtil.getTime(startTimeText, "HH:mm:ss");
				// A start date after today gives the first run at that date's start time.
				if (startDateZeroTime > todayZeroTime) {
					return new Date(startDateZeroTime + startTime);
				}
				// 如果相等
				else if (startDateZeroTime == todayZeroTime) {
					// On the start day itself, the start time is used if it has not passed yet.
					if (startDateZeroTime + startTime >= now.getTime()) {
						return new Date(startDateZeroTime + startTime);
					} else {
						// With no minute interval, a start time that has passed moves the run
						// dayInterval days later.
						if (timeInterval == 0) {
							return new Date(startDateZeroTime + startTime + dayInterval * 86400000l);
						} else {
							long endTime = DateUtil.getTime(schedule.getEndTime(), "HH:mm:ss");
							// 今天在间隔里面才开始执行
							if (now.getTime() <= startDateZeroTime + endTime) {
								// Inside today's window, before the end time, a minute-interval
								// schedule fires immediately.
								return now;
							} else {
								return new Date(startDateZeroTime + startTime + dayInterval * 86400000l);
							}
						}
					}
				}
				// 如果早
				else if (startDateZeroTime < todayZeroTime) {
					// 间隔是否正好整除
					if (((todayZeroTime - startDateZeroTime) % (dayInterval * 86400000l)) == 0) {
						// This branch is reached when the days since the start date divide evenly
						// by dayInterval, so today is a run day. For example, 10 days with
						// interval 5 gives remainder 0.
						if (todayZeroTime + startTime >= now.getTime()) {
							return new Date(todayZeroTime + startTime);
						} else {
							if (timeInterval == 0) {
								return new Date(todayZeroTime + startTime + dayInterval * 86400000l);
							} else {
								long endTime = DateUtil.getTime(schedule.getEndTime(), "HH:mm:ss");
								// 今天在间隔里面才开始执行
								if (now.getTime() <= todayZeroTime + endTime) {
									return now;
								} else {
									return new Date(todayZeroTime + startTime + dayInterval * 86400000l);
								}
							}
						}
					} else {
						// 日期间隔，下次取到未来的一天！
						int count = (int) ((todayZeroTime - startDateZeroTime) / (dayInterval * 86400000l)) + 1;
						// With 10 days elapsed and interval 3, count = 10/3+1 = 4, so the next run
						// is 12 days after the start date, two days from today.
						return new Date(startDateZeroTime + startTime + (count * dayInterval * 86400000l));
					}
				}
			}

			// 之后就是每隔一天（或几天）
			long period = 0;
			// Later firings add either dayInterval days or timeInterval minutes to now; for
			// example, 15 minutes adds 900,000 ms.
			if (timeInterval == 0) {
				// 是按天多次执行的
				period = dayInterval * 86400000l;
			} else {
				// 是按分钟多次执行的
				period = timeInterval * 60 * 1000l;
			}

			long nextTime = now.getTime() + period;
			// 判断是否进入下一天的执行阶段（零点前和零点后）
			// 是否在执行区间内
			if (timeInterval > 0) {
				Date currentDay = DateUtil.parse(now, "yyyy-MM-dd");
				String str = DateUtil.getDate(currentDay, "yyyy-MM-dd") + " " + schedule.getEndTime();
				long endTime = DateUtil.parse(str, "yyyy-MM-dd HH:mm:ss").getTime();
				// A run at or past today's end time moves to the start time of the day dayInterval
				// days ahead. For example, with the end time at 18:00, now 17:50 and a 15-minute
				// step, 18:05 is past the end, so the run moves to the next run day.
				if (DateUtil.isNotBefore(nextTime, endTime)) {

					long nextDayNow = now.getTime() + dayInterval * 86400000l;
					long nextDayZero = DateUtil.parse(new Date(nextDayNow), "yyyy-MM-dd").getTime();
					nextTime = nextDayZero + DateUtil.getTime(schedule.getStartTime(), "HH:mm:ss");
				}
			}

			// Same inclusive end-date limit as in checkNextTime, and a task registered for this
			// schedule is cancelled in the same way.
			if (endDate != null) {
				long endTime = endDate.getTime() + 24 * 3600 * 1000l;
				if (DateUtil.isNotBefore(nextTime, endTime)) {
					// 注册过的task要取消
					final TimerTask timerTask = scheduleTaskMap.get(schedule);
					if (timerTask != null) {
						timerTask.cancel();
					}
					return null;
				}
			}
			return new Date(nextTime);
		} else if (schedule.getType() >= 4) {
			// 计算每月的时间，包括：每月/1-7,8-14,15-21,22-28,倒数7天
			String startTimeText = schedule.getStartTime();
			if (StringUtil.isEmpty(startTimeText)) {
				// time.format
				logError(Messages.getMessage("error.time.format", new Object[] { schedule.getName() }), null);
				return null;
			}

			// 间隔几个月
			int monthInterval = schedule.getFreqenceInterval();
			// 具体到每月的第几天
			int dayIndex = schedule.getFreqenceSubInterval();
			// 星期几，按周执行
			int weekIndex = schedule.getFreqenceSubInterval();
			// 分钟间隔
			int timeInterval = schedule.getFreqenceMinuteInterval();

			// Uses the default time zone and locale, so all month and day arithmetic is local.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(now);
			// 当年
			int currentYear = calendar.get(Calendar.YEAR);
			// 当前第几个月
			int currentMonth = calendar.get(Calendar.MONTH) + 1;
			// 当前第几天
			int today = calendar.get(Calendar.DATE);

			// 当天零点
			long todayZeroTime = DateUtil.parse(now, "yyyy-MM-dd").getTime();
			// 每天时间的毫秒数
			long startTime = DateUtil.getTime(startTimeText, "HH:mm:ss");

			// 计算第一次执行时间
			if (startDate != null) {
				// 某一年开始执行的日期（调整到与当前日期相同，如果必要）
				long startDateTime = startDate.getTime(); // 首先算开始日期
				// 开始日期的零点
				long startDateZeroTime = startDateTime;
				// 这个日期是哪一年哪一个月哪一天
				calendar.clear();
				calendar.setTime(startDate);
				int startYear = calendar.get(Calendar.YEAR);
				int startMonth = calendar.get(Calendar.MONTH) + 1;
				int startDay = calendar.get(Calendar.DATE);
				// 如果开始时间在当前时间之前，需要向后调整日期
				if (startDateZeroTime < todayZeroTime) {
					// A start date in the past is moved to the first month on the interval grid
					// that is not before the current month. Start month 1, current month 5 and
					// interval 3 give monthCount 4 and a remainder of 1, so the result is month
					// 5+3-1 = 7, matching the sequence 1, 4, 7.
					int yearCount = currentYear - startYear;
					int monthCount = yearCount * 12 + currentMonth - startMonth;
					// 判断间隔是否为整数
					if (monthCount % monthInterval == 0) {
						// 整数
						startYear = currentYear;
						startMonth = currentMonth;
					} else {
						// 间隔不为整，需要向后调整
						startYear = currentYear;
						startMonth = currentMonth + monthInterval - monthCount % monthInterval;
						// Wraps the month past December; for example, month 14 becomes month 2 of
						// the next year.
						if (startMonth > 12) {
							startYear += startMonth / 12;
							startMonth %= 12;
						}
					}
					calendar.clear();
					// The original day of month is kept for the moved start.
					calendar.set(startYear, startMonth - 1, startDay);
					startDateTime = calendar.getTimeInMillis();
					startDateZeroTime = startDateTime;
				}

				long result = startTime; // 零点增加的毫秒数
				calendar.clear();
				calendar.set(startYear, startMonth - 1, startDay);
				// 这个月最大天数是多少
				int maxDay = calendar.getActualMaximum(Calendar.DATE);
				// 如果每周，换算周几对应的dayIndex
				if (schedule.getType() >= 5) {
					// Types 5 to 9 take the first day in a seven-day window whose weekday matches
					// weekIndex (0 for Sunday). The windows are days 1-7, 8-14, 15-21, 22-28 and
					// the month's last seven days.
					int start = 0, end = 0;
					switch (schedule.getType()) {
					case 5:
						start = 1;
						end = 7;
						break;
					case 6:
						start = 8;
						end = 14;
						break;
					case 7:
						start = 15;
						end = 21;
						break;
					case 8:
						start = 22;
						end = 28;
						break;
					case 9:
						start = maxDay - 6;
						end = maxDay;
						break;
					default:
						logError("error schedule type!", null);
						return null;
					}
					// 找第1到6周，第weekIndex天
					for (int i = start; i <= end; i++) {
						calendar.set(Calendar.DATE, i);
						if (calendar.get(Calendar.DAY_OF_WEEK) == (weekIndex + 1)) {
							dayIndex = i; // 选中
							break;
						}
					}
				}
				// 根据天数调校天数
				if (dayIndex > maxDay) {
					// Type 4 uses a fixed day of month, clamped to the month's length, so day 31
					// becomes 30 in a 30-day month.
					dayIndex = maxDay;
				}

				// 判断是否是这个月的第dayIndex天
				if (startDay < dayIndex) {
					// 在dayIndex或之前（不应该到之后），则将其调整到当月dayIndex天
					result += startDateTime + (dayIndex - startDay) * 24 * 3600 * 1000l;
					// A start day before the target day moves forward to the target day at the
					// start time.
					startDay = dayIndex;
				} else if (startDay == dayIndex) {
					// 已到dayIndex，比较时分秒，在之后的情况，不调整天和result
					// （其它不可能）
					if (startDateZeroTime == todayZeroTime) {
						// 判断时分秒（如果startDate>today，则无需此步）
						if (startDateZeroTime + startTime >= now.getTime()) {
							// On today's target day the run stays today only while the start time
							// has not passed; otherwise result keeps its bare value and the month
							// is advanced below.
							result += startDateZeroTime;
						}
					} else {
						// For a target day after today the difference is zero, so result becomes
						// the start day at the start time.
						startDay = dayIndex;
						result += startDateTime + (dayIndex - startDay) * 24 * 3600 * 1000l;
					}
				}

				// 需要向后调整月
				if (result == startTime) {
					// result still equal to startTime means no run was chosen in this month,
					// because the target day or today's start time had already passed.
					startMonth += monthInterval;
					if (startMonth > 12) {
						startYear += startMonth / 12;
						startMonth %= 12;
					}
					// 同时要调整dayIndex
					calendar.clear();
					calendar.set(startYear, startMonth - 1, 1);
					maxDay = calendar.getActualMaximum(Calendar.DATE);
					if (schedule.getType() >= 5) {
						// The weekday is matched again in the new month, in the same week-of-month window.
						int start = schedule.getType() == 9 ? maxDay - 6 : (schedule.getType() - 5) * 7 + 1;
						// The window starts at 1, 8, 15 or 22 for types 5 to 8, and at maxDay-6
						// for type 9.
						for (int i = start; i <= start + 6; i++) {
							calendar.set(Calendar.DATE, i);
							if (calendar.get(Calendar.DAY_OF_WEEK) == (weekIndex + 1)) {
								dayIndex = i;
								break;
							}
						}
						// The calendar goes back to the 1st at midnight, so the sum below is the
						// 1st plus dayIndex-1 days; dayIndex 15 adds 14 days.
						calendar.set(Calendar.DATE, 1);
					}
					if (dayIndex > maxDay) {
						// 调整到当月的最后一天
						dayIndex = maxDay;
					}

					// 日期和对应的毫秒数
					result += calendar.getTimeInMillis() + (dayIndex - 1) * 24 * 3600 * 1000l;
				}

				// The first-registration result is returned without checking the end date;
				// checkNextTime applies that limit.
				return new Date(result);
			}

			// 之后就是某月的哪一天
			long period = 0;
			// Without a minute interval, the next run is monthInterval months ahead. Type 4 keeps
			// today's day of month there, and types 5-9 pick the matching weekday in their window.
			if (timeInterval == 0) {
				// 下次的某月，某天（都准备好这天的日期即可）
				int nextYear = currentYear;
				// Current month 11 with interval 2 gives 13, which wraps to month 1 of the next
				// year.
				int nextMonth = currentMonth + monthInterval;
				int nextDay = today;
				if (nextMonth > 12) {
					nextYear += nextMonth / 12;
					nextMonth %= 12;
				}
				// 这个月最大天数是多少
				calendar.clear();
				calendar.set(nextYear, nextMonth - 1, 1);
				int maxDay = calendar.getActualMaximum(Calendar.DATE);
				// 根据频度计算目标日，如果是多少日，即是nextDay固定的值（不固定也不会传入）
				// 如果是按周执行，则dayIndex为周几
				if (schedule.getType() >= 5) {
					int start = 0, end = 0;
					switch (schedule.getType()) {
					case 5:
						start = 1;
						end = 7;
						break;
					case 6:
						start = 8;
						end = 14;
						break;
					case 7:
						start = 15;
						end = 21;
						break;
					case 8:
						start = 22;
						end = 28;
						break;
					case 9:
						start = maxDay - 6;
						end = maxDay;
						break;
					default:
						logError("error schedule type!", null);
						return null;
					}
					// 找第1到6周，第weekIndex天
					for (int i = start; i <= end; i++) {
						calendar.set(Calendar.DATE, i);
						if (calendar.get(Calendar.DAY_OF_WEEK) == (weekIndex + 1)) {
							nextDay = i; // 选中
							break;
						}
					}
				}
				// 根据天数调校天数
				if (nextDay > maxDay) {
					nextDay = maxDay;
				}
				calendar.clear();
				calendar.set(nextYear, nextMonth - 1, nextDay);
				// The period runs from today's midnight to the target day's midnight. Added to
				// now, it keeps the current time of day, which is the start time when the task
				// fired on time.
				period = calendar.getTimeInMillis() - todayZeroTime;
			} else {
				// 是按分钟多次执行的
				period = timeInterval * 60 * 1000l;
			}

			long nextTime = now.getTime() + period;

			// 判断是否进入下一天的执行阶段（零点前和零点后）
			// 是否在执行区间内
			if (timeInterval > 0) {
				// A minute-interval run that reaches today's end time jumps to the start time of
				// the target day monthInterval months ahead.
				Date currentDay = DateUtil.parse(now, "yyyy-MM-dd");
				String str = DateUtil.getDate(currentDay, "yyyy-MM-dd") + " " + schedule.getEndTime();
				long endTime = DateUtil.parse(str, "yyyy-MM-dd HH:mm:ss").getTime();
				if (DateUtil.isNotBefore(nextTime, endTime)) {
					// 下次的某月，某天（都准备好这天的日期即可）
					int nextYear = currentYear;
					int nextMonth = currentMonth + monthInterval;
					int nextDay = today;
					if (nextMonth > 12) {
						nextYear += nextMonth / 12;
						nextMonth %= 12;
					}
					// 这个月最大天数是多少
					calendar.clear();
					calendar.set(nextYear, nextMonth - 1, 1);
					int maxDay = calendar.getActualMaximum(Calendar.DATE);
					// 根据频度计算目标日，如果是多少日，即是nextDay固定的值（不固定也不会传入）
					// 如果是按周执行，则dayIndex为周几
					if (schedule.getType() >= 5) {
						int start = 0, end = 0;
						switch (schedule.getType()) {
						case 5:
							start = 1;
							end = 7;
							break;
						case 6:
							start = 8;
							end = 14;
							break;
						case 7:
							start = 15;
							end = 21;
							break;
						case 8:
							start = 22;
							end = 28;
							break;
						case 9:
							start = maxDay - 6;
							end = maxDay;
							break;
						default:
							logError("error schedule type!", null);
							return null;
						}
						// 找第1到6周，第weekIndex天
						for (int i = start; i <= end; i++) {
							calendar.set(Calendar.DATE, i);
							if (calendar.get(Calendar.DAY_OF_WEEK) == (weekIndex + 1)) {
								nextDay = i; // 选中
								break;
							}
						}
					}
					// 根据天数调校天数
					if (nextDay > maxDay) {
						nextDay = maxDay;
					}
					calendar.clear();
					calendar.set(nextYear, nextMonth - 1, nextDay);
					nextTime = calendar.getTimeInMillis() + startTime;
				}
			}

			// Same inclusive end-date limit as in the other paths.
			if (endDate != null) {
				long endTime = endDate.getTime() + 24 * 3600 * 1000l;
				if (DateUtil.isNotBefore(nextTime, endTime)) {
					// 注册过的task要取消
					final TimerTask timerTask = scheduleTaskMap.get(schedule);
					if (timerTask != null) {
						timerTask.cancel();
					}
					return null;
				}
			}
			return new Date(nextTime);
		}

		// Other type values, including the weekly type 3 handled by processExecuteRepeated, give
		// no time.
		return null;
	}

	/**
	 * Returns the start date (today when empty) and the end date (null when empty). It returns
	 * null for an unparseable date or an end date before today; an end date equal to today is
	 * still valid.
	 */
	private Date[] checkDuringDates(Schedule schedule, Date now) {
		Date[] duringDates = new Date[2];

		// 首先看是否过了起止日期
		Date today = DateUtil.parse(now, "yyyy-MM-dd");

		// 起始日期
		String startDateText = schedule.getDuringStartDate();
		if (StringUtil.isEmpty(startDateText)) {
			duringDates[0] = today;
		} else {
			Date startDate = DateUtil.parse(startDateText, "yyyy-MM-dd");
			if (startDate == null) {
				// 如果为空，返回，不需要注册
				// startDate.format
				logError(Messages.getMessage("error.startDate.format", new Object[] { schedule.getName() }), null);
				return null;
			}
			duringDates[0] = startDate;
		}

		// 结束日期
		String endDateText = schedule.getDuringEndDate();
		if (StringUtil.isEmpty(endDateText)) {
			duringDates[1] = null;
		} else {
			Date endDate = DateUtil.parse(endDateText, "yyyy-MM-dd");
			if (endDate == null) {
				// 如果为空，返回，不需要注册
				// endDate.format
				logError(Messages.getMessage("error.endDate.format", new Object[] { schedule.getName() }), null);
				return null;
			}

			if (DateUtil.isBefore(endDate, today)) {
				// 过了
				return null;
			}
			duringDates[1] = endDate;
		}

		return duringDates;
	}

	/**
	 * 调度schedule下的所有transform
	 * 
	 * @param schedule
	 * @param nextTime
	 */
	private synchronized void scheduleTransform(final Schedule schedule, final Date nextTime) {

		// 需要pause的处理
		if (pause) {
			// scheduleTransform is synchronized on the engine, so firings are handled one at a
			// time, and a paused firing holds that lock while it waits.
			synchronized (pauseMonitor) {
				try {
					// The loop guards against spurious wakeups; stop() clears pause, so the wait
					// also ends on stop.
					while (pause)
						pauseMonitor.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// After stop(), a firing that was paused or already queued runs no transforms.
		if (stop) {
			// 需要stop的处理
			return;
		}

		// 再次检查映射
		Set<Plugin> transforms = scheduleTransformMap.get(schedule);
		// The lookup uses the current map, so a schedule missing after a reload finds no
		// transforms.
		if (transforms == null || transforms.size() == 0) {
			logInfo(Messages.getMessage("dts.scheduleengine.transformScheduleMappings.transform.isEmpty", new Object[] { schedule.getName() }));
			return;
		}

		for (final Plugin transform : transforms) {
			// 是否已刷新
			if (!allTransforms.contains(transform)) {
				// Skips transforms not present in the latest load.
				continue;
			}

			// One new thread per transform keeps listener work off the timer's thread, so other
			// tasks are not held up by it.
			Thread thread = new Thread("Schedule Worker Thread") {
				public void run() {
					for (ScheduleListener listener : scheduleListeners) {
						listener.transformScheduled(transform);
					}

					// 启动下一次的时间
					if (nextTime != null) {
						logInfo(Messages.getMessage("scheduleEngine.nextTime", new Object[] { schedule.getName() }) + DateUtil.getDate(nextTime, "yyyy-MM-dd HH:mm:ss"));
					}
				}
			};

			thread.start();
		}
	}

	/**
	 * The task for one firing of a schedule. Repeating tasks queue a new copy of themselves after
	 * each firing.
	 */
	class ScheduleTimerTask extends TimerTask {
		private Schedule schedule;
		private Date startDate;
		private Date endDate;
		/**
		 * False for run-once tasks, which then fire without computing or queuing another run.
		 */
		private boolean computeNextTime;

		/**
		 * Cleared by refresh(); a cleared task neither runs transforms nor queues a copy.
		 */
		private boolean shouldContinue = true;

		// The first task of a chain keeps the copy currently queued for it.
		private ScheduleTimerTask origin;
		/**
		 * Set only on the first task of a chain. It is updated each time a copy is queued and read
		 * by cancel().
		 */
		private ScheduleTimerTask latest;

		public ScheduleTimerTask(Schedule schedule, Date startDate, Date endDate, boolean computeNextTime) {
			this.schedule = schedule;
			this.startDate = startDate;
			this.endDate = endDate;
			this.computeNextTime = computeNextTime;
		}

		// 停用处理逻辑
		public void setShouldContinue(boolean shouldContinue) {
			this.shouldContinue = shouldContinue;
		}

		/**
		 * A weekly placeholder cancels the first task of each chain, and this override carries the
		 * cancel on to the copy queued last. Copies have no latest, so they only cancel
		 * themselves.
		 */
		@Override
		public boolean cancel() {
			// Cancelling the first task of a chain also cancels the copy queued for it.
			ScheduleTimerTask queued = latest;
			if (queued != null) {
				queued.cancel();
			}
			return super.cancel();
		}

		@Override
		public void run() {

			// A task disabled by refresh() does nothing.
			if (!shouldContinue) {
				return;
			}

			logInfo("********************************************************************************");

			// 先注册下次执行
			Date nextTime = null;
			// A null start date makes the recomputation use the period from now, not the first-run
			// rules. The next time is computed before running, so it can be logged.
			if (computeNextTime && shouldContinue) {
				Date now = new Date();
				// The lock is held because checkNextTime may read or cancel this schedule's map
				// entry.
				synchronized (scheduleTaskMap) {
					nextTime = checkNextTime(schedule, now, null, endDate);
				}
			}

			// 立即执行本次的调度
			scheduleTransform(schedule, nextTime);

			// 启动下一次的时间
			if (nextTime == null) {
				// A run-once task always takes this branch, because it never computes a next time.
				logInfo(Messages.getMessage("error.nextTime.empty", new Object[] { schedule.getName() }));
			} else {
				logInfo(Messages.getMessage("scheduleEngine.nextTime", new Object[] { schedule.getName() }) + DateUtil.getDate(nextTime, "yyyy-MM-dd HH:mm:ss"));

				synchronized (scheduleTaskMap) {
					// shouldContinue is checked again under the lock, because refresh() may have
					// disabled the task while the transforms were being scheduled. The timer is
					// null after a stop or a refresh.
					if (shouldContinue && timer != null) {
						// A new task is needed for each firing, because a TimerTask that has already
						// run cannot be scheduled again.
						ScheduleTimerTask newTask = new ScheduleTimerTask(schedule, startDate, endDate, computeNextTime);
						// All copies point to the first task, which records the latest one. If A
						// fires and queues B, then A.latest is B; when B fires and queues C,
						// C.origin is A and A.latest becomes C.
						newTask.origin = (origin != null) ? origin : this;
						newTask.origin.latest = newTask;

						TimerTask oldTimerTask = scheduleTaskMap.get(schedule);
						// Same rule as in processExecuteRepeated: an entry carrying the weekly
						// placeholder mark is not replaced.
						if (oldTimerTask == null || oldTimerTask.scheduledExecutionTime() != Long.MIN_VALUE) {
							// 如果不可能是被周重复创建出来，或者以前就有了，则可以放入
							scheduleTaskMap.put(schedule, newTask);
						}

						try {
							// The catch covers a timer cancelled in the meantime.
							timer.schedule(newTask, nextTime);
						} catch (IllegalStateException e) {
							// 定时器可能已被取消，忽略
						}
					}
				}
			}
		}
	}
}
