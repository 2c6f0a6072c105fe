/*
 * Lists every profile of one database, sorts them by name and passes them to the existence
 * comparison inherited from BaseCompareObjExistTask. The inherited run calls extract once per side
 * with that side's service and session. All profiles of a side go into one batch through a single
 * putBuf call.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Profile;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 两库PROFILE对比
 */
public class BaseCompareProfilesTask extends BaseCompareObjExistTask {

    public BaseCompareProfilesTask(IPluginer transformer, BaseItem item) {
        super(transformer, item);
    }

    @Override
    public int getTaskType() {
        return TaskType.COMPARE_PROFILES;
    }

    @Override
    public String getTaskName() {
        return Messages.getMessage("dts.compare.task.BaseCompareProfilesTask.name");
    }

    @Override
    protected void extract(boolean source, int threadNo, IDbService service, Session session) throws Throwable {
        int batchRow = 0;
        CompareObject[] rows = null;

        Profile[] profiles = service.getProfiles(session, null, null);
        // Sorting with equalName puts both sides in the same name order before they are batched.
        Arrays.sort(profiles, new Comparator<Profile>() {
            @Override
            public int compare(Profile o1, Profile o2) {
                return equalName(o1, o2);
            }
        });
        // The array always has at least one slot, so when there are no profiles putBuf receives a
        // one-element array holding null.
        rows = new CompareObject[profiles.length == 0 ? 1 : profiles.length];
        for (Profile dbObject : profiles) {
            // Filling stops on thread interruption, a recorded compare or extract error,
            // cancellation or stopNormalCompare. Thread.interrupted() also clears the interrupt
            // flag. Slots not reached stay null, and the partly filled batch is still passed on.
            if (Thread.interrupted() || compareError != null || extractError != null || getTaskStatus() == TaskStatus.CANCELED || stopNormalCompare) {
                break;
            }
            CompareObject co = new CompareObject();
            co.setCompareValue(dbObject);
            rows[batchRow++] = co;
            // Each wrapped profile is counted for this side through totalChanged.
            totalChanged(source, 1);
        }
        putBuf(source, rows);
        batchRow = 0;
        rows = null;
    }

}
