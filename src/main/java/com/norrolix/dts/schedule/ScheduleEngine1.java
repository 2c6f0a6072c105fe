/*
 * Runs timed transform jobs. It loads transforms and schedules from TransformService and groups
 * the transforms by schedule through the supplied TransformScheduleMapping list. A daemon thread
 * then arms a java.util.Timer task for each schedule at its next computed run time. When a task
 * fires, each mapped transform still in the loaded set goes to the listeners on its own worker
 * thread, and a new task is armed for the following run. The maps, timer and start/stop/pause
 * flags are shared by caller threads, the engine thread and the timer thread; stopMonitor guards
 * the maps, and the engine thread waits on it until refresh() or stop() wakes it.
 */
package com.norrolix.dts.schedule;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.model.Transform;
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
 * 调度引擎一般步骤
 * 1、在Scheduled Engine启动时，加载所有计划需要的转换任务
 * 2、在Schedule Engine启动或停止时，通知所有ScheduleListener，以便改变UI等状态
 * 3、在Schedule Engine启动后，依次处理每个计划，添加计划定时任务，
 *    计划定时任务在需要执行时，通知所有ScheduleListener
 */
public class ScheduleEngine1 implements Runnable
{
	/**
	 * Logger
	 */
	private static Log log = LogFactory.getLog(ScheduleEngine1.class);

	/**
	 * Schedule Engine Listener List，用来获取当前ScheduleEngine的状态变化信息，如果不同的UI需要，可以设置多个Listener
	 */
	private List<ScheduleListener> scheduleListeners = new ArrayList<ScheduleListener>();

	/**
	 * 当前所有被调度的转换任务
	 */
	private Set<Transform> allTransforms = new HashSet<Transform>();

	/**
	 * 当前每个计划时间需要被调度的转换任务，并处于启用状态
	 */
	private Map<Schedule, Set<Transform>> scheduleTransformMap = new HashMap<Schedule, Set<Transform>>();

	/**
	 * 当前计划对应的调度定时任务列表
	 */
	private Map<Schedule, TimerTask> scheduleTaskMap = new HashMap<Schedule, TimerTask>();

	/**
	 * 暂停监视器
	 */
	private Object pauseMonitor = new Object();

	/**
	 * 停止监视器
	 */
	private Object stopMonitor = new Object();
	/**
	 * Schedule Engine定时器
	 */
	private Timer timer;
	/**
	 * Schedule Engine是否已启动
	 */
	private boolean start = false;

	/**
	 * Schedule Engine是否已停止
	 */
	private boolean stop = false;

	/**
	 * Schedule Engine是否已暂停
	 */
	private boolean pause = false;

	/**
	 * 转换任务的持久化服务
	 */
	private TransformService transformService;

	/**
	 * 转换计划的映射（转换ID<->计划ID）
	 */
	private List<TransformScheduleMapping> transformScheduleMappings;

	/**
	 * Optional sink for the engine's own run log. While it is null, logInfo and logError write
	 * only to the class logger and logSepartor writes nothing. Each of the three log methods
	 * passes its own level number with the message.
	 */
	private ScheduleLogManager scheduleLogManager = null;

	/**
	 * ScheduleEngine Initialize<br>
	 */
	public ScheduleEngine1()
	{
		// The service is fetched once here, reinitialized by start() and refresh(), and destroyed
		// by stop().
		this.transformService = TransformService.getInstance();
	}

	/**
	 * 添加ScheduleListener<br>
	 */
	public void addScheduleListener(ScheduleListener listener)
	{
		// The list keeps duplicates, so a listener added twice is notified twice for every event.
		this.scheduleListeners.add(listener);
	}

	/**
	 * 删除Listener<br>
	 */
	public void removeScheduleListener(ScheduleListener listener)
	{
		// List.remove drops only the first matching occurrence.
		this.scheduleListeners.remove(listener);
	}

	/**
	 * 获取当前计划对应的调度定时任务列表
	 */
	public Map<Schedule, TimerTask> getScheduleTaskMap()
	{
		// Returns the engine's own map, so callers see entries as the engine thread and timer
		// tasks replace them; start() and refresh() clear it.
		return scheduleTaskMap;
	}

	/**
	 * 获取转换计划的映射（转换ID<->计划ID）
	 */
	public List<TransformScheduleMapping> getTransformScheduleMappings()
	{
		return transformScheduleMappings;
	}

	/**
	 * 设置转换计划的映射（转换ID<->计划ID）
	 */
	public void setTransformScheduleMappings(List<TransformScheduleMapping> transformScheduleMappings)
	{
		// Must be set before start() or refresh(), because loadTranforms reads its size without a
		// null check.
		this.transformScheduleMappings = transformScheduleMappings;
	}

	/**
	 * 日志信息
	 * 
	 * @param message 信息内容
	 */
	private void logInfo(String message)
	{
		log.info(message);
		if (scheduleLogManager != null)
		{
			scheduleLogManager.addLog(message, 1);
		}
	}

	/**
	 * 错误信息
	 * 
	 * @param message 错误内容
	 * @param t 返回的错误
	 */
	private void logError(String message, Throwable t)
	{
		log.error(message, t);
		if (scheduleLogManager != null)
		{
			scheduleLogManager.addLog(message, 3);
		}
	}

	/**
	 * 日志分隔符，加在每次要执行转换任务之前，以便查看日志时，可以明显区分出来哪些任务是由哪次调度引起的
	 * 
	 * @param message 分隔符内容
	 */
	private void logSepartor(String message)
	{
		if (scheduleLogManager != null)
		{
			scheduleLogManager.addLog(message, 4);
		}
	}

