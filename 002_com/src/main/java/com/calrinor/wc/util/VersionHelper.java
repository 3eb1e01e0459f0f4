package com.calrinor.wc.util;

import java.util.List;

import wt.enterprise.RevisionControlled;
import wt.fc.ObjectStore;
import wt.fc.Persistable;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.Versioned;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Versions, iterations and check-out of revision-controlled objects.
 */
public class VersionHelper
{
	/** The latest iteration of the latest version of the master; null when it has none. */
	public static RevisionControlled latestIterationOf(Mastered master) throws WTException
	{
		if (master == null || !master.getPersistInfo().isPersisted())
		{
			return null;
		}
		List<Persistable> l = ObjectStore.get().readLatestOfMaster(master.getPersistInfo().getObjectIdentifier().getId());
		RevisionControlled latest = null;
		for (Persistable p : l)
		{
			RevisionControlled v = (RevisionControlled) p;
			if (WorkInProgressHelper.isWorkingCopy((Workable) v))
			{
				continue;
			}
			// Labels sort by length, then by text: "Z" comes before "AA", and "9" before "10".
			String label = v.getVersionIdentifier().getValue();
			String latestLabel = latest == null ? null : latest.getVersionIdentifier().getValue();
			if (latest == null || label.length() > latestLabel.length() || label.length() == latestLabel.length() && label.compareTo(latestLabel) >= 0)
			{
				latest = v;
			}
		}
		return latest;
	}

	/** The latest iteration of the master's version of the label (e.g. "A"); null when there is none. */
	public static RevisionControlled getVersion(Mastered master, String version) throws WTException
	{
		for (Persistable p : ObjectStore.get().readLatestOfMaster(master.getPersistInfo().getObjectIdentifier().getId()))
		{
			if (((Versioned) p).getVersionIdentifier().getValue().equals(version) && !WorkInProgressHelper.isWorkingCopy((Workable) p))
			{
				return (RevisionControlled) p;
			}
		}
		return null;
	}

	public static boolean isLatestIteration(Iterated it) throws WTException
	{
		return it.isLatestIteration();
	}

	public static boolean isCheckedOut(Workable w)
	{
		return WorkInProgressHelper.isCheckedOut(w);
	}

	/** Checked out by the session user. */
	public static boolean isCheckedOutByUser(Workable w) throws WTException
	{
		return isCheckedOut(w) && SessionHelper.manager.getPrincipal().getName().equals(w.getCheckoutInfo().getOwner());
	}

	/** Checks the object out; the working copy. */
	public static Workable checkout(Workable w) throws WTException
	{
		return WorkInProgressHelper.service.checkout(w, null, "").getWorkingCopy();
	}

	/** The working copy of a checked-out object (the object itself when it is one, or is checked in). */
	public static Workable getWorkingCopy(Workable w) throws WTException
	{
		if (!isCheckedOut(w) || WorkInProgressHelper.isWorkingCopy(w))
		{
			return w;
		}
		return WorkInProgressHelper.service.workingCopyOf(w);
	}

	/** The original of a working copy (the object itself otherwise). */
	public static Workable getOriginalCopy(Workable w) throws WTException
	{
		return WorkInProgressHelper.isWorkingCopy(w) ? WorkInProgressHelper.service.originalCopyOf(w) : w;
	}
}
