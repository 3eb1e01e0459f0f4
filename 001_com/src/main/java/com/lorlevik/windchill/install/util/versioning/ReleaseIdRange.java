package com.lorlevik.windchill.install.util.versioning;

import com.lorlevik.windchill.instassm.ReleaseId;

/**
 * This class creates release id range object.
 *
 */
public class ReleaseIdRange {

	private ReleaseId startReleaseId;
	private ReleaseId endReleaseId;

	public ReleaseIdRange(ReleaseId startReleaseId, ReleaseId endReleaseId) {

		this.setStartReleaseId(startReleaseId);
		this.setEndReleaseId(endReleaseId);
	}

	/**
	 * This method takes the installed release id and checks if it is in range of given release ids.
	 * 
	 * Compares the `installedReleaseId` against the `startReleaseId` and `endReleaseId` using the `compareTo` method.
	 * The comparisons are performed as follows:
	 * - Installed release should be after or the same as the start release.
	 * - Installed release should be before or the same as the end release.
	 * 
	 * @param installedReleaseId
	 * @return boolean
	 */
	public boolean installedReleaseIdInRange(ReleaseId installedReleaseId) {
		boolean result = false;
		// Both bounds are inclusive: start.compareTo(installed) <= 0 and installed.compareTo(end)
		// <= 0. With start 10.1 and end 10.2, both 10.1 and 10.2 are in range.
		int compareResultWithStartReleaseId = this.startReleaseId.compareTo(installedReleaseId);
		int compareResultWithEndReleaseId = installedReleaseId.compareTo(endReleaseId);
		// If start is after end, no installed ReleaseId can pass both tests and the result is
		// always false.
		if (compareResultWithStartReleaseId <= 0 && compareResultWithEndReleaseId <= 0)
			result = true;
		return result;
	}

	protected void setStartReleaseId(ReleaseId releaseId) {
		this.startReleaseId = releaseId;
	}

	protected void setEndReleaseId(ReleaseId releaseId) {
		this.endReleaseId = releaseId;
	}

	/**
	 * Returns the start ReleaseId of the range.
	 * 
	 * @return ReleaseId
	 */
	public ReleaseId getStartReleaseId() {
		return this.startReleaseId;
	}

	public ReleaseId getEndReleaseId() {
		return this.endReleaseId;
	}
}
