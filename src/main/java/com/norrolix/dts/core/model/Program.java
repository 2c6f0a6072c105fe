/*
 * Models a program object with its type, action, argument count, enabled flag, comments and
 * argument list. isFilled treats a non-null action as loaded, and clear resets part of the state.
 * mappingDestObject shares the argument list with the result, while copyPropertyTo copies each
 * argument.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

public class Program extends TransformObject {
	private static final long serialVersionUID = 402144182922182046L;

	private String programType;
	private String programAction;
	private int numberOfArguments;
	/**
	 * A Boolean rather than a boolean, so it can be null, and both copy methods pass null through.
	 */
	private Boolean enabled;
	private String comments;
	private List<Argument> programArguments;

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getProgramAction() {
		return programAction;
	}

	public void setProgramAction(String programAction) {
		this.programAction = programAction;
	}

	public int getNumberOfArguments() {
		return numberOfArguments;
	}

	public void setNumberOfArguments(int numberOfArguments) {
		this.numberOfArguments = numberOfArguments;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	@Override
	public TransformObject mappingDestObject() {
		// Catalog and schema are not set on the result, and programArguments is the same list
		// object, so changes through either program show in both.
		Program program = new Program();
		program.setName(name);
		program.setComments(comments);
		program.setEnabled(enabled);
		program.setNumberOfArguments(numberOfArguments);
		program.setProgramAction(programAction);
		program.setProgramType(programType);
		program.setProgramArguments(programArguments);
		return program;
	}

	@Override
	public void clear() {
		// programType and enabled are kept, while numberOfArguments returns to 0.
		super.clear();
		setComments(null);
		setNumberOfArguments(0);
		setProgramAction(null);
		setProgramArguments(null);
	}

	public List<Argument> getProgramArguments() {
		return programArguments;
	}

	public void setProgramArguments(List<Argument> programArguments) {
		this.programArguments = programArguments;
	}

	@Override
	public boolean isFilled() {
		if (programAction != null) {
			return true;
		}
		return false;
	}

	@Override
	public int getType() {
		return ItemType.PROGRAM;
	}

	@Override
	protected TransformObject create() {
		return new Program();
	}

	@Override
	public void copyPropertyTo(TransformObject to) {
		super.copyPropertyTo(to);
		Program program = (Program) to;
		program.setProgramType(programType);
		program.setProgramAction(programAction);
		program.setNumberOfArguments(numberOfArguments);
		program.setEnabled(enabled);
		program.setComments(comments);
		// Each Argument is copied through copyTo into a new list; a null list leaves the target's
		// list unchanged.
		if (programArguments != null) {
			List<Argument> proArguments = new ArrayList<Argument>();
			for (Argument argument : programArguments) {
				proArguments.add(argument.copyTo());
			}
			program.setProgramArguments(proArguments);
		}
	}
}
