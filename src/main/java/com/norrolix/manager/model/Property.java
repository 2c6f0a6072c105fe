/*
 * Builds display text for model objects. For a timer it picks a frequency message by the timer's
 * type, then appends the time of day and the date range, each taken from the manager.timer.info
 * messages.
 */
package com.norrolix.manager.model;

import com.norrolix.common.i18n.Messages;

/**
 * Texts describing object properties for display.
 */
public final class Property {

	private Property() {
	}

	/**
	 * One line saying when a timer runs: frequency, time of day and date range, from the messages
	 * manager.timer.info.*. A once-only timer gives only its date and time.
	 */
	public static String getTimerInfomation(Timer timer) {
		// A null timer yields empty text rather than an exception.
		if (timer == null) {
			return "";
		}
		// nvl turns missing values into empty text, so the messages never show null.
		String date = nvl(timer.getDuringStartDate());
		String startTime = nvl(timer.getStartTime());
		int interval = timer.getFreqenceInterval();
		int subInterval = timer.getFreqenceSubInterval();
		StringBuilder info = new StringBuilder();
		switch (timer.getType()) {
		case 1:
			return Messages.getMessage("manager.timer.info.once", date, startTime);
		case 2:
			info.append(Messages.getMessage("manager.timer.info.day", interval));
			break;
		case 3:
			// Bits 0 to 6 of the sub interval are days 1 to 7.
			StringBuilder days = new StringBuilder();
			// Example: subInterval 5 (binary 101) sets bits 0 and 2, giving days "1,3".
			for (int i = 0; i < 7; i++) {
				if (((subInterval >> i) & 1) == 1) {
					if (days.length() > 0) {
						days.append(',');
					}
					days.append(i + 1);
				}
			}
			info.append(Messages.getMessage("manager.timer.info.week", interval, days.toString()));
			break;
		case 4:
			info.append(Messages.getMessage("manager.timer.info.month.day", interval, subInterval));
			break;
		case 5:
		case 6:
		case 7:
		case 8:
			// Types 5 to 8 become week numbers 1 to 4; for example, type 6 gives the second week.
			info.append(Messages.getMessage("manager.timer.info.month.week", interval, timer.getType() - 4, subInterval));
			break;
		case 9:
			info.append(Messages.getMessage("manager.timer.info.month.lastweek", interval, subInterval));
			break;
		default:
			break;
		}
		// An unknown type leaves info empty, so no leading comma is written.
		if (info.length() > 0) {
			info.append(", ");
		}
		// A minute interval of 0 means a single run at startTime.
		if (timer.getFreqenceMinuteInterval() == 0) {
			info.append(Messages.getMessage("manager.timer.info.time.at", startTime));
		} else {
			info.append(Messages.getMessage("manager.timer.info.time.range", startTime, nvl(timer.getEndTime()),
					timer.getFreqenceMinuteInterval()));
		}
		info.append(", ");
		String endDate = timer.getDuringEndDate();
		// An end date that is only blanks also counts as open.
		if (endDate == null || endDate.trim().length() == 0) {
			info.append(Messages.getMessage("manager.timer.info.during.open", date));
		} else {
			info.append(Messages.getMessage("manager.timer.info.during", date, endDate));
		}
		return info.toString();
	}

	private static String nvl(String str) {
		return str == null ? "" : str;
	}
}
