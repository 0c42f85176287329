/*
 * Eager singleton with no state; getInstance() returns the same single instance every time.
 */
package jp.co.norvolin.flightnavi.config;

public class UserBehavior {

    private static final UserBehavior sINSTANCE = new UserBehavior();

    private UserBehavior() {};

    public static UserBehavior getInstance() {
        return sINSTANCE;
    }

}
