package com.norrolix.dts.core.model.compare;

import com.norrolix.dts.core.model.DtsFile;

/**
 * A file of row digests standing in for one side of a data comparison, in place of a database
 * table.
 */
public class Md5File extends DtsFile {

	private static final long serialVersionUID = 3184709716395251270L;

	@Override
	public Md5File copyTo() {
		Md5File file = new Md5File();
		file.setDir(getDir());
		file.setName(getName());
		return file;
	}
}
