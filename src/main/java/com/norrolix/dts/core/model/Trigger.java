/*
 * Models one database trigger as a transferable object: its owning table, events, timing, level,
 * action kind, NEW/OLD aliases, target columns, body, timer text and raw info values. Static
 * helpers turn an event bit mask into an " or "-joined list, unpack bit-packed bytes into a
 * 12-byte array, and render a Timer as a FOR ... schedule clause. mappingDestObject builds a new
 * Trigger for the destination from this one's fields. copyPropertyTo fills an existing Trigger and
 * gives it its own copies of the column arrays. clear() nulls the text and array fields, and
 * isFilled() checks for a body.
 */
package com.norrolix.dts.core.model;

import com.norrolix.manager.model.Timer;

import java.util.ArrayList;
import java.util.List;

public final class Trigger extends TransformObject {

	/**
	 * The Constant serialVersionUID attribute
	 */
	private static final long serialVersionUID = -6598794833525186680L;

	/**
	 * 默认新对象映射
	 */
	public static final String DEFAULT_ALIAS_NEW = "NEW";

	/**
	 * 默认旧对象映射
	 */
	public static final String DEFAULT_ALIAS_OLD = "OLD";

	/**
	 * 触发器触发方式, 在指定操作之前触发<br>
	 */
	public static final char OCCUR_BEFORE = 'B';

	/**
	 * 触发器触发方式, 在指定操作之后触发<br>
	 */
	public static final char OCCUR_AFTER = 'A';

	/**
	 * 触发器触发方式, 取代指定操作<br>
	 */
	public static final char OCCUR_INSTEAD_OF = 'I';

	/**
	 * 事务触发级别: 在表上触发<br>
	 */
	public static final char LEVEL_TABLE = 'S';

	/**
	 * 事务触发级别: 在行上触发<br>
	 */
	public static final char LEVEL_ROW = 'R';

	/**
	 * 触发器动作类别: 数据库动作<br>
	 */
	public static final char TYPE_TABLE = 'T';

	/**
	 * 触发器动作类别: 表的列动作<br>
	 */
	public static final char TYPE_COLUMN = 'C';

	/**
	 * Copied by copyPropertyTo but not by mappingDestObject.
	 */
	private int id;
	/** 触发器所属表名称 **/
	private String tableName;
	/** 触发器事件类型 **/
	private String triggerEvent;
	/** 触发器所属表的所有者 **/
	private String tableOwner;
	/** WHEN子句 **/
	private String whenCase;
	/** 触发器的Body **/
	private String triggerBody;
	/** 定时器 **/
	private String timer;

	/** 事务触发级别: 在表上触发/在行上触发 **/
	private char rsType = LEVEL_TABLE;

	/** 触发器触发方式:  后/前/取代 **/
	private char eType = OCCUR_AFTER;

	/** 是否是INSERT类型触发器 **/
	private boolean forIns = false;

	/** 是否是DELETE类型触发器 **/
	private boolean forDel = false;

	/** 是否是UPDATE类型触发器 **/
	private boolean forUpd = false;

	/** 触发器动作类别: 数据库动作/表的列动作 **/
	private char uType = TYPE_TABLE;

	/** New记录的别名 **/
	private String aliasNew = DEFAULT_ALIAS_NEW;

	/** Old记录的别名 **/
	private String aliasOld = DEFAULT_ALIAS_OLD;

	/** 触发器触发的列 **/
	private String[] columnNames;
	/**
	 * Set independently of columnNames; nothing here keeps the two arrays the same length.
	 */
	private int[] columnIndicies;

	private boolean enabled;

	/**
	 * Only read and written through their accessors here; neither copyPropertyTo nor
	 * mappingDestObject carries them over.
	 */
	private long info1;
	private long info3;
	private byte[] info6;

	/**
	 * Codes for triggerType. getTriggerTypeStr maps each one to its keyword and any other value to
	 * an empty string.
	 */
	public static final int TRIGGER_TYPE_DATABSAE = 1;
	public static final int TRIGGER_TYPE_SCHEMA   = 2;
	public static final int TRIGGER_TYPE_TABLE    = 3;
	public static final int TRIGGER_TYPE_VIEW    = 4;


