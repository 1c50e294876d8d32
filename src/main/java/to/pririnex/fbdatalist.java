/*
 * Common type for fetched groups, pages and friends: name, id, token.
 */
package to.pririnex;

public abstract class fbdatalist{
	abstract public String getName();
	abstract public String getId();
	abstract public String getAccessToken();
}
