/*
 * Empty abstract base class; it adds no fields or methods.
 */
package com.garralin.application.framework.core.action;

public abstract class BaseAction {
}