	/**
	 * 加载当前计划需要的所有转换任务，在启动和刷新Schedule Engine时调用
	 */
	private void loadTranforms()
	{
		// The loaded transforms become allTransforms, which scheduleTransform checks before
		// dispatching; this set is filled even when the method returns early below.
		List<Transform> tranformList = this.transformService.getTransforms(true);
		this.allTransforms.clear();
		this.allTransforms.addAll(tranformList);

		List<Schedule> schedules = this.transformService.getSchedules(true);
		// With no schedules or no mappings, the method returns with scheduleTransformMap empty, so
		// the engine thread arms nothing.
		if (schedules == null || schedules.size() == 0)
		{
			logInfo(Messages.getMessage("dts.scheduleengine.transformScheduleMappings.schedule.isEmpty"));
			return;
		}

		if (this.transformScheduleMappings.size() == 0)
		{
			logInfo(Messages.getMessage("dts.scheduleengine.transformScheduleMappings.isEmpty"));
			return;
		}

		// Each mapping links one transform to one schedule. The schedule is found by comparing its
		// String id with the numeric id as text, so scheduleId 12 matches id "12". A mapping whose
		// schedule is not loaded is skipped. Several mappings to one schedule add to the same set,
		// which drops repeats.
		for (TransformScheduleMapping mapping : this.transformScheduleMappings)
		{
			Schedule schedule = null;
			long scheduleId = mapping.getScheduleId();
			for (Schedule s : schedules)
			{
				if (s.getId().equals(String.valueOf(scheduleId)))
				{
					schedule = s;
					break;
				}
			}

			if (schedule != null)
			{
				Set<Transform> set = this.scheduleTransformMap.get(schedule);
				if (set == null)
				{
					set = new HashSet<Transform>();
					this.scheduleTransformMap.put(schedule, set);
				}

				// Every loaded transform whose id equals the mapping's transform id is added. A
				// mapping whose transform is not loaded still leaves an empty set for its
				// schedule, and scheduleTransform logs that case when it fires.
				for (Transform transform : tranformList)
				{
					if (transform.getId() == mapping.getTransformId())
					{
						set.add(transform);
					}
				}
			}
		}

	}

	/**
	 * 刷新Schedule Engine，重新加载映射关系和转换任务
	 */
	public void refresh()
	{
		// Does nothing unless start() has run and stop() has not.
		if (!isStarted())
			return;

		// Holding stopMonitor keeps firing tasks away from the maps while they are cleared; the
		// engine thread releases this monitor only while it waits.
		synchronized (stopMonitor)
		{
			for (Map.Entry<Schedule, TimerTask> entry : this.scheduleTaskMap.entrySet())
			{
				TimerTask task = entry.getValue();
				// Plain tasks are flagged rather than cancelled, so a task already running skips
				// rescheduling itself. A weekly summary entry is cancelled, and its cancel cancels
				// each of its child tasks.
				if (task instanceof ScheduleTimerTask)
				{
					ScheduleTimerTask timerTask = (ScheduleTimerTask) task;
					timerTask.setShouldContinue(false);
				}
				else if (task != null)
				{
					// 按周计划的汇总任务，取消其下所有定时任务
					task.cancel();
				}
			}

			this.scheduleTransformMap.clear();
			this.scheduleTaskMap.clear();
			this.transformService.init();
			loadTranforms();

			// Cancelling the timer drops every pending task at once; the null makes the engine
			// thread build a new timer on its next pass.
			if (this.timer != null)
			{
				this.timer.cancel();
				this.timer = null;
			}

			// Wakes the engine thread, which re-arms every schedule because scheduleTaskMap is now
			// empty.
			stopMonitor.notify();
		}
	}

	/**
	 * Schedule Engine是否已开始启动
	 */
	public boolean isStarted()
	{
		return this.start;
	}

	/**
	 * 启动Schedule Engine
	 * 
	 * @throws ScheduleException
	 */
	public void start()
	{
		// A second start() without stop() in between throws.
		if (this.start)
		{
			throw new ScheduleException("Schedule engine is already started!");
		}
		logInfo(Messages.getMessage("scheduleEngine.start"));
		// The maps are cleared and the service is reinitialized before loading, so a restart after
		// stop() begins from freshly loaded data.
		this.scheduleTransformMap.clear();
		this.scheduleTaskMap.clear();
		this.transformService.init();
		loadTranforms();

		// The flags are set before the engine thread starts so that its loop sees stop as false.
		this.start = true;
		this.stop = false;
		this.pause = false;

		Thread thread = new Thread(this, "DTS ScheduleEngine");
		// As a daemon, the engine thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();

		for (ScheduleListener listener : scheduleListeners)
		{
			listener.scheduleStarted();
		}
	}

	/**
	 * 暂停Schedule Engine
	 */
	public void pause()
	{
		// Only sets the flag. It takes effect when the next timer task reaches scheduleTransform
		// and waits there. A java.util.Timer runs its tasks on one thread, so tasks that fall due
		// meanwhile are held back behind the waiting one.
		this.pause = true;
	}

	/**
	 * <p>
	 * 改变ScheduleListener的状态 
	 * <p>
	 */
	public void changeState(boolean enable)
	{
		for (ScheduleListener listener : scheduleListeners)
		{
			listener.changeState(enable);
		}
	}

