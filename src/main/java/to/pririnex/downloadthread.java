/*
 * Declares an empty Thread subclass that adds no fields or behaviour.
 */
package to.pririnex;

public class downloadthread extends Thread implements Runnable {

}
