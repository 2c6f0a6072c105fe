/*
 * Two checks on the analysis task of a DM ==> XML run. The first stubs fillItems, delaying only
 * the call that gets the view, and captures what is handed to a stub executor; the save task must
 * come last and depend on a view task. The second closes a real DM connection and expects listing
 * tables by strategy to throw.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.ITask;
import com.norrolix.dts.TaskFileRun;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseExecutor;
import com.norrolix.dts.plugin.dm7.xml.transformer.Transformer;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/**
 * The analysis of a DM ==> XML run hands the save task to the executor after the tasks of its
 * last dispatch (the views), however long their filling takes, so the file is saved last.
 */
class AnalyzeTransformTaskTest {

	@Test
	void saveTaskIsHandedOverAfterTheViewsTasks() {
		Transformer transformer = new Transformer();
		TransformItem view = new TransformItem();
		view.setSourceSchema("LIBRARY");
		view.setDestSchema("LIBRARY");
		view.setSourceObject(TransformObject.create(ItemType.VIEW, "LIBRARY", "V_BOOKS"));
		view.setDestObject(TransformObject.create(ItemType.VIEW, "LIBRARY", "V_BOOKS"));
		// The only item is a view, so the view dispatch is the last one and the slow one.
		transformer.getMetaData().setItems(Arrays.asList(view));
		List<ITask> handed = new CopyOnWriteArrayList<ITask>();
		// Overriding addTask captures the tasks instead of running them; a CopyOnWriteArrayList
		// takes adds from any thread the task hands over on.
		BaseExecutor executor = new BaseExecutor() {
			@Override
			public void addTask(List<ITask> tasks) {
				handed.addAll(tasks);
			}
		};
		new AnalyzeTransformTask(transformer, executor) {
			// reading a view's definition from DM takes a while
			@Override
			protected List<BaseItem> fillItems(Session sourceSession, IDbService sourceService, Session destSession,
					IDbService destService, List<BaseItem> items) throws Throwable {
				// Only the list that holds the view waits 500 ms, and every call returns an empty
				// list, so no real items are filled.
				Thread.sleep(items.contains(view) ? 500 : 0);
				return new ArrayList<BaseItem>();
			}
		}.run();

		// If ordering followed finish times, the slow view dispatch would land after the save; the
		// last handed task must be the save task.
		ITask save = handed.get(handed.size() - 1);
		assertTrue(save instanceof SaveXMLTask, handed.toString());
		// The save task's dependency on a CreateViewTask is what keeps it behind the view tasks
		// when they run.
		assertTrue(save.getDependentTasks().stream().anyMatch(task -> task instanceof CreateViewTask));
	}

	@Test
	void listingTablesOnADroppedConnectionFailsInsteadOfListingNothing() throws Exception {
		Transformer transformer = new Transformer();
		// Needs a DM server listening at localhost:5236 with this account.
		DTSSession session = TaskFileRun.session("jdbc:dm://localhost:5236", "dm.jdbc.driver.DmDriver", "ANALYZELIST", "analyzelist1");
		try (Statement statement = session.getConnection().createStatement()) {
			// With at least one table in the schema, an empty listing can only mean the failure
			// was swallowed.
			statement.execute("CREATE TABLE IF NOT EXISTS \"ANALYZELIST\".\"BOOKS\"(\"ID\" INT)");
		}
		// the server drops the connection before the tables are listed
		session.getConnection().close();
		List<Object> listed = new ArrayList<Object>();
		new AnalyzeTransformTask(transformer, new BaseExecutor()) {
			{
				// The listed objects are the failure message, so a run that lists without throwing
				// shows what it found.
				assertThrows(RuntimeException.class, () -> getObjectsByStrategy(Strategy.TRANSFORM_TABLES, session,
						transformer.getSourceService(), "ANALYZELIST", null, listed::add), listed.toString());
			}
		};
	}
}