	/**
	 * 恢复暂停的Schedule Engine
	 */
	public void resume()
	{
		// Calling resume() when not paused is a no-op.
		if (!pause)
			return;

		// The flag is cleared before notify so that the wait loop in scheduleTransform exits
		// instead of waiting again.
		this.pause = false;
		synchronized (pauseMonitor)
		{
			pauseMonitor.notify();
		}
	}

	/**
	 * 停止Schedule Engine的执行
	 */
	public void stop()
	{
		// stop() does not check whether the engine was started, so it can be called on an idle
		// engine.
		logInfo(Messages.getMessage("scheduleEngine.stop"));
		this.start = false;
		this.stop = true;
		this.pause = false;

		// Wakes a task paused in scheduleTransform, which then sees stop and returns without
		// dispatching.
		synchronized (pauseMonitor)
		{
			pauseMonitor.notify();
		}
		// Wakes the engine thread; its loop sees stop and the thread ends.
		synchronized (stopMonitor)
		{
			stopMonitor.notify();
		}

		// Cancelling the timer discards every pending task.
		if (this.timer != null)
		{
			this.timer.cancel();
			this.timer = null;
		}

		transformService.destroy();

		for (ScheduleListener listener : scheduleListeners)
		{
			listener.scheduleStopped();
		}
	}

