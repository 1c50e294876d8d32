/*
 * Carries a friend's id and name as public fields and hands them out through fbdatalist's getters.
 */
package to.pririnex;

/**
 * One friend entry of a fetch. It has no token of its own, so uploads use the session's.
 */
public class FriendData extends fbdatalist {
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
