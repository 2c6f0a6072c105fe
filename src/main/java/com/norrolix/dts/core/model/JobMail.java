/*
 * Holds the settings of one notification mail as six strings, each set on its own. copyTo makes a
 * new JobMail with the same six values, so the copy can be changed without touching this one; the
 * strings themselves are shared, which is harmless because Java strings cannot change.
 */
package com.norrolix.dts.core.model;

/**
 * An e-mail notification of a scheduler job: who is told, by whom, about which events.
 */
public class JobMail extends BaseModel implements ICopy {

	private static final long serialVersionUID = -2930570066018377183L;

	private String recipient;

	private String sender;

	private String subject;

	private String body;

	private String event;

	private String filterCondition;

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(String filterCondition) {
		this.filterCondition = filterCondition;
	}

	@Override
	public JobMail copyTo() {
		// Each field is set through its setter. A field added to the class has to be added here
		// too, or every copy will leave it null.
		JobMail mail = new JobMail();
		mail.setRecipient(recipient);
		mail.setSender(sender);
		mail.setSubject(subject);
		mail.setBody(body);
		mail.setEvent(event);
		mail.setFilterCondition(filterCondition);
		return mail;
	}
}
