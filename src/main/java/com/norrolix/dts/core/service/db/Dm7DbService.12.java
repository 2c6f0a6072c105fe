package com.norrolix.dts.core.service.db;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.Argument;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.model.JobMail;
import com.norrolix.dts.core.model.Profile;
import com.norrolix.dts.core.model.Program;
import com.norrolix.dts.core.model.Schedule;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.service.BaseDbService;
import com.norrolix.dts.core.session.DTSSession;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class Dm7DbService extends BaseDbService{
	

	/**
	 * Returns null, not an empty map, when there are no ids, so callers must check for null. Each
	 * id becomes one bind parameter, in list order. A repeated id just overwrites the same map
	 * entry.
	 */
	private Map<Integer, String> getColumnFromIds(Session session,
			List<Integer> columnIds) {
		if (columnIds == null || columnIds.size() == 0) {
			return null;
		}
		
		ResultSetProcessor<Map<Integer, String>> rsp = new ResultSetProcessor<Map<Integer, String>>() {
			@Override
			public Map<Integer, String> process(ResultSet rs) throws SQLException {
				Map<Integer, String> columnMaps = new HashMap<Integer, String>() ;
				while (rs.next()) {
					Integer id = rs.getInt(1);
					String name = rs.getString(2);
					columnMaps.put(id, name) ;
				}
				return columnMaps;
			}
		};

		List<Object> params = new ArrayList<Object>();
		
		// The parameters must stay in the same order and count as the placeholders that
		// doBuildInSql produces for columnIds.size().
		params.addAll(columnIds);
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ID,NAME FROM SYSCOLUMNS WHERE ID IN ");
		sql.append(doBuildInSql(columnIds.size()));
		
		return super.select(sql.toString(), params, rsp, "dm.getObjectPrivilegeColumnName", null);
	}

	@Override
	public Profile[] getProfiles(Session session, List<TransformObjectFilter> filters, Function<Profile, Boolean> func) {
		
		setConnection(session.getConnection());
		
		ResultSetProcessor<List<Profile>> rsp = new ResultSetProcessor<List<Profile>>() {
			@Override
			public List<Profile> process(ResultSet rs) throws SQLException {
				List<Profile> profileList = new ArrayList<Profile>();

				while (rs.next()) {
					Profile profile = new Profile();
					profile.setName(rs.getString(1));
					
					// When func returns false, scanning stops at that row and the row is not
					// added. Profiles collected before it are still returned.
					if (func != null) {
						if (!func.apply(profile)) {
							break;
						}
					}
					
					profileList.add(profile);
				}

				return profileList;
			}
		};

		List<Object> params = new ArrayList<Object>();

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT NAME FROM SYSOBJECTS WHERE TYPE$='PROFILE' AND SUBTYPE$='PROFILE' ");

		// Profiles are narrowed only by this SQL name match. Unlike jobs, programs and schedules,
		// no isFiltered pass runs on the rows.
		String nameMatchSql = buildNameMatchSql(filters, "NAME", false, params);
		if (StringUtil.isNotEmpty(nameMatchSql)) {
			// the base query already has a WHERE clause
			sql.append(" AND ").append(nameMatchSql);
		}
	
		return super.select(sql.toString(), params, rsp, "dm.getProfiles", null).toArray(new Profile[] {});
	}

	@Override
	public void fillProfiles(Session session, Profile[] profiles) {
		setConnection(session.getConnection());
		
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {

				// The lookup map is built inside process, so its keys use the case rule in force
				// when the query runs.
				Map<Object, Profile> map = toMap(profiles, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session))) ;
				
				
				while (rs.next()) {
					
					String profileName = rs.getString(1) ;
					
					// Rows are matched by name alone with a null schema. A row whose name has no
					// entry in the map is skipped and leaves nothing marked filled.
					String key = getKey(null, profileName, ignoreCase(session)) ;
					Profile profile = null ;
					
					profile = map.get(key) ;
					if (profile == null) {
						continue;
					}
					profile.setFilled(true);
					
					// Column positions 2 to 15 follow the order of the select list below.
					// Reordering either one silently shifts the limits into the wrong fields.
					profile.setSessionPerUser(rs.getInt(2));
					profile.setConnectIdleTime(rs.getInt(3));
					profile.setConnectTime(rs.getInt(4));
					profile.setCpuPerCall(rs.getInt(5));
					profile.setCpuPerSession(rs.getInt(6));
					profile.setMemSpace(rs.getInt(7));
					profile.setReadPerCall(rs.getInt(8));
					profile.setReadPerSession(rs.getInt(9));
					profile.setFailedLoginAttemps(rs.getInt(10));
					profile.setPasswordLifeTime(rs.getInt(11));
					profile.setPasswordReuseTime(rs.getInt(12));
					profile.setPasswordReuseMax(rs.getInt(13));
					profile.setPasswordLockTime(rs.getInt(14));
					profile.setPasswordGraceTime(rs.getInt(15));
				}

				return null;
			}
		};

		List<Object> params = new ArrayList<Object>();

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT PROFILE_OBJ.NAME, PROFILE.SESS_PER_USER, PROFILE.CONN_IDLE_TIME, PROFILE.CONNECT_TIME, ");
		sql.append("PROFILE.CPU_PER_CALL, PROFILE.CPU_PER_SESSION, PROFILE.MEM_SPACE, PROFILE.READ_PER_CALL, ");
		sql.append("PROFILE.READ_PER_SESSION, PROFILE.FAILED_NUM, PROFILE.LIFE_TIME, PROFILE.REUSE_TIME, ");
		sql.append("PROFILE.REUSE_MAX, PROFILE.LOCK_TIME, PROFILE.GRACE_TIME FROM (SELECT ID, NAME ");
		sql.append("FROM SYSOBJECTS WHERE TYPE$='PROFILE' AND SUBTYPE$='PROFILE') PROFILE_OBJ, (SELECT ID, ");
		sql.append("SESS_PER_USER,CONN_IDLE_TIME,CONNECT_TIME, CPU_PER_CALL, CPU_PER_SESSION,MEM_SPACE, ");	
		sql.append("READ_PER_CALL,READ_PER_SESSION,FAILED_NUM,LIFE_TIME,REUSE_TIME,REUSE_MAX, LOCK_TIME, ");	
		// The statement ends with AND, so the fragment appended next must supply the rest of the
		// condition.
		sql.append("GRACE_TIME FROM SYSPROFILES) PROFILE WHERE PROFILE_OBJ.ID = PROFILE.ID AND  ");
		
		sql.append(buildWhereSql(null, "NAME", profiles, params));

		super.select(processFillSql("dm.fillProfileInfo", sql.toString(), profiles, params), params.toArray(),rsp) ;

	}


	@Override
	public Job[] getJobs(Session session, List<TransformObjectFilter> filters, Function<Job, Boolean> func) {
		setConnection(session.getConnection());

		ResultSetProcessor<List<Job>> rsp = new ResultSetProcessor<List<Job>>() {
			@Override
			public List<Job> process(ResultSet rs) throws SQLException {
				List<Job> jobList = new ArrayList<Job>();

				while (rs.next()) {
					Job job = new Job();
					job.setName(rs.getString(1));
		
					// The client-side filter runs before func, so func only sees jobs that
					// survived both the SQL match and isFiltered.
					if (isFiltered(job, filters)) {
						continue;
					}
					
					if (func != null) {
						if (!func.apply(job)) {
							break;
						}
					}
					
					jobList.add(job);
				}

				return jobList;
			}
		};

		List<Object> params = new ArrayList<Object>();

		String sql = "SELECT JOB_NAME FROM USER_SCHEDULER_JOBS";

		String nameMatchSql = buildNameMatchSql(filters, "JOB_NAME", false, params);
		if (StringUtil.isNotEmpty(nameMatchSql)) {
			sql += " WHERE ";
			sql += nameMatchSql;
		}

		return super.select(sql, params, rsp, "dm.getJobs", null).toArray(new Job[] {});
	}

	@Override
	public void fillJobInfo(Session session, Job[] jobs) {
		setConnection(session.getConnection());

		// The map is built once before the query. Jobs are looked up by name only, because the
		// schema passed for each row is null.
		Map<Object, Job> map = toMap(jobs, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session))) ;
		
		ResultSetProcessor<List<Job>> rsp = new ResultSetProcessor<List<Job>>() {
			public List<Job> process(ResultSet rs) throws SQLException {
				while (rs.next()) {
					String sch = null;
					String tab = rs.getString(1);

					Job job = map.get(getKey(sch, tab, ignoreCase(session)));
					if (job == null) {
						continue;
					}
					job.setVersionNew(true);
					
					job.setAutoDrop(rs.getBoolean(2));
					// COMMENTS is read as raw bytes and decoded with the platform default charset.
					// A NULL column stays null instead of becoming an empty string.
					byte[] commentBytes = rs.getBytes(3);
					job.setComments(commentBytes == null ? null : new String(commentBytes));
					job.setDestinationName(rs.getString(4));
					job.setEnabled(rs.getBoolean(5));
					job.setEndDate(rs.getString(6));
					job.setJobAction(rs.getString(7));
					job.setJobClass(rs.getString(8));
					job.setJobType(rs.getString(9));
					job.setNumberOfArguments(rs.getInt(10));
					job.setProgramName(rs.getString(11));
					job.setRepeatInterval(rs.getString(12));
					job.setScheduleName(rs.getString(13));
					job.setStartDate(rs.getString(14));
				
					// Each matched job runs two more queries on the same connection while this
					// result set is still open. That makes the cost one round trip per job for
					// mails and one per job for arguments.
					job.setJobMails(getJobMails(session, job.getName()));		
					job.setJobArguments(getArguments(session,job.getName(), true));
				}

				return null;
			}
		};

		List<Object> params = new ArrayList<Object>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT JOB_NAME,AUTO_DROP,COMMENTS,DESTINATION,ENABLED,END_DATE,");
		sql.append("JOB_ACTION,JOB_CLASS,JOB_TYPE,NUMBER_OF_ARGUMENTS,PROGRAM_NAME,");
		sql.append("REPEAT_INTERVAL,SCHEDULE_NAME,START_DATE");
		sql.append(" FROM USER_SCHEDULER_JOBS WHERE ");
		sql.append(buildWhereSql(null, "JOB_NAME", jobs, params)) ;
		
		super.select(processFillSql("oracle.getJobs2",sql.toString(), jobs, params), params.toArray(), rsp) ;
		
	}
	/**
	 * Returns every notification row for one job name, or an empty list when there are none.
	 */
	private List<JobMail> getJobMails(Session session,String jobName){	
		setConnection(session.getConnection());
		ResultSetProcessor<List<JobMail>> rsp = new ResultSetProcessor<List<JobMail>>() {
			public List<JobMail> process(ResultSet rs) throws SQLException {
				List<JobMail> jobMails = new ArrayList<JobMail>();
				while (rs.next()) {
					JobMail jobMail = new JobMail();
					jobMail.setRecipient(rs.getString(1));
					jobMail.setSender(rs.getString(2));
					jobMail.setSubject(rs.getString(3));
					jobMail.setBody(rs.getString(4));
					jobMail.setEvent(rs.getString(5));
					jobMail.setFilterCondition(rs.getString(6));
					jobMails.add(jobMail);
				}
				
				return jobMails;
			}
			
		};
		
		String sql = "SELECT RECIPIENT,SENDER,SUBJECT,BODY,EVENT,FILTER_CONDITION FROM USER_SCHEDULER_NOTIFICATIONS WHERE JOB_NAME = ?";
		
		// The statement can be overridden through the dm.getJobMails property. The literal is only
		// the default.
		return super.select(sqlProperties.getProperty("dm.getJobMails", sql), new Object[]{jobName}, rsp);			
	}
	
	private List<Argument> getArguments(Session session,String name, boolean isJob){
		setConnection(session.getConnection());
		ResultSetProcessor<List<Argument>> rsp ;
		String sql ;
		// isJob picks between the job argument table, which gives position and value, and the
		// program argument table, which gives name, type, default value and direction.
		if (isJob) {
			rsp = new ResultSetProcessor<List<Argument>>() {
				public List<Argument> process(ResultSet rs) throws SQLException {
					List<Argument> arguments = new ArrayList<Argument>();
					while (rs.next()) {
						Argument argument = new Argument();
						argument.setArgumentPosition(rs.getInt(1));
						argument.setValue(rs.getString(2));
						arguments.add(argument);						
					}
					return arguments;
				}
			};
			sql = sqlProperties.getProperty("dm.getArguments1","SELECT ARGUMENT_POSITION,VALUE FROM USER_SCHEDULER_JOB_ARGS WHERE JOB_NAME = ?") ;
		}else {
			rsp = new ResultSetProcessor<List<Argument>>() {
				public List<Argument> process(ResultSet rs) throws SQLException {
					List<Argument> arguments = new ArrayList<Argument>();
					while (rs.next()) {
						Argument argument = new Argument();
						argument.setArgumentPosition(rs.getInt(1));
						argument.setArgumentName(rs.getString(2));
						argument.setArgumentType(rs.getString(3));
						// A NULL default value leaves the argument's value unset rather than
						// setting it to null explicitly.
						if(rs.getString(4)!= null){
							argument.setValue(rs.getString(4));
						}
						argument.setOutArgument(rs.getBoolean(5));
						arguments.add(argument);						
					}
					return arguments;
				}
			};
			sql = sqlProperties.getProperty("dm.getArguments2","SELECT ARGUMENT_POSITION,ARGUMENT_NAME,ARGUMENT_TYPE,DEFAULT_VALUE,OUT_ARGUMENT FROM USER_SCHEDULER_PROGRAM_ARGS WHERE PROGRAM_NAME = ?");
		}
		return super.select(sql,new Object[] {name}, rsp);
	}

	
	@Override
	public Program[] getPrograms(Session session, List<TransformObjectFilter> filters, Function<Program, Boolean> func) {
		setConnection(session.getConnection());

		ResultSetProcessor<Program[]> rsp = new ResultSetProcessor<Program[]>() {
			@Override
			public Program[] process(ResultSet rs) throws SQLException {
				List<Program> programs = new ArrayList<Program>();

				while (rs.next()) {
					Program program = new Program();
					program.setName(rs.getString(1));
		
					// Programs matching the SQL name filter are checked again with isFiltered
					// before func is consulted.
					if (isFiltered(program, filters)) {
						continue;
					}
					if (func != null) {
						if (!func.apply(program)) {
							break;
						}
					}
					
					programs.add(program);
				}

				return programs.toArray(new Program[programs.size()]);
			}
		};

		List<Object> params = new ArrayList<Object>();

		String sql = "SELECT PROGRAM_NAME FROM USER_SCHEDULER_PROGRAMS";

		String nameMatchSql = buildNameMatchSql(filters, "PROGRAM_NAME", false, params);
		if (StringUtil.isNotEmpty(nameMatchSql)) {
			sql += " WHERE ";
			sql += nameMatchSql;
		}

		return super.select(sql, params, rsp, "dm.getPrograms", null);
	}

	@Override
	public void fillProgramInfo(Session session, Program[] programs) {
		setConnection(session.getConnection());

		ResultSetProcessor<Program[]> rsp = new ResultSetProcessor<Program[]>() {
			
			@Override
			public Program[] process(ResultSet rs) throws SQLException {
				// The processor fills the given programs in place and returns null. Its result is
				// not used by the caller.
				Map<Object, Program> map = toMap(programs, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session))) ;

				while (rs.next()) {
					String sch = null;
					String tab = rs.getString(1);

					Program program = map.get(getKey(sch, tab, ignoreCase(session)));
					
					if (program == null) {
						continue;
					}
					
					program.setProgramType(rs.getString(2)) ;
					program.setProgramAction(rs.getString(3)) ;
					program.setNumberOfArguments(rs.getInt(4)) ;
					program.setEnabled(rs.getBoolean(5)) ;
					program.setComments(rs.getString(6)) ;
					// Each matched program runs a separate argument query, so the number of round
					// trips grows with the number of programs.
					program.setProgramArguments(getArguments(session,program.getName(), false));
					
				}
				return null ;
			}
		};

		List<Object> params = new ArrayList<Object>();

		StringBuffer sql = new StringBuffer() ;
		sql.append("SELECT PROGRAM_NAME, PROGRAM_TYPE,PROGRAM_ACTION")
			.append(",NUMBER_OF_ARGUMENTS,ENABLED,COMMENTS")
				.append(" FROM USER_SCHEDULER_PROGRAMS WHERE ") ;
		sql.append(buildWhereSql(null, "PROGRAM_NAME", programs, params)) ;
		
		super.select(processFillSql("dm.fillProgramInfo",sql.toString(), programs, params), params.toArray(), rsp) ;
	}

	@Override
	public Schedule[] getSchedules(Session session, List<TransformObjectFilter> filters,
			Function<Schedule, Boolean> func) {
		setConnection(session.getConnection());

		ResultSetProcessor<Schedule[]> rsp = new ResultSetProcessor<Schedule[]>() {
			@Override
			public Schedule[] process(ResultSet rs) throws SQLException {
				List<Schedule> schedules = new ArrayList<Schedule>();

				while (rs.next()) {
					Schedule schedule = new Schedule();
					schedule.setName(rs.getString(1));
		
					if (isFiltered(schedule, filters)) {
						continue;
					}
					if (func != null) {
						if (!func.apply(schedule)) {
							break;
						}
					}
					
					schedules.add(schedule);
				}

				return schedules.toArray(new Schedule[schedules.size()]);
			}
		};

		List<Object> params = new ArrayList<Object>();

		String sql = "SELECT SCHEDULE_NAME FROM USER_SCHEDULER_SCHEDULES";

		String nameMatchSql = buildNameMatchSql(filters, "SCHEDULE_NAME", false, params);
		if (StringUtil.isNotEmpty(nameMatchSql)) {
			sql += " WHERE ";
			sql += nameMatchSql;
		}
		
		return super.select(sql, params, rsp, "dm.getSchedules", null);
	}

	@Override
	public void fillScheduleInfo(Session session,Schedule[] schedules) {
		setConnection(session.getConnection());

		ResultSetProcessor<Schedule[]> rsp = new ResultSetProcessor<Schedule[]>() {
			
			@Override
			public Schedule[] process(ResultSet rs) throws SQLException {
				Map<Object, Schedule> map = toMap(schedules, t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session))) ;

				while (rs.next()) {
					String sch = null;
					String tab = rs.getString(1);

					Schedule schedule = map.get(getKey(sch, tab, ignoreCase(session)));
					
					if (schedule == null) {
						continue;
					}
					String scheduleType = rs.getString(2);
					// CALENDAR is matched after trimming and upper-casing, so " calendar " gives
					// 0. Every other value, including null or empty, gives 1.
					if (StringUtil.isNotEmpty(scheduleType) && scheduleType.trim().toUpperCase().equals("CALENDAR")) {
						schedule.setScheduleType(0);
					}else {
						schedule.setScheduleType(1);
					}
					schedule.setStartDate(rs.getString(3)) ;
					schedule.setRepeatInterval(rs.getString(4)) ;
					schedule.setEndDate(rs.getString(5)) ;
					schedule.setComments(rs.getString(6)) ;
				}
				return null ;
			}
		}; 
		
		List<Object> params = new ArrayList<Object>();

		StringBuffer sql = new StringBuffer() ;
		sql.append("SELECT SCHEDULE_NAME, SCHEDULE_TYPE,START_DATE,REPEAT_INTERVAL,END_DATE,COMMENTS")
			.append(" FROM USER_SCHEDULER_SCHEDULES WHERE ") ;
		sql.append(buildWhereSql(null, "SCHEDULE_NAME", schedules, params)) ;
		
		super.select(processFillSql("dm.fillScheduleInfo",sql.toString(), schedules, params), params.toArray(), rsp) ;
	}

	public boolean existFullEncryptTable(Session session) {
		setConnection(session.getConnection());
		
		// Any count above zero means at least one fully encrypted column exists.
		String sql = "SELECT COUNT(1) FROM SYSFECOLS;";
		
		ResultSetProcessor<Boolean> rsp = new ResultSetProcessor<Boolean>() {
			@Override
			public Boolean process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					if (rs.getInt(1) > 0) {
						return true;
					}else {
						return false;
					}
				}
				return false;
			}
		};
		
		// Any failure, such as the catalog table being missing or the query being refused, is
		// reported as false rather than thrown.
		try {
			return super.select(sql.toString(), null, rsp, "dm.existFullEncryptTable", null);
		} catch (Exception e) {
			return false ;
		}
		
	}

	@Override
	protected boolean ignoreCase(Session session) {
		// Without a session, names are compared case-sensitively.
		if (session == null) {
			return false;
		}
		
		// The session must be a DTSSession, or this cast throws ClassCastException.
		return !((DTSSession) session).isCaseSensitive();
	}

}
