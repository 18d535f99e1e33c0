/*
 * Returns the target object that a given component source provides.
 */
package components;

import messaging.ComponentSource;

public interface TargetProvider {
    Object getTarget(ComponentSource source);
}