	/**
	 * 调用启动时，立即计算所有计划的下次执行时间，或设定对应计划的定时任务TimerTask<br>
	 * 此方法不能加synchronized关键字，否则会导致后续的scheduleTransform收不到事件
	 */
	public void run()
	{
		// The loop holds stopMonitor for each pass and gives it up only inside wait(), so
		// refresh(), stop() and firing tasks get the monitor while the thread is idle.
		synchronized (stopMonitor)
		{
			while (!stop && !stop)
			{
				// Created lazily, so a timer nulled by refresh() is replaced on the next pass.
				if (timer == null)
					timer = new Timer("DTS ScheduleEngine Timer", true);

				Date now = new Date();
				Set<Schedule> scheduleSet = this.scheduleTransformMap.keySet();
				// A schedule that already has an entry in scheduleTaskMap is skipped, so a pass
				// only arms schedules without a task; after refresh() the map is empty and all
				// schedules are armed again. Type 1 runs once and any other type repeats.
				for (Schedule schedule : scheduleSet)
				{
					// 1：只执行一次
					if (schedule.getType() == 1)
					{
						if (this.scheduleTaskMap.containsKey(schedule))
							continue;
						processExecuteOnce(schedule, now);
					}
					else
					{
						if (this.scheduleTaskMap.containsKey(schedule))
							continue;
						processExecuteRepeated(schedule, now);
					}
				}

				try
				{
					// Woken by refresh() or stop(). An interrupt is printed and the loop makes
					// another pass.
					stopMonitor.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 处理执行一次的计划任务
	 * 
	 * @param schedule 执行计划
	 * @param now 当前时间
	 */
	private void processExecuteOnce(Schedule schedule, Date now)
	{
		// With no start or end date passed, checkNextTime applies no end-date cut-off. The result
		// is the configured start moment, or null when that moment has passed.
		Date startTime = checkNextTime(schedule, now, null, null);
		if (startTime != null)
		{
			// Created with computeNextTime false, so the task does not reschedule after firing.
			// Its map entry stays, so later passes skip this schedule instead of arming it again.
			ScheduleTimerTask scheduleTimerTask = new ScheduleTimerTask(schedule, null, null, false);
			timer.schedule(scheduleTimerTask, startTime);
			scheduleTaskMap.put(schedule, scheduleTimerTask);
		}
	}

	public ScheduleLogManager getScheduleLogManager()
	{
		return scheduleLogManager;
	}

	public void setScheduleLogManager(ScheduleLogManager scheduleLogManager)
	{
		this.scheduleLogManager = scheduleLogManager;
	}

	/**
	 * 处理重复执行（指定时间段或天数重复执行）的计划任务，此方法是添加计划任务的缺省方法（每次在getScheduleTaskMap中添加）
	 * 
	 * @param schedule 执行计划
	 * @param now 当前时间
	 * @return 计划任务的定时任务
	 */
	private TimerTask processExecuteRepeated(Schedule schedule, Date now)
	{
		// Null when a date cannot be parsed or the end date is already before today. The schedule
		// is then left unarmed and is retried on the next pass.
		Date[] duringDates = checkDuringDates(schedule, now);
		if (duringDates == null)
			return null;
		Date startDate = duringDates[0];
		Date endDate = duringDates[1];

		// An end date earlier than the start date is logged as an error, and the schedule is not
		// armed.
		if (endDate != null && DateUtil.isAfter(startDate, endDate))
		{
			logError(Messages.getMessage("error.startTime.lessThan.endTime", new Object[] { schedule.getName() }), null);
			return null;
		}

		// 3：按周执行，拆分为每个选中星期几的按天计划
		if (schedule.getType() == 3)
		{
			// freqenceSubInterval is a weekday bitmask. Bit i stands for the day whose
			// Calendar.DAY_OF_WEEK is i + 1, so bit 0 is Sunday and bit 6 is Saturday.
			long startDateTime = startDate.getTime();
			int weekInterval = schedule.getFreqenceInterval();
			int weeks = schedule.getFreqenceSubInterval();

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startDate);
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			// DAY_OF_WEEK uses fixed constants (Sunday is 1) whatever the first day of the week
			// is, so startWeekIndex runs from 0 to 6.
			int startWeekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			int weekIndex = 0;
			List<Date> startDateList = new ArrayList<Date>();
			while (true)
			{
				if (weeks == 0)
					break;
				// For each set bit, the first matching day on or after the start date is found.
				// Example: start on a Wednesday (index 3) with bit 1 (Monday) set: 1 < 3, so the
				// offset is 1 + 7 - 3 = 5 days, the following Monday. Bit 3 gives offset 0, the
				// start date itself.
				if ((weeks & 0x01) == 1)
				{
					if (weekIndex < startWeekIndex)
						startDateList.add(new Date(startDateTime + (long) 1000 * 24 * 3600 * (weekIndex + 7 - startWeekIndex)));
					else
						startDateList.add(new Date(startDateTime + (long) 1000 * 24 * 3600 * (weekIndex - startWeekIndex)));
				}
				// Shifting right until weeks is zero visits each bit once; the loop ends after the
				// highest set bit.
				weeks >>= 1;
				weekIndex++;
			}

			// The summary task is never given to the timer. Its run does nothing and its cancel
			// cancels every child task armed below. Its scheduledExecutionTime returns
			// Long.MIN_VALUE as a marker, which other code checks before replacing the map entry.
			List<TimerTask> timerTasks = new ArrayList<TimerTask>();
			TimerTask tempTimerTask = new TimerTask()
			{
				public void run()
				{
				}

				public boolean cancel()
				{
					for (TimerTask timerTask : timerTasks)
						timerTask.cancel();
					return true;
				}

				public long scheduledExecutionTime()
				{
					return Long.MIN_VALUE;
				}
			};
			// Stored before the children are armed, so a child whose map lookup finds this entry
			// leaves it in place.
			scheduleTaskMap.put(schedule, tempTimerTask);
			for (Date tempStartDate : startDateList)
			{
				// Each selected weekday becomes a day-interval copy that repeats every
				// weekInterval * 7 days from that weekday's date. For example, every 2 weeks on
				// Monday becomes every 14 days from the first Monday.
				Schedule newSchedule = (Schedule) schedule.clone();
				newSchedule.setType(2);
				newSchedule.setFreqenceInterval(weekInterval * 7);
				newSchedule.setDuringStartDate(DateUtil.getDate(tempStartDate, "yyyy-MM-dd"));

				// The recursive call takes the type 2 path, since the copy is no longer type 3.
				TimerTask timerTask = processExecuteRepeated(newSchedule, now);
				if (timerTask != null)
					timerTasks.add(timerTask);
			}

			// With no child armed, the summary is removed so the next engine pass can try this
			// schedule again.
			if (timerTasks.size() > 0)
			{
				return tempTimerTask;
			}
			else
			{
				scheduleTaskMap.remove(schedule);
				return null;
			}
		}

		// Repeating tasks are created with computeNextTime true, so each firing arms the next one.
		Date nextTime = checkNextTime(schedule, now, startDate, endDate);
		if (nextTime != null)
		{
			TimerTask timerTask = new ScheduleTimerTask(schedule, startDate, endDate, true);
			timer.schedule(timerTask, nextTime);

			TimerTask oldTimerTask = scheduleTaskMap.get(schedule);
			// A weekly summary entry, marked by Long.MIN_VALUE, is not overwritten by its child
			// task.
			if (oldTimerTask == null || oldTimerTask.scheduledExecutionTime() != Long.MIN_VALUE)
			{
				scheduleTaskMap.put(schedule, timerTask);
			}
			return timerTask;
		}
		return null;
	}

	/**
	 * 检查执行时间是否可以再次执行
	 * 
	 * @param schedule 执行计划
	 * @param now 当前时间
	 * @param startDate 计划开始时间
	 * @param endDate 计划结束时间
	 * @return 下次执行时间
	 */
	private Date checkNextTime(Schedule schedule, Date now, Date startDate, Date endDate)
	{
		// endDate is a midnight value, and adding one day lets runs happen anywhere on the end
		// day. Example: an end date of day D gives a cut-off of D+1 at 00:00, and a next time at
		// that moment or later is rejected.
		Date nextTime = computeNextTime(schedule, now, startDate, endDate);
		if (endDate != null)
		{
			long endTime = endDate.getTime() + 24 * 3600 * 1000;
			if (nextTime == null || DateUtil.isNotBefore(nextTime, new Date(endTime)))
			{
				// Past the end, the schedule's current map entry is cancelled; for a weekly
				// summary, this cancels all its children.
				TimerTask timerTask = scheduleTaskMap.get(schedule);
				if (timerTask != null)
					timerTask.cancel();

				logInfo(Messages.getMessage("dts.scheduleengine.transformScheduleMappings.checkNextTime.notbeforeEndDate", new Object[] { schedule.getName() }));
				return null;
			}
		}
		// When no end date applies, a null result is still logged, using the same message as the
		// end-date case.
		if (nextTime == null)
			logInfo(Messages.getMessage("dts.scheduleengine.transformScheduleMappings.checkNextTime.notbeforeEndDate", new Object[] { schedule.getName() }));
		else
			logInfo(Messages.getMessage("dts.scheduleengine.transformScheduleMappings.checkNextTime", new Object[] { schedule.getName(),
					DateUtil.getDateTime(nextTime) }));
		return nextTime;
	}

	/**
	 * 计算计划的下一次执行时间
	 * 
	 * @param schedule 执行计划
	 * @param now 当前时间
	 * @param startDate 计划开始时间
	 * @param endDate 计划结束时间
	 * @return 下次执行时间
	 */
	private Date computeNextTime(Schedule schedule, Date now, Date startDate, Date endDate)
	{
		// 1：只执行一次
		if (schedule.getType() == 1)
		{
			// An empty start time means run now. Otherwise the configured date and time are joined
			// and parsed, and a failed parse logs an error and gives null.
			Date startTime = null;
			String startDateText = schedule.getDuringStartDate();

			String startTimeText = schedule.getStartTime();
			if (StringUtil.isEmpty(startTimeText))
			{
				startTime = now;
			}
			else
			{
				startTime = DateUtil.parse(startDateText + " " + startTimeText, "yyyy-MM-dd HH:mm:ss");
				if (startTime == null)
				{
					logError(Messages.getMessage("error.exeTime.format", new Object[] { schedule.getName() }), null);
					return null;
				}
			}

			// A moment already past gives null, so a once-only schedule set in the past is never
			// armed.
			if (DateUtil.isNotBefore(startTime, now))
				return startTime;
			else
				return null;
		}
		// 2：按天执行
		else if (schedule.getType() == 2)
		{
			// Daily schedules need a start time. dayInterval is the day step, and a non-zero
			// timeInterval repeats the run every that many minutes within the day, up to the end
			// time.
			String startTimeText = schedule.getStartTime();
			if (StringUtil.isEmpty(startTimeText))
			{
				logError(Messages.getMessage("error.time.format", new Object[] { schedule.getName() }), null);
				return null;
			}
			int dayInterval = schedule.getFreqenceInterval();
			int timeInterval = schedule.getFreqenceMinuteInterval();
			// With a start date (first arming), the run goes on the start day or a later cycle
			// day. startTime is a time-of-day offset that is added to a midnight value.
			if (startDate != null)
			{
				long startDateZeroTime = DateUtil.parse(startDate, "yyyy-MM-dd").getTime();
				long todayZeroTime = DateUtil.parse(now, "yyyy-MM-dd").getTime();
				long startTime = DateUtil.getTime(startTimeText, "HH:mm:ss");

				// A start day after today runs on that day at the start time.
				if (startDateZeroTime > todayZeroTime)
				{
					return new Date(startDateZeroTime + startTime);
				}
				else if (startDateZeroTime == todayZeroTime)
				{
					// On the start day, a start time not yet reached runs today. Otherwise the run
					// moves one cycle on, unless minute repeats are on and the end time has not
					// passed, in which case it fires now.
					if (startDateZeroTime + startTime >= now.getTime())
					{
						return new Date(startDateZeroTime + startTime);
					}
					else
					{
						if (timeInterval == 0)
							return new Date(startDateZeroTime + startTime + (long) dayInterval * 24 * 3600 * 1000);
						else
						{
							long endTime = DateUtil.getTime(schedule.getEndTime(), "HH:mm:ss");
							if (now.getTime() <= startDateZeroTime + endTime)
							{
								return now;
							}
							else
								return new Date(startDateZeroTime + startTime + (long) dayInterval * 24 * 3600 * 1000);
						}
					}
				}
				else
				{
					// When the start day is past, today is a cycle day if its distance from the
					// start day is a whole number of intervals. dayInterval must be non-zero here,
					// or the remainder throws ArithmeticException.
					if ((todayZeroTime - startDateZeroTime) % ((long) dayInterval * 24 * 3600 * 1000) == 0)
					{
						if (todayZeroTime + startTime >= now.getTime())
						{
							return new Date(todayZeroTime + startTime);
						}
						else
						{
							if (timeInterval == 0)
								return new Date(todayZeroTime + startTime + (long) dayInterval * 24 * 3600 * 1000);
							else
							{
								long endTime = DateUtil.getTime(schedule.getEndTime(), "HH:mm:ss");
								if (now.getTime() <= todayZeroTime + endTime)
									return now;
								else
									return new Date(todayZeroTime + startTime + (long) dayInterval * 24 * 3600 * 1000);
							}
						}
					}
					else
					{
						// Off-cycle days jump to the next cycle day. Example: with a 3-day
						// interval and today 4 days after the start, 4 / 3 + 1 = 2, so the run is
						// 6 days after the start, at the start time.
						int count = (int) ((todayZeroTime - startDateZeroTime) / ((long) dayInterval * 24 * 3600 * 1000)) + 1;
						return new Date(startDateZeroTime + startTime + count * dayInterval * (long) 24 * 3600 * 1000);
					}
				}
			}
			else
			{
				// Without a start date (rescheduling after a run), the next time is counted from
				// now: dayInterval days, or timeInterval minutes when minute repeats are on.
				long period = 0;
				if (timeInterval == 0)
					period = dayInterval * (long) 24 * 3600 * 1000;
				else
					period = timeInterval * (long) 60 * 1000;

				long nextTime = now.getTime() + period;

				// A minute step that reaches today's end time jumps to the start time dayInterval
				// days later. Example: with a 30-minute step, an 18:00 end and now 17:45, 18:15 is
				// not before 18:00, so the next run is the start time dayInterval days on.
				if (timeInterval > 0)
				{
					Date currentDay = DateUtil.parse(now, "yyyy-MM-dd");
					String str = DateUtil.getDate(currentDay, "yyyy-MM-dd") + " " + schedule.getEndTime();
					long endTime = DateUtil.parse(str, "yyyy-MM-dd HH:mm:ss").getTime();
					if (DateUtil.isNotBefore(nextTime, endTime))
					{
						long nextDayNow = now.getTime() + (long) 24 * 3600 * 1000 * dayInterval;
						long nextDayZero = DateUtil.parse(new Date(nextDayNow), "yyyy-MM-dd").getTime();
						nextTime = nextDayZero + DateUtil.getTime(schedule.getStartTime(), "HH:mm:ss");
					}
				}
				// Same cut-off as in checkNextTime, at midnight after the end day; a schedule past
				// it has its map entry cancelled.
				if (endDate != null)
				{
					long endTime = endDate.getTime() + 24 * 3600 * 1000;
					if (DateUtil.isNotBefore(nextTime, endTime))
					{
						TimerTask timerTask = scheduleTaskMap.get(schedule);
						if (timerTask != null)
							timerTask.cancel();
						return null;
					}
				}
				return new Date(nextTime);
			}
		}
		// 4及以上：按月执行（5~9为每月第一、二、三、四、最后一周的某天）
		else if (schedule.getType() >= 4)
		{
			// freqenceSubInterval is read twice. For type 4 it is the day of the month. For types
			// 5 to 9 it is a weekday index compared with DAY_OF_WEEK - 1, so 0 is Sunday.
			String startTimeText = schedule.getStartTime();
			if (StringUtil.isEmpty(startTimeText))
			{
				logError(Messages.getMessage("error.time.format", new Object[] { schedule.getName() }), null);
				return null;
			}
			int monthInterval = schedule.getFreqenceInterval();
			int dayIndex = schedule.getFreqenceSubInterval();
			int weekIndex = schedule.getFreqenceSubInterval();
			int timeInterval = schedule.getFreqenceMinuteInterval();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(now);

			int currentYear = calendar.get(Calendar.YEAR);
			int currentMonth = calendar.get(Calendar.MONTH) + 1;
			int today = calendar.get(Calendar.DAY_OF_MONTH);
			long todayZeroTime = DateUtil.parse(now, "yyyy-MM-dd").getTime();

			long startTime = DateUtil.getTime(startTimeText, "HH:mm:ss");
			// With a start date, a start earlier than today first moves into the current month if
			// that is a cycle month, otherwise into the next cycle month, keeping the start day.
			if (startDate != null)
			{
				long startDateTime = startDate.getTime();
				long startDateZeroTime = startDateTime;

				calendar.clear();
				calendar.setTime(startDate);
				int startYear = calendar.get(Calendar.YEAR);
				int startMonth = calendar.get(Calendar.MONTH) + 1;
				int startDay = calendar.get(Calendar.DAY_OF_MONTH);
				if (startDateZeroTime < todayZeroTime)
				{
					// Example: start month 3, current month 8 of the same year, interval 2:
					// monthCount is 5 and 5 % 2 = 1, so the month becomes 8 + 2 - 1 = 9. A month
					// of 13 rolls over to month 1 of the next year.
					int yearCount = currentYear - startYear;
					int monthCount = yearCount * 12 + currentMonth - startMonth;

					if (monthCount % monthInterval == 0)
					{
						startYear = currentYear;
						startMonth = currentMonth;
					}
					else
					{
						startYear = currentYear;
						startMonth = currentMonth + monthInterval - (monthCount % monthInterval);
						if (startMonth > 12)
						{
							startYear += startMonth / 12;
							startMonth = startMonth % 12;
						}
					}
					calendar.clear();
					calendar.set(startYear, startMonth - 1, startDay);
					startDateTime = calendar.getTimeInMillis();
					startDateZeroTime = startDateTime;
				}

				// result starts as the time-of-day offset. The steps below add a midnight value
				// only when a run date in this month is chosen, so result == startTime afterwards
				// means the run moves to the next cycle month.
				long result = startTime;

				calendar.clear();
				calendar.set(startYear, startMonth - 1, startDay);
				int maxDay = calendar.getActualMaximum(Calendar.DATE);
				// Types 5 to 8 search days 1-7, 8-14, 15-21 and 22-28, and type 9 the month's last
				// seven days. Every weekday occurs exactly once in any seven consecutive days, so
				// the loop always finds it.
				if (schedule.getType() >= 5)
				{
					int start = 0;
					int end = 0;
					switch (schedule.getType())
					{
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

					for (int i = start; i <= end; i++)
					{
						calendar.set(Calendar.DAY_OF_MONTH, i);
						if (calendar.get(Calendar.DAY_OF_WEEK) == weekIndex + 1)
						{
							dayIndex = i;
							break;
						}
					}
				}

				// A day beyond the month's end is clamped; for example, day 31 in a 30-day month
				// becomes 30.
				if (dayIndex > maxDay)
				{
					dayIndex = maxDay;
				}
				// A run day still ahead in the month is reached by adding the day difference to
				// the start midnight.
				if (startDay < dayIndex)
				{
					result += startDateTime + (dayIndex - startDay) * (long) 24 * 3600 * 1000;
					startDay = dayIndex;
				}
				else if (startDay == dayIndex)
				{
					// When the start day equals the run day, the run is kept if the start is
					// another day, or if the start is today and the start time is still ahead. A
					// start day after the run day adds nothing and falls through to the next cycle
					// month.
					if (startDateZeroTime == todayZeroTime)
					{
						if (startDateZeroTime + startTime >= now.getTime())
							result += startDateZeroTime;
					}
					else
					{
						startDay = dayIndex;
						result += startDateTime + (dayIndex - startDay) * (long) 24 * 3600 * 1000;
					}
				}
				if (result == startTime)
				{
					// The next cycle month is counted from its first day: midnight on day 1, plus
					// dayIndex - 1 days, plus the start time. For types 5 to 9 dayIndex is matched
					// to the weekday again, and it is clamped to the month's length.
					startMonth += monthInterval;
					if (startMonth > 12)
					{
						startYear += startMonth / 12;
						startMonth = startMonth % 12;
					}

					calendar.clear();
					calendar.set(startYear, startMonth - 1, 1);
					maxDay = calendar.getActualMaximum(Calendar.DATE);
					if (schedule.getType() >= 5)
					{
						// The weekday is matched again in the new month, in the same week-of-month window.
						int start = schedule.getType() == 9 ? maxDay - 6 : (schedule.getType() - 5) * 7 + 1;
						for (int i = start; i <= start + 6; i++)
						{
							calendar.set(Calendar.DAY_OF_MONTH, i);
							if (calendar.get(Calendar.DAY_OF_WEEK) == weekIndex + 1)
							{
								dayIndex = i;
								break;
							}
						}
						// Resets the calendar to day 1, since the result below counts days from
						// the first of the month.
						calendar.set(Calendar.DAY_OF_MONTH, 1);
					}
					if (dayIndex > maxDay)
						dayIndex = maxDay;
					result += calendar.getTimeInMillis() + (dayIndex - 1) * (long) 24 * 3600 * 1000;
				}
				return new Date(result);
			}
			else
			{
				// Without a start date (rescheduling after a run), the run lands monthInterval
				// months on: on today's day number, or for types 5 to 9 on the matching weekday in
				// the window. period spans the two midnights, so the result is now plus that
				// distance.
				long period = 0;
				if (timeInterval == 0)
				{
					int nextYear = currentYear;
					int nextMonth = currentMonth + monthInterval;
					int nextDay = today;
					if (nextMonth > 12)
					{
						nextYear += nextMonth / 12;
						nextMonth = nextMonth % 12;
					}
					calendar.clear();
					calendar.set(nextYear, nextMonth - 1, 1);
					int maxDay = calendar.getActualMaximum(Calendar.DATE);
					if (schedule.getType() >= 5)
					{
						int start = 0;
						int end = 0;
						switch (schedule.getType())
						{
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

						for (int i = start; i <= end; i++)
						{
							calendar.set(Calendar.DAY_OF_MONTH, i);
							if (calendar.get(Calendar.DAY_OF_WEEK) == weekIndex + 1)
							{
								nextDay = i;
								break;
							}
						}
					}
					if (nextDay > maxDay)
						nextDay = maxDay;
					calendar.clear();
					calendar.set(nextYear, nextMonth - 1, nextDay);
					period = calendar.getTimeInMillis() - todayZeroTime;
				}
				else
					period = timeInterval * (long) 60 * 1000;

				long nextTime = now.getTime() + period;

				// A minute step that reaches today's end time moves to the next cycle month's run
				// day at the start time, found the same way as above.
				if (timeInterval > 0)
				{
					Date currentDay = DateUtil.parse(now, "yyyy-MM-dd");
					String str = DateUtil.getDate(currentDay, "yyyy-MM-dd") + " " + schedule.getEndTime();
					long endTime = DateUtil.parse(str, "yyyy-MM-dd HH:mm:ss").getTime();
					if (DateUtil.isNotBefore(nextTime, endTime))
					{
						int nextYear = currentYear;
						int nextMonth = currentMonth + monthInterval;
						int nextDay = today;
						if (nextMonth > 12)
						{
							nextYear += nextMonth / 12;
							nextMonth = nextMonth % 12;
						}
						calendar.clear();
						calendar.set(nextYear, nextMonth - 1, 1);
						int maxDay = calendar.getActualMaximum(Calendar.DATE);
						if (schedule.getType() >= 5)
						{
							int start = 0;
							int end = 0;
							switch (schedule.getType())
							{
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

							for (int i = start; i <= end; i++)
							{
								calendar.set(Calendar.DAY_OF_MONTH, i);
								if (calendar.get(Calendar.DAY_OF_WEEK) == weekIndex + 1)
								{
									nextDay = i;
									break;
								}
							}
						}
						if (nextDay > maxDay)
							nextDay = maxDay;
						calendar.clear();
						calendar.set(nextYear, nextMonth - 1, nextDay);
						nextTime = calendar.getTimeInMillis() + startTime;
					}
				}
				// Same end-day cut-off; a schedule past it has its map entry cancelled and gets no
				// run time.
				if (endDate != null)
				{
					long endTime = endDate.getTime() + 24 * 3600 * 1000;
					if (DateUtil.isNotBefore(nextTime, endTime))
					{
						TimerTask timerTask = scheduleTaskMap.get(schedule);
						if (timerTask != null)
							timerTask.cancel();
						return null;
					}
				}
				return new Date(nextTime);
			}
		}
		// Any other type, including 3 and values below 1, gives no run time.
		return null;
	}

	/**
	 * 检查计划的起止日期是否正确，如果结束日期早于当前日期，返回null
	 * 
	 * @param schedule 执行计划
	 * @param now 当前时间
	 * @return 对应的计划起始时间数组
	 */
	private Date[] checkDuringDates(Schedule schedule, Date now)
	{
		// Dates are parsed as yyyy-MM-dd midnights. An empty start date means today, and an empty
		// end date leaves index 1 null, meaning no end. An unparsable date is logged and gives
		// null.
		Date[] duringDates = new Date[2];
		Date today = DateUtil.parse(now, "yyyy-MM-dd");

		String startDateText = schedule.getDuringStartDate();
		if (StringUtil.isEmpty(startDateText))
		{
			duringDates[0] = today;
		}
		else
		{
			Date startDate = DateUtil.parse(startDateText, "yyyy-MM-dd");
			if (startDate == null)
			{
				logError(Messages.getMessage("error.startDate.format", new Object[] { schedule.getName() }), null);
				return null;
			}
			duringDates[0] = startDate;
		}

		String endDateText = schedule.getDuringEndDate();
		if (StringUtil.isEmpty(endDateText))
		{
			duringDates[1] = null;
		}
		else
		{
			Date endDate = DateUtil.parse(endDateText, "yyyy-MM-dd");
			if (endDate == null)
			{
				logError(Messages.getMessage("error.endDate.format", new Object[] { schedule.getName() }), null);
				return null;
			}
			// An end date before today gives null without a log, so an expired schedule is not
			// armed; an end date of today is still accepted.
			if (DateUtil.isBefore(endDate, today))
			{
				return null;
			}
			duringDates[1] = endDate;
		}
		return duringDates;
	}

	/**
	 * 执行指定的计划中所有的转换任务
	 * 
	 * @param schedule 执行计划
	 */
	private synchronized void scheduleTransform(Schedule schedule)
	{
		//处理暂停
		if (pause)
		{
			// The method is synchronized, so only one firing gets through at a time. While paused,
			// the calling timer thread waits here until resume() or stop() clears the flag, and
			// the while loop rechecks the flag after every wakeup.
			synchronized (pauseMonitor)
			{
				try
				{
					while (pause)
						pauseMonitor.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		//结束调度引擎
		if (stop)
			return;

		// stopMonitor keeps this read away from refresh() while it clears and reloads the maps.
		synchronized (stopMonitor)
		{
			Set<Transform> transforms = scheduleTransformMap.get(schedule);
			if (transforms != null && transforms.size() > 0)
			{
				for (Transform transform : transforms)
				{
					//判断此转换任务是否在所有转换任务中
					if (allTransforms.contains(transform))
					{
						// Each transform gets its own thread, so listeners run on these worker
						// threads and do not hold up the timer thread.
						Thread thread = new Thread("Schedule Worker Thread")
						{
							public void run()
							{
								//通知多个Listener，开始进行转换
								for (ScheduleListener listener : scheduleListeners)
								{
									listener.transformScheduled(transform);
								}
							}
						};
						thread.start();
					}
				}
				// Returns after the loop even if no transform passed the allTransforms check; the
				// message below is logged only when the schedule has no mapped transforms.
				return;
			}
		}
		logInfo(Messages.getMessage("dts.scheduleengine.transformScheduleMappings.transform.isEmpty", new Object[] { schedule.getName() }));
	}

	/**
	 * 调度定时任务
	 */
	class ScheduleTimerTask extends TimerTask
	{
		/**
		 * 计划对象
		 */
		private Schedule schedule;
		/**
		 * 计划起始时间
		 */
		private Date startDate;
		/**
		 * 计划结束时间
		 */
		private Date endDate;
		/**
		 * 是否仍需要计算下次执行时间，为true时，表示需要再次计算，否则不需要
		 */
		private boolean computeNextTime;
		/**
		 * 是否仍需要执行，在刷新时需要将其改变为false
		 */
		private boolean shouldContinue = true;

		/**
		 * computeNextTime is false for once-only tasks and true for repeating ones. startDate and
		 * endDate are kept so they can be passed on to the next task.
		 */
		public ScheduleTimerTask(Schedule schedule, Date startDate, Date endDate, boolean computeNextTime)
		{
			this.schedule = schedule;
			this.startDate = startDate;
			this.endDate = endDate;
			this.computeNextTime = computeNextTime;
		}

		/**
		 * 设置是否继续执行，以便在Refresh时，不继续循环定时任务
		 */
		public void setShouldContinue(boolean shouldContinue)
		{
			this.shouldContinue = shouldContinue;
		}

		/**
		 * 循环定时，参照TimerTask
		 */
		public void run()
		{
			// A task flagged by refresh() neither dispatches nor reschedules.
			if (!shouldContinue)
				return;

			// The separator marks in the run log where this firing's transforms begin.
			logSepartor("********************************************************************************");
			scheduleTransform(schedule);

			synchronized (stopMonitor)
			{
				if (computeNextTime && shouldContinue)
				{
					Date now = new Date();
					// startDate is passed as null, so computeNextTime counts from now rather than
					// from the start date, while endDate still bounds the run.
					Date nextTime = checkNextTime(schedule, now, null, endDate);
					if (nextTime != null)
					{
						logInfo(Messages.getMessage("scheduleEngine.nextTime",
								new Object[] { schedule.getName() }) + DateUtil.getDate(nextTime, "yyyy-MM-dd HH:mm:ss"));

						// Unless the entry is a weekly summary, the map is pointed at the next task, so
						// the summary stays reachable for refresh().
						try
						{
							// A TimerTask can be scheduled only once, so each run arms a fresh
							// copy that carries the same dates.
							ScheduleTimerTask newTask = new ScheduleTimerTask(schedule, startDate, endDate, computeNextTime);
							TimerTask oldTimerTask = scheduleTaskMap.get(schedule);
							if (oldTimerTask == null || oldTimerTask.scheduledExecutionTime() != Long.MIN_VALUE)
								scheduleTaskMap.put(schedule, newTask);
							// schedule() throws IllegalStateException on a timer that is already
							// cancelled; the exception is caught, so the chain simply ends.
							timer.schedule(newTask, nextTime);
						}
						catch (IllegalStateException e)
						{
						}
					}
					else
					{
						// A null next time ends the chain, and the map keeps the finished task.
						logInfo(Messages.getMessage("error.nextTime.empty", new Object[] { schedule.getName() }));
					}
				}
			}
		}
	}
}
