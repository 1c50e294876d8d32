/*
 * Carries a group's id and name as public fields and hands them out through fbdatalist's getters.
 */
package to.pririnex;

/**
 * One group entry of a fetch. It has no token of its own, so uploads use the session's.
 */
public class GroupData extends fbdatalist {
	public String id;
	public String name;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getAccessToken() {
		return null;
	}
}
