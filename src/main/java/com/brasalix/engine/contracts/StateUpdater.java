/*
 * Callback contract: implementers receive an action string through stateUpdated.
 */
package com.brasalix.engine.contracts;

public interface StateUpdater
{
    void stateUpdated(String action);
}