	private int triggerType = TRIGGER_TYPE_TABLE;

	private String description;

	//是否加密包装
	private boolean encrypt;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public char getRsType() {
		return rsType;
	}

	public void setRsType(char rsType) {
		this.rsType = rsType;
	}

	public String getTableName() {
		return this.tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getAliasNew() {
		return this.aliasNew;
	}

	public void setAliasNew(String aliasNew) {
		this.aliasNew = aliasNew;
	}

	public String getAliasOld() {
		return this.aliasOld;
	}

	public void setAliasOld(String aliasOld) {
		this.aliasOld = aliasOld;
	}

	public int[] getColumnIndicies() {
		return this.columnIndicies;
	}

	public void setColumnIndicies(int[] columnIndicies) {
		this.columnIndicies = columnIndicies;
	}

	public String[] getColumnNames() {
		return this.columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public char getEType() {
		return eType;
	}

	public void setEType(char type) {
		this.eType = type;
	}

	public boolean isForDel() {
		return forDel;
	}

	public void setForDel(boolean forDel) {
		this.forDel = forDel;
	}

	public boolean isForIns() {
		return forIns;
	}

	public void setForIns(boolean forIns) {
		this.forIns = forIns;
	}

	public boolean isForUpd() {
		return forUpd;
	}

	public void setForUpd(boolean forUpd) {
		this.forUpd = forUpd;
	}

	public char getUType() {
		return uType;
	}

	public void setUType(char type) {
		this.uType = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getInfo1() {
		return this.info1;
	}

	public void setInfo1(long info1) {
		this.info1 = info1;
	}

	public long getInfo3() {
		return this.info3;
	}

	public void setInfo3(long info3) {
		this.info3 = info3;
	}

	public byte[] getInfo6() {
		return this.info6;
	}

	public void setInfo6(byte[] info6) {
		this.info6 = info6;
	}

	public String getTriggerTypeStr() {
		switch (this.triggerType) {
		case TRIGGER_TYPE_DATABSAE:
			return "DATABASE";
		case TRIGGER_TYPE_SCHEMA:
			return "SCHEMA";
		case TRIGGER_TYPE_TABLE:
			return "TABLE";
		case TRIGGER_TYPE_VIEW:
			return "VIEW";
		default:
			return "";
		}

	}


	public int getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(int triggerType) {
		this.triggerType = triggerType;
	}

	public String getTriggerEvent() {
		return triggerEvent;
	}

	public void setTriggerEvent(String triggerEvent) {
		this.triggerEvent = triggerEvent;
	}

	/**
	 * The text is lower-cased before splitting, so " OR " also matches the separator that
	 * getEvents writes. For example, "INSERT OR UPDATE" gives {"insert", "update"}. Text without
	 * the separator gives a one-element array, and a null event gives null.
	 */
	public String[] getCompareTriggerEvents() {
		if (this.triggerEvent == null)
			return null;
		return this.triggerEvent.toLowerCase().split(" or ");
	}

	public String getTableOwner() {
		return tableOwner;
	}

	public void setTableOwner(String tableOwner) {
		this.tableOwner = tableOwner;
	}

	public String getWhenCase() {
		return whenCase;
	}

	public void setWhenCase(String whenCase) {
		this.whenCase = whenCase;
	}

	public String getTriggerBody() {
		return triggerBody;
	}

	public void setTriggerBody(String triggerBody) {
		this.triggerBody = triggerBody;
	}

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	/**
	 * Tests each known bit of info3 in ascending order and joins the matching names with " or ".
	 * For example, 0x05 gives "CREATE or DROP", 0x2400 gives "LOGIN or TIMER", and 0 gives an
	 * empty string. Bits without a branch, such as 0x100 or anything above 0x40000, add nothing.
	 */
	public static String getEvents(long info3) {
		List<String> eventTypes = new ArrayList<String>(5);
		if ((info3 & 0x01) == 0x01) {
			eventTypes.add("CREATE");
		}
		if ((info3 & 0x02) == 0x02) {
			eventTypes.add("ALTER");
		}
		if ((info3 & 0x04) == 0x04) {
			eventTypes.add("DROP");
		}
		if ((info3 & 0x08) == 0x08) {
			eventTypes.add("TRUNCATE");
		}
		if ((info3 & 0x10) == 0x10) {
			eventTypes.add("AUDIT");
		}
		if ((info3 & 0x20) == 0x20) {
			eventTypes.add("NOAUDIT");
		}
		if ((info3 & 0x40) == 0x40) {
			eventTypes.add("GRANT");
		}
		if ((info3 & 0x80) == 0x80) {
			eventTypes.add("REVOKE");
		}

		if ((info3 & 0x200) == 0x200) {
			eventTypes.add("ANALYZE");
		}
		if ((info3 & 0x400) == 0x400) {
			eventTypes.add("LOGIN");
		}
		if ((info3 & 0x800) == 0x800) {
			eventTypes.add("LOGOUT");
		}
		if ((info3 & 0x1000) == 0x1000) {
			eventTypes.add("SERERR");
		}
		if ((info3 & 0x2000) == 0x2000) {
			eventTypes.add("TIMER");
		}
		if ((info3 & 0x4000) == 0x4000) {
			eventTypes.add("BACKUP DATABASE");
		}
		if ((info3 & 0x8000) == 0x8000) {
			eventTypes.add("RESTORE DATABASE");
		}
		if ((info3 & 0x10000) == 0x10000) {
			eventTypes.add("STARTUP");
		}
		if ((info3 & 0x20000) == 0x20000) {
			eventTypes.add("SHUTDOWN");
		}
		if ((info3 & 0x40000) == 0x40000) {
			eventTypes.add("COMMENT");
		}



		// The separator goes after every name except the last.
		String result = "";
		for (int i = 0; i < eventTypes.size(); i++) {
			result += eventTypes.get(i);
			if (i != eventTypes.size() - 1) {
				result += " or ";
			}
		}
		return result;

	}

	/**
	 * Only indexes 0 to 3 of the 12-byte result are set. Index 0 is src[0] unchanged and index 1
	 * is the low seven bits of src[1]. Index 2 combines the top bit of src[1], as bit 0, with the
	 * low three bits of src[2], as bits 1 to 3. Index 3 is the top five bits of src[2]. src must
	 * hold at least three bytes.
	 */
	public static byte[] dm_date_decode(byte[] src) {
		byte[] dt=new byte[12];
		dt[0]=src[0];
		dt[1]=(byte) (src[1] & (byte) 127);
		dt[2]=(byte) (((src[1]>>7)&(byte)1)+((src[2]&(byte)7)<<1));
		dt[3]=(byte) ((((src[2])&(byte)248)>>3)&(byte)31);
		return dt;
	}

	/**
	 * Index 4 is the low five bits of src[0]. Index 5 is the top three bits of src[0] ORed with
	 * the low three bits of src[1] shifted up by three. Index 6 is bits 3 to 7 of src[1] ORed with
	 * bit 0 of src[2] placed at bit 5. Indexes 7 to 9 are zero.
	 */
	public static byte[] dm_time_decode(byte[] src) {
		byte[] dt=new byte[12];
		dt[4]=(byte) (src[0]&(byte)31);
		dt[5]=(byte) (((src[0]>>5)&(byte)7)|(byte)((src[1]&(byte)7)<<(byte)3));
		dt[6]=(byte) (((src[1]>>3)&(byte)31)|(byte)((src[2]&(byte)1)<<(byte)5));
		dt[7]=0;
		dt[8]=0;
		dt[9]=0;
		// Indexes 0 and 1 get the low and high byte of 1900: since 1900 is 0x76C, index 0 gets
		// 0x6C (108) and index 1 gets 0x07. Indexes 2 and 3 are then set to 1.
		short year=1900;
		dt[0]=(byte) ((byte) year&0xff);
		dt[1]=(byte) ((byte) (year>>8)&0xff);
		dt[2]=1;
		dt[3]=1;
		return dt;
	}

	/**
	 * A null timer gives an empty string. Type 1 returns at once with a single FOR ONCE AT
	 * DATETIME clause. Types 2 to 9 build a FOR EACH prefix and then go on to the shared time and
	 * date clauses below. Any other type gets no prefix, so the result starts with a space.
	 */
	public static String buildTimerRate(Timer timer) {
		if (timer == null)
			return "";
		String timerRate = "";
		int type = timer.getType();
		switch (type) {
		case 1:
			timerRate = "FOR ONCE AT DATETIME '"
					+ timer.getDuringStartDate() + "'";
			return  timerRate;

		case 2:
			timerRate = "FOR EACH " + timer.getFreqenceInterval() + " DAY";
			break;

		case 3:
			timerRate = "FOR EACH " + timer.getFreqenceInterval() + " WEEK ";

			// Each of the seven low bits of the sub-interval stands for day number i+1. With
			// interval 2 and sub-interval 5 (bits 0 and 2), the text becomes "FOR EACH 2 WEEK
			// 1,3,", and cutting at the last comma leaves "FOR EACH 2 WEEK 1,3". At least one of
			// those bits must be set; with none, lastIndexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException.
			int day = 0;
			int subInterval = timer.getFreqenceSubInterval();
			for (int i = 0; i < 7; i++) {
				day = (subInterval >> i) & 1;
				if (day == 1) {
					timerRate += (i + 1) + ",";
				}
			}
			timerRate = timerRate.substring(0, timerRate.lastIndexOf(','));
			break;

		case 4:
			timerRate = "FOR EACH " + timer.getFreqenceInterval() + " MONTH DAY " + timer.getFreqenceSubInterval();
			break;


		case 5:
			timerRate = "FOR EACH " + timer.getFreqenceInterval() + " MONTH DAY "
					+ timer.getFreqenceSubInterval() + " OF WEEK 1";
			break;

		case 6:
			timerRate = "FOR EACH " + timer.getFreqenceInterval()
					+ " MONTH DAY " + timer.getFreqenceSubInterval()
					+ " OF WEEK 2";
			break;

		case 7:
			timerRate = "FOR EACH " + timer.getFreqenceInterval()
					+ " MONTH DAY " + timer.getFreqenceSubInterval()
					+ " OF WEEK 3";
			break;

		case 8:
			timerRate = "FOR EACH " + timer.getFreqenceInterval()
					+ " MONTH DAY " + timer.getFreqenceSubInterval()
					+ " OF WEEK 4";
			break;

		case 9:
			timerRate = "FOR EACH " + timer.getFreqenceInterval()
					+ " MONTH DAY " + timer.getFreqenceSubInterval()
					+ " OF WEEK LAST";
			break;

		default:
			break;
		}


		// A zero minute interval adds an AT TIME clause for the start time. Any other value adds a
		// FROM TIME ... TO TIME ... FOR EACH n MINUTE range.
		if (timer.getFreqenceMinuteInterval() == 0) {
			timerRate += " AT TIME '" + timer.getStartTime() + "'";
		} else {
			timerRate += " FROM TIME '" + timer.getStartTime() + "' TO TIME '"
					+ timer.getEndTime() + "' FOR EACH "
					+ timer.getFreqenceMinuteInterval() + " MINUTE";
		}

		timerRate += " FROM DATETIME '" + timer.getDuringStartDate() + "'";

		// The end clause is added only when the end date is non-null and not blank. The start
		// clause above is added on every path that reaches this point, and a null start date
		// prints as 'null'.
		if (timer.getDuringEndDate() != null
				&& timer.getDuringEndDate().trim().length() > 0) {
			timerRate += " TO DATETIME '" + timer.getDuringEndDate() + "'";
		}
		return timerRate;
	}

	/**
	 * Builds a fresh Trigger for the destination side from this one's fields. Unlike
	 * copyPropertyTo, it shares the columnNames and columnIndicies arrays instead of copying them,
	 * and it leaves id and the info fields at their defaults.
	 */
	@Override
	public TransformObject mappingDestObject() {

		Trigger destTrigger = new Trigger();
		destTrigger.setTriggerType(triggerType);
		destTrigger.setName(name);
		destTrigger.setSchemaName(schemaName);
		destTrigger.setCatalogName(catalogName);
		destTrigger.setAliasNew(aliasNew);
		destTrigger.setAliasOld(aliasOld);
		destTrigger.setRsType(rsType);
		destTrigger.setUType(uType);
		destTrigger.setForDel(forDel);
		destTrigger.setForIns(forIns);
		destTrigger.setForUpd(forUpd);
		destTrigger.setDefinition(this.getDefinition());
		destTrigger.setEnabled(enabled);
		destTrigger.setEType(this.eType);

		destTrigger.setDefinitionAutoGenerated(this.isDefinitionAutoGenerated());
		destTrigger.setTableOwner(this.tableOwner);
		destTrigger.setTriggerBody(this.triggerBody);
		destTrigger.setTriggerEvent(this.triggerEvent);
		destTrigger.setWhenCase(this.whenCase);
		destTrigger.setDescription(this.description);
		destTrigger.setTimer(this.timer);
		destTrigger.setTableName(this.tableName);
		destTrigger.setForIns(this.forIns);
		destTrigger.setForDel(this.forDel);
		destTrigger.setForUpd(this.forUpd);
		destTrigger.setUType(this.uType);
		destTrigger.setColumnNames(this.columnNames);
		destTrigger.setColumnIndicies(this.columnIndicies);
		destTrigger.setEncrypt(this.encrypt);
		return destTrigger;
	}



	/**
	 * After the superclass clear, the strings and arrays become null, including the aliases, which
	 * do not return to NEW/OLD. The char, boolean and int fields keep their values.
	 */
	@Override
	public void clear() {
		super.clear();
		this.setAliasNew(null);
		this.setAliasOld(null);
		this.setTableOwner(null);
		this.setTriggerBody(null);
		this.setTriggerEvent(null);
		this.setWhenCase(null);
		this.setDescription(null);
		this.setTimer(null);
		this.setTableName(null);
		this.setColumnNames(null);
		this.setColumnIndicies(null);
	}

	/**
	 * Only a non-null body counts as filled; an empty body string still counts.
	 */
	@Override
	public boolean isFilled() {
		if (this.getTriggerBody() != null) {
			return true;
		}

		return false;
	}

	@Override
	public int getType() {
		return ItemType.TRIGGER;
	}

	@Override
	protected TransformObject create() {
		return new Trigger();
	}

	/**
	 * The target is cast to Trigger, so any other TransformObject type throws ClassCastException.
	 * The column arrays are copied element by element, so later edits to one trigger's arrays do
	 * not reach the other. When this trigger's array is null, the target keeps whatever array it
	 * already had.
	 */
	@Override
	public void copyPropertyTo(TransformObject to) {
		super.copyPropertyTo(to);
		Trigger tri = (Trigger) to;
		tri.setId(this.id);
		tri.setTableName(this.tableName);
		tri.setTriggerEvent(this.triggerEvent);
		tri.setTableOwner(this.tableOwner);
		tri.setWhenCase(this.whenCase);
		tri.setTriggerBody(this.triggerBody);
		tri.setTimer(this.timer);
		tri.setRsType(this.rsType);
		tri.setEType(this.eType);
		tri.setForIns(this.forIns);
		tri.setForDel(this.forDel);
		tri.setForUpd(this.forUpd);
		tri.setUType(this.uType);
		tri.setAliasNew(this.aliasNew);
		tri.setAliasOld(this.aliasOld);
		if (this.columnNames != null) {
			String[] columnNames2 = new String[this.columnNames.length];
			for (int i = 0; i < this.columnNames.length; i++) {
				columnNames2[i] = this.columnNames[i];
			}
			tri.setColumnNames(columnNames2);
		}
		if (this.columnIndicies != null) {
			int[] columnIndicies2 = new int[this.columnIndicies.length];
			for (int i = 0; i < this.columnIndicies.length; i++) {
				columnIndicies2[i] = this.columnIndicies[i];
			}
			tri.setColumnIndicies(columnIndicies2);
		}
		tri.setEnabled(this.enabled);
		tri.setTriggerType(this.triggerType);
		tri.setDescription(this.description);
		tri.setEncrypt(this.encrypt);
	}
}
