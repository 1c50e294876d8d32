/*
 * Carries a page's id, name and access_token as public fields and returns each through
 * fbdatalist's getters.
 */
package to.pririnex;

/**
 * One page entry of a fetch, with the page's own token for posting as the page.
 */
public class PageData extends fbdatalist {
	public String id;
	public String name;
	public String access_token;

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
		return access_token;
	}
}
